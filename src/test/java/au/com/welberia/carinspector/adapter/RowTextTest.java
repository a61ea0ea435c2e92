/*
 * Builds each list adapter over rows from the bundled database or over hand-made specifications,
 * and checks the text, stars and trophy icons of the rows it returns. Car rows put make, model and
 * series on the first line, and body, engine and gearbox with the years on the second.
 * Specification rows turn marker values into strings and numeric values into stars. text() and
 * stars() read one child view of a row by id.
 */
package au.com.welberia.carinspector.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import au.com.welberia.carinspector.CarInspector;
import au.com.welberia.carinspector.R;
import au.com.welberia.carinspector.TestUtil;
import au.com.welberia.carinspector.data.PrePopulatedDatabaseHelper;
import au.com.welberia.carinspector.model.Comparison;
import au.com.welberia.carinspector.model.QueryData;
import au.com.welberia.carinspector.model.Specification;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** What the list adapters' rows show, with CIBaseAdapter.getValue's words for the markers. */
@RunWith(RobolectricTestRunner.class)
public class RowTextTest {

    private Context app;
    private ViewGroup parent;

    @Before
    public void setUp() throws Exception {
        TestUtil.resetSingletons();
        app = RuntimeEnvironment.getApplication();
        // Rows are inflated into this parent so their layout params resolve; it is never attached
        // to a window.
        parent = new FrameLayout(app);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static float stars(View row, int id) {
        return ((RatingBar) row.findViewById(id)).getRating();
    }

    @Test
    public void carRowsShowMakeModelSeriesThenTheRestAndTheYears() {
        PrePopulatedDatabaseHelper db = CarInspector.getDatabaseHelper();
        // a car without series
        View row = new SearchAdapter(app, db, db.getSearchCursor("pellam dot"), false)
                .getView(0, null, parent);
        // A car with no series shows only make and model; its second line ends in one year where
        // the car covers a single year.
        assertEquals("Pellam Dot", text(row, android.R.id.text1));
        assertEquals("5D Hatchback 1.2L Manual\n2013", text(row, android.R.id.text2));
        // The model query for Wexley in SUV gives a row 0 that spans several years, shown as a
        // range.
        row = new CarListAdapter(app, db.simpleQuery(QueryData.getModelQueryData("Wexley", "SUV")),
                false, QueryData.QueryType.MODEL).getView(0, null, parent);
        assertEquals("Wexley Quill Summit", text(row, android.R.id.text1));
        assertEquals("5D Wagon 2.2L Auto\n2013 - 2017", text(row, android.R.id.text2));
        // Make rows show only the make, so the second line is hidden; index 2 is Wexley, the third
        // make.
        row = new CarListAdapter(app, db.simpleQuery(QueryData.getMakeQueryData("SUV")),
                false, QueryData.QueryType.MAKE).getView(2, null, parent);
        assertEquals("Wexley", text(row, android.R.id.text1));
        assertEquals(View.GONE, row.findViewById(android.R.id.text2).getVisibility());
        Cursor cursor = db.simpleQuery(QueryData.getVehicleQueryData("61001"));
        cursor.moveToFirst();
        // The favourites adapter takes car objects rather than a cursor, so the row is turned into
        // a car first; the cursor is closed only after the row is built.
        row = new FavouriteCarListAdapter(app, Collections.singletonList(db.carFromCursor(cursor)),
                false, new ListView(app)).getView(0, null, parent);
        cursor.close();
        assertEquals("Korrin Pipit GL", text(row, android.R.id.text1));
        assertEquals("5D Hatchback 1.4L Manual\n2011 - 2014", text(row, android.R.id.text2));
    }

    @Test
    public void classRowsShowTheClassAndItsIcon() {
        ClassListAdapter adapter = new ClassListAdapter(app);
        assertEquals(10, adapter.getCount());
        // Row 5 is built into the view made for row 0, checking that a recycled view gets the new
        // class and icon.
        View row = adapter.getView(5, adapter.getView(0, null, parent), parent);
        assertEquals("SUV", text(row, R.id.text));
        assertNotNull(((ImageView) row.findViewById(R.id.icon)).getDrawable());
    }

    @Test
    public void specificationRowsShowMarkersAsWordsAndRatingsAsStars() {
        // Built with the rating arguments, this specification shows as stars; the other three show
        // plain text.
        Specification rating = new Specification("Crash", "3.5", true, 5);
        rating.ratingSuffix = "US-IIHS";
        rating.isBestInClass = true;
        Specification untested = new Specification("Head", "NT", false);
        SpecificationAdapter adapter = new SpecificationAdapter(app, Arrays.asList(rating, untested,
                new Specification("Fuel", "N/A", false), new Specification("Grade", "Good", false)));
        View row = adapter.getView(0, null, parent);
        assertEquals("Crash", text(row, R.id.key));
        assertEquals(3.5f, stars(row, R.id.value), 0f);
        assertEquals("US-IIHS", text(row, R.id.text));
        assertEquals(View.VISIBLE, row.findViewById(R.id.best_in_class_trophy).getVisibility());
        // The NT and N/A markers are expected to show as the app's not-tested and not-available
        // strings, while other text passes through unchanged.
        String[] values = {app.getString(R.string.not_tested), app.getString(R.string.not_available), "Good"};
        for (int i = 0; i < values.length; i++) {
            row = adapter.getView(i + 1, null, parent);
            assertEquals(values[i], text(row, R.id.value));
            // Only the specification flagged best in class shows its trophy; the others keep it
            // INVISIBLE, which still takes up its space in the row.
            assertEquals(View.INVISIBLE, row.findViewById(R.id.best_in_class_trophy).getVisibility());
        }

        // Each comparison holds a left and a right specification; the two pairs swap sides, so
        // each column is checked once with stars and once with a marker.
        ComparisonSpecificationAdapter pairs = new ComparisonSpecificationAdapter(app, Arrays.asList(
                new Comparison("c", "3.5", untested, rating), new Comparison("c", "3.5", rating, untested)));
        row = pairs.getView(0, null, parent);
        assertEquals("Head", text(row, R.id.key));
        assertEquals(values[0], text(row, R.id.text));
        // On the side holding text, the star bar is GONE and the words show; the rated side shows
        // stars and its suffix, and only that side's trophy is visible.
        assertEquals(View.GONE, row.findViewById(R.id.rating).getVisibility());
        assertEquals(3.5f, stars(row, R.id.comparison_rating), 0f);
        assertEquals("US-IIHS", text(row, R.id.comparison_text));
        assertEquals(View.INVISIBLE, row.findViewById(R.id.best_in_class_trophy_left).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.best_in_class_trophy_right).getVisibility());
        row = pairs.getView(1, null, parent);
        assertEquals(3.5f, stars(row, R.id.rating), 0f);
        assertEquals(View.GONE, row.findViewById(R.id.comparison_rating).getVisibility());
        assertEquals(values[0], text(row, R.id.comparison_text));
    }
}
