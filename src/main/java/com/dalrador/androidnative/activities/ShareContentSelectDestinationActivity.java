/*
 * Shows the destinations content can be shared to and returns the user's choice to the caller. A
 * fixed community row at the top finishes with RESULT_OK and no data, which the caller reads as
 * the community. Groups are fetched page by page from the member groups endpoint, filtered by the
 * write_post_share permission, and appended to mDataset behind ShareableGroupListRecyclerAdapter.
 * The incoming selection, if any, marks either the community row or the matching group as
 * selected, and paging and refresh run through the RecyclerDalradorActivity hooks.
 */
package com.dalrador.androidnative.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrador.androidnative.classes.Endpoints;
import com.dalrador.androidnative.Dalrador;
import com.dalrador.androidnative.R;
import com.dalrador.androidnative.adapters.ShareableGroupListRecyclerAdapter;
import com.dalrador.androidnative.layout.RecyclerLayout;
import com.dalrador.androidnative.models.Group;
import com.dalrador.androidnative.models.ShareableGroup;
import com.dalrador.androidnative.models.responses.MemberShareableGroupsResponse;
import com.dalrador.androidnative.request.CustomHttpResponseHandler;
import com.dalrador.androidnative.request.GlideApp;
import com.dalrador.androidnative.request.Request;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

import okhttp3.Headers;

public class ShareContentSelectDestinationActivity extends RecyclerDalradorActivity {

    /**
     * Page size handed to the base class through mLoadLimit.
     */
    private static final int LOAD_LIMIT = 20;

    /* Key for selected group extra. */
    private static final String KEY_SELECTED_GROUP = "group";

    /**
     * Backing list shared with the adapter; each page is appended to it and refresh clears it.
     */
    private ArrayList<ShareableGroup> mDataset;

    // The currently selected group if available. Null represents community.
    @Nullable
    private Group mSelectedGroup;

    /**
     * The extra is added only for a non-null selection, so the community case is an intent with no
     * extra.
     */
    public static Intent newIntent(Context context, @Nullable ShareableGroup selectedGroup){
        Intent intent = new Intent(context, ShareContentSelectDestinationActivity.class);
        if(selectedGroup != null)
            intent.putExtra(KEY_SELECTED_GROUP, Dalrador.mGson.toJson(selectedGroup));
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_select_destination);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar_share_content_select_destination_activity));
        if(getSupportActionBar() != null){
            getSupportActionBar().setTitle(getResources().getString(R.string.title_activity_share_content_select_destination));
        }

        // Handle request parameters.
        if(getIntent().hasExtra(KEY_SELECTED_GROUP)){
            // The JSON was written from a ShareableGroup but is read back as a Group; only its id
            // is used, in renderData.
            mSelectedGroup = Dalrador.mGson.fromJson(getIntent().getStringExtra(KEY_SELECTED_GROUP), Group.class);
        }

        // Dataset, adapter and load limit are set before initViews, finishViewInit and the first
        // fetch, which run in that order once mRecyclerLayout is found.
        mDataset = new ArrayList<>();
        mAdapter = new ShareableGroupListRecyclerAdapter(mDataset);
        mLoadLimit = LOAD_LIMIT;

        initViews();
        finishViewInit();
        getGroups();
    }

    private void initViews(){
        mRecyclerLayout = findViewById(R.id.share_content_select_destination_recycler_layout);

        // Initialize community views.
        RelativeLayout selectCommunityView = findViewById(R.id.share_content_select_destination_community_view);
        RoundedImageView communityAvatar = findViewById(R.id.share_content_select_destination_community_avatar);
        TextView communityName = findViewById(R.id.share_content_select_destination_community_name);
        AppCompatImageView selectedIndicator = findViewById(R.id.share_content_select_destination_community_selected_icon);

        // The avatar is loaded only when one exists; otherwise the view keeps its layout image.
        if(Dalrador.getCommunityAvatar() != null){
            GlideApp.with(this).load(Dalrador.getCommunityAvatar()).into(communityAvatar);
        }
        communityName.setText(Dalrador.getCommunityDisplayName());
        // With no incoming selection, the community row shows as selected.
        if(mSelectedGroup == null)
            selectedIndicator.setVisibility(View.VISIBLE);
        else
            selectedIndicator.setVisibility(View.GONE);

        selectCommunityView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No data intent is attached; the receiving activity treats a missing "data" extra
                // as the community.
                ShareContentSelectDestinationActivity.this.setResult(RESULT_OK);
                finish();
            }
        });
    }

    @Override
    protected void finishViewInit(){
        super.finishViewInit();
    }

    private void getGroups(){
        // The base getData call runs first, before the request is sent.
        super.getData();

        Map<String, Object> requestParams = getBaseRequestParams();
        // Limits the list to groups in which the member may share posts.
        requestParams.put("permissions", "write_post_share");

        Request.get(this, Endpoints.getMemberGroups, requestParams, new CustomHttpResponseHandler() {
            @Override
            protected void onSuccess(int statusCode, Headers headers, String response) {
                MemberShareableGroupsResponse responseObject = Dalrador.mGson.fromJson(response, MemberShareableGroupsResponse.class);
                ShareContentSelectDestinationActivity.this.renderData(responseObject);

                // The loader is hidden here on success; failures go through onGetDataFailure and
                // then onGetDataFailureComplete.
                if(mRecyclerLayout != null)
                    mRecyclerLayout.hideLoader();
            }

            @Override
            protected void onFailure(int statusCode, Headers headers, String response) {
                ShareContentSelectDestinationActivity.this.onGetDataFailure(Endpoints.getMemberGroups,
                        statusCode, response, getResources().getString(R.string.get_share_content_groups_failure));
            }

            @Override
            protected void onFailureCompletion() {
                ShareContentSelectDestinationActivity.this.onGetDataFailureComplete();
            }
        });
    }

    protected void renderData(MemberShareableGroupsResponse response){
        // A null response, null data or a zero-length page is taken as the end of pagination.
        if(response != null && response.data != null && response.data.length != 0){
            Collections.addAll(mDataset, response.data);

            // Set initially selected group if available.
            if(mSelectedGroup != null){
                // Scans the whole dataset, earlier pages included, each time a page arrives, and
                // flags any group whose id equals the incoming selection's id.
                for(ShareableGroup group : mDataset){
                    if(group.id == mSelectedGroup.id)
                        group.isSelected = true;
                }
            }

            mAdapter.notifyDataSetChanged();
        }else{
            // Pagination has reached its end.
            if(mRecyclerLayout != null)
                mRecyclerLayout.setPaginationEnded(true);
        }

        // Decide which view to show based upon how much data we have.
        if(mAdapter.getItemCount() == 0){
            // Depends on the adapter's total item count rather than on this page, so an empty
            // later page after earlier results keeps the list showing.
            mRecyclerLayout.showNoContentView();
        }else{
            mRecyclerLayout.hideNoContentView();
        }

        // finishRenderData is called on both branches, even when the response is null.
        finishRenderData(response);
    }

    @Override
    public void onNextPage() {
        getGroups();
    }

    @Override
    public void refresh() {
        // The base refresh runs, the loader shows and the end flag is cleared before the list
        // empties and page one is fetched, so a list that had reached its end can paginate again.
        super.refresh();

        // Show loader and turn off pagination end flag.
        if(mRecyclerLayout != null){
            mRecyclerLayout.showLoader();
            mRecyclerLayout.setPaginationEnded(false);
            mRecyclerLayout.getSwipeRefreshLayout().setRefreshing(false);
        }

        mDataset.clear();
        mAdapter.notifyDataSetChanged();

        getGroups();
    }
}
