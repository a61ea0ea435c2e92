package au.com.welberia.carinspector.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import au.com.welberia.carinspector.R;
import au.com.welberia.carinspector.adapter.TabsPagerAdapter;
import au.com.welberia.carinspector.util.UserCarHelper;

/**
 * Stands in for the Favourites or Recents list while it has no cars. It says so for its type and
 * offers a button that asks the host to show the Search page.
 */
public class NoFavouriteFragment extends Fragment {

    /** Argument key of the list this page stands in for: "favourites" or "recents". */
    private static final String EXTRA_TYPE = "EXTRA_TYPE";

    private OnRequestPageListener mOnRequestPageListener;

    /**
     * @param type "favourites" or "recents"; kept in the arguments, so a restored page keeps it
     */
    public static NoFavouriteFragment newInstance(String type) {
        NoFavouriteFragment fragment = new NoFavouriteFragment();
        Bundle args = new Bundle();
        args.putString(EXTRA_TYPE, type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mOnRequestPageListener = (OnRequestPageListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnRequestPageListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_no_favourite, container, false);

        TextView message = (TextView) view.findViewById(R.id.no_favourite_message);
        // Any type other than "recents" gets the favourites message.
        String type = getArguments() != null ? getArguments().getString(EXTRA_TYPE) : null;
        message.setText(UserCarHelper.KEY_RECENTS.equals(type) ? R.string.no_recents_message : R.string.no_favourites_message);

        view.findViewById(R.id.no_favourite_search_button).setOnClickListener(mSearchClickListener);

        return view;
    }

    View.OnClickListener mSearchClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mOnRequestPageListener.onRequestPage(TabsPagerAdapter.SEARCH);
        }
    };

    /**
     * Implemented by the host activity to switch the pager to another page.
     */
    public interface OnRequestPageListener {
        /**
         * @param position the pager position to show, one of the TabsPagerAdapter constants
         */
        public void onRequestPage(int position);
    }
}
