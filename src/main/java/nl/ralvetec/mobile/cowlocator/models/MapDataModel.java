/*
 * Holds a whole map description: drawing constants, dimensions and arrays of cubicles, feed areas,
 * fences, robots and walls. No field carries a serialized-name annotation, so any Gson mapping
 * uses the field names as JSON keys. Points are int arrays, and the fields use Length where
 * LocationDataModel uses Height.
 */
package nl.ralvetec.mobile.cowlocator.models;

public class MapDataModel {

    public class MapDataCubicleModel {

        public int[] Start;

        public int[] End;

        public boolean IsDouble;

        public boolean IsFlipped;

        public int NumberOfCubicles;
    }

    public class MapDataFeedAreaModel {

        public int[] Corner;

        public int Width;

        public int Length;

        public int RotateAngle;

        public boolean IsFlipped;
    }

    public class MapDataFenceModel {

        public int[] Start;

        public int[] End;
    }

    public class MapDataRobotModel {

        public String LDNNumber;

        public int[] Corner;

        public int RotateAngle;

        public boolean IsFlipped;
    }

    public class MapDataWallModel {

        public int[] Start;

        public int[] End;
    }

    /**
     * Holds drawing settings with the same role as the Constants class. Here the colours are int
     * arrays rather than single packed colour ints. Some sizes are named differently, such as
     * CUBICLE_WIDTH and ROBOT_LENGTH.
     */
    public class MapDataConstantsModel {

        public boolean DRAW_COORDINATE_SYSTEM;

        public int[] COLOR_BACKGROUND;

        public int[] COLOR_CUBICLE;

        public int[] COLOR_COORDINATE_SYSTEM;

        public int[] COLOR_COORDINATE_SYSTEM_AXIS;

        public int[] COLOR_FENCE;

        public int[] COLOR_ROBOT;

        public int[] COLOR_ROBOT_LDN_NUMBER;

        public int[] COLOR_WALL;

        public int[] COLOR_FEED_AREA;

        public int[] COLOR_BLANK_AREA;

        public int[] COLOR_BORDER;

        public int CUBICLE_WIDTH;

        public int CUBICLE_DEPTH;

        public int FENCE_WIDTH;

        public int ROBOT_WIDTH;

        public int ROBOT_LENGTH;

        public int WALL_WIDTH;

        public int BORDER_WIDTH;
    }

    public class MapDataDimensionsModel {

        public int Width;

        public int Length;
    }

    /**
     * Arrays stay null when absent, so callers must check before iterating.
     */
    public MapDataConstantsModel Constants;

    public MapDataCubicleModel[] Cubicles;

    public MapDataDimensionsModel Dimensions;

    public MapDataFeedAreaModel[] FeedAreas;

    public MapDataFenceModel[] Fences;

    public MapDataRobotModel[] Robots;

    public MapDataWallModel[] Walls;

}
