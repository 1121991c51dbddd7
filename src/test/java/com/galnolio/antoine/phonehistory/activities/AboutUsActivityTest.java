/*
 * Drives the about screen through Robolectric, reaching it the way a user does: MainActivity's
 * about menu item must start AboutUsActivity, and that intent builds the activity under test. The
 * tests cover the back arrow, each ContactUsDialog action (email through a chooser, a social page,
 * copying on a long press, dismissing), what happens when no activity can take an intent, and the
 * rate-us fallback from store to web page to error dialog. Failure paths use
 * checkActivities(true), under which starting an intent that nothing resolves throws instead of
 * being recorded.
 */
package com.galnolio.antoine.phonehistory.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.TextView;

import com.galnolio.antoine.phonehistory.Phone;
import com.galnolio.antoine.phonehistory.R;
import com.galnolio.antoine.phonehistory.UI.ContactUsDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AboutUsActivityTest {

    private static AboutUsActivity openAbout() throws Exception {
        // Built only for its side effects: the paused executor, emptied caches and fixed history
        // period that MainActivity starts with.
        new Phone();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.item_about);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(AboutUsActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(AboutUsActivity.class, intent).setup().get();
    }

    private static Dialog openContactUs(AboutUsActivity about) {
        about.findViewById(R.id.tv_contact_us).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns the newest dialog, failing the test unless the contact row opened a
        // ContactUsDialog.
        assertTrue(dialog instanceof ContactUsDialog);
        return dialog;
    }

    @Test
    public void aboutOpensFromTheMenuAndItsBackArrowClosesIt() throws Exception {
        AboutUsActivity about = openAbout();
        // Index 0 of the relative drawables is the start side; the rate-us row must carry an icon
        // there.
        assertNotNull(((TextView) about.findViewById(R.id.tv_rate_us)).getCompoundDrawablesRelative()[0]);
        Phone.navigationButton(about.findViewById(R.id.toolbar)).performClick();
        // The back arrow leads to onBackPressed, which finishes the activity.
        assertTrue(about.isFinishing());
    }

    @Test
    public void contactUsSendsAnEmailOrOpensASocialPageAndCopiesOnALongPress() throws Exception {
        AboutUsActivity about = openAbout();
        Dialog dialog = openContactUs(about);
        dialog.findViewById(R.id.btn_send_email).performClick();
        Intent chooser = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The email intent travels inside the chooser, under EXTRA_INTENT.
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals(Uri.parse("mailto:support@contact.example"), email.getData());
        assertEquals(about.getString(R.string.email_subject_feedback), email.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(about.getString(R.string.email_content_text_feedback), email.getStringExtra(Intent.EXTRA_TEXT));
        assertFalse(dialog.isShowing());

        // Reopened, since sending the email closed the first dialog.
        dialog = openContactUs(about);
        dialog.findViewById(R.id.btn_contact_instagram).performClick();
        Intent page = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals(Uri.parse(about.getString(R.string.url_instagram)), page.getData());

        ClipboardManager clipboard = (ClipboardManager) about.getSystemService(Context.CLIPBOARD_SERVICE);
        // performLongClick returns true when the long press was handled; the address then lands on
        // the clipboard with a toast.
        assertTrue(dialog.findViewById(R.id.btn_send_email).performLongClick());
        assertEquals("support@contact.example", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(about.getString(R.string.toast_email_address_copied), ShadowToast.getTextOfLatestToast());
        // The social buttons copy their page's URL string instead of an address, with a different
        // toast.
        assertTrue(dialog.findViewById(R.id.btn_contact_twitter).performLongClick());
        assertEquals(about.getString(R.string.url_twitter), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(about.getString(R.string.toast_link_copied), ShadowToast.getTextOfLatestToast());

        dialog.findViewById(R.id.btn_dismiss).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void withNoAppToTakeThemContactUsSaysSoAndStaysOpen() throws Exception {
        AboutUsActivity about = openAbout();
        // From here Robolectric throws for any started intent with no resolving activity, and none
        // is registered, so every outside app is missing.
        shadowOf(about.getApplication()).checkActivities(true);
        Dialog dialog = openContactUs(about);

        dialog.findViewById(R.id.btn_send_email).performClick();
        assertEquals(about.getString(R.string.error), ShadowToast.getTextOfLatestToast());
        // A failed email shows the error toast and leaves the dialog open for another choice.
        assertTrue(dialog.isShowing());

        dialog.findViewById(R.id.btn_contact_facebook).performClick();
        // A page that cannot open yields an alert dialog rather than a toast.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(about.getString(R.string.cant_open_web_page), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void rateUsOpensTheStoreThenTheWebPageThenTheErrorDialog() throws Exception {
        AboutUsActivity about = openAbout();
        about.findViewById(R.id.tv_rate_us).performClick();
        // Without checks the first started intent is recorded as is: the store's market link for
        // this package.
        assertEquals(Uri.parse("market://details?id=com.galnolio.antoine.phonehistory"), shadowOf(about).getNextStartedActivity().getData());

        shadowOf(about.getApplication()).checkActivities(true);
        about.findViewById(R.id.tv_rate_us).performClick();
        // With neither the store link nor the web link resolvable, rate us ends at an alert
        // dialog.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        Uri web = Uri.parse("https://play.google.com/store/apps/details?id=com.galnolio.antoine.phonehistory");
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "Browser";
        // A browser registered for exactly the web link lets that second attempt start, so rate us
        // falls back to it.
        shadowOf(about.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, web), browser);
        about.findViewById(R.id.tv_rate_us).performClick();
        assertEquals(web, shadowOf(about).getNextStartedActivity().getData());
    }
}
