/*
 * Robolectric tests of the city details screen opened from the favourites list. They cover today's
 * prices with the remove-favourite button, the 7-day history and its cache file, how the history
 * cache is reused or fetched again, restoring after recreation, and the colours and signs of price
 * changes. Some tests start from the test server's prices through openPrices, others from cached
 * prices written before the activity starts.
 */
package com.alneren.petrol.dailyprice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CityDetailsTest extends AppHost {
    /**
     * From price(): diesel is petrol minus 10 (91.5) with dDiff -0.5, and the second set is 102
     * petrol and 92 diesel with no change.
     */
    static final String MUMBAI = price(57, "Mumbai", "मुंबई", "Maharashtra", "महाराष्ट्र", 101.5, 0.5, 102, 0);
    /**
     * Since petrolIo is 0, price() also gives 0 for the second set's diesel, so Pune has no second
     * set of prices.
     */
    static final String PUNE = price(58, "Pune", "पुणे", "Maharashtra", "महाराष्ट्र", 103, -0.25, 0, 0);

    /**
     * Today's cached prices together with favourites "57,58" let the activity show Mumbai and Pune
     * without fetching prices; a single idle runs its queued work.
     */
    ActivityController<CityPriceList> openCachedPrices() throws Exception {
        cachedPrices(prices(14, MUMBAI, PUNE));
        preference(AppConstansts.FAVCITYLIST, "57,58");
        ActivityController<CityPriceList> controller = Robolectric.buildActivity(CityPriceList.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /**
     * The wait ends when history rows arrive or when a toast appears, so a failed load returns
     * quickly; waitFor gives up after 400 rounds.
     */
    static FragmentLast7Days openHistory(CityPriceList activity, int position) {
        tap(activity.listPrice, position);
        FragmentLast7Days history = shown(activity, FragmentLast7Days.class);
        waitFor(() -> history.historyAdapter.getCount() > 0 || ShadowToast.getLatestToast() != null);
        return history;
    }

    @Test
    public void aTappedFavouriteShowsTodayAndItsHistoryAndCanLeaveTheFavourites() throws Exception {
        CityPriceList activity = openPrices();
        // The first favourite of the server's list is city 99, whose history is fetched and saved
        // to history_price_99.json.
        FragmentLast7Days history = openHistory(activity, 0);

        assertEquals(AppConstansts.TAB_SINGLE_CITY, activity.currentTab);
        FragmentSingleSearchResult today = shown(activity, FragmentSingleSearchResult.class);
        String shown = text(today.rootView);
        assertTrue(shown, shown.startsWith("New Delhi , Delhi HPCL Petrol 94.84 ▲ 0.12 ₹ Diesel 87.57 ▼ 0.05 ₹"));

        assertEquals(3, history.historyAdapter.getCount());
        assertEquals(99, new JSONObject(appFile("history_price_99.json")).getInt("cityId"));
        View newest = history.historyAdapter.getView(0, null, null);
        assertEquals("11 December 2026 94.84 87.57 94.79 87.55 ", text(newest));

        today.rootView.findViewById(R.id.btnRemoveFavourite).performClick();
        // Removing a favourite rewrites FAVCITYLIST without 99, and the add button becomes visible
        // in its place.
        assertEquals("57,264,495,300,383", preference(AppConstansts.FAVCITYLIST));
        assertEquals(View.VISIBLE, today.rootView.findViewById(R.id.btnAddFavourite).getVisibility());

        // Back returns to the main tab, where the favourites are rebuilt from the rewritten list,
        // so row 0 is now city 57.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shown(activity, FragmentSingleSearchResult.class));
        assertEquals(AppConstansts.TAB_MAIN, activity.currentTab);
        assertEquals(List.of(57, 264, 495, 300, 383), cityIds(activity.favRecords));

        assertEquals(3, openHistory(activity, 0).historyAdapter.getCount());
        assertEquals(57, shown(activity, FragmentCityDetails.class).priceRecord.cityId);
    }

    @Test
    public void aRecreatedDetailsScreenShowsItsCityAgain() throws Exception {
        ActivityController<CityPriceList> controller = openCachedPrices();
        // Row 1 is Pune; after recreation the details fragment must show Pune again, with prices
        // formatted to two decimals.
        tap(controller.get().listPrice, 1);

        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        String shown = text(shown(controller.get(), FragmentSingleSearchResult.class).rootView);
        assertTrue(shown, shown.startsWith("Pune , Maharashtra HPCL Petrol 103.00"));
    }

    @Test
    public void todaysHistoryIsReusedAndAnErrorInTheCacheCallsTheServerAgain() throws Exception {
        preference(AppConstansts.ServerAuthValue, "local-price-server-key");
        CityPriceList activity = openCachedPrices().get();
        // Cached history for 57 dated today, holding one price, must be shown as it is, with no
        // server fetch, so the count is 1.
        appFile("history_price_57.json", "{\"error\":false,\"priceDate\":\"" + TODAY + "\",\"cityId\":57,"
                + "\"cityName\":\"Mumbai\",\"cityNameHindi\":\"मुंबई\",\"stateName\":\"Maharashtra\","
                + "\"stateNameHindi\":\"महाराष्ट्र\",\"prices\":[{\"priceId\":1,\"priceDate\":\"" + TODAY
                + "\",\"pPrice\":101.5,\"dPrice\":91.5,\"pPrice_io\":102,\"dPrice_io\":0}]}");
        // A cached answer with error true must not be reused: opening 58 fetches from the server,
        // shows 3 rows and overwrites the file with error false.
        appFile("history_price_58.json", "{\"error\":true}");

        FragmentLast7Days history = openHistory(activity, 0);
        assertEquals(1, history.historyAdapter.getCount());
        // The text is compared from "101.50" onward, which skips the date; the zero diesel price
        // of the second set shows as "-".
        assertEquals("101.50 91.50 102.00 - ", text(history.historyAdapter.getView(0, null, null)).substring(
                text(history.historyAdapter.getView(0, null, null)).indexOf("101.50")));

        activity.onBackPressed();
        history = openHistory(activity, 1);
        assertEquals(3, history.historyAdapter.getCount());
        assertFalse(new JSONObject(appFile("history_price_58.json")).getBoolean("error"));
    }

    @Test
    public void anErrorAnswerForTheHistoryShowsTheWarning() throws Exception {
        // Unlike the previous test, no ServerAuthValue is saved before the cached prices are
        // opened; the history must stay empty, show the warning toast and hide the loading
        // indicator.
        CityPriceList activity = openCachedPrices().get();
        FragmentLast7Days history = openHistory(activity, 0);

        assertEquals(0, history.historyAdapter.getCount());
        assertEquals(app.getString(R.string.prices_not_available_warning), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, history.loadingIndicator.getVisibility());
    }

    @Test
    public void changesShowARiseInRedAFallInGreenAndNoChangeAsADotAndMissingPricesHideTheirSet() throws Exception {
        CityPriceList activity = openCachedPrices().get();
        RecyclerView.ViewHolder holder = activity.recordAdapter.createViewHolder(activity.listPrice, 1);
        activity.recordAdapter.bindViewHolder(holder, 0);
        TextView rise = holder.itemView.findViewById(R.id.lblPetrolDiff);
        TextView fall = holder.itemView.findViewById(R.id.lblDieselDiff);
        TextView none = holder.itemView.findViewById(R.id.lblPetrolDiff_io);
        // Mumbai's 0.5 petrol rise shows ▲ in red, its -0.5 diesel change shows ▼ in green, and a
        // change of 0 shows ● in green; list labels begin with a space.
        assertEquals(" ▲ 0.50 ₹", rise.getText().toString());
        assertEquals(Color.parseColor("#F44336"), rise.getCurrentTextColor());
        assertEquals(" ▼ 0.50 ₹", fall.getText().toString());
        assertEquals(Color.parseColor("#4CAF50"), fall.getCurrentTextColor());
        assertEquals(" ● 0.00 ₹", none.getText().toString());
        assertEquals(Color.parseColor("#4CAF50"), none.getCurrentTextColor());
        // Binding Pune, whose second-set prices are 0, hides the second set's wrapper.
        activity.recordAdapter.bindViewHolder(holder, 1);
        assertEquals(View.GONE, holder.itemView.findViewById(R.id.rl_io_wrapper).getVisibility());

        tap(activity.listPrice, 1);
        View today = shown(activity, FragmentSingleSearchResult.class).rootView;
        // In the details view Pune's -0.25 petrol change shows ▼ and its +0.25 diesel change shows
        // ▲, without the leading space that the list labels have.
        assertEquals("▼ 0.25 ₹", ((TextView) today.findViewById(R.id.lblSinglePetrolDiff)).getText().toString());
        assertEquals("▲ 0.25 ₹", ((TextView) today.findViewById(R.id.lblSingleDieselDiff)).getText().toString());
        assertEquals(View.GONE, today.findViewById(R.id.rl_detail_io_wrapper).getVisibility());
    }
}
