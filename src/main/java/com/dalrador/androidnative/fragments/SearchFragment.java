/*
 * Shows search results of one kind (people, pages, groups, tags, streams or posts) in a paged
 * recycler list, always headed by a row that lists the applied filters. The host calls
 * setCurrentType to pick the kind and title, then getFilteredSearchResults to store the query,
 * endpoint and filters. That call resets paging, seeds the list with the header row and calls
 * getData. getData sends a GET, and on success determineRenderType restyles the list for the kind
 * and parses the JSON into the matching response class. The matching render method then appends
 * rows, or a no-content row, before finishRenderData. onNextPage and refresh reuse the stored
 * endpoint, query and filters, so getFilteredSearchResults must have run first.
 */
package com.dalrador.androidnative.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.dalrador.androidnative.classes.Endpoints;
import com.dalrador.androidnative.Dalrador;
import com.dalrador.androidnative.R;
import com.dalrador.androidnative.adapters.SearchFragmentRecyclerAdapter;
import com.dalrador.androidnative.enums.SearchFilterGroupTypes;
import com.dalrador.androidnative.interfaces.SearchClearAllFiltersListener;
import com.dalrador.androidnative.interfaces.TagSelectedListener;
import com.dalrador.androidnative.layout.RecyclerLayout;
import com.dalrador.androidnative.models.NoContentModel;
import com.dalrador.androidnative.models.SearchClearFiltersModel;
import com.dalrador.androidnative.models.SearchFilterItem;
import com.dalrador.androidnative.models.responses.DirectoryResponse;
import com.dalrador.androidnative.models.responses.GroupsResponse;
import com.dalrador.androidnative.models.responses.PostSearchResponse;
import com.dalrador.androidnative.models.responses.StreamsSearchResponse;
import com.dalrador.androidnative.models.responses.TagsResponse;
import com.dalrador.androidnative.request.CustomHttpResponseHandler;
import com.dalrador.androidnative.request.Request;
import com.dalrador.androidnative.util.RavenUtils;
import com.dalrador.androidnative.views.FeedDividerItemDecoration;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

import okhttp3.Headers;

/**
 * Displays requested data for the search features
 */
public class SearchFragment extends RecyclerDalradorFragment {

    /**
     * Page size, handed to the base class through mLoadLimit in onCreate.
     */
    private final int LOAD_LIMIT = 20;
    /**
     * Rows the adapter draws: a SearchClearFiltersModel header, then result objects of whichever
     * response type matches mCurrentType, or a NoContentModel for an empty page. The adapter holds
     * this same list, so it is only ever cleared and appended to, never replaced.
     */
    private ArrayList<Object> mDataset;
    private String mCurrentSearch = "";
    /**
     * String resource id used by getTitle and as the header row label. It stays 0 until
     * setCurrentType assigns it, so setCurrentType must run before getFilteredSearchResults or
     * refresh resolve it with getString.
     */
    private int mCurrentTitle;
    /**
     * Result kind chosen by setCurrentType; determineRenderType switches on it to pick both the
     * styling and the JSON parser.
     */
    private @Nullable
    SearchFilterGroupTypes mCurrentType;
    /**
     * Query parameters for getData. getFilteredSearchResults rebuilds them from the filters, and
     * each getData call then layers the base parameters and the query on top.
     */
    private HashMap<String, Object> mRequestParams;
    /**
     * Kept so refresh can rebuild the header row with the same filters getFilteredSearchResults
     * received.
     */
    private HashMap<String, ArrayList<SearchFilterItem>> mSearchFilters;
    private String mEndpoint;
    /**
     * Both decorations are built in onCreateView; the feed divider is attached only for POSTS
     * results.
     */
    private RecyclerView.ItemDecoration mFeedItemDecoration;
    private RecyclerView.ItemDecoration mStandardItemDecoration;

    /**
     * Creates a new search fragment
     *
     * @param type to search for
     * @return New {@link SearchFragment}
     */
    public static SearchFragment newInstance(SearchFilterGroupTypes type) {
        SearchFragment fragment = new SearchFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mDataset = new ArrayList<>();
        // The adapter wraps mDataset itself, so changes to the list only show after one of the
        // notify calls.
        mAdapter = new SearchFragmentRecyclerAdapter(mDataset);
        mLoadLimit = LOAD_LIMIT;
        mRequestParams = new HashMap<>();
        mSearchFilters = new HashMap<>();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_search, container, false);
        mRecyclerLayout = (RecyclerLayout) v.findViewById(R.id.search_fragment_recycler_layout);

        // Without a context both decorations are left null.
        if (getContext() != null) {
            mFeedItemDecoration = new FeedDividerItemDecoration(getContext(), LinearLayoutManager.VERTICAL);
            // The divider margin is 16 scaled by the screen density, e.g. a density of 2.0 gives a
            // 32 pixel inset.
            mStandardItemDecoration = new HorizontalDividerItemDecoration.Builder(getContext())
                    .showLastDivider()
                    .colorResId(R.color.divider_black)
                    .margin((int) (16 * Dalrador.mDensity))
                    .build();
        }

        finishViewInit();
        return v;
    }

    @Override
    public void initialize() {
        // Only marks the fragment ready; nothing is fetched until getFilteredSearchResults
        // supplies an endpoint and query.
        mIsInitialized = true;
    }

    @Override
    public void getData() {
        super.getData();
        // The full loader appears only for the first page, so later pages load beneath rows that
        // are already shown.
        if (mCurrentPage == 1) {
            mRecyclerLayout.showLoader();
        }

        // putAll runs on every page, so a key shared by the base parameters and the filter
        // parameters takes the base value, and the query is written last.
        mRequestParams.putAll(getBaseRequestParams());
        mRequestParams.put("q", mCurrentSearch);

        Request.get(getContext(), mEndpoint, mRequestParams, new CustomHttpResponseHandler() {
            @Override
            protected void onSuccess(int statusCode, Headers headers, String responseString) {
                determineRenderType(responseString);
            }

            @Override
            protected void onFailure(int statusCode, Headers headers, String responseString) {
                // A failed search shows a short toast and sends the server's response body to the
                // error reporter under the server_error key.
                Toast.makeText(getContext(), R.string.search_content_error, Toast.LENGTH_SHORT).show();

                HashMap<String, String> data = new HashMap<>();
                data.put("server_error", responseString);
                RavenUtils.reportError(new Exception("there was an error getting the content"), data);
            }

            @Override
            protected void onFailureCompletion() {
                onGetDataFailureComplete();
            }
        });
    }

    /**
     * Handles both PEOPLE and PAGES results. A page with no rows adds a single NoContentModel, and
     * finishRenderData runs either way.
     */
    private void renderMemberships(DirectoryResponse response) {
        if (response.data.length != 0) {
            Collections.addAll(mDataset, response.data);
            mAdapter.notifyDataSetChanged();
        } else {
            mDataset.add(new NoContentModel());
            mAdapter.notifyDataSetChanged();
        }

        finishRenderData(response);
    }

    /**
     * Group results follow the same append-or-no-content rule as memberships.
     */
    private void renderGroups(GroupsResponse response) {
        if (response.data.length != 0) {
            Collections.addAll(mDataset, response.data);
            mAdapter.notifyDataSetChanged();
        } else {
            mDataset.add(new NoContentModel());
            mAdapter.notifyDataSetChanged();
        }

        finishRenderData(response);
    }

    /**
     * Here data may be null as well as empty, and either case produces one NoContentModel row.
     */
    private void renderPosts(PostSearchResponse response) {
        if (response.data == null || response.data.length == 0) {
            mDataset.add(new NoContentModel());
            mAdapter.notifyDataSetChanged();
        } else {
            Collections.addAll(mDataset, response.data);
            mAdapter.notifyDataSetChanged();
        }

        finishRenderData(response);
    }

    private void renderTags(TagsResponse response) {
        if (response.data == null || response.data.length == 0) {
            mDataset.add(new NoContentModel());
            mAdapter.notifyDataSetChanged();
        } else {
            Collections.addAll(mDataset, response.data);
            mAdapter.notifyDataSetChanged();
        }

        finishRenderData(response);
    }

    private void renderStreams(StreamsSearchResponse response) {
        if (response.data == null || response.data.length == 0) {
            mDataset.add(new NoContentModel());
            mAdapter.notifyDataSetChanged();
        } else {
            Collections.addAll(mDataset, response.data);
            mAdapter.notifyDataSetChanged();
        }

        finishRenderData(response);
    }
    
    /**
     * Called with the raw success body. It restyles the recycler for the current kind, then parses
     * and renders the body.
     */
    private void determineRenderType(String response) {
        if (mRecyclerLayout != null && mRecyclerLayout.getRecyclerView() != null) {
            // removeItemDecorationAt(0) runs once per decoration that was present, so every
            // decoration is removed. For example, with two present, index 0 is removed twice. This
            // keeps the posts divider from stacking on later pages or lingering after the kind
            // changes.
            int count = mRecyclerLayout.getRecyclerView().getItemDecorationCount();
            for (int i = 0; i < count; i++) {
                mRecyclerLayout.getRecyclerView().removeItemDecorationAt(0);
            }

            // Directory-style kinds get a white background with no divider. POSTS gets the window
            // background and the feed divider.
            switch (mCurrentType) {
                case PEOPLE:
                case PAGES:
                case GROUPS:
                case TAGS:
                case STREAMS:
                    if (getContext() != null) {
                        mRecyclerLayout.setBackgroundColor(getContext().getResources().getColor(R.color.white));
                    }

                    break;
                case POSTS:
                    if (getContext() != null) {
                        mRecyclerLayout.setBackgroundColor(getContext().getResources().getColor(R.color.window_background));
                    }

                    mRecyclerLayout.getRecyclerView().addItemDecoration(mFeedItemDecoration);
                    break;
            }
        }

        // Each kind is parsed with the shared Gson instance into its own response class; PEOPLE
        // and PAGES share DirectoryResponse.
        switch (mCurrentType) {
            case PEOPLE:
            case PAGES:
                DirectoryResponse membershipsResults = Dalrador.mGson.fromJson(response, DirectoryResponse.class);
                renderMemberships(membershipsResults);
                break;
            case GROUPS:
                GroupsResponse groupsResponse = Dalrador.mGson.fromJson(response, GroupsResponse.class);
                renderGroups(groupsResponse);
                break;
            case TAGS:
                TagsResponse tagsResponse = Dalrador.mGson.fromJson(response, TagsResponse.class);
                renderTags(tagsResponse);
                break;
            case STREAMS:
                StreamsSearchResponse streamsResponse = Dalrador.mGson.fromJson(response, StreamsSearchResponse.class);
                renderStreams(streamsResponse);
                break;
            case POSTS:
                PostSearchResponse postsResponse = Dalrador.mGson.fromJson(response, PostSearchResponse.class);
                renderPosts(postsResponse);
                break;
        }
    }

    /**
     * Turns the selected filters into request parameters keyed by filter group name, using each
     * item's getRequestParam value. A null map yields an empty map.
     */
    private HashMap<String, Object> extractRequestParams(@Nullable HashMap<String, ArrayList<SearchFilterItem>> currentSearchFilters) {
        HashMap<String, Object> params = new HashMap<>();
        if (currentSearchFilters != null) {
            Iterator<String> typeIterator = currentSearchFilters.keySet().iterator();
            while (typeIterator.hasNext()) {
                String type = typeIterator.next();
                ArrayList<SearchFilterItem> filterList = currentSearchFilters.get(type);

                for (int i = 0; i < filterList.size(); i++) {
                    SearchFilterItem item = filterList.get(i);
                    params.put(type, item.getRequestParam());
                }
            }
        }

        return params;
    }

    /**
     * Retrieve the search results based on the users search and the currently applied search filters
     *
     * @param currentSearch        user entered
     * @param endpoint             to get new results from
     * @param currentSearchFilters currently selected
     */
    public void getFilteredSearchResults(String currentSearch, String endpoint, HashMap<String, ArrayList<SearchFilterItem>> currentSearchFilters) {
        mCurrentSearch = currentSearch;
        mEndpoint = endpoint;
        mSearchFilters = currentSearchFilters;
        // Replaces the whole parameter map, so parameters from an earlier search do not carry
        // over.
        mRequestParams = extractRequestParams(currentSearchFilters);

        // Returning to page 1 makes getData show the loader, and the list is emptied before the
        // new header row goes in.
        mCurrentPage = 1;
        mDataset.clear();
        mAdapter.notifyDataSetChanged();

        SearchClearFiltersModel model = new SearchClearFiltersModel();
        // The header row carries the filters and the resolved title so the adapter can draw the
        // clear-all control above the results.
        model.setData(currentSearchFilters, getResources().getString(mCurrentTitle));
        mDataset.add(model);
        mAdapter.notifyDataSetChanged();

        getData();
    }

    /**
     * Sets the search fragment type
     *
     * @param type One of {@link SearchFilterGroupTypes}
     */
    public void setCurrentType(SearchFilterGroupTypes type) {
        // A null type is stored but leaves the title and endpoint untouched.
        mCurrentType = type;

        if (mCurrentType != null) {
            switch (mCurrentType) {
                case PEOPLE:
                    mCurrentTitle = R.string.search_people_title;
                    break;
                case PAGES:
                    mCurrentTitle = R.string.search_pages_title;
                    break;
                case GROUPS:
                    mCurrentTitle = R.string.search_groups_title;
                    break;
                case TAGS:
                    mCurrentTitle = R.string.search_tags_title;
                    break;
                case STREAMS:
                    mCurrentTitle = R.string.title_activity_streams;
                    break;
                case POSTS:
                    mCurrentTitle = R.string.search_posts_title;
                    break;
                // Reached only by enum values not listed above. It is the one branch that also
                // sets an endpoint, the generic search one.
                default:
                    mCurrentTitle = R.string.title_activity_search;
                    mEndpoint = Endpoints.search;
                    break;
            }
        }
    }

    /**
     * Sets the listener for the clear all search filters button
     *
     * @param searchClearAllFiltersListener listener to notify
     */
    public void setSearchClearAllFiltersListener(SearchClearAllFiltersListener searchClearAllFiltersListener) {
        ((SearchFragmentRecyclerAdapter) mAdapter).setSearchClearAllFiltersListener(searchClearAllFiltersListener);
    }

    /**
     * Sets the listener for when a tag type search result is tapped
     *
     * @param tagSelectedListener listener to notify
     */
    public void setTagSelectedListener(TagSelectedListener tagSelectedListener) {
        ((SearchFragmentRecyclerAdapter) mAdapter).setTagSelectedListener(tagSelectedListener);
    }

    @Override
    public void onNextPage() {
        // The next page reuses the stored endpoint, query and parameters; the base getData is
        // relied on for the page position.
        getData();
    }

    @Override
    public void refresh() {
        // Unlike getFilteredSearchResults, this keeps mRequestParams and mCurrentPage as the base
        // refresh leaves them, and only rebuilds the rows from the stored filters.
        super.refresh();

        mDataset.clear();

        SearchClearFiltersModel model = new SearchClearFiltersModel();
        model.setData(mSearchFilters, getResources().getString(mCurrentTitle));
        mDataset.add(model);
        mAdapter.notifyDataSetChanged();

        getData();
    }

    @Override
    public int getTitle() {
        return mCurrentTitle;
    }
}
