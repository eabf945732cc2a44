package com.dalrador.androidnative.adapters;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dalrador.androidnative.models.content.ForumDiscussion;
import com.dalrador.androidnative.util.ForumDiscussionColorUtils;
import com.dalrador.androidnative.viewholders.ForumDiscussionViewHolder;
import com.dalrador.androidnative.views.ForumDiscussionView;

import java.util.List;

/**
 * Shows the discussions of a forum as ForumDiscussionView rows, each with an avatar background
 * colour picked per discussion id.
 */
public class ForumDiscussionsListRecyclerAdapter extends RecyclerView.Adapter<ForumDiscussionViewHolder> {

    /**
     * Kept by reference, so the caller must notify the adapter after changing it.
     */
    private List<ForumDiscussion> mDataset;

    /**
     * Hands out one colour per discussion id, so a discussion keeps its colour when its row is
     * rebound or recycled.
     */
    private ForumDiscussionColorUtils mColorUtils;

    /**
     * Both are kept as given. colorUtils must not be null, since every bind asks it for a colour.
     */
    public ForumDiscussionsListRecyclerAdapter(List<ForumDiscussion> dataset, ForumDiscussionColorUtils colorUtils) {
        mDataset = dataset;
        mColorUtils = colorUtils;
    }

    @NonNull
    @Override
    public ForumDiscussionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ForumDiscussionView discussionView = new ForumDiscussionView(parent.getContext());

        discussionView.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        return new ForumDiscussionViewHolder(discussionView);
    }

    @Override
    public void onBindViewHolder(@NonNull ForumDiscussionViewHolder holder, int position) {
        ForumDiscussion discussion = mDataset.get(position);

        holder.setData(discussion);
        // Set on every bind rather than at creation, because a row view is reused for other
        // discussions. The colour depends only on the id, so a rebound row gets the same one.
        holder.setAvatarBackgroundColor(mColorUtils.getColor(discussion.id));
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }
}
