/*
 * Ends position tracking in the background. If a user is authenticated, it sends an end request
 * for that user's id through CowLocatorData, then clears the cached user and cow position lists.
 */
package nl.ralvetec.mobile.cowlocator.task;

import android.os.AsyncTask;

import nl.ralvetec.mobile.cowlocator.data.Caching;
import nl.ralvetec.mobile.cowlocator.data.CowLocatorData;
import nl.ralvetec.mobile.library.T4CBaseApplication;

public class EndPositionRequestTask extends AsyncTask<Void, Void, Void> {

    protected Exception Exception;

    @Override
    protected Void doInBackground(Void... params) {

        try {

            // API request
            if (T4CBaseApplication.getInstance().getAuthenticatedUser() != null) {

                CowLocatorData cowLocatorData = new CowLocatorData();
                cowLocatorData.endPositionRequest(T4CBaseApplication.getInstance().getAuthenticatedUser().UserId);
            }

            // Clear cached positions
            Caching.clearUserPositionList();
            // Clearing runs even when no user is authenticated, but an exception from the request
            // skips it.
            Caching.clearCowPositionList();

            return null;

        } catch (Exception e) {
            // The exception is kept in this protected field instead of being rethrown, so
            // subclasses can check whether the task failed.
            Exception = e;
            e.printStackTrace();
            return null;
        }
    }
}
