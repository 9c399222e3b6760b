/*
 * Describes a barn layout parsed from JSON: overall dimensions plus lists of walls, fences,
 * cubicles, feed areas and robots. Each element type is a nested class whose fields map to
 * lowercase JSON keys. Points arrive as int arrays exactly as they appear in the JSON. Boolean
 * flags are boxed and stay null when their key is missing, while int fields default to 0.
 */
package nl.ralvetec.mobile.cowlocator.models;

import com.google.gson.annotations.SerializedName;

import eu.triodor.models.BaseModel;

import java.util.List;

public class LocationDataModel extends BaseModel {

    private static final long serialVersionUID = 6407847800383489544L;

    @SerializedName("dimensions")
    public DimensionsDataModel Dimensions;

    /**
     * Each list is null, not empty, when its key is absent from the JSON.
     */
    @SerializedName("walls")
    public List<WallDataModel> Walls;

    @SerializedName("fences")
    public List<FenceDataModel> Fences;

    @SerializedName("cubicles")
    public List<CubicleDataModel> Cubicles;

    @SerializedName("feedareas")
    public List<FeedAreaDataModel> FeedAreas;

    @SerializedName("robots")
    public List<RobotDataModel> Robots;

    /**
     * A feed area is a corner point with a width, height, rotation and flip flag. Its height is
     * named Height here and Length in MapDataModel's feed area.
     */
    public class FeedAreaDataModel {

        @SerializedName("corner")
        public int[] Corner;

        @SerializedName("width")
        public int Width;

        @SerializedName("height")
        public int Height;

        @SerializedName("rotateangle")
        public int RotateAngle;

        @SerializedName("isflipped")
        public Boolean IsFlipped;
    }

    public class DimensionsDataModel {

        @SerializedName("width")
        public int Width;

        @SerializedName("height")
        public int Height;
    }

    /**
     * A row of cubicles runs between a start and an end point. It carries the cubicle count and
     * orientation flags.
     */
    public class CubicleDataModel {

        @SerializedName("start")
        public int[] Start;

        @SerializedName("end")
        public int[] End;

        @SerializedName("ishorizontal")
        public Boolean IsHorizontal;

        @SerializedName("isdouble")
        public Boolean IsDouble;

        @SerializedName("isflipped")
        public Boolean IsFlipped;

        @SerializedName("numberofcubicles")
        public int NumberOfCubicles;
    }

    public class FenceDataModel {

        @SerializedName("start")
        public int[] Start;

        @SerializedName("end")
        public int[] End;
    }

    /**
     * A robot has an LDN number and a corner. The optional second corner stays null when "corner2"
     * is missing.
     */
    public class RobotDataModel {

        @SerializedName("ldnnumber")
        public String LdnNumber;

        @SerializedName("corner")
        public int[] Corner;

        @SerializedName("corner2")
        public int[] Corner2;

        @SerializedName("rotateangle")
        public int RotateAngle;

        @SerializedName("isflipped")
        public Boolean IsFlipped;
    }

    public class WallDataModel {

        @SerializedName("start")
        public int[] Start;

        @SerializedName("end")
        public int[] End;
    }

}
