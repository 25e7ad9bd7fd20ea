/*
 * Exposes DEFAULT_TOPIC_CASE topic cases through DefaultTopicRepository by forwarding delete, save
 * and get to a DefaultTopicHelper DAO. The DAO for data calls is created in onInit, so those calls
 * need onInit first. onCreate and onUpgrade each build a separate helper from StorageHelper's
 * context for schema work, so that work does not depend on onInit.
 */
package app.event.store;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

import app.session3.StorageHelper;
import database.DatabaseCallback;
import app.model.ActionEvent;
import repository.DefaultTopicRepository;
import data.norsatec.SqliteNorsaTecDao;
import data.norsatec.NorsaTecDao;

/**
 * Delegates topic-case storage to a SqliteNorsaTecDao on table DEFAULT_TOPIC_CASE.
 */
public final class DefaultTopicEventMetaStore extends DefaultTopicRepository implements DatabaseCallback {

  /**
   * Null until onInit assigns it; delete, save and get all dereference it.
   */
  private NorsaTecDao helper;

  @Override
  public void onUpgrade(SQLiteDatabase db,
                        int oldVersion,
                        int newVersion) {
    DefaultTopicHelper helper = new DefaultTopicHelper(StorageHelper.getContext());
    helper.onUpgrade(db, oldVersion, newVersion);
  }

  @Override
  public void onCreate(SQLiteDatabase db) {
    DefaultTopicHelper helper = new DefaultTopicHelper(StorageHelper.getContext());
    helper.onCreate(db);
  }

  /**
   * Returns true whatever the DAO does.
   */
  @Override
  public boolean delete(@NonNull List<String> ids) {
    helper.deleteTopicCases(ids);
    return true;
  }

  @Override
  public boolean onInit() {
    helper = new DefaultTopicHelper(getContext());
    return super.onInit();
  }

  @Override
  public boolean save(@NonNull List<ActionEvent> topics) {
    helper.replaceTopicCases(topics);
    return true;
  }

  @Nullable
  @Override
  public ActionEvent get(@NonNull String s) {
    return helper.getNorsaTec(s);
  }

  /**
   * Binds the generic DAO to this table and an empty database name. isVariationRequired is true
   * here but false in the local-life store.
   */
  static final class DefaultTopicHelper extends SqliteNorsaTecDao {

    @NonNull
    private final String databaseName = "";

    DefaultTopicHelper(@NonNull Context context) {
      super(context);
    }

    @NonNull
    @Override
    public String getDatabaseName() {
      return databaseName;
    }

    @NonNull
    @Override
    public String getTableName() {
      return "DEFAULT_TOPIC_CASE";
    }

    @Override
    public boolean isVariationRequired() {
      return true;
    }
  }
}
