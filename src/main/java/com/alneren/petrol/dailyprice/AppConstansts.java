/*
 * Central keys and codes: the name of the shared preferences file and the keys stored in it, names
 * of files kept in app-private storage, Message what codes, list row view types and tab
 * identifiers.
 */
package com.alneren.petrol.dailyprice;

public class AppConstansts {
    public static final String ServerAuthKey = "server_auth";
    public static final String ServerAuthValue = "server_auth_value";

    public static final String InitialLanguageSelected = "InitialLanguageSelected";
    /**
     * Holds the spinner position in the states list, not a state name; FragmentAllPriceList writes
     * it on every selection and reads it back with 0 as default.
     */
    public static final String LASTSELECTEDSTATE = "LASTSELECTEDSTATE";
    public static final String LASTSELECTEDCITY = "LASTSELECTEDCITY";

    public static final int APICALLCOMPLETESUCCESS = 501;
    public static final int APICALLCOMPLETEERROR = 511;
    public static final String APPSHAREDPREFERENCES = "APPSHAREDPREFERENCES";
    /**
     * Opened with openFileInput by FragmentAllPriceList; its JSON needs an error flag, priceDate
     * and a prices array.
     */
    public static final String DataFileName = "fuel_prices.json";
    public static final String HistoryDataFileName = "history_price_CITYID.json";

    public static final String LASTPRICESYNCDATE = "LAST_PRICE_SYNC_DATE";
    public static final String LAST_AD_SHOWN_DATE = "LAST_AD_SHOWN_DATE";

    public static final int STARTSEARCH = 601;
    public static final int SEARCHCOMPLETE = 602;
    public static final int SHOW_PRICE_MOVEMENT_TOAST = 603;
    public static final int INIT_APP_RATE = 604;

    public static final String FAVCITYLIST = "FAVCITYLIST";

    public static final String DEFAULT_FAVOURITE_LIST = "99,57,264,495,300,383";

    public static final int POPFAVEDITFRAGMENT = 801;
    public static final int REFRESHFAVRECORDS = 802;
    /**
     * Sent to CityPriceList's handler with the city title in the Bundle under the key title.
     */
    public static final int SETSEARCHTITLE = 803;

    /**
     * Compared with the adapter's item view type; only rows of this type open city details on tap.
     */
    public static final int LIST_TYPE_DATA = 1;
    public static final int LIST_TYPE_AD = 2;

    public static final int REQ_CODE_SPEECH_INPUT = 701;

    public static final int CITY_ITEMS_PER_AD = 6;
    public static final int MAX_CITY_ITEMS_AD = 2;
    /**
     * Unlike its neighbours this value is not final, so it can be changed at run time.
     */
    public static int FAV_AD_POS = 3;

    public static final int TAB_MAIN = 1001;
    public static final int TAB_ALL_LIST = 1002;
    public static final int TAB_EDIT_FAVOURITE = 1003;
    /**
     * Assigned to CityPriceList.currentTab when the city details fragment replaces the list.
     */
    public static final int TAB_SINGLE_CITY = 1004;
    public static final int TAB_POLICY = 1005;
}
