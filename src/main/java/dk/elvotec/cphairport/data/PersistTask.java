package dk.elvotec.cphairport.data;

import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import timber.log.Timber;

import java.sql.SQLException;

/**
 * Persist task is used for application to persist data to the database
 * @param <T> Type of an object, that this task persists
 */
public abstract class PersistTask<T> extends AsyncTask<T, Void, Boolean> {

    private final PersistCallback callback;

    /**
     * Creates new instance of the {@link PersistTask}
     * @param callback Callback, which triggers when task is done persisting
     */
    public PersistTask(final PersistCallback callback) {
        this.callback = callback;
    }

    /**
     * Only params[0] is persisted, and any further arguments are ignored. A missing or null first
     * argument skips persist and the task reports false.
     */
    @SafeVarargs
    @Override
    protected final Boolean doInBackground(T... params) {
        long startTime = System.currentTimeMillis();
        if (params.length > 0 && params[0] != null) {
            Timber.d("Persisting (%s)...", getClass().getSimpleName());
            try {
                Database database = DatabaseHolder.obtainDatabase();
                // The task's result is whatever persist returns. Any exception from persist or
                // from opening the database is caught, and the task then reports false.
                return persist(params[0], database, database.getWritableDatabase());

            } catch(final Exception e) {
                Timber.e(e);

            } finally {
                long seconds = System.currentTimeMillis() - startTime;
                Timber.d("Persist task complete (%s) Time spent: %d ms.", getClass().getSimpleName(), seconds);
            }
        }

        Timber.e("Persist failed (%s)", getClass().getSimpleName());

        return false;
    }

    protected abstract boolean persist(final T value, final Database database, final SQLiteDatabase sqlDatabase) throws Exception;

    /**
     * Runs on the main thread once doInBackground is done. The callback may be null, and then the
     * result is dropped.
     */
    @Override
    protected void onPostExecute(final Boolean result) {
        if (callback != null) {
            callback.onPersisted(result);
        }
    }

    public interface PersistCallback {
        void onPersisted(boolean result);
    }
}
