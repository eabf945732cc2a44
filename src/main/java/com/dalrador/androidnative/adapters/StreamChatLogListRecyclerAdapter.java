/*
 * Renders SocketChatMessage objects as StreamChatLogRow rows and colors each author's display name
 * with the shared ChatColors. At bind time, an element that is null or has a null message field is
 * skipped. A message with no author gets its text but no color call.
 */
package com.dalrador.androidnative.adapters;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.dalrador.androidnative.models.sockets.SocketChatMessage;
import com.dalrador.androidnative.util.ChatColors;
import com.dalrador.androidnative.views.StreamChatLogRow;

import java.util.List;

public class StreamChatLogListRecyclerAdapter extends RecyclerView.Adapter<StreamChatLogListRecyclerAdapter.ViewHolder> {

    // Data
    private List<SocketChatMessage> mDataset;

    /**
     * Asked for a color by author id on each bind that has an author.
     */
    private ChatColors mChatColors;

    public StreamChatLogListRecyclerAdapter(List<SocketChatMessage> myDataSet, ChatColors chatColors) {
        this.mDataset = myDataSet;
        this.mChatColors = chatColors;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Create a streamChatLogRow to inject in the holder.
        StreamChatLogRow streamChatLogRow = new StreamChatLogRow(parent.getContext());
        return new ViewHolder(streamChatLogRow);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        SocketChatMessage socketChatMessage = mDataset.get(position);

        // The guard skips binding entirely, so such a row keeps whatever it last showed.
        if (socketChatMessage != null && socketChatMessage.message != null) {
            holder.setData(socketChatMessage);
            holder.mStreamChatLogRow.setData(socketChatMessage.message);

            // Without an author, setDisplayNameColor is not called and the name keeps its previous
            // color.
            if (socketChatMessage.message.author != null)
                holder.mStreamChatLogRow.setDisplayNameColor(mChatColors.getColor(socketChatMessage.message.author.id));
        }

    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    /**
     * A static nested class, so holders hold no reference to the adapter.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private StreamChatLogRow mStreamChatLogRow;
        private SocketChatMessage mChatMessage;

        public ViewHolder(View view) {
            super(view);
            // The cast relies on onCreateViewHolder always passing a StreamChatLogRow.
            this.mStreamChatLogRow = (StreamChatLogRow) view;

        }

        public void setData(SocketChatMessage chatMessage) {
            mChatMessage = chatMessage;
        }
    }
}
