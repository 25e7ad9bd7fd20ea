/*
 * Persists tracking events in TABLE_EVENTS, one row per event holding its JSON form, an account
 * value and an insertion timestamp under an auto-incremented EVENT_ID. save appends a batch in one
 * transaction after trimming old rows. getAll, getByKeys and get return rows ordered by TIMESTAMP
 * and parsed by ConfigJson.parseTrackEvent, while delete and deleteAll remove rows. The context
 * field set in onInit feeds getOpenHelper and the debug check, so onInit must run before any data
 * call.
 */
package app.event.store;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.session3.StorageHelper;
import database.DatabaseCallback;
import database.DatabaseHelperProvider;
import logging.Logger2;
import app.model.EventData;
import repository.EventRepository;
import app.config.json.CollectionUtils;
import app.config.json.ConfigJson;
import app.config.json.CursorUtils;
import app.config.json.JsonUtils;
import app.config.json.ManifestReader;

public class EventModel extends EventRepository implements DatabaseCallback {

  @NonNull
  private static String tableName() {
    return "TABLE_EVENTS";
  }

  /**
   * Columns that queryEvents reads back; TIMESTAMP is used only for ordering and is not selected.
   */
  private static final String EVENT_COLUMNS = TextUtils.join(", ", Arrays.asList(
          "EVENT_ID",
          "EVENT_JSON",
          "ACCOUNT_ID"));

  /**
   * Databases at versions 1 to 5 drop TABLE_USER_PROPERTY_HISTORY and gain ACCOUNT_ID, whose ''
   * default fills existing rows so NOT NULL holds. Each step is tried and logged on its own. Any
   * other old version leaves the schema unchanged.
   */
  @Override
  public void onUpgrade(SQLiteDatabase db,
                        int oldVersion,
                        int newVersion) {
    Context applicationContext = StorageHelper.getContext();
    Logger2.info("AP_EventModel ", "try to upgrade db from oldVersion:" + oldVersion +
            " to newVersion:" + newVersion);
    if (oldVersion == 1 || oldVersion == 2 || oldVersion == 3 || oldVersion == 4 || oldVersion == 5) {
      String sqlStr3 = "DROP TABLE IF EXISTS TABLE_USER_PROPERTY_HISTORY";
      try {
        db.execSQL(sqlStr3);
      } catch (final SQLException e) {
        Logger2.error("AP_EventModel  onUpgrade err:" + e.getMessage() + "\nsql = " + sqlStr3);
      }
      String sqlStr51 = "ALTER TABLE " + tableName() + " ADD COLUMN ACCOUNT_ID TEXT NOT NULL DEFAULT ''";
      try {
        db.execSQL(sqlStr51);
      } catch (final SQLException e) {
        Logger2.error("AP_EventModel  onUpgrade err:" + e.getMessage() + "\nsql51 = " + sqlStr51);
      }
      Logger2.info("AP_EventModel ", "upgrade to 6 succeed.");
    }
  }

  @Override
  public void onCreate(SQLiteDatabase db) {
    createTable(db);
  }

  @Override
  public boolean delete(@NonNull final List<Integer> eventIds) {
    return deleteEventsByIds(eventIds);
  }

  @Override
  public boolean deleteAll() {
    return deleteAllEvents();
  }

  /**
   * Ids are appended as plain integers, so no escaping is needed. Example: [3, 7] gives WHERE
   * EVENT_ID IN(3,7) ORDER BY TIMESTAMP once deleteCharAt removes the trailing comma.
   */
  @NonNull
  @Override
  public List<EventData> getByKeys(@NonNull List<Integer> eventIds) {
    final String tableName = tableName();
    final String columnNameId = "EVENT_ID";
    StringBuilder builder = new StringBuilder("SELECT " + EVENT_COLUMNS + " FROM " + tableName);
    builder.append(" WHERE ").append(columnNameId).append(" IN(");
    for (Integer id : eventIds) {
      builder.append(id.intValue()).append(",");
    }
    builder.deleteCharAt(builder.length() - 1);
    builder.append(") ").append(" ORDER BY TIMESTAMP");
    return queryEvents(builder.toString());
  }

  @NonNull
  @Override
  public List<EventData> getAll() {
    return queryAllEvents();
  }

  /**
   * Caches the context that getOpenHelper and replaceEvents use.
   */
  @Override
  public boolean onInit() {
    context = getContext();
    return true;
  }

  @Override
  public boolean save(@NonNull List<EventData> events) {
    replaceEvents(events);
    return true;
  }

  @Nullable
  @Override
  public EventData get(@NonNull Integer eventId) {
    List<EventData> eventJsons = getByKeys(Collections.singletonList(eventId));
    if (eventJsons.size() > 0) {
      return eventJsons.get(0);
    }
    return null;
  }

  /**
   * Parses every row and keeps the non-null events that report isNeedToFix, so the cost grows with
   * the table.
   */
  public List<EventData> getUnfixedEvents() {
    // The needToFix flag is kept in each row's EVENT_JSON, not in a column of its own.
    List<EventData> events = new ArrayList<>();
    for (EventData event : queryAllEvents()) {
      if (event != null && event.isNeedToFix()) {
        events.add(event);
      }
    }
    return events;
  }

  /**
   * AUTOINCREMENT stops SQLite from reusing the EVENT_ID of a deleted row. The table already
   * includes the ACCOUNT_ID column that onUpgrade adds to older databases.
   */
  private void createTable(SQLiteDatabase db) {
    String tableName = tableName();
    String columnNameId = "EVENT_ID";
    String columnNameEventJson = "EVENT_JSON";
    String columnNameTime = "TIMESTAMP";
    String columnNameAccountId = "ACCOUNT_ID";


    final Context applicationContext = StorageHelper.getContext();
    String sqlStr1 = "CREATE TABLE IF NOT EXISTS " + tableName
            + " (" + columnNameId + " INTEGER PRIMARY KEY AUTOINCREMENT, " + columnNameEventJson
            + " TEXT, " + columnNameTime + " LONG, " + columnNameAccountId + " TEXT NOT NULL)";
    try {
      db.execSQL(sqlStr1);
    } catch (final SQLiteException | IllegalStateException e) {
      Logger2.error("AP_EventModel  onCreate err:" + e.getMessage() + "\nsql1 = " + sqlStr1);
    }
  }

  /**
   * Returns false only when SQLite reports an error.
   */
  private boolean deleteAllEvents() {
    final String tableName = tableName();
    String sqlStr = "DELETE FROM " + tableName;
    try {
      SQLiteDatabase writableDatabase = getOpenHelper().getWritableDatabase();
      writableDatabase.execSQL(sqlStr);
    } catch (final SQLException e) {
      Logger2.error("AP_EventModel  deleteAllEvents err:" + e.getMessage() + "\nsqlStr = " + sqlStr);
      return false;
    }
    return true;
  }

  // 如果失败 全部回滚
  private boolean deleteEventsByIds(List<Integer> eventIds) {
    final String tableName = tableName();
    if (eventIds == null || eventIds.size() == 0) {
      return true;
    }
    final String columnNameId = "EVENT_ID";
    StringBuilder builder = new StringBuilder();
    for (Integer eventId : eventIds) {
      builder.append(eventId.intValue()).append(",");
    }
    builder.deleteCharAt(builder.length() - 1);
    String sqlStr = "DELETE FROM " + tableName + " WHERE " + columnNameId + " IN(" + builder + ')';
    SQLiteDatabase writableDatabase = null;
    try {
      writableDatabase = getOpenHelper().getWritableDatabase();
      writableDatabase.beginTransactionNonExclusive();
      writableDatabase.execSQL(sqlStr);
      writableDatabase.setTransactionSuccessful();
    } catch (final SQLException e) {
      Logger2.error(
              "AP_EventModel  deleteEvents err:" + e.getMessage() +
                      "\nsqlStr = " + sqlStr);
      return false;
    } finally {
      if (writableDatabase != null) {
        try {
          writableDatabase.endTransaction();
        } catch (Exception ignored) {}
      }
    }
    return true;
  }

  /**
   * Once the table holds 3300 rows, keeps the 3000 with the newest TIMESTAMP. Example: with 3400
   * rows the subquery skips the newest 3000 and deletes the other 400; with 3299 rows the count
   * test fails and nothing is deleted. It runs before the batch is inserted, so 3299 rows plus 50
   * new ones leaves 3349.
   */
  private void deleteExcessEvents() {
    final String tableName = tableName();
    final String columnNameId = "EVENT_ID";
    final String columnNameTime = "TIMESTAMP";
    final String sqlStr = "DELETE FROM " + tableName + " WHERE (SELECT COUNT(" + columnNameId + ") FROM " + tableName + ")" + ">= 3300 AND " + columnNameId + " IN (SELECT " + columnNameId + " FROM " + tableName + " ORDER BY " + columnNameTime + " desc LIMIT (SELECT COUNT (" + columnNameId + ") FROM " + tableName + ") OFFSET 3000)";
    try {
      SQLiteDatabase writableDatabase = getOpenHelper().getWritableDatabase();
      writableDatabase.execSQL(sqlStr);
    } catch (final SQLException e) {
      Logger2.error("AP_EventModel  deleteExcessEvent err:" + e.getMessage() + "\nsql = " + sqlStr);
    }
  }

  @NonNull
  private List<EventData> queryAllEvents() {
    final String tableName = tableName();
    final String columnNameTime = "TIMESTAMP";
    final String sqlStr = "SELECT " + EVENT_COLUMNS + " FROM "
            + tableName + " ORDER BY " + columnNameTime;
    return queryEvents(sqlStr);
  }

  /**
   * The query must return EVENT_ID, EVENT_JSON and ACCOUNT_ID. On an SQLException the error is
   * logged and the events parsed before it are still returned.
   */
  @NonNull
  private List<EventData> queryEvents(String sqlStr) {
    List<EventData> eventJsons = new ArrayList<>();

    Cursor cursor = null;
    try {
      SQLiteDatabase readableDatabase = getOpenHelper().getWritableDatabase();
      cursor = readableDatabase.rawQuery(sqlStr, null);
      String columnNameId = "EVENT_ID";
      String columnNameEventJson = "EVENT_JSON";
      while (cursor.moveToNext()) {
        EventData eventJson = ConfigJson.parseTrackEvent(
                CursorUtils.getLong(cursor, columnNameId),
                CursorUtils.getString(cursor, columnNameEventJson),
                CursorUtils.getString(cursor, "ACCOUNT_ID"));
        eventJsons.add(eventJson);
      }
    } catch (final SQLException e) {
      Logger2.error("AP_EventModel  getEvents err:" + e.getMessage() + "\nsqlStr = " + sqlStr);
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }

    return eventJsons;
  }

  /**
   * Uses the context cached in onInit, with this model as the DatabaseCallback.
   */
  private SQLiteOpenHelper getOpenHelper() {
    return DatabaseHelperProvider.getInstance().getHelper(context, this, "");
  }

  private Context context;

  /**
   * The trim in deleteExcessEvents and every insert share one transaction. The column list leaves
   * out EVENT_ID, so REPLACE never meets an existing key and each event becomes a new row.
   * TIMESTAMP records insertion time, not event time.
   */
  private void replaceEvents(@NonNull List<EventData> trackEvents) {
    if (CollectionUtils.isEmpty(trackEvents)) {
      return;
    }
    SQLiteDatabase writableDatabase = null;
    try {
      writableDatabase = getOpenHelper().getWritableDatabase();
      writableDatabase.beginTransactionNonExclusive();
      deleteExcessEvents();
      String tableName = tableName();
      String sqlStr = "REPLACE INTO " + tableName +
              "(EVENT_JSON,ACCOUNT_ID,TIMESTAMP) VALUES(?,?,?)";
      SQLiteStatement insertStatement = writableDatabase.compileStatement(sqlStr);
      for (EventData trackEvent : trackEvents) {
        // Checked for each event; in a debuggable build the event is serialized a second time just
        // for this log.
        boolean debuggable = ManifestReader.isDebuggable(context);
        if (debuggable) {
          Logger2.info(
                  "AP_EventModel ", "replace a event:\n" + JsonUtils.formatJson(ConfigJson.trackEventToJson(trackEvent)));
        }
        String jsonStr = ConfigJson.trackEventToJson(trackEvent);
        try {
          insertStatement.bindString(1, jsonStr);
          insertStatement.bindString(2, trackEvent.getLabel());
          insertStatement.bindLong(3, System.currentTimeMillis());
          insertStatement.executeInsert();
        } catch (SQLException e) {
          Logger2.error(
                  "AP_EventModel  replaceEvent err:" + e.getMessage() +
                          "\nsqlStr = " + sqlStr +
                          "\njson: " + JsonUtils.formatJson(jsonStr));
          // Returning here skips setTransactionSuccessful, so the outer endTransaction rolls back
          // the trim and every insert together.
          insertStatement.close();
          return;
        } finally {
          if (insertStatement != null) {
            insertStatement.clearBindings();
          }
        }
      }
      insertStatement.close();
      // Marked only after every event was inserted.
      writableDatabase.setTransactionSuccessful();
    } catch (final SQLException e) {
      Logger2.error("AP_EventModel  replaceEvent err:" + e.getMessage());
    } finally {
      if (writableDatabase != null) {
        try {
          writableDatabase.endTransaction();
        } catch (Exception ignored) {}
      }
    }
  }
}
