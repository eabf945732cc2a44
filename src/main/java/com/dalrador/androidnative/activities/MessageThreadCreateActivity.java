/*
 * Runs the screen for starting a new message thread: the user adds recipients as chips through a
 * member search popup, types a body and can attach one drive file picked in DriveActivity. Tapping
 * send shows the overlay loader, validates the input and posts it to the server. On success it
 * builds a MessageThread from the returned Message, opens the thread's details screen, broadcasts
 * the new thread locally and finishes. A membership passed in the intent as JSON is added as the
 * first chip, and mSelectedDriveFile links the attachment picker, the remove action, validation
 * and the request.
 */
package com.dalrador.androidnative.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrador.androidnative.classes.Endpoints;
import com.dalrador.androidnative.Dalrador;
import com.dalrador.androidnative.R;
import com.dalrador.androidnative.classes.MemberSearchPopupHelper;
import com.dalrador.androidnative.enums.RequestCodes;
import com.dalrador.androidnative.interfaces.MemberRemovedListener;
import com.dalrador.androidnative.interfaces.MemberSearchSelectedListener;
import com.dalrador.androidnative.models.DriveFile;
import com.dalrador.androidnative.models.Membership;
import com.dalrador.androidnative.models.Message;
import com.dalrador.androidnative.models.MessageThread;
import com.dalrador.androidnative.request.CustomHttpResponseHandler;
import com.dalrador.androidnative.request.Request;
import com.dalrador.androidnative.util.DLog;
import com.dalrador.androidnative.util.MimeTypeUtils;
import com.dalrador.androidnative.util.RavenUtils;
import com.dalrador.androidnative.views.ChipView;
import com.dalrador.androidnative.views.MessageThreadTokenEditText;
import com.dalrador.androidnative.views.OverlayLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Headers;

public class MessageThreadCreateActivity extends BaseDalradorActivity {
    /**
     * Extra key under which newIntent stores the membership JSON and onCreate reads it back.
     */
    private static final String KEY_MEMBERSHIP  = "membership";
    /**
     * Preset recipient decoded from the intent; it stays null when no extra was given, and
     * initViews adds it as a chip only when it is set.
     */
    @Nullable
    private              Membership             mIntentMembership;

    private EditText mMessageEditText;
    private OverlayLoader mOverlayLoader;
    private MessageThreadTokenEditText mMessageThreadTokenEditText;
    private MemberSearchPopupHelper    mPopupHelper;
    private LinearLayout               mDriveAttachmentLayout;
    private AppCompatImageView         mDriveAttachIcon;
    private TextView                   mDriveAttachmentHeaderText;
    private TextView                   mDriveAttachmentFilenameText;
    private TextView                   mDriveAttachmentRemoveText;
    /**
     * Attachment chosen in DriveActivity; null means no attachment. onActivityResult sets it, the
     * remove text clears it, validateThread lets an empty body through only while it is set, and
     * createThread sends its signed key.
     */
    private DriveFile                  mSelectedDriveFile;


    /**
     * Opens the screen with no preset recipient, so the chip field starts empty.
     */
    public static Intent newIntent (Context packageContext) {
        return new Intent(packageContext, MessageThreadCreateActivity.class);
    }


    /**
     * A null membership adds no extra, which leaves mIntentMembership null in onCreate, the same
     * as the one-argument overload.
     */
    public static Intent newIntent (Context packageContext, @Nullable Membership membership) {
        Intent intent = new Intent(packageContext, MessageThreadCreateActivity.class);

        if (membership != null) {
            intent.putExtra(KEY_MEMBERSHIP, Dalrador.mGson.toJson(membership));
        }

        return intent;
    }


    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_thread_create);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_message_thread_create_activity);
        setSupportActionBar(toolbar);

        // Must run before initViews, because initViews reads mIntentMembership to add the initial
        // chip.
        if (getIntent().hasExtra(KEY_MEMBERSHIP)) {
            mIntentMembership = Dalrador.mGson.fromJson(getIntent().getStringExtra(KEY_MEMBERSHIP), Membership.class);
        }

        initViews();
    }


    private void initViews () {
        mMessageEditText   = (EditText) findViewById(R.id.message_thread_create_body_edit_text);
        mOverlayLoader     = (OverlayLoader) findViewById(R.id.message_thread_create_overlay_loader);
        mMessageThreadTokenEditText = (MessageThreadTokenEditText) findViewById(R.id.message_thread_create_token_edit_text);
        mMessageThreadTokenEditText.setHint(getResources().getString(R.string.message_thread_create_header_hint));
        mMessageThreadTokenEditText.setHeaderVisibility(true);
        mMessageThreadTokenEditText.setHeaderText(getResources().getString(R.string.message_thread_create_header_text));

        // The popup watches the chip view's inner text field, so typed search text drives member
        // suggestions.
        mPopupHelper = new MemberSearchPopupHelper(this);
        mPopupHelper.setEditText(mMessageThreadTokenEditText.getEditText());
        mPopupHelper.setMemberSelectedListener(new MemberSearchSelectedListener() {
            @Override
            public void onMemberSelected (Membership membership) {
                // Clears the typed query before adding the chip, so the search text does not stay
                // next to the new chip.
                mMessageThreadTokenEditText.getEditText().setText("");
                mMessageThreadTokenEditText.addToken(membership);
            }
        });

        if (mIntentMembership != null) {
            mMessageThreadTokenEditText.addToken(mIntentMembership);
            // The helper is told about each preset chip here and about each removed chip through
            // handleMemberRemoved below.
            mPopupHelper.addInitialToken(mIntentMembership);
        }

        mMessageThreadTokenEditText.setMemberRemovedListener(new MemberRemovedListener() {
            @Override
            public void onMemberRemoved (Membership membership) {
                mPopupHelper.handleMemberRemoved(membership);
            }
        });

        // Focus the edit text after a short delay
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run () {
                mMessageThreadTokenEditText.focusEditText();
            }
        }, 100);

        mDriveAttachmentLayout           = (LinearLayout) findViewById(R.id.message_thread_create_drive_attachment_view);
        mDriveAttachIcon                 = (AppCompatImageView) findViewById(R.id.message_thread_create_drive_attachment_icon);
        mDriveAttachmentHeaderText       = (TextView) findViewById(R.id.message_thread_create_drive_selection_header_text);
        mDriveAttachmentFilenameText     = (TextView) findViewById(R.id.message_thread_create_drive_selection_filename_text);
        mDriveAttachmentRemoveText       = (TextView) findViewById(R.id.message_thread_create_drive_selection_remove_text);

        mDriveAttachIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View v) {
                // The picked file comes back to onActivityResult under the SELECT_DRIVE_FILE
                // request code.
                Intent intent = DriveActivity.newIntent(
                        MessageThreadCreateActivity.this,
                        true,
                        -1,
                        null,
                        false
                );

                startActivityForResult(intent, RequestCodes.SELECT_DRIVE_FILE.getCode());
            }
        });

        mDriveAttachmentRemoveText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View v) {
                // Clearing the field makes createThread leave out file_key and makes
                // validateThread require body text again. The two visibility calls reverse the
                // swap made in onActivityResult.
                mSelectedDriveFile = null;
                mDriveAttachmentLayout.setVisibility(View.GONE);
                mDriveAttachIcon.setVisibility(View.VISIBLE);
            }
        });
    }


    /**
     * Builds the request body. With chips for members 5 and 9 and body "hi" it sends recipient_ids
     * [5, 9] and body "hi", plus file_key only when a drive file is attached. The body may be
     * empty when a file is attached.
     */
    private void createThread () {
        Map<String, Object> params = new HashMap<>();
        params.put("recipient_ids", getRecipientIds());
        params.put("body", mMessageEditText.getText().toString());

        if (mSelectedDriveFile != null) {
            params.put("file_key", mSelectedDriveFile.fileKeySigned);
        }

        String url = Endpoints.createMessageThread;
        Request.post(this, url, params, new CustomHttpResponseHandler() {
            @Override
            protected void onSuccess (int statusCode, Headers headers, String response) {
                // The response is parsed as one Message, and the thread's time, owner and id are
                // copied from it.
                Message data = Dalrador.mGson.fromJson(response, Message.class);

                // Construct the new thread to open.
                MessageThread thread = new MessageThread();
                // Participants are read from the chips when the response arrives, not when the
                // request was sent.
                thread.participants = getParticipantsArrayForThreadInsert();
                thread.latest       = data.timestamp;
                thread.unread       = false;
                thread.ownerId      = data.authorId;
                thread.id           = data.threadId;

                // If text is null, preview stays unset. If the plain text is null or empty, as in
                // an attachment-only message, the localized attachment placeholder is used.
                // Otherwise the plain text becomes the preview.
                if (data.text != null) {
                    if (data.text.plain == null || data.text.plain.isEmpty()) {
                        thread.preview = getResources().getString(R.string.message_preview_attachment);
                    }
                    else {
                        thread.preview = data.text.plain;
                    }
                }

                // Start the conversation and send a broadcast notifying other activities that a
                // thread was created.
                startActivity(MessageThreadDetailsActivity.newIntent(MessageThreadCreateActivity.this, thread));

                // Receivers registered with LocalBroadcastManager for this action get the thread
                // as JSON under "data".
                Intent broadcastIntent = new Intent("com.dalrador.message.thread.created");
                broadcastIntent.putExtra("data", Dalrador.mGson.toJson(thread));
                LocalBroadcastManager.getInstance(MessageThreadCreateActivity.this).sendBroadcast(broadcastIntent);

                // Finish this activity so the user doesn't come back to this one when they hit back
                finish();
            }

            @Override
            protected void onFailure (int statusCode, Headers headers, String response) {
                // On failure the error is logged, shown as a toast and reported with the raw
                // server response attached as "server_error".
                DLog.e("onFailure for createThread: " + response);
                Toast.makeText(MessageThreadCreateActivity.this, R.string.error_message_thread_create, Toast.LENGTH_SHORT).show();

                HashMap<String, String> extras = new HashMap<>();
                extras.put("server_error", response);

                RavenUtils.reportError(new Exception("There was an error creating the message thread."), extras);
            }

            @Override
            protected void onFailureCompletion () {
                // Hides the loader that onOptionsItemSelected showed. The success path never hides
                // it, because it finishes the activity.
                mOverlayLoader.hide();
            }
        });
    }


    /**
     * Runs with the loader already showing. validateThread hides it on any rejection, so only an
     * accepted thread leaves it up for the request.
     */
    private void validateAndCreateThread () {
        if (validateThread()) {
            createThread();
        }
    }


    private boolean validateThread () {
        // Length is taken on the raw text, so a body of only spaces passes. An empty body is
        // allowed only when a drive file is attached.
        if (mMessageEditText.getText().length() == 0 && mSelectedDriveFile == null) {
            Toast.makeText(this, R.string.error_message_thread_create_message_required, Toast.LENGTH_SHORT).show();
            mOverlayLoader.hide();
            return false;
        }

        // Recipients are counted from the chips, so a name typed but not picked from the popup
        // does not count.
        if (getRecipientIds().length == 0) {
            Toast.makeText(this, R.string.error_message_thread_create_recipients_required, Toast.LENGTH_SHORT).show();
            mOverlayLoader.hide();
            return false;
        }

        return true;
    }


    /**
     * Collects the membership behind each chip, in chip order, for the locally built thread's
     * participants.
     */
    private Membership[] getParticipantsArrayForThreadInsert () {
        List<Membership> ids = new ArrayList<>();

        for (ChipView chipView : mMessageThreadTokenEditText.getTokens()) {
            ids.add(chipView.getData());
        }

        return ids.toArray(new Membership[ids.size()]);
    }


    /**
     * Maps each chip to its membership id, in chip order. These ids go out as recipient_ids and
     * also decide whether validation passes.
     */
    private Integer[] getRecipientIds () {
        List<Integer> recipientIds = new ArrayList<>();

        for (ChipView chipView : mMessageThreadTokenEditText.getTokens()) {
            Membership member = chipView.getData();
            recipientIds.add(member.id);
        }

        return recipientIds.toArray(new Integer[recipientIds.size()]);
    }


    @Override
    public boolean onCreateOptionsMenu (Menu menu) {
        getMenuInflater().inflate(R.menu.send, menu);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected (@Nullable MenuItem item) {
        // The null check guards the menu callback. The loader is shown before validation, so each
        // rejecting branch in validateThread must hide it. Every item, including send, still
        // reaches the superclass.
        if (item != null && item.getItemId() == R.id.action_send) {
            mOverlayLoader.show();
            validateAndCreateThread();
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void onActivityResult (int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled picks and other request codes are ignored. A successful pick is expected to
        // carry the DriveFile as JSON under "data".
        if (resultCode == RESULT_OK && requestCode == RequestCodes.SELECT_DRIVE_FILE.getCode()) {
            mSelectedDriveFile = Dalrador.mGson.fromJson(data.getStringExtra("data"), DriveFile.class);

            // The header label is chosen by MIME type: image files read as a photo, video files as
            // a video, and anything else as a file.
            if (MimeTypeUtils.isImage(mSelectedDriveFile.mimetype)) {
                mDriveAttachmentHeaderText.setText(getResources().getString(R.string.drive_attached_photo));
            }
            else if (MimeTypeUtils.isVideo(mSelectedDriveFile.mimetype)) {
                mDriveAttachmentHeaderText.setText(getResources().getString(R.string.drive_attached_video));
            }
            else {
                mDriveAttachmentHeaderText.setText(getResources().getString(R.string.drive_attached_file));
            }

            mDriveAttachmentFilenameText.setText(mSelectedDriveFile.name);
            // Shows the attachment panel in place of the attach icon, so at most one file is
            // attached until it is removed.
            mDriveAttachmentLayout.setVisibility(View.VISIBLE);
            mDriveAttachIcon.setVisibility(View.GONE);
        }
    }

}
