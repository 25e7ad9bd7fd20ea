/*
 * Exposes LOCAL_LIFE_TIMETOPIC_CASE topic cases through LocalLifeTopicRepository, forwarding
 * delete, getAll, save and get to a LocalLifeTopicHelper DAO. The DAO for data calls is created in
 * onInit, so those calls need onInit first. onCreate and onUpgrade build their own helper from
 * StorageHelper's context, so schema work does not wait for onInit.
 */
package app.event.store;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

import app.session3.StorageHelper;
import database.DatabaseCallback;
import locallife.LocalLifeTopicRepository;
import app.model.ActionEvent;
import data.norsatec.SqliteNorsaTecDao;
import data.norsatec.NorsaTecDao;

/**
 * Delegates topic-case storage to a SqliteNorsaTecDao on table LOCAL_LIFE_TIMETOPIC_CASE.
 */
public final class LocalLifeTopicEventMetaStore extends LocalLifeTopicRepository implements DatabaseCallback {

  /**
   * Null until onInit assigns it; every data method dereferences it.
   */
  private NorsaTecDao helper;

  @Override
  public void onUpgrade(SQLiteDatabase db,
                        int oldVersion,
                        int newVersion) {
    LocalLifeTopicHelper helper = new LocalLifeTopicHelper(StorageHelper.getContext());
    helper.onUpgrade(db, oldVersion, newVersion);
  }

  @Override
  public void onCreate(SQLiteDatabase db) {
    LocalLifeTopicHelper helper = new LocalLifeTopicHelper(StorageHelper.getContext());
    helper.onCreate(db);
  }


  /**
   * Always returns true without checking the DAO's outcome.
   */
  @Override
  public boolean delete(@NonNull List<String> caseIds) {
    helper.deleteTopicCases(caseIds);
    return true;
  }

  @NonNull
  @Override
  public List<ActionEvent> getAll() {
    return helper.getAllTopicCases();
  }

  @Override
  public boolean onInit() {
    helper = new LocalLifeTopicHelper(getContext());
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
   * Same DAO binding as the default-topic store, but on its own table, with an empty database name
   * and with isVariationRequired false.
   */
  static final class LocalLifeTopicHelper extends SqliteNorsaTecDao {

    @NonNull
    private final String databaseName = "";

    LocalLifeTopicHelper(@NonNull Context context) {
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
      return "LOCAL_LIFE_TIMETOPIC_CASE";
    }

    @Override
    public boolean isVariationRequired() {
      return false;
    }
  }
}
