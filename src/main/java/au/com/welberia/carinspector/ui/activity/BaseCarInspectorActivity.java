/*
 * Shared base for the app's Sherlock activities. On creation it finds the icon and title views
 * inside the action bar's custom view, and later calls change the title and icon through them.
 * Fragments ask for title changes through the OnRequestTitleUpdateListener callback. Subclasses
 * can read a title back from a visible BackableViewPagerFragment.
 */
package au.com.welberia.carinspector.ui.activity;

import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import au.com.welberia.carinspector.Constants;
import au.com.welberia.carinspector.R;
import au.com.welberia.carinspector.ui.OnRequestTitleUpdateListener;
import au.com.welberia.carinspector.ui.fragment.BackableViewPagerFragment;

import com.actionbarsherlock.app.SherlockFragmentActivity;

public abstract class BaseCarInspectorActivity extends SherlockFragmentActivity implements OnRequestTitleUpdateListener {
    private static final String TAG = "BaseCarInspectorActivity";

    ImageView mIconImageView;
    String mTitle;
    TextView mTitleTextView;

    @SuppressWarnings("deprecation")
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Relies on the action bar already having a custom view that contains action_bar_icon and
        // action_bar_title. Otherwise container is null and findViewById throws.
        View container = getSupportActionBar().getCustomView();
        mIconImageView = (ImageView) container.findViewById(R.id.action_bar_icon);
        mTitleTextView = (TextView) container.findViewById(R.id.action_bar_title);

        // Before Ice Cream Sandwich, the stripe bitmap is set to repeat on both axes so it tiles
        // across the bar.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH ) {
            BitmapDrawable bg = (BitmapDrawable) getResources().getDrawable(R.drawable.blue_stripe_repeat);
            bg.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            getSupportActionBar().setBackgroundDrawable(bg);
        }
    }

    private void setActionBarTitle(String title) {
        // Empty titles are ignored, keeping the current text.
        if (!TextUtils.isEmpty(title) && mTitleTextView != null) {
            mTitleTextView.setText(title);
        }
    }

    @Override
    public void onRequestTitleUpdate(String title) {
        setActionBarTitle(title);
    }

    protected void setActionBarIconVisibility(boolean visible) {
        if (visible) {
            mIconImageView.setVisibility(View.VISIBLE);
            mIconImageView.setImageResource(Constants.resolveActionBarIconResourceId(this));
        } else {
            mIconImageView.setVisibility(View.GONE);
        }
    }

    /**
     * Valid means non-null, attached and currently visible.
     */
    protected boolean isFragmentValid(Fragment fragment) {
        return !(fragment == null || fragment.isDetached() || !fragment.isVisible());
    }

    /**
     * Returns null for invalid fragments and for any fragment that is not a
     * BackableViewPagerFragment.
     */
    protected String getTitleFromFragment(Fragment fragment) {
        if (isFragmentValid(fragment)) {
            if (fragment instanceof BackableViewPagerFragment) {
                return ((BackableViewPagerFragment) fragment).getTitle();
            }
        }

        return null;
    }
}
