/*
 * Shows stream chat as StreamViewerChatMessageView rows, with a NoContentView placeholder for any
 * dataset element that is not a SocketChatMessage. getItemViewType picks the type from each
 * element's class, and onCreateViewHolder builds the matching view. The placeholder's title and
 * message are set once when it is created, so onBindViewHolder fills only chat rows. The
 * light-text flag is read only in onCreateViewHolder, so setUseLightText affects only rows created
 * after it is called.
 */
package com.dalrador.androidnative.adapters;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dalrador.androidnative.R;
import com.dalrador.androidnative.models.sockets.SocketChatMessage;
import com.dalrador.androidnative.viewholders.NoContentViewHolder;
import com.dalrador.androidnative.views.NoContentView;
import com.dalrador.androidnative.views.StreamViewerChatMessageView;

import java.util.List;

public class StreamViewerChatMessagesListRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * These two values pass from getItemViewType to onCreateViewHolder; the else branch there
     * treats any value but ITEM_TYPE_CHAT_MESSAGE as the placeholder.
     */
    private static final int ITEM_TYPE_CHAT_MESSAGE = 0;
    private static final int ITEM_TYPE_NO_CONTENT_VIEW = 1;

    private List<Object> mDataset;

    /**
     * False until setUseLightText is called, and copied into each chat view when that view is
     * created.
     */
    private boolean mUseLightText = false;

    public StreamViewerChatMessagesListRecyclerAdapter(List<Object> myDataset) {
        this.mDataset = myDataset;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == ITEM_TYPE_CHAT_MESSAGE) {
            StreamViewerChatMessageView streamViewerChatMessageView = new StreamViewerChatMessageView(parent.getContext());
            // Read at creation, not on bind, so a recycled view keeps the setting it was built
            // with.
            streamViewerChatMessageView.setUseLightText(mUseLightText);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            streamViewerChatMessageView.setLayoutParams(params);

            return new ViewHolder(streamViewerChatMessageView);
        } else {
            // The placeholder text is filled here because it never depends on position, so binding
            // has nothing to update.
            NoContentView noContentView = new NoContentView(parent.getContext());
            noContentView.setTitle(parent.getContext().getResources().getString(R.string.stream_viewer_chat_no_content_title));
            noContentView.setMessage(parent.getContext().getResources().getString(R.string.stream_viewer_chat_no_content_message));

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            noContentView.setLayoutParams(params);

            return new NoContentViewHolder(noContentView);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Any other class, including a plain marker object the caller puts in the list, maps to
        // the placeholder.
        if (mDataset.get(position) instanceof SocketChatMessage) {
            return ITEM_TYPE_CHAT_MESSAGE;
        } else return ITEM_TYPE_NO_CONTENT_VIEW;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Non-message elements fall through with no binding, because their placeholder text was
        // set at creation.
        if (mDataset.get(position) instanceof SocketChatMessage) {
            SocketChatMessage chatMessage = (SocketChatMessage) mDataset.get(position);

            ((ViewHolder) holder).setData(chatMessage);
            ((ViewHolder) holder).mStreamViewerChatMessageView.setData(chatMessage);
        }
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    /**
     * Only stores the flag: it neither notifies the adapter nor changes views that already exist.
     */
    public void setUseLightText(boolean useLightText) {
        this.mUseLightText = useLightText;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private SocketChatMessage mChatMessage;

        private StreamViewerChatMessageView mStreamViewerChatMessageView;

        public ViewHolder(View view) {
            super(view);
            // The cast relies on onCreateViewHolder building this holder only with a
            // StreamViewerChatMessageView.
            this.mStreamViewerChatMessageView = (StreamViewerChatMessageView) view;
        }

        public void setData(SocketChatMessage chatMessage) {
            mChatMessage = chatMessage;
        }
    }
}
