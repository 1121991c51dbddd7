package com.galnolio.antoine.phonehistory.UI.history;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galnolio.antoine.phonehistory.R;
import com.galnolio.antoine.phonehistory.model.Event;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Shows events sorted and grouped into rows. Consecutive events with the same origin whose gap is
 * at most one minute share a row. One extra row at the end is the loading view.
 */
public class HistoryAdapter extends RecyclerView.Adapter<HistoryViewHolder> {
    
    private static final String TAG = "HistoryAdapter";
    
    private List<Event>   events;
    /**
     * One entry per visible row. Each array holds that row's merged events in sorted order, and
     * element 0 is the event the row displays.
     */
    private List<Event[]> shownEvents = new ArrayList<>();
    
    private HistoryView.Handler handler;
    
    public HistoryAdapter(List<Event> events) {
        this.events = events;
        mergeEvents();
    }
    
    public void setHandler(HistoryView.Handler handler) {
        this.handler = handler;
    }
    
    /**
     * Adds events only at the edges of the current list so existing rows keep their positions.
     * Events already present are skipped. Returns how many rows were announced as inserted.
     */
    public int addEvents(List<Event> newEvents) {
        
        // With nothing shown there is no edge to compare against, so the whole list is rebuilt and
        // every new event counts.
        if (events.isEmpty()) {
            setEvents(newEvents);
            return newEvents.size();
        }
        
        // Edge markers taken before sorting. They decide below which rebuilt rows lie before the
        // old first event and which lie after the old last one.
        Event        firstEvent          = this.events.get(0);
        Event        lastEvent           = this.events.get(this.events.size() - 1);
        
        for (final Event newEvent : newEvents) {
            if (this.events.contains(newEvent)) {
                continue;
            }
            if (newEvent.compareTo(firstEvent) <= 0) {
                // if new event is older than first one displayed
                events.add(newEvent);
            } else if (newEvent.compareTo(lastEvent) >= 0) {
                // if new event is more recent than last one displayed
                events.add(newEvent);
            } else {
                // new event must be displayed in the range of the current list (not on the edges)
                Log.e(TAG, "addEvents : Event " + newEvent + " can not be placed on the edge of the current list");
            }
        }
    
        // Grouping needs sorted order because canMerge only compares each event with the previous
        // one in its group.
        Collections.sort(this.events);
        // The rows as shown before, to tell below whether the edge rows took in new events.
        List<Event[]> oldRows = new ArrayList<>(shownEvents);
        shownEvents.clear();
    
        // some new events will be inserted at the start of the list
        int newItemsInsertedAtStart = 0;
        // some new events will be inserted at the end of the list
        int newItemsInsertedAtEnd = 0;
        // Turns true once the old first event is processed; groups closed before that count as
        // inserted at the start.
        boolean acceptEventIsFirst = false;
        // Set only after the old last event is processed, so only groups closed later count as
        // inserted at the end.
        boolean acceptEventIsLast = false;
        int eventsInNewGroup = 0;
        List<Event> newGroup = null;
        
        for (Event event : this.events) {
            if (newGroup == null) {
                // initialize a new group with first event
                newGroup = new ArrayList<>();
                newGroup.add(event);
                eventsInNewGroup = 1;
            } else if (canMerge(event, newGroup.get(eventsInNewGroup - 1))) {
                newGroup.add(event);
                eventsInNewGroup++;
            } else {
                shownEvents.add(newGroup.toArray(new Event[0]));
                if (!acceptEventIsFirst) {
                    newItemsInsertedAtStart++;
                }
                if (acceptEventIsLast) {
                    newItemsInsertedAtEnd++;
                }
                newGroup.clear();
                newGroup.add(event);
                eventsInNewGroup = 1;
            }
            if (event.equals(firstEvent)) {
                acceptEventIsFirst = true;
            }
            if (event.equals(lastEvent)) {
                acceptEventIsLast = true;
            }
        }
        // The last open group is never closed inside the loop, so it is added and counted here.
        if (newGroup != null && !newGroup.isEmpty()) {
            shownEvents.add(newGroup.toArray(new Event[0]));
            newItemsInsertedAtEnd++;
        }
        
        // if reach end is when the adapter add +1 items, so we can not consider last item as inserted
        // so we remove 1 to inserted from end
        newItemsInsertedAtEnd--;
        
        if (newItemsInsertedAtStart > 0) {
            // realise that we could not say that events shown changed, but only the range of them
            notifyItemRangeInserted(0, newItemsInsertedAtStart);
        }
        if (newItemsInsertedAtEnd > 0) {
            // With 10 rows and 2 counted at the end, positions 8 and 9 are announced.
            notifyItemRangeInserted(shownEvents.size() - newItemsInsertedAtEnd, newItemsInsertedAtEnd);
        }
        // An edge row that took in new events is redrawn.
        if (!oldRows.isEmpty() && !Arrays.equals(oldRows.get(0), shownEvents.get(newItemsInsertedAtStart))) {
            notifyItemChanged(newItemsInsertedAtStart);
        }
        int oldLastRow = shownEvents.size() - 1 - newItemsInsertedAtEnd;
        if (!oldRows.isEmpty() && !Arrays.equals(oldRows.get(oldRows.size() - 1), shownEvents.get(oldLastRow))) {
            notifyItemChanged(oldLastRow);
        }
        
        // return number of shown items inserted at the start and at the end
        return newItemsInsertedAtEnd + newItemsInsertedAtStart;
    }
    
    public List<Event> getEvents() {
        return events;
    }
    
    /**
     * Set the array of events to display in this adapter. This function will call notifyDataSetChanged
     * @param events the new events for this adapter
     */
    public void setEvents(List<Event> events) {
        // The caller's list is sorted in place and kept; addEvents later adds to that same list.
        this.events = events;
        Collections.sort(this.events);
        mergeEvents();
        notifyDataSetChanged();
    }
    
    /**
     * Returns the first event of the row, or null for the loading row or any out-of-range
     * position.
     */
    public Event getEventShown(int position) {
        if (position < 0 || position >= shownEvents.size()) {
            return null;
        }
        return shownEvents.get(position)[0];
    }
    
    /**
     * Removes the event from its row and from the backing events list, so that a later addEvents
     * does not bring it back. A row left empty is removed, otherwise it is rebuilt without the
     * event and redrawn. Nothing happens if the event is not shown.
     */
    public void notifyEventDeleted(Event event) {
        int indexInShownEvents = -1;
        
        for (int i = 0; i < shownEvents.size(); i++) {
            Event[] array = shownEvents.get(i);
            for (final Event shownEvent : array) {
                if (event.equals(shownEvent)) {
                    indexInShownEvents = i;
                    break;
                }
            }
            if (indexInShownEvents >= 0) {
                break;
            }
        }
        
        if (indexInShownEvents >= 0) {
            events.remove(event);
            if (shownEvents.get(indexInShownEvents).length == 1) {
                shownEvents.remove(indexInShownEvents);
                notifyItemRemoved(indexInShownEvents);
                return;
            }
            
            Event[] oldArray = shownEvents.get(indexInShownEvents);
            // Sized for exactly one match, so the event must appear once in the row.
            Event[] newArray = new Event[oldArray.length - 1];
            int newArrayIndex = 0;
            for (int i = 0; i < oldArray.length; i++) {
                if (!event.equals(oldArray[i])) {
                    newArray[newArrayIndex] = oldArray[i];
                    newArrayIndex++;
                }
            }
            shownEvents.set(indexInShownEvents, newArray);
            
            notifyItemChanged(indexInShownEvents);
        }
    }
    
    /**
     * Rebuilds all rows from the sorted events. An empty list creates no row, leaving only the
     * loading row.
     */
    private void mergeEvents() {
        shownEvents.clear();
        int groupLength = 0;
        List<Event> group = null;
        
        for (Event event : events) {
            if (group == null) {
                // initialize a new group with first event
                group = new ArrayList<>();
                group.add(event);
                groupLength = 1;
            } else {
                if (canMerge(event, group.get(groupLength - 1))) {
                    group.add(event);
                    groupLength++;
                } else {
                    // current group ended, we create a new group
                    shownEvents.add(group.toArray(new Event[0]));
                    group.clear();
                    group.add(event);
                    groupLength = 1;
                }
            }
        }
    
        if (group != null) {
            shownEvents.add(group.toArray(new Event[0]));
        }
    }
    
    /**
     * Merges only events with the same non-null origin when the later start is at most 60000 ms
     * after the earlier end. For example, older at 0 ms lasting 30000 ms ends at 30000, so a start
     * at 90000 merges and 90001 does not. Overlaps give a negative gap and also merge.
     */
    private static boolean canMerge(Event e1, Event e2) {
        if (e1 == null || e2 == null) {
            return false;
        }
        if (e1.getOrigin() == null || e2.getOrigin() == null) {
            return false;
        }
        if (!e1.getOrigin().equals(e2.getOrigin())) {
            return false;
        }
        long time1 = e1.getOccurrenceTime();
        long time2 = e2.getOccurrenceTime();
    
        Event older, recent;
        if (time1 < time2) {
            older = e1;
            recent = e2;
        } else {
            older = e2;
            recent = e1;
        }
        
        long olderTimeEndMillis = older.getOccurrenceTime() + older.getDuration();
        long recentStartTimeMillis = recent.getOccurrenceTime();
    
        return recentStartTimeMillis - olderTimeEndMillis <= 60 * 1000;
    }
    
    @NonNull
    @Override
    public HistoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        
        View historyView = LayoutInflater.from(parent.getContext()).inflate(R.layout.viewholder_history, parent, false);
        HistoryViewHolder viewHolder = new HistoryViewHolder(historyView);
        viewHolder.setOpener(handler);
        
        return viewHolder;
    }
    
    @Override
    public void onBindViewHolder(@NonNull HistoryViewHolder holder, int position) {
        // Any position past the rows is the loading row, bound with null.
        if (position < shownEvents.size()) {
            holder.update(shownEvents.get(position));
        } else {
            holder.update((Event[]) null);
        }
    }
    
    @Override
    public int getItemCount() {
        // Increment size by 1 to add a loading view at the end of list
        return shownEvents.size() + 1;
    }
}
