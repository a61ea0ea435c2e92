/*
 * Drives the Favourites tab, pager page 2, and the Recents tab, page 3, of CarInspectorActivity.
 * The UserCarHelper lists are filled before the activity is started or restarted. start builds a
 * new activity and stores it with its controller in fields that page and the assertions read, so a
 * test that builds another controller must update activity as well. select reaches the Edit or
 * Compare action mode through FavouriteListFragment's mActionMode and fires a menu item on it.
 * Lists hold Car objects read by iid, while UserCarHelper stores car codes.
 */
package au.com.welberia.carinspector;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import au.com.welberia.carinspector.adapter.TabsPagerAdapter;
import au.com.welberia.carinspector.model.Car;
import au.com.welberia.carinspector.ui.activity.CarDetailsActivity;
import au.com.welberia.carinspector.ui.activity.CarInspectorActivity;
import au.com.welberia.carinspector.ui.activity.FavoriteComparisionActivity;
import au.com.welberia.carinspector.ui.fragment.FavouriteListFragment;
import au.com.welberia.carinspector.ui.fragment.NoFavouriteFragment;
import au.com.welberia.carinspector.util.UserCarHelper;
import au.com.welberia.carinspector.view.CirclePageIndicator;

import com.actionbarsherlock.view.ActionMode;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Favourites tab (details, Edit, Compare, no-favourites page) and Recents tab (order, Clear). */
@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {

    /**
     * Fetched once after the reset and used both to fill and to check the favourites and recents
     * lists.
     */
    private UserCarHelper cars;
    private CarInspectorActivity activity;
    private ActivityController<CarInspectorActivity> controller;

    @Before
    public void setUp() throws Exception {
        TestUtil.resetSingletons();
        cars = UserCarHelper.getInstance(RuntimeEnvironment.getApplication());
    }

    /**
     * Builds a fresh activity on each call, so cars added between two calls show on the second;
     * the first activity is left as it was.
     */
    private Fragment start(int page) throws Exception {
        controller = Robolectric.buildActivity(CarInspectorActivity.class).setup();
        activity = controller.get();
        return page(page);
    }

    private Fragment page(int page) throws Exception {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        pager.setCurrentItem(page);
        TestUtil.idle();
        return ((TabsPagerAdapter) pager.getAdapter()).getItem(page);
    }

    /**
     * Items are Car objects; three cars give "61001 61014 61022 ".
     */
    private static String iids(ListFragment list) {
        String iids = "";
        for (int i = 0; i < list.getListAdapter().getCount(); i++) {
            iids += ((Car) list.getListAdapter().getItem(i)).iid + " ";
        }
        return iids;
    }

    /** Taps the rows, then the item of the action mode Edit or Compare started. */
    private static void select(ListFragment list, int menuItem, int... rows) throws Exception {
        for (int row : rows) {
            list.getListView().performItemClick(null, row, row);
        }
        Field mode = FavouriteListFragment.class.getDeclaredField("mActionMode");
        mode.setAccessible(true);
        ((ActionMode) mode.get(list)).getMenu().performIdentifierAction(menuItem, 0);
        TestUtil.idle();
    }

    @Test
    public void favouritesOpenCarsAndEditRemovesThem() throws Exception {
        assertTrue(start(2) instanceof NoFavouriteFragment);
        for (String nvic : new String[] {"ZK01SA", "ZK14SU", "ZK22UT"}) {
            cars.addCar("favourites", nvic);
        }
        ListFragment list = (ListFragment) start(2);
        // Favourites list in the order they were added.
        assertEquals("61001 61014 61022 ", iids(list));
        list.getListView().performItemClick(null, 1, 1);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CarDetailsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("61014", next.getStringExtra("EXTRA_CAR_ID"));

        shadowOf(activity).clickMenuItem(R.id.edit);
        TestUtil.idle();
        assertEquals(ListView.CHOICE_MODE_MULTIPLE, list.getListView().getChoiceMode());
        // Removing rows 0 and 2 of the three leaves only 61014, in the list and in the stored
        // favourites.
        select(list, R.id.remove_selected, 0, 2);
        assertEquals("61014 ", iids(list));
        assertArrayEquals(new String[] {"ZK14SU"}, cars.getCars("favourites"));
        // Finishing the action mode returns the list to no choice.
        assertEquals(ListView.CHOICE_MODE_NONE, list.getListView().getChoiceMode());
    }

    @Test
    public void compareShowsSelectedFavouritesTwoAPage() throws Exception {
        for (String nvic : new String[] {"ZK01SA", "ZK04SM", "ZK14SU", "ZK22UT"}) {
            cars.addCar("favourites", nvic);
        }
        ListFragment list = (ListFragment) start(2);
        shadowOf(activity).clickMenuItem(R.id.compare);
        TestUtil.idle();
        select(list, R.id.compare_selected, 0, 1, 3);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(FavoriteComparisionActivity.class.getName(),
                next.getComponent().getClassName());
        // Selected rows 0, 1 and 3 map to these three iids in row order.
        assertArrayEquals(new String[] {"61001", "61004", "61022"},
                next.getStringArrayExtra("EXTRA_CAR_IDS"));

        FavoriteComparisionActivity compare =
                Robolectric.buildActivity(FavoriteComparisionActivity.class, next).setup().get();
        TestUtil.idle();
        ViewPager pager = (ViewPager) compare.findViewById(R.id.pager);
        // Three cars at two a page need two pages: 61001 and 61004 on the first, 61022 alone on
        // the second.
        assertEquals(2, pager.getAdapter().getCount());
        assertTrue(compare.findViewById(R.id.indicator) instanceof CirclePageIndicator);
        TextView left = (TextView) compare.findViewById(R.id.left_text1);
        TextView right = (TextView) compare.findViewById(R.id.right_text1);
        assertEquals("Korrin Pipit GL", left.getText());
        assertEquals("Astravel Linnet LX", right.getText());
    }

    @Test
    public void recentsNewestFirstAtMostTwentyAndClear() throws Exception {
        // Every car is added in iid order, so the last added is newest.
        Cursor nvics = CarInspector.getDatabaseHelper().getReadableDatabase()
                .rawQuery("SELECT nvic FROM cars ORDER BY iid", null);
        while (nvics.moveToNext()) {
            cars.addCar("recents", nvics.getString(0));
        }
        nvics.close();
        ListFragment list = (ListFragment) start(3);
        assertEquals(20, list.getListAdapter().getCount());
        assertTrue(iids(list).startsWith("61025 61024 61023 "));
        // Only 20 are kept: 61025 down to 61006 is 25 − 6 + 1 = 20, so 61001 to 61005 drop out.
        assertTrue(iids(list).endsWith(" 61007 61006 "));
        shadowOf(activity).clickMenuItem(R.id.clear);
        TestUtil.idle();
        assertEquals(0, list.getListAdapter().getCount());
        // Clear empties both the list and the stored recents.
        assertFalse(cars.isCars("recents"));
    }

    @Test
    public void favouritesComeBackAfterTheProcessIsKilled() throws Exception {
        cars.addCar("favourites", "ZK01SA");
        start(2);
        Bundle state = new Bundle();
        controller.pause().stop().saveInstanceState(state);
        // A new activity from the saved state alone: its fragments are made again
        controller = Robolectric.buildActivity(CarInspectorActivity.class).setup(state);
        activity = controller.get();
        assertEquals("61001 ", iids((ListFragment) page(2)));
    }

    @Test
    public void carsSavedAfterStartReplaceTheEmptyPages() throws Exception {
        // Both pages made empty (Favourites shown, Recents beside it); a car viewed and starred
        assertTrue(start(2) instanceof NoFavouriteFragment);
        // The main activity is stopped, as when another activity covers it, before details are
        // opened.
        controller.pause().stop();
        // Opening the details records the car in recents, and the star adds it to favourites.
        CarDetailsActivity details = CarDetailsTest.open("61001");
        shadowOf(details).clickMenuItem(R.id.favourite);
        details.finish();
        // Restarting must swap both empty pages for lists holding the car.
        controller.restart().start().resume();
        TestUtil.idle();
        assertEquals("61001 ", iids((ListFragment) page(2)));
        assertEquals("61001 ", iids((ListFragment) page(3)));
    }
}
