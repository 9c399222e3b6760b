/*
 * Robolectric tests for the older tabbed main screen, where tab 0 holds the list of selected
 * animals and tab 1 the map, and the navigation bar title follows the current tab. The helpers
 * start the activity, read tab 0's list as strings, and open the action sheet from the navigation
 * bar to reach its buttons. The selection lives in Caching's static lists. Tests write those lists
 * directly, let the screen act on them, and read them back, so each test relies on that shared
 * state and on the server that ServerTest supplies.
 */
package nl.ralvetec.mobile.cowlocator;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import nl.ralvetec.mobile.cowlocator.data.Caching;
import nl.ralvetec.mobile.cowlocator.data.CowLocatorData;
import nl.ralvetec.mobile.cowlocator.models.AnimalListModel;
import nl.ralvetec.mobile.cowlocator.models.PositionRequestModel;
import nl.ralvetec.mobile.library.models.AnimalModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The RealTabs shadows replace Robolectric's default tab host, tab spec, activity group and tab
 * activity behaviour, so the tab activities are really created and getTabActivity can return them.
 */
@Config(shadows = {RealTabs.RealTabHost.class, RealTabs.RealTabSpec.class, RealTabs.RealParent.class,
        RealTabs.RealActivityGroup.class, RealTabs.RealTabActivity.class, RealTabs.NoSdkSandbox.class})
public class MainActivityOldTest extends ServerTest {

    // setup() drives the activity through create, start, resume and visible, so its tabs and
    // navigation bar exist when it is returned.
    private static MainActivityOld start(Intent intent) {
        return Robolectric.buildActivity(MainActivityOld.class, intent).setup().get();
    }

    /** The user numbers in tab0's list, with a * behind each animal whose LED is on. */
    private static List<String> animalList(MainActivityOld activity) {
        // Rows are built from the adapter rather than from what the ListView laid out: getView
        // with a null convertView inflates a fresh row for each position. An adapter holding 101
        // and 205, with 205's LED on, gives ["101", "205*"].
        ListView list = activity.getTabActivity("tab0").findViewById(R.id.listview);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            boolean led = row.findViewById(R.id.led_on).getVisibility() == View.VISIBLE;
            rows.add(((TextView) row.findViewById(R.id.cow_no)).getText() + (led ? "*" : ""));
        }
        return rows;
    }

    // The navigation bar's fourth child is a group whose first child opens the action sheet. The
    // sheet is asserted visible before the child at index is returned; the tests use 0 for adding
    // cows and 1 for clearing the list.
    private static View actionSheetButton(MainActivityOld activity, int index) {
        ((ViewGroup) activity.getNavigationBar().getChildAt(3)).getChildAt(0).performClick();
        ViewGroup sheet = activity.findViewById(R.id.action_sheet);
        assertEquals(View.VISIBLE, sheet.getVisibility());
        return sheet.getChildAt(index);
    }

    @Test
    public void tabsHoldTheSelectedAnimalsAndTheMap() throws Exception {
        MainActivityOld activity = start(new Intent());
        assertTrue(activity.getTabActivity("tab0") instanceof AnimalListActivity);
        assertEquals("Animal list", activity.getNavigationBar().getTitle().getText().toString());
        assertTrue(activity.getNavigationBar().getChildAt(3) instanceof ViewGroup);
        assertTrue(((ViewGroup) activity.getNavigationBar().getChildAt(3)).getChildAt(0) instanceof ImageButton);

        activity.getTabHost().setCurrentTab(1);
        assertTrue(activity.getTabActivity("tab1") instanceof MapActivity);
        assertEquals("Map", activity.getNavigationBar().getTitle().getText().toString());
        activity.getTabHost().setCurrentTab(0);
        assertEquals("Animal list", activity.getNavigationBar().getTitle().getText().toString());
    }

    @Test
    public void addCowsShowsTheNewSelectionInTheList() throws Exception {
        MainActivityOld activity = start(new Intent());
        assertEquals(Arrays.asList(), animalList(activity));
        // Button 0 starts the search screen for a result, and the test checks the component and
        // the request code it is started with.
        actionSheetButton(activity, 0).performClick();
        ShadowActivity.IntentForResult search = ((ShadowActivity) Shadow.extract(activity)).getNextStartedActivityForResult();
        assertEquals(SearchCowActivity.class.getName(), search.intent.getComponent().getClassName());
        assertEquals(82678367, search.requestCode);

        // The search result is simulated by writing the new selection straight into Caching before
        // RESULT_OK is delivered, so the list must rebuild from Caching on that result; 205 has
        // its LED on and shows as "205*".
        AnimalListModel ledOn = new AnimalListModel(2, 205);
        ledOn.setLedOn(true);
        Caching.setSelectedAnimalList(Arrays.asList(new AnimalListModel(1, 101), ledOn));
        ((ShadowActivity) Shadow.extract(activity)).receiveResult(search.intent, Activity.RESULT_OK, null);
        assertEquals(Arrays.asList("101", "205*"), animalList(activity));
    }

    @Test
    public void clearListUnticksEmptiesAndEndsTheRequest() throws Exception {
        MainActivityOld activity = start(new Intent());
        // The full animal list is fetched from the server, its first animal is ticked and
        // selected, and a position request is created for it, so that clearing has a request to
        // end.
        Caching.setAnimalList(new CowLocatorData().getAnimalList());
        Caching.getAnimalList().get(0).setSelected(true);
        MainActivityTest.select(1);
        PositionRequestModel request = new PositionRequestModel();
        request.UserId = USER_ID;
        request.Animals = Arrays.asList(Caching.getAnimalList().get(0).toCowPositionRequestModel());
        new CowLocatorData().createPositionRequest(request);

        // Clear list must hide the sheet, untick the animal in the full list, and empty both the
        // selection and the shown list. It must also end the server's position request, which is
        // checked with waitFor because it need not be done when the click returns.
        actionSheetButton(activity, 1).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.action_sheet).getVisibility());
        assertFalse(Caching.getAnimalList().get(0).isSelected());
        assertTrue(Caching.getSelectedAnimalList().isEmpty());
        assertEquals(Arrays.asList(), animalList(activity));
        waitFor(() -> !hasRequest());
    }

    @Test
    public void animalListExtraSelectsAndShowsTheMap() throws Exception {
        // The APP_EXTRA_ANIMAL_LIST extra carries a serializable list of AnimalModel; starting
        // with it makes id 8 the selection and switches to the map tab.
        ArrayList<AnimalModel> animals = new ArrayList<>(Arrays.asList(new AnimalModel(8, 560)));
        ActivityController<MainActivityOld> controller = Robolectric.buildActivity(MainActivityOld.class,
                new Intent().putExtra("APP_EXTRA_ANIMAL_LIST", animals)).setup();
        MainActivityOld activity = controller.get();
        assertEquals(Arrays.asList(8), MainActivityTest.ids(Caching.getSelectedAnimalList()));
        assertEquals(1, activity.getTabHost().getCurrentTab());
        assertEquals("Map", activity.getNavigationBar().getTitle().getText().toString());

        // Cows added since, and the tab shown, stay when the screen comes back.
        MainActivityTest.select(8, 1);
        activity.getTabHost().setCurrentTab(0);
        controller.pause().resume();
        assertEquals(Arrays.asList(8, 1), MainActivityTest.ids(Caching.getSelectedAnimalList()));
        assertEquals(0, activity.getTabHost().getCurrentTab());

        // Finishing the activity must empty the cached selection.
        activity.finish();
        assertTrue(Caching.getSelectedAnimalList().isEmpty());
    }
}
