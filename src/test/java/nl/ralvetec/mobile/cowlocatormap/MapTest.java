/*
 * Tests Map's geometry by adding walls, cubicles, feed areas and robots and then reading the
 * converted items back from the private mViewData object by reflection. Only the wall tests size
 * and draw the view, on a 1000 x 600 px bitmap. The other cases check their items straight after
 * they are added, with no fitting.
 */
package nl.ralvetec.mobile.cowlocatormap;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.PointF;
import android.view.View;
import android.widget.RelativeLayout;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

/**
 * The geometry that the map rests on: fitting the barn into the view, and turning cubicles, feed
 * areas and robots into what is drawn.
 */
@RunWith(RobolectricTestRunner.class)
public class MapTest {

    /**
     * JUnit builds a new test instance for each test, so each test gets an empty Map.
     */
    private final Map mMap = new Map(RuntimeEnvironment.getApplication());

    /** A map of the given size in a parent of 1000 x 600 px, drawn once so that it is fitted. */
    private void fit(int width, int length, Wall... walls) {
        RelativeLayout parent = new RelativeLayout(RuntimeEnvironment.getApplication());
        parent.addView(mMap, new RelativeLayout.LayoutParams(1000, 600));
        parent.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        parent.layout(0, 0, 1000, 600);
        mMap.setLocationWidth(width);
        mMap.setLocationLength(length);
        for (Wall wall : walls) {
            mMap.addWall(wall);
        }
        // Drawing once is what fits the barn, so the walls hold their pixel points only after this
        // call.
        mMap.draw(new Canvas(Bitmap.createBitmap(1000, 600, Bitmap.Config.ARGB_8888)));
    }

    @SuppressWarnings("unchecked")
    private <T> List<T> drawn(String name) throws Exception {
        // Both field names are looked up by reflection, so renaming either one in Map ends in
        // NoSuchFieldException.
        Field viewData = Map.class.getDeclaredField("mViewData");
        viewData.setAccessible(true);
        Object data = viewData.get(mMap);
        Field list = data.getClass().getDeclaredField(name);
        list.setAccessible(true);
        return (List<T>) list.get(data);
    }

    private static void assertPoint(float x, float y, PointF point) {
        // Pixel values come from float scaling, so they are compared within 0.01.
        assertEquals(x, point.x, 0.01);
        assertEquals(y, point.y, 0.01);
    }

    @Test
    public void wideBarnIsFittedByWidthFromTheBottom() throws Exception {
        // 5000 x 2000 into 1000 x 600: 1000/5000 gives 0.2 px per unit, against 600/2000 = 0.3, so
        // the width decides. The barn is 400 px high, and y runs upward from the bottom edge, so y
        // 2000 lands at 600 - 400 = 200.
        fit(5000, 2000, new Wall(new Point(5000, 2000), new Point(0, 2000)), new Wall(new Point(5000, 0), new Point(5000, 2000)));
        List<Wall> walls = drawn("Walls");
        // 0.2 px a unit: the barn fills 1000 x 400 px at the bottom; the start is the lower x.
        assertPoint(0, 200, walls.get(0).MapStart);
        assertPoint(1000, 200, walls.get(0).MapEnd);
        assertPoint(1000, 600, walls.get(1).MapStart);
        assertEquals(Directions.VERTICAL, walls.get(1).Direction);
    }

    @Test
    public void tallBarnIsFittedByHeight() throws Exception {
        // 2000 x 3000: height gives 600/3000 = 0.2 and width 1000/2000 = 0.5, so 0.2 is used. x
        // 2000 becomes 400, y 0 becomes the bottom 600 and y 3000 becomes 0, with no centring in
        // x.
        fit(2000, 3000, new Wall(new Point(2000, 3000), new Point(2000, 0)));
        Wall wall = this.<Wall>drawn("Walls").get(0);
        assertPoint(400, 600, wall.MapStart);
        assertPoint(400, 0, wall.MapEnd);
    }

    @Test
    public void cubiclesBecomeABaseLineAndDividers() throws Exception {
        mMap.addCubicle(new Cubicle(new Point(0, 0), new Point(1000, 400), 5, true, true, false));
        mMap.addCubicle(new Cubicle(new Point(0, 0), new Point(1000, 400), 4, true, false, true));
        mMap.addCubicle(new Cubicle(new Point(0, 0), new Point(300, 1200), 3, false, false, true));
        List<Cubicle> cubicles = drawn("Cubicles");

        Cubicle twoRows = cubicles.get(0);
        // A 1000 x 400 cubicle with the second flag true gets its base line halfway, at y 200. Its
        // 5 places give 6 dividers, the fifth at 4 * 1000/5 = 800, crossing the full 400.
        assertEquals(new Point(0, 200), twoRows.Start);
        assertEquals(6, twoRows.Items.length);
        assertPoint(800, 0, twoRows.Items[4].Start);
        assertPoint(800, 400, twoRows.Items[4].End);

        Cubicle flipped = cubicles.get(1);
        // With the third flag true, the base line is at the far side, y 400, and the dividers run
        // from 400 down to 0, every 1000/4 = 250.
        assertEquals(new Point(0, 400), flipped.Start);
        assertPoint(250, 400, flipped.Items[1].Start);
        assertPoint(250, 0, flipped.Items[1].End);

        Cubicle upright = cubicles.get(2);
        // An upright 300 x 1200 cubicle has its base line along x 300, and its dividers cross to x
        // 0, every 1200/3 = 400.
        assertEquals(new Point(300, 0), upright.Start);
        assertEquals(new Point(300, 1200), upright.End);
        assertPoint(300, 400, upright.Items[1].Start);
        assertPoint(0, 400, upright.Items[1].End);
    }

    @Test
    public void feedAreasTurnAboutTheirCornerThenFlip() throws Exception {
        mMap.addFeedArea(new FeedArea(new Point(100, 500), 300, 200, 90, false));
        mMap.addFeedArea(new FeedArea(new Point(100, 500), 300, 200, 180, false));
        mMap.addFeedArea(new FeedArea(new Point(100, 500), 300, 200, 270, true));
        List<FeedArea> areas = drawn("FeedAreas");
        // Corner (100, 500), 300 by 200: at 90 the sides swap and y drops by 300 to 200. At 180
        // the sizes stay and the corner moves to (100-300, 500-200). At 270 with the flag set, the
        // corner ends at (-100, 200).
        assertFeedArea(100, 200, 200, 300, areas.get(0));
        assertFeedArea(-200, 300, 300, 200, areas.get(1));
        assertFeedArea(-100, 200, 200, 300, areas.get(2));
    }

    private static void assertFeedArea(int x, int y, int width, int length, FeedArea area) {
        assertEquals(new Point(x, y), area.Corner);
        assertEquals(width, area.Width);
        assertEquals(length, area.Length);
    }

    @Test
    public void robotsTakeTheirSizeFromTheCornersOrTheTurn() throws Exception {
        mMap.addRobot(new Robot("1", new Point(0, 0), new Point(80, 300), 0, false));
        mMap.addRobot(new Robot("2", new Point(1000, 1000), null, 90, false));
        mMap.addRobot(new Robot("3", new Point(1000, 1000), null, 0, true));
        List<Robot> robots = drawn("Robots");
        // With two corners, (0,0) and (80,300) give an 80 x 300 vertical robot. Without one, the
        // robot is 200 x 500 when turned 90 and 500 x 200 with the flag set. In both cases y drops
        // from 1000 by the length, to 500 and to 800.
        assertRobot(Directions.VERTICAL, 0, 0, 80, 300, robots.get(0));
        assertRobot(Directions.VERTICAL, 1000, 500, 200, 500, robots.get(1));
        assertRobot(Directions.HORIZONTAL, 1000, 800, 500, 200, robots.get(2));
    }

    private static void assertRobot(Directions direction, int x, int y, int width, int length, Robot robot) {
        assertEquals(direction, robot.Direction);
        assertEquals(new Point(x, y), robot.Corner);
        assertEquals(width, robot.Width);
        assertEquals(length, robot.Length);
    }
}
