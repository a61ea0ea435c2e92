/*
 * Hosts the car details screen in one fragment container and swaps in details, glossary and
 * best-in-class list fragments as the user taps through. Each swap after the first uses replace
 * with addToBackStack, so Back walks through earlier screens. Fragments reach it through three
 * callbacks: comparison item clicks, car clicks and glossary item clicks. A comparison click
 * builds a SQL query over the cars table and hands it, with its args, to a list fragment. Page and
 * criteria views are reported through the app tracker.
 */
package au.com.welberia.carinspector.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteQueryBuilder;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import au.com.welberia.carinspector.CarInspector;
import au.com.welberia.carinspector.Constants;
import au.com.welberia.carinspector.R;
import au.com.welberia.carinspector.data.CarsTable;
import au.com.welberia.carinspector.ui.OnCarListItemClickedListener;
import au.com.welberia.carinspector.ui.fragment.BestInClassListFragment;
import au.com.welberia.carinspector.ui.fragment.CarDetailsComparisonFragment;
import au.com.welberia.carinspector.ui.fragment.CarDetailsFragment;
import au.com.welberia.carinspector.ui.fragment.ClassCarListFragment;
import au.com.welberia.carinspector.ui.fragment.GlossaryItemFragment;
import au.com.welberia.carinspector.ui.fragment.GlossaryListFragment;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.util.ArrayList;
import java.util.List;

public class CarDetailsActivity extends BaseCarInspectorActivity implements CarDetailsComparisonFragment.OnComparisonItemClickedListener, OnCarListItemClickedListener, GlossaryListFragment.OnGlossaryItemClickedListener {
    private static final String TAG = "CarDetailsActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_car_details);

        // The car id arrives as an Intent extra. Without it the container stays empty.
        String iid = null;
        if (getIntent().hasExtra(ClassCarListFragment.EXTRA_CAR_ID)) {
            iid = getIntent().getStringExtra(ClassCarListFragment.EXTRA_CAR_ID);
        }

        // Only on a fresh start: after recreation the fragment manager restores the existing
        // details fragment, and adding it again would stack a second copy.
        if (savedInstanceState == null) {

            if (iid != null) {
                Fragment fragment = CarDetailsFragment.newInstance();
                Bundle args = new Bundle();
                args.putString(ClassCarListFragment.EXTRA_CAR_ID, iid);
                fragment.setArguments(args);

                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.add(R.id.fragment_container, fragment);
                transaction.commit();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportMenuInflater().inflate(R.menu.empty_action_bar, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, so the popup reappears each time until the user presses OK.
        setActionBarIconVisibility(false);
        showGlossaryPopup();
    }

    private void showGlossaryPopup() {
        boolean shownPreviously = PreferenceManager.getDefaultSharedPreferences(this).getBoolean(Constants.GLOSSARY_POPUP_SHOWN, false);
        // The flag is written only from the OK button. Dismissing the dialog any other way leaves
        // it unset, and the popup shows again on the next resume.
        if (!shownPreviously) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.glossary_popup);
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(CarDetailsActivity.this);
                    // commit() writes the preference synchronously on the calling thread.
                    sharedPreferences.edit().putBoolean(Constants.GLOSSARY_POPUP_SHOWN, true).commit();
                }
            });
            builder.create().show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
        return false;
    }

    /**
     * Back returns to whatever fragment was showing, since the replace goes on the back stack.
     */
    public void switchToGlossary() {
        Fragment glossaryFragment = new GlossaryListFragment();
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.fragment_container, glossaryFragment);
        ft.addToBackStack(null);
        ft.commit();

        CarInspector.getTracker().trackPage(CarInspector.Tracking.GLOSSARY);
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        // Home closes the activity. For these items and any other, the call still falls through to
        // super.
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else if (item.getItemId() == R.id.glossary) {
            switchToGlossary();
        }

        return super.onMenuItemSelected(featureId, item);
    }

    @Override
    public void onComparisonItemClicked(String vehicleClass, String key, String value) {
        // Builds the where clause piece by piece with appendWhere. Each ? added there gets its
        // value pushed onto args in the same order, followed by the three NOT IN values, so
        // placeholders and args stay aligned.
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setDistinct(true);
        builder.setTables("cars");
        List<String> args = new ArrayList<String>();

        // Special handling required for crash safety rating
        if (key.equals("crash_safety_rating")) {
            // Matches cars in the class whose rating equals value, or whose rating is "4" with
            // suffix "US-IIHS". That gives the args value, class, "4", class, "US-IIHS": five
            // values for five placeholders.
            args.add(value);
            args.add(vehicleClass.toUpperCase());
            args.add("4");
            args.add(vehicleClass.toUpperCase());
            args.add("US-IIHS");
            builder.appendWhere(" ((");
            builder.appendWhere(key + " = ? ");
            builder.appendWhere(" AND ");
            builder.appendWhere("vehicle_class" + " = ? ");
            builder.appendWhere(" ) OR ( ");
            builder.appendWhere(key + " = ? ");
            builder.appendWhere(" AND ");
            builder.appendWhere("vehicle_class" + " = ? ");
            builder.appendWhere(" AND ");
            builder.appendWhere("crash_safety_rating_suffix" + " = ? ");
            builder.appendWhere(")) ");
        // Special handling required for head restraint rating
        } else if (key.equals("head_restraint_rating")) {
            // Reassigning key also changes the column used in the NOT IN selection and the tracked
            // criteria name below.
            key = "head_restraint_rating_reported";
            args.add(value);
            args.add(vehicleClass.toUpperCase());
            builder.appendWhere(" (");
            builder.appendWhere(key + " = ? ");
            builder.appendWhere(" AND ");
            builder.appendWhere("vehicle_class" + " = ? ");
            builder.appendWhere(") ");
        } else if (key.equals("estimated_annual_fuel_costs")) {
            args.add(value);
            args.add(vehicleClass.toUpperCase());
            builder.appendWhere(" (");
            // The cast truncates the stored cost to an integer before comparing, so a stored
            // 1234.56 matches a value of "1234".
            builder.appendWhere(" cast(" + key + " as int)  = ? ");
            builder.appendWhere(" AND ");
            builder.appendWhere("vehicle_class" + " = ? ");
            builder.appendWhere(") ");
        } else {
            args.add(value);
            args.add(vehicleClass.toUpperCase());
            builder.appendWhere(" (");
            builder.appendWhere(key + " = ? ");
            builder.appendWhere(" AND ");
            builder.appendWhere("vehicle_class" + " = ? ");
            builder.appendWhere(") ");
        }

        // Values excluded by the NOT IN selection below
        args.add(Constants.ABBR_NOT_AVAILABLE);
        args.add(Constants.ABBR_NOT_TESTED);
        args.add(Constants.ABBR_DASH);

        // Send this bad boy to the bestInClassFragment
        String limit = null;
        String groupBy = null;
        String sortOrder = "vehicle";
        String[] projection = CarsTable.MODEL_COLUMNS;
        String[] argsArray = args.toArray(new String[args.size()]);
        // buildQuery joins the appended where text and this selection with AND, so rows are also
        // dropped when the column holds any of the three marker values. The crash case then has 5
        // + 3 = 8 placeholders and 8 args.
        String selection = key + " NOT IN (?,?,?)";
        String query = builder.buildQuery(projection, selection, argsArray, groupBy, null, sortOrder, limit);

        // Setup some tracking data
        CarInspector.getTracker().trackExtraData(String.format(CarInspector.Tracking.CRITERIA_FORMAT,key));

        switchToBestInClassFragment(query, argsArray);
    }

    private void switchToBestInClassFragment(String sql, String[] args) {
        // The query string is not run here. The list fragment receives it with its args and an
        // empty title.
        Fragment fragment = BestInClassListFragment.newInstance("",sql,args);

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.fragment_container, fragment);
        ft.addToBackStack(null);
        ft.commit();
    }

    @Override
    public void onCarClicked(String iid) {
        // Opens another car's details on top of the back stack with EXTRA_COMPARABLE set to false.
        // The details fragment added in onCreate sets no such flag.
        Fragment fragment = CarDetailsFragment.newInstance();
        Bundle args = new Bundle();
        args.putString(ClassCarListFragment.EXTRA_CAR_ID, iid);
        args.putBoolean(ClassCarListFragment.EXTRA_COMPARABLE, false);
        fragment.setArguments(args);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_container, fragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    @Override
    public void onGlossaryItemClickedListener(int fileNameId) {
        // fileNameId indexes the parallel glossary_titles and glossary_assets arrays. Both must
        // hold an entry at that index, or an ArrayIndexOutOfBoundsException follows.
        String title = getResources().getStringArray(R.array.glossary_titles)[fileNameId];
        onRequestTitleUpdate(title);

        String fileName = getResources().getStringArray(R.array.glossary_assets)[fileNameId];
        Bundle bundle = new Bundle();
        bundle.putString("path", fileName);

        Fragment glossaryFragment = new GlossaryItemFragment();
        glossaryFragment.setArguments(bundle);

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.fragment_container, glossaryFragment);
        ft.addToBackStack(null);
        ft.commit();

        // Tracks the asset under a glossary/ prefix, so file a.html becomes glossary/a.html.
        String path = String.format("glossary/%s", fileName);
        CarInspector.getTracker().trackPage(path);

    }
}
