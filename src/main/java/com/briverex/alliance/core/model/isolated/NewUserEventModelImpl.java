/*
 * Queues events as JSON rows, each with an autoincrement id and its insert time, and keeps the
 * table bounded in size. saveAll first calls trimExcessEvents, which drops the oldest rows once
 * the count reaches 3300 so that 3000 remain, then inserts each Event converted by EventConverter
 * inside one transaction. Reads go through queryEvents, which rebuilds Events from id, JSON and
 * router id in timestamp order. updateAll rewrites the JSON of existing rows by event id, and
 * deletes work by id list or by clearing the table. onUpgrade creates the table for old schema
 * versions and, at version 6 or below, removes stored events matching the condition in its own
 * comment.
 */
package com.briverex.alliance.core.model.isolated;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.JsonObject;
import com.briverex.alliance.core.database.DatabaseManager;
import com.briverex.alliance.core.database.DatabaseModel;
import com.briverex.alliance.utils.CollectionUtils;
import com.briverex.alliance.utils.CursorUtils;
import com.briverex.alliance.utils.DebugConfig;
import com.briverex.alliance.utils.EventConverter;
import com.briverex.alliance.utils.JsonUtils;

import annotation.DbModel;
import annotation.DbPrefix;
import annotation.DbTable;
import annotation.DbWrite;

import entity.Event;

import base.SqliteEventModelBase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@DbTable(dbPrefix = DbPrefix.Event)
@DbModel
public class NewUserEventModelImpl extends SqliteEventModelBase implements DatabaseModel<Integer, Event> {

    private static final String LOG_TAG = "AP_NewUserEventModelImpl ";

    private static final String TABLE_NAME = "TABLE_NEW_USER_EVENTS";
    private static final String COLUMN_EVENT_ID = "EVENT_ID";
    private static final String COLUMN_EVENT_JSON = "EVENT_JSON";
    private static final String COLUMN_TIMESTAMP = "TIMESTAMP";

    /**
     * TIMESTAMP is left out because Events are rebuilt from id and JSON only; queries still sort
     * on it in ORDER BY.
     */
    private static final String COLUMNS = TextUtils.join(", ", Arrays.asList(
            COLUMN_EVENT_ID,
            COLUMN_EVENT_JSON
    ));

    /**
     * Rows kept after a trim: the 3000 newest by timestamp survive.
     */
    private static final long TRIM_TARGET_COUNT = 3000;
    /**
     * Trim runs only once the row count is at least this; e.g. 3300 rows lose the 300 oldest,
     * while 3299 rows lose none.
     */
    private static final long TRIM_THRESHOLD = 3300;

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTable(db);
    }

    /**
     * Both checks fall through, so a database at version 5 or below gets the table created and
     * then scanned; IF NOT EXISTS makes the create harmless if the table is already there.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion <= 5) {
            createTable(db);
        }
        if (oldVersion <= 6) {
            // 删除data中带有tp_id或topic_id的事件
            List<Integer> deleteIds = new ArrayList<>();
            String queryStr = "SELECT * FROM " + getTableName();
            Cursor cursor = null;
            try {
                cursor = db.rawQuery(queryStr, null);
                while (cursor.moveToNext()) {
                    // The whole table is read and the cursor closed before any delete runs, so
                    // rows are never removed while the cursor is still open.
                    Long id = CursorUtils.getLong(cursor, COLUMN_EVENT_ID);
                    String json = CursorUtils.getString(cursor, COLUMN_EVENT_JSON);
                    if (json == null) {
                        continue;
                    }
                    // Rows whose JSON is null or fails to parse are skipped and therefore kept.
                    JsonObject eventObject = JsonUtils.parseObject(json);
                    if (eventObject == null) {
                        continue;
                    }
                    JsonObject dataObject = JsonUtils.getJsonObject(eventObject, "data");
                    if (dataObject.has("tp_id")
                            || dataObject.has("topic_id")) {
                        deleteIds.add(id.intValue());
                    }
                }
            } catch (SQLException e) {
                StringBuilder errorInfo = new StringBuilder();
                errorInfo.append("AP_NewUserEventModelImpl  onUpgrade err:").append(e.getMessage())
                        .append("\nsql = ").append(queryStr);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            // The collected ids are written straight into the SQL as integers, e.g. [4, 9] gives
            // "IN(4,9)"; nothing runs when no row matched.
            if (!deleteIds.isEmpty()) {
                StringBuilder idStr = new StringBuilder();
                for (Integer item : deleteIds) {
                    idStr.append(item.intValue()).append(",");
                }
                idStr.deleteCharAt(idStr.length() - 1);
                String sql = "DELETE FROM " + getTableName() + " WHERE " + COLUMN_EVENT_ID + " IN("
                        + idStr + ")";
                try {
                    db.execSQL(sql);
                } catch (SQLException e) {
                    StringBuilder errorInfo = new StringBuilder();
                    errorInfo.append("AP_NewUserEventModelImpl  onUpgrade err:")
                            .append(e.getMessage())
                            .append("\nsql = ").append(sql);
                }
            }
        }
    }

    /**
     * AUTOINCREMENT keeps ids from being reused after deletes, so an id always names the same
     * event; TIMESTAMP holds the insert time in milliseconds that ordering and trimming rely on.
     */
    private void createTable(SQLiteDatabase db) {
        StringBuilder createSqlBuilder = new StringBuilder();
        createSqlBuilder.append("CREATE TABLE IF NOT EXISTS ")
                .append(getTableName())
                .append(" (")
                .append(COLUMN_EVENT_ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT, ")
                .append(COLUMN_EVENT_JSON).append(" TEXT, ")
                .append(COLUMN_TIMESTAMP).append(" LONG")
                .append(")");
        try {
            db.execSQL(createSqlBuilder.toString());
        } catch (SQLiteException | IllegalStateException e) {
            StringBuilder errorInfo = new StringBuilder();
            errorInfo.append("AP_NewUserEventModelImpl  createTable err:").append(e.getMessage())
                    .append("\nsql = ").append(createSqlBuilder.toString());
        }
    }

    /**
     * Clears every row in one statement; returns false only when SQLite reports an SQLException.
     */
    @DbWrite
    private boolean deleteAllEvents() {
        StringBuilder deleteSqlBuilder = new StringBuilder();
        deleteSqlBuilder.append("DELETE FROM ").append(getTableName());
        String sql = deleteSqlBuilder.toString();
        try {
            SQLiteOpenHelper helper = getDatabaseHelper();
            SQLiteDatabase db = helper.getWritableDatabase();
            db.execSQL(sql);
        } catch (SQLException e) {
            StringBuilder errorInfo = new StringBuilder();
            errorInfo.append("AP_NewUserEventModelImpl  deleteAllEvents err:")
                    .append(e.getMessage())
                    .append("\nsqlStr = ").append(sql);
            return false;
        }
        return true;
    }

    /**
     * Null or empty ids return true with no query; otherwise the ids are inlined as integers, e.g.
     * [2, 5] gives "DELETE FROM TABLE_NEW_USER_EVENTS WHERE EVENT_ID IN(2,5)", run in its own
     * transaction.
     */
    private boolean deleteEventsByIds(List<Integer> ids) {
        String tableName = getTableName();
        if (ids == null || ids.size() == 0) {
            return true;
        }
        StringBuilder idsStrBuilder = new StringBuilder();
        for (Integer id : ids) {
            idsStrBuilder.append(id.intValue()).append(",");
        }
        idsStrBuilder.deleteCharAt(idsStrBuilder.length() - 1);
        StringBuilder deleteBuilder = new StringBuilder();
        deleteBuilder.append("DELETE FROM ")
                .append(tableName)
                .append(" WHERE ").append(COLUMN_EVENT_ID)
                .append(" IN(").append(idsStrBuilder).append(")");
        String sqlStr = deleteBuilder.toString();
        SQLiteDatabase db = null;
        try {
            SQLiteOpenHelper helper = getDatabaseHelper();
            db = helper.getWritableDatabase();
            db.beginTransactionNonExclusive();
            db.execSQL(sqlStr);
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            StringBuilder errorInfo = new StringBuilder();
            errorInfo.append("AP_NewUserEventModelImpl  deleteEvents err:")
                    .append(e.getMessage())
                    .append("\nsqlStr = ").append(sqlStr);
            return false;
        } finally {
            if (db != null) {
                try {
                    db.endTransaction();
                } catch (Exception ignored) {
                }
            }
        }
        return true;
    }

    /**
     * Deletes from oldest to newest everything past the 3000 newest, but only when the count is at
     * least 3300. The subquery orders by TIMESTAMP descending, skips 3000 rows and takes the rest
     * (the LIMIT is the full count), so 3305 rows lose their 305 oldest. Errors are swallowed so a
     * failed trim never blocks the insert that follows.
     */
    private void trimExcessEvents() {
        String tableName = this.getTableName();
        String deleteSql = "DELETE FROM " + tableName +
                " WHERE (SELECT COUNT(" + COLUMN_EVENT_ID + ") FROM " + tableName + ")" +
                ">= " + TRIM_THRESHOLD + " AND " + COLUMN_EVENT_ID +
                " IN (SELECT " + COLUMN_EVENT_ID +
                " FROM " + tableName + " ORDER BY " + COLUMN_TIMESTAMP +
                " desc LIMIT (SELECT COUNT (" + COLUMN_EVENT_ID + ") FROM " + tableName +
                ") OFFSET " + TRIM_TARGET_COUNT + "" +
                ")";
        try {
            SQLiteDatabase db = getDatabaseHelper().getWritableDatabase();
            db.execSQL(deleteSql);
        } catch (SQLException e) {
            StringBuilder errorInfo = new StringBuilder();
            errorInfo.append("AP_NewUserEventModelImpl  deleteExcessEvent err:")
                    .append(e.getMessage())
                    .append("\nsql = ").append(deleteSql)
                    .append("\nrouterId = ").append(getRouter().getId());
        }
    }

    /**
     * Trims before inserting, so right after a batch of n events the table can hold up to 3299 + n
     * rows; the next save trims it again. Any single insert failure returns false immediately and
     * the transaction is never marked successful.
     */
    private boolean insertEvents(List<Event> events) {
        if (CollectionUtils.isEmpty(events)) {
            return true;
        }
        SQLiteDatabase db = null;
        try {
            SQLiteOpenHelper helper = getDatabaseHelper();
            db = helper.getWritableDatabase();
            db.beginTransactionNonExclusive();

            trimExcessEvents();

            StringBuilder insertSqlBuilder = new StringBuilder();
            insertSqlBuilder.append("INSERT INTO " + getTableName() + "(")
                    .append(COLUMN_EVENT_JSON).append(",")
                    .append(COLUMN_TIMESTAMP)
                    .append(") VALUES(?,?)");
            String sql = insertSqlBuilder.toString();
            SQLiteStatement statement = db.compileStatement(sql);

            for (Event event : events) {
                if (DebugConfig.isDebugEnabled(getContext())) {
                    StringBuilder transJson = new StringBuilder();
                    transJson.append("Insert a event:\n")
                            .append(JsonUtils.formatJson(EventConverter.toJson(event)));
                }
                String json = EventConverter.toJson(event);
                try {
                    statement.bindString(1, json);
                    // Each row gets the wall-clock time of its own insert, so timestamp order
                    // follows insert order, with ties possible inside one millisecond.
                    statement.bindLong(2, System.currentTimeMillis());
                    statement.executeInsert();
                } catch (SQLException exception) {
                    StringBuilder errorInfo = new StringBuilder();
                    errorInfo.append("AP_NewUserEventModelImpl  replaceEvent err:")
                            .append(exception.getMessage())
                            .append("\nsqlStr = ").append(sql)
                            .append("\njson: ").append(JsonUtils.formatJson(json));
                    statement.close();
                    return false;
                } finally {
                    // Runs after every event, success or failure, so the next event binds onto
                    // empty slots.
                    if (statement != null) {
                        statement.clearBindings();
                    }
                }
            }

            if (statement != null) {
                statement.close();
            }
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            StringBuilder errorInfo = new StringBuilder();
            errorInfo.append("AP_NewUserEventModelImpl  replaceEvent err:")
                    .append(e.getMessage());
            return false;
        } finally {
            if (db != null) {
                try {
                    db.endTransaction();
                } catch (Exception exception) {
                }
            }
        }
        return true;
    }

    /**
     * Ascending TIMESTAMP gives the oldest event first.
     */
    @NonNull
    private List<Event> getAllEvents() {
        String tableName = getTableName();
        StringBuilder sqlBuilder = new StringBuilder();
        sqlBuilder.append("SELECT ")
                .append(COLUMNS)
                .append(" FROM ")
                .append(tableName)
                .append(" ORDER BY ").append(COLUMN_TIMESTAMP);
        return queryEvents(sqlBuilder.toString());
    }

    @NonNull
    private List<Event> queryEvents(String sqlStr) {
        List<Event> events = new ArrayList<>();
        Cursor cursor = null;
        try {
            SQLiteOpenHelper helper = getDatabaseHelper();
            SQLiteDatabase db = helper.getWritableDatabase();
            cursor = db.rawQuery(sqlStr, null);
            while (cursor.moveToNext()) {
                events.add(EventConverter.fromJson(CursorUtils.getLong
                        (cursor, COLUMN_EVENT_ID), CursorUtils.getString
                        (cursor, COLUMN_EVENT_JSON), getRouter().getId()));
            }
        } catch (SQLException exception) {
            StringBuilder errorInfo = new StringBuilder();
            errorInfo.append("AP_NewUserEventModelImpl  getEvents err:")
                    .append(exception.getMessage())
                    .append("\nrouterId = ").append(getRouter().getId())
                    .append("\nsqlStr = ").append(sqlStr);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return events;
    }

    private SQLiteOpenHelper getDatabaseHelper() {
        return DatabaseManager.getInstance().getHelper(getContext(), this, getRouter().getId());
    }

    private static String getTableName() {
        return TABLE_NAME;
    }

    /**
     * Events without an id are skipped; a failure on one event is caught and the others still
     * commit, so the result is true unless opening the database or starting or ending the
     * transaction fails. An empty list commits an empty transaction and returns true.
     */
    private boolean updateEvents(List<Event> events) {
        SQLiteDatabase db = null;
        try {
            SQLiteOpenHelper helper = getDatabaseHelper();
            db = helper.getWritableDatabase();
            db.beginTransactionNonExclusive();

            for (Event event : events) {
                if (DebugConfig.isDebugEnabled(getContext())) {
                    StringBuilder transJson = new StringBuilder();
                    transJson.append("Update a event:\n").append(event.toString());
                }
                if (event.getEventId() == null) {
                    continue;
                }
                // The id is written into the SQL text while the JSON is passed as a bound
                // argument.
                String sql = "UPDATE " + getTableName() +
                        " SET " + COLUMN_EVENT_JSON +
                        " = ?" +
                        " WHERE " + COLUMN_EVENT_ID + " = " + event.getEventId();

                try {
                    db.execSQL(sql, new Object[]{EventConverter.toJson(event)});
                } catch (SQLiteException | IllegalStateException exception) {
                    StringBuilder errorInfo = new StringBuilder();
                    errorInfo.append("AP_NewUserEventModelImpl  updateEvents err:")
                            .append(exception.getMessage())
                            .append("\nsqlStr = ").append(sql);
                }
            }
            db.setTransactionSuccessful();
        } catch (SQLiteException | IllegalStateException e) {
            StringBuilder errorInfo = new StringBuilder();
            errorInfo.append("AP_NewUserEventModelImpl  updateEvents err:")
                    .append(e.getMessage());
            return false;
        } finally {
            if (db != null) {
                try {
                    db.endTransaction();
                } catch (Exception exception) {
                }
            }
        }
        return true;
    }

    /**
     * Holds no resources of its own, so there is nothing to release.
     */
    @Override
    public void release() {

    }

    @Override
    public boolean updateAll(@NonNull List<Event> events) {
        // Only the JSON changes; TIMESTAMP keeps its insert value, so an updated event keeps its
        // place in order and in trimming.
        return updateEvents(events);
    }

    @Override
    public boolean saveAll(@NonNull List<Event> events) {
        // False when the insert failed and the batch was rolled back.
        return insertEvents(events);
    }

    @NonNull
    @Override
    public List<Event> getAll() {
        return getAllEvents();
    }

    @Nullable
    @Override
    public Event getById(@NonNull Integer id) {
        // Returns the single match or null, since event ids are unique.
        List<Event> result = getByIds(Collections.singletonList(id));
        return result.size() > 0 ? result.get(0) : null;
    }

    @NonNull
    @Override
    public List<Event> getByIds(@NonNull List<Integer> ids) {
        String tableName = getTableName();
        StringBuilder sqlBuilder = new StringBuilder()
                .append("SELECT ")
                .append(COLUMNS)
                .append(" FROM ")
                .append(tableName);
        sqlBuilder.append(" WHERE ");
        sqlBuilder.append(COLUMN_EVENT_ID);
        sqlBuilder.append(" IN(");
        // Ids are inlined as integers and the trailing comma trimmed, e.g. [3, 7] gives "WHERE
        // EVENT_ID IN(3,7)  ORDER BY TIMESTAMP", oldest first.
        for (Integer id : ids) {
            sqlBuilder.append(id.intValue()).append(",");
        }
        sqlBuilder.deleteCharAt(sqlBuilder.length() - 1);
        sqlBuilder.append(") ").append(" ORDER BY ").append(COLUMN_TIMESTAMP);
        return queryEvents(sqlBuilder.toString());
    }

    @Override
    public boolean deleteByIds(@NonNull List<Integer> ids) {
        return deleteEventsByIds(ids);
    }

    @Override
    public boolean deleteAll() {
        return deleteAllEvents();
    }
}
