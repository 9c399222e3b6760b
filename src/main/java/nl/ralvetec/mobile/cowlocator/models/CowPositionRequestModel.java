/*
 * Holds the JSON body asking for one animal's position, with its fast-search and LED flags.
 * AnimalListModel.toCowPositionRequestModel builds it.
 */
package nl.ralvetec.mobile.cowlocator.models;

import com.google.gson.annotations.SerializedName;

import eu.triodor.models.BaseModel;

public class CowPositionRequestModel extends BaseModel {

    private static final long serialVersionUID = 2116764764839437403L;

    /**
     * Boxed, but the constructor always fills it, so it is never null after construction.
     */
    @SerializedName("aniid")
    public Integer AnimalId;

    @SerializedName("fastsearch")
    public boolean FastSearch;

    @SerializedName("ledon")
    public boolean LedOn;

    public CowPositionRequestModel(int animalId, boolean fastSearch, boolean ledOn) {
        AnimalId = animalId;
        FastSearch = fastSearch;
        LedOn = ledOn;
    }

}
