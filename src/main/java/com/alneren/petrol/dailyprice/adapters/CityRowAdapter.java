/*
 * Fills a list of cities, showing each row's city and state name in the app language and a marker
 * when the city is among the favourites. The constructor captures the language, the inflater and
 * the favourites list once. getView reads rows from records, and getCount, getItem and getItemId
 * read the same list. As a result, replacing records in refreshRecords and notifying is what
 * changes what the list shows.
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

import java.util.ArrayList;
import java.util.List;

public class CityRowAdapter extends ArrayAdapter<PriceRow> {

    public ArrayList<PriceRow> records;

    ArrayList<Integer> favArray;
    int resId;
    LayoutInflater inflater;
    Context mContext;

    public static final String TAG = "CityRowAdapter";
    public String appLanguage = "en";

    public CityRowAdapter(Context context, int resource, List<PriceRow> objects, ArrayList<Integer> favArray)  {
        super(context, resource, objects);
        // The cast requires the list passed in to be an ArrayList; any other List type throws
        // ClassCastException here.
        records = (ArrayList<PriceRow>) objects;
        resId = resource;

        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mContext = context;
        this.favArray = favArray;
        // Read only once, so rows keep the language that was in force when the adapter was built.
        appLanguage = LocaleHelper.getLanguage(mContext);

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A recycled row still carries the previous city's text and marker state, so every field
        // below is set on each call.
        if (convertView == null)
            convertView = inflater.inflate(resId, null);

        PriceRow pr = records.get(position);

        switch (appLanguage) {
            case "hi":
                ((TextView) convertView.findViewById(R.id.lblCityName)).setText(pr.cityNameHi);
                ((TextView) convertView.findViewById(R.id.lblStateName)).setText(pr.stateNameHi);
                break;
            // Any language other than "hi" falls through to the English names.
            default:
            case "en":
                ((TextView) convertView.findViewById(R.id.lblCityName)).setText(pr.cityName);
                ((TextView) convertView.findViewById(R.id.lblStateName)).setText(pr.stateName);
                break;
        }

        // Both branches are needed because a recycled row may still show the marker. contains
        // compares with equals, so cityId must match an element of the favourites list. INVISIBLE
        // keeps the marker's space in the layout, so the row does not shift.
        if (favArray.contains(pr.cityId))
            convertView.findViewById(R.id.imgAdded).setVisibility(View.VISIBLE);
        else
            convertView.findViewById(R.id.imgAdded).setVisibility(View.INVISIBLE);


        return convertView;
    }

    public void refreshRecords(ArrayList<PriceRow> records, ArrayList<Integer> favs) {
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
        // The row's priceId, not its position, is used as the stable item id.
        return records.get(pos).priceId;
    }
}
