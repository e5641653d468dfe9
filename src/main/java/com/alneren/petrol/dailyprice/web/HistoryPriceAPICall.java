package com.alneren.petrol.dailyprice.web;

import android.content.Context;
import android.os.Handler;

import com.alneren.petrol.dailyprice.AppConstansts;

/**
 * Fetches one city's price history into history_price_<cityId>.json, then reports
 * APICALLCOMPLETESUCCESS, or APICALLCOMPLETEERROR when no answer comes.
 */
public class HistoryPriceAPICall extends PriceAPICall {

    public HistoryPriceAPICall(Context context, Handler handler, String cityId) {
        // For city 57 the path is "history?cityId=57" and the file is the CITYID pattern with 57
        // in its place, such as history_price_57.json. The id goes into the URL as given.
        super(context, handler, "history?cityId=" + cityId,
                AppConstansts.HistoryDataFileName.replace("CITYID", cityId));
    }
}
