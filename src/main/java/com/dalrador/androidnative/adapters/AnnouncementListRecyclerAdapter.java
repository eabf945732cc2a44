/*
 * Shows announcements as a single-type RecyclerView list. Each row is an AnnouncementView switched
 * to its list style before it is wrapped in AnnouncementViewHolder.
 */
package com.dalrador.androidnative.adapters;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.dalrador.androidnative.models.content.Announcement;
import com.dalrador.androidnative.viewholders.AnnouncementViewHolder;
import com.dalrador.androidnative.views.AnnouncementView;

import java.util.List;

public class AnnouncementListRecyclerAdapter
        extends RecyclerView.Adapter<AnnouncementViewHolder> {

    private List<Announcement> mDataset;

    public AnnouncementListRecyclerAdapter(List<Announcement> dataset){
        mDataset = dataset;
    }

    @NonNull
    @Override
    public AnnouncementViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        AnnouncementView looseView = new AnnouncementView(parent.getContext());
        // The style is applied once, at creation, so recycled holders keep it across every later
        // bind.
        looseView.enableListStyle();
        return new AnnouncementViewHolder(looseView);
    }

    @Override
    public void onBindViewHolder(@NonNull AnnouncementViewHolder holder, int position) {
        holder.setData(mDataset.get(position));
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }
}
