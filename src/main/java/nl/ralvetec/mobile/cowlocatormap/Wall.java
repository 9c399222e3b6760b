/*
 * Holds a wall's integer start and end points, with package-private float map endpoints and a
 * direction.
 */
package nl.ralvetec.mobile.cowlocatormap;

import android.graphics.Point;
import android.graphics.PointF;

public class Wall {
    public Point Start;
    public Point End;
    PointF MapStart;
    PointF MapEnd;
    Directions Direction;

    public Wall(Point start, Point end) {
        Start = start;
        End = end;
        MapStart = new PointF();
        MapEnd = new PointF();
    }
}
