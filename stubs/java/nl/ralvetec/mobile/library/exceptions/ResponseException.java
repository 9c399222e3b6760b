/*
 * Stand-in for the exception of the library the app was built on, which can't be had: the server
 * answered with an error.
 */
package nl.ralvetec.mobile.library.exceptions;

public class ResponseException extends Exception {

    private static final long serialVersionUID = 1L;

    public ResponseException(String message) {
        super(message);
    }
}
