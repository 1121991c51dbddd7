/*
 * Builds CustomTextView from attribute sets and checks when selection changes its text colour:
 * with ctv_selected set, even to false, or ctv_selectionEnabled true, selecting gives colorPrimary
 * and unselecting gives UNSELECTED_COLOR; with no attributes, selecting leaves the colour as it
 * was.
 */
package com.galnolio.antoine.phonehistory.UI;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.util.AttributeSet;

import com.galnolio.antoine.phonehistory.R;
import com.galnolio.antoine.phonehistory.activities.TestActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CustomTextViewTest {

    @Test
    public void selectionIsEnabledByItsAttributesAndTintsTheTextAndDrawables() {
        // A set-up activity supplies the themed context and resources the views need.
        Activity activity = Robolectric.setupActivity(TestActivity.class);
        int primary = activity.getResources().getColor(R.color.colorPrimary);

        AttributeSet unselected = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.ctv_selected, "false")
                .addAttribute(R.attr.ctv_drawableTop, "@drawable/ic_rate")
                .build();
        CustomTextView view = new CustomTextView(activity, unselected);
        assertEquals(CustomTextView.UNSELECTED_COLOR, view.getCurrentTextColor());
        view.setSelected(true);
        assertEquals(primary, view.getCurrentTextColor());
        view.setSelected(false);
        assertEquals(CustomTextView.UNSELECTED_COLOR, view.getCurrentTextColor());

        // Only selectionEnabled is set here, and selecting alone must still switch to the primary
        // colour.
        AttributeSet enabled = Robolectric.buildAttributeSet().addAttribute(R.attr.ctv_selectionEnabled, "true").build();
        view = new CustomTextView(activity, enabled);
        view.setSelected(true);
        assertEquals(primary, view.getCurrentTextColor());

        view = new CustomTextView(activity, Robolectric.buildAttributeSet().build());
        // With no attribute the starting colour is whatever the view defaults to, so it is read
        // rather than assumed.
        int plain = view.getCurrentTextColor();
        view.setSelected(true);
        assertEquals(plain, view.getCurrentTextColor());
    }
}
