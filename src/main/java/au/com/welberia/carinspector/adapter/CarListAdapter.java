/*
 * Binds cursor rows to two-line list items, and the query type fixed at construction decides which
 * columns are read and how they are laid out. CursorAdapter calls newView to inflate a row and
 * bindView to fill it, and bindView hands each row to bindViewByType. Make queries show only the
 * make name. Model and criteria queries build a title from make, model and series, and a detail
 * line from the leftover summary text plus the year range.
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
import au.com.welberia.carinspector.model.QueryData;

/**
 * An adapter for query results, with logic to deal with query results of
 * different types.
 */
public class CarListAdapter extends CursorAdapter {

    final LayoutInflater mInflater;
    /**
     * Set once in the constructor and read on every bind; a value matched by no case in the switch
     * leaves the row's text untouched.
     */
    QueryData.QueryType mQueryType;

    public CarListAdapter(Context context, Cursor c, boolean autoRequery, QueryData.QueryType queryType) {
        super(context, c, autoRequery);
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mQueryType = queryType;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {

        bindViewByType(view, cursor);
    }

    private void bindViewByType(View view, Cursor cursor) {
        TextView title = (TextView) view.findViewById(android.R.id.text1);
        TextView details = (TextView) view.findViewById(android.R.id.text2);
        String carName = "";
        String carDetails = "";

        switch (mQueryType) {
            case MAKE:
                // Only the title is shown for the first tier of
                // query: vehicle make
                carName = cursor.getString(cursor.getColumnIndex("vehicle_make"));
                title.setText(carName);
                details.setVisibility(View.GONE);
                break;
            case MODEL:
            case CRITERIA:
                // The title and details are both shown for the second tier of
                // querying.

                String model = cursor.getString(cursor.getColumnIndex("vehicle_model"));
                String years = cursor.getString(cursor.getColumnIndex("year"));
                String pendingSummary = cursor.getString(cursor.getColumnIndex("short_vehicle"));
                String series = cursor.getString(cursor.getColumnIndex("series"));
                String make = cursor.getString(cursor.getColumnIndex("vehicle_make"));
                
                // The years are spaced only for display, so "2007-2012" becomes "2007 - 2012"; the
                // unspaced original is still needed below to find and strip the years inside the
                // summary.
                String pendingYears = years.replace("-", " - ");
                String pendingCarName = String.format("%s %s %s", make, model, TextUtils.isEmpty(series) ? ""
                        : series);

                // Strip model, series and years from the summary
                String pendingCarDetails = pendingSummary.replace(model, "");

                // A null series is skipped because String.replace throws on a null target. For
                // example, summary "Corolla ZRE152 Ascent 2007-2012" with model "Corolla", series
                // "ZRE152" and years "2007-2012" is reduced to "Ascent", giving the details
                // "Ascent\n2007 - 2012".
                if (!TextUtils.isEmpty(series)) {
                    pendingCarDetails = pendingCarDetails.replace(series, "");
                }
                pendingCarDetails = pendingCarDetails.replace(years, "").trim();

                carName = pendingCarName;
                carDetails = String.format("%s\n%s", pendingCarDetails, pendingYears);

                // Trimmed because an empty series leaves a trailing space, as in "Toyota Corolla
                // ".
                title.setText(carName.trim());
                details.setText(carDetails);

                break;
        }

    }

    /**
     * Upper-cases only the first character, so "sedan" gives "Sedan"; an empty string is returned
     * as is.
     */
    public String capitalizeFirstLetter(String original) {

        return original.length() == 0 ? original : original.substring(0, 1).toUpperCase() + original.substring(1);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // attachToRoot is false because the list adds the row to the parent itself.
        return mInflater.inflate(R.layout.list_item_two_line_text_black, parent, false);
    }
}
