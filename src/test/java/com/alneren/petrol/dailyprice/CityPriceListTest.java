/*
 * Runs the CityPriceList activity under Robolectric through its start-up paths: an old sync that
 * fetches from the local price server, a same-day cache that needs no fetch, saved and empty
 * favourite lists, an error answer, a stopped server, an empty server key and a newer version
 * number. Each test builds the activity, then runs main-looper work by idling it, because
 * snackbars, dialogs and the rater only appear when the clock or queue moves. Two tests wait with
 * waitFor for the data file or a toast, since one idle is not enough there. Assertions read the
 * saved data file, the preferences, the favourites and the visible text.
 */
package com.alneren.petrol.dailyprice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;


import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CityPriceListTest extends AppHost {

    /** Whether the snackbar with this text shows within a second: it waits for a frame to lay it out. */
    static boolean snackbarShows(CityPriceList activity, int text) {
        // Twenty steps of 50 ms make 1000 ms. The text is checked after each step, so a snackbar
        // laid out at 300 ms returns true on the sixth step.
        for (int frame = 0; frame < 20; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (text(activity.getWindow().getDecorView()).contains(activity.getString(text))) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void anOldSyncFetchesTodaysPricesAndShowsTheFavourites() throws Exception {
        CityPriceList activity = openPrices();

        // No favourite list is saved here, so these six ids come from the fetched prices, in this
        // order.
        assertEquals(List.of(99, 57, 264, 495, 300, 383), cityIds(activity.favRecords));
        // The fetched answer is written whole to the data file, and the newest date in it has 12
        // prices.
        assertTrue(new JSONObject(appFile(AppConstansts.DataFileName)).getJSONArray("prices").length() == 12);
        // This is compared with a fixed string, unlike the header date two lines down, which
        // follows the real clock.
        assertEquals("2026-12-11", preference(AppConstansts.LASTPRICESYNCDATE));
        // The key is taken from remote config, which the stub reads from
        // stubs/remote_config.properties, and is kept in the preferences.
        assertEquals("local-price-server-key", preference(AppConstansts.ServerAuthValue));
        assertEquals(new SimpleDateFormat("dd MMMM yyyy").format(new Date()),
                ((TextView) activity.findViewById(R.id.lblHeaderDate)).getText().toString());
        String newDelhi = shown(activity, 0);
        // Only a prefix is checked. ▲ 0.12 is pDiff, today's petrol price minus the previous
        // date's, as the server's /prices answer works it out. ▼ 0.05 marks a diesel fall of that
        // size.
        assertTrue(newDelhi, newDelhi.startsWith("New Delhi , Delhi HPCL Petrol 94.84  ▲ 0.12 ₹ Diesel 87.57  ▼ 0.05 ₹"));

        assertTrue(snackbarShows(activity, R.string.price_vary_warning));
        // Two seconds pass before the second snackbar is looked for, so the price_change_message
        // is found after the warning.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(snackbarShows(activity, R.string.price_change_message));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The rater keeps its own "apprater" preferences, and a single load counts one launch.
        assertEquals(1, app.getSharedPreferences("apprater", Context.MODE_PRIVATE).getLong("launch_count", 0));
    }

    @Test
    public void todaysCacheIsShownWithoutAFetch() throws Exception {
        // With the server down, any fetch would fail, so the rows below can only come from the
        // cache.
        priceServer.stop();
        // Of the six favourites in the first test, only 57 is in this cache, so Mumbai alone is a
        // favourite while Pune is only in priceRecords. Version 14 gives no update dialog, unlike
        // 15 in the last test.
        cachedPrices(prices(14, price(57, "Mumbai", "मुंबई", "Maharashtra", "महाराष्ट्र", 101, 0, 102, 0),
                price(58, "Pune", "पुणे", "Maharashtra", "महाराष्ट्र", 103, 0, 104, 0)));

        CityPriceList activity = Robolectric.buildActivity(CityPriceList.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of(57), cityIds(activity.favRecords));
        assertEquals(2, activity.priceRecords.size());
        // No toast shows that no failed fetch was tried.
        assertEquals(null, ShadowToast.getLatestToast());
    }

    @Test
    public void savedFavouritesAreParsedAndAnEmptyListShowsNone() throws Exception {
        String cache = prices(14, price(57, "Mumbai", "मुंबई", "Maharashtra", "महाराष्ट्र", 101, 0, 102, 0),
                price(58, "Pune", "पुणे", "Maharashtra", "महाराष्ट्र", 103, 0, 104, 0),
                price(99, "New Delhi", "नई दिल्ली", "Delhi", "दिल्ली", 95, 0, 96, 0));
        cachedPrices(cache);
        // FAVCITYLIST holds comma-separated city ids, and "58,99" yields those two cities while 57
        // in the cache is left out.
        preference(AppConstansts.FAVCITYLIST, "58,99");
        CityPriceList activity = Robolectric.buildActivity(CityPriceList.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(58, 99), cityIds(activity.favRecords));

        // An empty string gives no favourites at all, not the six the first test gets, yet all
        // three prices still load.
        preference(AppConstansts.FAVCITYLIST, "");
        activity = Robolectric.buildActivity(CityPriceList.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(), cityIds(activity.favRecords));
        assertEquals(3, activity.priceRecords.size());
    }

    @Test
    public void anErrorAnswerShowsTheWarning() throws Exception {
        // A wrong key makes the server answer with "error" true. The app still writes that answer
        // to the data file, as the check below reads.
        remoteConfig("server_auth=not-the-key\n");
        CityPriceList activity = Robolectric.buildActivity(CityPriceList.class).setup().get();
        waitFor(() -> app.getFileStreamPath(AppConstansts.DataFileName).exists());

        assertTrue(new JSONObject(appFile(AppConstansts.DataFileName)).getBoolean("error"));
        assertTrue(snackbarShows(activity, R.string.prices_not_available_warning));
        // An error answer carries no prices, so no favourites can be built.
        assertTrue(activity.favRecords.isEmpty());
    }

    @Test
    public void anUnreachableServerGivesTheToast() {
        // A refused connection gives a toast with the same text that the error answer gives as a
        // snackbar.
        priceServer.stop();
        Robolectric.buildActivity(CityPriceList.class).setup();
        waitFor(() -> ShadowToast.getLatestToast() != null);

        assertEquals(app.getString(R.string.prices_not_available_warning), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anEmptyServerAuthShowsTheFetchFailDialogWhoseButtonCloses() throws Exception {
        // The stub returns "" for an empty or absent key alike, and the activity then shows the
        // fetch-fail dialog instead of fetching.
        remoteConfig("server_auth=\n");
        CityPriceList activity = Robolectric.buildActivity(CityPriceList.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(text(dialog.getWindow().getDecorView()).contains(app.getString(R.string.fetch_fail_title)));
        // The dialog's only tested button finishes the activity.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aNewerVersionOnTheServerOffersTheUpdate() throws Exception {
        // Version 15 in the cache is enough for the update dialog, even with no fetch needed.
        cachedPrices(prices(15, price(57, "Mumbai", "मुंबई", "Maharashtra", "महाराष्ट्र", 101, 0, 102, 0)));
        Robolectric.buildActivity(CityPriceList.class).setup();
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(text(dialog.getWindow().getDecorView()).contains(app.getString(R.string.update_dialog_title)));
    }
}
