/*
 * Keeps topic cases in one SQLite table whose table name, database name and required flag each
 * subclass supplies. Every call opens the database through the shared helper provider, passing
 * this object as the callback that creates or upgrades the table. Writes turn each ActionEvent
 * into a row, with its case type and variations serialized by ConfigJson, and reads rebuild events
 * through NorsaTecBuilder. SQLite and state errors are logged and swallowed, so reads return what
 * they gathered and writes simply stop.
 */
package data.norsatec;

import android.content.Context;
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
import app.config.json.ConfigJson;
import app.config.json.CursorUtils;
import app.model.ActionEvent;

import database.DatabaseHelperProvider;
import database.DatabaseCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import logging.Logger2;

public abstract class SqliteNorsaTecDao extends NorsaTecDao implements DatabaseCallback {
  /**
   * Columns selected by queryTopicCases. readNorsaTec looks each one up by its column name.
   */
  private static final String columns = TextUtils.join(", ", Arrays.asList("TOPIC_ID", "CASE_ID", "CASE_TYPE", "CASE_LAN", "VARIATIONS"));

  /**
   * Used only to obtain the database helper.
   */
  final private @NonNull Context context;

  public abstract @NonNull String getTableName();

  public abstract @NonNull String getDatabaseName();

  public abstract boolean isVariationRequired();

  public SqliteNorsaTecDao(@NonNull final Context context) {
    this.context = context;
  }

  private SQLiteOpenHelper getHelper() {
    // The helper is fetched on every call rather than cached in a field.
    return DatabaseHelperProvider.getInstance().getHelper(context, this, getDatabaseName());
  }

  @Override
  public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
    // Versions below 3 get the table created; because onCreate uses IF NOT EXISTS, an existing
    // table and its rows are left as they are, and upgrades from version 3 onward change nothing.
    if (oldVersion < 3) {
      onCreate(db);
    }
  }

  @Override
  public void onCreate(final SQLiteDatabase db) {
    final String tableName = getTableName();
    // TOPIC_ID is the primary key, so the table holds at most one row per topic, which REPLACE
    // INTO in replaceTopicCasesInner relies on.
    final String sqlStr = "CREATE TABLE IF NOT EXISTS " + tableName + " (" +
      "TOPIC_ID TEXT PRIMARY KEY, " +
      "CASE_ID TEXT NOT NULL, " +
      "CASE_TYPE TEXT NOT NULL, " +
      "CASE_LAN TEXT NOT NULL, " +
      "VARIATIONS TEXT NOT NULL)";
    try {
      db.execSQL(sqlStr);
    } catch (SQLiteException | IllegalStateException e) {
      // Failures are only logged; the caller is not told.
      Logger2.error("AP_NorsaTecModelImpl onCreate err:" + e.getMessage() + "\nsqlStr = " + sqlStr);
    }
  }

  @Override
  public void deleteTopicCases(final List<String> topicIds) {
    // Null or empty input does nothing.
    if (CollectionUtils.isEmpty(topicIds)) return;
    final StringBuilder ids = new StringBuilder();
    for (final String topicId : topicIds) {
      if (TextUtils.isEmpty(topicId)) continue;
      // sqlEscapeString wraps each id in single quotes and doubles any inner ones, so ["a","b"]
      // becomes 'a','b' once the trailing comma is cut below; empty ids are skipped.
      ids.append(DatabaseUtils.sqlEscapeString(topicId)).append(",");
    }
    if (ids.length() > 0) ids.deleteCharAt(ids.length() - 1);
    deleteByWhere(getHelper().getWritableDatabase(), "TOPIC_ID IN(" + ids + ")");
  }

  private void deleteByWhere(final SQLiteDatabase db, String where) {
    final StringBuilder sb = new StringBuilder();
    sb.append("DELETE FROM ").append(getTableName());
    // With an empty condition the statement deletes every row in the table.
    if (!TextUtils.isEmpty(where)) {
      sb.append(" WHERE ");
      sb.append(where);
    }
    final String sqlStr = sb.toString();
    SQLiteStatement statement = null;
    try {
      statement = db.compileStatement(sqlStr);
      statement.executeUpdateDelete();
    } catch (SQLiteException | IllegalStateException e) {
      Logger2.error("AP_NorsaTecModelImpl deleteTopicCases err:" + e.getMessage() + "\nsqlStr = " + sqlStr);
    } finally {
      // The statement is closed whether or not the delete failed.
      if (statement != null) statement.close();
    }
  }

  @Override
  public @NonNull List<ActionEvent> getAllTopicCases() {
    final List<ActionEvent> topicCases = new ArrayList<>();
    try {
      // An empty condition selects every row; queryTopicCases handles its own query errors, so
      // this catch covers opening the database.
      return queryTopicCases(getHelper().getReadableDatabase(), "");
    } catch (SQLiteException | IllegalStateException e) {
      Logger2.error("AP_NorsaTecModelImpl getAllTopicCases err:" + e.getMessage());
    }
    return topicCases;
  }

  @Nullable
  @Override
  public ActionEvent getNorsaTec(String topicId) {
    // Goes through getTopicCases, which skips a null or empty id, so such an id gives null here,
    // as does a topic with no row.
    final List<ActionEvent> actionEvents = getTopicCases(Collections.singletonList(topicId));
    if (!actionEvents.isEmpty()){
      return actionEvents.get(0);
    }
    return null;
  }

  @Override
  public void replaceTopicCases(final List<ActionEvent> topicCases) {
    replaceTopicCasesInner(topicCases);
  }

  private void replaceTopicCasesInner(final List<ActionEvent> topicCases) {
    // Null or empty input returns before the database is opened.
    if (CollectionUtils.isEmpty(topicCases)) return;
    SQLiteDatabase db = null;
    SQLiteStatement statement = null;
    try {
      db = getHelper().getWritableDatabase();
      // All rows are written in one transaction, which endTransaction below commits or rolls back
      // as a whole.
      db.beginTransactionNonExclusive();
      final String tableName = getTableName();
      // REPLACE INTO removes any row with the same TOPIC_ID before inserting, so writing a case
      // overwrites the stored one.
      final String sqlStr = "REPLACE INTO " + tableName +
        "(TOPIC_ID, CASE_ID, CASE_TYPE, CASE_LAN, VARIATIONS) VALUES (?, ?, ?, ?, ?)";
      statement = db.compileStatement(sqlStr);
      for (ActionEvent norsaTec : topicCases) {
        // Null entries are skipped.
        if (norsaTec == null) continue;
        try {
          // The topic id comes from getKey and the case id from getName. CASE_LAN is always
          // written as an empty string.
          statement.bindString(1, norsaTec.getKey());
          statement.bindString(2, norsaTec.getCaseId());
          // The case type and variations are stored as text produced by ConfigJson, which
          // readNorsaTec parses back.
          statement.bindString(3, ConfigJson.caseTypeToKey(norsaTec.getCaseType()));
          statement.bindString(4, "");
          statement.bindString(5, ConfigJson.variationsToJson(norsaTec.getVariations()));
          statement.execute();
          // Bindings are cleared so that no value from this row carries over to the next.
          statement.clearBindings();
        } catch (SQLiteException | IllegalStateException e) {
          Logger2.error("AP_NorsaTecModelImpl replaceTopicCasesInner err:" + e.getMessage() +
            "\ntopicId =" + norsaTec.getKey() + "\nsqlStr = " + sqlStr);
        }
      }
      // Reached even when some rows failed in the inner catch, so the rows that succeeded are
      // committed; an error outside the loop skips this line and endTransaction then rolls back.
      db.setTransactionSuccessful();
    } catch (SQLiteException | IllegalStateException e) {
      Logger2.error("AP_NorsaTecModelImpl replaceTopicCasesInner err:" + e.getMessage());
    } finally {
      if (statement != null) statement.close();
      if (db != null) {
        try {
          // Errors from ending the transaction are ignored so the finally block always completes.
          db.endTransaction();
        } catch (Exception ignored) {
        }
      }
    }
  }

  private @NonNull
  List<ActionEvent> queryTopicCases(final SQLiteDatabase db, String where) {
    final List<ActionEvent> topicCases = new ArrayList<>();
    final StringBuilder sb = new StringBuilder();
    sb.append("SELECT ").append(columns).append(" FROM ").append(getTableName());
    if (!TextUtils.isEmpty(where)) {
      sb.append(" WHERE ");
      sb.append(where);
    }
    final String sqlStr = sb.toString();
    Cursor cursor = null;
    try {
      cursor = db.rawQuery(sqlStr, null);
      // Rows read before an error stay in the list, so a failed query can return a partial result.
      while (cursor.moveToNext()) {
        topicCases.add(readNorsaTec(cursor));
      }
    } catch (SQLiteException | IllegalStateException e) {
      Logger2.error("AP_NorsaTecModelImpl getTopicCases err:" + e.getMessage() + "\nsqlStr = " + sqlStr);
    } finally {
      if (cursor != null) cursor.close();
    }
    return topicCases;
  }

  private @NonNull
  ActionEvent readNorsaTec(final Cursor cursor) {
    // CASE_LAN is selected but never read.
    final String topicId = CursorUtils.getString(cursor, "TOPIC_ID");
    final String variations = CursorUtils.getString(cursor, "VARIATIONS");
    // The required flag comes from the subclass, not from the row, and status is not stored, so
    // every event read back has the builder's default TYPE_B status.
    return new NorsaTecBuilder(
      topicId,
      ConfigJson.parseVariations(variations),
      isVariationRequired())
      .setCaseId(CursorUtils.getString(cursor, "CASE_ID"))
      .setType(ConfigJson.parseCaseType(CursorUtils.getString(cursor, "CASE_TYPE")))
      .build();
  }

  public @NonNull
  List<ActionEvent> getTopicCases(final List<String> topicIds) {
    List<ActionEvent> topicCases = new ArrayList<>();
    try {
      SQLiteDatabase db = null;
      for (String topicId : topicIds) {
        if (TextUtils.isEmpty(topicId)) continue;
        if (db == null) db = getHelper().getReadableDatabase();
        // Runs one query per id, each with the escaped id in an equality condition such as
        // TOPIC_ID = 'a'; results keep the order of topicIds, and an error ends the loop with the
        // cases found so far.
        topicCases.addAll(
          queryTopicCases(
            getHelper().getReadableDatabase(),
            "TOPIC_ID = " + DatabaseUtils.sqlEscapeString(topicId)));
      }
    } catch (SQLiteException | IllegalStateException e) {
      Logger2.error("AP_NorsaTecModelImpl getTopicCases err:" + e.getMessage());
    }
    return topicCases;
  }
}
