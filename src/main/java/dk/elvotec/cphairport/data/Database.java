package dk.elvotec.cphairport.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import dk.elvotec.cphairport.model.flights.AdditionalInfo;
import dk.elvotec.cphairport.model.flights.Airport;
import dk.elvotec.cphairport.model.main.Billboard;
import dk.elvotec.cphairport.model.parking.ParkingSpaces;
import dk.elvotec.cphairport.model.shop.ShopOrder;

import timber.log.Timber;

import java.sql.SQLException;

/**
 * OrmLite helper over five tables, stored in the file model.db. Code outside this class reaches it
 * through DatabaseHolder.
 */
public final class Database extends OrmLiteSqliteOpenHelper {

    private static final String DATABASE_NAME = "model.db";
    /**
     * Raising this number makes the next open call onUpgrade with the stored version as
     * oldVersion. Every new step in onUpgrade needs its own "oldVersion < new number" guard.
     */
    private static final int DATABASE_VERSION = 29;

    /**
     * Creates new instance of {@link Database}
     * @param context Context
     */
    public Database(final Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void close() {
        DaoManager.clearCache();
        super.close();
    }

    /**
     * Gets access to the additional info repository
     * @return Dao of additional information
     */
    public Dao<AdditionalInfo, Integer> getAdditionalInformation() throws SQLException {
        return getDao(AdditionalInfo.class);
    }

    /**
     * Gets access to the airport repository
     * @return Dao of airports
     */
    public Dao<Airport, Integer> getAirports() throws SQLException {
        return getDao(Airport.class);
    }

    /**
     * Gets access to the billboard repository
     * @return Dao of billboards
     */
    public Dao<Billboard, Integer> getBillboards() throws SQLException {
        return getDao(Billboard.class);
    }

    /**
     * Gets access to the parking spaces repository
     * @return Dao of parking spaces
     */
    public Dao<ParkingSpaces, String> getParkingSpaces() throws SQLException {
        return getDao(ParkingSpaces.class);
    }

    /**
     * Gets access to the shop orders repository
     * @return Dao of shop orders
     */
    public Dao<ShopOrder, String> getShopOrders() throws SQLException {
        return getDao(ShopOrder.class);
    }

    /**
     * Runs on a fresh install. onUpgrade also calls it for stores older than 21, so it must build
     * the latest shape of all five tables. Any SQLException becomes a RuntimeException.
     */
    @Override
    public void onCreate(final SQLiteDatabase database, final ConnectionSource connectionSource) {
        Timber.d("Creating database...");
        try {
            TableUtils.createTable(connectionSource, AdditionalInfo.class);
            TableUtils.createTable(connectionSource, Billboard.class);
            TableUtils.createTable(connectionSource, Airport.class);
            TableUtils.createTable(connectionSource, ParkingSpaces.class);
            TableUtils.createTable(connectionSource, ShopOrder.class);

        } catch (final SQLException e) {
            Timber.e(e, "Can't create database");
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(final SQLiteDatabase database,
                          ConnectionSource connectionSource,
                          final int oldVersion,
                          final int newVersion) {
        Timber.d("Upgrading database from %d to %d...", oldVersion, newVersion);
        try {

            // Only stores at 21 or later go through the incremental steps in the else branch.
            // Anything older ends in onCreate after the calls above.
            if (oldVersion < 21) {
                // Versions before 21 drop the old tables and re-create all tables
                TableUtils.dropTable(connectionSource, AdditionalInfo.class, true);
                TableUtils.dropTable(connectionSource, Billboard.class, true);

                if (newVersion > 7) {
                    TableUtils.dropTable(connectionSource, Airport.class, true);
                }

                // Create latest database structure
                onCreate(database, connectionSource);

            } else {

                // These are separate ifs, not else-ifs. A store at 21 runs the steps for 22, 25
                // and 27 in that order, and a store at 26 runs only the step for 27.
                if (oldVersion < 22) {
                    // Create parking spaces in version 22
                    TableUtils.createTable(connectionSource, ParkingSpaces.class);

                    // Add the banner call-to-action column to billboards in version 22
                    getBillboards().executeRaw(String.format(
                            "ALTER TABLE %s ADD COLUMN %s STRING",
                            "billboard",
                            "content_banner_call_to_action"))
                    ;
                }

                if (oldVersion < 25) {
                    TableUtils.createTable(connectionSource, ShopOrder.class);
                }

                // ALTER TABLE ADD COLUMN fails when the column already exists. Both columns
                // therefore depend on the version guard to be added exactly once.
                if (oldVersion < 27) {
                    // Add new columns for handling warning read more link/text
                    getAdditionalInformation().executeRaw(String.format(
                            "ALTER TABLE %s ADD COLUMN %s STRING",
                            "additionalinfo",
                            "warning_read_more_text"))
                    ;

                    getAdditionalInformation().executeRaw(String.format(
                            "ALTER TABLE %s ADD COLUMN %s STRING",
                            "additionalinfo",
                            "warning_read_more_url"))
                    ;
                }
            }
        } catch (final SQLException e) {
            // SQLiteOpenHelper runs onUpgrade inside a transaction. Throwing here rolls it back,
            // so the stored version stays at oldVersion and the upgrade is retried on the next
            // open.
            throw new RuntimeException(
                    String.format("Database upgrade failed (%d -> %d)", oldVersion, newVersion), e
            );
        }
    }
}
