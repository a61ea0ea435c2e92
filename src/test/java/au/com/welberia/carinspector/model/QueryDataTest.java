/*
 * Runs each QueryData factory through the helper's simpleQuery and compares one column of the
 * result. column() reads that column by name from every row and then closes the cursor. The
 * criteria test inserts marker rows into the best-in-class table to check where they sort.
 */
package au.com.welberia.carinspector.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import au.com.welberia.carinspector.CarInspector;
import au.com.welberia.carinspector.TestUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** QueryData's queries, run through simpleQuery against the bundled database. */
@RunWith(RobolectricTestRunner.class)
public class QueryDataTest {

    @Before
    public void setUp() throws Exception {
        TestUtil.resetSingletons();
    }

    private static List<String> column(QueryData data, String name) {
        Cursor cursor = CarInspector.getDatabaseHelper().simpleQuery(data);
        List<String> values = new ArrayList<String>();
        while (cursor.moveToNext()) {
            values.add(cursor.getString(cursor.getColumnIndexOrThrow(name)));
        }
        cursor.close();
        return values;
    }

    @Test
    public void carQueries() {
        // the make query upper-cases the class and gives each make once
        assertEquals(Arrays.asList("Halvard", "Korrin", "Wexley"),
                column(QueryData.getMakeQueryData("suv"), "vehicle_make"));
        // the model query binds as given, ordered by short vehicle
        assertEquals(Arrays.asList("61015", "61014"),
                column(QueryData.getModelQueryData("Wexley", "SUV"), "iid"));
        // A lower-case class finds nothing, because this query binds its arguments without
        // upper-casing them.
        assertEquals(0, column(QueryData.getModelQueryData("Wexley", "suv"), "iid").size());
        assertEquals(Arrays.asList("Vireo"),
                column(QueryData.getVehicleQueryData("61018"), "vehicle_model"));
    }

    @Test
    public void bestInClassOfOneClassOrAll() {
        assertEquals(Arrays.asList("SUV"),
                column(QueryData.getBestInClassQueryData("suv"), "vehicle_class"));
        // A null class means every class: one best-in-class row each, ten in all.
        assertEquals(10, column(QueryData.getBestInClassQueryData(null), "vehicle_class").size());
    }

    @Test
    public void criteriaSkipMarkersOnlyInAClassAndFollowTheDirection() {
        SQLiteDatabase db = CarInspector.getDatabaseHelper().getWritableDatabase();
        // Three rows in SMALL hold marker values instead of ratings.
        for (String marker : new String[] {"N/A", "NT", "-"}) {
            ContentValues row = new ContentValues();
            row.put("vehicle_class", "SMALL");
            row.put("crash_safety_rating", marker);
            db.insert("best_in_class", null, row);
        }
        String field = "crash_safety_rating";
        // Within one class the markers are skipped, leaving the single rated row.
        assertEquals(Arrays.asList("5"), column(QueryData.getCriteriaQueryData(field, "small", true), field));
        List<String> all = column(QueryData.getCriteriaQueryData(field, null, true), field);
        // Across all classes the markers are kept and sort after the numbers: ascending gives 3,
        // 4, the eight 5s, then the markers in text order.
        assertEquals(Arrays.asList("3", "4", "5", "5", "5", "5", "5", "5", "5", "5", "-", "N/A", "NT"), all);
        Collections.reverse(all);
        // An empty class acts like null, and false reverses the order, so the markers come first.
        assertEquals(all, column(QueryData.getCriteriaQueryData(field, "", false), field));
    }
}
