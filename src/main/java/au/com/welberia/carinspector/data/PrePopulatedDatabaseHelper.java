package au.com.welberia.carinspector.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;

import au.com.welberia.carinspector.R;
import au.com.welberia.carinspector.model.BestInClass;
import au.com.welberia.carinspector.model.Car;
import au.com.welberia.carinspector.model.QueryData;
import au.com.welberia.carinspector.util.FileHelper;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A SqliteOpenHelper implementation which will pre-populate the database with
 * data.
 */
public class PrePopulatedDatabaseHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "carinspector.db";

	private static final String TAG = PrePopulatedDatabaseHelper.class
			.getSimpleName();

	private static final boolean DEBUG = true;

	/**
	 * The constructor replaces DB_PATH with the path from Context.getDatabasePath. This literal
	 * directory still builds OLD_DB_PATH.
	 */
	private static String DB_DIR = "/data/data/au.com.welberia.carinspector.data/databases/";

	private static String DB_PATH = DB_DIR + DB_NAME;
	private static String OLD_DB_PATH = DB_DIR + "old_" + DB_NAME;

	SQLiteDatabase mDatabase;
	private boolean createDatabase = false;
	private boolean upgradeDatabase = false;

	private final Context myContext;

	/**
	 * Constructor Takes and keeps a reference of the passed context in order to
	 * access to the application assets and resources.
	 *
	 * @param context
	 */
	public PrePopulatedDatabaseHelper(Context context) {
		// The version number comes from app resources. Raising it makes the next
		// getWritableDatabase call onUpgrade, and initializeDataBase then overwrites the file with
		// the bundled copy.
		super(context, DB_NAME, null, context.getResources().getInteger(
				R.string.database_version));
		myContext = context;
		// DB_PATH is static, so each construction rewrites it for all instances. copyDataBase
		// writes to this path.
		DB_PATH = myContext.getDatabasePath(DB_NAME)
				.getAbsolutePath();
	}

	public void open(){
		// Opens only once. Later calls keep the same handle.
		if(mDatabase==null){
			mDatabase=this.getReadableDatabase();
		}
	}

	public boolean isOpen(){
		// Returns false when open() was never called.
		return mDatabase != null && mDatabase.isOpen();
	}

	/**
	 * Creates a empty database on the system and rewrites it with your own
	 * database.
	 * */
	public void initializeDataBase() {

		// Opening runs onCreate or onUpgrade when needed, and those set the flags checked below.
		// The copy must come after this call.
		getWritableDatabase();

		// Neither flag is ever cleared, so calling this again on the same instance copies the
		// asset again.
		if (createDatabase) {
			try {
				copyDataBase();
			} catch (IOException e) {
				// This throws Error rather than IOException, so callers catching Exception do not
				// catch a failed copy.
				throw new Error("Error copying database");
			}
		} else if (upgradeDatabase) {
			try {
				copyDataBase();
			} catch (IOException e) {
				e.printStackTrace();
				throw new Error("Error copying database");
			}
		}

	}

	/**
	 * Copies your database from your local assets-folder to the just created
	 * empty database in the system folder, from where it can be accessed and
	 * handled. This is done by transferring byteStream.
	 * 
	 * @throws IOException
	 */
	private void copyDataBase() throws IOException {

		// Close the SQLiteOpenHelper so it will commit the created empty
		// database to internal storage.
		this.close();

		// Open your local db as the input stream
		InputStream myInput = myContext.getAssets().open("data/" + DB_NAME);

		// Path to the just created empty db
		OutputStream myOutput = new FileOutputStream(DB_PATH);

		// transfer bytes from the inputfile to the outputfile
		FileHelper.copyFile(myInput, myOutput);

		// Close the SQLiteOpenHelper so it will commit changes
		this.getWritableDatabase().close();
	}

	/**
	 * This method gets called the first time the database is created, and sets
	 * appropriate flags for handling later.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// No tables are created here. The schema and rows come from the asset copied in
		// initializeDataBase, so this helper never runs the SQL_CREATE strings.
		createDatabase = true;
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		// There is no migration. The flag makes initializeDataBase replace the whole file with the
		// bundled copy, which discards any existing rows.
		this.upgradeDatabase = true;
	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
	}

	/**
	 * Opens the database on demand, unlike getSearchCursor and query.
	 */
	public Cursor simpleQuery(QueryData queryData) {
		if (mDatabase == null) {
			open();
		}

		SQLiteQueryBuilder sqLiteQueryBuilder = new SQLiteQueryBuilder();
		sqLiteQueryBuilder.setDistinct(queryData.distinct);
		sqLiteQueryBuilder.setTables(queryData.tableName);
		// queryData.select is used only when args is non-null. With null args the selection is
		// dropped and every row is returned. Binding happens in rawQuery, not in buildQuery.
		String select = sqLiteQueryBuilder.buildQuery(queryData.projection,
				(queryData.args != null) ? queryData.select : "",
				queryData.args, queryData.groupBy, null, queryData.orderBy,
				null);
		return mDatabase.rawQuery(select, queryData.args);
	}

	public Cursor getSearchCursor(String args) {
		Cursor result=null;
		// Returns null when open() has not been called or the database is closed, so callers must
		// check for null.
		if (mDatabase != null) {
			StringBuilder whereStr = new StringBuilder();
			// search words are bound as LIKE patterns rather than inlined into the SQL
			String[] selectionArgs = null;
			// args must not be null. An empty string adds no WHERE clause, which gives the first
			// 40 distinct rows ordered by vehicle.
			if (args.length() > 0) {
				// For example, "ford falcon" gives "vehicle LIKE ? AND vehicle LIKE ?" bound to
				// "%ford%" and "%falcon%". Every word must appear, in any order. Repeated spaces
				// produce empty words, bound as "%%", which match any non-null vehicle.
				String argsChopped[] = args.split(" ");
				whereStr = new StringBuilder();
				whereStr.append(CarsTable.VEHICLE + " LIKE ? ");
				if (argsChopped.length > 1) {
					for (int i = 1; i < argsChopped.length; i++) {
						whereStr.append(" AND ").append(CarsTable.VEHICLE)
								.append(" LIKE ").append("? ");
					}
				}
				selectionArgs = new String[argsChopped.length];
				for (int i = 0; i < argsChopped.length; i++) {
					// A % or _ typed inside a word is not escaped, so it acts as a LIKE wildcard.
					selectionArgs[i] = "%" + argsChopped[i] + "%";
				}
			}

			SQLiteQueryBuilder sqLiteQueryBuilder = new SQLiteQueryBuilder();
			sqLiteQueryBuilder.setDistinct(true);
			sqLiteQueryBuilder.setTables(CarsTable.TABLE_NAME);
			// Limits the result to 40 rows, after DISTINCT and ordering by vehicle.
			String sql = sqLiteQueryBuilder.buildQuery(CarsTable.MODEL_COLUMNS,
					whereStr.toString(), null, null, null, CarsTable.VEHICLE,
					" 40");
			if (mDatabase.isOpen()) {
				result = mDatabase.rawQuery(sql, selectionArgs);
			}
		}
		return result;
	}

	public Cursor query(String tableName, String[] tableColumns,
			String selection, String[] selectionArgs, String orderBy) {
		// Requires open() first, because mDatabase is null otherwise.
		return mDatabase.query(tableName, tableColumns, selection,
				selectionArgs, null, null, orderBy);
	}

	/**
	 * Reads by position, so the cursor must be projected with CarsTable.ALL_COLUMNS in that order
	 * and already moved onto a row.
	 */
	public Car carFromCursor(Cursor cursor) {
		final Car car = new Car();

		car.id = cursor.getInt(0);
		car.iid = cursor.getString(1);
		car.vehicleClass = cursor.getString(2);
		car.vehicleMake = cursor.getString(3);
		car.vehicleModel = cursor.getString(4);
		car.series = cursor.getString(5);
		car.body = cursor.getString(6);
		car.fuelsystem = cursor.getString(7);
		car.engineDisplacement = cursor.getString(8);
		car.cylinders = cursor.getString(9);
		car.vehicle = cursor.getString(10);
		car.shortVehicle = cursor.getString(11);
		car.nvic = cursor.getString(12);

		car.greenhouseGas = cursor.getString(13);

		car.crashSafetyRating = cursor.getString(14);
		car.headRestraintRating = cursor.getString(15);
		car.reversingVisibilityRating = cursor.getString(16);

		car.safetyRatingActive = cursor.getString(17);
		car.safetyRatingPassive = cursor.getString(18);
		car.safetyFeaturesActive = cursor.getString(19);
		car.safetyFeaturesPassive = cursor.getString(20);
		car.standardSafetyFeatures = cursor.getString(21);

		car.fuelConsumption = cursor.getString(22);
		// The column is declared INTEGER but read as a double here.
		car.estimatedAnnualFuelCost = cursor.getDouble(23);

		car.crashRepairRating = cursor.getString(24);
		car.antitheftSecurityRating = cursor.getString(25);
		car.personalSecurityRating = cursor.getString(26);
		car.crashSafetyRatingSuffix = cursor.getString(27);
		car.maxScoreCrashRating = cursor.getString(28);
		car.epaRating = cursor.getString(29);
		car.nswCleanCar = cursor.getString(30);
		car.overall = cursor.getString(31);
		car.approval = cursor.getString(32);
		car.year = cursor.getString(33);
		car.driverVisionIndex = cursor.getString(34);
		car.headRestraintRatingReported = cursor.getString(35);

		return car;
	}

	/**
	 * Reads by position, so the cursor must be projected with BestInClassTable.ALL_COLUMNS in that
	 * order and already moved onto a row.
	 */
	public BestInClass bestInClassFromCursor(Cursor cursor) {

		final BestInClass bestInClass = new BestInClass();
		bestInClass.id = cursor.getInt(0);
		bestInClass.vehicleClass = cursor.getString(1);
		bestInClass.fuelsystem = cursor.getString(2);
		bestInClass.greenhouseGas = cursor.getString(3);
		bestInClass.crashSafetyRating = cursor.getString(4);
		bestInClass.headRestraintRating = cursor.getString(5);
		bestInClass.reversingVisibilityRating = cursor.getString(6);
		bestInClass.fuelConsumption = cursor.getString(7);
		bestInClass.estimatedAnnualFuelCost = cursor.getDouble(8);
		bestInClass.crashRepairRating = cursor.getString(9);
		bestInClass.antitheftSecurityRating = cursor.getString(10);
		bestInClass.personalSecurityRating = cursor.getString(11);
		bestInClass.crashSafetyRatingSuffix = cursor.getString(12);
		bestInClass.maxScoreCrashRating = cursor.getString(13);
		bestInClass.driverVisionIndex = cursor.getString(14);
		bestInClass.overall = cursor.getString(15);
		bestInClass.headRestraintRatingReported = cursor.getString(16);

		return bestInClass;

	}

}
