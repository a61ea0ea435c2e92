/*
 * Checks region selection that starts from the main screen. The menu item opens the state map, and
 * a touch on the map leads to either a confirm dialog or a toast. A confirmed choice is saved in
 * default preferences and starts the main activity again with that state's logo and disclaimer.
 * setUp builds the main activity, clicks the menu item and builds the map activity from the intent
 * that click started, so every test begins on the map. touch() turns a point of the hotspot bitmap
 * into view coordinates, and prefs() reads the stored choice.
 */
package au.com.welberia.carinspector;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import au.com.welberia.carinspector.ui.activity.CarInspectorActivity;
import au.com.welberia.carinspector.ui.activity.StateSelectionActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Change region: the Search tab's menu, a touch on the state map, the confirm dialog. */
@RunWith(RobolectricTestRunner.class)
public class RegionTest {

    /**
     * The map activity built in setUp from the intent the main activity started; each test touches
     * its overlay.
     */
    private StateSelectionActivity map;

    @Before
    public void setUp() throws Exception {
        CarInspectorActivity main =
                Robolectric.buildActivity(CarInspectorActivity.class).setup().get();
        TestUtil.idle();
        // Robolectric runs the menu item's handler without showing a menu; the handler is expected
        // to start StateSelectionActivity.
        shadowOf(main).clickMenuItem(R.id.change_region);
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(StateSelectionActivity.class.getName(), started.getComponent().getClassName());
        // Building the map from the recorded intent keeps any extras the main activity put on it.
        map = Robolectric.buildActivity(StateSelectionActivity.class, started).setup().get();
    }

    @Test
    public void touchedStateConfirmedIsStoredAndFollowed() throws Exception {
        touch(245, 240); // South Australia
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets work posted by the button's handler, such as the preference
        // write and the restart, run before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("SA", prefs().getString(Constants.PREF_THEME_SELECTED, null));
        assertTrue(map.isFinishing());
        Intent started = shadowOf(map).getNextStartedActivity();
        assertEquals(CarInspectorActivity.class.getName(), started.getComponent().getClassName());

        // A new main activity is built from the intent the map started, so from its first screen
        // it reads the SA choice that was just stored.
        CarInspectorActivity main = Robolectric.buildActivity(CarInspectorActivity.class, started)
                .setup().get();
        TestUtil.idle();
        assertLogo(R.drawable.logo_sa, main.findViewById(R.id.action_bar_icon));
        ((ViewGroup) main.findViewById(R.id.fixed_icon_tabs)).getChildAt(4).performClick();
        // Idling after the Quote tab click lets its fragment view exist before the logo and
        // disclaimer are looked up.
        TestUtil.idle();
        assertLogo(R.drawable.logo_sa, main.findViewById(R.id.logo));
        TextView disclaimer = (TextView) main.findViewById(R.id.quote_disclaimer);
        assertTrue(disclaimer.getText().toString().contains("Motoring Club SA"));
    }

    @Test
    public void rowTappedInDialogWinsOverTouchedState() throws Exception {
        touch(245, 240); // South Australia
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListView rows = dialog.getListView();
        // The touched state is preselected at index 4 of the single-choice list; tapping index 0
        // changes the checked row before the confirm.
        assertEquals(4, rows.getCheckedItemPosition());
        rows.performItemClick(null, 0, 0); // Queensland
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The code saved is that of the tapped row, not that of the touched state.
        assertEquals("QLD", prefs().getString(Constants.PREF_THEME_SELECTED, null));
    }

    @Test
    public void victoriaIsNotAvailable() throws Exception {
        // A point inside the Victoria area of the bitmap gives a toast and no dialog, and nothing
        // is written to preferences.
        touch(350, 315);
        assertEquals("Car Inspector is not available in Victoria yet.",
                ShadowToast.getTextOfLatestToast());
        // Robolectric resets its shadow state between tests, so null means no dialog was shown
        // during this test.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(prefs().contains(Constants.PREF_THEME_SELECTED));
    }

    /** Touches the overlay at a point of the 480x420 hotspot bitmap. */
    private void touch(int x, int y) {
        // The bitmap is 480x420, but the overlay has whatever size layout gives it. Scaling by
        // width/480 and height/420 maps the point, and adding 0.5 aims at the pixel's centre: on a
        // 960-pixel-wide overlay, x 245 becomes 245.5 * 2 = 491.
        View overlay = map.findViewById(R.id.australia_transparent);
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN,
                (x + 0.5f) * overlay.getWidth() / 480, (y + 0.5f) * overlay.getHeight() / 420, 0);
        // Only ACTION_DOWN is sent, so the overlay is expected to act on the down event alone.
        overlay.dispatchTouchEvent(down);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Compares the resource the drawable was made from, which works for both the action bar icon
     * and the Quote tab's logo.
     */
    private static void assertLogo(int drawable, View view) {
        assertEquals(drawable, shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId());
    }

    /**
     * Default preferences are shared across the package, so this reads what the confirm button
     * wrote.
     */
    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(map);
    }
}
