package database;

import android.database.sqlite.SQLiteDatabase;

/**
 * Schema callback of one store, handed to {@link DatabaseHelperProvider} with each helper lookup.
 * The provider forwards the database's create, upgrade and open events to it.
 */
public interface DatabaseCallback {

    void onCreate(SQLiteDatabase db);

    void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

    default void onOpen() {
    }
}
