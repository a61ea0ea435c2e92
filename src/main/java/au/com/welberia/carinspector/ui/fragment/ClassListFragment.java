package au.com.welberia.carinspector.ui.fragment;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import au.com.welberia.carinspector.R;
import au.com.welberia.carinspector.adapter.ClassListAdapter;
import au.com.welberia.carinspector.ui.OnRequestTitleUpdateListener;

/**
 * Lists the vehicle classes with their icons. A tap hands the class name to the activity, which
 * decides the next level: the class's makes when browsing, its criteria on the Best in class page.
 */
public class ClassListFragment extends ListFragment implements BackableViewPagerFragment {

    private static final String TAG = ClassListFragment.class.getSimpleName();

    private OnRequestTitleUpdateListener mOnRequestTitleUpdateListener;
    private OnCarClassClickedListener mOnCarClassClickedListener;
    String mId;

    public static ClassListFragment newInstance() {
        return new ClassListFragment();
    }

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

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mOnCarClassClickedListener = (OnCarClassClickedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnCarClassClickedListener");
        }
        try {
            mOnRequestTitleUpdateListener = (OnRequestTitleUpdateListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnRequestTitleUpdateListener");
        }
    }

    /*
     * (non-Javadoc)
     * @see android.support.v4.app.Fragment#onActivityCreated(android.os.Bundle)
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setListAdapter(new ClassListAdapter(getActivity()));
    }

    @Override
    public void onResume() {
        super.onResume();
        mOnRequestTitleUpdateListener.onRequestTitleUpdate(getTitle());
    }

    /*
     * (non-Javadoc)
     * @see android.support.v4.app.ListFragment#onListItemClick(android.widget.ListView, android.view.View, int, long)
     */
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // The row's class name, as listed in R.array.classes
        String carClass = (String) getListAdapter().getItem(position);
        mOnCarClassClickedListener.onCarClassClicked(this, carClass);
        super.onListItemClick(l, v, position, id);
    }

    /*
     * (non-Javadoc)
     * @see au.com.welberia.carinspector.ui.fragment.BackableViewPagerFragment#back()
     */
    @Override
    public boolean back() {
        // the class list is a single level, so back is left to the activity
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
        return getString(R.string.choose_a_class);
    }

    /**
     * Implemented by the host activity to learn which class was tapped.
     */
    public interface OnCarClassClickedListener {
        /**
         * @param oldFragment the class list, to be replaced by the next level
         * @param carClass the class name tapped
         */
        public void onCarClassClicked(Fragment oldFragment, String carClass);
    }
}
