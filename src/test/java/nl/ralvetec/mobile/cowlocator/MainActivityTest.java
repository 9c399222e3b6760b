/*
 * Robolectric tests for the main list screen, which lists every animal from the test server, ticks
 * those in the cached selection, filters through a search box and opens the map for the ticked
 * animals. start waits until the list has an adapter, because the list is filled only after the
 * server answers. rows reads every adapter position through getView, while shown reads only the
 * children the ListView laid out after the main looper idled, which is what the user actually
 * sees. select and ids write and read Caching's static selection, and the other test classes use
 * them too.
 */
package nl.ralvetec.mobile.cowlocator;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import nl.ralvetec.mobile.cowlocator.data.Caching;
import nl.ralvetec.mobile.cowlocator.models.AnimalListModel;
import nl.ralvetec.mobile.library.models.AnimalModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends ServerTest {

    private MainActivity start(Intent intent) throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Tests that read rows need the adapter, which is set only once the animals have loaded.
        waitFor(() -> list(activity, R.id.listview).getAdapter() != null);
        return activity;
    }

    static ListView list(Activity activity, int id) {
        return activity.findViewById(id);
    }

    /** The user numbers a list shows, with a * behind each ticked one. */
    static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(row(list.getAdapter().getView(i, null, list)));
        }
        return rows;
    }

    /** The rows that the list view has laid out on screen, once the main looper ran. */
    static List<String> shown(ListView list) {
        // Idling runs the layout passes that adapter changes posted; without it the child views
        // could still show the previous data.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(row(list.getChildAt(i)));
        }
        return rows;
    }

    private static String row(View row) {
        // A row becomes its user number with "*" appended when the selected icon is visible, e.g.
        // "312*".
        boolean ticked = row.findViewById(R.id.selected_icon).getVisibility() == View.VISIBLE;
        return ((TextView) row.findViewById(R.id.user_number)).getText() + (ticked ? "*" : "");
    }

    /**
     * Selection entries get user number 0, since the screens match them by id: select(3) ticks the
     * row whose user number is 312. select() with no ids stores an empty list.
     */
    static void select(int... ids) {
        List<AnimalListModel> selection = new ArrayList<>();
        for (int id : ids) {
            selection.add(new AnimalListModel(id, 0));
        }
        Caching.setSelectedAnimalList(selection);
    }

    @Test
    public void startListsAllAnimalsWithTheSelectionTicked() throws Exception {
        // Only id 3 is selected, so only the third row, 312, is ticked among the twelve animals
        // the list shows.
        select(3);
        MainActivity activity = start(new Intent());
        assertEquals("Animal list", activity.getNavigationBar().getTitle().getText().toString());
        assertEquals(Arrays.asList("101", "205", "312*", "1205", "43", "7", "88", "560", "1230", "305", "999", "12"), rows(list(activity, R.id.listview)));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnClearList).getVisibility());
    }

    @Test
    public void searchFiltersClearsAndCancels() throws Exception {
        MainActivity activity = start(new Intent());
        EditText box = activity.findViewById(R.id.search_box);
        box.requestFocus();
        waitFor(box::hasFocus);
        // The keyboard is shown here so that the later cancel can be checked to hide it.
        activity.getSystemService(InputMethodManager.class).showSoftInput(box, 0);
        assertTrue(shadowOf(activity.getSystemService(InputMethodManager.class)).isSoftInputVisible());
        assertEquals("1205", shown(list(activity, R.id.listview)).get(3));
        // Typing "12" hides the full list and fills the filter list with the user numbers that
        // contain "12": 312, 1205, 1230 and 12.
        box.setText("12");
        assertEquals(Arrays.asList("312", "1205", "1230", "12"), shown(list(activity, R.id.listview_filter)));
        assertEquals(View.GONE, list(activity, R.id.listview).getVisibility());
        // Tapping the second filtered row ticks 1205, and the tick is still there in the full list
        // after the box is cleared.
        list(activity, R.id.listview_filter).getChildAt(1).performClick();

        activity.findViewById(R.id.search_box_clear_button).performClick();
        assertEquals("", box.getText().toString());
        assertEquals("1205*", shown(list(activity, R.id.listview)).get(3));
        assertEquals(View.VISIBLE, list(activity, R.id.listview).getVisibility());
        assertEquals(View.GONE, list(activity, R.id.listview_filter).getVisibility());
        // Cancel with "30" typed also leaves the filter list for the full list, and it hides the
        // keyboard as well.
        box.setText("30");
        activity.findViewById(R.id.search_box_cancel).performClick();
        assertEquals(View.GONE, list(activity, R.id.listview_filter).getVisibility());
        assertEquals(View.VISIBLE, list(activity, R.id.listview).getVisibility());
        assertFalse(shadowOf(activity.getSystemService(InputMethodManager.class)).isSoftInputVisible());
    }

    @Test
    public void tickedRowsBecomeTheSelectionOfTheOpenedMap() throws Exception {
        select(1);
        MainActivity activity = start(new Intent());
        ListView list = list(activity, R.id.listview);
        // Row 0 is id 1, which is already selected, so clicking it unticks it; rows 2 and 3 are
        // ids 3 and 4, which get ticked. Opening the map then makes the selection [3, 4].
        list.getAdapter().getView(0, null, list).performClick();
        list.getAdapter().getView(2, null, list).performClick();
        list.getAdapter().getView(3, null, list).performClick();
        activity.findViewById(R.id.btnOpenMap).performClick();

        assertEquals(Arrays.asList(3, 4), ids(Caching.getSelectedAnimalList()));
        ShadowActivity.IntentForResult map = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MapActivity.class.getName(), map.intent.getComponent().getClassName());
        // A plain start does not finish when the map comes back cancelled, unlike the extra-driven
        // starts in assertOpensMapAndClosesAfter.
        shadowOf(activity).receiveResult(map.intent, Activity.RESULT_CANCELED, null);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void clearListEmptiesTheSelectionAndReloads() throws Exception {
        select(1, 5);
        MainActivity activity = start(new Intent());
        // The adapter instance is kept so the reload after clearing can be recognised as a new
        // adapter.
        Object adapter = list(activity, R.id.listview).getAdapter();
        activity.findViewById(R.id.btnClearList).performClick();
        waitFor(() -> list(activity, R.id.listview).getAdapter() != adapter);
        assertTrue(Caching.getSelectedAnimalList().isEmpty());
        assertFalse(rows(list(activity, R.id.listview)).toString().contains("*"));
    }

    @Test
    public void serverFailureIsShownAndTheListStays() throws Exception {
        MainActivity activity = start(new Intent());
        Object adapter = list(activity, R.id.listview).getAdapter();
        // With the server stopped, clearing fails: an alert with a message is shown and the old
        // adapter stays in place.
        mServer.stop();
        activity.findViewById(R.id.btnClearList).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertNotNull(shadowOf(dialog).getMessage());
        assertSame(adapter, list(activity, R.id.listview).getAdapter());
    }

    @Test
    public void assistantExtraReplacesTheSelectionSkippingBadEntries() throws Exception {
        select(9);
        // The assistant_cowlocator extra is a JSON array. The entry whose animalId is "x" is not a
        // number and is skipped, so ids 2 and 10 replace the earlier selection of 9.
        String animals = "[{\"animalId\":\"2\",\"userNumber\":\"205\"},{\"animalId\":\"x\",\"userNumber\":\"1\"},{\"animalId\":\"10\",\"userNumber\":\"305\"}]";
        assertOpensMapAndClosesAfter(start(new Intent().putExtra("assistant_cowlocator", animals)), 2, 10);
    }

    @Test
    public void animalListExtraReplacesTheSelection() throws Exception {
        select(9);
        ArrayList<AnimalModel> animals = new ArrayList<>(Arrays.asList(new AnimalModel(4, 1205), new AnimalModel(6, 7)));
        assertOpensMapAndClosesAfter(start(new Intent().putExtra("APP_EXTRA_ANIMAL_LIST", animals)), 4, 6);
    }

    /**
     * A start with an extra selects exactly the given ids, in order, and starts the map for a
     * result. The screen stays open while the map runs and finishes once the map returns, even
     * cancelled.
     */
    private void assertOpensMapAndClosesAfter(MainActivity activity, Integer... ids) {
        assertEquals(Arrays.asList(ids), ids(Caching.getSelectedAnimalList()));
        ShadowActivity.IntentForResult map = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MapActivity.class.getName(), map.intent.getComponent().getClassName());
        assertFalse(activity.isFinishing());
        shadowOf(activity).receiveResult(map.intent, Activity.RESULT_CANCELED, null);
        assertTrue(activity.isFinishing());
    }

    /**
     * The ids are kept in list order, so comparisons check order as well as membership.
     */
    static List<Integer> ids(List<AnimalListModel> animals) {
        List<Integer> ids = new ArrayList<>();
        for (AnimalListModel animal : animals) {
            ids.add(animal.Id);
        }
        return ids;
    }
}
