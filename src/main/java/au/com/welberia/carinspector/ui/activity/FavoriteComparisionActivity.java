package au.com.welberia.carinspector.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import au.com.welberia.carinspector.R;
import au.com.welberia.carinspector.ui.fragment.ClassCarListFragment;
import au.com.welberia.carinspector.ui.fragment.FavouriteComparisonFragment;
import au.com.welberia.carinspector.view.CirclePageIndicator;
import au.com.welberia.carinspector.view.PageIndicator;

public class FavoriteComparisionActivity extends BaseCarInspectorActivity
implements FavouriteComparisonFragment.OnComparisonItemClickedListener {

	private static final String TAG = "FavoriteComparisionActivity";
	
	private ViewPager mPager;
	private FragmentPagerAdapter mAdapter;
	PageIndicator mIndicator;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {	
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_car_favourite_comparison);
		
		// Get parameters from intent
		String[] carIds = null;
		// With no "EXTRA_CAR_IDS" extra the pager gets no adapter and no pages are shown.
		if (getIntent().hasExtra(ClassCarListFragment.EXTRA_CAR_IDS)) {
			carIds = getIntent().getStringArrayExtra(ClassCarListFragment.EXTRA_CAR_IDS);
		}
		
		if (carIds != null) {
		
			mAdapter = new ComparisonFragmentAdapter(getSupportFragmentManager(), carIds);
			mPager = (ViewPager) findViewById(R.id.pager);       
			mPager.setAdapter(mAdapter);
			       
			mIndicator = (CirclePageIndicator)findViewById(R.id.indicator);        
			mIndicator.setViewPager(mPager);
				
		}
     
	}	
	
	@Override
	protected void onResume() {
		super.onResume();
		
		setActionBarIconVisibility(false);
		
	}
	
	/** Fragment adaptor for pages (takes 2 cars at a time, and displays a new fragment per object)
	 * */
	class ComparisonFragmentAdapter extends FragmentPagerAdapter {

        /** Car IDS */
		protected String[] mIds;
		/** # compare pages */
		private int mCount;

		/** Constructor, takes array of Car IDs */
		public ComparisonFragmentAdapter(FragmentManager fm, String[] ids) {
			super(fm);
			
			mIds = ids;
			
			// Number of pages is the length / 2
			if (mIds.length % 2 == 0) {
				// Two cars per page: 4 ids give 2 pages, 5 ids give 3.
				mCount = mIds.length/2;
			} else {
				// Must be another car
				mCount = mIds.length/2 + 1;			
			}
			
		}
		
		@Override
		public Fragment getItem(int position) {
			
			// Create comparison fragment and set containing IDs
			
			Fragment newFragment = FavouriteComparisonFragment.newInstance();
			Bundle args = new Bundle();

			// Each page starts at position * 2 and shows that id and the next.
			int i = position * 2;
			
			// Step i back in the case where we are doing an "odd" fragment
			if (i + 1 >= mIds.length) {
				// Only the last page of an odd count: with 5 ids page 2 starts at i = 4 and steps
				// back to 3, so it shows ids 3 and 4.
				i--;
			}
						
			args.putStringArray(ClassCarListFragment.EXTRA_CAR_IDS, 
					new String[] {mIds[i], mIds[i + 1]});
		    
		    newFragment.setArguments(args);

			return newFragment;
			
		}

		@Override
		public int getCount() {
			return mCount;
		}
		
	}

	@Override
	public void onComparisonItemClicked(String className, String specificationName,
			String specificationValue) {
		
	}	
	
}
