/*
 * Shows fuel prices per city, read from a JSON file in app-private storage and filtered by a state
 * chosen in a spinner. onCreateView parses the file into priceRecords; the spinner listener then
 * copies matching rows into statePriceRecords, hands them to the recycler adapter and saves the
 * chosen position in shared preferences. onAttach queues a delayed message whose handler applies
 * the saved position again. Tapping a data row sends a title to the hosting CityPriceList and
 * replaces the content with FragmentCityDetails for that row.
 */
package com.alneren.petrol.dailyprice;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alneren.petrol.dailyprice.adapters.PriceRowRecyclerAdapter;
import com.alneren.petrol.dailyprice.dataclasses.PriceRow;
import com.alneren.petrol.dailyprice.utility.Constants;
import com.alneren.petrol.dailyprice.utility.LocaleHelper;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentAllPriceList extends Fragment {

    public static final String TAG = "Fragment_AllPriceList";
    Context context;
    PriceRowRecyclerAdapter recordAdapter;
    RecyclerView listPrice;
    LinearLayoutManager mLinearLayoutManager;
    /**
     * Every parsed row, one per cityId, filled by fetchRecords; the list shows only the copies in
     * statePriceRecords.
     */
    ArrayList<PriceRow> priceRecords = new ArrayList<PriceRow>();
    /**
     * Rows for the chosen state, passed to the adapter at creation and again to refreshRecords
     * after each change.
     */
    List<Object> statePriceRecords = new ArrayList<>();
    View rootView;
    Spinner spinnerState;
    /**
     * Labels from states_array; a spinner position indexes this array, and the label is compared
     * with each row's state name.
     */
    String stateNames[];
    /**
     * Language code from LocaleHelper; "hi" switches filtering and titles to the Hindi names.
     */
    private String appLanguage="en";

    public FragmentAllPriceList() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
       rootView = inflater.inflate(R.layout.fragment_all_price_list, container, false);
        appLanguage = LocaleHelper.getLanguage(getActivity());
        // Runs before the spinner is set up, so priceRecords is already filled when the first
        // selection filters it.
        fetchRecords();
        SharedPreferences preferences = context.getSharedPreferences(AppConstansts.APPSHAREDPREFERENCES, Context.MODE_PRIVATE);
        listPrice = rootView.findViewById(R.id.listAllCityPrice);
        stateNames = context.getResources().getStringArray(R.array.states_array);
        mLinearLayoutManager = new LinearLayoutManager(context);
        listPrice.setLayoutManager(mLinearLayoutManager);
        // The adapter starts with statePriceRecords still empty; the spinner listener fills it.
        recordAdapter = new PriceRowRecyclerAdapter(context, R.layout.single_pricerow, statePriceRecords);
        listPrice.setAdapter(recordAdapter);
        listPrice.addOnItemTouchListener(new RecyclerItemClickListener(context, listPrice, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

                // Only data rows open details; a tap on any other view type does nothing.
                if (recordAdapter.getItemViewType(position) == AppConstansts.LIST_TYPE_DATA) {

                    // The position indexes the adapter's own item list, so it matches the row
                    // shown, not priceRecords.
                    PriceRow obj = (PriceRow) recordAdapter.mRecyclerViewItems.get(position);
                    Message msg = new Message();
                    msg.what = AppConstansts.SETSEARCHTITLE;
                    Bundle bundle = new Bundle();
                    bundle.putString("title",getSearchTitle(obj));
                    msg.setData(bundle);
                    ((CityPriceList)getActivity()).mHandler.sendMessage(msg);

                    FragmentCityDetails newFragment = new FragmentCityDetails();
                    newFragment.setArguments(Constants.getBundleFromPriceRow(obj));
                    FragmentManager manager = getActivity().getSupportFragmentManager();
                    FragmentTransaction ft = manager.beginTransaction();
                    // Pops every back stack entry first, so after this commit the stack holds only
                    // the new SingleCity entry.
                    manager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    ft.replace(R.id.content_frame, newFragment, "SingleCity");
                    ft.addToBackStack("SingleCity");
                    ft.commit();
                    ((CityPriceList) context).currentTab = AppConstansts.TAB_SINGLE_CITY;
                    Log.i(TAG, "open single fragment");
                }
            }

            @Override
            public void onLongItemClick(View view, int position) {

            }
        }));


        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(context, mLinearLayoutManager.getOrientation());
        listPrice.addItemDecoration(dividerItemDecoration);

        spinnerState = rootView.findViewById(R.id.spinnerState);
        // Built from the same states_array as stateNames, so a position means the same state in
        // both.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(context, R.array.states_array, R.layout.spinner_layout);
        spinnerState.setAdapter(adapter);
        // The saved state is selected before the first layout, so the spinner's first
        // onItemSelected is for that state and does not overwrite it with position 0.
        spinnerState.setSelection(preferences.getInt(AppConstansts.LASTSELECTEDSTATE, 0));
        spinnerState.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {

                Log.i(TAG, "selected pos " + pos);
                // Position 0 of states_array is taken to mean all states. It copies every row.
                if (pos == 0) {
                    statePriceRecords.clear();

                    for (int i = 0; i < priceRecords.size(); i++) {
                        statePriceRecords.add(priceRecords.get(i));
                    }
                } else {
                    statePriceRecords.clear();

                    Log.i(TAG, "selected state " + stateNames[pos]);
                    // Compares the Hindi state name when the language is hi and the English name
                    // otherwise, with exact equals; for pos 3, each row whose name equals
                    // stateNames[3] is appended in priceRecords order.
                    switch (appLanguage) {
                        case "hi":
                            for (int i = 0; i < priceRecords.size(); i++) {
                                if (priceRecords.get(i).stateNameHi.equals(stateNames[pos]))
                                    statePriceRecords.add(priceRecords.get(i));
                            }
                            break;

                        default:
                            for (int i = 0; i < priceRecords.size(); i++) {
                                if (priceRecords.get(i).stateName.equals(stateNames[pos]))
                                    statePriceRecords.add(priceRecords.get(i));
                            }
                    }
                }
                SharedPreferences.Editor editor = context.getSharedPreferences(AppConstansts.APPSHAREDPREFERENCES, Context.MODE_PRIVATE).edit();
                // The chosen position, all states included, is stored so that the screen
                // restores it next time.
                editor.putInt(AppConstansts.LASTSELECTEDSTATE, pos);
                editor.apply();
                editor.commit();

                // Passes the refilled list to the adapter so the shown rows follow the new
                // selection.
                recordAdapter.refreshRecords(statePriceRecords);


            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // The header shows the current device date as day, full month name and four-digit year,
        // formatted in the default locale.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd MMMM yyyy");
        TextView lblDate = rootView.findViewById(R.id.lblAllHeaderDate);
        lblDate.setText(simpleDateFormat.format(new Date()));

        return rootView;
    }

    /**
     * Builds "city, state" from the English names, then swaps in the Hindi names when appLanguage
     * equals hi, ignoring case.
     */
    private String getSearchTitle(PriceRow obj) {

       String cityName = obj.cityName+", "+obj.stateName;

       if(appLanguage.equalsIgnoreCase("hi"))
           cityName = obj.cityNameHi+", "+obj.stateNameHi;

        return cityName;
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        // The context is stored, and the delayed message queued, only when the host is a
        // CityPriceList; onCreateView and the handlers use this field.
        if (context instanceof CityPriceList) {
            this.context = context;
            // Handled by mHandler after 200 ms; the handler uses spinnerState, which onCreateView
            // creates.
            mHandler.sendEmptyMessageDelayed(1,200);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Built on the looper of the thread creating the fragment; it acts only on what 1 and returns
     * false, so Handler.handleMessage still runs after it.
     */
    Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            if(msg.what==1){

                // Falls back to position 0, the all-states entry, when nothing was saved. Setting
                // another selection fires onItemSelected, which fills the list.
                SharedPreferences sharedPref = context.getSharedPreferences(AppConstansts.APPSHAREDPREFERENCES,
                        Context.MODE_PRIVATE);
                int selectedState = sharedPref.getInt(AppConstansts.LASTSELECTEDSTATE,0);
                spinnerState.setSelection(selectedState);
                            }

            return false;
        }
    });
    /**
     * Reads the whole data file into one string, then parses it. A read failure is only printed,
     * and parsing goes on with whatever text was gathered; any parse failure is caught and logged
     * below.
     */
    private  void fetchRecords(){

        StringBuilder stringBuilder = new StringBuilder();

        String jsonReceived = "";
        try {

            FileInputStream fi = getContext().openFileInput(AppConstansts.DataFileName);
            BufferedReader reader = new BufferedReader(new InputStreamReader(fi));

            String line ="";
            // readLine drops line ends, so lines are joined with nothing between them.
            while ((line = reader.readLine()) != null) {
                stringBuilder.append(line);
            }

            reader.close();
            fi.close();

            jsonReceived = stringBuilder.toString();

        } catch (Exception e) {
            e.printStackTrace();

        }
        try {
            JSONObject jsonObjectRoot = new JSONObject(jsonReceived);

            Boolean isError = jsonObjectRoot.getBoolean("error");
            // A true error flag means no prices: a toast is shown and priceRecords is left as it
            // was.
            if (isError == false) {

                String reportDate = jsonObjectRoot.getString("priceDate");
                // Cleared before refilling so a second call does not append to the old rows.
                priceRecords.clear();
                ArrayList<Integer> cityIds = new ArrayList<Integer>();

                JSONArray jsonArray = jsonObjectRoot.getJSONArray("prices");

                // getInt, getString and getDouble throw when a key is missing; that ends the loop
                // in the catch below, keeping the rows parsed so far.
                for (int index = 0; index < jsonArray.length(); index++) {

                    JSONObject jsonObject = jsonArray.getJSONObject(index);
                    PriceRow priceRow = new PriceRow();
                    priceRow.priceId = jsonObject.getInt("priceId");
                    priceRow.cityId = jsonObject.getInt("cityId");
                    priceRow.cityName = jsonObject.getString("cityName");
                    priceRow.stateName = jsonObject.getString("stateName");
                    priceRow.cityNameHi = jsonObject.getString("cityNameHindi");
                    priceRow.stateNameHi = jsonObject.getString("stateNameHindi");
                    priceRow.petrolPrice = jsonObject.getDouble("pPrice");
                    priceRow.dieselPrice = jsonObject.getDouble("dPrice");
                    priceRow.diffPetrol = jsonObject.getDouble("pDiff");
                    priceRow.diffDiesel = jsonObject.getDouble("dDiff");
                    priceRow.petrolPrice_io = jsonObject.getDouble("pPrice_io");
                    priceRow.dieselPrice_io = jsonObject.getDouble("dPrice_io");
                    priceRow.diffPetrol_io = jsonObject.getDouble("pDiff_io");
                    priceRow.diffDiesel_io = jsonObject.getDouble("dDiff_io");
                    // Each row carries the language read in onCreateView just before this method
                    // ran.
                    priceRow.appLanguage = appLanguage;
                    //Avoid dups added in the list
                    if (!cityIds.contains(priceRow.cityId)) {
                        cityIds.add(priceRow.cityId);
                        priceRecords.add(priceRow);
                    }
                }
            } else {
                Toast.makeText(getContext(), R.string.prices_not_available_warning, Toast.LENGTH_LONG).show();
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
