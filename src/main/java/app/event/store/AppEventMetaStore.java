/*
 * Stores, for each app event name, its list of related topics in the SQLite table APP_EVENT_META,
 * with the topics kept as a JSON object. save upserts rows in one transaction and delete removes
 * rows by name. get and getByKeys both go through queryMetas, which rebuilds each row with
 * readMeta and parseTopics. Every access gets its helper from DatabaseHelperProvider with this
 * store as the DatabaseCallback, and onCreate defines the table those statements expect.
 */
package app.event.store;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import database.DatabaseCallback;
import database.DatabaseHelperProvider;
import logging.Logger2;
import app.model.ListEvent;
import repository.AppEventMetaRepository;
import app.config.json.CollectionUtils;
import app.config.json.CursorUtils;
import app.config.json.JsonUtils;

public final class AppEventMetaStore extends AppEventMetaRepository implements DatabaseCallback {
  /**
   * Column list for the SELECT in queryMetas, giving "APP_EVENT_NAME, RELATED_TOPICS".
   */
  private static final String META_COLUMNS = TextUtils.join(", ", Arrays.asList("APP_EVENT_NAME", "RELATED_TOPICS"));

  /**
   * Removes all listed names with one IN statement and always returns true, because SQLite and
   * state errors are only logged. An empty list returns before any SQL is built, so deleteCharAt
   * never runs on an empty builder.
   */
  @Override
  public boolean delete(@NonNull List<String> eventNames) {
    if (eventNames.isEmpty()) {
      return true;
    }
    SQLiteStatement sqLiteStatement = null;
    StringBuilder escapedNames = new StringBuilder();
    // A null name becomes the text "null" through String.valueOf. Example: [a, b'c] builds
    // 'a','b''c', with the quote doubled by sqlEscapeString.
    for (String eventName : eventNames) {
      // quoted and escaped SQL literal
      escapedNames.append(DatabaseUtils.sqlEscapeString(String.valueOf(eventName))).append(",");
    }
    // Drops the trailing comma, turning 'a','b''c', into 'a','b''c'.
    escapedNames.deleteCharAt(escapedNames.length() - 1);
    String nameList = escapedNames.toString();
    String sql = "DELETE FROM APP_EVENT_META WHERE APP_EVENT_NAME IN(" + nameList + ")";
    try {
      SQLiteDatabase writableDatabase = getOpenHelper().getWritableDatabase();
      sqLiteStatement = writableDatabase.compileStatement(sql);
      sqLiteStatement.executeUpdateDelete();
    } catch (final SQLiteException | IllegalStateException e) {
      Logger2.error(
              "AP_AppEventMetaModelImpl delete err:" + e.getMessage() +
              "\nsqlStr = " + sql);
    } finally {
      if (sqLiteStatement != null) {
        sqLiteStatement.close();
      }
    }
    return true;
  }

  @NonNull
  @Override
  public List<ListEvent> getByKeys(@NonNull List<String> eventNames) {
    return queryMetas(eventNames);
  }

  /**
   * Null metas are skipped. APP_EVENT_NAME is the primary key, so REPLACE overwrites a row with
   * the same name instead of adding a second one. A row that fails is logged and skipped while the
   * rest still commits. A failure outside the loop, such as opening the database, leaves the
   * transaction unmarked, and endTransaction rolls it back. Always returns true.
   */
  @Override
  public boolean save(@NonNull List<ListEvent> appEventMetas) {
    if (CollectionUtils.isEmpty(appEventMetas)) return true;
    SQLiteStatement insertStatement = null;
    SQLiteDatabase database = null;
    try {
      database = getOpenHelper().getWritableDatabase();
      database.beginTransactionNonExclusive();
      String sqlStr = "REPLACE INTO APP_EVENT_META"
              + "(APP_EVENT_NAME, RELATED_TOPICS) VALUES (?, ?)";
      insertStatement = database.compileStatement(sqlStr);
      for (ListEvent meta : appEventMetas) {
        if (meta == null) {
          continue;
        }
        try {
          insertStatement.bindString(1, meta.getEventName());
          // Topics [x, y] are stored as {"KEY_TOPICS":["x","y"]}, which parseTopics reads back.
          insertStatement.bindString(2, topicsToJson(meta.getTopics()).toString());
          insertStatement.execute();
          // If execute throws, this is skipped, but the next row rebinds both parameters anyway.
          insertStatement.clearBindings();
        } catch (final SQLiteException | IllegalStateException e) {
          // 单个失败就算了
          Logger2.error(
                  "AP_AppEventMetaModelImpl replace err:" + e.getMessage()
                  + "\nevent name =" + meta.getEventName()
                  + "\nsqlStr = " + sqlStr);
        }
      }
      database.setTransactionSuccessful();
    } catch (final SQLiteException | IllegalStateException e) {
      Logger2.error("AP_AppEventMetaModelImpl replace err:" + e.getMessage());
    } finally {
      if (insertStatement != null) {
        insertStatement.close();
      }
      if (database != null) {
        try {
          // Commits only if setTransactionSuccessful was reached; its own errors are ignored so
          // they cannot replace the outcome already logged.
          database.endTransaction();
        } catch (Exception ignored) {}
      }
    }
    return true;
  }

  /**
   * Returns the first row from getByKeys, or null when no name matches; the primary key allows at
   * most one row.
   */
  @Nullable
  @Override
  public ListEvent get(@NonNull String eventName) {
    List<ListEvent> appEventMetas = getByKeys(Collections.singletonList(eventName));
    if (appEventMetas.size() > 0) {
      return appEventMetas.get(0);
    }
    return null;
  }

  private SQLiteOpenHelper getOpenHelper() {
    return DatabaseHelperProvider.getInstance().getHelper(getContext(), this, "");
  }

  /**
   * Builds the same escaped IN list as delete. A repeated name still yields a single row. A null
   * or empty list gives an immutable empty list, and on an SQL error the rows read so far are
   * returned.
   */
  @NonNull
  private List<ListEvent> queryMetas(List<String> eventNames) {
    if (CollectionUtils.isEmpty(eventNames)) {
      return Collections.emptyList();
    }
    List<ListEvent> metas = new ArrayList<>();
    StringBuilder escapedNames = new StringBuilder();
    for (String eventName : eventNames) {
      // quoted and escaped SQL literal
      escapedNames.append(DatabaseUtils.sqlEscapeString(String.valueOf(eventName))).append(",");
    }
    if (escapedNames.length() <= 0) {
      return Collections.emptyList();
    }
    escapedNames.deleteCharAt(escapedNames.length() - 1);

    String sql = "SELECT " + META_COLUMNS + " FROM APP_EVENT_META WHERE APP_EVENT_NAME IN ("
            + escapedNames.toString() + ")";
    Cursor cursor = null;
    try {
      SQLiteDatabase readableDatabase = getOpenHelper().getReadableDatabase();
      cursor = readableDatabase.rawQuery(sql, null);
      while (cursor.moveToNext()) {
        ListEvent meta = readMeta(cursor);
        metas.add(meta);
      }
    } catch (final SQLiteException | IllegalStateException e) {
      Logger2.error("AP_AppEventMetaModelImpl getAppEventMetas err:" + e.getMessage() + "\nsqlStr = " + sql);
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
    return metas;
  }

  private ListEvent readMeta(Cursor cursor) {
    String eventName = CursorUtils.getString(cursor, "APP_EVENT_NAME");
    String topicsStr = CursorUtils.getString(cursor, "RELATED_TOPICS");
    List<String> topics = parseTopics(JsonUtils.parseJsonObject(topicsStr));
    return new ListEvent(eventName, topics);
  }

  /**
   * The primary key on APP_EVENT_NAME is what turns save's REPLACE into an overwrite by name. IF
   * NOT EXISTS makes a repeated call a no-op.
   */
  @Override
  public void onCreate(SQLiteDatabase db) {
    String APP_EVENT_META_SQL = "CREATE TABLE IF NOT EXISTS " + "APP_EVENT_META"
            + " (APP_EVENT_NAME TEXT PRIMARY KEY, RELATED_TOPICS TEXT NOT NULL)";
    try {
      db.execSQL(APP_EVENT_META_SQL);
    } catch (final SQLiteException | IllegalStateException e) {
      Logger2.error("AP_AppEventMetaModelImpl onCreate err:" + e.getMessage() + "\nsqlStr = " + APP_EVENT_META_SQL);
    }
  }

  @Override
  public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {}

  /**
   * Elements go through JsonUtils.toStringOrEmpty; when no KEY_TOPICS array is found, the result
   * is an empty list, not null.
   */
  private List<String> parseTopics(JsonObject jsonObject) {
    List<String> res = new ArrayList<>();
    JsonArray array = JsonUtils.getJsonArray(jsonObject, "KEY_TOPICS");
    if (array != null) {
      for (JsonElement element : array) {
        String s = JsonUtils.toStringOrEmpty(element);
        res.add(s);
      }
    }
    return res;
  }

  private JsonObject topicsToJson(List<String> topics) {
    JsonObject object = new JsonObject();
    JsonArray array = new JsonArray();
    for (String topic : topics) {
      array.add(topic);
    }
    object.add("KEY_TOPICS", array);
    return object;
  }
}
