/*
 * Stores current cases per topic through a table-backed data access object whose database name is
 * the instance's tag value. onInit must run before the query, save and delete methods, because it
 * creates the store those methods forward to. Save and delete return true no matter what the store
 * does. The schema hooks build a separate table object with an empty name only to run its create
 * and upgrade steps on the database they are given.
 */
package app.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.model.ActionEvent;

import java.util.List;

import app.session3.StorageHelper;

import database.DatabaseCallback;

import data.norsatec.SqliteNorsaTecDao;
import data.norsatec.NorsaTecDao;

import repository.AvailableCaseModelBase;

public final class CurrentCaseDatabase extends AvailableCaseModelBase implements DatabaseCallback {
    /**
     * Null until onInit runs, so calling the case methods earlier throws a NullPointerException.
     */
    private NorsaTecDao store;

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A throwaway table object with an empty name is used only for its upgrade logic on the
        // database passed in.
        AvailableCaseTable availableCaseTable = new AvailableCaseTable(StorageHelper.getContext());
        availableCaseTable.onUpgrade(db, oldVersion, newVersion);
    }

    @Override
    public void onOpen() {
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        AvailableCaseTable availableCaseTable = new AvailableCaseTable(StorageHelper.getContext());
        availableCaseTable.onCreate(db);
    }

    @Override
    public boolean deleteCurrentCases(@NonNull List<String> topicIdList) {
        store.deleteTopicCases(topicIdList);
        return true;
    }

    @Override
    public boolean onInit() {
        // The tag's value becomes the table object's database name before the base initialisation
        // runs.
        store = new AvailableCaseTable(getContext(), getTag().getValue());
        return super.onInit();
    }

    @Nullable
    @Override
    public ActionEvent getCurrentCase(@NonNull String topicId) {
        return store.getNorsaTec(topicId);
    }

    @Override
    public boolean saveCurrentCases(@NonNull List<ActionEvent> currentCaseList) {
        store.replaceTopicCases(currentCaseList);
        return true;
    }

    /**
     * Table object for AVAILABLE_TOPIC_CASE, whose database name is the router ID it was built
     * with.
     */
    static class AvailableCaseTable extends SqliteNorsaTecDao {
        @NonNull
        private final String routerName;

        AvailableCaseTable(@NonNull Context context) {
            super(context);
            // An empty name is enough here, because this constructor serves only the create and
            // upgrade hooks, which work on a database handed to them.
            routerName = "";
        }

        AvailableCaseTable(@NonNull Context context, @NonNull String routerId) {
            super(context);
            routerName = routerId;
        }

        @Override
        @NonNull
        public String getDatabaseName() {
            return routerName;
        }

        @NonNull
        @Override
        public String getTableName() {
            // Fixed table name that is the same for every instance, whatever its database name.
            return "AVAILABLE_TOPIC_CASE";
        }

        @Override
        public boolean isVariationRequired() {
            return false;
        }
    }
}
