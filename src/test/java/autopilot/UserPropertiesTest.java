package autopilot;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.briverex.alliance.core.AutopilotProvider;

/**
 * The user properties H5Application sets, through the SDK's provider into the SDK's store.
 */
@RunWith(RobolectricTestRunner.class)
public class UserPropertiesTest {

    @Test
    public void userPropertiesReachTheSdkStore() {
        Application app = RuntimeEnvironment.getApplication();
        // The provider exists (Robolectric makes it at its first call); the SDK it starts comes up
        // on the main looper, before the calls below.
        app.getContentResolver().acquireContentProviderClient(AutopilotProvider.createContentUri(app)).close();
        shadowOf(Looper.getMainLooper()).idle();
        Autopilot.getInstance().initialize(new AutopilotConfig.Builder(app, new ArrayList<>()).build());

        Autopilot.getInstance().getUserProperties().edit()
                .setAppsFlyerId("af-1")
                .setCustomAdId("ad-1")
                .setInitialized(true)
                .apply();
        shadowOf(Looper.getMainLooper()).idle();
        SharedPreferences prefs = app.getSharedPreferences("PREFS_AUTO_PILOT", Context.MODE_PRIVATE);
        assertEquals("af-1", prefs.getString("prefs_key_event", null));
        assertEquals("ad-1", prefs.getString("KEY_CUSTOMER_USER_ID", null));
        // The initialized mark is the consent that lets the SDK fetch and upload.
        assertEquals(1, prefs.getInt("KEY_GDPR_CONSENT_STATUS", 0));
    }
}
