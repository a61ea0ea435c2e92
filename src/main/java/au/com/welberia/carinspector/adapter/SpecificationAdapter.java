package au.com.welberia.carinspector.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import au.com.welberia.carinspector.R;
import au.com.welberia.carinspector.model.Specification;

import java.util.List;

/**
 * Specification rows of two kinds: star ratings and plain text values. Each kind has its own
 * layout and ViewHolder fields.
 */
public class SpecificationAdapter extends CIBaseAdapter {

	private static final String TAG = SpecificationAdapter.class.getSimpleName();

	LayoutInflater mInflater;
	Context mContext;
	List<Specification> mSpecifications;

	static class ViewHolder {
		TextView key;
		TextView value;
		TextView ratingSuffix;
		RatingBar rating;
		ImageView bestInClass;
	}


	public SpecificationAdapter(Context context, List<Specification> specifications) {
		super(context);
		this.mContext = context;
		this.mSpecifications = specifications;
		this.mInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return mSpecifications.size();
	}

	@Override
	public Object getItem(int position) {
		return mSpecifications.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		Specification spec = mSpecifications.get(position);
		// 0 is a rating row and 1 a text row. Values must stay below getViewTypeCount() so a
		// recycled view always has this row's layout.
		return spec.isRating ? 0 : 1;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		Specification currentSpecification = mSpecifications.get(position);
		//check for convertView
		if (convertView == null) {
			holder = new ViewHolder();
			// Check if current Specification is a rating type or not and inflate the view accordingly
			if (currentSpecification.isRating) {
				// Inflated with no parent, so the layout's root layout params are not applied.
				convertView = mInflater.inflate(R.layout.list_item_specification_rating, null);
				holder.rating = (RatingBar) convertView.findViewById(R.id.value);
				holder.ratingSuffix = (TextView) convertView.findViewById(R.id.text);
			} else {
				convertView = mInflater.inflate(R.layout.list_item_specification_text, null);
				holder.value = (TextView) convertView.findViewById(R.id.value);
			}
			// Get a reference to the shared views
			holder.key = (TextView) convertView.findViewById(R.id.key);
			holder.bestInClass = (ImageView) convertView.findViewById(R.id.best_in_class_trophy);
			convertView.setTag(holder);
		} else {
			//else is not empty, call view holder to get fields
			holder = (ViewHolder) convertView.getTag();
		}

		// popuate the views with the correct data
		if (currentSpecification.isBestInClass) {
			// INVISIBLE keeps the trophy's space so keys line up. Both branches set visibility
			// because recycled views keep the previous row's state.
			holder.bestInClass.setVisibility(View.VISIBLE);
		} else {
			holder.bestInClass.setVisibility(View.INVISIBLE);
		}
		holder.key.setText(currentSpecification.key);
		// Check if current Specification is a rating type or not and populate the view accordingly
		if (currentSpecification.isRating) {
			// TODO refactor so that you just get the score rather than also needed israting parameter
			// Specifically uses is rating variable to determin score type
			float ratingValue = getComparisonRatingValue(currentSpecification.isRating, currentSpecification.value);
			// The star count follows maxScore. A step of 0.5 lets half stars show, e.g. 3.5 of 5.
			holder.rating.setNumStars(currentSpecification.maxScore);
			holder.rating.setStepSize(0.5f);
			holder.rating.setRating(ratingValue);
			if (!TextUtils.isEmpty(currentSpecification.ratingSuffix)) {
				holder.ratingSuffix.setText(currentSpecification.ratingSuffix);
				holder.ratingSuffix.setVisibility(View.VISIBLE);
			} else {
				// Hidden explicitly so a recycled row does not show the previous row's suffix.
				holder.ratingSuffix.setVisibility(View.GONE);
			}
		} else {
			String value = getValue(currentSpecification.value);
			holder.value.setText(value);
		}
		return convertView;
	}
}
