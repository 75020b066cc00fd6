package dk.elvotec.cphairport.data;

import android.content.Context;

import com.j256.ormlite.android.apptools.OpenHelperManager;

/**
 * Database holder. Use it to initialize database app-wide and to get connection to the database across the app.<br>
 * Use {@code obtainDatabase()} to get access to the connection or use {@code getInstance().getDatabase()} to get a pointer.
 */
public final class DatabaseHolder {

    /**
     * One holder for the whole process, created on the first getInstance call.
     */
    private static DatabaseHolder instance;
    private Database database;

    /**
     * Gets instance of the {@link DatabaseHolder}
     * @return DatabaseHolder
     */
    public static DatabaseHolder getInstance() {
        if (instance == null) {
            instance = new DatabaseHolder();
        }

        return instance;
    }

    /**
     * Gets the database of the shared holder
     * @return Database instance
     */
    public static Database obtainDatabase() {
        return getInstance().getDatabase();
    }

    /**
     * Returns null until initialize has run. QueryTask checks for that null.
     */
    public final Database getDatabase() {
        return database;
    }

    /**
     * Initializes the database
     * @param context Context
     */
    public void initialize(final Context context) {
        // Later calls keep the first Database, so only the context passed on the first call is
        // used.
        if (database == null) {
            database = OpenHelperManager.getHelper(context, Database.class);
        }
    }

    private DatabaseHolder() {
    }
}
