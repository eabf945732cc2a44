/*
 * Builds the option rows of a content-options dialog for one community post and runs the action
 * the user picks. The post is parsed from a JSON string under "content" in the params map. The
 * option list computed from that post decides whether a delete row, an edit row or both appear.
 * Delete goes through a confirmation alert, sends the delete request and closes the dialog at
 * once; on success it sends the removed post out as a local broadcast. Edit opens
 * PostModalActivity for the post.
 */
package com.dalrador.androidnative.views.contentoptions;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Toast;

import com.dalrador.androidnative.Dalrador;
import com.dalrador.androidnative.R;
import com.dalrador.androidnative.activities.PostModalActivity;
import com.dalrador.androidnative.classes.Endpoints;
import com.dalrador.androidnative.fragments.ContentOptionsDialogFragment;
import com.dalrador.androidnative.models.CommunityPost;
import com.dalrador.androidnative.request.CustomHttpResponseHandler;
import com.dalrador.androidnative.request.Request;
import com.dalrador.androidnative.util.RavenUtils;
import com.dalrador.androidnative.util.contentoptions.CommunityPostContentOptionsUtils;
import com.dalrador.androidnative.views.ContentOptionView;
import com.dalrador.androidnative.views.ContentOptionsView;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import okhttp3.Headers;

public class CommunityPostContentOptionsView extends ContentOptionsView {
    /**
     * Parsed post; null when params are null or lack "content", in which case neither action sends
     * a request or opens the editor.
     */
    private CommunityPost mData;
    private ContentOptionsDialogFragment mFragment;
    private HashMap<String, Object> mParams;
    private WeakReference<FragmentActivity> mActivity;

    public CommunityPostContentOptionsView(Context context) {
        super(context);
    }

    public CommunityPostContentOptionsView(@NonNull ContentOptionsDialogFragment fragment, @Nullable HashMap<String, Object> params) {
        super(fragment.getContext());

        // Must be assigned before initView, which parses the post from it.
        this.mParams = params;

        initView(fragment);
    }

    private void initView(@NonNull ContentOptionsDialogFragment fragment) {
        mFragment = fragment;

        mActivity = new WeakReference<>(mFragment.getActivity());

        // The value is cast to String, so it must hold the post serialised as JSON.
        if (mParams != null && mParams.containsKey("content"))
            mData = Dalrador.mGson.fromJson((String) mParams.get("content"), CommunityPost.class);

        createOptionViews();
    }

    private void createOptionViews() {
        // Rows follow the order returned for this post; option values other than DELETE and EDIT
        // add no row.
        for (CommunityPostContentOptionsUtils.CommunityPostContentOptions views : CommunityPostContentOptionsUtils.getContentOptions(mData)) {
            switch (views) {
                case DELETE:
                    ContentOptionView deleteEventOption = new ContentOptionView(mFragment.getContext());
                    deleteEventOption.setTitle(getContext().getString(R.string.community_post_content_options_delete));
                    deleteEventOption.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showDeleteConfirmation();
                        }
                    });
                    addView(deleteEventOption);
                    break;
                case EDIT:
                    ContentOptionView editContentOption = new ContentOptionView(mFragment.getContext());
                    editContentOption.setTitle(getResources().getString(R.string.action_edit_community_post));
                    editContentOption.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            editContent();
                        }
                    });
                    addView(editContentOption);
                    break;
            }
        }
    }

    /**
     * Reached only from the confirm button of showDeleteConfirmation. With no parsed post nothing
     * is sent and the options dialog is left open, since both dismiss calls sit inside the null
     * check.
     */
    private void deleteCommunityPost() {
        if (mData != null) {
            String DELETE_COMMUNITY_POST_ENDPOINT = Endpoints.deletePost(mData.id);

            Request.post(getContext(), DELETE_COMMUNITY_POST_ENDPOINT, null, new CustomHttpResponseHandler() {
                @Override
                protected void onSuccess(int statusCode, Headers headers, String responseString) {
                    Toast.makeText(getContext(), R.string.community_post_deleted_toast, Toast.LENGTH_SHORT).show();

                    // Listeners registered with LocalBroadcastManager for "com.dalrador.post.deleted"
                    // get the deleted post as JSON under "data", serialised from the same object
                    // that was parsed from params.
                    Intent deletedIntent = new Intent("com.dalrador.post.deleted");
                    deletedIntent.putExtra("data", Dalrador.mGson.toJson(mData));
                    LocalBroadcastManager.getInstance(getContext()).sendBroadcast(deletedIntent);
                }

                @Override
                protected void onFailure(int statusCode, Headers headers, String responseString) {
                    Toast.makeText(getContext(), R.string.community_post_content_options_delete_error, Toast.LENGTH_SHORT).show();

                    HashMap<String, String> parameters = new HashMap<>();
                    // The server's response body is attached to the error report under
                    // "server_error".
                    parameters.put("server_error", responseString);

                    RavenUtils.reportError(new Exception("There was an error deleting the post."), parameters);
                }

                // Dismisses the fragment again after a failure; it was already dismissed when the
                // request was issued.
                @Override
                protected void onFailureCompletion() {
                    mFragment.dismiss();
                }
            });

            // Closes the options dialog without waiting for the reply, so the success and failure
            // callbacks run after it is gone.
            mFragment.dismiss();
        }
    }

    private void editContent() {
        if (mData != null) {
            // Hands the parsed post to PostModalActivity.newIntent with null as the third
            // argument.
            Intent intent = PostModalActivity.newIntent(getContext(), mData, null);
            getContext().startActivity(intent);
        }

        // Outside the null check, so the options dialog closes whether or not a post was parsed.
        mFragment.dismiss();
    }

    /**
     * Confirming calls deleteCommunityPost; cancelling dismisses only this alert, so the options
     * dialog stays open.
     */
    private void showDeleteConfirmation() {
        new AlertDialog.Builder(mFragment.getContext())
                .setTitle(R.string.delete_community_post_title)
                .setMessage(R.string.delete_community_post_message)
                .setPositiveButton(R.string.action_confirm, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        deleteCommunityPost();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }

}
