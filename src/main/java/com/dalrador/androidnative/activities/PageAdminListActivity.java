/*
 * Shows the page admins in a paged recycler list, using the loading, paging and failure hooks of
 * RecyclerDalradorActivity. Each page is fetched from the page-admins endpoint with the base
 * request parameters, decoded as a DirectoryResponse, and appended to mDataset, which the adapter
 * displays. When the adapter reports that an admin was removed, that row is dropped locally
 * without a refetch. The floating button opens the promotion screen.
 */
package com.dalrador.androidnative.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.dalrador.androidnative.Dalrador;
import com.dalrador.androidnative.R;
import com.dalrador.androidnative.adapters.PageAdminsRecyclerAdapter;
import com.dalrador.androidnative.classes.Endpoints;
import com.dalrador.androidnative.interfaces.MembershipActionCompletedListener;
import com.dalrador.androidnative.layout.RecyclerLayout;
import com.dalrador.androidnative.models.Membership;
import com.dalrador.androidnative.models.responses.DirectoryResponse;
import com.dalrador.androidnative.request.CustomHttpResponseHandler;
import com.dalrador.androidnative.request.Request;
import com.github.clans.fab.FloatingActionButton;

import java.util.ArrayList;
import java.util.Collections;

import okhttp3.Headers;

public class PageAdminListActivity extends RecyclerDalradorActivity {

    private FloatingActionButton mFab;
    /**
     * This is the same list object passed to the adapter, so every change to it is followed by a
     * notify call on mAdapter.
     */
    private ArrayList<Membership> mDataset;
    /**
     * Page size. It is copied into mLoadLimit in onCreate.
     */
    private static final int LOAD_LIMIT = 20;

    public static Intent newIntent(Context context) {
        return new Intent(context, PageAdminListActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_page_admin);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar_page_admin));

        MembershipActionCompletedListener handleActionComplete = new MembershipActionCompletedListener() {
            @Override
            public void onActionCompletedSuccessfully(Membership membership) {
                handleAdminRemoved(membership.id);
            }
        };

        // The dataset, adapter and load limit are all set before view setup and the first fetch in
        // the lines below.
        mDataset = new ArrayList<>();
        mAdapter = new PageAdminsRecyclerAdapter(mDataset, handleActionComplete);
        mLoadLimit = LOAD_LIMIT;

        initViews();
        finishViewInit();
        getData();
    }

    private void initViews() {
        mRecyclerLayout = (RecyclerLayout) findViewById(R.id.page_admin_recycler_layout);
        mFab = (FloatingActionButton) findViewById(R.id.page_admin_fab);
        mFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No group is passed, so the promotion screen's group extra holds the JSON "null".
                startActivity(PageAdminPromoteActivity.newIntent(PageAdminListActivity.this, null));
            }
        });
    }

    @Override
    protected void finishViewInit() {
        super.finishViewInit();
    }

    @Override
    protected void getData() {
        // The base getData runs before the request is sent.
        super.getData();

        final String endpoint = Endpoints.getPageAdmins();

        Request.get(this, endpoint, getBaseRequestParams(), new CustomHttpResponseHandler() {
            @Override
            protected void onSuccess(int statusCode, Headers headers, String responseString) {
                DirectoryResponse responseObject =
                        Dalrador.mGson.fromJson(responseString, DirectoryResponse.class);

                renderData(responseObject);
            }

            @Override
            protected void onFailure(int statusCode, Headers headers, String responseString) {
                onGetDataFailure(endpoint, statusCode, responseString,
                        PageAdminListActivity.this.getResources().getString(R.string.error_get_page_admins));
            }

            @Override
            protected void onFailureCompletion() {
                onGetDataFailureComplete();
            }
        });
    }

    /**
     * Scans for the first membership with a matching id, removes it, and notifies only that
     * position. The break is needed because count is not updated after remove, so continuing the
     * loop could index past the end. For example, with ids [4, 7, 9] and 7 removed, row 1 goes and
     * [4, 9] remain. An id that is not found changes nothing.
     */
    public void handleAdminRemoved(int removedMembershipId) {
        for (int i = 0, count = mDataset.size(); i < count; i++) {
            Membership membership = mDataset.get(i);
            if (membership.id == removedMembershipId) {
                mDataset.remove(i);
                mAdapter.notifyItemRemoved(i);

                // Show no content view if no more results
                if (mDataset.size() == 0 && mRecyclerLayout != null) {
                    mRecyclerLayout.showNoContentView();
                }
                break;
            }
        }
    }

    private void renderData(DirectoryResponse responseObject) {
        // An empty page adds nothing, but finishRenderData still runs, so the base class sees that
        // the page came back empty.
        if (responseObject.data.length != 0) {
            Collections.addAll(mDataset, responseObject.data);
            mAdapter.notifyDataSetChanged();
        }

        finishRenderData(responseObject);
    }

    /**
     * Each new page is just another getData call, and its rows are appended to mDataset by
     * renderData.
     */
    @Override
    public void onNextPage() {
        getData();
    }

    @Override
    public void refresh() {
        // The list is cleared and redrawn empty before the refetch, so stale rows are never mixed
        // with fresh ones.
        super.refresh();
        mDataset.clear();
        mAdapter.notifyDataSetChanged();
        getData();
    }
}
