/*
 * Stand-in for the model base class of the library the app was built on, which can't be had: only
 * the members that the app calls.
 */
package eu.triodor.models;

import com.google.gson.Gson;

import java.io.Serializable;

public class BaseModel implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The model as JSON, under the keys its fields name with @SerializedName.
     */
    public String toJson() {
        return new Gson().toJson(this);
    }
}
