/*
 * The start. The app's host is Robolectric: it creates the Application and opens the launcher
 * Activity that the manifest names, as a phone would, against the stand-in server on a free
 * loopback port, with a signed-in user. Run by stubs/start.sh; prints what the first screen shows
 * and saves a screenshot of it to target/start.png.
 */
package nl.ralvetec.mobile.start;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import nl.ralvetec.mobile.library.T4CBaseApplication;
import nl.ralvetec.mobile.library.settings.T4CSettingsManager;
import nl.ralvetec.mobile.server.CowLocatorServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the server on the data file and writes the user id, the server address and the demo flag
 * (from the cowlocator.user and cowlocator.demo system properties) into the default preferences
 * before building the package's launch Activity. It idles the main looper until a visible list has
 * an adapter or 15 seconds pass, prints the visible texts and list rows, saves the drawn screen as
 * a PNG, and stops the server even on failure.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        CowLocatorServer server = new CowLocatorServer(new File("stubs/barn.json"));
        try {
            Application app = RuntimeEnvironment.getApplication();
            PreferenceManager.getDefaultSharedPreferences(app).edit()
                    .putInt(T4CBaseApplication.KEY_USER_ID, Integer.getInteger("cowlocator.user", 1))
                    .putString(T4CSettingsManager.KEY_IP_ADDRESS, server.getAddress())
                    .putBoolean(T4CSettingsManager.KEY_DEMO, Boolean.getBoolean("cowlocator.demo"))
                    .commit();
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Activity activity = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
            View screen = activity.getWindow().getDecorView();
            for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end && !loaded(screen); Thread.sleep(20)) {
                shadowOf(Looper.getMainLooper()).idle();
            }
            System.out.println("Server: " + server.getAddress() + ", demo " + Boolean.getBoolean("cowlocator.demo"));
            System.out.println("Screen: " + activity.getClass().getSimpleName());
            describe(screen, "  ");

            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            try (OutputStream out = new FileOutputStream("target/start.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: target/start.png");
        } finally {
            server.stop();
        }
    }

    /** Whether a list on the screen has its data. */
    private static boolean loaded(View view) {
        if (view instanceof ListView && view.getVisibility() == View.VISIBLE) {
            return ((ListView) view).getAdapter() != null;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (loaded(((ViewGroup) view).getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Prints the texts that the visible views show, and the rows of each list. */
    private static void describe(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).length() > 0) {
            System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ListView && ((ListView) view).getAdapter() != null) {
            ListView list = (ListView) view;
            System.out.println(indent + "List of " + list.getAdapter().getCount() + ":");
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                describe(list.getAdapter().getView(i, null, list), indent + "  ");
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                describe(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
