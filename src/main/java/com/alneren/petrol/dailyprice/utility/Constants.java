/*
 * Puts a PriceRow into a new Bundle under PRICE_ROW and reads it back, so that the sender and the
 * receiving fragment use the same key.
 */
package com.alneren.petrol.dailyprice.utility;

import android.os.Bundle;

import com.alneren.petrol.dailyprice.dataclasses.PriceRow;

/**
 * Carries a PriceRow between screens as a fragment argument.
 */
public class Constants {
    public static final String PRICE_ROW = "PRICE_ROW";

    public static Bundle getBundleFromPriceRow(PriceRow row) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(PRICE_ROW, row);
        return bundle;
    }

    public static PriceRow getPriceRowFromBundle(Bundle bundle) {
        // Gives null when the bundle holds no PRICE_ROW entry.
        return bundle.getParcelable(PRICE_ROW);
    }
}
