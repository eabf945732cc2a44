/*
 * Lists the StreamMarker entries of one Stream as full-width StreamMarkerView rows, one row per
 * element. Each bind hands the marker, the shared Stream and the selection listener to the view,
 * so every row reports selections to the listener given at construction. The stream and the
 * listener are set only in the constructor, and nothing here replaces them later.
 */
package com.dalrador.androidnative.adapters;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dalrador.androidnative.interfaces.OnStreamMarkerSelectedListener;
import com.dalrador.androidnative.models.StreamMarker;
import com.dalrador.androidnative.models.content.media.Stream;
import com.dalrador.androidnative.views.StreamMarkerView;

import java.util.List;

public class StreamMarkersRecyclerAdapter extends RecyclerView.Adapter<StreamMarkersRecyclerAdapter.ViewHolder>
{

    // Data
    private List<StreamMarker> mDataset;
    /**
     * The same Stream is given to every row together with that row's marker.
     */
    private Stream mStream;
    /**
     * Passed to each row on bind exactly as given, so every row shares one listener.
     */
    private OnStreamMarkerSelectedListener mItemSelectedListener;


    public StreamMarkersRecyclerAdapter(List<StreamMarker> myDataset, Stream stream, OnStreamMarkerSelectedListener itemSelectedListener)
    {
        this.mDataset = myDataset;
        this.mItemSelectedListener = itemSelectedListener;
        this.mStream = stream;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        // Create a streamMarkerView to inject in the holder.
        StreamMarkerView streamMarkerView = new StreamMarkerView(parent.getContext());

        // Full width and content height, so each marker row spans the list.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        streamMarkerView.setLayoutParams(params);

        ViewHolder viewHolder = new ViewHolder(streamMarkerView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position)
    {
        StreamMarker streamMarker = mDataset.get(position);

        // The holder keeps the marker, and the view gets the same object on the next lines.
        holder.setData(streamMarker);

        holder.mStreamMarkerView.setData(streamMarker, mStream);
        holder.mStreamMarkerView.setItemSelectedListener(mItemSelectedListener);
    }

    @Override
    public int getItemCount()
    {
        return mDataset.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder
    {
        private StreamMarkerView mStreamMarkerView;
        private StreamMarker mStreamMarker;

        /**
         * Private, but the enclosing adapter can still call it, so only this adapter creates these
         * holders.
         */
        private ViewHolder(View view)
        {
            super(view);
            this.mStreamMarkerView = (StreamMarkerView) view;
        }

        public void setData(StreamMarker streamMarker)
        {
            mStreamMarker = streamMarker;
        }
    }
}
