/*
 * Lists blocked users as Membership entries, each drawn by a BlockedUserView. The nested holder
 * only forwards the membership to its view.
 */
package com.dalrador.androidnative.adapters;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.dalrador.androidnative.models.Membership;
import com.dalrador.androidnative.views.BlockedUserView;

import java.util.List;

public class BlockedUsersRecyclerAdapter
        extends RecyclerView.Adapter<BlockedUsersRecyclerAdapter.BlockedUserViewHolder> {

    private List<Membership> mDataset;

    public BlockedUsersRecyclerAdapter(List<Membership> dataSet){
        mDataset = dataSet;
    }

    @NonNull
    @Override
    public BlockedUserViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new BlockedUserViewHolder(new BlockedUserView(parent.getContext()));
    }

    @Override
    public void onBindViewHolder(@NonNull BlockedUserViewHolder holder, int position) {
        holder.setData(mDataset.get(position));
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    /**
     * This is a non-static inner class, so each holder keeps a reference to its adapter instance.
     * Its private constructor means only this adapter creates holders.
     */
    public class BlockedUserViewHolder extends RecyclerView.ViewHolder{

        private BlockedUserView mBlockedUserView;

        private BlockedUserViewHolder(View view){
            super(view);
            // The cast relies on onCreateViewHolder building only BlockedUserView rows.
            mBlockedUserView = (BlockedUserView)view;
        }

        public void setData(Membership data){
            mBlockedUserView.setData(data);
        }
    }
}
