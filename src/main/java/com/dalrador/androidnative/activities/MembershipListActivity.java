/*
 * Shows a paged list of members for one piece of content: the people a member follows, their
 * followers, an event's attendees or a post's likes. The list type, content id and optional group
 * id arrive as intent extras; onCreate uses the type to pick the toolbar title, initViews to pick
 * the empty-state text, and getData to pick the endpoint. Each successful page is parsed as a
 * DirectoryResponse and appended to mDataset, which the adapter shares, and an empty page marks
 * pagination as ended. refresh clears the shared list and starts over from the first request.
 */
package com.dalrador.androidnative.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import com.dalrador.androidnative.Dalrador;
import com.dalrador.androidnative.R;
import com.dalrador.androidnative.adapters.FollowersFollowingRecyclerAdapter;
import com.dalrador.androidnative.classes.Endpoints;
import com.dalrador.androidnative.enums.MembershipActivityTypes;
import com.dalrador.androidnative.layout.RecyclerLayout;
import com.dalrador.androidnative.models.Membership;
import com.dalrador.androidnative.models.responses.DirectoryResponse;
import com.dalrador.androidnative.request.CustomHttpResponseHandler;
import com.dalrador.androidnative.request.Request;
import com.dalrador.androidnative.views.NoContentView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

import okhttp3.Headers;

//Used to render membership lists: followers, following, event attendees and likes
public class MembershipListActivity extends RecyclerDalradorActivity {

    /**
     * Extra key for the list type enum, carried as a Serializable.
     */
    private static final String KEY_FOLLOWERS_FOLLOWING = "follow";
    /**
     * Extra key for the content id: a member for followers or following, an event for attendees, a
     * post for likes.
     */
    private static final String KEY_CONTENT_ID = "member";
    private static final String KEY_GROUP_ID = "group";
    /**
     * Page size handed to the superclass through mLoadLimit.
     */
    private static final int LOAD_LIMIT = 20;

    private int mContentId;
    /**
     * -1 means no group, which selects the ungrouped attendee and like endpoints in getData.
     */
    int mGroupId = -1;

    private MembershipActivityTypes mMembershipListType;

    /**
     * Backing list shared with the adapter; pages are appended to it and only refresh clears it.
     */
    private ArrayList<Membership> mDataset;

    //Method for creating a new intent to view the membership screen
    //For this screen to work the following parameters need to be passed:
    // member id: the content id (user for followers or following, event for attendees)
    // group id: the group id (attending an event, if any)
    // follow: the type of list your trying to render (following, followers, attendees or likes)
    public static Intent newIntent(Context context, int memberId, MembershipActivityTypes followType, int groupId){
        // All three extras are always written here, so onCreate's hasExtra checks only matter for
        // intents built some other way.
        Intent newIntent = new Intent(context, MembershipListActivity.class);
        newIntent.putExtra(KEY_CONTENT_ID, memberId);
        newIntent.putExtra(KEY_GROUP_ID, groupId);
        newIntent.putExtra(KEY_FOLLOWERS_FOLLOWING, followType);
        return newIntent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_followers_following);

        //If group id is available then try to render event attendees
        if(getIntent().hasExtra(KEY_GROUP_ID)){
            mGroupId = getIntent().getIntExtra(KEY_GROUP_ID, -1);
        }

        //If the member id is available then try to render the followers or following of the member
        if(getIntent().hasExtra(KEY_CONTENT_ID)){
            mContentId = getIntent().getIntExtra(KEY_CONTENT_ID, -1);
        }

        //Try to get and save the list type as soon as possible
        if(getIntent().hasExtra(KEY_FOLLOWERS_FOLLOWING)){
            // The list type must be present: the switches below run on it directly and need a
            // non-null value.
            mMembershipListType = (MembershipActivityTypes) getIntent().getSerializableExtra(KEY_FOLLOWERS_FOLLOWING);
        }

        Toolbar toolbar = findViewById(R.id.toolbar_followers_activity);
        setSupportActionBar(toolbar);

        // A type outside the four cases leaves the toolbar title unchanged.
        if (getSupportActionBar() != null) {
            switch (mMembershipListType) {
                case FOLLOWING:
                    getSupportActionBar().setTitle(getResources().getString(R.string.title_activity_membership_following));
                    break;
                case FOLLOWERS:
                    getSupportActionBar().setTitle(getResources().getString(R.string.title_activity_membership_followers));
                    break;
                case ATTENDEES:
                    getSupportActionBar().setTitle(getResources().getString(R.string.title_activity_event_attendees));
                    break;
                case LIKES:
                    getSupportActionBar().setTitle(getResources().getString(R.string.title_activity_like_list));
                    break;
                default:
                    break;
            }
        }

        // The dataset and adapter must exist before getData, whose callback appends to them;
        // mLoadLimit is set here for the superclass to use.
        mDataset = new ArrayList<>();
        mAdapter = new FollowersFollowingRecyclerAdapter(mDataset);
        mLoadLimit = LOAD_LIMIT;

        initViews();
        finishViewInit();
        getData();
    }

    private void initViews() {
        mRecyclerLayout = findViewById(R.id.followers_recycler_layout);
        //Set the no content text according to the list type
        if(mRecyclerLayout.getNoContentView() != null){
            NoContentView noContentView = mRecyclerLayout.getNoContentView();
            switch (mMembershipListType){
                case FOLLOWING:
                    noContentView.setTitle(getResources().getString(R.string.following_no_content_title));
                    noContentView.setMessage(getResources().getString(R.string.following_no_content_message));
                    break;
                case FOLLOWERS:
                    noContentView.setTitle(getResources().getString(R.string.followers_no_content_title));
                    noContentView.setMessage(getResources().getString(R.string.followers_no_content_message));
                    break;
                case ATTENDEES:
                    noContentView.setTitle(getResources().getString(R.string.attendees_no_content_title));
                    noContentView.setMessage(getResources().getString(R.string.attendees_no_content_message));
                    break;
                case LIKES:
                    noContentView.setTitle(getResources().getString(R.string.likes_no_content_title));
                    noContentView.setMessage(getResources().getString(R.string.likes_no_content_message));
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void finishViewInit(){
        super.finishViewInit();
    }

    @Override
    protected void getData(){
        // super.getData runs first, then the endpoint is chosen from the list type; this class
        // adds no paging cursor, so any paging values come from getBaseRequestParams.
        super.getData();
        Map<String, Object> requestParams = getBaseRequestParams();
        final String endpoint;
        switch (mMembershipListType){
            case FOLLOWING:
                endpoint = Endpoints.getFollowing(mContentId);
                break;
            case FOLLOWERS:
                endpoint = Endpoints.getFollowers(mContentId);
                break;
            case ATTENDEES:
                // Without a group the plain event attendee endpoint is used; with one, the
                // group-scoped endpoint takes both ids.
                if(mGroupId == -1) {
                    endpoint = Endpoints.getEventAttendees(mContentId);
                } else {
                    endpoint = Endpoints.getGroupEventAttendees(mGroupId, mContentId);
                }
                break;
            case LIKES:
                // The likes of a post, group-scoped when a group id was passed, as for attendees.
                if(mGroupId == -1) {
                    endpoint = Endpoints.getPostLikes(mContentId);
                } else {
                    endpoint = Endpoints.getGroupPostLikes(mGroupId, mContentId);
                }
                break;
            default:
                // Any other list type requests an empty endpoint.
                endpoint = "";
                break;
        }

        Request.get(this, endpoint, requestParams, new CustomHttpResponseHandler() {
            @Override
            protected void onSuccess(int statusCode, Headers headers, String response) {
                // The response is parsed into a DirectoryResponse whose data array holds the page
                // of members.
                DirectoryResponse directoryResponse = Dalrador.mGson.fromJson(response, DirectoryResponse.class);
                renderData(directoryResponse);
                if(mRecyclerLayout != null) {
                    mRecyclerLayout.hideLoader();
                }
            }

            @Override
            protected void onFailure(int statusCode, Headers headers, String errorResponse) {
                // Only the followers and following types pass a list-specific message to
                // onGetDataFailure; for other types this callback does nothing.
                if(mMembershipListType == MembershipActivityTypes.FOLLOWERS){
                    onGetDataFailure(endpoint, statusCode, errorResponse, getResources().getString(R.string.get_followers_error));
                }
                if(mMembershipListType == MembershipActivityTypes.FOLLOWING){
                    onGetDataFailure(endpoint, statusCode, errorResponse, getResources().getString(R.string.get_following_error));
                }
            }

            @Override
            protected void onFailureCompletion() {
                // Shared failure cleanup in the superclass.
                onGetDataFailureComplete();
            }
        });
    }

    /**
     * A non-empty page is appended and the adapter refreshed; an empty page tells the layout that
     * no further pages exist. The empty-state view is then chosen from the adapter's total count,
     * so an empty later page keeps earlier rows visible.
     */
    protected void renderData(DirectoryResponse directoryResponse){
        if(directoryResponse.data.length != 0) {
            Membership[] members = directoryResponse.data;
            Collections.addAll(mDataset, members);
            mAdapter.notifyDataSetChanged();
        } else {
            if(mRecyclerLayout != null) {
                mRecyclerLayout.setPaginationEnded(true);
            }
        }
        if(mAdapter.getItemCount() == 0){
            mRecyclerLayout.showNoContentView();
        } else {
            mRecyclerLayout.hideNoContentView();
        }
    }

    @Override
    public void onNextPage() {
        // Each next page is another getData call on the same endpoint.
        getData();
    }

    @Override
    public void refresh() {
        // The loader replaces the swipe spinner, the pagination-ended flag is cleared so paging
        // can resume, and the list is cleared before getData so the fresh first page is not
        // appended after stale rows.
        super.refresh();

        if(mRecyclerLayout != null) {
            mRecyclerLayout.showLoader();
            mRecyclerLayout.setPaginationEnded(false);
            mRecyclerLayout.getSwipeRefreshLayout().setRefreshing(false);
        }

        mDataset.clear();
        mAdapter.notifyDataSetChanged();
        getData();
    }
}
