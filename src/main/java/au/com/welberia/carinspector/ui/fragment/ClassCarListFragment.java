/*
 * Drives a drill-down list of cars backed by a stack of queries, where the top of the stack is the
 * list being shown. Each row click pushes the next level's query and reloads, and back pops one
 * level. Levels run class, then make, then model. A click at the model level hands the chosen
 * car's iid to the host activity instead of pushing. The loader queries whatever is on top of the
 * stack when it runs, and the title follows the top's type through the host's title listener.
 */
package au.com.welberia.carinspector.ui.fragment;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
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

import java.util.Stack;

/**
 * These class serves as a detachable fragment that holds a list
 * of cars specified by the car make, model name, and/or any of the minimum criteria
 */
public class ClassCarListFragment extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor>,
                                                                  BackableViewPagerFragment {

    private static final String TAG = "CarListFragment";

    public static final String EXTRA_CAR_IDS = "EXTRA_CAR_IDS";
    public static final String EXTRA_CAR_ID = "EXTRA_CAR_ID";
    /**
     * Key for the flag that CarDetailsFragment reads to decide whether to keep its compare item.
     */
    public static final String EXTRA_COMPARABLE = "EXTRA_EXPANDABLE";

    CursorAdapter mAdapter;
    String mId;
    /**
     * Holds the navigation path, with the current list on top; newInstance pushes the first query,
     * and back only pops while more than one entry remains.
     */
    Stack<QueryData> mBreadCrumbs;
    private OnCarListItemClickedListener mCarListItemClickedListener;
    private OnRequestTitleUpdateListener mOnRequestTitleUpdateListener;
    /**
     * String resource id for the current title, derived from the top query's type and saved across
     * state changes.
     */
    int mTitleId;

    public static ClassCarListFragment newInstance(QueryData queryData){
        ClassCarListFragment frag = new ClassCarListFragment();
        // The stack is created here so the first query can be pushed before the fragment is
        // attached; the title id is set then, but the listener is only told once attached.
        frag.mBreadCrumbs = new Stack<QueryData>();
        frag.updateQueryData(queryData, false, false);
        return frag;
    }

    /*
     * (non-Javadoc)
     * @see android.support.v4.app.Fragment#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
        if(savedInstanceState != null){
            // Falls back to the best-in-class title when the saved bundle lacks the key; with no
            // saved state the id set by newInstance stays.
            mTitleId = savedInstanceState.getInt("mTitleId", R.string.best_in_class);
        }
        // onAttach has already run before onCreate, so the listener is set here.
        mOnRequestTitleUpdateListener.onRequestTitleUpdate(getString(mTitleId));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        view.setBackgroundColor(Color.WHITE);
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("mTitleId", mTitleId);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mCarListItemClickedListener = (OnCarListItemClickedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnCarListItemClickedListener");
        }
        try {
            mOnRequestTitleUpdateListener = (OnRequestTitleUpdateListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnRequestTitleUpdateListener");
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // The adapter's item is its cursor moved to the clicked row, so columns are read straight
        // from it.
        Cursor item = (Cursor) getListAdapter().getItem(position);
        // An empty stack is treated as the make level.
        QueryData.QueryType currentType = QueryData.QueryType.MAKE;
        if(mBreadCrumbs.size() > 0){
            currentType = mBreadCrumbs.peek().type;
        }

        //Lets move on to the next query type
        QueryData.QueryType nextType = getNextType(currentType);
        // Example path: a class list leads to a make query for the clicked row's class, a make
        // list leads to a model query for make and class, and a model list opens the car.
        if(nextType == QueryData.QueryType.VEHICLE){
            mCarListItemClickedListener.onCarClicked(item.getString(item.getColumnIndex("iid")));
        }
        else{
            CarInspector.getTracker().trackPage(CarInspector.Tracking.SEARCH_BROWSE);

            // Then lets build our new query
            String[] args;
            // At the model level the make comes from the clicked row and the class from the first
            // argument of the query on top; at other levels the row's class starts a make query.
            if(nextType == QueryData.QueryType.MODEL){
                String make = item.getString(item.getColumnIndex("vehicle_make"));
                String carClass = mBreadCrumbs.peek().args[0];
                CarInspector.getTracker().trackExtraData(String.format("class=%s&make=%s", carClass, make));
                args = new String[]{make, carClass};
            }
            else{
                String carClass = item.getString(item.getColumnIndex("vehicle_class"));
                args = new String[]{carClass};
                CarInspector.getTracker().trackExtraData(String.format("class=%s", carClass));
            }
            // For a model query the args are ordered make first, then class.
            QueryData queryData = buildQueryData(nextType, args);
            // Then update our breadcrumbs stack
            updateQueryData(queryData, true, false);
        }

        super.onListItemClick(l, v, position, id);
    }

    @Override
    public void onResume(){
        super.onResume();
        mOnRequestTitleUpdateListener.onRequestTitleUpdate(getTitle());
    }

    /**
     * CLASS, VEHICLE and any other type fall to the default and lead to MAKE; CRITERIA lists go
     * straight to models.
     */
    private QueryData.QueryType getNextType(QueryData.QueryType currentType){
        switch(currentType){
            case MAKE:
                return QueryData.QueryType.MODEL;
            case MODEL:
                return QueryData.QueryType.VEHICLE;
            case CRITERIA:
                return QueryData.QueryType.MODEL;
            default:
                return QueryData.QueryType.MAKE;
        }
    }

    /**
     * args must hold two entries for MODEL and at least one for the other types.
     */
    private QueryData buildQueryData(QueryData.QueryType destinationType, String[] args){
        switch(destinationType){
            case MAKE:
                return QueryData.getMakeQueryData(args[0]);
            case MODEL:
                return QueryData.getModelQueryData(args[0], args[1]);
            case VEHICLE:
                return QueryData.getVehicleQueryData(args[0]);
            default:
                return QueryData.getMakeQueryData(args[0]);
        }
    }

    /**
     * With goingBack true nothing is pushed, because the caller has already popped, so the title
     * and the reload use the new top. Without an attached activity only mTitleId changes.
     */
    public void updateQueryData(QueryData queryData, boolean shouldRequery, boolean goingBack){
        if(!goingBack){
            mBreadCrumbs.push(queryData);
        }
        mTitleId = getTitle(mBreadCrumbs.peek().type);
        if(getActivity() != null){
            mOnRequestTitleUpdateListener.onRequestTitleUpdate(getString(mTitleId));
        }
        if(shouldRequery){
            // Loader id 0 is the only loader here; restarting drops the old load and queries the
            // current top.
            getLoaderManager().restartLoader(0, null, this);
        }
    }

    private int getTitle(QueryData.QueryType type){
        int id;
        switch (type) {
            case MAKE:
                id = R.string.choose_a_make;
                break;
            case MODEL:
                id = R.string.choose_a_model;
                break;
            case CRITERIA:
                id = R.string.select_from_criteria;
                break;
            case VEHICLE:
                id = R.string.your_vehicle;
                break;
            case CLASS:
                id = R.string.choose_a_class;
                break;
            default:
                id = R.string.app_name;
                break;
        }
        return id;
    }

    /*
     * (non-Javadoc)
     * @see android.support.v4.app.Fragment#onActivityCreated(android.os.Bundle)
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // restartLoader reruns the query for the current top each time the activity is created,
        // including after a retained instance is attached again.
        getLoaderManager().restartLoader(0, null, this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new SimpleCursorLoader(getActivity()) {
            @Override
            public Cursor loadInBackground() {
                // Read on the loader's background thread at load time, so the newest top of the
                // stack is queried.
                QueryData queryData = mBreadCrumbs.peek();
                return CarInspector.getDatabaseHelper().simpleQuery(queryData);
            }
        };
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // A new adapter is built for each load and given the top's type, so rows render for that
        // level.
        mAdapter = new CarListAdapter(getActivity(), data, false, mBreadCrumbs.peek().type);
        setEmptyText(getString(R.string.empty_list));
        setListAdapter(mAdapter);
        mAdapter.swapCursor(data);
        // The list is animated in only when the fragment is resumed.
        if (isResumed()) {
            setListShown(true);
        } else {
            setListShownNoAnimation(true);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    @Override
    public boolean back() {
        boolean goBack = false;
        if(isVisible() && getActivity() != null){
            // Example: with class, make and model queries stacked, back pops the model query,
            // reloads the make list and returns true. With one entry left it returns false, so the
            // caller handles Back, and the stack is cleared.
            if(mBreadCrumbs.size() > 1){
                QueryData queryData = mBreadCrumbs.pop();
                updateQueryData(queryData, true, true);
                goBack = true;
            }
            else{
                mBreadCrumbs.clear();
                mBreadCrumbs = null;
            }
        }
        return goBack;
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
        // getString needs an attached activity, so an empty title is returned when detached.
        return (getActivity() != null ? getString(mTitleId) : "");
    }
}
