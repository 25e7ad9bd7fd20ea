/*
 * Keeps topic metadata (id, name, type, parameter config and an IS_SP_LAN flag) in the SQLite
 * table TOPIC_META, one row per topic id, and maps the rows to ProviderEvent objects. Queries by
 * id list and queries for the whole table both decode rows with readTopicMeta, which relies on
 * ConfigJson to parse the type and parameter text. replaceTopicMetas encodes rows back through
 * ConfigJson inside one transaction, and deleteTopicMetas removes rows by id. All access goes
 * through getHelper, and SQLite errors are logged instead of thrown, so reads fall back to empty
 * or partial lists.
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

import database.DatabaseHelperProvider;
import database.DatabaseCallback;
import app.model.ProviderEvent;
import logging.Logger2;
import model.TopicMetaModel;
import app.config.json.CollectionUtils;
import app.config.json.ConfigJson;
import app.config.json.CursorUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class TopicMetaModelImpl extends TopicMetaModel implements DatabaseCallback {

    private static final String TABLE_NAME = "TOPIC_META";

    private static final String COLUMN_NAME_TOPIC_ID = "TOPIC_ID";
    private static final String COLUMN_NAME_TOPIC_NAME = "TOPIC_NAME";
    private static final String COLUMN_NAME_TOPIC_TYPE = "TOPIC_TYPE";
    private static final String COLUMN_NAME_TOPIC_PARAMS = "TOPIC_PARAMS";
    private static final String COLUMN_NAME_IS_SP_LAN = "IS_SP_LAN";
    /**
     * SELECT column list; IS_SP_LAN is selected, but readTopicMeta never reads it, so
     * ProviderEvent gets no value from that column.
     */
    private static final String columns = TextUtils.join(", ", Arrays.asList(COLUMN_NAME_TOPIC_ID, COLUMN_NAME_TOPIC_NAME, COLUMN_NAME_TOPIC_TYPE, COLUMN_NAME_TOPIC_PARAMS, COLUMN_NAME_IS_SP_LAN));

    @Override
    public void onCreate(SQLiteDatabase db) {
        // TOPIC_ID as primary key gives one row per topic and turns REPLACE INTO into an
        // overwrite; IS_SP_LAN defaults to 0 when an insert leaves it out.
        String sqlStr = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" + COLUMN_NAME_TOPIC_ID + " TEXT PRIMARY KEY, "
                + COLUMN_NAME_TOPIC_NAME + " TEXT NOT NULL, "
                + COLUMN_NAME_TOPIC_TYPE + " TEXT NOT NULL, "
                + COLUMN_NAME_TOPIC_PARAMS + " TEXT NOT NULL, "
                + COLUMN_NAME_IS_SP_LAN + " INTEGER DEFAULT 0)";
        try {
            db.execSQL(sqlStr);
        } catch (SQLiteException | IllegalStateException e) {
            // Creation errors are only logged; queries against a missing table then fail and log
            // in their own handlers.
            Logger2.error("AP_TopicMetaModelImpl onCreate err1:" + e.getMessage() + "\nsqlStr = " + sqlStr);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    private SQLiteOpenHelper getHelper() {
        // Each call asks DatabaseHelperProvider for the helper, passing this object as the
        // DatabaseCallback.
        return DatabaseHelperProvider.getInstance().getHelper(getContext(), this, "");
    }

    @NonNull
    private ProviderEvent readTopicMeta(Cursor cursor) {
        String topicId = CursorUtils.getString(cursor, COLUMN_NAME_TOPIC_ID);
        String topicType = CursorUtils.getString(cursor, COLUMN_NAME_TOPIC_TYPE);
        String topicName = CursorUtils.getString(cursor, COLUMN_NAME_TOPIC_NAME);
        String paramConfigStr = CursorUtils.getString(cursor, COLUMN_NAME_TOPIC_PARAMS);
        // Type and parameter text are decoded by ConfigJson; a row written with a null param
        // config holds an empty string here, and that is what parseParamConfig receives.
        return new ProviderEvent(topicId, ConfigJson.parseTopicType(topicType), topicName, ConfigJson.parseParamConfig(paramConfigStr));
    }

    @NonNull
    private List<ProviderEvent> queryTopicMetas(List<String> topicIds) {
        if (CollectionUtils.isEmpty(topicIds)) {
            return Collections.emptyList();
        }

        // One bound placeholder per id: ids ["a","b"] give "?,?," and args ["a","b"].
        // String.valueOf turns a null id into the text "null".
        StringBuilder inParam = new StringBuilder();
        List<String> args = new ArrayList<>();
        for (String topicId : topicIds) {
            inParam.append("?").append(",");
            args.add(String.valueOf(topicId));
        }
        // The isEmpty check above ensures at least one "?,", so there is always a trailing comma
        // to drop, leaving e.g. "?,?".
        inParam.deleteCharAt(inParam.length() - 1);

        List<ProviderEvent> topicMetas = new ArrayList<>();
        // There is no ORDER BY, so the result order need not follow topicIds, and ids with no
        // stored row are just missing.
        String sqlStr = "SELECT " + columns + " FROM " + TABLE_NAME + " WHERE " + COLUMN_NAME_TOPIC_ID + " IN" + "(" + inParam.toString() + ")";
        Cursor cursor = null;
        try {
            cursor = getHelper().getReadableDatabase().rawQuery(sqlStr, args.toArray(new String[0]));
            while (cursor.moveToNext()) {
                ProviderEvent topicMeta = readTopicMeta(cursor);
                topicMetas.add(topicMeta);
            }
        } catch (SQLiteException | IllegalStateException e) {
            // On error, rows read before the failure are still returned; finally closes the cursor
            // either way.
            Logger2.error("AP_TopicMetaModelImpl getTopicMetas err:" + e.getMessage() + "\nsqlStr = " + sqlStr);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return topicMetas;
    }

    @Override
    @NonNull
    public List<ProviderEvent> query(@NonNull List<String> topicIds) {
        return queryTopicMetas(topicIds);
    }

    @NonNull
    private List<ProviderEvent> queryAllTopicMetas() {
        List<ProviderEvent> topicMetas = new ArrayList<>();
        // No WHERE clause and no bound arguments, so rawQuery gets null selectionArgs and every
        // row is loaded into memory.
        String sqlStr = "SELECT " + columns + " FROM " + TABLE_NAME;
        Cursor cursor = null;
        try {
            cursor = getHelper().getReadableDatabase().rawQuery(sqlStr, null);
            while (cursor.moveToNext()) {
                ProviderEvent topicMeta = readTopicMeta(cursor);
                topicMetas.add(topicMeta);
            }
        } catch (SQLiteException | IllegalStateException e) {
            Logger2.error("AP_TopicMetaModelImpl getAllTopicMetas err:" + e.getMessage() + "\nsqlStr = " + sqlStr);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return topicMetas;
    }

    @Override
    @NonNull
    public List<ProviderEvent> queryAll() {
        return queryAllTopicMetas();
    }

    private void replaceTopicMetas(List<ProviderEvent> topicMetas) {
        // Null or empty input returns before the database is opened or a transaction is started.
        if (CollectionUtils.isEmpty(topicMetas)) {
            return;
        }

        SQLiteDatabase db = null;
        SQLiteStatement statement = null;
        try {
            db = getHelper().getWritableDatabase();
            // One transaction for the batch; per-row failures are caught inside the loop, so the
            // remaining rows still commit when setTransactionSuccessful is reached.
            db.beginTransactionNonExclusive();
            String sqlStr = "REPLACE INTO " + TABLE_NAME + "(" + COLUMN_NAME_TOPIC_ID + ", "
                    + COLUMN_NAME_TOPIC_NAME + ", "
                    + COLUMN_NAME_TOPIC_TYPE + ", "
                    + COLUMN_NAME_TOPIC_PARAMS + ", "
                    + COLUMN_NAME_IS_SP_LAN + ") VALUES (?, ?, ?, ?, ?)";

            statement = db.compileStatement(sqlStr);
            for (ProviderEvent topicMeta : topicMetas) {
                try {
                    // Column 1, the primary key, is filled from getTopicName() and column 2 from
                    // getName(); readTopicMeta hands these back to the ProviderEvent constructor
                    // as its first and third arguments.
                    statement.bindString(1, topicMeta.getTopicName());
                    statement.bindString(2, topicMeta.getName());
                    statement.bindString(3, ConfigJson.topicTypeToKey(topicMeta.getTopicType()));
                    // TOPIC_PARAMS is NOT NULL and bindString rejects null, so a missing config is
                    // written as an empty string.
                    if (topicMeta.getParamConfig() != null) {
                        statement.bindString(4, ConfigJson.paramConfigToJson(topicMeta.getParamConfig()));
                    } else {
                        statement.bindString(4, "");
                    }
                    // IS_SP_LAN is always written as 0, and because REPLACE rewrites the whole
                    // row, any earlier value for that topic is reset.
                    statement.bindLong(5, 0);
                    statement.execute();
                    statement.clearBindings();
                } catch (SQLiteException | IllegalStateException e) {
                    // A failing row is logged and skipped; clearBindings is missed, but the next
                    // iteration binds all five parameters again.
                    Logger2.error("AP_TopicMetaModelImpl replaceTopicMetas err:" + e.getMessage() + "\ntopicId = " + topicMeta.getTopicName() + "\nsqlStr = " + sqlStr);
                }
            }
            db.setTransactionSuccessful();
        } catch (SQLiteException | IllegalStateException e) {
            Logger2.error("AP_TopicMetaModelImpl replaceTopicMetas err:" + e.getMessage());
        } finally {
            if (statement != null) {
                statement.close();
            }
            if (db != null) {
                try {
                    // endTransaction commits only if setTransactionSuccessful ran and otherwise
                    // rolls back; its exceptions are swallowed so cleanup cannot throw.
                    db.endTransaction();
                } catch (Exception e) {
                }
            }
        }
    }

    @Override
    public boolean replace(@NonNull List<ProviderEvent> topicMetas) {
        replaceTopicMetas(topicMetas);
        // Always true: failures are logged inside replaceTopicMetas and never reported back.
        return true;
    }

    private void deleteTopicMetas(List<String> topicIds) {
        if (CollectionUtils.isEmpty(topicIds)) {
            return;
        }

        StringBuilder inParam = new StringBuilder();
        List<String> args = new ArrayList<>();
        for (String topicId : topicIds) {
            inParam.append("?").append(",");
            args.add(String.valueOf(topicId));
        }
        inParam.deleteCharAt(inParam.length() - 1);

        String sqlStr = "DELETE FROM " + TABLE_NAME + " WHERE " + COLUMN_NAME_TOPIC_ID + " IN(" + inParam.toString() + ")";
        // The database is opened outside the try, so an exception from getWritableDatabase reaches
        // the caller of delete, whereas errors from compiling or executing the statement are only
        // logged.
        SQLiteDatabase db = getHelper().getWritableDatabase();
        SQLiteStatement statement = null;
        try {
            statement = db.compileStatement(sqlStr);
            statement.bindAllArgsAsStrings(args.toArray(new String[0]));
            // Ids with no row are ignored, and the count of deleted rows is discarded.
            statement.executeUpdateDelete();
        } catch (SQLiteException | IllegalStateException e) {
            Logger2.error("AP_TopicMetaModelImpl deleteTopicMetas err:" + e.getMessage() + "\nsqlStr = " + sqlStr);
        } finally {
            if (statement != null) {
                statement.close();
            }
        }
    }

    @Override
    public boolean delete(@NonNull List<String> topicIds) {
        deleteTopicMetas(topicIds);
        // Always true, whether or not anything was deleted or an error was logged.
        return true;
    }

    @Override
    @Nullable
    public ProviderEvent get(@NonNull String id) {
        // TOPIC_ID is the primary key, so at most one row comes back; null means no stored row or
        // a logged query error.
        List<ProviderEvent> topicMetas = query(Collections.singletonList(id));
        if (topicMetas.size() > 0) {
            return topicMetas.get(0);
        }
        return null;
    }
}
