/*
 * Checks UpgradeHelper.upgrade against data an older SDK left behind. The tests seed a version-5
 * SQLite file autopilot.db, legacy JSON config files under files/autopilot, and preferences
 * carrying a stored config version of -5. They then run the upgrade, idle the main looper, and
 * read the results back through the current stores: events, new-user events, available and current
 * cases, topic metas and topic update info. Methods run in name order so that the first test, the
 * only one configured with OldSdkInstall, is the one that starts the SDK. setUp runs before every
 * test and initializes StorageHelper before those stores are opened.
 */
package com.briverex.alliance.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.briverex.alliance.id.ids.IDsProvider;
import com.google.gson.JsonObject;
import com.mitaza.jewelpuzzle.H5Application;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.event.store.EventModel;
import app.event.store.TopicMetaModelImpl;
import app.model.EventData;
import app.model2.Verdict;
import app.session3.StorageHelper;
import app.startup.Tag;
import app.storage.CurrentCaseDatabase;
import app.storage.CurrentCaseModel;
import app.storage.NewUserEventModel;
import app.storage.TopicUpdateInfoModel;
import server.SdkServer;

/**
 * The one-time migration, run on a shared database and preferences written as an SDK older than
 * 6.4.0 left them.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class UpgradeHelperTest {

    /** The app over the preferences an older SDK left: the SDK starts with the app's provider. */
    public static class OldSdkInstall extends H5Application {
        /**
         * The old preferences are written before super.attachBaseContext, so they are already in
         * place when the app's own start, and the SDK with it, reads them.
         */
        @Override
        protected void attachBaseContext(Context base) {
            // The device's advertising id, the one the old SDK kept.
            AdvertisingIdClient.setAdvertisingId(AD_ID);
            // commit writes synchronously, so the values exist before the method returns rather
            // than at some later disk write.
            base.getSharedPreferences("PREFS_AUTO_PILOT", Context.MODE_PRIVATE).edit()
                    .putInt("prefs_key_auto_pilot_config_version", -5)
                    .putString("Prefs_key.Customer.UserId", "old-customer")
                    .putString("config.audience_property", "{\"player_level\":7}")
                    .putString("prefs_key_google_ad_id", AD_ID)
                    .commit();
            super.attachBaseContext(base);
        }
    }

    /**
     * The same id is given to AdvertisingIdClient and stored under the old preference key, and the
     * first test expects it back as the fetch's KEY_ADVERTISING_ID.
     */
    private static final String AD_ID = "38400000-8cf0-11bd-b23e-10b96e40000d";

    private Context context;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        StorageHelper.initialize(context);
        prefs = context.getSharedPreferences("PREFS_AUTO_PILOT", Context.MODE_PRIVATE);
    }

    // Runs first (by name): the SDK is one per process and keeps this start.
    @Test
    @Config(application = OldSdkInstall.class)
    public void aStartOverAnOldSdkSendsItsUserIdAudienceAndAdvertisingId() throws Exception {
        // This is the only test here that starts a server, and each fetch the SDK makes is
        // recorded by getFetches.
        SdkServer server = new SdkServer(SdkServer.DEFAULT_PORT, new File(SdkServer.DEFAULT_TOPICS)).start();
        try {
            // The user opens the game once the app's start has obtained the device ids. The id
            // lookups run one at a time, so this one ends after the start's.
            CountDownLatch idsRead = new CountDownLatch(1);
            // Only the first callback counts the latch down, and the 10 second await fails the
            // test if it never fires.
            IDsProvider.updateIds(context, null, id -> idsRead.countDown(), id -> { }, id -> { });
            assertTrue(idsRead.await(10, TimeUnit.SECONDS));
            Robolectric.buildActivity(Activity.class).setup();
            // Polls at most 500 times, 10 ms apart (about 5 seconds), idling the main looper each
            // round so posted work runs. If no fetch arrives, get(0) throws.
            for (int i = 0; i < 500 && server.getFetches().isEmpty(); i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            // The first fetch carries the migrated values: Prefs_key.Customer.UserId as the
            // customer id, and the old audience {"player_level":7} nested as
            // KEY_CUSTOM_USER_PROPERTY, KEY_USER_PROPERTY, player_level, KEY_USER_PROPERTY_VALUE.
            JsonObject first = server.getFetches().get(0);
            assertEquals("old-customer", first.get("KEY_CUSTOMER_USER_ID").getAsString());
            assertEquals(AD_ID, first.get("KEY_ADVERTISING_ID").getAsString());
            assertEquals(7, first.getAsJsonObject("KEY_CUSTOM_USER_PROPERTY").getAsJsonObject("KEY_USER_PROPERTY")
                    .getAsJsonObject("player_level").get("KEY_USER_PROPERTY_VALUE").getAsInt());
        } finally {
            // Runs even when an assertion fails, so the advertising id set at start is cleared and
            // the port is released.
            AdvertisingIdClient.setAdvertisingId(null);
            server.stop();
        }
    }

    /**
     * Builds the old schema: two events, u1 unflagged and u2 flagged, and two topic cases, t1
     * non-default abtest and t2 default rule. setVersion(5) records version 5 in SQLite's
     * user_version. mkdirs makes sure the databases directory exists before the file is opened.
     */
    private void writeVersionFiveDatabase() {
        File file = context.getDatabasePath("autopilot.db");
        file.getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        db.execSQL("CREATE TABLE TABLE_EVENTS (EVENT_ID INTEGER PRIMARY KEY AUTOINCREMENT, EVENT_JSON TEXT, TIMESTAMP LONG)");
        db.execSQL("INSERT INTO TABLE_EVENTS (EVENT_JSON, TIMESTAMP) VALUES ('{\"id\":\"u1\",\"name\":\"fixed\",\"ts\":1}', 1)");
        db.execSQL("INSERT INTO TABLE_EVENTS (EVENT_JSON, TIMESTAMP) VALUES ('{\"id\":\"u2\",\"name\":\"unfixed\",\"ts\":2,\"needToFix\":true}', 2)");
        db.execSQL("CREATE TABLE TOPIC_CASE (TOPIC_ID TEXT PRIMARY KEY, CASE_ID TEXT, IS_DEFAULT INTEGER, CASE_TYPE TEXT, CASE_LAN TEXT, VARIATIONS TEXT)");
        db.execSQL("INSERT INTO TOPIC_CASE VALUES ('t1', 'case-1', 0, 'abtest', '', '{}'), ('t2', 'case-2', 1, 'rule', '', '{}')");
        db.setVersion(5);
        db.close();
    }

    @Test
    public void oldTablesAndPreferencesMoveIntoTheCurrentStores() {
        writeVersionFiveDatabase();
        // The stored config version and last-launch version mark this as an old install. The last
        // test shows that without the config version nothing moves.
        prefs.edit().putInt("prefs_key_auto_pilot_config_version", -5)
                .putString("prefs_key_sdk_version_of_last_launch", "6.3.0")
                .putBoolean("prefs_key_is_sample_user", true)
                .commit();

        // The main looper is idled after the upgrade so any work it posted there finishes before
        // the stores are read.
        UpgradeHelper.upgrade(context);
        shadowOf(Looper.getMainLooper()).idle();

        // Only the event still flagged needToFix moves to the new-user events.
        EventModel events = new EventModel();
        events.init(context);
        // Traced: u1 stays in the events table, and u2 alone shows up in the new-user events.
        List<EventData> left = events.findAll();
        assertEquals(1, left.size());
        assertEquals("fixed", left.get(0).getName());
        NewUserEventModel newUserEvents = new NewUserEventModel();
        newUserEvents.attachWithTag(context, Tag.EMPTY);
        List<EventData> moved = newUserEvents.findAll();
        assertEquals(1, moved.size());
        assertEquals("unfixed", moved.get(0).getName());

        // The non-default legacy case becomes an available case and the legacy table is emptied.
        CurrentCaseDatabase cases = new CurrentCaseDatabase();
        cases.attachWithTag(context, Tag.EMPTY);
        assertEquals("case-1", cases.findByKey("t1").getCaseId());
        assertNull(cases.findByKey("t2"));
        // Opens the raw file read-only. TOPIC_CASE still exists after the upgrade but holds zero
        // rows.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath("autopilot.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM TOPIC_CASE", null);
        assertTrue(cursor.moveToFirst());
        assertEquals(0, cursor.getInt(0));
        cursor.close();
        db.close();

        // With the old sample flag set to true, the flag is removed and prefs_key_sample_random
        // holds the string "0".
        assertFalse(prefs.contains("prefs_key_is_sample_user"));
        assertEquals("0", prefs.getString("prefs_key_sample_random", null));
    }

    @Test
    public void legacyConfigFilesMoveIntoTheTopicStores() throws IOException {
        // last_config.json holds t1 (abtest, life_time, its own fetch time 123) and t2 (rule,
        // local_life_time, no fetch time). current_config.json holds only t3 with case c3.
        File dir = new File(context.getFilesDir(), "autopilot");
        dir.mkdirs();
        File last = new File(dir, "last_config.json");
        write(last, "{\"topics\":{"
                + "\"t1\":{\"case_id\":\"c1\",\"topic_type\":\"life_time\",\"case_type\":\"abtest\","
                + "\"autopilot_sdk_last_get_remote_config_time\":123},"
                + "\"t2\":{\"case_id\":\"rule-2\",\"topic_type\":\"local_life_time\",\"case_type\":\"rule\"}}}");
        File current = new File(dir, "current_config.json");
        write(current, "{\"topics\":{\"t3\":{\"case_id\":\"c3\"}}}");
        // The last request time of 50 is the value a topic without its own fetch time falls back
        // to.
        prefs.edit().putInt("prefs_key_auto_pilot_config_version", -5)
                .putString("prefs_key_sdk_version_of_last_launch", "6.3.0")
                .putLong("prefs_key_last_request_timestamp", 50L)
                .commit();

        UpgradeHelper.upgrade(context);
        shadowOf(Looper.getMainLooper()).idle();

        TopicMetaModelImpl metas = new TopicMetaModelImpl();
        metas.init(context);
        // t2's local_life_time topic type comes out as Verdict.WARNING.
        assertEquals(Verdict.WARNING, metas.findByKey("t2").getTopicType());
        // Rule cases stay out of the available cases.
        CurrentCaseDatabase available = new CurrentCaseDatabase();
        available.attachWithTag(context, Tag.EMPTY);
        assertEquals("c1", available.findByKey("t1").getCaseId());
        assertNull(available.findByKey("t2"));
        // The current cases combine both files: t3 from current_config.json and t2's rule case
        // from last_config.json.
        CurrentCaseModel currentCases = new CurrentCaseModel();
        currentCases.attachWithTag(context, Tag.EMPTY);
        assertEquals("c3", currentCases.findByKey("t3").getCaseId());
        assertEquals("rule-2", currentCases.findByKey("t2").getCaseId());
        // A topic without its own fetch time takes the last request time.
        TopicUpdateInfoModel updates = new TopicUpdateInfoModel();
        updates.attachWithTag(context, Tag.EMPTY);
        // t1 keeps 123, t2 takes 50 and is marked default, and both legacy files are deleted
        // afterwards.
        assertEquals(123L, updates.findByKey("t1").getLastFetchTime());
        assertEquals(50L, updates.findByKey("t2").getLastFetchTime());
        assertTrue(updates.findByKey("t2").isDefault());
        assertFalse(last.exists());
        assertFalse(current.exists());
    }

    /**
     * try-with-resources closes the writer, which flushes the text to disk before the upgrade
     * reads the file.
     */
    private static void write(File file, String text) throws IOException {
        try (FileWriter writer = new FileWriter(file)) {
            writer.write(text);
        }
    }

    @Test
    public void nothingMovesWhenNoConfigVersionWasStored() {
        // This is the same old database and sample flag as the first migration test, minus the
        // stored config version. The flag survives and no event moves.
        writeVersionFiveDatabase();
        prefs.edit().putBoolean("prefs_key_is_sample_user", true).commit();

        UpgradeHelper.upgrade(context);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(prefs.contains("prefs_key_is_sample_user"));
        NewUserEventModel newUserEvents = new NewUserEventModel();
        newUserEvents.attachWithTag(context, Tag.EMPTY);
        assertTrue(newUserEvents.findAll().isEmpty());
    }
}
