/*
 * Holds a position response: the user's own position and a list of cow positions, both read from
 * JSON.
 */
package nl.ralvetec.mobile.cowlocator.models;

import com.google.gson.annotations.SerializedName;

import eu.triodor.models.BaseModel;

import java.util.List;

public class PositionDataModel extends BaseModel {

    private static final long serialVersionUID = -828677305627376530L;

    @SerializedName("user")
    public UserPositionDataModel UserPosition;
	
	/**
	 * Null when the "animals" key is missing.
	 */
	@SerializedName("animals")
	public List<CowPositionDataModel> CowPositions;
	
}
