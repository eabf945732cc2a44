/*
 * Offers actions for a message thread inside a content-options dialog: DELETE and
 * VIEW_PARTICIPANTS, chosen by MessageThreadContentOptionsUtils from the thread parsed out of the
 * "content" param. Delete posts the request without a confirmation alert and marks the thread busy
 * through a "com.dalrador.message.thread.updated" broadcast. Both success and failure clear that
 * mark, and success then sends "com.dalrador.message.thread.deleted". View participants starts
 * MessageThreadParticipantsActivity with the thread's participants and closes the dialog.
 */
package com.dalrador.androidnative.views.contentoptions;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Toast;

import com.dalrador.androidnative.Dalrador;
import com.dalrador.androidnative.R;
import com.dalrador.androidnative.activities.MessageThreadParticipantsActivity;
import com.dalrador.androidnative.classes.Endpoints;
import com.dalrador.androidnative.fragments.ContentOptionsDialogFragment;
import com.dalrador.androidnative.models.MessageThread;
import com.dalrador.androidnative.request.CustomHttpResponseHandler;
import com.dalrador.androidnative.request.Request;
import com.dalrador.androidnative.util.RavenUtils;
import com.dalrador.androidnative.util.contentoptions.MessageThreadContentOptionsUtils;
import com.dalrador.androidnative.views.ContentOptionView;
import com.dalrador.androidnative.views.ContentOptionsView;

import java.util.HashMap;
import java.util.List;

import okhttp3.Headers;

/**
 * Custom view that contains all possible options to execute on a Message Thread.
 */
public class MessageThreadContentOptionsView extends ContentOptionsView {
    /**
     * Host dialog, dismissed after queuing a delete, on the failure-completion path and after
     * opening the participants screen.
     */
    private ContentOptionsDialogFragment mFragment;
    /**
     * Only the "content" entry is read, as a JSON string.
     */
    private HashMap<String, Object> mParams;

    // Data
    private MessageThread mData;

    /**
     * mParams is set first because initView reads it.
     */
    public MessageThreadContentOptionsView(@NonNull ContentOptionsDialogFragment fragment, @Nullable HashMap<String, Object> params) {
        super(fragment.getContext());
        this.mParams = params;
        initView(fragment);
    }

    /**
     * This constructor sets no fragment or data and adds no rows.
     */
    public MessageThreadContentOptionsView(Context context) {
        super(context);
    }

    /* Private Method(s) */

    private void initView(@NonNull ContentOptionsDialogFragment fragment) {
        this.mFragment = fragment;

        // Process parameters
        if (mParams != null && mParams.containsKey("content")) {
            // The cast assumes the "content" value is a String, or a ClassCastException is thrown.
            this.mData = Dalrador.mGson.fromJson((String) mParams.get("content"), MessageThread.class);
        }

        createOptionViews();
    }

    /**
     * Rows follow the order of the returned list; options other than DELETE and VIEW_PARTICIPANTS
     * add nothing, and an empty list leaves the view empty.
     */
    private void createOptionViews() {
        // Build the options dynamically
        List<MessageThreadContentOptionsUtils.MessageThreadContentOptions> options = MessageThreadContentOptionsUtils.getContentOptions(mData);

        for (MessageThreadContentOptionsUtils.MessageThreadContentOptions o : options) {
            switch (o) {
                // Delete Option
                case DELETE: {
                    ContentOptionView optionView = new ContentOptionView(mFragment.getContext());
                    optionView.setTitle(getContext().getString(R.string.action_delete_message_thread));
                    optionView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Deletion starts directly on tap; no confirmation alert is shown.
                            deleteMessageThread();
                        }
                    });
                    this.addView(optionView);
                    break;
                }

                case VIEW_PARTICIPANTS: {

                    ContentOptionView optionView = new ContentOptionView(mFragment.getContext());
                    optionView.setTitle(getContext().getString(R.string.action_view_participants));
                    optionView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Requires mData to be non-null, because the participants are read
                            // from it.
                            openViewParticipantsActivity();

                        }
                    });
                    this.addView(optionView);
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * The null guard keeps setLoadingOnContentView, which has no check of its own, from running
     * without data; with null data a tap does nothing.
     */
    private void deleteMessageThread() {
        if (mData != null) {
            setLoadingOnContentView(true);

            if (mData != null) {
                String endpoint = Endpoints.deleteMessageThread(mData.id);

                Request.post(getContext(), endpoint, null, new CustomHttpResponseHandler() {
                    @Override
                    protected void onSuccess(int statusCode, Headers headers, String responseBody) {
                        // Message thread was deleted
                        Toast.makeText(getContext(), R.string.message_thread_deleted_toast, Toast.LENGTH_SHORT).show();
                        // The flag is cleared before the deleted broadcast, so that payload
                        // carries the thread with its performing flag set to false, unlike the
                        // message view.
                        setLoadingOnContentView(false);

                        // Notify via broadcast
                        Intent intent = new Intent("com.dalrador.message.thread.deleted");
                        intent.putExtra("data", Dalrador.mGson.toJson(mData));
                        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
                    }

                    @Override
                    protected void onFailure(int statusCode, Headers headers, String responseBody) {
                        // Clears the flag so listeners of the updated broadcast can show the
                        // thread as idle again.
                        setLoadingOnContentView(false);
                        Toast.makeText(getContext(), R.string.message_thread_deleted_error_toast, Toast.LENGTH_SHORT).show();

                        HashMap<String, String> tags = new HashMap<>();
                        // The raw server body is attached as the "server_error" tag.
                        tags.put("server_error", responseBody);
                        RavenUtils.reportError(new Exception("There was an error deleting the message thread."), tags);
                    }

                    @Override
                    protected void onFailureCompletion() {
                        // Runs on the handler's failure-completion path and dismisses the host
                        // dialog.
                        mFragment.dismiss();
                    }
                });

                // Dismisses right after queuing, so the callbacks run after the dialog is gone and
                // use this view's context.
                mFragment.dismiss();
            }
        }
    }

    /**
     * Requires mData to be non-null; sets its flag and broadcasts the serialized thread as
     * "com.dalrador.message.thread.updated", a JSON snapshot rather than the object.
     */
    private void setLoadingOnContentView(boolean isLoading) {
        mData.setPerformingContentOptionsAction(isLoading);
        Intent intent = new Intent("com.dalrador.message.thread.updated");
        intent.putExtra("data", Dalrador.mGson.toJson(mData));
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
    }

    private void openViewParticipantsActivity() {
        // Started from this view's context, with the thread's participants passed to
        // MessageThreadParticipantsActivity.newIntent.
        getContext().startActivity(
                MessageThreadParticipantsActivity.newIntent(getContext(), mData.participants));

        // The dialog closes only after the activity start has been requested.
        mFragment.dismiss();
    }
}
