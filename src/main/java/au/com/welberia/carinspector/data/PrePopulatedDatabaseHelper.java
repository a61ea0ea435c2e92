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
		final Car mCar = new Car();

		mCar.id = cursor.getInt(0);
		mCar.iid = cursor.getString(1);
		mCar.vehicleClass = cursor.getString(2);
		mCar.vehicleMake = cursor.getString(3);
		mCar.vehicleModel = cursor.getString(4);
		mCar.series = cursor.getString(5);
		mCar.body = cursor.getString(6);
		mCar.fuelsystem = cursor.getString(7);
		mCar.engineDisplacement = cursor.getString(8);
		mCar.cylinders = cursor.getString(9);
		mCar.vehicle = cursor.getString(10);
		mCar.shortVehicle = cursor.getString(11);
		mCar.nvic = cursor.getString(12);

		mCar.greenhouseGas = cursor.getString(13);

		mCar.crashSafetyRating = cursor.getString(14);
		mCar.headRestraintRating = cursor.getString(15);
		mCar.reversingVisibilityRating = cursor.getString(16);

		mCar.safetyRatingActive = cursor.getString(17);
		mCar.safetyRatingPassive = cursor.getString(18);
		mCar.safetyFeaturesActive = cursor.getString(19);
		mCar.safetyFeaturesPassive = cursor.getString(20);
		mCar.standardSafetyFeatures = cursor.getString(21);

		mCar.fuelConsumption = cursor.getString(22);
		// The column is declared INTEGER but read as a double here.
		mCar.estimatedAnnualFuelCost = cursor.getDouble(23);

		mCar.crashRepairRating = cursor.getString(24);
		mCar.antitheftSecurityRating = cursor.getString(25);
		mCar.personalSecurityRating = cursor.getString(26);
		mCar.crashSafetyRatingSuffix = cursor.getString(27);
		mCar.maxScoreCrashRating = cursor.getString(28);
		mCar.epaRating = cursor.getString(29);
		mCar.nswCleanCar = cursor.getString(30);
		mCar.overall = cursor.getString(31);
		mCar.approval = cursor.getString(32);
		mCar.year = cursor.getString(33);
		mCar.driverVisionIndex = cursor.getString(34);
		mCar.headRestraintRatingReported = cursor.getString(35);

		return mCar;
	}

	/**
	 * Reads by position, so the cursor must be projected with BestInClassTable.ALL_COLUMNS in that
	 * order and already moved onto a row.
	 */
	public BestInClass bestInClassFromCursor(Cursor cursor) {

		final BestInClass mBestInClass = new BestInClass();
		mBestInClass.id = cursor.getInt(0);
		mBestInClass.vehicleClass = cursor.getString(1);
		mBestInClass.fuelsystem = cursor.getString(2);
		mBestInClass.greenhouseGas = cursor.getString(3);
		mBestInClass.crashSafetyRating = cursor.getString(4);
		mBestInClass.headRestraintRating = cursor.getString(5);
		mBestInClass.reversingVisibilityRating = cursor.getString(6);
		mBestInClass.fuelConsumption = cursor.getString(7);
		mBestInClass.estimatedAnnualFuelCost = cursor.getDouble(8);
		mBestInClass.crashRepairRating = cursor.getString(9);
		mBestInClass.antitheftSecurityRating = cursor.getString(10);
		mBestInClass.personalSecurityRating = cursor.getString(11);
		mBestInClass.crashSafetyRatingSuffix = cursor.getString(12);
		mBestInClass.maxScoreCrashRating = cursor.getString(13);
		mBestInClass.driverVisionIndex = cursor.getString(14);
		mBestInClass.overall = cursor.getString(15);
		mBestInClass.headRestraintRatingReported = cursor.getString(16);

		return mBestInClass;

	}

}
