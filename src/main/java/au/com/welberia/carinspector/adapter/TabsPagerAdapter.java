package au.com.welberia.carinspector.adapter;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;

import au.com.welberia.carinspector.ui.fragment.BackableViewPagerFragment;
import au.com.welberia.carinspector.ui.fragment.BestInClassFragment;
import au.com.welberia.carinspector.ui.fragment.FavouriteListFragment;
import au.com.welberia.carinspector.ui.fragment.NoFavouriteFragment;
import au.com.welberia.carinspector.ui.fragment.QuoteFragment;
import au.com.welberia.carinspector.ui.fragment.SearchFragment;
import au.com.welberia.carinspector.util.UserCarHelper;
import au.com.welberia.carinspector.view.ReplaceableFragmentStatePagerAdapter;

import java.util.ArrayList;

/**
 * Pager for the tabs numbered by the constants below. Tab fragments can be swapped, and each is
 * tracked by a view pager id.
 */
public class TabsPagerAdapter extends ReplaceableFragmentStatePagerAdapter {
	protected static final String TAG = TabsPagerAdapter.class.getSimpleName();
	// interface is used to communicate back to parent fragment on certain events
	public interface PagerSwitchFragmentListener {
		void onSwitchToCarListFragment(String type);
	}
	protected transient Activity mContext;
	private int mLength = 0;

	// used to hold ids that are being used to track the child fragments
	private ArrayList<String> mIds;
	private String mNextUnique;

	public static final int SEARCH = 0;
	public static final int BEST_IN_CLASS = 1;
	public static final int FAVOURITE = 2;
	public static final int RECENT = 3;
	public static final int QUOTE = 4;

	public TabsPagerAdapter(FragmentManager fm, Activity context, int numItems) {
		super(fm);
		this.mContext = context;
		this.mLength = numItems;
		// set initial ids
		mIds = new ArrayList<String>();
		mIds.add("A");
		mIds.add("B");
		mIds.add("C");
		mIds.add("D");
		mIds.add("E");
		mNextUnique = "F";
	}

	@Override
	public int getCount() {
		return mLength;
	}

	// Add new fragments to this section
	@Override
	public Fragment getItem(int position) {
		// A non-null fragment from the superclass is returned as is. Only otherwise is the default
		// fragment for the position built.
		Fragment result = super.getItem(position);
		if (result == null) {
			if (position == BEST_IN_CLASS) {
				result = BestInClassFragment.newInstance();
			} else if (position == SEARCH) {
				result = SearchFragment.newInstance();
			} else if (position == FAVOURITE) {
				// Whether the list or the empty fragment is shown depends on the saved cars when
				// the fragment is created; invalidateCarPages later swaps an empty one for the list.
				if (UserCarHelper.getInstance(mContext).isCars(UserCarHelper.KEY_FAVOURITES)) {
					result = FavouriteListFragment.newInstance(UserCarHelper.KEY_FAVOURITES);
				} else {
					result = NoFavouriteFragment.newInstance(UserCarHelper.KEY_FAVOURITES);
				}
			} else if (position == RECENT) {
				if (UserCarHelper.getInstance(mContext).isCars(UserCarHelper.KEY_RECENTS)) {
					result = FavouriteListFragment.newInstance(UserCarHelper.KEY_RECENTS);
				} else {
					result = NoFavouriteFragment.newInstance(UserCarHelper.KEY_RECENTS);
				}
			} else {
				// Any position past RECENT, including any beyond QUOTE, gets a QuoteFragment.
				result = QuoteFragment.newInstance();
			}
		}
		return result;
	}

	/**
	 * Replaces the no-cars page of Favourites or Recents with the list once that list has cars,
	 * for example a car viewed after the page was made.
	 */
	public void invalidateCarPages(ViewPager pager) {
		for (int position = FAVOURITE; position <= RECENT; position++) {
			String type = (position == FAVOURITE) ? UserCarHelper.KEY_FAVOURITES : UserCarHelper.KEY_RECENTS;
			if (super.getItem(position) instanceof NoFavouriteFragment
					&& UserCarHelper.getInstance(mContext).isCars(type)) {
				replaceFragment(pager, FavouriteListFragment.newInstance(type), position);
			}
		}
	}

	@Override
	protected void handleGetItemInvalidated(View container, Fragment oldFragment, Fragment newFragment) {
		// compare old fragment wit new new fragment is instance of  BackableViewPagerFragment
		if (oldFragment instanceof BackableViewPagerFragment && newFragment instanceof BackableViewPagerFragment) {
			// The new fragment's id takes the old one's slot, and the old id becomes the next
			// spare. Nothing changes if the old id is not tracked.
			int oldFragmentIndex = mIds.indexOf(((BackableViewPagerFragment) oldFragment).getViewPagerId());
			if (oldFragmentIndex != -1) {
				mIds.set(oldFragmentIndex, ((BackableViewPagerFragment) newFragment).getViewPagerId());
				mNextUnique = ((BackableViewPagerFragment) oldFragment).getViewPagerId();
			}
		}
	}

	@Override
	protected int getFragmentPosition(Fragment fragment) {
		// A fragment's position is the index of its id. It is -1 for other fragment types or
		// untracked ids.
		return (fragment instanceof BackableViewPagerFragment) ? mIds.indexOf(((BackableViewPagerFragment) fragment).getViewPagerId()) : -1;
	}

	// @return ID that is free for the next replacement fragment
	public String getNextUniqueId() {
		// Returns "F" until a replacement happens, and after that the id freed by the last
		// replacement.
		return mNextUnique;
	}
}
