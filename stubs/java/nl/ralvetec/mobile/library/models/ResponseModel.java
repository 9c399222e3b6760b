/*
 * Stand-in for the server answer of the library the app was built on, which can't be had: the
 * envelope around one model.
 */
package nl.ralvetec.mobile.library.models;

import com.google.gson.annotations.SerializedName;

public class ResponseModel<T> {

    @SerializedName("success")
    public boolean Success;

    @SerializedName("message")
    public String Message;

    @SerializedName("data")
    public T Data;
}
