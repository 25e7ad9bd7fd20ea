package androidx.fragment.app;

import android.app.Activity;

/**
 * Stand-in for androidx.fragment's FragmentActivity (served only as an AAR): a plain Activity, the
 * base that BFFragmentActivity extends. This program hosts no fragments.
 */
public class FragmentActivity extends Activity {
}
