/*
 * The user's own position, with the same fields as BasePositionDataModel.
 */
package nl.ralvetec.mobile.cowlocator.models;

public class UserPositionDataModel extends BasePositionDataModel {

    private static final long serialVersionUID = 3448953433433437813L;
}
