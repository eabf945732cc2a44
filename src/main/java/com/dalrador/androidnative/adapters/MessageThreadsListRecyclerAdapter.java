/*
 * Shows MessageThread items, each in a new MessageThreadView. Binding hands the thread at the
 * row's position to the holder's setData, which casts it and fills the view. Because setData takes
 * an Object, an argument of the wrong type is caught and reported rather than crashing the list.
 */
package com.dalrador.androidnative.adapters;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.dalrador.androidnative.models.MessageThread;
import com.dalrador.androidnative.util.RavenUtils;
import com.dalrador.androidnative.viewholders.BaseViewHolder;
import com.dalrador.androidnative.views.MessageThreadView;

import java.util.ArrayList;

public class MessageThreadsListRecyclerAdapter extends RecyclerView.Adapter<MessageThreadsListRecyclerAdapter.MessageThreadViewHolder> {
    private ArrayList<MessageThread> mDataset;

    public MessageThreadsListRecyclerAdapter(ArrayList<MessageThread> dataset) {
        mDataset = dataset;
    }

    /**
     * Declared as an inner, non-static class, so each holder keeps a reference to the adapter that
     * created it.
     */
    public class MessageThreadViewHolder extends BaseViewHolder {
        private MessageThreadView mMessageThreadView;

        public MessageThreadViewHolder(View v) {
            super(v);

            mMessageThreadView = (MessageThreadView) v;
        }

        @Override
        public void setData(Object object) throws ClassCastException {
            // A value that is not a MessageThread is reported through RavenUtils.reportError and
            // leaves the view showing its previous content; the exception is not rethrown despite
            // the throws clause.
            try {
                mMessageThreadView.setData((MessageThread) object);
            } catch (ClassCastException ex) {
                RavenUtils.reportError(ex, null);
            }
        }
    }

    @NonNull
    @Override
    public MessageThreadViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MessageThreadViewHolder(new MessageThreadView(parent.getContext()));
    }

    @Override
    public void onBindViewHolder(@NonNull MessageThreadViewHolder holder, int position) {
        holder.setData(mDataset.get(position));
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }
}
