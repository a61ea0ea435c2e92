package au.com.welberia.carinspector.ui.fragment;

/**
 * Implement this to have a Fragment be able to deal with Back events locally
 * 
 */
public interface BackableViewPagerFragment {
	/**
	 * Return true if the back event was completely consumed, false if the
	 * Activity should deal with the event otherwise
	 * 
	 * @return Consumed or not
	 */
	public boolean back();

	/**
	 * Returns the title to be displayed in the actionbar
	 * 
	 * @return The title
	 */
	public String getTitle();

	/**
	 * Sets the id of the value to be retrieved from the saved state as the
	 * ViewPager must be able to get the id used to save the state
	 * 
	 * @param id
	 *            The id to be used
	 */
	public void setViewPagerId(String id);

	/**
	 * Retrieves the id for saving state of the ViewPager
	 * 
	 * @return The id
	 */
	public String getViewPagerId();
}
