package nl.ralvetec.mobile.cowlocator;

import android.widget.Button;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;

public class MainActivityTest extends ServerTest {

    @Test
    public void startShowsListAndButtons() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.listview);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(12, list.getAdapter().getCount());
        assertEquals("Open map", ((Button) activity.findViewById(R.id.btnOpenMap)).getText().toString());
    }
}
