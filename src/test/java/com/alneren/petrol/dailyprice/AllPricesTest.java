/*
 * Robolectric test of the all-prices screen: it opens the screen through the drawer menu, filters
 * by state, reopens the screen to check the remembered filter, and taps a filtered row to open
 * that city's details. The helpers run the main looper after each action, so the fragment's
 * callbacks have run before the test asserts.
 */
package com.alneren.petrol.dailyprice;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AllPricesTest extends AppHost {

    static FragmentAllPriceList openAllPrices(CityPriceList activity) {
        // Runs the drawer item's action directly, and then 200 ms of looper time are allowed to
        // pass before the fragment is looked up by its tag.
        activity.navMenu.performIdentifierAction(R.id.nav_all_list, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        return (FragmentAllPriceList) activity.getSupportFragmentManager().findFragmentByTag("AllPriceList");
    }

    static void selectState(FragmentAllPriceList all, int position) {
        // The spinner's selection callback is queued, so the looper is run before filtering or
        // saving can be checked.
        all.spinnerState.setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void everyCityFilteredByTheRememberedStateOpensItsDetails() {
        CityPriceList activity = openPrices();
        FragmentAllPriceList all = openAllPrices(activity);
        assertEquals(AppConstansts.TAB_ALL_LIST, activity.currentTab);
        // All 12 rows that the test server returns are listed when no state is selected.
        assertEquals(12, all.recordAdapter.getItemCount());

        selectState(all, 3);
        // Position 3 leaves cities 57, 58 and 59, and the same position is saved under
        // LASTSELECTEDSTATE.
        assertEquals("[57, 58, 59]", cityIds(all.statePriceRecords).toString());
        assertEquals(3, app.getSharedPreferences(AppConstansts.APPSHAREDPREFERENCES, Context.MODE_PRIVATE)
                .getInt(AppConstansts.LASTSELECTEDSTATE, 0));

        // Going back and reopening the screen must restore position 3 from preferences and filter
        // to its 3 rows again.
        activity.onBackPressed();
        all = openAllPrices(activity);
        assertEquals(3, all.spinnerState.getSelectedItemPosition());
        assertEquals(3, all.recordAdapter.getItemCount());

        // Position 0 is saved too, and after reopening the screen shows all 12 rows again.
        selectState(all, 0);
        activity.onBackPressed();
        all = openAllPrices(activity);
        assertEquals(0, all.spinnerState.getSelectedItemPosition());
        assertEquals(12, all.recordAdapter.getItemCount());
        selectState(all, 3);

        // With state 3 selected, row 1 is city 58, and the tap opens its details in the
        // single-city tab.
        tap(all.listPrice, 1);
        assertEquals(58, shown(activity, FragmentCityDetails.class).priceRecord.cityId);
        assertEquals(AppConstansts.TAB_SINGLE_CITY, activity.currentTab);
    }
}
