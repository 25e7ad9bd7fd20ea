/*
 * Stores TopicMeta records in the TOPIC_META SQLite table and returns them through the
 * TopicMetaModel operations. The public methods are thin wrappers. Reads go through
 * queryAllTopicMetas or queryTopicMetasByIds, which select four columns and build each object with
 * readTopicMeta. Writes go through writeTopicMetas, deleteTopicMetas or deleteAll. Each operation
 * gets its SQLiteOpenHelper from DatabaseManager via getDatabase, passing this object in.
 * SQLiteException and IllegalStateException raised while running statements are caught inside the
 * methods, so callers see an empty or partial list, or true, instead of an exception.
 */
package com.briverex.alliance.core.model.shared;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.briverex.alliance.core.database.DatabaseModel;
import com.briverex.alliance.core.database.DatabaseManager;
import com.briverex.alliance.utils.CollectionUtils;
import com.briverex.alliance.utils.EventConverter;
import com.briverex.alliance.utils.CursorUtils;
import com.briverex.alliance.utils.JsonUtils;

import annotation.DbTable;
import annotation.DbPrefix;
import annotation.DbModel;

import entity.TopicMeta;

import topicmeta.TopicMetaModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@DbTable(dbPrefix = DbPrefix.Config)
@DbModel
public final class TopicMetaModelImpl extends TopicMetaModel implements DatabaseModel {

    private static final String LOG_TAG = "AP_TopicMetaModelImpl";

    private static final String TABLE_NAME = "TOPIC_META";

    private static final String COLUMN_TOPIC_ID = "TOPIC_ID";

    private static final String COLUMN_TOPIC_NAME = "TOPIC_NAME";

    private static final String COLUMN_TOPIC_TYPE = "TOPIC_TYPE";

    private static final String COLUMN_TOPIC_PARAMS = "TOPIC_PARAMS";

    private static final String COLUMN_IS_SP_LAN = "IS_SP_LAN";

    private static final String COLUMN_TAGS = "TAGS";

    /**
     * Only these four columns are ever selected, and readTopicMeta reads exactly these four.
     * TOPIC_PARAMS and IS_SP_LAN are written but never read back. The joined string is built once
     * at class load as "TOPIC_ID, TOPIC_NAME, TOPIC_TYPE, TAGS".
     */
    private static final String COLUMNS_JOINED = TextUtils.join(
            ", ",
            Arrays.asList(
                    COLUMN_TOPIC_ID, COLUMN_TOPIC_NAME, COLUMN_TOPIC_TYPE
                    , COLUMN_TAGS));

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        String str;
        // Because TOPIC_ID is the primary key, REPLACE INTO in writeTopicMetas overwrites any
        // existing row with the same id. TAGS has no default here, unlike the column that
        // onUpgrade adds, so every insert must supply it.
        str = "CREATE TABLE IF NOT EXISTS TOPIC_META ("
                + COLUMN_TOPIC_ID
                + " TEXT PRIMARY KEY, "
                + COLUMN_TOPIC_NAME
                + " TEXT NOT NULL, "
                + COLUMN_TOPIC_TYPE + " TEXT NOT NULL, "
                + COLUMN_TOPIC_PARAMS + " TEXT NOT NULL, "
                + COLUMN_IS_SP_LAN + " INTEGER DEFAULT 0, "
                + COLUMN_TAGS + " TEXT NOT NULL"
                + ")";
        // A failure is caught, so onCreate returns normally even when the table was not created.
        try {
            sqLiteDatabase.execSQL(str);
        } catch (SQLiteException | IllegalStateException err) {
            new StringBuilder().append("AP_TopicMetaModelImpl onCreate err1:").append(err.getMessage())
                    .append("\nsqlStr = ").append(str);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        StringBuilder str;
        // Databases older than version 5 lack the TAGS column. The '[]' default gives existing
        // rows a JSON array text that readTopicMeta can hand to JsonUtils. Version 5 and later
        // skip this step.
        if (oldVersion < 5) {
            str = new StringBuilder("ALTER TABLE TOPIC_META ADD COLUMN ");
            str.append(COLUMN_TAGS);
            str.append(" TEXT NOT NULL DEFAULT '[]'");
            String sqlStr = str.toString();
            try {
                sqLiteDatabase.execSQL(sqlStr);
            } catch (SQLiteException | IllegalStateException err) {
                new StringBuilder().append("AP_TopicMetaModelImpl onUpgrade err:").append(err.getMessage())
                        .append("\nsqlStr = ").append(sqlStr);
            }
        }
    }

    @NonNull
    private List<TopicMeta> queryAllTopicMetas() {
        List<TopicMeta> allTopicMetas = new ArrayList<>();
        Cursor cursor = null;
        StringBuilder builder = new StringBuilder("SELECT ");
        builder.append(COLUMNS_JOINED);
        builder.append(" FROM ");
        builder.append(TABLE_NAME);
        String sqlStr = builder.toString();
        try {
            // If the query fails, the loop stops and the rows read so far are returned. The
            // finally block closes the cursor either way.
            cursor = getDatabase().getReadableDatabase().rawQuery(sqlStr, null);
            while (cursor.moveToNext()) {
                allTopicMetas.add(readTopicMeta(cursor));
            }
        } catch (SQLiteException | IllegalStateException err) {
            new StringBuilder().append("AP_TopicMetaModelImpl getAllTopicMetas err:").append(err.getMessage())
                    .append("\nsqlStr = ").append(sqlStr);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return allTopicMetas;
    }

    @NonNull
    private List<TopicMeta> queryTopicMetasByIds(List<String> list) {
        // An empty list returns an immutable empty list without opening the database.
        if (CollectionUtils.isEmpty(list)) {
            return Collections.emptyList();
        }
        // Quoted, comma-separated id list for the IN clause
        StringBuilder builder = new StringBuilder();
        for (String str : list) {
            builder.append("'");
            // Ids are inlined into the SQL rather than bound, so single quotes are doubled to keep
            // each id inside its literal. For ids a and o'b the result is 'a','o''b'.
            // String.valueOf turns a null id into the literal 'null'.
            builder.append(String.valueOf(str).replace("'", "''"));
            builder.append("'");
            builder.append(",");
        }
        // Drops the trailing comma. The list is non-empty here, so at least one comma was
        // appended.
        builder.deleteCharAt(builder.length() - 1);
        String join = builder.toString();

        StringBuilder builder2 = new StringBuilder("SELECT ");
        builder2.append(COLUMNS_JOINED);
        builder2.append(" FROM ");
        builder2.append(TABLE_NAME);
        builder2.append(" WHERE ");
        builder2.append(COLUMN_TOPIC_ID);
        builder2.append(" IN(");
        builder2.append(join);
        builder2.append(")");
        // For ids a and o'b this yields SELECT TOPIC_ID, TOPIC_NAME, TOPIC_TYPE, TAGS FROM
        // TOPIC_META WHERE TOPIC_ID IN('a','o''b'). There is no ORDER BY, so the result need not
        // follow the input order, and ids with no row are simply absent.
        String sqlStr = builder2.toString();

        List<TopicMeta> topicMetas = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = getDatabase().getReadableDatabase().rawQuery(sqlStr, null);
            while (cursor.moveToNext()) {
                topicMetas.add(readTopicMeta(cursor));
            }
        } catch (SQLiteException | IllegalStateException err) {
            new StringBuilder().append("AP_TopicMetaModelImpl getTopicMetas err:").append(err.getMessage())
                    .append("\nsqlStr = ").append(sqlStr);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return topicMetas;
    }

    /**
     * Upserts each TopicMeta with one compiled REPLACE statement inside one transaction. Rows
     * whose ids are not in the list stay in the table.
     */
    private void writeTopicMetas(List<TopicMeta> list) {
        SQLiteStatement statement = null;
        if (CollectionUtils.isEmpty(list)) {
            return;
        }
        SQLiteDatabase writableDatabase = null;
        try {
            writableDatabase = getDatabase().getWritableDatabase();
            // Running every REPLACE inside one transaction makes the rows commit together at
            // endTransaction.
            writableDatabase.beginTransactionNonExclusive();
            StringBuilder builder = new StringBuilder("REPLACE INTO ");
            builder.append(TABLE_NAME);
            builder.append("(");
            builder.append(COLUMN_TOPIC_ID);
            builder.append(", ");
            builder.append(COLUMN_TOPIC_NAME);
            builder.append(", ");
            builder.append(COLUMN_TOPIC_TYPE);
            builder.append(", ");
            builder.append(COLUMN_TOPIC_PARAMS);
            builder.append(", ");
            builder.append(COLUMN_IS_SP_LAN);
            builder.append(", ");
            builder.append(COLUMN_TAGS);
            builder.append(") ");
            builder.append("VALUES (?, ?, ?, ?, ?, ?)");
            String sqlStr = builder.toString();
            statement = writableDatabase.compileStatement(sqlStr);
            for (TopicMeta topicMeta : list) {
                // A failing row is skipped and the loop continues. The transaction is still marked
                // successful below, so the other rows commit.
                try {
                    statement.bindString(1, topicMeta.getTopicId());
                    statement.bindString(2, topicMeta.getTopicName());
                    statement.bindString(3, EventConverter.formatTopicType(topicMeta.getTopicType()));
                    // Every row stores a blank string and 0 here, which satisfies TOPIC_PARAMS NOT
                    // NULL and gives IS_SP_LAN a value.
                    statement.bindString(4, "");
                    statement.bindLong(5, 0L);
                    statement.bindString(6, EventConverter.formatTags(topicMeta.getTags()));
                    statement.execute();
                    statement.clearBindings();
                } catch (SQLiteException | IllegalStateException e) {
                    StringBuilder builder2 = new StringBuilder("AP_TopicMetaModelImpl replaceTopicMetas err:");
                    builder2.append(e.getMessage());
                    builder2.append("\ntopicId = ");
                    builder2.append(topicMeta.getTopicId());
                    builder2.append("\nsqlStr = ");
                    builder2.append(sqlStr);
                }
            }
            writableDatabase.setTransactionSuccessful();
        } catch (SQLiteException | IllegalStateException err) {
            StringBuilder builder3 = new StringBuilder("AP_TopicMetaModelImpl replaceTopicMetas err:");
            builder3.append(err.getMessage());
        } finally {
            if (statement != null) {
                statement.close();
            }
            // endTransaction commits if setTransactionSuccessful was reached and rolls back
            // otherwise. Its exception is ignored, which also covers the case where
            // beginTransactionNonExclusive failed and no transaction is open.
            if (writableDatabase != null) {
                try {
                    writableDatabase.endTransaction();
                } catch (Exception ignored) {
                }
            }
        }
    }

    private void deleteTopicMetas(List<String> list) {
        if (CollectionUtils.isEmpty(list)) {
            return;
        }
        // Quoted, comma-separated id list for the IN clause
        StringBuilder builder = new StringBuilder();
        for (String str : list) {
            builder.append("'");
            builder.append(String.valueOf(str).replace("'", "''"));
            builder.append("'");
            builder.append(",");
        }
        builder.deleteCharAt(builder.length() - 1);
        String join = builder.toString();

        // This call sits outside the try, so a failure to open the writable database propagates to
        // removeByIds instead of being caught.
        SQLiteDatabase database = getDatabase().getWritableDatabase();
        StringBuilder builder2 = new StringBuilder("DELETE FROM ");
        builder2.append(TABLE_NAME);
        builder2.append(" WHERE ");
        builder2.append(COLUMN_TOPIC_ID);
        builder2.append(" IN(");
        builder2.append(join);
        builder2.append(")");
        String sqlStr = builder2.toString();
        SQLiteStatement statement = null;
        try {
            statement = database.compileStatement(sqlStr);
            // One statement deletes every listed id. Ids with no matching row are ignored.
            statement.executeUpdateDelete();
        } catch (SQLiteException | IllegalStateException err) {
            new StringBuilder().append("AP_TopicMetaModelImpl deleteTopicMetas err:").append(err.getMessage())
                    .append("\nsqlStr = ").append(sqlStr);
        } finally {
            if (statement != null) {
                statement.close();
            }
        }
    }

    private SQLiteOpenHelper getDatabase() {
        // The helper is looked up on each call rather than held in a field.
        return DatabaseManager.getInstance().getOpenHelper(getContext(), TopicMetaModelImpl.this, "");
    }

    @NonNull
    private TopicMeta readTopicMeta(Cursor cursor) {
        String tagsJson = CursorUtils.getString(cursor, COLUMN_TAGS);
        // The constructor takes id, type, name and tags, an order that differs from the column
        // list. TAGS is stored as JSON text and converted back into a string list.
        return new TopicMeta(
                CursorUtils.getString(cursor, COLUMN_TOPIC_ID),
                EventConverter.parseTopicType(CursorUtils.getString(cursor, COLUMN_TOPIC_TYPE)),
                CursorUtils.getString(cursor, COLUMN_TOPIC_NAME),
                JsonUtils.toStringList(JsonUtils.toJsonArray(tagsJson)));
    }

    @Override
    public boolean removeByIds(@NonNull List<String> topicIdList) {
        deleteTopicMetas(topicIdList);
        // Returns true whether or not the delete succeeded, because deleteTopicMetas reports
        // nothing back.
        return true;
    }

    @Override
    public boolean deleteAll() {
        SQLiteStatement statement = null;
        // Clears every row. Like the other writers, it returns true even when the statement
        // failed.
        String str = "DELETE FROM " + TABLE_NAME;
        try {
            statement = getDatabase().getWritableDatabase().compileStatement(str);
            statement.executeUpdateDelete();
        } catch (SQLiteException | IllegalStateException err) {
            new StringBuilder().append("AP_TopicMetaModelImpl deleteAll err:").append(err.getMessage())
                    .append("\nsqlStr = ").append(str);
        } finally {
            if (statement != null) {
                statement.close();
            }
        }
        return true;
    }

    @Override
    @NonNull
    public List<TopicMeta> getByIds(@NonNull List<String> topicIdList) {
        return queryTopicMetasByIds(topicIdList);
    }

    @Override
    @NonNull
    public List<TopicMeta> getAll() {
        return queryAllTopicMetas();
    }

    @Override
    public boolean replaceAll(@NonNull List<TopicMeta> topicMetas) {
        // Rows are upserted by id. Existing rows with other ids are kept, and true is returned
        // regardless of per-row failures.
        writeTopicMetas(topicMetas);
        return true;
    }

    @Override
    public boolean saveAll(@NonNull List<TopicMeta> topicMetas) {
        // Same path as replaceAll, so saving also upserts by id.
        return replaceAll(topicMetas);
    }

    @Override
    @Nullable
    public TopicMeta getById(@NonNull String id) {
        // TOPIC_ID is the primary key, so at most one row matches. The result is null when none
        // matches or when the query failed.
        List<TopicMeta> topicList = getByIds(Collections.singletonList(id));
        if (topicList.isEmpty()) {
            return null;
        }
        return topicList.get(0);
    }

}
