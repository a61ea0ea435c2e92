package au.com.welberia.carinspector.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A horizontal strip of equally wide tabs, one for each page of a {@link ViewPager}. The tab of
 * the shown page is selected; a tap on a tab shows its page.
 */
public class FixedTabsView extends LinearLayout implements ViewPager.OnPageChangeListener {

    /**
     * The pager whose pages the tabs stand for.
     */
    private ViewPager mPager;

    /**
     * Gives the view of each tab.
     */
    private TabsAdapter mAdapter;

    /**
     * Told when the tab of the shown page is tapped again.
     */
    private OnTabReselectedListener mOnTabReselectedListener;

    /**
     * Constructor.
     * 
     * @param context
     *            context
     * @param attrs
     *            attribute set
     */
    public FixedTabsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /**
     * Set the {@link TabsAdapter} that gives the tab views.
     * 
     * @param adapter
     *            {@link TabsAdapter}
     */
    public void setAdapter(TabsAdapter adapter) {
        mAdapter = adapter;
        initTabs();
    }

    /**
     * Bind the tabs to a {@link ViewPager}: one tab for each page, and this view becomes the
     * pager's page change listener.
     * 
     * @param pager
     *            {@link ViewPager} with its adapter set
     */
    public void setViewPager(ViewPager pager) {
        mPager = pager;
        mPager.setOnPageChangeListener(this);
        initTabs();
    }

    /**
     * Set the {@link OnTabReselectedListener} that gets called when the selected tab is tapped.
     * 
     * @param listener
     *            {@link OnTabReselectedListener}
     */
    public void setOnTabReselectedListener(OnTabReselectedListener listener) {
        mOnTabReselectedListener = listener;
    }

    /**
     * Rebuilds the tabs once both the adapter and the pager are known.
     */
    private void initTabs() {
        removeAllViews();
        if (mAdapter == null || mPager == null || mPager.getAdapter() == null) {
            return;
        }
        int count = mPager.getAdapter().getCount();
        for (int i = 0; i < count; i++) {
            final int position = i;
            View tab = mAdapter.getView(position);
            tab.setSelected(position == mPager.getCurrentItem());
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mPager.getCurrentItem() != position) {
                        mPager.setCurrentItem(position);
                    } else if (mOnTabReselectedListener != null) {
                        mOnTabReselectedListener.onTabReselected(position);
                    }
                }
            });
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
    }

    @Override
    public void onPageSelected(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == position);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Tabs change only when a page is selected.
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Tabs change only when a page is selected.
    }

    /**
     * OnTabReselectedListener.
     */
    public interface OnTabReselectedListener {

        /**
         * This method will be invoked when the tab of the shown page is tapped.
         * 
         * @param position
         *            Position index of the tab.
         */
        void onTabReselected(int position);
    }
}
