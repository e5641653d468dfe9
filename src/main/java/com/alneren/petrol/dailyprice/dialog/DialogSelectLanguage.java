/*
 * Shows a dialog with English and Hindi radio buttons, preselecting the language stored through
 * LocaleHelper. On OK it reports "en" or "hi" to an optional listener, then closes. Whether back
 * presses and outside touches may close it is fixed at construction. The non-cancelable form also
 * uses a different title and button text. onCreate reads the flag once, so it must be set before
 * the dialog is first shown.
 */
package com.alneren.petrol.dailyprice.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.alneren.petrol.dailyprice.R;
import com.alneren.petrol.dailyprice.utility.LocaleHelper;

public class DialogSelectLanguage extends AlertDialog
        implements RadioGroup.OnCheckedChangeListener, View.OnClickListener {

    public static final String TAG = "DialogSelectLanguage";

    /**
     * Cancelable and with no listener, so OK only closes the dialog.
     */
    public DialogSelectLanguage(@NonNull Context context) {
        super(context);
        mLanguageSelected = null;
        isCancelable = true;
    }

    public interface OnLanguageSelected{
        void languageSelected(String appLanguage);
    }

    /**
     * May be null; the chosen code is then dropped, but OK still closes the dialog.
     */
    public OnLanguageSelected mLanguageSelected = null;
    boolean isCancelable;
    public DialogSelectLanguage(@NonNull Context context, boolean isCancelable, OnLanguageSelected listener) {
        super(context);
        this.mLanguageSelected = listener;
        this.isCancelable = isCancelable;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_select_language);

        // Back presses and outside touches are ignored here, so the dialog closes through the OK
        // button.
        if(!isCancelable)
        {
            setCanceledOnTouchOutside(false);
            setCancelable(false);
            ((Button)findViewById(R.id.btn_language_ok)).setText(R.string.language_ok_both);
            ((TextView)findViewById(R.id.lbl_dialog_title)).setText(R.string.dialog_select_language_title_both);
        }

        String appLanguage = LocaleHelper.getLanguage(getContext());
        switch (appLanguage)
        {
            case "hi":
                ((RadioGroup)findViewById(R.id.radiogroup_app_language)).check(R.id.btn_language_hindi);
                break;
            // Any stored code other than "hi" preselects English.
            case "en":
            default:
                ((RadioGroup)findViewById(R.id.radiogroup_app_language)).check(R.id.btn_language_english);
                break;
        }

        // Listeners are attached after the preselection, so the check() calls above reach no
        // listener.
        initView();
    }

    void initView(){
        ((RadioGroup)findViewById(R.id.radiogroup_app_language)).setOnCheckedChangeListener(this);
        findViewById(R.id.btn_language_ok).setOnClickListener(this);
    }

    /**
     * The selection is read only when OK is pressed, so a change needs no handling here.
     */
    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId())
        {
            case R.id.btn_language_ok:
                // With nothing checked, getCheckedRadioButtonId returns -1, no case matches, and
                // the dialog stays open.
                switch (((RadioGroup)findViewById(R.id.radiogroup_app_language)).getCheckedRadioButtonId())
                {
                    case R.id.btn_language_english:
                        if(null != mLanguageSelected)
                        {
                            mLanguageSelected.languageSelected("en");
                        }
                        dismiss();
                        break;
                    case R.id.btn_language_hindi:
                        if(null != mLanguageSelected)
                        {
                            mLanguageSelected.languageSelected("hi");
                        }
                        dismiss();
                        break;
                }
                break;
        }

    }
}
