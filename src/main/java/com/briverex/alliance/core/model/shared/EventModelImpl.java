/*
 * Keeps a bounded log of events as JSON rows in the SQLite table TABLE_EVENTS, each keyed by an
 * autoincrement EVENT_ID and stamped with an account id and an insertion time. Each public
 * DatabaseModel method passes straight to a private helper. The helper builds the SQL and runs it
 * on the writable database of the helper that DatabaseManager returns. That lookup uses the
 * context set in init, so init is expected to run before any query or write. Inserts first trim
 * the oldest rows, then add the new ones in one transaction. Reads map rows through
 * EventConverter, and SQL errors become a false result or an empty list rather than an exception.
 */
package com.briverex.alliance.core.model.shared;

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

import com.google.gson.JsonObject;
import com.briverex.alliance.core.AppContextHolder;
import com.briverex.alliance.core.database.DatabaseManager;
import com.briverex.alliance.core.database.DatabaseModel;
import com.briverex.alliance.utils.CollectionUtils;
import com.briverex.alliance.utils.CursorUtils;
import com.briverex.alliance.utils.DebugConfig;
import com.briverex.alliance.utils.EventConverter;
import com.briverex.alliance.utils.JsonUtils;

import annotation.DbModel;
import annotation.DbPrefix;
import annotation.DbTable;

import entity.Event;

import base.BaseDatabaseModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

@DbTable(dbPrefix = DbPrefix.Event)
@DbModel
public class EventModelImpl extends BaseDatabaseModel
  implements DatabaseModel
{
  private static final String COLUMN_ACCOUNT_ID = "ACCOUNT_ID";
  private static final String COLUMN_EVENT_ID = "EVENT_ID";
  private static final String COLUMN_EVENT_JSON = "EVENT_JSON";
  private static final String COLUMN_NEED_TO_FIX = "NEED_TO_FIX";
  private static final String COLUMN_TIMESTAMP = "TIMESTAMP";
  /**
   * Only these three columns are read back; TIMESTAMP is used for ordering and trimming but never
   * selected.
   */
  private static final String COLUMNS;
  private static final long KEEP_EVENT_COUNT = 3000L;
  private static final String LOG_TAG = "AP_EventModel ";
  /**
   * With 3300 here and 3000 to keep, a full table is cut back by at least 300 rows at once, so
   * trimming does not delete on every insert.
   */
  private static final long MAX_EVENT_COUNT = 3300L;
  private static final String TABLE_NAME = "TABLE_EVENTS";
  /**
   * Set by init and passed to DatabaseManager on every helper lookup.
   */
  private Context context;

  static
  {
    // Yields "EVENT_ID, EVENT_JSON, ACCOUNT_ID" for every SELECT.
    COLUMNS = TextUtils.join(", ", Arrays.asList(new String[] { "EVENT_ID", "EVENT_JSON", "ACCOUNT_ID" }));
  }

  private void createTable(SQLiteDatabase database)
  {
    AppContextHolder.getAppContext();
    // AUTOINCREMENT keeps ids of deleted rows from being handed out again, and ACCOUNT_ID must be
    // supplied on every insert.
    String sql = "CREATE TABLE IF NOT EXISTS " + getTableName() + " (EVENT_ID INTEGER PRIMARY KEY AUTOINCREMENT, EVENT_JSON TEXT, TIMESTAMP LONG, ACCOUNT_ID TEXT NOT NULL)";
    try
    {
      // IF NOT EXISTS makes a repeated call leave an existing table and its rows alone.
      database.execSQL(sql);
    }
    catch (SQLiteException | IllegalStateException exception)
    {
      new StringBuilder().append("AP_EventModel  onCreate err:").append(exception.getMessage()).append("\nsql1 = ").append(sql).toString();
    }
  }

  private boolean deleteAllEvents()
  {
    String sql = "DELETE FROM " + getTableName();
    try
    {
      // Runs without a transaction and reports true once the statement completes.
      getDatabaseHelper().getWritableDatabase().execSQL(sql);
      return true;
    }
    catch (SQLException exception)
    {
      new StringBuilder().append("AP_EventModel  deleteAllEvents err:").append(exception.getMessage()).append("\nsqlStr = ").append(sql).toString();
    }
    return false;
  }

  private boolean deleteEventsByIds(List<Integer> idList)
  {
    String tableName = getTableName();
    // A null or empty list counts as success and never reaches deleteCharAt, which would fail on
    // an empty buffer.
    if ((idList == null) || (idList.size() == 0)) {
      return true;
    }
    StringBuilder buffer = new StringBuilder();
    Iterator<Integer> iterator = idList.iterator();
    while (iterator.hasNext())
    {
      Integer eventId = iterator.next();
      buffer.append(eventId.intValue());
      buffer.append(",");
    }
    // Drops the trailing comma, so ids [4, 9] give "4,9".
    buffer.deleteCharAt(-1 + buffer.length());

    // The ids are numbers written straight into the text, for example "DELETE FROM TABLE_EVENTS
    // WHERE EVENT_ID IN(4,9)".
    String sql = "DELETE FROM " + tableName + " WHERE " + "EVENT_ID" + " IN(" + buffer + ")";
    SQLiteDatabase database = null;
    try
    {
      database = getDatabaseHelper().getWritableDatabase();
      database.beginTransactionNonExclusive();
      database.execSQL(sql);
      database.setTransactionSuccessful();
      return true;
    }
    catch (SQLException exception)
    {
      new StringBuilder().append("AP_EventModel  deleteEvents err:").append(exception.getMessage()).append("\nsqlStr = ").append(sql).toString();
      return false;
    }
    finally
    {
      // endTransaction commits only if setTransactionSuccessful ran; after an error it rolls back,
      // and any exception it throws is swallowed.
      if (database != null) {
        try
        {
          database.endTransaction();
        }
        catch (Exception ignored) {}
      }
    }
  }

  // Once the table holds MAX_EVENT_COUNT rows, only the newest KEEP_EVENT_COUNT are kept.
  private void deleteExcessEvents()
  {
    String tableName = getTableName();
    // With 3310 rows the count test passes, and the inner SELECT sorts newest first, skips 3000
    // and returns the 310 oldest ids, which are deleted; with 3299 rows the WHERE is false and
    // nothing goes.
    String sql = "DELETE FROM " + tableName + " WHERE " + "(SELECT COUNT(" + "EVENT_ID" + ") FROM " + tableName + ")" + ">= " + MAX_EVENT_COUNT + " AND " + "EVENT_ID" + " IN (SELECT " + "EVENT_ID" + " FROM " + tableName + " ORDER BY " + "TIMESTAMP" + " desc LIMIT " + "(SELECT COUNT (" + "EVENT_ID" + ") FROM " + tableName + ")" + " OFFSET " + KEEP_EVENT_COUNT + ")";
    try
    {
      getDatabaseHelper().getWritableDatabase().execSQL(sql);
    }
    catch (SQLException exception)
    {
      new StringBuilder().append("AP_EventModel  deleteExcessEvent err:").append(exception.getMessage()).append("\nsql = ").append(sql).toString();
    }
  }

  @NonNull
  private List<Event> getAllEvents()
  {
    String tableName = getTableName();
    // Events come back oldest first by insertion time.
    String sql = "SELECT " + COLUMNS + " FROM " + tableName + " ORDER BY " + "TIMESTAMP";
    return queryEvents(sql);
  }

  @NonNull
  private List<Event> queryEvents(String sql)
  {
    // If an SQLException stops the loop, the rows read before it are still returned.
    ArrayList<Event> whichEvents = new ArrayList<Event>();
    Cursor cursor = null;
    try
    {
      cursor = getDatabaseHelper().getWritableDatabase().rawQuery(sql, null);
      while (cursor.moveToNext()) {
        // Each row becomes an Event built from its id, stored JSON and account id.
        whichEvents.add(EventConverter.fromRow(Long.valueOf(CursorUtils.getLong(cursor, "EVENT_ID")), CursorUtils.getString(cursor, "EVENT_JSON"), CursorUtils.getString(cursor, "ACCOUNT_ID")));
      }
    } catch (SQLException exception) {
      new StringBuilder().append(" getEvents err:").append(exception.getMessage()).append("\nsqlStr = ").append(sql).toString();
    } finally {
      if (cursor != null) {
        // The cursor is closed on success and on error alike.
        cursor.close();
      }
    }
    return whichEvents;
  }

  private SQLiteOpenHelper getDatabaseHelper()
  {
    // The helper is looked up afresh on each call, not cached in a field.
    return DatabaseManager.getInstance().getHelper(this.context, this, "");
  }

  @NonNull
  private static String getTableName()
  {
    return "TABLE_EVENTS";
  }

  /**
   * Only EVENT_JSON and ACCOUNT_ID are rewritten, so TIMESTAMP and therefore sort order stay as at
   * insertion.
   */
  private boolean updateEvents(List<Event> eventList)
  {
    SQLiteDatabase database = null;
    try
    {
      database = getDatabaseHelper().getWritableDatabase();
      database.beginTransactionNonExclusive();
      for (Event event : eventList) {
        // Pretty-printing the JSON costs work, so it is done only in debug mode.
        if (DebugConfig.isDebugEnabled(this.context))
        {
          new StringBuilder().append("Update a event:\n").append(JsonUtils.formatJson(EventConverter.toJson(event))).toString();
        }
        Long eventId = event.getId();
        // Events without an id have no row to target and are skipped.
        if (eventId != null)
        {
          String sql = "UPDATE " + getTableName() + " SET " + "EVENT_JSON" + " = ?," + "ACCOUNT_ID" + " = ?" + " WHERE " + "EVENT_ID" + " = ?";
          try
          {
            database.execSQL(sql, new Object[] { EventConverter.toJson(event), event.getAccountId(), eventId });
          }
          catch (SQLiteException | IllegalStateException excetpion)
          {
            // A failure on one row is caught here, so the rest of the batch still runs and the
            // transaction is still marked successful.
            new StringBuilder().append("AP_EventModel  updateEvents err:").append(excetpion.getMessage()).append("\nsqlStr = ").append(sql).toString();
          }
        }
      }
      database.setTransactionSuccessful();
      return true;
    }
    catch (SQLiteException | IllegalStateException exception)
    {
      new StringBuilder().append("AP_EventModel  updateEvents err:").append(exception.getMessage()).toString();
    }
    finally
    {
      if (database != null) {
        try
        {
          database.endTransaction();
        }
        catch (Exception ignored) {}
      }
    }
    // Reached only when opening the database or the transaction failed.
    return false;
  }

  @Override
  public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion)
  {
    AppContextHolder.getAppContext();
    new StringBuilder().append("try to upgrade db from oldVersion:").append(oldVersion).append(" to newVersion:").append(newVersion).toString();
    String sqlStr;
    // The steps are cumulative: from version 5 both blocks run, from 6 only the second, and from 7
    // or later neither.
    if (oldVersion <= 5)
    {
      sqlStr = "DROP TABLE IF EXISTS TABLE_USER_PROPERTY_HISTORY";
      try
      {
        database.execSQL(sqlStr);
      }
      catch (SQLException exception)
      {
        new StringBuilder().append("AP_EventModel  onUpgrade err:").append(exception.getMessage()).append("\nsql = ").append(sqlStr).toString();
      }
      // SQLite needs a non-null default to add a NOT NULL column, so existing rows get an empty
      // account id.
      String sql51 = "ALTER TABLE " + getTableName() + " ADD COLUMN " + "ACCOUNT_ID" + " TEXT NOT NULL DEFAULT ''";
      try
      {
        // If the column is already there, the error is caught and the upgrade goes on.
        database.execSQL(sql51);
      }
      catch (SQLException exception)
      {
        new StringBuilder().append("AP_EventModel  onUpgrade err:").append(exception.getMessage()).append("\nsql51 = ").append(sql51).toString();
      }
    }
    String jsonString;
    Number idNum;
    if (oldVersion <= 6)
    {
      // Events whose data still carries a topic id are removed.
      List<Integer> eventIds = new ArrayList<Integer>();
      sqlStr = "SELECT * FROM " + getTableName();
      Cursor cursor = null;
      try
      {
        cursor = database.rawQuery(sqlStr, null);
        while (cursor.moveToNext())
        {
          idNum = Long.valueOf(CursorUtils.getLong(cursor, "EVENT_ID"));
          jsonString = CursorUtils.getString(cursor, "EVENT_JSON");
          // Rows with no JSON, or JSON that does not parse to an object, are kept.
          if (jsonString == null) {
            continue;
          }
          JsonObject jsonObject = JsonUtils.parseObject(jsonString);
          if (jsonObject == null) {
            continue;
          }
          JsonObject object = JsonUtils.getJsonObject(jsonObject, "data");
          // Either key inside the "data" object marks the row for deletion.
          if ((object.has("tp_id")) || (object.has("topic_id"))) {
            eventIds.add(Integer.valueOf(idNum.intValue()));
          }
        }
      } catch (SQLException exception) {
        new StringBuilder().append("AP_EventModel  onUpgrade err:").append(exception.getMessage()).append("\nsql = ").append(sqlStr).toString();
      } finally {
        if (cursor != null) {
          cursor.close();
        }
      }
      // The matched ids are deleted in one statement, outside any explicit transaction.
      if (!eventIds.isEmpty())
      {
        StringBuilder buffer = new StringBuilder();
        Iterator<Integer> iterator = eventIds.iterator();
        while (iterator.hasNext())
        {
          Integer id = iterator.next();
          buffer.append(id.intValue());
          buffer.append(",");
        }
        buffer.deleteCharAt(-1 + buffer.length());
        sqlStr = "DELETE FROM " + getTableName() + " WHERE " + "EVENT_ID" + " IN(" + buffer + ")";
        try
        {
          database.execSQL(sqlStr);
        }
        catch (SQLException exception)
        {
          new StringBuilder().append("AP_EventModel  onUpgrade err:").append(exception.getMessage()).append("\nsql = ").append(sqlStr).toString();
        }
      }
    }
  }

  @Override
  public void onCreate(SQLiteDatabase database)
  {
    // Creation is all that is needed here; upgrades are handled separately in onUpgrade.
    createTable(database);
  }

  @Override
  public boolean deleteByKeys(@NonNull List<Integer> idLists)
  {
    return deleteEventsByIds(idLists);
  }

  @Override
  public boolean deleteAll()
  {
    return deleteAllEvents();
  }

  @Override
  @NonNull
  public List<Event> queryByKeys(@NonNull List<Integer> idLists)
  {
    String tableName = getTableName();
    // For ids [3] the text becomes "SELECT EVENT_ID, EVENT_JSON, ACCOUNT_ID FROM TABLE_EVENTS
    // WHERE EVENT_ID IN(3)  ORDER BY TIMESTAMP".
    StringBuilder buffer = new StringBuilder("SELECT " + COLUMNS + " FROM " + tableName);
    buffer.append(" WHERE ");
    buffer.append("EVENT_ID");
    buffer.append(" IN(");
    Iterator<Integer> iterator = idLists.iterator();
    while (iterator.hasNext())
    {
      Integer eventId = iterator.next();
      buffer.append(eventId.intValue());
      buffer.append(",");
    }
    // Removes the comma after the last id before the list is closed.
    buffer.deleteCharAt(-1 + buffer.length());
    buffer.append(") ");
    buffer.append(" ORDER BY ");
    buffer.append("TIMESTAMP");
    return queryEvents(buffer.toString());
  }

  @Override
  @NonNull
  public List<Event> queryAll()
  {
    return getAllEvents();
  }

  @Override
  public boolean init()
  {
    // Caches the context that every later database lookup depends on.
    this.context = getContext();
    return true;
  }

  @Override
  public boolean insert(@NonNull List<Event> whichEvents)
  {
    // False when replaceEvents rolled the batch back.
    return replaceEvents(whichEvents);
  }

  @Override
  public boolean update(@NonNull List<Event> whichEvents)
  {
    return updateEvents(whichEvents);
  }

  @Override
  @Nullable
  public Event queryByKey(@NonNull Integer id)
  {
    // Reuses the list query with one id and returns its first match, or null when there is none.
    List<Event> events = queryByKeys(Collections.singletonList(id));
    if (events.size() <= 0) {
      return null;
    }
    return events.get(0);
  }

  /**
   * The LIKE pattern matches only the exact text "needToFix":true with no spaces, as written into
   * the stored JSON; matches come oldest first.
   */
  public List<Event> getEventsToFix()
  {
    // The needToFix flag is kept in each row's EVENT_JSON, not in a column of its own.
    return queryEvents("SELECT " + COLUMNS + " FROM " + getTableName() + " WHERE EVENT_JSON LIKE '%\"needToFix\":true%'" + " ORDER BY " + "TIMESTAMP");
  }

  // A failed insert stops the batch and rolls the whole transaction back.
  private boolean replaceEvents(@NonNull List<Event> whichEvents)
  {
    // An empty batch returns true without trimming or opening the database.
    if (CollectionUtils.isEmpty(whichEvents)) {
      return true;
    }
    SQLiteDatabase database = null;
    try
    {
      database = getDatabaseHelper().getWritableDatabase();
      database.beginTransactionNonExclusive();
      // Trimming runs before the new rows go in, so a large batch can leave the table above the
      // maximum until the next insert.
      deleteExcessEvents();
      SQLiteStatement statement = null;
      // EVENT_ID is left out, so each event gets a fresh autoincrement id whatever id the Event
      // object holds.
      String sql = "REPLACE INTO " + getTableName() + "(" + "EVENT_JSON" + "," + "ACCOUNT_ID" + "," + "TIMESTAMP" + ") VALUES(?,?,?)";
      // One compiled statement serves the whole batch, and clearBindings in the finally block
      // resets it between events.
      statement = database.compileStatement(sql);
      Iterator<Event> iterator = whichEvents.iterator();
      while (iterator.hasNext())
      {
        Event event = iterator.next();
        if (DebugConfig.isDebugEnabled(this.context))
        {
          new StringBuilder().append("replace a event:\n").append(JsonUtils.formatJson(EventConverter.toJson(event))).toString();
        }
        String singleJson = EventConverter.toJson(event);
        try
        {
          statement.bindString(1, singleJson);
          statement.bindString(2, event.getAccountId());
          // The stored time is the insertion time, not a time taken from the event, so one batch
          // gets near-identical timestamps.
          statement.bindLong(3, System.currentTimeMillis());
          statement.executeInsert();
        }
        catch (SQLException exception)
        {
          new StringBuilder().append("AP_EventModel  replaceEvent err:").append(exception.getMessage()).append("\nsqlStr = ").append(sql).append("\njson: ").append(JsonUtils.formatJson(singleJson)).toString();
          statement.close();
          return false;
        }
        finally
        {
          if (statement != null) {
            statement.clearBindings();
          }
        }
      }
      if (statement != null) {
        statement.close();
      }
      // Reached only after every event inserted; this is what lets endTransaction commit.
      database.setTransactionSuccessful();
      return true;
    }
    catch (SQLException exception)
    {
      new StringBuilder().append("AP_EventModel  replaceEvent err:").append(exception.getMessage()).toString();
    }
    finally
    {
      if (database != null) {
        try
        {
          database.endTransaction();
        }
        catch (Exception ignored) {}
      }
    }
    return false;
  }
}
