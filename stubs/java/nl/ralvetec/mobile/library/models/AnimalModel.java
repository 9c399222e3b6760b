/*
 * Stand-in for the animal model of the library the app was built on, which can't be had: the
 * animal that apps of the suite hand each other.
 */
package nl.ralvetec.mobile.library.models;

import java.io.Serializable;

public class AnimalModel implements Serializable {

    private static final long serialVersionUID = 1L;

    public int Id;
    public int UserNumber;

    public AnimalModel(int id, int userNumber) {
        Id = id;
        UserNumber = userNumber;
    }
}
