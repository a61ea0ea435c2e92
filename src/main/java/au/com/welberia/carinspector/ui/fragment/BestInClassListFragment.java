/*
 * Lists the cars that match one best-in-class criterion, running a raw SQL query and its arguments
 * that the caller passes in. newInstance stores the query, its arguments and a criteria column
 * name in the fragment arguments; onCreate reads them back and turns the column into a display
 * title. The host must implement both OnCarListItemClickedListener and
 * OnRequestTitleUpdateListener, and onAttach checks that first. Once the activity exists, a loader
 * runs the query off the main thread, and onLoadFinished shows the resulting cursor in a
 * CarListAdapter. A tap reads the row's "iid" column and passes it to the host.
 */
package au.com.welberia.carinspector.ui.fragment;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import au.com.welberia.carinspector.CarInspector;
import au.com.welberia.carinspector.R;
import au.com.welberia.carinspector.adapter.CarListAdapter;
import au.com.welberia.carinspector.adapter.SimpleCursorLoader;
import au.com.welberia.carinspector.model.QueryData;
import au.com.welberia.carinspector.ui.OnCarListItemClickedListener;
import au.com.welberia.carinspector.ui.OnRequestTitleUpdateListener;

import com.actionbarsherlock.app.SherlockListFragment;

public class BestInClassListFragment
        extends SherlockListFragment
        implements LoaderManager.LoaderCallbacks<Cursor>, BackableViewPagerFragment {

    private static final String TAG = "BestInClassListFragment";
    /**
     * Rebuilt each time a load finishes; the list reads from this adapter.
     */
    CursorAdapter mAdapter;
    String mId;
    /**
     * Raw SQL run by the loader; the rows must include an "iid" column, because onListItemClick
     * reads it.
     */
    String mSelect;
    String[] mArgs;
    int mTitleId = R.string.best_in_class;
    private OnRequestTitleUpdateListener mOnRequestTitleUpdateListener;

    private OnCarListItemClickedListener mCarListItemClickedListener;
    /**
     * Holds the criteria column name only briefly; once onCreate finishes it holds the display
     * title, or "" if the column was unknown.
     */
    String titlePostpend;

    /**
     * criteria is a column name that onCreate maps to a display title. The values go in the
     * arguments, so a fragment the system makes again after the process was killed keeps them.
     */
    public static BestInClassListFragment newInstance(String criteria, String query, String[] args) {
        BestInClassListFragment carListFragment = new BestInClassListFragment();
        Bundle arguments = new Bundle();
        arguments.putString("query", query);
        arguments.putStringArray("args", args);
        arguments.putString("criteria", criteria);
        carListFragment.setArguments(arguments);
        return carListFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // The list otherwise takes on the default background, so a white one is set on the root
        // view.
        view.setBackgroundColor(Color.WHITE);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance, with the query and title fields, across configuration changes
        // instead of rebuilding it.
        setRetainInstance(true);
        setHasOptionsMenu(true);

        mSelect = getArguments().getString("query");
        mArgs = getArguments().getStringArray("args");
        titlePostpend = getArguments().getString("criteria");
        // getNiceCriteriaName reads titlePostpend as a column name, so the raw value must be
        // stored first and only then replaced.
        titlePostpend = getNiceCriteriaName();
        // Safe to call here because onAttach has already set the listener; this sends the base
        // title without the criteria suffix.
        mOnRequestTitleUpdateListener.onRequestTitleUpdate(getString(mTitleId));
    }

    /**
     * criteria_columns and criteria_titles are parallel arrays, so a match at index i returns
     * titles[i].
     */
    private String getNiceCriteriaName() {
        final String columns[] = getResources().getStringArray(R.array.criteria_columns);
        final String titles[] = getResources().getStringArray(R.array.criteria_titles);
        for (int i = 0; i < columns.length; i++) {
            if (columns[i].equals(titlePostpend)) {
                return titles[i];
            }
        }
        // An unknown or null criterion gives "", which makes getTitle show the base title only.
        return "";
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mCarListItemClickedListener = (OnCarListItemClickedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnCarListItemClickedListener");
        }

        try {
            mOnRequestTitleUpdateListener = (OnRequestTitleUpdateListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnRequestTitleUpdateListener");
        }
    }

    @Override
    public void onResume() {
        // Sends the title again on each resume, so the host shows it when this page comes back
        // into view.
        mOnRequestTitleUpdateListener.onRequestTitleUpdate(getTitle());
        super.onResume();
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // The adapter's item is the cursor moved to the tapped row, so the "iid" column is read
        // from that row.
        Cursor cursor = (Cursor) getListAdapter().getItem(position);
        mCarListItemClickedListener.onCarClicked(cursor.getString(cursor.getColumnIndex("iid")));
        super.onListItemClick(l, v, position, id);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // restartLoader rather than initLoader makes the query run again each time the activity is
        // created, even for a retained instance.
        getLoaderManager().restartLoader(0, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new SimpleCursorLoader(getActivity()) {
            @Override
            public Cursor loadInBackground() {
                SQLiteDatabase db = CarInspector.getDatabaseHelper().getReadableDatabase();
                // Runs on the loader's background thread; mArgs fill the ? placeholders in mSelect
                // in order.
                return db.rawQuery(mSelect, mArgs);
            }
        };
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor data) {
        // A new adapter is built for every load, so the old one is simply replaced.
        mAdapter = new CarListAdapter(getActivity(), data, false, QueryData.QueryType.CRITERIA);
        setEmptyText(getString(R.string.empty_list));
        setListAdapter(mAdapter);
        mAdapter.swapCursor(data);
        // Animates the list in only while resumed; otherwise it is shown at once without
        // animation.
        if (isResumed()) {
            setListShown(true);
        } else {
            setListShownNoAnimation(true);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {
    }

    @Override
    public boolean back() {
        return false;
    }

    @Override
    public void setViewPagerId(String id) {
        mId = id;
    }

    @Override
    public String getViewPagerId() {
        return mId;
    }

    @Override
    public String getTitle() {
        if (getActivity() == null) {
            return null;
        } else {
            // For example, a postpend of "X" gives the base title followed by " - X"; an empty
            // postpend leaves just the base title.
            return TextUtils.isEmpty(titlePostpend) ? getString(mTitleId) : getString(mTitleId) + " - " + titlePostpend;
        }
    }
}
