/*
 * Stores tracking events as JSON text in an SQLite table with auto-increment IDs and insert-time
 * timestamps, and reads them back oldest first by parsing each row. Saving prunes old rows, then
 * inserts the batch in one transaction, and any failed insert rolls the whole batch back. Updates
 * rewrite the JSON of rows that have an ID and carry on past failing rows. Deletes take an ID list
 * or clear the whole table. Each helper comes from a shared provider keyed by the tag value, and
 * SQL errors are logged and reported as false or an empty list.
 */
package app.storage;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.config.json.CollectionUtils;
import app.config.json.ConfigJson;
import app.config.json.CursorUtils;
import app.config.json.JsonUtils;
import app.config.json.ManifestReader;
import app.model.EventData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import logging.Logger2;

import database.DatabaseHelperProvider;
import database.DatabaseCallback;

import repository.EventModelBase;

public class NewUserEventModel extends EventModelBase implements DatabaseCallback {
    private static final String EVENT_COLUMNS = TextUtils.join(", ", Arrays.asList(
            "EVENT_ID",
            "EVENT_JSON"
    ));

    /**
     * Fixed table name used by every statement in this class.
     */
    private static String getTableName() {
        return "TABLE_NEW_USER_EVENTS";
    }

    private void createEventsTable(SQLiteDatabase db) {

        String tableName = getTableName();
        // AUTOINCREMENT keeps SQLite from reusing an ID, so a deleted event's ID never refers to a
        // later event.
        String sqlStr = "CREATE TABLE IF NOT EXISTS " + tableName
                + " (EVENT_ID INTEGER PRIMARY KEY AUTOINCREMENT, EVENT_JSON TEXT, TIMESTAMP LONG)";
        try {
            db.execSQL(sqlStr);
        } catch (SQLiteException | IllegalStateException e) {
            Logger2.error("AP_NewUserEventModelImpl  createTable err:" + e.getMessage() + "\nsql = " + sqlStr);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Databases upgraded from a version below 6 get the table here, and IF NOT EXISTS makes a
        // repeat run harmless.
        if (oldVersion < 6) {
            createEventsTable(db);
        }
    }

    @Override
    public void onOpen() {
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createEventsTable(db);
    }

    private boolean deleteAllEvents() {
        String tableName = getTableName();
        // Clears every row, and AUTOINCREMENT IDs keep counting from the last value used.
        String sqlStr = "DELETE FROM " + tableName;
        try {
            getDatabaseHelper().getWritableDatabase().execSQL(sqlStr);
            return true;
        } catch (SQLException e) {
            Logger2.error("AP_NewUserEventModelImpl  deleteAllEvents err:" + e.getMessage() + "\nsqlStr = " + sqlStr);
        }
        return false;
    }

    private boolean deleteEvents(List<Integer> trackEventIdList) {
        String tableName = getTableName();
        String sqlStr = "";
        // A null or empty list counts as success without touching the database.
        if (trackEventIdList == null || trackEventIdList.size() == 0) {
            return true;
        }
        SQLiteDatabase db = null;
        StringBuilder eventIds = new StringBuilder();
        // IDs are plain integers, so they are appended unquoted; for example, 4 and 9 become
        // IN(4,9) after the trailing comma is removed.
        for (int eventId : trackEventIdList) {
            eventIds.append(eventId).append(",");
        }
        eventIds.deleteCharAt(eventIds.length() - 1);

        sqlStr = "DELETE FROM " + tableName + " WHERE EVENT_ID IN(" + eventIds + ")";

        try {
            db = getDatabaseHelper().getWritableDatabase();
            // The single DELETE gets its own transaction and commits only if
            // setTransactionSuccessful is reached.
            db.beginTransactionNonExclusive();
            db.execSQL(sqlStr);
            db.setTransactionSuccessful();
            return true;
        } catch (SQLException e) {
            Logger2.error("AP_NewUserEventModelImpl  deleteEvents err:" + e.getMessage() + "\nsqlStr = " + sqlStr);
        } finally {
            if (db != null) {
                try {
                    db.endTransaction();
                } catch (Exception ex) {
                }
            }
        }
        return false;
    }

    // Once the table holds 3300 or more events, keeps only the newest 3000.
    private void deleteExcessEvents() {
        String tableName = getTableName();
        // Worked example: with 3300 rows the inner SELECT skips the 3000 newest by TIMESTAMP and
        // deletes the 300 oldest, while with 3299 rows the count check fails and nothing is
        // deleted.
        String sqlStr = "DELETE FROM " + tableName + " WHERE (SELECT COUNT(EVENT_ID) FROM " + tableName
                + ")>= 3300 AND EVENT_ID IN (SELECT EVENT_ID FROM " + tableName + " ORDER BY TIMESTAMP desc LIMIT (SELECT COUNT (EVENT_ID) FROM " + tableName
                + ") OFFSET 3000)";
        try {
            getDatabaseHelper().getWritableDatabase().execSQL(sqlStr);
        } catch (SQLException e) {
            Logger2.error("AP_NewUserEventModelImpl  deleteExcessEvent err:" + e.getMessage() + "\nsql = " + sqlStr + "\nrouterId = " + getTag().getValue());
        }
    }

    @NonNull
    private List<EventData> loadAllEvents() {
        String tableName = getTableName();
        // Oldest first by insert time.
        String querySqlStr = "SELECT " + EVENT_COLUMNS + " FROM " + tableName + " ORDER BY TIMESTAMP";
        return queryEvents(querySqlStr);
    }

    @NonNull
    private List<EventData> queryEvents(String querySqlStr) {
        List<EventData> eventDataList = new ArrayList<>();
        Cursor cursor = null;
        try {
            // If the query or the cursor throws an SQLException, the rows already parsed are still
            // returned.
            cursor = getDatabaseHelper().getWritableDatabase().rawQuery(querySqlStr, null);
            while (cursor.moveToNext()) {
                long eventId = CursorUtils.getLong(cursor, "EVENT_ID");
                String eventJson = CursorUtils.getString(cursor, "EVENT_JSON");
                // Each row's ID and JSON are parsed together with the tag's value into one event.
                EventData eventData = ConfigJson.parseTrackEvent(eventId, eventJson, getTag().getValue());
                eventDataList.add(eventData);
            }
        } catch (SQLException e) {
            Logger2.error("AP_NewUserEventModelImpl  getEvents err:" + e.getMessage() + "\nrouterId = " + getTag().getValue() + "\nsqlStr = " + querySqlStr);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return eventDataList;
    }

    private SQLiteOpenHelper getDatabaseHelper() {
        return DatabaseHelperProvider.getInstance().getHelper(getContext(), this, getTag().getValue());
    }

    @NonNull
    @Override
    public List<EventData> getAllEvents() {
        return loadAllEvents();
    }

    private boolean replaceEvents(List<EventData> trackEventList) {
        // An empty batch counts as saved.
        if (CollectionUtils.isEmpty(trackEventList)) {
            return true;
        }
        SQLiteDatabase db = null;
        SQLiteStatement sqLiteStatement = null;
        String sqlStr = "";
        boolean saved = false;
        try {
            db = getDatabaseHelper().getWritableDatabase();
            // All inserts share one transaction, so either the whole batch commits or none of it
            // does.
            db.beginTransactionNonExclusive();
            // Pruning runs before the inserts, so after this batch the table can hold more than
            // 3000 rows.
            deleteExcessEvents();
            sqlStr = "INSERT INTO " + getTableName() + "(EVENT_JSON,TIMESTAMP) VALUES(?,?)";
            sqLiteStatement = db.compileStatement(sqlStr);
            for (EventData event : trackEventList) {
                // In debuggable builds each event is also logged as formatted JSON.
                if (ManifestReader.isDebuggable(getContext())) {
                    Logger2.debug("AP_NewUserEventModelImpl ", "Insert a event:\n" + JsonUtils.formatJson(ConfigJson.trackEventToJson(event)));
                }
                String eventJson = ConfigJson.trackEventToJson(event);
                try {
                    sqLiteStatement.bindString(1, eventJson);
                    // Each row gets the wall-clock time at insert, which orders reads and pruning,
                    // and rows written in the same millisecond share a timestamp.
                    sqLiteStatement.bindLong(2, System.currentTimeMillis());
                    sqLiteStatement.executeInsert();
                } catch (SQLException e) {
                    Logger2.error("AP_NewUserEventModelImpl  replaceEvent err:" + e.getMessage() + "\nsqlStr = " + sqlStr + "\njson: " + JsonUtils.formatJson(eventJson));
                    // A failed insert abandons the whole batch; the transaction is not committed.
                    return false;
                } finally {
                    // Bindings are cleared after each attempt, whether it succeeded or failed.
                    if (sqLiteStatement != null) {
                        sqLiteStatement.clearBindings();
                    }
                }
            }
            // Reached only when every row in the batch inserted.
            db.setTransactionSuccessful();
            saved = true;
        } catch (SQLException e) {
            Logger2.error("AP_NewUserEventModelImpl  replaceEvent err:" + e.getMessage());
        } finally {
            if (sqLiteStatement != null) {
                sqLiteStatement.close();
            }
            if (db != null) {
                try {
                    db.endTransaction();
                } catch (Exception ex) {
                }
            }
        }
        return saved;
    }

    private boolean updateEvents(List<EventData> trackEventList) {
        SQLiteDatabase db = null;
        String sqlStr = "";
        try {
            db = getDatabaseHelper().getWritableDatabase();
            db.beginTransactionNonExclusive();
            for (EventData event : trackEventList) {
                if (ManifestReader.isDebuggable(getContext())) {
                    Logger2.debug("AP_NewUserEventModelImpl ", "Update a event:\n" + event.toString());
                }
                // An event without an ID has no row to update and is skipped.
                if (event.getEventId() == null) {
                    continue;
                }
                String tableName = getTableName();
                String eventJson = ConfigJson.trackEventToJson(event);
                sqlStr = "UPDATE " + tableName + " SET EVENT_JSON = ? WHERE EVENT_ID = ?";
                try {
                    // The JSON and the ID are passed as bind arguments, and a failed row is logged
                    // while the other rows still commit.
                    db.execSQL(sqlStr, new Object[]{eventJson, event.getEventId()});
                } catch (SQLiteException | IllegalStateException e) {
                    Logger2.error("AP_NewUserEventModelImpl  updateEvents err:" + e.getMessage() + "\nsqlStr = " + sqlStr);
                }
            }
            // Returns true even if some rows failed, as long as no error escaped the loop.
            db.setTransactionSuccessful();
            return true;
        } catch (SQLiteException | IllegalStateException e) {
            Logger2.error("AP_NewUserEventModelImpl  updateEvents err:" + e.getMessage());
        } finally {
            if (db != null) {
                try {
                    db.endTransaction();
                } catch (Exception ex) {
                }
            }
        }
        return false;
    }

    @Override
    public boolean removeEvents(@NonNull List<Integer> trackEventIdList) {
        return deleteEvents(trackEventIdList);
    }

    @Override
    public boolean deleteAll() {
        return deleteAllEvents();
    }

    @NonNull
    @Override
    public List<EventData> getEventsById(@NonNull List<Integer> eventIds) {
        String tableName = getTableName();
        // IDs are appended unquoted into an IN list and the result is ordered oldest first.
        StringBuilder sqlStr = new StringBuilder("SELECT " + EVENT_COLUMNS + " FROM " + tableName);
        sqlStr.append(" WHERE ");
        sqlStr.append("EVENT_ID");
        sqlStr.append(" IN(");
        for (int eventId : eventIds) {
            sqlStr.append(eventId).append(",");
        }
        // Removes the trailing comma, so 3 and 7 give IN(3,7); with an empty list it removes the
        // opening parenthesis instead, and queryEvents logs the failed query and returns an empty
        // list.
        sqlStr.deleteCharAt(sqlStr.length() - 1);
        sqlStr.append(") ");
        sqlStr.append(" ORDER BY TIMESTAMP");

        return queryEvents(sqlStr.toString());
    }

    @Override
    public boolean saveEvents(@NonNull List<EventData> trackEventList) {
        // False when the batch was rolled back.
        return replaceEvents(trackEventList);
    }

    @Override
    public boolean modifyEvents(@NonNull List<EventData> trackEventList) {
        return updateEvents(trackEventList);
    }

    @Nullable
    @Override
    public EventData getEventById(@NonNull Integer eventId) {
        // With a single ID at most one row can match, because EVENT_ID is the primary key.
        List<EventData> events = getEventsById(Collections.singletonList(eventId));
        if (events.size() > 0) {
            return events.get(0);
        } else {
            return null;
        }
    }
}
