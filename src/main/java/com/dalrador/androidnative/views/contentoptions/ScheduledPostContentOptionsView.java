/*
 * Builds the option rows for one scheduled post inside a content options dialog and performs edit
 * or cancel. The post arrives as a JSON string under "content" in the params map and is parsed
 * before the rows are added. Edit opens the post editor right away. Cancel first asks for
 * confirmation, then sends a cancel request, and on success hands the post id to a hosting
 * ScheduledPostsActivity.
 */
package com.dalrador.androidnative.views.contentoptions;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Toast;

import com.dalrador.androidnative.Dalrador;
import com.dalrador.androidnative.R;
import com.dalrador.androidnative.activities.PostModalActivity;
import com.dalrador.androidnative.activities.ScheduledPostsActivity;
import com.dalrador.androidnative.classes.Endpoints;
import com.dalrador.androidnative.fragments.ContentOptionsDialogFragment;
import com.dalrador.androidnative.models.content.ScheduledPost;
import com.dalrador.androidnative.request.CustomHttpResponseHandler;
import com.dalrador.androidnative.request.Request;
import com.dalrador.androidnative.util.DLog;
import com.dalrador.androidnative.util.contentoptions.ScheduledPostContentOptionsUtils;
import com.dalrador.androidnative.views.ContentOptionView;
import com.dalrador.androidnative.views.ContentOptionsView;

import java.util.HashMap;

import okhttp3.Headers;

/**
 * Class that implements the options view for Scheduled Posts.
 */
public class ScheduledPostContentOptionsView extends ContentOptionsView {

    /// This is the fragment managing this view
    private ContentOptionsDialogFragment mFragment;
    /// This is the actual scheduled post having its options shown
    private ScheduledPost mData;
    /// These are the additional params passed to this view
    private HashMap<String, Object> mParams;

    /**
     * mParams must be set before initView, which parses the post from it.
     */
    public ScheduledPostContentOptionsView(@NonNull ContentOptionsDialogFragment fragment, @Nullable HashMap<String, Object> params) {
        super(fragment.getContext());

        mParams = params;
        initView(fragment);
    }

    /**
     * This constructor skips initView, leaving the view without a fragment, post data or option
     * rows.
     */
    public ScheduledPostContentOptionsView(Context context) {
        super(context);
    }

    private void initView(@NonNull  ContentOptionsDialogFragment fragment) {

        mFragment = fragment;

        if(mParams != null) {
            // A missing key or a null params map leaves mData null. A non-String value under
            // "content" fails the cast.
            if (mParams.containsKey("content")) {
                mData = Dalrador.mGson.fromJson((String) mParams.get("content"), ScheduledPost.class);
            }
        }

        createOptionViews();
    }

    private void createOptionViews() {
        // The option list takes no argument, so every scheduled post gets the same rows, added in
        // the order the utility returns them.
        for(ScheduledPostContentOptionsUtils.SchedulePostContentOptions option : ScheduledPostContentOptionsUtils.getContentOptions()) {
           switch (option) {
                case EDIT:{
                    ContentOptionView editOption = new ContentOptionView(mFragment.getContext());
                    editOption.setTitle(getResources().getString(R.string.action_edit_post));
                    editOption.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            editContent();
                        }
                    });

                    addView(editOption);
                    break;
                }
                case CANCEL: {
                    ContentOptionView cancelOption = new ContentOptionView(mFragment.getContext());
                    cancelOption.setTitle(getResources().getString(R.string.action_cancel_post));
                    cancelOption.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showCancelContentDialog();
                        }
                    });

                    addView(cancelOption);
                    break;
                }
            }
        }
    }

    /**
     * Starts a PostModalActivity passing the current data as extra
     */
    private void editContent() {
        // The editor starts only while the fragment is attached to an activity, and it receives
        // the post and its group through PostModalActivity.newIntent. The options dialog is
        // dismissed either way.
        if (mFragment.getActivity() != null) {
            mFragment.getActivity().startActivity(PostModalActivity.newIntent(mFragment.getContext(), mData, mData.group));
        }

        mFragment.dismiss();
    }

    private void showCancelContentDialog() {
        new AlertDialog.Builder(mFragment.getContext())
                .setTitle(R.string.cancel_scheduled_post_title)
                .setMessage(R.string.cancel_scheduled_post_message)
                .setPositiveButton(R.string.action_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Confirming runs cancelContent, and the negative button closes only this
                        // alert.
                        cancelContent();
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

    /**
     * Sends a request to cancel the current scheduled post
     */
    private void cancelContent() {
        // Posts that belong to a group use the group endpoint. For example, post 40 in group 9
        // builds the endpoint from (9, 40), while a post with no group uses only 40.
        String endpoint = mData.group != null ? Endpoints.cancelGroupScheduledPost(mData.group.id, mData.id) : Endpoints.cancelScheduledPost(mData.id);
        Request.post(getContext(), endpoint, null, new CustomHttpResponseHandler() {
            @Override
            protected void onSuccess(int statusCode, Headers headers, String response) {
                // Only a ScheduledPostsActivity host is told which post was canceled. Other hosts
                // get no notice, though the dialog still closes.
                if (mFragment.getActivity() instanceof ScheduledPostsActivity) {
                    ScheduledPostsActivity activity = (ScheduledPostsActivity) mFragment.getActivity();
                    activity.handlePostCanceled(mData.id);
                }
                mFragment.dismiss();
            }

            @Override
            protected void onFailure(int statusCode, Headers headers, String response) {
                DLog.e("Error cancelling scheduled post.");
                DLog.e(response);
                // The toast uses the raw server response body as its message.
                Toast.makeText(mFragment.getContext(), response, Toast.LENGTH_LONG).show();
            }

            @Override
            protected void onFailureCompletion() {
                // On failure the options dialog is closed in this completion hook, separately from
                // the logging and toast in onFailure.
                mFragment.dismiss();
            }
        });
    }
}
