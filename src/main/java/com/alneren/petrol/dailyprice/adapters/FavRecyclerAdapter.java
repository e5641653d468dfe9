/*
 * Binds favourite-city price rows into a RecyclerView from a list of plain Objects.
 * onCreateViewHolder can build a price-row holder or an empty holder for a native ad container,
 * chosen by view type. getItemViewType reports the data type for every position, so every item is
 * bound as a PriceRow. onBindViewHolder writes names in the app language and both price pairs,
 * hides a pair's block when either price in it is 1 or less, and marks each of the four changes as
 * a rise, a drop or no change. refreshRecords swaps the list and rebinds everything.
 */
package com.alneren.petrol.dailyprice.adapters;

import android.content.Context;
import android.graphics.Color;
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

public class FavRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Typed as Object; onBindViewHolder casts every entry to PriceRow, so an entry of any other
     * type throws ClassCastException when bound.
     */
    public List<Object> mRecyclerViewItems;
    Context mContext;
    int resId;

    public static final String TAG = "FavRecyclerAdapter";
    public String appLanguage = "en";

    public FavRecyclerAdapter(Context con, int resource, List<Object> mobj)
    {
        mRecyclerViewItems = mobj;
        this.resId = resource;
        mContext = con;
        // Read once at construction, so names stay in the language that was current when the
        // adapter was built.
        appLanguage = LocaleHelper.getLanguage(mContext);
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The "default" label sits before LIST_TYPE_DATA, so any unknown type inflates a price row.
        switch (viewType) {

            default:
            case AppConstansts.LIST_TYPE_DATA:
                // Inflating with the parent and false applies the parent's layout params without
                // attaching the view, because RecyclerView attaches it itself.
                View rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.single_fav_pricerow, parent, false);
                return new PriceRowHolder(rowView);
            case AppConstansts.LIST_TYPE_AD:
                View adView = LayoutInflater.from(parent.getContext()).inflate(R.layout.native_ad_container, parent, false);
                // This holder binds nothing; onBindViewHolder only acts on LIST_TYPE_DATA.
                return new ExpressAdviewHolder(adView);
        }
    }

    public void refreshRecords(List<Object> mobj) {
        mRecyclerViewItems = mobj;
        // No item-level change is reported, so every visible row is rebound.
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Uses the same view type that chose the holder, so the PriceRowHolder cast below matches
        // the holder created for this position.
        int viewType = getItemViewType(position);

        if (viewType == AppConstansts.LIST_TYPE_DATA) {
            PriceRow pr = (PriceRow) mRecyclerViewItems.get(position);
            PriceRowHolder pvh = (PriceRowHolder) holder;

            switch (appLanguage) {
                case "hi":
                    pvh.lblCity.setText(pr.cityNameHi);
                    pvh.lblState.setText(", " + pr.stateNameHi);
                    break;
                default:
                case "en":
                    pvh.lblCity.setText(pr.cityName);
                    pvh.lblState.setText(", " + pr.stateName);
                    break;
            }

            pvh.lblPPrice.setText(String.format("%.2f", pr.petrolPrice));
            pvh.lblDPrice.setText(String.format("%.2f", pr.dieselPrice));

            // A price of 1 or less for either fuel hides the whole block; for example, petrol 0
            // with diesel 90.5 hides both. The VISIBLE branch restores a block that was hidden on
            // a recycled holder.
            if (pr.petrolPrice <= 1 || pr.dieselPrice <= 1)
                pvh.rlHPWrapper.setVisibility(View.GONE);
            else
                pvh.rlHPWrapper.setVisibility(View.VISIBLE);

            if (pr.petrolPrice_io <= 1 || pr.dieselPrice_io <= 1)
                pvh.rlIOWrapper.setVisibility(View.GONE);
            else
                pvh.rlIOWrapper.setVisibility(View.VISIBLE);

            // Text is written even when the block is hidden, so a holder reused for another row
            // never keeps stale values.
            pvh.lblPPrice_io.setText(String.format("%.2f", pr.petrolPrice_io));
            pvh.lblDPrice_io.setText(String.format("%.2f", pr.dieselPrice_io));

            // There are three cases by sign. Above zero gets the second colour and an up arrow.
            // Below zero gets the first colour, a down arrow and the absolute value. Exactly zero
            // gets a dot in the first colour; for example, 0.0 gives " ● 0.00 ₹". The leading
            // space is part of each string.
            if (pr.diffPetrol > 0) {
                pvh.lblPDiff.setTextColor(Color.parseColor("#F44336"));
                pvh.lblPDiff.setText(String.format(" ▲ %.2f ₹", pr.diffPetrol));
            }
            else if (pr.diffPetrol < 0) {
                pvh.lblPDiff.setTextColor(Color.parseColor("#4CAF50"));
                pvh.lblPDiff.setText(String.format(" ▼ %.2f ₹", Math.abs(pr.diffPetrol)));
            }
            else {
                pvh.lblPDiff.setTextColor(Color.parseColor("#4CAF50"));
                pvh.lblPDiff.setText(String.format(" ● %.2f ₹", Math.abs(pr.diffPetrol)));
            }
            // Same three-way sign rule, applied to the plain diesel change.
            if (pr.diffDiesel > 0) {
                pvh.lblDDiff.setTextColor(Color.parseColor("#F44336"));
                pvh.lblDDiff.setText(String.format(" ▲ %.2f ₹", pr.diffDiesel));
            }
            else if (pr.diffDiesel < 0) {
                pvh.lblDDiff.setTextColor(Color.parseColor("#4CAF50"));
                pvh.lblDDiff.setText(String.format(" ▼ %.2f ₹", Math.abs(pr.diffDiesel)));
            }
            else {
                pvh.lblDDiff.setTextColor(Color.parseColor("#4CAF50"));
                pvh.lblDDiff.setText(String.format(" ● %.2f ₹", Math.abs(pr.diffDiesel)));
            }


            // Same three-way sign rule, applied to the _io petrol change.
            if (pr.diffPetrol_io > 0) {
                pvh.lblPDiff_io.setTextColor(Color.parseColor("#F44336"));
                pvh.lblPDiff_io.setText(String.format(" ▲ %.2f ₹", pr.diffPetrol_io));
            }
            else if (pr.diffPetrol_io < 0) {
                pvh.lblPDiff_io.setTextColor(Color.parseColor("#4CAF50"));
                pvh.lblPDiff_io.setText(String.format(" ▼ %.2f ₹", Math.abs(pr.diffPetrol_io)));
            }
            else {
                pvh.lblPDiff_io.setTextColor(Color.parseColor("#4CAF50"));
                pvh.lblPDiff_io.setText(String.format(" ● %.2f ₹", Math.abs(pr.diffPetrol_io)));
            }

            // Same three-way sign rule, applied to the _io diesel change.
            if (pr.diffDiesel_io > 0) {
                pvh.lblDDiff_io.setTextColor(Color.parseColor("#F44336"));
                pvh.lblDDiff_io.setText(String.format(" ▲ %.2f ₹", pr.diffDiesel_io));
            }
            else if (pr.diffDiesel_io < 0) {
                pvh.lblDDiff_io.setTextColor(Color.parseColor("#4CAF50"));
                pvh.lblDDiff_io.setText(String.format(" ▼ %.2f ₹", Math.abs(pr.diffDiesel_io)));
            }
            else {
                pvh.lblDDiff_io.setTextColor(Color.parseColor("#4CAF50"));
                pvh.lblDDiff_io.setText(String.format(" ● %.2f ₹", Math.abs(pr.diffDiesel_io)));
            }


        }
    }

    @Override
    public int getItemViewType(int position) {
            // Returns LIST_TYPE_DATA for every position, so every holder is a PriceRowHolder and
            // every item is cast to PriceRow.
            return AppConstansts.LIST_TYPE_DATA;
    }

    @Override
    public int getItemCount() {
        return mRecyclerViewItems.size();
    }

    /**
     * Looks up each label once when the holder is created, so binding only sets text, colour and
     * visibility.
     */
    public class PriceRowHolder extends RecyclerView.ViewHolder {
        public TextView lblCity;
        public TextView lblState;
        public TextView lblPPrice;
        public TextView lblDPrice;
        public TextView lblPDiff;
        public TextView lblDDiff;
        public TextView lblPPrice_io;
        public TextView lblDPrice_io;
        public TextView lblPDiff_io;
        public TextView lblDDiff_io;
        /**
         * rlHPWrapper is shown or hidden by the plain prices, and rlIOWrapper by the _io prices,
         * in onBindViewHolder.
         */
        public View rlHPWrapper;
        public View rlIOWrapper;

        public PriceRowHolder(View v) {
            super(v);
            lblCity = v.findViewById(R.id.lblCityName);
            lblState = v.findViewById(R.id.lblStateName);
            lblPPrice = v.findViewById(R.id.lblPetrolPrice);
            lblDPrice = v.findViewById(R.id.lblDieselPrice);
            lblPDiff = v.findViewById(R.id.lblPetrolDiff);
            lblDDiff = v.findViewById(R.id.lblDieselDiff);
            lblPPrice_io = v.findViewById(R.id.lblPetrolPrice_io);
            lblDPrice_io = v.findViewById(R.id.lblDieselPrice_io);
            lblPDiff_io = v.findViewById(R.id.lblPetrolDiff_io);
            lblDDiff_io = v.findViewById(R.id.lblDieselDiff_io);
            rlHPWrapper =v.findViewById(R.id.rl_hp_wrapper);
            rlIOWrapper=v.findViewById(R.id.rl_io_wrapper);
        }
    }

    public class ExpressAdviewHolder extends RecyclerView.ViewHolder {
        /**
         * Wraps the native ad container layout and looks up none of its child views.
         */
        public ExpressAdviewHolder(View v) {
            super(v);

        }


    }

}
