/*
 * Shows one car's details as a header and a list of sections. The header is built from the car's
 * make, model, series, short description and year. The safety, economy, environment and security
 * sections each compare this car's value with the best-in-class value, both taken from the
 * inherited getCar and getBestInClass. When the load finishes, onLoadFinished sets the list
 * adapter from getMergeAdapter and writes the header, so both depend on the load having completed.
 * The options menu toggles the car as a favourite and opens a comparison screen. The compare item
 * is removed when the arguments mark the car as not comparable.
 */
package au.com.welberia.carinspector.ui.fragment;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import au.com.welberia.carinspector.CarInspector;
import au.com.welberia.carinspector.R;
import au.com.welberia.carinspector.adapter.SpecificationAdapter;
import au.com.welberia.carinspector.model.Car;
import au.com.welberia.carinspector.model.Specification;
import au.com.welberia.carinspector.ui.OnRequestTitleUpdateListener;
import au.com.welberia.carinspector.util.UserCarHelper;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.util.ArrayList;
import java.util.List;

public class CarDetailsFragment extends AbstractCarDetailFragment implements
        LoaderManager.LoaderCallbacks<Cursor> {

    private static final String TAG = CarDetailsFragment.class.getSimpleName();

    /**
     * Rebuilt on each getSafety call; the economy and environment lists below are likewise
     * replaced on each call, while the security list is only a local.
     */
    List<Specification> mSafetySpecifications;
    List<Specification> mEconomySpecifications;
    List<Specification> mEnvironmentSpecifications;
    private TextView mLeftTextTitle;
    private TextView mLeftTextSummary;
    private ListView mListView;
    /**
     * Starts true, so the compare item stays unless the arguments carry the comparable flag set to
     * false.
     */
    private boolean mComparable = true;

    public static CarDetailsFragment newInstance() {
        return new CarDetailsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps fields such as mComparable across a configuration change;
        // the options-menu flag is what makes the menu callbacks below run.
        setRetainInstance(true);
        setHasOptionsMenu(true);
        this.setTitle(getString(R.string.your_vehicle));
        invalidateTitle();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The default stays true when the key is absent. getArguments() is dereferenced directly,
        // so callers always set arguments.
        if(getArguments().containsKey(ClassCarListFragment.EXTRA_COMPARABLE)){
            mComparable = getArguments().getBoolean(ClassCarListFragment.EXTRA_COMPARABLE);
        }
    }

    @Override
    protected void invalidateActionBar() {
        super.invalidateActionBar();
        Menu menu = getOptionsMenu();
        // The menu may not exist yet when this runs, so the compare item is only removed once
        // there is a menu and the car is not comparable.
        if(menu != null && !mComparable){
            menu.removeItem(R.id.compare);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_car_details, null);
        mListView = (ListView)view.findViewById(android.R.id.list);

        mLeftTextTitle = (TextView)view.findViewById(R.id.left_text1);
        mLeftTextSummary = (TextView)view.findViewById(R.id.left_text2);
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        // The cast runs before super.onAttach, so a host activity without the title listener fails
        // at attach time with a message naming that activity.
        try {
            mOnRequestTitleUpdateListener = (OnRequestTitleUpdateListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnRequestTitleUpdateListener");
        }
        super.onAttach(activity);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        if(item.getItemId() == R.id.favourite){
            Car car = getCar();
            UserCarHelper userCarHelper = UserCarHelper.getInstance(getActivity());
            // Favourites are keyed by nvic while tracking uses iid; the icon is then set from the
            // negated old state, so it shows the state just written.
            boolean isFavorite = userCarHelper.exists(UserCarHelper.KEY_FAVOURITES, car.nvic);
            if (isFavorite) {
                CarInspector.getTracker().trackPage(String.format("Remove from favourites %s", car.iid));
                userCarHelper.removeCar(UserCarHelper.KEY_FAVOURITES, car.nvic);
            } else {
                CarInspector.getTracker().trackPage(String.format("Add to favourites %s", car.iid));
                userCarHelper.addCar(UserCarHelper.KEY_FAVOURITES, car.nvic);
            }
            updateFavoriteIcon(getOptionsMenu(), !isFavorite);
        }
        else if (item.getItemId() == R.id.compare) {
            // The comparison screen gets this car's id and the comparable flag set to false, so it
            // is marked as not comparable.
            Fragment fragment = CarDetailsComparisonFragment.newInstance();
            Bundle args = new Bundle();
            args.putString(ClassCarListFragment.EXTRA_CAR_ID, getCarId());
            args.putBoolean(ClassCarListFragment.EXTRA_COMPARABLE, false);
            fragment.setArguments(args);

            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();

            // The four animations are enter, exit, pop-enter and pop-exit; adding the transaction
            // to the back stack lets Back return here with the reverse slide.
            transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, android.R.anim.slide_in_left, android.R.anim.slide_out_right);

            transaction.replace(R.id.fragment_container, fragment);
            transaction.addToBackStack(null);
            transaction.commit();
        }
        else{
            handled = super.onOptionsItemSelected(item);
        }
        // True for the favourite and compare items; any other item gets the superclass's answer.
        return handled;
    }

    /**
     * Reads the loaded car, so it must only run after the load has finished.
     */
    private void setCarDetailsView(){
        final Car car = getCar();
        // Spaces the dash, e.g. "2010-2012" becomes "2010 - 2012".
        final String year = car.year.replace("-", " - ");
        // With an empty series the format leaves a trailing space, which trim removes when the
        // text is set.
        final String title = String.format("%s %s %s", car.vehicleMake, car.vehicleModel, TextUtils.isEmpty(car.series) ? "" : car.series);
        // Each replace removes every occurrence. Trace: shortVehicle "M X Sedan 2010-2012", model
        // "M", series "X" and year "2010-2012" give " X Sedan 2010-2012", then "  Sedan
        // 2010-2012", then "Sedan" after the year is removed and trimmed, and finally "Sedan\n2010
        // - 2012".
        String summary = car.shortVehicle.replace(car.vehicleModel, "");
        if(!TextUtils.isEmpty(car.series)){
            summary = summary.replace(car.series, "");
        }
        summary = summary.replace(car.year,"").trim();
        summary = String.format("%s\n%s", summary, year);

        mLeftTextTitle.setText(title.trim());
        mLeftTextSummary.setText(summary);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        super.onLoadFinished(loader, data);
        // Super runs first so the inherited load handling is done before the adapter and the
        // header read the car.
        mListView.setAdapter(getMergeAdapter());
        setCarDetailsView();

        // Tracking happens only while the inherited mShouldTrack flag is set; the extra data sends
        // class, make and model as a query-style string.
        if (mShouldTrack) {
            CarInspector.getTracker().trackPage("/car/single/");
            CarInspector.getTracker().trackExtraData(
                    String.format("class=%s&make=%s&car=%s",
                            getCar().vehicleClass,
                            getCar().vehicleMake,
                            getCar().vehicleModel));
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    @Override
    String getSwitchFragmentText() {
        // The label for switching to the comparison view is shown upper-cased.
        return getString(R.string.compare_best_in_class).toUpperCase();
    }

    @Override
    protected ListAdapter getSafety() {
        mSafetySpecifications = new ArrayList<Specification>();
        mSafetySpecifications.add(getHeadRestrainRatingSpec(getCar().headRestraintRatingReported, getBestInClass().headRestraintRatingReported));
        mSafetySpecifications.add(getDriverVisionIndexSpec(getCar().driverVisionIndex, getBestInClass().driverVisionIndex));
        mSafetySpecifications.add(getReversingVisibilitySpec(getCar().reversingVisibilityRating, getBestInClass().reversingVisibilityRating));

        Specification crashSafetyRating = getCrashSafetyRatingSpec(getCar().crashSafetyRating, getBestInClass().crashSafetyRating);
        crashSafetyRating.ratingSuffix = getCar().getCrashRatingSuffix();
        crashSafetyRating.maxScore = getCar().getMaxScoreCrashRating();
        // The maximum score is compared as text with the car's rating. For a maximum of 5 and a
        // rating of "5", the row is flagged best in class whatever the spec builder set; other
        // text, such as "4", leaves the flag as built.
        if(String.valueOf(crashSafetyRating.maxScore).equals(getCar().crashSafetyRating)){
            crashSafetyRating.isBestInClass = true;
        }
        mSafetySpecifications.add(crashSafetyRating);

        String title = getString(R.string.spec_standard_safety_features);
        mSafetySpecifications.add(getTextSpecification(title, getCar().standardSafetyFeatures));
        return new SpecificationAdapter(getActivity(), mSafetySpecifications);
    }

    @Override
    protected ListAdapter getEconomy() {
        mEconomySpecifications = new ArrayList<Specification>();
        Specification fuelConsumption = getFuelConsumptionSpec(getCar().fuelConsumption, getBestInClass().fuelConsumption);
        mEconomySpecifications.add(fuelConsumption);
        // The car's own cost is computed with a null fuel system, while the best-in-class cost is
        // given this car's fuelsystem.
        mEconomySpecifications.add(getEstimatedFuelCostSpec(getCar().getEstimatedAnnualFuelCost(null),getBestInClass().getEstimatedAnnualFuelCost(getCar().fuelsystem)));
        return new SpecificationAdapter(getActivity(), mEconomySpecifications);
    }

    @Override
    protected ListAdapter getEnvironment() {
        mEnvironmentSpecifications = new ArrayList<Specification>();
        // Overall score first, then greenhouse gas; the order added here is the order of the rows.
        mEnvironmentSpecifications.add(getOverallSpec(getCar().overall, getBestInClass().overall));
        Specification greenhouseGas = getGreenhouseGasSpec(getCar().greenhouseGas, getBestInClass().greenhouseGas);
        mEnvironmentSpecifications.add(greenhouseGas);
        return new SpecificationAdapter(getActivity(), mEnvironmentSpecifications);
    }

    @Override
    protected ListAdapter getSecurity() {
        // Unlike the other sections, this list is not kept in a field.
        List<Specification> securitySpecifications = new ArrayList<Specification>();
        securitySpecifications.add(getAntiTheftRatingSpec(getCar().antitheftSecurityRating, getBestInClass().antitheftSecurityRating));
        securitySpecifications.add(getPersonalSecurityRatingSpec(getCar().personalSecurityRating, getBestInClass().personalSecurityRating));
        return new SpecificationAdapter(getActivity(), securitySpecifications);
    }
}
