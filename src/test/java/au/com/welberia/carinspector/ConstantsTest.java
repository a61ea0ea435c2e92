/*
 * Checks the four Constants resolvers against each value of the stored theme preference,
 * committing the value before each case so that the resolvers read it back.
 */
package au.com.welberia.carinspector;

import android.content.Context;
import android.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

/** Constants' resolvers of the region's logo, action bar icon, brand and tracking name. */
@RunWith(RobolectricTestRunner.class)
public class ConstantsTest {

    @Before
    public void setUp() throws Exception {
        TestUtil.resetSingletons();
    }

    @Test
    public void resolversFollowTheStoredRegion() {
        Context app = RuntimeEnvironment.getApplication();
        int nrma = R.drawable.ic_nrma_large;
        int nsw = R.drawable.logo_nsw;
        // Each row gives the stored value and the four expected results; WA and SA use their own
        // logo for both the logo and the icon.
        Object[][] cases = {
            // stored region (null: never chosen), logo, action bar icon, brand, tracking name
            {null, nrma, nsw, R.string.brand_nsw, "nsw"},
            {"NSW", nrma, nsw, R.string.brand_nsw, "nsw"},
            {"QLD", nrma, nsw, R.string.brand_qld, "qld"},
            {"ACT", nrma, nsw, R.string.brand_act, "act"},
            {"TAS", nrma, nsw, R.string.brand_tas, "tas"},
            {"WA", R.drawable.logo_wa, R.drawable.logo_wa, R.string.brand_wa, "wa"},
            {"SA", R.drawable.logo_sa, R.drawable.logo_sa, R.string.brand_sa, "sa"},
            // unknown (codes are case-sensitive)
            {"nsw", nsw, nsw, R.string.brand_nrma, "nsw"},
        };
        for (Object[] c : cases) {
            PreferenceManager.getDefaultSharedPreferences(app).edit()
                    .putString(Constants.PREF_THEME_SELECTED, (String) c[0]).commit();
            // String.valueOf turns a null into "null", so every failure message names its row.
            String region = String.valueOf(c[0]);
            assertEquals(region, c[1], Constants.resolveLogoResourceId(app));
            assertEquals(region, c[2], Constants.resolveActionBarIconResourceId(app));
            assertEquals(region, c[3], Constants.resolveBrandName(app));
            assertEquals(region, c[4], Constants.resolveTrackingStateName(app));
        }
    }
}
