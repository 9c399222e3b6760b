/*
 * Holds the JSON body for a position request: a user id plus one CowPositionRequestModel for each
 * requested animal.
 */
package nl.ralvetec.mobile.cowlocator.models;

import com.google.gson.annotations.SerializedName;

import eu.triodor.models.BaseModel;

import java.util.List;

public class PositionRequestModel extends BaseModel {

    private static final long serialVersionUID = -4656178214411121645L;

    @SerializedName("userid")
	public Integer UserId;
	
	@SerializedName("animals")
	public List<CowPositionRequestModel> Animals;
}
