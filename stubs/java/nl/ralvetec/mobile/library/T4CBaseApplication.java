/*
 * Stand-in for the suite's base Application of the library the app was built on, which can't be
 * had. Sign-in is not rebuilt: the signed-in user is the one kept in the app's settings, where the
 * start and the tests put it. Analytics is not rebuilt: tracking only logs.
 */
package nl.ralvetec.mobile.library;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import eu.triodor.log.LogHelper;

import nl.ralvetec.mobile.library.models.UserModel;

public class T4CBaseApplication extends Application {

    /** Setting holding the signed-in user's id; nobody is signed in without it. */
    public static final String KEY_USER_ID = "USER_ID";
    public static final String KEY_USER_DATE_TIME_FORMAT = "USER_DATE_TIME_FORMAT";

    private static T4CBaseApplication sInstance;

    private String mAppIdentifier;
    private Class<?> mHomeActivityClass;

    public static T4CBaseApplication getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
    }

    public UserModel getAuthenticatedUser() {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        if (!settings.contains(KEY_USER_ID)) {
            return null;
        }
        UserModel user = new UserModel();
        user.UserId = settings.getInt(KEY_USER_ID, 0);
        user.Country.DateTimeFormat = settings.getString(KEY_USER_DATE_TIME_FORMAT, "dd-MM-yyyy HH:mm");
        return user;
    }

    public void setAppIdentifier(String appIdentifier) {
        mAppIdentifier = appIdentifier;
    }

    /** The screen that the suite's app menu goes back to. */
    public void setHomeActivityClass(Class<?> homeActivityClass) {
        mHomeActivityClass = homeActivityClass;
    }

    public void trackApp(String name) {
        LogHelper.i("track app " + name + " (" + mAppIdentifier + ", home " + mHomeActivityClass + ")");
    }

    public void trackScreenView(String screen) {
        LogHelper.i("track screen " + screen);
    }

    public void trackEvent(String category, String action, int value) {
        LogHelper.i("track event " + category + "/" + action + " " + value);
    }
}
