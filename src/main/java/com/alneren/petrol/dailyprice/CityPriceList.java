/*
 * Shows daily fuel prices for a set of favourite cities, parsed from a JSON file in app storage
 * that is refreshed through a Firebase Remote Config fetch followed by a price API call. At
 * startup, onCreate compares the saved last sync date and the current hour to decide whether to
 * fetch or to parse the stored file directly. Parsing, the favourite refresh, search, the chained
 * snackbars and the rate prompt all run as messages on mHandler. Detail, all-price, policy and
 * favourite-edit screens are swapped in as fragments, and currentTab records which one is showing
 * so back presses and the floating button can restore the main list. priceRecords holds every city
 * once, and favRecords is the subset handed to the adapter.
 */
package com.alneren.petrol.dailyprice;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.RecognizerIntent;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.arlib.floatingsearchview.FloatingSearchView;
import com.arlib.floatingsearchview.suggestions.model.SearchSuggestion;
import com.alneren.petrol.dailyprice.adapters.FavRecyclerAdapter;
import com.alneren.petrol.dailyprice.dataclasses.PriceRow;
import com.alneren.petrol.dailyprice.dialog.DialogSelectLanguage;
import com.alneren.petrol.dailyprice.utility.AppRater;
import com.alneren.petrol.dailyprice.utility.Constants;
import com.alneren.petrol.dailyprice.utility.LocaleHelper;
import com.alneren.petrol.dailyprice.web.PriceAPICall;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the drawer listener, the click listener for the floating button, and the language dialog
 * callback. A chosen language restarts this activity through languageSelected.
 */
public class CityPriceList extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener,
        View.OnClickListener,DialogSelectLanguage.OnLanguageSelected {
    public static final String TAG = "CityPriceList";
    /**
     * Every city parsed from the stored JSON, with one row per cityId. This is the source list for
     * both the favourites and the search suggestions.
     */
    ArrayList<PriceRow> priceRecords = new ArrayList<PriceRow>();
    /**
     * Typed as Object because it goes to FavRecyclerAdapter, whose items are read back as Object
     * and cast by view type. It is filled in place and then passed to refreshRecords after each
     * change.
     */
    List<Object> favRecords = new ArrayList<Object>();
    RecyclerView listPrice;
    /**
     * Rows that match searchQuery, with no duplicates. Callers clear it before sending
     * STARTSEARCH, because STARTSEARCH only appends.
     */
    List<PriceRow> searchSuggetions = new ArrayList<PriceRow>();
    /**
     * The text STARTSEARCH matches against. It must be set before that message is sent.
     */
    String searchQuery = "";
    FavRecyclerAdapter recordAdapter;
    Menu navMenu;
    /**
     * Records which screen is showing. onBackPressed branches on it, and the details, all-list,
     * policy and edit-favourite screens each set it when they open.
     */
    int currentTab = AppConstansts.TAB_MAIN;
    LinearLayoutManager mLinearLayoutManager;
    /**
     * Parses the stored sync date and the day strings built from Calendar fields. Parsing accepts
     * unpadded month and day values, so a month index of 2 becomes "3" and still parses.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    FirebaseRemoteConfig fConfig;
    SharedPreferences sp;
    FloatingSearchView mSearchView;
    FloatingActionButton fabEditFavList;
    private Animation slideIn, slideOut;
    /**
     * Tracks whether the floating button is meant to be visible, so the scroll listener animates
     * it only when the scroll direction changes.
     */
    boolean fabShowing = true;
    private String appLanguage = "en";
    private boolean isAdShowing = false;
    /**
     * Set in onResume and cleared in onPause. List taps open the details fragment only while it is
     * true, so no fragment transaction starts while the activity is paused.
     */
    private boolean isActivityVisible;

    /**
     * Built with the no-Looper constructor while the activity is created, so every message runs on
     * that thread's looper, one at a time and in send order. The lists are therefore only changed
     * from that one thread.
     */
    Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            switch (msg.what) {
                // Reached either after the price API finishes or directly from onCreate when the
                // stored file is current enough to reuse without a fetch.
                case AppConstansts.APICALLCOMPLETESUCCESS: {
                    String jsonData;
                    try {
                        // Lines are joined with no separator, which is harmless for JSON. If the
                        // file cannot be read, jsonData becomes empty, the JSONObject constructor
                        // throws, the catch below logs it, and the adapter is still refreshed
                        // further down.
                        FileInputStream fis = openFileInput(AppConstansts.DataFileName);
                        StringBuffer sb = new StringBuffer();
                        BufferedReader reader = new BufferedReader(new InputStreamReader(fis));
                        String line = null;
                        while ((line = reader.readLine()) != null) {
                            sb.append(line);
                        }
                        reader.close();
                        fis.close();

                        jsonData = sb.toString();
                    } catch (Exception e) {
                        e.printStackTrace();
                        jsonData = "";
                    }

                    int lastSelectedCityId = sp.getInt(AppConstansts.LASTSELECTEDCITY, -1);
                    SharedPreferences.Editor ed = sp.edit();
                    try {
                        JSONObject jObjPrices = new JSONObject(jsonData);

                        // The installed versionCode, compared further down with
                        // androidLatestVersion from the response to decide whether to offer an
                        // update.
                        int currentVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;

                        // getBoolean and getInt throw JSONException when the key is missing, which
                        // skips both the list rebuild and the update check.
                        boolean error = jObjPrices.getBoolean("error");
                        int latestVersion = jObjPrices.getInt("androidLatestVersion");
                        if (!error) {
                            // The saved priceDate is what onCreate compares with today on the next
                            // launch to decide whether a new fetch is needed.
                            ed.putString(AppConstansts.LASTPRICESYNCDATE, jObjPrices.getString("priceDate"));
                            ed.apply();
                            ed.commit();

                            // The full list is rebuilt from scratch on every load, but favRecords
                            // is not cleared here; REFRESHFAVRECORDS is what rebuilds it from the saved
                            // favourite ids.
                            priceRecords.clear();

                            JSONArray priceArray = jObjPrices.getJSONArray("prices");
                            // Favourites are stored as a comma-separated list of cityIds. When
                            // nothing is saved yet, this default list is used, and it must stay
                            // the same as the default in REFRESHFAVRECORDS.
                            String favCities = sp.getString(AppConstansts.FAVCITYLIST, AppConstansts.DEFAULT_FAVOURITE_LIST);
                            ArrayList<Integer> fsAL = new ArrayList<>();
                            // An empty saved string gives no favourites. Otherwise each
                            // comma-separated entry must parse as an integer; for example "3,7,12"
                            // gives ids 3, 7 and 12. A non-numeric entry throws, and the generic
                            // catch below handles it.
                            if (favCities.length() > 0) {
                                String fsArray[] = favCities.split(",");
                                Log.i(TAG, "fsArray.length : " + fsArray.length);
                                for (int i = 0; i < fsArray.length; i++) {
                                    fsAL.add(Integer.parseInt(fsArray[i]));
                                }
                            }
                            ArrayList<Integer> uniqueCityIds = new ArrayList<>();
                            // Each field is read with a throwing getter, so one entry with a
                            // missing key ends the loop at that entry. Rows added before it stay
                            // in the list.
                            for (int i = 0; i < priceArray.length(); i++) {
                                JSONObject singlePrice = priceArray.getJSONObject(i);
                                PriceRow row = new PriceRow();
                                row.priceId = singlePrice.getInt("priceId");
                                row.cityId = singlePrice.getInt("cityId");
                                row.cityName = singlePrice.getString("cityName");
                                row.stateName = singlePrice.getString("stateName");
                                row.cityNameHi = singlePrice.getString("cityNameHindi");
                                row.stateNameHi = singlePrice.getString("stateNameHindi");

                                row.petrolPrice = singlePrice.getDouble("pPrice");
                                row.dieselPrice = singlePrice.getDouble("dPrice");
                                row.diffPetrol = singlePrice.getDouble("pDiff");
                                row.diffDiesel = singlePrice.getDouble("dDiff");

                                row.petrolPrice_io = singlePrice.getDouble("pPrice_io");
                                row.dieselPrice_io = singlePrice.getDouble("dPrice_io");
                                row.diffPetrol_io = singlePrice.getDouble("pDiff_io");
                                row.diffDiesel_io = singlePrice.getDouble("dDiff_io");

                                // Each row carries the language read once in onCreate.
                                row.appLanguage = appLanguage;

                                // Only the first row for each cityId is kept. For example, entries
                                // with cityIds 5, 5, 9 give two rows. Favourites are checked only
                                // for kept rows, so one load adds each favourite city once.
                                if (!uniqueCityIds.contains(row.cityId)) {
                                    uniqueCityIds.add(row.cityId);
                                    priceRecords.add(row);
                                    if (fsAL.contains(row.cityId))
                                        favRecords.add(row);
                                }
                            }

                            Snackbar.make(listPrice, getString(R.string.price_vary_warning), Snackbar.LENGTH_LONG)
                                    .setAction("Action", null).show();
                            // The two snackbars are chained: SHOW_PRICE_MOVEMENT_TOAST shows the
                            // price-change message 2 seconds later, and then INIT_APP_RATE starts
                            // the rate prompt 1 second after that.
                            mHandler.sendEmptyMessageDelayed(AppConstansts.SHOW_PRICE_MOVEMENT_TOAST, 2000);
                        } else {
                            Snackbar.make(listPrice, getString(R.string.prices_not_available_warning), Snackbar.LENGTH_LONG)
                                    .setAction("Action", null).show();
                        }

                        // The update check runs whenever the JSON parsed, whether or not the
                        // response reported an error.
                        if (latestVersion > currentVersion) {
                            showUpdateDialog();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.e(TAG, "Error in parsing json");
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                        Log.e(TAG, "Package Name not found Exception");
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e(TAG, "Exception : " + e.getMessage());
                    }

                    Log.i(TAG, "total record count : " + priceRecords.size());
                    Log.i(TAG, "fav record count : " + favRecords.size());
                    // Runs after success and after every caught exception, so the progress
                    // indicator started in onCreate is hidden in each case.
                    recordAdapter.refreshRecords(favRecords);
                    mSearchView.hideProgress();
                }
                break;
                case AppConstansts.APICALLCOMPLETEERROR: {
                    Toast.makeText(CityPriceList.this,
                            getString(R.string.prices_not_available_warning),
                            Toast.LENGTH_SHORT).show();
                }
                break;
                case AppConstansts.INIT_APP_RATE: {
                    // Reached through the snackbar chain, so the rate prompt appears about 3
                    // seconds after a successful load.
                    AppRater.app_launched(CityPriceList.this);
                }
                break;
                case AppConstansts.SETSEARCHTITLE: {
                    Bundle b = msg.getData();
                    // Reads the title from the message's data bundle and falls back to the app
                    // name when the "title" key is absent.
                    mSearchView.setSearchBarTitle(b.getString("title", getString(R.string.app_name)));
                }
                break;
                case AppConstansts.REFRESHFAVRECORDS: {
                    // Rebuilds favRecords from priceRecords, so the shown order follows the price
                    // list, not the saved id order. For example, a saved "9,5" over price rows
                    // ordered 5 then 9 shows 5 first. Ids not present in priceRecords are skipped.
                    String favCities = sp.getString(AppConstansts.FAVCITYLIST, AppConstansts.DEFAULT_FAVOURITE_LIST);
                    ArrayList<Integer> fsAL = new ArrayList<>();
                    if(favCities.length() > 0) {
                        String fsArray[]  = favCities.split(",");
                        for(int i = 0; i < fsArray.length; i++) {
                            fsAL.add(Integer.parseInt(fsArray[i]));
                        }
                    }

                    favRecords.clear();
                    for(int i = 0; i < priceRecords.size(); i++) {
                        if(fsAL.contains(priceRecords.get(i).cityId)) {
                            favRecords.add(priceRecords.get(i));
                        }
                    }

                    recordAdapter.refreshRecords(favRecords);
                    // Returning to the main list always shows the floating button and resets its
                    // flag, even if a detail screen had hidden it.
                    fabShowing = true;
                    showFab();
                }
                break;
                case AppConstansts.STARTSEARCH: {
                    // Matches by prefix: English city and state names are compared
                    // case-insensitively using the default locale, and the Hindi names are
                    // compared exactly. An empty query matches every row, because every string
                    // starts with "". For example, "pu" matches any name beginning "Pu" or "pu".
                    for (int i = 0; i < priceRecords.size(); i++) {
                        PriceRow row = priceRecords.get(i);
                        if(row.cityName.toLowerCase().startsWith(searchQuery.toLowerCase()) || row.stateName.toLowerCase().startsWith(searchQuery.toLowerCase()) ||
                                row.cityNameHi.startsWith(searchQuery) || row.stateNameHi.startsWith(searchQuery)) {
                            // Duplicate checking relies on PriceRow's equality, so a row that
                            // matches on both city and state is added once.
                            if(!searchSuggetions.contains(row))
                                searchSuggetions.add(row);
                        }
                    }
                    // Completion is posted as a separate message, so the suggestions are swapped
                    // in on a later turn of the handler.
                    mHandler.sendEmptyMessage(AppConstansts.SEARCHCOMPLETE);
                }
                break;
                case AppConstansts.SEARCHCOMPLETE: {
                    // The suggestions are passed as SearchSuggestion objects, which is also why
                    // onSuggestionClicked can cast a clicked suggestion back to PriceRow.
                    mSearchView.swapSuggestions(searchSuggetions);
                    mSearchView.hideProgress();
                }
                break;

                // The second step of the startup chain: it shows the price-change message, then
                // schedules the rate prompt.
                case AppConstansts.SHOW_PRICE_MOVEMENT_TOAST: {
                    Snackbar.make(listPrice, getString(R.string.price_change_message), Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();
                    mHandler.sendEmptyMessageDelayed(AppConstansts.INIT_APP_RATE, 1000);
                }
                break;
                case AppConstansts.POPFAVEDITFRAGMENT: {
                    // Pops the top back stack entry right away, then repeats the same reset that a
                    // back press from the edit screen performs.
                    getSupportFragmentManager().popBackStackImmediate();

                    currentTab = AppConstansts.TAB_MAIN;
                    mHandler.sendEmptyMessage(AppConstansts.REFRESHFAVRECORDS);
                    // Marks the first drawer item as checked, as every return to TAB_MAIN in this
                    // activity does.
                    navMenu.getItem(0).setChecked(true);
                }
                break;

            }
            // Returning false lets Handler's own handleMessage also run. The base Handler's
            // version does nothing.
            return false;
        }
    });

    /**
     * Runs before onCreate, so every getString and layout in this activity resolves through the
     * wrapped context.
     */
    protected void attachBaseContext(Context newBase) {
        // Pass Context to call helper and get a wrapped context which configures according to locale
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_city_price_list);
        // The language is read once here. Titles and rows use this value until a language change
        // recreates the activity.
        appLanguage = LocaleHelper.getLanguage(this);
        fConfig = FirebaseRemoteConfig.getInstance();
        // This one private preferences file holds the last sync date, the favourite id list, the
        // last selected city and the auth value saved after a config fetch.
        sp = getSharedPreferences(AppConstansts.APPSHAREDPREFERENCES, MODE_PRIVATE);

        mSearchView = findViewById(R.id.floating_search_view);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // The search bar's left button opens the navigation drawer.
        mSearchView.attachNavigationDrawerToMenuButton(drawer);

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        navMenu = navigationView.getMenu();

        fabEditFavList = findViewById(R.id.fabAddtoFav);
        fabEditFavList.setOnClickListener(this);

        listPrice = findViewById(R.id.listDashboard);
        mLinearLayoutManager = new LinearLayoutManager(this);
        listPrice.setLayoutManager(mLinearLayoutManager);
        // The adapter starts over the empty favRecords list. Rows appear only after
        // APICALLCOMPLETESUCCESS fills the list and calls refreshRecords.
        recordAdapter = new FavRecyclerAdapter(this, R.layout.single_fav_pricerow, favRecords);
        listPrice.setAdapter(recordAdapter);

        listPrice.addOnItemTouchListener(new RecyclerItemClickListener(this, listPrice,
                new RecyclerItemClickListener.OnItemClickListener() {
                    public void onItemClick(View view, int position) {
                        // Only items of type LIST_TYPE_DATA are cast to PriceRow. Positions of any
                        // other view type are ignored.
                        if (recordAdapter.getItemViewType(position) == AppConstansts.LIST_TYPE_DATA) {
                            PriceRow clickedRow = (PriceRow) recordAdapter.mRecyclerViewItems.get(position);
                            mSearchView.setSearchBarTitle(getSearchTitle(clickedRow));

                            // navigate to single city details page
                            if(isActivityVisible) {
                                if (clickedRow != null) {
                                    FragmentManager fm = getSupportFragmentManager();
                                    FragmentTransaction ft = fm.beginTransaction();
                                    // The back stack is cleared before the new fragment is added,
                                    // so at most one detail screen is stacked and one back press
                                    // returns to the favourites list.
                                    fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

                                    if (fabShowing) {
                                        hideFab();
                                    }

                                    FragmentCityDetails detailsFrag = new FragmentCityDetails();
                                    Bundle rowBundle = Constants.getBundleFromPriceRow(clickedRow);
                                    detailsFrag.setArguments(rowBundle);
                                    ft.replace(R.id.content_frame, detailsFrag, "SingleCity");
                                    ft.addToBackStack("SingleCity");
                                    ft.commit();
                                    // With TAB_SINGLE_CITY set, the next back press refreshes the
                                    // favourites and restores the app-name title.
                                    currentTab = AppConstansts.TAB_SINGLE_CITY;
                                }
                            }
                        }
                    }

                    public void onLongItemClick(View view, int position) {

                    }
                })
        );

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, mLinearLayoutManager.getOrientation());
        listPrice.addItemDecoration(dividerItemDecoration);

        mSearchView.setOnQueryChangeListener(new FloatingSearchView.OnQueryChangeListener() {
            @Override
            public void onSearchTextChanged(String oldQuery, String newQuery) {
                // Only a change from non-empty to empty text just clears the suggestions. A change
                // from "" to "" falls into the else branch and runs an empty search, which matches
                // every row.
                if (!oldQuery.equals("") && newQuery.equals("")) {
                    mSearchView.clearSuggestions();
                } else {
                    //this shows the top left circular progress
                    mSearchView.showProgress();

                    // Suggestions are cleared before the query changes, so STARTSEARCH builds the
                    // list only for the new text.
                    searchSuggetions.clear();
                    searchQuery = newQuery;
                    mHandler.sendEmptyMessage(AppConstansts.STARTSEARCH);
                }

            }
        });
        mSearchView.setOnSearchListener(new FloatingSearchView.OnSearchListener() {
            @Override
            public void onSuggestionClicked(SearchSuggestion searchSuggestion) {
                // The cast holds because the suggestions given to the search view are the PriceRow
                // objects collected in searchSuggetions.
                PriceRow searchPricerow = (PriceRow) searchSuggestion;
                if (searchPricerow != null) {
                    Log.i(TAG, "search selected : " + searchPricerow.cityName);
                    mSearchView.clearSearchFocus();
                    mSearchView.setSearchBarTitle(getSearchTitle(searchPricerow));

                    FragmentManager fm = getSupportFragmentManager();
                    FragmentTransaction ft = fm.beginTransaction();
                    fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    if(fabShowing) {
                        hideFab();
                    }
                    FragmentCityDetails detailsFrag = new FragmentCityDetails();
                    Bundle rowBundle = Constants.getBundleFromPriceRow(searchPricerow);
                    detailsFrag.setArguments(rowBundle);
                    ft.replace(R.id.content_frame, detailsFrag, "SingleCity");
                    ft.addToBackStack("SingleCity");
                    ft.commit();
                    currentTab = AppConstansts.TAB_SINGLE_CITY;
                    // Hides the button immediately, in addition to hideFab's animated hide, which
                    // runs only when fabShowing is set.
                    fabEditFavList.setVisibility(View.GONE);

                    SharedPreferences.Editor editor = sp.edit();
                    // Remembers the chosen city id in the shared preferences.
                    editor.putInt(AppConstansts.LASTSELECTEDCITY, searchPricerow.cityId);
                    editor.apply();
                    editor.commit();
                }
            }

            @Override
            public void onSearchAction(String currentQuery) {
                Log.d(TAG, "onSearchAction()");
            }
        });
        mSearchView.setOnMenuItemClickListener(new FloatingSearchView.OnMenuItemClickListener() {
            @Override
            public void onActionMenuItemSelected(MenuItem item) {
                int id = item.getItemId();
                if(id == R.id.action_search) {
                    Log.i(TAG, "search menu selected");
                    mSearchView.setSearchFocused(true);
                } else if(id == R.id.action_voice) {
                    Log.i(TAG, "voice menu selected");
                    promptSpeechInput();
                }
            }
        });

        try {
            Calendar cal = Calendar.getInstance();
            // Calendar.MONTH counts from zero, hence the +1; for example, month index 0 gives "1".
            // The string is unpadded and then parsed with dateFormat.
            String todayDate = cal.get(Calendar.YEAR) + "-" + (cal.get(Calendar.MONTH) + 1) + "-" + cal.get(Calendar.DATE);

            // Month names in the header follow the default locale.
            SimpleDateFormat headerDateFormate = new SimpleDateFormat("dd MMMM yyyy");

            Date todayDateObj = dateFormat.parse(todayDate);
            TextView lblHeaderDate = findViewById(R.id.lblHeaderDate);
            lblHeaderDate.setText(headerDateFormate.format(todayDateObj));

            int currentHour = cal.get(Calendar.HOUR_OF_DAY);

            // A fixed default date in the past, used when nothing is saved, so the first launch
            // always compares as older and takes the fetch path.
            String lastPriceSyncTS = sp.getString(AppConstansts.LASTPRICESYNCDATE, "2017-06-15");
            Date lastPriceSyncDate = dateFormat.parse(lastPriceSyncTS);

            // A positive result means the stored sync date is earlier than today.
            int dateResult = todayDateObj.compareTo(lastPriceSyncDate);

            if (dateResult > 0) {
                mSearchView.showProgress();
                // Before hour 6, a sync dated exactly yesterday is reused and any older one
                // triggers a fetch. For example, at hour 4 with a sync from two days back, the app
                // fetches; at hour 8, any earlier sync date fetches.
                if (currentHour < 6) {
                    // On the first of a month this builds day 0, which dateFormat's default
                    // lenient parsing rolls back to the last day of the previous month, or of
                    // December in the previous year for January.
                    String yesterdayDate = cal.get(Calendar.YEAR) + "-" + (cal.get(Calendar.MONTH) + 1) + "-" + (cal.get(Calendar.DATE) - 1);
                    if (lastPriceSyncDate.compareTo(dateFormat.parse(yesterdayDate)) != 0) {
                        // fetch from server
                        startFetchConfig();
                    } else {
                        // last update was yesterday hence we will get new prices
                        // now & after 6am only
                        mHandler.sendEmptyMessage(AppConstansts.APICALLCOMPLETESUCCESS);
                    }
                } else {
                    // fetch from server
                    startFetchConfig();
                }
            } else {
                // The stored sync date is today or later, so the saved file is parsed with no
                // network call.
                mHandler.sendEmptyMessage(AppConstansts.APICALLCOMPLETESUCCESS);
            }
        } catch(ParseException pe) {
            // If a date fails to parse, no fetch and no parse message are sent, and the list stays
            // empty.
            Log.e(TAG, "ParseException : " + pe.getMessage());
        }

        // hide & show fab on scroll
        slideIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_up);
        slideOut = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_down);
        listPrice.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // A negative dy shows the button and a positive dy hides it. The flag check means
                // each direction change animates only once, and a dy of zero changes nothing.
                if(dy < 0 && !fabShowing) {
                    fabShowing = true;
                    showFab();
                } else if(dy > 0 && fabShowing) {
                    fabShowing = false;
                    hideFab();
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });

        loadInterstitialAd();
    }

    /**
     * A language of "hi", in any case, gives the Hindi city and state names; any other language
     * gives the English names, as "city, state".
     */
    private String getSearchTitle(PriceRow searchPricerow)
    {
        String message = searchPricerow.cityName + ", " + searchPricerow.stateName;
        if(appLanguage.equalsIgnoreCase("hi"))
            message = searchPricerow.cityNameHi + ", " + searchPricerow.stateNameHi;

        return message;
    }

    private void hideFab() {
        Log.i(TAG, "====hideFab");
        fabEditFavList.startAnimation(slideIn);
        fabEditFavList.setVisibility(View.GONE);
        // Turning off clicks as well as hiding keeps a hidden button from receiving taps.
        fabEditFavList.setClickable(false);
    }

    private void showFab() {
        Log.i(TAG, "====showFab");
        fabEditFavList.startAnimation(slideOut);
        fabEditFavList.setVisibility(View.VISIBLE);
        fabEditFavList.setClickable(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Opens the favourite editor in content_full_screen, a different container from the
            // detail screens, and sets TAB_EDIT_FAVOURITE so that the return refreshes the
            // favourites.
            case R.id.fabAddtoFav:
                Log.i(TAG, "add fav clicked");
                FragmentManager fm = getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

                FragmentEditFavourite editFavFrag = new FragmentEditFavourite();
                ft.replace(R.id.content_full_screen, editFavFrag, "EditFavourite");
                ft.addToBackStack("EditFavourite");
                ft.commit();
                currentTab = AppConstansts.TAB_EDIT_FAVOURITE;

            break;
        }
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // An open drawer takes the back press first. Otherwise each tab branch resets to TAB_MAIN
        // before super pops the fragment.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            // Returning from editing refreshes the favourites through REFRESHFAVRECORDS, because the
            // saved id list may have changed.
            if(currentTab == AppConstansts.TAB_EDIT_FAVOURITE) {
                currentTab = AppConstansts.TAB_MAIN;
                mHandler.sendEmptyMessage(AppConstansts.REFRESHFAVRECORDS);
                navMenu.getItem(0).setChecked(true);
                super.onBackPressed();
            } else if(currentTab == AppConstansts.TAB_ALL_LIST) {
                // The button is set gone and then shown again by showFab, so returning from the
                // full list leaves it visible with its animation.
                fabEditFavList.setVisibility(View.GONE);
                currentTab = AppConstansts.TAB_MAIN;
                navMenu.getItem(0).setChecked(true);
                showFab();
                super.onBackPressed();
            } else if(currentTab == AppConstansts.TAB_SINGLE_CITY) {
                // The button is hidden here, and the REFRESHFAVRECORDS handled afterwards shows it
                // again and resets fabShowing.
                fabEditFavList.setVisibility(View.GONE);
                currentTab = AppConstansts.TAB_MAIN;
                mHandler.sendEmptyMessage(AppConstansts.REFRESHFAVRECORDS);
                mSearchView.setSearchBarTitle(getString(R.string.app_name));
                navMenu.getItem(0).setChecked(true);
                super.onBackPressed();
            } else if(currentTab == AppConstansts.TAB_POLICY) {
                // Returning from the policy screen leaves the floating button hidden.
                fabEditFavList.setVisibility(View.GONE);
                currentTab = AppConstansts.TAB_MAIN;
                navMenu.getItem(0).setChecked(true);
                super.onBackPressed();
            } else if(currentTab == AppConstansts.TAB_MAIN) {
                super.onBackPressed();

            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.city_price_list, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Menu actions in the search bar use their own listener set in onCreate, so this only
        // delegates to the superclass.
        return super.onOptionsItemSelected(item);
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        if (id == R.id.nav_favourite) {
            FragmentManager fm = getSupportFragmentManager();
            // Clearing the back stack returns to the favourites list, which is then rebuilt from
            // the saved ids.
            fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

            currentTab = AppConstansts.TAB_MAIN;
            mHandler.sendEmptyMessage(AppConstansts.REFRESHFAVRECORDS);
        } else if (id == R.id.nav_all_list) {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

            FragmentAllPriceList allPriceListFrag = new FragmentAllPriceList();
            ft.replace(R.id.content_frame, allPriceListFrag, "AllPriceList");
            ft.addToBackStack("AllPriceList");
            ft.commit();

            currentTab = AppConstansts.TAB_ALL_LIST;
            hideFab();

        } else if (id == R.id.nav_language) {
            // This activity is passed as the listener, so the choice made in the dialog arrives in
            // languageSelected.
            DialogSelectLanguage languageDialog = new DialogSelectLanguage(CityPriceList.this, true, this);
            languageDialog.show();
        } else if (id == R.id.nav_policy) {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            FragmentPolicy policyFrag = new FragmentPolicy();
            ft.replace(R.id.content_frame, policyFrag, "PolicyFragment");
            ft.addToBackStack("PolicyFragment");
            ft.commit();
            currentTab = AppConstansts.TAB_POLICY;
            hideFab();
        } else if (id == R.id.nav_share) {
            // Any exception while building or starting the share chooser is caught and ignored,
            // and the drawer still closes below.
            try {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                String appPlayLink = "https://play.google.com/store/apps/details?id=" + getPackageName();
                sendIntent.putExtra(Intent.EXTRA_TEXT, "Daily Fuel Price\n\n" + "Get accurate daily fuel prices in your city.\n\n" + appPlayLink + "\n\n");
                startActivity(Intent.createChooser(sendIntent, "Share With"));
            } catch (Exception e) {

            }
        } else if (id == R.id.nav_rate) {
            openAppInPlayStore(getPackageName());
        }

        // The drawer closes for every item, and returning true marks the selected item.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public void languageSelected(String appLanguage) {
        // The activity is restarted rather than updated in place, so attachBaseContext wraps the
        // new locale for the fresh instance.
        LocaleHelper.setLocale(this, appLanguage);
        Intent refresh = new Intent(this, CityPriceList.class);
        startActivity(refresh);
        finish();
    }

    public void openAppInPlayStore(String packageName) {
        // The market scheme is tried first. If no app handles it, the same details page opens as a
        // web address instead.
        Uri uri = Uri.parse("market://details?id=" + packageName);
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);

        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case AppConstansts.REQ_CODE_SPEECH_INPUT: {
                // Only the first result is used; recognizer results are ordered from most to least
                // likely. The search is then prepared as for typed text, with suggestions cleared
                // before STARTSEARCH is sent.
                if (resultCode == RESULT_OK && data != null) {
                    ArrayList<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    if(result.size() >= 1) {
                        String recognizedText = result.get(0);
                        Log.i(TAG, "recognized text : " + recognizedText);

                        searchSuggetions.clear();
                        mSearchView.clearSuggestions();
                        mSearchView.setSearchFocused(true);
                        // The recognized text is shown as the bar's title while the search runs.
                        mSearchView.setSearchBarTitle(result.get(0));
                        mSearchView.showProgress();
                        searchQuery = result.get(0);
                        mHandler.sendEmptyMessage(AppConstansts.STARTSEARCH);
                    }
                }
            }
            break;
        }
        // Every request code also reaches the superclass.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Offered each time a parsed response reports a newer version than the installed one. "Now"
     * opens the store and "Later" only dismisses the dialog.
     */
    public void showUpdateDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.update_dialog_title));
        builder.setMessage(getString(R.string.update_dialog_message));

        builder.setPositiveButton(getString(R.string.update_dialog_now), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                openAppInPlayStore(getPackageName());
            }
        });
        builder.setNegativeButton(getString(R.string.update_dialog_later), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Showing google speech input dialog
     * */
    private void promptSpeechInput() {
        // Uses the free-form model, since spoken input here is a city or state name rather than a
        // web query.
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        // The current default locale's language tag is used as the recognition language.
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault().toLanguageTag());
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT,
                getString(R.string.speak_search_hint));
        try {
            // The request code must match the case handled in onActivityResult.
            startActivityForResult(intent, AppConstansts.REQ_CODE_SPEECH_INPUT);
        } catch (ActivityNotFoundException a) {
            Toast.makeText(getApplicationContext(),
                    "Speech recognition is not configured.",
                    Toast.LENGTH_SHORT).show();
        }
    }

    private void loadInterstitialAd() {
        try {
            String lastAdShownDateStr = sp.getString(AppConstansts.LAST_AD_SHOWN_DATE, "2017-06-15");
            Date lastAdShownDate = dateFormat.parse(lastAdShownDateStr);
            Calendar cal = Calendar.getInstance();
            String todayAdDate = cal.get(Calendar.YEAR) + "-" + (cal.get(Calendar.MONTH) + 1) + "-" + cal.get(Calendar.DATE);
            Log.i(TAG, "ad today : " + todayAdDate);
            Date todayDateObj = dateFormat.parse(todayAdDate);

            todayDateObj.compareTo(lastAdShownDate);
        } catch(Exception e) {
            Log.e(TAG, "loadInterstitialAd Error : " + e.getMessage());
        }
    }

    /**
     * Called only from configFetchSuccess, after the auth value has been saved to preferences.
     */
    private void callPriceAPI() {
        // PriceAPICall reports back through mHandler, which is how APICALLCOMPLETESUCCESS and
        // APICALLCOMPLETEERROR arrive.
        PriceAPICall loadPricesFromAPI = new PriceAPICall(this, mHandler);
        loadPricesFromAPI.execute();
    }

    private void startFetchConfig() {
        // Fetched values are cached for up to 300 seconds. The listener is bound to this activity,
        // so it is dropped once the activity stops.
        fConfig.fetch(300) // cache expiration in seconds
                .addOnCompleteListener(this, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (task.isSuccessful()) {
                            Log.i(TAG, "FirebaseRemoteConfig : Fetch Succeeded");
                            // After a successful fetch, fetchAndActivate runs again to apply the
                            // values. Its failure is handled as a failed fetch.
                            fConfig.fetchAndActivate()
                                    .addOnSuccessListener(new OnSuccessListener<Boolean>() {
                                        @Override
                                        public void onSuccess(Boolean aBoolean) {
                                            configFetchSuccess();
                                        }
                                    })
                                    .addOnFailureListener(new OnFailureListener() {
                                        @Override
                                        public void onFailure(@NonNull Exception e) {
                                            configFetchFailed();
                                        }
                                    });
                        } else {
                            Log.i(TAG, "FirebaseRemoteConfig : Fetch Failed");
                            configFetchFailed();
                        }

                    }
                });
    }

    private void configFetchSuccess() {
        // An empty value is treated the same as a failed fetch.
        String server_auth = fConfig.getString(AppConstansts.ServerAuthKey);
        if(server_auth != null && server_auth.length() > 0) {
            SharedPreferences.Editor editor = sp.edit();
            // The value is stored before callPriceAPI runs.
            editor.putString(AppConstansts.ServerAuthValue, server_auth);
            editor.apply();
            editor.commit();

            // pass auth to call api for prices
            callPriceAPI();
        } else {
            // show fetch failed error
            configFetchFailed();
        }
    }

    private void configFetchFailed() {
        // Reached for a failed fetch, a failed activation, or an empty auth value.
        AlertDialog.Builder builder = new AlertDialog.Builder(CityPriceList.this);
        builder.setTitle(getString(R.string.fetch_fail_title));

        builder.setMessage(getString(R.string.fetch_fail_message));

        // The only button finishes the activity. No fetch is retried from here, so a new attempt
        // needs a new launch.
        builder.setPositiveButton(getString(R.string.tray_again), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                finish();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Read by the list item listener before it commits the details fragment.
        isActivityVisible = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        isActivityVisible = false;
    }
}
