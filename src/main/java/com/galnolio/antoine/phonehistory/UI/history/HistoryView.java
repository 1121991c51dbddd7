/*
 * Wires a RecyclerView of history rows to a HistoryAdapter and reports scrolling to a Handler. The
 * first showEvents call sorts the events, hides the loading view, creates the adapter and adds a
 * scroll listener. Later calls hand the new list to the existing adapter. updateEventsInserted and
 * notifyEventDeleted forward to the adapter, so showEvents must have run before either of them.
 */
package com.galnolio.antoine.phonehistory.UI.history;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galnolio.antoine.phonehistory.R;
import com.galnolio.antoine.phonehistory.UI.DateViewHolder;
import com.galnolio.antoine.phonehistory.model.Event;

import java.util.Collections;
import java.util.List;

public class HistoryView {
    
    private RecyclerView         recyclerView;
    private DateViewHolder       dateViewHolder;
    private View                 loadingView;
    private Handler              handler;
    private HistoryAdapter       adapter;
    /**
     * Last position returned by findFirstVisibleItemPosition, compared on each scroll so the
     * handler hears only real changes of the top row.
     */
    private int                  firstViewVisibleInList;
    
    public interface Handler extends HistoryViewHolder.Opener {
        void onReachListEnd();
        void onFirstEventVisibleChange(Event newEventFirst);
    }
    
    public HistoryView(View rootView) {
        recyclerView = rootView.findViewById(R.id.recycler_view);
        dateViewHolder = new DateViewHolder(rootView.findViewById(R.id.view_date));
        loadingView = rootView.findViewById(R.id.loading_view);
    }
    
    /**
     * The handler can be set before or after showEvents: here it reaches an adapter that already
     * exists, and showEvents passes it to an adapter created later.
     */
    public void setHandler(Handler handler) {
        this.handler = handler;
        if (adapter != null) {
            adapter.setHandler(handler);
        }
    }
    
    public void showEvents(Context context, List<Event> events) {
        if (adapter == null) {
            Collections.sort(events);
            
            loadingView.setVisibility(View.GONE);
            
            // The adapter keeps this very list, so later addEvents and notifyEventDeleted calls
            // add to and remove from the caller's list.
            adapter = new HistoryAdapter(events);
            if (handler != null) {
                adapter.setHandler(handler);
            }
            
            recyclerView.setHasFixedSize(true);
            final LinearLayoutManager layoutManager = new LinearLayoutManager(context);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(adapter);
            
            firstViewVisibleInList = layoutManager.findFirstVisibleItemPosition();
            
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    
                    // if scroll is at the end
                    if (!recyclerView.canScrollVertically(1)) {
                        // Fires on every scroll event while the list cannot move further down, so
                        // one stay at the bottom can call the handler several times.
                        if (handler != null) {
                            handler.onReachListEnd();
                        }
                    }
                    
                    int newFirstViewVisibleInList = layoutManager.findFirstVisibleItemPosition();
                    
                    if (newFirstViewVisibleInList == firstViewVisibleInList) {
                        return;
                    }
                    
                    firstViewVisibleInList = newFirstViewVisibleInList;
                    if (handler != null) {
                        // getEventShown returns null for the trailing loading row or an
                        // out-of-range position, so the handler has to accept null.
                        handler.onFirstEventVisibleChange(adapter.getEventShown(firstViewVisibleInList));
                    }
                }
            });
        } else {
            // setEvents sorts and regroups the list, then redraws every row.
            adapter.setEvents(events);
        }
    }
    
    public void setDay(long dayEpochMilli) {
        if (dateViewHolder != null) {
            dateViewHolder.setDate(dayEpochMilli);
        }
    }
    
    /**
     * Returns the adapter's count of rows added at the start and end of the list.
     */
    public int updateEventsInserted(List<Event> newEvents) {
       return adapter.addEvents(newEvents);
    }
    
    public void notifyEventDeleted(Event event) {
        adapter.notifyEventDeleted(event);
    }
}
