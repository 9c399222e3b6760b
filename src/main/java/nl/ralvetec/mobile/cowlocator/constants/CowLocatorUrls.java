/*
 * Builds the web service endpoint strings used by the cow locator data layer. Most cow locator
 * endpoints are concatenated onto the shared .svc base when the class loads, while the animal list
 * points at a separate common service path.
 */
package nl.ralvetec.mobile.cowlocator.constants;

public class CowLocatorUrls {

	private static final String COW_LOCATOR_SERVICE_URL = "_IPADDRESS_/cowlocator.service";
	private static final String COW_LOCATOR_SERVICE_SVC = "_IPADDRESS_/cowlocator.service/cowlocator.svc";
	private static final String COW_LOCATOR_COW_LOCATION_LIST_SERVICE_PATH = COW_LOCATOR_SERVICE_SVC + "/cowlocation";
	public static final String COW_LOCATOR_COW_LOCATION_LIST_SERVICE_URL = COW_LOCATOR_COW_LOCATION_LIST_SERVICE_PATH
	                + "/list";

	/**
	 * Create, remove and end share the /cow/request prefix, which is also exposed as
	 * COW_LOCATOR_SERVICE_COW_REQUEST_PATH.
	 */
	public static final String COW_LOCATOR_COW_POSITION_CREATE_SERVICE_URL = COW_LOCATOR_SERVICE_SVC
	                + "/cow/request/create";
	public static final String COW_LOCATOR_COW_POSITION_LIST_SERVICE_URL = COW_LOCATOR_SERVICE_SVC + "/cow/list";
	public static final String COW_LOCATOR_SERVICE_COW_PATH = COW_LOCATOR_SERVICE_SVC + "/cow";
	public static final String COW_LOCATOR_SERVICE_COW_REQUEST_PATH = COW_LOCATOR_SERVICE_SVC + "/cow/request";
	public static final String COW_LOCATOR_COW_POSITION_REMOVE_SERVICE_URL = COW_LOCATOR_SERVICE_SVC
	                + "/cow/request/remove";
	/**
	 * CowLocatorData.endPositionRequest fills the %s with the temp id through String.format,
	 * giving .../cow/request/end/<id>.
	 */
	public static final String COW_LOCATOR_COW_POSITION_END_REQUEST_SERVICE_URL = COW_LOCATOR_SERVICE_SVC
	                + "/cow/request/end/%s";

	public static final String COMMON_SERVICE_ANIMAL_LIST_URL = "_IPADDRESS_/common.service/user.svc/animals";
}
