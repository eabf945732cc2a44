/*
 * Binds a list of ShareableGroup objects to full-width ShareableGroupView rows, one row per
 * element, in list order. insert and remove change the list the adapter holds and then send the
 * matching fine-grained notify call, so the RecyclerView updates only the row that changed. Any
 * change made to the list outside these methods still needs its own notify call from the caller.
 */
package com.dalrador.androidnative.adapters;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dalrador.androidnative.models.ShareableGroup;
import com.dalrador.androidnative.viewholders.ShareableGroupViewHolder;
import com.dalrador.androidnative.views.ShareableGroupView;

import java.util.List;

public class ShareableGroupListRecyclerAdapter extends RecyclerView.Adapter<ShareableGroupViewHolder> {

    // Data
    private List<ShareableGroup> mDataset;

    public ShareableGroupListRecyclerAdapter(List<ShareableGroup> myDataset) {
        mDataset = myDataset;
    }

    @NonNull
    @Override
    public ShareableGroupViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ShareableGroupView shareableGroupView = new ShareableGroupView(parent.getContext());
        // MATCH_PARENT width with WRAP_CONTENT height makes each row span the list and be as tall
        // as its content.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        shareableGroupView.setLayoutParams(params);
        ShareableGroupViewHolder shareableGroupViewHolder = new ShareableGroupViewHolder(shareableGroupView);
        return shareableGroupViewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull ShareableGroupViewHolder holder, int position) {
        ShareableGroup shareableGroup = mDataset.get(position);
        // The view gets the group to display, and the holder keeps the same object.
        holder.mShareableGroupView.setData(shareableGroup);
        holder.setData(shareableGroup);
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    // Method to insert an object at a position
    void insert(int position, ShareableGroup shareableGroup) {
        // The position must be between 0 and size, and later items shift down by one; the notify
        // call has to come after the add so the RecyclerView sees the new size.
        mDataset.add(position, shareableGroup);
        notifyItemInserted(position);
    }

    // Method to remove an object
    public void remove(ShareableGroup shareableGroup) {
        // indexOf finds the first element equal to the group, so the group must already be in the
        // list; the index is taken before removal because it is needed for the notify call.
        int position = mDataset.indexOf(shareableGroup);
        mDataset.remove(position);
        notifyItemRemoved(position);
    }
}
