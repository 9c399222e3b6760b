/*
 * Holds shared constants: an intent key and the request code used for the cow-search activity
 * result.
 */
package nl.ralvetec.mobile.cowlocator.constants;

public class CowLocatorKeys {

	/*******************
	 * INTENT CONSTANTS
	 *******************/

	public final static String ACTIVITY_CONTAINER = "ACTIVITY_CONTAINER";

	/*******************************
	 * ACTIVITY REQUEST RESULT KEYS
	 *******************************/
	public final static int RESULT_CODE_SEARCH_COW = 82678367;
}
