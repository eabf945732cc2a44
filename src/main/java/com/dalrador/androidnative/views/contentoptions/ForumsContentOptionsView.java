/*
 * Builds the tappable actions shown inside a content-options dialog for one forum, read from a
 * JSON string passed under the "content" key. The constructor stores the params, then initView
 * parses the forum and asks ForumContentOptionsUtils which options apply. Each REPORT or DELETE
 * entry becomes a ContentOptionView whose click opens a confirmation AlertDialog. Confirming
 * starts a network call; around it the forum's performing flag is set and the forum is sent to the
 * rest of the app as a local "com.dalrador.forum.updated" broadcast, and a successful delete also
 * sends "com.dalrador.forum.deleted".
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
import com.dalrador.androidnative.classes.Endpoints;
import com.dalrador.androidnative.enums.ReportContent;
import com.dalrador.androidnative.fragments.ContentOptionsDialogFragment;
import com.dalrador.androidnative.interfaces.ReportContentListener;
import com.dalrador.androidnative.models.content.Forum;
import com.dalrador.androidnative.request.CustomHttpResponseHandler;
import com.dalrador.androidnative.request.Request;
import com.dalrador.androidnative.util.ContentOptionsUtils;
import com.dalrador.androidnative.util.RavenUtils;
import com.dalrador.androidnative.util.contentoptions.ForumContentOptionsUtils;
import com.dalrador.androidnative.views.ContentOptionView;
import com.dalrador.androidnative.views.ContentOptionsView;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;

import okhttp3.Headers;

/**
 * Custom view that contains all possible options to execute on a Forum.
 */
public class ForumsContentOptionsView extends ContentOptionsView {
    /**
     * Held through a WeakReference, so this view does not by itself keep the hosting activity from
     * being collected.
     */
    private WeakReference<FragmentActivity> mActivity;
    /**
     * Dialog that hosts this view; the report callbacks and the delete path dismiss it.
     */
    private ContentOptionsDialogFragment mFragment;
    /**
     * Arguments from the caller; only the "content" entry is read, as a JSON string.
     */
    private HashMap<String, Object> mParams;

    // Data
    private Forum mData;


    /**
     * mParams must be assigned before initView runs, because initView reads it to parse the forum.
     */
    public ForumsContentOptionsView(@NonNull ContentOptionsDialogFragment fragment, @Nullable HashMap<String, Object> params) {
        super(fragment.getContext());
        this.mParams = params;
        initView(fragment);
    }

    /**
     * This constructor sets no fragment, params or data and adds no option rows.
     */
    public ForumsContentOptionsView(Context context) {
        super(context);
    }

    /* Private Methods */

    private void initView(@NonNull ContentOptionsDialogFragment fragment) {
        this.mFragment = fragment;
        this.mActivity = new WeakReference<>(mFragment.getActivity());

        // Process parameters
        if (mParams != null && mParams.containsKey("content")) {
            // The cast assumes the "content" value is a String; any other type throws a
            // ClassCastException here.
            this.mData = Dalrador.mGson.fromJson((String) mParams.get("content"), Forum.class);
        }

        // Runs after parsing so the options match this forum; mData can still be null at this
        // point.
        createOptionViews();
    }

    /**
     * Rows are added in the order getContentOptions returns them; options other than REPORT and
     * DELETE fall to the default branch and add nothing, so an empty list leaves the view with no
     * rows.
     */
    private void createOptionViews() {
        // Build the options dynamically
        List<ForumContentOptionsUtils.ForumContentOptions> options = ForumContentOptionsUtils.getContentOptions(mData);

        for (ForumContentOptionsUtils.ForumContentOptions o : options) {
            switch (o) {
                case REPORT: {
                    ContentOptionView optionView = new ContentOptionView(mFragment.getContext());
                    optionView.setTitle(getContext().getString(R.string.content_options_report_forum));
                    optionView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            showReportContentDialog();
                        }
                    });
                    this.addView(optionView);
                    break;
                }
                // Delete Option
                case DELETE: {
                    ContentOptionView optionView = new ContentOptionView(mFragment.getContext());
                    optionView.setTitle(getContext().getString(R.string.forum_content_options_delete));
                    optionView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            showDeleteForumDialog();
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
     * Marks the forum busy, sends the report through ContentOptionsUtils.reportContent with null
     * as its fourth argument, and on either outcome clears the busy flag, shows a toast and
     * dismisses the host dialog.
     */
    private void reportForum() {
        setLoadingOnForums(true);

        ContentOptionsUtils.reportContent(getContext(), ReportContent.FORUM, mData.id, null, new ReportContentListener() {
            @Override
            public void onSuccess() {
                setLoadingOnForums(false);

                Toast.makeText(getContext(), R.string.content_options_forum_reported_toast, Toast.LENGTH_SHORT).show();
                mFragment.dismiss();

            }

            @Override
            public void onFailure() {
                setLoadingOnForums(false);
                Toast.makeText(getContext(), R.string.content_options_report_error, Toast.LENGTH_SHORT).show();
                mFragment.dismiss();
            }
        });
    }

    /**
     * Only the confirm button starts the delete; cancel closes just this alert and leaves the
     * options dialog open.
     */
    private void showDeleteForumDialog() {
        (new AlertDialog.Builder(mFragment.getContext()))
                .setTitle(R.string.delete_forum_alert_title)
                .setMessage(R.string.delete_forum_alert_message)
                .setPositiveButton(R.string.action_confirm,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                deleteForum();
                            }
                        }
                )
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
     * The busy broadcast is requested before the null check, but setLoadingOnForums itself sends
     * nothing when mData is null.
     */
    private void deleteForum() {
        setLoadingOnForums(true);
        if (mData != null) {
            String endpoint = Endpoints.deleteForum(mData.id);

            Request.post(getContext(), endpoint, null, new CustomHttpResponseHandler() {
                @Override
                protected void onSuccess(int statusCode, Headers headers, String responseBody) {
                    // Forum was deleted
                    Toast.makeText(getContext(), R.string.forum_deleted_toast, Toast.LENGTH_SHORT).show();

                    // Notify via broadcast
                    Intent intent = new Intent("com.dalrador.forum.deleted");
                    // The success path does not call setLoadingOnForums(false), so the forum in
                    // this payload still has its performing flag set to true from the start of
                    // deleteForum.
                    intent.putExtra("data", Dalrador.mGson.toJson(mData));
                    LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
                }

                @Override
                protected void onFailure(int statusCode, Headers headers, String responseBody) {
                    // Clears the flag so listeners of the updated broadcast can show the forum as
                    // idle again.
                    setLoadingOnForums(false);
                    Toast.makeText(getContext(), R.string.forum_content_options_delete_error, Toast.LENGTH_SHORT).show();

                    HashMap<String, String> tags = new HashMap<>();
                    // The raw server body is attached as the "server_error" tag so the reported
                    // exception carries the response.
                    tags.put("server_error", responseBody);
                    RavenUtils.reportError(new Exception("There was an error deleting the forum."), tags);
                }

                @Override
                protected void onFailureCompletion() {

                }
            });

            // Dismisses as soon as the request is queued, so the callbacks above run after the
            // dialog is gone and use this view's context for toasts and broadcasts.
            mFragment.dismiss();
        }
    }

    /**
     * Sets the flag on mData itself and broadcasts the whole serialized forum as
     * "com.dalrador.forum.updated"; receivers get a JSON snapshot, not the object. With null data
     * nothing is sent.
     */
    private void setLoadingOnForums(boolean isLoading) {
        if (mData != null) {
            Intent intent = new Intent("com.dalrador.forum.updated");
            mData.setPerformingContentOptionsAction(isLoading);
            intent.putExtra("data", Dalrador.mGson.toJson(mData));
            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
        }
    }

    /**
     * Built with this view's own context, while the delete alert uses the fragment's context; in
     * both cases nothing is sent until the user confirms.
     */
    private void showReportContentDialog() {
        (new AlertDialog.Builder(getContext()))
                .setTitle(R.string.report_forum_alert_title)
                .setMessage(R.string.report_forum_alert_message)
                .setPositiveButton(R.string.action_confirm,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                reportForum();
                            }
                        }
                )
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
