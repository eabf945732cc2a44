/*
 * Offers actions for one message in a content-options dialog, turning only the DELETE option from
 * MessageContentOptionsUtils into a row. Tapping delete posts the request at once, with no
 * confirmation alert. While the request runs, the message's performing flag is set and the
 * serialized message is broadcast locally as "com.dalrador.message.updated". On success
 * "com.dalrador.message.deleted" carries the message; on failure the flag is cleared, a toast is
 * shown and the error is reported.
 */
package com.dalrador.androidnative.views.contentoptions;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Toast;

import com.dalrador.androidnative.Dalrador;
import com.dalrador.androidnative.R;
import com.dalrador.androidnative.classes.Endpoints;
import com.dalrador.androidnative.fragments.ContentOptionsDialogFragment;
import com.dalrador.androidnative.models.Message;
import com.dalrador.androidnative.request.CustomHttpResponseHandler;
import com.dalrador.androidnative.request.Request;
import com.dalrador.androidnative.util.RavenUtils;
import com.dalrador.androidnative.util.contentoptions.MessageContentOptionsUtils;
import com.dalrador.androidnative.views.ContentOptionView;
import com.dalrador.androidnative.views.ContentOptionsView;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;

import okhttp3.Headers;

/**
 * Custom view that contains all possible options to execute on a Message.
 */
public class MessageContentOptionsView extends ContentOptionsView {
    /**
     * Held through a WeakReference, so this view does not by itself keep the activity from being
     * collected.
     */
    private WeakReference<FragmentActivity> mActivity;
    /**
     * Host dialog, dismissed as soon as the request is queued and again on the failure-completion
     * path.
     */
    private ContentOptionsDialogFragment mFragment;
    private HashMap<String, Object> mParams;

    // Data
    private Message mData;

    /**
     * mParams is set first because initView reads it.
     */
    public MessageContentOptionsView(@NonNull ContentOptionsDialogFragment fragment, @Nullable HashMap<String, Object> params) {
        super(fragment.getContext());
        this.mParams = params;
        initView(fragment);
    }

    /**
     * This constructor sets no fragment or data and adds no rows.
     */
    public MessageContentOptionsView(Context context) {
        super(context);
    }

    // Private Method(s)

    private void initView(@NonNull ContentOptionsDialogFragment fragment) {
        this.mFragment = fragment;
        this.mActivity = new WeakReference<>(mFragment.getActivity());

        // Process parameters
        if (mParams != null && mParams.containsKey("content")) {
            // The cast assumes the "content" value is a String, or a ClassCastException is thrown.
            this.mData = Dalrador.mGson.fromJson((String) mParams.get("content"), Message.class);
        }

        createOptionViews();
    }

    /**
     * DELETE is the only case handled; other options are ignored and an empty list adds no rows.
     */
    private void createOptionViews() {
        // Build the options dynamically
        List<MessageContentOptionsUtils.MessageContentOptions> options = MessageContentOptionsUtils.getContentOptions(mData);

        for (MessageContentOptionsUtils.MessageContentOptions o : options) {
            switch (o) {
                // Delete Option
                case DELETE: {
                    ContentOptionView optionView = new ContentOptionView(mFragment.getContext());
                    optionView.setTitle(getContext().getString(R.string.action_delete_message));
                    optionView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Deletion starts directly on tap; no confirmation alert is shown.
                            deleteMessage();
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
     * With null data a tap does nothing, and setLoadingOnContentView, which has no null check of
     * its own, is reached only when mData is non-null.
     */
    private void deleteMessage() {
        if (mData != null) {
            setLoadingOnContentView(true);

            if (mData != null) {
                // The endpoint needs both the thread id and the message id.
                String endpoint = Endpoints.deleteMessage(mData.threadId, mData.messageId);

                Request.post(getContext(), endpoint, null, new CustomHttpResponseHandler() {
                    @Override
                    protected void onSuccess(int statusCode, Headers headers, String responseBody) {
                        // Message was deleted
                        Toast.makeText(getContext(), R.string.message_deleted_toast, Toast.LENGTH_SHORT).show();

                        // Notify via broadcast
                        Intent intent = new Intent("com.dalrador.message.deleted");
                        // Success does not clear the performing flag, so the message in this
                        // payload still has it set to true.
                        intent.putExtra("data", Dalrador.mGson.toJson(mData));
                        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
                    }

                    @Override
                    protected void onFailure(int statusCode, Headers headers, String responseBody) {
                        // Clears the flag so listeners of the updated broadcast can show the
                        // message as idle again.
                        setLoadingOnContentView(false);
                        Toast.makeText(getContext(), R.string.message_deleted_error_toast, Toast.LENGTH_SHORT).show();

                        HashMap<String, String> tags = new HashMap<>();
                        // The raw server body is attached as the "server_error" tag.
                        tags.put("server_error", responseBody);
                        RavenUtils.reportError(new Exception("There was an error deleting the message."), tags);
                    }

                    @Override
                    protected void onFailureCompletion() {
                        // Runs on the handler's failure-completion path and dismisses the host
                        // dialog.
                        mFragment.dismiss();
                    }
                });

                // Dismisses right after the request is queued, so the callbacks run after the
                // dialog is gone and use this view's context.
                mFragment.dismiss();
            }
        }
    }

    /**
     * Requires mData to be non-null; sets its performing flag and broadcasts the whole serialized
     * message as "com.dalrador.message.updated", so receivers get a JSON snapshot rather than the
     * object.
     */
    private void setLoadingOnContentView(boolean isLoading) {
        mData.setPerformingContentOptionsAction(isLoading);
        Intent intent = new Intent("com.dalrador.message.updated");
        mData.setPerformingContentOptionsAction(isLoading);
        intent.putExtra("data", Dalrador.mGson.toJson(mData));
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
    }
}
