/*
 * Renders mixed search results, which are memberships, groups, tags, posts, streams, stream
 * markers and a clear-filters row, plus a no-content placeholder for anything else.
 * getItemViewType picks a type from each object's class, onCreateViewHolder builds the matching
 * view and holder, and onBindViewHolder passes the object to the holder and then attaches the
 * clear-filters or tag-selected listener when one is set. Listeners are read at bind time, so
 * setting one affects only rows bound afterwards.
 */
package com.dalrador.androidnative.adapters;

import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.dalrador.androidnative.R;
import com.dalrador.androidnative.interfaces.SearchClearAllFiltersListener;
import com.dalrador.androidnative.interfaces.TagSelectedListener;
import com.dalrador.androidnative.models.Group;
import com.dalrador.androidnative.models.Membership;
import com.dalrador.androidnative.models.SearchClearFiltersModel;
import com.dalrador.androidnative.models.StreamMarker;
import com.dalrador.androidnative.models.content.Post;
import com.dalrador.androidnative.models.content.Tag;
import com.dalrador.androidnative.models.content.media.Stream;
import com.dalrador.androidnative.util.RavenUtils;
import com.dalrador.androidnative.viewholders.BaseViewHolder;
import com.dalrador.androidnative.viewholders.DirectoryViewHolder;
import com.dalrador.androidnative.viewholders.GroupViewHolder;
import com.dalrador.androidnative.viewholders.NoContentViewHolder;
import com.dalrador.androidnative.viewholders.PostViewHolder;
import com.dalrador.androidnative.viewholders.SearchStreamViewHolder;
import com.dalrador.androidnative.viewholders.SearchTagsViewHolder;
import com.dalrador.androidnative.views.DirectoryRowView;
import com.dalrador.androidnative.views.GroupView;
import com.dalrador.androidnative.views.NoContentView;
import com.dalrador.androidnative.views.PostView;
import com.dalrador.androidnative.views.SearchClearFiltersView;
import com.dalrador.androidnative.views.SearchStreamView;
import com.dalrador.androidnative.views.TagView;

import java.util.ArrayList;

public class SearchFragmentRecyclerAdapter extends RecyclerView.Adapter<BaseViewHolder> {

    /**
     * Inner holder for the clear-filters row; setData casts to SearchClearFiltersModel and reports
     * a mismatch through RavenUtils instead of throwing.
     */
    public class SearchClearFiltersViewHolder
            extends BaseViewHolder {

        private SearchClearFiltersView mSearchClearFiltersView;

        public SearchClearFiltersViewHolder(View itemView) {
            super(itemView);
            mSearchClearFiltersView = (SearchClearFiltersView) itemView;
        }

        @Override
        public void setData(Object data) throws ClassCastException {
            try {
                mSearchClearFiltersView.setData((SearchClearFiltersModel) data);
            } catch (ClassCastException exception) {
                RavenUtils.reportError(exception, null);
            }
        }

        /**
         * Forwards the listener straight to the view; the holder keeps no copy of it.
         */
        public void setClearAllFiltersListener(SearchClearAllFiltersListener listener) {
            mSearchClearFiltersView.setClearAllFiltersListener(listener);
        }
    }

    /**
     * Type codes only need to be distinct. Stream and stream marker keep separate codes even
     * though they share a holder class, so RecyclerView pools their holders separately.
     */
    private static final int ITEM_TYPE_MEMBERSHIP = 0;
    private static final int ITEM_TYPE_GROUP = 2;
    private static final int ITEM_TYPE_TAG = 3;
    private static final int ITEM_TYPE_NO_CONTENT = 4;
    private static final int ITEM_TYPE_POST = 5;
    private static final int ITEM_TYPE_CLEAR_FILTERS_MODEL = 6;
    private static final int ITEM_TYPE_STREAM = 7;
    private static final int ITEM_TYPE_STREAM_MARKER = 8;

    /**
     * Kept by reference; the caller fills it and must notify the adapter after changes.
     */
    private ArrayList<Object> mDataset;
    private SearchClearAllFiltersListener mSearchClearAllFiltersListener;
    private TagSelectedListener mTagSelectedListener;

    public SearchFragmentRecyclerAdapter(ArrayList<Object> dataset) {
        mDataset = dataset;
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        BaseViewHolder viewHolder;

        if (viewType == ITEM_TYPE_MEMBERSHIP) {
            DirectoryRowView directoryRowView = new DirectoryRowView(parent.getContext());
            DirectoryViewHolder vh = new DirectoryViewHolder(directoryRowView);
            viewHolder = vh;
        } else if (viewType == ITEM_TYPE_GROUP) {
            GroupView groupView = new GroupView(parent.getContext());
            GroupViewHolder vh = new GroupViewHolder(groupView);
            viewHolder = vh;
        } else if (viewType == ITEM_TYPE_TAG) {
            TagView tagView = new TagView(parent.getContext());
            SearchTagsViewHolder vh = new SearchTagsViewHolder(tagView);
            viewHolder = vh;
        } else if (viewType == ITEM_TYPE_POST) {
            PostView postView = new PostView(parent.getContext());
            PostViewHolder vh = new PostViewHolder(postView);
            viewHolder = vh;
        } else if (viewType == ITEM_TYPE_CLEAR_FILTERS_MODEL) {
            SearchClearFiltersView sClearFiltersView
                    = new SearchClearFiltersView(parent.getContext());
            SearchClearFiltersViewHolder vh
                    = new SearchClearFiltersViewHolder(sClearFiltersView);
            viewHolder = vh;
        } else if (viewType == ITEM_TYPE_STREAM || viewType == ITEM_TYPE_STREAM_MARKER) {
            SearchStreamView streamView = new SearchStreamView(parent.getContext());
            SearchStreamViewHolder vh = new SearchStreamViewHolder(streamView);
            viewHolder = vh;
        } else {
            Resources resources = parent.getContext().getResources();
            NoContentView noContentView = new NoContentView(parent.getContext());
            noContentView.setData(resources.getString(R.string.search_filter_no_content_title),
                    resources.getString(R.string.search_filter_no_content_message), null);
            NoContentViewHolder vh = new NoContentViewHolder(noContentView);
            viewHolder = vh;
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        // Data is set before the listener for every holder type.
        holder.setData(mDataset.get(position));

        if (holder instanceof SearchClearFiltersViewHolder) {
            // A listener is attached only when one is set; this bind does not clear a listener
            // left by an earlier bind on a recycled holder.
            if (mSearchClearAllFiltersListener != null) {
                SearchClearFiltersViewHolder vh = (SearchClearFiltersViewHolder) holder;
                vh.setClearAllFiltersListener(mSearchClearAllFiltersListener);
            }
        } else if (holder instanceof SearchTagsViewHolder) {
            if (mTagSelectedListener != null) {
                SearchTagsViewHolder vh = (SearchTagsViewHolder) holder;
                vh.setTagSelectedListener(mTagSelectedListener);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The checks run in order and the first match wins, so an object that is an instance of
        // more than one listed class takes the earlier type. Anything else, including a null
        // entry, which fails every instanceof test, becomes ITEM_TYPE_NO_CONTENT.
        if (mDataset.get(position) instanceof Membership) {
            return ITEM_TYPE_MEMBERSHIP;
        } else if (mDataset.get(position) instanceof Group) {
            return ITEM_TYPE_GROUP;
        } else if (mDataset.get(position) instanceof Tag) {
            return ITEM_TYPE_TAG;
        } else if (mDataset.get(position) instanceof Post) {
            return ITEM_TYPE_POST;
        } else if (mDataset.get(position) instanceof SearchClearFiltersModel) {
            return ITEM_TYPE_CLEAR_FILTERS_MODEL;
        } else if (mDataset.get(position) instanceof Stream) {
            return ITEM_TYPE_STREAM;
        } else if (mDataset.get(position) instanceof StreamMarker) {
            return ITEM_TYPE_STREAM_MARKER;
        } else {
            return ITEM_TYPE_NO_CONTENT;
        }
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    /**
     * Takes effect on the next bind of a clear-filters row; rows already on screen keep what they
     * had until they are bound again.
     */
    public void setSearchClearAllFiltersListener(SearchClearAllFiltersListener listener) {
        mSearchClearAllFiltersListener = listener;
    }

    /**
     * Takes effect on the next bind of a tag row, in the same way as the clear-filters listener.
     */
    public void setTagSelectedListener(TagSelectedListener listener) {
        mTagSelectedListener = listener;
    }
}
