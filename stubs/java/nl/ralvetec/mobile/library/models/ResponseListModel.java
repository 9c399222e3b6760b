/*
 * Stand-in for the server answer of the library the app was built on, which can't be had: the
 * envelope around a list of models.
 */
package nl.ralvetec.mobile.library.models;

import java.util.List;

public class ResponseListModel<T> extends ResponseModel<List<T>> {
}
