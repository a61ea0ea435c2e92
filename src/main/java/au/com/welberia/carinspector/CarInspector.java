package au.com.welberia.carinspector;

import android.app.Application;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;

import au.com.welberia.carinspector.data.PrePopulatedDatabaseHelper;
import au.com.welberia.carinspector.util.SDLogWriter;
import au.com.welberia.carinspector.util.SITracker;

import org.acra.ACRA;
import org.acra.ReportField;
import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;

/**
 * The CarInspector application that loads the prepopulated SQLite database and initialises
 * the site tracker.
 */
@ReportsCrashes(formKey = ""
        , mailTo = "support@crash-reports.example"
        , mode = ReportingInteractionMode.NOTIFICATION // use simple notification mode
        , customReportContent = {
            ReportField.PACKAGE_NAME,
            ReportField.APP_VERSION_CODE,
            ReportField.ANDROID_VERSION,
            ReportField.PHONE_MODEL,
            ReportField.CUSTOM_DATA,
            ReportField.STACK_TRACE,
            ReportField.LOGCAT
      }
      , resNotifTickerText = R.string.crash_notif_ticker_text // user-friendly text for the notification ticker
      , resNotifTitle = R.string.crash_notif_title // user-friendly text for the notification title
      , resNotifText = R.string.crash_notif_text // user-friendly text for the notification text
      , resNotifIcon = android.R.drawable.stat_notify_error // Default notification icon
      , resDialogText = R.string.crash_dialog_text // user-friendly text for the dialog text
      , resDialogIcon = android.R.drawable.ic_dialog_info // Specify the icon to use for the alert dialog
      , resDialogTitle = R.string.crash_dialog_title // user-friendly text for the dialog title
      , resDialogCommentPrompt = R.string.crash_dialog_comment_prompt // User-friendly text for the ACRA user comment prompt
      , resDialogOkToast = R.string.crash_dialog_ok_toast // user-friendly text for the toast message when the user clicks OK in the dialog
      , resToastText = R.string.crash_toast_text // Send a toast message by setting the id of the resource in your strings file
  )
public class CarInspector extends Application {

    // These are static so getDatabaseHelper and getTracker work without the Application instance.
    // Both are null until onCreate assigns them, and mDbHelper is null again after onTerminate.
    private static PrePopulatedDatabaseHelper mDbHelper;
    private static SITracker mSITracker;

    /**
     * Called when the application for car inspector is first created.
     */
    @Override
    public void onCreate() {

        // ACRA is set up before anything else so that a crash in the rest of startup, including
        // the database work below, is still reported.
        ACRA.init(this);
        super.onCreate();
        mDbHelper = new PrePopulatedDatabaseHelper(this);
        // Initialize and create the database if required.
        mDbHelper.initializeDataBase();
        // Open the database once, then close it again
        SQLiteDatabase db = null;
        // The database is opened once and closed again at startup. Failures here are only printed,
        // so startup carries on and open() below still runs.
        try {
            db = mDbHelper.getWritableDatabase();

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                mDbHelper.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                // The database is closed last, and only if one was obtained. It still closes when
                // closing the helper throws.
                if (db != null) {
                    db.close();
                }
            }
        }
        // Open the database for use
        mDbHelper.open();
        // Remove the log file
        SDLogWriter.removeFile();

        //Initialize the tracker
        mSITracker = SITracker.getInstance(getApplicationContext());
        // This has to come after mSITracker is assigned, because the tracking calls dereference
        // it.
        trackApplicationInitialization();
    }

    /**
     * Gets instance of the {@link PrePopulatedDatabaseHelper}.
     *
     * @return The  {@link PrePopulatedDatabaseHelper} instance used to query the databases.
     */
    public static PrePopulatedDatabaseHelper getDatabaseHelper() {

        return mDbHelper;
    }

    /**
     * Closes and dereferences the {@link PrePopulatedDatabaseHelper} instance,
     * for garbage collection against
     * {@link Application#onTerminate()}
     */
    @Override
    public void onTerminate() {

        // After this, getDatabaseHelper returns null, so callers must not use it once the
        // application has terminated.
        mDbHelper.close();
        mDbHelper = null;
    }

    // Counts searches since the last trackSearchCount or resetSearchCount call.
    static int mSearchCount = 0;

    /**
     * Increments the search counter.
     */
    public static void incrementSearchCount() {

        mSearchCount++;
    }

    /**
     * Sets the extra data for the current search hit count to be sent to the site.
     */
    public static void trackSearchCount() {

        // Sends the count gathered since the last reset, for example "hits=3" after three
        // increments. It then drops back to zero so each report covers only new searches.
        mSITracker.trackExtraData(String.format(Tracking.SEARCH_HITS_COUNT, mSearchCount));
        resetSearchCount();
    }

    /**
     * Resets the search counter.
     */
    public static void resetSearchCount() {

        mSearchCount = 0;
    }

    /**
     * Gets the instance of the {@link SITracker}.
     *
     * @return The  {@link SITracker} instance used to track interaction with the site.
     */
    public static SITracker getTracker() {

        return mSITracker;
    }

    // If the package lookup fails, the version is sent blank instead of startup being stopped.
    private void trackApplicationInitialization() {
        String version = "";
        try {
            // Get the app version
            version = String.valueOf(getPackageManager()
                    .getPackageInfo(getPackageName(), 0)
                    .versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            //Do nothing
        }

        // Track application specific information
        String extraData = String.format(Tracking.UNFORMATTED_DEVICE_ID_TRACKING,
                Tracking.TYPE_ANDROID_PHONE,
                Build.VERSION.SDK);

        mSITracker.trackPage(Tracking.LAUNCH);
        mSITracker.trackExtraData(extraData);
        mSITracker.trackExtraData(String.format(Tracking.UNFORMATTED_APP_VERSION, version));
        mSITracker.trackExtraData(String.format(Tracking.UNFORMATTED_APPS_LAUNCHES, Tracking.APPS_LAUNCHES));
    }

    /**
     * Individual tracking values sent to the site for each page.
     */
    public class Tracking {

        static final int TYPE_ANDROID_PHONE = 4;
        /**
         * Filled with TYPE_ANDROID_PHONE and the platform SDK level, for example "z=4&x=19" on SDK
         * 19.
         */
        static final String UNFORMATTED_DEVICE_ID_TRACKING = "z=%s&x=%s";

        static final String UNFORMATTED_APP_VERSION = "version=%s";
        /**
         * With APPS_LAUNCHES this always formats to "a=Apps launches"; no encoding is applied.
         */
        static final String UNFORMATTED_APPS_LAUNCHES = "a=%s";
        private static final String SEARCH_HITS_COUNT = "hits=%s";

        static final String LAUNCH = "launch";

        public static final String QUOTE = "quote";
        public static final String GLOSSARY = "glossary";
        public static final String SEARCH = "search";
        public static final String SEARCH_BROWSE = "/search/browse";
        public static final String RECENTS = "recents";
        public static final String FAVOURITES = "favourites";
        public static final String BESTINCLASS = "bestinclass";
        /**
         * The trailing slash means the criteria format yields "/bestinclass/criteria/" followed by
         * the argument.
         */
        public static final String BESTINCLASS_CRITERIA = "/bestinclass/criteria/";
        public static final String BESTINCLASS_CRITERIA_FORMAT =
                BESTINCLASS_CRITERIA + "%s";
        public static final String BESTINCLASS_CLASS_FORMAT = "/bestinclass/class/%s";
        /**
         * Takes two arguments, class first and criterion second: classes A and B give
         * "/bestinclass/class/A/B".
         */
        public static final String BESTINCLASS_CLASS_CRITERIA_FORMAT =
                BESTINCLASS_CLASS_FORMAT + "/%s";

        public final static String CRITERIA_FORMAT = "criteria=%s";

        private final static String APPS_LAUNCHES = "Apps launches";
    }
}
