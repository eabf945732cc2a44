/*
 * Fetches one announcement from the group or community endpoint chosen by mGroupId. Once it loads,
 * the announcement is shown in the AnnouncementView, and the screen finishes if loading fails. Two
 * local broadcast receivers match incoming announcements by id: an update replaces the data shown,
 * and a deletion finishes the activity. They are registered in onCreate before the request and
 * unregistered in onDestroy.
 */
package com.dalrador.androidnative.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Toast;

import com.dalrador.androidnative.Dalrador;
import com.dalrador.androidnative.R;
import com.dalrador.androidnative.classes.Endpoints;
import com.dalrador.androidnative.models.content.Announcement;
import com.dalrador.androidnative.request.CustomHttpResponseHandler;
import com.dalrador.androidnative.request.Request;
import com.dalrador.androidnative.util.DLog;
import com.dalrador.androidnative.util.RavenUtils;
import com.dalrador.androidnative.views.AnnouncementView;
import com.dalrador.androidnative.views.OverlayLoader;

import java.util.HashMap;

import okhttp3.Headers;

/**
 * Loads one community or group announcement by id (from a notification or a push) and shows it
 * in an AnnouncementView. The screen follows updates to the announcement and closes when it is
 * deleted.
 */
public class AnnouncementDetailActivity extends BaseDalradorActivity {
    /**
     * Both ids travel as int extras, and a missing one reads back as -1.
     */
    private static final String KEY_ANNOUNCEMENT_ID = "announcement_id";
    private static final String KEY_GROUP_ID = "group_id";

    /**
     * -1 until onCreate reads the extra, and it stays -1 when the intent carried no id.
     */
    private int mAnnouncementId = -1;
    /**
     * -1 means a community announcement.
     */
    private int mGroupId = -1;
    /**
     * The latest copy, from either the first load or an update broadcast.
     */
    @Nullable
    private Announcement mAnnouncement;

    private AnnouncementView mAnnouncementView;
    private OverlayLoader mOverlayLoader;
    private BroadcastReceiver mAnnouncementUpdatedReceiver;
    private BroadcastReceiver mAnnouncementDeletedReceiver;

    /**
     * @param groupId the announcement's group, or -1 for a community announcement
     */
    public static Intent newIntent(Context context, int announcementId, int groupId) {
        Intent intent = new Intent(context, AnnouncementDetailActivity.class);
        intent.putExtra(KEY_ANNOUNCEMENT_ID, announcementId);
        intent.putExtra(KEY_GROUP_ID, groupId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_announcement_detail);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_announcement_detail_activity);
        toolbar.setTitle(R.string.title_activity_announcement_detail);
        setSupportActionBar(toolbar);

        // Read before initBroadcastListeners, because its receivers compare against
        // mAnnouncementId.
        mAnnouncementId = getIntent().getIntExtra(KEY_ANNOUNCEMENT_ID, -1);
        mGroupId = getIntent().getIntExtra(KEY_GROUP_ID, -1);

        mAnnouncementView = (AnnouncementView) findViewById(R.id.announcement_detail_announcement_view);
        mOverlayLoader = (OverlayLoader) findViewById(R.id.announcement_detail_overlay_loader);

        // Receivers are registered before the request. An update that arrives first is shown, then
        // overwritten when the loaded response lands.
        initBroadcastListeners();
        getData();
    }

    private void initBroadcastListeners() {
        mAnnouncementUpdatedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A null or unreadable "data" extra, or a different id, is ignored. mGroupId is
                // not compared, so a group announcement and a community announcement with the same
                // id would both match.
                Announcement announcement = Dalrador.mGson.fromJson(intent.getStringExtra("data"), Announcement.class);
                if (announcement != null && announcement.id == mAnnouncementId) {
                    mAnnouncement = announcement;
                    mAnnouncementView.setData(announcement);
                }
            }
        };
        LocalBroadcastManager.getInstance(this).registerReceiver(mAnnouncementUpdatedReceiver,
                new IntentFilter("com.dalrador.announcement.updated"));

        mAnnouncementDeletedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Announcement announcement = Dalrador.mGson.fromJson(intent.getStringExtra("data"), Announcement.class);
                if (announcement != null && announcement.id == mAnnouncementId) {
                    // Only the matching id closes the screen, and other deletions are ignored.
                    finish();
                }
            }
        };
        LocalBroadcastManager.getInstance(this).registerReceiver(mAnnouncementDeletedReceiver,
                new IntentFilter("com.dalrador.announcement.deleted"));
    }

    @Override
    protected void onDestroy() {
        // super.onDestroy runs first, and each receiver is then removed only if it was created.
        super.onDestroy();

        if (mAnnouncementUpdatedReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mAnnouncementUpdatedReceiver);
        }

        if (mAnnouncementDeletedReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mAnnouncementDeletedReceiver);
        }
    }

    private void getData() {
        // -1 is the community marker, so any other value, 0 included, selects the group endpoint.
        final String endpoint = mGroupId != -1
                ? Endpoints.getGroupAnnouncement(mGroupId, mAnnouncementId)
                : Endpoints.getCommunityAnnouncement(mAnnouncementId);

        // The loader stays up until onSuccess hides it, or until onFailureCompletion does on
        // failure.
        mOverlayLoader.show();
        // The request sends no query parameters.
        Request.get(this, endpoint, null, new CustomHttpResponseHandler() {
            @Override
            protected void onSuccess(int statusCode, Headers headers, String response) {
                mAnnouncement = Dalrador.mGson.fromJson(response, Announcement.class);
                mAnnouncementView.setData(mAnnouncement);
                // The view is made visible only after setData has filled it from the first
                // successful load.
                mAnnouncementView.setVisibility(View.VISIBLE);
                mOverlayLoader.hide();
            }

            @Override
            protected void onFailure(int statusCode, Headers headers, String response) {
                DLog.e("There was an error loading the announcement.");
                DLog.e(response);
                Toast.makeText(AnnouncementDetailActivity.this, R.string.error_get_announcement, Toast.LENGTH_LONG).show();

                HashMap<String, String> extras = new HashMap<>();
                extras.put("server_error", response);
                // The endpoint goes into the report so it shows which group and announcement
                // failed to load.
                extras.put("endpoint", endpoint);
                RavenUtils.reportError(new Exception("There was an error loading the announcement."), extras);

                // Nothing can be shown without the announcement. A 401 or 403 skips this method
                // and keeps the screen open behind the handler's own dialog.
                finish();
            }

            @Override
            protected void onFailureCompletion() {
                // Hides the loader on the failure path, which onSuccess never reaches.
                mOverlayLoader.hide();
            }
        });
    }
}
