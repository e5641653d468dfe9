/*
 * Covers SplashActivity's first launch and a later one. On first launch a language dialog that
 * cannot be cancelled asks for the language. Its choice is stored, InitialLanguageSelected is set,
 * and CityPriceList starts 500 ms later. Once that flag is set, a new splash shows no dialog and
 * goes on after the same delay. The main looper's clock is moved by hand to find the exact moment.
 */
package com.alneren.petrol.dailyprice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.alneren.petrol.dailyprice.utility.LocaleHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest extends AppHost {

    @Test
    public void firstLaunchAsksTheLanguageOnceThenOpensPrices() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertFalse(shadowOf(dialog).isCancelable());
        // On first launch the title and OK button use the _both strings, not the ones the drawer's
        // language dialog shows.
        assertEquals(app.getString(R.string.dialog_select_language_title_both),
                ((TextView) dialog.findViewById(R.id.lbl_dialog_title)).getText().toString());
        assertEquals(app.getString(R.string.language_ok_both),
                ((Button) dialog.findViewById(R.id.btn_language_ok)).getText().toString());

        ((RadioGroup) dialog.findViewById(R.id.radiogroup_app_language)).check(R.id.btn_language_hindi);
        dialog.findViewById(R.id.btn_language_ok).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("hi", LocaleHelper.getLanguage(app));
        assertTrue(app.getSharedPreferences(AppConstansts.APPSHAREDPREFERENCES, Context.MODE_PRIVATE)
                .getBoolean(AppConstansts.InitialLanguageSelected, false));

        // After 499 ms nothing has started, and one more millisecond starts CityPriceList. The
        // delay is thus exactly 500 ms from the choice.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(499));
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        Intent started = shadowOf(splash).getNextStartedActivity();
        assertEquals(CityPriceList.class.getName(), started.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // The reset clears the first dialog, so the null check below can only see one that the
        // second launch shows.
        ShadowDialog.reset();
        SplashActivity later = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertNull(ShadowDialog.getLatestDialog());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(CityPriceList.class.getName(),
                shadowOf(later).getNextStartedActivity().getComponent().getClassName());
    }
}
