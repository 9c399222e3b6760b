/*
 * Holds the JSON body naming a user id and the animal ids whose positions are to be removed.
 */
package nl.ralvetec.mobile.cowlocator.models;

import com.google.gson.annotations.SerializedName;

import eu.triodor.models.BaseModel;

public class PositionRemoveModel extends BaseModel {

    private static final long serialVersionUID = -4955283541094858800L;

    @SerializedName("userid")
	public Integer UserId;
	
	@SerializedName("aniid")
	public int[] AniIds;
}
