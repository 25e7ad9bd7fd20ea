package com.briverex.alliance.core;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Custom audience values through the SDK's provider: the SDK keeps those its bundled definitions
 * allow (player_level, a number) and drops the others.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomAudienceTest {

    @Test
    public void definedValueIsKeptAndOthersRejected() {
        Application app = RuntimeEnvironment.getApplication();
        // The provider exists (Robolectric makes it at its first call); the SDK it starts comes up
        // on the main looper, before the calls below.
        app.getContentResolver().acquireContentProviderClient(AutopilotProvider.createContentUri(app)).close();
        shadowOf(Looper.getMainLooper()).idle();

        new CustomAudienceEditorFactory(app, null).edit()
                .putDouble("player_level", 12)
                .putString("player_level", "twelve")
                .putString("payer_type", "whale")
                .putInt("no_such_property", 3)
                .apply();
        shadowOf(Looper.getMainLooper()).idle();

        // The SDK's kept custom audience.
        String stored = app.getSharedPreferences("PREFS_AUTO_PILOT", Context.MODE_PRIVATE)
                .getString("prefs_key_brand", "{}");
        JsonObject properties = JsonParser.parseString(stored).getAsJsonObject()
                .getAsJsonObject("KEY_USER_PROPERTY");
        assertEquals(Collections.singleton("player_level"), properties.keySet());
        assertEquals(12.0, properties.getAsJsonObject("player_level")
                .get("KEY_USER_PROPERTY_VALUE").getAsDouble(), 0);
    }
}
