/*
 * Robolectric tests for the map screen, run with native graphics so that drawing produces real
 * pixels. open caches a selection, builds MapActivity, waits until the barn map has loaded and
 * there is one AnimalView per selected animal, then draws a frame. The frame matters because
 * markers get their layout margins while the map draws. Markers are found as children of the map
 * container and their places read as left and top margins, so a test sees movement by drawing
 * frames until a margin changes. Touches are built as MotionEvents with explicit pointers, and
 * closeMap tears the activity down after each test.
 */
package nl.ralvetec.mobile.cowlocator;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import nl.ralvetec.mobile.cowlocator.data.CowLocatorData;
import nl.ralvetec.mobile.cowlocatormap.AnimalView;
import nl.ralvetec.mobile.cowlocatormap.Map;
import nl.ralvetec.mobile.cowlocatormap.RotateLayout;
import nl.ralvetec.mobile.cowlocatormap.UserView;
import nl.ralvetec.mobile.library.models.AnimalModel;
import nl.ralvetec.mobile.library.settings.T4CSettingsManager;
import nl.ralvetec.mobile.library.utils.AppUtils;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapActivityTest extends ServerTest {

    private ActivityController<MapActivity> mController;

    @After
    public void closeMap() {
        // Real draw traversals are a static Robolectric setting that one test turns on, so it is
        // reset before the next test.
        ShadowView.setUseRealDrawTraversals(false);
        if (mController != null) {
            // Pausing, stopping and destroying the controller keeps each test's map activity from
            // outliving the test.
            mController.pause().stop().destroy();
        }
    }

    private MapActivity open(int... selection) throws Exception {
        MainActivityTest.select(selection);
        mController = Robolectric.buildActivity(MapActivity.class).setup();
        MapActivity activity = mController.get();
        Map map = activity.findViewById(R.id.map);
        // 8000 is the barn's width in map units once the map has loaded. The marker count is
        // compared with the selection length, so open() with no ids waits only for the map.
        waitFor(() -> map.getLocationWidth() == 8000 && markers(activity, AnimalView.class).size() == selection.length);
        frame(activity);
        return activity;
    }

    static List<TextView> markers(MapActivity activity, Class<?> type) {
        ViewGroup container = activity.findViewById(R.id.map_container);
        List<TextView> markers = new ArrayList<>();
        for (int i = 0; i < container.getChildCount(); i++) {
            if (type.isInstance(container.getChildAt(i))) {
                markers.add((TextView) container.getChildAt(i));
            }
        }
        return markers;
    }

    /** Draws the screen as the display would; the map places its markers while it draws. */
    static Bitmap frame(MapActivity activity) {
        View view = activity.getWindow().getDecorView();
        // The bitmap has the decor view's size, and drawing the decor view runs the map's own
        // draw, which places the markers.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    static String place(View marker) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) marker.getLayoutParams();
        // A place reads as "left,top", e.g. "120,40", and changes only when a frame moves the
        // marker.
        return params.leftMargin + "," + params.topMargin;
    }

    static int background(View view) {
        // A marker's colour is identified by the drawable resource its background was created
        // from.
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    @Test
    public void drawsTheBarnFittedToTheView() throws Exception {
        MapActivity activity = open();
        Map map = activity.findViewById(R.id.map);
        assertEquals(640, map.getWidth());
        // The map alone is drawn into a bitmap of its 640 x 360 size, so the sampled pixels are in
        // the map view's own coordinates.
        Bitmap bitmap = Bitmap.createBitmap(640, 360, Bitmap.Config.ARGB_8888);
        map.draw(new Canvas(bitmap));
        // 8000 x 3000 fitted by width into 640 x 360: 0.08 px a unit, a blank strip of 120 px on top.
        assertEquals(0xFFFFFFFF, bitmap.getPixel(10, 10));
        assertEquals(0xFFCCCCCC, bitmap.getPixel(100, 340));
        assertEquals("wall at y 2000", 0xFF000000, bitmap.getPixel(480, 200));
        assertEquals("feed area", 0xFF444444, bitmap.getPixel(200, 270));
        assertEquals("robot 101", 0xFFFF0000, bitmap.getPixel(340, 250));
    }

    @Test
    public void tracksTheSelectedAnimalsUntilTheMapIsLeft() throws Exception {
        MapActivity activity = open(1, 2);
        // Outside demo mode there is a single UserView marker beside the animal markers.
        assertEquals(1, markers(activity, UserView.class).size());
        TextView first = markers(activity, AnimalView.class).get(0);
        assertEquals("101", first.getText().toString());
        // Each marker's background follows the position data the server returns for that animal,
        // so the two animals differ.
        assertEquals(R.drawable.animal_green_background, background(first));
        assertEquals(R.drawable.animal_yellow_background, background(markers(activity, AnimalView.class).get(1)));
        String before = place(first);
        // Each round draws a frame so that the newest poll result reaches the marker's margins;
        // the loop ends once the first marker has moved.
        waitFor(() -> {
            frame(activity);
            return !place(first).equals(before);
        });

        // Leaving the map removes every marker and ends the position request, which is awaited
        // because it finishes after the back press returns.
        activity.onBackPressed();
        assertTrue(markers(activity, AnimalView.class).isEmpty());
        assertTrue(markers(activity, UserView.class).isEmpty());
        waitFor(() -> !hasRequest());
    }

    @Test
    public void endedRequestStopsPollingAndOtherFailuresShowToasts() throws Exception {
        MapActivity activity = open(4);
        // Pointing the server address at port 1 on localhost makes the polls fail with toasts. The
        // latest toast is kept, and restoring the real address must cancel it after the next
        // successful poll.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(T4CSettingsManager.KEY_IP_ADDRESS, "http://127.0.0.1:1").commit();
        waitFor(() -> ShadowToast.shownToastCount() == 2);
        Toast failure = ShadowToast.getLatestToast();
        assertFalse(shadowOf(failure).isCancelled());

        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(T4CSettingsManager.KEY_IP_ADDRESS, mServer.getAddress()).commit();
        waitFor(() -> shadowOf(failure).isCancelled());

        // Once the request is ended on the server, the next poll gets the error answer and shows
        // it as an alert with the server's message. Four more seconds of waiting and idling still
        // leave one shown dialog, so polling has stopped.
        new CowLocatorData().endPositionRequest(USER_ID);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("No position request for user " + USER_ID, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        Thread.sleep(4000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void pauseBeforeTheRequestIsMadeStartsNoTracking() throws Exception {
        MainActivityTest.select(1);
        // The server answers nothing while its lock is held, so the request is still on its way.
        synchronized (mServer) {
            mController = Robolectric.buildActivity(MapActivity.class).setup();
            mController.pause();
        }
        // The answer arrives only after the pause, and it must start no markers, no timer and no
        // error dialog.
        drain();
        drain();
        MapActivity activity = mController.get();
        assertTrue(markers(activity, AnimalView.class).isEmpty());
        assertEquals("", ((TextView) activity.findViewById(R.id.map_timer)).getText().toString());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void pauseWhileTheNextPollIsDueStopsPolling() throws Exception {
        MapActivity activity = open(1);
        TextView first = markers(activity, AnimalView.class).get(0);
        String before = place(first);
        waitFor(() -> {
            frame(activity);
            return !place(first).equals(before);
        });
        // The due poll comes in the middle of the pause: a poll started off the UI thread waits
        // for AsyncTask's class lock, held here, until the pause is over.
        synchronized (AsyncTask.class) {
            Thread.sleep(3500);
            mController.pause();
        }
        // Once the lock is released the held poll can run, and no error dialog may follow from it
        // after the pause.
        Thread.sleep(500);
        drain();
        drain();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void rotateTurnsFurtherAndIsKept() throws Exception {
        MapActivity activity = open();
        RotateLayout container = activity.findViewById(R.id.map_container);
        // Each click turns the map a further -90 degrees and wraps from -270 back to 0. The angle
        // reaches the view's rotation and the MAP_ANGLE preference, read with default 1, an angle
        // no click produces, so a missing value fails.
        int[] angles = {-90, -180, -270, 0, -90};
        for (int angle : angles) {
            activity.findViewById(R.id.btn_rotate_map).performClick();
            assertEquals(angle, container.getAngle());
            assertEquals(angle, container.getRotation(), 0);
            assertEquals(angle, PreferenceManager.getDefaultSharedPreferences(activity).getInt("MAP_ANGLE", 1));
        }
        // At -90 the container is sized taller than it is wide, so the turned map fills the same
        // screen area.
        assertTrue(container.getLayoutParams().height > container.getLayoutParams().width);

        mController.pause().stop().destroy();
        // A new activity reads the kept angle back from the preference.
        mController = Robolectric.buildActivity(MapActivity.class).setup();
        assertEquals(-90, ((RotateLayout) mController.get().findViewById(R.id.map_container)).getAngle());
    }

    @Test
    public void timerShowsTheTimeSinceTheRequest() throws Exception {
        MapActivity activity = open(5);
        TextView timer = activity.findViewById(R.id.map_timer);
        // The timer text counts up from 00:00 to 00:01 while the map stays open.
        waitFor(() -> "00:00".equals(timer.getText().toString()));
        waitFor(() -> "00:01".equals(timer.getText().toString()));
    }

    @Test
    public void demoModeMakesUpDriftingPositions() throws Exception {
        // With the demo preference on, the map makes no server request and shows no user marker,
        // yet both animal markers still move from frame to frame.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean(T4CSettingsManager.KEY_DEMO, true).commit();
        MapActivity activity = open(6, 7);
        assertTrue(markers(activity, UserView.class).isEmpty());
        assertFalse(hasRequest());
        String before = place(markers(activity, AnimalView.class).get(0)) + place(markers(activity, AnimalView.class).get(1));
        waitFor(() -> {
            frame(activity);
            return !before.equals(place(markers(activity, AnimalView.class).get(0)) + place(markers(activity, AnimalView.class).get(1)));
        });
    }

    @Test
    public void zoomDragAndDoubleTapReset() throws Exception {
        MapActivity activity = open(1, 9);
        Map map = activity.findViewById(R.id.map);
        List<float[]> drags = new ArrayList<>();
        map.setOnDragListener((Matrix matrix) -> {
            float[] values = new float[9];
            matrix.getValues(values);
            drags.add(values);
        });
        long t = SystemClock.uptimeMillis();
        touch(map, t, MotionEvent.ACTION_DOWN, 300, 180);
        // The second pointer goes down 40 px from the first. Spreading them to x 280 and 360 makes
        // the gap 80 px, twice as wide, so the scale becomes 2.
        touch(map, t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 300, 180, 340, 180);
        touch(map, t, MotionEvent.ACTION_MOVE, 280, 180, 360, 180);
        touch(map, t, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 280, 180, 360, 180);
        touch(map, t, MotionEvent.ACTION_UP, 280, 180);
        assertEquals(2, map.getCurrentScale(), 0.001);
        assertEquals(2, markers(activity, AnimalView.class).size());

        // Dragged past the edges, the zoomed map stops where its own edges meet the view's.
        touch(map, t, MotionEvent.ACTION_DOWN, 100, 100);
        touch(map, t, MotionEvent.ACTION_MOVE, 600, 600);
        touch(map, t, MotionEvent.ACTION_MOVE, -2000, -2000);
        touch(map, t, MotionEvent.ACTION_UP, -2000, -2000);
        assertEquals(0, drags.get(0)[Matrix.MTRANS_X], 0.001);
        assertEquals(-240, drags.get(0)[Matrix.MTRANS_Y], 0.001);
        assertEquals(-640, drags.get(1)[Matrix.MTRANS_X], 0.001);
        assertEquals(-360, drags.get(1)[Matrix.MTRANS_Y], 0.001);

        // Two short taps 100 ms apart, a second after the zoom gesture, make a double tap, which
        // resets the scale to 1.
        long later = t + 1000;
        touch(map, later, MotionEvent.ACTION_DOWN, 200, 200);
        touch(map, later + 50, MotionEvent.ACTION_UP, 200, 200);
        touch(map, later + 100, MotionEvent.ACTION_DOWN, 200, 200);
        touch(map, later + 150, MotionEvent.ACTION_UP, 200, 200);
        assertEquals(1, map.getCurrentScale(), 0.001);
    }

    @Test
    public void singleTapShowsTheBackButtonForAWhile() throws Exception {
        // The display draws each frame, and only views that are drawn run their animations.
        ShadowView.setUseRealDrawTraversals(true);
        MapActivity activity = open();
        Map map = activity.findViewById(R.id.map);
        // After setBackButton the back button is taken as the container's last child.
        map.setBackButton(R.drawable.ic_back);
        ViewGroup container = activity.findViewById(R.id.map_container);
        View back = container.getChildAt(container.getChildCount() - 1);
        fade();
        assertEquals(View.GONE, back.getVisibility());

        long t = SystemClock.uptimeMillis();
        // A single tap fades the back button in. It fades out again by itself, so the test idles
        // in fade-length steps until the button is gone.
        touch(map, t, MotionEvent.ACTION_DOWN, 200, 200);
        touch(map, t + 50, MotionEvent.ACTION_UP, 200, 200);
        fade();
        assertEquals(View.VISIBLE, back.getVisibility());
        waitFor(() -> {
            fade();
            return back.getVisibility() == View.GONE;
        });
    }

    @Test
    public void blinkingMarkerAlternatesItsBackground() throws Exception {
        // The marker for id 3 blinks, switching between the white and the green background.
        TextView marker = markers(open(3), AnimalView.class).get(0);
        waitFor(() -> background(marker) == R.drawable.animal_white_background);
        waitFor(() -> background(marker) == R.drawable.animal_green_background);
    }

    @Test
    public void tappingAMarkerOpensTheInfoCard() throws Exception {
        MapActivity activity = open(10);
        markers(activity, AnimalView.class).get(0).performClick();
        // Tapping a marker starts the info card action with the animal as a serializable extra; id
        // 10 carries user number 305.
        Intent card = shadowOf(activity).getNextStartedActivity();
        assertEquals(AppUtils.ACTION_INFO_CARD, card.getAction());
        AnimalModel animal = (AnimalModel) card.getSerializableExtra(AppUtils.APP_EXTRA_ANIMAL);
        assertEquals(10, animal.Id);
        assertEquals(305, animal.UserNumber);
    }

    /** Lets the display's frames run for as long as the back button's fade takes. */
    private static void fade() {
        // Idling 600 ms of main-looper time lets frames and the fade's animation steps run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    private static void touch(View view, long time, int action, float... xy) {
        // xy holds x,y pairs, one per pointer, so two pairs make a two-pointer event with pointer
        // ids 0 and 1.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // Down time and event time are both time; meta state, button state, device, edge flags,
        // source and flags are 0, and both precisions are 1.
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }
}
