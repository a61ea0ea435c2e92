/*
 * Opens the car details screen and uses its fragment to check the best-in-class rules. isBest
 * takes a value, the value it is compared with, and a flag that is true when lower is better.
 * getEstimatedFuelCostSpec formats the first cost as whole dollars under the fuel-cost label and
 * marks it best against the second cost.
 */
package au.com.welberia.carinspector.ui.fragment;

import android.content.Intent;

import au.com.welberia.carinspector.R;
import au.com.welberia.carinspector.TestUtil;
import au.com.welberia.carinspector.model.Specification;
import au.com.welberia.carinspector.ui.activity.CarDetailsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** AbstractCarDetailsFragment's best-in-class rules, on the details screen's fragment. */
@RunWith(RobolectricTestRunner.class)
public class BestValueRuleTest {

    private CarDetailsFragment fragment;

    @Before
    public void setUp() throws Exception {
        TestUtil.resetSingletons();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CarDetailsActivity.class)
                .putExtra("EXTRA_CAR_ID", "61001");
        CarDetailsActivity activity =
                Robolectric.buildActivity(CarDetailsActivity.class, intent).setup().get();
        // TestUtil.idle is called before the fragment is looked up in fragment_container, after
        // setup() has run the activity's lifecycle.
        TestUtil.idle();
        fragment = (CarDetailsFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container);
    }

    @Test
    public void isBest() {
        // markers are never best, not even against themselves
        assertFalse(fragment.isBest("0", "0", true));
        // The markers fail even when both sides agree, unlike equal text such as Good below.
        assertFalse(fragment.isBest("N/A", "N/A", false));
        assertFalse(fragment.isBest("NT", "NT", false));
        // numbers: ties are best both ways; floats and ints compare by value
        assertTrue(fragment.isBest("6.2", "6.2", true));
        assertTrue(fragment.isBest("6.2", "6.2", false));
        // 5.0 and 5 compare by value as the same number, and a tie counts as best whichever way
        // the flag points.
        assertTrue(fragment.isBest("5.0", "5", false));
        // When lower is best, 4.5 beats 5. Flip the flag to higher-is-best and the same pair
        // loses, and 5.5 loses to 5 when lower is best.
        assertTrue(fragment.isBest("4.5", "5", true));
        assertFalse(fragment.isBest("4.5", "5", false));
        assertFalse(fragment.isBest("5.5", "5", true));
        // text: best only when equal
        assertTrue(fragment.isBest("Good", "Good", false));
        assertFalse(fragment.isBest("Poor", "Good", false));
        // A number against text is not compared by value and falls to the equality rule, so 4 is
        // not best against Good.
        assertFalse(fragment.isBest("4", "Good", false));
    }

    @Test
    public void fuelCostIsTruncatedLowerIsBestAndZeroIsNeverBest() {
        // 1234.4 is shown as $1,234, with a thousands separator, and is best because it is lower
        // than 1234.9.
        Specification spec = fragment.getEstimatedFuelCostSpec(1234.4, 1234.9);
        assertEquals(fragment.getString(R.string.spec_estimated_annual_fuel_costs), spec.key);
        assertEquals("$1,234", spec.value);
        assertTrue(spec.isBestInClass);
        // 1300 is above 1283, so with lower costs counting as best it is not best.
        spec = fragment.getEstimatedFuelCostSpec(1300, 1283);
        assertEquals("$1,300", spec.value);
        assertFalse(spec.isBestInClass);
        // A zero cost is shown as $0 but is not marked best, even though 0 is lower than 1044.
        spec = fragment.getEstimatedFuelCostSpec(0, 1044);
        assertEquals("$0", spec.value);
        assertFalse(spec.isBestInClass);
    }
}
