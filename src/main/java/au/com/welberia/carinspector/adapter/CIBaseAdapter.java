package au.com.welberia.carinspector.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import au.com.welberia.carinspector.Constants;
import au.com.welberia.carinspector.R;

public abstract class CIBaseAdapter extends BaseAdapter {

	Context mContext;

	public CIBaseAdapter(Context context) {
		this.mContext = context;
	}

	/**
	 * Returns the value of the specification. Substitutes "NT" with the regular
	 * word "not tested" and "N/A" with "not available".
	 * 
	 * @param originalValue the raw specification value
	 * @return the value to display
	 */
	protected String getValue(String originalValue) {

		// Any other value, including an empty one, comes back unchanged. A null originalValue
		// throws NullPointerException.
		String updatedValue = originalValue;

		if (originalValue.equals(Constants.ABBR_NOT_AVAILABLE)) {
			updatedValue = mContext.getString(R.string.not_available);
		} else if (originalValue.equals(Constants.ABBR_NOT_TESTED)) {
			updatedValue = mContext.getString(R.string.not_tested);
		}

		return updatedValue;
	}

	/**
	 * Returns the float value of the specification if it is a rating, or 0 when it
	 * is not a rating or can't be parsed.
	 * 
	 * @param isRatingKey whether the specification is a rating
	 * @param originalValue the raw specification value
	 * @return the rating value
	 */
	protected float getComparisonRatingValue(boolean isRatingKey, String originalValue) {

		// Non-rating keys, null values and unparseable values all give 0, so they display the same
		// as a real zero rating.
		float rating = 0f;
		if (isRatingKey)
			try {
				rating = Float.parseFloat(originalValue);
			} catch (Exception e) {
				rating = 0f;
			}

		return rating;
	}

	protected Context getContext() {
		return mContext;
	}
}
