/*
 * Stores app event metadata in a one-column SQLite table of event names, with the name as the
 * primary key. The read methods (getAll, getByNames, getByName) open a cursor through the helper
 * from getDbHelper and turn each row into an AppEventMeta via readEventMeta. The write methods
 * compile statements on the writable database. create builds the table, and upgrade rebuilds it
 * for versions up to 3. Every database call catches SQLiteException and IllegalStateException
 * itself, so these methods return an empty list or true instead of throwing those.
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

import basemodel.BaseDbModel;

import com.briverex.alliance.core.database.DatabaseManager;
import com.briverex.alliance.core.database.DatabaseModel;
import com.briverex.alliance.utils.CollectionUtils;
import com.briverex.alliance.utils.CursorUtils;

import dbannotation.DbModel;
import dbannotation.DbPrefix;
import dbannotation.DbTable;

import entity.AppEventMeta;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The class holds no instance state, so every call fetches the open helper again.
 */
@DbTable(dbPrefix = DbPrefix.Config)
@DbModel
public final class AppEventMetaModelImpl extends BaseDbModel implements DatabaseModel {

    private static final String TAG = "AP_AppEventMetaModelImpl";
    private static final String TABLE_NAME = "APP_EVENT_META";
    private static final String EVENT_NAME_COLUMN = "APP_EVENT_NAME";

    private static final String TOPICS_KEY = "KEY_TOPICS";
    /**
     * Comma-joined select list; with its single column it is just APP_EVENT_NAME, and
     * readEventMeta relies on that column being selected.
     */
    private static final String COLUMN_LIST = TextUtils.join(", ",
            Arrays.asList(
                    EVENT_NAME_COLUMN
            ));

    /**
     * Builds one placeholder per name: for ["a", "b"] the loop leaves "?,?,", the trailing comma
     * is dropped, and the query ends in IN (?,?) with args a and b. Since names are unique in the
     * table, each distinct name yields at most one row. Returns an empty list, never null, on
     * empty input or on a caught query error.
     */
    @NonNull
    private List<AppEventMeta> queryByNames(List<String> nameList) {
        if (CollectionUtils.isEmpty(nameList)) return Collections.emptyList();
        StringBuilder sb = new StringBuilder();
        // names are bound as arguments; a null name is matched as the text "null"
        List<String> args = new ArrayList<>();
        for (String s : nameList) {
            sb.append("?").append(",");
            args.add(String.valueOf(s));
        }
        if (sb.length() <= 0) return Collections.emptyList();
        sb.deleteCharAt(sb.length() - 1);
        List<AppEventMeta> list = new ArrayList<>();
        String sqlStr = "SELECT " + COLUMN_LIST + " FROM " + TABLE_NAME +
                " WHERE " + EVENT_NAME_COLUMN + " IN " + "(" + sb.toString() + ")";
        // Declared outside the try so finally can close it even if the loop throws partway; rows
        // read before the error stay in the returned list.
        Cursor cursor = null;
        try {
            cursor = getDbHelper().getReadableDatabase().rawQuery(sqlStr, args.toArray(new String[0]));
            while (cursor.moveToNext()) {
                list.add(readEventMeta(cursor));
            }
        } catch (SQLiteException | IllegalStateException e) {
            // the error message is built but not reported
            new StringBuilder().append(TAG).append(" getAppEventMetas err:").append(e.getMessage())
                    .append("\nsqlStr = ").append(sqlStr);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * Reads the name by column name through CursorUtils, so it only works on cursors whose select
     * list includes EVENT_NAME_COLUMN.
     */
    private AppEventMeta readEventMeta(Cursor cursor) {
        return new AppEventMeta(CursorUtils.getString(cursor, EVENT_NAME_COLUMN));
    }

    /**
     * Looked up from the DatabaseManager singleton on each call, passing the model context and
     * this model; no helper is kept here.
     */
    private SQLiteOpenHelper getDbHelper() {
        return DatabaseManager.getInstance().getOpenHelper(getContext(), this, "");
    }

    /**
     * For databases at version 3 or lower, rebuilds the table through a copy: create
     * TEMP_APP_EVENT_META with the name as primary key, copy the rows, drop the old table, then
     * rename the copy. Each step has its own catch; a failed copy ends the upgrade and keeps the
     * old table, and any other failed step does not stop the ones after it. Newer versions get no
     * change.
     */
    @Override
    public void upgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion <= 3) {
            String tempTableName = "TEMP_" + TABLE_NAME;
            String sqlStr = "CREATE TABLE IF NOT EXISTS " + tempTableName +
                    " (" + EVENT_NAME_COLUMN + " TEXT PRIMARY KEY)";
            try {
                db.execSQL(sqlStr);
            } catch (SQLiteException | IllegalStateException e) {
                new StringBuilder().append(TAG).append(" onUpgrade err:").append(e.getMessage())
                        .append("\nsqlStr = ").append(sqlStr);
            }
            sqlStr = "INSERT INTO " + tempTableName + " SELECT " + EVENT_NAME_COLUMN
                    + " FROM " + TABLE_NAME;
            try {
                db.execSQL(sqlStr);
            } catch (SQLiteException | IllegalStateException e) {
                new StringBuilder().append(TAG).append(" onUpgrade err:").append(e.getMessage())
                        .append("\nsqlStr = ").append(sqlStr);
                // Without the copy, dropping the old table would lose every stored name.
                return;
            }
            sqlStr = "DROP TABLE " + TABLE_NAME;
            try {
                db.execSQL(sqlStr);
            } catch (SQLiteException | IllegalStateException e) {
                new StringBuilder().append(TAG).append(" onUpgrade err:").append(e.getMessage())
                        .append("\nsqlStr = ").append(sqlStr);
            }
            sqlStr = "ALTER TABLE " + tempTableName + " RENAME TO " + TABLE_NAME;
            try {
                db.execSQL(sqlStr);
            } catch (SQLiteException | IllegalStateException e) {
                new StringBuilder().append(TAG).append(" onUpgrade err:").append(e.getMessage())
                        .append("\nsqlStr = ").append(sqlStr);
            }
        }
    }

    /**
     * IF NOT EXISTS makes a repeated call a no-op instead of an error.
     */
    @Override
    public void create(SQLiteDatabase db) {
        String sqlStr = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME +
                " (" + EVENT_NAME_COLUMN + " TEXT PRIMARY KEY)";
        try {
            db.execSQL(sqlStr);
        } catch (SQLiteException | IllegalStateException e) {
            new StringBuilder().append(TAG).append(" onCreate err:").append(e.getMessage())
                    .append("\nsqlStr = ").append(sqlStr);
        }
    }

    /**
     * Uses the same placeholder scheme as queryByNames, with the names bound as strings to a
     * compiled DELETE. Returns true whether or not any row matched or the statement failed.
     */
    @Override
    public boolean deleteByNames(@NonNull List<String> nameList) {
        if (CollectionUtils.isEmpty(nameList)) return true;
        StringBuilder sb = new StringBuilder();
        // names are bound as arguments; a null name is matched as the text "null"
        List<String> args = new ArrayList<>();
        for (String s : nameList) {
            sb.append("?").append(",");
            args.add(String.valueOf(s));
        }
        sb.deleteCharAt(sb.length() - 1);
        String sqlStr = "DELETE FROM " + TABLE_NAME + " WHERE " + EVENT_NAME_COLUMN
                + " IN" + "(" + sb.toString() + ")";
        SQLiteStatement statement = null;
        try {
            statement = getDbHelper().getWritableDatabase().compileStatement(sqlStr);
            statement.bindAllArgsAsStrings(args.toArray(new String[0]));
            statement.executeUpdateDelete();
        } catch (SQLiteException | IllegalStateException e) {
            new StringBuilder().append(TAG).append(" delete err:").append(e.getMessage())
                    .append("\nsqlStr = ").append(sqlStr);
        } finally {
            if (statement != null) {
                statement.close();
            }
        }
        return true;
    }

    /**
     * Empties the table but keeps its schema; returns true even when the delete was caught as
     * failed.
     */
    @Override
    public boolean deleteAll() {
        String sqlStr = "DELETE FROM " + TABLE_NAME;
        SQLiteStatement statement = null;
        try {
            statement = getDbHelper().getWritableDatabase().compileStatement(sqlStr);
            statement.executeUpdateDelete();
        } catch (SQLiteException | IllegalStateException e) {
            new StringBuilder().append(TAG).append(" deleteAll err:").append(e.getMessage())
                    .append("\nsqlStr = ").append(sqlStr);
        } finally {
            if (statement != null) {
                statement.close();
            }
        }
        return true;
    }

    @NonNull
    @Override
    public List<AppEventMeta> getByNames(@NonNull List<String> nameList) {
        return queryByNames(nameList);
    }

    @NonNull
    @Override
    public List<AppEventMeta> getAll() {
        List<AppEventMeta> eventMetaList = new ArrayList<>();
        String sqlStr = "SELECT " + COLUMN_LIST + " FROM " + TABLE_NAME;
        Cursor cursor = null;
        try {
            cursor = getDbHelper().getReadableDatabase().rawQuery(sqlStr, null);
            while (cursor.moveToNext()) {
                eventMetaList.add(readEventMeta(cursor));
            }
        } catch (SQLiteException | IllegalStateException e) {
            new StringBuilder().append(TAG).append(" getAll err:").append(e.getMessage())
                    .append("\nsqlStr = ").append(sqlStr);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return eventMetaList;
    }

    /**
     * Upserts every non-null entry inside one non-exclusive transaction; REPLACE drops any row
     * with the same name first, so names stay unique. Empty input returns before the database is
     * opened.
     */
    @Override
    public boolean replaceAll(@NonNull List<AppEventMeta> values) {
        if (CollectionUtils.isEmpty(values)) return true;
        SQLiteDatabase db = null;
        SQLiteStatement statement = null;
        try {
            db = getDbHelper().getWritableDatabase();
            db.beginTransactionNonExclusive();
            String sqlStr = "REPLACE INTO " + TABLE_NAME + "(" + EVENT_NAME_COLUMN + ") VALUES (?)";
            statement = db.compileStatement(sqlStr);
            for (AppEventMeta value : values) {
                if (value == null) continue;
                // Errors are caught per row, so a failing row is skipped while the rest are still
                // written and committed.
                try {
                    statement.bindString(1, value.getEventName());
                    statement.execute();
                    statement.clearBindings();
                } catch (SQLiteException | IllegalStateException e) {
                    new StringBuilder().append(TAG).append(" replace err:").append(e.getMessage())
                            .append("\nevent name =").append(value.getEventName())
                            .append("\nsqlStr = ").append(sqlStr);
                }
            }
            // Only reached if opening, beginning and compiling all succeeded; otherwise
            // endTransaction below rolls everything back.
            db.setTransactionSuccessful();
        } catch (SQLiteException | IllegalStateException e) {
            new StringBuilder().append(TAG).append(" replace err:").append(e.getMessage());
        } finally {
            if (statement != null) {
                statement.close();
            }
            // endTransaction commits if setTransactionSuccessful ran and rolls back otherwise; its
            // own errors are swallowed, so the method still returns true.
            if (db != null) {
                try {
                    db.endTransaction();
                } catch (Exception e) {
                    // do nothing
                }
            }
        }
        return true;
    }

    /**
     * Behaves exactly like replaceAll: new names are inserted and existing ones overwritten.
     */
    @Override
    public boolean saveAll(@NonNull List<AppEventMeta> t) {
        return replaceAll(t);
    }

    /**
     * Because the name is the primary key, at most one row can match; returns null when none does
     * or the query failed.
     */
    @Nullable
    @Override
    public AppEventMeta getByName(@NonNull String name) {
        List<AppEventMeta> list = getByNames(Collections.singletonList(name));
        if (list.size() <= 0) return null;
        return list.get(0);
    }
}
