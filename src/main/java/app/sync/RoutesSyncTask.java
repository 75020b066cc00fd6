/*
 * Stores a routes response in the local database and app state. It saves the security time and
 * disabled-tab flags, merges the single additional-info row, upserts airports and parking spaces,
 * and replaces the billboards. The steps run in a fixed order and nothing is caught, so an
 * exception stops the remaining steps. It returns true only when every step finishes.
 */
package app.sync;

import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.dao.Dao;

import app.idp.FlagStore;

import dk.elvotec.cphairport.data.Database;
import dk.elvotec.cphairport.data.PersistTask;
import dk.elvotec.cphairport.model.flights.AdditionalInfo;
import dk.elvotec.cphairport.model.flights.Airport;
import dk.elvotec.cphairport.model.main.Billboard;
import dk.elvotec.cphairport.model.main.SpecialWarning;
import dk.elvotec.cphairport.model.parking.ParkingSpaces;
import dk.elvotec.cphairport.service.cphapi.response.GetRoutesResponse;

import java.sql.SQLException;
import java.util.List;

public class RoutesSyncTask extends PersistTask<GetRoutesResponse> {

    public RoutesSyncTask(PersistTask.PersistCallback callback) {
        super(callback);
    }

    @Override
    protected boolean persist(GetRoutesResponse response, Database database, SQLiteDatabase readableDatabase) throws Exception {
        // These run before any database write, so they take effect even if a later step throws.
        response.getSecurityTime().persist();
        FlagStore.putFlags(response.getDisabledTabs());

        final Dao<AdditionalInfo, Integer> additionalInfoDao = database.getAdditionalInformation();
        // Additional info is kept as one row with id 1. The previous row is read first so fields
        // the response leaves out can be carried over.
        AdditionalInfo oldInfo = additionalInfoDao.queryForId(1);
        AdditionalInfo newInfo = response.getAdditionalInfo();
        SpecialWarning warning = response.getSpecialWarning();
        // A missing block still yields a row, so a special warning can be stored on its own.
        if (newInfo == null) newInfo = new AdditionalInfo();
        if (warning != null) newInfo.setSpecialWarning(warning);
        // Forcing id 1 makes createOrUpdate overwrite the single row instead of adding another.
        newInfo.setIdentifier(1);
        // Keep the stored advantage texts that the new response leaves out
        if (oldInfo != null) {
            if (newInfo.getAdvantageAboutContent() == null)
                newInfo.setAdvantageAboutContent(oldInfo.getAdvantageAboutContent());
            if (newInfo.getAdvantageMemberLevelsContent() == null)
                newInfo.setAdvantageMemberLevelsContent(oldInfo.getAdvantageMemberLevelsContent());
            if (newInfo.getAdvantageTermsContent() == null)
                newInfo.setAdvantageTermsContent(oldInfo.getAdvantageTermsContent());
        }
        additionalInfoDao.createOrUpdate(newInfo);

        final Dao<Airport, Integer> airportDao = database.getAirports();
        final List<Airport> airports = response.getAirports();
        // A null or empty list skips the batch. Stored airports are upserted and never deleted, so
        // entries missing from the response stay.
        if (airports != null && airports.size() > 0)
            airportDao.callBatchTasks(() -> addAirports(airports, airportDao));

        final Dao<ParkingSpaces, String> parkingDao = database.getParkingSpaces();
        final List<ParkingSpaces> parkingSpaces = response.getParking();
        if (parkingSpaces != null && parkingSpaces.size() > 0)
            parkingDao.callBatchTasks(() -> addParkingSpaces(parkingSpaces, parkingDao));

        final Dao<Billboard, Integer> billboardDao = database.getBillboards();
        if (response.getBillboards() != null) {
            // Deleting first makes the stored billboards match the response, since createOrUpdate
            // alone would keep billboards it leaves out.
            billboardDao.delete(billboardDao.queryForAll());
            // Billboards run even when the response list is empty. A null list leaves the stored
            // billboards as they are.
            billboardDao.callBatchTasks(() -> addBillboards(response, billboardDao));
        }

        return true;
    }

    /**
     * Returns a null Void because callBatchTasks takes a Callable. The parking and billboard
     * helpers below follow the same shape.
     */
    private static Void addAirports(List<Airport> airports, Dao<Airport, Integer> airportDao) throws SQLException {
        for (Airport airport : airports)
            airportDao.createOrUpdate(airport);
        return null;
    }

    private static Void addParkingSpaces(List<ParkingSpaces> spaces, Dao<ParkingSpaces, String> parkingDao) throws SQLException {
        for (ParkingSpaces parkingSpace : spaces)
            parkingDao.createOrUpdate(parkingSpace);
        return null;
    }

    private static Void addBillboards(GetRoutesResponse response, Dao<Billboard, Integer> billboardDao) throws SQLException {
        for (Billboard billboard : response.getBillboards())
            billboardDao.createOrUpdate(billboard);
        return null;
    }
}
