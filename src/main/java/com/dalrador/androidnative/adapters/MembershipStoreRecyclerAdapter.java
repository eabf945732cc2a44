/*
 * Shows StoreItem entries, each in a new StoreItemView wrapped by a StoreItemViewHolder. The
 * adapter is typed on BaseViewHolder, so onCreateViewHolder narrows its return type to
 * StoreItemViewHolder while binding goes through BaseViewHolder.setData with the item at the row's
 * position.
 */
package com.dalrador.androidnative.adapters;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.dalrador.androidnative.models.StoreItem;
import com.dalrador.androidnative.viewholders.BaseViewHolder;
import com.dalrador.androidnative.viewholders.StoreItemViewHolder;
import com.dalrador.androidnative.views.StoreItemView;

import java.util.List;

public class MembershipStoreRecyclerAdapter extends RecyclerView.Adapter<BaseViewHolder> {
    private List<StoreItem> mDataset;

    public MembershipStoreRecyclerAdapter(List<StoreItem> myDataset) {
        mDataset = myDataset;
    }

    @NonNull
    @Override
    public StoreItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new StoreItemViewHolder(new StoreItemView(parent.getContext()));
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        holder.setData(mDataset.get(position));
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }
}
