/*
 * Turns usage events from UsageStatsManager into stored application sessions. Within the requested
 * period, each ACTIVITY_RESUMED opens a session for its package. The next ACTIVITY_PAUSED for that
 * package closes the most recently opened session, which is saved with its start and duration if
 * it lasted at least one second. The query start is moved past the newest stored event, so
 * successive runs continue from there. Progress reports how many events have been read, and
 * onPostExecute closes the Service and calls the optional handler.
 */
package com.galnolio.antoine.phonehistory.asynctasks;

import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galnolio.antoine.phonehistory.data_access.Service;

import java.util.ArrayList;
import java.util.List;

public class EventsTasks extends AsyncTask<Long, Integer, Void> {

    private static final String TAG = "EventsTask";

    private ResultHandler resultHandler;

    private Service service;
    private UsageStatsManager usageStatsManager;

    public EventsTasks(Context context, @NonNull UsageStatsManager usageStatsManager) {
        this.service = new Service(context, false);
        this.usageStatsManager = usageStatsManager;
    }

    public EventsTasks setResultHandler(ResultHandler resultHandler) {
        this.resultHandler = resultHandler;
        return this;
    }

    @Override
    protected Void doInBackground(Long... longs) {
        // Without both bounds nothing is queried, but onPostExecute still closes the Service and
        // notifies the handler.
        if (longs.length < 2)
            return null;
        long startTime = longs[0];
        long endTime = longs[1];
        long time = System.currentTimeMillis();
        // Starts just after the newest stored event, so periods already recorded are not
        // queried again and that event is not stored twice.
        startTime = Math.max(startTime, service.getLastApplicationEventTime() + 1);
        UsageEvents usageEvents = usageStatsManager.queryEvents(startTime, endTime);
        // Open sessions in the order they were resumed; a package appears twice if it resumes
        // again before pausing.
        List<EventBuilder> eventsOpen = new ArrayList<>();
        // One Event object is refilled by each getNextEvent call, so its values are read before
        // the next call overwrites them.
        UsageEvents.Event currentEvent = new UsageEvents.Event();
        int i = 0;
        while (usageEvents.hasNextEvent()) {
            usageEvents.getNextEvent(currentEvent);
            switch (currentEvent.getEventType()) {
                case UsageEvents.Event.ACTIVITY_RESUMED:
                    eventsOpen.add(new EventBuilder(currentEvent.getPackageName(), currentEvent.getTimeStamp()));
                    break;
                case UsageEvents.Event.ACTIVITY_PAUSED:
                    // The probe's start of 0 is irrelevant because EventBuilder.equals compares
                    // only package names, so lastIndexOf finds the latest open session of that
                    // package. A pause with no matching resume, such as one whose resume came
                    // before startTime, is ignored.
                    int index = eventsOpen.lastIndexOf(new EventBuilder(currentEvent.getPackageName(), 0L));
                    if (index != -1) {
                        long start = eventsOpen.get(index).start;
                        // For example, a resume at 10000 ms and a pause at 10800 ms give 800 ms,
                        // below the 1000 ms threshold, so that session is discarded.
                        long duration = currentEvent.getTimeStamp() - start;
                        // Removed whether or not it is saved, so a short session cannot be matched
                        // by a later pause.
                        eventsOpen.remove(index);
                        // < 1s, too short....
                        if (duration >= 1000)
                            service.saveApplicationEvent(currentEvent.getPackageName(), start, duration);
                    }
                    break;
            }
            publishProgress(++i);
        }
        // Sessions still open when the events run out are dropped without being saved.
        Log.i(TAG, "execute end. elapsed = " + (System.currentTimeMillis() - time) + "ms.");
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        service.close();
        if (resultHandler != null) {
            resultHandler.onResult();
        }
    }

    public interface ResultHandler {
        void onResult();
    }

    /**
     * Open session record; it is used only through List.lastIndexOf, which relies on equals
     * matching by package name alone.
     */
    private static class EventBuilder {
        private String packageName;
        private long start;

        private EventBuilder(String packageName, long start) {
            this.packageName = packageName;
            this.start = start;
        }

        @Override
        public boolean equals(@Nullable Object obj) {
            return obj instanceof EventBuilder && ((EventBuilder) obj).packageName.equals(this.packageName);
        }
    }
}
