/*
 * Builds the option rows shown in a dialog for one discussion reply and carries out whichever
 * action the user confirms. The hosting ContentOptionsDialogFragment supplies the context and a
 * params map whose JSON strings are parsed into the reply and its parent discussion. The reply
 * then decides which rows are added through RepliesContentOptionsUtils. Each row opens a
 * confirmation AlertDialog, and confirming sends a request or a report for the reply. Progress and
 * results reach the rest of the app only through local broadcasts carrying the reply as JSON under
 * the "data" extra, so listeners must parse that string themselves.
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
import com.dalrador.androidnative.models.content.DiscussionReply;
import com.dalrador.androidnative.models.content.ForumDiscussion;
import com.dalrador.androidnative.request.CustomHttpResponseHandler;
import com.dalrador.androidnative.request.Request;
import com.dalrador.androidnative.util.ContentOptionsUtils;
import com.dalrador.androidnative.util.DLog;
import com.dalrador.androidnative.util.RavenUtils;
import com.dalrador.androidnative.util.contentoptions.RepliesContentOptionsUtils;
import com.dalrador.androidnative.views.ContentOptionView;
import com.dalrador.androidnative.views.ContentOptionsView;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import okhttp3.Headers;

/**
 * Class that implements the options view for Replies
 */
public class RepliesContentOptionsView extends ContentOptionsView {

    /// This is the fragment managing this view
    private ContentOptionsDialogFragment mFragment;
    /// This is the parent activity that holds the view
    private WeakReference<FragmentActivity> mActivity;
    /// This is the actual reply having its options shown
    private DiscussionReply mData;
    /// This is the discussion this reply belongs to
    private ForumDiscussion mParentData;
    /// These are the additional params passed to this view
    private HashMap<String, Object> mParams;

    /**
     * Params are stored before initView runs, because initView reads mParams to parse the reply
     * and its discussion. The view's context comes from the fragment.
     */
    public RepliesContentOptionsView(@NonNull ContentOptionsDialogFragment fragment, @Nullable HashMap<String, Object> params) {
        super(fragment.getContext());

        mParams = params;
        initView(fragment);
    }

    /**
     * This constructor skips initView, so no params are parsed, mFragment stays null and no option
     * rows are added.
     */
    public RepliesContentOptionsView(Context context) {
        super(context);
    }

    private void initView(@NonNull ContentOptionsDialogFragment fragment) {
        mFragment = fragment;
        // The activity is held through a WeakReference so this view does not keep it alive.
        mActivity = new WeakReference<>(mFragment.getActivity());

        if(mParams != null) {
            // Each entry is expected to be a JSON string, and the cast throws ClassCastException
            // for any other value type. A missing key or a null params map leaves the matching
            // field null.
            if (mParams.containsKey("content")) {
                mData = Dalrador.mGson.fromJson((String) mParams.get("content"), DiscussionReply.class);
            }

            if(mParams.containsKey("parent_data")) {
                mParentData = Dalrador.mGson.fromJson((String) mParams.get("parent_data"), ForumDiscussion.class);
            }
        }

        // Rows are built only after mData is parsed, because the option list is derived from the
        // reply.
        createOptionViews();
    }

    private void createOptionViews() {
        // Rows are added in the order the utility returns the options, and an option with no case
        // here is skipped. A tap on any row only opens a confirmation dialog, so no action runs
        // without a second confirmation.
        for(RepliesContentOptionsUtils.RepliesContentOptions option : RepliesContentOptionsUtils.getContentOptions(mData)) {
            switch (option) {
                case DELETE:{
                    ContentOptionView deleteOption = new ContentOptionView(mFragment.getContext());
                    deleteOption.setTitle(getContext().getString(R.string.reply_content_options_delete));
                    deleteOption.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showDeleteReplyDialog();
                        }
                    });

                    addView(deleteOption);
                    break;
                }
                case REPORT: {
                    ContentOptionView reportOption = new ContentOptionView(mFragment.getContext());
                    reportOption.setTitle(getContext().getString(R.string.content_options_report_reply));
                    reportOption.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showReportContentDialog();
                        }
                    });

                    addView(reportOption);

                    break;
                }
                case REMOVE_MENTION: {

                    ContentOptionView removeMentionOption = new ContentOptionView(mFragment.getContext());
                    removeMentionOption.setTitle(getContext().getString(R.string.remove_mention_option));
                    removeMentionOption.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showRemoveMentionDialog();
                        }
                    });

                    addView(removeMentionOption);


                    break;
                }

            }
        }
    }

    private void showRemoveMentionDialog() {
        new AlertDialog.Builder(mFragment.getContext())
                .setTitle(R.string.remove_mention_dialog_title)
                .setMessage(R.string.remove_mention_dialog_message)
                .setPositiveButton(R.string.action_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Confirming runs removeMention. Cancelling closes only this alert and
                        // leaves the options dialog open.
                        removeMention();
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
     * This uses the same confirm-then-act flow as the mention dialog. Confirming runs deleteReply
     * with the reply and discussion parsed in initView.
     */
    private void showDeleteReplyDialog() {
        new AlertDialog.Builder(mFragment.getContext())
                .setTitle(R.string.delete_reply_alert_title)
                .setMessage(R.string.delete_reply_alert_message)
                .setPositiveButton(R.string.action_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteReply();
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

    private void removeMention() {
        // The reply is marked busy through an update broadcast before any request is sent, so
        // listeners can show progress.
        setLoadingOnReply(true);

        // The endpoint needs the forum id, discussion id and reply id; the reply itself is not
        // null-checked here.
        if(mParentData != null && mParentData.forum != null) {
            // The endpoint builder takes forum id, discussion id and reply id in that order. For
            // example, reply 12 in discussion 7 of forum 3 passes (3, 7, 12).
            Request.post(getContext(), Endpoints.removeDiscussionReplyMention(mParentData.forum.id, mParentData.id, mData.id), null, new CustomHttpResponseHandler() {
                @Override
                protected void onSuccess(int statusCode, Headers headers, String response) {
                    // Success first broadcasts the local reply with the busy flag cleared. It then
                    // broadcasts the server's response body as the updated reply, so listeners
                    // receive the server version last.
                    setLoadingOnReply(false);
                    Intent intent = new Intent("com.dalrador.discussion.reply.updated");
                    intent.putExtra("data", response);
                    LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
                }

                @Override
                protected void onFailure(int statusCode, Headers headers, String response) {
                    DLog.e("There was an error removing the mention");
                    DLog.e(response);
                    Toast.makeText(getContext(), R.string.error_remove_mention, Toast.LENGTH_LONG).show();
                    // The raw server body is attached under "server_error" when the failure is
                    // reported through RavenUtils, after it is logged and shown in a long toast.
                    HashMap<String, String> extraData = new HashMap<>();
                    extraData.put("server_error", response);
                    RavenUtils.reportError(new Exception("There was an error removing the mention"), extraData);

                }

                @Override
                protected void onFailureCompletion() {
                    // The busy flag is cleared in this failure-completion hook rather than in
                    // onFailure.
                    setLoadingOnReply(false);
                }
            });
            // The options dialog is dismissed as soon as the request is issued, without waiting
            // for its callbacks. Those callbacks keep using this view's context afterwards.
            mFragment.dismiss();
        }

    }

    /**
     * Deletes a reply from a discussion
     */
    private void deleteReply() {
        setLoadingOnReply(true);

        // Unlike removeMention, this also checks that the reply was parsed. If any check fails, no
        // request is sent and the options dialog stays open.
        if(mData != null && mParentData != null && mParentData.forum != null) {
            // The endpoint arguments follow the same order as the mention endpoint: forum id,
            // discussion id, then reply id.
            String endpoint = Endpoints.deleteReply(mParentData.forum.id, mParentData.id, mData.id);
            Request.post(getContext(), endpoint, null, new CustomHttpResponseHandler() {
                @Override
                protected void onSuccess(int statusCode, Headers headers, String response) {
                    Toast.makeText(getContext(), R.string.reply_deleted_toast, Toast.LENGTH_SHORT).show();
                    // Broadcast deleted status to update UI
                    Intent intent = new Intent("com.dalrador.discussion.reply.deleted");
                    // The deleted broadcast carries the locally held reply serialized with Gson,
                    // not the server response.
                    intent.putExtra("data", Dalrador.mGson.toJson(mData));
                    LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
                }

                @Override
                protected void onFailure(int statusCode, Headers headers, String response) {
                    // A deletion failure shows a short toast and sends the raw body to RavenUtils,
                    // but unlike the mention path it does not log through DLog.
                    Toast.makeText(getContext(), R.string.reply_content_options_delete_error, Toast.LENGTH_SHORT).show();
                    HashMap<String, String> extraData = new HashMap<>();
                    extraData.put("server_error", response);
                    RavenUtils.reportError(new Exception("There was an error deleting the reply."), extraData);
                }

                @Override
                protected void onFailureCompletion() {
                    setLoadingOnReply(false);
                }
            });
            mFragment.dismiss();
        }
    }

    /**
     * Reports the content
     */
    private void reportReply() {
        setLoadingOnReply(true);

        // Reports go through the shared ContentOptionsUtils helper with ReportContent.REPLY and
        // the reply id, and the fourth argument is passed as null. Both outcomes clear the busy
        // flag, show a toast and dismiss the options dialog. The delete and mention paths differ,
        // because they dismiss right after sending.
        ContentOptionsUtils.reportContent(getContext(), ReportContent.REPLY, mData.id, null, new ReportContentListener() {
            @Override
            public void onSuccess() {
                setLoadingOnReply(false);
                Toast.makeText(getContext(), R.string.content_options_reply_reported_toast, Toast.LENGTH_SHORT).show();
                mFragment.dismiss();
            }

            @Override
            public void onFailure() {
                setLoadingOnReply(false);
                Toast.makeText(getContext(), R.string.content_options_report_error, Toast.LENGTH_SHORT).show();
                mFragment.dismiss();
            }
        });
    }

    /**
     * The busy flag is set on mData itself, then the whole reply is broadcast as JSON under "data"
     * with the updated action. LocalBroadcastManager delivers only to receivers in this process.
     * mData must be non-null here.
     */
    private void setLoadingOnReply(boolean isLoading) {
        Intent intent = new Intent("com.dalrador.discussion.reply.updated");
        mData.setPerformingContentOptionsAction(isLoading);
        intent.putExtra("data", Dalrador.mGson.toJson(mData));
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
    }

    /**
     * Shows dialog asking for confirmation to report the content
     */
    private void showReportContentDialog() {
        // The alert is built from this view's context, which is the fragment context passed to the
        // constructor.
        new AlertDialog.Builder(getContext())
                .setTitle(R.string.report_reply_alert_title)
                .setMessage(R.string.report_reply_alert_message)
                .setPositiveButton(R.string.action_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        reportReply();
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
