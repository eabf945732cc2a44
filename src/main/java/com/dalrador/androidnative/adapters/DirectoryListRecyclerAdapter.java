/*
 * Shows a membership directory as a single-type list. Each Membership is bound to a
 * DirectoryRowView through DirectoryViewHolder.
 */
package com.dalrador.androidnative.adapters;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.dalrador.androidnative.models.Membership;
import com.dalrador.androidnative.viewholders.DirectoryViewHolder;
import com.dalrador.androidnative.views.DirectoryRowView;

import java.util.List;

public class DirectoryListRecyclerAdapter
        extends RecyclerView.Adapter<DirectoryViewHolder> {

    private List<Membership> mDataset;

    public DirectoryListRecyclerAdapter(List<Membership> dataset){
        mDataset = dataset;
    }

    @NonNull
    @Override
    public DirectoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // A new row view is made per holder; RecyclerView rebinds holders to other positions as
        // the list scrolls.
        return new DirectoryViewHolder(new DirectoryRowView(parent.getContext()));
    }

    @Override
    public void onBindViewHolder(@NonNull DirectoryViewHolder holder, int position) {
        holder.setData(mDataset.get(position));
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }
}
