/*
 * Tab screen with an animal list tab and a map tab, which share the selection through Caching.
 * onCreateEx clears the selection, builds the navigation bar and both tabs, and wires the
 * top-right button to an action sheet. Only then does it ask the list tab to load. The action
 * sheet either opens SearchCowActivity, whose OK result reloads the list tab, or clears the
 * selection and resets the map. onResume takes a serialized animal list from Extras once, makes it
 * the selection and switches to the map tab; finish clears the selection again.
 */
package nl.ralvetec.mobile.cowlocator;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TabHost;
import android.widget.TextView;

import eu.triodor.components.actionsheet.ActionSheetComponent;

import java.util.ArrayList;

import nl.ralvetec.mobile.cowlocator.constants.CowLocatorKeys;
import nl.ralvetec.mobile.cowlocator.data.Caching;
import nl.ralvetec.mobile.cowlocator.models.AnimalListModel;
import nl.ralvetec.mobile.cowlocator.task.EndPositionRequestTask;
import nl.ralvetec.mobile.library.activity.BaseTabActivity;
import nl.ralvetec.mobile.library.models.AnimalModel;

public class MainActivityOld extends BaseTabActivity {

    private static final long serialVersionUID = 2551296486475176818L;

    ViewHolder mViewHolder;
    private boolean mHasAppExtras = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onCreateEx(Bundle savedInstanceState) {
        setContentView(R.layout.activity_main_old);

        //clear list
        Caching.clearSelectedAnimalList();

        initializeViewHolder();
        initializeNavigationBar();
        initializeTabs();
        initializeListeners();
        initializeActionSheet();

        //Loads the animal list
        AnimalListActivity alActivity = (AnimalListActivity) getTabActivity("tab0");
        // The tab activity is looked up by id, so this must run after initializeTabs has added
        // tab0.
        alActivity.loadData();
    }

    @Override
    protected void onResume() {
        super.onResume();

        /////
        // Fill caching with animals (APP_EXTRA_ANIMAL_LIST is null when opened manually)
        /////
        if (Extras.containsKey("APP_EXTRA_ANIMAL_LIST")) {
            if (mAppMenuButton != null) {
                mAppMenuButton.closeAppMenu();
            }

            // Set selected animal list
            Caching.clearSelectedAnimalList();

            ArrayList<AnimalListModel> allAnimalList = new ArrayList<>();
            // The value under this key must be a non-null ArrayList of AnimalModel; only Id and
            // UserNumber are kept.
            ArrayList<AnimalModel> animalList = (ArrayList<AnimalModel>) Extras.getSerializable("APP_EXTRA_ANIMAL_LIST");
            for (AnimalModel am : animalList) {
                allAnimalList.add(new AnimalListModel(am.Id, am.UserNumber));
            }

            Caching.setSelectedAnimalList(allAnimalList);

            // Animals passed in as extras replace the selection once, so later resumes keep the
            // user's changes. DESTROY_ON_CLOSE is recorded in the extras, and the view switches to
            // the map tab.
            Extras.remove("APP_EXTRA_ANIMAL_LIST");
            Extras.putBoolean("DESTROY_ON_CLOSE", true);
            mHasAppExtras = true;
            // Index 1 is tab1, the map, because of the order in which the tabs were added.
            getTabHost().setCurrentTab(1);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        //If data has been returned and is of the search cow type
        if (resultCode == RESULT_OK && requestCode == CowLocatorKeys.RESULT_CODE_SEARCH_COW) {
            if (getTabActivity("tab0") != null) {
                AnimalListActivity alActivity = (AnimalListActivity) getTabActivity("tab0");
                alActivity.loadData();
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void finish() {
        // Clearing the selection on every finish keeps it from leaking into the next time the
        // screen opens.
        Caching.clearSelectedAnimalList();
        super.finish();
    }

    public void setAppExtras(boolean hasAppExtras) {
        mHasAppExtras = hasAppExtras;
    }

    public boolean hasAppExtras() {
        return mHasAppExtras;
    }

    private void initializeViewHolder() {
        if (mViewHolder == null) {
            mViewHolder = new ViewHolder();
        }
    }

    private void initializeNavigationBar() {
        mViewHolder.TopBarTitle = getNavigationBar().getTitle();
        mViewHolder.TopBarRightButton = addRightImageButtonToNavigationBar(R.drawable.arrow_button_selector);

        addMenuButtonToNavigationBar(getTabHost());
    }


    private void initializeTabs() {
        getTabHost().setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                // Either tab logs an event, sets the title and calls resumeTab.
                if (tabId.equals("tab0")) {
                    CowLocatorApplication.getInstance().trackEvent("Tabbar", "AnimalList", 0);
                    mViewHolder.TopBarTitle.setText(getString(R.string.CowLocator_animalList));
                    resumeTab();
                } else if (tabId.equals("tab1")) {
                    CowLocatorApplication.getInstance().trackEvent("Tabbar", "MapScreen", 0);
                    mViewHolder.TopBarTitle.setText(getString(R.string.CowLocator_map));
                    resumeTab();
                }
            }
        });

        addTab("tab0", getString(R.string.CowLocator_animalList), R.drawable.tab_animal_list_selector, new Intent(this, AnimalListActivity.class));
        addTab("tab1", getString(R.string.CowLocator_map), R.drawable.tab_map_selector, new Intent(this, MapActivity.class));

        // Starts on the list tab and sets its title directly, not through the listener.
        getTabHost().setCurrentTab(0);
        mViewHolder.TopBarTitle.setText(getString(R.string.CowLocator_animalList));
    }


    private void initializeListeners() {
        mViewHolder.TopBarRightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The action sheet is assigned in initializeActionSheet, which runs after this
                // listener is set; this works because the field is read only when the button is
                // clicked.
                mViewHolder.ActionSheet.show();
            }
        });
    }

    private void initializeActionSheet() {
        mViewHolder.ActionSheet = (ActionSheetComponent) findViewById(R.id.action_sheet);

        mViewHolder.ActionSheet.addButton(getString(R.string.CowLocator_addcows), new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent searchIntent = new Intent(MainActivityOld.this, SearchCowActivity.class);
                // The search request code is the one onActivityResult checks before reloading the
                // list tab.
                startAnimatedActivityForResult(searchIntent, CowLocatorKeys.RESULT_CODE_SEARCH_COW, 1);
            }
        });

        mViewHolder.ActionSheet.addButton(getString(R.string.CowLocator_clearList), new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                //deselect
                for (AnimalListModel alm : Caching.getAnimalList()) {
                    alm.setSelected(false);
                }
                //clear selected cows
                Caching.getSelectedAnimalList().clear();

                //Reset list
                AnimalListActivity alActivity = (AnimalListActivity) getTabActivity("tab0");
                alActivity.loadData();

                //Reset map
                EndPositionRequestTask endPosRequest = new EndPositionRequestTask();
                endPosRequest.execute();
            }
        });

        // Adds a cancel button labelled with the cancel string.
        mViewHolder.ActionSheet.addCancelButton(getString(R.string.CowLocator_cancel));
    }

    private static class ViewHolder {
        TextView                TopBarTitle;
        ImageButton             TopBarRightButton;
        ActionSheetComponent    ActionSheet;
    }
}
