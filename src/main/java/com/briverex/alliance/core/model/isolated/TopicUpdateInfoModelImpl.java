/*
 * Stores one update record per topic id in the TOPIC_UPDATE_INFO table: case id, last successful
 * fetch time, default flag and config id. Reads build a SELECT, optionally limited by an escaped
 * IN list, and map each row through readTopic. Writes use REPLACE INTO inside one transaction, so
 * saving a topic id that already exists overwrites its row. Each call fetches its database from
 * DatabaseManager, keyed by context, this model and the isolation id. SQLiteException and
 * IllegalStateException are caught, so callers get empty lists, null or true instead of
 * exceptions. onCreate builds the schema and onUpgrade migrates older tables with a fall-through
 * switch.
 */
package com.briverex.alliance.core.model.isolated;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.briverex.alliance.core.database.DatabaseManager;
import com.briverex.alliance.core.database.DatabaseModel;
import com.briverex.alliance.utils.CollectionUtils;
import com.briverex.alliance.utils.CursorUtils;

import d3.DbModel;
import d3.DbPrefix;
import d3.DbTable;

import e3.TopicUpdateInfo;

import i3.BaseTopicUpdateInfoModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@DbModel
@DbTable(dbPrefix = DbPrefix.Config)
public final class TopicUpdateInfoModelImpl extends BaseTopicUpdateInfoModel implements DatabaseModel {

    private static final String TAG = "AP_TopicUpdateInfoModelImp";

    private static final String TABLE_NAME = "TOPIC_UPDATE_INFO";

    private static final String COL_TOPIC_ID = "TOPIC_ID";
    private static final String COL_CASE_ID = "CASE_ID";
    private static final String COL_LAST_FETCH_TIME = "LAST_FETCH_SUCCESS_TIME";
    private static final String COL_IS_DEFAULT = "IS_DEFAULT";
    private static final String COL_CONFIG_ID = "CONFIG_ID";

    /**
     * The order here must match placeholders 1 to 5 in replaceTopicRows. readTopic reads by column
     * name, so only the bind order depends on it.
     */
    private static final String ALL_COLUMNS = TextUtils.join(", ", Arrays.asList(
            COL_TOPIC_ID,
            COL_CASE_ID,
            COL_LAST_FETCH_TIME,
            COL_IS_DEFAULT,
            COL_CONFIG_ID
    ));

    @Override
    public boolean deleteTopics(@NonNull List<String> topicIds) {
        // Returns true even when the delete failed, because errors are caught inside.
        deleteTopicsInTransaction(topicIds);
        return true;
    }

    @Override
    public boolean deleteAllTopics() {
        // Without a WHERE clause this removes every row in the table, whatever its case id.
        String sqlStr = "DELETE FROM " + TABLE_NAME;
        SQLiteStatement sql = null;
        try {
            // A failure leaves the table as it was, but the method still returns true. The
            // statement is closed in finally either way.
            sql = getDatabaseHelper().getWritableDatabase().compileStatement(sqlStr);
            sql.executeUpdateDelete();
        } catch (SQLiteException | IllegalStateException e) {
            new StringBuilder().append(TAG).append(" deleteAllTopicCases err:")
                    .append(e.getMessage())
                    .append("\nsqlStr = ").append(sqlStr);
        } finally {
            if (sql != null) {
                sql.close();
            }
        }
        return true;
    }

    @Override
    public @NonNull List<TopicUpdateInfo> getTopicsByIds(@NonNull List<String> topicIds) {
        return queryTopicsByIds(topicIds);
    }

    @Override
    public @Nullable TopicUpdateInfo getTopicById(@NonNull String topicId) {
        // TOPIC_ID is the primary key, so at most one row comes back. For an unknown id the list
        // is empty and null is returned.
        List<TopicUpdateInfo> infos = getTopicsByIds(Collections.singletonList(topicId));
        if (infos.size() <= 0) {
            return null;
        }
        return infos.get(0);
    }

    @Override
    public @NonNull List<TopicUpdateInfo> getAllTopics() {
        return queryAllTopics();
    }

    @Override
    public boolean replaceTopics(@NonNull List<TopicUpdateInfo> infos) {
        replaceTopicRows(infos);
        return true;
    }

    @Override
    public boolean saveTopics(@NonNull List<TopicUpdateInfo> infos) {
        // Save and replace are the same operation, because REPLACE INTO both inserts new ids and
        // overwrites existing ones.
        return replaceTopics(infos);
    }

    @Override
    public void release() {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        new StringBuilder().append("try to upgrade db from oldVersion:")
                .append(oldVersion).append(" to newVersion:")
                .append(newVersion);
        // Cases fall through so an old version also gets every later migration.
        switch (oldVersion) {
            // Tables at version 1 lack IS_DEFAULT. The column is added with default 0, then rows
            // with an empty case id are set to 1. For example, a row with CASE_ID '' gets 1, while
            // a row with 'abc' keeps 0.
            case 1:
                String sql11 = "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + COL_IS_DEFAULT + " INTEGER NOT NULL DEFAULT 0";
                // Each statement has its own try, so one failure, such as the column already
                // existing, does not stop the later steps.
                try {
                    db.execSQL(sql11);
                } catch (SQLException e) {
                    new StringBuilder().append(TAG).append(" onUpgrade err:")
                            .append(e.getMessage())
                            .append("\nsql11 = ").append(sql11);
                }
                String sql12 = "UPDATE " + TABLE_NAME + " SET " + COL_IS_DEFAULT + " = 1 WHERE " + COL_CASE_ID + " = ''";
                try {
                    db.execSQL(sql12);
                } catch (SQLException e) {
                    new StringBuilder().append(TAG).append(" onUpgrade err:")
                            .append(e.getMessage())
                            .append("\nsql12 = ").append(sql12);
                }
            // Versions 2 to 4 need only CONFIG_ID. Version 1 also arrives here by fall-through.
            // Existing rows receive ''.
            case 2:
            case 3:
            case 4:
                String sql41 = "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + COL_CONFIG_ID + " TEXT NOT NULL DEFAULT ''";
                try {
                    db.execSQL(sql41);
                } catch (SQLException e) {
                    new StringBuilder().append(TAG).append(" onUpgrade err:")
                            .append(e.getMessage())
                            .append("\nsql41 = ").append(sql41);
                }
            // Any other old version, including 5 or higher, needs no change.
            default:
                break;
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // New tables get all five columns at once, so onUpgrade is not needed for them. CONFIG_ID
        // has no default, so every insert must supply it, which replaceTopicRows does at position
        // 5.
        String sqlStr = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
                COL_TOPIC_ID + " TEXT PRIMARY KEY, " +
                COL_CASE_ID + " TEXT NOT NULL, " +
                COL_LAST_FETCH_TIME + " LONG DEFAULT 0, " +
                COL_IS_DEFAULT + " INTEGER NOT NULL DEFAULT 1, " +
                COL_CONFIG_ID + " TEXT NOT NULL" +
                ")";
        try {
            db.execSQL(sqlStr);
        } catch (SQLiteException | IllegalStateException e) {
            new StringBuilder().append("onCreate err:").append(e.getMessage())
                    .append("\nsqlStr = ").append(sqlStr);
        }

    }


    private void deleteTopicRows(SQLiteDatabase db, List<String> topicIds) {
        // Returning early on an empty list also means the trailing-comma removal below always has
        // a character to remove.
        if (db == null || CollectionUtils.isEmpty(topicIds)) {
            return;
        }

        StringBuilder builder = new StringBuilder();
        for (String topicId : topicIds) {
            // sqlEscapeString quotes each id and doubles any inner quote. For example, the ids a
            // and b'c become 'a','b''c', before the final comma is dropped.
            builder.append(DatabaseUtils.sqlEscapeString(String.valueOf(topicId))).append(",");
        }

        builder.deleteCharAt(builder.length() - 1);

        String sqlStr = "DELETE FROM " + TABLE_NAME +
                " WHERE " + COL_TOPIC_ID + " IN(" + builder.toString() + ")";

        SQLiteStatement statement = null;
        try {
            statement = db.compileStatement(sqlStr);
            statement.executeUpdateDelete();

        } catch (SQLiteException | IllegalStateException e) {
            new StringBuilder().append(TAG).append(" archiveTopics err:").append(e.getMessage())
                    .append("\nsqlStr = ").append(sqlStr);
        } finally {
            if (statement != null) {
                statement.close();
            }
        }
    }

    /**
     * endTransaction in finally commits only if setTransactionSuccessful was reached, otherwise it
     * rolls back. deleteTopicRows catches its own statement errors, so the commit is usually
     * reached.
     */
    private void deleteTopicsInTransaction(List<String> topicIds) {
        SQLiteDatabase db = null;
        try {
            db = getDatabaseHelper().getWritableDatabase();
            db.beginTransactionNonExclusive();
            deleteTopicRows(db, topicIds);
            db.setTransactionSuccessful();
        } catch (SQLiteException | IllegalStateException e) {
            new StringBuilder().append(TAG).append(" deleteTopicUpdateInfos err:")
                    .append(e.getMessage());
        } finally {
            if (db != null) {
                try {
                    db.endTransaction();
                } catch (Exception ignored) {
                }
            }
        }
    }

    @NonNull
    private List<TopicUpdateInfo> queryAllTopics() {
        // An empty condition leaves the SELECT without a WHERE clause, so every row is returned.
        return queryTopics("");
    }

    private SQLiteOpenHelper getDatabaseHelper() {
        // The helper is looked up on every call, keyed by this model and the isolation id, and
        // nothing is cached here.
        return DatabaseManager.getInstance().getOpenHelper(getContext(), this, getIsolation().getId());
    }

    /**
     * Columns are read by name. Any positive IS_DEFAULT value counts as true.
     */
    private TopicUpdateInfo readTopic(Cursor cursor) {
        return new TopicUpdateInfo(
                CursorUtils.getString(cursor, COL_TOPIC_ID),
                CursorUtils.getString(cursor, COL_CASE_ID),
                CursorUtils.getString(cursor, COL_CONFIG_ID),
                CursorUtils.getLong(cursor, COL_LAST_FETCH_TIME),
                CursorUtils.getInt(cursor, COL_IS_DEFAULT) > 0
        );
    }

    private List<TopicUpdateInfo> queryTopics(String condition) {
        List<TopicUpdateInfo> topicCases = new ArrayList<>();

        Cursor cursor = null;
        // The condition is appended as is. The callers here pass either '' or a WHERE clause built
        // from escaped ids.
        String sqlStr = "SELECT " + ALL_COLUMNS + " FROM " + TABLE_NAME + " " + condition;
        try {
            cursor = getDatabaseHelper().getReadableDatabase()
                    .rawQuery(sqlStr, null);

            // A new cursor starts before the first row, so moveToNext visits every row.
            while (cursor.moveToNext()) {
                topicCases.add(readTopic(cursor));
            }

        } catch (SQLiteException | IllegalStateException e) {
            new StringBuilder().append(TAG).append(" getTopicUpdateInfos err:")
                    .append(e.getMessage())
                    .append("\nsqlStr = ").append(sqlStr);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // If an error occurs partway through, the rows read before it are still returned.
        return topicCases;
    }

    @NonNull
    private List<TopicUpdateInfo> queryTopicsByIds(List<String> topicIds) {
        List<TopicUpdateInfo> topicCases = new ArrayList<>();

        StringBuilder builder = new StringBuilder();
        for (String topicId : topicIds) {
            builder.append(DatabaseUtils.sqlEscapeString(String.valueOf(topicId))).append(",");
        }
        // An empty id list leaves the builder empty, so an empty result is returned without
        // running a query.
        if (builder.length() <= 0) {
            return topicCases;
        }
        builder.deleteCharAt(builder.length() - 1);

        String condition = "WHERE " + COL_TOPIC_ID + " IN (" + builder.toString() + ")";

        return queryTopics(condition);
    }

    private void replaceTopicRows(List<TopicUpdateInfo> topicCases) {
        if (CollectionUtils.isEmpty(topicCases)) {
            return;
        }

        SQLiteDatabase db = null;
        SQLiteStatement sql = null;
        // REPLACE removes any row that conflicts on TOPIC_ID and then inserts the new values.
        String sqlStr = "REPLACE INTO  " + TABLE_NAME + "(" + ALL_COLUMNS +
                ") VALUES (?, ?, ?, ?, ?)";

        try {
            db = getDatabaseHelper().getWritableDatabase();
            // All rows are written in one transaction and become visible together when it ends.
            db.beginTransactionNonExclusive();
            sql = db.compileStatement(sqlStr);

            for (TopicUpdateInfo topic : topicCases) {
                // Null entries in the list are skipped rather than bound.
                if (topic == null) {
                    continue;
                }
                // The catch for each row lets the remaining rows continue after one of them fails.
                try {
                    sql.bindString(1, topic.getTopicId());
                    sql.bindString(2, topic.getCaseId());
                    sql.bindLong(3, topic.getLastFetchSuccessTime());
                    sql.bindLong(4, topic.isDefault() ? 1 : 0);
                    sql.bindString(5, topic.getConfigId());

                    sql.execute();
                    // The compiled statement is reused, so the bindings are cleared before the
                    // next row is bound.
                    sql.clearBindings();

                } catch (SQLiteException | IllegalStateException e) {
                    new StringBuilder().append(TAG)
                            .append(" replaceTopicUpdateInfos err:")
                            .append(e.getMessage())
                            .append("\ntopicId =")
                            .append(topic.getTopicId())
                            .append("\nsqlStr = ").append(sqlStr);
                }
            }

            // This is reached even when some rows failed, so the rows that succeeded are
            // committed.
            db.setTransactionSuccessful();

        } catch (SQLiteException | IllegalStateException e) {
            new StringBuilder().append(TAG).append(" replaceTopicUpdateInfos err:")
                    .append(e.getMessage());
        } finally {
            // The statement is closed before the transaction ends.
            if (sql != null) {
                sql.close();
            }
            if (db != null) {
                try {
                    db.endTransaction();
                } catch (Exception ignored) {
                }
            }
        }
    }


}
