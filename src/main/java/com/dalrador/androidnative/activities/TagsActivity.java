/*
 * Lists tags page by page, for one group when a group extra is supplied and otherwise from the
 * general tag list. onCreate builds the adapter over mDataset and sets the page size, then calls
 * initViews, finishViewInit and getData in that order. Each response is appended to mDataset and
 * then handed to finishRenderData. onNextPage simply fetches again, and refresh clears the list
 * before fetching again.
 */
package com.dalrador.androidnative.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import com.dalrador.androidnative.Dalrador;
import com.dalrador.androidnative.R;
import com.dalrador.androidnative.adapters.TagsListRecyclerAdapter;
import com.dalrador.androidnative.layout.RecyclerLayout;
import com.dalrador.androidnative.models.Group;
import com.dalrador.androidnative.models.content.Tag;
import com.dalrador.androidnative.models.responses.TagsResponse;
import com.dalrador.androidnative.request.CustomHttpResponseHandler;
import com.dalrador.androidnative.request.Request;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import okhttp3.Headers;

public class TagsActivity extends RecyclerDalradorActivity {
    /**
     * Page size, assigned to mLoadLimit in onCreate before the first getData call.
     */
    private static final int LOAD_LIMIT = 20;

    private Group mGroup;
    private ArrayList<Tag> mDataset;

    /**
     * @param context The context where the Intent will be launched from
     * @return Returns an Intent that will launch this activity
     */
    public static Intent newIntent(final Context context) {
        return new Intent(context, TagsActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tags);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar_tags_activity));

        registerMembershipChangedListener(new Dalrador.MembershipChangedListener() {
            @Override
            public void onMembershipChanged() {

            }
        });

        mDataset = new ArrayList<>();
        mAdapter = new TagsListRecyclerAdapter(mDataset);

        mLoadLimit = LOAD_LIMIT;

        // The group arrives as Gson JSON under the group key; without it mGroup stays null and the
        // generic tags endpoint is used.
        if (getIntent().hasExtra("group")) {
            mGroup = Dalrador.mGson.fromJson(getIntent().getStringExtra("group"), Group.class);
        }

        initViews();
        finishViewInit();
        getData();
    }

    private void initViews() {
        mRecyclerLayout = (RecyclerLayout) findViewById(R.id.tags_recycler_layout);

        // Draws a divider under every row, including the last, inset by 12 dp converted to pixels
        // with the screen density; at a density of 2.0 that is 24 px.
        final HorizontalDividerItemDecoration itemDecoration = new HorizontalDividerItemDecoration.Builder(this)
                .showLastDivider()
                .colorResId(R.color.divider_black)
                .margin((int) (Dalrador.mDensity * 12.0f))
                .build();

        mRecyclerLayout.getRecyclerView().addItemDecoration(itemDecoration);
    }

    @Override
    protected void finishViewInit() {
        super.finishViewInit();
    }

    @Override
    protected void getData() {
        super.getData();

        final Map<String, Object> params = getBaseRequestParams();
        // The group endpoint is a format string resource filled in with the group id.
        final String endpoint = mGroup != null ? String.format(getResources().getString(R.string.get_group_tags), mGroup.id) : getResources().getString(R.string.get_tags);

        Request.get(this, endpoint, params, new CustomHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Headers responseHeaders, String responseText) {
                renderData(Dalrador.mGson.fromJson(responseText, TagsResponse.class));
            }

            @Override
            public void onFailure(int statusCode, Headers responseHeaders, String responseText) {
                onGetDataFailure(endpoint, statusCode, responseText, getResources().getString(R.string.get_tags_error));
            }

            @Override
            protected void onFailureCompletion() {
                onGetDataFailureComplete();
            }
        });
    }

    private void renderData(final TagsResponse result) {
        // Results are appended rather than replaced, so successive pages build up; an empty page
        // skips the adapter notification but still reaches finishRenderData.
        if (result.data.length != 0) {
            mDataset.addAll(Arrays.asList(result.data));
            mAdapter.notifyDataSetChanged();
        }

        finishRenderData(result);
    }

    @Override
    public void onNextPage() {
        // Fetches again with freshly built request params, and the results are appended after the
        // rows already shown.
        getData();
    }

    @Override
    public void refresh() {
        super.refresh();

        // The list is emptied and the adapter notified before fetching again, so the new first
        // page is not appended after stale rows.
        mDataset.clear();
        mAdapter.notifyDataSetChanged();

        getData();
    }
}
