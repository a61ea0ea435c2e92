/*
 * Exercises UserCarHelper's two lists of car ids, favourites and recents, each kept under its own
 * key. addCar puts an id at the front and removes any earlier copy, and getCars returns the list
 * newest first. exists, removeCar, isCars and clear work on whole ids, not substrings. The recents
 * list is capped at twenty entries, and the oldest ones are dropped.
 */
package au.com.welberia.carinspector.util;

import au.com.welberia.carinspector.TestUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** UserCarHelper's favourites and recents lists in the preferences. */
@RunWith(RobolectricTestRunner.class)
public class UserCarHelperTest {

    private UserCarHelper cars;

    @Before
    public void setUp() throws Exception {
        TestUtil.resetSingletons();
        cars = UserCarHelper.getInstance(RuntimeEnvironment.getApplication());
    }

    @Test
    public void favouritesNewestFirstWithoutDuplicates() {
        String key = UserCarHelper.KEY_FAVOURITES;
        assertFalse(cars.isCars(key));
        cars.addCar(key, "ZK01SA");
        cars.addCar(key, "ZK02SA");
        // Adding ZK01SA again moves it ahead of ZK02SA instead of adding a second entry.
        cars.addCar(key, "ZK01SA");
        assertArrayEquals(new String[] {"ZK02SA", "ZK01SA"}, cars.getCars(key));
        assertTrue(cars.exists(key, "ZK01SA"));
        assertFalse(cars.exists(key, "ZK03SA"));
        // The same id is not found under the recents key, so the two lists are separate.
        assertFalse(cars.exists(UserCarHelper.KEY_RECENTS, "ZK01SA"));
        cars.removeCar(key, "ZK02SA");
        assertArrayEquals(new String[] {"ZK01SA"}, cars.getCars(key));
        assertTrue(cars.isCars(key));
        // After clear, isCars is false again and no id is found.
        cars.clear(key);
        assertFalse(cars.isCars(key));
        assertFalse(cars.exists(key, "ZK01SA"));
    }

    @Test
    public void anIdInsideAnotherIdIsAnEntryOfItsOwn() {
        String key = UserCarHelper.KEY_FAVOURITES;
        // 1 is a prefix of 12, so a substring match would find or remove the wrong entry. Removing
        // 1 must leave 12 intact.
        cars.addCar(key, "1");
        cars.addCar(key, "12");
        cars.removeCar(key, "1");
        assertArrayEquals(new String[] {"12"}, cars.getCars(key));
        assertFalse(cars.exists(key, "1"));
        cars.addCar(key, "1");
        // Re-adding 1 puts it first again, ahead of 12.
        assertArrayEquals(new String[] {"1", "12"}, cars.getCars(key));
        cars.addCar(UserCarHelper.KEY_RECENTS, "12");
        cars.addCar(UserCarHelper.KEY_RECENTS, "1");
        assertArrayEquals(new String[] {"1", "12"}, cars.getCars(UserCarHelper.KEY_RECENTS));
    }

    @Test
    public void recentsKeepTheNewestTwentyAndMoveARepeatToTheFront() {
        String key = UserCarHelper.KEY_RECENTS;
        // The ids ZK01SA to ZK22SA are two more than the cap, so ZK01SA and ZK02SA fall off and
        // ZK03SA is the oldest one kept.
        for (int i = 1; i <= 22; i++) {
            cars.addCar(key, String.format("ZK%02dSA", i));
        }
        List<String> recents = Arrays.asList(cars.getCars(key));
        assertEquals(20, recents.size());
        assertEquals("ZK22SA", recents.get(0));
        assertEquals("ZK03SA", recents.get(19));
        // ZK10SA is already in the list, so it moves to the front and the count stays 20. ZK03SA
        // stays last because nothing is dropped.
        cars.addCar(key, "ZK10SA");
        recents = Arrays.asList(cars.getCars(key));
        assertEquals(20, recents.size());
        assertEquals(Arrays.asList("ZK10SA", "ZK22SA"), recents.subList(0, 2));
        // A last index of 0 shows that no second copy of ZK10SA is left further back.
        assertEquals(0, recents.lastIndexOf("ZK10SA"));
        assertEquals("ZK03SA", recents.get(19));
    }
}
