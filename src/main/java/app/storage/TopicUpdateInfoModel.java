/*
 * Stores, per topic id, a case id, the last successful fetch time and a default flag in the SQLite
 * table TOPIC_UPDATE_INFO. The table is created and migrated through the DatabaseCallback methods.
 * The public repository methods map onto private helpers that save with REPLACE and that delete or
 * select by quoted id lists. Writes and deletes run in a non-exclusive transaction on the writable
 * database. The SQLite errors these methods catch are logged and swallowed, so callers get true,
 * or an empty or partial list, instead of an exception.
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
import app.config.json.CursorUtils;
import app.model.TimedEvent;
import database.DatabaseHelperProvider;
import database.DatabaseCallback;
import logging.Logger2;
import repository.ItemRepository;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class TopicUpdateInfoModel extends ItemRepository implements DatabaseCallback {

    /**
     * Column list for SELECT, joined as "TOPIC_ID, CASE_ID, LAST_FETCH_SUCCESS_TIME, IS_DEFAULT";
     * readTopicUpdateInfo reads the columns by name.
     */
    private static final String columns = TextUtils.join(", ", Arrays.asList(
            "TOPIC_ID",
            "CASE_ID",
            "LAST_FETCH_SUCCESS_TIME",
            "IS_DEFAULT"
    ));

    private void deleteTopicRows(SQLiteDatabase db, List<String> list) {
        if (db == null || CollectionUtils.isEmpty(list)) {
            return;
        }

        // Inlines the ids as SQL string literals with each single quote doubled, so ["a", "b'c"]
        // becomes 'a','b''c'. A null id becomes the literal 'null'. Because of the empty check
        // above, there is always a trailing comma to drop.
        StringBuilder ids = new StringBuilder();
        for (String tid : list) {
            ids.append("'");
            ids.append(String.valueOf(tid).replace("'", "''"));
            ids.append("'");
            ids.append(",");
        }
        ids.deleteCharAt(ids.length() - 1);

        String sqlStr = "DELETE FROM TOPIC_UPDATE_INFO WHERE TOPIC_ID IN(" + ids.toString() + ")";
        SQLiteStatement stat = null;
        try {
            stat = db.compileStatement(sqlStr);
            stat.executeUpdateDelete();
        } catch (SQLiteException | IllegalStateException e) {
            Logger2.error("AP_TopicUpdateInfoModelImp archiveTopics err:" + e.getMessage() + "\nsqlStr = " + sqlStr);
        } finally {
            if (stat != null) {
                stat.close();
            }
        }
    }

    /**
     * Wraps the delete in a transaction. endTransaction in finally commits only if
     * setTransactionSuccessful was reached, and rolls back otherwise.
     */
    private void deleteTopicUpdateInfos(List<String> topicResourceIds) {
        SQLiteDatabase db = null;
        try {
            db = getDatabaseHelper().getWritableDatabase();
            db.beginTransactionNonExclusive();
            deleteTopicRows(db, topicResourceIds);
            db.setTransactionSuccessful();
        } catch (SQLiteException | IllegalStateException e) {
            Logger2.error("AP_TopicUpdateInfoModelImp deleteTopicUpdateInfos err:" + e.getMessage());
        } finally {
            try {
                if (db != null) {
                    db.endTransaction();
                }
            } catch (Exception ignored) {
                // an exception is thrown if there is no transaction in progress.
            }
        }
    }

    @NonNull
    private List<TimedEvent> queryAll() {
        // An empty where clause makes queryTopics select every row.
        return queryTopics("");
    }

    private SQLiteOpenHelper getDatabaseHelper() {
        // Passes this model as the DatabaseCallback, so the table's creation and migration come
        // from onCreate and onUpgrade here. The helper is looked up by context and tag value.
        return DatabaseHelperProvider.getInstance().getHelper(getContext(), this, getTag().getValue());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Logger2.log("AP_TopicUpdateInfoModelImp", "try to upgrade db from oldVersion:" + oldVersion + " to newVersion:" + newVersion);
        // Only a version 1 database is migrated. The new IS_DEFAULT column starts at 0 for
        // existing rows, then rows with an empty CASE_ID are marked default. Each statement logs
        // its own error, so the update still runs if the ALTER fails.
        if (oldVersion == 1) {
            String sql11 = "ALTER TABLE TOPIC_UPDATE_INFO ADD COLUMN IS_DEFAULT INTEGER NOT NULL DEFAULT 0";
            try {
                db.execSQL(sql11);
            } catch (SQLException e) {
                Logger2.error("AP_TopicUpdateInfoModelImp onUpgrade err:" + e.getMessage() + "\nsql11 = " + sql11);
            }
            String sql12 = "UPDATE TOPIC_UPDATE_INFO SET IS_DEFAULT = 1 WHERE CASE_ID = ''";
            try {
                db.execSQL(sql12);
            } catch (SQLException e) {
                Logger2.error("AP_TopicUpdateInfoModelImp onUpgrade err:" + e.getMessage() + "\nsql12 = " + sql12);
            }

            Logger2.log("AP_TopicUpdateInfoModelImp", "upgrade to 2 succeed.");
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // TOPIC_ID is the primary key, which makes the REPLACE in writeTopicUpdateInfos overwrite
        // the row for an existing id. New tables default IS_DEFAULT to 1, while upgraded rows
        // start at 0. Writes always bind this column, so the default matters only for rows not
        // written by this class.
        String sqlStr = "CREATE TABLE IF NOT EXISTS TOPIC_UPDATE_INFO " +
                "(TOPIC_ID TEXT PRIMARY KEY, " +
                "CASE_ID TEXT NOT NULL, " +
                "LAST_FETCH_SUCCESS_TIME LONG DEFAULT 0, " +
                "IS_DEFAULT INTEGER NOT NULL DEFAULT 1)"
                ;
        try {
            db.execSQL(sqlStr);
        } catch (SQLiteException | IllegalStateException e) {
            Logger2.error("onCreate err:" + e.getMessage() + "\nsqlStr = " + sqlStr);
        }
    }

    @Override
    public boolean deleteTopics(@NonNull List<String> topicResourceIds) {
        // Returns true whatever happened; failures are only logged.
        deleteTopicUpdateInfos(topicResourceIds);
        return true;
    }

    @Override
    @NonNull
    public List<TimedEvent> getTopicUpdateInfosByIds(@NonNull List<String> topicResourceIds) {
        return queryTopicsByIds(topicResourceIds);
    }

    @Override
    @NonNull
    public List<TimedEvent> getAllTopicUpdateInfos() {
        return queryAll();
    }

    @Override
    public boolean saveTopicUpdateInfos(@NonNull List<TimedEvent> topics) {
        // Returns true even when rows failed; errors are only logged.
        writeTopicUpdateInfos(topics);
        return true;
    }

    private void writeTopicUpdateInfos(List<TimedEvent> topics) {
        // An empty list returns before the database is touched.
        if (CollectionUtils.isEmpty(topics)) {
            return;
        }

        SQLiteDatabase db = null;
        String sql = "REPLACE INTO  TOPIC_UPDATE_INFO(TOPIC_ID, CASE_ID, LAST_FETCH_SUCCESS_TIME, IS_DEFAULT) VALUES (?, ?, ?, ?)";
        SQLiteStatement stat = null;
        try {
            db = getDatabaseHelper().getWritableDatabase();
            db.beginTransactionNonExclusive();
            // One compiled statement is rebound for each topic. Null topics are skipped, and a
            // failing row is logged while the remaining rows continue and the transaction still
            // commits.
            stat = db.compileStatement(sql);
            for (TimedEvent topic : topics) {
                if (topic == null) {
                    continue;
                }

                String topicId = topic.getKey();
                try {
                    stat.bindString(1, topicId);
                    stat.bindString(2, topic.getCaseId());
                    stat.bindLong(3, topic.getLastFetchTime());
                    stat.bindLong(4, topic.isDefault() ? 1 : 0);
                    stat.execute();
                    // Clears the previous row's bindings before the next topic is bound.
                    stat.clearBindings();
                } catch (SQLiteException | IllegalStateException e) {
                    Logger2.error("AP_TopicUpdateInfoModelImp replaceTopicUpdateInfos err:" + e.getMessage()
                                + "\ntopicId =" + topic.getKey() + "\nsqlStr = " + sql);
                }
            }
            db.setTransactionSuccessful();
        } catch (SQLiteException | IllegalStateException e) {
            Logger2.error("AP_TopicUpdateInfoModelImp replaceTopicUpdateInfos err:" + e.getMessage());
        } finally {
            if (stat != null) {
                stat.close();
            }
            try {
                if (db != null) {
                    db.endTransaction();
                }
            } catch (Exception ignored) {
                // an exception is thrown if there is no transaction in progress.
            }
        }
    }

    private TimedEvent readTopicUpdateInfo(Cursor cursor) {
        // IS_DEFAULT is stored as an integer; any value above 0 reads as true.
        return new TimedEvent(
                CursorUtils.getString(cursor, "TOPIC_ID"),
                CursorUtils.getString(cursor, "CASE_ID"),
                CursorUtils.getLong(cursor, "LAST_FETCH_SUCCESS_TIME"),
                CursorUtils.getInt(cursor, "IS_DEFAULT") > 0);
    }

    /**
     * where is appended verbatim after the table name, so callers must pass a complete clause or
     * an empty string. On an error, the rows read so far are returned, possibly none. The cursor
     * is always closed.
     */
    private List<TimedEvent> queryTopics(String where) {
        List<TimedEvent> list = new ArrayList<>();
        Cursor cursor = null;

        String sqlStr = "SELECT " + columns
                +" FROM TOPIC_UPDATE_INFO " + where;
        SQLiteDatabase db = null;
        try {
            db = getDatabaseHelper().getReadableDatabase();
            cursor = db.rawQuery(sqlStr, null);
            while (cursor.moveToNext()) {
                TimedEvent topic = readTopicUpdateInfo(cursor);
                list.add(topic);
            }
        } catch (SQLiteException | IllegalStateException e) {
            Logger2.error("AP_TopicUpdateInfoModelImp getTopicUpdateInfos err:" + e.getMessage()
                        + "\nsqlStr = " + sqlStr);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return list;
    }

    @NonNull
    private List<TimedEvent> queryTopicsByIds(List<String> topicResourceIds) {
        List<TimedEvent> result = new ArrayList<>();

        StringBuilder sb = new StringBuilder();
        for (String tid : topicResourceIds) {
            sb.append("'");
            sb.append(String.valueOf(tid).replace("'", "''"));
            sb.append("'");
            sb.append(",");
        }

        // An empty id list returns an empty result without querying, because otherwise an empty
        // "IN ()" clause would be built.
        if (sb.length() <= 0) {
            return result;
        }

        sb.deleteCharAt(sb.length() - 1);

        String where = "WHERE TOPIC_ID IN (" + sb.toString() + ")";
        return queryTopics(where);
    }

    @Override
    @Nullable
    public TimedEvent getTopicUpdateInfo(@NonNull String topicResourceId) {
        // TOPIC_ID is the primary key, so at most one row comes back; the result is null when the
        // id is not stored.
        List<TimedEvent> topicsUpdateInfos = getTopicUpdateInfosByIds(Collections.singletonList(topicResourceId));
        if (topicsUpdateInfos.size() <= 0) {
            return null;
        }

        return topicsUpdateInfos.get(0);
    }

    @Override
    public void close() {
    }
}
