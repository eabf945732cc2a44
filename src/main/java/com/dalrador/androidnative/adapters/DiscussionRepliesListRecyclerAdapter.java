package com.dalrador.androidnative.adapters;

import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dalrador.androidnative.R;
import com.dalrador.androidnative.interfaces.DiscussionRepliesPaginationListener;
import com.dalrador.androidnative.interfaces.InitialReplyUpdatedListener;
import com.dalrador.androidnative.models.content.DiscussionReply;
import com.dalrador.androidnative.models.content.ForumDiscussion;
import com.dalrador.androidnative.models.responses.BidirectionalPaginator;
import com.dalrador.androidnative.util.RavenUtils;
import com.dalrador.androidnative.viewholders.BaseViewHolder;
import com.dalrador.androidnative.viewholders.NoContentViewHolder;
import com.dalrador.androidnative.views.DiscussionReplyView;
import com.dalrador.androidnative.views.InitialDiscussionReplyView;
import com.dalrador.androidnative.views.LeadingPaginationView;
import com.dalrador.androidnative.views.NoContentView;

import java.util.List;

/**
 * Shows a discussion: its opening post at index 0 (the discussion itself, or its initial reply),
 * an optional "load earlier" row for a bidirectional paginator, then the replies, or a no-content
 * row when there are none. The row type is chosen from the class of each item.
 */
public class DiscussionRepliesListRecyclerAdapter extends RecyclerView.Adapter<BaseViewHolder> {

    /**
     * Shows the opening post of the discussion, given either the discussion or its initial reply.
     */
    public class InitialReplyViewHolder extends BaseViewHolder {

        private InitialDiscussionReplyView mInitialReplyView;

        public InitialReplyViewHolder(View itemView) {
            super(itemView);
            mInitialReplyView = (InitialDiscussionReplyView) itemView;
        }

        /**
         * A reply is shown through the discussion it belongs to, which holds it as its initial
         * reply; a reply with no discussion leaves the row as it was.
         */
        @Override
        public void setData(Object data) throws ClassCastException {
            // A wrong item type is reported rather than thrown. The row keeps whatever it showed
            // before, which for a recycled holder is older data.
            try {
                if (data instanceof DiscussionReply) {
                    if (((DiscussionReply) data).getDiscussion() != null) {
                        mInitialReplyView.setData(((DiscussionReply) data).getDiscussion());
                    }
                } else {
                    // Any item that is not a DiscussionReply is taken as a ForumDiscussion;
                    // getItemViewType sends only those two types here.
                    mInitialReplyView.setData((ForumDiscussion) data);
                }
            } catch (ClassCastException e) {
                RavenUtils.reportError(e, null);
            }
        }

        public void setListener(InitialReplyUpdatedListener listener) {
            mInitialReplyView.setListener(listener);
        }
    }

    /**
     * The "load earlier" row. A tap asks the listener for the previous page unless one is already
     * loading.
     */
    public class LeadingPaginationViewHolder extends BaseViewHolder implements View.OnClickListener {

        private LeadingPaginationView mLeadingPaginationView;
        /**
         * Holds the paginator from the last successful bind, so onClick reads its current
         * isLoading.
         */
        private BidirectionalPaginator mPaginator;

        public LeadingPaginationViewHolder(View itemView) {
            super(itemView);
            mLeadingPaginationView = (LeadingPaginationView) itemView;
            mLeadingPaginationView.setOnClickListener(this);
        }

        @Override
        public void setData(Object data) throws ClassCastException {
            try {
                // If the cast fails, the assignment does not happen and the previous paginator
                // stays in place.
                mPaginator = (BidirectionalPaginator) data;
                mLeadingPaginationView.setData(mPaginator);
            } catch (ClassCastException e) {
                RavenUtils.reportError(e, null);
            }
        }

        @Override
        public void onClick(View v) {
            // A tap does nothing if there is no listener, nothing has been bound, or a page is
            // already loading.
            if (mPaginationListener != null && mPaginator != null && !mPaginator.isLoading) {
                mPaginationListener.onLeadingPaginationButtonClicked();
            }
        }
    }

    /**
     * Shows every reply except the one at index 0, which goes to InitialReplyViewHolder.
     */
    public class DiscussionReplyViewHolder extends BaseViewHolder {

        private DiscussionReplyView mDiscussionReplyView;

        public DiscussionReplyViewHolder(View itemView) {
            super(itemView);
            mDiscussionReplyView = (DiscussionReplyView) itemView;
        }

        @Override
        public void setData(Object data) throws ClassCastException {
            try {
                mDiscussionReplyView.setData((DiscussionReply) data);
            } catch (ClassCastException e) {
                RavenUtils.reportError(e, null);
            }
        }
    }

    /**
     * Any value not listed here falls through to the no-content row in onCreateViewHolder.
     */
    private static final int ITEM_TYPE_INITIAL_REPLY = 0;
    private static final int ITEM_TYPE_LEADING_PAGINATION = 1;
    private static final int ITEM_TYPE_REPLY = 2;
    private static final int ITEM_TYPE_NO_CONTENT = 3;

    /**
     * Held by reference, so the caller must call the notify methods after changing this list.
     */
    private List<Object> mDataset;

    private InitialReplyUpdatedListener mInitialReplyUpdatedListener;
    private DiscussionRepliesPaginationListener mPaginationListener;

    public DiscussionRepliesListRecyclerAdapter(List<Object> dataset,
            InitialReplyUpdatedListener initialReplyUpdatedListener,
            DiscussionRepliesPaginationListener paginationListener) {
        mDataset = dataset;
        mInitialReplyUpdatedListener = initialReplyUpdatedListener;
        mPaginationListener = paginationListener;
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        BaseViewHolder viewHolder;

        if (viewType == ITEM_TYPE_INITIAL_REPLY) {
            InitialDiscussionReplyView initialReplyView = new InitialDiscussionReplyView(parent.getContext());
            initialReplyView.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            InitialReplyViewHolder vh = new InitialReplyViewHolder(initialReplyView);
            // The listener is attached when the holder is created, not on bind, because a holder
            // keeps its view type when it is reused.
            vh.setListener(mInitialReplyUpdatedListener);
            viewHolder = vh;

        } else if (viewType == ITEM_TYPE_LEADING_PAGINATION) {
            // LeadingPaginationView sets its own layout params on each bind, with zero height on
            // the first page.
            LeadingPaginationView leadingPaginationView = new LeadingPaginationView(parent.getContext());
            viewHolder = new LeadingPaginationViewHolder(leadingPaginationView);

        } else if (viewType == ITEM_TYPE_REPLY) {
            DiscussionReplyView discussionReplyView = new DiscussionReplyView(parent.getContext());
            discussionReplyView.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            viewHolder = new DiscussionReplyViewHolder(discussionReplyView);

        } else {
            // The fragment adds an empty NoContentModel, so the text is set here, once, and the
            // row is not bound.
            Resources resources = parent.getContext().getResources();
            NoContentView noContentView = new NoContentView(parent.getContext());
            noContentView.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            noContentView.setData(resources.getString(R.string.discussion_replies_no_content_title),
                    resources.getString(R.string.discussion_replies_no_content_message), null);
            viewHolder = new NoContentViewHolder(noContentView);
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        // The no-content text was set when the row was created, so this row's dataset item is
        // never read.
        if (holder instanceof NoContentViewHolder) {
            return;
        }

        holder.setData(mDataset.get(position));
    }

    /**
     * The opening post is recognised by its position: a reply at index 0 is the initial reply,
     * anywhere else an ordinary reply.
     */
    @Override
    public int getItemViewType(int position) {
        Object item = mDataset.get(position);

        // Index 0 counts as the opening post only for a discussion or a reply. A ForumDiscussion
        // at any other index matches no branch below and shows the no-content row.
        if (position == 0 && (item instanceof ForumDiscussion || item instanceof DiscussionReply)) {
            return ITEM_TYPE_INITIAL_REPLY;
        } else if (item instanceof BidirectionalPaginator) {
            return ITEM_TYPE_LEADING_PAGINATION;
        } else if (item instanceof DiscussionReply) {
            return ITEM_TYPE_REPLY;
        } else {
            // A NoContentModel, or anything not recognised, shows the no-content row.
            return ITEM_TYPE_NO_CONTENT;
        }
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }
}
