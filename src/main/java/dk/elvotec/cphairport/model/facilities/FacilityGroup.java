/*
 * Models one node in the facility-group tree, read from JSON and stored in the facilitygroup
 * table, where a null parent id marks a root group. Static helpers and instance methods start the
 * nested DatabaseTask, which combines parent, id-list and exclusion filters into one WHERE clause.
 * An instance keeps its child groups and member facilities after the first query, so later
 * requests are answered from memory without a database query.
 */
package dk.elvotec.cphairport.model.facilities;

import dk.elvotec.cphairport.data.QueryTask;


import com.google.gson.annotations.Expose;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.List;

import com.google.gson.annotations.SerializedName;

@DatabaseTable(tableName = FacilityGroup.TABLE_NAME)
public final class FacilityGroup implements Serializable {

    public static final int ID_SHOPS = 1;
    public static final int ID_DINING = 2;

    public static final int ID_RESTAURANTS = 13;
    public static final int ID_CAFES = 12;
    public static final int ID_FOOD2FLY = 22;
    public static final int ID_OTHER = 16;

    public static final String TABLE_NAME = "facilitygroup";
    public static final String PARENT_ID_COLUMN_NAME = "parent_id";
    public static final String NAME_COLUMN_NAME = "name";
    public static final String ORDER_COLUMN_NAME = "order";
    public static final String ID_COLUMN_NAME = "id";

    @Expose
    @DatabaseField(columnName = ID_COLUMN_NAME, id = true)
    @SerializedName("id")
    private Integer _identifier;

    @Expose
    @DatabaseField(columnName = PARENT_ID_COLUMN_NAME)
    @SerializedName("parentid")
    private Integer _parentIdentifier;

    @Expose
    @DatabaseField(columnName = NAME_COLUMN_NAME)
    @SerializedName("title")
    private String _name;

    @Expose
    @DatabaseField(columnName = ORDER_COLUMN_NAME)
    @SerializedName("level")
    private Integer _order;

    /**
     * Caches filled by the peek hooks in getFacilityGroupChildren and getFacilities; null means
     * not loaded yet, and once set they are never refreshed for this instance.
     */
    private List<FacilityGroup> mChildFacilityGroups;
    private List<Facility> mFacilities;

    /**
     * Wraps the id in a one-element array, so it goes through the same IN filter as
     * getFacilityGroups.
     */
    public static void getFacilityGroup(int identifier, QueryTask.QueryCallback<FacilityGroup> result) {
        new DatabaseTask(result).id(identifier).execute();
    }

    public static void getFacilityGroups(Integer[] identifiers, QueryTask.QueryCallback<FacilityGroup> result) {
        new DatabaseTask(result).ids(identifiers).execute();
    }

    /**
     * Lists groups with no parent, ordered by id, minus any ids in exclude; calling it with no
     * exclude values passes an empty array, which adds no condition.
     */
    public static void getRootFacilityGroups(QueryTask.QueryCallback<FacilityGroup> result, int... exclude) {
        new DatabaseTask(result).parentId(DatabaseTask.PARENT_ID_ROOT).exclude(exclude).execute();
    }

    /**
     * With a cached list the callback runs at once on the calling thread; otherwise it runs a
     * Facility query by this group's id, which matches against each facility's belongs_to_groups
     * string.
     */
    public void getFacilities(QueryTask.QueryCallback<Facility> result) {
        if (mFacilities != null) {
            result.onSuccess(mFacilities);
        } else {
            new Facility.DatabaseTask(result).facilityGroup(getIdentifier()).peek(new QueryTask.QueryPeek<Facility>() {
                @Override
                public void onPeek(List<Facility> data) {
                    mFacilities = data;
                }
            }).execute();
        }
    }

    public void getFacilityGroupChildren(QueryTask.QueryCallback<FacilityGroup> result) {
        if (mChildFacilityGroups != null) {
            result.onSuccess(mChildFacilityGroups);
        } else {
            new DatabaseTask(result).parentId(getIdentifier()).peek(new QueryTask.QueryPeek<FacilityGroup>() {
                @Override
                public void onPeek(List<FacilityGroup> data) {
                    mChildFacilityGroups = data;
                }
            }).execute();
        }
    }

    public final Integer getIdentifier() {
        return _identifier;
    }

    public final String getName() {
        return _name;
    }

    public final Integer getOrderIndex() {
        return _order;
    }

    public final Integer getParentIdentifier() {
        return _parentIdentifier;
    }

    /**
     * PARENT_ID_ROOT selects rows whose parent id is null; the default of -1 applies no parent
     * filter and no ordering.
     */
    public static class DatabaseTask extends QueryTask<FacilityGroup, Integer> {
        public static final int PARENT_ID_ROOT = -2;

        private Integer[] mIds;
        private int mParentId = -1;
        private int[] mExcludeIds;

        public DatabaseTask(QueryTask.QueryCallback<FacilityGroup> result) {
            super(FacilityGroup.class, result);
        }

        public DatabaseTask exclude(int[] id) {
            mExcludeIds = id;
            return this;
        }

        public DatabaseTask id(int id) {
            return ids(new Integer[]{id});
        }

        public DatabaseTask ids(Integer[] ids) {
            mIds = ids;
            return this;
        }

        public DatabaseTask parentId(int identifier) {
            mParentId = identifier;
            return this;
        }

        @Override
        protected List<FacilityGroup> query(Dao<FacilityGroup, Integer> dao) throws SQLException {
            QueryBuilder<FacilityGroup, Integer> queryBuilder = dao.queryBuilder();
            Where<FacilityGroup, Integer> where = null;

            // Parent
            if (mParentId == PARENT_ID_ROOT) {
                // Root groups are sorted by id and children of a given parent by name; without a
                // parent filter no orderBy is added.
                queryBuilder.orderBy(ID_COLUMN_NAME, true);
                where = queryBuilder.where().isNull(PARENT_ID_COLUMN_NAME);
            } else if (mParentId >= 0) {
                queryBuilder.orderBy(NAME_COLUMN_NAME, true);
                where = queryBuilder.where().eq(PARENT_ID_COLUMN_NAME, mParentId);
            }

            // Explicit ids
            if (mIds != null) {
                // A condition is joined with and() only when an earlier one exists, so any
                // combination of filters forms a valid clause.
                if (where == null) {
                    where = queryBuilder.where();
                } else {
                    where.and();
                }
                where.in(FacilityGroup.ID_COLUMN_NAME, mIds);
            }

            // Exclude ids
            if (mExcludeIds != null) {
                // Adds one NOT id = x per excluded id, all ANDed: excluding 16 and 22 under the
                // root filter gives parent_id IS NULL AND NOT id = 16 AND NOT id = 22.
                for (int id : mExcludeIds) {
                    if (where == null) {
                        where = queryBuilder.where();
                    } else {
                        where.and();
                    }
                    where
                            .not()
                            .eq(FacilityGroup.ID_COLUMN_NAME, id);
                }
            }

            if (where != null) {
                return where.query();
            }
            return queryBuilder.query();
        }
    }
}
