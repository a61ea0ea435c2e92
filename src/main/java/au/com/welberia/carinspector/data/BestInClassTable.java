/*
 * Names the best_in_class table and its columns, and builds the SQL to drop, create and fill it
 * from those names, so every statement spells each column the same way. ALL_COLUMNS keeps creation
 * order. That is the order in which bestInClassFromCursor reads fields by position: a cursor
 * queried with ALL_COLUMNS maps index 0 to the id and index 16 to head_restraint_rating_reported.
 */
package au.com.welberia.carinspector.data;

/**
 * Table definition for best_in_class table.
 */
public interface BestInClassTable {

	/**
	 * Primary key. SQL_INSERT leaves it out, so SQLite assigns it through AUTOINCREMENT.
	 */
	public static final String ID = "_id";
	public static final String VEHICLE_CLASS = "vehicle_class";
	public static final String FUEL_SYSTEM = "fuel_system";
	public static final String GREENHOUSE_GAS = "greenhouse_gas";
	public static final String CRASH_SAFETY_RATING = "crash_safety_rating";
	/**
	 * Declared TEXT while most rating columns are NUMERIC, so its values stay as the text they
	 * were written as rather than being converted to numbers.
	 */
	public static final String HEAD_RESTRAINT_RATING = "head_restraint_rating";
	public static final String REVERSING_VISIBILITY_RATING = "reversing_visibility_rating";
	public static final String FUEL_CONSUMPTION = "fuel_consumption";
	/**
	 * Declared INTEGER but read back with getDouble, so a stored 1850 comes out as 1850.0.
	 */
	public static final String ESTIMATED_ANNUAL_FUEL_COSTS = "estimated_annual_fuel_costs";
	public static final String CRASH_REPAIR_RATING = "crash_repair_rating";
	public static final String ANTI_THEFT_SECURITY_RATING = "anti_theft_security_rating";
	public static final String PERSONAL_SECURITY_RATING = "personal_security_rating";
	public static final String CRASH_SAFETY_RATING_SUFFIX = "crash_safety_rating_suffix";
	public static final String MAX_SCORE_CRASH_RATING = "max_score_crash_rating";
	public static final String DRIVER_VISION_INDEX = "driver_vision_index";
	public static final String OVERALL = "overall";
	public static final String HEAD_RESTRAINT_RATING_REPORTED = "head_restraint_rating_reported";

	public static final String TABLE_NAME = "best_in_class";

	public static final String WHERE_ID_EQUALS = ID + "=?";

	public static final String SQL_DROP = "DROP TABLE IF EXISTS " + TABLE_NAME;
	public static final String SQL_CREATE = "CREATE TABLE " + TABLE_NAME + " ( "
			+ ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ VEHICLE_CLASS + " TEXT,"
			+ FUEL_SYSTEM + " NUMERIC,"
			+ GREENHOUSE_GAS + " NUMERIC,"
			+ CRASH_SAFETY_RATING + " NUMERIC,"
			+ HEAD_RESTRAINT_RATING + " TEXT,"
			+ REVERSING_VISIBILITY_RATING + " NUMERIC,"
			+ FUEL_CONSUMPTION + " NUMERIC,"
			+ ESTIMATED_ANNUAL_FUEL_COSTS + " INTEGER,"
			+ CRASH_REPAIR_RATING + " NUMERIC,"
			+ ANTI_THEFT_SECURITY_RATING + " NUMERIC,"
			+ PERSONAL_SECURITY_RATING + " NUMERIC,"
			+ CRASH_SAFETY_RATING_SUFFIX + " TEXT,"
			+ MAX_SCORE_CRASH_RATING + " NUMERIC,"
			+ DRIVER_VISION_INDEX + " NUMERIC,"
			+ OVERALL + " NUMERIC, "
			+ HEAD_RESTRAINT_RATING_REPORTED + " TEXT )";

	/**
	 * Has 16 placeholders, one for each column after the id, in ALL_COLUMNS order. Adding a column
	 * means adding it to SQL_CREATE, adding it here with one more "?", and adding it to
	 * ALL_COLUMNS at the same position.
	 */
	public static final String SQL_INSERT = "INSERT INTO " + TABLE_NAME + " ("
			+ VEHICLE_CLASS + ","
			+ FUEL_SYSTEM + ","
			+ GREENHOUSE_GAS + ","
			+ CRASH_SAFETY_RATING + ","
			+ HEAD_RESTRAINT_RATING + ","
			+ REVERSING_VISIBILITY_RATING + ","
			+ FUEL_CONSUMPTION + ","
			+ ESTIMATED_ANNUAL_FUEL_COSTS + ","
			+ CRASH_REPAIR_RATING + ","
			+ ANTI_THEFT_SECURITY_RATING + ","
			+ PERSONAL_SECURITY_RATING + ","
			+ CRASH_SAFETY_RATING_SUFFIX + ","
			+ MAX_SCORE_CRASH_RATING + ","
			+ DRIVER_VISION_INDEX + ","
			+ OVERALL + ", "
			+ HEAD_RESTRAINT_RATING_REPORTED + ") VALUES ( ?, ?, ?, ?, ?, ?, ?, ?, ?, ? , ?, ?, ?, ?, ?,? )";

	/**
	 * The order must match SQL_CREATE, because rows are read back by index rather than by name.
	 */
	public static final String[] ALL_COLUMNS = {
			ID,
			VEHICLE_CLASS,
			FUEL_SYSTEM,
			GREENHOUSE_GAS,
			CRASH_SAFETY_RATING,
			HEAD_RESTRAINT_RATING,
			REVERSING_VISIBILITY_RATING,
			FUEL_CONSUMPTION,
			ESTIMATED_ANNUAL_FUEL_COSTS,
			CRASH_REPAIR_RATING,
			ANTI_THEFT_SECURITY_RATING,
			PERSONAL_SECURITY_RATING,
			CRASH_SAFETY_RATING_SUFFIX,
			MAX_SCORE_CRASH_RATING,
			DRIVER_VISION_INDEX,
			OVERALL,
			HEAD_RESTRAINT_RATING_REPORTED
	};


}
