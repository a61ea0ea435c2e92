/*
 * Callback asking the host to replace the action bar title text.
 */
package au.com.welberia.carinspector.ui;

public interface OnRequestTitleUpdateListener {
    void onRequestTitleUpdate(String title);
}
