/*
 * Checks that Caching stores a cow position only for an animal in the selected list.
 */
package nl.ralvetec.mobile.cowlocator.data;

import java.util.Arrays;

import nl.ralvetec.mobile.cowlocator.models.AnimalListModel;
import nl.ralvetec.mobile.cowlocator.models.CowPositionDataModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CachingTest {

    private static CowPositionDataModel position(int id, int x) {
        CowPositionDataModel position = new CowPositionDataModel();
        position.Id = id;
        position.X = x;
        return position;
    }

    @Test
    public void keepsPositionsOnlyOfSelectedAnimals() {
        // Caching keeps static state, so it is cleared before the selection is set.
        Caching.clear();
        Caching.setSelectedAnimalList(Arrays.asList(new AnimalListModel(1, 101)));
        assertTrue(Caching.addCowPosition(position(1, 10)));
        assertTrue(Caching.addCowPosition(position(1, 20)));
        // Animal 2 is not selected, so its position is refused and not kept.
        assertFalse(Caching.addCowPosition(position(2, 30)));

        assertEquals(1, Caching.getCowPositionList().size());
        // The single entry is for animal 1, and its second position is the one added with X 20.
        assertEquals(20, (int) Caching.getCowPositionList().get(1).get(1).X);
    }
}
