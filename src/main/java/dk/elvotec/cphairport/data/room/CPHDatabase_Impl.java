package dk.elvotec.cphairport.data.room;

import d1.j_2;
import d1.k_2;

import app.dao.FlightDao;
import app.dao.ParkingBookingDao;
import app.dao.RoomFlightDao;
import app.dao.RoomParkingBookingDao;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import z0.n_2;
import z0.t_2;
import z0.v_2;

/**
 * Concrete database. Each DAO is built on first request, at most once per instance.
 */
public final class CPHDatabase_Impl extends CPHDatabase {

    /**
     * volatile is needed so a thread that sees a non-null DAO outside the lock also sees it fully
     * built.
     */
    private volatile ParkingBookingDao parkingDao;

    private volatile FlightDao flightDao;

    @Override
    public FlightDao getFlightDao() {
        // Lock-free fast path. The check is repeated inside the lock, so two racing threads still
        // build only one RoomFlightDao.
        if (flightDao != null) {
            return flightDao;
        } else {
            synchronized(this) {
                if(flightDao == null) {
                    flightDao = new RoomFlightDao(this);
                }
                return flightDao;
            }
        }
    }

    @Override
    public ParkingBookingDao getParkingDao() {
        // Same double-checked pattern as getFlightDao, for the parking DAO.
        if (parkingDao != null) {
            return parkingDao;
        } else {
            synchronized(this) {
                if(parkingDao == null) {
                    parkingDao = new RoomParkingBookingDao(this);
                }
                return parkingDao;
            }
        }
    }

    @Override
    protected n_2 g() {
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        // Names both tables, with no shadow tables or views declared. The names must match the
        // tables created in a below.
        return new n_2(this, _shadowTablesMap, _viewTables, "ParkingBookingDetails", "FlightInfo");
    }

    @Override
    protected k_2 h(z0.f_2 configuration) {
        final v_2 openHelper = new v_2(configuration,
            new v_2.b_2(4) {
                @Override
                public void a(j_2 _db) {
                    // Version-4 shape of ParkingBookingDetails: 25 columns, with guid as the only
                    // NOT NULL column and the primary key. Keep it in step with the column map in
                    // g and with the migration steps.
                    _db.v("CREATE TABLE IF NOT EXISTS `ParkingBookingDetails` (`guid` TEXT NOT NULL, `booking_id` INTEGER, `booking_reference` TEXT, `booking_price` REAL, `booking_qrCode` TEXT, `booking_cancellationReason` TEXT, `booking_arrivalDate` INTEGER, `booking_departureDate` INTEGER, `booking_lastActionDate` INTEGER, `booking_email` TEXT, `booking_vehicleRegistrationNumber` TEXT, `product_id` INTEGER, `product_name` TEXT, `product_productColor` TEXT, `product_productValet` INTEGER, `product_calloutBanner` TEXT, `carPark_id` INTEGER, `carPark_name` TEXT, `carPark_latitude` REAL, `carPark_longitude` REAL, `parking_amount` INTEGER, `parking_originalAmount` INTEGER, `parking_originalPrice` INTEGER, `parking_promotionDiscount` INTEGER, `parking_totalPrice` INTEGER, PRIMARY KEY(`guid`))");
                    _db.v("CREATE TABLE IF NOT EXISTS `FlightInfo` (`flightId` TEXT NOT NULL, `dismissedReturnFlight` INTEGER NOT NULL, PRIMARY KEY(`flightId`))");
                    _db.v("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                    // The identity string stored here must equal the first string passed to v_2
                    // below. INSERT OR REPLACE keeps a single row for this id.
                    _db.v("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'd8e1a5e2437b00b9916eb870903bbccf')");
                }

                @Override
                public void b(j_2 _db) {
                    // Drops both entity tables, then calls b on every callback in h in list order.
                    // A null h means there are no callbacks.
                    _db.v("DROP TABLE IF EXISTS `ParkingBookingDetails`");
                    _db.v("DROP TABLE IF EXISTS `FlightInfo`");
                    if (CPHDatabase_Impl.this.h != null) {
                        int _size = CPHDatabase_Impl.this.h.size();
                        for (int _i = 0; _i < _size; _i++) {
                            ((t_2.b_2) CPHDatabase_Impl.this.h.get(_i)).b(_db);
                        }
                    }
                }

                @Override
                public void c(j_2 _db) {
                    if (CPHDatabase_Impl.this.h != null) {
                        int _size = CPHDatabase_Impl.this.h.size();
                        for (int _i = 0; _i < _size; _i++) {
                            ((t_2.b_2) CPHDatabase_Impl.this.h.get(_i)).a(_db);
                        }
                    }
                }

                @Override
                public void d(j_2 _db) {
                    // Stores the open handle in field a, then calls u, then calls c on every
                    // callback in h.
                    CPHDatabase_Impl.this.a = _db;
                    CPHDatabase_Impl.this.u(_db);
                    if (CPHDatabase_Impl.this.h != null) {
                        int _size = CPHDatabase_Impl.this.h.size();
                        for (int _i = 0; _i < _size; _i++) {
                            ((t_2.b_2) CPHDatabase_Impl.this.h.get(_i)).c(_db);
                        }
                    }
                }

                @Override
                public void e(j_2 _db) {
                }

                @Override
                public void f(j_2 _db) {
                    b1.b_2.a(_db);
                }

                @Override
                public v_2.c_2 g(j_2 _db) {
                    // Expected shape of ParkingBookingDetails. The capacity of 25 equals the
                    // column count. Name, type and the flags must all match the table on disk. For
                    // example, a migration adding parking_amount as TEXT instead of INTEGER makes
                    // this check fail.
                    final HashMap<String, b1.d_2.a_2> _columnsParkingBookingDetails = new HashMap<String, b1.d_2.a_2>(25);
                    // guid is the only column with true and 1 here, as it is the only NOT NULL
                    // column and the primary key in the create statement.
                    _columnsParkingBookingDetails.put("guid", new b1.d_2.a_2("guid", "TEXT", true, 1, null, 1));
                    _columnsParkingBookingDetails.put("booking_id", new b1.d_2.a_2("booking_id", "INTEGER", false, 0, null, 1));
                    _columnsParkingBookingDetails.put("booking_reference", new b1.d_2.a_2("booking_reference", "TEXT", false, 0, null, 1));
                    _columnsParkingBookingDetails.put("booking_price", new b1.d_2.a_2("booking_price", "REAL", false, 0, null, 1));
                    _columnsParkingBookingDetails.put("booking_qrCode", new b1.d_2.a_2("booking_qrCode", "TEXT", false, 0, null, 1));
                    _columnsParkingBookingDetails.put("booking_cancellationReason", new b1.d_2.a_2("booking_cancellationReason", "TEXT", false, 0, null, 1));
                    _columnsParkingBookingDetails.put("booking_arrivalDate", new b1.d_2.a_2("booking_arrivalDate", "INTEGER", false, 0, null, 1));
                    _columnsParkingBookingDetails.put("booking_departureDate", new b1.d_2.a_2("booking_departureDate", "INTEGER", false, 0, null, 1));
                    _columnsParkingBookingDetails.put("booking_lastActionDate", new b1.d_2.a_2("booking_lastActionDate", "INTEGER", false, 0, null, 1));
                    _columnsParkingBookingDetails.put("booking_email", new b1.d_2.a_2("booking_email", "TEXT", false, 0, null, 1));
                    _columnsParkingBookingDetails.put("booking_vehicleRegistrationNumber", new b1.d_2.a_2("booking_vehicleRegistrationNumber", "TEXT", false, 0, null, 1));
                    _columnsParkingBookingDetails.put("product_id", new b1.d_2.a_2("product_id", "INTEGER", false, 0, null, 1));
                    _columnsParkingBookingDetails.put("product_name", new b1.d_2.a_2("product_name", "TEXT", false, 0, null, 1));
                    _columnsParkingBookingDetails.put("product_productColor", new b1.d_2.a_2("product_productColor", "TEXT", false, 0, null, 1));
                    _columnsParkingBookingDetails.put("product_productValet", new b1.d_2.a_2("product_productValet", "INTEGER", false, 0, null, 1));
                    _columnsParkingBookingDetails.put("product_calloutBanner", new b1.d_2.a_2("product_calloutBanner", "TEXT", false, 0, null, 1));
                    _columnsParkingBookingDetails.put("carPark_id", new b1.d_2.a_2("carPark_id", "INTEGER", false, 0, null, 1));
                    _columnsParkingBookingDetails.put("carPark_name", new b1.d_2.a_2("carPark_name", "TEXT", false, 0, null, 1));
                    _columnsParkingBookingDetails.put("carPark_latitude", new b1.d_2.a_2("carPark_latitude", "REAL", false, 0, null, 1));
                    _columnsParkingBookingDetails.put("carPark_longitude", new b1.d_2.a_2("carPark_longitude", "REAL", false, 0, null, 1));
                    _columnsParkingBookingDetails.put("parking_amount", new b1.d_2.a_2("parking_amount", "INTEGER", false, 0, null, 1));
                    _columnsParkingBookingDetails.put("parking_originalAmount", new b1.d_2.a_2("parking_originalAmount", "INTEGER", false, 0, null, 1));
                    _columnsParkingBookingDetails.put("parking_originalPrice", new b1.d_2.a_2("parking_originalPrice", "INTEGER", false, 0, null, 1));
                    _columnsParkingBookingDetails.put("parking_promotionDiscount", new b1.d_2.a_2("parking_promotionDiscount", "INTEGER", false, 0, null, 1));
                    _columnsParkingBookingDetails.put("parking_totalPrice", new b1.d_2.a_2("parking_totalPrice", "INTEGER", false, 0, null, 1));
                    final HashSet<b1.d_2.c_2> _foreignKeysParkingBookingDetails = new HashSet<b1.d_2.c_2>(0);
                    final HashSet<b1.d_2.e_2> _indicesParkingBookingDetails = new HashSet<b1.d_2.e_2>(0);
                    final b1.d_2 _infoParkingBookingDetails = new b1.d_2("ParkingBookingDetails", _columnsParkingBookingDetails, _foreignKeysParkingBookingDetails, _indicesParkingBookingDetails);
                    final b1.d_2 _existingParkingBookingDetails = b1.d_2.a(_db, "ParkingBookingDetails");
                    // Returns at the first mismatched table with both descriptions, so FlightInfo
                    // is not checked when this one fails.
                    if (!_infoParkingBookingDetails.equals(_existingParkingBookingDetails)) {
                        return new v_2.c_2(false, "ParkingBookingDetails(dk.elvotec.cphairport.model.parking.ParkingBookingDetails).\n"
                                + " Expected:\n" + _infoParkingBookingDetails + "\n"
                                + " Found:\n" + _existingParkingBookingDetails);
                    }
                    final HashMap<String, b1.d_2.a_2> _columnsFlightInfo = new HashMap<String, b1.d_2.a_2>(2);
                    _columnsFlightInfo.put("flightId", new b1.d_2.a_2("flightId", "TEXT", true, 1, null, 1));
                    // true with 0 follows the create statement: dismissedReturnFlight is NOT NULL
                    // but not part of the key.
                    _columnsFlightInfo.put("dismissedReturnFlight", new b1.d_2.a_2("dismissedReturnFlight", "INTEGER", true, 0, null, 1));
                    final HashSet<b1.d_2.c_2> _foreignKeysFlightInfo = new HashSet<b1.d_2.c_2>(0);
                    final HashSet<b1.d_2.e_2> _indicesFlightInfo = new HashSet<b1.d_2.e_2>(0);
                    final b1.d_2 _infoFlightInfo = new b1.d_2("FlightInfo", _columnsFlightInfo, _foreignKeysFlightInfo, _indicesFlightInfo);
                    final b1.d_2 _existingFlightInfo = b1.d_2.a(_db, "FlightInfo");
                    if (!_infoFlightInfo.equals(_existingFlightInfo)) {
                        return new v_2.c_2(false, "FlightInfo(dk.elvotec.cphairport.model.flights.FlightInfo).\n"
                                + " Expected:\n" + _infoFlightInfo + "\n"
                                + " Found:\n" + _existingFlightInfo);
                    }
                    // Reached only when both tables match exactly.
                    return new v_2.c_2(true, null);
                }
            }, "d8e1a5e2437b00b9916eb870903bbccf", "512b6d7113a007881d9d4cb9718250bb");
        final k_2.b_2 _sqliteConfig = k_2.b_2.a(configuration.a).c(configuration.b).b(openHelper).a();
        return configuration.c.a(_sqliteConfig);
    }

    @Override
    public List<a1.a_2> j(Map<Class<Object>, Object> autoMigrationSpecs) {
        // No automatic migration steps. Every step comes from the list in CPHDatabase.
        return Arrays.asList();
    }

    @Override
    public Set<Class<Object>> o() {
        final HashSet<Class<Object>> _autoMigrationSpecsSet = new HashSet<Class<Object>>();
        return _autoMigrationSpecsSet;
    }

    @Override
    protected Map<Class<?>, List<Class<?>>> p() {
        // Keyed by DAO interface. Each value is what RoomParkingBookingDao or RoomFlightDao
        // returns from getEntityClasses.
        final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
        _typeConvertersMap.put(ParkingBookingDao.class, RoomParkingBookingDao.getEntityClasses());
        _typeConvertersMap.put(FlightDao.class, RoomFlightDao.getEntityClasses());
        return _typeConvertersMap;
    }
}
