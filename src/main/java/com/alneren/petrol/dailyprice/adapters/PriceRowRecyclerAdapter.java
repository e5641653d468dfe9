/*
 * Binds a list of items to a RecyclerView. onCreateViewHolder inflates either the native ad
 * container or the row layout, depending on view type. onBindViewHolder fills a CityRowHolder with
 * names in the chosen language and four prices. Each price gets a rupee-per-litre unit, or a dash
 * with no unit when it is 1 or less. getItemViewType reports LIST_TYPE_DATA for every position, so
 * every item is cast to PriceRow when bound. The language is read once from LocaleHelper in the
 * constructor, and refreshRecords swaps the whole list and redraws all rows.
 */
package com.alneren.petrol.dailyprice.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alneren.petrol.dailyprice.AppConstansts;
import com.alneren.petrol.dailyprice.R;
import com.alneren.petrol.dailyprice.dataclasses.PriceRow;
import com.alneren.petrol.dailyprice.utility.LocaleHelper;

import java.util.List;

public class PriceRowRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final String TAG = "PriceRowRecyclerAdapter";
    Context mContext;
    int resId;
    /**
     * Typed as Object, but because every position reports LIST_TYPE_DATA, each entry must be a
     * PriceRow or the cast in onBindViewHolder throws ClassCastException.
     */
    public List<Object> mRecyclerViewItems;

    public String appLanguage = "en";

    public PriceRowRecyclerAdapter(Context context, int resId, List<Object> objectList){
        this.resId = resId;
        this.mRecyclerViewItems = objectList;
        this.mContext = context;
        this.appLanguage = LocaleHelper.getLanguage(context);
    }

    /**
     * Looks up all ten labels once when the row view is created, so binding a reused holder does
     * no view lookups.
     */
    public class CityRowHolder extends RecyclerView.ViewHolder {
        public TextView lblCity, lblState, lblPPrice, lblDPrice, lblPPrice_io, lblDPrice_io, lblp_hp, lblp_io, lbld_hp, lbld_io;
        public CityRowHolder(View view) {
            super(view);
            lblCity = view.findViewById(R.id.lblCityName);
            lblState = view.findViewById(R.id.lblStateName);
            lblPPrice = view.findViewById(R.id.lblPetrolPrice);
            lblDPrice = view.findViewById(R.id.lblDieselPrice);
            lblPPrice_io = view.findViewById(R.id.lblPetrolPrice_io);
            lblDPrice_io = view.findViewById(R.id.lblDieselPrice_io);
            lblp_hp = view.findViewById(R.id.lbl_p_hp);
            lblp_io = view.findViewById(R.id.lbl_p_io);
            lbld_hp = view.findViewById(R.id.lbl_d_hp);
            lbld_io = view.findViewById(R.id.lbl_d_io);
        }
    }

    /**
     * Wraps the inflated native_ad_container and caches no child views.
     */
    public class ExpressAdviewCityHolder extends RecyclerView.ViewHolder {
        public ExpressAdviewCityHolder(View view) {
            super(view);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType)
        {
            case AppConstansts.LIST_TYPE_AD:
                // attachToRoot is false because RecyclerView attaches holder views itself.
                View adView = LayoutInflater.from(parent.getContext()).inflate(R.layout.native_ad_container, parent, false);
                return new ExpressAdviewCityHolder(adView);
            default:
                View rowView = LayoutInflater.from(parent.getContext()).inflate(resId, parent, false);
                return new CityRowHolder(rowView);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (getItemViewType(position))
        {
            case AppConstansts.LIST_TYPE_DATA:
                PriceRow priceRow = (PriceRow) mRecyclerViewItems.get(position);
                CityRowHolder rowHolder = (CityRowHolder) holder;
                // Only "hi" selects the Hindi names; every other code shows the English ones.
                switch (this.appLanguage)
                {
                    case "hi":
                        rowHolder.lblCity.setText(priceRow.cityNameHi);
                        rowHolder.lblState.setText(priceRow.stateNameHi);
                        break;
                    default:
                        rowHolder.lblCity.setText(priceRow.cityName);
                        rowHolder.lblState.setText(priceRow.stateName);
                        break;
                }

                // Prices not above 1 are treated as unavailable and shown as "-"
                if(priceRow.petrolPrice > 1.0) {
                    rowHolder.lblPPrice.setText(String.format("%.2f", priceRow.petrolPrice));
                    rowHolder.lblp_hp.setText(mContext.getString(R.string.string_rupee_per_litre));
                } else {
                    // The unit is cleared as well as the value because holders are reused and a
                    // unit from an earlier row would otherwise stay. Example: 0.0 shows "-" with
                    // an empty unit, while 96.72 shows "96.72" and the unit string.
                    rowHolder.lblPPrice.setText("-");
                    rowHolder.lblp_hp.setText("");
                }

                if(priceRow.dieselPrice > 1.0) {
                    rowHolder.lblDPrice.setText(String.format("%.2f", priceRow.dieselPrice));
                    rowHolder.lbld_hp.setText(mContext.getString(R.string.string_rupee_per_litre));
                } else {
                    rowHolder.lblDPrice.setText("-");
                    rowHolder.lbld_hp.setText("");
                }

                // The _io prices follow the same rule, writing into their own value and unit
                // labels.
                if(priceRow.petrolPrice_io > 1.0) {
                    rowHolder.lblPPrice_io.setText(String.format("%.2f", priceRow.petrolPrice_io));
                    rowHolder.lblp_io.setText(mContext.getString(R.string.string_rupee_per_litre));
                } else {
                    rowHolder.lblPPrice_io.setText("-");
                    rowHolder.lblp_io.setText("");
                }

                if(priceRow.dieselPrice_io > 1.0) {
                    rowHolder.lblDPrice_io.setText(String.format("%.2f", priceRow.dieselPrice_io));
                    rowHolder.lbld_io.setText(mContext.getString(R.string.string_rupee_per_litre));
                } else {
                    rowHolder.lblDPrice_io.setText("-");
                    rowHolder.lbld_io.setText("");
                }
                break;
            case AppConstansts.LIST_TYPE_AD:
                // The ad holder's item view is the container itself, so it is cast to ViewGroup
                // and cleared of any children left from an earlier bind.
                ViewGroup adContainer = (ViewGroup) holder.itemView;
                if(adContainer.getChildCount() > 0) {
                    adContainer.removeAllViews();
                }
                break;
        }
    }

    @Override
    public int getItemCount() {
        return mRecyclerViewItems.size();
    }

    /**
     * Keeps the caller's list by reference; notifyDataSetChanged rebinds every visible row.
     */
    public void refreshRecords(List<Object> objectList){
        this.mRecyclerViewItems = objectList;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return AppConstansts.LIST_TYPE_DATA;
    }
}
