package com.briverex.alliance.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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

/**
 * The one-time migration, run on a shared database and preferences written as an SDK older than
 * 6.4.0 left them.
 */
@RunWith(RobolectricTestRunner.class)
public class UpgradeHelperTest {

    private Context context;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        StorageHelper.initialize(context);
        prefs = context.getSharedPreferences("PREFS_AUTO_PILOT", Context.MODE_PRIVATE);
    }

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
        prefs.edit().putInt("prefs_key_auto_pilot_config_version", -5)
                .putString("prefs_key_sdk_version_of_last_launch", "6.3.0")
                .putBoolean("prefs_key_is_sample_user", true)
                .commit();

        UpgradeHelper.upgrade(context);
        shadowOf(Looper.getMainLooper()).idle();

        // Only the event still flagged needToFix moves to the new-user events.
        EventModel events = new EventModel();
        events.init(context);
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
        assertEquals("case-1", cases.findByKey("t1").getName());
        assertNull(cases.findByKey("t2"));
        SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath("autopilot.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM TOPIC_CASE", null);
        assertTrue(cursor.moveToFirst());
        assertEquals(0, cursor.getInt(0));
        cursor.close();
        db.close();

        assertFalse(prefs.contains("prefs_key_is_sample_user"));
        assertEquals("0", prefs.getString("prefs_key_sample_random", null));
    }

    @Test
    public void legacyConfigFilesMoveIntoTheTopicStores() throws IOException {
        File dir = new File(context.getFilesDir(), "autopilot");
        dir.mkdirs();
        File last = new File(dir, "last_config.json");
        write(last, "{\"topics\":{"
                + "\"t1\":{\"case_id\":\"c1\",\"topic_type\":\"life_time\",\"case_type\":\"abtest\","
                + "\"autopilot_sdk_last_get_remote_config_time\":123},"
                + "\"t2\":{\"case_id\":\"rule-2\",\"topic_type\":\"local_life_time\",\"case_type\":\"rule\"}}}");
        File current = new File(dir, "current_config.json");
        write(current, "{\"topics\":{\"t3\":{\"case_id\":\"c3\"}}}");
        prefs.edit().putInt("prefs_key_auto_pilot_config_version", -5)
                .putString("prefs_key_sdk_version_of_last_launch", "6.3.0")
                .putLong("prefs_key_last_request_timestamp", 50L)
                .commit();

        UpgradeHelper.upgrade(context);
        shadowOf(Looper.getMainLooper()).idle();

        TopicMetaModelImpl metas = new TopicMetaModelImpl();
        metas.init(context);
        assertEquals(Verdict.WARNING, metas.findByKey("t2").getProvider());
        // Rule cases stay out of the available cases.
        CurrentCaseDatabase available = new CurrentCaseDatabase();
        available.attachWithTag(context, Tag.EMPTY);
        assertEquals("c1", available.findByKey("t1").getName());
        assertNull(available.findByKey("t2"));
        CurrentCaseModel currentCases = new CurrentCaseModel();
        currentCases.attachWithTag(context, Tag.EMPTY);
        assertEquals("c3", currentCases.findByKey("t3").getText());
        assertEquals("rule-2", currentCases.findByKey("t2").getText());
        // A topic without its own fetch time takes the last request time.
        TopicUpdateInfoModel updates = new TopicUpdateInfoModel();
        updates.attachWithTag(context, Tag.EMPTY);
        assertEquals(123L, updates.findByKey("t1").getDuration());
        assertEquals(50L, updates.findByKey("t2").getDuration());
        assertTrue(updates.findByKey("t2").isEnabled());
        assertFalse(last.exists());
        assertFalse(current.exists());
    }

    private static void write(File file, String text) throws IOException {
        try (FileWriter writer = new FileWriter(file)) {
            writer.write(text);
        }
    }

    @Test
    public void nothingMovesWhenNoConfigVersionWasStored() {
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
