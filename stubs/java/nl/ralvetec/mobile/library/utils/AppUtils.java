/*
 * Stand-in for the utilities of the library the app was built on, which can't be had. The info
 * card is another app of the suite, not rebuilt: it is asked for with an Intent carrying the animal.
 */
package nl.ralvetec.mobile.library.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import eu.triodor.log.LogHelper;

import nl.ralvetec.mobile.library.models.AnimalModel;

public class AppUtils {

    public static final String ACTION_INFO_CARD = "nl.ralvetec.mobile.action.INFO_CARD";
    public static final String APP_EXTRA_ANIMAL = "APP_EXTRA_ANIMAL";

    public static void openInfoCard(Context context, AnimalModel animal) {
        try {
            context.startActivity(new Intent(ACTION_INFO_CARD).putExtra(APP_EXTRA_ANIMAL, animal));
        } catch (ActivityNotFoundException e) {
            LogHelper.e("AppUtils", "No info card app for animal " + animal.UserNumber);
        }
    }
}
