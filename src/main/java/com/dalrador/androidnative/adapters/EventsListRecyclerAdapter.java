package com.dalrador.androidnative.adapters;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dalrador.androidnative.models.content.Event;
import com.dalrador.androidnative.viewholders.EventViewHolder;
import com.dalrador.androidnative.views.EventView;

import java.util.List;

/**
 * Shows events as full-width EventView rows; a tap on a row is handled by the EventView itself.
 */
public class EventsListRecyclerAdapter extends RecyclerView.Adapter<EventViewHolder> {

    /**
     * Kept by reference, so the caller must notify the adapter after changing it.
     */
    private List<Event> mDataset;

    public EventsListRecyclerAdapter(List<Event> dataset) {
        mDataset = dataset;
    }

    @NonNull
    @Override
    public EventViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // One EventView is created per holder; a recycled holder is given new data through
        // onBindViewHolder instead of a new view.
        EventView eventView = new EventView(parent.getContext());

        // Code-built rows get no layout params from the RecyclerView, so width is set to fill the
        // list.
        eventView.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        return new EventViewHolder(eventView);
    }

    @Override
    public void onBindViewHolder(@NonNull EventViewHolder holder, int position) {
        // Positions come from getItemCount, so the caller's list must not shrink before the
        // adapter is notified.
        holder.setData(mDataset.get(position));
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }
}
