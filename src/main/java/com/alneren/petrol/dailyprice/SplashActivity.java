/*
 * Shows a splash layout, then opens CityPriceList and finishes itself. When the
 * InitialLanguageSelected preference is already true, the launch is queued straight away.
 * Otherwise a language dialog is shown, and its languageSelected callback stores the locale, sets
 * the flag and queues the same launch. Both paths go through mHandler, which turns the delayed
 * startApp message into the activity switch.
 */
package com.alneren.petrol.dailyprice;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import androidx.appcompat.app.AppCompatActivity;

import com.alneren.petrol.dailyprice.dialog.DialogSelectLanguage;
import com.alneren.petrol.dailyprice.utility.LocaleHelper;

public class SplashActivity extends AppCompatActivity implements DialogSelectLanguage.OnLanguageSelected {
    public static final String TAG = "SplashActivity";
    /**
     * Delay in milliseconds before the startApp message is delivered, as used by
     * sendEmptyMessageDelayed.
     */
    final int duration = 500;
    final int startApp = 100;
    private String appLanguage = "en";
    /**
     * The handler binds to the looper of the thread that builds the activity, so the switch runs
     * on the UI thread; finish() keeps back navigation from returning to the splash.
     */
    Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case startApp:
                    Intent mainIntent = new Intent(SplashActivity.this, CityPriceList.class);
                    SplashActivity.this.startActivity(mainIntent);
                    SplashActivity.this.finish();
                    break;
            }
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        appLanguage = LocaleHelper.getLanguage(SplashActivity.this);
        SharedPreferences userPreferences = getSharedPreferences(AppConstansts.APPSHAREDPREFERENCES, MODE_PRIVATE);

        boolean languageChanged = userPreferences.getBoolean(AppConstansts.InitialLanguageSelected, false);

        if (languageChanged) {
            mHandler.sendEmptyMessageDelayed(startApp, duration);
        } else {
            DialogSelectLanguage sl = new DialogSelectLanguage(this, false, this);
            sl.show();
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is wrapped by LocaleHelper before any resources load, so the splash and
        // dialog use the stored language.
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    @Override
    public void languageSelected(String lang) {
        LocaleHelper.setLocale(this, lang);
        SharedPreferences userPreferences = getSharedPreferences(AppConstansts.APPSHAREDPREFERENCES, MODE_PRIVATE);
        SharedPreferences.Editor editor = userPreferences.edit();
        editor.putBoolean(AppConstansts.InitialLanguageSelected, true);
        editor.apply();
        editor.commit();
        // On first run the launch is queued only here, so the price list does not open until a
        // language is chosen.
        mHandler.sendEmptyMessageDelayed(startApp, duration);
    }
}
