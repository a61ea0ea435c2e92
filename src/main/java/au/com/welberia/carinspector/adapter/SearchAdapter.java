/*
 * Binds rows of a vehicle search cursor to two-line items and supplies the cursor for filtering.
 * Each row reads make, model, series, year and short description by column name and formats them
 * the same way as the favourites list: title on the first line, cleaned summary and spaced year
 * range on the second. convertToString gives the make-model-series title for a row. Filtering uses
 * a set FilterQueryProvider first, otherwise the database helper's search cursor.
 */
package au.com.welberia.carinspector.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import au.com.welberia.carinspector.R;
import au.com.welberia.carinspector.data.PrePopulatedDatabaseHelper;

public class SearchAdapter extends CursorAdapter {
	private static final String TAG = SearchAdapter.class.getSimpleName();

	/**
	 * Used only when no FilterQueryProvider is set, to build the cursor for a typed constraint.
	 */
	private PrePopulatedDatabaseHelper dbAdapter = null;
	public SearchAdapter(Context context, PrePopulatedDatabaseHelper dbAdapter, Cursor c, boolean  autoRequery) {
		super(context, c, autoRequery);
		this.dbAdapter = dbAdapter;

	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		TextView text1 = (TextView) view.findViewById(android.R.id.text1);
		TextView text2 = (TextView) view.findViewById(android.R.id.text2);
		// Model, year and short description must be non-null here because replace is called on or
		// with them; series alone may be null or empty, as TextUtils.isEmpty guards it.
		String model = cursor.getString(cursor.getColumnIndex("vehicle_model"));
		String year = cursor.getString(cursor.getColumnIndex("year"));
		String shortDescription = cursor.getString(cursor.getColumnIndex("short_vehicle"));
		String series = cursor.getString(cursor.getColumnIndex("series"));
		String make = cursor.getString(cursor.getColumnIndex("vehicle_make"));
		// handle text formatting and clean up to ensure data looks optimal and sensible
		String modelYear = year.replace("-", " - ");
		String modelTitle = String.format("%s %s %s", make, model, TextUtils.isEmpty(series) ? "" : series);
		// Example: model "Corolla", series "Ascent", year "2010-2012" and description "Corolla
		// Ascent 1.8L 2010-2012" leave "1.8L", so the second line reads "1.8L" then "2010 - 2012".
		String modelSummary = shortDescription.replace(model, "");
		if (!TextUtils.isEmpty(series)) {
			modelSummary = modelSummary.replace(series, "");
		}
		modelSummary = modelSummary.replace(year, "").trim();
		modelSummary = String.format("%s\n%s", modelSummary, modelYear);
		text1.setText(modelTitle.trim());
		text2.setText(modelSummary);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(context);
		// Inflating against parent without attaching applies the layout's parent-relative
		// parameters; bindView then fills the returned view.
		return inflater.inflate(R.layout.list_item_two_line_text_black, parent, false);
	}
	@Override
	public CharSequence convertToString(Cursor cursor) {
		String model = cursor.getString(cursor.getColumnIndex("vehicle_model"));
		String series = cursor.getString(cursor.getColumnIndex("series"));
		String make = cursor.getString(cursor.getColumnIndex("vehicle_make"));
		// Unlike bindView, this title is not trimmed, so an empty series leaves a trailing space
		// in the returned text.
		String modelTitle = String.format("%s %s %s", make, model, TextUtils.isEmpty(series) ? "" : series);
		return modelTitle;
	}

	@Override
	public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
		Cursor currentCursor;
		if (getFilterQueryProvider() != null) {
			currentCursor = getFilterQueryProvider().runQuery(constraint);
		} else {
			// A null constraint becomes an empty string, so the helper always receives a non-null
			// argument.
			String args = "";
			if (constraint != null) {
				args = constraint.toString();
			}

			currentCursor = dbAdapter.getSearchCursor(args);
		}
		return currentCursor;
	}
}
