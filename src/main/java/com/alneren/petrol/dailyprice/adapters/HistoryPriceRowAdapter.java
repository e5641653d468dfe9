/*
 * Lists a city's price history, one row per PriceRow, with its date and the plain and _io petrol
 * and diesel prices. getView formats the date with a formatter made once in the constructor. It
 * writes each price to two decimals, or a dash when the price is 1 or less. records backs the
 * count, item and id overrides and is replaced by refreshRecords.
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

public class HistoryPriceRowAdapter extends ArrayAdapter<PriceRow> {

    public ArrayList<PriceRow> records;

    int resId;
    LayoutInflater inflater;
    Context mContext;
    /**
     * Built once in the constructor and reused for every row. The pattern gives a two-digit day,
     * the full month name and a four-digit year in the device's default locale.
     */
    SimpleDateFormat sdf;

    public static final String TAG = "HistoryPriceRowAdapter";
    public String appLanguage = "en";
    public HistoryPriceRowAdapter(Context context, int resource, List<PriceRow> objects)  {
        super(context, resource, objects);
        // Requires an ArrayList, because this cast throws ClassCastException for any other List
        // type.
        records = (ArrayList<PriceRow>) objects;
        resId = resource;

        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mContext = context;
        sdf = new SimpleDateFormat("dd MMMM yyyy");
        appLanguage = LocaleHelper.getLanguage(mContext);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Recycled rows keep their old text, so every label is written below, including in the
        // dash cases.
        if (convertView == null)
            convertView = inflater.inflate(resId, null);

        PriceRow pr = records.get(position);

        ((TextView)convertView.findViewById(R.id.lblDateHistory)).setText(sdf.format(pr.priceDate));
        // The threshold is 1: a price of 0 or exactly 1 shows "-", while 1.01 shows "1.01". The
        // other three prices follow the same rule.
        if (pr.petrolPrice > 1)
            ((TextView)convertView.findViewById(R.id.lblPetrolPriceHistory)).setText(String.format("%.2f", pr.petrolPrice));
        else
            ((TextView)convertView.findViewById(R.id.lblPetrolPriceHistory)).setText("-");

        if (pr.dieselPrice > 1)
            ((TextView)convertView.findViewById(R.id.lblDieselPriceHistory)).setText(String.format("%.2f", pr.dieselPrice));
        else
            ((TextView)convertView.findViewById(R.id.lblDieselPriceHistory)).setText("-");

        if (pr.petrolPrice_io > 1)
            ((TextView)convertView.findViewById(R.id.lblPetrolPriceHistory_io)).setText(String.format("%.2f", pr.petrolPrice_io));
        else
            ((TextView)convertView.findViewById(R.id.lblPetrolPriceHistory_io)).setText("-");

        if (pr.dieselPrice_io > 1)
             ((TextView)convertView.findViewById(R.id.lblDieselPriceHistory_io)).setText(String.format("%.2f", pr.dieselPrice_io));
        else
            ((TextView)convertView.findViewById(R.id.lblDieselPriceHistory_io)).setText("-");

        return convertView;
    }

    /**
     * Swaps the backing list and prompts the list view to redraw from it through getCount and
     * getView.
     */
    public void refreshRecords(ArrayList<PriceRow> records) {
        this.records = records;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return records.size();
    }

    @Override
    public PriceRow getItem(int index) {
        return records.get(index);
    }

    @Override
    public long getItemId(int pos) {
        // The history row's priceId serves as the item id.
        return records.get(pos).priceId;
    }
}
