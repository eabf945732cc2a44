/*
 * Shows Post items in PostViews that fill the list's width, and lets callers add or remove one
 * post at a time. Both insert and remove change the backing list and then notify the RecyclerView
 * of just that position, so only the affected row is animated instead of the whole list being
 * redrawn.
 */
package com.dalrador.androidnative.adapters;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dalrador.androidnative.models.content.Post;
import com.dalrador.androidnative.viewholders.PostViewHolder;
import com.dalrador.androidnative.views.PostView;

import java.util.ArrayList;
import java.util.List;

public class MembershipPostsRecyclerAdapter extends RecyclerView.Adapter<PostViewHolder> {
    private List<Post> mDataset;

    public MembershipPostsRecyclerAdapter(ArrayList<Post> posts) {
        mDataset = posts;
    }

    @NonNull
    @Override
    public PostViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        PostView postView = new PostView(parent.getContext());

        // Each PostView spans the parent's full width and takes the height of its content.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );

        postView.setLayoutParams(layoutParams);

        return new PostViewHolder(postView);
    }

    @Override
    public void onBindViewHolder(@NonNull PostViewHolder holder, int position) {
        holder.setData(mDataset.get(position));
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    /**
     * Package-private; position must lie between 0 and the current size inclusive, or the list's
     * add throws IndexOutOfBoundsException before any notification is sent.
     */
    void insert(int position, Post post) {
        mDataset.add(position, post);
        notifyItemInserted(position);
    }

    /**
     * The post must be in the list, since indexOf returns -1 otherwise and remove(-1) throws;
     * matching uses Post.equals, so if there are duplicates the first match is removed.
     */
    public void remove(Post post) {
        int position = mDataset.indexOf(post);
        mDataset.remove(position);
        notifyItemRemoved(position);
    }
}
