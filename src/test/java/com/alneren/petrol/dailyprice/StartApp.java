package com.alneren.petrol.dailyprice;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.URI;
import java.time.Duration;

import priceserver.PriceServer;

/**
 * The start: runs the app in Robolectric as a user would on a fresh install, with the price
 * server stand-in on this machine, and prints the favourites list, one line a row. Not one of the
 * tests: `mvn -q test -Dtest=StartApp` names it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        URI server = URI.create(RuntimeEnvironment.getApplication().getString(R.string.price_server_url));
        PriceServer priceServer = PriceServer.start(server.getPort());
        try {
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            AlertDialog language = (AlertDialog) ShadowDialog.getLatestDialog();
            ((RadioGroup) language.findViewById(R.id.radiogroup_app_language)).check(R.id.btn_language_english);
            language.findViewById(R.id.btn_language_ok).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

            Intent started = shadowOf(splash).getNextStartedActivity();
            CityPriceList prices = Robolectric.buildActivity(CityPriceList.class, started).setup().get();
            for (int i = 0; i < 200 && prices.favRecords.isEmpty(); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }

            System.out.println(((TextView) prices.findViewById(R.id.lblHeaderDate)).getText());
            RecyclerView list = prices.listPrice;
            for (int position = 0; position < prices.recordAdapter.getItemCount(); position++) {
                RecyclerView.ViewHolder holder = prices.recordAdapter.createViewHolder(list, 1);
                prices.recordAdapter.bindViewHolder(holder, position);
                System.out.println(text(holder.itemView).trim());
            }
        } finally {
            priceServer.stop();
        }
    }

    static String text(View view) {
        if (view instanceof TextView) {
            return view.getVisibility() == View.VISIBLE ? ((TextView) view).getText() + " " : "";
        }
        StringBuilder line = new StringBuilder();
        if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                line.append(text(((ViewGroup) view).getChildAt(i)));
            }
        }
        return line.toString();
    }
}
