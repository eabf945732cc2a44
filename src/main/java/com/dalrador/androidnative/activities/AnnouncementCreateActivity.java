package com.dalrador.androidnative.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Toast;

import com.dalrador.androidnative.Dalrador;
import com.dalrador.androidnative.R;
import com.dalrador.androidnative.models.Group;
import com.dalrador.androidnative.models.content.Announcement;
import com.dalrador.androidnative.request.CustomHttpResponseHandler;
import com.dalrador.androidnative.request.Request;
import com.dalrador.androidnative.util.AnnouncementCreateUtils;
import com.dalrador.androidnative.util.DLog;
import com.dalrador.androidnative.util.RavenUtils;
import com.dalrador.androidnative.views.OverlayLoader;

import java.util.HashMap;

import okhttp3.Headers;

/**
 * Screen for writing an announcement to the community, or to a group when one is given. It posts
 * a title and message for immediate publishing, broadcasts the created announcement and
 * finishes.
 */
public class AnnouncementCreateActivity extends BaseDalradorActivity {
    private static final String KEY_GROUP = "group";

    @Nullable
    private Group mGroup;

    private EditText mTitleEditText;
    private EditText mMessageEditText;
    private OverlayLoader mOverlayLoader;
    private boolean mRequestInFlight = false;

    /**
     * @param group the group to announce to, or null for a community announcement
     */
    public static Intent newIntent(Context context, @Nullable Group group) {
        Intent intent = new Intent(context, AnnouncementCreateActivity.class);
        // Written even for a null group. Gson turns null into the JSON text "null", which onCreate
        // parses back to a null group, meaning a community announcement.
        intent.putExtra(KEY_GROUP, Dalrador.mGson.toJson(group));
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_announcement_create);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_announcement_create_activity);
        toolbar.setTitle(R.string.title_activity_announcement_create);
        setSupportActionBar(toolbar);

        // An intent built without newIntent that leaves this extra out also leads to a community
        // announcement.
        if (getIntent().hasExtra(KEY_GROUP)) {
            mGroup = Dalrador.mGson.fromJson(getIntent().getStringExtra(KEY_GROUP), Group.class);
        }

        mTitleEditText = (EditText) findViewById(R.id.announcement_create_title_field);
        mMessageEditText = (EditText) findViewById(R.id.announcement_create_message_field);
        mOverlayLoader = (OverlayLoader) findViewById(R.id.announcement_create_overlay_loader);
    }

    /**
     * A blank title or message shows a toast and fails; the title is checked first, so only one
     * toast appears per attempt.
     */
    private boolean validateAnnouncement() {
        if (!AnnouncementCreateUtils.isTitleValid(mTitleEditText.getText().toString())) {
            Toast.makeText(this, R.string.announcement_create_error_title_empty, Toast.LENGTH_SHORT).show();
            return false;
        }

        if (!AnnouncementCreateUtils.isMessageValid(mMessageEditText.getText().toString())) {
            Toast.makeText(this, R.string.announcement_create_error_message_empty, Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    private void createAnnouncement() {
        // A second tap while the request is pending is dropped. The flag is cleared only on
        // failure, because success finishes the activity.
        if (mRequestInFlight || !validateAnnouncement()) {
            return;
        }

        // Set before the request, so the guard above holds while the request is pending.
        mRequestInFlight = true;
        mOverlayLoader.show();

        // Kept final so the failure report can name the endpoint the post went to.
        final String endpoint = AnnouncementCreateUtils.getEndpoint(mGroup);
        // Both fields are read again here, right after validation, so the posted text is the text
        // that was checked.
        Request.post(this, endpoint,
                AnnouncementCreateUtils.createRequestParamsMap(mTitleEditText.getText().toString(), mMessageEditText.getText().toString()),
                new CustomHttpResponseHandler() {
            @Override
            protected void onSuccess(int statusCode, Headers headers, String response) {
                // The parsed server response is broadcast, not the typed fields, so receivers get
                // the announcement as the server returned it, including its id.
                Announcement announcement = Dalrador.mGson.fromJson(response, Announcement.class);

                // Group announcements go to the group screens, community ones to the feed and the
                // announcement lists; the two actions are kept apart.
                Intent intent = new Intent(mGroup != null
                        ? "com.dalrador.group.announcement.created"
                        : "com.dalrador.announcement.created");
                // The announcement goes under "data" as JSON, the same key
                // AnnouncementDetailActivity's receivers read.
                intent.putExtra("data", Dalrador.mGson.toJson(announcement));
                LocalBroadcastManager.getInstance(AnnouncementCreateActivity.this).sendBroadcast(intent);

                finish();
            }

            @Override
            protected void onFailure(int statusCode, Headers headers, String response) {
                DLog.e("There was a problem creating the announcement!");
                DLog.e(response);
                Toast.makeText(AnnouncementCreateActivity.this, R.string.error_create_announcement, Toast.LENGTH_LONG).show();

                HashMap<String, String> extras = new HashMap<>();
                extras.put("server_error", response);
                extras.put("endpoint", endpoint);
                RavenUtils.reportError(new Exception("There was an error creating the announcement."), extras);
            }

            @Override
            protected void onFailureCompletion() {
                mRequestInFlight = false;
                mOverlayLoader.hide();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The send item is the only way to submit; onOptionsItemSelected routes it to
        // createAnnouncement.
        getMenuInflater().inflate(R.menu.send, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@Nullable MenuItem item) {
        if (item != null && item.getItemId() == R.id.action_send) {
            createAnnouncement();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
