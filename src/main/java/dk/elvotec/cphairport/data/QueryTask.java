package dk.elvotec.cphairport.data;

import android.os.AsyncTask;

import com.j256.ormlite.dao.Dao;

import timber.log.Timber;

import java.sql.SQLException;
import java.util.List;

/**
 * Query task is the task, used to query data from the database.
 * @param <T> Type of an object, that is stored inside the "dao"
 * @param <I> Type of the key of the "dao"
 */
public abstract class QueryTask<T, I> extends AsyncTask<Void, Void, List<T>> {

    private final Class<T> mClass;
    private QueryCallback<T> mCallback;
    private QueryPeek<T> mPeek;

    /**
     * Creates new instance of the {@link QueryTask}
     * @param daoClass Class, which represents type of an {@code Dao} of the {@code T}
     * @param callback Callback, which returns data queried by {@link QueryTask}
     */
    public QueryTask(final Class<T> daoClass, final QueryCallback<T> callback) {
        this.mClass = daoClass;
        this.mCallback = callback;
    }

    /**
     * Sets an action that sees the results before the callback does
     * @param peek Action to perform
     * @return {@code this}
     */
    public QueryTask<T, I> peek(final QueryPeek<T> peek) {
        this.mPeek = peek;
        return this;
    }

    /**
     * Returns null when there is no Database, no DAO, or a SQLException. An empty list means the
     * query ran and matched nothing. Other exception types are not caught here.
     */
    @Override
    protected List<T> doInBackground(final Void... voids) {
        Timber.d("Querying %s...", mClass.getSimpleName());
        long startTime = System.currentTimeMillis();
        List<T> result = null;
        try {
            Database helper = DatabaseHolder.obtainDatabase();
            if (helper != null) {
                Dao<T, I> dao = helper.getDao(mClass);
                if (dao != null) {
                    result = query(dao);
                }
            }
        } catch (final SQLException e) {
            Timber.e(e);
        }

        // Timing is logged only when a list came back.
        if (result != null) {
            Timber.d("Found %d results (%s). Time spent: %d ms", result.size(), mClass.getSimpleName(), System.currentTimeMillis() - startTime);
        }

        return result;
    }

    /**
     * The callback must be non-null, because it is called without a check. A null result goes to
     * onFailure, and any list, even an empty one, goes to onSuccess. A cancelled task calls
     * neither.
     */
    @Override
    protected void onPostExecute(final List<T> result) {
        if (!isCancelled()) {
            if (result != null) {
                if (mPeek != null) {
                    mPeek.onPeek(result);
                }
                mCallback.onSuccess(result);
            } else {
                mCallback.onFailure();
            }
        }

        // An AsyncTask runs once, so the callback is not needed again. Clearing it releases the
        // reference.
        mCallback = null;
        mPeek = null;
    }

    /**
     * Runs on the background thread. Throwing SQLException leads to onFailure.
     */
    protected abstract List<T> query(Dao<T, I> dao) throws SQLException;

    public interface QueryCallback<T> {
        void onSuccess(List<T> results);
        void onFailure();
    }

    public interface QueryPeek<T> {
        void onPeek(List<T> data);
    }
}
