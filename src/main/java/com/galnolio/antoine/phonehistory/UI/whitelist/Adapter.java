/*
 * Shows a list of applications in a RecyclerView, one row each, and wires each row's remove button
 * to one shared handler. setWhiteList swaps the whole list and redraws every row. The handler
 * reaches a holder only when that holder is created, so setHandler must run before the list fills;
 * holders made earlier keep the handler they were given.
 */
package com.galnolio.antoine.phonehistory.UI.whitelist;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galnolio.antoine.phonehistory.R;
import com.galnolio.antoine.phonehistory.model.Application;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the whitelisted (hidden) applications, one row each.
 */
public class Adapter extends RecyclerView.Adapter<ViewHolder> {
    /**
     * Empty at start, so the list shows no row until setWhiteList is called.
     */
    private List<Application> whiteList = new ArrayList<>();
    private ViewHolder.Handler handler;

    public void setHandler(ViewHolder.Handler handler) {
        this.handler = handler;
    }

    public void setWhiteList(List<Application> whiteList) {
        this.whiteList = whiteList;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.viewholder_whitelist, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        viewHolder.setHandler(handler);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.update(whiteList.get(position));
    }

    @Override
    public int getItemCount() {
        return whiteList.size();
    }
}
