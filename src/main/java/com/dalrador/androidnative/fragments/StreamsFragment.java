/*
 * Lists live streams in a paged recycler list and lets permitted users start a broadcast. The
 * is_community argument and setGroup decide which endpoint getData calls: community, one group, or
 * the default list. Local broadcasts keep the loaded list in step as streams are created, updated
 * or deleted elsewhere. Starting a broadcast runs a chain through the callback methods: camera
 * permission, then microphone permission, then a camera status check, and finally the broadcast
 * screen opens. mIsAwaitingDeviceCheckResult gates every step, so only a chain started from the
 * fab or the no-content button moves on. Each final result, success or error, clears that flag.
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalrador.androidnative.classes.Endpoints;
import com.dalrador.androidnative.Dalrador;
import com.dalrador.androidnative.R;
import com.dalrador.androidnative.activities.HomeActivity;
import com.dalrador.androidnative.activities.StreamBroadcastActivity;
import com.dalrador.androidnative.adapters.StreamsListRecyclerAdapter;
import com.dalrador.androidnative.enums.FeatureTypes;
import com.dalrador.androidnative.interfaces.Callbacks;
import com.dalrador.androidnative.interfaces.NoContentActionButtonListener;
import com.dalrador.androidnative.layout.RecyclerLayout;
import com.dalrador.androidnative.models.DalradorMembership;
import com.dalrador.androidnative.models.Group;
import com.dalrador.androidnative.models.content.media.Stream;
import com.dalrador.androidnative.models.responses.StreamsResponse;
import com.dalrador.androidnative.request.CustomHttpResponseHandler;
import com.dalrador.androidnative.request.Request;
import com.dalrador.androidnative.util.CameraUtils;
import com.dalrador.androidnative.util.DevicePermissionUtils;
import com.dalrador.androidnative.util.PermissionUtils;
import com.github.clans.fab.FloatingActionButton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;
import java.util.Objects;

import okhttp3.Headers;

/**
 * Generates views for streams and deals with user callbacks
 */
public class StreamsFragment extends RecyclerDalradorFragment implements Callbacks.DevicePermissionUtils, Callbacks.CameraUtils {

    private static final int LOAD_LIMIT = 20;
    /**
     * Argument key written by newInstance(boolean) and read in onCreateView.
     */
    private static final String KEY_IS_COMMUNITY = "is_community";
    /**
     * Loaded streams in display order. The adapter shares this list, and created streams are
     * inserted at index 0.
     */
    private ArrayList<Stream> mDataset;
    private int mPreviousVisibleItem;
    /**
     * When set and not in community mode, streams are fetched for this group, and it is passed to
     * the permission check for the fab.
     */
    @Nullable
    private Group mGroup;
    private FloatingActionButton mFab;
    /**
     * Each receiver is created once and removed in onDestroy.
     */
    private BroadcastReceiver mStreamCreatedReceiver;
    private BroadcastReceiver mStreamUpdatedReceiver;
    private BroadcastReceiver mStreamDeletedReceiver;
    /**
     * True from a fab or no-content button tap until the permission and camera chain reaches a
     * final result.
     */
    private boolean mIsAwaitingDeviceCheckResult = false;
    private DevicePermissionUtils mDevicePermissionUtils;
    private CameraUtils mCameraUtils;
    /**
     * Boxed flag, false unless the argument says otherwise; getData unboxes it to choose the
     * endpoint.
     */
    private Boolean mIsCommunity = false;

    /**
     * Creates new instance of this fragment
     *
     * @return new {@link StreamsFragment}
     */
    public static StreamsFragment newInstance() {
        // Without arguments the fragment shows the default stream list, or the group's list if
        // setGroup is called.
        StreamsFragment fragment = new StreamsFragment();
        return fragment;
    }

    /**
     * Creates new instance of this fragment
     *
     * @param isCommunity shows all streams in the community
     * @return new {@link StreamsFragment}
     */
    public static StreamsFragment newInstance(boolean isCommunity) {
        StreamsFragment fragment = new StreamsFragment();

        Bundle args = new Bundle();
        args.putBoolean(KEY_IS_COMMUNITY, isCommunity);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate: ");
        mDataset = new ArrayList<>();
        mAdapter = new StreamsListRecyclerAdapter(mDataset);
        mLoadLimit = LOAD_LIMIT;
        // Enables the options menu and tells the base fragment that this screen has a floating
        // action menu, returned by getFloatingActionMenu.
        setHasOptionsMenu(true);
        setHasFloatingActionMenu(true);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView: ");
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_streams, container, false);

        // Arguments are read here rather than in onCreate, so a fragment with no arguments keeps
        // mIsCommunity false.
        Bundle args = getArguments();
        if (args != null) {
            mIsCommunity = args.getBoolean(KEY_IS_COMMUNITY);
        }

        mRecyclerLayout = (RecyclerLayout) v.findViewById(R.id.streams_recycler_layout);
        mRecyclerLayout.setNoContentActionButtonListener(new NoContentActionButtonListener() {
            @Override
            public void onButtonClicked() {
                // The no-content button starts the same permission chain as the fab.
                mIsAwaitingDeviceCheckResult = true;
                mDevicePermissionUtils.checkCameraPermissions();
            }
        });
        mFab = (FloatingActionButton) v.findViewById(R.id.streams_fab);
        mFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mIsAwaitingDeviceCheckResult = true;
                mDevicePermissionUtils.checkCameraPermissions();
            }
        });

        // The fab shows only when stream creation is allowed for mGroup and the user is not acting
        // as a page. In that case it is also tied to list scrolling.
        if (PermissionUtils.canCreateStream(mGroup) && !Dalrador.isUsingAsPage()) {
            mRecyclerLayout.coordinateScrollingWithFab(mFab);
            mFab.setVisibility(View.VISIBLE);
        } else {
            mFab.setVisibility(View.GONE);
        }

        finishViewInit();

        if (getContext() != null && mStreamCreatedReceiver == null) {
            // Receivers are registered with the first view and unregistered in onDestroy.
            mStreamCreatedReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Each broadcast carries the stream as JSON in its data extra, parsed with the
                    // shared Gson instance.
                    String data = intent.getStringExtra("data");
                    Stream newStream = Dalrador.mGson.fromJson(data, Stream.class);
                    handleStreamCreated(newStream);
                }
            };
            LocalBroadcastManager.getInstance(getContext()).registerReceiver(mStreamCreatedReceiver, new IntentFilter("com.dalrador.stream.created"));

            mStreamUpdatedReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String data = intent.getStringExtra("data");
                    Stream updatedStream = Dalrador.mGson.fromJson(data, Stream.class);
                    handleStreamUpdated(updatedStream);
                }
            };
            LocalBroadcastManager.getInstance(getContext()).registerReceiver(mStreamUpdatedReceiver, new IntentFilter("com.dalrador.stream.updated"));

            mStreamDeletedReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String data = intent.getStringExtra("data");
                    Stream deletedStream = Dalrador.mGson.fromJson(data, Stream.class);
                    // A deletion needs only the parsed stream's id to find the row to drop.
                    handleStreamDeleted(deletedStream.id);
                }
            };
            LocalBroadcastManager.getInstance(getContext()).registerReceiver(mStreamDeletedReceiver, new IntentFilter("com.dalrador.stream.deleted"));
        }

        return v;
    }

    @Override
    protected void finishViewInit() {
        super.finishViewInit();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (getContext() != null) {
            // Each receiver is unregistered only if it was created, which requires a context when
            // the view was first made.
            if (mStreamCreatedReceiver != null) {
                LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mStreamCreatedReceiver);
            }

            if (mStreamUpdatedReceiver != null) {
                LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mStreamUpdatedReceiver);
            }

            if (mStreamDeletedReceiver != null) {
                LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mStreamDeletedReceiver);
            }
        }
    }

    @Override
    protected void getData() {
        super.getData();

        Map<String, Object> params = getBaseRequestParams();

        // Community mode takes precedence over a group, and a group over the default list. For
        // example, with mIsCommunity true and a group set, the community endpoint is still used.
        // The group endpoint is a format string filled with the group's id.
        final String endpoint;
        if (mIsCommunity) {
            endpoint = Endpoints.getCommunityStreams;
        } else if (mGroup != null) {
            endpoint = String.format(getResources().getString(R.string.get_group_streams), mGroup.id);
        } else {
            endpoint = getResources().getString(R.string.get_streams);
        }

        Request.get(getContext(), endpoint, params, new CustomHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Headers headers, String responseString) {
                StreamsResponse response = Dalrador.mGson.fromJson(responseString, StreamsResponse.class);
                renderData(response);
            }

            @Override
            public void onFailure(int statusCode, Headers headers, String responseString) {
                // The failure handler reads resources, so it reports only while a context is
                // attached; onFailureCompletion still runs onGetDataFailureComplete.
                if (getContext() != null) {
                    onGetDataFailure(endpoint, statusCode, responseString, getResources().getString(R.string.get_streams_error));
                }
            }

            @Override
            protected void onFailureCompletion() {
                onGetDataFailureComplete();
            }
        });
    }

    /**
     * Display the stream items
     *
     * @param response an object containing the stream items and the current page
     */
    protected void renderData(StreamsResponse response) {
        // A null or empty page appends nothing, but finishRenderData still receives the response.
        if (response.data != null && response.data.length != 0) {
            Collections.addAll(mDataset, response.data);
            mAdapter.notifyDataSetChanged();
        }

        finishRenderData(response);
    }

    private void openStreamBroadcastActivity() {
        Intent intent = StreamBroadcastActivity.newIntent(getContext());
        startActivity(intent);
    }

    @Override
    public View getFloatingActionMenu() {
        return mFab;
    }

    @Override
    public void initialize() {
        mIsInitialized = true;
        // The permission and camera helpers are created here, so the fab chain depends on
        // initialize having run.
        mDevicePermissionUtils = new DevicePermissionUtils(getContext(), getActivity());
        mCameraUtils = new CameraUtils(getContext(), getActivity());
        DalradorMembership membership = Dalrador.getMembership();

        // With no membership, no community, or a community without the streams feature, the list
        // is disabled and shows an explanation instead of fetching.
        if (membership == null || membership.community == null || !membership.community.hasFeature(FeatureTypes.STREAMS)) {
            setFeatureEnabled(false);
            Objects.requireNonNull(mRecyclerLayout.getNoContentView()).setData(getString(R.string.streams_feature_disabled_title),
                    getString(R.string.streams_feature_disabled_message), null);
        } else {
            getData();
        }
    }

    @Override
    public void onNextPage() {
        getData();
    }

    @Override
    public void refresh() {
        // If the base class is still loading, this retries every 100 ms on the main thread until
        // loading ends, then clears the list and fetches from the first page.
        mRecyclerLayout.showLoader();

        if (!mRecyclerLayout.isLoadingData()) {
            super.refresh();

            mDataset.clear();
            mAdapter.notifyDataSetChanged();
            getData();
        } else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    refresh();
                }
            }, 100);
        }
    }

    @Override
    public int getTitle() {
        return R.string.title_activity_streams;
    }

    /**
     * New streams go to the top, and only that single insertion is announced to the adapter.
     */
    private void handleStreamCreated(Stream newStream) {
        mDataset.add(0, newStream);
        mAdapter.notifyItemInserted(0);
    }

    private void handleStreamUpdated(Stream updatedStream) {

        // Replaces the first stream whose id matches and redraws only that row; an id that is not
        // loaded is ignored.
        int size = mDataset.size();
        for (int i = 0; i < size; i++) {
            Stream currentStream = mDataset.get(i);

            if (currentStream.id == updatedStream.id) {
                mDataset.set(i, updatedStream);
                mAdapter.notifyItemChanged(i);
                break;
            }
        }
    }

    /**
     * Removes the first stream with this id. The loop breaks right after removing it, so the size
     * read before the loop is never used against the shorter list.
     */
    private void handleStreamDeleted(int id) {
        int size = mDataset.size();
        for (int i = 0; i < size; i++) {
            Stream currentStream = mDataset.get(i);

            if (currentStream.id == id) {
                mDataset.remove(i);
                mAdapter.notifyItemRemoved(i);
                break;
            }
        }
    }

    /**
     * Back from the top of the list hands control to the HomeActivity and flags it to close the
     * app. Back from further down scrolls smoothly to the top instead.
     */
    public void handleBackButtonPressed() {
        if (mRecyclerLayout.getRecyclerView().computeVerticalScrollOffset() <= 0) {
            if (getActivity() != null && getActivity() instanceof HomeActivity) {
                ((HomeActivity) getActivity()).setShouldCloseAppOnBackPressed(true);
                getActivity().onBackPressed();
            }
        } else {
            mRecyclerLayout.getRecyclerView().smoothScrollToPosition(0);
        }
    }

    public void setGroup(@Nullable Group group) {
        mGroup = group;
    }

    public void checkMicrophonePermissions() {
        // Only moves on if a broadcast chain is in progress.
        if (mIsAwaitingDeviceCheckResult) {
            mDevicePermissionUtils.checkMicrophonePermissions();
        }
    }

    @Override
    public void handleCameraPermissionSuccess() {
        if (mIsAwaitingDeviceCheckResult) {
            checkMicrophonePermissions();
        }
    }

    @Override
    public void handleMicrophonePermissionSuccess() {
        if (mIsAwaitingDeviceCheckResult) {
            // Both permissions are granted, so the last step checks the camera's status, which
            // reports to onCheckCameraSuccess or onCheckCameraError.
            mCameraUtils.checkCameraStatus();
        }
    }

    @Override
    public void handlePermissionsCheckError() {
        if (mIsAwaitingDeviceCheckResult) {
            // Clearing the flag first means later callbacks from this chain are ignored, and the
            // user is shown why the permissions are needed.
            mIsAwaitingDeviceCheckResult = false;

            mDevicePermissionUtils.showPermissionRequiredPrompt();
        }
    }

    @Override
    public void onCheckCameraSuccess() {
        if (mIsAwaitingDeviceCheckResult) {
            // The chain ends here: the flag is cleared before the broadcast screen opens, so a
            // repeated success callback cannot open it twice.
            mIsAwaitingDeviceCheckResult = false;

            openStreamBroadcastActivity();
        }
    }

    @Override
    public void onCheckCameraError() {
        if (mIsAwaitingDeviceCheckResult) {
            // A camera error ends the chain silently, leaving the user on the list.
            mIsAwaitingDeviceCheckResult = false;

            // TODO should we alert that there was an error initializing the camera?
        }
    }
}
