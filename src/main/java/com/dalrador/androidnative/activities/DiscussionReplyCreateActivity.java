/*
 * Runs the screen where a user writes a reply to a forum discussion, optionally quoting an earlier
 * reply and attaching one file picked from the drive screen, then posts it. onCreate reads the
 * forum id, discussion id and quoted reply from the intent before initViews runs, because
 * initViews uses the quoted reply to decide what the quote area shows. The create-reply menu
 * action validates the text, shows the overlay loader and posts the reply. On success it
 * broadcasts the new reply locally and closes; on failure it shows a toast, reports the error and
 * hides the loader. The drive picker's result fills mSelectedDriveFile, which createReply reads
 * when building the request.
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrador.androidnative.Dalrador;
import com.dalrador.androidnative.R;
import com.dalrador.androidnative.enums.RequestCodes;
import com.dalrador.androidnative.layout.LinkifiedTextView;
import com.dalrador.androidnative.models.DriveFile;
import com.dalrador.androidnative.models.content.DiscussionReply;
import com.dalrador.androidnative.models.responses.DiscussionReplyCreateResponse;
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

public class DiscussionReplyCreateActivity extends BaseDalradorActivity {
    private MentioningEditText mReplyEditText;
    private OverlayLoader mOverlayLoader;
    private LinearLayout mQuoteView;
    private TextView mQuoteAuthorText;
    private LinkifiedTextView mQuoteText;

    private LinearLayout mDriveAttachmentLayout;
    private AppCompatImageView mDriveAttachIcon;

    private TextView mDriveAttachmentHeaderText;
    private TextView mDriveAttachmentFilenameText;
    private TextView mDriveAttachmentRemoveText;

    /**
     * Ids stay at -1 when the launching intent lacks either id extra, and are then still formatted
     * into the request URL as -1.
     */
    private int mForumId = -1;
    private int mDiscussionId = -1;
    private int mAttachmentKey = -1;
    private int mReplyId = -1;
    private DiscussionReply mReply;

    /**
     * Null until a drive file is picked, and set back to null by the remove action.
     */
    @Nullable
    private DriveFile mSelectedDriveFile;

    public static final String KEY_FORUM_ID = "forum_id";
    public static final String KEY_DISCUSSION_ID = "discussion_id";
    public static final String KEY_REPLY = "reply";

    /**
     * Builds the launch intent for a reply that quotes nothing.
     */
    public static Intent newIntent(Context context, int forumId, int discussionId) {
        Intent intent = new Intent(context, DiscussionReplyCreateActivity.class);
        intent.putExtra(KEY_FORUM_ID, forumId);
        intent.putExtra(KEY_DISCUSSION_ID, discussionId);
        return intent;
    }

    /**
     * The quoted reply travels as a Gson JSON string under KEY_REPLY, and onCreate parses it back
     * into a DiscussionReply.
     */
    public static Intent newIntent(Context context, int forumId, int discussionId, DiscussionReply reply) {
        Intent intent = newIntent(context, forumId, discussionId);
        intent.putExtra(KEY_REPLY, Dalrador.mGson.toJson(reply));
        return intent;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discussion_reply_create);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar_discussion_reply_create_activity));

        // Both ids are read only when both extras exist, so a half-filled intent leaves both at
        // -1.
        if (getIntent().hasExtra(KEY_FORUM_ID) && getIntent().hasExtra(KEY_DISCUSSION_ID)) {
            mForumId = getIntent().getIntExtra(KEY_FORUM_ID, -1);
            mDiscussionId = getIntent().getIntExtra(KEY_DISCUSSION_ID, -1);
        }


        if (getIntent().hasExtra(KEY_REPLY)) {
            mReply = Dalrador.mGson.fromJson(getIntent().getStringExtra(KEY_REPLY), DiscussionReply.class);
        }

        // Must run after mReply is parsed, since initViews hides or fills the quote view based on
        // it.
        initViews();

    }


    private void initViews() {
        mReplyEditText = (MentioningEditText) findViewById(R.id.discussion_reply_create_field);

        mReplyEditText.getEditText().setHint(R.string.discussion_reply_create_body_hint);

        mReplyEditText.getEditText().setTextColor(
                ResourcesCompat.getColor(getResources(), R.color.primary_black, getTheme())
        );
        // getDimension already returns a pixel value scaled for the screen, so COMPLEX_UNIT_PX
        // keeps the size from being scaled a second time.
        mReplyEditText.getEditText().setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                getResources().getDimension(R.dimen.discussion_reply_create_first_reply_text_size)
        );
        mOverlayLoader = (OverlayLoader) findViewById(R.id.discussion_reply_create_overlay_loader);

        mQuoteView = (LinearLayout) findViewById(R.id.discussion_reply_create_quote_view);
        mQuoteAuthorText = (TextView) findViewById(R.id.discussion_reply_create_quote_author_name);
        mQuoteText = (LinkifiedTextView) findViewById(R.id.discussion_reply_create_quote_text);

        mDriveAttachmentLayout = (LinearLayout) findViewById(R.id.discussion_reply_create_drive_attachment_view);
        mDriveAttachIcon = (AppCompatImageView) findViewById(R.id.discussion_reply_create_drive_attachment_icon);

        mDriveAttachmentHeaderText = (TextView) findViewById(R.id.discussion_reply_create_drive_selection_header_text);
        mDriveAttachmentFilenameText = (TextView) findViewById(R.id.discussion_reply_create_drive_selection_filename_text);
        mDriveAttachmentRemoveText = (TextView) findViewById(R.id.discussion_reply_create_drive_selection_remove_text);

        mDriveAttachIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picked file comes back through onActivityResult under the SELECT_DRIVE_FILE
                // request code.
                startActivityForResult(DriveActivity.newIntent(DiscussionReplyCreateActivity.this, true, -1, null, false), RequestCodes.SELECT_DRIVE_FILE.getCode());
            }
        });

        mDriveAttachmentRemoveText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the file means createReply sends no drive key; the visibility swap
                // reverses the one done in onActivityResult.
                mSelectedDriveFile = null;

                mDriveAttachmentLayout.setVisibility(View.GONE);
                mDriveAttachIcon.setVisibility(View.VISIBLE);
            }
        });

        // With no quoted reply the whole quote area is hidden; with a quoted reply but no author,
        // only the author line is hidden.
        if (mReply == null) {
            mQuoteView.setVisibility(View.GONE);
        } else {
            mQuoteText.setLinkifiedText(mReply.text);
            if (mReply.author != null) {
                mQuoteAuthorText.setText(mReply.author.displayName);
            } else {
                mQuoteAuthorText.setVisibility(View.GONE);
            }

        }
    }

    private void validateAndCreateReply() {

        // The loader is shown before validation and hidden at once if the text is invalid. When
        // the text is valid it stays up during the request: success finishes the activity, and
        // failure hides it in onFailureCompletion.
        mOverlayLoader.show();

        if (validateReply()) {
            createReply();
        } else {
            mOverlayLoader.hide();
        }
    }

    @VisibleForTesting
    public boolean validateReply() {
        // Whitespace-only input fails, for example "   " trims to "" of length 0 and returns
        // false, but the text sent later is not trimmed.
        return mReplyEditText.getText().trim().length() != 0;
    }

    private void createReply() {
        Map<String, Object> params = new HashMap<>();

        params.put("text", mReplyEditText.getText());

        if (mAttachmentKey != -1) {
            params.put("file_key", mAttachmentKey);
        }

        if (mReply != null) {
            params.put("reply_to", mReply.id);
        }

        // Put after the attachment key, so a selected drive file's key replaces any file_key
        // already in the map.
        if (mSelectedDriveFile != null) {
            params.put("file_key", mSelectedDriveFile.key);
        }

        // The URL comes from a format string resource filled with the forum id first and the
        // discussion id second, for example 3 and 12 in that order.
        Request.post(
                this,
                String.format(
                        getResources().getString(R.string.create_discussion_reply),
                        mForumId,
                        mDiscussionId
                ),
                params,
                new CustomHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Headers headers, String response) {
                        // Only the response's data field is passed on, serialized back to JSON for
                        // the broadcast.
                        DiscussionReplyCreateResponse DiscussionReplyCreateResponse = Dalrador.mGson.fromJson(response, DiscussionReplyCreateResponse.class);

                        // Receivers registered with LocalBroadcastManager for this action get the
                        // created reply as JSON in the "data" extra.
                        Intent intent = new Intent("com.dalrador.discussion.reply.created");
                        intent.putExtra("data", Dalrador.mGson.toJson(DiscussionReplyCreateResponse.data));
                        LocalBroadcastManager.getInstance(DiscussionReplyCreateActivity.this).sendBroadcast(intent);

                        // The loader is not hidden here because the activity closes.
                        DiscussionReplyCreateActivity.this.finish();
                    }

                    @Override
                    public void onFailure(int statusCode, Headers headers, String errorResponse) {
                        DLog.e("There was a problem creating the discussion reply!");
                        DLog.e(errorResponse);

                        // The user sees a toast while the raw server error goes to the log and, as
                        // context data, to the error report.
                        Toast.makeText(DiscussionReplyCreateActivity.this, R.string.error_create_discussion_reply, Toast.LENGTH_LONG).show();

                        HashMap<String, String> contextData = new HashMap<>();
                        contextData.put("server_error", errorResponse);
                        RavenUtils.reportError(new Exception("there was an error creating the discussion reply"), contextData);
                    }

                    @Override
                    protected void onFailureCompletion() {
                        // Hiding the loader leaves the screen usable again, so the user can edit
                        // the text and retry.
                        mOverlayLoader.hide();
                    }

                }
        );
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_discussion_reply_create_activity, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@Nullable MenuItem item) {
        // The item may be null, and only the create-reply action starts a post, while every item
        // still reaches the superclass handler.
        if (item != null && item.getItemId() == R.id.action_create_reply) {
            validateAndCreateReply();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled results and other request codes are ignored; the picked file arrives as JSON
        // in the "data" extra.
        if (resultCode == RESULT_OK && requestCode == RequestCodes.SELECT_DRIVE_FILE.getCode()) {
            mSelectedDriveFile = Dalrador.mGson.fromJson(data.getStringExtra("data"), DriveFile.class);

            // The header label is chosen from the MIME type, checking image first, then video, and
            // falling back to the generic file text.
            if (MimeTypeUtils.isImage(mSelectedDriveFile.mimetype)) {
                mDriveAttachmentHeaderText.setText(getResources().getString(R.string.drive_attached_photo));
            } else if (MimeTypeUtils.isVideo(mSelectedDriveFile.mimetype)) {
                mDriveAttachmentHeaderText.setText(getResources().getString(R.string.drive_attached_video));
            } else {
                mDriveAttachmentHeaderText.setText(getResources().getString(R.string.drive_attached_file));
            }

            mDriveAttachmentFilenameText.setText(mSelectedDriveFile.name);

            // Shows the attachment summary in place of the attach icon, the reverse of the remove
            // handler.
            mDriveAttachmentLayout.setVisibility(View.VISIBLE);
            mDriveAttachIcon.setVisibility(View.GONE);
        }
    }
}
