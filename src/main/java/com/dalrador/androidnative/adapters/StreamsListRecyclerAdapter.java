/*
 * Shows Stream objects as full-width StreamView rows wrapped in StreamViewHolder, one row per list
 * element, in list order. The adapter only chooses the element for each position and sizes each
 * row. StreamViewHolder's setData does the rest of the binding. The list is held by reference, so
 * callers must notify the adapter after changing it.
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

public class StreamsListRecyclerAdapter extends RecyclerView.Adapter<StreamViewHolder> {

    // Data
    private List<Stream> mDataset;

    public StreamsListRecyclerAdapter(List<Stream> myDataSet) {
        this.mDataset = myDataSet;
    }

    @NonNull
    @Override
    public StreamViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        StreamView streamView = new StreamView(parent.getContext());

        // Full width with content height, so each stream row spans the list.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        streamView.setLayoutParams(params);

        StreamViewHolder streamViewHolder = new StreamViewHolder(streamView);
        return streamViewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull StreamViewHolder holder, int position) {
        // The holder receives the Stream and fills its view from it.
        holder.setData(mDataset.get(position));
    }

    @Override
    public int getItemCount() {
        // The row count follows the held list directly, so an empty list shows no rows.
        return mDataset.size();
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }


}
