/*
 * Tests against the test server and the file system: removing animals from a position request, the
 * server's error answer becoming an exception, listing and parsing map files under external
 * storage, and the OnCowSelected click handler on a search adapter. Each test builds its own data
 * and checks the values that come back, not any screen.
 */
package nl.ralvetec.mobile.cowlocator;

import android.os.Environment;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import nl.ralvetec.mobile.cowlocator.adapters.SearchCowAdapter;
import nl.ralvetec.mobile.cowlocator.data.CowLocatorData;
import nl.ralvetec.mobile.cowlocator.data.MapData;
import nl.ralvetec.mobile.cowlocator.listeners.OnCowSelected;
import nl.ralvetec.mobile.cowlocator.models.AnimalListModel;
import nl.ralvetec.mobile.cowlocator.models.CowPositionDataModel;
import nl.ralvetec.mobile.cowlocator.models.CowPositionRequestModel;
import nl.ralvetec.mobile.cowlocator.models.MapDataModel;
import nl.ralvetec.mobile.cowlocator.models.PositionDataModel;
import nl.ralvetec.mobile.cowlocator.models.PositionRemoveModel;
import nl.ralvetec.mobile.cowlocator.models.PositionRequestModel;
import nl.ralvetec.mobile.library.exceptions.ResponseException;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

/** The calls that no screen makes, and the server's error answer. */
public class PublicCallsTest extends ServerTest {

    @Test
    public void removePositionRequestDropsTheAnimalsFromTheRequest() throws Exception {
        PositionRequestModel request = new PositionRequestModel();
        request.UserId = USER_ID;
        // Three animals are requested; after id 2 is removed, ids 1 and 3 remain, the second with
        // user number 312.
        request.Animals = Arrays.asList(new CowPositionRequestModel(1, false, false), new CowPositionRequestModel(2, false, true),
                new CowPositionRequestModel(3, true, false));
        CowLocatorData data = new CowLocatorData();
        PositionDataModel created = data.createPositionRequest(request);
        assertEquals(3, created.CowPositions.size());
        assertEquals(USER_ID, (int) created.UserPosition.Id);

        PositionRemoveModel remove = new PositionRemoveModel();
        remove.UserId = USER_ID;
        remove.AniIds = new int[] {2};
        data.removePositionRequest(remove);
        List<CowPositionDataModel> positions = data.getPositionList(request).CowPositions;
        assertEquals(2, positions.size());
        assertEquals(1, (int) positions.get(0).Id);
        assertEquals(312, (int) positions.get(1).UserNumber);
    }

    @Test
    public void errorAnswerRaisesResponseException() {
        PositionRequestModel request = new PositionRequestModel();
        request.UserId = USER_ID;
        // With no request made for the user, the server answers with an error, which is raised as
        // ResponseException carrying the server's message.
        ResponseException error = assertThrows(ResponseException.class, () -> new CowLocatorData().getPositionList(request));
        assertEquals("No position request for user " + USER_ID, error.getMessage());
    }

    @Test
    public void mapDataListsAndReadsTheMapFiles() throws Exception {
        // Three files are written: only the lowercase ".map" suffix is listed, so old.MAP is left
        // out, and an empty file is listed but reads as null.
        File folder = new File(Environment.getExternalStorageDirectory(), "lely/cowlocator/maps");
        assertTrue(folder.mkdirs());
        Files.writeString(new File(folder, "barn.map").toPath(), "{\"Dimensions\": {\"Width\": 8000,\n\"Length\": 3000},\n\"Walls\": [{\"Start\": [0, 0], \"End\": [0, 3000]}]}");
        Files.writeString(new File(folder, "empty.map").toPath(), "");
        Files.writeString(new File(folder, "old.MAP").toPath(), "{}");

        MapData mapData = new MapData();
        List<String> files = Arrays.asList(mapData.getFileList());
        assertEquals(2, files.size());
        assertTrue(files.containsAll(Arrays.asList("barn.map", "empty.map")));
        MapDataModel barn = mapData.getFileContent("barn.map");
        assertEquals(3000, barn.Dimensions.Length);
        assertEquals(3000, barn.Walls[0].End[1]);
        assertNull(mapData.getFileContent("empty.map"));
    }

    @Test
    public void onCowSelectedTogglesTheAnimalEverywhereInTheList() {
        // tagged and same are separate objects with the same values. The click reads the view's
        // tag, ticks the matching entries in the list, and notifies the adapter once; a second
        // click unticks them again.
        AnimalListModel tagged = new AnimalListModel(1, 101);
        AnimalListModel same = new AnimalListModel(1, 101);
        AnimalListModel other = new AnimalListModel(2, 205);
        List<AnimalListModel> all = Arrays.asList(same, other);
        int[] changes = {0};
        SearchCowAdapter adapter = new SearchCowAdapter(RuntimeEnvironment.getApplication(), all);
        adapter.registerDataSetObserver(new android.database.DataSetObserver() {
            @Override
            public void onChanged() {
                changes[0]++;
            }
        });
        TextView view = new TextView(RuntimeEnvironment.getApplication());
        view.setTag(tagged);

        new OnCowSelected(adapter, all).onClick(view);
        assertTrue(tagged.isSelected() && same.isSelected());
        assertFalse(other.isSelected());
        assertEquals(1, changes[0]);
        new OnCowSelected(adapter, all).onClick(view);
        assertFalse(tagged.isSelected() || same.isSelected());
    }
}
