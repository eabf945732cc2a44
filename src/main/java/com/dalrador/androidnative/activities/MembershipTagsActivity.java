/*
 * Shows a paged list of tags for one membership, with divider lines and a white list background.
 * onCreate builds the adapter over mDataset and sets the page size of 20, then initViews styles
 * the RecyclerView before the first getData. Each successful response is parsed with Gson and
 * appended by renderData. onNextPage appends the next page, and refresh clears the list before
 * fetching again. Request failures pass the endpoint, status, body and tags_error_message to the
 * base class.
 */
package com.dalrador.androidnative.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.Toolbar;

import com.dalrador.androidnative.Dalrador;
import com.dalrador.androidnative.R;
import com.dalrador.androidnative.adapters.TagsListRecyclerAdapter;
import com.dalrador.androidnative.classes.Endpoints;
import com.dalrador.androidnative.layout.RecyclerLayout;
import com.dalrador.androidnative.models.content.Tag;
import com.dalrador.androidnative.models.responses.TagsResponse;
import com.dalrador.androidnative.request.CustomHttpResponseHandler;
import com.dalrador.androidnative.request.Request;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

import okhttp3.Headers;

public class MembershipTagsActivity extends RecyclerDalradorActivity {

    private final int LOAD_LIMIT = 20;

    /**
     * Holds the member id from the intent. It stays 0 when the extra is absent, since -1 is only
     * the getIntExtra default.
     */
    private int mMembershipid;

    private static final String KEY_MEMBER_ID = "member";

    public static Intent newIntent(Context context, int memberId) {
        Intent i = new Intent(context, MembershipTagsActivity.class);
        i.putExtra(KEY_MEMBER_ID, memberId);
        return i;
    }

    private ArrayList<Tag> mDataset;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_membership_tags);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_membership_tags);
        setSupportActionBar(toolbar);

        if (getIntent().hasExtra(KEY_MEMBER_ID)) mMembershipid = getIntent().getIntExtra(KEY_MEMBER_ID, -1);

        mDataset = new ArrayList<>();
        mAdapter = new TagsListRecyclerAdapter(mDataset);
        mLoadLimit = LOAD_LIMIT;

        // initViews must run before finishViewInit and getData, because it assigns
        // mRecyclerLayout, which the success callback uses to hide the loader.
        initViews();
        finishViewInit();

        getData();
    }

    public void initViews() {
        mRecyclerLayout = (RecyclerLayout) findViewById(R.id.membership_tags_recycler_layout);

        // Divider inset is 16 dp converted with Dalrador.mDensity; at density 2.0 that is 32 px.
        // showLastDivider also draws a line under the final row.
        mRecyclerLayout.getRecyclerView().addItemDecoration(
                new HorizontalDividerItemDecoration.Builder(this)
                        .showLastDivider()
                        .colorResId(R.color.divider_black)
                        .margin((int) (16 * Dalrador.mDensity))
                        .build());
        // ResourcesCompat.getColor with a null theme resolves the color across API levels.
        mRecyclerLayout.getRecyclerView().setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.white, null));
    }

    @Override
    public void getData() {

        super.getData();

        final Map<String,Object> params = getBaseRequestParams();
        // The endpoint is final so the failure callback can include it in its error report.
        final String endpoint = Endpoints.getMemberTags(mMembershipid);
        Request.get(this, endpoint, params, new CustomHttpResponseHandler() {
            @Override
            protected void onSuccess(int statusCode, Headers headers, String body) {
                TagsResponse response = Dalrador.mGson.fromJson(body,TagsResponse.class);
                renderData(response);
                mRecyclerLayout.hideLoader();
            }

            @Override
            protected void onFailure(int statusCode, Headers headers, String body) {
                onGetDataFailure(endpoint, statusCode, body, getString(R.string.tags_error_message));
            }

            @Override
            protected void onFailureCompletion() {
                onGetDataFailureComplete();
            }
        });

    }

    protected void renderData(TagsResponse response) {
        // A null or empty data array adds nothing and skips the notify, yet finishRenderData still
        // receives the response.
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
        // super.refresh runs first, then the list is emptied and the adapter notified, so the
        // fetch that follows renders into an empty list.
        super.refresh();

        mDataset.clear();
        mAdapter.notifyDataSetChanged();

        getData();
    }
}
