/*
 * Shows the price history of one city, passed in through the fragment arguments. getHistoryData
 * reads the per-city history file's "priceDate" and the current hour to decide between starting
 * HistoryPriceAPICall, which is handed mHandler, and posting APICALLCOMPLETESUCCESS directly. The
 * handler's success case then reads the same per-city file, appends its rows to priceRecords,
 * which backs historyAdapter, and hides the loader. The failure paths end in showError.
 */
package com.alneren.petrol.dailyprice;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.alneren.petrol.dailyprice.adapters.HistoryPriceRowAdapter;
import com.alneren.petrol.dailyprice.dataclasses.PriceRow;
import com.alneren.petrol.dailyprice.utility.Constants;
import com.alneren.petrol.dailyprice.utility.LocaleHelper;
import com.alneren.petrol.dailyprice.web.HistoryPriceAPICall;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentLast7Days extends Fragment {
    public static final String TAG = "FragmentLast7Days";
    ListView listHistory;
    ArrayList<PriceRow> priceRecords;
    HistoryPriceRowAdapter historyAdapter;
    Context context;
    /**
     * The city whose history is shown, built from the fragment arguments; its cityId names the
     * history file.
     */
    PriceRow priceRecord;
    /**
     * Parses the file's dates and also the unpadded date strings built in getHistoryData, since
     * numeric fields followed by a dash accept fewer digits.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    ProgressBar loadingIndicator;
    public String appLanguage = "en";

    Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                // APICALLCOMPLETESUCCESS renders the cached history file for the current city, from
                // the API result or directly when no fresh call is needed.
                case AppConstansts.APICALLCOMPLETESUCCESS:
                    try {
                        // The "CITYID" placeholder in the file name template is replaced by the
                        // city id; for city 42 the placeholder becomes "42".
                        String filename = AppConstansts.HistoryDataFileName.replace("CITYID",
                                String.valueOf(priceRecord.cityId));
                        // When the file is missing, no row is added and no error is shown, so the
                        // loader stays visible.
                        if (context.getFileStreamPath(filename).exists()) {
                            FileInputStream fin = context.openFileInput(filename);
                            BufferedReader inputReader = new BufferedReader(new InputStreamReader(fin));
                            StringBuilder builder = new StringBuilder();
                            String inputString;
                            while ((inputString = inputReader.readLine()) != null) {
                                builder.append(inputString);
                            }
                            inputReader.close();
                            fin.close();

                            JSONObject json = new JSONObject(builder.toString());

                            if (!json.getBoolean("error")) {
                                JSONArray priceArray = json.getJSONArray("prices");

                                // City fields are read once from the top level and copied into
                                // every row, because the entries only carry prices, ids and dates.
                                int cityId = json.getInt("cityId");
                                String cityName = json.getString("cityName");
                                String cityNameHi = json.getString("cityNameHindi");
                                String stateName = json.getString("stateName");
                                String stateNameHi = json.getString("stateNameHindi");

                                for (int i = 0; i < priceArray.length(); i++) {
                                    JSONObject singlePrice = priceArray.getJSONObject(i);

                                    PriceRow priceRow = new PriceRow();
                                    priceRow.priceId = singlePrice.getInt("priceId");
                                    priceRow.cityId = cityId;
                                    priceRow.cityName = cityName;
                                    priceRow.stateName = stateName;
                                    priceRow.cityNameHi = cityNameHi;
                                    priceRow.stateNameHi = stateNameHi;
                                    priceRow.petrolPrice = singlePrice.getDouble("pPrice");
                                    priceRow.dieselPrice = singlePrice.getDouble("dPrice");
                                    priceRow.petrolPrice_io = singlePrice.getDouble("pPrice_io");
                                    priceRow.dieselPrice_io = singlePrice.getDouble("dPrice_io");
                                    // A malformed date throws here and lands in the catch below,
                                    // which shows the error.
                                    priceRow.priceDate = dateFormat.parse(singlePrice.getString("priceDate"));

                                    // Rows are appended, so handling APICALLCOMPLETESUCCESS
                                    // twice lists the same history twice.
                                    priceRecords.add(priceRow);
                                }

                                loadingIndicator.setVisibility(View.GONE);
                                historyAdapter.refreshRecords(priceRecords);

                            } else {
                                Log.i(TAG, "API Returned error");
                                showError();
                            }
                        }

                    } catch (Exception e) {
                        Log.e(TAG, "Error : " + e.getMessage());
                        showError();
                    }
                    break;

                // APICALLCOMPLETEERROR means the history call failed.
                case AppConstansts.APICALLCOMPLETEERROR:
                    Log.e(TAG, "APICALL COMPLETE ERROR");
                    showError();
                    break;
            }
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
        View view = inflater.inflate(R.layout.fragment_last7days, container, false);
        appLanguage = LocaleHelper.getLanguage(getActivity());
        // Without arguments nothing is set up and no history is requested.
        if (this.getArguments() != null) {
            priceRecord = Constants.getPriceRowFromBundle(this.getArguments());

            if (appLanguage.equalsIgnoreCase("hi")) {
                ((TextView) view.findViewById(R.id.lblDetailCityName7)).setText(priceRecord.cityNameHi);
                ((TextView) view.findViewById(R.id.lblDetailStateName7)).setText(", " + priceRecord.stateNameHi);
            } else {
                ((TextView) view.findViewById(R.id.lblDetailCityName7)).setText(priceRecord.cityName);
                ((TextView) view.findViewById(R.id.lblDetailStateName7)).setText(", " + priceRecord.stateName);
            }

            listHistory = view.findViewById(R.id.listLast7Days);

            priceRecords = new ArrayList<>();

            // context comes from onAttach, which runs before onCreateView.
            historyAdapter = new HistoryPriceRowAdapter(context, R.layout.history_single_pricerow, priceRecords);
            listHistory.setAdapter(historyAdapter);

            loadingIndicator = view.findViewById(R.id.progress_HistoryLoader);
            // Called only after historyAdapter and loadingIndicator are assigned, because the
            // handler and showError use them.
            getHistoryData();
        }
        return view;
    }

    /**
     * Decides whether fresh history is needed from the stored "priceDate" and the clock, then
     * either starts the API call or posts APICALLCOMPLETESUCCESS to show the cached file. A read
     * or parse failure goes to showError.
     */
    public void getHistoryData() {

        try {
            String filename = AppConstansts.HistoryDataFileName.replace("CITYID",
                    String.valueOf(priceRecord.cityId));
            Log.i(TAG, "history file name : " + filename);

            File historyFile = context.getFileStreamPath(filename);

            // A fixed early default, so a missing file or one marked as an error yields dateDiff >
            // 0 and leads to an API call.
            String lastSyncDateString = "2017-06-15";
            if (historyFile.exists()) {
                FileInputStream fin = context.openFileInput(filename);
                BufferedReader inputReader = new BufferedReader(new InputStreamReader(fin));
                StringBuilder builder = new StringBuilder();
                String inputString;
                while ((inputString = inputReader.readLine()) != null) {
                    builder.append(inputString);
                }
                inputReader.close();
                fin.close();

                JSONObject json = new JSONObject(builder.toString());

                if (json.getBoolean("error")) {
                    // Keep the default sync date so the api is called again
                    Log.i(TAG, "last api call returned error, so call it again");

                } else {
                    lastSyncDateString = json.getString("priceDate");
                }
            } else {
                Log.i(TAG, "File does not exist Call API");
                // Call API
            }

            Calendar cal = Calendar.getInstance();
            int currentYear = cal.get(Calendar.YEAR);
            int currentMonth = cal.get(Calendar.MONTH) + 1;
            int currentDay = cal.get(Calendar.DAY_OF_MONTH);
            int currentHour = cal.get(Calendar.HOUR_OF_DAY);

            // Month and day are unpadded, for example month 3 day 5 gives "year-3-5"; parsing it
            // back gives today's date at midnight, which compares cleanly with the stored date.
            String currentDateString = currentYear + "-" + currentMonth + "-" + currentDay;
            Date currentDate = dateFormat.parse(currentDateString);

            Date lastSyncDate = dateFormat.parse(lastSyncDateString);
            // compareTo returns only a sign, not a day count: positive when today is after the
            // last sync, 0 when they are the same day.
            int dateDiff = currentDate.compareTo(lastSyncDate);
            String newestSyncDate = dateFormat.format(currentDate);

            Log.i(TAG, "history last sync date : " + lastSyncDateString + " today : " + newestSyncDate
                    + " day diff : " + dateDiff);

            if (dateDiff > 0) {
                // Time to call api for new data

                if (currentHour < 6) {
                    // Before 6 AM, compare the last sync against yesterday's date
                    int yesterday = cal.get(Calendar.DAY_OF_MONTH) - 1;
                    String yesterdayDateString = currentYear + "-" + currentMonth + "-" + yesterday;

                    Date yesterdayDate = dateFormat.parse(yesterdayDateString);

                    // At, for example, 04:00 with a stored "priceDate" equal to yesterday, the
                    // difference is 0 and the cached file is shown without a call.
                    int checkSyncDiff = lastSyncDate.compareTo(yesterdayDate);

                    // If history api was not called for yesterday , call api
                    if (checkSyncDiff != 0) {
                        Log.i(TAG, "history api date : " + yesterdayDateString);

                        Log.i(TAG, "call api");

                        new HistoryPriceAPICall(context, mHandler,
                                String.valueOf(priceRecord.cityId)).execute();
                    } else {
                        Log.i(TAG, "dont call api");
                        // Already fetched data for yesterday
                        mHandler.sendEmptyMessage(AppConstansts.APICALLCOMPLETESUCCESS);
                    }
                } else {
                    // Current time is >= 6 AM, call api
                    Log.i(TAG, "history api date : " + newestSyncDate);

                    Log.i(TAG, "call api");
                    // Only starting the task is guarded here; if execute throws, the failure is
                    // reported through the same error message the handler already handles.
                    try {
                        new HistoryPriceAPICall(context, mHandler,
                                String.valueOf(priceRecord.cityId)).execute();
                    } catch (Exception e) {
                        Log.e(TAG, "Error HistoryPriceAPICall : " + e.getMessage());
                        mHandler.sendEmptyMessage(AppConstansts.APICALLCOMPLETEERROR);
                    }
                }
            } else {
                Log.i(TAG, "history dont call api");
                // if sync date is not before today, show old data
                mHandler.sendEmptyMessage(AppConstansts.APICALLCOMPLETESUCCESS);
            }
        } catch (Exception e) {
            Log.e(TAG, "Error : " + e.getMessage());
            // Also catches file-read, JSON and date-parse failures from the steps above.
            showError();
        }
    }

    public void showError() {
        // Shows the toast only while the activity exists and is not finishing, since the handler
        // can deliver messages after the user has left.
        if (getActivity() != null && !getActivity().isFinishing()) {
            loadingIndicator.setVisibility(View.GONE);
            Toast.makeText(getContext(), R.string.prices_not_available_warning,
                    Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for file access, the adapter and the API call, all of which run after attachment.
        this.context = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
