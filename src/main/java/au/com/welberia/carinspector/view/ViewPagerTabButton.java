package au.com.welberia.carinspector.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * The button of one tab in a {@link FixedTabsView}. The tab strip marks the tab of the shown
 * page selected, so a background with a selected state sets it apart.
 */
public class ViewPagerTabButton extends Button {

    /**
     * Constructor.
     * 
     * @param context
     *            context
     */
    public ViewPagerTabButton(Context context) {
        super(context);
    }

    /**
     * Constructor.
     * 
     * @param context
     *            context
     * @param attrs
     *            attribute set
     */
    public ViewPagerTabButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
