/*
 * Pages through memberships from a directory search, limited to one group when a group arrives as
 * a Gson JSON extra. The toolbar search view stores each new query in mCurrentSearch and calls
 * refresh, which empties mDataset and requests again, while onNextPage calls getData for further
 * pages. getData captures the query at send time, and a page is appended only if that query still
 * matches when the response arrives.
 */
package com.dalrador.androidnative.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;

import com.dalrador.androidnative.Dalrador;
import com.dalrador.androidnative.R;
import com.dalrador.androidnative.adapters.DirectoryListRecyclerAdapter;
import com.dalrador.androidnative.interfaces.OnSearchChangedListener;
import com.dalrador.androidnative.interfaces.SearchListener;
import com.dalrador.androidnative.models.Group;
import com.dalrador.androidnative.models.Membership;
import com.dalrador.androidnative.models.responses.DirectoryResponse;
import com.dalrador.androidnative.util.SearchUtils;
import com.dalrador.androidnative.views.ToolbarSearchView;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Paged, searchable directory of the community, or of one group's members when a group is given.
 * The search text typed in the toolbar restarts the list from page 1.
 */
public class DirectoryActivity extends RecyclerDalradorActivity {

    private static final String KEY_GROUP = "group";
    /**
     * Page size, copied into mLoadLimit in onCreate.
     */
    private final int LOAD_LIMIT = 20;

    @Nullable
    private Group mGroup;
    /**
     * Null until the first search change, and passed as it is to the search request.
     */
    @Nullable
    private String mCurrentSearch;
    private ArrayList<Membership> mDataset;

    public static Intent newIntent(Context context, @Nullable Group group) {
        Intent intent = new Intent(context, DirectoryActivity.class);
        if (group != null) {
            intent.putExtra(KEY_GROUP, Dalrador.mGson.toJson(group));
        }
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_directory);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar_directory_activity));
        // The search field fills the toolbar, so no title is shown beside it.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        if (getIntent().hasExtra(KEY_GROUP)) {
            mGroup = Dalrador.mGson.fromJson(getIntent().getStringExtra(KEY_GROUP), Group.class);
        }

        mDataset = new ArrayList<>();
        mAdapter = new DirectoryListRecyclerAdapter(mDataset);
        mLoadLimit = LOAD_LIMIT;

        initViews();
        finishViewInit();
        getData();
    }

    private void initViews() {
        mRecyclerLayout = findViewById(R.id.directory_recycler_layout);

        ToolbarSearchView searchView = (ToolbarSearchView) findViewById(R.id.directory_toolbar_search_view);
        searchView.setHint(getString(R.string.directory_search_hint));
        searchView.setOnSearchChangedListener(new OnSearchChangedListener() {
            @Override
            public void onSearchChanged(String queryText) {
                // Stored before refresh, so the request that refresh makes uses the new text.
                mCurrentSearch = queryText;
                refresh();
            }
        });
    }

    @Override
    protected void getData() {
        super.getData();

        // A response is kept only if the search has not changed while it was on its way.
        final String currentSearch = mCurrentSearch;

        SearchUtils.searchDirectory(this, mCurrentSearch, mCurrentPage, mGroup, mGroup != null, null, new SearchListener() {
            @Override
            public void onSuccess(String responseString) {
                // A null-safe equality check. Example: the user types "an" and then "ann"; the
                // "an" response arrives when mCurrentSearch is "ann" and is dropped.
                if (currentSearch == null ? mCurrentSearch == null : currentSearch.equals(mCurrentSearch)) {
                    renderData(Dalrador.mGson.fromJson(responseString, DirectoryResponse.class));
                }
            }

            @Override
            public void onFailureCompletion() {
                // Failures reach the base handling without the search check.
                onGetDataFailureComplete();
            }
        });
    }

    /**
     * Appends the page; finishRenderData runs even when the page is empty.
     */
    private void renderData(DirectoryResponse response) {
        if (response.data != null && response.data.length != 0) {
            Collections.addAll(mDataset, response.data);
            mAdapter.notifyDataSetChanged();
        }

        finishRenderData(response);
    }

    @Override
    public void onNextPage() {
        getData();
    }

    @Override
    public void refresh() {
        super.refresh();

        // Cleared before the request, so results for the old query do not remain above the new
        // ones.
        mDataset.clear();
        mAdapter.notifyDataSetChanged();

        getData();
    }
}
