/*
 * Screen for writing a new forum discussion or editing an existing one, with a title, a first
 * reply, an optional notify flag and an optional Drive file. onCreate reads the forum id, the
 * content action and an optional Gson-serialized discussion from the intent, then initViews binds
 * the widgets and prefills them from that discussion. The toolbar menu item validates the fields
 * and posts them to the edit or create endpoint. On success the parsed response is broadcast
 * locally and the screen closes; on failure a toast is shown and the error is reported. The Drive
 * file is picked in DriveActivity and comes back through onActivityResult.
 */
package com.dalrador.androidnative.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrador.androidnative.Dalrador;
import com.dalrador.androidnative.R;
import com.dalrador.androidnative.classes.Endpoints;
import com.dalrador.androidnative.enums.ContentAction;
import com.dalrador.androidnative.enums.RequestCodes;
import com.dalrador.androidnative.models.DriveFile;
import com.dalrador.androidnative.models.content.ForumDiscussion;
import com.dalrador.androidnative.models.responses.ForumDiscussionCreateResponse;
import com.dalrador.androidnative.request.CustomHttpResponseHandler;
import com.dalrador.androidnative.request.Request;
import com.dalrador.androidnative.util.DLog;
import com.dalrador.androidnative.util.MimeTypeUtils;
import com.dalrador.androidnative.util.RavenUtils;
import com.dalrador.androidnative.views.MentioningEditText;
import com.dalrador.androidnative.views.OverlayLoader;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Headers;

public class ForumDiscussionCreateActivity extends BaseDalradorActivity {
    public static final String KEY_FORUM_ID = "forum_id";
    public static final String KEY_CONTENT_ACTION = "post_edit";
    public static final String KEY_DISCUSSION = "discussion";

    /**
     * Stays -1 when the intent lacks the extra, and is then passed unchanged into the endpoint
     * builders.
     */
    private int mForumId = -1;
    /**
     * Stays null when no action extra is given; the toolbar then keeps its default title and
     * onCreateOptionsMenu inflates no menu.
     */
    private ContentAction mContentAction;

    private OverlayLoader mOverlayLoader;
    private EditText mTitleEditText;
    private MentioningEditText mFirstReplyEditText;
    private Switch mNotifySwitch;
    private LinearLayout mDriveAttachmentLayout;
    private AppCompatImageView mDriveAttachIcon;
    private TextView mDriveAttachmentHeaderText;
    private TextView mDriveAttachmentFilenameText;
    private TextView mDriveAttachmentRemoveText;
    /**
     * Set from DriveActivity's result and cleared by the remove link; its key is sent as file_key
     * only while this is non-null.
     */
    @Nullable
    private DriveFile mSelectedDriveFile;
    /**
     * Non-null selects the edit endpoint and the "updated" broadcast in createDiscussion,
     * regardless of mContentAction.
     */
    @Nullable
    private ForumDiscussion mDiscussion;
    /**
     * Blocks a second post while one is pending; only onFailureCompletion resets it, since success
     * finishes the activity.
     */
    private boolean mRequestInFlight = false;

    public static Intent newIntent(Context context, int forumId, ContentAction contentAction) {
        Intent intent = new Intent(context, ForumDiscussionCreateActivity.class);
        intent.putExtra(KEY_FORUM_ID, forumId);
        intent.putExtra(KEY_CONTENT_ACTION, contentAction);
        return intent;
    }

    /**
     * The discussion travels as a JSON string, and onCreate parses it back with the same Gson
     * instance.
     */
    public static Intent newIntent(Context context, int forumId, ContentAction contentAction, ForumDiscussion discussion) {
        Intent intent = new Intent(context, ForumDiscussionCreateActivity.class);
        intent.putExtra(KEY_FORUM_ID, forumId);
        intent.putExtra(KEY_CONTENT_ACTION, contentAction);
        intent.putExtra(KEY_DISCUSSION, Dalrador.mGson.toJson(discussion));
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forum_discussion_create);

        if (getIntent().hasExtra(KEY_FORUM_ID)) {
            mForumId = getIntent().getIntExtra(KEY_FORUM_ID, -1);
        }

        if (getIntent().hasExtra(KEY_CONTENT_ACTION)) {
            mContentAction = (ContentAction) getIntent().getSerializableExtra(KEY_CONTENT_ACTION);
        }

        Toolbar toolbar = findViewById(R.id.toolbar_forum_discussion_create_activity);
        // Only EDIT changes the title, and it is set before setSupportActionBar so the action bar
        // shows it.
        if (mContentAction == ContentAction.EDIT) {
            toolbar.setTitle(R.string.toolbar_edit_discussion);
        }
        setSupportActionBar(toolbar);

        if (getIntent().hasExtra(KEY_DISCUSSION)) {
            mDiscussion = Dalrador.mGson.fromJson(getIntent().getStringExtra(KEY_DISCUSSION), ForumDiscussion.class);
        }

        // Must run after mDiscussion is parsed, because initViews prefills the title and first
        // reply from it.
        initViews();
    }

    private void initViews() {
        mTitleEditText = findViewById(R.id.forum_discussion_create_title_field);
        mFirstReplyEditText = findViewById(R.id.forum_discussion_create_first_reply_field);
        // MentioningEditText wraps an inner EditText, so the hint, colour and size are applied to
        // that inner field.
        mFirstReplyEditText.getEditText().setHint(R.string.forum_discussion_create_body_hint);
        mFirstReplyEditText.getEditText().setTextColor(
                ResourcesCompat.getColor(getResources(), R.color.primary_black, getTheme()));
        // getDimension already returns pixels, so the unit is PX to avoid scaling the size a
        // second time.
        mFirstReplyEditText.getEditText().setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                getResources().getDimension(R.dimen.forum_discussion_create_first_reply_text_size));
        mNotifySwitch = findViewById(R.id.forum_discussion_create_notify_switch);

        mOverlayLoader = findViewById(R.id.forum_discussion_create_overlay_loader);

        // Drive Attachments
        mDriveAttachmentLayout = findViewById(R.id.forum_discussion_create_drive_attachment_view);
        mDriveAttachIcon = findViewById(R.id.forum_discussion_create_drive_attachment_icon);
        mDriveAttachmentHeaderText = findViewById(R.id.forum_discussion_create_drive_selection_header_text);
        mDriveAttachmentFilenameText = findViewById(R.id.forum_discussion_create_drive_selection_filename_text);
        mDriveAttachmentRemoveText = findViewById(R.id.forum_discussion_create_drive_selection_remove_text);
        mDriveAttachIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chosen file comes back in onActivityResult under this same request code.
                startActivityForResult(
                        DriveActivity.newIntent(ForumDiscussionCreateActivity.this,
                                true,
                                -1,
                                null,
                                false),
                        RequestCodes.SELECT_DRIVE_FILE.getCode()
                );
            }
        });
        mDriveAttachmentRemoveText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the field is what drops file_key from the next post; the views swap
                // back to the attach icon.
                mSelectedDriveFile = null;
                mDriveAttachmentLayout.setVisibility(View.GONE);
                mDriveAttachIcon.setVisibility(View.VISIBLE);
            }
        });

        if (mDiscussion != null) {
            mTitleEditText.setText(mDiscussion.title);

            // replies and initialReply can be absent from the parsed JSON, so both are checked
            // before prefilling the body.
            if (mDiscussion.replies != null && mDiscussion.replies.initialReply != null) {
                mFirstReplyEditText.setText(mDiscussion.replies.initialReply.text);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled picks and other request codes are ignored, so an earlier selection is kept.
        if (resultCode == RESULT_OK && requestCode == RequestCodes.SELECT_DRIVE_FILE.getCode()) {
            // DriveActivity returns the picked file as JSON under the "data" extra.
            mSelectedDriveFile = Dalrador.mGson.fromJson(data.getStringExtra("data"), DriveFile.class);

            // The header is chosen by mimetype: an image gets the photo label, a video gets the
            // video label, and anything else gets the generic file label.
            if (MimeTypeUtils.isImage(mSelectedDriveFile.mimetype)) {
                mDriveAttachmentHeaderText.setText(getResources().getString(R.string.drive_attached_photo));
            } else if (MimeTypeUtils.isVideo(mSelectedDriveFile.mimetype)) {
                mDriveAttachmentHeaderText.setText(getResources().getString(R.string.drive_attached_video));
            } else {
                mDriveAttachmentHeaderText.setText(getResources().getString(R.string.drive_attached_file));
            }

            mDriveAttachmentFilenameText.setText(mSelectedDriveFile.name);
            // Hiding the attach icon while the row is shown allows one file at a time; picking
            // another needs remove first.
            mDriveAttachmentLayout.setVisibility(View.VISIBLE);
            mDriveAttachIcon.setVisibility(View.GONE);
        }
    }

    private void validateAndCreateDiscussion() {
        // The loader is shown before validation and hidden here only when validation fails;
        // otherwise it stays up until the request fails or the activity finishes.
        mOverlayLoader.show();
        if (validateDiscussion()) {
            createDiscussion();
        } else {
            mOverlayLoader.hide();
        }
    }

    @VisibleForTesting
    public boolean validateDiscussion() {
        // A whitespace-only title counts as empty: "   " trims to length 0, shows the toast and
        // stops.
        if (mTitleEditText.getText().toString().trim().length() == 0) {
            Toast.makeText(this, R.string.forum_discussion_create_error_title_empty, Toast.LENGTH_SHORT).show();
            return false;
        }

        // MentioningEditText.getText returns a String directly, with no toString call needed.
        if (mFirstReplyEditText.getText().trim().length() == 0) {
            Toast.makeText(this, R.string.forum_discussion_create_error_first_reply_empty, Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    private void createDiscussion() {
        // Repeated taps while a request is pending are dropped, and the loader stays up for the
        // pending one.
        if (mRequestInFlight) {
            return;
        }

        mRequestInFlight = true;

        Map<String, Object> params = new HashMap<>();
        // The title is trimmed, but the body text is sent exactly as typed.
        params.put("title", mTitleEditText.getText().toString().trim());
        params.put("text", mFirstReplyEditText.getText());

        if (mNotifySwitch.isChecked()) {
            // The flag is sent only when the switch is on; an unchecked switch leaves the key out
            // entirely.
            params.put("receive_notifications", "on");
        }

        if (mSelectedDriveFile != null) {
            params.put("file_key", mSelectedDriveFile.key);
        }

        String endpoint;
        // Edit versus create is decided by whether a discussion was passed in, not by
        // mContentAction.
        if (mDiscussion != null) {
            endpoint = Endpoints.editDiscussion(mForumId, mDiscussion.id);
        } else {
            endpoint = Endpoints.createDiscussion(mForumId);
        }

        Request.post(this, endpoint, params, new CustomHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Headers headers, String rawJsonResponse) {
                ForumDiscussionCreateResponse response = Dalrador.mGson.fromJson(rawJsonResponse,
                        ForumDiscussionCreateResponse.class);
                // Listeners on these action strings receive the server's response.data as JSON
                // under "data".
                if (mDiscussion != null) {
                    Intent discussionUpdatedIntent = new Intent("com.dalrador.discussion.updated");
                    discussionUpdatedIntent.putExtra("data", Dalrador.mGson.toJson(response.data));
                    LocalBroadcastManager.getInstance(ForumDiscussionCreateActivity.this).sendBroadcast(discussionUpdatedIntent);
                } else {
                    Intent discussionCreatedIntent = new Intent("com.dalrador.discussion.created");
                    discussionCreatedIntent.putExtra("data", Dalrador.mGson.toJson(response.data));
                    LocalBroadcastManager.getInstance(ForumDiscussionCreateActivity.this).sendBroadcast(discussionCreatedIntent);
                }

                finish();
            }

            @Override
            public void onFailure(int statusCode, Headers headers, String rawErrorResponse) {
                DLog.e("There was a problem creating the forum discussion!");
                DLog.e(rawErrorResponse);
                Toast.makeText(ForumDiscussionCreateActivity.this, R.string.error_create_forum_discussion, Toast.LENGTH_LONG).show();

                HashMap<String, String> extras = new HashMap<>();
                extras.put("server_error", rawErrorResponse);
                // The endpoint is captured by this handler so the report shows which of the two
                // requests failed.
                extras.put("endpoint", endpoint);
                RavenUtils.reportError(new Exception("There was an error creating or updating the discussion."), extras);
            }

            @Override
            protected void onFailureCompletion() {
                // Resetting the guard and hiding the loader lets the user retry after a failure.
                mRequestInFlight = false;
                mOverlayLoader.hide();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu depends on the content action, and both of its items lead to the same
        // validate-and-post path.
        if (mContentAction == ContentAction.CREATE) {
            getMenuInflater().inflate(R.menu.menu_forum_discussion_create_activity, menu);
        } else if (mContentAction == ContentAction.EDIT) {
            getMenuInflater().inflate(R.menu.menu_forum_discussion_edit, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@Nullable MenuItem item) {
        if (item != null) {
            switch (item.getItemId()) {
                case R.id.action_create_discussion:
                    validateAndCreateDiscussion();
                    break;
                case R.id.action_edit_discussion:
                    validateAndCreateDiscussion();
                    break;
            }
        }
        // Every item, including the two handled above, is also passed on to the superclass.
        return super.onOptionsItemSelected(item);
    }
}
