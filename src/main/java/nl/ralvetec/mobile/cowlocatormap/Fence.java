/*
 * Holds a fence segment between two source points. The map points and the Direction field start
 * unset.
 */
package nl.ralvetec.mobile.cowlocatormap;

import android.graphics.Point;
import android.graphics.PointF;

public class Fence {

	Directions Direction;

	public Point Start;
	public Point End;
	PointF MapStart;
	PointF MapEnd;

	public Fence(Point start, Point end) {

		Start = start;
		End = end;

		MapStart = new PointF();
		MapEnd = new PointF();
	}
}
