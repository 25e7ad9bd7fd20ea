/*
 * Reads and clears TopicCase rows in the TOPIC_CASE table. getAll opens a readable database
 * through getDatabase, runs SELECT * in queryAllTopicCases, and maps each row with readNorsaTec
 * through TopicCaseBuilder. clear deletes every row through deleteAllTopicCases. onCreate and
 * onUpgrade run no SQL, so this class neither creates nor alters the table. Apart from deleting
 * rows, it writes nothing.
 */
package com.briverex.alliance.core.model.upgrade;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import androidx.annotation.NonNull;

import com.briverex.alliance.core.database.DatabaseManager;
import com.briverex.alliance.core.database.DatabaseModel;
import com.briverex.alliance.utils.CursorUtils;
import com.briverex.alliance.utils.EventConverter;

import annotation.DbTable;
import annotation.DbPrefix;

import entity.TopicCase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import builder.TopicCaseBuilder;

import norsatec.NorsaTecModel;

@DbTable(dbPrefix = DbPrefix.Config)
public final class NorsaTecModelImpl extends NorsaTecModel implements DatabaseModel {

    private static final String LOG_TAG = "AP_NorsaTecModelImpl";

    private static final String TABLE_NAME = "TOPIC_CASE";

    private static final String COLUMN_TOPIC_ID = "TOPIC_ID";

    private static final String COLUMN_CASE_ID = "CASE_ID";

    private static final String COLUMN_IS_DEFAULT = "IS_DEFAULT";

    private static final String COLUMN_CASE_TYPE = "CASE_TYPE";

    private static final String COLUMN_CASE_LAN = "CASE_LAN";

    private static final String COLUMN_VARIATIONS = "VARIATIONS";

    /**
     * Used only by getDatabase. It stays null when the no-argument constructor is used.
     */
    private Context context;

    public NorsaTecModelImpl() {
    }

    private List<TopicCase> queryAllTopicCases(SQLiteDatabase db) {
        List<TopicCase> allTopicCases = new ArrayList<>();
        Cursor cursor = null;
        // SELECT * fetches every column, but readNorsaTec uses only five of them and leaves
        // CASE_LAN unread.
        String sqlStr = "SELECT * FROM " + TABLE_NAME;
        try {
            // If the query fails, reading stops and the rows already mapped are kept. The cursor
            // is closed in finally.
            cursor = db.rawQuery(sqlStr, null);
            while (cursor.moveToNext()) {
                TopicCase norsaTec = readNorsaTec(cursor);
                if (norsaTec != null) {
                    allTopicCases.add(norsaTec);
                }
            }
        } catch (SQLiteException | IllegalStateException err) {
            StringBuilder builder = new StringBuilder(" getTopicCases err:");
            builder.append(err.getMessage());
            builder.append("\nsqlStr = ");
            builder.append(sqlStr);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return allTopicCases;
    }

    private SQLiteOpenHelper getDatabase() {
        return DatabaseManager.getInstance().getOpenHelper(context, NorsaTecModelImpl.this, "");
    }

    @NonNull
    private TopicCase readNorsaTec(Cursor cursor) {
        // IS_DEFAULT is true only when the stored integer is exactly 1, so 0 or any other value
        // gives false. Topic id, variations and the default flag go to the builder constructor,
        // and case id and type are set afterwards.
        return new TopicCaseBuilder(
                CursorUtils.getString(cursor, COLUMN_TOPIC_ID),
                EventConverter.parseVariations(CursorUtils.getString(cursor, COLUMN_VARIATIONS)),
                CursorUtils.getInt(cursor, COLUMN_IS_DEFAULT) == 1)
                .setCaseId(CursorUtils.getString(cursor, COLUMN_CASE_ID))
                .setType(EventConverter.parseCaseType(CursorUtils.getString(cursor, COLUMN_CASE_TYPE)))
                .build();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    private void deleteAllTopicCases(SQLiteDatabase writableDatabase) {
        SQLiteStatement statement = null;
        String sqlStr = "DELETE FROM " + TABLE_NAME;
        try {
            statement = writableDatabase.compileStatement(sqlStr);
            statement.executeUpdateDelete();
        } catch (SQLiteException | IllegalStateException err) {
            StringBuilder builder = new StringBuilder(" deleteTopicCases err:");
            builder.append(err.getMessage());
            builder.append("\nsqlStr = ");
            builder.append(sqlStr);
        } finally {
            if (statement != null) {
                statement.close();
            }
        }
    }

    @Override
    public void clear() {
        // Opening the writable database happens outside any try, so failures here reach the
        // caller. Only statement errors inside deleteAllTopicCases are caught.
        SQLiteDatabase writableDatabase = getDatabase().getWritableDatabase();
        deleteAllTopicCases(writableDatabase);
    }

    @Override
    @NonNull
    public List<TopicCase> getAll() {
        // Starts as an immutable empty list, which is returned when opening the readable database
        // fails.
        List<TopicCase> allTopicCases = Collections.emptyList();
        try {
            SQLiteDatabase readableDatabase = getDatabase().getReadableDatabase();
            allTopicCases = queryAllTopicCases(readableDatabase);
        } catch (SQLiteException | IllegalStateException err) {
            StringBuilder builder = new StringBuilder(" getTopicCases err:");
            builder.append(err.getMessage());
        }
        return allTopicCases;
    }

    public NorsaTecModelImpl(@NonNull Context context) {
        this.context = context;
    }

}
