/*
 * Holds a row of cubicles between two source points, with its count and orientation flags. The map
 * start and end and the per-cubicle items are filled later for drawing.
 */
package nl.ralvetec.mobile.cowlocatormap;

import android.graphics.Point;
import android.graphics.PointF;

public class Cubicle {

	public Point Start;
	public Point End;
	public int NumberOfCubicles;
	public boolean IsHorizontal;
	public boolean IsDouble;
	public boolean IsFlipped;

	int WidthOfCubicle;
	int DepthOfCubicle;

	PointF MapStart;
	PointF MapEnd;
	CubicleItem[] Items;

	public Cubicle(Point start, Point end, int numberOfCubicles, boolean isHorizontal, boolean isDouble, boolean isFlipped) {

		Start = start;
		End = end;
		NumberOfCubicles = numberOfCubicles;
		IsHorizontal = isHorizontal;
		IsDouble = isDouble;
		IsFlipped = isFlipped;

		MapStart = new PointF();
		MapEnd = new PointF();
		// There is one slot more than the number of cubicles, so 5 cubicles allocate 6 entries.
		// All slots start null.
		Items = new CubicleItem[NumberOfCubicles + 1];
	}
}
