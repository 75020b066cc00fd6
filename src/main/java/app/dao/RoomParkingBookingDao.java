/*
 * Stores and reads ParkingBookingDetails in one flat table, where the nested booking, product, car
 * park and parking objects are spread over prefixed columns. Insert binds 25 columns in a fixed
 * order, writing nulls for every column of a missing nested object, and runs in a transaction;
 * DateTime values pass through DateTimeConverter as Long. The read rebuilds each row, treating a
 * nested object as absent only when all of its columns are null. Both methods return deferred Rx
 * types whose database work runs on subscription.
 */
package app.dao;


import androidx.room.util.DBUtil;
import androidx.room.util.CursorUtil;
import android.database.Cursor;

import converter.DateTimeConverter;

import androidx.sqlite.db.SupportSQLiteStatement;

import dk.elvotec.cphairport.model.parking.Parking;
import dk.elvotec.cphairport.model.parking.ParkingBooking;
import dk.elvotec.cphairport.model.parking.ParkingBookingDetails;
import dk.elvotec.cphairport.model.parking.ParkingCarPark;
import dk.elvotec.cphairport.model.parking.ParkingProduct;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import io.reactivex.Completable;
import io.reactivex.Single;

import org.joda.time.DateTime;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;

public final class RoomParkingBookingDao implements ParkingBookingDao {
    private final RoomDatabase __db;

    private final EntityInsertionAdapter<ParkingBookingDetails> __insertAdapterOfParkingBookingDetails;

    /**
     * One converter is shared by insert and read; a null Long from toLong is bound as SQL NULL,
     * and a NULL column is passed to fromLong as null.
     */
    private final DateTimeConverter __dateTimeConverter = new DateTimeConverter();

    public RoomParkingBookingDao(final RoomDatabase __db) {
        this.__db = __db;
        this.__insertAdapterOfParkingBookingDetails = new EntityInsertionAdapter<ParkingBookingDetails>(__db) {
            @Override
            public String createQuery() {
                // OR REPLACE makes an insert that conflicts with an existing row's unique
                // constraint overwrite that row instead of failing. The column order here fixes
                // the bind indices 1 to 25 used below, so a column added or moved must be changed
                // in both places.
                return "INSERT OR REPLACE INTO `ParkingBookingDetails` (`guid`,`booking_id`,`booking_reference`,`booking_price`,`booking_qrCode`,`booking_cancellationReason`,`booking_arrivalDate`,`booking_departureDate`,`booking_lastActionDate`,`booking_email`,`booking_vehicleRegistrationNumber`,`product_id`,`product_name`,`product_productColor`,`product_productValet`,`product_calloutBanner`,`carPark_id`,`carPark_name`,`carPark_latitude`,`carPark_longitude`,`parking_amount`,`parking_originalAmount`,`parking_originalPrice`,`parking_promotionDiscount`,`parking_totalPrice`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, ParkingBookingDetails value) {
                // Index 1 is the guid; indices 2 to 11 are the booking, 12 to 16 the product, 17
                // to 20 the car park and 21 to 25 the parking.
                if (value.getGuid() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getGuid());
                }
                final ParkingBooking _tmpBooking = value.getBooking();
                if (_tmpBooking != null) {
                    // Id and price are bound without null checks, so a present booking always has
                    // a non-null booking_id; that is what lets the read side tell it apart from an
                    // absent booking.
                    stmt.bindLong(2, _tmpBooking.getId());
                    if (_tmpBooking.getReference() == null) {
                        stmt.bindNull(3);
                    } else {
                        stmt.bindString(3, _tmpBooking.getReference());
                    }
                    stmt.bindDouble(4, _tmpBooking.getPrice());
                    if (_tmpBooking.getQrCode() == null) {
                        stmt.bindNull(5);
                    } else {
                        stmt.bindString(5, _tmpBooking.getQrCode());
                    }
                    if (_tmpBooking.getCancellationReason() == null) {
                        stmt.bindNull(6);
                    } else {
                        stmt.bindString(6, _tmpBooking.getCancellationReason());
                    }
                    // Each of the three dates is converted separately, and each may end up NULL on
                    // its own while the rest of the booking is stored.
                    final Long _tmp = __dateTimeConverter.toLong(_tmpBooking.getArrivalDate());
                    if (_tmp == null) {
                        stmt.bindNull(7);
                    } else {
                        stmt.bindLong(7, _tmp);
                    }
                    final Long _tmp_1 = __dateTimeConverter.toLong(_tmpBooking.getDepartureDate());
                    if (_tmp_1 == null) {
                        stmt.bindNull(8);
                    } else {
                        stmt.bindLong(8, _tmp_1);
                    }
                    final Long _tmp_2 = __dateTimeConverter.toLong(_tmpBooking.getLastActionDate());
                    if (_tmp_2 == null) {
                        stmt.bindNull(9);
                    } else {
                        stmt.bindLong(9, _tmp_2);
                    }
                    if (_tmpBooking.getEmail() == null) {
                        stmt.bindNull(10);
                    } else {
                        stmt.bindString(10, _tmpBooking.getEmail());
                    }
                    if (_tmpBooking.getVehicleRegistrationNumber() == null) {
                        stmt.bindNull(11);
                    } else {
                        stmt.bindString(11, _tmpBooking.getVehicleRegistrationNumber());
                    }
                } else {
                    // A null booking writes NULL to all ten booking columns, which is exactly the
                    // case the read side maps back to a null booking.
                    stmt.bindNull(2);
                    stmt.bindNull(3);
                    stmt.bindNull(4);
                    stmt.bindNull(5);
                    stmt.bindNull(6);
                    stmt.bindNull(7);
                    stmt.bindNull(8);
                    stmt.bindNull(9);
                    stmt.bindNull(10);
                    stmt.bindNull(11);
                }
                final ParkingProduct _tmpProduct = value.getProduct();
                if (_tmpProduct != null) {
                    // The product id is always bound when a product exists, so a stored product is
                    // never read back as null.
                    stmt.bindLong(12, _tmpProduct.getId());
                    if (_tmpProduct.getName() == null) {
                        stmt.bindNull(13);
                    } else {
                        stmt.bindString(13, _tmpProduct.getName());
                    }
                    // The dynamic fields are a second nesting level inside the product, stored in
                    // columns 14 to 16.
                    final ParkingProduct.DynamicFields _tmpDynamicFields = _tmpProduct.getDynamicFields();
                    if (_tmpDynamicFields != null) {
                        if (_tmpDynamicFields.getProductColor() == null) {
                            stmt.bindNull(14);
                        } else {
                            stmt.bindString(14, _tmpDynamicFields.getProductColor());
                        }
                        final int _tmp_3;
                        // Valet is stored as 1 or 0; the read side treats any nonzero value as
                        // true.
                        _tmp_3 = _tmpDynamicFields.isProductValet() ? 1 : 0;
                        stmt.bindLong(15, _tmp_3);
                        if (_tmpDynamicFields.getCalloutBanner() == null) {
                            stmt.bindNull(16);
                        } else {
                            stmt.bindString(16, _tmpDynamicFields.getCalloutBanner());
                        }
                    } else {
                        // A product without dynamic fields still stores its id and name; only 14
                        // to 16 are NULL, which the read side turns back into a product with null
                        // dynamic fields.
                        stmt.bindNull(14);
                        stmt.bindNull(15);
                        stmt.bindNull(16);
                    }
                } else {
                    stmt.bindNull(12);
                    stmt.bindNull(13);
                    stmt.bindNull(14);
                    stmt.bindNull(15);
                    stmt.bindNull(16);
                }
                final ParkingCarPark _tmpCarPark = value.getCarPark();
                if (_tmpCarPark != null) {
                    stmt.bindLong(17, _tmpCarPark.getId());
                    if (_tmpCarPark.getName() == null) {
                        stmt.bindNull(18);
                    } else {
                        stmt.bindString(18, _tmpCarPark.getName());
                    }
                    // Latitude and longitude are primitives bound directly, so a present car park
                    // always has non-null coordinates as well as an id.
                    stmt.bindDouble(19, _tmpCarPark.getLatitude());
                    stmt.bindDouble(20, _tmpCarPark.getLongitude());
                } else {
                    stmt.bindNull(17);
                    stmt.bindNull(18);
                    stmt.bindNull(19);
                    stmt.bindNull(20);
                }
                final Parking _tmpParking = value.getParking();
                if (_tmpParking != null) {
                    // Amount and original amount are always bound for a present parking, so it
                    // cannot be read back as null.
                    stmt.bindLong(21, _tmpParking.getAmount());
                    stmt.bindLong(22, _tmpParking.getOriginalAmount());
                    final Parking.ParkingStandardPrice _tmpStandardPrice = _tmpParking.getStandardPrice();
                    if (_tmpStandardPrice != null) {
                        // The three standard price values go to 23 to 25; when the standard price
                        // is null only those are NULL, while 21 and 22 keep the amounts.
                        stmt.bindLong(23, _tmpStandardPrice.getOriginalPrice());
                        stmt.bindLong(24, _tmpStandardPrice.getPromotionDiscount());
                        stmt.bindLong(25, _tmpStandardPrice.getTotalPrice());
                    } else {
                        stmt.bindNull(23);
                        stmt.bindNull(24);
                        stmt.bindNull(25);
                    }
                } else {
                    stmt.bindNull(21);
                    stmt.bindNull(22);
                    stmt.bindNull(23);
                    stmt.bindNull(24);
                    stmt.bindNull(25);
                }
            }
        };
    }

    /**
     * No external type converters are listed; DateTime conversion uses the converter field
     * directly.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    @Override
    public Completable insertParkingBooking(final ParkingBookingDetails parking) {
        return Completable.fromCallable(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                __db.beginTransaction();
                try {
                    // Runs inside the transaction, so a failed insert is rolled back and its
                    // exception becomes the Completable's error.
                    __insertAdapterOfParkingBookingDetails.insert(parking);
                    __db.setTransactionSuccessful();
                    return null;
                } finally {
                    __db.endTransaction();
                }
            }
        });
    }

    @Override
    public Single<List<ParkingBookingDetails>> observeParkingBookings() {
        final String _sql = "SELECT * FROM ParkingBookingDetails";
        // Zero arguments, because the query reads every row without a filter.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        return Single.fromCallable(new Callable<List<ParkingBookingDetails>>() {
            @Override
            public List<ParkingBookingDetails> call() throws Exception {
                // The query runs anew on each subscription, so each subscriber sees the table as
                // it is at that moment.
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    // Column positions are looked up by name, so the table's physical column order
                    // does not matter; a missing column throws and fails the Single.
                    final int _cursorIndexOfGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "guid");
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "booking_id");
                    final int _cursorIndexOfReference = CursorUtil.getColumnIndexOrThrow(_cursor, "booking_reference");
                    final int _cursorIndexOfPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "booking_price");
                    final int _cursorIndexOfQrCode = CursorUtil.getColumnIndexOrThrow(_cursor, "booking_qrCode");
                    final int _cursorIndexOfCancellationReason = CursorUtil.getColumnIndexOrThrow(_cursor, "booking_cancellationReason");
                    final int _cursorIndexOfArrivalDate = CursorUtil.getColumnIndexOrThrow(_cursor, "booking_arrivalDate");
                    final int _cursorIndexOfDepartureDate = CursorUtil.getColumnIndexOrThrow(_cursor, "booking_departureDate");
                    final int _cursorIndexOfLastActionDate = CursorUtil.getColumnIndexOrThrow(_cursor, "booking_lastActionDate");
                    final int _cursorIndexOfEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "booking_email");
                    final int _cursorIndexOfVehicleRegistrationNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "booking_vehicleRegistrationNumber");
                    final int _cursorIndexOfId_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "product_id");
                    final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "product_name");
                    final int _cursorIndexOfProductColor = CursorUtil.getColumnIndexOrThrow(_cursor, "product_productColor");
                    final int _cursorIndexOfProductValet = CursorUtil.getColumnIndexOrThrow(_cursor, "product_productValet");
                    final int _cursorIndexOfCalloutBanner = CursorUtil.getColumnIndexOrThrow(_cursor, "product_calloutBanner");
                    final int _cursorIndexOfId_2 = CursorUtil.getColumnIndexOrThrow(_cursor, "carPark_id");
                    final int _cursorIndexOfName_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "carPark_name");
                    final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "carPark_latitude");
                    final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "carPark_longitude");
                    final int _cursorIndexOfAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "parking_amount");
                    final int _cursorIndexOfOriginalAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "parking_originalAmount");
                    final int _cursorIndexOfOriginalPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "parking_originalPrice");
                    final int _cursorIndexOfPromotionDiscount = CursorUtil.getColumnIndexOrThrow(_cursor, "parking_promotionDiscount");
                    final int _cursorIndexOfTotalPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "parking_totalPrice");
                    // The list is presized to the row count; an empty table gives an empty list,
                    // and the Single still succeeds.
                    final List<ParkingBookingDetails> _result = new ArrayList<ParkingBookingDetails>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final ParkingBookingDetails _item;
                        final String _tmpGuid;
                        if (_cursor.isNull(_cursorIndexOfGuid)) {
                            _tmpGuid = null;
                        } else {
                            _tmpGuid = _cursor.getString(_cursorIndexOfGuid);
                        }
                        final ParkingBooking _tmpBooking;
                        // The booking is treated as absent only when all ten of its columns are
                        // NULL. A booking stored with only its id set, say 7, has a non-null
                        // booking_id and is rebuilt as a ParkingBooking with id 7 and every other
                        // field null.
                        if (_cursor.isNull(_cursorIndexOfId) && _cursor.isNull(_cursorIndexOfReference) && _cursor.isNull(_cursorIndexOfPrice) && _cursor.isNull(_cursorIndexOfQrCode) && _cursor.isNull(_cursorIndexOfCancellationReason) && _cursor.isNull(_cursorIndexOfArrivalDate) && _cursor.isNull(_cursorIndexOfDepartureDate) && _cursor.isNull(_cursorIndexOfLastActionDate) && _cursor.isNull(_cursorIndexOfEmail) && _cursor.isNull(_cursorIndexOfVehicleRegistrationNumber)) {
                            _tmpBooking = null;
                        } else {
                            final int _tmpId;
                            // Id and price are read without null checks, because they are always
                            // written when a booking is present.
                            _tmpId = _cursor.getInt(_cursorIndexOfId);
                            final String _tmpReference;
                            if (_cursor.isNull(_cursorIndexOfReference)) {
                                _tmpReference = null;
                            } else {
                                _tmpReference = _cursor.getString(_cursorIndexOfReference);
                            }
                            final double _tmpPrice;
                            _tmpPrice = _cursor.getDouble(_cursorIndexOfPrice);
                            final String _tmpQrCode;
                            if (_cursor.isNull(_cursorIndexOfQrCode)) {
                                _tmpQrCode = null;
                            } else {
                                _tmpQrCode = _cursor.getString(_cursorIndexOfQrCode);
                            }
                            final String _tmpCancellationReason;
                            if (_cursor.isNull(_cursorIndexOfCancellationReason)) {
                                _tmpCancellationReason = null;
                            } else {
                                _tmpCancellationReason = _cursor.getString(_cursorIndexOfCancellationReason);
                            }
                            final DateTime _tmpArrivalDate;
                            // A NULL date column is passed to the converter as null instead of
                            // being read as a long.
                            _tmpArrivalDate = __dateTimeConverter.fromLong(_cursor.isNull(_cursorIndexOfArrivalDate) ? null : _cursor.getLong(_cursorIndexOfArrivalDate));
                            final DateTime _tmpDepartureDate;
                            _tmpDepartureDate = __dateTimeConverter.fromLong(_cursor.isNull(_cursorIndexOfDepartureDate) ? null : _cursor.getLong(_cursorIndexOfDepartureDate));
                            final DateTime _tmpLastActionDate;
                            _tmpLastActionDate = __dateTimeConverter.fromLong(_cursor.isNull(_cursorIndexOfLastActionDate) ? null : _cursor.getLong(_cursorIndexOfLastActionDate));
                            final String _tmpEmail;
                            if (_cursor.isNull(_cursorIndexOfEmail)) {
                                _tmpEmail = null;
                            } else {
                                _tmpEmail = _cursor.getString(_cursorIndexOfEmail);
                            }
                            final String _tmpVehicleRegistrationNumber;
                            if (_cursor.isNull(_cursorIndexOfVehicleRegistrationNumber)) {
                                _tmpVehicleRegistrationNumber = null;
                            } else {
                                _tmpVehicleRegistrationNumber = _cursor.getString(_cursorIndexOfVehicleRegistrationNumber);
                            }
                            // The constructor takes the vehicle registration number before the
                            // email, the reverse of the column order, so these two arguments must
                            // not be swapped when the constructor changes.
                            _tmpBooking = new ParkingBooking(_tmpId,_tmpReference,_tmpPrice,_tmpQrCode,_tmpCancellationReason,_tmpArrivalDate,_tmpDepartureDate,_tmpLastActionDate,_tmpVehicleRegistrationNumber,_tmpEmail);
                        }
                        final ParkingProduct _tmpProduct;
                        // The product is absent only when all five of its columns, including the
                        // dynamic fields, are NULL.
                        if (_cursor.isNull(_cursorIndexOfId_1) && _cursor.isNull(_cursorIndexOfName) && _cursor.isNull(_cursorIndexOfProductColor) && _cursor.isNull(_cursorIndexOfProductValet) && _cursor.isNull(_cursorIndexOfCalloutBanner)) {
                            _tmpProduct = null;
                        } else {
                            final int _tmpId_1;
                            _tmpId_1 = _cursor.getInt(_cursorIndexOfId_1);
                            final String _tmpName;
                            if (_cursor.isNull(_cursorIndexOfName)) {
                                _tmpName = null;
                            } else {
                                _tmpName = _cursor.getString(_cursorIndexOfName);
                            }
                            final ParkingProduct.DynamicFields _tmpDynamicFields_1;
                            // Mirrors the insert side: a product stored with null dynamic fields
                            // has 14 to 16 NULL, so it comes back with null dynamic fields but its
                            // id and name intact.
                            if (_cursor.isNull(_cursorIndexOfProductColor) && _cursor.isNull(_cursorIndexOfProductValet) && _cursor.isNull(_cursorIndexOfCalloutBanner)) {
                                _tmpDynamicFields_1 = null;
                            } else {
                                final String _tmpProductColor;
                                if (_cursor.isNull(_cursorIndexOfProductColor)) {
                                    _tmpProductColor = null;
                                } else {
                                    _tmpProductColor = _cursor.getString(_cursorIndexOfProductColor);
                                }
                                final boolean _tmpProductValet;
                                final int _tmp;
                                _tmp = _cursor.getInt(_cursorIndexOfProductValet);
                                // Any nonzero stored value becomes true, matching the 1 or 0
                                // written on insert.
                                _tmpProductValet = _tmp != 0;
                                final String _tmpCalloutBanner;
                                if (_cursor.isNull(_cursorIndexOfCalloutBanner)) {
                                    _tmpCalloutBanner = null;
                                } else {
                                    _tmpCalloutBanner = _cursor.getString(_cursorIndexOfCalloutBanner);
                                }
                                _tmpDynamicFields_1 = new ParkingProduct.DynamicFields(_tmpProductColor,_tmpProductValet,_tmpCalloutBanner);
                            }
                            _tmpProduct = new ParkingProduct(_tmpId_1,_tmpName,_tmpDynamicFields_1);
                        }
                        final ParkingCarPark _tmpCarPark;
                        // The car park is absent only when its id, name and both coordinates are
                        // all NULL.
                        if (_cursor.isNull(_cursorIndexOfId_2) && _cursor.isNull(_cursorIndexOfName_1) && _cursor.isNull(_cursorIndexOfLatitude) && _cursor.isNull(_cursorIndexOfLongitude)) {
                            _tmpCarPark = null;
                        } else {
                            final int _tmpId_2;
                            _tmpId_2 = _cursor.getInt(_cursorIndexOfId_2);
                            final String _tmpName_1;
                            if (_cursor.isNull(_cursorIndexOfName_1)) {
                                _tmpName_1 = null;
                            } else {
                                _tmpName_1 = _cursor.getString(_cursorIndexOfName_1);
                            }
                            final double _tmpLatitude;
                            _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
                            final double _tmpLongitude;
                            _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
                            _tmpCarPark = new ParkingCarPark(_tmpId_2,_tmpName_1,_tmpLatitude,_tmpLongitude);
                        }
                        final Parking _tmpParking;
                        // Parking is absent only when all five of its columns are NULL; a present
                        // parking always has its amounts, so it round-trips as present.
                        if (_cursor.isNull(_cursorIndexOfAmount) && _cursor.isNull(_cursorIndexOfOriginalAmount) && _cursor.isNull(_cursorIndexOfOriginalPrice) && _cursor.isNull(_cursorIndexOfPromotionDiscount) && _cursor.isNull(_cursorIndexOfTotalPrice)) {
                            _tmpParking = null;
                        } else {
                            final int _tmpAmount;
                            _tmpAmount = _cursor.getInt(_cursorIndexOfAmount);
                            final int _tmpOriginalAmount;
                            _tmpOriginalAmount = _cursor.getInt(_cursorIndexOfOriginalAmount);
                            final Parking.ParkingStandardPrice _tmpStandardPrice;
                            // The standard price is rebuilt separately, so a parking stored
                            // without one comes back with a null standard price but its amounts
                            // intact.
                            if (_cursor.isNull(_cursorIndexOfOriginalPrice) && _cursor.isNull(_cursorIndexOfPromotionDiscount) && _cursor.isNull(_cursorIndexOfTotalPrice)) {
                                _tmpStandardPrice = null;
                            } else {
                                final int _tmpOriginalPrice;
                                _tmpOriginalPrice = _cursor.getInt(_cursorIndexOfOriginalPrice);
                                final int _tmpPromotionDiscount;
                                _tmpPromotionDiscount = _cursor.getInt(_cursorIndexOfPromotionDiscount);
                                final int _tmpTotalPrice;
                                _tmpTotalPrice = _cursor.getInt(_cursorIndexOfTotalPrice);
                                _tmpStandardPrice = new Parking.ParkingStandardPrice(_tmpOriginalPrice,_tmpPromotionDiscount,_tmpTotalPrice);
                            }
                            _tmpParking = new Parking(_tmpAmount,_tmpOriginalAmount,_tmpStandardPrice);
                        }
                        // The guid is taken as read and may be null if the column is NULL.
                        _item = new ParkingBookingDetails(_tmpGuid,_tmpBooking,_tmpProduct,_tmpCarPark,_tmpParking);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                // The pooled query is released only when the callable is garbage collected, so it
                // stays bound for repeated subscriptions until then.
                _statement.release();
            }
        });
    }
}
