/*
 * Drives the floating search bar on CityPriceList: typed queries, picked suggestions and spoken
 * search. The type helper focuses the bar, sets its text and idles, so searchSuggetions holds the
 * matches for that text. Picking a suggestion opens the SingleCity detail fragment and stores the
 * city as LASTSELECTEDCITY. A voice result fed back through the speech intent runs as a typed
 * query would.
 */
package com.alneren.petrol.dailyprice;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SearchTest extends AppHost {

    static void type(CityPriceList activity, String query) {
        // The bar is focused before the text is set, as a user would tap it first.
        activity.mSearchView.setSearchFocused(true);
        ((EditText) activity.findViewById(com.arlib.floatingsearchview.R.id.search_bar_text)).setText(query);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aPickedSuggestionOpensTheCityAndIsSaved() {
        CityPriceList activity = openPrices();
        type(activity, "Mum");
        assertEquals(List.of(57), cityIds(activity.searchSuggetions));

        RecyclerView suggestions = activity.findViewById(com.arlib.floatingsearchview.R.id.suggestions_list);
        suggestions.findViewHolderForAdapterPosition(0).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        FragmentCityDetails details = (FragmentCityDetails) activity.getSupportFragmentManager().findFragmentByTag("SingleCity");
        assertEquals(57, details.priceRecord.cityId);
        assertEquals(AppConstansts.TAB_SINGLE_CITY, activity.currentTab);
        assertEquals(57, app.getSharedPreferences(AppConstansts.APPSHAREDPREFERENCES, Context.MODE_PRIVATE)
                .getInt(AppConstansts.LASTSELECTEDCITY, -1));
    }

    @Test
    public void suggestionsArePrefixesOfCitiesAndStatesEnglishIgnoringCase() {
        CityPriceList activity = openPrices();
        // Matches start at the beginning of a city or state name, with case ignored. "maha"
        // matches a state and so gives its three cities, while "bai", inside Mumbai but not at its
        // start, gives none. Hindi prefixes of city and state names match the same way.
        String[][] cases = {{"MUM", "[57]"}, {"maha", "[57, 58, 59]"}, {"bai", "[]"}, {"मुं", "[57]"},
                {"तेलं", "[383, 384]"}, {"बई", "[]"}};
        for (String[] search : cases) {
            type(activity, search[0]);
            List<Integer> found = cityIds(activity.searchSuggetions);
            // Only the set of ids is checked, so they are sorted first.
            found.sort(null);
            assertEquals(search[0], search[1], found.toString());
        }
    }

    @Test
    public void theVoiceButtonRunsTheSpokenSearch() {
        CityPriceList activity = openPrices();
        ViewGroup menu = activity.findViewById(com.arlib.floatingsearchview.R.id.menu_view);
        // The voice button is the menu view's second child.
        menu.getChildAt(1).performClick();

        ShadowActivity.IntentForResult speech = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, speech.intent.getAction());
        ArrayList<String> heard = new ArrayList<>(List.of("Chennai"));
        // Robolectric hands back a RESULT_OK whose first spoken result is "Chennai", and the
        // search it runs gives 495.
        shadowOf(activity).receiveResult(speech.intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, heard));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of(495), cityIds(activity.searchSuggetions));
    }
}
