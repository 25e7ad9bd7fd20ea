/*
 * Keeps a topic list of NorsaTec entries in the "AVAILABLE_TOPIC_CASE" table by handing every
 * topic call to an inner RemoteNorsaTecModelImpl, which holds the isolation id as its case id.
 * open() must run first, because it creates that delegate. The schema hooks build their own
 * delegate from the application context with an empty case id, so they work without open().
 */
package com.briverex.alliance.core.model.isolated;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.briverex.alliance.core.AppContextHolder;
import com.briverex.alliance.core.database.DatabaseModel;
import com.briverex.alliance.core.model.BaseNorsaTecModelImpl;

import d3.DbModel;
import d3.DbPrefix;
import d3.DbTable;

import e3.NorsaTec;

import i3.BaseModelWrapper;

import java.util.List;

import p3.NorsaTecModel;

@DbModel
@DbTable(dbPrefix = DbPrefix.Config)
public final class RemoteNorsaTecModelWrapper extends BaseModelWrapper implements DatabaseModel {

    /**
     * Null until open() runs, so the topic methods below depend on open() having been called
     * first.
     */
    private NorsaTecModel impl;

    @Override
    public boolean open() {
        // The isolation id becomes the delegate's case id, and it is set before super.open() so
        // the delegate exists whatever the parent does.
        impl = new RemoteNorsaTecModelImpl(getContext(), getIsolation().getId());
        return super.open();
    }

    @Override
    public void release() {

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A short-lived instance from the application context is enough here, because schema work
        // does not use impl or the case id.
        new RemoteNorsaTecModelImpl(AppContextHolder.getContext())
                .onUpgrade(db, oldVersion, newVersion);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        new RemoteNorsaTecModelImpl(AppContextHolder.getContext())
                .onCreate(db);
    }

    @Override
    public boolean deleteTopics(@NonNull List<String> topicIds) {
        // The delegate's outcome is not examined, so this and the other write methods report true
        // in every case.
        impl.deleteTopics(topicIds);
        return true;
    }

    @Override
    public boolean deleteAllTopics() {
        impl.deleteAllTopics();
        return true;
    }

    @Override
    public @NonNull List<NorsaTec> getTopicsByIds(@NonNull List<String> topicIds) {
        return impl.getTopicsByIds(topicIds);
    }

    @Override
    public @Nullable NorsaTec getTopicById(@NonNull String topicId) {
        return impl.getTopicById(topicId);
    }

    @Override
    public @NonNull List<NorsaTec> getAllTopics() {
        return impl.getAllTopics();
    }

    @Override
    public boolean replaceTopics(@NonNull List<NorsaTec> cases) {
        impl.replaceTopics(cases);
        return true;
    }

    @Override
    public boolean saveTopics(@NonNull List<NorsaTec> cases) {
        impl.saveTopics(cases);
        return true;
    }

    /**
     * Supplies the table name and case id to BaseNorsaTecModelImpl, which performs the storage
     * work.
     */
    static class RemoteNorsaTecModelImpl extends BaseNorsaTecModelImpl {

        @NonNull
        private final String caseId;

        RemoteNorsaTecModelImpl(@NonNull Context context) {
            super(context);
            // Schema-only instances have no isolation, so the case id is empty.
            caseId = "";
        }

        RemoteNorsaTecModelImpl(@NonNull Context context, @NonNull String caseId) {
            super(context);
            this.caseId = caseId;
        }

        @Override
        public boolean supportsCaseFilter() {
            return false;
        }

        @Override
        public @NonNull String getCaseId() {
            return caseId;
        }

        @Override
        public @NonNull String getTableName() {
            return "AVAILABLE_TOPIC_CASE";
        }
    }
}
