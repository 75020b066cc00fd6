/*
 * Implements FlightDao over a Room database table FlightInfo with the columns flightId and
 * dismissedReturnFlight. Each method returns a Completable or Maybe whose database work runs only
 * when it is subscribed; insert and delete run inside a transaction. Inserts go through a prepared
 * insertion adapter and deletes through a shared statement reused across calls. The read binds its
 * query when observeFlight is called and maps at most one row back to a FlightInfo.
 */
package app.dao;


import androidx.room.util.DBUtil;
import androidx.room.util.CursorUtil;
import android.database.Cursor;

import androidx.sqlite.db.SupportSQLiteStatement;

import dk.elvotec.cphairport.model.flights.FlightInfo;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import io.reactivex.Completable;
import io.reactivex.Maybe;

import androidx.room.SharedSQLiteStatement;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;

public final class RoomFlightDao implements FlightDao {

    private final RoomDatabase __db;

    private final EntityInsertionAdapter<FlightInfo> __insertAdapterOfFlightInfo;

    private final SharedSQLiteStatement __preparedStmtOfDeleteFlight;

    public RoomFlightDao(final RoomDatabase __db) {
        this.__db = __db;
        this.__insertAdapterOfFlightInfo = new EntityInsertionAdapter<FlightInfo>(__db) {
            @Override
            public String createQuery() {
                // OR ABORT makes a constraint conflict fail the insert, so the Completable signals
                // an error instead of overwriting the existing row.
                return "INSERT OR ABORT INTO `FlightInfo` (`flightId`,`dismissedReturnFlight`) VALUES (?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, FlightInfo value) {
                if (value.getFlightId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getFlightId());
                }
                final int _tmp;
                // The boolean is stored as 1 or 0, and observeFlight turns any nonzero value back
                // into true.
                _tmp = value.isDismissedReturnFlight() ? 1 : 0;
                stmt.bindLong(2, _tmp);
            }
        };
        this.__preparedStmtOfDeleteFlight = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // IS instead of = lets a null flightId match rows whose flightId is null; with = a
                // null argument would match nothing.
                final String _query = "DELETE FROM FlightInfo WHERE flightId IS ?";
                return _query;
            }
        };
    }

    /**
     * No type converters are needed because both columns are a string and a boolean stored as an
     * integer.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    @Override
    public Completable deleteFlight(final String flightId) {
        return Completable.fromCallable(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                // The shared statement is acquired per call and released in the finally block, so
                // it is returned even if the delete throws.
                final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteFlight.acquire();
                int _argIndex = 1;
                if (flightId == null) {
                    _stmt.bindNull(_argIndex);
                } else {
                    _stmt.bindString(_argIndex, flightId);
                }
                // If executeUpdateDelete throws, setTransactionSuccessful is skipped and
                // endTransaction rolls the delete back.
                __db.beginTransaction();
                try {
                    _stmt.executeUpdateDelete();
                    __db.setTransactionSuccessful();
                    return null;
                } finally {
                    __db.endTransaction();
                    __preparedStmtOfDeleteFlight.release(_stmt);
                }
            }
        });
    }

    @Override
    public Completable insertFlight(final FlightInfo flightInfo) {
        return Completable.fromCallable(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                __db.beginTransaction();
                try {
                    // Runs inside the transaction, so a failing insert is rolled back and its
                    // exception becomes the Completable's error.
                    __insertAdapterOfFlightInfo.insert(flightInfo);
                    __db.setTransactionSuccessful();
                    return null;
                } finally {
                    __db.endTransaction();
                }
            }
        });
    }

    @Override
    public Maybe<FlightInfo> observeFlight(final String flightId) {
        final String _sql = "SELECT * FROM FlightInfo WHERE flightId IS ?";
        // The argument is bound now, at the observeFlight call, so every subscription to the
        // returned Maybe queries the same flight id.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (flightId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, flightId);
        }
        return Maybe.fromCallable(new Callable<FlightInfo>() {
            @Override
            public FlightInfo call() throws Exception {
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    final int _cursorIndexOfFlightId = CursorUtil.getColumnIndexOrThrow(_cursor, "flightId");
                    final int _cursorIndexOfDismissedReturnFlight = CursorUtil.getColumnIndexOrThrow(_cursor, "dismissedReturnFlight");
                    final FlightInfo _result;
                    // Only the first row is read. With no row the result is null, which makes the
                    // Maybe complete empty instead of emitting.
                    if (_cursor.moveToFirst()) {
                        final String _tmpFlightId;
                        if (_cursor.isNull(_cursorIndexOfFlightId)) {
                            _tmpFlightId = null;
                        } else {
                            _tmpFlightId = _cursor.getString(_cursorIndexOfFlightId);
                        }
                        final boolean _tmpDismissedReturnFlight;
                        final int _tmp;
                        _tmp = _cursor.getInt(_cursorIndexOfDismissedReturnFlight);
                        // Any nonzero stored value reads back as true, matching the 1 or 0 written
                        // on insert.
                        _tmpDismissedReturnFlight = _tmp != 0;
                        _result = new FlightInfo(_tmpFlightId,_tmpDismissedReturnFlight);
                    } else {
                        _result = null;
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                // The pooled query is released only when the callable is garbage collected, so it
                // stays usable for repeated subscriptions until then.
                _statement.release();
            }
        });
    }
}
