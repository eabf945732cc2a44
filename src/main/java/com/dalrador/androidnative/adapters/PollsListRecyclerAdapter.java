/*
 * Shows Poll items in PollViews, and tapping a row starts PollDetailActivity for that row's poll.
 * On every bind the holder records the poll for its click handler, then the view hides its accent
 * views and is filled from the poll.
 */
package com.dalrador.androidnative.adapters;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.dalrador.androidnative.activities.PollDetailActivity;
import com.dalrador.androidnative.models.content.Poll;
import com.dalrador.androidnative.views.PollView;

import java.util.List;

public class PollsListRecyclerAdapter extends RecyclerView.Adapter<PollsListRecyclerAdapter.ViewHolder> {
    private List<Poll> mDataset;

    public PollsListRecyclerAdapter(List<Poll> mDataset) {
        this.mDataset = mDataset;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private PollView mPollView;

        /**
         * Updated on every bind so a click on a recycled holder opens the poll it currently shows,
         * not an earlier one.
         */
        private Poll mPoll;

        public ViewHolder(View v) {
            super(v);

            mPollView = (PollView) v;

            // The holder registers itself as the click listener once, when it is created, instead
            // of on every bind.
            mPollView.setOnClickListener(this);
        }

        public void setData(Poll poll) {
            mPoll = poll;
        }

        @Override
        public void onClick(View v) {
            // The intent is built by PollDetailActivity.newIntent from the view's own context and
            // the bound poll, with -1 as its third argument.
            mPollView.getContext().startActivity(PollDetailActivity.newIntent(mPollView.getContext(), mPoll, -1));
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(new PollView(parent.getContext()));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Poll poll = mDataset.get(position);

        // Stored before the view is filled so that onClick has the poll for this position.
        holder.setData(poll);

        holder.mPollView.hideAccentViews();
        holder.mPollView.setData(poll, false);
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }
}
