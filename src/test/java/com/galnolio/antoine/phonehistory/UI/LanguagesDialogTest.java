/*
 * Checks LanguagesDialog both ways: under the default English locale it opens with English
 * checked, and tapping French hands Locale.FRENCH to the callback and closes it; under French
 * resources French is checked and tapping English hands back Locale.ENGLISH.
 */
package com.galnolio.antoine.phonehistory.UI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.RadioButton;

import com.galnolio.antoine.phonehistory.R;
import com.galnolio.antoine.phonehistory.activities.TestActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class LanguagesDialogTest {

    @Test
    public void checksTheCurrentLanguageThenReportsThePickedOneAndCloses() {
        // Collects each Locale the callback receives, in order: index 0 from the first dialog, 1
        // from the second.
        List<Locale> picked = new ArrayList<>();
        LanguagesDialog english = new LanguagesDialog(Robolectric.setupActivity(TestActivity.class), picked::add);
        english.show();
        assertTrue(((RadioButton) english.findViewById(R.id.rbt_english)).isChecked());
        // Showing the dialog reports nothing; only a tap does.
        assertTrue(picked.isEmpty());

        english.findViewById(R.id.rbt_french).performClick();
        assertEquals(Locale.FRENCH, picked.get(0));
        assertFalse(english.isShowing());

        // Takes effect for activities built afterwards, so a fresh TestActivity is set up for the
        // second dialog.
        RuntimeEnvironment.setQualifiers("fr");
        LanguagesDialog french = new LanguagesDialog(Robolectric.setupActivity(TestActivity.class), picked::add);
        assertTrue(((RadioButton) french.findViewById(R.id.rbt_french)).isChecked());
        french.findViewById(R.id.rbt_english).performClick();
        assertEquals(Locale.ENGLISH, picked.get(1));
    }
}
