/*
 * Fills a city price detail layout from one PriceRow and keeps a favourite-city list in shared
 * preferences in step with an add/remove button pair. onCreate reads the record from the fragment
 * arguments. onCreateView writes the names and two price sections into the inflated views and
 * parses the stored comma-separated city ids into favArray. toogleFavourite edits that same list
 * and writes it back. The fields rootView, favArray, priceRecord and context are shared across
 * these calls, so onAttach must set context and onCreateView must have run before any toggle.
 */
package com.alneren.petrol.dailyprice;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.alneren.petrol.dailyprice.dataclasses.PriceRow;
import com.alneren.petrol.dailyprice.utility.Constants;
import com.alneren.petrol.dailyprice.utility.LocaleHelper;

import java.util.ArrayList;

/**
 * Detail view for one city's fuel prices, with a button pair that adds or removes that city from
 * the favourites list kept in shared preferences. setData must be called before the fragment is
 * added; it keeps the record as the fragment's arguments too, so a recreated fragment gets it back.
 */
public class FragmentSingleSearchResult extends Fragment {
    public static final String TAG = "Frag_SingleSearchResult";
    public String appLanguage = "en";
    View rootView;
    PriceRow priceRecord;
    ArrayList<Integer> favArray;

    public FragmentSingleSearchResult() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view is built from whatever record the arguments hold, which is the bundle that
        // setData stored.
        priceRecord = Constants.getPriceRowFromBundle(getArguments());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_single_search_result, container, false);
        // Only "hi" selects the Hindi city and state fields; every other language code falls to
        // the default branch and uses the plain names. The state label gets a ", " prefix so it
        // reads after the city name.
        appLanguage = LocaleHelper.getLanguage(getActivity());
        switch (appLanguage) {
            case "hi":
                ((TextView) rootView.findViewById(R.id.lblDetailCityName)).setText(priceRecord.cityNameHi);
                ((TextView) rootView.findViewById(R.id.lblDetailStateName)).setText(", " + priceRecord.stateNameHi);
                break;
            default:
                ((TextView) rootView.findViewById(R.id.lblDetailCityName)).setText(priceRecord.cityName);
                ((TextView) rootView.findViewById(R.id.lblDetailStateName)).setText(", " + priceRecord.stateName);
                break;
        }
        // A section is shown only when both its petrol and diesel prices exceed 1.0, so a price of
        // 1.0 or less for either fuel hides the whole section; for example petrol 102.50 with
        // diesel 0.0 sets showHP to false.
        boolean showHP = priceRecord.petrolPrice > 1.0 && priceRecord.dieselPrice > 1.0;
        boolean showIO = priceRecord.petrolPrice_io > 1.0 && priceRecord.dieselPrice_io > 1.0;
        if (showHP) {
            rootView.findViewById(R.id.rl_detail_hp_wrapper).setVisibility(View.VISIBLE);
            ((TextView) rootView.findViewById(R.id.lblDetailPetrolPrice)).setText(String.format("%.2f", priceRecord.petrolPrice));
            ((TextView) rootView.findViewById(R.id.lblDetailDieselPrice)).setText(String.format("%.2f", priceRecord.dieselPrice));
            // Each change value picks its arrow and colour by sign. A value of -0.35 shows green
            // "▼ 0.35 ₹" through Math.abs, 0.40 shows red "▲ 0.40 ₹", and exactly 0 shows green "●
            // 0.00 ₹". The same three-way rule repeats for diesel and for the second section.
            if (priceRecord.diffPetrol < 0) {
                ((TextView) rootView.findViewById(R.id.lblSinglePetrolDiff)).setTextColor(Color.parseColor("#4CAF50"));
                ((TextView) rootView.findViewById(R.id.lblSinglePetrolDiff)).setText(String.format("▼ %.2f ₹", Math.abs(priceRecord.diffPetrol)));
            } else if (priceRecord.diffPetrol > 0) {
                ((TextView) rootView.findViewById(R.id.lblSinglePetrolDiff)).setTextColor(Color.parseColor("#F44336"));
                ((TextView) rootView.findViewById(R.id.lblSinglePetrolDiff)).setText(String.format("▲ %.2f ₹", priceRecord.diffPetrol));
            } else {
                ((TextView) rootView.findViewById(R.id.lblSinglePetrolDiff)).setTextColor(Color.parseColor("#4CAF50"));
                ((TextView) rootView.findViewById(R.id.lblSinglePetrolDiff)).setText(String.format("● %.2f ₹", priceRecord.diffPetrol));
            }
            if (priceRecord.diffDiesel < 0) {
                ((TextView) rootView.findViewById(R.id.lblSingleDieselDiff)).setTextColor(Color.parseColor("#4CAF50"));
                ((TextView) rootView.findViewById(R.id.lblSingleDieselDiff)).setText(String.format("▼ %.2f ₹", Math.abs(priceRecord.diffDiesel)));
            } else if (priceRecord.diffDiesel > 0) {
                ((TextView) rootView.findViewById(R.id.lblSingleDieselDiff)).setTextColor(Color.parseColor("#F44336"));
                ((TextView) rootView.findViewById(R.id.lblSingleDieselDiff)).setText(String.format("▲ %.2f ₹", priceRecord.diffDiesel));
            } else {
                ((TextView) rootView.findViewById(R.id.lblSingleDieselDiff)).setTextColor(Color.parseColor("#4CAF50"));
                ((TextView) rootView.findViewById(R.id.lblSingleDieselDiff)).setText(String.format("● %.2f ₹", priceRecord.diffDiesel));
            }
        } else {
            // GONE hides the section and also removes its space from the layout.
            rootView.findViewById(R.id.rl_detail_hp_wrapper).setVisibility(View.GONE);
        }
        if (showIO) {
            rootView.findViewById(R.id.rl_detail_io_wrapper).setVisibility(View.VISIBLE);
            ((TextView) rootView.findViewById(R.id.lblDetailPetrolPrice_io)).setText(String.format("%.2f", priceRecord.petrolPrice_io));
            ((TextView) rootView.findViewById(R.id.lblDetailDieselPrice_io)).setText(String.format("%.2f", priceRecord.dieselPrice_io));

            // Same sign rule as the first section, applied to the _io change values.
            if (priceRecord.diffPetrol_io < 0) {
                ((TextView) rootView.findViewById(R.id.lblSinglePetrolDiff_io)).setTextColor(Color.parseColor("#4CAF50"));
                ((TextView) rootView.findViewById(R.id.lblSinglePetrolDiff_io)).setText(String.format("▼ %.2f ₹", Math.abs(priceRecord.diffPetrol_io)));
            } else if (priceRecord.diffPetrol_io > 0) {
                ((TextView) rootView.findViewById(R.id.lblSinglePetrolDiff_io)).setTextColor(Color.parseColor("#F44336"));
                ((TextView) rootView.findViewById(R.id.lblSinglePetrolDiff_io)).setText(String.format("▲ %.2f ₹", priceRecord.diffPetrol_io));
            } else {
                ((TextView) rootView.findViewById(R.id.lblSinglePetrolDiff_io)).setTextColor(Color.parseColor("#4CAF50"));
                ((TextView) rootView.findViewById(R.id.lblSinglePetrolDiff_io)).setText(String.format("● %.2f ₹", priceRecord.diffPetrol_io));
            }
            if (priceRecord.diffDiesel_io < 0) {
                ((TextView) rootView.findViewById(R.id.lblSingleDieselDiff_io)).setTextColor(Color.parseColor("#4CAF50"));
                ((TextView) rootView.findViewById(R.id.lblSingleDieselDiff_io)).setText(String.format("▼ %.2f ₹", Math.abs(priceRecord.diffDiesel_io)));
            } else if (priceRecord.diffDiesel_io > 0) {
                ((TextView) rootView.findViewById(R.id.lblSingleDieselDiff_io)).setTextColor(Color.parseColor("#F44336"));
                ((TextView) rootView.findViewById(R.id.lblSingleDieselDiff_io)).setText(String.format("▲ %.2f ₹", priceRecord.diffDiesel_io));
            } else {
                ((TextView) rootView.findViewById(R.id.lblSingleDieselDiff_io)).setTextColor(Color.parseColor("#4CAF50"));
                ((TextView) rootView.findViewById(R.id.lblSingleDieselDiff_io)).setText(String.format("● %.2f ₹", priceRecord.diffDiesel_io));
            }
        } else {
            rootView.findViewById(R.id.rl_detail_io_wrapper).setVisibility(View.GONE);
        }
        // The favourites are stored as one comma-separated string of city ids, such as "12,7,30",
        // with a default used when the key is absent.
        SharedPreferences mPrefs = context.getSharedPreferences(AppConstansts.APPSHAREDPREFERENCES, Context.MODE_PRIVATE);
        String favArrayListText = mPrefs.getString(AppConstansts.FAVCITYLIST, AppConstansts.DEFAULT_FAVOURITE_LIST);
        favArray = new ArrayList<>();
        // Splitting an empty string yields one empty element, which Integer.parseInt would reject,
        // so an empty list skips parsing; a non-numeric entry still throws NumberFormatException
        // here.
        if (favArrayListText.length() > 0) {
            String[] arr = favArrayListText.split(",");
            for (int i = 0; i < arr.length; i++) {
                favArray.add(Integer.parseInt(arr[i]));
            }
        }
        Button btnAddFav = rootView.findViewById(R.id.btnAddFavourite);
        Button btnRemFav = rootView.findViewById(R.id.btnRemoveFavourite);
        // Only one of the pair is made visible here: remove when the city id is already in the
        // list, add otherwise. Both listeners call the same toggle, which decides from the list
        // rather than from which button was pressed.
        if (favArray.contains(priceRecord.cityId)) {
            btnRemFav.setVisibility(View.VISIBLE);
        } else {
            btnAddFav.setVisibility(View.VISIBLE);
        }
        btnAddFav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toogleFavourite();
            }
        });
        btnRemFav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toogleFavourite();
            }
        });
        return rootView;
    }

    /**
     * Flips the city's membership in favArray, swaps which button is visible to match, then writes
     * the whole list back as a comma-joined string. For example, with favArray [12, 7] and cityId
     * 7 the list becomes [12] and "12" is stored; pressing again appends 7 to give "12,7". Relies
     * on rootView and favArray set by onCreateView.
     */
    public void toogleFavourite() {
        Button btnAddFav = rootView.findViewById(R.id.btnAddFavourite);
        Button btnRemFav = rootView.findViewById(R.id.btnRemoveFavourite);
        if (favArray.contains(priceRecord.cityId)) {
            // Wrapping the id in an Integer makes this call ArrayList.remove(Object), which drops
            // the matching value rather than the element at that index.
            favArray.remove(new Integer(priceRecord.cityId));
            btnAddFav.setVisibility(View.VISIBLE);
            btnRemFav.setVisibility(View.GONE);
        } else {
            favArray.add(priceRecord.cityId);
            btnAddFav.setVisibility(View.GONE);
            btnRemFav.setVisibility(View.VISIBLE);
        }
        SharedPreferences mPrefs = context.getSharedPreferences(AppConstansts.APPSHAREDPREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = mPrefs.edit();
        String joinedField = TextUtils.join(",", favArray);
        Log.i(TAG, "new Favourite : " + joinedField);
        prefsEditor.putString(AppConstansts.FAVCITYLIST, joinedField);
        // commit writes synchronously, so the stored list is updated before this method returns.
        prefsEditor.commit(); //applying the changes made to SharedPreference
    }

    /**
     * Must be called before the fragment is added.
     */
    public void setData(PriceRow item) {
        priceRecord = item;
        setArguments(Constants.getBundleFromPriceRow(item));
    }

    /**
     * Set in onAttach and used to open the shared preferences in onCreateView and toogleFavourite.
     */
    Context context;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

}
