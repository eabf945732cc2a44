package com.dalrador.androidnative.adapters;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dalrador.androidnative.models.Membership;
import com.dalrador.androidnative.viewholders.DirectoryViewHolder;
import com.dalrador.androidnative.views.DirectoryRowView;

import java.util.ArrayList;

/**
 * Shows the members of a followers, following or attendees list as DirectoryRowView rows, which
 * open the member's profile on a tap and carry their own follow button.
 */
public class FollowersFollowingRecyclerAdapter extends RecyclerView.Adapter<DirectoryViewHolder> {

    /**
     * Kept by reference, so the caller must notify the adapter after changing it.
     */
    private ArrayList<Membership> mDataset;

    /**
     * The list is kept, not copied, and is read on every bind and count.
     */
    public FollowersFollowingRecyclerAdapter(ArrayList<Membership> dataset) {
        mDataset = dataset;
    }

    @NonNull
    @Override
    public DirectoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        DirectoryRowView directoryRowView = new DirectoryRowView(parent.getContext());

        // A row built in code has no layout params of its own, so it is set to fill the width of
        // the list.
        directoryRowView.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        return new DirectoryViewHolder(directoryRowView);
    }

    @Override
    public void onBindViewHolder(@NonNull DirectoryViewHolder holder, int position) {
        // The same row view is reused for other members as the list scrolls, so each bind hands it
        // the member now at this position.
        holder.setData(mDataset.get(position));
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }
}
