/*
 * Holds one position record as parsed from JSON. It has user number, id, x, y and a state code.
 * The user and cow position types share it.
 */
package nl.ralvetec.mobile.cowlocator.models;

import com.google.gson.annotations.SerializedName;

import eu.triodor.models.BaseModel;

public class BasePositionDataModel extends BaseModel {

    private static final long serialVersionUID = 6468220099987176415L;

	/**
	 * The boxed Integer fields stay null when their key is absent from the JSON, while State falls
	 * back to 0.
	 */
	@SerializedName("aniusernumber")
	public Integer UserNumber;
	
	@SerializedName("id")
	public Integer Id;
	
	@SerializedName("x")
	public Integer X;
	
	@SerializedName("y")
	public Integer Y;
	
	@SerializedName("state")
	public int State;
}
