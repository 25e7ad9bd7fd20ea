/*
 * Exposes the DEFAULT_TOPIC_CASE table of topic cases through the DatabaseModel interface by
 * forwarding each call to a DefaultNorsaTecModelImpl, which gets its storage logic from
 * BaseNorsaTecModelImpl. init must run before any data method, because the impl field is set only
 * there and is null until then. create and upgrade do not use that field; each builds a
 * short-lived impl on the AppContextHolder application context and hands it the given database.
 */
package com.briverex.alliance.core.model.shared;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import basemodel.BaseDbWrapper;

import com.briverex.alliance.core.AppContextHolder;
import com.briverex.alliance.core.database.DatabaseModel;
import com.briverex.alliance.core.model.BaseNorsaTecModelImpl;

import dbannotation.DbModel;
import dbannotation.DbPrefix;
import dbannotation.DbTable;

import entity.TopicCase;

import java.util.List;

import topicmodel.TopicCaseModel;

@DbTable(dbPrefix = DbPrefix.Config)
@DbModel
public final class DefaultNorsaTecModelWrapper extends BaseDbWrapper
        implements DatabaseModel {

    private TopicCaseModel impl;

    @Override
    public void upgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        DefaultNorsaTecModelImpl impl = new DefaultNorsaTecModelImpl(AppContextHolder.getAppContext());
        impl.upgradeTable(db, oldVersion, newVersion);
    }

    @Override
    public void create(SQLiteDatabase db) {
        DefaultNorsaTecModelImpl impl = new DefaultNorsaTecModelImpl(AppContextHolder.getAppContext());
        impl.createTable(db);
    }

    /**
     * Results from the impl are not inspected; these mutating methods always return true.
     */
    @Override
    public boolean deleteByNames(@NonNull List<String> caseTopics) {
        impl.deleteCases(caseTopics);
        return true;
    }

    @Override
    public boolean deleteAll() {
        impl.deleteAllCases();
        return true;
    }

    @NonNull
    @Override
    public List<TopicCase> getByNames(@NonNull List<String> caseTopics) {
        return impl.getCases(caseTopics);
    }

    @NonNull
    @Override
    public List<TopicCase> getAll() {
        return impl.getAllCases();
    }

    /**
     * The impl is created before super.init() runs, so it exists even if the base init returns
     * false.
     */
    @Override
    public boolean init() {
        impl = new DefaultNorsaTecModelImpl(getModelContext());
        return super.init();
    }

    @Override
    public boolean replaceAll(@NonNull List<TopicCase> dataList) {
        impl.replaceCases(dataList);
        return true;
    }

    @Override
    public boolean saveAll(@NonNull List<TopicCase> dataList) {
        impl.saveCases(dataList);
        return true;
    }

    @Nullable
    @Override
    public TopicCase getByName(@NonNull String caseTopic) {
        return impl.getCase(caseTopic);
    }

    /**
     * Default-flagged variant with an empty key prefix and the fixed table name
     * DEFAULT_TOPIC_CASE; all other behavior comes from BaseNorsaTecModelImpl.
     */
    static final class DefaultNorsaTecModelImpl extends BaseNorsaTecModelImpl {

        @NonNull
        private final String prefix;

        DefaultNorsaTecModelImpl(@NonNull Context context) {
            super(context);
            this.prefix = "";
        }

        @NonNull
        @Override
        public String getKeyPrefix() {
            return prefix;
        }

        @NonNull
        @Override
        public String getTableName() {
            return "DEFAULT_TOPIC_CASE";
        }

        @Override
        public boolean isDefault() {
            return true;
        }
    }
}
