/*
 * Tests the round trip between the main screen and the whitelist screen. Hiding an app from a
 * history row puts it in the whitelist, and the whitelist menu item opens WhitelistActivity for a
 * result. The result code handed back to MainActivity decides whether its list is reloaded. One
 * test removes the app and expects it back in both the history list and the pie. The other backs
 * out unchanged and expects the list to stay as it was, even though the whitelist changed behind
 * it.
 */
package com.galnolio.antoine.phonehistory.activities;

import static com.galnolio.antoine.phonehistory.Phone.HOUR;
import static com.galnolio.antoine.phonehistory.Phone.MINUTE;
import static com.galnolio.antoine.phonehistory.Phone.labels;
import static com.galnolio.antoine.phonehistory.Phone.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galnolio.antoine.phonehistory.Phone;
import com.galnolio.antoine.phonehistory.R;
import com.galnolio.antoine.phonehistory.data_access.Service;
import com.galnolio.antoine.phonehistory.model.Application;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class WhitelistActivityTest {

    @Test
    public void removingAnAppFromTheWhitelistShowsItAgainOnTheMainScreen() throws Exception {
        Phone phone = new Phone();
        phone.install("com.example.mail", "Mail");
        phone.install("com.example.maps", "Maps");
        phone.session("com.example.mail", phone.now - 2 * HOUR, phone.now - 2 * HOUR + 5 * MINUTE);
        phone.session("com.example.maps", phone.now - HOUR, phone.now - HOUR + 5 * MINUTE);
        MainActivity main = phone.startMain();
        // Row 1 is Mail, used two hours ago, below Maps at one hour; its dialog's hide button
        // drops Mail from the list.
        tapRow(main, 1).findViewById(R.id.btn_hide).performClick();
        assertEquals(Arrays.asList("Maps"), labels(main));

        shadowOf(main).clickMenuItem(R.id.item_whitelist);
        ShadowActivity.IntentForResult opened = shadowOf(main).getNextStartedActivityForResult();
        // The request code checked here is the one that receiveResult hands back to MainActivity
        // later.
        assertEquals(MainActivity.WHITELIST_REQUEST_CODE, opened.requestCode);
        // The whitelist screen is built from the very intent MainActivity started, so it gets
        // whatever extras that intent carries.
        WhitelistActivity whitelist = Robolectric.buildActivity(WhitelistActivity.class, opened.intent).setup().get();
        RecyclerView list = whitelist.findViewById(R.id.recycler_view);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        // Position 0 is Mail, the only whitelisted app, and the empty message stays gone while a
        // row exists.
        assertEquals("Mail", ((TextView) row.findViewById(R.id.tv_primary)).getText().toString());
        assertEquals(View.GONE, whitelist.findViewById(R.id.tv_empty).getVisibility());

        row.findViewById(R.id.btn_remove).performClick();
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, whitelist.findViewById(R.id.tv_empty).getVisibility());
        // Removing the last entry empties the adapter, shows the empty message and sets RESULT_OK
        // for the caller.
        assertEquals(Activity.RESULT_OK, shadowOf(whitelist).getResultCode());

        shadowOf(main).receiveResult(opened.intent, Activity.RESULT_OK, null);
        // With RESULT_OK the main screen reloads, so Mail returns below the more recent Maps.
        assertEquals(Arrays.asList("Maps", "Mail"), labels(main));
        boolean mailInPie = false;
        for (PieEntry entry : ((PieChart) main.findViewById(R.id.pie_chart)).getData().getDataSet().getEntries()) {
            // Entries with null data stand for the grouped "other" slice and cannot be cast to
            // Application, so they are skipped.
            mailInPie |= entry.getData() != null && ((Application) entry.getData()).getLabel().equals("Mail");
        }
        assertTrue(mailInPie);
    }

    @Test
    public void backingOutWithoutAChangeReloadsNothing() throws Exception {
        Phone phone = new Phone();
        phone.install("com.example.maps", "Maps");
        phone.session("com.example.maps", phone.now - HOUR, phone.now - HOUR + 5 * MINUTE);
        MainActivity main = phone.startMain();
        shadowOf(main).clickMenuItem(R.id.item_whitelist);
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        WhitelistActivity whitelist = Robolectric.buildActivity(WhitelistActivity.class, intent).setup().get();
        // Nothing is whitelisted yet, so the empty message shows.
        assertEquals(View.VISIBLE, whitelist.findViewById(R.id.tv_empty).getVisibility());

        // The toolbar's navigation button finishes the screen without changing anything, leaving
        // RESULT_CANCELED.
        Phone.navigationButton(whitelist.findViewById(R.id.toolbar)).performClick();
        assertTrue(whitelist.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(whitelist).getResultCode());

        // Hidden behind the screen's back: only a reload would take it out of the list.
        new Service(main).whitelistApplication(new Service(main).getApplicationUsages(0, phone.now).get(0).first);
        shadowOf(main).receiveResult(intent, Activity.RESULT_CANCELED, null);
        assertEquals(Arrays.asList("Maps"), labels(main));
    }
}
