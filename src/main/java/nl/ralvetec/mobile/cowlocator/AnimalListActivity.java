/*
 * Shows the cached list of selected animals in a list view. onCreateEx sets the layout and
 * prepares the holder and data objects. loadData must run after that, because it reads the list
 * view from the holder. Its first call builds an adapter over Caching's selected list, and later
 * calls only tell that adapter its data changed.
 */
package nl.ralvetec.mobile.cowlocator;

import android.os.Bundle;

import eu.triodor.components.listview.CustomListViewComponent;

import nl.ralvetec.mobile.cowlocator.adapters.AnimalListAdapter;
import nl.ralvetec.mobile.cowlocator.data.Caching;
import nl.ralvetec.mobile.library.T4CBaseApplication;
import nl.ralvetec.mobile.library.activity.BaseActivity;

public class AnimalListActivity extends BaseActivity {

    ViewHolder   mViewHolder;
    ViewData     mViewData;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CowLocatorApplication.getInstance().trackScreenView("AnimalList");
    }

    @Override
    protected void onCreateEx(Bundle savedInstanceState) {
        setContentView(R.layout.activity_animal_list);

        initializeViewHolder();
        initializeViewData();
    }

    public void loadData() {
        // Only the first call creates and attaches the adapter; later calls refresh the existing
        // one, so they show changes to the list it was built with and never pick up a different
        // list.
        if (mViewData.Adapter == null) {
            mViewData.Adapter = new AnimalListAdapter(this, mViewHolder.AnimalList, Caching.getSelectedAnimalList());
            mViewHolder.AnimalList.setAdapter(mViewData.Adapter);
        } else {
            mViewData.Adapter.notifyDataSetChanged();
        }
    }

    private void initializeViewHolder() {
        if (mViewHolder == null) {
            mViewHolder = new ViewHolder();
        }

        mViewHolder.AnimalList = (CustomListViewComponent) findViewById(R.id.listview);
        // Rows format dates with the authenticated user's country format, so a signed-in user with
        // a country is required here.
        mViewHolder.AnimalList.setDateFormat(T4CBaseApplication.getInstance().getAuthenticatedUser().Country.DateTimeFormat);
    }

    private void initializeViewData() {
        if (mViewData == null) {
            mViewData = new ViewData();
        }
    }

    private static class ViewData {
        AnimalListAdapter Adapter;
    }

    private static class ViewHolder {
        CustomListViewComponent AnimalList;
    }
}
