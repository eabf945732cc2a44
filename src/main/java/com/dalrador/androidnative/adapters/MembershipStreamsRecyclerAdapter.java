/*
 * Shows a list of Stream items, each in a new StreamView wrapped by a StreamViewHolder, and binds
 * a row by passing the stream at its position to the holder. The list is held by reference, so
 * changes the caller makes to it appear only after the adapter is notified.
 */
package com.dalrador.androidnative.adapters;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dalrador.androidnative.models.content.media.Stream;
import com.dalrador.androidnative.viewholders.StreamViewHolder;
import com.dalrador.androidnative.views.media.StreamView;

import java.util.List;

public class MembershipStreamsRecyclerAdapter extends RecyclerView.Adapter<StreamViewHolder> {
    private List<Stream> mDataset;

    public MembershipStreamsRecyclerAdapter(List<Stream> myDataset) {
        mDataset = myDataset;
    }

    @NonNull
    @Override
    public StreamViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Each StreamView is given layout params that fill the parent's width and take the height
        // of its content.
        StreamView streamView = new StreamView(parent.getContext());

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );

        streamView.setLayoutParams(layoutParams);

        return new StreamViewHolder(streamView);
    }

    @Override
    public void onBindViewHolder(@NonNull StreamViewHolder holder, int position) {
        holder.setData(mDataset.get(position));
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }
}
