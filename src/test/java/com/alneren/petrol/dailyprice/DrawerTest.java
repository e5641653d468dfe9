/*
 * Drives the navigation drawer of CityPriceList: the language switch, the policy page, sharing and
 * rating. The choose helper triggers a menu item as a tap would and idles the main looper, so
 * dialogs, fragments and started intents can be inspected right after. Intents the activity starts
 * are caught by Robolectric and read back with getNextStartedActivity, not launched. The rate test
 * also sends INIT_APP_RATE messages to the activity's handler to reach the rater dialog.
 */
package com.alneren.petrol.dailyprice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.RadioGroup;

import androidx.appcompat.app.AlertDialog;

import com.alneren.petrol.dailyprice.dataclasses.PriceRow;
import com.alneren.petrol.dailyprice.utility.LocaleHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DrawerTest extends AppHost {

    static void choose(CityPriceList activity, int item) {
        // performIdentifierAction runs the same selection handler a tap on that item runs. The
        // idle lets the fragment transaction or dialog it posts take place.
        activity.navMenu.performIdentifierAction(item, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aNewLanguageRestartsThePricesInIt() {
        CityPriceList activity = openPrices();
        choose(activity, R.id.nav_language);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // From the drawer the language dialog can be cancelled, unlike the first-launch dialog in
        // SplashActivityTest.
        assertTrue(shadowOf(dialog).isCancelable());
        ((RadioGroup) dialog.findViewById(R.id.radiogroup_app_language)).check(R.id.btn_language_hindi);
        dialog.findViewById(R.id.btn_language_ok).performClick();

        assertEquals("hi", LocaleHelper.getLanguage(app));
        // A new language finishes this activity and starts a fresh one. Robolectric does not
        // launch that one, so it is built by hand from the captured intent.
        assertTrue(activity.isFinishing());
        Intent restart = shadowOf(activity).getNextStartedActivity();
        CityPriceList hindi = Robolectric.buildActivity(CityPriceList.class, restart).setup().get();
        // The restarted activity loads its prices afresh, so the test waits for its favourites
        // before reading rows.
        waitFor(() -> !hindi.favRecords.isEmpty());

        assertEquals("पसंदीदा", hindi.navMenu.getItem(0).getTitle().toString());
        String newDelhi = shown(hindi, 0);
        // City and state come out in their Hindi names and the price labels in Hindi, while the
        // company and the number stay as they were.
        assertTrue(newDelhi, newDelhi.startsWith("नई दिल्ली , दिल्ली HPCL पेट्रोल 94.84"));

        FragmentAllPriceList all = AllPricesTest.openAllPrices(hindi);
        // The state list is in Hindi too, so the state is found by its Hindi name. Its cities 300
        // and 301 have bodies ending in that Hindi state name.
        AllPricesTest.selectState(all, Arrays.asList(all.stateNames).indexOf("पश्चिम बंगाल"));
        assertEquals("[300, 301]", cityIds(all.statePriceRecords).toString());
        assertTrue(((PriceRow) all.statePriceRecords.get(0)).getBody().endsWith(", पश्चिम बंगाल"));
    }

    @Test
    public void thePolicyShowsItsTextAndBackReturns() {
        CityPriceList activity = openPrices();
        choose(activity, R.id.nav_policy);
        FragmentPolicy policy = (FragmentPolicy) activity.getSupportFragmentManager().findFragmentByTag("PolicyFragment");
        assertEquals(app.getString(R.string.policy_text), text(policy.getView()).trim());
        // The edit-favourites button is hidden while the policy fragment shows.
        assertEquals(View.GONE, activity.fabEditFavList.getVisibility());

        // Back removes the policy fragment and sets currentTab to TAB_MAIN again.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("PolicyFragment"));
        assertEquals(AppConstansts.TAB_MAIN, activity.currentTab);
    }

    @Test
    public void shareOffersTheAppsTextAndStoreLink() {
        CityPriceList activity = openPrices();
        choose(activity, R.id.nav_share);

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The share text is wrapped in a chooser, so the ACTION_SEND intent is the chooser's
        // EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(
                "https://play.google.com/store/apps/details?id=com.alneren.petrol.dailyprice"));
    }

    @Test
    public void rateOpensTheStoreOrElseItsWebPageAndTheRaterAsksOnTheThirdLoad() {
        CityPriceList activity = openPrices();
        choose(activity, R.id.nav_rate);
        // With activity checks off, Robolectric accepts any started intent, so the market link is
        // what the app tries first.
        assertEquals("market://details?id=com.alneren.petrol.dailyprice",
                shadowOf(activity).getNextStartedActivity().getData().toString());

        Uri page = Uri.parse("http://play.google.com/store/apps/details?id=com.alneren.petrol.dailyprice");
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, page), browser);
        // A browser is registered only for the http page, and checks are turned on. Starting the
        // market link then throws ActivityNotFoundException, and the app falls back to the web
        // page.
        shadowOf(app).checkActivities(true);
        choose(activity, R.id.nav_rate);
        assertEquals(page, shadowOf(activity).getNextStartedActivity().getData());
        // Checks go back off so that the rater's later start of the market link is not refused.
        shadowOf(app).checkActivities(false);

        // The reset drops the dialogs of earlier steps, so the null check below sees only what the
        // rate messages bring.
        ShadowDialog.reset();
        activity.mHandler.sendEmptyMessage(AppConstansts.INIT_APP_RATE);
        activity.mHandler.sendEmptyMessage(AppConstansts.INIT_APP_RATE);
        shadowOf(Looper.getMainLooper()).idle();
        // Two INIT_APP_RATE messages bring no dialog, and the third brings the rater, so it waits
        // for a count before asking.
        assertNull(ShadowDialog.getLatestDialog());
        activity.mHandler.sendEmptyMessage(AppConstansts.INIT_APP_RATE);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog rater = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(text(rater.getWindow().getDecorView()).contains(app.getString(R.string.rate_title)));
        // The rater's positive button opens the same market link as the drawer item.
        rater.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("market://details?id=com.alneren.petrol.dailyprice",
                shadowOf(activity).getNextStartedActivity().getData().toString());
    }
}
