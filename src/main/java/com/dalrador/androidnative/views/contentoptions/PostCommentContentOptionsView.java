/*
 * Builds the option rows shown in a dialog fragment for one comment on a post. It parses the post,
 * the comment and an optional group from JSON strings in a params map, asks
 * ContentCommentContentOptionsUtils which options apply to the comment, and adds one clickable row
 * per option. Delete, report and remove-mention rows first show a confirmation AlertDialog, while
 * edit and history rows start an activity. Server actions mark the comment busy and send
 * LocalBroadcastManager intents carrying comment JSON so that screens showing the comment can
 * refresh. The fragment is dismissed once an action is started, or, for reports, once the result
 * arrives.
 */
package com.dalrador.androidnative.views.contentoptions;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Toast;

import com.dalrador.androidnative.Dalrador;
import com.dalrador.androidnative.R;
import com.dalrador.androidnative.activities.ContentCommentEditActivity;
import com.dalrador.androidnative.activities.ContentCommentHistoryActivity;
import com.dalrador.androidnative.classes.Endpoints;
import com.dalrador.androidnative.enums.ReportContent;
import com.dalrador.androidnative.fragments.ContentOptionsDialogFragment;
import com.dalrador.androidnative.interfaces.ReportContentListener;
import com.dalrador.androidnative.models.Group;
import com.dalrador.androidnative.models.content.ContentComment;
import com.dalrador.androidnative.models.content.Post;
import com.dalrador.androidnative.request.CustomHttpResponseHandler;
import com.dalrador.androidnative.request.Request;
import com.dalrador.androidnative.util.ContentOptionsUtils;
import com.dalrador.androidnative.util.DLog;
import com.dalrador.androidnative.util.RavenUtils;
import com.dalrador.androidnative.util.contentoptions.ContentCommentContentOptionsUtils;
import com.dalrador.androidnative.views.ContentOptionView;
import com.dalrador.androidnative.views.ContentOptionsView;

import java.util.HashMap;

import okhttp3.Headers;

public class PostCommentContentOptionsView extends ContentOptionsView {

    /**
     * Keys of the params map. Each value must be a String of JSON that Gson can parse into the
     * matching model, because initView casts it to String. Post and comment are required; group is
     * optional.
     */
    public static final String KEY_GROUP = "group";
    public static final String KEY_COMMENT = "comment";
    public static final String KEY_POST = "post";

    /**
     * Set by initView from the params. They stay null when the Context-only constructor is used.
     */
    private Post mPost;
    private ContentComment mComment;
    private ContentOptionsDialogFragment mFragment;
    private HashMap<String, Object> mParams;
    private Group mGroup;

    /**
     * Constructor, the required params are "post", "comment"
     *
     * @param fragment Dialog fragment which is showing this view.
     * @param params   Required params for the view.
     */
    public PostCommentContentOptionsView(@NonNull ContentOptionsDialogFragment fragment, @Nullable HashMap<String, Object> params) {
        // The view's context comes from the fragment, so the fragment must already have a context
        // when this runs.
        super(fragment.getContext());
        // Must be assigned before initView, which reads and validates mParams.
        mParams = params;
        initView(fragment);
    }

    /**
     * Skips initView, so no option rows are added and the post, comment, fragment and group fields
     * stay null.
     */
    public PostCommentContentOptionsView(Context context) {
        super(context);
    }

    private void initView(@NonNull ContentOptionsDialogFragment fragment) {

        mFragment = fragment;

        // Fails fast if the params map is null or is missing either required key. A key that is
        // present but holds a non-String value fails at the cast below instead.
        if (mParams == null || !mParams.containsKey(KEY_POST) || !mParams.containsKey(KEY_COMMENT)) {
            throw new RuntimeException("PostCommentContentOptionsView requires post and comment params.");
        }

        mPost = Dalrador.mGson.fromJson((String) mParams.get(KEY_POST), Post.class);
        mComment = Dalrador.mGson.fromJson((String) mParams.get(KEY_COMMENT), ContentComment.class);

        // When the group is absent, mGroup stays null. That null selects the non-group endpoint in
        // removeMention and is passed as-is to the edit and history activities.
        if (mParams.containsKey(KEY_GROUP)) {
            mGroup = Dalrador.mGson.fromJson((String) mParams.get(KEY_GROUP), Group.class);
        }

        // Runs last because the option list depends on the parsed mComment.
        createOptionViews();
    }

    private void createOptionViews() {
        // Rows are added in the order getContentOptions returns them. An option without a case in
        // this switch adds no row.
        for (ContentCommentContentOptionsUtils.CommentContentOptions option : ContentCommentContentOptionsUtils.getContentOptions(mComment)) {
            switch (option) {
                case DELETE:
                    // Every branch builds the same kind of row and differs only in its title and
                    // click action. Delete, report and remove-mention go through a confirmation
                    // dialog first, while edit and history act at once.
                    ContentOptionView deleteView = new ContentOptionView(mFragment.getContext());
                    deleteView.setTitle(getContext().getString(R.string.comment_content_options_delete));
                    deleteView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            showDeleteCommentDialog();
                        }
                    });
                    addView(deleteView);
                    break;
                case EDIT:
                    ContentOptionView editView = new ContentOptionView(mFragment.getContext());
                    editView.setTitle(getResources().getString(R.string.action_edit_comment));
                    editView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            editContent();
                        }
                    });
                    addView(editView);
                    break;
                case REPORT:
                    ContentOptionView reportView = new ContentOptionView(mFragment.getContext());
                    reportView.setTitle(getResources().getString(R.string.action_report_comment));
                    reportView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            showReportContentDialog();
                        }
                    });
                    addView(reportView);
                    break;
                case REMOVE_MENTION:
                    ContentOptionView reportMentionView = new ContentOptionView(mFragment.getContext());
                    reportMentionView.setTitle(getContext().getString(R.string.remove_mention_option));
                    reportMentionView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            showRemoveMentionDialog();
                        }
                    });
                    addView(reportMentionView);
                    break;
                case VIEW_HISTORY:
                    ContentOptionView viewHistoryView = new ContentOptionView(mFragment.getContext());
                    viewHistoryView.setTitle(getResources().getString(R.string.action_view_comment_history));
                    viewHistoryView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            viewHistory();
                        }
                    });
                    addView(viewHistoryView);
                    break;
            }
        }
    }

    private void showRemoveMentionDialog() {
        // The positive button runs removeMention. The negative button only closes this alert and
        // leaves the options fragment open.
        AlertDialog alertDialog = new AlertDialog.Builder(mFragment.getContext())
                .setTitle(R.string.remove_mention_dialog_title)
                .setMessage(R.string.remove_mention_dialog_message)
                .setPositiveButton(R.string.action_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        removeMention();
                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                }).create();
        alertDialog.show();
    }

    private void showReportContentDialog() {
        // Confirming calls flagContent. Cancelling closes only the alert.
        AlertDialog alertDialog = new AlertDialog.Builder(mFragment.getContext())
                .setTitle(R.string.report_content_generic_alert_title)
                .setMessage(R.string.report_comment_generic_alert_message)
                .setPositiveButton(R.string.action_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        flagContent();
                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                }).create();
        alertDialog.show();
    }

    private void removeMention() {

        // Broadcasts the busy state before the request so listeners can show loading while it
        // runs.
        setLoadingOnComment(true);

        String endpoint;
        // A non-null group selects the group-scoped endpoint, which also needs the group id.
        // Otherwise the post-level endpoint takes only the post and comment ids.
        if (mGroup != null) {
            endpoint = Endpoints.removeGroupPostCommentMention(mGroup.id, mPost.id, mComment.id);
        } else {
            endpoint = Endpoints.removePostCommentMention(mPost.id, mComment.id);
        }

        // Posts with a null body; the ids in the endpoint carry everything the server needs.
        Request.post(getContext(), endpoint, null, new CustomHttpResponseHandler() {
            @Override
            protected void onSuccess(int statusCode, Headers headers, String responseString) {
                // Clearing the flag broadcasts the local copy first. The server's response string
                // then follows under the same action, so it is the last update listeners receive.
                setLoadingOnComment(false);
                Intent data = new Intent("com.dalrador.post.comment.updated");
                data.putExtra("data", responseString);
                LocalBroadcastManager.getInstance(PostCommentContentOptionsView.this.getContext()).sendBroadcast(data);
            }

            @Override
            protected void onFailure(int statusCode, Headers headers, String responseString) {
                // On failure the user sees a toast and the server response is reported with
                // RavenUtils. The busy flag is cleared in onFailureCompletion, not here.
                DLog.e("There was an error removing the mention");
                DLog.e(responseString);
                Toast.makeText(PostCommentContentOptionsView.this.getContext(), R.string.error_remove_mention, Toast.LENGTH_LONG).show();

                HashMap<String, String> extra = new HashMap<>();
                extra.put("server_error", responseString);
                RavenUtils.reportError(new Exception("There was an error removing the mention"), extra);
            }

            @Override
            protected void onFailureCompletion() {
                setLoadingOnComment(false);
            }
        });

        // Dismisses right after the request is sent, without waiting for the response. The
        // callbacks then use this view's context to send broadcasts and toasts.
        mFragment.dismiss();
    }

    /**
     * Hands the post, comment and possibly null group to the edit activity, then closes the
     * options fragment.
     */
    private void editContent() {
        getContext().startActivity(ContentCommentEditActivity.newIntent(getContext(), mPost, mComment, mGroup));
        mFragment.dismiss();
    }

    private void flagContent() {

        // Marks the comment busy while the report runs in ContentOptionsUtils.
        setLoadingOnComment(true);

        // Reports by comment id and the comment's own group field, not mGroup.
        ContentOptionsUtils.reportContent(getContext(), ReportContent.COMMENT, mComment.id, mComment.group, new ReportContentListener() {
            @Override
            public void onSuccess() {
                // Both outcomes clear the busy flag, show a toast and dismiss the fragment. Unlike
                // delete and remove-mention, the fragment stays open until the report returns.
                setLoadingOnComment(false);
                Toast.makeText(getContext(), R.string.content_options_comment_reported_toast, Toast.LENGTH_SHORT).show();
                mFragment.dismiss();
            }

            @Override
            public void onFailure() {
                setLoadingOnComment(false);
                Toast.makeText(getContext(), R.string.content_options_report_error, Toast.LENGTH_SHORT).show();
                mFragment.dismiss();
            }
        });
    }

    private void showDeleteCommentDialog() {
        // The positive button runs deleteComment. The negative button only closes the alert.
        AlertDialog alertDialog = new AlertDialog.Builder(mFragment.getContext())
                .setTitle(R.string.delete_comment_alert_title)
                .setMessage(R.string.delete_comment_alert_message)
                .setPositiveButton(R.string.action_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        deleteComment();
                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                }).create();
        alertDialog.show();
    }

    private void deleteComment() {

        // The busy broadcast goes out before the request is sent.
        setLoadingOnComment(true);

        if (mComment != null) {
            // Uses the post-level delete endpoint whatever mGroup holds.
            String endpoint = Endpoints.deletePostComment(mPost.id, mComment.id);
            Request.post(getContext(), endpoint, null, new CustomHttpResponseHandler() {
                @Override
                protected void onSuccess(int statusCode, Headers headers, String responseString) {
                    // On success the busy flag is left set. The deleted broadcast carries the
                    // comment JSON with that flag, as the comment was last serialized locally.
                    Toast.makeText(PostCommentContentOptionsView.this.getContext(), R.string.comment_deleted_toast, Toast.LENGTH_SHORT).show();
                    Intent data = new Intent("com.dalrador.post.comment.deleted");
                    data.putExtra("data", Dalrador.mGson.toJson(mComment));
                    LocalBroadcastManager.getInstance(PostCommentContentOptionsView.this.getContext()).sendBroadcast(data);
                }

                @Override
                protected void onFailure(int statusCode, Headers headers, String responseString) {
                    // Shows a short toast and sends the server response to RavenUtils. The busy
                    // flag is cleared in onFailureCompletion.
                    Toast.makeText(PostCommentContentOptionsView.this.getContext(), R.string.comment_content_options_delete_error, Toast.LENGTH_SHORT).show();
                    HashMap<String, String> extra = new HashMap<>();
                    extra.put("server_error", responseString);
                    RavenUtils.reportError(new Exception("There was an error deleting the comment."), extra);
                }

                @Override
                protected void onFailureCompletion() {
                    setLoadingOnComment(false);
                }
            });

            // As in removeMention, the fragment closes as soon as the request is sent.
            mFragment.dismiss();
        }
    }

    /**
     * Sets the busy flag on the local comment copy and broadcasts the whole comment as JSON on
     * "com.dalrador.post.comment.updated", so whoever shows the comment can show or hide its loading
     * state. mComment must be non-null here; every caller relies on initView having parsed it.
     */
    private void setLoadingOnComment(boolean loading) {
        mComment.setPerformingContentOptionsAction(loading);
        Intent data = new Intent("com.dalrador.post.comment.updated");
        data.putExtra("data", Dalrador.mGson.toJson(mComment));
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(data);
    }

    /**
     * Opens the comment history activity with the same post, comment and group arguments as
     * editContent, then closes the fragment.
     */
    private void viewHistory() {
        getContext().startActivity(ContentCommentHistoryActivity.newIntent(getContext(), mPost, mComment, mGroup));
        mFragment.dismiss();
    }
}
