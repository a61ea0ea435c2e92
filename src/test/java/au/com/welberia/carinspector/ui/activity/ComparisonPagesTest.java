/*
 * Builds FavoriteComparisionActivity with a number of favourite ids and checks how its pager
 * adapter splits them into pages of two ids each. An even count gives consecutive pairs. With an
 * odd count, the last page takes the last id together with the one before it, so that id appears
 * on two pages.
 */
package au.com.welberia.carinspector.ui.activity;

import android.content.Intent;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import au.com.welberia.carinspector.R;
import au.com.welberia.carinspector.TestUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** The pages of two cars each of FavoriteComparisionActivity's pager adapter. */
@RunWith(RobolectricTestRunner.class)
public class ComparisonPagesTest {

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so each test starts from TestUtil's reset state and not from one
        // left by an earlier test.
        TestUtil.resetSingletons();
    }

    /** The two ids of each page, for n favourites 61001, 61002, ... */
    private static List<String> pages(int n) {
        String[] ids = new String[n];
        for (int i = 0; i < n; i++) {
            // Ids are consecutive, so for n = 3 they are 61001, 61002 and 61003, and each page's
            // pair can be written out directly.
            ids[i] = String.valueOf(61001 + i);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(),
                FavoriteComparisionActivity.class).putExtra("EXTRA_CAR_IDS", ids);
        FavoriteComparisionActivity activity =
                Robolectric.buildActivity(FavoriteComparisionActivity.class, intent).create().get();
        FragmentPagerAdapter adapter =
                (FragmentPagerAdapter) ((ViewPager) activity.findViewById(R.id.pager)).getAdapter();
        List<String> pages = new ArrayList<String>();
        for (int p = 0; p < adapter.getCount(); p++) {
            // Each page fragment's arguments carry its pair under the same extra key.
            // Arrays.toString turns the pair into text such as [61001, 61002], which compares as a
            // string.
            pages.add(Arrays.toString(adapter.getItem(p).getArguments().getStringArray("EXTRA_CAR_IDS")));
        }
        return pages;
    }

    @Test
    public void twoCarsAPageAndOnlyAnOddLastPageStepsBack() {
        assertEquals(Arrays.asList("[61001, 61002]", "[61003, 61004]"), pages(4));
        // With 7 ids, 61007 has no partner, so the fourth page steps back one id and repeats 61006
        // beside it.
        assertEquals(Arrays.asList("[61001, 61002]", "[61003, 61004]", "[61005, 61006]",
                "[61006, 61007]"), pages(7));
    }
}
