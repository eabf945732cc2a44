/*
 * Shows ScheduledPost items in ScheduledPostView rows with a single view type. Its holder extends
 * BaseViewHolder, whose setData takes Object, so the holder casts the data itself. A failed cast
 * is reported through RavenUtils instead of being thrown.
 */
package com.dalrador.androidnative.adapters;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.dalrador.androidnative.models.content.ScheduledPost;
import com.dalrador.androidnative.util.RavenUtils;
import com.dalrador.androidnative.viewholders.BaseViewHolder;
import com.dalrador.androidnative.views.ScheduledPostView;

import java.util.List;

public class ScheduledPostListRecyclerAdapter
        extends RecyclerView.Adapter<ScheduledPostListRecyclerAdapter.ViewHolder> {

    /**
     * Static nested holder, so it keeps no reference to the adapter.
     */
    public static class ViewHolder extends BaseViewHolder {

        private ScheduledPostView mScheduledPostView;

        public ViewHolder(View itemView) {
            super(itemView);
            mScheduledPostView = (ScheduledPostView) itemView;
        }

        @Override
        public void setData(Object data) throws ClassCastException {
            // When the cast fails, the view's setData is not called for this bind and the
            // exception is reported with null as the second argument rather than crashing the
            // list.
            try {
                mScheduledPostView.setData((ScheduledPost) data);
            } catch (ClassCastException exception) {
                RavenUtils.reportError(exception, null);
            }
        }
    }

    /**
     * Kept by reference; the caller owns the list and notifies the adapter of changes.
     */
    private List<ScheduledPost> mDataset;

    public ScheduledPostListRecyclerAdapter(List<ScheduledPost> dataset) {
        mDataset = dataset;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ScheduledPostView scheduledPostView = new ScheduledPostView(parent.getContext());
        ViewHolder vh = new ViewHolder(scheduledPostView);
        return vh;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.setData(mDataset.get(position));
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }
}
