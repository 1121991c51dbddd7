/*
 * A dialog with two radio buttons that preselects the one matching the current locale. When the
 * user taps either button, it passes French or English to the caller's LanguageChanger and closes.
 */
package com.galnolio.antoine.phonehistory.UI;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.widget.RadioButton;

import androidx.annotation.NonNull;

import com.galnolio.antoine.phonehistory.R;

import java.util.Locale;

public class LanguagesDialog extends Dialog implements View.OnClickListener {
    private LanguageChanger languageChanger;

    public LanguagesDialog(@NonNull Context context, LanguageChanger languageChanger) {
        super(context);
        setContentView(R.layout.dialog_languages);
        initViews();

        this.languageChanger = languageChanger;
    }

    private void initViews(){
        RadioButton rbtFrench = findViewById(R.id.rbt_french);
        RadioButton rbtEnglish = findViewById(R.id.rbt_english);

        Locale locale;
        // From API 24 the configuration holds a locale list, and its first entry is the primary
        // locale.
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.N))
            locale = getContext().getResources().getConfiguration().getLocales().get(0);
        else
            locale = getContext().getResources().getConfiguration().locale;

        // Any language other than French preselects English. performClick runs before the
        // listeners are attached and before languageChanger is assigned, so preselecting never
        // calls changeLanguage.
        if(locale.getLanguage().equals(Locale.FRENCH.getLanguage()))
            rbtFrench.performClick();
        else
            rbtEnglish.performClick();

        rbtEnglish.setOnClickListener(this);
        rbtFrench.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rbt_french:
                // Tapping the already checked button still calls changeLanguage.
                languageChanger.changeLanguage(Locale.FRENCH);
                cancel();
                break;
            case R.id.rbt_english:
                languageChanger.changeLanguage(Locale.ENGLISH);
                cancel();
                break;
        }
    }

    /**
     * Implemented by the caller to apply the chosen locale.
     */
    public interface LanguageChanger{
        void changeLanguage(Locale newLocale);
    }
}
