package nl.ralvetec.mobile.cowlocator.listeners;

import android.view.View;

import java.util.List;

import nl.ralvetec.mobile.cowlocator.adapters.SearchCowAdapter;
import nl.ralvetec.mobile.cowlocator.models.AnimalListModel;

/**
 * Click listener that toggles the selection of the clicked cow and applies the same selection to the matching
 * animals in the full list.
 */
public class OnCowSelected implements View.OnClickListener {

	/** The adapter. */
	SearchCowAdapter mAdapter;

	/** The full list */
	List<AnimalListModel> mList;

	/**
	 * Instantiates a new on cow selected.
	 *
	 * @param adapter
	 *            the adapter
	 * @param list
	 *            the list
	 */
	public OnCowSelected(SearchCowAdapter adapter, List<AnimalListModel> list) {
		mAdapter = adapter;
		mList = list;
	}

	/**
	 * On click event handler
	 */
	@Override
	public void onClick(View view) {
		// The clicked view's tag must be an AnimalListModel. Anything else throws
		// ClassCastException, and a missing tag throws NullPointerException.
		AnimalListModel aModel = (AnimalListModel) view.getTag();
		aModel.setSelected(!aModel.isSelected());

		// Entries are matched by Id, not by reference, so every entry in the full list with that
		// Id gets the new state.
		for (AnimalListModel animal : mList) {
			if (animal.Id == aModel.Id) {
				animal.setSelected(aModel.isSelected());
			}
		}
		// The refresh happens after both lists are updated, so the adapter redraws the final
		// state.
		mAdapter.notifyDataSetChanged();
	}
}
