/*
 * Holds a user's id and coordinate, plus package-private map point and view fields.
 */
package nl.ralvetec.mobile.cowlocatormap;

import android.graphics.Point;

public class User {
    public int Id;
    public Point Coordinate;
    Point MapPoint;
    UserView UserView;

    public User(int id, Point coordinate) {
        Id = id;
        Coordinate = coordinate;
        // Starts at (0,0) so the map point is never null.
        MapPoint = new Point();
    }
}
