/*
 * Stand-in for the base tab Activity of the library the app was built on, which can't be had: only
 * the members that the app calls. Each tab's content is an Activity, started by the
 * LocalActivityManager of the TabActivity.
 */
package nl.ralvetec.mobile.library.activity;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import java.io.Serializable;

public abstract class BaseTabActivity extends TabActivity implements Serializable {

    private static final long serialVersionUID = 1L;

    /** The starting intent's extras, never null. */
    protected transient Bundle Extras;
    protected transient AppMenuButton mAppMenuButton;

    private transient NavigationBar mNavigationBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        onCreateEx(savedInstanceState);
    }

    protected abstract void onCreateEx(Bundle savedInstanceState);

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(getNavigationBar().wrap(getLayoutInflater().inflate(layoutResID, null)));
    }

    public NavigationBar getNavigationBar() {
        if (mNavigationBar == null) {
            mNavigationBar = new NavigationBar(this);
        }
        return mNavigationBar;
    }

    public ImageButton addRightImageButtonToNavigationBar(int drawableId) {
        return getNavigationBar().addImageButton(drawableId);
    }

    public AppMenuButton addMenuButtonToNavigationBar(View content) {
        mAppMenuButton = getNavigationBar().addMenuButton(content);
        return mAppMenuButton;
    }

    /**
     * Starts the screen for a result; animation 1 slides it in, 0 shows it without a transition.
     */
    public void startAnimatedActivityForResult(Intent intent, int requestCode, int animation) {
        startActivityForResult(intent, requestCode);
        if (animation == 1) {
            overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.fade_out);
        }
    }

    public void addTab(String tag, String label, int iconId, Intent intent) {
        getTabHost().addTab(getTabHost().newTabSpec(tag).setIndicator(label, getResources().getDrawable(iconId)).setContent(intent));
    }

    /** The Activity running in the tab with that tag, or null. */
    public Activity getTabActivity(String tag) {
        return getLocalActivityManager().getActivity(tag);
    }

    /** Brings the screen back from the app menu on a tab change. */
    public void resumeTab() {
        if (mAppMenuButton != null) {
            mAppMenuButton.closeAppMenu();
        }
    }
}
