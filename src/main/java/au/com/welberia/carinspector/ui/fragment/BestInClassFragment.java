/*
 * Shows the entry page of the best-in-class flow, with the flavour logo and two browse buttons.
 * The host activity must implement OnRequestReplaceFragmentListener, which onAttach checks before
 * any click can happen. A shared click listener turns the pressed button's id into a fragment-type
 * constant and asks the host to replace this page with it. It also implements the view-pager
 * contract: it stores the pager id it is given, never handles back itself, and titles itself with
 * the app name.
 */
package au.com.welberia.carinspector.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import au.com.welberia.carinspector.Constants;
import au.com.welberia.carinspector.R;
import au.com.welberia.carinspector.ui.OnRequestReplaceFragmentListener;
import au.com.welberia.carinspector.ui.activity.CarInspectorActivity;

/**
 * Entry page of the best-in-class flow. Its two buttons ask the host to replace this page, passing
 * FRAGMENT_TYPE_CLASS for browse-by-class and FRAGMENT_TYPE_CRITERIA for browse-by-criteria.
 */
public class BestInClassFragment extends Fragment implements BackableViewPagerFragment {

    /**
     * Pager id given by the host through setViewPagerId; it stays null until that is called.
     */
    String mId;

    public static BestInClassFragment newInstance() {
        return new BestInClassFragment();
    }

    private OnRequestReplaceFragmentListener mOnRequestReplaceFragmentListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated with no parent, so layout params from the container are not applied
        // to the root.
        View view = inflater.inflate(R.layout.fragment_best_in_class, null);
        view.findViewById(R.id.browse_class_button).setOnClickListener(mBrowseClickListener);
        view.findViewById(R.id.browse_criteria_button).setOnClickListener(mBrowseClickListener);

        ImageView logo = (ImageView) view.findViewById(R.id.logo);
        // The logo image depends on the host activity, so Constants picks the resource from it.
        logo.setImageResource(Constants.resolveLogoResourceId(getActivity()));

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Failing fast here, with a clear message, keeps a wrong host from causing a later
            // ClassCastException inside a click.
            mOnRequestReplaceFragmentListener = (OnRequestReplaceFragmentListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnRequestReplaceFragmentListener");
        }
    }

    View.OnClickListener mBrowseClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Buttons are told apart by view id; a click from any other view falls through and
            // does nothing.
            switch (v.getId()) {
                case R.id.browse_class_button: {
                    mOnRequestReplaceFragmentListener.onRequestReplaceFragment(BestInClassFragment.this, CarInspectorActivity.FRAGMENT_TYPE_CLASS);
                    break;
                }
                case R.id.browse_criteria_button: {
                    mOnRequestReplaceFragmentListener.onRequestReplaceFragment(BestInClassFragment.this, CarInspectorActivity.FRAGMENT_TYPE_CRITERIA);
                    break;
                }
            }
        }
    };

    @Override
    public void setViewPagerId(String id) {
        mId = id;
    }

    @Override
    public String getViewPagerId() {
        return mId;
    }

    @Override
    public boolean back() {
        // Returning false leaves back presses to the host, since this is the first page of the
        // flow.
        return false;
    }

    @Override
    public String getTitle() {
        return getString(R.string.app_name);
    }
}
