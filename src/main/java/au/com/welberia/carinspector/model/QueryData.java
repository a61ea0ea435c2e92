/*
 * Builds query descriptions, not results. Each static factory fills a fresh QueryData with a
 * table, projection, selection with ? placeholders, bound args and ordering, tagged with a
 * QueryType. Placeholders and args are filled in the same order, so their counts match in each
 * factory.
 */
package au.com.welberia.carinspector.model;

import android.provider.BaseColumns;
import android.text.TextUtils;

import au.com.welberia.carinspector.Constants;
import au.com.welberia.carinspector.data.BestInClassTable;
import au.com.welberia.carinspector.data.CarsTable;

public class QueryData {
    private static final String TAG = "QueryData";

    public enum QueryType {
        MAKE,
        MODEL,
        CRITERIA,
        VEHICLE,
        CLASS
    }

    public String[] projection;
    public String select;
    public String[] args;
    public String groupBy;
    public String orderBy;
    public boolean distinct;
    public String tableName;

    public QueryType type;

    /**
     * Upper-cases the class before binding it, so a null vehicleClass throws NullPointerException.
     * Distinct plus grouping by make yields one row per make.
     */
    public static QueryData getMakeQueryData(String vehicleClass) {
        QueryData data = new QueryData();
        data.type = QueryType.MAKE;
        data.distinct = true;
        data.tableName = "cars";
        data.projection = CarsTable.MAKE_COLUMNS;
        data.select = "vehicle_class" + " = ? ";
        data.args = new String[]{vehicleClass.toUpperCase()};
        data.groupBy = "vehicle_make";
        data.orderBy = "vehicle_make";
        return data;
    }

    /**
     * Unlike the make query, neither argument is upper-cased here and no grouping is set, so every
     * matching row comes back ordered by short_vehicle.
     */
    public static QueryData getModelQueryData(String vehicleMake, String vehicleClass) {
        QueryData data = new QueryData();
        data.type = QueryType.MODEL;
        data.tableName = "cars";
        data.projection = CarsTable.MODEL_COLUMNS;
        data.select = "vehicle_make" + " = ? AND " + "vehicle_class" + " = ? ";
        data.args = new String[]{vehicleMake, vehicleClass};
        data.distinct = false;
        data.orderBy = "short_vehicle";
        return data;
    }

    public static QueryData getVehicleQueryData(String iid) {
        QueryData data = new QueryData();
        data.distinct = false;
        data.type = QueryType.VEHICLE;
        data.tableName = "cars";
        data.projection = CarsTable.ALL_COLUMNS;
        data.args = new String[]{iid};
        data.select = "iid" + " = ? ";
        return data;
    }

    /**
     * An empty or null class leaves select and args null, so the query covers the whole
     * best_in_class table.
     */
    public static QueryData getBestInClassQueryData(String vehicleClass) {
        QueryData data = new QueryData();
        data.type = QueryType.CRITERIA;
        data.tableName = "best_in_class";
        data.projection = BestInClassTable.ALL_COLUMNS;
        data.distinct = true;
        if (!TextUtils.isEmpty(vehicleClass)) {
            data.args = new String[]{vehicleClass.toUpperCase()};
            data.select = "vehicle_class" + " = ? ";
        }

        return data;
    }

    /**
     * The field name is pasted into both the selection and the order clause, while the class and
     * the three marker values are bound as args. For field x and ascending false, the order is "x
     * DESC". With an empty class the filter is dropped but the ordering stays.
     */
    public static QueryData getCriteriaQueryData(String field, String vehicleClass, boolean ascending) {
        QueryData data = new QueryData();
        data.type = QueryType.CRITERIA;
        data.tableName = "best_in_class";
        data.projection = new String[]{BaseColumns._ID, "vehicle_class", field};
        data.distinct = true;
        if (!TextUtils.isEmpty(vehicleClass)) {
            data.args = new String[]{vehicleClass.toUpperCase(), Constants.ABBR_NOT_AVAILABLE, Constants.ABBR_NOT_TESTED, Constants.ABBR_DASH};
            data.select = "vehicle_class" +" = ? AND " + field + " != ? AND " + field + " != ? AND " + field + " != ? ";
        }

        data.orderBy = field+" " + ((ascending) ? "ASC" : "DESC");
        return data;
    }
}
