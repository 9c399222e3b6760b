package nl.ralvetec.mobile.cowlocator.data;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import nl.ralvetec.mobile.cowlocator.models.AnimalListModel;
import nl.ralvetec.mobile.cowlocator.models.CowPositionDataModel;
import nl.ralvetec.mobile.cowlocator.models.UserPositionDataModel;

/**
 * The Class Caching is responsible for saving cow locator related information in order to increase application
 * performance.
 */
public class Caching {

	/**********
	 * MEMBERS
	 **********/

	/** List of animals */
	private static List<AnimalListModel> mAnimalList;

	/** The list of selected animals. */
	private static List<AnimalListModel> mSelectedAnimalList;

	/**
	 * list of cow positions for each animal, the list will be located using the animals id which will be used as the
	 * key to the SparseArray
	 */
	private static SparseArray<List<CowPositionDataModel>> mCowPositionList;

	/**
	 * List of user positions for the gps receiver per selected cow which will be located using the animals id which will
	 * be used as the key to the SparseArray
	 */
	private static SparseArray<List<UserPositionDataModel>> mUserPositionList;

	/*********
	 * GETTERS
	 *********/

	/**
	 * Gets the list of animals.
	 *
	 * @return a list of AnimalListModel items (List<AnimalListModel>)
	 */
	public static List<AnimalListModel> getAnimalList() {
		// Created lazily, so callers never get null. The live list is returned, so changes made by
		// callers change the cache.
		if (mAnimalList == null) {
			mAnimalList = new ArrayList<AnimalListModel>();
		}
		return mAnimalList;
	}

	/**
	 * Gets the list of selected animals.
	 *
	 * @return a list of AnimalListModel items (List<AnimalListModel>)
	 */
	public static List<AnimalListModel> getSelectedAnimalList() {
		if (mSelectedAnimalList == null) {
			mSelectedAnimalList = new ArrayList<AnimalListModel>();
		}
		return mSelectedAnimalList;
	}

	/**
	 * Gets the cow position list.
	 *
	 * @return list of position models for each cow. (SparseArray<List<CowPositionDataModel>>)
	 */
	public static SparseArray<List<CowPositionDataModel>> getCowPositionList() {
		if (mCowPositionList == null) {
			mCowPositionList = new SparseArray<List<CowPositionDataModel>>();
		}
		return mCowPositionList;
	}

	/**
	 * Gets the user position list.
	 *
	 * @return list of position models for the user gps for each selected cow (SparseArray<List<UserPositionDataModel>>
	 *         ).
	 */
	public static SparseArray<List<UserPositionDataModel>> getUserPositionList() {
		if (mUserPositionList == null) {
			mUserPositionList = new SparseArray<List<UserPositionDataModel>>();
		}
		return mUserPositionList;
	}

	/*********
	 * SETTERS
	 *********/

	/**
	 * Sets the animal list.
	 *
	 * @param animalList
	 *            the new animal list
	 */
	public static void setAnimalList(List<AnimalListModel> animalList) {
		// The existing instance is refilled rather than replaced, so references already handed out
		// see the new contents. A null animalList makes addAll throw NullPointerException.
		if (mAnimalList == null) {
			mAnimalList = new ArrayList<AnimalListModel>();
		} else {
			mAnimalList.clear();
		}

		mAnimalList.addAll(animalList);
	}

	/**
	 * Sets the selected animal list.
	 *
	 * @param selectedAnimalList
	 *            the new selected animal list
	 */
	public static void setSelectedAnimalList(List<AnimalListModel> selectedAnimalList) {
		// This also creates the list when it is null, so mSelectedAnimalList is non-null before
		// addAll.
		clearSelectedAnimalList();
		mSelectedAnimalList.addAll(selectedAnimalList);
	}

	/**
	 * Adds the cow position.
	 *
	 * @param position
	 *            the position
	 * @return true, if successful
	 */
	public static boolean addCowPosition(CowPositionDataModel position) {

		// A position is stored only when its Id matches a currently selected animal. Positions for
		// other cows are dropped, and the method returns false.
		boolean existing = false;
		for (AnimalListModel animal : getSelectedAnimalList()) {
			if (position.Id == animal.Id) {
				existing = true;
				break;
			}
		}

		if (existing) {
			// A negative index means this animal Id has no list yet, so the first position creates
			// it.
			if (getCowPositionList().indexOfKey(position.Id) < 0) {
				List<CowPositionDataModel> aPositionList = new ArrayList<CowPositionDataModel>();
				aPositionList.add(position);

				getCowPositionList().put(position.Id, aPositionList);
			} else {
				// Positions are appended without checking for duplicates.
				getCowPositionList().get(position.Id).add(position);
			}
		}

		return existing;
	}

	/**
	 * Adds the user position.
	 *
	 * @param position
	 *            the position
	 */
	public static void addUserPosition(UserPositionDataModel position) {
		// Unlike addCowPosition, this stores positions for any Id without checking the selected
		// animals.
		if (getUserPositionList().indexOfKey(position.Id) < 0) {
			List<UserPositionDataModel> aPositionList = new ArrayList<UserPositionDataModel>();
			aPositionList.add(position);

			getUserPositionList().put(position.Id, aPositionList);
		} else {
			getUserPositionList().get(position.Id).add(position);
		}
	}

	/***************
	 * CLEAR METHODS
	 ***************/
	/**
	 * Removes the cow positions for a cow with a given id.
	 *
	 * @param id
	 *            the id
	 */
	public static void removeCowPositions(int id) {
		// SparseArray.remove does nothing when the key is absent.
		getCowPositionList().remove(id);
	}

	/**
	 * Removes the user positions for the selected cow with a given id.
	 *
	 * @param id
	 *            the id
	 */
	public static void removeUserPositions(int id) {
		getUserPositionList().remove(id);
	}

	/**
	 * Clears the selected animal list.
	 */
	public static void clearSelectedAnimalList() {
		if (mSelectedAnimalList == null) {
			mSelectedAnimalList = new ArrayList<AnimalListModel>();
		} else {
			mSelectedAnimalList.clear();
		}
	}

	/**
	 * Clears the cow position list.
	 */
	public static void clearCowPositionList() {
		// The array is emptied but not created here; the getter creates it on the next access.
		if (mCowPositionList != null) {
			mCowPositionList.clear();
		}
	}

	/**
	 * Clears the user position list.
	 */
	public static void clearUserPositionList() {
		if (mUserPositionList != null) {
			mUserPositionList.clear();
		}
	}

	/**
	 * Delete all cached cowlocator items
	 */
	public static void clear() {
		// Everything is emptied in place, so lists held by callers become empty too instead of
		// keeping stale data.
		if (mAnimalList != null) {
			mAnimalList.clear();
		}

		if (mSelectedAnimalList != null) {
			mSelectedAnimalList.clear();
		}

		if (mCowPositionList != null) {
			mCowPositionList.clear();
		}

		if (mUserPositionList != null) {
			mUserPositionList.clear();
		}
	}
}
