/*
 * Maps a database table of parking areas to objects and loads every row in the background. Each
 * row pairs a title, which serves as the primary key, with a count of free spaces.
 * getParkingSpaces creates a DatabaseTask and hands it the caller's callback. That task's query
 * method reads all rows through the DAO that QueryTask supplies.
 */
package dk.elvotec.cphairport.model.parking;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import dk.elvotec.cphairport.data.QueryTask;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.List;

import com.google.gson.annotations.Expose;

@DatabaseTable(tableName = ParkingSpaces.TABLE_NAME)
public class ParkingSpaces implements Serializable {

    public static final String TABLE_NAME = "parkingspaces";
    public static final String COLUMN_TITLE = "title";
    public static final String COLUMN_FREE = "free";

    /**
     * Title is the table's id column, so each title identifies exactly one row.
     */
    @DatabaseField(id = true, columnName = COLUMN_TITLE)
    @Expose
    private String title;

    @DatabaseField(columnName = COLUMN_FREE)
    @Expose
    private int free;

    public static void getParkingSpaces(QueryTask.QueryCallback<ParkingSpaces> callback) {
        new DatabaseTask(callback).execute();
    }

    public int getFree() {
        // Negative stored counts are clamped, so a row holding -3 reports 0 free spaces.
        return Math.max(0, free);
    }

    public String getTitle() {
        return title;
    }

    private static class DatabaseTask extends QueryTask<ParkingSpaces, String> {

        public DatabaseTask(QueryTask.QueryCallback<ParkingSpaces> callback) {
            super(ParkingSpaces.class, callback);
        }

        @Override
        protected List<ParkingSpaces> query(Dao<ParkingSpaces, String> dao) throws SQLException {
            return dao.queryForAll();
        }
    }
}
