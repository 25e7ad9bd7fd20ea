/*
 * Stores, per topic id, a list of event names in the SQLite table TOPIC_EVENT_META, one row per
 * id, with the names kept as JSON text. Reads go through queryTopicEventMetas, which builds a
 * parameterized IN query and turns each row into a GroupEvent via readTopicEventMeta and
 * parseEventNames. Writes go through replaceTopicEventMetas, which serializes the names with
 * buildEventsObject, and deletes go through deleteTopicEventMetas. Every path gets its database
 * from getHelper, and SQLite errors are logged rather than thrown, so callers see empty results or
 * unchanged rows instead of exceptions.
 */
package app.event.store;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import database.DatabaseHelperProvider;
import database.DatabaseCallback;
import app.model.GroupEvent;
import logging.Logger2;
import model.TopicEventMetaModel;
import app.config.json.CollectionUtils;
import app.config.json.CursorUtils;
import app.config.json.JsonUtils;

public final class TopicEventMetaModelImpl extends TopicEventMetaModel implements DatabaseCallback {

    private static final String TABLE_NAME = "TOPIC_EVENT_META";

    private static final String COLUMN_NAME_TOPIC_ID = "TOPIC_ID";
    private static final String COLUMN_NAME_EVENT_NAMES = "EVENT_NAMES";
    /**
     * Column list for SELECT, here "TOPIC_ID, EVENT_NAMES"; readTopicEventMeta fetches each value
     * from the cursor by column name.
     */
    private static final String columns = TextUtils.join(", ", Arrays.asList(COLUMN_NAME_TOPIC_ID, COLUMN_NAME_EVENT_NAMES));

    // Event names are stored as a JSON object holding an array under this key
    private static final String KEY_EVENTS = "KEY_EVENTS";

    @Override
    public void onCreate(SQLiteDatabase db) {
        // TOPIC_ID is the primary key, so each id has at most one row and REPLACE INTO overwrites
        // rather than duplicates; IF NOT EXISTS lets this run against an existing table without
        // error.
        String sqlStr = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
                COLUMN_NAME_TOPIC_ID + " TEXT PRIMARY KEY, " +
                COLUMN_NAME_EVENT_NAMES + " TEXT NOT NULL)";

        try {
            db.execSQL(sqlStr);
        } catch (SQLiteException | IllegalStateException e) {
            // Creation failures are only logged, so later queries on a missing table fail and are
            // logged in their own catch blocks.
            Logger2.error("AP_TopicEventMetaModelImpl onCreate err:" + e.getMessage() + "\nsqlStr = " + sqlStr);
        }

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Reads the array under KEY_EVENTS, e.g. {"KEY_EVENTS":["open","close"]} gives [open, close];
     * without that array the result is an empty list, and each element passes through
     * toStringOrEmpty.
     */
    private List<String> parseEventNames(JsonObject jsonObject) {
        List<String> eventNames = new ArrayList<>();
        JsonArray jsonArray = JsonUtils.getJsonArray(jsonObject, KEY_EVENTS);
        if (jsonArray != null) {
            Iterator<JsonElement> it = jsonArray.iterator();
            while (it.hasNext()) {
                eventNames.add(JsonUtils.toStringOrEmpty(it.next()));
            }
        }
        return eventNames;
    }

    /**
     * Inverse of parseEventNames: ["open","close"] becomes {"KEY_EVENTS":["open","close"]}, which
     * replaceTopicEventMetas stores as text. The list must be non-null because the loop iterates
     * it directly.
     */
    private JsonObject buildEventsObject(List<String> eventNames) {
        JsonObject jsonObject = new JsonObject();
        JsonArray jsonArray = new JsonArray();
        for (String eventName : eventNames) {
            jsonArray.add(eventName);
        }
        jsonObject.add(KEY_EVENTS, jsonArray);
        return jsonObject;
    }


    private SQLiteOpenHelper getHelper() {
        // Each call asks DatabaseHelperProvider for the helper, passing this object as the
        // DatabaseCallback.
        return DatabaseHelperProvider.getInstance().getHelper(getContext(), this, "");
    }

    private GroupEvent readTopicEventMeta(Cursor cursor) {
        String topicId = CursorUtils.getString(cursor, COLUMN_NAME_TOPIC_ID);
        String eventNamesStr = CursorUtils.getString(cursor, COLUMN_NAME_EVENT_NAMES);
        // The stored JSON text is parsed back into names, and the TOPIC_ID value becomes the
        // GroupEvent's first constructor argument, the same value that replaceTopicEventMetas
        // reads back through getTopicName().
        List<String> eventNames = parseEventNames(JsonUtils.parseJsonObject(eventNamesStr));
        return new GroupEvent(topicId, eventNames);
    }

    @NonNull
    private List<GroupEvent> queryTopicEventMetas(List<String> topicIds) {
        if (CollectionUtils.isEmpty(topicIds)) {
            return Collections.emptyList();
        }

        // Builds one placeholder per id so ids are bound and never spliced into the SQL: three ids
        // give "?,?,?," and the trailing comma is removed below, giving "?,?,?". String.valueOf
        // turns a null id into the text "null".
        StringBuilder inParam = new StringBuilder();
        List<String> args = new ArrayList<>();
        for (String topicId : topicIds) {
            inParam.append("?").append(",");
            args.add(String.valueOf(topicId));
        }
        if (inParam.length() <= 0) {
            return Collections.emptyList();
        }

        List<GroupEvent> topicMetas = new ArrayList<>();
        inParam.deleteCharAt(inParam.length() - 1);
        // There is no ORDER BY, so rows arrive in SQLite's order rather than that of topicIds, and
        // ids without a row are simply absent from the result.
        String sqlStr = "SELECT " + columns + " FROM " + TABLE_NAME + " WHERE " + COLUMN_NAME_TOPIC_ID + " IN " + "(" + inParam.toString() + ")";
        Cursor cursor = null;
        try {
            cursor = getHelper().getReadableDatabase().rawQuery(sqlStr, args.toArray(new String[0]));
            while (cursor.moveToNext()) {
                GroupEvent topicEventMeta = readTopicEventMeta(cursor);
                topicMetas.add(topicEventMeta);
            }
        } catch (SQLiteException | IllegalStateException e) {
            // On error, rows read before the failure are still returned; the cursor is closed in
            // finally either way.
            Logger2.error("AP_TopicEventMetaModelImpl getTopicEventMetas err:" + e.getMessage() + "\nsqlStr = " + sqlStr);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return topicMetas;
    }

    @Override
    @NonNull
    public List<GroupEvent> query(@NonNull List<String> topicIds) {
        return queryTopicEventMetas(topicIds);
    }

    private void replaceTopicEventMetas(List<GroupEvent> topicEventMetas) {
        SQLiteDatabase db = null;
        SQLiteStatement statement = null;
        try {
            db = getHelper().getWritableDatabase();
            // One transaction covers the whole batch. A failure in one row is caught inside the
            // loop, so the other rows still commit once setTransactionSuccessful runs.
            db.beginTransactionNonExclusive();
            String sqlStr = "REPLACE INTO " + " " + TABLE_NAME + "(" + COLUMN_NAME_TOPIC_ID + ", " + COLUMN_NAME_EVENT_NAMES + ") VALUES (?, ?)";
            statement = db.compileStatement(sqlStr);
            for (GroupEvent topicEventMeta : topicEventMetas) {
                try {
                    // The key column is bound from getTopicName(). REPLACE deletes any existing
                    // row with that key and inserts this one, so the stored name list is
                    // overwritten, not merged.
                    statement.bindString(1, topicEventMeta.getTopicName());
                    statement.bindString(2, buildEventsObject(topicEventMeta.getEventNames()).toString());
                    statement.execute();
                    // This is skipped when a row fails, which does no harm because the next
                    // iteration binds both parameters again.
                    statement.clearBindings();
                } catch (SQLiteException | IllegalStateException e) {
                    Logger2.error("AP_TopicEventMetaModelImpl replaceTopicEventMetas err:" + e.getMessage() + "\ntopicId =" + topicEventMeta.getTopicName() + "\nsqlStr = " + sqlStr);
                }
            }
            db.setTransactionSuccessful();
        } catch (SQLiteException | IllegalStateException e) {
            Logger2.error("AP_TopicEventMetaModelImpl replaceTopicEventMetas err:" + e.getMessage());
        } finally {
            if (statement != null) {
                statement.close();
            }
            if (db != null) {
                try {
                    // endTransaction commits only if setTransactionSuccessful was reached and
                    // otherwise rolls back; its own exceptions are swallowed so cleanup cannot
                    // throw.
                    db.endTransaction();
                } catch (Exception e) {
                }
            }
        }
    }

    @Override
    public boolean replace(@NonNull List<GroupEvent> topicEventMetas) {
        replaceTopicEventMetas(topicEventMetas);
        // Always true: failures are logged inside replaceTopicEventMetas and never reported back.
        return true;
    }

    private void deleteTopicEventMetas(List<String> topicIds) {
        if (CollectionUtils.isEmpty(topicIds)) {
            return;
        }

        StringBuilder inParam = new StringBuilder();
        List<String> args = new ArrayList<>();
        for (String topicId : topicIds) {
            inParam.append("?").append(",");
            args.add(String.valueOf(topicId));
        }
        // Same placeholder scheme as queryTopicEventMetas; the isEmpty check above guarantees at
        // least one "?,", so there is always a trailing comma to drop.
        inParam.deleteCharAt(inParam.length() - 1);

        String sqlStr = "DELETE FROM " + TABLE_NAME + " WHERE " + COLUMN_NAME_TOPIC_ID + " IN(" + inParam.toString() + ")";
        SQLiteStatement statement = null;
        try {
            SQLiteDatabase db = getHelper().getWritableDatabase();
            statement = db.compileStatement(sqlStr);
            statement.bindAllArgsAsStrings(args.toArray(new String[0]));
            // Ids with no row are ignored, and the affected row count is discarded.
            statement.executeUpdateDelete();
        } catch (SQLiteException | IllegalStateException e) {
            Logger2.error("AP_TopicEventMetaModelImpl deleteTopicEventMetas err:" + e.getMessage() + "\nsqlStr = " + sqlStr);
        } finally {
            if (statement != null) {
                statement.close();
            }
        }
    }

    @Override
    public boolean delete(@NonNull List<String> topicIds) {
        deleteTopicEventMetas(topicIds);
        // Always true, whether or not any row was deleted or an error was logged.
        return true;
    }

    @Override
    @Nullable
    public GroupEvent get(@NonNull String id) {
        // TOPIC_ID is the primary key, so the query yields at most one row; null means either no
        // stored row or a logged query error.
        List<GroupEvent> topicEventMetas = query(Collections.singletonList(id));
        if (topicEventMetas.size() > 0) {
            return topicEventMetas.get(0);
        }
        return null;
    }
}
