/*
 * Holds a rectangular feed area from its corner, width, length, rotation and flip flag. MapRect
 * starts empty and is filled later for drawing.
 */
package nl.ralvetec.mobile.cowlocatormap;

import android.graphics.Point;
import android.graphics.RectF;

public class FeedArea {
	
	public Point Corner;
	public int Width;
	public int Length;
	public int RotateAngle;
	public boolean IsFlipped; 
	
	RectF MapRect;
	
	public FeedArea(Point corner, int width, int length, int rotateAngle, boolean isFlipped) {
		
		Corner = corner;
		Width = width;
		Length = length;
		RotateAngle = rotateAngle;
		IsFlipped = isFlipped;
		
		MapRect = new RectF();		
	}
}
