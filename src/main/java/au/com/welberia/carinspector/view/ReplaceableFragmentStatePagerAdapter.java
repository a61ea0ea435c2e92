package au.com.welberia.carinspector.view;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Stack;

/**
 * A pager adapter whose pages each keep a stack of fragments: a page's fragment can be replaced
 * by another one and brought back later. Like a FragmentStatePagerAdapter, a page out of reach
 * loses its fragment's views, and its state is kept until the page comes back.
 */
public abstract class ReplaceableFragmentStatePagerAdapter extends PagerAdapter {

    /**
     * Fragment manager the fragments are added to.
     */
    private final FragmentManager mFragmentManager;

    /**
     * Transaction of the update under way, committed in finishUpdate.
     */
    private FragmentTransaction mCurTransaction;

    /**
     * The fragment each page shows, kept while the page is out of reach.
     */
    private final ArrayList<Fragment> mFragments = new ArrayList<Fragment>();

    /**
     * The saved state of each page's fragment while the page is out of reach.
     */
    private final ArrayList<Fragment.SavedState> mSavedState = new ArrayList<Fragment.SavedState>();

    /**
     * The fragments each page will go back to, the latest on top.
     */
    private final ArrayList<Stack<Fragment>> mStacks = new ArrayList<Stack<Fragment>>();

    /**
     * The fragment of the menu shown.
     */
    private Fragment mCurrentPrimaryItem;

    /**
     * Constructor.
     * 
     * @param fm
     *            {@link FragmentManager}
     */
    public ReplaceableFragmentStatePagerAdapter(FragmentManager fm) {
        mFragmentManager = fm;
    }

    /**
     * Gets the fragment the page shows now.
     * 
     * @param position
     *            page position
     * @return the fragment, or null while the page has none yet: subclasses then make the
     *         page's first fragment
     */
    public Fragment getItem(int position) {
        return current(position);
    }

    /**
     * @return the fragment the page shows now, or null
     */
    private Fragment current(int position) {
        return position < mFragments.size() ? mFragments.get(position) : null;
    }

    /**
     * Shows newFragment on the page; oldFragment is kept to come back on
     * {@link #popBackImmediate(ViewPager, int)}.
     * 
     * @param pager
     *            the {@link ViewPager}
     * @param oldFragment
     *            fragment shown now
     * @param newFragment
     *            fragment to show
     * @param position
     *            page position
     */
    public void replaceFragmentsWithBackOut(ViewPager pager, Fragment oldFragment, Fragment newFragment,
            int position) {
        getStack(position).push(oldFragment);
        show(pager, oldFragment, newFragment, position);
    }

    /**
     * Shows newFragment on the page in place of the fragment shown now, which does not come back.
     * 
     * @param pager
     *            the {@link ViewPager}
     * @param newFragment
     *            fragment to show
     * @param position
     *            page position
     */
    public void replaceFragment(ViewPager pager, Fragment newFragment, int position) {
        show(pager, current(position), newFragment, position);
    }

    /**
     * Brings back the page's previous fragment.
     * 
     * @param pager
     *            the {@link ViewPager}
     * @param position
     *            page position
     * @return true if there was a previous fragment
     */
    public boolean popBackImmediate(ViewPager pager, int position) {
        Stack<Fragment> stack = getStack(position);
        if (stack.isEmpty()) {
            return false;
        }
        show(pager, current(position), stack.pop(), position);
        return true;
    }

    /**
     * Goes back to the page's first fragment.
     * 
     * @param pager
     *            the {@link ViewPager}
     * @param position
     *            page position
     */
    public void popAllImmediate(ViewPager pager, int position) {
        Stack<Fragment> stack = getStack(position);
        if (!stack.isEmpty()) {
            Fragment first = stack.firstElement();
            stack.clear();
            show(pager, current(position), first, position);
        }
    }

    /**
     * Makes newFragment the page's fragment; the pager then drops oldFragment (getItemPosition).
     */
    private void show(ViewPager pager, Fragment oldFragment, Fragment newFragment, int position) {
        setAt(mFragments, position, newFragment);
        // The old fragment's state must not go to the new one.
        setAt(mSavedState, position, null);
        handleGetItemInvalidated(pager, oldFragment, newFragment);
        notifyDataSetChanged();
    }

    /**
     * Called when a page's fragment is replaced or popped.
     * 
     * @param container
     *            the {@link ViewPager}
     * @param oldFragment
     *            fragment leaving the page
     * @param newFragment
     *            fragment the page shows now
     */
    protected void handleGetItemInvalidated(View container, Fragment oldFragment, Fragment newFragment) {
    }

    /**
     * Gets the page of a fragment.
     * 
     * @param fragment
     *            fragment
     * @return page position, or -1 when unknown
     */
    protected int getFragmentPosition(Fragment fragment) {
        return mFragments.indexOf(fragment);
    }

    @Override
    public int getItemPosition(Object object) {
        int position = getFragmentPosition((Fragment) object);
        if (position < 0 || current(position) != object) {
            position = mFragments.indexOf(object);
        }
        // A fragment no longer on top of its page leaves the pager.
        return position >= 0 ? POSITION_UNCHANGED : POSITION_NONE;
    }

    @Override
    public void startUpdate(ViewGroup container) {
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Subclasses make the first fragment when the page has none.
        Fragment fragment = getItem(position);
        if (fragment.isAdded()) {
            return fragment;
        }
        setAt(mFragments, position, fragment);
        if (position < mSavedState.size() && mSavedState.get(position) != null) {
            fragment.setInitialSavedState(mSavedState.get(position));
        }
        fragment.setMenuVisibility(false);
        if (mCurTransaction == null) {
            mCurTransaction = mFragmentManager.beginTransaction();
        }
        mCurTransaction.add(container.getId(), fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        // Only the page's own fragment keeps its state; a replaced or popped one does not.
        if (current(position) == fragment) {
            setAt(mSavedState, position, mFragmentManager.saveFragmentInstanceState(fragment));
        }
        if (mCurTransaction == null) {
            mCurTransaction = mFragmentManager.beginTransaction();
        }
        mCurTransaction.remove(fragment);
        if (mCurrentPrimaryItem == fragment) {
            mCurrentPrimaryItem = null;
        }
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        if (fragment != mCurrentPrimaryItem) {
            if (mCurrentPrimaryItem != null) {
                mCurrentPrimaryItem.setMenuVisibility(false);
            }
            if (fragment != null) {
                fragment.setMenuVisibility(true);
            }
            mCurrentPrimaryItem = fragment;
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (mCurTransaction != null) {
            mCurTransaction.commitAllowingStateLoss();
            mCurTransaction = null;
            mFragmentManager.executePendingTransactions();
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).getView() == view;
    }

    @Override
    public Parcelable saveState() {
        // Stacks are not saved: after a restart each page shows its fragment of the moment.
        Bundle state = new Bundle();
        for (int i = 0; i < mFragments.size(); i++) {
            Fragment fragment = mFragments.get(i);
            if (fragment != null && fragment.isAdded()) {
                mFragmentManager.putFragment(state, "f" + i, fragment);
            } else if (i < mSavedState.size() && mSavedState.get(i) != null && getStack(i).isEmpty()) {
                // Only a page's first fragment is made again, so only its state is kept.
                state.putParcelable("s" + i, mSavedState.get(i));
            }
        }
        return state;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        if (state == null) {
            return;
        }
        Bundle bundle = (Bundle) state;
        bundle.setClassLoader(loader);
        mFragments.clear();
        mSavedState.clear();
        mStacks.clear();
        for (String key : bundle.keySet()) {
            int position = Integer.parseInt(key.substring(1));
            if (key.startsWith("f")) {
                Fragment fragment = mFragmentManager.getFragment(bundle, key);
                if (fragment != null) {
                    fragment.setMenuVisibility(false);
                    setAt(mFragments, position, fragment);
                }
            } else {
                setAt(mSavedState, position, (Fragment.SavedState) bundle.getParcelable(key));
            }
        }
    }

    /**
     * @return the stack of the page, made when first asked for
     */
    private Stack<Fragment> getStack(int position) {
        while (mStacks.size() <= position) {
            mStacks.add(new Stack<Fragment>());
        }
        return mStacks.get(position);
    }

    /**
     * Sets an element of a list, growing the list with nulls as needed.
     */
    private static <T> void setAt(ArrayList<T> list, int position, T value) {
        while (list.size() <= position) {
            list.add(null);
        }
        list.set(position, value);
    }
}
