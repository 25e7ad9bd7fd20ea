/*
 * Stores one current case id per topic in a SQLite table keyed by topic id, with a flag marking
 * whether the entry is a default. Reads build CurrentCaseEntry objects through readEntry, and
 * lookups by one or many topic ids both funnel into queryByTopicIds. saveAll and updateAll both go
 * through replaceAll, which upserts the whole batch inside one transaction. Every call resolves
 * its helper through getDatabaseHelper, keyed by this model and the current router's id. SQLite
 * and illegal-state failures are caught and become a false return or an empty or partial list
 * instead of being thrown.
 */
package com.briverex.alliance.core.model.isolated;

import android.database.Cursor;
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

import annotation.DbModel;
import annotation.DbPrefix;
import annotation.DbTable;

import entity.CurrentCaseEntry;

import base.SqliteModelBase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@DbTable(dbPrefix = DbPrefix.Config)
@DbModel
public final class CurrentCaseModelImpl extends SqliteModelBase implements DatabaseModel<String, CurrentCaseEntry> {

    private static final String LOG_TAG = "AP_CurrentCaseModelImpl";

    private static final String TABLE_NAME = "CURRENT_CASE";
    private static final String COLUMN_TOPIC_ID = "TOPIC_ID";
    private static final String COLUMN_CASE_ID = "CASE_ID";
    private static final String COLUMN_IS_DEFAULT = "IS_DEFAULT";

    /**
     * Joins to "TOPIC_ID, CASE_ID, IS_DEFAULT", the select list shared by getAll and
     * queryByTopicIds; readEntry reads all three by name, so each must stay in this list.
     */
    private static final String COLUMNS = TextUtils.join(", ",
            Arrays.asList(COLUMN_TOPIC_ID, COLUMN_CASE_ID, COLUMN_IS_DEFAULT));

    @Override
    public void onCreate(@NonNull SQLiteDatabase db) {
        // TOPIC_ID as primary key allows at most one row per topic, which is what turns the
        // REPLACE in replaceAll into an upsert; IF NOT EXISTS lets this run again on an existing
        // database without error.
        StringBuilder createSql = new StringBuilder();
        createSql.append("CREATE TABLE IF NOT EXISTS ")
                .append(TABLE_NAME)
                .append(" (")
                .append(COLUMN_TOPIC_ID).append(" TEXT PRIMARY KEY, ")
                .append(COLUMN_CASE_ID).append(" TEXT NOT NULL, ")
                .append(COLUMN_IS_DEFAULT).append(" INTEGER DEFAULT 0")
                .append(")");
        // A failed create is swallowed here, so later reads and writes meet the missing table in
        // their own catch blocks and return false or an empty list.
        try {
            db.execSQL(createSql.toString());
        } catch (SQLiteException | IllegalStateException e) {
            StringBuilder errorInfo = new StringBuilder();
            errorInfo.append("AP_CurrentCaseModelImpl onCreate err:").append(e.getMessage())
                    .append("\nsqlStr = ").append(createSql.toString());
        }
    }

    /**
     * No migration steps exist for this table, so a schema change to the create statement reaches
     * only databases created after it.
     */
    @Override
    public void onUpgrade(@NonNull SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    @Override
    public boolean deleteAll() {
        SQLiteStatement statement = null;
        String deleteSql = "DELETE FROM " + TABLE_NAME;
        try {
            // With no WHERE clause every row goes; an already empty table still counts as success
            // and returns true.
            statement = getDatabaseHelper().getWritableDatabase().compileStatement(deleteSql);
            statement.executeUpdateDelete();
        } catch (SQLiteException | IllegalStateException exception) {
            StringBuilder errorInfo = new StringBuilder();
            errorInfo.append("AP_CurrentCaseModelImpl deleteAll err:").append(exception.getMessage())
                    .append("\nsqlStr = ").append(deleteSql);
            return false;
        } finally {
            if (statement != null) {
                statement.close();
            }
        }
        return true;
    }

    @Override
    public boolean deleteByIds(@NonNull List<String> ids) {
        // An empty list deletes nothing.
        if (CollectionUtils.isEmpty(ids)) {
            return true;
        }
        // Builds one placeholder per id and trims the last comma, e.g. ids ["a","b"] give "?,?,"
        // then "?,?" with args ["a","b"]; String.valueOf turns a null id into the text "null".
        StringBuilder idPlaceholders = new StringBuilder();
        String[] args = new String[ids.size()];
        int index = 0;
        for (String id : ids) {
            idPlaceholders.append("?").append(",");
            args[index++] = String.valueOf(id);
        }
        idPlaceholders.deleteCharAt(idPlaceholders.length() - 1);
        String sql = "DELETE FROM "
                + TABLE_NAME + " WHERE " + COLUMN_TOPIC_ID
                + " IN(" + idPlaceholders.toString() + ")";
        SQLiteStatement statement = null;
        try {
            statement = getDatabaseHelper().getWritableDatabase().compileStatement(sql);
            // Binds the args positionally, so the i-th placeholder matches the i-th id in list
            // order.
            statement.bindAllArgsAsStrings(args);
            statement.executeUpdateDelete();
        } catch (SQLiteException | IllegalStateException exception) {
            StringBuilder errorInfo = new StringBuilder();
            errorInfo.append("AP_CurrentCaseModelImpl delete err:").append(exception.getMessage())
                    .append("\nsqlStr = ").append(sql);
            return false;
        } finally {
            if (statement != null) {
                statement.close();
            }
        }
        return true;
    }

    /**
     * Writes go through REPLACE, so this is an upsert per topic. An empty list writes nothing and
     * gives true; false when the batch could not be written.
     */
    @Override
    public boolean saveAll(@NonNull List<CurrentCaseEntry> caseEntries) {
        return replaceAll(caseEntries);
    }

    /**
     * Holds no resources of its own, so there is nothing to release.
     */
    @Override
    public void release() {

    }

    @Override
    public boolean updateAll(@NonNull List<CurrentCaseEntry> caseEntries) {
        // Same upsert as saveAll, so updating a topic that has no row inserts it rather than
        // failing.
        return saveAll(caseEntries);
    }

    @NonNull
    @Override
    public List<CurrentCaseEntry> getAll() {
        List<CurrentCaseEntry> result = new ArrayList<>();
        String sql = "SELECT " + COLUMNS + " FROM " + TABLE_NAME;
        Cursor cursor = null;
        try {
            // No ORDER BY, so rows come back in whatever order SQLite returns; if reading fails
            // partway the rows read so far are still returned.
            cursor = getDatabaseHelper().getReadableDatabase().rawQuery(sql, null);
            while (cursor.moveToNext()) {
                result.add(readEntry(cursor));
            }
        } catch (SQLiteException | IllegalStateException exception) {
            StringBuilder errorInfo = new StringBuilder();
            errorInfo.append("AP_CurrentCaseModelImpl getAll err:").append(exception.getMessage())
                    .append("\nsqlStr = ").append(sql);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    @Nullable
    @Override
    public CurrentCaseEntry getById(@NonNull String topicId) {
        return findFirstByTopicId(topicId);
    }

    @NonNull
    @Override
    public List<CurrentCaseEntry> getByIds(@NonNull List<String> topicIds) {
        return queryByTopicIds(topicIds);
    }

    /**
     * Any nonzero IS_DEFAULT reads as true, e.g. stored 1 gives true and 0 gives false, matching
     * the 1/0 written in replaceAll.
     */
    private CurrentCaseEntry readEntry(@NonNull Cursor cursor) {
        boolean isDefault = CursorUtils.getInt(cursor, COLUMN_IS_DEFAULT) != 0;
        return new CurrentCaseEntry(
                CursorUtils.getString(cursor, COLUMN_TOPIC_ID),
                CursorUtils.getString(cursor, COLUMN_CASE_ID),
                isDefault
        );
    }

    @Nullable
    private CurrentCaseEntry findFirstByTopicId(@NonNull String topicId) {
        // TextUtils.isEmpty also covers null, so a null or "" topic returns null without touching
        // the database.
        if (TextUtils.isEmpty(topicId)) {
            return null;
        }
        List<String> topicIds = Collections.singletonList(topicId);
        List<CurrentCaseEntry> entries = queryByTopicIds(topicIds);
        // The primary key allows at most one match, so the first element is the whole answer.
        return entries.size() > 0 ? entries.get(0) : null;
    }

    @NonNull
    private List<CurrentCaseEntry> queryByTopicIds(@NonNull List<String> topicIds) {
        List<CurrentCaseEntry> result = new ArrayList<>();
        if (CollectionUtils.isEmpty(topicIds)) {
            return result;
        }

        StringBuilder topicIdsStr = new StringBuilder();
        String[] args = new String[topicIds.size()];
        int index = 0;
        for (String topicId : topicIds) {
            topicIdsStr.append("?,");
            args[index++] = String.valueOf(topicId);
        }
        if (topicIdsStr.length() <= 0) {
            return result;
        }
        topicIdsStr.deleteCharAt(topicIdsStr.length() - 1);

        String sql = "SELECT " + COLUMNS + " FROM " + TABLE_NAME
                + " WHERE " + COLUMN_TOPIC_ID + " IN (" + topicIdsStr.toString() + ")";
        Cursor cursor = null;
        try {
            // rawQuery binds each arg as a string to its placeholder, in the same order the loop
            // filled them.
            cursor = getDatabaseHelper().getReadableDatabase().rawQuery(sql, args);
            while (cursor.moveToNext()) {
                result.add(readEntry(cursor));
            }
        } catch (SQLiteException | IllegalStateException exception) {
            StringBuilder errorInfo = new StringBuilder();
            errorInfo.append("AP_CurrentCaseModelImpl getCurrentCases err:")
                    .append(exception.getMessage())
                    .append("\nsqlStr = ").append(sql);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Runs the batch in one transaction; null entries are skipped, and a failure on one entry is
     * caught so the loop goes on and the rest still commit with a true result. False comes only
     * when opening the database, starting the transaction or compiling the statement fails.
     */
    private boolean replaceAll(@NonNull List<CurrentCaseEntry> caseEntries) {
        if (CollectionUtils.isEmpty(caseEntries)) {
            return true;
        }

        StringBuilder sqlBuilder = new StringBuilder();
        sqlBuilder.append("REPLACE INTO  ")
                .append(TABLE_NAME)
                .append("(")
                .append(COLUMN_TOPIC_ID)
                .append(", ")
                .append(COLUMN_CASE_ID)
                .append(", ")
                .append(COLUMN_IS_DEFAULT)
                .append(")")
                .append(" VALUES (?, ?, ?)");
        String sqlStr = sqlBuilder.toString();

        SQLiteDatabase db = null;
        SQLiteStatement statement = null;
        try {
            db = getDatabaseHelper().getWritableDatabase();
            // Non-exclusive (IMMEDIATE) mode takes the write lock up front while still letting
            // readers in during the batch.
            db.beginTransactionNonExclusive();
            statement = db.compileStatement(sqlStr);
            for (CurrentCaseEntry entry : caseEntries) {
                if (entry == null) {
                    continue;
                }
                try {
                    statement.bindString(1, entry.getTopicId());
                    statement.bindString(2, entry.getCaseId());
                    // The boolean is stored as 1 or 0, which readEntry maps back through its
                    // nonzero test.
                    statement.bindLong(3, entry.isDefault() ? 1 : 0);
                    statement.execute();
                    // Clearing after each row keeps a value bound for one entry from carrying into
                    // the next.
                    statement.clearBindings();
                } catch (SQLiteException | IllegalStateException exception) {
                    StringBuilder errorInfo = new StringBuilder();
                    errorInfo.append("AP_CurrentCaseModelImpl replaceCurrentCases err:")
                            .append(exception.getMessage())
                            .append("\ntopicId =").append(entry.getTopicId())
                            .append("\nsqlStr = ").append(sqlStr);
                }

            }
            // Reached even when some rows failed in the inner catch, so the rows that did succeed
            // are committed.
            db.setTransactionSuccessful();
        } catch (SQLiteException | IllegalStateException exception) {
            StringBuilder errorInfo = new StringBuilder();
            errorInfo.append("AP_CurrentCaseModelImpl replaceCurrentCases err:")
                    .append(exception.getMessage());
            return false;
        } finally {
            if (statement != null) {
                statement.close();
            }

            if (db != null) {
                try {
                    // endTransaction commits only if setTransactionSuccessful ran and otherwise
                    // rolls back; an exception from it is swallowed so the method's own result
                    // stands.
                    db.endTransaction();
                } catch (Exception e) {
                }
            }
        }
        return true;
    }

    /**
     * Looked up on each call from DatabaseManager with the context, this model and the router's
     * id, so which database is used depends on the router at call time.
     */
    private SQLiteOpenHelper getDatabaseHelper() {
        return DatabaseManager.getInstance().getHelper(getContext(), this, getRouter().getId());
    }
}
