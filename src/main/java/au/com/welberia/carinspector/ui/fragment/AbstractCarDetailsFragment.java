package au.com.welberia.carinspector.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import au.com.welberia.carinspector.Constants;
import au.com.welberia.carinspector.R;
import au.com.welberia.carinspector.model.Specification;
import au.com.welberia.carinspector.ui.OnRequestTitleUpdateListener;

import com.actionbarsherlock.app.SherlockFragment;
import com.commonsware.cwac.merge.MergeAdapter;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The parent class of detail fragments.
 * 
 */
public abstract class AbstractCarDetailsFragment extends SherlockFragment {
	/** The TAG for debug messages */
	@SuppressWarnings("unused")
    private static final String TAG = "AbstractCarDetailsFragment";
	/**
	 * Set in onAttach; the host activity must implement OnRequestTitleUpdateListener.
	 */
	OnRequestTitleUpdateListener mOnRequestTitleUpdateListener;
	private LayoutInflater mInflater;
	private MergeAdapter mMergeAdapter = null;
	private String mTitle;
	/**
	 * Map of column names to minimum or maximum best in class values
	 */
	Map<String, String> minMaxValues;

	/** {@inheritDoc} */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		// Built from two parallel arrays, so criteria_sort_direction needs an entry for every
		// entry in criteria_columns, or the loop throws ArrayIndexOutOfBoundsException.
		minMaxValues = new HashMap<String, String>();
		String[] columnArray = getResources().getStringArray(R.array.criteria_columns);
		String[] columnValues = getResources().getStringArray(R.array.criteria_sort_direction);
		for (int i = 0; i < columnArray.length; i++) {
			minMaxValues.put(columnArray[i], columnValues[i]);
		}
	}

	/**
	 * Gets a new {@link MergeAdapter} instance with the Rating and Specification
	 * 
	 * @return The merge adpater
	 */
	protected MergeAdapter getMergeAdapter() {
		// A new adapter is built on every call, with each section header placed directly before
		// its section; mInflater must already be set by onCreateView.
		mMergeAdapter = new MergeAdapter();
		mMergeAdapter.addView(getEconomyHeader());
		mMergeAdapter.addAdapter(getEconomy());
		mMergeAdapter.addView(getEnvironmentHeader());
		mMergeAdapter.addAdapter(getEnvironment());
		mMergeAdapter.addView(getSafetyHeader());
		mMergeAdapter.addAdapter(getSafety());
		mMergeAdapter.addView(getSecurityHeader());
		mMergeAdapter.addAdapter(getSecurity());

		return mMergeAdapter;
	}

	/**
	 * Sets the text for the actionbar title
	 * 
	 * @param title
	 *            Title to set
	 */
	protected void setTitle(String title) {
		mTitle = title;
	}

	/** {@inheritDoc} */
	@Override
	public void onAttach(Activity activity) {
		try {
			// The cast fails here, at attach time, with a message naming the activity, instead of
			// at the first title update.
			mOnRequestTitleUpdateListener = (OnRequestTitleUpdateListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnRequestTitleUpdateListener");
		}

		super.onAttach(activity);
	}

	/** {@inheritDoc} */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflater is kept for building the section headers later.
		mInflater = inflater;
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	/** {@inheritDoc} */
	@Override
	public void onResume() {
		super.onResume();
		// The title is pushed on every resume, so the host shows this fragment's title; it is null
		// if setTitle was never called.
		invalidateTitle();
	}

	/** Update the title in the actionbar */
	protected void invalidateTitle() {
		mOnRequestTitleUpdateListener.onRequestTitleUpdate(mTitle);
	}

	/**
	 * Inflates and builds the economy header required by the getEconomy method
	 * 
	 * @return The economy header
	 */
	protected View getEconomyHeader() {
		return buildLabel(mInflater, R.drawable.ic_section_economy, R.string.economy);
	}

	/**
	 * Inflates and builds the environment header required by the
	 * getEnvironment method
	 * 
	 * @return The environment header
	 */
	protected View getEnvironmentHeader() {
		return buildLabel(mInflater, R.drawable.ic_section_environment, R.string.environment);
	}

	/**
	 * Inflates and builds the safety header required by the getSafety method
	 * 
	 * @return The safety header
	 */
	protected View getSafetyHeader() {
		return buildLabel(mInflater, R.drawable.ic_section_safety_ratings, R.string.safety_ratings);
	}

	/**
	 * Inflates and builds the security header required by the getSecurity
	 * method
	 * 
	 * @return The security header
	 */
	protected View getSecurityHeader() {
		return buildLabel(mInflater, R.drawable.ic_section_security_scores, R.string.security_ratings);
	}

	/**
	 * Helper method for creating the headers for the merged adapter
	 * 
	 * @param inflater
	 *            The inflater
	 * @param iconId
	 *            The icon resource id
	 * @param textResId
	 *            The Text resource id
	 * @return The built label
	 */
	private View buildLabel(LayoutInflater inflater, int iconId, int textResId) {
		// inflate parent
		View result = inflater.inflate(R.layout.list_item_header, null);
		// Set the image
		ImageView imageView = (ImageView) result.findViewById(R.id.header_icon);
		// The header layout must contain views with the ids header_icon and text.
		imageView.setImageResource(iconId);
		// Set the text
		TextView text = (TextView) result.findViewById(R.id.text);
		text.setText(textResId);
		return result;
	}

	/**
	 * A method which compares the value of a rating or specification to the best in class value to determine whether the specification amount represents one of
	 * the best cars in its class.
	 * 
	 * @param amount
	 *            The amount
	 * @param bestInClassAmount
	 *            The best in class amount
	 * @param lowerIsBest
	 *            specifies whether the value represents the best when it's less than or equal to the best in class value
	 * @return Desired Boolean
	 */
	protected boolean isBest(String amount, String bestInClassAmount, boolean lowerIsBest) {

		// Determine whether or not the "amount" specified is the best amount for the car, using try/catch in case values
		// are non-numeric
		if (amount.equals("0") || amount.equals(Constants.ABBR_NOT_AVAILABLE)) {
			// These marker values are never best, whatever the best in class value is.
			return false;
		} else if (amount.equals(Constants.ABBR_NOT_TESTED)) {
			return false;
		}

		try {
			try {
				if (lowerIsBest) {
					// Ties count as best: "6.2" against "6.2" returns true in either direction,
					// while "4.5" against "5" with higher best returns false.
					return Float.parseFloat(amount) <= Float.parseFloat(bestInClassAmount);
				} else {
					return Float.parseFloat(amount) >= Float.parseFloat(bestInClassAmount);
				}
			} catch (NumberFormatException ex) {
				if (lowerIsBest) {
					return (Integer.parseInt(amount) <= Integer.parseInt(bestInClassAmount));
				} else {
					return (Integer.parseInt(amount) >= Integer.parseInt(bestInClassAmount));
				}
			}
		} catch (NumberFormatException e) {
			// If one of the values is a string, we still want to do a string comparison.
			if (amount instanceof String || bestInClassAmount instanceof String) {
				// Non-numeric values count as best only on exact string equality, for example
				// "Good" against "Good".
				return (amount.equals(bestInClassAmount));
			}
		}

		// Return false by default, so that some sort of information always shows in the list, even if we don't know which is the best car
		return false;
	}

	/**
	 * Creates a {@link Specification} for the specified key/value, but sets the isRating value to true.
	 * <p>
	 * <em>The maximum value the rating could be is 5.</em>
	 * </p>
	 * 
	 * @param key
	 *            Key
	 * @param value
	 *            Value
	 * @return Desired specification
	 */
	protected Specification getRatingSpecification(int key, String value) {
		// Ratings on this path are out of 5 and are not marked best in class.
		return getRatingSpecification(getString(key), value, 5);
	}

	/**
	 * Creates a {@link Specification} for the specified key/value, but sets the isRating value to true.
	 * <p>
	 * <em>The maximum value the rating could be is 5.</em>
	 * </p>
	 * 
	 * @param value
	 *            Value
	 * @param key
	 *            Key
	 * @param isBestInClass
	 *            Whether the amount is the best in class amount
	 * @return Desired specification
	 */
	protected Specification getRatingSpecification(int key, String value, boolean isBestInClass) {
		return getRatingSpecification(getString(key), value, 5, isBestInClass);
	}

	/**
	 * Creates a {@link Specification} for the specified key/value, but sets the isRating value to true.
	 * <p>
	 * <em>It also sets the maximum value the rating could be.</em>
	 * </p>
	 * 
	 * @param value
	 *            Value
	 * @param key
	 *            Key
	 * @param maxValue
	 *            The maximum possible value the specification could represent
	 * @return Desired specification
	 */
	protected Specification getRatingSpecification(String key, String value, int maxValue) {
		// Without a best flag the specification is never marked best in class.
		return getRatingSpecification(key, value, maxValue, false);
	}

	/**
	 * Creates a {@link Specification} for the specified key/value, but sets the isRating value to true. <br>
	 * <br>
	 * <em>It also sets the maximum value the rating could be.</em>
	 * 
	 * @param key
	 *            Key
	 * @param value
	 *            Value
	 * @param maxValue
	 *            The maximum possible value the specification could represent
	 * @param best
	 *            Whether the amount is the best in class amount
	 * @return Desired specification
	 */
	protected Specification getRatingSpecification(String key, String value, int maxValue, boolean best) {
		// The third argument marks this as a rating, shown against maxValue.
		Specification specification = new Specification(key, value, true, maxValue);

		// If it's not tested, then we want to display a nicer message
		if (!isTested(value)) {
			// An untested value is shown as text, so the rating display is turned off as well.
			specification.value = getString(R.string.not_tested);
			specification.isRating = false;
		}

		// Is it the best in class?
		specification.isBestInClass = best;
		return specification;
	}

	/**
	 * Creates a {@link Specification} for the specified key/value, but sets the isRating value to false.
	 * 
	 * @param key
	 *            Key
	 * @param value
	 *            Value
	 * @return Desired specification
	 */
	@SuppressWarnings("unused")
	protected Specification getTextSpecification(String key, String value) {
		return getTextSpecification(key, value, false);
	}

	/**
	 * Creates a {@link Specification} for the specified key/value, but sets the isRating value to false.
	 * 
	 * @param key
	 *            Key
	 * @param value
	 *            Value
	 * @param bestInClass
	 *            Whether a specification is best for its class
	 * @return Desired specification
	 */
	protected Specification getTextSpecification(String key, String value, boolean bestInClass) {
		Specification specification = new Specification(key, value, false);

		// If it's not tested, then we want to display a nicer message
		if (!isTested(value)) {
			specification.value = getString(R.string.not_tested);
		}

		// Is it the best in class?
		specification.isBestInClass = bestInClass;
		return specification;
	}

	/**
	 * A method to determine whether something has been tested or not
	 * 
	 * @param value
	 *            The value
	 * @return Whether the value is tested
	 */
	private boolean isTested(String value) {
		// Only the exact string "NT" counts as untested; value must not be null.
		return !value.equals(Constants.ABBR_NOT_TESTED);
	}

	/**
	 * Returns true if the Best in Class value for this column is a minimum value. This determines whether a small or large value for the column is set to best in
	 * class. If true, the lesser the value the better. If false, the larger the value the better.
	 * 
	 * @param resource
	 *            column name resource id
	 * @return true if smaller value is set to better in class
	 */
	private boolean isMinComparison(int resource) {
		String columnName = getString(resource);
		// The column must appear in criteria_columns, otherwise get returns null and this throws;
		// any direction other than "numberMin" means higher is best.
		return minMaxValues.get(columnName).equals(Constants.NUMBER_MIN);
	}

	/**
	 * Gets the anti theft rating specification for each Car.
	 * 
	 * @param amount
	 *            The amount specified for the anti theft rating
	 * @param bestInClassAmount
	 *            The best in class amount
	 * @return The specification which represents the fields required for the Specification object
	 * @see au.com.welberia.carinspector.model.Specification
	 */
	protected Specification getAntiTheftRatingSpec(String amount, String bestInClassAmount) {
		// The direction is looked up on every call from the column's entry in
		// criteria_sort_direction.
		return getRatingSpecification(R.string.spec_anti_theft_security_rating, amount, isBest(amount, bestInClassAmount,
				isMinComparison(R.string.column_anti_theft_security_rating)));
	}

	/**
	 * Gets the Personal Security rating specification as a Specification for each Car.
	 * 
	 * @param amount
	 *            The amount specified for the Personal Security rating
	 * @param bestInClassAmount
	 *            The best in class amount
	 * @return The specification which represents the fields required for the Specification object
	 * @see au.com.welberia.carinspector.model.Specification
	 */
	protected Specification getPersonalSecurityRatingSpec(String amount, String bestInClassAmount) {
		return getRatingSpecification(R.string.spec_personal_security_rating, amount, isBest(amount, bestInClassAmount,
				isMinComparison(R.string.column_personal_security_rating)));
	}

	/**
	 * Gets the Head Restraint rating specification as a Specification for each Car.
	 * 
	 * @param amount
	 *            The amount specified for the Head Restraint rating
	 * @param bestInClassAmount
	 *            The best in class amount
	 * @return The specification which represents the fields required for the Specification object
	 * @see au.com.welberia.carinspector.model.Specification
	 */
	protected Specification getHeadRestrainRatingSpec(String amount, String bestInClassAmount) {
		// Head restraint is shown as text rather than as a rating.
		return getTextSpecification(getString(R.string.spec_head_restraint_rating), amount,
				isBest(amount, bestInClassAmount, isMinComparison(R.string.column_head_restraint_rating)));
	}

	/**
	 * Gets the Crash Safety rating specification as a Specification for each Car.
	 * 
	 * @param amount
	 *            The amount specified for the Crash Safety rating
	 * @param bestInClassAmount
	 *            The best in class amount
	 * @return The specification which represents the fields required for the Specification object
	 * @see au.com.welberia.carinspector.model.Specification
	 */
	protected Specification getCrashSafetyRatingSpec(String amount, String bestInClassAmount) {
		return getRatingSpecification(R.string.spec_crash_safety_rating, amount, isBest(amount, bestInClassAmount,
				isMinComparison(R.string.column_crash_safety_rating)));
	}

	/**
	 * Gets the reversing visibility specification as a Specification for each Car.
	 * 
	 * @param amount
	 *            The amount specified for the Reversing amount
	 * @param bestInClassAmount
	 *            The best in class amount
	 * @return The specification which represents the fields required for the Specification object
	 * @see au.com.welberia.carinspector.model.Specification
	 */
	protected Specification getReversingVisibilitySpec(String amount, String bestInClassAmount) {
		return getRatingSpecification(R.string.spec_reversing_visibility_rating, amount, isBest(amount, bestInClassAmount,
				isMinComparison(R.string.column_reversing_visibility_rating)));
	}

	/**
	 * Gets the Driver Vision Index specification as a Specification for each Car.
	 * 
	 * @param amount
	 *            The amount specified for the Driver Vision Index
	 * @param bestInClassAmount
	 *            The best in class amount
	 * @return The specification which represents the fields required for the
	 *         Specification object
	 * @see au.com.welberia.carinspector.model.Specification
	 */
	protected Specification getDriverVisionIndexSpec(String amount, String bestInClassAmount) {
		return getRatingSpecification(R.string.spec_driver_vision_index, amount, isBest(amount, bestInClassAmount,
				isMinComparison(R.string.column_driver_vision_index)));
	}

	/**
	 * Gets the Overall specification as a Specification for each Car.
	 * 
	 * @param amount
	 *            The amount specified for the Overall Score
	 * @param bestInClassAmount
	 *            The best in class amount
	 * @return The specification which represents the fields required for the
	 *         Specification object
	 * @see au.com.welberia.carinspector.model.Specification
	 */
	protected Specification getOverallSpec(String amount, String bestInClassAmount) {
		return getRatingSpecification(R.string.spec_overall, amount, isBest(amount, bestInClassAmount,
				isMinComparison(R.string.column_overall)));
	}

	/**
	 * Gets the Greenhouse Gas specification as a Specification for each Car.
	 * 
	 * @param amount
	 *            The amount specified for the Greenhouse Gas
	 * @param bestInClassAmount
	 *            The best in class amount
	 * @return The specification which represents the fields required for the
	 *         Specification object
	 * @see au.com.welberia.carinspector.model.Specification
	 */
	protected Specification getGreenhouseGasSpec(String amount, String bestInClassAmount) {
		// Best in class is judged on the raw amount, while the displayed value is the formatted
		// text, for example "180" shown as "180g / km".
		return getTextSpecification(getString(R.string.spec_greenhouse_gas), normalizeGreenhouseGas(amount), isBest(amount, bestInClassAmount,
				isMinComparison(R.string.column_greenhouse_gas)));
	}

	/**
	 * Normalizes Greenhouse Gas value<br>
	 * if empty, returns "Not Available" text<br>
	 * elsewhere returns value + "g / km"
	 * 
	 * @param greenhouseGas
	 *            value of Greenhouse Gas
	 * @return spec value to display
	 */
	protected String normalizeGreenhouseGas(String greenhouseGas) {
		// TextUtils.isEmpty also treats null as empty.
		if (TextUtils.isEmpty(greenhouseGas) || greenhouseGas.equals(Constants.ABBR_NOT_AVAILABLE)) {
			return getString(R.string.not_available);
		} else {
			return String.format("%sg / km", greenhouseGas);
		}
	}

	/**
	 * Gets the Fuel Consumption as a Specification for each Car.
	 * 
	 * @param amount
	 *            The amount specified for the Fuel Consumption
	 * @param bestInClassAmount
	 *            The best in class amount
	 * @return The specification which represents the fields required for the
	 *         Specification object
	 * @see au.com.welberia.carinspector.model.Specification
	 */
	protected Specification getFuelConsumptionSpec(String amount, String bestInClassAmount) {
		// Compared raw, shown formatted: "7.5" becomes "7.5 Litres / 100km".
		return getTextSpecification(getString(R.string.spec_fuel_consumption), getFormattedFuelConsumption(amount), isBest(amount, bestInClassAmount,
				isMinComparison(R.string.column_fuel_consumption)));
	}

	/**
	 * Format Fuel Consumption<br>
	 * if empty, returns "Not Available" text<br>
	 * elsewhere returns value + " Litres / 100km"
	 * 
	 * @param fuelConsumption
	 *            The fuel consumption value of a Car
	 * @return spec value to display
	 */
	protected String getFormattedFuelConsumption(String fuelConsumption) {
		if (TextUtils.isEmpty(fuelConsumption) || fuelConsumption.equals(Constants.ABBR_NOT_AVAILABLE)) {
			return getString(R.string.not_available);
		} else {
			return String.format("%s Litres / 100km", fuelConsumption);
		}
	}

	/**
	 * Gets the Estimated Annual Fuel Cost as a Specification for each Car.
	 * 
	 * @param amount
	 *            The amount specified for the Estimated Annual Fuel Cost
	 * @param bestInClassAmount
	 *            The best in class amount
	 * @return The specification which represents the fields required for the
	 *         Specification object
	 * @see au.com.welberia.carinspector.model.Specification
	 */
	protected Specification getEstimatedFuelCostSpec(double amount, double bestInClassAmount) {
		// Test if min or max is best
		boolean lowerIsBest = isMinComparison(R.string.column_estimated_annual_fuel_costs);
		boolean bestInClass;
		// Both values are compared as they are, so 1234.9 against 1234.5 with lower best is not
		// best, though both show as $1,234.
		if (lowerIsBest) {
			// Test for min best
			bestInClass = amount <= bestInClassAmount;
		} else {
			// Test for max best
			bestInClass = amount >= bestInClassAmount;
		}
		// Hide best in class indication for cars with no fuel cost
		bestInClass = (int) amount == 0 ? false : bestInClass;

		// The displayed cost goes through normalizeEstimatedAnnualFuelCost, while the best flag
		// uses the comparison above.
		return getTextSpecification(getString(R.string.spec_estimated_annual_fuel_costs), normalizeEstimatedAnnualFuelCost(amount),
				bestInClass);
	}

	/**
	 * Formats the Estimated Annual Fuel Cost value as whole US dollars
	 * 
	 * @param estimatedAnnualFuelCost
	 *            The estimatedAnnualFuelCost value of a Car
	 * @return spec value to display
	 */
	protected String normalizeEstimatedAnnualFuelCost(double estimatedAnnualFuelCost) {
		// Create a default US currency format
		NumberFormat formatter = DecimalFormat.getCurrencyInstance(Locale.US);
		// Remove the $ decimal digits
		formatter.setMaximumFractionDigits(0);
		// The int cast truncates rather than rounds, and Locale.US fixes the symbol and grouping
		// whatever the device locale: 1234.99 becomes "$1,234".
		return String.format("%s", formatter.format((int) estimatedAnnualFuelCost));
	}

	/**
	 * Gets an <em>adapter</em> which will be used for a "Economy" section.
	 * 
	 * @return The ListAdapter for the economy section
	 */
	protected abstract ListAdapter getEconomy();

	/**
	 * Gets an <em>adapter</em> which will be used for a "Environment" section.
	 * 
	 * @return The ListAdapter for the environment section
	 */
	protected abstract ListAdapter getEnvironment();

	/**
	 * Gets an <em>adapter</em> which will be used for a "Safety" section.
	 * 
	 * @return The ListAdapter for the safety section
	 */
	protected abstract ListAdapter getSafety();

	/**
	 * Gets an <em>adapter</em> which will be used for a "Security" section.
	 * 
	 * @return The ListAdapter for the security section
	 */
	protected abstract ListAdapter getSecurity();
}
