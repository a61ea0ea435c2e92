/*
 * Drives the Best in class tab of CarInspectorActivity under Robolectric by turning the pager to
 * page 1, clicking the browse buttons and list rows of the fragment there, and checking the list
 * adapter that results and the details intent that is launched. The helpers share the controller,
 * activity and pager fields, and showBestInClass fills them. It must be called again after the
 * controller recreates the activity, so that later lookups reach the new instance and not the
 * destroyed one.
 */
package au.com.welberia.carinspector;

import android.content.Intent;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.widget.ListAdapter;

import au.com.welberia.carinspector.adapter.TabsPagerAdapter;
import au.com.welberia.carinspector.ui.activity.CarDetailsActivity;
import au.com.welberia.carinspector.ui.activity.CarInspectorActivity;
import au.com.welberia.carinspector.ui.fragment.BestInClassListFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Best in class tab: by class or by criterion to the cars holding the best value, then details. */
@RunWith(RobolectricTestRunner.class)
public class BestInClassTest {

    private ActivityController<CarInspectorActivity> controller;
    private CarInspectorActivity activity;
    private ViewPager pager;

    @Before
    public void setUp() throws Exception {
        TestUtil.resetSingletons();
        controller = Robolectric.buildActivity(CarInspectorActivity.class).setup();
        showBestInClass();
    }

    /**
     * Reads the activity from the controller each time because recreate replaces it, and
     * TestUtil.idle follows the page change before anything is read back.
     */
    private void showBestInClass() throws Exception {
        activity = controller.get();
        pager = (ViewPager) activity.findViewById(R.id.pager);
        pager.setCurrentItem(1);
        TestUtil.idle();
    }

    /**
     * Asks the adapter again on every call instead of keeping a reference, so after a tap or
     * browse it returns whatever fragment position 1 now gives.
     */
    private Fragment page() {
        return ((TabsPagerAdapter) pager.getAdapter()).getItem(1);
    }

    /**
     * Passes the position as the row id too, and reads the adapter only after idling, so the
     * result is the list of whichever page the tap led to.
     */
    private ListAdapter tap(int position) throws Exception {
        ((ListFragment) page()).getListView().performItemClick(null, position, position);
        TestUtil.idle();
        return ((ListFragment) page()).getListAdapter();
    }

    private void browse(int button) throws Exception {
        page().getView().findViewById(button).performClick();
        TestUtil.idle();
    }

    /**
     * Expects each item to be a Cursor with an iid column; three rows give a string such as "61017
     * 61015 61014 ", with a trailing space.
     */
    private static String iids(ListAdapter cars) {
        String iids = "";
        for (int i = 0; i < cars.getCount(); i++) {
            Cursor row = (Cursor) cars.getItem(i);
            iids += row.getString(row.getColumnIndex("iid")) + " ";
        }
        return iids;
    }

    private void assertDetailsOf(String iid) {
        // Takes the next recorded started intent, so each call checks one launch.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CarDetailsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(iid, next.getStringExtra("EXTRA_CAR_ID"));
    }

    @Test
    public void byClassListsTheClassBestCars() throws Exception {
        browse(R.id.browse_class_button);
        assertEquals(10, ((ListFragment) page()).getListAdapter().getCount());
        assertEquals("SUV", ((ListFragment) page()).getListAdapter().getItem(5));
        // Row 5 is the class SUV; tapping it opens that class's ten criteria.
        assertEquals(10, tap(5).getCount());
        // the class's criteria page keeps its class across a rotation
        controller.recreate();
        showBestInClass();
        // Crash safety: the class's best (5) and the 4 with US-IIHS suffix
        ListAdapter cars = tap(1);
        assertTrue(page() instanceof BestInClassListFragment);
        assertEquals("61017 61015 61014 ", iids(cars));
        // Row 2 of that list is 61014, the car whose details are expected.
        tap(2);
        assertDetailsOf("61014");
    }

    @Test
    public void byCriterionListsTheBestCarsOfAllClasses() throws Exception {
        browse(R.id.browse_criteria_button);
        assertEquals(10, ((ListFragment) page()).getListAdapter().getCount());
        // Anti-theft security rating: 5, held by the two luxury cars
        ListAdapter cars = tap(8);
        assertEquals("61021 61020 ", iids(cars));
        // Row 1 of the two anti-theft holders is 61020.
        tap(1);
        assertDetailsOf("61020");
    }
}
