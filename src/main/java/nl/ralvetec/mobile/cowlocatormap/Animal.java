/*
 * Holds one animal on the map: its id, user number, source coordinate, status and the view that
 * draws it. The map point starts at (0,0) and width starts at 0, since the constructor sets
 * neither.
 */
package nl.ralvetec.mobile.cowlocatormap;

import android.graphics.Point;

public class Animal {

	AnimalView AnimalView;
	public AnimalStatuses Status;
	public Point Coordinate;
	Point MapPoint;
	public int width;
	public int Id;
	public int UserNumber;

	public Animal(int id, int userNumber, Point coordinate, AnimalStatuses status) {

		Id = id;
		UserNumber = userNumber;
		Coordinate = coordinate;
		Status = status;

		MapPoint = new Point();
	}
}
