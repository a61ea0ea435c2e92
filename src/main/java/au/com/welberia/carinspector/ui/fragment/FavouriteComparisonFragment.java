/*
 * Shows a side-by-side comparison of two cars whose ids arrive in the fragment arguments.
 * onActivityCreated reads the ids and restarts a loader. The loader's background task looks up
 * each car in the database and stores it in mCarLeft and mCarRight. onLoadFinished then fetches
 * the best-in-class record for each car's vehicle class, sets the list adapter from
 * getMergeAdapter and fills both headers. The getEconomy, getEnvironment, getSafety and
 * getSecurity overrides build Comparison rows that score each side against its own class best, and
 * they read all four loaded fields.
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
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import au.com.welberia.carinspector.CarInspector;
import au.com.welberia.carinspector.R;
import au.com.welberia.carinspector.adapter.CarLoader;
import au.com.welberia.carinspector.adapter.ComparisonSpecificationAdapter;
import au.com.welberia.carinspector.model.BestInClass;
import au.com.welberia.carinspector.model.Car;
import au.com.welberia.carinspector.model.Comparison;
import au.com.welberia.carinspector.model.QueryData;
import au.com.welberia.carinspector.model.Specification;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;

import java.util.ArrayList;
import java.util.List;

/**
 * The Boolean loader result only signals that loading finished; the loaded cars are written
 * straight into fields rather than returned.
 */
public class FavouriteComparisonFragment extends AbstractCarDetailsFragment implements LoaderManager.LoaderCallbacks<Boolean>{
	  private static final String TAG = "CarDetailsFragment";
	  
	    public static FavouriteComparisonFragment newInstance() {
	        return new FavouriteComparisonFragment();
	    }
	    
	    /**
	     * Kept so onResume can remove the favourite action from the menu once the menu has been
	     * created.
	     */
	    private Menu mOptionsMenu;      
	    /**
	     * Filled in onLoadFinished from each car's vehicleClass, so the left and right specs are
	     * measured against different class records when the two cars differ in class.
	     */
	    private BestInClass mBestInClassRight;
	    private BestInClass mBestInClassLeft;
	    
	    private ListView mListView;
	    private TextView mRightTextTitle;
	    private TextView mRightTextSummary;
	    private TextView mLeftTextTitle;
	    private TextView mLeftTextSummary;
	    private ViewGroup mRightHeader;
	    
		@Override
		public void onResume() {
			super.onResume();
			// The menu is only captured in onCreateOptionsMenu, so it can still be null here and
			// the removal is skipped.
			if(mOptionsMenu!=null)
			{
				mOptionsMenu.removeItem(R.id.favourite);
			}
		}

		@Override
		public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

			// Stored before delegating so onResume can later drop the favourite item from this
			// menu.
			mOptionsMenu = menu;
			super.onCreateOptionsMenu(menu, inflater);
		}

	    @Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        
	        // The retained instance keeps mCarIds, both cars and both best-in-class records across
	        // configuration changes.
	        setRetainInstance(true);
	        setHasOptionsMenu(true);
	        setTitle(getString(R.string.compare));
	        invalidateTitle();
	    }

	    @Override
	    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	        
	        super.onCreateView(inflater, container, savedInstanceState);
	        
	        // Inflated with a null parent, so no layout params from the container are applied to
	        // the root view.
	        View view = inflater.inflate(R.layout.fragment_car_details, null);

	        mListView = (ListView) view.findViewById(android.R.id.list);
	        mRightTextTitle = (TextView) view.findViewById(R.id.right_text1);
	        mRightTextSummary = (TextView) view.findViewById(R.id.right_text2);

	        mLeftTextTitle = (TextView) view.findViewById(R.id.left_text1);
	        mLeftTextSummary = (TextView) view.findViewById(R.id.left_text2);

	        mRightHeader = (ViewGroup) view.findViewById(R.id.header_right);
	        mRightHeader.setVisibility(View.VISIBLE);
	        
	        return view;
	    }
	    
	    /**
	     * Index 0 is the left car and index 1 the right; loadInBackground reads both, so the array
	     * needs at least two entries.
	     */
	    private String[] mCarIds;
	    @Override
	    public void onAttach(Activity activity) {
	    
	    	
	    	// The cast happens before super.onAttach, so a host that does not implement the
	    	// listener fails immediately with a message naming the activity.
	    	try {
	    		mOnComparisonItemClickedListener  = (OnComparisonItemClickedListener) activity;
	        } catch (ClassCastException e) {
	            throw new ClassCastException(activity.toString() + " must implement OnComparisonItemClickedListener");
	        }
	    	
	        super.onAttach(activity);
	    }
	    
		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);

			if (getArguments() != null && getArguments().containsKey(ClassCarListFragment.EXTRA_CAR_IDS)) {
				mCarIds = getArguments().getStringArray(ClassCarListFragment.EXTRA_CAR_IDS);
				
			} else {
				// Without car ids there is nothing to compare, so the host activity is closed.
				getActivity().finish();
			}
																							 
			// restartLoader discards any earlier load with id 0, so both cars are queried again
			// each time the activity is created.
			getLoaderManager().restartLoader(0, null, this);
		}
		
		private Car mCarLeft;
		private Car mCarRight;
		/**
		 * Needs mCarLeft and mCarRight to be set, so it is only called from onLoadFinished.
		 */
		private void initHeader() {
			mRightHeader.setVisibility(View.VISIBLE);
		      
    		mLeftTextTitle.setText(getTitle(mCarLeft));
    		mLeftTextSummary.setText(getSummary(mCarLeft));

    		mRightTextTitle.setText(getTitle(mCarRight));
    		mRightTextSummary.setText(getSummary(mCarRight));
		}
		private String getTitle(Car car)
		{
			// For example make "Alpha", model "Beta" and an empty series format to "Alpha Beta "
			// and trim to "Alpha Beta".
			String title = String.format("%s %s %s", car.vehicleMake, car.vehicleModel,TextUtils.isEmpty(car.series)?"":car.series );
			return title.trim();
		}
		private String getSummary(Car car)
		{
			// Example: year "2010-2012" and shortVehicle "2010-2012 Beta GX hatch" with model
			// "Beta" and series "GX". Removing the model, the series and then the raw year leaves
			// "   hatch", which trims to "hatch", giving "hatch\n2010 - 2012".
			String year = car.year.replace("-", " - ");
			String summary = car.shortVehicle.replace(car.vehicleModel, "");
			if(!TextUtils.isEmpty(car.series))
				summary = summary.replace(car.series, "");
			// The raw year is removed here, not the spaced version built above, because only the
			// raw form appears in shortVehicle.
			summary = summary.replace(car.year, "").trim();
			return String.format("%s\n%s", summary, year);
		}
		private Comparison buildComparison(String tag, String value,Specification left , Specification right){
			return new Comparison(tag, value, left, right);
		}
		@Override
		public Loader<Boolean> onCreateLoader(int id, Bundle args) {
			// The anonymous loader writes the two car fields from the background thread and always
			// returns true.
			return new CarLoader(getActivity()) {
	            @Override
	            public Boolean loadInBackground() {
	            	QueryData queryLeft = QueryData.getVehicleQueryData(mCarIds[0]);
	            	QueryData queryRight= QueryData.getVehicleQueryData(mCarIds[1]);
	            	
	            	// When a query returns no row, the matching field keeps its earlier value,
	            	// which is null on the first load.
	            	Cursor cr= CarInspector.getDatabaseHelper().simpleQuery(queryLeft);
	            	if(cr.moveToFirst())
	            		mCarLeft = CarInspector.getDatabaseHelper().carFromCursor(cr);
	            	// Each cursor is closed before the variable is reused for the second query.
	            	cr.close();
	            	
	            	cr= CarInspector.getDatabaseHelper().simpleQuery(queryRight);
	            	if(cr.moveToFirst())
	            		mCarRight = CarInspector.getDatabaseHelper().carFromCursor(cr);
	            	cr.close();
	             	return true;
	            }
	        };
		}
		
		@Override
		public void onLoadFinished(Loader<Boolean> loader, Boolean data) {
			// These best-in-class queries run on the UI thread, keyed by each car's vehicleClass;
			// a missing row leaves the earlier record in place.
			QueryData queryLeft = QueryData.getBestInClassQueryData(mCarLeft.vehicleClass);
			Cursor cr= CarInspector.getDatabaseHelper().simpleQuery(queryLeft);
        	if(cr.moveToFirst())
        		mBestInClassLeft = CarInspector.getDatabaseHelper().bestInClassFromCursor(cr);
        	cr.close();
        	
        	QueryData queryRight = QueryData.getBestInClassQueryData(mCarRight.vehicleClass);
			cr= CarInspector.getDatabaseHelper().simpleQuery(queryRight);
        	if(cr.moveToFirst())
        		mBestInClassRight = CarInspector.getDatabaseHelper().bestInClassFromCursor(cr);
        	cr.close();
        	
        	// The adapter is set before the header text is filled, and both steps need the cars
        	// and class records loaded above.
        	mListView.setAdapter(getMergeAdapter());
			initHeader();
		}
		@Override
		public void onLoaderReset(Loader<Boolean> loader) {
			
		}
		
		/**
		 * Each list is rebuilt from scratch every time its matching get* method runs.
		 */
		List<Comparison> mEconomySpecifications;
		List<Comparison> mEnvironmentSpecifications;
		List<Comparison> mSafetySpecifications;
		List<Comparison> mSecuritySpecifications;
		@Override
		protected ListAdapter getEconomy() {
			mEconomySpecifications = new ArrayList<Comparison>();
			// Each side's spec compares that car's fuel consumption with the best figure in its
			// own class.
			mEconomySpecifications.add(buildComparison("fuel_consumption", mCarLeft.fuelConsumption, getFuelConsumptionSpec(mCarLeft.fuelConsumption,mBestInClassLeft.fuelConsumption),getFuelConsumptionSpec(mCarRight.fuelConsumption,mBestInClassRight.fuelConsumption)));
			// The car's own cost is computed with a null argument, while the class best is priced
			// using the car's fuelsystem, so both figures on a side relate to that car's fuel
			// system.
			Comparison estimatedAnnualFuelCostSpecification = buildComparison("estimated_annual_fuel_costs", String.valueOf(mCarRight.estimatedAnnualFuelCost),getEstimatedFuelCostSpec(mCarLeft.getEstimatedAnnualFuelCost(null),mBestInClassLeft.getEstimatedAnnualFuelCost(mCarLeft.fuelsystem)), getEstimatedFuelCostSpec(mCarRight.getEstimatedAnnualFuelCost(null),mBestInClassRight.getEstimatedAnnualFuelCost(mCarRight.fuelsystem)));
			
			mEconomySpecifications.add(estimatedAnnualFuelCostSpecification);
			
			return new ComparisonSpecificationAdapter(getActivity(),mEconomySpecifications);
		
		}
		
		@Override
		protected ListAdapter getEnvironment() {
			mEnvironmentSpecifications = new ArrayList<Comparison>();
			// Environment rows pair each car's overall and greenhouse gas scores with its class
			// best.
			mEnvironmentSpecifications.add(buildComparison("overall", mCarRight.overall, getOverallSpec(mCarLeft.overall,mBestInClassLeft.overall),getOverallSpec(mCarRight.overall,mBestInClassRight.overall)));
			mEnvironmentSpecifications.add(buildComparison("greenhouse_gas",mCarRight.greenhouseGas,getGreenhouseGasSpec(mCarLeft.greenhouseGas,mBestInClassLeft.greenhouseGas),getGreenhouseGasSpec(mCarRight.greenhouseGas,mBestInClassRight.greenhouseGas)));
			
			
			return new ComparisonSpecificationAdapter(getActivity(),mEnvironmentSpecifications);
		}

		
		/**
		 * The host activity must implement this interface; the callback receives both car ids and
		 * a spec tag.
		 */
		public interface OnComparisonItemClickedListener {
	        public void onComparisonItemClicked(String carId1, String carId2, String spec);
	    } 
		
		OnComparisonItemClickedListener mOnComparisonItemClickedListener;
		@Override
		protected  ListAdapter getSafety() {
			mSafetySpecifications = new ArrayList<Comparison>();
			// Safety rows follow the same pattern of comparing each side's value with that side's
			// class best.
			mSafetySpecifications.add(buildComparison("head_restraint_rating",mCarRight.headRestraintRatingReported,getHeadRestrainRatingSpec(mCarLeft.headRestraintRatingReported,mBestInClassLeft.headRestraintRatingReported),getHeadRestrainRatingSpec(mCarRight.headRestraintRatingReported,mBestInClassRight.headRestraintRatingReported)));
			mSafetySpecifications.add(buildComparison("driver_vision_index", mCarRight.driverVisionIndex, getDriverVisionIndexSpec(mCarLeft.driverVisionIndex,mBestInClassLeft.driverVisionIndex),getDriverVisionIndexSpec(mCarRight.driverVisionIndex,mBestInClassRight.driverVisionIndex)));
			mSafetySpecifications.add(buildComparison("reversing_visibility_rating", mCarRight.reversingVisibilityRating,getReversingVisibilitySpec(mCarLeft.reversingVisibilityRating,mBestInClassLeft.reversingVisibilityRating),getReversingVisibilitySpec(mCarRight.reversingVisibilityRating,mBestInClassRight.reversingVisibilityRating)));
			Specification crashSafetyRatingSpecificationLeft = getCrashSafetyRatingSpec(mCarLeft.crashSafetyRating,mBestInClassLeft.crashSafetyRating);
			// maxScore comes from the car itself. A rating string equal to it marks the side as
			// best in class whatever the class record holds; for example, a maxScore of 5 and a
			// rating of "5" set the flag.
			crashSafetyRatingSpecificationLeft.maxScore = mCarLeft.getMaxScoreCrashRating();
			if(String.valueOf(crashSafetyRatingSpecificationLeft.maxScore).equals(mCarLeft.crashSafetyRating)){
				crashSafetyRatingSpecificationLeft.isBestInClass = true;
			}
			
			crashSafetyRatingSpecificationLeft.ratingSuffix = mCarLeft.getCrashRatingSuffix();
			Specification crashSafetyRatingSpecificationRight = getCrashSafetyRatingSpec(mCarRight.crashSafetyRating,mBestInClassRight.crashSafetyRating);
			crashSafetyRatingSpecificationRight.maxScore = mCarRight.getMaxScoreCrashRating();
			crashSafetyRatingSpecificationRight.ratingSuffix = mCarRight.getCrashRatingSuffix();
			
			if(String.valueOf(crashSafetyRatingSpecificationRight.maxScore).equals(mCarRight.crashSafetyRating)){
				crashSafetyRatingSpecificationRight.isBestInClass = true;
			}
			Comparison crashSafetyRating = buildComparison("crash_safety_rating", mCarRight.crashSafetyRating, crashSafetyRatingSpecificationLeft,crashSafetyRatingSpecificationRight);
			// This sets the same suffixes again through the comparison's left and right specs,
			// which are the objects built above.
			crashSafetyRating.left.ratingSuffix = mCarLeft.getCrashRatingSuffix();
			crashSafetyRating.right.ratingSuffix = mCarRight.getCrashRatingSuffix();
			mSafetySpecifications.add(crashSafetyRating);
			
			// A free-text row with an empty tag and value, where each side lists its own standard
			// safety features under the same label.
			mSafetySpecifications.add(buildComparison("", "", getTextSpecification(getString(R.string.spec_standard_safety_features),mCarLeft.standardSafetyFeatures), getTextSpecification(getString(R.string.spec_standard_safety_features),mCarRight.standardSafetyFeatures)));
			

	            
			return new ComparisonSpecificationAdapter(getActivity(),mSafetySpecifications);
		}
		
		@Override
		protected ListAdapter getSecurity() {
			mSecuritySpecifications = new ArrayList<Comparison>();
			// Security rows score the anti-theft and personal security ratings against each side's
			// class best, like the other sections.
			mSecuritySpecifications.add(buildComparison("anti_theft_security_rating",mCarRight.antitheftSecurityRating,getAntiTheftRatingSpec(mCarLeft.antitheftSecurityRating,mBestInClassLeft.antitheftSecurityRating),getAntiTheftRatingSpec(mCarRight.antitheftSecurityRating,mBestInClassRight.antitheftSecurityRating)));
			mSecuritySpecifications.add(buildComparison("personal_security_rating",mCarRight.personalSecurityRating,getPersonalSecurityRatingSpec(mCarLeft.personalSecurityRating,mBestInClassLeft.personalSecurityRating),getPersonalSecurityRatingSpec(mCarRight.personalSecurityRating,mBestInClassRight.personalSecurityRating)));

			return new ComparisonSpecificationAdapter(getActivity(),mSecuritySpecifications);
		}
	
}
