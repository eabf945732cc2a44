/*
 * Shows a list of Post items, each in a new PostView wrapped by a PostViewHolder, and binds a row
 * by passing the post at its position to the holder. The list is held by reference, so changes the
 * caller makes to it appear only after the adapter is notified.
 */
package com.dalrador.androidnative.adapters;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.dalrador.androidnative.models.content.Post;
import com.dalrador.androidnative.viewholders.PostViewHolder;
import com.dalrador.androidnative.views.PostView;

import java.util.List;

public class MembershipPollsRecyclerAdapter extends RecyclerView.Adapter<PostViewHolder> {
    private List<Post> mDataset;

    public MembershipPollsRecyclerAdapter(List<Post> myDataset) {
        mDataset = myDataset;
    }

    @NonNull
    @Override
    public PostViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new PostViewHolder(new PostView(parent.getContext()));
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
