/*
 * Shows one message thread as a row: participant names joined by commas, a preview line, the first
 * participant's avatar and a relative timestamp of the latest activity. initView inflates the
 * layout and wires two click listeners, and both act on whatever thread setData last stored in
 * mMessageThread. Tapping the row opens MessageThreadDetailsActivity for that thread. Tapping the
 * options icon serializes the thread to JSON and shows a ContentOptionsDialogFragment. setData
 * should run before either tap can happen, since until then mMessageThread is null.
 */
package com.dalrador.androidnative.views;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Priority;
import com.dalrador.androidnative.Dalrador;
import com.dalrador.androidnative.R;
import com.dalrador.androidnative.activities.MessageThreadDetailsActivity;
import com.dalrador.androidnative.enums.ContextContentTypes;
import com.dalrador.androidnative.fragments.ContentOptionsDialogFragment;
import com.dalrador.androidnative.models.MessageThread;
import com.dalrador.androidnative.request.GlideApp;
import com.dalrador.androidnative.util.ContextUtils;
import com.dalrador.androidnative.util.RavenUtils;
import com.dalrador.androidnative.util.contentoptions.MessageThreadContentOptionsUtils;
import com.dalrador.androidnative.views.contentoptions.ContentOptionsCompoundIcon;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.HashMap;

/**
 * View which represents a message thread
 */
public class MessageThreadView extends LinearLayout {

    /**
     * Thread last given to setData; it stays null until setData receives a non-null thread.
     */
    private MessageThread mMessageThread;

    private TextView mParticipantsView;
    private TextView mPreviewTextView;
    private RoundedImageView mMessageAvatar;
    private TextView mTimestampTextView;
    private ContentOptionsCompoundIcon mContentOptions;

    public MessageThreadView(@NonNull Context context) {
        super(context);
        initView();
    }

    public MessageThreadView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public MessageThreadView(@NonNull Context context, @Nullable AttributeSet attrs,
                             int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    /**
     * Initializes the view. Will also set the click listeners and populate some views by their
     * ids.
     */
    private void initView() {
        inflate(getContext(), R.layout.message_thread_view, this);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The intent is built at click time, so it carries the thread held at the moment
                // of the tap, not at init.
                getContext().startActivity(MessageThreadDetailsActivity.newIntent(getContext(),
                        mMessageThread));
            }
        });

        mParticipantsView = findViewById(R.id.message_thread_participants_text);
        mPreviewTextView = findViewById(R.id.message_thread_preview_text);
        mMessageAvatar = findViewById(R.id.message_thread_avatar);
        mTimestampTextView = findViewById(R.id.latest_message_thread_timestamp_text);
        mContentOptions = findViewById(R.id.message_thread_more_content_options);
        mContentOptions.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String, Object> additionalContextParameters = new HashMap<>();
                // The dialog receives the thread as JSON under the key "content", paired with the
                // message_thread content type.
                additionalContextParameters.put("content", Dalrador.mGson.toJson(mMessageThread));

                // A fragment manager is needed to show the dialog; when no AppCompatActivity is
                // found from the context, no dialog opens and an error is reported instead.
                AppCompatActivity activity = ContextUtils.findAppCompatActivity(v.getContext());
                if (activity != null) {
                    FragmentTransaction transaction = activity
                            .getSupportFragmentManager()
                            .beginTransaction();

                    ContentOptionsDialogFragment.newInstance(ContextContentTypes.message_thread,
                            additionalContextParameters).show(transaction, "dialog");
                } else {
                    RavenUtils.reportError(new Exception("An error occurred trying to open MessageThreadView content options dialog"), null);
                }
            }
        });
    }

    /**
     * Populate the view with thread data.
     *
     * @param thread
     *         The data to display.
     */
    public void setData(MessageThread thread) {
        // A null thread is ignored, so the view keeps the previous thread's content and click
        // target.
        if (thread == null) {
            return;
        }

        this.mMessageThread = thread;

        // The options icon is shown, and given the thread, only when the utility lists at least
        // one option for it.
        if (MessageThreadContentOptionsUtils.getContentOptions(mMessageThread).size() > 0) {
            mContentOptions.setData(mMessageThread);
            mContentOptions.setVisibility(View.VISIBLE);
        } else {
            mContentOptions.setVisibility(View.GONE);
        }

        StringBuilder participantNames = new StringBuilder();
        if (mMessageThread.participants != null && mMessageThread.participants.length > 0) {
            for (int i = 0; i < mMessageThread.participants.length; ++i) {

                // The separator is skipped after the last name: ["Ann", "Bo", "Cy"] gives "Ann,
                // Bo, Cy", and a single participant gives just that name.
                if (i == mMessageThread.participants.length - 1) {
                    participantNames.append(mMessageThread.participants[i].displayName);
                } else {
                    participantNames.append(mMessageThread.participants[i].displayName);
                    participantNames.append(", ");
                }
            }

            // Only the first participant's avatar is loaded; with no participants or no avatar,
            // the image view keeps whatever image it showed before.
            if (mMessageThread.participants[0].avatar != null) {
                GlideApp.with(getContext())
                        .load(mMessageThread.participants[0].avatar.small)
                        .priority(Priority.LOW)
                        .placeholder(R.drawable.default_avatar)
                        .error(R.drawable.default_avatar)
                        .into(mMessageAvatar);
            }
        }

        // Relative time at minute granularity; "now" is pushed 100 ms ahead, so a latest time up
        // to 100 ms after the device clock still reads as past rather than future.
        mTimestampTextView.setText(DateUtils.getRelativeTimeSpanString(mMessageThread.latest,
                System.currentTimeMillis() + 100, DateUtils.MINUTE_IN_MILLIS));
        // With no participants the builder is empty, which clears the label.
        mParticipantsView.setText(participantNames);
        mPreviewTextView.setText(mMessageThread.preview);
    }
}
