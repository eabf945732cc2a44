/*
 * Shows a paged list of events, for the whole community or for one group set through setGroup,
 * filtered by a Filter the user picks. initialize checks the membership's community for the events
 * feature and either shows a disabled message or calls getData, whose response handler appends
 * each page to mDataset through renderData; onNextPage and refresh reuse getData. Four local
 * broadcast receivers, registered in onCreate and removed in onDestroy, keep the list in step with
 * event updates, deletions and filter choices made in FilterSelectActivity, each parsing the JSON
 * in the "data" extra with Gson. setGroup and disableFilterView must be called before initialize
 * to affect the first load.
 */
package com.dalrador.androidnative.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalrador.androidnative.Dalrador;
import com.dalrador.androidnative.R;
import com.dalrador.androidnative.activities.FilterSelectActivity;
import com.dalrador.androidnative.activities.HomeActivity;
import com.dalrador.androidnative.adapters.EventsListRecyclerAdapter;
import com.dalrador.androidnative.enums.FeatureTypes;
import com.dalrador.androidnative.enums.FilterSelectTypes;
import com.dalrador.androidnative.models.DalradorMembership;
import com.dalrador.androidnative.models.Filter;
import com.dalrador.androidnative.models.Group;
import com.dalrador.androidnative.models.content.Event;
import com.dalrador.androidnative.models.responses.EventsResponse;
import com.dalrador.androidnative.request.CustomHttpResponseHandler;
import com.dalrador.androidnative.request.Request;
import com.dalrador.androidnative.util.FilterUtils;
import com.dalrador.androidnative.views.FeedDividerItemDecoration;
import com.dalrador.androidnative.views.FilterSelectView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;
import java.util.Objects;

import okhttp3.Headers;

public class EventsFragment extends RecyclerDalradorFragment
{
    /**
     * Page size handed to the base class as mLoadLimit in onCreate.
     */
    private static final int LOAD_LIMIT = 20;

    /** Group object this fragment needs to get data for */
    private Group mGroup;

    /** Data set of events to be rendered */
    private ArrayList<Event> mDataset;

    /** Aids in filtering the dataset */
    private FilterSelectView mFilterSelectView;

    /** What data filter is being used currently */
    @Nullable
    private Filter mCurrentFilter;

    /**
     * Set by disableFilterView and read only in initialize, where it hides the picker and swaps in
     * the all-events filter.
     */
    private boolean mIsFilterViewDisabled = false;

    /**
     * The four receivers are created and registered together in onCreate and stay null if no
     * context was available then, which onDestroy checks before unregistering.
     */
    private BroadcastReceiver mEventCreatedReceiver;
    private BroadcastReceiver mEventUpdateReceiver;
    private BroadcastReceiver mEventDeletedReceiver;
    private BroadcastReceiver mEventFilterSelectedReceiver;

    public static EventsFragment newInstance()
    {
        return new EventsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        mDataset = new ArrayList<>();
        // mDataset is handed to the adapter here and afterwards only changed in place followed by
        // a notify call, never replaced.
        mAdapter = new EventsListRecyclerAdapter(mDataset);

        if (getContext() != null)
        {
            // Without a context the filter stays null, and getData then sends no filter parameter.
            mCurrentFilter = FilterUtils.getDefaultEventFilter(getContext());
        }
        mLoadLimit = LOAD_LIMIT;

        if (getContext() != null)
        {
            mEventCreatedReceiver = new BroadcastReceiver()
            {
                @Override
                public void onReceive(Context context, Intent intent)
                {
                    // Each broadcast carries the event as JSON under the "data" extra.
                    String eventStr = intent.getStringExtra("data");
                    Event event = Dalrador.mGson.fromJson(eventStr, Event.class);
                    handleEventCreated(event);
                }
            };
            LocalBroadcastManager.getInstance(getContext()).registerReceiver(
                    mEventCreatedReceiver, new IntentFilter("com.dalrador.event.created"));

            mEventUpdateReceiver = new BroadcastReceiver()
            {
                @Override
                public void onReceive(Context context, Intent intent)
                {
                    String eventStr = intent.getStringExtra("data");
                    Event event = Dalrador.mGson.fromJson(eventStr, Event.class);
                    handleEventUpdated(event);
                }
            };
            LocalBroadcastManager.getInstance(getContext()).registerReceiver(
                    mEventUpdateReceiver, new IntentFilter("com.dalrador.event.updated"));

            mEventDeletedReceiver = new BroadcastReceiver()
            {
                @Override
                public void onReceive(Context context, Intent intent)
                {
                    String eventStr = intent.getStringExtra("data");
                    Event event = Dalrador.mGson.fromJson(eventStr, Event.class);
                    // Only the id of the parsed event is used to find the row to remove.
                    handleEventDeleted(event.id);
                }
            };
            LocalBroadcastManager.getInstance(getContext()).registerReceiver(
                    mEventDeletedReceiver, new IntentFilter("com.dalrador.event.deleted"));

            mEventFilterSelectedReceiver = new BroadcastReceiver()
            {
                @Override
                public void onReceive(Context context, Intent intent)
                {
                    String filterStr = intent.getStringExtra("data");
                    // A new Filter object is parsed on every broadcast, so the identity check in
                    // handleEventFilterSelected treats it as a change.
                    Filter filter = Dalrador.mGson.fromJson(filterStr, Filter.class);
                    handleEventFilterSelected(filter);
                }
            };
            LocalBroadcastManager.getInstance(getContext()).registerReceiver(
                    mEventFilterSelectedReceiver, new IntentFilter("com.dalrador.event.filter.selected"));
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_events, container, false);

        mRecyclerLayout = view.findViewById(R.id.events_recycler_layout);
        if (getContext() != null)
        {
            mRecyclerLayout.getRecyclerView().addItemDecoration(
                    new FeedDividerItemDecoration(getContext(), LinearLayoutManager.VERTICAL));
        }

        mFilterSelectView = view.findViewById(R.id.events_filter_select_view);
        // mCurrentFilter is null when onCreate had no context; the picker then keeps the text from
        // its layout.
        if (mCurrentFilter != null)
        {
            mFilterSelectView.setText(mCurrentFilter.displayName);
        }
        mFilterSelectView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (getActivity() != null)
                {
                    // The choice comes back through the "com.dalrador.event.filter.selected"
                    // broadcast, not through an activity result.
                    getActivity().startActivity(FilterSelectActivity.newIntent(getActivity(), mCurrentFilter, FilterSelectTypes.EVENTS));
                }
            }
        });

        finishViewInit();
        return view;
    }

    @Override
    public int getTitle()
    {
        return R.string.title_activity_events;
    }

    @Override
    public void initialize()
    {
        if (mIsInitialized)
        {
            return;
        }
        mIsInitialized = true;

        DalradorMembership dalradorMembership = Dalrador.getMembership();
        // The feature counts as disabled when there is no membership or no community, as well as
        // when the community lacks FeatureTypes.EVENTS.
        boolean isFeatureEnabled = dalradorMembership != null &&
                dalradorMembership.community != null && dalradorMembership.community.hasFeature(FeatureTypes.EVENTS);
        if (!isFeatureEnabled)
        {
            setFeatureEnabled(false);
            // requireNonNull makes a missing no-content view fail here with a NullPointerException
            // instead of later.
            Objects.requireNonNull(mRecyclerLayout.getNoContentView())
                .setData(
                        getString(R.string.events_feature_disabled_title),
                        getString(R.string.events_feature_disabled_message),
                        null);

            mFilterSelectView.setVisibility(View.GONE);
        }
        else
        {
            if (mIsFilterViewDisabled)
            {
                mFilterSelectView.setVisibility(View.GONE);
                // Replaces the default filter chosen in onCreate, so the list shown without a
                // picker loads all events.
                mCurrentFilter = FilterUtils.getAllEventsFilter(getContext());
            }
            getData();
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        if (getContext() != null)
        {
            // Each receiver is unregistered through the same LocalBroadcastManager it was
            // registered with.
            if (mEventCreatedReceiver != null)
            {
                LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mEventCreatedReceiver);
            }
            if (mEventUpdateReceiver != null)
            {
                LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mEventUpdateReceiver);
            }
            if (mEventDeletedReceiver != null)
            {
                LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mEventDeletedReceiver);
            }
            if (mEventFilterSelectedReceiver != null)
            {
                LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mEventFilterSelectedReceiver);
            }
        }
    }

    @Override
    protected void getData()
    {
        super.getData();
        Map<String, Object> params = getBaseRequestParams();
        // The filter's queryValue is added under "filter" only when a filter is set; otherwise
        // only the base parameters go out.
        if (mCurrentFilter != null)
        {
            params.put("filter", mCurrentFilter.queryValue);
        }

        String url;
        // A set group switches to the group events URL formatted with the group's id; otherwise
        // the community-wide events URL is used.
        if (mGroup != null)
        {
            url = String.format(getResources().getString(R.string.get_group_events), mGroup.id);
        }
        else
        {
            url = getResources().getString(R.string.get_events);
        }

        // Final copy so the anonymous handler can report which endpoint failed.
        final String endpoint = url;
        Request.get(
                getContext(),
                url,
                params,
                new CustomHttpResponseHandler()
                {
                    @Override
                    public void onSuccess(int statusCode, Headers headers, String response)
                    {
                        renderData(Dalrador.mGson.fromJson(response, EventsResponse.class));
                    }

                    @Override
                    public void onFailure(int statusCode, Headers headers, String response)
                    {
                        // Reporting needs resources from an attached fragment, so a failure that
                        // arrives with no context is not reported, while onFailureCompletion still
                        // runs.
                        if (getContext() != null)
                        {
                            onGetDataFailure(endpoint, statusCode, response, getResources().getString(R.string.get_events_error));
                        }
                    }

                    @Override
                    protected void onFailureCompletion()
                    {
                        onGetDataFailureComplete();
                    }
                }
        );
    }

    protected void renderData(EventsResponse response)
    {
        // Pages are appended to what is already shown; refresh clears the list before fetching the
        // first page. A null or empty page leaves the list untouched.
        if (response.data != null && response.data.length != 0)
        {
            Collections.addAll(mDataset, response.data);
            mAdapter.notifyDataSetChanged();
        }

        // finishRenderData runs for every response, including an empty one.
        finishRenderData(response);
    }

    @Override
    public void onNextPage()
    {
        getData();
    }

    @Override
    public void refresh()
    {
        // The loader shows at once; while a load is still running the refresh retries every 100 ms
        // until it ends, so the list is not cleared under a page still arriving.
        mRecyclerLayout.showLoader();
        if (mRecyclerLayout.isLoadingData())
        {
            // Re-try the refresh in 100 ms
            new Handler().postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    refresh();
                }
            }, 100);
        }
        else
        {
            super.refresh();
            // Clearing and notifying before getData leaves an empty list while the first page
            // loads.
            mDataset.clear();
            mAdapter.notifyDataSetChanged();
            getData();
        }
    }

    public void handleBackButtonPressed()
    {
        // An offset of 0 or less means the list is already at the top.
        if (mRecyclerLayout.getRecyclerView().computeVerticalScrollOffset() <= 0)
        {
            // Let the Home Activity handle the back button press
            if (getActivity() != null && getActivity() instanceof HomeActivity)
            {
                ((HomeActivity) getActivity()).setShouldCloseAppOnBackPressed(true);
                ((HomeActivity) getActivity()).onBackPressed();
            }
        }
        else
        {
            // Away from the top, a press only scrolls back up; a second press at the top goes to
            // the activity.
            mRecyclerLayout.getRecyclerView().smoothScrollToPosition(0);
        }
    }

    public void setGroup(Group group)
    {
        // getData reads this on every request, so it must be set before initialize for the first
        // page to use the group URL.
        mGroup = group;
    }

    public void disableFilterView()
    {
        mIsFilterViewDisabled = true;
    }

    private void handleEventCreated(Event event)
    {
    }

    private void handleEventUpdated(Event event)
    {
        // Replaces the first event with the same id and refreshes just that row; events not in the
        // list are ignored.
        for (int i = 0, length = mDataset.size(); i < length; i++)
        {
           Event element = mDataset.get(i);
           if (element.id == event.id)
           {
              mDataset.set(i, event);
              mAdapter.notifyItemChanged(i);
              break;
           }
        }
    }

    private void handleEventDeleted(int eventId)
    {
        // The break right after removing keeps the loop from reading past the shortened list; when
        // the removal empties it, the no-content view is shown.
        for (int i = 0, length = mDataset.size(); i < length; i++)
        {
            Event element = mDataset.get(i);
            if (element.id == eventId)
            {
                mDataset.remove(i);
                mAdapter.notifyItemRemoved(i);
                if (mAdapter.getItemCount() == 0)
                {
                    mRecyclerLayout.showNoContentView();
                }
                break;
            }
        }
    }

    private void handleEventFilterSelected(Filter filter)
    {
        // Compares object identity, not content; a change stores the filter, updates the picker
        // label and reloads from the first page through refresh.
        if (mCurrentFilter != filter)
        {
            mCurrentFilter = filter;
            mFilterSelectView.setText(filter.displayName);
            refresh();
        }
    }
}
