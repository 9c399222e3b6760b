/*
 * A cow's position, with the same fields as BasePositionDataModel.
 */
package nl.ralvetec.mobile.cowlocator.models;

public class CowPositionDataModel extends BasePositionDataModel {

    private static final long serialVersionUID = -7019983551906352608L;
}
