/*
 * Maps an airport to an ORMLite table, keyed by its abbreviation, and offers two lookups through a
 * private QueryTask subclass. getAirportByIata sets a code on the task before execute, and the
 * task's query then fetches that single airport. getAirports leaves the code unset and gets every
 * airport sorted by name. Results reach the caller through the QueryCallback, not as return
 * values, and equality and hashing use only the abbreviation.
 */
package dk.elvotec.cphairport.model.flights;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.table.DatabaseTable;

import dk.elvotec.cphairport.data.QueryTask;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

@DatabaseTable(tableName = Airport.TABLE_NAME)
public class Airport implements Serializable {

    public static final String COLUMN_ABR = "abbreviated";
    public static final String COLUMN_NAME = "name";
    public static final String TABLE_NAME = "airport";

    @DatabaseField(id = true, columnName = COLUMN_ABR)
    private String mAbbreviation;

    @DatabaseField(columnName = COLUMN_NAME)
    private String mName;

    public Airport() { /* Empty constructor for ORMLite */ }
    public Airport(String abbreviation, String name) {
        this.mAbbreviation = abbreviation;
        this.mName = name;
    }

    private static class DatabaseTask extends QueryTask<Airport, Integer> {

        private String mIata;

        public DatabaseTask(Class<Airport> clazz, QueryCallback<Airport> callback) {
            super(clazz, callback);
        }

        /**
         * Builder-style setter. It must be called before execute for query to run in
         * single-airport mode.
         */
        DatabaseTask iata(String iata) {
            this.mIata = iata;
            return this;
        }

        /**
         * When a code is set, the query uses an IN clause holding only that code and wraps the
         * first match in a one-element list. No match returns null, not an empty list. Without a
         * code, all rows come back ordered by name, ascending.
         */
        @Override protected List<Airport> query(Dao<Airport, Integer> dao) throws SQLException {
            QueryBuilder<Airport, Integer> builder = dao.queryBuilder();
            List<Airport> result;
            if (mIata != null) {
                result = new ArrayList<>(1);
                Airport airport = builder.where().in(COLUMN_ABR, mIata).queryForFirst();
                if (airport != null) {
                    result.add(airport);
                } else {
                    return null;
                }
            } else {
                result = builder.orderBy(Airport.COLUMN_NAME, true).query();
            }
            return result;
        }
    }

    public static void getAirportByIata(String iata, QueryTask.QueryCallback<Airport> callback) {
        new DatabaseTask(Airport.class, callback)
                .iata(iata)
                .execute();
    }

    public static void getAirports(QueryTask.QueryCallback<Airport> callback) {
        new DatabaseTask(Airport.class, callback).execute();
    }

    /**
     * Two airports with the same abbreviation but different names are equal. This matches
     * hashCode, which hashes the abbreviation alone.
     */
    @Override public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Airport airport = (Airport) o;
        return Objects.equals(mAbbreviation, airport.mAbbreviation);
    }

    public String getAbbreviation() {
        return mAbbreviation;
    }

    public String getName() {
        return mName;
    }

    @Override public int hashCode() {
        return Objects.hash(mAbbreviation);
    }
}
