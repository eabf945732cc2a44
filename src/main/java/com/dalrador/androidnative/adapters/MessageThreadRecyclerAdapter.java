/*
 * Shows the messages of one thread, each in a full-width MessageView. On every bind the nested
 * holder records the message and the MessageView is filled from it, with one new view created per
 * holder. The list is held by reference, so changes the caller makes to it appear only after the
 * adapter is notified.
 */
package com.dalrador.androidnative.adapters;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dalrador.androidnative.models.Message;
import com.dalrador.androidnative.views.MessageView;

import java.util.List;

public class MessageThreadRecyclerAdapter extends RecyclerView.Adapter<MessageThreadRecyclerAdapter.ViewHolder> {
    private List<Message> mDataset;

    public MessageThreadRecyclerAdapter(List<Message> dataset) {
        mDataset = dataset;
    }

    /**
     * Static, so it holds no reference to the adapter; its private constructor means only this
     * adapter creates holders.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private MessageView mMessageThreadDetailsView;

        /**
         * The message most recently bound to this holder.
         */
        private Message mMessage;

        private ViewHolder(View v) {
            super(v);

            // The cast relies on onCreateViewHolder, which only ever passes a MessageView.
            mMessageThreadDetailsView = (MessageView) v;
        }

        public void setData(Message message) {
            mMessage = message;
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        MessageView messageView = new MessageView(parent.getContext());

        // The view fills the parent's width and takes the height of its content.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );

        messageView.setLayoutParams(layoutParams);

        return new ViewHolder(messageView);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Message message = mDataset.get(position);

        // The holder's record and the view are both updated on every bind, so a recycled holder
        // matches the message at its new position.
        holder.setData(message);
        holder.mMessageThreadDetailsView.setData(message);
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }
}
