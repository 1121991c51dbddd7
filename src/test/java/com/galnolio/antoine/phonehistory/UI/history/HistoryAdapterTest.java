/*
 * Two tests of HistoryAdapter. The first records the insert and change notices addEvents sends: a
 * Maps event newer than every row becomes a new top row, while a Maps event ending a minute before
 * the existing Maps row merges into it, so only that row is redrawn. The second binds one holder
 * to Maps, then Mail, then Maps again before Mail's icon lookup ends, and checks the row still
 * shows Maps' icon.
 */
package com.galnolio.antoine.phonehistory.UI.history;

import static com.galnolio.antoine.phonehistory.Phone.HOUR;
import static com.galnolio.antoine.phonehistory.Phone.MINUTE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.pm.PackageManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.galnolio.antoine.phonehistory.Phone;
import com.galnolio.antoine.phonehistory.R;
import com.galnolio.antoine.phonehistory.model.Application;
import com.galnolio.antoine.phonehistory.model.Event;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HistoryAdapterTest {
    private static final Application MAIL = new Application(1, false, "com.example.mail", "Mail", 0);
    private static final Application MAPS = new Application(2, false, "com.example.maps", "Maps", 0);

    @Test
    public void addedEventsAnnounceEveryNewRowAndRedrawTheRowTheyJoin() {
        // Times count from zero, not from a calendar day: Mail at 10:00 and Maps at 9:00, each
        // lasting a minute.
        HistoryAdapter adapter = new HistoryAdapter(new ArrayList<>(Arrays.asList(
                new Event(1, MAIL, 10 * HOUR, MINUTE), new Event(2, MAPS, 9 * HOUR, MINUTE))));
        final List<String> announced = new ArrayList<>();
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                announced.add(itemCount + " inserted at " + positionStart);
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                announced.add(itemCount + " changed at " + positionStart);
            }
        });

        // Maps at 12:00 is a new first row; Maps ending a minute before 09:00 joins the last row.
        int inserted = adapter.addEvents(Arrays.asList(new Event(3, MAPS, 12 * HOUR, MINUTE),
                new Event(4, MAPS, 9 * HOUR - 2 * MINUTE, MINUTE)));

        // Event 4 runs 8:58 to 8:59, one minute before the 9:00 Maps row, so it merges; only event
        // 3 adds a row, and the Maps row, shifted from 1 to 2 by that insert, is reported changed
        // there.
        assertEquals(1, inserted);
        assertEquals(Arrays.asList("1 inserted at 0", "1 changed at 2"), announced);
        // Three event rows give four items, so the adapter counts one item beyond its event rows.
        assertEquals(4, adapter.getItemCount());
    }

    @Test
    public void aRowReboundBeforeItsIconArrivesShowsTheIconOfItsNewApp() throws Exception {
        // Phone swaps in the paused executor and empties IconManager's applicationIcons map, so
        // icon lookups wait for runTasks.
        Phone phone = new Phone();
        phone.install("com.example.mail", "Mail");
        phone.install("com.example.maps", "Maps");
        HistoryAdapter adapter = new HistoryAdapter(new ArrayList<>(Arrays.asList(
                new Event(1, MAIL, 10 * HOUR, MINUTE), new Event(2, MAPS, 9 * HOUR, MINUTE))));
        HistoryViewHolder row = adapter.onCreateViewHolder(new FrameLayout(Phone.context()), 0);
        adapter.onBindViewHolder(row, 1);
        // One round lets the Maps icon lookup finish while the row is bound to Maps.
        phone.runTasks(1);

        // Mail's icon is still being looked up when the row is bound to Maps, whose icon is known.
        adapter.onBindViewHolder(row, 0);
        adapter.onBindViewHolder(row, 1);
        phone.runTasks(1);

        PackageManager packageManager = Phone.context().getPackageManager();
        // assertSame demands the very drawable the package manager holds for Maps, not Mail's,
        // whose lookup finished after the rebind.
        assertSame(packageManager.getApplicationIcon("com.example.maps"),
                ((ImageView) row.itemView.findViewById(R.id.iv_icon)).getDrawable());
    }
}
