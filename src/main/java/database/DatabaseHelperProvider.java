package database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Hands out one SQLiteOpenHelper per database: the shared one for an empty router id and one per
 * account router id. Every store that asks for a helper is registered as a callback of that
 * database; a store registered after the database was opened gets the create (and upgrade) steps
 * it missed at once.
 */
public final class DatabaseHelperProvider {

    static final int DATABASE_VERSION = 6;

    private static final DatabaseHelperProvider INSTANCE = new DatabaseHelperProvider();

    private final Map<String, Helper> helpers = new HashMap<>();

    private Context appContext;

    public static DatabaseHelperProvider getInstance() {
        return INSTANCE;
    }

    @NonNull
    public synchronized SQLiteOpenHelper getHelper(@NonNull Context context,
                                                   @NonNull DatabaseCallback callback,
                                                   String routerId) {
        // Helpers belong to one application context; a new one starts a new set.
        if (context.getApplicationContext() != appContext) {
            for (Helper old : helpers.values()) {
                old.close();
            }
            helpers.clear();
            appContext = context.getApplicationContext();
        }
        String name = TextUtils.isEmpty(routerId) ? "autopilot.db" : "autopilot_" + routerId + ".db";
        Helper helper = helpers.get(name);
        if (helper == null) {
            helper = new Helper(appContext, name);
            helpers.put(name, helper);
        }
        helper.register(callback);
        return helper;
    }

    private static final class Helper extends SQLiteOpenHelper {
        // One callback per store class: later instances of a store share its schema.
        private final Map<Class<?>, DatabaseCallback> callbacks = new LinkedHashMap<>();
        private boolean opened;
        private int upgradedFrom;

        Helper(Context context, String name) {
            super(context, name, null, DATABASE_VERSION);
        }

        synchronized void register(DatabaseCallback callback) {
            if (callbacks.containsKey(callback.getClass())) {
                return;
            }
            callbacks.put(callback.getClass(), callback);
            if (opened) {
                SQLiteDatabase db = getWritableDatabase();
                if (upgradedFrom > 0) {
                    callback.onUpgrade(db, upgradedFrom, DATABASE_VERSION);
                }
                callback.onCreate(db);
            }
        }

        @Override
        public synchronized void onCreate(SQLiteDatabase db) {
            for (DatabaseCallback callback : callbacks.values()) {
                callback.onCreate(db);
            }
        }

        /**
         * Tables that a store adds in a newer version have no upgrade step, so each store's create
         * step (CREATE TABLE IF NOT EXISTS) follows its upgrade step.
         */
        @Override
        public synchronized void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            upgradedFrom = oldVersion;
            for (DatabaseCallback callback : callbacks.values()) {
                callback.onUpgrade(db, oldVersion, newVersion);
                callback.onCreate(db);
            }
        }

        @Override
        public synchronized void onOpen(SQLiteDatabase db) {
            opened = true;
            for (DatabaseCallback callback : callbacks.values()) {
                callback.onOpen();
            }
        }
    }
}
