/*
 * Hosts a five-page view pager with an icon tab strip, and turns the list fragments' callbacks
 * into fragment replacements inside the current page. Class and criteria clicks build SQL with
 * SQLiteQueryBuilder and pass the SQL and its arguments to a BestInClassListFragment.
 * replaceFragment gives backable fragments a pager id and pushes them onto the adapter's back-out
 * stack, which onBackPressed and onTabReselected later pop. Tab changes, resume and replacements
 * each re-read the fragment the adapter reports at the current position to set the title, menu and
 * action bar icon, and most page switches and drill-downs record an analytics page view.
 */
package au.com.welberia.carinspector.ui.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteQueryBuilder;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import au.com.welberia.carinspector.CarInspector;
import au.com.welberia.carinspector.Constants;
import au.com.welberia.carinspector.R;
import au.com.welberia.carinspector.adapter.TabsPagerAdapter;
import au.com.welberia.carinspector.data.CarsTable;
import au.com.welberia.carinspector.model.QueryData;
import au.com.welberia.carinspector.ui.OnCarListItemClickedListener;
import au.com.welberia.carinspector.ui.OnRequestReplaceFragmentListener;
import au.com.welberia.carinspector.ui.fragment.BackableViewPagerFragment;
import au.com.welberia.carinspector.ui.fragment.BestInClassFragment;
import au.com.welberia.carinspector.ui.fragment.BestInClassListFragment;
import au.com.welberia.carinspector.ui.fragment.ClassCarListFragment;
import au.com.welberia.carinspector.ui.fragment.ClassListFragment;
import au.com.welberia.carinspector.ui.fragment.CriteriaListFragment;
import au.com.welberia.carinspector.ui.fragment.FavouriteListFragment;
import au.com.welberia.carinspector.ui.fragment.NoFavouriteFragment;
import au.com.welberia.carinspector.ui.fragment.QuoteFragment;
import au.com.welberia.carinspector.ui.fragment.SearchFragment;
import au.com.welberia.carinspector.view.CustomAutoCompleteTextView;
import au.com.welberia.carinspector.view.FixedTabsView;
import au.com.welberia.carinspector.view.FriendlyFixedTabsView;
import au.com.welberia.carinspector.view.TabsAdapter;
import au.com.welberia.carinspector.view.ViewPagerTabButton;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.util.ArrayList;
import java.util.List;

/**
 * This Activity class defines the tab views for
 * "Car Inspector" client.
 * 
 */
public class CarInspectorActivity extends BaseCarInspectorActivity
		implements
		ClassListFragment.OnCarClassClickedListener,
		OnCarListItemClickedListener, OnRequestReplaceFragmentListener,
		FriendlyFixedTabsView.OnTabPageChangedListener, CriteriaListFragment.OnCarCriteriaClickedListener,
		NoFavouriteFragment.OnRequestPageListener,
		FixedTabsView.OnTabReselectedListener {
	
	protected static final String TAG = "CarInspectorActivity";
	
	/** View pager adapter */
	private TabsPagerAdapter mTabPagerAdapter;
	/** Main view pager */
	private ViewPager mPager;
	/** Main tab strip **/
	private FriendlyFixedTabsView mFixedTabs;
	/** Fixed tab adapter */
	private TabsAdapter mFixedTabsAdapter;
	
	/**
	 * Destination codes for onRequestReplaceFragment; any other value falls into that switch's
	 * default branch and opens the class list, as FRAGMENT_TYPE_CLASS does.
	 */
	public static final int FRAGMENT_TYPE_CLASS = 0;
	public static final int FRAGMENT_TYPE_CRITERIA = 1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout must be set first, because initViewPager and the tab lookup both find their
		// views in activity_main.
		setContentView(R.layout.activity_main);
				
		// Initialise View Pager
		initViewPager(5);
						
		// init main fixed tabs with icons
		mFixedTabs = (FriendlyFixedTabsView) findViewById(R.id.fixed_icon_tabs);		
		// The adapter builds one tab view per position from five icons, matching the five pages
		// created by initViewPager(5).
		mFixedTabsAdapter =	new FixedIconTabsAdapter(this);
		mFixedTabs.setAdapter(mFixedTabsAdapter);
		// mPager is assigned in initViewPager, so that call has to stay before this binding.
		mFixedTabs.setViewPager(mPager);
		mFixedTabs.setOnTabPageChangedListener(this);
		mFixedTabs.setOnTabReselectedListener(this);
		
        // Records the first page view; later switches are recorded through trackPagerChange in
        // onTabPageChanged.
        CarInspector.getTracker().trackPage(CarInspector.Tracking.SEARCH);
		
	}
	
	/**
	 * The adapter gets the fragment manager and the page count, is attached, and page 0 is
	 * selected; the page margin is 1 pixel.
	 */
	private void initViewPager(int pageCount) {
		mPager = (ViewPager) findViewById(R.id.pager);
		mTabPagerAdapter = new TabsPagerAdapter(getSupportFragmentManager(), this, pageCount);
		mPager.setAdapter(mTabPagerAdapter);
		mPager.setCurrentItem(0);
		mPager.setPageMargin(1);
		
	}
	
	/**
	 * GONE takes the strip out of the layout; onBackPressed checks for GONE and shows the strip
	 * again.
	 */
	public void hideTabs(boolean hide) {
		if (hide) {
			mFixedTabs.setVisibility(View.GONE);
		} else {
			mFixedTabs.setVisibility(View.VISIBLE);
		}
	}
	
	// ActionBar Menu
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
		
		// Get current fragment
		Fragment newFragment = mTabPagerAdapter.getItem(mPager.getCurrentItem());

		// Favourites or Search pages?
		if (newFragment instanceof FavouriteListFragment) {			
			// A FavouriteListFragment can sit on more than one page, so the page index separates
			// the favourites page, which gets the full menu, from any other page, which gets the
			// recents menu.
			if (mPager.getCurrentItem() == TabsPagerAdapter.FAVOURITE) {
				// Show full menu
				getSupportMenuInflater().inflate(R.menu.action_bar_favourites, menu);
			} else {
				// Show recents menu without email all
				getSupportMenuInflater().inflate(R.menu.action_bar_recents, menu);
			}
		} else if (newFragment instanceof SearchFragment) {
			// Show search menu
			getSupportMenuInflater().inflate(R.menu.action_bar_search, menu);
		}
		
        // Other fragment types add no items here, and the superclass result decides whether the
        // menu is shown.
        return super.onCreateOptionsMenu(menu);
    }
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		// Nothing is handled here, so every menu item is left to the superclass.
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Cars saved while another screen was open replace the no-favourites or no-recents page,
		// and the menu follows their count (Compare needs two favourites).
		mTabPagerAdapter.invalidateCarPages(mPager);
		// Runs onCreateOptionsMenu again, which picks the menu from the fragment now at the
		// current page.
		supportInvalidateOptionsMenu();
		
		// The current page's fragment may have changed while the activity was paused, so icon
		// visibility is worked out again.
		invalidateActionBarIcon();
		
	}
	
	/**
	 * Uses whatever fragment the adapter reports at the current pager position.
	 */
	protected void invalidateActionBarIcon() {
		
		// Get topmost Fragment
		Fragment newFragment = mTabPagerAdapter.getItem(mPager.getCurrentItem());
		
		invalidateActionBarIcon(newFragment);
		
	}

	/**
	 * Hiding first means a fragment that is not an icon fragment never keeps an icon left over
	 * from the previous page.
	 */
	protected void invalidateActionBarIcon(Fragment fragment) {
		
		// Set Default visibility
		setActionBarIconVisibility(false);
		
		// Classes with Icons
		if (isIconFragment(fragment)) {
			setActionBarIconVisibility(true);
		}
		
	}
	
	/**
	 * Only the five listed fragment types show the icon; drill-down fragments such as the class,
	 * criteria and car lists do not, and null gives false.
	 */
	private boolean isIconFragment(Fragment newFragment) {
		
		return (newFragment != null && 
				(newFragment instanceof SearchFragment ||
				newFragment instanceof QuoteFragment ||
				newFragment instanceof BestInClassFragment	||
				newFragment instanceof FavouriteListFragment ||
				newFragment instanceof NoFavouriteFragment));
		
	}

	/**
	 * Fixed icon tab adapter.
	 * 
	 */
	public class FixedIconTabsAdapter implements TabsAdapter {

		/** Tab icons */
		private int[] mIcons = {
			R.drawable.ic_tab_search, 
			R.drawable.ic_tab_best, 
			R.drawable.ic_tab_favourites,
			R.drawable.ic_tab_recents,
			R.drawable.ic_tab_quote
			};
		
		/** Context reference */
		private Activity mContext;
		/** Tab titles **/
		private String[] mTitles;
		
		/**
		 * Constructor. Takes a context for creating a
		 * fixed icon tab adapter.
		 * 
		 * @param ctx
		 *          the context.
		 */
		public FixedIconTabsAdapter(Activity ctx) {
			// mContext is used for inflating tab views and loading their drawables.
			mContext = ctx;
			// getResources() belongs to the enclosing activity, because this inner class is not
			// static.
			mTitles = getResources().getStringArray(R.array.tabs);
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public View getView(int position) {

			ViewPagerTabButton tab = (ViewPagerTabButton) mContext.getLayoutInflater()
					.inflate(R.layout.tab_fixed_icon, null);
			// Positions past the end of the icon or title array simply get no drawable or no text,
			// so the two arrays may differ in length without an index error.
			if (position < mIcons.length) {
				tab.setCompoundDrawablesWithIntrinsicBounds(null, mContext
						.getResources().getDrawable(mIcons[position]), null,
						null);
			}
			if (position < mTitles.length) {
				tab.setText(mTitles[position]);				
			}
			
			return tab;
		}
	}

	@Override
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void onTabPageChanged(int position) {
		
		// Get the top fragment from the TabPageAdapter and for keeping track of the title
        // to display in the action bar
        Fragment newFragment = mTabPagerAdapter.getItem(mPager.getCurrentItem());
        
        // invalidate the menu: ActionBarSherlock rebuilds it on every platform version
        invalidateOptionsMenu();
       
        // When this gives null, the switch below falls back to the app name.
        String newTitle = getTitleFromFragment(newFragment);
        // Switching tabs always brings back the action bar and the tab strip, undoing any hiding
        // left by the previous page.
        getSupportActionBar().show();
	    mFixedTabs.setVisibility(View.VISIBLE);         
        
        if (newTitle != null) {
        	onRequestTitleUpdate(newTitle);
        } else {
        	// Reset to default
        	switch (position) {
	        	// Every case, default included, sets the same app_name string, so the fallback
	        	// title does not depend on position.
	        	default:
	        	case TabsPagerAdapter.SEARCH:
	        		onRequestTitleUpdate(getString(R.string.app_name));
	        		break;
	        	case TabsPagerAdapter.BEST_IN_CLASS:
	        		onRequestTitleUpdate(getString(R.string.app_name));
	        		break;
	        	case TabsPagerAdapter.FAVOURITE:
	        		onRequestTitleUpdate(getString(R.string.app_name));
	        		break;
	        	case TabsPagerAdapter.RECENT:
	        		onRequestTitleUpdate(getString(R.string.app_name));
	        		break;
	        	case TabsPagerAdapter.QUOTE:
	        		onRequestTitleUpdate(getString(R.string.app_name));
	        		break;
        	}
        }
        
        // Main fragment tabs
        switch (position) {
        	// The search page and any unknown position always take the app name, overriding a
        	// fragment title set above; the other pages keep the title already set.
        	default:
        	case TabsPagerAdapter.SEARCH:
        		onRequestTitleUpdate(getString(R.string.app_name));
        		break;
        	case TabsPagerAdapter.BEST_IN_CLASS:
        	case TabsPagerAdapter.FAVOURITE:
        	case TabsPagerAdapter.RECENT:
        	case TabsPagerAdapter.QUOTE:
        		break;
        }
        
     
        // The tracked page comes from the position argument, while the icon below follows
        // newFragment, which was read from the pager's current item.
        trackPagerChange(position);
		
		invalidateActionBarIcon(newFragment);
        
	}
	
	/**
	 * There is no default branch, so positions other than the five page constants are not tracked.
	 */
	private void trackPagerChange(int newPosition) {
		
		// Track
    	switch (newPosition) {
	        case TabsPagerAdapter.SEARCH:
	            CarInspector.getTracker().trackPage(CarInspector.Tracking.SEARCH);
    			break;
	        case TabsPagerAdapter.BEST_IN_CLASS:
	            CarInspector.getTracker().trackPage(CarInspector.Tracking.BESTINCLASS);
	        	break;
	        case TabsPagerAdapter.FAVOURITE:			
	            CarInspector.getTracker().trackPage(CarInspector.Tracking.FAVOURITES);
	        	break;
	        case TabsPagerAdapter.RECENT:
	            CarInspector.getTracker().trackPage(CarInspector.Tracking.RECENTS);
	            break;
	        case TabsPagerAdapter.QUOTE:
	            CarInspector.getTracker().trackPage(CarInspector.Tracking.QUOTE);
	            break;
    	}
		
	}
	
	private void track(String url) {
		CarInspector.getTracker().trackPage(url);
	}
		
	/**
	 * Replaces a given fragment.
	 * 
	 * @param newFragment Fragment added
	 * @param oldFragment Fragment to be hidden / removed
	 */
	private void replaceFragment(Fragment newFragment, Fragment oldFragment) {
		
		// Backable fragments get the id the adapter keeps free for the next replacement.
		if (newFragment instanceof BackableViewPagerFragment) {			
			((BackableViewPagerFragment)newFragment).setViewPagerId(mTabPagerAdapter.getNextUniqueId());
		}

		// The old fragment stays on the adapter's stack for the current page, so a back press can
		// pop back to it.
		mTabPagerAdapter.replaceFragmentsWithBackOut(mPager, oldFragment, newFragment, mPager.getCurrentItem());
		
		// The icon follows the incoming fragment directly instead of reading it back from the
		// adapter.
		invalidateActionBarIcon(newFragment);
	}

	@Override
	public void onBackPressed() {
		
		// Have to check whether to invoke super onback...
		Fragment fragment = mTabPagerAdapter.getItem(mPager.getCurrentItem());
		   
	    // instanceof is tested first, so the cast and back() are reached only for a
	    // ClassCarListFragment; the press is handled inside that fragment only when it is visible
	    // and back() returns true, and in every other case the page stack is popped.
	    if (!(fragment instanceof ClassCarListFragment) || 
	    		fragment == null || !fragment.isVisible() || 	   
	    		!((ClassCarListFragment) fragment).back()) {
		   
			// Pop the back stack
		    boolean popped = mTabPagerAdapter.popBackImmediate(mPager, mPager.getCurrentItem());
			
		    // Action bar or tabs are hidden
		    if (!getSupportActionBar().isShowing() || mFixedTabs.getVisibility() == View.GONE) {   
		    	
		    	// show the actionbar and focus the tab strip
		    	getSupportActionBar().show();
	    		// Once the action bar and tabs are restored, focus goes back to the tab strip.
	    		mFixedTabs.requestFocus();         
		    		   
		    	// In tab page, enable dismissing the drop down list if user
		    	// taps the back button outside of the drop down at this point in 
		    	// hist stack.
		    	CustomAutoCompleteTextView autoCompleteTextView = (CustomAutoCompleteTextView) findViewById(R.id.search);
	            // Any open suggestion drop-down on the search field is dismissed before the tabs
	            // are shown again.
	            if (autoCompleteTextView.isPopupShowing()) {   	                
	            	
	            	// Dismiss popup
	                autoCompleteTextView.dismissDropDown();
	                
	            }
	            
				// Show the tabs again
				mFixedTabs.setVisibility(View.VISIBLE);   
		   
		    } else {
		    	
		    	// Did not pop successfully (Uh-oh), onBackPressed
        		if (!popped) {
        			// Exit tracking runs before the superclass handles the back press.
        			performExitActions();
        			// Reached only when nothing could be popped while both the action bar and the
        			// tabs were showing; the title and icon updates below still run afterwards.
        			super.onBackPressed();
        		}
		    	
		    	// The pop changed the top fragment, so it is read again before the title and icon
		    	// are updated.
		    	fragment = mTabPagerAdapter.getItem(mPager.getCurrentItem());

		    	// Update the title on pop
		    	onRequestTitleUpdate(getTitleFromFragment(fragment));
		    	
		    	// Reset icon
		    	invalidateActionBarIcon(fragment);

		    }
		    
	    }
	    
	}
	
	/**
	 * Linear search of the criteria_columns resource; if criteria equals the third entry the
	 * result is 2, and no match gives -1. criteria must not be null, because equals is called on
	 * it.
	 */
	public static int getCriteriaIndex(Context context, String criteria) {		
		String[] columns = context.getResources().getStringArray(R.array.criteria_columns);
		for (int i = 0; i < columns.length; i++) {
			if (criteria.equals(columns[i])) {
				return i;
			}
		}
		return -1;
	}
	
	/**
	 * position indexes the criteria_sort_direction array, so a -1 from getCriteriaIndex has to be
	 * checked first or the array access throws.
	 */
	public static String getCriteriaMinMax(Context context, int position) {		
		String[] columns = context.getResources().getStringArray(R.array.criteria_sort_direction);
		return columns[position];
	}

	@Override
	public void onCarClassCriteriaClicked(Fragment oldFragment, String criteria,
			String vehicleClass, String bestInClassValue) {
		
		// Distinct rows from the cars table; the clauses added through appendWhere are later
		// combined with the selection passed to buildQuery.
		SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
		queryBuilder.setDistinct(true);
		queryBuilder.setTables("cars");
		
		// Argument order must follow placeholder order: first the where placeholders, then the
		// three NOT IN placeholders added after the branches.
		List<String> args = new ArrayList<String>();	
		
		// Matches cars of the class with the chosen rating, or with rating 4 and suffix US-IIHS;
		// the five arguments are value, class, "4", class, "US-IIHS", in that order.
		if (criteria.equals("crash_safety_rating")) {
			
			args.add(bestInClassValue);
			// The vehicle class is bound upper-cased in every branch.
			args.add(vehicleClass.toUpperCase());
			args.add("4");
			args.add(vehicleClass.toUpperCase());
			args.add("US-IIHS");
			// When isn't a rating actually a rating?
			// (A: When we use US / UK as rating)
			queryBuilder.appendWhere(" ((");
			queryBuilder.appendWhere(criteria + " = ? ");
			queryBuilder.appendWhere(" AND ");
			queryBuilder.appendWhere("vehicle_class = ? ");		
			
			queryBuilder.appendWhere(" ) OR ( ");
			queryBuilder.appendWhere(criteria + " = ? ");
			queryBuilder.appendWhere(" AND ");
			queryBuilder.appendWhere("vehicle_class = ? ");
			
			queryBuilder.appendWhere(" AND ");
			queryBuilder.appendWhere("crash_safety_rating_suffix = ? ");
			queryBuilder.appendWhere(")) ");
			
		} else if (criteria.equals("head_restraint_rating")) {
		
			// Head rating has reported column as well
			criteria = "head_restraint_rating_reported";
			
			args.add(bestInClassValue);
			args.add(vehicleClass.toUpperCase());
			
			queryBuilder.appendWhere(" (");
			queryBuilder.appendWhere(criteria + " = ? ");
			queryBuilder.appendWhere(" AND ");
			queryBuilder.appendWhere("vehicle_class = ? ");
			queryBuilder.appendWhere(") ");
			
		} else if (criteria.equals("estimated_annual_fuel_costs")) {
			
			args.add(bestInClassValue);
			args.add(vehicleClass.toUpperCase());
			
			queryBuilder.appendWhere(" "
					+ "(");
			// The column is cast to an integer before the comparison; SQLite's cast drops any
			// fractional part, so 1450.5 is compared as 1450.
			queryBuilder.appendWhere(" cast(" + criteria + " as int) = ? ");
			queryBuilder.appendWhere(" AND ");
			queryBuilder.appendWhere("vehicle_class = ? ");
			queryBuilder.appendWhere(") ");
			
		} else {
		
			args.add(bestInClassValue);
			args.add(vehicleClass.toUpperCase());
			
			queryBuilder.appendWhere(" (");
			queryBuilder.appendWhere(criteria + " = ? ");
			queryBuilder.appendWhere(" AND ");
			queryBuilder.appendWhere("vehicle_class = ? ");
			queryBuilder.appendWhere(") ");
			
		}

		// Exclude N/A values???
		args.add(Constants.ABBR_NOT_AVAILABLE);
		// These fill NOT IN (?,?,?) in the selection given to buildQuery; they come after the
		// where arguments so the order of the arguments matches the order of the placeholders.
		args.add(Constants.ABBR_NOT_TESTED);
		args.add(Constants.ABBR_DASH);
		
        // Records class and criteria after any head-restraint rename.
        track(String.format(CarInspector.Tracking.BESTINCLASS_CLASS_CRITERIA_FORMAT, vehicleClass, criteria));  
        
        String order = "vehicle";
        
        String[] argsArray = args.toArray(new String[args.size()]);
        // The returned SQL keeps its ? placeholders, so argsArray goes with it to the fragment for
        // binding; rows are ordered by the vehicle column.
        String query = queryBuilder.buildQuery(CarsTable.MODEL_COLUMNS, criteria + " NOT IN (?,?,?)", 
        		argsArray, null, null, order, null); 
        
        // A second page view records the criteria alone.
        track(String.format(CarInspector.Tracking.BESTINCLASS_CRITERIA_FORMAT, criteria));
        // Display Class List
        Fragment newFragment = BestInClassListFragment.newInstance(criteria, query, argsArray);
        replaceFragment(newFragment, oldFragment);        
				
	}

	@Override
	public void onCarCriteriaClicked(Fragment oldFragment, String criteria,
			String criteriaValue) {
		
		SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
		queryBuilder.setDistinct(true);
		queryBuilder.setTables("cars");
		
        List<String> args = new ArrayList<String>();	
		
		// The same filters as in onCarClassCriteriaClicked but without the class, so the
		// crash-safety branch binds three arguments: value, "4", "US-IIHS".
		if (criteria.equals("crash_safety_rating")) {
			
			args.add(criteriaValue);
			args.add("4");
			args.add("US-IIHS");
			// When is a rating not a rating?
			// (A: When we use US / UK as rating)
			queryBuilder.appendWhere(" ((");
			queryBuilder.appendWhere(criteria + " = ? ");
			queryBuilder.appendWhere(" ) OR ( ");
			queryBuilder.appendWhere(criteria + " = ? ");
			queryBuilder.appendWhere(" AND ");
			queryBuilder.appendWhere("crash_safety_rating_suffix = ? ");
			queryBuilder.appendWhere(")) ");
			
		} else if (criteria.equals("head_restraint_rating")) {
		
			args.add(criteriaValue);
			
			// Unlike the class variant, the head-restraint column is not switched to the reported
			// one here.
			queryBuilder.appendWhere(criteria + " = ? ");
			
		} else {
		
			args.add(criteriaValue);
			
			queryBuilder.appendWhere(criteria + " = ? ");
			
		}

		// Exclude N/A values???
		args.add(Constants.ABBR_NOT_AVAILABLE);
		args.add(Constants.ABBR_NOT_TESTED);
		args.add(Constants.ABBR_DASH);
		
        String order = "vehicle";        
        
        String[] argsArray = args.toArray(new String[args.size()]);
        String query = queryBuilder.buildQuery(CarsTable.MODEL_COLUMNS, criteria + " NOT IN (?,?,?)", 
        		argsArray, null, null, order, null);       
                
        track(String.format(CarInspector.Tracking.BESTINCLASS_CRITERIA_FORMAT, criteria));        
        // Display Class List
        Fragment newFragment = BestInClassListFragment.newInstance(criteria, query, argsArray);
        replaceFragment(newFragment, oldFragment);       
				
	}
	
	@Override
	public void onCarClassClicked(Fragment oldFragment, String carClass) {
				
		int currentPage = mPager.getCurrentItem();
		
		// On the best-in-class page a class click opens that class's criteria list; on any other
		// page it opens the class's car list.
		if (currentPage == TabsPagerAdapter.BEST_IN_CLASS) {
			
			// Show Best In Class Criteria list for selected class
			track(String.format(CarInspector.Tracking.BESTINCLASS_CLASS_FORMAT, carClass));
			Fragment newFragment = CriteriaListFragment.newInstance(carClass);
			replaceFragment(newFragment, oldFragment);
		
		} else {

			// Display Class List
			QueryData queryData = QueryData.getMakeQueryData(carClass);
			Fragment newFragment = ClassCarListFragment.newInstance(queryData);
			replaceFragment(newFragment, oldFragment);
		
		}
		
	}	

	@Override
	public void onCarClicked(String carId) {
		
		// Display Car detail fragment
		Intent intent = new Intent(this, CarDetailsActivity.class);
		// The car id travels under the extra key defined by ClassCarListFragment.
		intent.putExtra(ClassCarListFragment.EXTRA_CAR_ID, carId);
		startActivity(intent);
		
	}

	@Override
	public void onRequestReplaceFragment(Fragment oldFragment, int destination) {
		
		Fragment newFragment;
		
		switch (destination) {
		 
	     	default:
	     	case FRAGMENT_TYPE_CLASS:	
	     		CarInspector.getTracker().trackPage(CarInspector.Tracking.SEARCH_BROWSE);
	     		newFragment = ClassListFragment.newInstance();
	     		break;

	     	case FRAGMENT_TYPE_CRITERIA:
	     		track(CarInspector.Tracking.BESTINCLASS_CRITERIA);
	     		// With a null class the criteria list is opened without a selected class.
	     		newFragment = CriteriaListFragment.newInstance(null);
	     		break;
		     	
	     }
		 
		 replaceFragment(newFragment, oldFragment);
		 
	}	

	@Override
	public void onRequestPage(int position) {
		
		mPager.setCurrentItem(position);
		
	}
	
	private void performExitActions() {
		
		// Called both when the user leaves the app and when a back press finishes the activity.
		CarInspector.trackSearchCount();
		
	}
	
	@Override
	protected void onUserLeaveHint() {
		
		// onUserLeaveHint fires when the user leaves through an action such as Home, not when the
		// activity finishes through a back press.
		performExitActions();		
		super.onUserLeaveHint();
		
	}
	
	@Override
	public void onTabReselected(int position) {
		
		// Dump the stack of the page
		mTabPagerAdapter.popAllImmediate(mPager, position);
		
		// After the page's stack is cleared, the tab-change logic runs again to reset the title,
		// menu, icon and tracking for that page.
		onTabPageChanged(position);
		
	}
	
}
