/*
 * Keeps one current case per topic in a CURRENT_CASE table keyed by topic ID, with a case ID and a
 * default flag stored as 0 or 1. Reads and deletes build an IN list of escaped topic IDs. Saves
 * reuse one compiled REPLACE statement inside a single transaction, so a topic's earlier row is
 * overwritten. Each database helper comes from a shared provider keyed by the instance's tag
 * value, with this object as the schema callback. SQLite and state errors are logged rather than
 * thrown, so reads return what they have and save and delete still report true.
 */
package app.storage;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.config.json.CollectionUtils;
import app.config.json.CursorUtils;
import app.model.FlagEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import logging.Logger2;

import database.DatabaseHelperProvider;
import database.DatabaseCallback;

import repository.CurrentCaseModelBase;

public final class CurrentCaseModel extends CurrentCaseModelBase implements DatabaseCallback {

    /**
     * Column list for SELECT statements, read back by name in readCurrentCase.
     */
    private static final String COLUMNS = TextUtils.join(", ", Arrays.asList(
            "TOPIC_ID",
            "CASE_ID",
            "IS_DEFAULT"
    ));


    /**
     * Any nonzero IS_DEFAULT becomes true, and rows that never set it hold the column default of
     * 0.
     */
    private FlagEvent readCurrentCase(@NonNull Cursor cursor) {
        int isDefaultInt = CursorUtils.getInt(cursor, "IS_DEFAULT");
        return new FlagEvent(
                CursorUtils.getString(cursor, "TOPIC_ID"),
                CursorUtils.getString(cursor, "CASE_ID"),
                isDefaultInt != 0);
    }

    @Nullable
    private FlagEvent getCurrentCaseByTopic(@NonNull String topicId) {
        // TextUtils.isEmpty covers both null and an empty string, so either returns null without a
        // query.
        if (TextUtils.isEmpty(topicId)) {
            return null;
        }
        List<FlagEvent> currentCases = queryCurrentCases(Collections.singletonList(topicId));
        // TOPIC_ID is the primary key, so at most one row can match a single topic.
        if (currentCases.size() > 0) {
            return currentCases.get(0);
        } else {
            return null;
        }
    }

    @NonNull
    private List<FlagEvent> queryCurrentCases(@NonNull List<String> topicIdList) {
        List<FlagEvent> currentCases = new ArrayList<>();
        String sqlStr = "";
        Cursor cursor = null;
        // An empty input returns an empty list before any SQL is built.
        if (CollectionUtils.isEmpty(topicIdList)) {
            return currentCases;
        }
        StringBuilder topicIds = new StringBuilder();
        for (String topicId : topicIdList) {
            // Each ID is wrapped in single quotes with inner quotes doubled, and String.valueOf
            // turns a null entry into the text null; for example, a and b'c give 'a','b''c', with
            // a trailing comma.
            topicIds.append(DatabaseUtils.sqlEscapeString(String.valueOf(topicId))).append(",");
        }

        if (topicIds.length() <= 0) {
            return currentCases;
        }
        // Drops the trailing comma left by the loop.
        topicIds.deleteCharAt(topicIds.length() - 1);
        sqlStr = "SELECT " + COLUMNS + " FROM CURRENT_CASE WHERE TOPIC_ID IN (" + topicIds.toString() + ")";
        try {
            // The assembled text runs as is with no bind arguments, and without ORDER BY the row
            // order is up to SQLite, not the input order.
            cursor = getDatabaseHelper().getReadableDatabase().rawQuery(sqlStr, null);

            while (cursor.moveToNext()) {
                FlagEvent currentCase = readCurrentCase(cursor);
                currentCases.add(currentCase);
            }
        } catch (SQLiteException | IllegalStateException e) {
            // Rows read before the error stay in the list that is returned.
            Logger2.error("AP_CurrentCaseModelImpl getCurrentCases err:" + e.getMessage() + "\nsqlStr = " + sqlStr);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return currentCases;
    }

    @Override
    public void onCreate(@NonNull SQLiteDatabase db) {
        // IF NOT EXISTS makes this a no-op on a database that already has the table, and TOPIC_ID
        // as primary key enforces one row per topic.
        String sqlStr = "CREATE TABLE IF NOT EXISTS CURRENT_CASE (TOPIC_ID TEXT PRIMARY KEY, CASE_ID TEXT NOT NULL, IS_DEFAULT INTEGER DEFAULT 0)";
        try {
            db.execSQL(sqlStr);
        } catch (SQLiteException | IllegalStateException e) {
            Logger2.error("AP_CurrentCaseModelImpl onCreate err:" + e.getMessage() + "\nsqlStr = " + sqlStr);
        }
    }

    @Override
    public void onUpgrade(@NonNull SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    @Override
    public void onOpen() {

    }

    @Override
    public boolean deleteCurrentCases(@NonNull List<String> topicIdList) {
        // An empty list deletes nothing.
        if (topicIdList.isEmpty()) {
            return true;
        }
        StringBuilder topicIds = new StringBuilder();
        for (String topicId : topicIdList) {
            topicIds.append(DatabaseUtils.sqlEscapeString(String.valueOf(topicId))).append(",");
        }
        // The list is non-empty here, so the last character is always the loop's trailing comma.
        topicIds.deleteCharAt(topicIds.length() - 1);
        String ids = topicIds.toString();
        String sqlStr = "";
        SQLiteStatement sqLiteStatement = null;
        sqlStr = "DELETE FROM CURRENT_CASE WHERE TOPIC_ID IN(" + ids + ")";
        try {
            sqLiteStatement = getDatabaseHelper().getWritableDatabase().compileStatement(sqlStr);
            // A topic with no row simply deletes nothing.
            sqLiteStatement.executeUpdateDelete();
        } catch (SQLiteException | IllegalStateException e) {
            Logger2.error("AP_CurrentCaseModelImpl delete err:" + e.getMessage() + "\nsqlStr = " + sqlStr);
        } finally {
            if (sqLiteStatement != null) {
                sqLiteStatement.close();
            }
        }
        // Returns true even when the delete failed and was only logged.
        return true;
    }

    @NonNull
    @Override
    public List<FlagEvent> getCurrentCases(@NonNull List<String> topicIds) {
        return queryCurrentCases(topicIds);
    }

    /**
     * Fetched on every call, with this object passed as the schema callback and the tag's value as
     * the key.
     */
    private SQLiteOpenHelper getDatabaseHelper() {
        return DatabaseHelperProvider.getInstance().getHelper(getContext(), this, getTag().getValue());
    }

    private void replaceCurrentCases(@NonNull List<FlagEvent> currentCaseList) {
        if (CollectionUtils.isEmpty(currentCaseList)) {
            return;
        }
        SQLiteDatabase db = null;
        SQLiteStatement sqLiteStatement = null;
        // REPLACE removes any existing row with the same TOPIC_ID before inserting, so saving a
        // topic again overwrites its case and flag.
        String sqlStr = "REPLACE INTO  CURRENT_CASE(TOPIC_ID, CASE_ID, IS_DEFAULT) VALUES (?, ?, ?)";
        try {
            db = getDatabaseHelper().getWritableDatabase();
            // One IMMEDIATE-mode transaction groups every row into a single commit.
            db.beginTransactionNonExclusive();
            sqLiteStatement = db.compileStatement(sqlStr);

            for (FlagEvent currentCase : currentCaseList) {
                // Null entries are skipped.
                if (currentCase == null) {
                    continue;
                }
                // A failing row is logged and skipped, and the remaining rows are still written
                // and committed.
                try {
                    sqLiteStatement.bindString(1, currentCase.getKey());
                    sqLiteStatement.bindString(2, currentCase.getCaseId());
                    sqLiteStatement.bindLong(3, currentCase.isDefault() ? 1L : 0L);
                    sqLiteStatement.execute();
                    // Clears bound values before the statement is reused for the next row.
                    sqLiteStatement.clearBindings();
                } catch (SQLiteException | IllegalStateException e) {
                    Logger2.error("AP_CurrentCaseModelImpl replaceCurrentCases err:" + e.getMessage() + "\ntopicId =" + currentCase.getKey() + "\nsqlStr = " + sqlStr);
                }
            }
            // Marks the commit; if an error escapes the loop this line is skipped and
            // endTransaction rolls back.
            db.setTransactionSuccessful();
        } catch (SQLiteException | IllegalStateException e) {
            Logger2.error("AP_CurrentCaseModelImpl replaceCurrentCases err:" + e.getMessage());
        } finally {
            if (sqLiteStatement != null) {
                sqLiteStatement.close();
            }
            if (db != null) {
                try {
                    // endTransaction commits or rolls back, and any error it throws is swallowed
                    // so cleanup cannot throw.
                    db.endTransaction();
                } catch (Exception e) {
                }
            }
        }
    }

    @Override
    public boolean saveCurrentCases(@NonNull List<FlagEvent> currentCases) {
        // Always reports true, including for an empty list, which writes nothing.
        replaceCurrentCases(currentCases);
        return true;
    }

    @Nullable
    @Override
    public FlagEvent getCurrentCase(@NonNull String topicId) {
        return getCurrentCaseByTopic(topicId);
    }
}
