package ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.KeyEvent;

import com.pelvinia.app.framework.AppLifecycle;
import com.pelvinia.common.analytics.AnalyticsLogger;

/**
 * Activity base that reports create, start, stop and destroy to AppLifecycle, and on
 * stop tells it whether the back key caused the exit.
 */
public class DialogActivity extends Activity {
    private boolean backPressed = false;
    private AlertDialog dialog;

    public void dismissDialog() {
        if(this.dialog != null) {
            this.dialog.dismiss();
            this.dialog = null;
        }
    }

    @Override
    public void onBackPressed() {
        // An exception from the framework back handling is logged and swallowed, so the flag below
        // is still set.
        try {
            super.onBackPressed();
        }
        catch(Exception e) {
            AnalyticsLogger.logEvent("onBackPressedCrash");
            e.printStackTrace();
        }

        // Set after super so that a stop following this finish is reported as caused by back.
        this.backPressed = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLifecycle.onActivityCreated(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The reference is cleared after dismissing, so a second call does nothing.
        this.dismissDialog();
        AppLifecycle.onActivityDestroyed(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first down event clears the flag, so repeats from a held key do not.
        if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            this.backPressed = false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Every start begins as not caused by back until onBackPressed runs.
        this.backPressed = false;
        AppLifecycle.onActivityStarted(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        AppLifecycle.onActivityStopped(this, this.backPressed);
    }
}
