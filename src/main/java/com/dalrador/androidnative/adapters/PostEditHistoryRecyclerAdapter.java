/*
 * Shows a list of Post objects, one PostView per row, and switches each new view into its media
 * style. There is a single view type, so any holder can be recycled for any row, and a bind only
 * passes the Post at that position to the holder.
 */
package com.dalrador.androidnative.adapters;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.dalrador.androidnative.models.content.Post;
import com.dalrador.androidnative.viewholders.PostViewHolder;
import com.dalrador.androidnative.views.PostView;

import java.util.List;

public class PostEditHistoryRecyclerAdapter
        extends RecyclerView.Adapter<PostViewHolder> {

    private List<Post> mDataset;

    public PostEditHistoryRecyclerAdapter(List<Post> dataset) {
        mDataset = dataset;
    }

    @NonNull
    @Override
    public PostViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        PostView postView = new PostView(parent.getContext());
        // The style is applied at creation, not at bind, so recycled holders keep it without
        // setting it again.
        postView.enableMediaStyle();
        PostViewHolder viewHolder = new PostViewHolder(postView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull PostViewHolder holder, int position) {
        holder.setData(mDataset.get(position));
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }
}
