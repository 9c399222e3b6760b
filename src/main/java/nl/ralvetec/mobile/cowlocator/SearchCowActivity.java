/*
 * Lets the user tick animals from a list loaded in the background, filter that list by user
 * number, and hand the ticked animals back through Caching. onCreateEx sets the layout, looks up
 * the views, builds the top bar, attaches listeners and then starts GetAnimalListAsyncTask. That
 * task stores the fetched list in Caching, re-ticks animals already in Caching's selected list and
 * binds the full list view. Typing swaps the full list for a filtered one and clearing the text
 * swaps it back. The add button gathers every ticked animal into Caching and finishes with
 * RESULT_OK, while cancel finishes with RESULT_CANCELED.
 */
package nl.ralvetec.mobile.cowlocator;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import eu.triodor.components.listview.CustomListViewComponent;

import java.util.ArrayList;
import java.util.List;

import nl.ralvetec.mobile.cowlocator.adapters.SearchCowAdapter;
import nl.ralvetec.mobile.cowlocator.data.Caching;
import nl.ralvetec.mobile.cowlocator.data.CowLocatorData;
import nl.ralvetec.mobile.cowlocator.models.AnimalListModel;
import nl.ralvetec.mobile.library.T4CBaseApplication;
import nl.ralvetec.mobile.library.activity.BaseActivity;

public class SearchCowActivity extends BaseActivity
{
	ViewHolder mViewHolder;
	ViewData mViewData;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onCreateEx(Bundle savedInstanceState) {
		setContentView(R.layout.activity_search_cow);

		DontHideKeyboard = true;

		initializeViewHolder();

		initializeViewData();

		// Must run before initializeListeners, which attaches click handlers to the two top-bar
		// buttons created here.
		initializeTopBar();

		initializeListeners();

		// Started last because onPostExecute binds the result to AllAnimalsListView, so the view
		// holder must already be filled.
		new GetAnimalListAsyncTask().execute();
	}

	private void initializeViewHolder()
	{
		// An existing holder is kept, but every view reference is looked up again on each call.
		if (mViewHolder == null) {
			mViewHolder = new ViewHolder();
		}

		mViewHolder.SearchEditText = (EditText)findViewById(R.id.search_box);
		mViewHolder.ClearButton = (ImageButton)findViewById(R.id.search_box_clear_button);
		mViewHolder.CancelButton = ((Button)findViewById(R.id.search_box_cancel));
		mViewHolder.CancelButton.setText(R.string.CowLocator_cancel);
		mViewHolder.AllAnimalsListView = ((CustomListViewComponent) findViewById(R.id.listview));
		// Both list views take their date format from the authenticated user's country.
		mViewHolder.AllAnimalsListView.setDateFormat(T4CBaseApplication.getInstance().getAuthenticatedUser().Country.DateTimeFormat);
		mViewHolder.FilteredAnimalsListView = ((CustomListViewComponent) findViewById(R.id.listview_filter));
		mViewHolder.FilteredAnimalsListView.setDateFormat(T4CBaseApplication.getInstance().getAuthenticatedUser().Country.DateTimeFormat);
	}

	private void initializeViewData()
	{
		if (mViewData == null) {
			mViewData = new ViewData();
		}

		// The filter list always starts empty here, even when ViewData already existed.
		mViewData.FilterAnimalList = new ArrayList<AnimalListModel>();
	}

	private void initializeTopBar()
	{
		getNavigationBar().getTitle().setText(R.string.CowLocator_search);
		mViewHolder.TopBarLeftButton = addLeftButtonToNavigationBar(R.string.CowLocator_cancel);
		mViewHolder.TopBarRightButton = addRightButtonToNavigationBar(R.string.CowLocator_add);
	}

	private void initializeListeners()
	{
		mViewHolder.TopBarLeftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				setResult(RESULT_CANCELED);
				finish();
			}
		});

		mViewHolder.TopBarRightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				List<AnimalListModel> selectedAnimalList = new ArrayList<AnimalListModel>();

				// Selection is read from the cached full list, not the filtered one. Filter
				// results hold the same model objects, so a tick made in either view is counted.
				for (AnimalListModel item : Caching.getAnimalList()) {
					if (item.isSelected()) {
						selectedAnimalList.add(item);
					}
				}

				// When nothing is ticked, an empty list is still stored and the result is still
				// RESULT_OK.
				Caching.setSelectedAnimalList(selectedAnimalList);
				setResult(RESULT_OK);
				finish();
			}
		});

		mViewHolder.ClearButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				// An empty text fires afterTextChanged's empty branch, which hides this button and
				// brings back the full list.
				mViewHolder.SearchEditText.setText("");
			}
		});

		mViewHolder.CancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				mViewHolder.CancelButton.setVisibility(View.GONE);

				// Clearing the text here also runs the empty-text branch of the watcher before the
				// lines below.
				mViewHolder.SearchEditText.setText("");
				mViewHolder.SearchEditText.clearFocus();

				mViewHolder.AllAnimalsListView.setVisibility(View.VISIBLE);
				mViewHolder.FilteredAnimalsListView.setVisibility(View.GONE);

				// The filtered list view gets a fresh empty adapter, then the soft keyboard is
				// hidden.
				mViewData.FilterAnimalList.clear();
				mViewHolder.FilteredAnimalsListView.setAdapter(new SearchCowAdapter(SearchCowActivity.this, mViewData.FilterAnimalList));

				((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(mViewHolder.SearchEditText.getWindowToken(), 0);
			}
		});

		mViewHolder.SearchEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus)
			{
				if (hasFocus) {
					mViewHolder.CancelButton.setVisibility(View.VISIBLE);

					// Puts the cursor after any text already in the box.
					mViewHolder.SearchEditText.setSelection(mViewHolder.SearchEditText.getText().length());
				}
			}
		});

		mViewHolder.SearchEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) { }

			@Override
			public void onTextChanged(CharSequence charSequence, int start, int before, int count) { }

			@Override
			public void afterTextChanged(Editable editable)
			{
				// Filters with a substring match on the user number as text. For example, typing
				// 12 keeps animals numbered 12, 112 and 1203.
				if (editable.length() > 0) {
					mViewHolder.ClearButton.setVisibility(View.VISIBLE);

					// Cleared on every change, so the results reflect only the current text and
					// are rebuilt from the whole cached list on each keystroke.
					mViewData.FilterAnimalList.clear();

					for (AnimalListModel animalListModel : Caching.getAnimalList()) {
						if(String.valueOf(animalListModel.UserNumber).contains(editable)) {
							mViewData.FilterAnimalList.add(animalListModel);
						}
					}

					mViewHolder.AllAnimalsListView.setVisibility(View.GONE);
					mViewHolder.FilteredAnimalsListView.setVisibility(View.VISIBLE);

					mViewHolder.FilteredAnimalsListView.setAdapter(new SearchCowAdapter(SearchCowActivity.this, mViewData.FilterAnimalList));
				} else {
					mViewHolder.ClearButton.setVisibility(View.GONE);

					// A new list is used here rather than clearing the old one, so the previous
					// filtered adapter keeps its own list.
					mViewData.FilterAnimalList = new ArrayList<AnimalListModel>();

					mViewHolder.AllAnimalsListView.setVisibility(View.VISIBLE);
					// Redraws the full list's rows so that ticks changed in the filtered results
					// appear there.
					mViewHolder.AllAnimalsListView.invalidateViews();
					mViewHolder.FilteredAnimalsListView.setVisibility(View.GONE);

					mViewHolder.FilteredAnimalsListView.setAdapter(new SearchCowAdapter(SearchCowActivity.this, mViewData.FilterAnimalList));
				}
			}
		});
		
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);

		// A width of 0 means the cancel button has not been measured yet. On the first window
		// focus with a non-zero width, that width is stored and the button is hidden, so later
		// focus changes leave it alone.
		if (hasFocus && mViewData.SearchButtonWidth == 0) {
			mViewData.SearchButtonWidth = mViewHolder.CancelButton.getMeasuredWidth();
			mViewHolder.CancelButton.setVisibility(View.GONE);
		}
	}

	@Override
	public void onAttachedToWindow()
	{
		super.onAttachedToWindow();

		Window window = getWindow();
		window.setFormat(PixelFormat.RGBA_8888);
	}
	
	/**
	 * Failures in doInBackground are kept in the inherited Exception field and null is returned.
	 * onPostExecute then does nothing, and the full list stays unbound.
	 */
	public class GetAnimalListAsyncTask extends BaseAsyncTask<Void, Void, List<AnimalListModel>>
	{
		@Override
		protected List<AnimalListModel> doInBackground(Void... params)
		{
			try {
				return new CowLocatorData().getAnimalList();
			} catch (Exception e) {
				Exception = e;
				return null;
			}
		}

		@Override
		protected void onPostExecute(List<AnimalListModel> animals)
		{
			super.onPostExecute(animals);

			if (Exception == null) {
				// A null result is stored as an empty list, so later loops over
				// Caching.getAnimalList() have a list to walk.
				Caching.setAnimalList((animals == null) ? new ArrayList<AnimalListModel>() : animals);

				// Restores earlier ticks by matching Id against every previously selected animal.
				// This compares each cached animal with each selected one.
				for (AnimalListModel animal : Caching.getAnimalList()) {
					for (AnimalListModel selectedAnimal : Caching.getSelectedAnimalList()) {
						if (animal.Id == selectedAnimal.Id) {
							animal.setSelected(true);
						}
					}
				}

				SearchCowAdapter adapter = new SearchCowAdapter(SearchCowActivity.this, Caching.getAnimalList());

				mViewHolder.AllAnimalsListView.setAdapter(adapter);
			}
		}
	}

	/**
	 * View references are cached once in initializeViewHolder, and the listeners read them later.
	 */
	private static class ViewHolder
	{
		EditText SearchEditText;
		ImageButton ClearButton;
		Button CancelButton;
		CustomListViewComponent AllAnimalsListView;
		CustomListViewComponent FilteredAnimalsListView;

		Button TopBarLeftButton;
		Button TopBarRightButton;
	}

	/**
	 * SearchButtonWidth stays 0 until onWindowFocusChanged records the cancel button's measured
	 * width.
	 */
	private static class ViewData
	{
		List<AnimalListModel> FilterAnimalList;

		int SearchButtonWidth;
	}
}
