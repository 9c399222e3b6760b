/*
 * Stand-in for the crash handler of the library the app was built on, which can't be had: it logs
 * the crash, then hands it on to the handler it replaced.
 */
package nl.ralvetec.mobile.library.exceptions;

import android.util.Log;

import eu.triodor.log.LogHelper;

public class UnhandledExceptionHandler implements Thread.UncaughtExceptionHandler {

    private final Thread.UncaughtExceptionHandler mPrevious = Thread.getDefaultUncaughtExceptionHandler();

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        LogHelper.e("UnhandledException", thread.getName() + ": " + Log.getStackTraceString(throwable));
        if (mPrevious != null) {
            mPrevious.uncaughtException(thread, throwable);
        }
    }
}
