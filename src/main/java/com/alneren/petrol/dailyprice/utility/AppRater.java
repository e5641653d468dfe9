/*
 * Counts calls in a separate "apprater" preferences file and shows a three-button rating dialog
 * once the count reaches LAUNCHES_UNTIL_PROMPT. The buttons either stop further prompts or reset
 * the count, and the saved flag short-circuits every later call.
 */
package com.alneren.petrol.dailyprice.utility;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import androidx.appcompat.app.AlertDialog;

import com.alneren.petrol.dailyprice.CityPriceList;
import com.alneren.petrol.dailyprice.R;

/**
 * Asks the user to rate the app once it has been launched a few times. Rate opens the store page
 * as CityPriceList does, later asks again after as many launches, and "no, thanks" stops the asking.
 */
public class AppRater {
    public static final String PREFERENCES = "apprater";
    public static final String LAUNCH_COUNT = "launch_count";
    public static final String DONT_SHOW_AGAIN = "dontshowagain";
    public static final int LAUNCHES_UNTIL_PROMPT = 3;

    /**
     * Called after each price load from CityPriceList.
     */
    public static void app_launched(final Context context) {
        final SharedPreferences prefs = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        if (prefs.getBoolean(DONT_SHOW_AGAIN, false)) {
            return;
        }

        // The count is raised before it is compared: calls one and two store 1 and 2 and return,
        // call three stores 3 and shows the dialog, and it shows again on every call after that
        // until a button resets or stops it.
        long launchCount = prefs.getLong(LAUNCH_COUNT, 0) + 1;
        // commit writes synchronously, so the new count is saved before the dialog appears.
        prefs.edit().putLong(LAUNCH_COUNT, launchCount).commit();
        if (launchCount < LAUNCHES_UNTIL_PROMPT) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.rate_title);
        builder.setMessage(R.string.rate_message);
        builder.setPositiveButton(R.string.rate_now, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // context must be a CityPriceList, because the cast that follows throws
                // ClassCastException for any other context.
                prefs.edit().putBoolean(DONT_SHOW_AGAIN, true).commit();
                ((CityPriceList) context).openAppInPlayStore(context.getPackageName());
            }
        });
        builder.setNeutralButton(R.string.rate_later, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Resetting to 0 brings the prompt back after three more calls; leaving the dialog
                // without a button keeps the count at 3 or more, so the next call prompts again.
                prefs.edit().putLong(LAUNCH_COUNT, 0).commit();
            }
        });
        builder.setNegativeButton(R.string.rate_never, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The same flag that Rate sets, so both buttons end the prompting for good.
                prefs.edit().putBoolean(DONT_SHOW_AGAIN, true).commit();
            }
        });
        builder.create().show();
    }
}
