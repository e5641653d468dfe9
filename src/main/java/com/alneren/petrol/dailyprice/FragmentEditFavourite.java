/*
 * Shows the cached daily price list so the user can filter it by state or by name prefix and tap
 * rows to add or remove favourite cities. fetchRecords fills priceRecords, one row per city id,
 * from the app-private data file. The state spinner copies a subset into statePriceRecords, and
 * each search filters that subset. mHandler orders the steps: a delayed message from onAttach
 * restores the last chosen state, and search messages run the filter and then hide the progress
 * indicator. Favourite ids live in favArray and are written back to shared preferences as a
 * comma-separated string after every tap.
 */
package com.alneren.petrol.dailyprice;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.arlib.floatingsearchview.FloatingSearchView;
import com.alneren.petrol.dailyprice.adapters.CityRowAdapter;
import com.alneren.petrol.dailyprice.dataclasses.PriceRow;
import com.alneren.petrol.dailyprice.utility.LocaleHelper;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentEditFavourite extends Fragment {

    public static final String TAG = "Fragment_EditFavourite";

    /**
     * Assigned in onAttach only when the host is CityPriceList; later used for preferences,
     * resources and the adapter.
     */
    Context context;
    SharedPreferences sp;
    /**
     * Language code from LocaleHelper; "hi" makes the state filter compare Hindi state names
     * instead of English ones.
     */
    public String appLanguage = "en";

    ListView listCity;
    /**
     * Set by the query listener just before STARTSEARCH is posted, so the handler always filters
     * with the latest query.
     */
    String searchQuery;
    /**
     * Every city row read from the data file; statePriceRecords below holds the rows for the
     * selected state and is the base that searches filter.
     */
    ArrayList<PriceRow> priceRecords = new ArrayList<>();
    ArrayList<PriceRow> statePriceRecords = new ArrayList<>();
    CityRowAdapter recordAdapter;
    /**
     * City ids of favourites, parsed from preferences and passed to the adapter at construction
     * and on every refresh.
     */
    ArrayList<Integer> favArray;
    Spinner spinnerState;
    String[] stateNames;
    FloatingSearchView mSearchView;
    View rootView;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof CityPriceList) {
            this.context = context;
            // Case 1 of the handler uses spinnerState, which is only assigned in onCreateView, so
            // this message is delayed 200 ms instead of sent at once.
            mHandler.sendEmptyMessageDelayed(1, 200);
        }
    }

    Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case 1:
                    // Restores the saved spinner index, or 0 (all states) when none is stored; the
                    // spinner's onItemSelected listener then fills statePriceRecords and the list.
                    int selectedState = context.getSharedPreferences(AppConstansts.APPSHAREDPREFERENCES,
                            Context.MODE_PRIVATE).getInt(AppConstansts.LASTSELECTEDSTATE, 0);
                    spinnerState.setSelection(selectedState);
                    break;
                case AppConstansts.STARTSEARCH:
                    ArrayList<PriceRow> searchRecords = new ArrayList<>();
                    for (int i = 0; i < statePriceRecords.size(); i++) {
                        PriceRow row = statePriceRecords.get(i);
                        // English names match case-insensitively on prefix, Hindi names match by
                        // exact prefix, and the contains check skips rows already added. For
                        // example, the query "de" keeps any row whose city or state name starts
                        // with "De".
                        if ((row.cityName.toLowerCase().startsWith(searchQuery.toLowerCase())
                                || row.stateName.toLowerCase().startsWith(searchQuery.toLowerCase())
                                || row.cityNameHi.startsWith(searchQuery)
                                || row.stateNameHi.startsWith(searchQuery))
                                && !searchRecords.contains(row)) {
                            searchRecords.add(row);
                        }
                    }
                    recordAdapter.refreshRecords(searchRecords, favArray);
                    // SEARCHCOMPLETE is queued after the refresh and hides the progress indicator
                    // that was shown when the query changed.
                    mHandler.sendEmptyMessage(AppConstansts.SEARCHCOMPLETE);
                    break;
                case AppConstansts.SEARCHCOMPLETE:
                    Log.i(TAG, "SEARCHCOMPLETE");
                    mSearchView.hideProgress();
                    break;
            }
            // Returning false leaves the message unclaimed, so Handler.handleMessage also runs
            // after this callback.
            return false;
        }
    });

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_edit_favourite, container, false);
        // The language is read before fetchRecords because each parsed row stores it in
        // appLanguage.
        appLanguage = LocaleHelper.getLanguage(getActivity());

        // Rows are loaded before the adapter is built below, so the adapter starts with the full
        // priceRecords list.
        fetchRecords();

        // Floating Search Bar
        mSearchView = rootView.findViewById(R.id.floating_search_favourite);

        mSearchView.setOnHomeActionClickListener(new FloatingSearchView.OnHomeActionClickListener() {
            @Override
            public void onHomeClicked() {
                ((CityPriceList) getActivity()).mHandler.sendEmptyMessage(AppConstansts.POPFAVEDITFRAGMENT);
            }
        });

        sp = context.getSharedPreferences(AppConstansts.APPSHAREDPREFERENCES, Context.MODE_PRIVATE);

        mSearchView.setOnQueryChangeListener(new FloatingSearchView.OnQueryChangeListener() {
            @Override
            public void onSearchTextChanged(String oldQuery, final String newQuery) {
                // Clearing a non-empty query restores the state list without searching. Any other
                // change, including an empty query over an empty one, starts a search, and an
                // empty prefix matches every row.
                if (!oldQuery.equals("") && newQuery.equals("")) {
                    recordAdapter.refreshRecords(statePriceRecords, favArray);
                } else {
                    // New search
                    mSearchView.showProgress();
                    searchQuery = newQuery;
                    mHandler.sendEmptyMessage(AppConstansts.STARTSEARCH);
                }
            }
        });

        mSearchView.setOnMenuItemClickListener(new FloatingSearchView.OnMenuItemClickListener() {
            @Override
            public void onActionMenuItemSelected(MenuItem item) {
                if (item.getItemId() == R.id.action_search) {
                    Log.i(TAG, "search menu selected");

                    mSearchView.setSearchFocused(true);
                }
            }
        });

        // The stored value is a comma-separated list of city ids, such as "12,40,7", which becomes
        // [12, 40, 7]. An empty string leaves the list empty, and a token that is not an integer
        // makes parseInt throw.
        String favCityList = sp.getString(AppConstansts.FAVCITYLIST, AppConstansts.DEFAULT_FAVOURITE_LIST);

        favArray = new ArrayList<>();

        if (favCityList.length() > 0) {
            String[] arrFavCityIds = favCityList.split(",");
            for (int i = 0; i < arrFavCityIds.length; i++) {
                favArray.add(Integer.parseInt(arrFavCityIds[i]));
            }
        }

        listCity = rootView.findViewById(R.id.listCity);
        stateNames = context.getResources().getStringArray(R.array.states_array);

        // The list starts out showing all cities in priceRecords.
        recordAdapter = new CityRowAdapter(context,
                R.layout.single_cityrow, priceRecords, favArray);
        listCity.setAdapter(recordAdapter);

        listCity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter's records are indexed in the same positions as the visible rows, so
                // the tapped row is found even after filtering.
                PriceRow priceRow = recordAdapter.records.get(position);

                if (favArray.contains(priceRow.cityId)) {
                    // Remove from fav
                    favArray.remove(new Integer(priceRow.cityId));
                    // Only the tapped row's tick is toggled, so the list is not rebuilt on each
                    // tap.
                    view.findViewById(R.id.imgAdded).setVisibility(View.INVISIBLE);
                } else {
                    // Add to Fav
                    favArray.add(priceRow.cityId);
                    view.findViewById(R.id.imgAdded).setVisibility(View.VISIBLE);
                }

                // Refresh fav
                SharedPreferences.Editor edit = sp.edit();
                // The whole list is rewritten each time. Adding city 7 to [12, 40] stores
                // "12,40,7".
                String newFav = TextUtils.join(",", favArray);
                Log.i(TAG, "new Favourite : " + newFav);

                edit.putString(AppConstansts.FAVCITYLIST, newFav);
                // commit writes synchronously on this thread.
                edit.commit();
            }
        });

        spinnerState = rootView.findViewById(R.id.spinnerFavState);

        // Create an ArrayAdapter using the string array
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(context,
                R.array.states_array, R.layout.spinner_large_layout);
        // Apply the adapter to the spinner
        spinnerState.setAdapter(adapter);

        spinnerState.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                Log.i(TAG, "selected pos " + position);
                // Position 0 copies every row. Other positions keep rows whose state name equals
                // the spinner's own label, taken from the same states_array resource the spinner
                // shows.
                if (position == 0) {
                    statePriceRecords.clear();
                    for (int i = 0; i < priceRecords.size(); i++) {
                        statePriceRecords.add(priceRecords.get(i));
                    }
                } else {
                    statePriceRecords.clear();
                    Log.i(TAG, "selected state " + stateNames[position]);

                    if (appLanguage.equals("hi")) {
                        for (int i = 0; i < priceRecords.size(); i++) {
                            if (priceRecords.get(i).stateNameHi.equals(stateNames[position])) {
                                statePriceRecords.add(priceRecords.get(i));
                            }
                        }
                    } else {
                        for (int i = 0; i < priceRecords.size(); i++) {
                            if (priceRecords.get(i).stateName.equals(stateNames[position])) {
                                statePriceRecords.add(priceRecords.get(i));
                            }
                        }
                    }
                }

                // Rebuilding the state subset replaces any search result currently shown.
                recordAdapter.refreshRecords(statePriceRecords, favArray);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        return rootView;
    }

    /**
     * Reads the whole data file into one string, joining lines without separators, then parses it.
     * When "error" is false it rebuilds priceRecords and keeps the first row for each city id;
     * when it is true it shows a toast and leaves priceRecords unchanged. Parse failures are only
     * logged.
     */
    private void fetchRecords() {

        String jsonData = "";

        try {
            FileInputStream fin = getContext().openFileInput(AppConstansts.DataFileName);
            BufferedReader inputReader = new BufferedReader(new InputStreamReader(fin));
            StringBuilder builder = new StringBuilder();
            String inputString;
            while ((inputString = inputReader.readLine()) != null) {
                builder.append(inputString);
            }
            inputReader.close();
            fin.close();

            // If reading fails, jsonData stays empty. The JSONObject constructor then throws,
            // and the catch below logs it.
            jsonData = builder.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Parse fetched json

        try {

            JSONObject json = new JSONObject(jsonData);

            if (!json.getBoolean("error")) {
                // The value is not kept, but getString throws JSONException when the key is
                // absent, which ends parsing in the catch below.
                json.getString("priceDate");

                // Cleared before refilling so that a repeated load does not add rows twice.
                priceRecords.clear();

                JSONArray priceArray = json.getJSONArray("prices");

                ArrayList<Integer> arrCityIds = new ArrayList<>();

                for (int i = 0; i < priceArray.length(); i++) {
                    JSONObject singlePrice = priceArray.getJSONObject(i);

                    PriceRow priceRow = new PriceRow();
                    priceRow.priceId = singlePrice.getInt("priceId");
                    priceRow.cityId = singlePrice.getInt("cityId");
                    priceRow.cityName = singlePrice.getString("cityName");
                    priceRow.stateName = singlePrice.getString("stateName");
                    priceRow.cityNameHi = singlePrice.getString("cityNameHindi");
                    priceRow.stateNameHi = singlePrice.getString("stateNameHindi");
                    priceRow.petrolPrice = singlePrice.getDouble("pPrice");
                    priceRow.dieselPrice = singlePrice.getDouble("dPrice");
                    priceRow.diffPetrol = singlePrice.getDouble("pDiff");
                    priceRow.diffDiesel = singlePrice.getDouble("dDiff");
                    priceRow.petrolPrice_io = singlePrice.getDouble("pPrice_io");
                    priceRow.dieselPrice_io = singlePrice.getDouble("dPrice_io");
                    priceRow.diffPetrol_io = singlePrice.getDouble("pDiff_io");
                    priceRow.diffDiesel_io = singlePrice.getDouble("dDiff_io");
                    priceRow.appLanguage = appLanguage;

                    // A later row with an already-seen cityId is dropped, so the list holds at
                    // most one row per city.
                    if (!arrCityIds.contains(priceRow.cityId)) {
                        arrCityIds.add(priceRow.cityId);
                        priceRecords.add(priceRow);
                    }
                }

            } else {
                Toast.makeText(getContext(), R.string.prices_not_available_warning,
                        Toast.LENGTH_LONG).show();
            }

        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, "Error in parsing json");
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "Exception : " + e.getMessage());
        }
    }
}
