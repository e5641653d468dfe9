/*
 * Drives the favourites editor that the floating button opens over CityPriceList. Taps on its city
 * list toggle a city in the saved FAVCITYLIST string and its added mark at once. Leaving through
 * the search bar's left action or back returns to the main tab with the favourites rebuilt. The
 * state spinner and the search text narrow the list in turn.
 */
package com.alneren.petrol.dailyprice;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EditFavouriteTest extends AppHost {

    static FragmentEditFavourite openEditor(CityPriceList activity) {
        activity.fabEditFavList.performClick();
        // The clock is moved 200 ms rather than the queue just idled, so delayed work posted by
        // the click runs before the fragment is looked up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        return (FragmentEditFavourite) activity.getSupportFragmentManager().findFragmentByTag("EditFavourite");
    }

    static View row(FragmentEditFavourite editor, int position) {
        // Each call asks the adapter for a new view, so it shows the state at that moment. A view
        // kept from earlier only changes if it was itself clicked, as pune is below.
        return editor.listCity.getAdapter().getView(position, null, editor.listCity);
    }

    @Test
    public void aTapTogglesTheCityAndHomeReturnsToTheRefreshedFavourites() {
        CityPriceList activity = openPrices();
        FragmentEditFavourite editor = openEditor(activity);
        assertEquals(AppConstansts.TAB_EDIT_FAVOURITE, activity.currentTab);
        assertEquals(12, editor.listCity.getAdapter().getCount());
        assertEquals(View.VISIBLE, row(editor, 0).findViewById(R.id.imgAdded).getVisibility());
        assertEquals(View.INVISIBLE, row(editor, 2).findViewById(R.id.imgAdded).getVisibility());

        View pune = row(editor, 2);
        // Tapping Pune adds 58 at the end, and tapping row 0 removes 99. The saved string loses 99
        // and ends with 58.
        editor.listCity.performItemClick(pune, 2, 0);
        assertEquals(View.VISIBLE, pune.findViewById(R.id.imgAdded).getVisibility());
        editor.listCity.performItemClick(row(editor, 0), 0, 0);
        assertEquals("57,264,495,300,383,58", preference(AppConstansts.FAVCITYLIST));

        editor.mSearchView.findViewById(com.arlib.floatingsearchview.R.id.left_action).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(AppConstansts.TAB_MAIN, activity.currentTab);
        // The rebuilt favourites come in an order other than the saved string's, with 58 second
        // instead of last.
        assertEquals(List.of(57, 58, 264, 495, 300, 383), cityIds(activity.favRecords));
    }

    @Test
    public void theSearchFiltersTheChosenStatesCities() {
        CityPriceList activity = openPrices();
        FragmentEditFavourite editor = openEditor(activity);
        // Spinner position 3 picks a state with three cities, and the search "p" then keeps only
        // Pune among them.
        editor.spinnerState.setSelection(3);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, editor.listCity.getAdapter().getCount());

        editor.mSearchView.setSearchFocused(true);
        ((EditText) editor.mSearchView.findViewById(com.arlib.floatingsearchview.R.id.search_bar_text)).setText("p");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(58), cityIds(editor.recordAdapter.records));

        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(AppConstansts.TAB_MAIN, activity.currentTab);
    }
}
