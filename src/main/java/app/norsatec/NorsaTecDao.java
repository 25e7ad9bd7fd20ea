/*
 * Reads and clears rows of the TOPIC_CASE table, turning each row into an ActionEvent through
 * NorsaTecBuilder. Both public methods get a helper from DatabaseHelperProvider and pass this
 * object as the schema callback. Because onCreate and onUpgrade do nothing, the table must already
 * exist. The read path catches SQLite and state errors and returns whatever it has. clear catches
 * only errors from the delete statement itself.
 */
package app.norsatec;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import androidx.annotation.NonNull;

import app.config.json.ConfigJson;
import app.config.json.CursorUtils;
import app.model.ActionEvent;
import data.norsatec.NorsaTecBuilder;
import database.DatabaseHelperProvider;
import database.DatabaseCallback;
import logging.Logger2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 存取 TOPIC_CASE 資料表中的 {@link ActionEvent} 資訊。
 */
public final class NorsaTecDao extends BaseDao implements DatabaseCallback {
  /** log tag */
  private static final String LOG_TAG = "AP_NorsaTecModelImpl";

  /** context */
  private Context context;

  /**
   * 無參數的建構子。
   */
  public NorsaTecDao() {
  }

  /**
   * 建構子。
   * @param context context
   */
  public NorsaTecDao(@NonNull Context context) {
    // The no-argument constructor leaves context null, and that null is what openHelper then
    // passes to the provider.
    this.context = context;
  }

  /**
   * 取得 {@link ActionEvent} 資訊清單。
   *
   * @return {@link ActionEvent} 清單
   */
  @NonNull
  public List<ActionEvent> getTopicCases() {
    // Starts as an immutable empty list, so a failure while opening the database still returns a
    // non-null value.
    List<ActionEvent> topicCases = Collections.emptyList();
    try {
      SQLiteOpenHelper openHelper = openHelper();
      SQLiteDatabase database = openHelper.getReadableDatabase();
      topicCases = queryTopicCases(database);
    } catch (SQLiteException | IllegalStateException exception) {
      Logger2.log(LOG_TAG, " getTopicCases err:" + exception.getMessage(), exception);
    }
    return topicCases;
  }

  /**
   * 清除資料庫內 {@link ActionEvent} 相關的資料。
   */
  public void clear() {
    SQLiteOpenHelper openHelper = openHelper();
    SQLiteDatabase database = openHelper.getWritableDatabase();
    deleteTopicCases(database);
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
  }

  /**
   * The legacy table is only read and cleared, never created.
   */
  @Override
  public void onCreate(SQLiteDatabase db) {
  }

  private void deleteTopicCases(SQLiteDatabase db) {
    String deleteTopicSql = "DELETE FROM TOPIC_CASE";
    // Declared outside the try so the finally block can close the statement even when execution
    // throws.
    SQLiteStatement deleteTopicStm = null;

    try {
      deleteTopicStm = db.compileStatement(deleteTopicSql);
      deleteTopicStm.executeUpdateDelete();
    } catch (SQLiteException | IllegalStateException exception) {
      Logger2.log(LOG_TAG, " deleteTopicCases err:" + exception.getMessage()
          + "\nsqlStr = " + deleteTopicSql);
    } finally {
      if (deleteTopicStm != null) {
        deleteTopicStm.close();
      }
    }
  }

  private SQLiteOpenHelper openHelper() {
    return DatabaseHelperProvider.getInstance().getHelper(context, this, "");
  }

  private List<ActionEvent> queryTopicCases(SQLiteDatabase db) {
    String queryNorsaTecSql = "SELECT * FROM TOPIC_CASE";
    // Rows read before an exception are kept, so a failing cursor yields a partial list rather
    // than an empty one.
    List<ActionEvent> norsaTecList = new ArrayList<>();
    Cursor cursor = null;
    try {
      cursor = db.rawQuery(queryNorsaTecSql, null);
      while (cursor.moveToNext()) {
        ActionEvent norsaTec = readNorsaTec(cursor);
        if (norsaTec != null) {
          norsaTecList.add(norsaTec);
        }
      }
    } catch (SQLiteException | IllegalStateException exception) {
      // The logged SQL shows which query failed; unlike getTopicCases, the exception object itself
      // is not passed to the logger.
      Logger2.log(LOG_TAG, " getTopicCases err:" + exception.getMessage()
          + "\nsqlStr = " + queryNorsaTecSql);
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
    return norsaTecList;
  }

  @NonNull
  private ActionEvent readNorsaTec(Cursor cursor) {
    String topicId = CursorUtils.getString(cursor, "TOPIC_ID");
    String variations = CursorUtils.getString(cursor, "VARIATIONS");
    // Any IS_DEFAULT value other than 1, including 0, counts as false.
    boolean isDefault = CursorUtils.getInt(cursor, "IS_DEFAULT") == 1;
    // Variations and case type are parsed from their stored text by ConfigJson before the builder
    // receives them.
    return new NorsaTecBuilder(topicId,
        ConfigJson.parseVariations(variations), isDefault)
        .setCaseId(CursorUtils.getString(cursor, "CASE_ID"))
        .setType(ConfigJson.parseCaseType(CursorUtils.getString(cursor, "CASE_TYPE")))
        .build();
  }
}
