package app.dao;

import android.database.Cursor;

import d1.n_2;

import dk.elvotec.cphairport.model.flights.FlightInfo;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import ob.b_2;
import ob.m_2;

import z0.a0_2;
import z0.h_2;
import z0.t_2;
import z0.w_2;

public final class RoomFlightDao implements FlightDao {

    private final t_2 __db;

    private final h_2<FlightInfo> __insertAdapterOfFlightInfo;

    private final a0_2 __preparedStmtOfDeleteFlight;

    public RoomFlightDao(final t_2 __db) {
        this.__db = __db;
        this.__insertAdapterOfFlightInfo = new h_2<FlightInfo>(__db) {
            @Override
            public String e() {
                // With OR ABORT, a row that breaks a unique constraint makes the insert fail
                // instead of overwriting the stored row.
                return "INSERT OR ABORT INTO `FlightInfo` (`flightId`,`dismissedReturnFlight`) VALUES (?,?)";
            }

            @Override
            public void i(n_2 stmt, FlightInfo value) {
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
        this.__preparedStmtOfDeleteFlight = new a0_2(__db) {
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
    public b_2 deleteFlight(final String flightId) {
        return b_2.p(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                final n_2 _stmt = __preparedStmtOfDeleteFlight.b();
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
    public b_2 insertFlight(final FlightInfo flightInfo) {
        return b_2.p(new Callable<Void>() {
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
    public m_2<FlightInfo> observeFlight(final String flightId) {
        // This uses the same IS comparison as the delete, so a null id can be observed too.
        final String _sql = "SELECT * FROM FlightInfo WHERE flightId IS ?";
        // The id is bound once here, so every run of the callable queries the same id. The
        // statement goes to f() only when the callable itself is finalized.
        final w_2 _statement = w_2.c(_sql, 1);
        int _argIndex = 1;
        if (flightId == null) {
            _statement.X0(_argIndex);
        } else {
            _statement.w(_argIndex, flightId);
        }
        return m_2.k(new Callable<FlightInfo>() {
            @Override
            public FlightInfo call() throws Exception {
                final Cursor _cursor = b1.b_2.b(__db, _statement, false, null);
                try {
                    final int _cursorIndexOfFlightId = b1.a_2.e(_cursor, "flightId");
                    final int _cursorIndexOfDismissedReturnFlight = b1.a_2.e(_cursor, "dismissedReturnFlight");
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
