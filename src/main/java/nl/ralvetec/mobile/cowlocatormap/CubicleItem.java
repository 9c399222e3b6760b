/*
 * One segment of a cubicle row, with its source points and map points. The map points start at
 * (0,0).
 */
package nl.ralvetec.mobile.cowlocatormap;

import android.graphics.PointF;

class CubicleItem {
	
	PointF Start;
	PointF End;
	PointF MapStart;
	PointF MapEnd;

	public CubicleItem(PointF start, PointF end) {
		Start = start;
		End = end;
		MapStart = new PointF();
		MapEnd = new PointF();
	}
}
