/*
 * Stand-in for the exception of the library the app was built on, which can't be had: a model
 * could not be turned into JSON.
 */
package eu.triodor.exceptions;

public class SerializationException extends Exception {

    private static final long serialVersionUID = 1L;

    public SerializationException() {
        super("The request could not be serialized");
    }
}
