/*
 * Shows a paginated feed of mixed item types in a RecyclerView. It keeps that feed in step with
 * local broadcasts about posts, announcements and featured content, and offers a floating action
 * menu for creating posts or starting a stream. Subclasses assign the view fields, then call
 * initialize() once; that call builds the list, wires listeners and receivers, configures the menu
 * and fetches the first page. getData() and renderData() share a cursor, an end flag and a loading
 * flag with the scroll listener and refresh(), which hold off while a request is marked in flight.
 * All items sit in one list of Object that the adapter reads directly, and every handler edits
 * that list and then notifies the adapter of the change.
 */
package com.dalrador.androidnative.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.dalrador.androidnative.classes.Endpoints;
import com.dalrador.androidnative.Dalrador;
import com.dalrador.androidnative.R;
import com.dalrador.androidnative.activities.BaseDalradorActivity;
import com.dalrador.androidnative.activities.HomeActivity;
import com.dalrador.androidnative.activities.PostModalActivity;
import com.dalrador.androidnative.activities.StreamBroadcastActivity;
import com.dalrador.androidnative.adapters.FeedListRecyclerAdapter;
import com.dalrador.androidnative.coordinatorbehaviors.CustomBottomSheetBehavior;
import com.dalrador.androidnative.enums.BrandProfileModuleTypes;
import com.dalrador.androidnative.interfaces.Callbacks;
import com.dalrador.androidnative.interfaces.FeaturedContent;
import com.dalrador.androidnative.interfaces.FilterSelectedListener;
import com.dalrador.androidnative.layout.ResponsiveFloatingActionMenu;
import com.dalrador.androidnative.models.CommunityFeedFilter;
import com.dalrador.androidnative.models.FeaturedFeedFilter;
import com.dalrador.androidnative.models.Filter;
import com.dalrador.androidnative.models.FollowingFeedFilter;
import com.dalrador.androidnative.models.NoContentModel;
import com.dalrador.androidnative.models.content.Announcement;
import com.dalrador.androidnative.models.content.CondensedPost;
import com.dalrador.androidnative.models.content.Post;
import com.dalrador.androidnative.models.responses.FeedResponse;
import com.dalrador.androidnative.request.CustomHttpResponseHandler;
import com.dalrador.androidnative.request.Request;
import com.dalrador.androidnative.util.CameraUtils;
import com.dalrador.androidnative.util.DevicePermissionUtils;
import com.dalrador.androidnative.util.PermissionUtils;
import com.dalrador.androidnative.util.PreCachingLayoutManager;
import com.dalrador.androidnative.views.FeedDividerItemDecoration;
import com.dalrador.androidnative.views.FeedFilterSelectView;
import com.dalrador.androidnative.views.OverlayLoader;
import com.github.clans.fab.FloatingActionButton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Headers;

/**
 * The Callbacks methods near the end carry the stream-start chain: camera permission, then
 * microphone permission, then camera status, then the broadcast screen. Each of them acts only
 * while mIsAwaitingDeviceCheckResult is set, so a result that arrives when no stream request is
 * pending is ignored.
 */
public abstract class BaseFeedFragment extends BaseDalradorFragment
        implements Callbacks.CameraUtils, Callbacks.DevicePermissionUtils {

    private static final int REQUEST_CODE_CREATE_ANNOUNCEMENT = 1;

    /**
     * Subclasses must assign these views before initialize() runs. From then on the RecyclerView,
     * SwipeRefreshLayout, menu and loader are used without null checks.
     */
    protected CoordinatorLayout mCoordinatorLayout;
    protected RecyclerView mRecyclerView;
    protected SwipeRefreshLayout mSwipeRefreshLayout;
    protected ResponsiveFloatingActionMenu mFab;
    protected OverlayLoader mOverlayLoader;

    // FAB for creating posts.
    protected @Nullable com.github.clans.fab.FloatingActionButton mCreatePostFab;

    // FAB for creating posts when the app is used as a community.
    protected @Nullable com.github.clans.fab.FloatingActionButton mCreateCommunityPostFab;

    // FAB for starting a stream.
    protected @Nullable com.github.clans.fab.FloatingActionButton mCreateStreamFab;

    /**
     * Kept as the concrete type so the scroll listeners can read the first visible position and
     * the child and item counts that drive pagination and the menu's hide and show.
     */
    private PreCachingLayoutManager mRecyclerViewManager;
    private FeedListRecyclerAdapter mAdapter;
    /**
     * This is the very list handed to the adapter in initViews, so every add, remove or set on it
     * must be followed by the matching notify call. Entries may be Post, CondensedPost,
     * Announcement, Post[], FeaturedContent[], NoContentModel, or any header object taken from the
     * feed response.
     */
    private ArrayList<Object> mDataset;
    /**
     * The last non-negative first-visible position. Each scroll compares against it to tell
     * whether the list moved up or down.
     */
    private int mPreviousVisibleItem;

    private Dalrador.MembershipChangedListener mListener;
    private DevicePermissionUtils mDevicePermissionUtils;
    private CameraUtils mCameraUtils;

    /**
     * May stay null. Every filter action below checks it and does nothing without it.
     */
    protected @Nullable FeedFilterSelectView mFilterSelectView;
    private MenuItem mFilterFeedMenuItem;
    /**
     * When this is null or its queryValue is empty, no filter parameter is sent. A
     * FeaturedFeedFilter also keeps the stream and post buttons out of the menu when configureFab
     * runs.
     */
    private Filter mSelectedFilter;

    /**
     * Sent as "limit" on every feed request. WYM_LIMIT is sent as max_missed_count,
     * POST_CACHE_SIZE sizes the off-screen view cache, and PAGINATION_BUFFER is how many items
     * before the end the next page is requested.
     */
    private final int LOAD_LIMIT = 15;
    private final int WYM_LIMIT = 5;
    private final int POST_CACHE_SIZE = 10;
    private final int PAGINATION_BUFFER = 8;

    /**
     * A value of 0 means the next fetch is a first page: no "before" parameter is sent and
     * renderData adds the header items. Any other value is the cursor passed as "before" for the
     * next page.
     */
    private long mOldestTimestamp = 0;
    /**
     * Set when a page comes back with no feed items. The scroll listener then stops requesting
     * pages until refresh() clears it.
     */
    private boolean mPaginationEnded = false;
    /**
     * True from the start of a request until its response is handled. It gates the scroll listener
     * and makes refresh() wait.
     */
    private boolean mLoadingData = false;
    private boolean mContentFilterLocked = false;
    private boolean mIsInitialized = false;
    /**
     * True only between a tap on the stream button and the end of the permission and camera
     * checks.
     */
    private boolean mIsAwaitingDeviceCheckResult = false;
    /**
     * Tracks whether the filter sheet is open. The menu item toggles on it, and a drag on the list
     * closes the sheet only when it is set.
     */
    private boolean mFilterSelectViewExpanded = false;

    /**
     * Held so onDestroy can unregister each receiver. They stay null if initialize never ran or
     * had no context.
     */
    private BroadcastReceiver mPostCreatedReceiver;
    private BroadcastReceiver mPostUpdatedReceiver;
    private BroadcastReceiver mPostDeletedReceiver;
    private BroadcastReceiver mAnnouncementCreatedReceiver;
    private BroadcastReceiver mAnnouncementUpdatedReceiver;
    private BroadcastReceiver mAnnouncementDeletedReceiver;
    private BroadcastReceiver mFeaturedContentHiddenReceiver;
    private BroadcastReceiver mWhatYouMissedClosedReceiver;

    /**
     * The dataset is created here, before initialize() builds the adapter that wraps it. The
     * options menu starts disabled, so onCreateOptionsMenu below runs only if a subclass turns it
     * back on.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(false);
        setHasFloatingActionMenu(true);
        mDataset = new ArrayList<>();
    }

    /**
     * Initialize and configure the basic components such as the recyclerview.
     */
    private void initViews() {
        // Nothing is built while the fragment has no activity or context, and in that case the
        // adapter and layout manager stay unset.
        if (getActivity() != null && getContext() != null) {
            mRecyclerViewManager = new PreCachingLayoutManager(getActivity());
            mRecyclerViewManager.setOrientation(LinearLayoutManager.VERTICAL);

            DisplayMetrics displayMetrics = new DisplayMetrics();
            WindowManager window = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);

            if (window != null) {
                Display display = window.getDefaultDisplay();

                // On a display 1920 px tall, the layout manager lays out 3840 px of extra rows
                // beyond the viewport.
                display.getMetrics(displayMetrics);

                // We need to force the layout manager to pre-cache 2x the device's layout size.
                mRecyclerViewManager.setExtraLayoutSpace(2 * displayMetrics.heightPixels);
            }

            mRecyclerView.setLayoutManager(mRecyclerViewManager);
            // The adapter gets the same list instance as mDataset, not a copy, so later edits to
            // mDataset are what it displays.
            mAdapter = new FeedListRecyclerAdapter(mDataset);
            mRecyclerView.addItemDecoration(new FeedDividerItemDecoration(getContext(), LinearLayoutManager.VERTICAL));
            mRecyclerView.setAdapter(mAdapter);
            // Tells RecyclerView that adapter changes do not change its own size, so item updates
            // do not force a relayout of the parent.
            mRecyclerView.setHasFixedSize(true);
            mRecyclerView.setItemViewCacheSize(POST_CACHE_SIZE);

            // A pick in the sheet goes to handleFeedFilterSelected, which stores the filter,
            // collapses the sheet and reloads the feed.
            if (mFilterSelectView != null) {
                mFilterSelectView.setFilterSelectedListener(new FilterSelectedListener() {
                    @Override
                    public void onFilterSelected(Filter selectedFilter) {
                        handleFeedFilterSelected(selectedFilter);
                    }
                });

                // Anonymous users, community mode and a locked filter each hide the sheet. The
                // menu item follows the same rule, but it is touched only if onPrepareOptionsMenu
                // has already stored it.
                if (!Dalrador.isUserAnonymous() && !Dalrador.isUsingAsCommunity() && !mContentFilterLocked) {
                    mFilterSelectView.setVisibility(View.VISIBLE);

                    if (mFilterFeedMenuItem != null) {
                        mFilterFeedMenuItem.setVisible(true);
                    }
                } else {
                    mFilterSelectView.setVisibility(View.GONE);

                    if (mFilterFeedMenuItem != null) {
                        mFilterFeedMenuItem.setVisible(false);
                    }
                }
            }
        }

    }

    private void initViewListeners() {
        if (mCreatePostFab != null) {
            mCreatePostFab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the post modal and then, 150 ms later, toggles the menu closed with
                    // animation.
                    if (getContext() != null) {
                        startActivity(PostModalActivity.newIntent(getContext(), null, false));
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mFab.toggle(true);
                            }
                        }, 150);
                    }
                }
            });
        }

        // Behaves the same as the regular post button; both open PostModalActivity with the same
        // arguments.
        if (mCreateCommunityPostFab != null) {
            mCreateCommunityPostFab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getContext() != null) {
                        startActivity(PostModalActivity.newIntent(getContext(), null, false));
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mFab.toggle(true);
                            }
                        }, 150);
                    }
                }
            });
        }

        if (mCreateStreamFab != null) {
            mCreateStreamFab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getContext() != null) {
                        // The flag must be set before the check starts, because every permission
                        // and camera callback below tests it before moving to the next step.
                        mIsAwaitingDeviceCheckResult = true;
                        mDevicePermissionUtils.checkCameraPermissions();
                    }
                }
            });
        }

        // Pull-to-refresh reuses refresh(), which waits for any load already in flight.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });
    }

    private void registerEventListeners() {
        mListener = new Dalrador.MembershipChangedListener() {
            @Override
            public void onMembershipChanged() {
                // The callback is skipped while the fragment is not added. Otherwise the menu is
                // rebuilt for the new permissions and the feed reloads from the first page.
                if (isAdded()) {
                    updatePermissions();
                    refresh();
                }
            }
        };

        // Only a BaseDalradorActivity host can take the listener. onDestroy unregisters this same
        // instance.
        if (getActivity() != null && getActivity() instanceof BaseDalradorActivity) {
            ((BaseDalradorActivity) getActivity()).registerMembershipChangedListener(mListener);
        }

        // Requests the next page when the last visible item comes within PAGINATION_BUFFER of the
        // end. For example, with 15 items loaded, 5 visible and the first visible at index 3: 5 +
        // 3 = 8, which is at least 15 − 8 = 7, so getData runs.
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                int visibleItemCount = mRecyclerViewManager.getChildCount();
                int totalItemCount = mRecyclerViewManager.getItemCount();
                int firstVisibleItemPosition = mRecyclerViewManager.findFirstVisibleItemPosition();

                if (!mLoadingData && !mPaginationEnded) {
                    // findFirstVisibleItemPosition returns -1 when nothing is laid out, and the >=
                    // 0 check keeps that case from triggering a load.
                    if ((visibleItemCount + firstVisibleItemPosition) >= (totalItemCount - PAGINATION_BUFFER) && firstVisibleItemPosition >= 0) {
                        getData();
                    }
                }
            }
        });
    }

    /**
     * The menu button is hidden at once without animation and then shown with animation 300 ms
     * later.
     */
    private void finishViewInit() {
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.colorPrimaryDark, R.color.colorPrimaryLight);
        mFab.hideMenuButton(false);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mFab.showMenuButton(true);
            }
        }, 300);
    }

    /**
     * Permissions here only decide which menu buttons appear, so rebuilding the menu is all that
     * needs to happen.
     */
    private void updatePermissions() {
        configureFab();
    }

    /**
     * Rebuilds the menu from scratch, and the order of the adds is the order of the buttons. The
     * community post button needs announcement permission and community mode. The stream and post
     * buttons need post permission and a selected filter that is not a FeaturedFeedFilter.
     */
    private void configureFab() {
        mFab.removeAllMenuButtons();
        boolean hasFabItems = false;

        if (mCreateCommunityPostFab != null && PermissionUtils.canCreateAnnouncement(null) && Dalrador.isUsingAsCommunity()) {
            mFab.addMenuButton(mCreateCommunityPostFab);
            hasFabItems = true;
        }

        if (mCreateStreamFab != null && PermissionUtils.canCreatePost() && !(mSelectedFilter instanceof FeaturedFeedFilter)) {
            mFab.addMenuButton(mCreateStreamFab);
            hasFabItems = true;
        }

        if (mCreatePostFab != null && PermissionUtils.canCreatePost() && !(mSelectedFilter instanceof FeaturedFeedFilter)) {
            mFab.addMenuButton(mCreatePostFab);
            hasFabItems = true;
        }

        // The whole menu is shown only when at least one button was added; with none it is set to
        // GONE.
        if (hasFabItems) {
            mFab.setVisibility(View.VISIBLE);

            if (mRecyclerView != null) {
                // When a drag starts, an open menu is closed and an expanded filter sheet is
                // collapsed. While scrolling, the menu button hides as the list moves down and
                // reappears as it moves up.
                mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                        if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                            if (mFab.isOpened()) {
                                mFab.toggle(true);
                            }

                            if (mFilterSelectViewExpanded) {
                                hideFilterBottomSheet();
                            }
                        }
                    }

                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        int firstVisibleItem = mRecyclerViewManager.findFirstVisibleItemPosition();

                        // For example, with a previous position of 4 and a new one of 6, the
                        // button hides. Going from 6 back to 5 shows it again, and an unchanged
                        // position leaves it as it is.
                        if (firstVisibleItem > mPreviousVisibleItem) {
                            mFab.hideMenuButton(true);
                        } else if (firstVisibleItem < mPreviousVisibleItem) {
                            mFab.showMenuButton(true);
                        }

                        // A -1 result is not stored, so an empty layout does not reset the
                        // direction baseline.
                        if (firstVisibleItem >= 0) {
                            mPreviousVisibleItem = firstVisibleItem;
                        }
                    }
                });
            }
        } else {
            mFab.setVisibility(View.GONE);
        }
    }

    private void getData() {
        // Set before the request so the scroll listener, which fires on every scroll step, does
        // not start a second request for the same page.
        mLoadingData = true;

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("limit", LOAD_LIMIT);
        params.put("what_you_missed", "on");
        params.put("max_missed_count", WYM_LIMIT);

        // The "before" cursor is sent only after a first page has set mOldestTimestamp.
        if (mOldestTimestamp != 0) {
            params.put("before", mOldestTimestamp);
        }

        // A filter whose queryValue is empty adds nothing, so the request is the same as with no
        // filter.
        if ( mSelectedFilter != null && !mSelectedFilter.queryValue.isEmpty()) {
            params.put("filter", mSelectedFilter.queryValue);
        }

        // A successful body is parsed into a FeedResponse with the shared Gson instance and then
        // rendered. The loading flag is cleared afterwards, so by the time another request can
        // start the cursor has already moved.
        Request.get(getContext(), Endpoints.getFeed, params, new CustomHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Headers headers, String response) {
                FeedResponse portalContent = Dalrador.mGson.fromJson(response, FeedResponse.class);
                renderData(portalContent);
                mLoadingData = false;
            }

            @Override
            public void onFailure(int statusCode, Headers headers, String response) {
                // The toast appears only while a context is still available.
                if (getContext() != null) {
                    Toast.makeText(getContext(), "There was an error loading the feed. Please try again later.", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            protected void onFailureCompletion() {
                mLoadingData = false;
                mSwipeRefreshLayout.setRefreshing(false);
                mOverlayLoader.hide();
            }
        });
    }

    private void renderData(FeedResponse feedResponse) {
        removeNoContentView();

        // A first page puts the header items in a fixed order ahead of the feed: stream, pinned
        // post, announcement, Facebook post, Twitter post, poll, featured content, then
        // what-you-missed. Any item with a non-positive id is skipped.
        if (mOldestTimestamp == 0) {
            if (feedResponse.stream != null && feedResponse.stream.id > 0) {
                mDataset.add(feedResponse.stream);
            }

            if (feedResponse.pinnedPost != null && feedResponse.pinnedPost.id > 0) {
                mDataset.add(feedResponse.pinnedPost);
            }

            if (feedResponse.announcement != null && feedResponse.announcement.id > 0) {
                mDataset.add(feedResponse.announcement);
            }

            // The Facebook post id is a string, so here null or empty means absent instead of a
            // non-positive number.
            if (feedResponse.facebookPost != null && feedResponse.facebookPost.id != null && !feedResponse.facebookPost.id.isEmpty()) {
                mDataset.add(feedResponse.facebookPost);
            }

            if (feedResponse.twitterPost != null && feedResponse.twitterPost.id > 0) {
                mDataset.add(feedResponse.twitterPost);
            }

            if (feedResponse.poll != null && feedResponse.poll.id > 0) {
                mDataset.add(feedResponse.poll);
            }

            // Each of the two arrays is added as one list entry, not spread out, so the adapter
            // sees the whole array as a single item.
            if (feedResponse.featuredContent != null && feedResponse.featuredContent.length > 0) {
                mDataset.add(feedResponse.featuredContent);
            }

            if (feedResponse.whatYouMissed != null && feedResponse.whatYouMissed.length > 0) {
                mDataset.add(feedResponse.whatYouMissed);
            }

            mAdapter.notifyDataSetChanged();
        }

        // A page with feed items is appended after everything already listed. An empty or missing
        // feed marks the end of pagination.
        if (feedResponse.feed != null && feedResponse.feed.length != 0) {
            Collections.addAll(mDataset, feedResponse.feed);

            // A positive cursor from the server is used as it is. Otherwise the cursor becomes the
            // smallest timestamp among Post items and the children of CondensedPost items,
            // starting from the current cursor, or from the current time on a first page.
            if (feedResponse.cursor != null && feedResponse.cursor.before > 0) {
                mOldestTimestamp = feedResponse.cursor.before;
            } else {
                if (mOldestTimestamp == 0)
                    mOldestTimestamp = System.currentTimeMillis();

                // For example, a first page holding Posts stamped 900 and 700 and a CondensedPost
                // containing 650 leaves mOldestTimestamp at 650.
                for (int i = 0; i < feedResponse.feed.length; i++) {
                    if (feedResponse.feed[i] instanceof Post) {
                        if (feedResponse.feed[i].getTimestamp() < mOldestTimestamp)
                            mOldestTimestamp = feedResponse.feed[i].getTimestamp();
                    } else if (feedResponse.feed[i] instanceof CondensedPost) {
                        CondensedPost condensedPost = (CondensedPost) feedResponse.feed[i];

                        if (condensedPost.data != null) {
                            for (Post post : condensedPost.data) {
                                if (post.timestamp < mOldestTimestamp) {
                                    mOldestTimestamp = post.timestamp;
                                }
                            }
                        }
                    }
                }
            }

            // Notifies only the rows just added. For example, if the list holds 20 entries after
            // appending 15, the range starts at 5 and covers 15 rows.
            mAdapter.notifyItemRangeInserted(mDataset.size() - feedResponse.feed.length, feedResponse.feed.length);
        } else {
            // An empty page here also adds nothing to mDataset. If the list is then empty, the
            // call below inserts the placeholder.
            mPaginationEnded = true;
        }

        // Show the no content view if the feed is empty.
        showNoContentView();

        // The success path stops both progress indicators here, since only the failure path goes
        // through onFailureCompletion.
        mSwipeRefreshLayout.setRefreshing(false);
        mOverlayLoader.hide();
    }

    /**
     * If no load is running, this resets the cursor and end flag, empties the list and fetches the
     * first page. Otherwise it checks again every 100 ms until the running load finishes.
     */
    private void refresh() {
        if (!mLoadingData) {
            // The flag is set before the list is cleared, so a scroll event in between cannot
            // start a page request with stale state.
            mLoadingData = true;
            mOverlayLoader.show();
            mOldestTimestamp = 0;
            mPaginationEnded = false;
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

    /**
     * The placeholder can only ever be at index 0, because it is added only to an empty list.
     */
    private void removeNoContentView() {
        if (mDataset.size() != 0 && mDataset.get(0) instanceof NoContentModel) {
            mDataset.remove(0);
            mAdapter.notifyItemRemoved(0);
        }
    }

    /**
     * Only a completely empty list gets the placeholder, so header items alone keep it away.
     */
    private void showNoContentView() {
        if (mDataset.size() == 0) {
            mDataset.add(new NoContentModel());
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public View getFloatingActionMenu() {
        return mFab;
    }

    /**
     * The guard makes repeat calls do nothing. The utilities are created first because the stream
     * button's listener and the permission callbacks use them. initViews must run before the
     * listeners and the menu setup, since it creates the layout manager and adapter they rely on.
     */
    @Override
    public void initialize() {
        if (!mIsInitialized) {
            mIsInitialized = true;

            mDevicePermissionUtils = new DevicePermissionUtils(getContext(), getActivity());
            mCameraUtils = new CameraUtils(getContext(), getActivity());

            initViews();
            initViewListeners();
            registerEventListeners();
            initBroadcastListeners();
            finishViewInit();
            updatePermissions();

            // The overlay appears before the first request. renderData or the failure completion
            // hides it.
            mOverlayLoader.show();
            getData();
        }
    }

    @Override
    public void onDestroy() {
        // This unregisters the same membership listener instance that registerEventListeners
        // added.
        if (getActivity() != null && getActivity() instanceof BaseDalradorActivity) {
            ((BaseDalradorActivity) getActivity()).unregisterMembershipChangedListener(mListener);
        }

        // Each local receiver is unregistered only if it was created. All of them are skipped when
        // no context is available.
        if (getContext() != null) {
            if (mPostCreatedReceiver != null) {
                LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mPostCreatedReceiver);
            }

            if (mPostUpdatedReceiver != null) {
                LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mPostUpdatedReceiver);
            }

            if (mPostDeletedReceiver != null) {
                LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mPostDeletedReceiver);
            }

            if (mAnnouncementCreatedReceiver != null) {
                LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mAnnouncementCreatedReceiver);
            }

            if (mAnnouncementUpdatedReceiver != null) {
                LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mAnnouncementUpdatedReceiver);
            }

            if (mAnnouncementDeletedReceiver != null) {
                LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mAnnouncementDeletedReceiver);
            }

            if (mFeaturedContentHiddenReceiver != null) {
                LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mFeaturedContentHiddenReceiver);
            }

            if (mWhatYouMissedClosedReceiver != null) {
                LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mWhatYouMissedClosedReceiver);
            }
        }

        super.onDestroy();
    }

    /**
     * Each receiver parses the intent's "data" extra as JSON into a model with the shared Gson
     * instance and passes it to a handler. LocalBroadcastManager delivers only intents sent inside
     * this app process.
     */
    public void initBroadcastListeners() {
        if (getContext() != null) {
            mPostCreatedReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    Post createdPost = Dalrador.mGson.fromJson(intent.getStringExtra("data"), Post.class);
                    handlePostCreated(createdPost);
                }
            };

            LocalBroadcastManager.getInstance(getContext()).registerReceiver(mPostCreatedReceiver,
                    new IntentFilter("com.dalrador.post.created"));

            mPostUpdatedReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    Post createdPost = Dalrador.mGson.fromJson(intent.getStringExtra("data"), Post.class);
                    handlePostUpdated(createdPost);
                }
            };

            LocalBroadcastManager.getInstance(getContext()).registerReceiver(mPostUpdatedReceiver,
                    new IntentFilter("com.dalrador.post.updated"));

            mPostDeletedReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    Post post = Dalrador.mGson.fromJson(intent.getStringExtra("data"), Post.class);
                    // Only the id of the parsed post is used, to find and remove the matching
                    // entry.
                    handlePostDeleted(post.id);
                }
            };

            LocalBroadcastManager.getInstance(getContext()).registerReceiver(mPostDeletedReceiver,
                    new IntentFilter("com.dalrador.post.deleted"));

            mAnnouncementCreatedReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    Announcement createdAnnouncement = Dalrador.mGson.fromJson(intent.getStringExtra("data"), Announcement.class);
                    handleAnnouncementCreated(createdAnnouncement);
                }
            };

            LocalBroadcastManager.getInstance(getContext()).registerReceiver(mAnnouncementCreatedReceiver,
                    new IntentFilter("com.dalrador.announcement.created"));

            mAnnouncementUpdatedReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    Announcement updatedAnnouncement = Dalrador.mGson.fromJson(intent.getStringExtra("data"), Announcement.class);
                    handleAnnouncementUpdated(updatedAnnouncement);
                }
            };

            LocalBroadcastManager.getInstance(getContext()).registerReceiver(mAnnouncementUpdatedReceiver,
                    new IntentFilter("com.dalrador.announcement.updated"));

            mAnnouncementDeletedReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    Announcement announcement = Dalrador.mGson.fromJson(intent.getStringExtra("data"), Announcement.class);
                    handleAnnouncementDeleted(announcement.id);
                }
            };

            LocalBroadcastManager.getInstance(getContext()).registerReceiver(mAnnouncementDeletedReceiver,
                    new IntentFilter("com.dalrador.announcement.deleted"));

            mFeaturedContentHiddenReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    Post post = Dalrador.mGson.fromJson(intent.getStringExtra("data"), Post.class);
                    // The hidden featured item is parsed as a Post, and only its id is used to
                    // match entries in the featured array.
                    handleFeaturedContentHidden(post.id);
                }
            };

            LocalBroadcastManager.getInstance(getContext()).registerReceiver(mFeaturedContentHiddenReceiver,
                    new IntentFilter("com.dalrador.featured.content.hidden"));

            mWhatYouMissedClosedReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // The payload of this broadcast is not read.
                    handleWhatYouMissedClosed();
                }
            };

            LocalBroadcastManager.getInstance(getContext()).registerReceiver(mWhatYouMissedClosedReceiver,
                    new IntentFilter("com.dalrador.what.you.missed.closed"));
        }
    }

    /**
     * Scrolls up 100 px first, then waits 500 ms so the list can lay out before measuring the
     * target.
     */
    private void scrollToIndexInRecyclerView(final int scrollToPosition) {
        if (scrollToPosition >= 0 && getActivity() != null) {
            mRecyclerView.scrollBy(0, -100);

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Rect hitRect = new Rect();

                    // getChildAt takes an index among the children currently laid out. When no
                    // child exists at that index, nothing scrolls.
                    if (mRecyclerView.getChildAt(scrollToPosition) != null) {
                        mRecyclerView.getChildAt(scrollToPosition).getHitRect(hitRect);

                        // A child whose top is below the list's top edge is scrolled up by exactly
                        // that distance. Otherwise the list smooth-scrolls to the position.
                        if (hitRect.top > 0) {
                            mRecyclerView.smoothScrollBy(0, hitRect.top);
                        } else {
                            mRecyclerView.smoothScrollToPosition(scrollToPosition);
                        }
                    }
                }
            }, 500);
        }
    }

    /**
     * The new post goes just before the first Post or CondensedPost entry, so header entries such
     * as announcements and arrays stay above it. For example, in [Announcement, FeaturedContent[],
     * Post A] it lands at index 2.
     */
    private void insertNewPostAtCorrectPosition(Post post) {
        removeNoContentView();

        int index = -1;
        int datasetSize = mDataset.size();

        for (int i = 0; i < datasetSize; i++) {
            if (mDataset.get(i) instanceof Post || mDataset.get(i) instanceof CondensedPost) {
                mDataset.add(i, post);
                mAdapter.notifyItemInserted(i);
                index = i;
                break;
            }
        }

        // With no post-type entry in the list, the new post is appended. Its index is read from
        // the adapter count after the insert.
        if (index == -1) {
            mDataset.add(post);
            mAdapter.notifyItemInserted(mAdapter.getItemCount() - 1);
            index = mAdapter.getItemCount() - 1;
        }

        scrollToIndexInRecyclerView(index);
    }

    /**
     * Returns the index of the first standalone Announcement, or -1 when there is none.
     */
    private int getAnnouncementIndexInPostList() {
        int datasetSize = mDataset.size();
        int announcementIndex = -1;

        for (int i = 0; i < datasetSize; i++) {
            if (mDataset.get(i) instanceof Announcement) {
                announcementIndex = i;
                break;
            }
        }
        
        return announcementIndex;
    }

    /**
     * At most one standalone announcement is kept: an existing one is replaced in place, and
     * otherwise the new one is inserted at the very top.
     */
    private void handleAnnouncementCreated(Announcement createdAnnouncement) {
        int existingAnnouncementIndex = getAnnouncementIndexInPostList();

        if (existingAnnouncementIndex == -1) {
            existingAnnouncementIndex = 0;

            mDataset.add(0, createdAnnouncement);
            mAdapter.notifyItemInserted(0);
        } else {
            mDataset.set(existingAnnouncementIndex, createdAnnouncement);
            mAdapter.notifyItemChanged(existingAnnouncementIndex);
        }

        scrollToIndexInRecyclerView(existingAnnouncementIndex);
    }

    private void handleFeaturedContentHidden(int postId) {
        FeaturedContent[] existingFeaturedContent = findFeaturedContent();
        // Arrays compare by identity, so indexOf finds the exact array instance returned above.
        // The result is -1 when none exists, but it is only used inside the null check.
        int datasetIndex = mDataset.indexOf(existingFeaturedContent);

        // Check if the list actually exists.
        if (existingFeaturedContent != null) {
            List<FeaturedContent> postList = new ArrayList<FeaturedContent>();
            Collections.addAll(postList, existingFeaturedContent);

            for (int j = 0; j < existingFeaturedContent.length; j++) {
                if (existingFeaturedContent[j].getId() == postId) {
                    // Index j is still valid in the copy, because only one element is removed
                    // before the loop breaks.
                    postList.remove(j);

                    // An emptied featured block is dropped entirely, and the placeholder appears
                    // if nothing else is left. Otherwise the entry is replaced by a new, shorter
                    // array.
                    if (postList.size() == 0) {
                        mDataset.remove(datasetIndex);
                        mAdapter.notifyItemRemoved(datasetIndex);

                        showNoContentView();
                    } else {
                        FeaturedContent[] postArray = new FeaturedContent[postList.size()];
                        mDataset.set(datasetIndex, postList.toArray(postArray));
                        mAdapter.notifyItemChanged(datasetIndex);
                    }

                    break;
                }
            }
        }
    }

    private @Nullable FeaturedContent[] findFeaturedContent() {
        int datasetSize = mDataset.size();

        for (int i = 0; i < datasetSize; i++) {
            if (mDataset.get(i) instanceof FeaturedContent[]) {
                return (FeaturedContent[]) mDataset.get(i);
            }
        }

        return null;
    }

    /**
     * The post is searched for in Post[] blocks, standalone Posts and CondensedPost groups, and
     * the search stops at the first match. A group left empty is removed entirely; otherwise its
     * row is refreshed.
     */
    private void handlePostDeleted(int postId) {
        int datasetSize = mDataset.size();

        for (int i = 0; i < datasetSize; i++) {
            if (mDataset.get(i) instanceof Post[]) {
                Post[] postsList = (Post[]) mDataset.get(i);

                for (int j = 0; j < postsList.length; j++) {
                    if (postsList[j].id == postId) {
                        List<Post> postList = new ArrayList<Post>();
                        Collections.addAll(postList, postsList);
                        // The array is copied to a list because arrays cannot shrink, and then it
                        // is rebuilt one element shorter.
                        postList.remove(j);

                        Post[] postArray = new Post[postList.size()];

                        if (postList.size() != 0) {
                            mDataset.set(i, postList.toArray(postArray));
                            mAdapter.notifyItemChanged(i);

                        } else {
                            mDataset.remove(i);
                            mAdapter.notifyItemRemoved(i);
                        }

                        return;
                    }
                }
            } else if (mDataset.get(i) instanceof Post) {
                Post post = (Post) mDataset.get(i);

                if (post.id == postId) {
                    mDataset.remove(i);
                    mAdapter.notifyItemRemoved(i);

                    return;
                }
            } else if (mDataset.get(i) instanceof CondensedPost) {
                CondensedPost condensedPost = (CondensedPost) mDataset.get(i);

                if (condensedPost.data != null) {
                    for (Post post : condensedPost.data) {
                        if (post.id == postId) {
                            // The method returns right after the removal, so the for-each iterator
                            // is never advanced over the modified list.
                            condensedPost.data.remove(post);

                            if (condensedPost.data.size() == 0) {
                                mDataset.remove(i);
                                mAdapter.notifyItemRemoved(i);
                            } else {
                                // The same CondensedPost instance is set back. It is the
                                // notifyItemChanged call that makes the adapter rebind the row.
                                mDataset.set(i, condensedPost);
                                mAdapter.notifyItemChanged(i);
                            }

                            return;
                        }
                    }
                }
            }
        }
    }

    /**
     * Only standalone Announcement entries are checked. A match triggers a full rebind of every
     * row, not just the changed one.
     */
    private void handleAnnouncementUpdated(Announcement updatedAnnouncement) {
        int datasetSize = mDataset.size();

        for (int i = 0; i < datasetSize; i++) {
            if (mDataset.get(i) instanceof Announcement) {
                Announcement announcement = (Announcement) mDataset.get(i);

                if (announcement.id == updatedAnnouncement.id) {
                    mDataset.set(i, updatedAnnouncement);
                    mAdapter.notifyDataSetChanged();
                    break;
                }
            }
        }
    }

    public void handleBackButtonPressed() {
        // A scroll offset of 0 or less means the list is at the top. A HomeActivity host is then
        // told to close the app and the back press is forwarded; with any other host nothing
        // happens.
        if (mRecyclerView.computeVerticalScrollOffset() <= 0) {
            if (getActivity() != null && getActivity() instanceof HomeActivity) {
                ((HomeActivity) getActivity()).setShouldCloseAppOnBackPressed(true);
                getActivity().onBackPressed();
            }
        } else {
            // When not at the top, the back press scrolls the list to the top instead.
            mRecyclerView.smoothScrollToPosition(0);
        }
    }

    /**
     * Removes the first standalone Announcement with the given id; all other entries are left
     * alone.
     */
    private void handleAnnouncementDeleted(int announcementId) {
        int datasetSize = mDataset.size();

        for (int i = 0; i < datasetSize; i++) {
            if (mDataset.get(i) instanceof Announcement) {
                Announcement announcement = (Announcement) mDataset.get(i);

                if (announcement.id == announcementId) {
                    mDataset.remove(i);
                    mAdapter.notifyItemRemoved(i);
                    break;
                }
            }
        }
    }

    /**
     * A new post is only inserted and scrolled to. No duplicate check is made against entries
     * already in the list.
     */
    private void handlePostCreated(Post createdPost) {
        insertNewPostAtCorrectPosition(createdPost);
    }

    /**
     * Checks the same three shapes as handlePostDeleted, in list order, and replaces the first
     * match with the updated post.
     */
    private void handlePostUpdated(Post updatedPost) {
        Post[] existingPostList;
        int datasetSize = mDataset.size();

        for (int i = 0; i < datasetSize; i++) {
            if (mDataset.get(i) instanceof Post) {
                Post post = (Post) mDataset.get(i);

                if (post.id == updatedPost.id) {
                    mDataset.set(i, updatedPost);
                    mAdapter.notifyItemChanged(i);
                    return;
                }
            } else if (mDataset.get(i) instanceof Post[]) {
                int postListSize = ((Post[]) mDataset.get(i)).length;

                for (int j = 0; j < postListSize; j++) {
                    existingPostList = (Post[]) mDataset.get(i);

                    if (existingPostList[j].id == updatedPost.id) {
                        // The array is changed in place and the same instance is set back.
                        // notifyItemChanged is what redraws its row.
                        existingPostList[j] = updatedPost;
                        mDataset.set(i, existingPostList);
                        mAdapter.notifyItemChanged(i);
                        return;
                    }
                }
            } else if (mDataset.get(i) instanceof CondensedPost) {
                CondensedPost condensedPost = (CondensedPost) mDataset.get(i);

                if (condensedPost.data != null && condensedPost.data.size() > 0) {
                    int condensedPostSize = condensedPost.data.size();

                    for (int k = 0; k < condensedPostSize; k++) {
                        if (condensedPost.data.get(k).id == updatedPost.id) {
                            // The group's list is updated in place, and the same CondensedPost
                            // stays in the dataset.
                            condensedPost.data.set(k, updatedPost);
                            mDataset.set(i, condensedPost);

                            mAdapter.notifyItemChanged(i);
                            return;
                        }
                    }
                }
            }
        }
    }

    /**
     * Removes the first Post[] entry in the list and notifies the adapter; all other entries stay.
     */
    private void handleWhatYouMissedClosed() {
        int datasetSize = mDataset.size();

        for (int i = 0; i < datasetSize; i++) {
            if (mDataset.get(i) instanceof Post[]) {
                mDataset.remove(i);
                mAdapter.notifyItemRemoved(i);
                return;
            }
        }
    }

    /**
     * Must be called before initialize() to hide the filter UI, since initViews reads
     * mContentFilterLocked. The chosen filter is also sent with every request. Any module type
     * other than the community and featured feeds falls back to a FollowingFeedFilter.
     */
    public void lockContentFilter(Context context, BrandProfileModuleTypes followingFilterTypes) {
        mContentFilterLocked = true;

        if (followingFilterTypes == BrandProfileModuleTypes.COMMUNITY_FEED) {
            mSelectedFilter = new CommunityFeedFilter(context);
        } else if (followingFilterTypes == BrandProfileModuleTypes.FEATURED_FEED) {
            mSelectedFilter = new FeaturedFeedFilter(context);
        } else {
            mSelectedFilter = new FollowingFeedFilter(context);
        }
    }

    public boolean isScrolledToTop() {
        return mRecyclerView.computeVerticalScrollOffset() <= 0;
    }

    public void scrollToTop() {
        mRecyclerView.smoothScrollToPosition(0);
    }

    /**
     * The sheet collapses 250 ms after the pick, while the reload starts at once through
     * refresh(), which waits if a load is still running.
     */
    private void handleFeedFilterSelected(Filter feedFilter) {
        mSelectedFilter = feedFilter;

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mFilterSelectView != null) {
                    hideFilterBottomSheet();
                }
            }
        }, 250);

        refresh();
    }

    private void hideFilterBottomSheet() {
        if (mFilterSelectView != null) {
            mFilterSelectViewExpanded = false;
            CustomBottomSheetBehavior.from(mFilterSelectView).setState(BottomSheetBehavior.STATE_COLLAPSED);
            mFab.showMenuButton(true);
        }
    }

    /**
     * The expanded flag is set here so the menu item's next tap collapses the sheet and a drag on
     * the list closes it.
     */
    private void showFilterBottomSheet() {
        if (mFilterSelectView != null) {
            mFilterSelectViewExpanded = true;
            CustomBottomSheetBehavior.from(mFilterSelectView).setState(BottomSheetBehavior.STATE_EXPANDED);
            // The menu button is hidden while the sheet is open. hideFilterBottomSheet shows it
            // again with showMenuButton.
            mFab.hideMenuButton(true);
        }
    }

    /**
     * The first callback in the chain: a granted camera permission moves on to the microphone
     * check.
     */
    @Override
    public void handleCameraPermissionSuccess() {
        if (mIsAwaitingDeviceCheckResult) {
            checkMicrophonePermissions();
        }
    }

    /**
     * Public, but it still checks the flag, so calling it with no stream request pending does
     * nothing.
     */
    public void checkMicrophonePermissions() {
        if (mIsAwaitingDeviceCheckResult) {
            mDevicePermissionUtils.checkMicrophonePermissions();
        }
    }

    /**
     * With both permissions granted, the last check is the camera's status.
     */
    @Override
    public void handleMicrophonePermissionSuccess() {
        if (mIsAwaitingDeviceCheckResult) {
            mCameraUtils.checkCameraStatus();
        }
    }

    /**
     * A failed permission check ends the pending request and shows the prompt explaining that the
     * permission is required.
     */
    @Override
    public void handlePermissionsCheckError() {
        if (mIsAwaitingDeviceCheckResult) {
            mIsAwaitingDeviceCheckResult = false;
            mDevicePermissionUtils.showPermissionRequiredPrompt();
        }
    }

    /**
     * The final step of the chain: the flag is cleared before the broadcast screen opens. An open
     * menu is toggled closed 150 ms later.
     */
    @Override
    public void onCheckCameraSuccess() {
        if (mIsAwaitingDeviceCheckResult) {
            mIsAwaitingDeviceCheckResult = false;

            startActivity(StreamBroadcastActivity.newIntent(getContext()));

            if (mFab.isOpened()) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mFab.toggle(true);
                    }
                }, 150);
            }
        }
    }

    /**
     * A camera status error only ends the pending request, with no message shown.
     */
    @Override
    public void onCheckCameraError() {
        if (mIsAwaitingDeviceCheckResult) {
            mIsAwaitingDeviceCheckResult = false;
        }
    }

    /**
     * Runs only if a subclass turns the options menu back on, since onCreate disables it.
     */
    @Override
    public void onCreateOptionsMenu( Menu menu, MenuInflater inflater )
    {
        inflater.inflate( R.menu.menu_filterable_feed_fragment, menu );
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        if (Dalrador.isUserAnonymous() || Dalrador.isUsingAsCommunity() || mContentFilterLocked) {
            // The item is hidden under the same conditions initViews uses. The reference is stored
            // only in this branch.
            mFilterFeedMenuItem = menu.findItem(R.id.action_filter_feed).setVisible(false);
        }

        super.onPrepareOptionsMenu(menu);
    }

    /**
     * The filter menu item toggles the sheet according to mFilterSelectViewExpanded. The result
     * from super is always returned, so the item is not reported as consumed here.
     */
    @Override
    public boolean onOptionsItemSelected(@Nullable MenuItem item) {
        if (item != null && item.getItemId() == R.id.action_filter_feed) {
            if (mFilterSelectView != null) {
                if (!mFilterSelectViewExpanded) {
                    showFilterBottomSheet();
                } else {
                    hideFilterBottomSheet();
                }
            }
        }

        return super.onOptionsItemSelected(item);
    }
}
