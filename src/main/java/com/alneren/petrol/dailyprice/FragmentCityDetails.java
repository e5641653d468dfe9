/*
 * Shows one city's prices in two tabs, today's date and the last 30 days, over a ViewPager.
 * onCreateView adds the tabs, rebuilds the PriceRow from the arguments Bundle, such as the one
 * FragmentAllPriceList builds with Constants.getBundleFromPriceRow, and hands it with the tab
 * count to CityDetailPageAdapter. setupWithViewPager then links tabs and pages.
 */
package com.alneren.petrol.dailyprice;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.alneren.petrol.dailyprice.adapters.CityDetailPageAdapter;
import com.alneren.petrol.dailyprice.dataclasses.PriceRow;
import com.alneren.petrol.dailyprice.utility.Constants;
import com.alneren.petrol.dailyprice.utility.LocaleHelper;
import com.google.android.material.tabs.TabLayout;

import java.text.SimpleDateFormat;
import java.util.Date;

public class FragmentCityDetails extends Fragment {

    public static final String TAG = "FragmentCityDetails";
    Context context;
    PriceRow priceRecord;
    TabLayout tabLayout;
    ViewPager viewPager;
    public String appLanguage="en";

    public FragmentCityDetails() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_city_detail, container, false);

        appLanguage= LocaleHelper.getLanguage(getActivity());
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd MMMM yyyy");
        //Initializing the tablayout
        tabLayout = rootView.findViewById(R.id.tab_city_detail_tab);
        // The first label is the current device date. When arguments are present,
        // setupWithViewPager later rebuilds the tabs from the adapter's page titles, so these
        // texts stay only when there are no arguments.
        tabLayout.addTab(tabLayout.newTab().setText(simpleDateFormat.format(new Date())));
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.last_30_days)));
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        //Initializing viewPager
        viewPager = rootView.findViewById(R.id.pager_city_details);


        // With no arguments no adapter is set, so the pager stays empty while the two tabs still
        // show.
        if(getArguments()!=null) {
            // Needs the keys written by Constants.getBundleFromPriceRow, since the row is rebuilt
            // from them.
            priceRecord=Constants.getPriceRowFromBundle(getArguments());

            //Creating our pager adapter
            CityDetailPageAdapter adapter = new CityDetailPageAdapter(getChildFragmentManager(), getActivity(), tabLayout.getTabCount(), priceRecord);

            //Adding adapter to pager
            viewPager.setAdapter(adapter);

            //Linking the tabs with the pager
            tabLayout.setupWithViewPager(viewPager);

        }
        return rootView;
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        // Stored for any host, unlike FragmentAllPriceList, which keeps it only for CityPriceList.
        this.context = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

}
