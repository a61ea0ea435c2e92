package au.com.welberia.carinspector.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Add support for {@link OnTabPageChangedListener} to listen on page changed.
 * {@link OnTabPageChangedListener} allow primary activity to get better page scroll monitoring.
 * 
 */
public class FriendlyFixedTabsView extends FixedTabsView {

    /**
     * TAG
     */
    private static final String TAG = "FriendlyFixedTabsView";

    /**
     * {@link OnTabPageChangedListener}
     */
    OnTabPageChangedListener mOnTabPageChangedListener;

    /**
     * Default constructor.
     * 
     * @param context
     *            context
     */
    public FriendlyFixedTabsView(Context context) {
        this(context, null);
    }

    /**
     * Constructor.
     * 
     * @param context
     *            context
     * @param attrs
     *            attribute set
     */
    public FriendlyFixedTabsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Constructor.
     * 
     * @param context
     *            context
     * @param attrs
     *            {@link AttributeSet}
     * @param defStyle
     *            defStyle
     */
    public FriendlyFixedTabsView(Context context, AttributeSet attrs, int defStyle) {
        // Both shorter constructors end here, so setup placed in this constructor covers all of
        // them.
        super(context, attrs);
    }

    /**
     * Set the {@link OnTabPageChangedListener} that get called whenever page changed.
     * 
     * @param listener
     *            {@link OnTabPageChangedListener}
     */
    public void setOnTabPageChangedListener(OnTabPageChangedListener listener) {
        // Replaces any earlier listener; passing null stops the callbacks.
        this.mOnTabPageChangedListener = listener;
    }

    @Override
    public void onPageSelected(int position) {
        // Super runs first so the tabs update before the listener hears of the new position.
        super.onPageSelected(position);
        // The listener is optional. Only one is held, and without one this behaves like
        // FixedTabsView.
        if (mOnTabPageChangedListener != null) {
            mOnTabPageChangedListener.onTabPageChanged(position);
        }
    }

    /**
     * OnTabPageChangedListener.
     */
    public interface OnTabPageChangedListener {

        /**
         * This method will be invoked when a page is selected.
         * 
         * @param position
         *            Position index of the new selected page.
         */
        void onTabPageChanged(int position);
    }
}
