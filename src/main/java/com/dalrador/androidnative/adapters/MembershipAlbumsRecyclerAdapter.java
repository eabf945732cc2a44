/*
 * Shows a list of Album items, each in a new AlbumView wrapped by an AlbumsViewHolder, and binds a
 * row by passing the album at its position to the holder. The list is held by reference, so
 * changes the caller makes to it appear only after the adapter is notified.
 */
package com.dalrador.androidnative.adapters;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.dalrador.androidnative.models.content.Album;
import com.dalrador.androidnative.viewholders.AlbumsViewHolder;
import com.dalrador.androidnative.views.AlbumView;

import java.util.List;

public class MembershipAlbumsRecyclerAdapter extends RecyclerView.Adapter<AlbumsViewHolder> {
    private List<Album> mDataset;

    public MembershipAlbumsRecyclerAdapter(List<Album> myDataset) {
        mDataset = myDataset;
    }

    @NonNull
    @Override
    public AlbumsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new AlbumsViewHolder(new AlbumView(parent.getContext()));
    }

    @Override
    public void onBindViewHolder(@NonNull AlbumsViewHolder holder, int position) {
        holder.setData(mDataset.get(position));
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }
}
