/*
 * Shows StoreItem objects as StoreItemView rows, one row per list element, in list order. The
 * adapter only picks the element for each position, and the holder's setData does all the binding
 * to the view. The list is held by reference, so callers must notify the adapter after changing
 * it.
 */
package com.dalrador.androidnative.adapters;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.dalrador.androidnative.models.StoreItem;
import com.dalrador.androidnative.viewholders.StoreItemViewHolder;
import com.dalrador.androidnative.views.StoreItemView;

import java.util.ArrayList;
import java.util.List;

public class StoreRecyclerAdapter extends RecyclerView.Adapter<StoreItemViewHolder> {

    private List<StoreItem> mDataset;

    public StoreRecyclerAdapter(ArrayList<StoreItem> myDataset) {
        mDataset = myDataset;
    }

    @NonNull
    @Override
    public StoreItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The row view is built in code from the parent's context instead of being inflated from a
        // layout.
        StoreItemView storeItemView = new StoreItemView(parent.getContext());
        StoreItemViewHolder storeItemViewHolder = new StoreItemViewHolder(storeItemView);
        return storeItemViewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull StoreItemViewHolder holder, int position) {
        StoreItem storeItem = mDataset.get(position);
        // The holder does all the binding.
        holder.setData(storeItem);
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }
}
