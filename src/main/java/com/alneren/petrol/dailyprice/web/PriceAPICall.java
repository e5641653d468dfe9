/*
 * Runs in the background: it builds the URL from the server resource and path and sends the saved
 * auth header. On a 200 response it buffers the whole body and saves it to the app's private file.
 * The result is posted to the handler on the main thread. Subclasses change only the path and the
 * file name through the package-private constructor.
 */
package com.alneren.petrol.dailyprice.web;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import com.alneren.petrol.dailyprice.AppConstansts;
import com.alneren.petrol.dailyprice.R;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches today's prices from the price server with the server_auth value that the Remote Config
 * fetch saved, writes the answer to fuel_prices.json and reports APICALLCOMPLETESUCCESS (501) to
 * the handler, or APICALLCOMPLETEERROR (511) when no answer comes.
 */
public class PriceAPICall extends AsyncTask<Void, Void, Boolean> {
    public static final String TAG = "PriceAPICall";
    Context context;
    Handler handler;
    String path;
    String fileName;

    public PriceAPICall(Context context, Handler handler) {
        this(context, handler, "prices", AppConstansts.DataFileName);
    }

    PriceAPICall(Context context, Handler handler, String path, String fileName) {
        // Keeps the application context, so a running task does not hold on to the activity that
        // started it.
        this.context = context.getApplicationContext();
        this.handler = handler;
        this.path = path;
        this.fileName = fileName;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        HttpURLConnection connection = null;
        try {
            // path is appended with no separator, for example the server URL followed by "prices"
            // or "history?cityId=57".
            URL url = new URL(context.getString(R.string.price_server_url) + path);
            connection = (HttpURLConnection) url.openConnection();
            // Both connecting and reading give up after 15 seconds each; a timeout ends up in the
            // catch block and yields false.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            // The header named ServerAuthKey carries the value saved under ServerAuthValue, or an
            // empty string when nothing was saved.
            connection.setRequestProperty(AppConstansts.ServerAuthKey, context.getSharedPreferences(
                    AppConstansts.APPSHAREDPREFERENCES, Context.MODE_PRIVATE).getString(AppConstansts.ServerAuthValue, ""));
            // Any status other than 200 counts as failure and leaves the existing file untouched.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.e(TAG, "HTTP " + connection.getResponseCode() + " for " + url);
                return false;
            }

            // The whole body is read into memory before the file is opened, so a read that fails
            // partway leaves the previous file as it was.
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    body.write(buffer, 0, read);
                }
            }
            // MODE_PRIVATE replaces any earlier contents of the file.
            try (FileOutputStream out = context.openFileOutput(fileName, Context.MODE_PRIVATE)) {
                body.writeTo(out);
            }
            return true;
        } catch (Exception e) {
            Log.e(TAG, "Error : " + e.getMessage());
            return false;
        } finally {
            // Runs on success, on failure and on an exception alike, so the connection is released
            // on every path.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(Boolean success) {
        // AsyncTask calls this on the main thread, so the handler receives exactly one of the two
        // codes per run.
        handler.sendEmptyMessage(success ? AppConstansts.APICALLCOMPLETESUCCESS : AppConstansts.APICALLCOMPLETEERROR);
    }
}
