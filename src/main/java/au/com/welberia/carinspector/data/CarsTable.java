/*
 * Defines the cars table: its column names, the statements that drop, create and insert into it,
 * and the projections the helper queries with. ALL_COLUMNS follows creation order exactly, and
 * carFromCursor reads a Car field from each index 0 to 35 in that order, so the two must change
 * together. MODEL_COLUMNS is the projection getSearchCursor returns; the other arrays give
 * narrower views of the same rows.
 */
package au.com.welberia.carinspector.data;

/**
 * SqLite Cars Table definition
 *
 */
public interface CarsTable {

	/**
	 * Autoincrement key, left out of SQL_INSERT; WHERE_ID_EQUALS filters on it.
	 */
	public static final String ID = "_id";
	/**
	 * Stored as INTEGER, yet carFromCursor fetches it with getString, so the caller receives it as
	 * text such as "1234".
	 */
	public static final String IID = "iid";
	public static final String VEHICLE_CLASS = "vehicle_class";
	public static final String VEHICLE_MAKE = "vehicle_make";
	public static final String VEHICLE_MODEL = "vehicle_model";
	public static final String SERIES = "series";
	public static final String BODY = "body";
	public static final String FUEL_SYSTEM = "fuel_system";
	public static final String ENGINE_DISPLACEMENT = "engine_displacement";
	public static final String CYLINDERS = "cylinders";
	/**
	 * The column getSearchCursor matches against. A search for "red ute" becomes two LIKE tests
	 * joined by AND, bound to "%red%" and "%ute%", and the results are ordered by this column.
	 */
	public static final String VEHICLE = "vehicle";
	public static final String SHORT_VEHICLE = "short_vehicle";
	public static final String NVIC = "nvic";
	public static final String GREENHOUSE_GAS = "greenhouse_gas";
	public static final String CRASH_SAFETY_RATING = "crash_safety_rating";
	public static final String HEAD_RESTRAINT_RATING = "head_restraint_rating";
	public static final String REVERSING_VISIBILITY_RATING = "reversing_visibility_rating";
	public static final String SAFETY_RATING_ACTIVE = "safety_rating_active";
	public static final String SAFETY_RATING_PASSIVE = "safety_rating_passive";
	public static final String SAFETY_FEATURES_ACTIVE = "safety_features_active";
	public static final String SAFETY_FEATURES_PASSIVE = "safety_features_passive";
	public static final String STANDARD_SAFETY_FEATURES = "standard_safety_features";
	public static final String FUEL_CONSUMPTION = "fuel_consumption";
	/**
	 * An INTEGER column read with getDouble, so a Car holds it as a double.
	 */
	public static final String ESTIMATED_ANNUAL_FUEL_COSTS = "estimated_annual_fuel_costs";
	public static final String CRASH_REPAIR_RATING = "crash_repair_rating";
	public static final String ANTI_THEFT_SECURITY_RATING = "anti_theft_security_rating";
	public static final String PERSONAL_SECURITY_RATING = "personal_security_rating";
	public static final String CRASH_SAFETY_RATING_SUFFIX = "crash_safety_rating_suffix";
	public static final String MAX_SCORE_CRASH_RATING = "max_score_crash_rating";
	public static final String EPA_RATING = "epa_rating";
	public static final String NSW_CLEAN_CAR = "nsw_clean_car";
	public static final String OVERALL = "overall";
	public static final String APPROVAL = "approval";
	public static final String YEAR = "year";
	public static final String DRIVER_VISION_INDEX = "driver_vision_index";
	public static final String HEAD_RESTRAINT_RATING_REPORTED = "head_restraint_rating_reported";

	public static final String TABLE_NAME = "cars";

	/**
	 * Selection for a single row by key, used with one bound argument; for example, selection args
	 * {"7"} match the row whose _id is 7.
	 */
	public static final String WHERE_ID_EQUALS = ID + "=?";

	public static final String SQL_DROP = "DROP TABLE IF EXISTS " + TABLE_NAME;
	public static final String SQL_CREATE = "CREATE TABLE " + TABLE_NAME + " ( "
			+ ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ IID + " INTEGER,"
			+ VEHICLE_CLASS + " TEXT,"
			+ VEHICLE_MAKE + " TEXT," + VEHICLE_MODEL + " TEXT,"
			+ SERIES + " TEXT,"
			+ BODY + " TEXT,"
			+ FUEL_SYSTEM + " TEXT,"
			+ ENGINE_DISPLACEMENT + " TEXT,"
			+ CYLINDERS + " TEXT,"
			+ VEHICLE + " TEXT,"
			+ SHORT_VEHICLE + " TEXT,"
			+ NVIC + " TEXT,"
			+ GREENHOUSE_GAS + " NUMERIC,"
			+ CRASH_SAFETY_RATING + " NUMERIC,"
			+ HEAD_RESTRAINT_RATING + " TEXT,"
			+ REVERSING_VISIBILITY_RATING + " NUMERIC,"
			+ SAFETY_RATING_ACTIVE + " TEXT,"
			+ SAFETY_RATING_PASSIVE + " TEXT,"
			+ SAFETY_FEATURES_ACTIVE + " TEXT,"
			+ SAFETY_FEATURES_PASSIVE + " TEXT,"
			+ STANDARD_SAFETY_FEATURES + " TEXT,"
			+ FUEL_CONSUMPTION + " NUMERIC,"
			+ ESTIMATED_ANNUAL_FUEL_COSTS + " INTEGER,"
			+ CRASH_REPAIR_RATING + " NUMERIC,"
			+ ANTI_THEFT_SECURITY_RATING + " NUMERIC,"
			+ PERSONAL_SECURITY_RATING + " NUMERIC,"
			+ CRASH_SAFETY_RATING_SUFFIX + " TEXT,"
			+ MAX_SCORE_CRASH_RATING + " NUMERIC,"
			+ EPA_RATING + " TEXT,"
			+ NSW_CLEAN_CAR + " TEXT,"
			+ OVERALL + " NUMERIC,"
			+ APPROVAL + " TEXT,"
			+ YEAR + " TEXT,"
			+ DRIVER_VISION_INDEX + " NUMERIC,"
			+ HEAD_RESTRAINT_RATING_REPORTED + " TEXT )";

	/**
	 * Lists 35 column names and 35 placeholders: every column except the id, in ALL_COLUMNS order.
	 * The two counts must stay equal, or SQLite rejects the statement when it is compiled.
	 */
	public static final String SQL_INSERT = "INSERT INTO " + TABLE_NAME + " (" +
			IID + "," +
			VEHICLE_CLASS + "," +
			VEHICLE_MAKE + "," + VEHICLE_MODEL + "," +
			SERIES + "," +
			BODY + "," +
			FUEL_SYSTEM + "," +
			ENGINE_DISPLACEMENT + "," +
			CYLINDERS + "," +
			VEHICLE + "," +
			SHORT_VEHICLE + "," +
			NVIC + "," +
			GREENHOUSE_GAS + "," +
			CRASH_SAFETY_RATING + "," +
			HEAD_RESTRAINT_RATING + "," +
			REVERSING_VISIBILITY_RATING + "," +
			SAFETY_RATING_ACTIVE + "," +
			SAFETY_RATING_PASSIVE + "," +
			SAFETY_FEATURES_ACTIVE + "," +
			SAFETY_FEATURES_PASSIVE + "," +
			STANDARD_SAFETY_FEATURES + "," +
			FUEL_CONSUMPTION + "," +
			ESTIMATED_ANNUAL_FUEL_COSTS + "," +
			CRASH_REPAIR_RATING + "," +
			ANTI_THEFT_SECURITY_RATING + "," +
			PERSONAL_SECURITY_RATING + "," +
			CRASH_SAFETY_RATING_SUFFIX + "," +
			MAX_SCORE_CRASH_RATING + "," +
			EPA_RATING + "," +
			NSW_CLEAN_CAR + "," +
			OVERALL + "," +
			APPROVAL + "," +
			YEAR + "," +
			DRIVER_VISION_INDEX + "," +
            HEAD_RESTRAINT_RATING_REPORTED + ") VALUES ( ?, ?, ?, ?, ?, ?, ?, ?, ?, ? , ?, ?, ?, ?, ? , ?, ?, ?, ?, ? , ?, ?, ?, ?, ? , ?, ?, ?, ?, ? , ?, ?, ?, ?, ?  )";

	/**
	 * Each position i here is the cursor index that carFromCursor reads; for example, 23 is
	 * estimated_annual_fuel_costs and 35 is head_restraint_rating_reported. Reorder only together
	 * with that method.
	 */
	public static final String[] ALL_COLUMNS = {
			ID,
			IID,
			VEHICLE_CLASS,
			VEHICLE_MAKE, VEHICLE_MODEL,
			SERIES,
			BODY,
			FUEL_SYSTEM,
			ENGINE_DISPLACEMENT,
			CYLINDERS,
			VEHICLE,
			SHORT_VEHICLE,
			NVIC,
			GREENHOUSE_GAS,
			CRASH_SAFETY_RATING,
			HEAD_RESTRAINT_RATING,
			REVERSING_VISIBILITY_RATING,
			SAFETY_RATING_ACTIVE,
			SAFETY_RATING_PASSIVE ,
			SAFETY_FEATURES_ACTIVE,
			SAFETY_FEATURES_PASSIVE,
			STANDARD_SAFETY_FEATURES,
			FUEL_CONSUMPTION,
			ESTIMATED_ANNUAL_FUEL_COSTS,
			CRASH_REPAIR_RATING,
			ANTI_THEFT_SECURITY_RATING,
			PERSONAL_SECURITY_RATING,
			CRASH_SAFETY_RATING_SUFFIX,
			MAX_SCORE_CRASH_RATING,
			EPA_RATING,
			NSW_CLEAN_CAR,
			OVERALL,
			APPROVAL,
			YEAR,
			DRIVER_VISION_INDEX,
			HEAD_RESTRAINT_RATING_REPORTED
	};

	/**
	 * Id, iid and make, for listings that need a car's make and keys without the full row.
	 */
	public static final String[] MAKE_COLUMNS = {
			ID,
			IID,
			VEHICLE_MAKE
	};

	/**
	 * Projection for getSearchCursor, which builds a DISTINCT query over these columns, ordered by
	 * vehicle and limited to 40 rows. Because _id is included, each matching car comes back as its
	 * own row.
	 */
	public static final String[] MODEL_COLUMNS = {
			ID,
			IID,
			VEHICLE_MODEL,
			YEAR,
			BODY,
			SHORT_VEHICLE,
			SERIES,
			VEHICLE_MAKE

	};

	/**
	 * Vehicle class alone; with the distinct flag that simpleQuery passes to SQLiteQueryBuilder,
	 * this projection yields each class once.
	 */
	public static final String[] CLASS_COLUMNS = {
			VEHICLE_CLASS
	};
}
