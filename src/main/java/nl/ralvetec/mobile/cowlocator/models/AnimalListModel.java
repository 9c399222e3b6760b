/*
 * Holds one animal in a selectable list, with its id and user number as JSON fields and three
 * local flags: selected, fast search and LED. The flags decide what toCowPositionRequestModel puts
 * into a request for this animal's position.
 */
package nl.ralvetec.mobile.cowlocator.models;

import com.google.gson.annotations.SerializedName;

import eu.triodor.models.BaseModel;

public class AnimalListModel extends BaseModel {

    private static final long serialVersionUID = -8549232659207460577L;

    @SerializedName("id")
    public int Id;

    @SerializedName("un")
    public int UserNumber;

    private boolean mIsFastSearchActive = false;
    private boolean mIsLedOn = false;
    private boolean mIsSelected = false;

    public AnimalListModel() {

    }

    public AnimalListModel(int animalId, int userNumber) {
        Id = animalId;
        UserNumber = userNumber;
    }

    public boolean isFastSearchActive() {
        return mIsFastSearchActive;
    }

    public void setFastSearchActive(boolean fastSearchActive) {
        mIsFastSearchActive = fastSearchActive;
    }

    public boolean isLedOn() {
        return mIsLedOn;
    }

    public void setLedOn(boolean ledOn) {
        mIsLedOn = ledOn;
    }

    public boolean isSelected() {
        return mIsSelected;
    }

    public void setSelected(boolean selected) {
        mIsSelected = selected;

        // Clearing the selection also turns off fast search and the LED. A deselected animal
        // therefore never carries stale flags into its next request.
        if (!selected) {
            setFastSearchActive(false);
            setLedOn(false);
        }
    }

    public CowPositionRequestModel toCowPositionRequestModel() {
        // The request takes the flag values as they are at call time.
        return new CowPositionRequestModel(Id, isFastSearchActive(), isLedOn());
    }
}
