/*
 * Puts a topic-case store behind the DatabaseModel interface. Its data calls are forwarded to a
 * LocalLifeTimeNorsaTecModelImpl that init creates, and the write methods report true once the
 * call returns. onCreate and onUpgrade build their own instance from the app context instead of
 * using the field. The nested class fixes the store's table name and an empty prefix, and marks
 * the store as not user scoped.
 */
package com.briverex.alliance.core.model.shared;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.briverex.alliance.core.AppContextHolder;
import com.briverex.alliance.core.database.DatabaseModel;
import com.briverex.alliance.core.model.BaseNorsaTecModelImpl;

import annotation.DbModel;
import annotation.DbPrefix;
import annotation.DbTable;

import entity.TopicCase;

import topic.TopicCaseModel;

import wrapper.BaseModelWrapper;

import java.util.List;

@DbTable(dbPrefix = DbPrefix.Config)
@DbModel
public final class LocalLifeTimeNorsaTecModelWrapper extends BaseModelWrapper implements DatabaseModel {
  /**
   * Stays null until init runs, so data calls come after init.
   */
  private TopicCaseModel model;
  
  @Override
  public final void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion)
  {
    // A fresh instance does the upgrade, so this path does not depend on init having set the
    // field.
    LocalLifeTimeNorsaTecModelImpl localModel = new LocalLifeTimeNorsaTecModelImpl(AppContextHolder.getAppContext());
    localModel.onUpgrade(database, oldVersion, newVersion);
  }
  
  @Override
  public final void onCreate(SQLiteDatabase database)
  {
    LocalLifeTimeNorsaTecModelImpl localModel = new LocalLifeTimeNorsaTecModelImpl(AppContextHolder.getAppContext());
    localModel.onCreate(database);
  }
  
  @Override
  public final boolean deleteByKeys(@NonNull List<String> ids)
  {
    // Reports true once deleteCases returns; that method gives no result to pass on.
    this.model.deleteCases(ids);
    return true;
  }
  
  @Override
  public final boolean deleteAll()
  {
    this.model.clearCases();
    return true;
  }
  
  @Override
  @Nullable
  public final TopicCase queryByKey(@NonNull String id)
  {
    return this.model.getCase(id);
  }
  
  @Override
  @NonNull
  public final List<TopicCase> queryByKeys(@NonNull List<String> ids)
  {
    return this.model.getCasesByIds(ids);
  }
  
  @Override
  @NonNull
  public final List<TopicCase> queryAll()
  {
    return this.model.getAllCases();
  }
  
  @Override
  public final boolean init()
  {
    // The model is created before the base class's own init runs.
    this.model = new LocalLifeTimeNorsaTecModelImpl(getContext());
    return super.init();
  }
  
  @Override
  public final boolean insert(@NonNull List<TopicCase> whichCases)
  {
    this.model.insertCases(whichCases);
    return true;
  }
  
  @Override
  public final boolean update(@NonNull List<TopicCase> whichCases)
  {
    this.model.updateCases(whichCases);
    return true;
  }
  
  static final class LocalLifeTimeNorsaTecModelImpl extends BaseNorsaTecModelImpl
  {
    @NonNull
    private final String prefix;
    
    LocalLifeTimeNorsaTecModelImpl(@NonNull Context context)
    {
      super(context);
      // An empty prefix is passed to the base class through getPrefix.
      this.prefix = "";
    }
    
    @Override
    @NonNull
    public final String getPrefix()
    {
      return this.prefix;
    }
    
    @Override
    public final boolean isUserScoped()
    {
      return false;
    }
    
    @Override
    @NonNull
    public final String getTableName()
    {
      // Cases are stored under this fixed table name.
      return "LOCAL_LIFE_TIMETOPIC_CASE";
    }
  }
}
