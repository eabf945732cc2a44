/*
 * Shows a paged list of polls and keeps it current through local broadcasts. getData picks one of
 * three request forms: a member's polls, community polls, or community polls with
 * filter=aggregate. Three receivers are created and registered in onCreateView and unregistered in
 * onDestroy. Each receiver parses a Poll from the intent's "data" extra and then inserts it at the
 * top, replaces it by id, or removes it by id. handleBackButtonPressed either scrolls the list to
 * the top or, when already there, asks HomeActivity to close the app.
 */
package com.dalrador.androidnative.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalrador.androidnative.Dalrador;
import com.dalrador.androidnative.R;
import com.dalrador.androidnative.activities.HomeActivity;
import com.dalrador.androidnative.adapters.PollsListRecyclerAdapter;
import com.dalrador.androidnative.classes.Endpoints;
import com.dalrador.androidnative.layout.RecyclerLayout;
import com.dalrador.androidnative.models.content.Poll;
import com.dalrador.androidnative.models.responses.PollsResponse;
import com.dalrador.androidnative.request.CustomHttpResponseHandler;
import com.dalrador.androidnative.request.Request;
import com.dalrador.androidnative.views.FeedDividerItemDecoration;

import java.util.ArrayList;
import java.util.Map;

import okhttp3.Headers;

public class PollsFragment extends RecyclerDalradorFragment
{
    private static final int LOAD_LIMIT = 20;

    private ArrayList<Poll> mDataset;
    /**
     * -1 means no member is selected; any other value makes getData request that member's polls.
     */
    private int mMembershipId = -1;
    /**
     * Consulted only when mMembershipId is -1.
     */
    private boolean mIsCommunity = false;
    /**
     * The receivers are null until the first onCreateView that has a context, and that null check
     * stops them being registered twice.
     */
    private BroadcastReceiver mPollCreatedReceiver;
    private BroadcastReceiver mPollUpdatedReceiver;
    private BroadcastReceiver mPollDeletedReceiver;

    public static PollsFragment newInstance()
    {
        return new PollsFragment();
    }

    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState);

        mDataset = new ArrayList<>();
        // The adapter holds this same list, so changes from broadcasts and pages show up through
        // the notify calls.
        mAdapter = new PollsListRecyclerAdapter( mDataset );
        mLoadLimit = LOAD_LIMIT;
    }

    @Override
    public View onCreateView( @NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
    {
        View v = inflater.inflate(R.layout.fragment_polls, container, false);

        mRecyclerLayout = (RecyclerLayout) v.findViewById(R.id.polls_recycler_layout);

        // The divider decoration is added before the base view setup runs.
        initViews();
        finishViewInit();

        // Receivers are registered once, when a context is available. onDestroy unregisters them
        // under the same condition.
        if ( getContext() != null && mPollCreatedReceiver == null )
        {
            mPollCreatedReceiver = new BroadcastReceiver()
            {
                @Override
                public void onReceive( Context context, Intent intent )
                {
                    // The "data" extra carries the poll as JSON, parsed with the shared Gson
                    // instance.
                    Poll poll = Dalrador.mGson.fromJson(intent.getStringExtra("data"), Poll.class);
                    handlePollCreated( poll );
                }
            };
            mPollUpdatedReceiver = new BroadcastReceiver()
            {
                @Override
                public void onReceive( Context context, Intent intent )
                {
                    Poll poll = Dalrador.mGson.fromJson(intent.getStringExtra("data"), Poll.class);
                    handlePollUpdated( poll );
                }
            };
            mPollDeletedReceiver = new BroadcastReceiver()
            {
                @Override
                public void onReceive( Context context, Intent intent )
                {
                    Poll poll = Dalrador.mGson.fromJson(intent.getStringExtra("data"), Poll.class);
                    handlePollDeleted( poll.id );
                }
            };
            // Senders must use exactly these action strings for the list to update.
            LocalBroadcastManager.getInstance(getContext()).registerReceiver( mPollCreatedReceiver, new IntentFilter("com.dalrador.poll.created") );
            LocalBroadcastManager.getInstance(getContext()).registerReceiver( mPollUpdatedReceiver, new IntentFilter("com.dalrador.poll.updated") );
            LocalBroadcastManager.getInstance(getContext()).registerReceiver( mPollDeletedReceiver, new IntentFilter("com.dalrador.poll.deleted") );
        }

        return v;
    }

    @Override
    public void initialize()
    {
        // Only the first call to initialize triggers a fetch.
        if ( !mIsInitialized )
        {
            mIsInitialized = true;
            getData();
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Unregisters under the same context condition used when the receivers were registered.
        if ( getContext() != null )
        {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mPollCreatedReceiver);
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mPollUpdatedReceiver);
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mPollDeletedReceiver);
        }
    }

    private void initViews()
    {
        mRecyclerLayout.getRecyclerView().addItemDecoration( new FeedDividerItemDecoration(getContext(), LinearLayoutManager.VERTICAL) );
    }

    /**
     * Only delegates to the base implementation.
     */
    @Override
    protected void finishViewInit()
    {
        super.finishViewInit();
    }

    @Override
    protected void getData()
    {
        super.getData();

        Map<String, Object> params = getBaseRequestParams();
        String tmpEndpoint;
        // The membership id takes precedence. For example, id 7 requests member 7's polls even
        // when mIsCommunity is true.
        if ( mMembershipId != -1 )
        {
            tmpEndpoint = Endpoints.getMemberPolls( mMembershipId );
        }
        else if ( mIsCommunity )
        {
            tmpEndpoint = Endpoints.getCommunityPolls;
        }
        else
        {
            // Uses the same endpoint as the community branch, but adds filter=aggregate.
            tmpEndpoint = Endpoints.getCommunityPolls;
            params.put("filter", "aggregate");
        }
        // The final copy lets the anonymous handler use the endpoint in its failure report.
        final String endpoint = tmpEndpoint;
        Request.get(getContext(), endpoint, params, new CustomHttpResponseHandler()
        {
            @Override
            public void onSuccess( int statusCode, Headers headers, String text )
            {
                renderData( Dalrador.mGson.fromJson(text, PollsResponse.class) );
            }

            @Override
            public void onFailure( int statusCode, Headers headers, String text )
            {
                if (getContext() != null)
                {
                    onGetDataFailure(endpoint, statusCode, text, getResources().getString(R.string.get_polls_error));
                }
            }

            @Override
            protected void onFailureCompletion()
            {
                onGetDataFailureComplete();
            }
        });
    }

    private void renderData( PollsResponse res )
    {
        // When the list is empty or missing, nothing is appended, but finishRenderData still runs.
        if ( res.data != null && res.data.size() != 0 )
        {
            mDataset.addAll( res.data );
            mAdapter.notifyDataSetChanged();
        }

        finishRenderData( res );
    }

    @Override
    public void onNextPage()
    {
        getData();
    }

    @Override
    public void refresh()
    {
        mRecyclerLayout.showLoader();

        // Only reload from scratch when no load is already in progress
        if ( !mRecyclerLayout.isLoadingData() )
        {
            super.refresh();
            mDataset.clear();
            mAdapter.notifyDataSetChanged();
            getData();
        }
        else
        {
            // Wait 100 milliseconds and try again...
            Handler handler = new Handler();
            handler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    refresh();
                }
            }, 100);
        }
    }

    private void handlePollCreated( Poll poll )
    {
        // A new poll goes to position 0, and only that insertion is notified instead of the whole
        // set changing.
        mDataset.add( 0, poll );
        mAdapter.notifyItemInserted( 0 );
    }

    private void handlePollDeleted( int pollId )
    {
        // Removes only the first poll with a matching id. The loop breaks right after the removal,
        // so iteration does not continue over the changed list.
        for ( Poll poll : mDataset )
        {
            if ( poll.id == pollId )
            {
                int index = mDataset.indexOf( poll );
                mDataset.remove( index );
                mAdapter.notifyItemRemoved( index );
                break;
            }
        }
    }

    private void handlePollUpdated( Poll poll )
    {
        for ( Poll tmpPoll : mDataset )
        {
            if ( tmpPoll.id == poll.id )
            {
                int index = mDataset.indexOf( tmpPoll );
                // The stored poll is replaced by the received object, not merged with it; an id
                // that is not in the list is ignored.
                mDataset.set(index, poll);
                mAdapter.notifyItemChanged( index );
                break;
            }
        }
    }

    /**
     * Sets the action flag on the matching poll in place, then notifies that row so its loading
     * state redraws.
     */
    private void showLoadingOnPoll( int pollId, boolean isPerformingAction )
    {
        for ( Poll poll : mDataset )
        {
            if ( poll.id == pollId )
            {
                int index = mDataset.indexOf( poll );
                poll.isPerformingContentOptionsAction = isPerformingAction;
                mDataset.set(index, poll);
                mAdapter.notifyItemChanged( index );
                break;
            }
        }
    }

    public void handleBackButtonPressed()
    {
        // At the top, the back press is passed to HomeActivity with the close-app flag set.
        // Otherwise the list scrolls up and the press is used up. If the host activity is not a
        // HomeActivity, nothing happens.
        if ( mRecyclerLayout.getRecyclerView().computeVerticalScrollOffset() <= 0 )
        {
            if ( getActivity() != null && getActivity() instanceof HomeActivity )
            {
                ((HomeActivity)getActivity()).setShouldCloseAppOnBackPressed(true);
                ((HomeActivity)getActivity()).onBackPressed();
            }
        }
        else
        {
            mRecyclerLayout.getRecyclerView().smoothScrollToPosition( 0 );
        }
    }

    /**
     * Must be set before the first fetch for the member endpoint to be used.
     */
    public void setMembershipId( int id )
    {
        mMembershipId = id;
    }

    public void setIsCommunity( boolean isCommunity )
    {
        mIsCommunity = isCommunity;
    }

    @Override
    public int getTitle()
    {
        // This string resource is used as the fragment's title.
        return R.string.title_activity_polls;
    }
}
