/*
 * Shows a list of Checkin items, each in a new CheckinView wrapped by a CheckinsViewHolder, and
 * binds a row by passing the check-in at its position to the holder. The list is held by
 * reference, so changes the caller makes to it appear only after the adapter is notified.
 */
package com.dalrador.androidnative.adapters;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.dalrador.androidnative.models.content.Checkin;
import com.dalrador.androidnative.viewholders.CheckinsViewHolder;
import com.dalrador.androidnative.views.CheckinView;

import java.util.List;

public class MembershipCheckinsRecyclerAdapter extends RecyclerView.Adapter<CheckinsViewHolder> {
    private List<Checkin> mDataset;

    public MembershipCheckinsRecyclerAdapter(List<Checkin> myDataset) {
        mDataset = myDataset;
    }

    @NonNull
    @Override
    public CheckinsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new CheckinsViewHolder(new CheckinView(parent.getContext()));
    }

    @Override
    public void onBindViewHolder(@NonNull CheckinsViewHolder holder, int position) {
        holder.setData(mDataset.get(position));
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }
}
