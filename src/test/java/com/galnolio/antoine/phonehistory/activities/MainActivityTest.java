/*
 * Robolectric tests of the main screen: each seeds a Phone with installed apps, usage sessions and
 * files, starts MainActivity, then checks what Service has stored and what the history and
 * statistics tabs hold. The first test checks which seeded items become rows and in what order.
 * The others check that a second start shows stored rows without storing them again, and that
 * recreation keeps one fragment per tab and the tab on screen. The last checks the languages menu
 * item's toast.
 */
package com.galnolio.antoine.phonehistory.activities;

import static com.galnolio.antoine.phonehistory.Phone.HOUR;
import static com.galnolio.antoine.phonehistory.Phone.MINUTE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.usage.UsageEvents;
import android.text.SpannedString;

import androidx.fragment.app.FragmentManager;

import com.galnolio.antoine.phonehistory.Phone;
import com.galnolio.antoine.phonehistory.data_access.Service;
import com.galnolio.antoine.phonehistory.fragments.HistoryFragment;
import com.galnolio.antoine.phonehistory.R;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startLoadsAppsDocumentsAndSessionsIntoTheHistoryTab() throws Exception {
        Phone phone = new Phone();
        phone.install("com.example.mail", "Mail");
        // A label from a resource may be styled text.
        phone.install("com.example.maps", new SpannedString("Maps"));
        // Maps is used an hour ago, photo.jpg is dated two hours ago and Mail three hours ago,
        // which sets the expected order Maps, photo.jpg, Mail.
        phone.session("com.example.maps", phone.now - HOUR, phone.now - HOUR + 10 * MINUTE);
        phone.file("photo.jpg", 100, phone.now - 2 * HOUR);
        phone.session("com.example.mail", phone.now - 3 * HOUR, phone.now - 3 * HOUR + 5 * MINUTE);
        // Neither is stored: a pause without its resume, and a session under a second.
        phone.event("com.example.maps", phone.now - 30 * MINUTE, UsageEvents.Event.ACTIVITY_PAUSED);
        // Only 999 ms long, one short of a second.
        phone.session("com.example.mail", phone.now - 20 * MINUTE, phone.now - 20 * MINUTE + 999);
        // Out of the last 24 hours.
        phone.file("old.txt", 100, phone.now - 5 * HistoryFragment.DELTA);

        MainActivity activity = phone.startMain();

        // Both installed apps are stored, Maps included, even though its label came in as a
        // SpannedString rather than a String.
        assertTrue(new Service(activity).getPackages().containsAll(Arrays.asList("com.example.mail", "com.example.maps")));
        // Most recent first. The lone pause, the 999 ms session and old.txt, five DELTAs back, add
        // no row.
        assertEquals(Arrays.asList("Maps", "photo.jpg", "Mail"), Phone.labels(activity));
        // The history tab is the one shown after start; the statistics fragment exists but is
        // hidden.
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("history").isVisible());
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("statistics").isHidden());
    }

    @Test
    public void aSecondStartShowsTheStoredHistoryAtOnceAndStoresNothingNew() throws Exception {
        Phone phone = new Phone();
        phone.install("com.example.mail", "Mail");
        phone.session("com.example.mail", phone.now - 3 * HOUR, phone.now - 3 * HOUR + 5 * MINUTE);
        phone.session("com.example.mail", phone.now - HOUR, phone.now - HOUR + 5 * MINUTE);
        phone.startMain();
        // This counts what the first start stored, so the second start can be checked against it.
        int stored = new Service(Phone.context()).getVisibleEvents(0, phone.now).size();

        MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Both rows are there before any runTasks call, so they come from what the first start
        // stored. The two sessions are two hours apart, so they stay separate rows.
        assertEquals(2, Phone.rows(second).size());
        phone.runTasks(3);

        // The same count after three runTasks rounds means the second start inserted no duplicate
        // events.
        assertEquals(stored, new Service(second).getVisibleEvents(0, phone.now).size());
        assertEquals(2, Phone.rows(second).size());
    }

    @Test
    public void aRecreatedActivityHoldsEachTabOnceAndKeepsTheTabItShowed() throws Exception {
        Phone phone = new Phone();
        phone.install("com.example.mail", "Mail");
        phone.session("com.example.mail", phone.now - HOUR, phone.now - HOUR + 5 * MINUTE);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        phone.runTasks(3);
        ((BottomNavigationView) controller.get().findViewById(R.id.bottom_bar)).setSelectedItemId(R.id.item_statistics);

        controller.recreate();
        phone.runTasks(3);

        MainActivity activity = controller.get();
        FragmentManager fragments = activity.getSupportFragmentManager();
        // Exactly two fragments after recreate: the restored history and statistics fragments are
        // not joined by new copies.
        assertEquals(2, fragments.getFragments().size());
        assertTrue(fragments.findFragmentByTag("statistics").isVisible());
        ((BottomNavigationView) activity.findViewById(R.id.bottom_bar)).setSelectedItemId(R.id.item_history);
        phone.runTasks(1);
        // Switching back to history hides statistics again, and history still lists the one Mail
        // session.
        assertTrue(fragments.findFragmentByTag("statistics").isHidden());
        assertEquals(Arrays.asList("Mail"), Phone.labels(activity));
    }

    @Test
    public void languagesSaysComingSoon() throws Exception {
        new Phone();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(activity).clickMenuItem(R.id.item_languages);
        // The languages item only raises a toast with the coming_soon string.
        assertEquals(activity.getString(R.string.coming_soon), ShadowToast.getTextOfLatestToast());
    }
}
