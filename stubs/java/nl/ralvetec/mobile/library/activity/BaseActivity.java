/*
 * Stand-in for the base Activity of the library the app was built on, which can't be had: only the
 * members that the app calls.
 */
package nl.ralvetec.mobile.library.activity;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import nl.ralvetec.mobile.library.data.BaseData;

public abstract class BaseActivity extends Activity {

    /** The starting intent's extras, never null. */
    protected Bundle Extras;
    /** Leaves the keyboard as it is when the screen shows, instead of hiding it. */
    protected boolean DontHideKeyboard;
    protected AppMenuButton mAppMenuButton;

    private NavigationBar mNavigationBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        onCreateEx(savedInstanceState);
    }

    protected abstract void onCreateEx(Bundle savedInstanceState);

    @Override
    protected void onResume() {
        super.onResume();
        if (!DontHideKeyboard) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }
    }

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

    public Button addLeftButtonToNavigationBar(int textId) {
        return getNavigationBar().addButton(true, textId);
    }

    public Button addRightButtonToNavigationBar(int textId) {
        return getNavigationBar().addButton(false, textId);
    }

    public AppMenuButton addMenuButtonToNavigationBar(View content) {
        mAppMenuButton = getNavigationBar().addMenuButton(content);
        return mAppMenuButton;
    }

    public void showProgress() {
        getNavigationBar().setProgressVisible(true);
    }

    public void hideProgress() {
        getNavigationBar().setProgressVisible(false);
    }

    /**
     * A task that keeps its failure in Exception; after it ran, the failure is shown to the user.
     */
    public abstract class BaseAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

        protected Exception Exception;

        @Override
        protected void onPostExecute(Result result) {
            BaseData.CheckException(BaseActivity.this, Exception);
        }
    }
}
