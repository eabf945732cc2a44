/*
 * Shows a mixed list of search suggestions, "see all" entries and a no-content placeholder in a
 * RecyclerView, choosing the row kind from the runtime class of each dataset element.
 * getItemViewType maps each element to one of three type constants. onCreateViewHolder builds the
 * matching view and holder for that constant, and onBindViewHolder casts the element and fills the
 * view. The search text stored by setCurrentSearch and the shared listener are handed to every
 * suggestion and see-all view at bind time, so rows bound before setCurrentSearch is called keep
 * the earlier text until they are bound again.
 */
package com.dalrador.androidnative.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.dalrador.androidnative.R;
import com.dalrador.androidnative.interfaces.SearchSuggestionSelectedListener;
import com.dalrador.androidnative.models.SearchSuggestion;
import com.dalrador.androidnative.models.SearchSuggestionSeeAllModel;
import com.dalrador.androidnative.viewholders.NoContentViewHolder;
import com.dalrador.androidnative.views.NoContentView;
import com.dalrador.androidnative.views.SearchSuggestionSeeAllView;
import com.dalrador.androidnative.views.SearchSuggestionView;

import java.util.List;

public class SearchSuggestionRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    // Constant for value type.
    private static final int ITEM_TYPE_SUGGESTION = 0;
    private static final int ITEM_TYPE_SEE_ALL = 1;
    /**
     * Used for every element that is neither a SearchSuggestion nor a SearchSuggestionSeeAllModel,
     * so any other object in the list shows as the placeholder row.
     */
    private static final int ITEM_TYPE_NO_CONTENT = 2;

    // Data
    private List<Object> mDataset;
    /**
     * Handed to each suggestion and see-all view on every bind, so all rows report selections to
     * the same listener.
     */
    private SearchSuggestionSelectedListener mListener;
    /**
     * Null until setCurrentSearch is called; it is passed to the views exactly as stored.
     */
    private String mCurrentSearch;


    /**
     * The list is kept by reference, so changes the caller makes to it are what the adapter shows
     * once it is notified.
     */
    public SearchSuggestionRecyclerAdapter(List<Object> myDataSet, SearchSuggestionSelectedListener listener) {
        this.mDataset = myDataSet;
        this.mListener = listener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType is the value getItemViewType returned, so each branch here must match a branch
        // there.
        if (viewType == ITEM_TYPE_SUGGESTION) {
            // Create a searchSuggestionView to inject in the holder.
            SearchSuggestionView searchSuggestionView = new SearchSuggestionView(parent.getContext());
            return new SearchSuggestionViewHolder(searchSuggestionView);
        } else if (viewType == ITEM_TYPE_SEE_ALL) {
            SearchSuggestionSeeAllView searchSuggestionSeeAllView = new SearchSuggestionSeeAllView(parent.getContext());
            return new SearchSuggestionSeeAllViewHolder(searchSuggestionSeeAllView);
        } else {
            // Covers ITEM_TYPE_NO_CONTENT and any other value.
            return new NoContentViewHolder(new NoContentView(parent.getContext()));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The casts below hold because getItemViewType gives ITEM_TYPE_SUGGESTION only for
        // SearchSuggestion elements, and the RecyclerView passes a holder built for that same
        // type.
        if (getItemViewType(position) == ITEM_TYPE_SUGGESTION) {
            SearchSuggestion searchSuggestion = (SearchSuggestion) mDataset.get(position);
            ((SearchSuggestionViewHolder) holder).mSearchSuggestionView.setData(searchSuggestion, mCurrentSearch);
            ((SearchSuggestionViewHolder) holder).mSearchSuggestionView.setListener(mListener);
            ((SearchSuggestionViewHolder) holder).setData(searchSuggestion);
        } else if (getItemViewType(position) == ITEM_TYPE_SEE_ALL) {
            // The same pairing holds here: a SearchSuggestionSeeAllModel element always gets a
            // SearchSuggestionSeeAllViewHolder.
            SearchSuggestionSeeAllModel seeAllModel = (SearchSuggestionSeeAllModel) mDataset.get(position);
            ((SearchSuggestionSeeAllViewHolder) holder).mSearchSuggestionSeeAllView.setData(seeAllModel, mCurrentSearch);
            ((SearchSuggestionSeeAllViewHolder) holder).mSearchSuggestionSeeAllView.setListener(mListener);
            ((SearchSuggestionSeeAllViewHolder) holder).setData(seeAllModel);
        } else {
            ((NoContentViewHolder) holder).mNoContentView.setData(
                    ((NoContentViewHolder) holder).mNoContentView.getContext().getString(R.string.search_suggestions_no_content_title),
                    ((NoContentViewHolder) holder).mNoContentView.getContext().getString(R.string.search_suggestions_no_content_message),
                    null
            );
        }
    }

    @Override
    public int getItemCount() {
        // A placeholder element counts as one row, so a list holding only it gives a count of 1.
        return mDataset.size();
    }

    @Override
    public int getItemViewType(int position) {

        // The class checks run in this order for each call, and the first match decides the type.
        if (mDataset.get(position) instanceof SearchSuggestion) {
            return ITEM_TYPE_SUGGESTION;
        } else if (mDataset.get(position) instanceof SearchSuggestionSeeAllModel) {
            return ITEM_TYPE_SEE_ALL;
        } else {
            return ITEM_TYPE_NO_CONTENT;
        }
    }

    /**
     * Only stores the text and does not notify the adapter, so visible rows change only when they
     * are bound again.
     */
    public void setCurrentSearch(String currentSearch) {
        mCurrentSearch = currentSearch;
    }

    /**
     * Non-static inner class, so each holder keeps a reference to its adapter.
     */
    public class SearchSuggestionViewHolder extends RecyclerView.ViewHolder {
        public SearchSuggestionView mSearchSuggestionView;
        private SearchSuggestion mSearchSuggestion;

        public SearchSuggestionViewHolder(View view) {
            super(view);
            // The cast relies on onCreateViewHolder always passing a SearchSuggestionView for this
            // holder type.
            this.mSearchSuggestionView = (SearchSuggestionView) view;

        }

        public void setData(SearchSuggestion searchSuggestion) {
            mSearchSuggestion = searchSuggestion;
        }
    }

    public class SearchSuggestionSeeAllViewHolder extends RecyclerView.ViewHolder {
        public SearchSuggestionSeeAllView mSearchSuggestionSeeAllView;
        private SearchSuggestionSeeAllModel mSearchSuggestionSeeAllModel;

        public SearchSuggestionSeeAllViewHolder(View view) {
            super(view);
            // The cast relies on onCreateViewHolder always passing a SearchSuggestionSeeAllView
            // for this holder type.
            this.mSearchSuggestionSeeAllView = (SearchSuggestionSeeAllView) view;
        }

        public void setData(SearchSuggestionSeeAllModel searchSuggestionSeeAllModel) {
            mSearchSuggestionSeeAllModel = searchSuggestionSeeAllModel;
        }
    }
}
