/*
 * Shows ContentComment items, each in a new ContentCommentView wrapped by a CommentViewHolder.
 * Every row is put into the HISTORY display mode and then given the comment at its position.
 */
package com.dalrador.androidnative.adapters;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.dalrador.androidnative.enums.DisplayModes;
import com.dalrador.androidnative.models.content.ContentComment;
import com.dalrador.androidnative.viewholders.CommentViewHolder;
import com.dalrador.androidnative.views.ContentCommentView;

import java.util.List;

public class PostCommentHistoryRecyclerAdapter extends RecyclerView.Adapter<CommentViewHolder> {
    private List<ContentComment> mDataset;

    public PostCommentHistoryRecyclerAdapter(List<ContentComment> dataset) {
        mDataset = dataset;
    }

    @NonNull
    @Override
    public CommentViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new CommentViewHolder(new ContentCommentView(parent.getContext()));
    }

    @Override
    public void onBindViewHolder(@NonNull CommentViewHolder holder, int position) {
        // The mode is set again on every bind, before setData, so a recycled holder always shows
        // its comment in HISTORY mode.
        holder.setMode(DisplayModes.HISTORY);

        holder.setData(mDataset.get(position));
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }
}
