/*
 * Shows a list of Comparison pairs, one row per specification, with the left and right car's
 * values side by side under a shared key label. Each side is drawn either as a star rating with an
 * optional suffix, or as text passed through getValue so that the NT and N/A codes become readable
 * words. Rows are recycled through a ViewHolder. The view type follows only the left side's rating
 * flag, while both types use the same layout, so getView sets the visibility of every text, rating
 * and trophy view on each bind.
 */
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
import au.com.welberia.carinspector.model.Comparison;

import java.util.List;

/**
 * A List Adapter showing two cars' specifications side by side.
 */
public class ComparisonSpecificationAdapter extends CIBaseAdapter {

    @SuppressWarnings("unused")
    private static final String TAG = "SpecificationAdapter";

    /**
     * List of specifications to be displayed in relation to the cars being viewed
     */
    List<Comparison> mSpecifications;
    /**
     * Built from the base class context in the constructor and used for every row.
     */
    LayoutInflater mInflater;

    /**
     * Constructor with a list of {@link Comparison} pairs.
     */
    public ComparisonSpecificationAdapter(Context context, List<Comparison> specifications) {
        super(context);

        this.mSpecifications = specifications;
        mInflater = LayoutInflater.from(this.mContext);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getCount() {
        return mSpecifications.size();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Object getItem(int position) {
        return mSpecifications.get(position);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * {@inheritDoc}
     * 
     * @see android.widget.BaseAdapter#getItemViewType
     */
    @Override
    public int getItemViewType(int position) {
        // Type 0 for a left rating and 1 for left text; recycled views are handed back only within
        // the same type.
        return mSpecifications.get(position).left.isRating ? 0 : 1;
    }

    /**
     * Return 2 view types, text and rating specifications.
     */
    @Override
    public int getViewTypeCount() {
        // Must cover every value getItemViewType returns, here 0 and 1.
        return 2;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Comparison currentSpecification = mSpecifications.get(position);

        ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();

            convertView = mInflater.inflate(R.layout.list_item_specification_comparison_text, null);
            holder.key = (TextView) convertView.findViewById(R.id.key);
            holder.rating = (RatingBar) convertView.findViewById(R.id.rating);
            holder.text = (TextView) convertView.findViewById(R.id.text);
            holder.comparisonRating = (RatingBar) convertView.findViewById(R.id.comparison_rating);
            holder.comparisonText = (TextView) convertView.findViewById(R.id.comparison_text);
            holder.bestInClass = (ImageView) convertView.findViewById(R.id.best_in_class_trophy_left);
            holder.comparisonBestInClass = (ImageView) convertView.findViewById(R.id.best_in_class_trophy_right);
            // The suffix holders point at the same TextViews as text and comparisonText, so on a
            // rating row the value text slot is reused to show the suffix.
            holder.ratingSuffix = (TextView) convertView.findViewById(R.id.text);
            holder.comparisonRatingSuffix = (TextView) convertView.findViewById(R.id.comparison_text);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.key.setText(currentSpecification.left.key);
        
        // INVISIBLE rather than GONE, so a hidden trophy still takes up its space in the row.
        if(currentSpecification.left.isBestInClass) {
            holder.bestInClass.setVisibility(View.VISIBLE);
        } else {
            holder.bestInClass.setVisibility(View.INVISIBLE);
        }
        
        if(currentSpecification.right.isBestInClass) {
            holder.comparisonBestInClass.setVisibility(View.VISIBLE);
        } else {
            holder.comparisonBestInClass.setVisibility(View.INVISIBLE);
        }

        // The right side is handled apart from the left because each car carries its own rating
        // flag.
        if (currentSpecification.right.isRating) {
            // comparisonText is hidden first because comparisonRatingSuffix is the same view; the
            // suffix check below may show it again with the suffix text.
            holder.comparisonText.setVisibility(View.GONE);
            holder.comparisonRating.setVisibility(View.VISIBLE);
            // An unparseable value becomes 0, so the bar shows no filled stars.
            float rating = getComparisonRatingValue(currentSpecification.right.isRating, currentSpecification.right.value);
            holder.comparisonRating.setNumStars(currentSpecification.right.maxScore);
            // Half steps let a value such as 3.5 fill three and a half stars; setNumStars runs
            // first so that the bar is sized to maxScore before the rating is set.
            holder.comparisonRating.setStepSize(0.5f);
            holder.comparisonRating.setRating(rating);

            if (!TextUtils.isEmpty(currentSpecification.right.ratingSuffix)) {
                holder.comparisonRatingSuffix.setText(currentSpecification.right.ratingSuffix);
                holder.comparisonRatingSuffix.setVisibility(View.VISIBLE);
            } else {
                holder.comparisonRatingSuffix.setVisibility(View.GONE);
            }
        } else {
            // Restores the visibility that a rating row may have switched off on a recycled view.
            holder.comparisonText.setVisibility(View.VISIBLE);
            holder.comparisonRating.setVisibility(View.GONE);
            holder.comparisonText.setText(getValue(currentSpecification.right.value));
        }

        // Mirrors the right-side logic for the left car, using text, rating and ratingSuffix.
        if (currentSpecification.left.isRating) {
            // text is hidden before ratingSuffix, which is the same view, may be made visible
            // again.
            holder.text.setVisibility(View.GONE);
            holder.rating.setVisibility(View.VISIBLE);
            float rating = getComparisonRatingValue(currentSpecification.left.isRating, currentSpecification.left.value);
            holder.rating.setNumStars(currentSpecification.left.maxScore);
            holder.rating.setStepSize(0.5f);
            holder.rating.setRating(rating);

            if (!TextUtils.isEmpty(currentSpecification.left.ratingSuffix)) {
                holder.ratingSuffix.setText(currentSpecification.left.ratingSuffix);
                holder.ratingSuffix.setVisibility(View.VISIBLE);
            } else {
                holder.ratingSuffix.setVisibility(View.GONE);
            }
        } else {
            holder.text.setVisibility(View.VISIBLE);
            holder.rating.setVisibility(View.GONE);
            holder.text.setText(getValue(currentSpecification.left.value));
        }

        return convertView;
    }

    /**
     * The stored views for fast caching/recycling.
     */
    static class ViewHolder {
        TextView key;
        TextView text;
        TextView comparisonText;
        RatingBar rating;
        RatingBar comparisonRating;
        TextView ratingSuffix;
        TextView comparisonRatingSuffix;
        ImageView bestInClass;
        ImageView comparisonBestInClass;
    }
}
