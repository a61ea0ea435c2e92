/*
 * Exercises the Search tab of the main activity. Typing filters car suggestions through a cursor
 * adapter and hides the action bar and tab strip; picking a suggestion starts the details
 * activity; Cancel and Back bring the bars back. Browse walks through class, make and model lists
 * inside page 0, and Back unwinds them one level at a time. setUp keeps the ActivityController so
 * a test can drive the activity through stop and restart. type() waits for the adapter's cursor to
 * change, because filtering finishes off the main thread, while tap(), back() and column() step
 * through the lists and read cursor columns.
 */
package au.com.welberia.carinspector;

import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.CursorAdapter;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import au.com.welberia.carinspector.adapter.TabsPagerAdapter;
import au.com.welberia.carinspector.ui.activity.CarDetailsActivity;
import au.com.welberia.carinspector.ui.activity.CarInspectorActivity;
import au.com.welberia.carinspector.ui.fragment.ClassCarListFragment;
import au.com.welberia.carinspector.ui.fragment.ClassListFragment;
import au.com.welberia.carinspector.ui.fragment.SearchFragment;
import au.com.welberia.carinspector.view.CustomAutoCompleteTextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Search tab: suggestions while typing, Cancel and Back, and browsing class, make and model. */
@RunWith(RobolectricTestRunner.class)
public class SearchAndBrowseTest {

    /**
     * Kept after setup so a test can drive later lifecycle steps, such as coming back from a
     * started activity.
     */
    private ActivityController<CarInspectorActivity> controller;
    private CarInspectorActivity activity;
    private CustomAutoCompleteTextView search;

    @Before
    public void setUp() throws Exception {
        TestUtil.resetSingletons();
        controller = Robolectric.buildActivity(CarInspectorActivity.class).setup();
        activity = controller.get();
        TestUtil.idle();
        // The field's adapter is the CursorAdapter that type() watches for a new cursor.
        search = (CustomAutoCompleteTextView) activity.findViewById(R.id.search);
    }

    @Test
    public void typedWordsSuggestCarsHideBarsAndPickOpensDetails() throws Exception {
        // Focused first because AutoCompleteTextView shows its drop-down only while it has focus.
        search.requestFocus();
        type("korrin pipit");
        CursorAdapter adapter = (CursorAdapter) search.getAdapter();
        // Reads the iid column of each suggestion; the two words match two cars, in this order.
        List<String> iids = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            Cursor row = (Cursor) adapter.getItem(i);
            iids.add(row.getString(row.getColumnIndex("iid")));
        }
        assertEquals(Arrays.asList("61001", "61002"), iids);
        assertBars(false);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.cancel).getVisibility());

        // The test cannot click inside the drop-down popup, so a separate ListView with the same
        // adapter and listener delivers the item click at position 1.
        ListView list = new ListView(activity);
        list.setAdapter(adapter);
        list.setOnItemClickListener(search.getOnItemClickListener());
        list.performItemClick(null, 1, adapter.getItemId(1));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(CarDetailsActivity.class.getName(), started.getComponent().getClassName());
        // Position 1 is the second suggestion, 61002, so the extra carries that car's id.
        assertEquals("61002", started.getStringExtra("EXTRA_CAR_ID"));

        // back from the car, the suggestions show again
        controller.pause().stop().restart().start().resume();
        // Idling after resume lets posted work run, so the popup can open again.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(search.isPopupShowing());
        assertTrue(search.getAdapter().getCount() > 0);

        // Cancel is expected to clear the text, bring back both bars and hide itself.
        activity.findViewById(R.id.cancel).performClick();
        assertEquals("", search.getText().toString());
        assertBars(true);
        assertEquals(View.GONE, activity.findViewById(R.id.cancel).getVisibility());
    }

    @Test
    public void backWhileTypingRestoresBarsAndStays() throws Exception {
        type("quill diesel");
        // A single suggestion shows the filter ran before Back is pressed.
        assertEquals(1, search.getAdapter().getCount());
        // While the search is in use, Back is expected to end that state rather than leave the
        // activity.
        activity.onBackPressed();
        assertBars(true);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void browseWalksClassMakeModelToDetailsAndBackUp() throws Exception {
        activity.findViewById(R.id.browse_button).performClick();
        TestUtil.idle();
        ListFragment classes = (ListFragment) page();
        assertTrue(classes instanceof ClassListFragment);
        // Ten classes are listed; index 5 is SUV, which the tap below uses.
        assertEquals(10, classes.getListAdapter().getCount());
        assertEquals("SUV", classes.getListAdapter().getItem(5));
        // tap() idles after the click so the next list's loader has delivered before page() is
        // read.
        tap(classes, 5);
        ListFragment cars = (ListFragment) page();
        assertTrue(cars instanceof ClassCarListFragment);
        // The same fragment first lists the makes for SUV; tapping index 2, Wexley, reloads it
        // with that make's models, which is why the later checks read the same object.
        assertEquals(Arrays.asList("Halvard", "Korrin", "Wexley"), column(cars, "vehicle_make"));
        assertTitle(R.string.choose_a_make);
        tap(cars, 2);
        assertEquals(Arrays.asList("61015", "61014"), column(cars, "iid"));
        assertTitle(R.string.choose_a_model);
        // Index 0 is 61015, the first model row.
        tap(cars, 0);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(CarDetailsActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("61015", started.getStringExtra("EXTRA_CAR_ID"));

        // Back leaves the models for the makes inside the same fragment, then the makes for the
        // class list, then the classes for the search page; the activity stays open at each step.
        back();
        assertEquals(Arrays.asList("Halvard", "Korrin", "Wexley"), column(cars, "vehicle_make"));
        assertTitle(R.string.choose_a_make);
        back();
        assertTrue(page() instanceof ClassListFragment);
        assertTitle(R.string.choose_a_class);
        back();
        assertTrue(page() instanceof SearchFragment);
        assertTrue(page().isVisible());
        assertFalse(activity.isFinishing());
    }

    private void type(String text) throws Exception {
        CursorAdapter adapter = (CursorAdapter) search.getAdapter();
        Cursor before = adapter.getCursor();
        search.setText(text);
        // Filtering swaps in a new cursor when it delivers, and comparing identity with the old
        // one detects that. The wait gives up after 500 rounds of 10 ms, about 5 seconds, without
        // failing.
        for (int i = 0; i < 500 && adapter.getCursor() == before; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /**
     * Idles first so any posted show or hide of the bars has run before they are checked.
     */
    private void assertBars(boolean shown) {
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(shown, activity.getSupportActionBar().isShowing());
        assertEquals(shown ? View.VISIBLE : View.GONE,
                activity.findViewById(R.id.fixed_icon_tabs).getVisibility());
    }

    private void assertTitle(int title) {
        TextView view = (TextView) activity.findViewById(R.id.action_bar_title);
        assertEquals(activity.getString(title), view.getText().toString());
    }

    /**
     * Always reads position 0, because browsing replaces the fragment inside the Search tab.
     */
    private Fragment page() {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        return ((TabsPagerAdapter) pager.getAdapter()).getItem(0);
    }

    private void tap(ListFragment list, int position) throws Exception {
        // The position is also passed as the row id; the lists here are expected to act on
        // position.
        list.getListView().performItemClick(null, position, position);
        TestUtil.idle();
    }

    private void back() throws Exception {
        activity.onBackPressed();
        TestUtil.idle();
    }

    /**
     * Each adapter item is a cursor moved to its row, so the named column is read from every row
     * in list order.
     */
    private static List<String> column(ListFragment list, String name) {
        List<String> values = new ArrayList<String>();
        for (int i = 0; i < list.getListAdapter().getCount(); i++) {
            Cursor row = (Cursor) list.getListAdapter().getItem(i);
            values.add(row.getString(row.getColumnIndex(name)));
        }
        return values;
    }
}
