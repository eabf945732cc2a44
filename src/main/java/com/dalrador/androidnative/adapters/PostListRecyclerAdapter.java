/*
 * Shows a list of Post objects in plain PostView rows with a single view type; each bind hands the
 * Post at that position to its PostViewHolder. The list is kept by reference, so changes the
 * caller makes show up only after the adapter is notified.
 */
package com.dalrador.androidnative.adapters;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.dalrador.androidnative.models.content.Post;
import com.dalrador.androidnative.viewholders.PostViewHolder;
import com.dalrador.androidnative.views.PostView;

import java.util.List;

public class PostListRecyclerAdapter extends RecyclerView.Adapter<PostViewHolder> {

    private List<Post> mDataset;

    public PostListRecyclerAdapter(List<Post> dataset) {
        mDataset = dataset;
    }

    @NonNull
    @Override
    public PostViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        PostView postView = new PostView(parent.getContext());
        PostViewHolder vh = new PostViewHolder(postView);
        return vh;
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
