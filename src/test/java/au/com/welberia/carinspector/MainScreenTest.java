/*
 * Drives the main activity under Robolectric and checks four things: what the first screen shows,
 * how a tab behaves when clicked again, the Quote tab's content and call button, and that opening
 * a tracked tab writes its request to the tracking log. Each test resets the app's singletons
 * first, then builds the activity through start(), which also waits for loader work through
 * TestUtil.idle(). The helpers tab(), pager() and page() reach the tab strip and the ViewPager's
 * adapter, so a test can click a tab and inspect the fragment a position holds.
 */
package au.com.welberia.carinspector;

import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import au.com.welberia.carinspector.adapter.TabsPagerAdapter;
import au.com.welberia.carinspector.ui.activity.CarInspectorActivity;
import au.com.welberia.carinspector.ui.fragment.ClassListFragment;
import au.com.welberia.carinspector.ui.fragment.QuoteFragment;
import au.com.welberia.carinspector.ui.fragment.SearchFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Main screen: start, tabs and their reselect and Back, the Quote tab and usage tracking. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * Set by start() and null until a test calls it, so the helpers that read it must run after
     * start().
     */
    private CarInspectorActivity activity;

    @Before
    public void setUp() throws Exception {
        // Runs before each build so the singletons bind to this test's Application rather than to
        // one left from an earlier test.
        TestUtil.resetSingletons();
    }

    private void start() throws Exception {
        activity = Robolectric.buildActivity(CarInspectorActivity.class).setup().get();
        // setup() runs create through resume, but loaders still deliver later from their own pool;
        // idling waits for them so tabs and lists are filled before anything is asserted.
        TestUtil.idle();
    }

    @Test
    public void startOpensDatabaseAndShowsFiveTabsAndTitle() throws Exception {
        // Checked before start() to show that the runner built the application class named in the
        // manifest.
        assertTrue(RuntimeEnvironment.getApplication() instanceof CarInspector);
        start();
        assertTrue(CarInspector.getDatabaseHelper().isOpen());
        // An empty query matches every car, so the count of 25 is the size of the bundled data.
        Cursor cars = CarInspector.getDatabaseHelper().getSearchCursor("");
        assertEquals(25, cars.getCount());
        cars.close();
        ViewGroup tabs = (ViewGroup) activity.findViewById(R.id.fixed_icon_tabs);
        String[] titles = {"Search", "Best in class", "Favourites", "Recents", "Quote"};
        assertEquals(titles.length, tabs.getChildCount());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], ((TextView) tabs.getChildAt(i)).getText().toString());
        }
        // The adapter's page count must match the five tab labels checked above.
        assertEquals(5, pager().getAdapter().getCount());
        assertTrue(page(0) instanceof SearchFragment);
        View bar = activity.getSupportActionBar().getCustomView();
        assertEquals("Car Inspector",
                ((TextView) bar.findViewById(R.id.action_bar_title)).getText().toString());
        ImageView icon = (ImageView) bar.findViewById(R.id.action_bar_icon);
        assertEquals(View.VISIBLE, icon.getVisibility());
        // getCreatedFromResId compares the resource the drawable was made from, not its pixels;
        // logo_nsw is what the test expects when no region has been chosen.
        assertEquals(R.drawable.logo_nsw, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void reselectingTabEmptiesItsStackThenBackLeaves() throws Exception {
        start();
        // Browse replaces page 0's fragment with the class list inside the same tab.
        activity.findViewById(R.id.browse_button).performClick();
        TestUtil.idle();
        assertTrue(page(0) instanceof ClassListFragment);
        // Clicking the tab that is already selected is expected to pop its stack back to the
        // search page, so the one Back that follows has nothing left to pop and ends the activity.
        tab(0);
        assertTrue(page(0) instanceof SearchFragment);
        assertTrue(page(0).isVisible());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void quoteTabShowsLogoBrandAndCalls() throws Exception {
        start();
        tab(4);
        Fragment quote = page(4);
        assertTrue(quote instanceof QuoteFragment);
        View view = quote.getView();
        ImageView logo = (ImageView) view.findViewById(R.id.logo);
        assertEquals(R.drawable.ic_nrma_large, shadowOf(logo.getDrawable()).getCreatedFromResId());
        TextView disclaimer = (TextView) view.findViewById(R.id.quote_disclaimer);
        assertTrue(disclaimer.getText().toString().contains("Motoring Club NSW"));
        // Robolectric records the started intent instead of launching anything, and
        // getNextStartedActivity returns it; the button is expected to use ACTION_VIEW on a tel:
        // URI.
        view.findViewById(R.id.call_button).performClick();
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, call.getAction());
        assertEquals("tel:" + Constants.PHONE_NUMBER, call.getDataString());
    }

    @Test
    public void trackedPageIsLoggedAndItsRequestFailsQuietly() throws Exception {
        // The loop stops once no task is active or queued on the framework's shared AsyncTask
        // pool, or after 3000 rounds of 10 ms (about 30 seconds); it does not fail if work
        // remains.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // lets the launch's requests end before the log is mounted
        for (int i = 0; i < 3000 && pool.getActiveCount() + pool.getQueue().size() > 0; i++) {
            Thread.sleep(10);
        }
        // From here on, AsyncTasks queue on a paused executor, so the Quote tab's request runs
        // only at runAll(), after the storage state is set and the old log is deleted.
        PausedExecutorService requests = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(requests);
        start();
        File log = new File("/sdcard/tracking.log");
        try {
            // Storage is mounted and the old log removed only after start() and before the click,
            // so the lines checked below were written after the Quote tab opened.
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            log.delete();
            tab(4);
            requests.runAll();
            // The expected page value is the page URL in Base64 with '=' turned into '_' and '+'
            // into '#'.
            String page = Base64.getEncoder().encodeToString(
                    "http://app-CarInspector.tracker.example/app/CarInspector/quote"
                            .getBytes(StandardCharsets.UTF_8)).replace('=', '_').replace('+', '#');
            // The trailing '*' is part of the expected prefix; startsWith lets the rest of the
            // line vary.
            String sent = "http://micro.tracker.example/si/track.gif?f=pcrtgyuo&d=" + page + "*";
            boolean logged = false;
            List<String> lines = Files.readAllLines(log.toPath());
            for (String line : lines) {
                // One matching line is enough; |= keeps the flag set once it is true.
                logged |= line.startsWith(sent);
            }
            // The failure message lists every logged line, so a failure shows what was actually
            // sent.
            assertTrue(String.valueOf(lines), logged);
        } finally {
            // Deleting in finally removes the log even when an assertion fails, so it cannot carry
            // over into a later run.
            log.delete();
        }
    }

    /**
     * The position indexes the tab strip's children: 0 is Search and 4 is Quote, as the first test
     * asserts.
     */
    private void tab(int position) throws Exception {
        ViewGroup tabs = (ViewGroup) activity.findViewById(R.id.fixed_icon_tabs);
        tabs.getChildAt(position).performClick();
        TestUtil.idle();
    }

    private ViewPager pager() {
        return (ViewPager) activity.findViewById(R.id.pager);
    }

    /**
     * Asks the pager's adapter for the fragment at a position; the tests expect it to report the
     * page shown in that tab now, including one swapped in place.
     */
    private Fragment page(int position) {
        return ((TabsPagerAdapter) pager().getAdapter()).getItem(position);
    }
}
