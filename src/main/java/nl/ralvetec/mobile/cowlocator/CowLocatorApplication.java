/*
 * Sets up the app at process start, after the base setup runs: it sets the app identifier,
 * installs a handler for uncaught exceptions, names MainActivity as home and starts tracking.
 */
package nl.ralvetec.mobile.cowlocator;

import nl.ralvetec.mobile.library.T4CBaseApplication;
import nl.ralvetec.mobile.library.exceptions.UnhandledExceptionHandler;

public class CowLocatorApplication extends T4CBaseApplication {

    @Override
    public void onCreate() {
        super.onCreate();

        setAppIdentifier(BuildConfig.APPLICATION_ID);
        Thread.setDefaultUncaughtExceptionHandler(new UnhandledExceptionHandler());
        setHomeActivityClass(MainActivity.class);
        
        trackApp("CowLocator");
    }
}
