/*
 * Runs SearchCowActivity against the server that ServerTest starts, with a selection made
 * beforehand through MainActivityTest.select, and checks the ticks it shows and what Add and
 * Cancel leave in Caching. In the rows, a star marks an animal that is ticked. Each test ticks or
 * unticks rows, possibly through the search filter, and then presses one of the navigation bar's
 * buttons.
 */
package nl.ralvetec.mobile.cowlocator;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import java.util.Arrays;

import nl.ralvetec.mobile.cowlocator.data.Caching;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowInstrumentation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SearchCowActivityTest extends ServerTest {

    private SearchCowActivity start() throws Exception {
        SearchCowActivity activity = Robolectric.buildActivity(SearchCowActivity.class).setup().get();
        // The list fills only once the data arrives, so waitFor runs the main looper until the
        // adapter is set, failing after 10 seconds.
        waitFor(() -> ((ListView) activity.findViewById(R.id.listview)).getAdapter() != null);
        return activity;
    }

    /** The Cancel (left) or Add (right) button of the navigation bar. */
    private static void press(SearchCowActivity activity, int side) {
        ((ViewGroup) activity.getNavigationBar().getChildAt(side)).getChildAt(0).performClick();
    }

    @Test
    public void addStoresTheTickedAnimals() throws Exception {
        // Animals 2 and 3 start ticked, which shows as 205* and 312* below.
        MainActivityTest.select(2, 3);
        SearchCowActivity activity = start();
        ListView list = activity.findViewById(R.id.listview);
        assertEquals(Arrays.asList("101", "205*", "312*", "1205", "43", "7", "88", "560", "1230", "305", "999", "12"), MainActivityTest.rows(list));
        assertEquals("1205", MainActivityTest.shown(list).get(3));
        ((EditText) activity.findViewById(R.id.search_box)).setText("20");
        ListView filter = activity.findViewById(R.id.listview_filter);
        // Typing 20 leaves only the numbers that contain it, 205 and 1205, in the filter list.
        assertEquals(Arrays.asList("205*", "1205"), MainActivityTest.shown(filter));
        // Ticking 1205 in the filter list must show in the main list once the search box is
        // cleared.
        filter.getChildAt(1).performClick();
        activity.findViewById(R.id.search_box_clear_button).performClick();
        assertEquals("1205*", MainActivityTest.shown(list).get(3));
        activity.findViewById(R.id.search_box_cancel).performClick();
        assertEquals(android.view.View.GONE, filter.getVisibility());
        // Builds the row for position 2, the ticked 312, through the adapter and clicks it to
        // untick it. Of 2 and 3, only 2 then stays, followed by the animal ticked through the
        // filter.
        list.getAdapter().getView(2, null, list).performClick();

        // Index 3 is the right button group in NavigationBar's child order (left group, title,
        // progress, right group), so this presses Add.
        press(activity, 3);
        assertEquals(Arrays.asList(2, 4), MainActivityTest.ids(Caching.getSelectedAnimalList()));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cancelKeepsTheSelection() throws Exception {
        MainActivityTest.select(5);
        // In touch mode, as on a phone, Cancel leaves no view with focus.
        ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
        SearchCowActivity activity = start();
        ListView list = activity.findViewById(R.id.listview);
        list.getAdapter().getView(0, null, list).performClick();
        // Focus is put in the search box so that cancelling the search runs with the box focused.
        activity.findViewById(R.id.search_box).requestFocus();
        activity.findViewById(R.id.search_box_cancel).performClick();

        // Index 0 is the left button group, so this presses Cancel, after row 0 was clicked.
        press(activity, 0);
        assertEquals(Arrays.asList(5), MainActivityTest.ids(Caching.getSelectedAnimalList()));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }
}
