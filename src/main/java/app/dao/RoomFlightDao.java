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
            public String e() {
                // With OR ABORT, a row that breaks a unique constraint makes the insert fail
                // instead of overwriting the stored row.
                return "INSERT OR ABORT INTO `FlightInfo` (`flightId`,`dismissedReturnFlight`) VALUES (?,?)";
            }

            @Override
            public void i(SupportSQLiteStatement stmt, FlightInfo value) {
                if (value.getFlightId() == null) {
                    stmt.X0(1);
                } else {
                    stmt.w(1, value.getFlightId());
                }
                final int _tmp;
                // Stored as 1 or 0, and any non-zero value reads back as true.
                _tmp = value.isDismissedReturnFlight() ? 1 : 0;
                stmt.e0(2, _tmp);
            }
        };
        this.__preparedStmtOfDeleteFlight = new SharedSQLiteStatement(__db) {
            @Override
            public String e() {
                // Using IS instead of = lets a null flightId match rows whose flightId is NULL,
                // because = NULL never matches anything.
                final String _query = "DELETE FROM FlightInfo WHERE flightId IS ?";
                return _query;
            }
        };
    }

    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    @Override
    public Completable deleteFlight(final String flightId) {
        return Completable.p(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteFlight.b();
                int _argIndex = 1;
                if (flightId == null) {
                    _stmt.X0(_argIndex);
                } else {
                    _stmt.w(_argIndex, flightId);
                }
                __db.e();
                // z() is reached only if F() returns. The finally block calls i() and h(_stmt) on
                // success and on failure alike.
                try {
                    _stmt.F();
                    __db.z();
                    return null;
                } finally {
                    __db.i();
                    __preparedStmtOfDeleteFlight.h(_stmt);
                }
            }
        });
    }

    @Override
    public Completable insertFlight(final FlightInfo flightInfo) {
        return Completable.p(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                // As in deleteFlight, z() runs only after j() returns, and i() runs either way.
                __db.e();
                try {
                    __insertAdapterOfFlightInfo.j(flightInfo);
                    __db.z();
                    return null;
                } finally {
                    __db.i();
                }
            }
        });
    }

    @Override
    public Maybe<FlightInfo> observeFlight(final String flightId) {
        // This uses the same IS comparison as the delete, so a null id can be observed too.
        final String _sql = "SELECT * FROM FlightInfo WHERE flightId IS ?";
        // The id is bound once here, so every run of the callable queries the same id. The
        // statement goes to f() only when the callable itself is finalized.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.c(_sql, 1);
        int _argIndex = 1;
        if (flightId == null) {
            _statement.X0(_argIndex);
        } else {
            _statement.w(_argIndex, flightId);
        }
        return Maybe.k(new Callable<FlightInfo>() {
            @Override
            public FlightInfo call() throws Exception {
                final Cursor _cursor = DBUtil.b(__db, _statement, false, null);
                try {
                    final int _cursorIndexOfFlightId = CursorUtil.e(_cursor, "flightId");
                    final int _cursorIndexOfDismissedReturnFlight = CursorUtil.e(_cursor, "dismissedReturnFlight");
                    final FlightInfo _result;
                    // Only the first matching row is read, and no match yields null.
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
                _statement.f();
            }
        });
    }
}
