package au.com.welberia.carinspector.view;

import android.support.v4.view.ViewPager;

/**
 * A PageIndicator is responsible to show an visual indicator on the total views number and the
 * current visible view. It also has to be a
 * {@link ViewPager.OnPageChangeListener}, so that it's indicator can be
 * updated when the {@link ViewPager} switches page.
 */
public interface PageIndicator extends ViewPager.OnPageChangeListener {
    /**
     * Bind the indicator to a ViewPager.
     * 
     * @param view
     *            The {@link ViewPager}.
     */
    void setViewPager(ViewPager view);

    /**
     * Bind the indicator to a ViewPager.
     * 
     * @param view
     *            A {@link ViewPager}.
     * @param initialPosition
     *            Set the current checked position of the indicator.
     */
    void setViewPager(ViewPager view, int initialPosition);

    /**
     * <p>
     * Set the current checked position to the page indicator. The indicator will be updated
     * accordingly.
     * </p>
     * 
     * @param item
     *            The new current page index.
     */
    void setCurrentItem(int item);

    /**
     * Set a new {@link ViewPager.OnPageChangeListener} as a callback
     * listener to receive page events.
     * 
     * @param listener
     *            The {@link ViewPager.OnPageChangeListener} event.
     */
    void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

    /**
     * Notify the indicator that the fragment list has changed.
     */
    void notifyDataSetChanged();
}
