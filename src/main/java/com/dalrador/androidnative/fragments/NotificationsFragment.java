/*
 * Shows a paged list of notifications fetched from the server, for either the whole account or one
 * group. onCreate creates a single list that the adapter also holds, and every later change
 * mutates that list in place. initialize starts the first fetch once, and onNextPage fetches
 * further pages. renderData appends each page and, on page one only, posts a request marking all
 * notifications read. refresh clears the list and reloads, retrying every 100 ms while a load is
 * still running. The options menu offers notification settings, hidden for anonymous users.
 */
package com.dalrador.androidnative.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.dalrador.androidnative.classes.Endpoints;
import com.dalrador.androidnative.Dalrador;
import com.dalrador.androidnative.R;
import com.dalrador.androidnative.activities.NotificationSettingsActivity;
import com.dalrador.androidnative.adapters.NotificationsListRecyclerAdapter;
import com.dalrador.androidnative.layout.RecyclerLayout;
import com.dalrador.androidnative.models.Group;
import com.dalrador.androidnative.models.content.notifications.Notification;
import com.dalrador.androidnative.models.responses.NotificationsResponse;
import com.dalrador.androidnative.request.CustomHttpResponseHandler;
import com.dalrador.androidnative.request.Request;
import com.dalrador.androidnative.util.DLog;
import com.dalrador.androidnative.util.RavenUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Headers;

public class NotificationsFragment extends RecyclerDalradorFragment
{
    /**
     * Page size, copied into the inherited mLoadLimit in onCreate.
     */
    private static final int LOAD_LIMIT = 20;
    /**
     * The adapter holds this same list, so it is mutated in place and never reassigned.
     */
    private ArrayList<Notification> mDataset;
    /**
     * When set through setGroup before the first fetch, requests go to the group notifications
     * endpoint instead of the general one.
     */
    private Group mGroup;

    public static NotificationsFragment newInstance()
    {
        return new NotificationsFragment();
    }

    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        super.onCreate(savedInstanceState);

        // Needed so that onCreateOptionsMenu and onPrepareOptionsMenu are called for this
        // fragment.
        setHasOptionsMenu(true);

        mDataset = new ArrayList<>();
        mAdapter = new NotificationsListRecyclerAdapter( mDataset );
        mLoadLimit = LOAD_LIMIT;
    }

    @Override
    public void initialize()
    {
        // The flag guards against repeated calls, so only the first call to initialize starts a
        // fetch.
        if ( !mIsInitialized )
        {
            mIsInitialized = true;
            getData();
        }
    }

    @Override
    public View onCreateView( @NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
    {
        View v = inflater.inflate(R.layout.fragment_notifications, container, false);

        mRecyclerLayout = (RecyclerLayout) v.findViewById(R.id.notifications_recycler_layout);

        finishViewInit();
        return v;
    }

    @Override
    protected void getData()
    {
        // The base getData runs first, before the base request parameters are read.
        super.getData();

        Map<String, Object> params = getBaseRequestParams();
        // The group endpoint resource is a format template, filled in with the group's id through
        // String.format.
        final String endpoint = mGroup != null ? String.format(getResources().getString(R.string.get_group_notifications), mGroup.id) : getResources().getString(R.string.get_notifications);
        Request.get(getContext(), endpoint, params, new CustomHttpResponseHandler()
        {            
            @Override
            public void onSuccess( int statusCode, Headers headers, String text )
            {
                renderData( Dalrador.mGson.fromJson(text, NotificationsResponse.class) );
            }
            
            @Override
            public void onFailure( int statusCode, Headers headers, String text )
            {
                // The response can arrive after the fragment has detached. getResources would then
                // throw, so the error message is only built while a context exists.
                if (getContext() != null)
                {
                    onGetDataFailure(endpoint, statusCode, text, getResources().getString(R.string.get_notifications_error));
                }
            }

            @Override
            protected void onFailureCompletion()
            {
                // This runs whether or not the failure was reported above, so the base failure
                // handling always completes.
                onGetDataFailureComplete();
            }
        });
    }

    protected void renderData( NotificationsResponse res )
    {
        // A null or empty response adds nothing, but finishRenderData is still called below.
        if ( res != null && res.data != null && res.data.length != 0 )
        {
            int len = res.data.length;
            for ( int i = 0; i < len; i++ )
            {
                // Null entries are skipped. For example, a page of 20 with 2 nulls adds 18
                // notifications.
                if ( res.data[i] != null ) mDataset.add( res.data[i] );
            }
            mAdapter.notifyDataSetChanged();

            // Notifications are marked as read only when the first page loads
            if ( mCurrentPage == 1 )
            {
                markNotificationsAsRead();
            }
        }

        // Called on every path, including empty responses.
        finishRenderData(res);
    }

    /**
     * Sends a POST with since=all, asking the server to mark every notification read, not just the
     * loaded ones.
     */
    private void markNotificationsAsRead()
    {
        // Returns early when detached, because Request.post needs a context.
        if ( getContext() == null ) return;
        HashMap<String, Object> params = new HashMap<>();
        params.put("since", "all");
        final String endpoint = Endpoints.clearMembershipNotifications;
        Request.post(getContext(), endpoint, params, new CustomHttpResponseHandler() {
            // Nothing needs updating on success; the list already shows what was loaded.
            @Override
            protected void onSuccess( int statusCode, Headers headers, String text )
            {
            }

            @Override
            protected void onFailure( int statusCode, Headers headers, String text )
            {
                // The failure is logged and reported with the server's response body attached as
                // the "server_error" extra.
                DLog.e("There was an error marking the notifications as read");
                DLog.e(text);
                HashMap<String, String> extras = new HashMap<>();
                extras.put("server_error", text);
                RavenUtils.reportError(new Exception("There was an error marking the notifications as read"), extras);
            }

            @Override
            protected void onFailureCompletion() {}
        });
    }

    @Override
    public void onCreateOptionsMenu( Menu menu, MenuInflater inflater )
    {
        inflater.inflate(R.menu.menu_notifications_fragment, menu);
    }

    @Override
    public void onPrepareOptionsMenu( Menu menu )
    {
        // Don't show notification settings option to an anonymous user
        if ( Dalrador.isUserAnonymous() )
        {
            // Only hides the item; it stays in the menu for other users.
            menu.findItem(R.id.action_open_notification_settings).setVisible(false);
        }

        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected( @Nullable MenuItem item )
    {
        // The item can be null, so it is checked first. The call is always passed on to super,
        // whose result is returned.
        if ( item != null && item.getItemId() == R.id.action_open_notification_settings )
        {
            openNotificationSettings();
        }
        return super.onOptionsItemSelected(item);
    }

    private void openNotificationSettings()
    {
        startActivity(NotificationSettingsActivity.newIntent(getContext()));
    }

    @Override
    public void onNextPage()
    {
        getData();
    }

    @Override
    public void refresh()
    {
        // The loader is shown on every attempt, including each delayed retry.
        mRecyclerLayout.showLoader();

        // Only reload from scratch when no load is already in progress
        if ( !mRecyclerLayout.isLoadingData() )
        {
            // Clearing and notifying before the fetch makes the first page of the reload start
            // from an empty list.
            super.refresh();
            mDataset.clear();
            mAdapter.notifyDataSetChanged();
            getData();
        }
        else
        {
            // Wait 100 milliseconds and try again...
            Handler handler = new Handler();
            // new Handler() binds to the calling thread's looper, so the retry runs on the same
            // thread. It repeats every 100 ms until no load is in progress.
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

    public boolean isScrolledToTop()
    {
        // An offset of zero or less means the list is at its top.
        return mRecyclerLayout.getRecyclerView().computeVerticalScrollOffset() <= 0;
    }

    public void scrollToTop()
    {
        mRecyclerLayout.getRecyclerView().smoothScrollToPosition(0);
    }

    public void setGroup( Group group )
    {
        // Takes effect on the next getData; it does not reload by itself.
        mGroup = group;
    }

    @Override
    public int getTitle()
    {
        return R.string.home_tab_notifications;
    }
}
