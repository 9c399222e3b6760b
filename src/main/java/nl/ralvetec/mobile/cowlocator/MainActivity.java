/*
 * Lets the user browse and search all animals, tick some, and open the map with that selection;
 * the selection travels through Caching, not through the intent. onCreateEx wires the views and
 * listeners, then starts GetAnimalListAsyncTask, which loads the full list in the background,
 * caches it, ticks the animals already in the cached selection and binds the list view. onResume
 * also accepts a selection from Extras, either as a JSON string or as a serialized list. That
 * selection replaces the cached one and opens the map under request code 101, so this activity
 * finishes when the map returns. Typing in the search box swaps the full list for a filtered list
 * matched on user number.
 */
package nl.ralvetec.mobile.cowlocator;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import eu.triodor.components.listview.CustomListViewComponent;
import eu.triodor.log.LogHelper;

import java.util.ArrayList;
import java.util.List;

import nl.ralvetec.mobile.cowlocator.adapters.SearchCowAdapter;
import nl.ralvetec.mobile.cowlocator.data.Caching;
import nl.ralvetec.mobile.cowlocator.data.CowLocatorData;
import nl.ralvetec.mobile.cowlocator.models.AnimalListModel;
import nl.ralvetec.mobile.library.T4CBaseApplication;
import nl.ralvetec.mobile.library.activity.BaseActivity;
import nl.ralvetec.mobile.library.models.AnimalModel;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends BaseActivity{

    /**
     * Holds the most recently created instance.
     */
    public static BaseActivity mainActivity;

    ViewHolder mViewHolder;
    ViewData   mViewData;

    /**
     * Only setAppExtras and hasAppExtras write and read this flag.
     */
    private boolean mHasAppExtras = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mainActivity = MainActivity.this;
    }

    @Override
    protected void onResume() {
        super.onResume();

        /////
        // Go to map when that is requested
        /////
        if (Extras.containsKey("assistant_cowlocator")) {
            // Set selected animal list
            Caching.clearSelectedAnimalList();

            // The cached selection was cleared just above, so a parse failure leaves it empty
            // rather than stale.
            List<AnimalListModel> allAnimalList = new ArrayList<>();

            JSONArray receivedAnimals = null;
            // The extra is turned into a string and parsed as a JSON array. If that throws,
            // receivedAnimals stays null, the loop is skipped and an empty selection is cached.
            try {
                receivedAnimals = new JSONArray(Extras.get("assistant_cowlocator").toString());
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (receivedAnimals != null) {
                for (int i = 0; i < receivedAnimals.length(); i++) {
                    // Each element is parsed on its own, so an element missing a key or holding
                    // non-numeric text is skipped while the rest are kept. For example, an element
                    // with animalId "12" and userNumber "345" becomes AnimalListModel(12, 345).
                    try {
                        JSONObject animal = new JSONObject(receivedAnimals.get(i).toString());
                        allAnimalList.add(new AnimalListModel(Integer.parseInt(animal.getString("animalId")), Integer.parseInt(animal.getString("userNumber"))));
                        LogHelper.e("DBG", "assistant : " + animal.getString("animalId") + " -> " + animal.getString("userNumber"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // MapActivity reads the selection from Caching, not from the intent.
            Caching.setSelectedAnimalList(allAnimalList);

            Intent mapActivity = new Intent(MainActivity.this, MapActivity.class);
            // Request code 101 makes onActivityResult finish this activity when the map returns,
            // so the list is not shown afterwards.
            startActivityForResult(mapActivity, 101);
        }

        /////
        // Fill caching with animals (APP_EXTRA_ANIMAL_LIST is null when opened manually)
        /////
        if (Extras.containsKey("APP_EXTRA_ANIMAL_LIST")) {
            // mAppMenuButton is set in initializeTopBar, so the null check covers a resume before
            // it is set.
            if (mAppMenuButton != null) {
                mAppMenuButton.closeAppMenu();
            }

            // Set selected animal list
            Caching.clearSelectedAnimalList();

            List<AnimalListModel> allAnimalList = new ArrayList<>();
            // The value under this key must be a non-null ArrayList of AnimalModel; the loop below
            // iterates it directly.
            ArrayList<AnimalModel> animalList = (ArrayList<AnimalModel>) Extras.getSerializable("APP_EXTRA_ANIMAL_LIST");
            for (AnimalModel am : animalList) {
                // Only Id and UserNumber are carried into the selection.
                allAnimalList.add(new AnimalListModel(am.Id, am.UserNumber));
            }
            Caching.setSelectedAnimalList(allAnimalList);

            Intent mapActivity = new Intent(MainActivity.this, MapActivity.class);
            startActivityForResult(mapActivity, 101);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only 101, the code used for a selection handed in through extras, finishes this screen;
        // the map opened by btnOpenMap uses 102 and returns to the list.
        if (requestCode == 101) {
            finish();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreateEx(Bundle savedInstanceState) {
        setContentView(R.layout.activity_main);

        DontHideKeyboard = true;

        initializeViewHolder();
        initializeViewData();
        initializeTopBar();
        initializeListeners();

        // Initial load; the clear button reruns the same task.
        GetAnimalListAsyncTask task = new GetAnimalListAsyncTask();
        task.execute();
    }

    /**
     * Loads the full animal list, with a progress indicator shown before the load and hidden after
     * it. Errors are kept in the inherited Exception field, not thrown, so the UI-thread step can
     * check them.
     */
    public class GetAnimalListAsyncTask extends BaseAsyncTask<Void, Void, List<AnimalListModel>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress();
        }

        @Override
        protected List<AnimalListModel> doInBackground(Void... params) {
            try {
                CowLocatorData ws = new CowLocatorData();
                return ws.getAnimalList();
            } catch (Exception e) {
                // Storing the error here lets onPostExecute skip all caching and binding, so the
                // list view keeps whatever adapter it had.
                Exception = e;
            }
            return null;
        }

        @Override
        protected void onPostExecute(List<AnimalListModel> result) {
            super.onPostExecute(result);
            hideProgress();

            if (Exception == null) {
                if (result == null) {
                    // A null result is turned into an empty list, so Caching and the adapter never
                    // receive null.
                    result = new ArrayList<>();
                }

                // This cached full list is what the search filter and btnOpenMap read later.
                Caching.setAnimalList(result);

                // Ticks each loaded animal whose Id matches any selected Id. For example, with a
                // selection of {5, 9} and loaded ids 3, 5 and 9, animals 5 and 9 are ticked. The
                // loop only sets flags to true, so after the clear button empties the selection it
                // ticks nothing.
                for (AnimalListModel alm : Caching.getAnimalList()) {
                    for (AnimalListModel selected : Caching.getSelectedAnimalList()) {
                        if (alm.Id==selected.Id) alm.setSelected(true);
                    }
                }

                // btnOpenMap later collects ticked animals from Caching.getAnimalList().
                SearchCowAdapter ccAdapter = new SearchCowAdapter(MainActivity.this, Caching.getAnimalList());
                mViewHolder.AllAnimalsListView.setAdapter(ccAdapter);
            }
        }
    }

    private void initializeViewHolder() {
        if (mViewHolder == null) {
            mViewHolder = new ViewHolder();
        }

        mViewHolder.SearchEditText = (EditText) findViewById(R.id.search_box);
        mViewHolder.ClearButton = (ImageButton) findViewById(R.id.search_box_clear_button);
        mViewHolder.CancelButton = (Button) findViewById(R.id.search_box_cancel);
        mViewHolder.CancelButton.setText(R.string.CowLocator_cancel);

        mViewHolder.btnClearList = (Button) findViewById(R.id.btnClearList);
        mViewHolder.btnOpenMap = (Button) findViewById(R.id.btnOpenMap);

        mViewHolder.AllAnimalsListView = (CustomListViewComponent) findViewById(R.id.listview);
        // Both list views use the authenticated user's country date format, so a signed-in user
        // with a country is required.
        mViewHolder.AllAnimalsListView.setDateFormat(T4CBaseApplication.getInstance().getAuthenticatedUser().Country.DateTimeFormat);
        mViewHolder.FilteredAnimalsListView = (CustomListViewComponent) findViewById(R.id.listview_filter);
        mViewHolder.FilteredAnimalsListView.setDateFormat(T4CBaseApplication.getInstance().getAuthenticatedUser().Country.DateTimeFormat);
    }

    private void initializeViewData() {
        if (mViewData == null) {
            mViewData = new ViewData();
        }

        // The filter list is replaced each time initializeViewData runs, so no earlier matches
        // survive.
        mViewData.FilterAnimalList = new ArrayList<>();
    }

    private void initializeTopBar() {
        getNavigationBar().getTitle().setText(R.string.CowLocator_animalList);

        // The menu button is kept so onResume can close its menu before opening the map.
        mAppMenuButton = addMenuButtonToNavigationBar(findViewById(R.id.main_activity_container));
    }


    private void initializeListeners() {

        mViewHolder.btnClearList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Emptying the selection before the reload means the new list is bound with no
                // animal ticked.
                Caching.clearSelectedAnimalList();

                GetAnimalListAsyncTask task = new GetAnimalListAsyncTask();
                task.execute();
            }
        });

        mViewHolder.btnOpenMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds the new selection from the ticked flags on the full cached list and
                // replaces the old selection rather than merging with it. For example, with
                // animals 3 and 9 ticked, the selection becomes [3, 9].
                List<AnimalListModel> newSelection = new ArrayList<>();

                for (AnimalListModel alm : Caching.getAnimalList()) {
                    if (alm.isSelected()) {
                        newSelection.add(alm);
                    }
                }

                Caching.setSelectedAnimalList(newSelection);

                Intent mapActivity = new Intent(MainActivity.this, MapActivity.class);
                // onActivityResult ignores code 102, so this screen stays open when the map
                // returns.
                startActivityForResult(mapActivity, 102);
            }
        });


        mViewHolder.ClearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mViewHolder.SearchEditText.setText("");
            }
        });

        mViewHolder.CancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mViewHolder.CancelButton.setVisibility(View.GONE);
                // Setting empty text already runs the text watcher's empty branch, which shows the
                // full list and swaps in a new filter list. The lines below repeat that result.
                mViewHolder.SearchEditText.setText("");
                mViewHolder.SearchEditText.clearFocus();
                mViewHolder.AllAnimalsListView.setVisibility(View.VISIBLE);
                mViewHolder.FilteredAnimalsListView.setVisibility(View.GONE);
                // Clearing the list and binding a new adapter over it leaves the hidden filtered
                // view with no rows.
                mViewData.FilterAnimalList.clear();
                mViewHolder.FilteredAnimalsListView.setAdapter(new SearchCowAdapter(MainActivity.this, mViewData.FilterAnimalList));

                InputMethodManager inputManager = (InputMethodManager) MainActivity.this.getSystemService(INPUT_METHOD_SERVICE);
                // In touch mode clearFocus leaves no view with focus, so the keyboard is hidden
                // through the search box that held it, when the input service is available.
                if (inputManager != null) {
                    inputManager.hideSoftInputFromWindow(mViewHolder.SearchEditText.getWindowToken(), 0);
                }
            }
        });

        mViewHolder.SearchEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    mViewHolder.CancelButton.setVisibility(View.VISIBLE);
                    // On focus the cursor moves to the end of any existing text.
                    mViewHolder.SearchEditText.setSelection(mViewHolder.SearchEditText.getText().length());
                } else {
                    mViewHolder.CancelButton.setVisibility(View.GONE);
                }
            }
        });

        mViewHolder.SearchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any non-empty text filters by substring of the decimal user number. For example,
                // "12" matches 12, 312 and 1205.
                if (s.length() > 0) {
                    mViewHolder.ClearButton.setVisibility(View.VISIBLE);
                    // The matches are rebuilt from scratch on every edit by scanning the whole
                    // cached list, and a new adapter is bound each time.
                    mViewData.FilterAnimalList.clear();
                    for (AnimalListModel alm : Caching.getAnimalList()) {
                        if (String.valueOf(alm.UserNumber).contains(s)) {
                            mViewData.FilterAnimalList.add(alm);
                        }
                    }
                    mViewHolder.AllAnimalsListView.setVisibility(View.GONE);
                    mViewHolder.FilteredAnimalsListView.setVisibility(View.VISIBLE);
                    mViewHolder.FilteredAnimalsListView.setAdapter(new SearchCowAdapter(MainActivity.this, mViewData.FilterAnimalList));
                } else {
                    mViewHolder.ClearButton.setVisibility(View.GONE);
                    // When the text is empty, a fresh empty list replaces the filter list and the
                    // full list is shown, its rows rebuilt so ticks made in the search show.
                    mViewData.FilterAnimalList = new ArrayList<>();
                    mViewHolder.AllAnimalsListView.setVisibility(View.VISIBLE);
                    mViewHolder.AllAnimalsListView.invalidateViews();
                    mViewHolder.FilteredAnimalsListView.setVisibility(View.GONE);
                    mViewHolder.FilteredAnimalsListView.setAdapter(new SearchCowAdapter(MainActivity.this, mViewData.FilterAnimalList));
                }
            }
        });
    }

    public void setAppExtras(boolean hasAppExtras) {
        mHasAppExtras = hasAppExtras;
    }

    public boolean hasAppExtras() {
        return mHasAppExtras;
    }

    private static class ViewData {
        /**
         * Holds the animals matching the current search text. Note that the text watcher and the
         * cancel button replace or clear it.
         */
        List<AnimalListModel> FilterAnimalList;
        int                   SearchButtonWidth;
    }

    private static class ViewHolder {

        Button TopBarLeftButton;
        Button TopBarRightButton;
        EditText    SearchEditText;
        ImageButton ClearButton;
        Button      CancelButton;

        CustomListViewComponent AllAnimalsListView;
        CustomListViewComponent FilteredAnimalsListView;

        Button btnClearList;
        Button btnOpenMap;
    }
}
