package nl.ralvetec.mobile.cowlocator;

import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import nl.ralvetec.mobile.cowlocator.data.Caching;
import nl.ralvetec.mobile.cowlocator.data.CowLocatorData;
import nl.ralvetec.mobile.cowlocator.models.PositionRequestModel;
import nl.ralvetec.mobile.library.T4CBaseApplication;
import nl.ralvetec.mobile.library.exceptions.ResponseException;
import nl.ralvetec.mobile.library.settings.T4CSettingsManager;
import nl.ralvetec.mobile.server.CowLocatorServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the stand-in server on a free loopback port and signs a user in, as the start does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {

    static final int USER_ID = 42;

    CowLocatorServer mServer;

    @Before
    public void startServer() throws Exception {
        mServer = new CowLocatorServer(new File("stubs/barn.json"));
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putInt(T4CBaseApplication.KEY_USER_ID, USER_ID)
                .putString(T4CSettingsManager.KEY_IP_ADDRESS, mServer.getAddress())
                .commit();
        Caching.clear();
    }

    /** Lets the background tasks still queued finish against the server before it stops. */
    @After
    public void stopServer() throws Exception {
        drain();
        mServer.stop();
    }

    /** Lets the background tasks queued so far finish, then runs what they posted. */
    static void drain() throws InterruptedException {
        CountDownLatch drained = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(drained::countDown);
        assertTrue(drained.await(30, TimeUnit.SECONDS));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Whether the server keeps a position request for the user. */
    static boolean hasRequest() {
        PositionRequestModel request = new PositionRequestModel();
        request.UserId = USER_ID;
        try {
            new CowLocatorData().getPositionList(request);
            return true;
        } catch (ResponseException e) {
            return false;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper until the condition holds, while background tasks and timers go on. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }
}
