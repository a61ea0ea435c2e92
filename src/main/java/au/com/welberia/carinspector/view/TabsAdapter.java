package au.com.welberia.carinspector.view;

import android.view.View;

/**
 * Interface that must be implemented to provide tabs to a TabsView composition.
 */
public interface TabsAdapter {

    /**
     * Gets a {@link View} for a tabs component at the given position from the
     * {@link TabsAdapter}.
     * 
     * @param position
     *            position of the tab
     * @return View
     *         View
     */
    View getView(int position);

}
