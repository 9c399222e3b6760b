package nl.ralvetec.mobile.cowlocator.data;

import com.google.gson.reflect.TypeToken;

import eu.triodor.exceptions.SerializationException;

import java.util.List;

import nl.ralvetec.mobile.cowlocator.constants.CowLocatorUrls;
import nl.ralvetec.mobile.cowlocator.models.AnimalListModel;
import nl.ralvetec.mobile.cowlocator.models.LocationDataModel;
import nl.ralvetec.mobile.cowlocator.models.PositionDataModel;
import nl.ralvetec.mobile.cowlocator.models.PositionRemoveModel;
import nl.ralvetec.mobile.cowlocator.models.PositionRequestModel;
import nl.ralvetec.mobile.library.data.BaseData;
import nl.ralvetec.mobile.library.models.ResponseListModel;
import nl.ralvetec.mobile.library.models.ResponseModel;

/**
 * The Class CowLocatorData. Responsible for retrieving remote information related to the CowLocator application
 */
public class CowLocatorData extends BaseData {

	/**
	 * Get a list of animals the user has access to.
	 *
	 * @return An instance of {@link List} containing the animal information
	 * @throws Exception
	 *             the exception (typically if server is not reachable)
	 */
	public List<AnimalListModel> getAnimalList() throws Exception {

		// The anonymous TypeToken subclass keeps the full generic type at runtime, which a plain
		// class literal loses to erasure. Gson needs that type to build the element models.
		return (List<AnimalListModel>) getModelList(CowLocatorUrls.COMMON_SERVICE_ANIMAL_LIST_URL,
		                new TypeToken<ResponseListModel<AnimalListModel>>() {
		                }.getType());
	}

	/**
	 * Get the cow location request object
	 *
	 * @return An instance of {@link LocationDataModel} containing the GPS location request object.
	 * @throws Exception
	 *             the exception (typically if server is not reachable)
	 */
	public LocationDataModel getLocationItems() throws Exception {

		return (LocationDataModel) getModel(CowLocatorUrls.COW_LOCATOR_COW_LOCATION_LIST_SERVICE_URL,
		                new TypeToken<ResponseModel<LocationDataModel>>() {
		                }.getType());
	}

	/**
	 * Register a cow position request model with the server
	 *
	 * @param locationCreateModel
	 *            the cow position request model
	 * @return An instance of {@link PositionDataModel} containing the TempId information which should be used for
	 *         further polling
	 * @throws Exception
	 *             the exception (typically if server is not reachable)
	 */
	public PositionDataModel createPositionRequest(PositionRequestModel locationCreateModel) throws Exception {

		// Any failure while building the JSON body is replaced by SerializationException, and the
		// original cause is not kept.
		String jsonParam = null;
		try {
			jsonParam = new String(locationCreateModel.toJson());
		} catch (Exception ex) {
			throw new SerializationException();
		}

		// The returned model carries the TempId that getPositionList and endPositionRequest rely
		// on.
		return (PositionDataModel) getModel(CowLocatorUrls.COW_LOCATOR_COW_POSITION_CREATE_SERVICE_URL, jsonParam,
		                new TypeToken<ResponseModel<PositionDataModel>>() {
		                }.getType());
	}

	/**
	 * Remove a previously registered cow position request from the server
	 *
	 * @param positionRemoveModel
	 *            the position remove model
	 * @throws Exception
	 *             the exception (typically if server is not reachable)
	 */
	public void removePositionRequest(PositionRemoveModel positionRemoveModel) throws Exception {
		String jsonParam;
		try {
			// Serialization failures surface as SerializationException before any request is sent.
			jsonParam = new String(positionRemoveModel.toJson());
		} catch (Exception ex) {
			throw new SerializationException();
		}

		post(CowLocatorUrls.COW_LOCATOR_COW_POSITION_REMOVE_SERVICE_URL, jsonParam);
	}

	/**
	 * Retrieve cow positions using a previous registered and valid cow position request
	 *
	 * @param cowPositionRequestModel
	 *            the cow position request model
	 * @return An instance of {@link PositionDataModel} containing the cow positions.
	 * @throws Exception
	 *             the exception (typically if server is not reachable)
	 */
	public PositionDataModel getPositionList(PositionRequestModel cowPositionRequestModel) throws Exception {
		String jsonParam;
		try {
			jsonParam = new String(cowPositionRequestModel.toJson());
		} catch (Exception ex) {
			throw new SerializationException();
		}

		// It takes the same request model type as createPositionRequest but posts it to the cow
		// list endpoint.
		return (PositionDataModel) getModel(CowLocatorUrls.COW_LOCATOR_COW_POSITION_LIST_SERVICE_URL, jsonParam,
		                new TypeToken<ResponseModel<PositionDataModel>>() {
		                }.getType());
	}

	/**
	 * Ends a previously registered valid cow position request
	 *
	 * @param tempId
	 *            the temp id
	 * @throws Exception
	 *             the exception (typically if server is not reachable)
	 */
	public void endPositionRequest(Integer tempId) throws Exception {
		// A null tempId is formatted as the text "null" in the path, for example
		// ".../cow/request/end/null".
		String url = String.format(CowLocatorUrls.COW_LOCATOR_COW_POSITION_END_REQUEST_SERVICE_URL, tempId);
		get(url);
	}
}
