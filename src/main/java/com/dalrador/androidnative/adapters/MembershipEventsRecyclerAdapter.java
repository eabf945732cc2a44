/*
 * Shows a list of Event items, each in a new EventView wrapped by an EventViewHolder, and binds a
 * row by passing the event at its position to the holder. The list is held by reference, so
 * changes the caller makes to it appear only after the adapter is notified.
 */
package com.dalrador.androidnative.adapters;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.dalrador.androidnative.models.content.Event;
import com.dalrador.androidnative.viewholders.EventViewHolder;
import com.dalrador.androidnative.views.EventView;

import java.util.List;

public class MembershipEventsRecyclerAdapter extends RecyclerView.Adapter<EventViewHolder> {
    private List<Event> mDataset;

    public MembershipEventsRecyclerAdapter(List<Event> myDataset) {
        mDataset = myDataset;
    }

    @NonNull
    @Override
    public EventViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new EventViewHolder(new EventView(parent.getContext()));
    }

    @Override
    public void onBindViewHolder(@NonNull EventViewHolder holder, int position) {
        holder.setData(mDataset.get(position));
    }

    @Override
    public int getItemCount() {

        return mDataset.size();
    }
}
