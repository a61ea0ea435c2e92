/*
 * Callback asking the host to show a fragment at a view-pager index.
 */
package au.com.welberia.carinspector.ui;

import android.support.v4.app.Fragment;

public interface OnRequestReplaceFragmentListener {
    void onRequestReplaceFragment(Fragment fragment, int viewpagerIndex);
}
