/*
 * Tests the database helper's word search and simpleQuery against the bundled data. Some tests
 * insert extra rows to check the limit on an empty search, or use a helper that is not open to
 * check the null result. Each test resets singletons so the helper belongs to this test's
 * Application.
 */
package au.com.welberia.carinspector.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import au.com.welberia.carinspector.CarInspector;
import au.com.welberia.carinspector.TestUtil;
import au.com.welberia.carinspector.model.QueryData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** PrePopulatedDatabaseHelper's search by words and simpleQuery, on the bundled database. */
@RunWith(RobolectricTestRunner.class)
public class SearchCursorTest {

    private PrePopulatedDatabaseHelper helper;

    @Before
    public void setUp() throws Exception {
        TestUtil.resetSingletons();
        helper = CarInspector.getDatabaseHelper();
    }

    /**
     * Closes the cursor once it is counted, so no test leaves a cursor open.
     */
    private static int count(Cursor cursor) {
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    @Test
    public void everyWordMustAppearInAnyOrderAndCase() {
        // Every word must match and case is ignored; one unmatched word drops the count to zero.
        assertEquals(2, count(helper.getSearchCursor("korrin pipit")));
        assertEquals(2, count(helper.getSearchCursor("PIPIT Korrin")));
        assertEquals(0, count(helper.getSearchCursor("korrin zzz")));
    }

    @Test
    public void noWordsGiveTheFirstFortyByVehicle() {
        SQLiteDatabase db = helper.getWritableDatabase();
        // Twenty inserted rows bring the table to 45, so a count of 40 shows the cap. Ordering by
        // vehicle puts the bundled cars first, up to position 24, and the inserted Zz rows, which
        // have no iid, after them.
        for (int i = 0; i < 20; i++) {
            ContentValues row = new ContentValues();
            row.put(CarsTable.VEHICLE, "Zz " + i);
            db.insert(CarsTable.TABLE_NAME, null, row);
        }
        Cursor cursor = helper.getSearchCursor("");
        assertEquals(40, cursor.getCount());
        cursor.moveToFirst();
        assertEquals("61004", cursor.getString(1));
        cursor.moveToPosition(24);
        assertEquals("61014", cursor.getString(1));
        cursor.moveToPosition(25);
        assertNull(cursor.getString(1));
        cursor.close();
    }

    @Test
    public void noCursorWhenNotOpen() {
        // A helper that was never opened and one closed after use both return null rather than a
        // cursor.
        assertNull(new PrePopulatedDatabaseHelper(RuntimeEnvironment.getApplication())
                .getSearchCursor("korrin"));
        helper.close();
        assertNull(helper.getSearchCursor("korrin"));
    }

    @Test
    public void simpleQueryOpensOnDemandAndDropsTheSelectionWithoutArgs() {
        PrePopulatedDatabaseHelper fresh =
                new PrePopulatedDatabaseHelper(RuntimeEnvironment.getApplication());
        QueryData data = QueryData.getVehicleQueryData("61001");
        assertEquals(1, count(fresh.simpleQuery(data)));
        // With args cleared, the selection is dropped and the same query returns all 25 cars.
        data.args = null;
        assertEquals(25, count(fresh.simpleQuery(data)));
        fresh.close();
    }
}
