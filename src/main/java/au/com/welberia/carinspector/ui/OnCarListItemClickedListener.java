/*
 * Callback for a car list item click, carrying the car's iid.
 */
package au.com.welberia.carinspector.ui;

public interface OnCarListItemClickedListener {
    void onCarClicked(String iid);
}
