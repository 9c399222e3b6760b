/*
 * Stand-in for the signed-in user of the library the app was built on, which can't be had: only
 * the members that the app reads.
 */
package nl.ralvetec.mobile.library.models;

public class UserModel {

    public int UserId;
    public CountryModel Country = new CountryModel();

    public static class CountryModel {
        public String DateTimeFormat;
    }
}
