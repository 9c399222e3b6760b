/*
 * Holds a robot placed by its LDN number, one or two corners, rotation and flip flag. Its width
 * and length come from the two corners when both exist, otherwise from the Constants defaults.
 */
package nl.ralvetec.mobile.cowlocatormap;

import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;

public class Robot {

	Directions Direction;
	float MapTextSize;
	public String LDNNumber;
	public Point Corner;
	public Point Corner2;
	public int RotateAngle;
	public boolean IsFlipped;
	int Width = Constants.ROBOT_WIDTH;
	int Length = Constants.ROBOT_WIDTH;	
	
	RectF MapRect;
	PointF MapTextPoint;

	public Robot(String ldnNumber, Point corner, Point corner2, int rotateAngle, boolean isFlipped) {

		LDNNumber = ldnNumber;
		Corner = corner;
		Corner2 = corner2;
		RotateAngle = rotateAngle;
		IsFlipped = isFlipped;

		MapRect = new RectF();		
		MapTextPoint = new PointF();
		
		// The constructor overwrites the field initialisers on every path. A null corner with a
		// non-null corner2 throws NullPointerException.
		if(corner2 != null) {
			
			if(corner2.x > corner.x) {
				Width  = corner2.x - corner.x;
			} else {
				Width  = corner.x - corner2.x;
			}
			
			// Width is the absolute x distance, but Length is the signed y difference. Corners
			// (100,200) and (600,50) give Width 500 and Length -150.
			Length = corner2.y - corner.y;

		} else {
			Width  = Constants.ROBOT_WIDTH;
			Length = Constants.ROBOT_HEIGHT;	
		}
	}
}
