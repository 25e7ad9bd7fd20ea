package com.briverex.alliance.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.storage3.StringStore;
import server.SdkServer;

/**
 * A fetch from the server stand-in through the provider: a topic's change listener hears of the
 * changed case, and the device id the server gives is kept. A class of its own, so the SDK starts in this JVM with
 * the server's address.
 */
@RunWith(RobolectricTestRunner.class)
public class TopicChangeListenerTest {

    private SdkServer server;

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void fetchEndingWithAChangedTopicIsBroadcast() throws Exception {
        server = new SdkServer(0, new File(SdkServer.DEFAULT_TOPICS)).start();
        Context context = RuntimeEnvironment.getApplication();
        // The server URLs as LocalConfigService stores them from the bundled config.
        context.getSharedPreferences("PREFS_AUTO_PILOT", Context.MODE_PRIVATE).edit()
                .putString("prefs_key_remote_config_download_url", server.getBaseUrl())
                .putString("prefs_key_remote_config_upload_url", server.getBaseUrl())
                .commit();
        Uri uri = AutopilotProvider.createContentUri(context);
        context.getContentResolver().acquireContentProviderClient(uri).close();
        shadowOf(Looper.getMainLooper()).idle();

        final List<String> finished = new ArrayList<>();
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                finished.add(intent.getStringExtra("EXTRA_UPDATE_TOPICS"));
            }
        }, new IntentFilter("com.briverex.alliance.CONFIG_FETCH_FINISHED"), Context.RECEIVER_NOT_EXPORTED);

        Bundle consent = new Bundle();
        consent.putBoolean("EXTRA_KEY_GDPR_STATE_VALUE", true);
        context.getContentResolver().call(uri, "CALL_EDIT_USER_PROPERTY", null, consent);
        context.getContentResolver().call(uri, "CALL_SESSION_START", null, null);
        Bundle listener = new Bundle();
        listener.putString("EXTRA_KEY_TOPIC_ID", "game_difficulty");
        listener.putBoolean("EXTRA_KEY_IS_ADD", true);
        context.getContentResolver().call(uri, "CALL_UPDATE_CONFIG_CHANGE_LISTENER", null, listener);
        shadowOf(Looper.getMainLooper()).idle();

        context.getContentResolver().call(uri, "CALL_REFRESH_CONFIG", null, new Bundle());
        for (int i = 0; i < 300 && !finished.contains("game_difficulty"); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Only topics with a listener are broadcast (here also the app's own, H5Application's).
        assertTrue(finished.contains("game_difficulty"));
        assertFalse(finished.contains("shop_offer"));

        // The device id the server gave is kept, and backed up outside the SDK preferences.
        String deviceId = context.getSharedPreferences("PREFS_AUTO_PILOT", Context.MODE_PRIVATE)
                .getString("KEY_DEVICE_ID", "");
        assertFalse(deviceId.isEmpty());
        assertEquals(deviceId, StringStore.load(context));
    }
}
