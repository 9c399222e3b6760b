/*
 * Stand-in for the settings manager of the library the app was built on, which can't be had: the
 * demo switch and the server address, kept in the app's settings.
 */
package nl.ralvetec.mobile.library.settings;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import nl.ralvetec.mobile.library.T4CBaseApplication;

public class T4CSettingsManager {

    public static final String KEY_DEMO = "DEMO";
    /** The server address that _IPADDRESS_ stands for, such as http://127.0.0.1:8080. */
    public static final String KEY_IP_ADDRESS = "IP_ADDRESS";

    public static boolean isDemo() {
        return getSettings().getBoolean(KEY_DEMO, false);
    }

    public static String getIpAddress() {
        return getSettings().getString(KEY_IP_ADDRESS, "");
    }

    private static SharedPreferences getSettings() {
        return PreferenceManager.getDefaultSharedPreferences(T4CBaseApplication.getInstance());
    }
}
