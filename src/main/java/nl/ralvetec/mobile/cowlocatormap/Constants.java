/*
 * Default colours and sizes for drawing the map. The fields are public static and not final, so
 * they can be changed at runtime. Robot reads ROBOT_WIDTH and ROBOT_HEIGHT when it is constructed,
 * so a change affects only robots created afterwards.
 */
package nl.ralvetec.mobile.cowlocatormap;

import android.graphics.Color;

public class Constants {

	public static int COLOR_COORDINATE_SYSTEM = Color.GRAY;
	public static int COLOR_COORDINATE_SYSTEM_AXIS = Color.BLACK;
	public static int COLOR_CUBICLE = Color.BLACK;
	public static int COLOR_FENCE = Color.BLACK;
	public static int COLOR_ROBOT = Color.RED;
	public static int COLOR_ROBOT_LDN_NUMBER = Color.WHITE;
	public static int COLOR_WALL = Color.BLACK;
	public static int COLOR_BACKGROUND = Color.LTGRAY;
	public static int COLOR_FEED_AREA = Color.DKGRAY;
	public static int COLOR_BLANK_AREA = Color.WHITE;

	public static int COLOR_BORDER = Color.BLACK;
	
	public static int CUBICLE_DEPTH = 240;
	public static int CUBICLE_TICKNESS = 3;
	public static int FENCE_TICKNESS = 3;
	public static int ROBOT_WIDTH = 500;
	public static int ROBOT_HEIGHT = 200;
	public static int WALL_TICKNESS = 3;
	public static int BORDER_TICKNESS = 1;

	public static boolean DRAW_COORDINATE_SYSTEM = false;
}
