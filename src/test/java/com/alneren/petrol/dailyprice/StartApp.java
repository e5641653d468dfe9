package com.alneren.petrol.dailyprice;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * The start: runs the app in Robolectric as a user would on a fresh install, with the price
 * server stand-in on this machine, and prints the favourites list, one line a row. Not one of the
 * tests: `mvn -q test -Dtest=StartApp` names it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp extends AppHost {

    @Test
    public void start() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        AlertDialog language = (AlertDialog) ShadowDialog.getLatestDialog();
        ((RadioGroup) language.findViewById(R.id.radiogroup_app_language)).check(R.id.btn_language_english);
        language.findViewById(R.id.btn_language_ok).performClick();
        // The splash waits 500 ms after the choice before starting the price list.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        // Robolectric only records the splash's intent, so the list is built from it here.
        CityPriceList prices = Robolectric.buildActivity(CityPriceList.class,
                shadowOf(splash).getNextStartedActivity()).setup().get();
        // Waits for the fetch from the local price server to fill the favourites.
        waitFor(() -> !prices.favRecords.isEmpty());

        System.out.println(((TextView) prices.findViewById(R.id.lblHeaderDate)).getText());
        for (int position = 0; position < prices.recordAdapter.getItemCount(); position++) {
            System.out.println(shown(prices, position).trim());
        }
    }
}
