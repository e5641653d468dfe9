/*
 * Shows favourite cities with two sets of petrol and diesel prices, the plain fields and the _io
 * fields, each with its change. getView fills one row from a PriceRow: names in the app language,
 * prices to two decimals, and each of the four changes as an arrow plus an amount in rupees, with
 * a colour chosen by sign. The row list lives in records. The count, item and id overrides read
 * it, and refreshRecords replaces it before asking the list to redraw.
 */
package com.alneren.petrol.dailyprice.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.alneren.petrol.dailyprice.R;
import com.alneren.petrol.dailyprice.dataclasses.PriceRow;
import com.alneren.petrol.dailyprice.utility.LocaleHelper;

import java.util.ArrayList;
import java.util.List;

public class FavPriceRowAdapter extends ArrayAdapter<PriceRow> {

    public ArrayList<PriceRow> records;

    int resId;
    LayoutInflater inflater;
    Context mContext;

    public final String TAG = "FavPriceRowAdapter";
    public String appLanguage = "en";

    public FavPriceRowAdapter(Context context, int resource, List<PriceRow> objects)  {
        super(context, resource, objects);
        // Requires an ArrayList; any other List type makes this cast throw ClassCastException.
        records = (ArrayList<PriceRow>) objects;
        resId = resource;

        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mContext = context;

        // Captured once, so a later language change only shows up in a newly built adapter.
        appLanguage = LocaleHelper.getLanguage(mContext);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View rowView = convertView;

        // A reused row still shows the previous city's values, so every label is overwritten
        // below.
        if (convertView == null)
            rowView = inflater.inflate(resId, null);

        PriceRow pr = records.get(position);

        switch (appLanguage) {
            case "hi":
                ((TextView) rowView.findViewById(R.id.lblCityName)).setText(pr.cityNameHi);
                ((TextView) rowView.findViewById(R.id.lblStateName)).setText(", " + pr.stateNameHi);
                break;
            default:
            case "en":
                ((TextView) rowView.findViewById(R.id.lblCityName)).setText(pr.cityName);
                ((TextView) rowView.findViewById(R.id.lblStateName)).setText(", " + pr.stateName);
                break;
        }

        ((TextView) rowView.findViewById(R.id.lblPetrolPrice)).setText(String.format("%.2f", pr.petrolPrice));

        ((TextView) rowView.findViewById(R.id.lblDieselPrice)).setText(String.format("%.2f", pr.dieselPrice));

        ((TextView) rowView.findViewById(R.id.lblPetrolPrice_io)).setText(String.format("%.2f", pr.petrolPrice_io));

        ((TextView) rowView.findViewById(R.id.lblDieselPrice_io)).setText(String.format("%.2f", pr.dieselPrice_io));

        // A negative value means a drop and is shown in the first colour with a down arrow and the
        // absolute value; for example, -0.35 gives "▼ 0.35 ₹". Zero and positive values take the
        // else branch, so 0 shows "▲ 0.00 ₹" in the second colour.
        if (pr.diffPetrol < 0) {
            ((TextView) rowView.findViewById(R.id.lblPetrolDiff)).setTextColor(Color.parseColor("#4CAF50"));
            ((TextView) rowView.findViewById(R.id.lblPetrolDiff)).setText(String.format("▼ %.2f ₹", Math.abs(pr.diffPetrol)));
        }
        else {
            ((TextView) rowView.findViewById(R.id.lblPetrolDiff)).setTextColor(Color.parseColor("#F44336"));
            ((TextView) rowView.findViewById(R.id.lblPetrolDiff)).setText(String.format("▲ %.2f ₹", pr.diffPetrol));
        }

        if (pr.diffDiesel < 0) {
            ((TextView) rowView.findViewById(R.id.lblDieselDiff)).setTextColor(Color.parseColor("#4CAF50"));
            ((TextView) rowView.findViewById(R.id.lblDieselDiff)).setText("▼" + String.format("%.2f",Math.abs(pr.diffDiesel)) + " ₹");
        }
        else {
            ((TextView) rowView.findViewById(R.id.lblDieselDiff)).setTextColor(Color.parseColor("#F44336"));
            ((TextView) rowView.findViewById(R.id.lblDieselDiff)).setText(String.format("▲ %.2f ₹", pr.diffDiesel));
        }


        // Same sign rule as the plain petrol change, applied to the _io petrol change; zero again
        // shows an up arrow.
        if (pr.diffPetrol_io < 0) {
            ((TextView) rowView.findViewById(R.id.lblPetrolDiff_io)).setTextColor(Color.parseColor("#4CAF50"));
            ((TextView) rowView.findViewById(R.id.lblPetrolDiff_io)).setText(String.format("▼ %.2f ₹", Math.abs(pr.diffPetrol_io)));
        }
        else {
            ((TextView) rowView.findViewById(R.id.lblPetrolDiff_io)).setTextColor(Color.parseColor("#F44336"));
            ((TextView) rowView.findViewById(R.id.lblPetrolDiff_io)).setText(String.format("▲ %.2f ₹", pr.diffPetrol_io));
        }

        // Same sign rule for the _io diesel change, including the unspaced drop text built by
        // concatenation.
        if (pr.diffDiesel_io < 0) {
            ((TextView) rowView.findViewById(R.id.lblDieselDiff_io)).setTextColor(Color.parseColor("#4CAF50"));
            ((TextView) rowView.findViewById(R.id.lblDieselDiff_io)).setText("▼" + String.format("%.2f",Math.abs(pr.diffDiesel_io)) + " ₹");
        }
        else {
            ((TextView) rowView.findViewById(R.id.lblDieselDiff_io)).setTextColor(Color.parseColor("#F44336"));
            ((TextView) rowView.findViewById(R.id.lblDieselDiff_io)).setText(String.format("▲ %.2f ₹", pr.diffDiesel_io));
        }


        return rowView;
    }

    /**
     * Only records is replaced. notifyDataSetChanged makes the list call getCount and getView
     * again, and both read the new list.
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
        // The item id comes from the record's priceId, not from its position.
        return records.get(pos).priceId;
    }
}
