/*
 * Shows the current car side by side with its best-in-class car, for the spec pages that
 * AbstractCarDetailFragment assembles. Each of the four section builders (economy, environment,
 * safety, security) makes Comparison rows. Every row pairs a Specification graded from the car's
 * value against the best-in-class value with a plain Specification of the best-in-class value, and
 * it carries a column key and raw value. After the superclass finishes loading, onLoadFinished
 * installs the merged adapter and the click handler, fills both headers and may send a tracking
 * event. A row tap passes the car's class, the row's column key and the raw value to the host
 * through OnComparisonItemClickedListener. The action bar lets the user toggle the car as a
 * favourite or go back to the single-car view.
 */
package au.com.welberia.carinspector.ui.fragment;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import au.com.welberia.carinspector.CarInspector;
import au.com.welberia.carinspector.R;
import au.com.welberia.carinspector.adapter.ComparisonSpecificationAdapter;
import au.com.welberia.carinspector.model.Car;
import au.com.welberia.carinspector.model.Comparison;
import au.com.welberia.carinspector.model.Specification;
import au.com.welberia.carinspector.util.UserCarHelper;

import com.actionbarsherlock.view.MenuItem;
import com.commonsware.cwac.merge.MergeAdapter;

import java.util.ArrayList;
import java.util.List;

public class CarDetailsComparisonFragment extends AbstractCarDetailFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    private static final String TAG = "CarDetailsFragment";
    /**
     * The section lists are rebuilt from scratch each time their builder runs, so earlier rows
     * never pile up.
     */
    List<Comparison> mEconomySpecifications;
    List<Comparison> mEnvironmentSpecifications;
    List<Comparison> mSecuritySpecifications;
    List<Comparison> mSafetySpecifications;

    /**
     * The host activity, cast in onAttach; it receives taps on comparison rows.
     */
    OnComparisonItemClickedListener mOnComparisonItemClickedListener;

    private ListView mListView;
    private ViewGroup mRightHeader;

    private TextView mRightTextTitle;
    private TextView mLeftTextTitle;
    private TextView mRightTextSummary;
    private TextView mLeftTextSummary;

    public static CarDetailsComparisonFragment newInstance() {
        return new CarDetailsComparisonFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
        setHasOptionsMenu(true);
        // invalidateTitle comes after setTitle so the new "compare" title is pushed out at once.
        setTitle(getString(R.string.compare));
        invalidateTitle();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The superclass's returned view is discarded; this fragment inflates its own layout, and
        // the calls it needs are kept for their side effects.
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.fragment_car_details, null);

        mListView = (ListView) view.findViewById(android.R.id.list);
        mRightTextTitle = (TextView) view.findViewById(R.id.right_text1);
        mRightTextSummary = (TextView) view.findViewById(R.id.right_text2);

        mLeftTextTitle = (TextView) view.findViewById(R.id.left_text1);
        mLeftTextSummary = (TextView) view.findViewById(R.id.left_text2);

        mRightHeader = (ViewGroup) view.findViewById(R.id.header_right);
        // The right header is hidden by default in the shared layout, and this view needs the
        // best-in-class column.
        mRightHeader.setVisibility(View.VISIBLE);

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        try {
            // The listener is cast before super.onAttach, so a host that lacks the interface fails
            // before the superclass sees it.
            mOnComparisonItemClickedListener = (OnComparisonItemClickedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnComparisonItemClickedListener");
        }
        super.onAttach(activity);
    }

    @Override
    public void onResume() {
        // Updating the action bar before super.onResume relabels the compare item each time the
        // page comes back.
        invalidateActionBar();
        super.onResume();
    }

    @Override
    protected void invalidateActionBar() {
        super.invalidateActionBar();
        if (getOptionsMenu() != null) {
            MenuItem compareItem = getOptionsMenu().findItem(R.id.compare);
            if (compareItem != null) {
                // In this view the compare action leads back to the user's own car, so its label
                // is changed to match.
                compareItem.setTitle(R.string.your_vehicle);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
        boolean handled = true;
        if (item.getItemId() == R.id.favourite) {
            Car car = getCar();
            UserCarHelper userCarHelper = UserCarHelper.getInstance(getActivity());
            // The favourite action is a toggle keyed by the car's nvic: it removes the car if it
            // is already stored and adds it otherwise.
            boolean favorited = userCarHelper.exists(UserCarHelper.KEY_FAVOURITES, car.nvic);
            if (favorited) {
                userCarHelper.removeCar(UserCarHelper.KEY_FAVOURITES, car.nvic);
            } else {
                userCarHelper.addCar(UserCarHelper.KEY_FAVOURITES, car.nvic);
            }
            // Refreshes the action bar so the favourite item shows the new state.
            invalidateActionBar();
        } else if (item.getItemId() == R.id.compare) {
            // The comparison was pushed over the single-car view, so popping the back stack at
            // once returns to it.
            getActivity().getSupportFragmentManager().popBackStackImmediate();
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    /**
     * Needs getCar and getBestInClass to be loaded, so onLoadFinished calls it only after the
     * superclass has run.
     */
    private void initHeader() {
        Car car = getCar();
        mRightHeader.setVisibility(View.VISIBLE);

        mRightTextTitle.setText(R.string.best_in_class_cap);
        String selectFavourites = getString(R.string.select_favourites_to_compare);
        mRightTextSummary.setText(String.format("%s\n%s", getBestInClass().vehicleClass, selectFavourites));

        // A year range such as "2010-2012" is shown as "2010 - 2012".
        String modelYear = car.year.replace("-", " - ");

        // When series is empty the format leaves a trailing space, which the trim at setText
        // removes.
        String modelTitle = String.format("%s %s %s", car.vehicleMake, car.vehicleModel, TextUtils.isEmpty(car.series) ? "" : car.series);
        // Removes the model, series and year from shortVehicle to leave the variant text; for
        // example, "Corolla Ascent Sedan 2010-2012" with model "Corolla", series "Ascent" and year
        // "2010-2012" leaves "Sedan", and the spaced year goes on the next line.
        String modelSummary = car.shortVehicle.replace(car.vehicleModel, "");
        // The series is removed only when there is one, because replacing an empty string would
        // not remove anything.
        if (!TextUtils.isEmpty(car.series)) {
            modelSummary = modelSummary.replace(car.series, "");
        }
        modelSummary = modelSummary.replace(car.year, "").trim();
        modelSummary = String.format("%s\n%s", modelSummary, modelYear);

        mLeftTextTitle.setText(modelTitle.trim());
        mLeftTextSummary.setText(modelSummary);
    }

    private Comparison buildComparison(String columnKey, String rawValue, Specification left, Specification right) {
        return new Comparison(columnKey, rawValue, left, right);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor data) {
        // The superclass handles the cursor first, so the car and best-in-class data are ready
        // before any reads below.
        super.onLoadFinished(cursorLoader, data);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MergeAdapter adapter = (MergeAdapter) mListView.getAdapter();
                // The position picks the section adapter that owns the row, and the id is then
                // used as the index of the Comparison within that section.
                Comparison comparisonSpecification = (Comparison) adapter.getAdapter(position).getItem((int) id);
                // Rows with an empty column key are not sent to the host.
                if (!TextUtils.isEmpty(comparisonSpecification.columnKey)) {
                    mOnComparisonItemClickedListener.onComparisonItemClicked(getCar().vehicleClass,
                            comparisonSpecification.columnKey,
                            comparisonSpecification.rawValue);
                }
            }
        });

        // The merge adapter joins the section adapters built by the overrides below into one list.
        mListView.setAdapter(getMergeAdapter());

        initHeader();

        // Tracking runs only when the superclass's mShouldTrack flag is set.
        if (mShouldTrack) {
            CarInspector.getTracker().trackPage("Compare best in class");
            CarInspector.getTracker().trackExtraData(String.format("class=%s&make=%s&car=%s", getCar().vehicleClass, getCar().vehicleMake, getCar().vehicleModel));
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {
    }

    @Override
    protected ListAdapter getEconomy() {
        // Left column: the car's consumption graded against the best-in-class value. Right column:
        // the best-in-class value as formatted text.
        mEconomySpecifications = new ArrayList<Comparison>();

        mEconomySpecifications.add(buildComparison(
                "fuel_consumption",
                getBestInClass().fuelConsumption,
                getFuelConsumptionSpec(
                        getCar().fuelConsumption,
                        getBestInClass().fuelConsumption),
                getTextSpecification(
                        getString(R.string.spec_fuel_consumption),
                        getFormattedFuelConsumption(getBestInClass().fuelConsumption))
        ));

        // The left spec takes the car's cost with a null argument and the best-in-class cost with
        // the car's fuelsystem, while the right text uses the best-in-class cost with null.
        Comparison estimatedAnnualFuelCostSpecification = buildComparison(
                "estimated_annual_fuel_costs",
                String.valueOf(getBestInClass().estimatedAnnualFuelCost),
                getEstimatedFuelCostSpec(
                        getCar().getEstimatedAnnualFuelCost(null),
                        getBestInClass().getEstimatedAnnualFuelCost(getCar().fuelsystem)),
                getTextSpecification(
                        getString(R.string.spec_estimated_annual_fuel_costs),
                        normalizeEstimatedAnnualFuelCost(getBestInClass().getEstimatedAnnualFuelCost(null)))
        );
        mEconomySpecifications.add(estimatedAnnualFuelCostSpecification);

        return new ComparisonSpecificationAdapter(getActivity(), mEconomySpecifications);
    }

    @Override
    protected ListAdapter getEnvironment() {
        mEnvironmentSpecifications = new ArrayList<Comparison>();
        // The raw value stored in each Comparison is the best-in-class figure; a row tap sends it
        // to the host.
        mEnvironmentSpecifications.add(buildComparison(
                "overall",
                getBestInClass().overall,
                getOverallSpec(
                        getCar().overall,
                        getBestInClass().overall
                ),
                getRatingSpecification(
                        R.string.spec_overall,
                        getBestInClass().overall)
        ));

        mEnvironmentSpecifications.add(buildComparison(
                "greenhouse_gas",
                getBestInClass().greenhouseGas,
                getGreenhouseGasSpec(
                        getCar().greenhouseGas,
                        getBestInClass().greenhouseGas
                ),
                getTextSpecification(
                        getString(R.string.spec_greenhouse_gas),
                        normalizeGreenhouseGas(getBestInClass().greenhouseGas)
                )
        ));
        return new ComparisonSpecificationAdapter(getActivity(), mEnvironmentSpecifications);
    }

    @Override
    protected ListAdapter getSafety() {
        mSafetySpecifications = new ArrayList<Comparison>();
        mSafetySpecifications.add(buildComparison(
                "head_restraint_rating",
                getBestInClass().headRestraintRatingReported,
                getHeadRestrainRatingSpec(getCar().headRestraintRatingReported, getBestInClass().headRestraintRatingReported),
                getTextSpecification(
                        getString(R.string.spec_head_restraint_rating),
                        getBestInClass().headRestraintRatingReported
                )
        ));
        mSafetySpecifications.add(buildComparison(
                "driver_vision_index",
                getBestInClass().driverVisionIndex,
                getDriverVisionIndexSpec(
                        getCar().driverVisionIndex, getBestInClass().driverVisionIndex
                ),
                getRatingSpecification(
                        R.string.spec_driver_vision_index,
                        getBestInClass().driverVisionIndex)));

        mSafetySpecifications.add(buildComparison(
                "reversing_visibility_rating",
                getBestInClass().reversingVisibilityRating,
                getReversingVisibilitySpec(
                        getCar().reversingVisibilityRating,
                        getBestInClass().reversingVisibilityRating
                ),
                getRatingSpecification(
                        R.string.spec_reversing_visibility_rating,
                        getBestInClass().reversingVisibilityRating)));

        // The crash rating is graded like the other rows, and then it gets the car's maximum score
        // and rating suffix.
        Specification crashSafetyRatingSpecification = getCrashSafetyRatingSpec(getCar().crashSafetyRating, getBestInClass().crashSafetyRating);
        crashSafetyRatingSpecification.maxScore = getCar().getMaxScoreCrashRating();
        // The rating is a string, so the max score is turned into a string to compare them; for
        // example, a max score of 5 and a rating of "5" mark the car as best in class.
        if (String.valueOf(crashSafetyRatingSpecification.maxScore).equals(getCar().crashSafetyRating)) {
            crashSafetyRatingSpecification.isBestInClass = true;
        }
        crashSafetyRatingSpecification.ratingSuffix = getCar().getCrashRatingSuffix();
        Comparison crashSafetyRating = buildComparison(
                "crash_safety_rating",
                getBestInClass().crashSafetyRating,
                crashSafetyRatingSpecification,
                getRatingSpecification(
                        R.string.spec_crash_safety_rating,
                        getBestInClass().crashSafetyRating));

        crashSafetyRating.left.ratingSuffix = getCar().getCrashRatingSuffix();
        // The best-in-class column shows its crash rating with no suffix; only the car's side
        // keeps one.
        crashSafetyRating.right.ratingSuffix = "";
        mSafetySpecifications.add(crashSafetyRating);

        return new ComparisonSpecificationAdapter(getActivity(), mSafetySpecifications);
    }

    @Override
    protected ListAdapter getSecurity() {
        mSecuritySpecifications = new ArrayList<Comparison>();
        mSecuritySpecifications.add(buildComparison(
                "anti_theft_security_rating",
                getBestInClass().antitheftSecurityRating,
                getAntiTheftRatingSpec(
                        getCar().antitheftSecurityRating, getBestInClass().antitheftSecurityRating
                ),
                getRatingSpecification(
                        R.string.spec_anti_theft_security_rating,
                        getBestInClass().antitheftSecurityRating
                )
        ));
        mSecuritySpecifications.add(buildComparison(
                "personal_security_rating",
                getBestInClass().personalSecurityRating,
                getPersonalSecurityRatingSpec(
                        getCar().personalSecurityRating,
                        getBestInClass().personalSecurityRating),
                getRatingSpecification(
                        R.string.spec_personal_security_rating,
                        getBestInClass().personalSecurityRating
                )
        ));
        return new ComparisonSpecificationAdapter(getActivity(), mSecuritySpecifications);
    }

    @Override
    String getSwitchFragmentText() {
        // This label is shown upper-cased on the control that switches back to the user's vehicle.
        return getString(R.string.your_vehicle).toUpperCase();
    }

    /**
     * The host implements this to handle a tapped row, given the car's class, the row's column key
     * and the best-in-class raw value.
     */
    public interface OnComparisonItemClickedListener {
        public void onComparisonItemClicked(String vehicleClass, String key, String rawValue);
    }


}
