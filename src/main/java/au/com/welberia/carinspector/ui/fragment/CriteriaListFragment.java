/*
 * Lists comparison criteria by title; when one is tapped, it looks up the best value for that
 * criterion and hands it to the host activity. The tapped position indexes three parallel string
 * arrays: titles for the rows, and column names and sort directions for the query, so they must
 * share order and length. A non-empty class given to newInstance narrows the query and selects the
 * class-specific callback; otherwise the all-classes callback is used.
 */
package au.com.welberia.carinspector.ui.fragment;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import au.com.welberia.carinspector.CarInspector;
import au.com.welberia.carinspector.Constants;
import au.com.welberia.carinspector.R;
import au.com.welberia.carinspector.adapter.CriteriaListAdapter;
import au.com.welberia.carinspector.model.QueryData;
import au.com.welberia.carinspector.ui.OnRequestTitleUpdateListener;

public class CriteriaListFragment extends ListFragment implements BackableViewPagerFragment {

    private static final String TAG = CriteriaListFragment.class.getSimpleName();

    /**
     * Both listeners are the host activity, cast in onAttach, which fails with a message if it
     * lacks either interface.
     */
    private OnRequestTitleUpdateListener mOnRequestTitleUpdateListener;
    private OnCarCriteriaClickedListener mOnCarCriteriaClickedListener;
    String mClass;
    String mId;

    /*
     * (non-Javadoc)
     * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup,
     * android.os.Bundle)
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = super.onCreateView(inflater, container, savedInstanceState);
        view.setBackgroundColor(Color.WHITE);
        return view;
    }

    public static CriteriaListFragment newInstance(String carClass){
        CriteriaListFragment frag = new CriteriaListFragment();
        // A null or empty class means the criteria apply across all classes. It goes in the
        // arguments, so the fragment made again after a rotation keeps it.
        Bundle args = new Bundle();
        args.putString("class", carClass);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mOnCarCriteriaClickedListener = (OnCarCriteriaClickedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnCarCriteriaClickedListener");
        }
        try {
            mOnRequestTitleUpdateListener = (OnRequestTitleUpdateListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnRequestTitleUpdateListener");
        }
    }

    @Override
    public void onResume() {
        // The title is reported before super.onResume runs.
        mOnRequestTitleUpdateListener.onRequestTitleUpdate(getTitle());
        super.onResume();
    }

    /*
     * (non-Javadoc)
     * @see android.support.v4.app.ListFragment#onListItemClick(android.widget.ListView, android.view.View, int, long)
     */
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        String input = getResources().getStringArray(R.array.criteria_columns)[position];
        String dir = getResources().getStringArray(R.array.criteria_sort_direction)[position];
        // The boolean is true only when the direction entry equals Constants.NUMBER_MIN; best is
        // null when the query returns no rows.
        String best = getCriteriaValue(QueryData.getCriteriaQueryData(input, mClass, dir.equals(Constants.NUMBER_MIN)));
        if(!TextUtils.isEmpty(mClass)){
            mOnCarCriteriaClickedListener.onCarClassCriteriaClicked(this, input, mClass, best);
        }
        else{
            mOnCarCriteriaClickedListener.onCarCriteriaClicked(this, input, best);
        }
        super.onListItemClick(l, v, position, id);
    }

    /**
     * Runs the query on the calling thread and returns the third column of the first row, or null
     * when there is no cursor or no row. The cursor is closed in finally even if reading fails.
     */
    private String getCriteriaValue(QueryData queryData){
        String value = null;
        Cursor cursor = CarInspector.getDatabaseHelper().simpleQuery(queryData);
        if (cursor != null) {
            try{
                if (cursor.moveToFirst()) {
                    value = cursor.getString(2);
                }
            }
            finally {
                cursor.close();
            }
        }
        return value;
    }

    @Deprecated
    private Best[] getCriteriaValues(QueryData queryData){
        Best[] values = null;
        Cursor cursor = CarInspector.getDatabaseHelper().simpleQuery(queryData);
        if (cursor != null) {
            try{
                int i = 0;
                values = new Best[cursor.getCount()];
                while(cursor.moveToNext()){
                    values[i++] = new Best(cursor.getString(cursor.getColumnIndex("vehicle_class")), cursor.getString(2));
                }
            }
            finally {
                cursor.close();
            }
        }
        return values;
    }

    /*
     * (non-Javadoc)
     * @see android.support.v4.app.Fragment#onActivityCreated(android.os.Bundle)
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Read from the arguments, so a fragment made again after a rotation gets the same class.
        mClass = getArguments().getString("class");
        // Row titles come from criteria_titles, in the same order as the arrays read on click.
        setListAdapter(new CriteriaListAdapter(getActivity(), getResources().getStringArray(R.array.criteria_titles)));
    }

    /*
     * (non-Javadoc)
     * @see au.com.welberia.carinspector.ui.fragment.BackableViewPagerFragment#back()
     */
    @Override
    public boolean back() {
        // no backing through car criteria at this level
        return false;
    }

    @Override
    public void setViewPagerId(String id) {
        this.mId = id;
    }

    @Override
    public String getViewPagerId() {
        return mId;
    }

    @Override
    public String getTitle() {
        return getString(R.string.select_from_criteria);
    }

    /**
     * The class variant is called when the fragment holds a non-empty class, the other variant
     * otherwise.
     */
    public interface OnCarCriteriaClickedListener{
        public void onCarCriteriaClicked(Fragment frag, String input, String value);
        public void onCarClassCriteriaClicked(Fragment frag, String input, String carClass, String value);
    }

    /**
     * Pairs a class with the best value of one criterion for that class.
     */
    public class Best{
        public String vehicleClass;
        public String value;

        public Best(String vehicleClass, String value){
            this.vehicleClass = vehicleClass;
            this.value = value;
        }
    }
}
