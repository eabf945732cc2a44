package com.dalrador.androidnative.adapters;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dalrador.androidnative.models.content.Forum;
import com.dalrador.androidnative.viewholders.ForumViewHolder;
import com.dalrador.androidnative.views.ForumView;

import java.util.List;

/**
 * Shows forums as ForumView rows; tapping a row opens that forum's discussions.
 */
public class ForumsListRecyclerAdapter extends RecyclerView.Adapter<ForumViewHolder> {

    /**
     * Kept by reference, so the caller must notify the adapter after changing it.
     */
    private List<Forum> mDataset;

    /**
     * Kept, not copied. getItemCount and every bind read the list as it is at that moment.
     */
    public ForumsListRecyclerAdapter(List<Forum> dataset) {
        mDataset = dataset;
    }

    @NonNull
    @Override
    public ForumViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ForumView forumView = new ForumView(parent.getContext());

        // A row built in code has no layout params, so it is set to fill the width of the list.
        forumView.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        ForumViewHolder holder = new ForumViewHolder(forumView);

        // The click listener reads the forum bound last, so it is set once here rather than on
        // every bind.
        holder.enableDetailClickListener();

        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ForumViewHolder holder, int position) {
        // Only the data changes on bind, and the click listener set at creation follows it.
        holder.setData(mDataset.get(position));
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }
}
