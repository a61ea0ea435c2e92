/*
 * Exercises CarDetailsActivity under Robolectric, opening it each time with an EXTRA_CAR_ID intent
 * and reading views from whichever fragment currently sits in R.id.fragment_container. Helpers
 * find that top fragment, read a TextView from it, reach its options menu by reflection, count
 * visible views across list rows and click rows with the adapter's own ids. Tests cover the
 * sections, trophies, recents and one-time notice, the favourite star, the compare flow and its
 * back stack, restoring after the process is killed, and the glossary pages.
 */
package au.com.welberia.carinspector;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import au.com.welberia.carinspector.ui.activity.CarDetailsActivity;
import au.com.welberia.carinspector.ui.fragment.AbstractCarDetailFragment;
import au.com.welberia.carinspector.ui.fragment.CarDetailsComparisonFragment;
import au.com.welberia.carinspector.ui.fragment.CarDetailsFragment;
import au.com.welberia.carinspector.util.UserCarHelper;

import com.actionbarsherlock.view.Menu;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Car details with trophies, recents and notice; favourite star; compare with best; glossary. */
@RunWith(RobolectricTestRunner.class)
public class CarDetailsTest {

    @Before
    public void setUp() throws Exception {
        TestUtil.resetSingletons();
    }

    /**
     * Static and package-visible because FavouritesTest opens details through it too; setup takes
     * the activity through to resumed, and one idle lets the details list load before it is
     * returned.
     */
    static CarDetailsActivity open(String iid) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CarDetailsActivity.class)
                .putExtra("EXTRA_CAR_ID", iid);
        CarDetailsActivity activity =
                Robolectric.buildActivity(CarDetailsActivity.class, intent).setup().get();
        TestUtil.idle();
        return activity;
    }

    /**
     * The fragment here changes as compare, best-list and glossary steps replace it, so callers
     * ask again after each step rather than keep it.
     */
    private static Fragment top(CarDetailsActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /**
     * Searches only the top fragment's view, so an id that sits in another fragment is not found.
     */
    private static String text(CarDetailsActivity activity, int id) {
        return ((TextView) top(activity).getView().findViewById(id)).getText().toString();
    }

    /** The action-bar menu the details fragment was given. */
    private static Menu menu(CarDetailsActivity activity) throws Exception {
        // getOptionsMenu is not public, hence reflection; the top fragment must be an
        // AbstractCarDetailFragment or invoke throws.
        Method menu = AbstractCarDetailFragment.class.getDeclaredMethod("getOptionsMenu");
        menu.setAccessible(true);
        return (Menu) menu.invoke(top(activity));
    }

    /** Counts the rows of the details list in which the view with this id shows. */
    private static int shown(CarDetailsActivity activity, int id) {
        ListView list = (ListView) top(activity).getView().findViewById(android.R.id.list);
        int count = 0;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built anew with a null convertView, so every adapter row is counted, not
            // only those laid out on screen; a row counts only if the view exists and is VISIBLE.
            View view = list.getAdapter().getView(i, null, list).findViewById(id);
            count += view != null && view.getVisibility() == View.VISIBLE ? 1 : 0;
        }
        return count;
    }

    private static void tap(ListView list, int position) throws Exception {
        // Unlike the other tests' taps, it passes the adapter's real item id, since the details
        // list's click handling is given that id.
        list.performItemClick(null, position, list.getAdapter().getItemId(position));
        TestUtil.idle();
    }

    @Test
    public void detailsShowSectionsTrophiesJoinRecentsAndNoticeOnce() throws Exception {
        CarDetailsActivity best = open("61022");
        assertEquals("Dunlevy Granite SR", text(best, R.id.left_text1));
        assertEquals("4D Dual Cab Utility 3.0L Manual\n2012 - 2015", text(best, R.id.left_text2));
        // 61022 has four section headers and ten rows carrying a best-in-class trophy.
        assertEquals(4, shown(best, R.id.header_icon));
        assertEquals(10, shown(best, R.id.best_in_class_trophy));
        // Opening the car puts its code first in recents.
        assertEquals("ZK22UT", UserCarHelper.getInstance(best).getCars("recents")[0]);

        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(best.getString(R.string.glossary_popup), shadowOf(notice).getMessage());
        // Accepting the notice stores glossary_popup as true in the default preferences.
        notice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestUtil.idle();
        assertTrue(PreferenceManager.getDefaultSharedPreferences(best)
                .getBoolean("glossary_popup", false));

        CarDetailsActivity none = open("61016");
        assertEquals(11, shown(none, R.id.key));
        assertEquals(0, shown(none, R.id.best_in_class_trophy));
        // Still one dialog across both opens, so the notice is not shown again once the preference
        // is stored.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void starTogglesFavourite() throws Exception {
        CarDetailsActivity activity = open("61001");
        UserCarHelper cars = UserCarHelper.getInstance(activity);
        // Each click flips both the stored favourite and the icon of the same menu item.
        shadowOf(activity).clickMenuItem(R.id.favourite);
        assertTrue(cars.exists("favourites", "ZK01SA"));
        assertEquals(R.drawable.ic_tab_favourites_selected, shadowOf(
                menu(activity).findItem(R.id.favourite).getIcon()).getCreatedFromResId());
        shadowOf(activity).clickMenuItem(R.id.favourite);
        assertFalse(cars.exists("favourites", "ZK01SA"));
        assertEquals(R.drawable.ic_tab_favourites_empty, shadowOf(
                menu(activity).findItem(R.id.favourite).getIcon()).getCreatedFromResId());
    }

    @Test
    public void compareListsClassBestAndOpensThemWithoutCompare() throws Exception {
        CarDetailsActivity activity = open("61016");
        shadowOf(activity).clickMenuItem(R.id.compare);
        TestUtil.idle();
        assertTrue(top(activity) instanceof CarDetailsComparisonFragment);
        View header = top(activity).getView().findViewById(R.id.header_right);
        // The comparison shows the right-hand header, titled as best in class, and its second line
        // starts with the class SUV.
        assertEquals(View.VISIBLE, header.getVisibility());
        assertEquals(activity.getString(R.string.best_in_class_cap),
                text(activity, R.id.right_text1));
        assertTrue(text(activity, R.id.right_text2).startsWith("SUV\n"));
        // While comparing, the compare item is retitled to go back to your own vehicle.
        assertEquals(activity.getString(R.string.your_vehicle),
                menu(activity).findItem(R.id.compare).getTitle());

        // Crash safety row: the class's best (5) and the 4 with US-IIHS suffix
        tap((ListView) top(activity).getView().findViewById(android.R.id.list), 10);
        ListFragment list = (ListFragment) top(activity);
        String iids = "";
        for (int i = 0; i < list.getListAdapter().getCount(); i++) {
            Cursor row = (Cursor) list.getListAdapter().getItem(i);
            iids += row.getString(row.getColumnIndex("iid")) + " ";
        }
        assertEquals("61017 61015 61014 ", iids);
        // Row 0 of the best list is 61017; its details opened from here carry no compare item.
        tap(list.getListView(), 0);
        assertTrue(top(activity) instanceof CarDetailsFragment);
        assertEquals("Korrin Burrow EX", text(activity, R.id.left_text1));
        assertNull(menu(activity).findItem(R.id.compare));

        activity.onBackPressed();
        // Two back presses pop the class-best details and the best list, leaving the comparison on
        // top.
        activity.onBackPressed();
        TestUtil.idle();
        shadowOf(activity).clickMenuItem(R.id.compare);
        TestUtil.idle();
        assertTrue(top(activity) instanceof CarDetailsFragment);
        assertEquals("Halvard Cairn LT", text(activity, R.id.left_text1));
        // Compare from the comparison returns to the car's own details and leaves the back stack
        // empty.
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void classBestListComesBackAfterTheProcessIsKilled() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CarDetailsActivity.class)
                .putExtra("EXTRA_CAR_ID", "61016");
        ActivityController<CarDetailsActivity> controller =
                Robolectric.buildActivity(CarDetailsActivity.class, intent).setup();
        TestUtil.idle();
        shadowOf(controller.get()).clickMenuItem(R.id.compare);
        TestUtil.idle();
        tap((ListView) top(controller.get()).getView().findViewById(android.R.id.list), 10);
        Bundle state = new Bundle();
        // The state is saved after pause and stop, as the system would before killing the process.
        controller.pause().stop().saveInstanceState(state);
        // A new activity from the saved state alone: its fragments are made again
        CarDetailsActivity restored =
                Robolectric.buildActivity(CarDetailsActivity.class, intent).setup(state).get();
        TestUtil.idle();
        // The three class-best cars of the crash safety row come back in the restored list.
        assertEquals(3, ((ListFragment) top(restored)).getListAdapter().getCount());
    }

    @Test
    public void glossaryListsTermsAndShowsTheirPages() throws Exception {
        CarDetailsActivity activity = open("61001");
        activity.findViewById(R.id.glossary).performClick();
        TestUtil.idle();
        String[] titles = activity.getResources().getStringArray(R.array.glossary_titles);
        String[] files = activity.getResources().getStringArray(R.array.glossary_assets);
        ListFragment terms = (ListFragment) top(activity);
        assertEquals(titles.length, terms.getListAdapter().getCount());
        // Each title needs an asset at the same index, so both arrays must be equal in length.
        assertEquals(titles.length, files.length);
        for (String file : files) {
            // open throws if an asset is missing, so this proves every listed file exists.
            activity.getAssets().open("glossary/" + file).close();
        }
        tap(terms.getListView(), 2);
        WebView page = (WebView) top(activity).getView().findViewById(R.id.glossary_item);
        // Tapping row 2 loads the third asset from the glossary asset folder.
        assertEquals("file:///android_asset/glossary/" + files[2],
                shadowOf(page).getLastLoadedUrl());
    }
}
