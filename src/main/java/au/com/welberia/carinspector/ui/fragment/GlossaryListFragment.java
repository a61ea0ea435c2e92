package au.com.welberia.carinspector.ui.fragment;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import au.com.welberia.carinspector.R;
import au.com.welberia.carinspector.adapter.CriteriaListAdapter;
import au.com.welberia.carinspector.ui.OnRequestTitleUpdateListener;

import com.actionbarsherlock.app.SherlockListFragment;

/**
 * Lists the glossary terms. A tap hands the term's position to the activity, which opens the page
 * at the same position of R.array.glossary_assets.
 */
public class GlossaryListFragment extends SherlockListFragment {

    private static final String TAG = GlossaryListFragment.class.getSimpleName();

    private OnGlossaryItemClickedListener mOnGlossaryItemClickedListener;
    private OnRequestTitleUpdateListener mOnRequestTitleUpdateListener;

    public GlossaryListFragment() {
    }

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
            mOnGlossaryItemClickedListener = (OnGlossaryItemClickedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnGlossaryItemClickedListener");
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
        setListAdapter(new CriteriaListAdapter(getActivity(), getResources().getStringArray(R.array.glossary_titles)));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Back from a term's page comes through here, so the term's title is replaced.
        mOnRequestTitleUpdateListener.onRequestTitleUpdate(getString(R.string.glossary));
    }

    /*
     * (non-Javadoc)
     * @see android.support.v4.app.ListFragment#onListItemClick(android.widget.ListView, android.view.View, int, long)
     */
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        mOnGlossaryItemClickedListener.onGlossaryItemClickedListener(position);
    }

    /**
     * Implemented by the host activity to open a glossary term.
     */
    public interface OnGlossaryItemClickedListener {
        /**
         * @param fileNameId the term's position in R.array.glossary_titles and R.array.glossary_assets
         */
        public void onGlossaryItemClickedListener(int fileNameId);
    }
}
