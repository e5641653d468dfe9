/*
 * Supplies the two pages of a city's detail pager from one PriceRow held for the adapter's life.
 * getItem builds a new fragment for position 0 or 1 and hands each the same record, while
 * getPageTitle labels page 0 with today's date and page 1 with a string resource. getCount reports
 * the tab count given to the constructor, not the number of positions that getItem handles.
 */
package com.alneren.petrol.dailyprice.adapters;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.alneren.petrol.dailyprice.FragmentLast7Days;
import com.alneren.petrol.dailyprice.FragmentSingleSearchResult;
import com.alneren.petrol.dailyprice.R;
import com.alneren.petrol.dailyprice.dataclasses.PriceRow;
import com.alneren.petrol.dailyprice.utility.Constants;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CityDetailPageAdapter extends FragmentStatePagerAdapter {

    /**
     * Page count returned by getCount. Only positions 0 and 1 get a fragment; getItem returns null
     * for any other position.
     */
    int mNumOfTabs;
    PriceRow priceRecord;
    Context mContext;

    public CityDetailPageAdapter(FragmentManager fm, Context context, int NumOfTabs, PriceRow priceRecord) {
        super(fm);
        this.mContext = context;
        this.priceRecord = priceRecord;
        this.mNumOfTabs = NumOfTabs;
    }

    @Override
    public Fragment getItem(int position) {

        switch (position) {
            case 0:
                FragmentSingleSearchResult tab1 = new FragmentSingleSearchResult();
                tab1.setData(priceRecord);
                return tab1;
            case 1:
                FragmentLast7Days tab2 = new FragmentLast7Days();
                // The history tab gets its data through arguments, while the first tab receives
                // the record by setter after construction, which keeps it as arguments too.
                tab2.setArguments(Constants.getBundleFromPriceRow(priceRecord));
                return tab2;
            default:
                return null;
        }
    }

    @Override
    public int getCount() {
        return mNumOfTabs;
    }
    @Override
    public CharSequence getPageTitle(int position) {
        String title = "";

        // The pattern gives a two-digit day, the full month name and a four-digit year in the
        // device's default locale. The formatter is rebuilt on every call.
        SimpleDateFormat sdf = new SimpleDateFormat("dd MMMM yyyy");

        switch (position) {
            case 0:

                // The date is taken when the pager asks for the title, so it is the current day,
                // not a date from the record.
                title = sdf.format(new Date());
                break;
            case 1:
                title = mContext.getString(R.string.last_30_days);
                break;
            default:
                // Fallback label for other positions; for example, position 2 gives "Tab 2".
                title = "Tab " + position;
        }

        // Generate title based on item position
        return title;
    }
}
