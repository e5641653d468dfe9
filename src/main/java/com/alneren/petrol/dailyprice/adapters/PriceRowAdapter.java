/*
 * Shows PriceRow records in a list view. getView inflates the given row layout, or reuses a
 * recycled view, and fills in the city and state names plus the petrol and diesel prices with two
 * decimals and a rupee sign. The language is read once from LocaleHelper in the constructor.
 * getCount, getItem and getItemId all read the records field, and refreshRecords swaps that field
 * and asks the view to redraw.
 */
package com.alneren.petrol.dailyprice.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.alneren.petrol.dailyprice.R;
import com.alneren.petrol.dailyprice.dataclasses.PriceRow;
import com.alneren.petrol.dailyprice.utility.LocaleHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class PriceRowAdapter extends ArrayAdapter<PriceRow> {
    public static final String TAG = "PriceRowAdapter";
    Context mContext;
    LayoutInflater inflater;
    int resId;
    public ArrayList<PriceRow> records;
    public String appLanguage = "en";
    SimpleDateFormat sdf;
    public PriceRowAdapter(Context context, int resId, List<PriceRow> objectList){
        super(context, resId, objectList);
        // Rows are read from this field; refreshRecords later replaces it without touching the
        // list held by the ArrayAdapter base.
        this.records = (ArrayList<PriceRow>) objectList;
        this.resId = resId;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mContext = context;
        sdf = new SimpleDateFormat("yyyy-MM-dd");
        // Read once, so rows keep this language until a new adapter is built.
        this.appLanguage = LocaleHelper.getLanguage(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View parentView = convertView;
        if(parentView == null){
            parentView = inflater.inflate(resId, null);
        }

        PriceRow priceRow = records.get(position);
        // Only "hi" picks the Hindi names; any other code, "en" included, falls back to the
        // English ones.
        switch (this.appLanguage)
        {
            case "hi":
                ((TextView)parentView.findViewById(R.id.lblCityName)).setText(priceRow.cityNameHi);
                ((TextView)parentView.findViewById(R.id.lblStateName)).setText(priceRow.stateNameHi);
                break;
            default:
                ((TextView)parentView.findViewById(R.id.lblCityName)).setText(priceRow.cityName);
                ((TextView)parentView.findViewById(R.id.lblStateName)).setText(priceRow.stateName);
                break;
        }

        ((TextView)parentView.findViewById(R.id.lblPetrolPrice)).setText(String.format("%.2f ₹", priceRow.petrolPrice));
        ((TextView)parentView.findViewById(R.id.lblDieselPrice)).setText(String.format("%.2f ₹", priceRow.dieselPrice));

        return parentView;
    }

    /**
     * Keeps the caller's list by reference and redraws every row.
     */
    public void refreshRecords(ArrayList<PriceRow> records){
        this.records = records;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return records.size();
    }

    @Override
    public PriceRow getItem(int position) {
        return records.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The priceId becomes the row id, so two rows with the same priceId report the same id.
        return records.get(position).priceId;
    }
}
