/*
 * Shows one group as a scrolling feed: the group itself at list position 0, then an optional
 * announcement, then posts loaded ten at a time, with a placeholder item when there is nothing
 * else to show. onCreate takes either a whole group or only its id from the intent. With a group
 * it renders and loads the feed at once. With only an id it first fetches the group through
 * getGroupData, which then calls updateGroupData and getGroupFeed. mDataset is the list the
 * adapter draws, and each handler edits it in place and then notifies the adapter. Scrolling,
 * swipe-to-refresh, local broadcasts about groups, announcements and posts, and image-picker
 * results all feed into that list, and the floating menu is rebuilt from the group's permissions
 * whenever updateGroupData applies the group.
 */
package com.dalrador.androidnative.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.dalrador.androidnative.Dalrador;
import com.dalrador.androidnative.R;
import com.dalrador.androidnative.adapters.GroupDetailRecyclerAdapter;
import com.dalrador.androidnative.classes.Endpoints;
import com.dalrador.androidnative.classes.MediaAlbumContent;
import com.dalrador.androidnative.classes.MediaUpload;
import com.dalrador.androidnative.enums.ReportContent;
import com.dalrador.androidnative.enums.RequestCodes;
import com.dalrador.androidnative.interfaces.ReportContentListener;
import com.dalrador.androidnative.layout.ResponsiveFloatingActionMenu;
import com.dalrador.androidnative.models.Group;
import com.dalrador.androidnative.models.NoContentModel;
import com.dalrador.androidnative.models.content.Announcement;
import com.dalrador.androidnative.models.content.Post;
import com.dalrador.androidnative.models.responses.AvatarResponse;
import com.dalrador.androidnative.models.responses.FeedResponse;
import com.dalrador.androidnative.models.responses.GroupCoverPhotoUpdateResponse;
import com.dalrador.androidnative.request.CustomHttpResponseHandler;
import com.dalrador.androidnative.request.Request;
import com.dalrador.androidnative.util.ContentOptionsUtils;
import com.dalrador.androidnative.util.DLog;
import com.dalrador.androidnative.util.ImageUtils;
import com.dalrador.androidnative.util.PermissionUtils;
import com.dalrador.androidnative.util.PreCachingLayoutManager;
import com.dalrador.androidnative.util.RavenUtils;
import com.dalrador.androidnative.views.FeedDividerItemDecoration;
import com.dalrador.androidnative.views.OverlayLoader;
import com.github.clans.fab.FloatingActionButton;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Headers;

/**
 * View Group
 *
 */
public class GroupDetailActivity extends BaseDalradorActivity {
    /**
     * Intent extra holding an int group id; onCreate reads it with a default of -1.
     */
    private static final String KEY_GROUP_ID = "group_id";

    /**
     * Intent extra holding the whole group serialized to JSON with Gson; onCreate checks it before
     * KEY_GROUP_ID, so it wins when both are present.
     */
    private static final String KEY_GROUP = "group";

    /**
     * Page size sent as the feed request's limit parameter. The scroll listener also refuses to
     * paginate while the adapter holds fewer than this many items, so a short first page of the
     * group plus five posts (6 items) never triggers a second request.
     */
    private final int LOAD_LIMIT = 10;
    /**
     * Number of off-screen item views the RecyclerView keeps cached, passed to
     * setItemViewCacheSize.
     */
    private final int POST_CACHE_SIZE = 10;
    /**
     * How many items before the end of the list the next page is requested. With 12 items, first
     * visible position 1 and 4 children, 1 + 4 = 5 reaches 12 - 8 = 4, so a load starts.
     */
    private final int PAGINATION_BUFFER = 8;

    private OverlayLoader mOverlayLoader;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView mFeedRecyclerView;
    private PreCachingLayoutManager mRecyclerViewManager;
    private GroupDetailRecyclerAdapter mAdapter;
    /**
     * Backing list shared with the adapter, which is built over this same instance. Index 0 holds
     * the Group once loaded, followed by an optional Announcement and then Posts, or by a
     * NoContentModel placeholder at index 1 when the feed is empty.
     */
    private ArrayList<Object> mDataset;
    private FloatingActionButton mCreatePostFab;
    private FloatingActionButton mCreateBroadcastFab;
    /**
     * Floating menu whose child buttons are the two FABs above, added or left out by configureFab.
     */
    private ResponsiveFloatingActionMenu mFab;

    /**
     * -1 means no id has been supplied yet; getGroupData builds its endpoint from this value.
     */
    private int mGroupId = -1;
    /**
     * Null until it arrives through the intent or from getGroupData; the FAB click handlers and
     * the delayed startup code check it before use.
     */
    private Group mGroup;

    /**
     * Pagination cursor holding the timestamp of the last post received. 0 marks the first page,
     * which makes getGroupFeed omit the before parameter and makes renderGroupFeed add the
     * announcement.
     */
    private long mOldestTimestamp = 0;
    /**
     * Set once a page comes back empty; stops the scroll listener from requesting more until
     * refresh clears it.
     */
    private boolean mPaginationEnded = false;
    /**
     * Guards against overlapping feed requests; set when a request starts and cleared in
     * renderGroupFeed or in the failure completion hook.
     */
    private boolean mLoadingData = false;
    /**
     * First visible adapter position seen on the previous scroll event, used to tell scrolling
     * down from scrolling up; starts at 0.
     */
    private int mPreviousVisibleItem;

    /**
     * Receivers for local broadcasts; each is created and registered in initBroadcastListeners and
     * unregistered in onDestroy.
     */
    private BroadcastReceiver mGroupUpdatedReceiver;
    private BroadcastReceiver mGroupLeftReceiver;
    private BroadcastReceiver mAnnouncementCreatedReceiver;
    private BroadcastReceiver mAnnouncementUpdatedReceiver;
    private BroadcastReceiver mAnnouncementDeletedReceiver;
    private BroadcastReceiver mPostCreatedReceiver;
    private BroadcastReceiver mPostUpdatedReceiver;
    private BroadcastReceiver mPostDeletedReceiver;

    /**
     * Builds an intent carrying only the id, so the activity has to fetch the group before it can
     * show anything.
     */
    public static Intent newIntent(Context context, int groupId) {
        Intent intent = new Intent(context, GroupDetailActivity.class);
        intent.putExtra(KEY_GROUP_ID, groupId);
        return intent;
    }

    /**
     * Builds an intent carrying the full group as JSON, letting the activity render the header and
     * load the feed without first requesting the group.
     */
    public static Intent newIntent(Context context, Group group) {
        Intent intent = new Intent(context, GroupDetailActivity.class);
        intent.putExtra(KEY_GROUP, Dalrador.mGson.toJson(group));
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_detail);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar_group_detail_activity));

        // The list must exist before initViews, because the adapter is constructed around this
        // instance.
        mDataset = new ArrayList<>();
        initViews();
        initViewListeners();
        initBroadcastListeners();
        // mGroup is still null at this point, so this call does nothing; the FAB is configured
        // later, when updateGroupData runs.
        updatePermissions();

        //  set Group or GroupId depending on which was sent to the activity
        if (getIntent().hasExtra(KEY_GROUP)) {
            mGroup = Dalrador.mGson.fromJson(getIntent().getStringExtra(KEY_GROUP), Group.class);
            // The id is taken from the decoded group so that mGroupId holds the same kind of value
            // in both launch paths.
            mGroupId = mGroup.id;
        } else if (getIntent().hasExtra(KEY_GROUP_ID)) {
            mGroupId = getIntent().getIntExtra(KEY_GROUP_ID, -1);
        }

        // Posting to a new Handler on the main thread runs this after onCreate has returned, 100
        // ms later, when the views set up above are in place.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mGroup != null) {
                    // With a group from the intent, the header goes to index 0 and the first feed
                    // page is requested directly; the loader shown in initViews is hidden after
                    // another 250 ms.
                    updateGroupData();
                    getGroupFeed();

                    // Dismiss the loader later
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            mOverlayLoader.hide();
                        }
                    }, 250);
                } else {
                    // Only an id is known, so the group is fetched first; its success callback
                    // applies it, loads the feed and hides the loader.
                    getGroupData();
                }
            }
        }, 100);
    }

    private void initViews() {
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.group_detail_swipe_refresh_layout);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.colorPrimaryDark, R.color.colorPrimaryLight);
        mOverlayLoader = (OverlayLoader) findViewById(R.id.group_detail_overlay_loader);
        // The overlay loader starts visible and is hidden by the startup code, by getGroupData or
        // by the feed failure hook.
        mOverlayLoader.show();

        mFab = (ResponsiveFloatingActionMenu) findViewById(R.id.group_detail_fab);
        mCreatePostFab = (FloatingActionButton) findViewById(R.id.group_detail_fab_create_post);
        mCreateBroadcastFab = (FloatingActionButton) findViewById(R.id.group_detail_fab_create_broadcast);

        mFeedRecyclerView = (RecyclerView) findViewById(R.id.group_detail_feed_recycler_view);
        mRecyclerViewManager = new PreCachingLayoutManager(this);
        mRecyclerViewManager.setOrientation(LinearLayoutManager.VERTICAL);

        //  set the extra layout space
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager != null) {
            windowManager.getDefaultDisplay().getMetrics(displayMetrics);
            // Passes twice the screen height in pixels, for example 3840 for a display 1920 pixels
            // tall; this is skipped if the window service is unavailable.
            mRecyclerViewManager.setExtraLayoutSpace(displayMetrics.heightPixels * 2);
        }

        mFeedRecyclerView.setLayoutManager(mRecyclerViewManager);
        mAdapter = new GroupDetailRecyclerAdapter(mDataset);
        mFeedRecyclerView.addItemDecoration(new FeedDividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        mFeedRecyclerView.setAdapter(mAdapter);
        // setHasFixedSize tells the RecyclerView that adapter changes do not alter its own size.
        mFeedRecyclerView.setHasFixedSize(true);
        mFeedRecyclerView.setItemViewCacheSize(POST_CACHE_SIZE);
    }

    private void initViewListeners() {
        // Pull-to-refresh reloads the group and restarts the feed from the first page.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });

        mFeedRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                //  load more when the scroll position nears the end of the list
                int visibleItemCount = mRecyclerViewManager.getChildCount();
                int totalItemCount = mRecyclerViewManager.getItemCount();
                int firstVisibleItemPosition = mRecyclerViewManager.findFirstVisibleItemPosition();

                // No request is made while one is in flight or after the feed has run out. The
                // inner test also requires a valid first position (findFirstVisibleItemPosition
                // gives -1 when nothing is laid out) and at least LOAD_LIMIT items in the adapter.
                if (!mLoadingData && !mPaginationEnded) {
                    if ((visibleItemCount + firstVisibleItemPosition) >= totalItemCount - PAGINATION_BUFFER
                            && firstVisibleItemPosition >= 0 && totalItemCount >= LOAD_LIMIT) {
                        getGroupFeed();
                    }
                }
            }
        });

        // A second listener, independent of pagination: it closes an open menu when the user
        // starts dragging and hides or shows the menu button depending on scroll direction.
        mFeedRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING && mFab.isOpened()) {
                    mFab.toggle(true);
                }
            }
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                int currentFirstVisibleItem = mRecyclerViewManager.findFirstVisibleItemPosition();

                // A larger first position means the list moved down, so the button hides; a
                // smaller one brings it back; an equal position changes nothing.
                if (currentFirstVisibleItem > mPreviousVisibleItem) {
                    mFab.hideMenuButton(true);
                } else if(currentFirstVisibleItem < mPreviousVisibleItem) {
                    mFab.showMenuButton(true);
                }

                // Negative positions are not stored, so an empty or not-yet-laid-out list keeps
                // the last real value for the next comparison.
                if (currentFirstVisibleItem >= 0) {
                    mPreviousVisibleItem = currentFirstVisibleItem;
                }
            }
        });

        mCreatePostFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks are ignored until the group is known, since the post screen is built from
                // mGroup.
                if (mGroup != null) {
                    mFab.toggle(true);

                    // Create the post with a slight delay after closing fab
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            startActivity(PostModalActivity.newIntent(GroupDetailActivity.this, mGroup, false));
                        }
                    }, 350);
                }
            }
        });

        mCreateBroadcastFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mGroup != null) {
                    mFab.toggle(true);

                    // Create the Broadcast with a slight delay after closing fab
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            startActivity(AnnouncementCreateActivity.newIntent(GroupDetailActivity.this, mGroup));
                        }
                    }, 350);
                }
            }
        });
    }

    /**
     * Registers eight local receivers. Each reads a JSON string from the data extra and decodes it
     * with Gson into a Group, Announcement or Post; the two delete receivers use only the decoded
     * id. LocalBroadcastManager delivers only broadcasts sent inside this app's process.
     */
    public void initBroadcastListeners() {
        mGroupUpdatedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Group group = Dalrador.mGson.fromJson(intent.getStringExtra("data"), Group.class);
                handleGroupUpdated(group);
            }
        };

        mGroupLeftReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                handleGroupLeft();
            }
        };

        // A group update replaces position 0; a group-left broadcast closes this screen.
        LocalBroadcastManager.getInstance(this).registerReceiver(mGroupUpdatedReceiver, new IntentFilter("com.dalrador.group.updated"));
        LocalBroadcastManager.getInstance(this).registerReceiver(mGroupLeftReceiver, new IntentFilter("com.dalrador.group.left"));

        mAnnouncementCreatedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Announcement announcement = Dalrador.mGson.fromJson(intent.getStringExtra("data"), Announcement.class);
                handleAnnouncementCreated(announcement);
            }
        };

        // The created action sits under com.dalrador.group while the updated and deleted actions
        // use com.dalrador.announcement, so senders must use these exact strings.
        LocalBroadcastManager.getInstance(this).registerReceiver(mAnnouncementCreatedReceiver, new IntentFilter("com.dalrador.group.announcement.created"));

        mAnnouncementUpdatedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Announcement announcement = Dalrador.mGson.fromJson(intent.getStringExtra("data"), Announcement.class);
                handleAnnouncementUpdated(announcement);
            }
        };

        LocalBroadcastManager.getInstance(this).registerReceiver(mAnnouncementUpdatedReceiver, new IntentFilter("com.dalrador.announcement.updated"));

        mAnnouncementDeletedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Announcement announcement = Dalrador.mGson.fromJson(intent.getStringExtra("data"), Announcement.class);
                handleAnnouncementDeleted(announcement.id);
            }
        };
        LocalBroadcastManager.getInstance(this).registerReceiver(mAnnouncementDeletedReceiver, new IntentFilter("com.dalrador.announcement.deleted"));

        mPostCreatedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Post post = Dalrador.mGson.fromJson(intent.getStringExtra("data"), Post.class);
                handlePostCreated(post);
            }
        };

        LocalBroadcastManager.getInstance(this).registerReceiver(mPostCreatedReceiver, new IntentFilter("com.dalrador.post.created"));

        mPostUpdatedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Post post = Dalrador.mGson.fromJson(intent.getStringExtra("data"), Post.class);
                handlePostUpdated(post);
            }
        };

        LocalBroadcastManager.getInstance(this).registerReceiver(mPostUpdatedReceiver, new IntentFilter("com.dalrador.post.updated"));

        mPostDeletedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Post post = Dalrador.mGson.fromJson(intent.getStringExtra("data"), Post.class);
                handlePostDeleted(post.id);
            }
        };

        LocalBroadcastManager.getInstance(this).registerReceiver(mPostDeletedReceiver, new IntentFilter("com.dalrador.post.deleted"));
    }

    /**
     * Acts only once the group is known, because the permission checks read the group.
     */
    private void updatePermissions() {
        if (mGroup != null) {
            //  check announcement and post permissions
            configureFab();
        }
    }

    /**
     * Rebuilds the menu from scratch on each call, so repeated calls do not add duplicate buttons.
     * The announcement button is added before the post button, and if neither permission holds,
     * the whole menu is taken out of layout with GONE.
     */
    private void configureFab() {
        mFab.removeAllMenuButtons();
        boolean visible = false;

        if (PermissionUtils.canCreateAnnouncement(mGroup)) {
            mFab.addMenuButton(mCreateBroadcastFab);
            visible = true;
        }

        if (PermissionUtils.canCreatePost(mGroup)) {
            mFab.addMenuButton(mCreatePostFab);
            visible = true;
        }

        if (visible) {
            mFab.setVisibility(View.VISIBLE);
        } else {
            mFab.setVisibility(View.GONE);
        }
    }

    /**
     * Fetches the group by mGroupId. On success it replaces or inserts the header, requests the
     * feed page selected by mOldestTimestamp, and stops both the swipe spinner and the overlay
     * loader.
     */
    private void getGroupData() {
        HashMap<String, Object> params = new HashMap<>();

        Request.get(this, Endpoints.getGroupDetails(mGroupId), params, new CustomHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Headers headers, String rawJsonResponse) {
                mGroup = Dalrador.mGson.fromJson(rawJsonResponse, Group.class);
                updateGroupData();
                getGroupFeed();
                mSwipeRefreshLayout.setRefreshing(false);
                mOverlayLoader.hide();
            }

            @Override
            public void onFailure(int statusCode, Headers headers, String rawJsonResponse) {
                // On failure it logs the raw response, shows a short toast and reports the error
                // with the response body attached under server_error.
                DLog.e("There was an error retrieving the group details.");
                DLog.e(rawJsonResponse);

                Toast.makeText(GroupDetailActivity.this, getString(R.string.group_detail_error),
                        Toast.LENGTH_SHORT).show();

                HashMap<String, String> data = new HashMap<>();
                data.put("server_error", rawJsonResponse);
                RavenUtils.reportError(new Exception("there was an error getting the group detail"), data);
            }

            @Override
            protected void onFailureCompletion() {
                // The loader is also hidden in this hook, so hiding it does not depend on a
                // successful response.
                mOverlayLoader.hide();
            }
        });
    }

    /**
     * Writes the group into position 0: appended when the list is empty, replaced otherwise. A
     * full data-set notification follows, then the FAB is rebuilt from the group's permissions.
     */
    private void updateGroupData() {
        if (mDataset.size() == 0) {
            mDataset.add(mGroup);
        } else {
            mDataset.set(0, mGroup);
        }

        mAdapter.notifyDataSetChanged();
        updatePermissions();
    }

    /**
     * Requests one page of at most LOAD_LIMIT items. mGroup must be non-null here, because its id
     * fills the URL built from the get_group_feed string resource.
     */
    private void getGroupFeed() {
        mLoadingData = true;
        Map<String, Object> params = new HashMap<>();
        params.put("limit", LOAD_LIMIT);

        // From the second page on, before asks for items older than the last one already shown.
        if (mOldestTimestamp != 0) {
            params.put("before", mOldestTimestamp);
        }

        Request.get(this, String.format(getResources().getString(R.string.get_group_feed), mGroup.id),
                params, new CustomHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Headers headers, String rawJsonResponse) {
                        // The body is decoded into a FeedResponse and appended by renderGroupFeed,
                        // which also clears mLoadingData.
                        renderGroupFeed(Dalrador.mGson.fromJson(rawJsonResponse, FeedResponse.class));
                    }

                    @Override
                    public void onFailure(int statusCode, Headers headers, String rawJsonResponse) {
                        DLog.e("onFailure for get_feed.");
                        DLog.e(rawJsonResponse);
                        Toast.makeText(GroupDetailActivity.this, "There was an error loading the feed. Please try again later.",
                                Toast.LENGTH_LONG).show();

                        HashMap<String, String> data = new HashMap<>();
                        data.put("server_error", rawJsonResponse);
                        RavenUtils.reportError(new Exception("there was an error getting the feed"), data);
                    }

                    @Override
                    protected void onFailureCompletion() {
                        // Clearing the flag here matters: if it stayed true, the scroll listener
                        // would never request another page.
                        mLoadingData = false;
                        mOverlayLoader.hide();
                    }
            }
        );
    }

    /**
     * Appends one page. The placeholder is removed first so that posts land right after the
     * header. On the first page the announcement, if it has a positive id, goes in before the
     * posts. An empty or missing feed array ends pagination; otherwise the posts are appended and
     * the cursor moves. The placeholder comes back only if the list holds just the header.
     */
    private void renderGroupFeed(FeedResponse feedData) {
        removeNoContentView();

        //  add the broadcast to the content if it is the first page of the feed
        if (mOldestTimestamp == 0) {
            if (feedData.announcement != null && feedData.announcement.id > 0) {
                mDataset.add(feedData.announcement);
            }
            mAdapter.notifyDataSetChanged();
        }

        if(feedData.feed == null || feedData.feed.length == 0) {
            mPaginationEnded = true;
        } else {
            Collections.addAll(mDataset, feedData.feed);
            // The last entry's timestamp becomes the cursor sent as before on the next request.
            mOldestTimestamp = feedData.feed[feedData.feed.length - 1].getTimestamp();
            // For example, 12 items before and 10 new posts give a size of 22, so the range starts
            // at 22 - 10 = 12 with a count of 10.
            mAdapter.notifyItemRangeInserted(mDataset.size() - feedData.feed.length, feedData.feed.length);
        }

        showNoContentView();
        mLoadingData = false;
    }

    //========================================
    // Group moderation functions
    //========================================

    private void showReportContentDialog() {
        // Asks for confirmation before reporting; only the positive button sends the report.
        AlertDialog dialog = new AlertDialog.Builder(this)
            .setTitle(R.string.report_group_alert_title)
            .setMessage(R.string.report_group_alert_message)
            .setPositiveButton(R.string.action_confirm, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    reportGroup();
                }
            })
            .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            })
            .create();

        dialog.show();
    }

    private void reportGroup() {
        // Submits a report of kind ReportContent.MEMBERSHIP for this group's id with a null fourth
        // argument, then shows a success or error toast from the listener.
        ContentOptionsUtils.reportContent(this, ReportContent.MEMBERSHIP, mGroup.id,
                null, new ReportContentListener() {
            @Override
            public void onSuccess() {
                Toast.makeText(GroupDetailActivity.this, R.string.group_reported_toast,
                        Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure() {
                Toast.makeText(GroupDetailActivity.this, R.string.content_options_report_error,
                        Toast.LENGTH_SHORT).show();
            }
        });
    }

    //========================================
    // Utility functions
    //========================================

    private void refresh() {
        // Resets to a first-page state: cursor 0, pagination open, and a list holding only the
        // current group, so the header stays visible while getGroupData reloads it and then
        // fetches the feed.
        mOverlayLoader.show();
        mOldestTimestamp = 0;
        mPaginationEnded = false;
        mDataset.clear();
        mDataset.add(mGroup);
        mAdapter.notifyDataSetChanged();
        getGroupData();
    }

    private void removeNoContentView() {
        // The placeholder can only sit at index 1, directly after the header, because
        // showNoContentView adds it only when the header is the sole item.
        if (mDataset.size() > 1 && mDataset.get(1) instanceof NoContentModel) {
            mDataset.remove(1);
            mAdapter.notifyItemRemoved(1);
        }
    }

    private void showNoContentView() {
        // Size 1 means only the header is present, as after an empty first page.
        if (mDataset.size() == 1) {
            mDataset.add(new NoContentModel());
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * A linear scan that returns the first Announcement's position, or -1 when the list has none.
     */
    private int getAnnouncementIndexInPostList() {
        int size = mDataset.size();
        for (int i = 0; i < size; i++) {
            if (mDataset.get(i) instanceof Announcement) {
                return i;
            }
        }
        return -1;
    }

    //========================================
    // Files and photos
    //========================================

    public void uploadAvatar(Uri imageUri) {
        // Decodes the chosen image through ImageUtils with the argument 200, wraps its bytes in a
        // MediaUpload under avatar, and posts it to the group's avatar endpoint. If the file
        // cannot be opened, the stack trace is printed and no request is sent.
        Map<String, Object> params = new HashMap<>();

        try {
            Bitmap image = ImageUtils.decodeBitmap(this, imageUri, 200);
            params.put("avatar", new MediaUpload(this, ImageUtils.getByteArray(image), imageUri));

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return;
        }
        Request.post(this, Endpoints.updateGroupAvatar(mGroup.id), params, new CustomHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Headers headers, String rawJsonResponse) {
                // Only the group's avatar field is taken from the response; position 0 is then
                // rewritten and redrawn.
                AvatarResponse avatarResponse = Dalrador.mGson.fromJson(rawJsonResponse, AvatarResponse.class);

                if (mGroup != null) {
                    mGroup.avatar = avatarResponse.avatar;
                }

                // Notify the list that the group data has changed
                mDataset.set(0, mGroup);
                mAdapter.notifyItemChanged(0);
            }

            @Override
            public void onFailure(int statusCode, Headers headers, String rawJsonResponse) {
                DLog.e("There was an error uploading the group avatar.");
                DLog.e(rawJsonResponse);
                Toast.makeText(GroupDetailActivity.this, R.string.error_upload_avatar,
                        Toast.LENGTH_SHORT).show();

                HashMap<String, String> data = new HashMap<>();
                data.put("server_error", rawJsonResponse);
                RavenUtils.reportError(new Exception("There was an error uploading the group avatar"), data);

            }

            @Override
            protected void onFailureCompletion() {

            }
        });
    }

    /**
     * Follows the same flow as uploadAvatar, but uses the cover_photo key, adds the field
     * cover_photo_set_mobile set to on, and posts to the cover photo endpoint.
     */
    public void uploadCoverPhoto(Uri imageUri) {
        HashMap<String, Object> params = new HashMap<>();

        try {
            Bitmap image = ImageUtils.decodeBitmap(this, imageUri, 200);
            params.put("cover_photo", new MediaUpload(this, ImageUtils.getByteArray(image), imageUri));
            params.put("cover_photo_set_mobile", "on");

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return;
        }
        Request.post(this, Endpoints.updateGroupCoverPhoto(mGroup.id), params, new CustomHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Headers headers, String rawJsonResponse) {
                GroupCoverPhotoUpdateResponse response = Dalrador.mGson.fromJson(rawJsonResponse, GroupCoverPhotoUpdateResponse.class);

                // The group changes only when the response carries a data object with a cover
                // photo; otherwise the list is left as it was.
                if ((response.data != null) && (response.data.getCoverPhoto() != null)) {
                    if (mGroup != null) {
                        mGroup.coverPhoto = response.data.coverPhoto;
                    }

                    // Notify the list that the group data has changed
                    mDataset.set(0, mGroup);
                    mAdapter.notifyItemChanged(0);
                }
            }

            @Override
            public void onFailure(int statusCode, Headers headers, String rawJsonResponse) {
                DLog.e("There was an error uploading the group cover photo.");
                DLog.e(rawJsonResponse);
                Toast.makeText(GroupDetailActivity.this, R.string.error_upload_cover_photo,
                        Toast.LENGTH_SHORT).show();

                HashMap<String, String> data = new HashMap<>();
                data.put("server_error", rawJsonResponse);
                RavenUtils.reportError(new Exception("There was an error uploading the group cover photo"), data);
            }

            @Override
            protected void onFailureCompletion() {

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        RequestCodes requestCodes = RequestCodes.fromInt(requestCode);
        if (requestCodes == null) return;

        switch (requestCodes) {
            case SELECT_PROFILE_PHOTO_AND_CROP: {
                ArrayList<MediaAlbumContent> selectedImages = data.getParcelableArrayListExtra("data");
                if (!selectedImages.isEmpty()) {
                    // Only the first selected image is cropped; the cropper gets 1.0f here and
                    // 2.5f for covers, and reports back under the matching CROP_ code.
                    startActivityForResult(ImageCropperActivity.newIntent(this, selectedImages.get(0).getContentUri(), 1.0f), RequestCodes.CROP_PROFILE_PHOTO.getCode());
                }
                break;
            }
            case SELECT_COVER_PHOTO_AND_CROP: {
                ArrayList<MediaAlbumContent> selectedImages = data.getParcelableArrayListExtra("data");
                if (!selectedImages.isEmpty()) {
                    startActivityForResult(ImageCropperActivity.newIntent(this, selectedImages.get(0).getContentUri(), 2.5f), RequestCodes.CROP_COVER_PHOTO.getCode());
                }
                break;
            }
            case CROP_PROFILE_PHOTO: {
                // A missing Uri in the cropper result shows an error toast instead of uploading.
                if (data.getParcelableExtra("data") != null) {
                    uploadAvatar(data.<Uri>getParcelableExtra("data"));
                } else {
                    Toast.makeText(this, R.string.error_cropping_image, Toast.LENGTH_SHORT).show();
                }
                break;
            }
            case CROP_COVER_PHOTO: {
                if (data.getParcelableExtra("data") != null) {
                    uploadCoverPhoto(data.<Uri>getParcelableExtra("data"));
                } else {
                    Toast.makeText(this, R.string.error_cropping_image, Toast.LENGTH_SHORT).show();
                }
                break;
            }
        }
    }

    //========================================
    // Toolbar
    //========================================

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds the report action from the report menu resource.
        getMenuInflater().inflate(R.menu.report, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(@Nullable MenuItem item) {
        // The report action opens the confirmation dialog; every item, this one included, is still
        // passed to the superclass.
        if (item != null) {
            switch (item.getItemId()) {
                case R.id.action_report: {
                    showReportContentDialog();
                    break;
                }
            }
        }

        return super.onOptionsItemSelected(item);
    }

    //========================================
    // Handle broadcasts
    //========================================

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Unregisters each receiver registered in initBroadcastListeners; the null checks cover
        // receivers that were never created.
        if (mGroupUpdatedReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mGroupUpdatedReceiver);
        }
        if (mGroupLeftReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mGroupLeftReceiver);
        }

        if (mAnnouncementCreatedReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mAnnouncementCreatedReceiver);
        }
        if (mAnnouncementUpdatedReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mAnnouncementUpdatedReceiver);
        }
        if (mAnnouncementDeletedReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mAnnouncementDeletedReceiver);
        }
        if (mPostCreatedReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mPostCreatedReceiver);
        }
        if (mPostUpdatedReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mPostUpdatedReceiver);
        }
        if (mPostDeletedReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mPostDeletedReceiver);
        }
    }

    private void handleAnnouncementCreated(Announcement announcement) {
        // Only the first Announcement found is replaced, so this handler keeps at most one
        // announcement in the list.
        int announcementPosition = getAnnouncementIndexInPostList();
        // if Announcement hasn't been created than create the announcement and add it to the feed and update the adapter
        if (announcementPosition == -1) {
            // add the announcement at position 1: because the group info will be at 0.
            mDataset.add(1, announcement);
            mAdapter.notifyItemInserted(1);
        } else {    // if Announcement already exists than replace it with the new announcement and update the adapter
            mDataset.set(announcementPosition, announcement);
            mAdapter.notifyItemChanged(announcementPosition);
        }
    }

    /**
     * Removes the first announcement with a matching id and stops; an unknown id leaves the list
     * unchanged. Returning right after the removal keeps the loop from reading past the shortened
     * list.
     */
    private void handleAnnouncementDeleted(int announcementId) {
        int size = mDataset.size();
        for (int i = 0; i < size; i++) {
            if ((mDataset.get(i) instanceof Announcement) && ((Announcement) mDataset.get(i)).id == announcementId) {
                mDataset.remove(i);
                mAdapter.notifyItemRemoved(i);
                return;
            }
        }
    }

    /**
     * Replaces the matching announcement and redraws the whole list; when nothing matches, nothing
     * changes.
     */
    private void handleAnnouncementUpdated(Announcement announcement) {
        int size = mDataset.size();
        for (int i = 0; i < size; i++) {
            if ((mDataset.get(i) instanceof Announcement) && ((Announcement) mDataset.get(i)).id == announcement.id) {
                mDataset.set(i, announcement);
                mAdapter.notifyDataSetChanged();
                return;
            }
        }
    }

    private void handlePostCreated(Post post) {
        // New posts go right after the header, or to the front when no Group sits at index 0, so
        // they appear above any announcement and older posts.
        int position = mDataset.size() > 0 && mDataset.get(0) instanceof Group ? 1 : 0;
        mDataset.add(position, post);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Replaces the first Post whose id matches; posts not currently loaded are ignored.
     */
    private void handlePostUpdated(Post post) {
        int size = mDataset.size();
        for (int i = 0; i < size; i++) {
            if ((mDataset.get(i) instanceof Post && (((Post) mDataset.get(i)).id == post.id))) {
                mDataset.set(i, post);
                mAdapter.notifyDataSetChanged();
                return;
            }
        }
    }

    /**
     * Uses the same single-removal pattern as handleAnnouncementDeleted, matching Post ids.
     */
    private void handlePostDeleted(int postId) {
        int size = mDataset.size();
        for (int i = 0; i < size; i++) {
            if ((mDataset.get(i) instanceof Post) && ((Post) mDataset.get(i)).id == postId) {
                mDataset.remove(i);
                mAdapter.notifyItemRemoved(i);
                return;
            }
        }
    }

    /**
     * Replaces both the field and position 0 with the broadcast group. The list must already hold
     * the header at index 0, since set on an empty ArrayList throws IndexOutOfBoundsException.
     */
    private void handleGroupUpdated(Group group) {
        mGroup = group;
        mDataset.set(0, group);
        mAdapter.notifyItemChanged(0);
    }

    /**
     * Closes this screen when the group-left broadcast arrives; onDestroy then unregisters the
     * receivers.
     */
    private void handleGroupLeft() {
        finish();
    }
}
