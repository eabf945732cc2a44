/*
 * Builds the option rows of a content-options dialog for one forum discussion, which arrives as a
 * JSON string under the "content" key of the params map and is parsed into mData. Each option
 * returned by DiscussionsContentOptionsUtils.getContentOptions becomes a ContentOptionView whose
 * tap opens the edit screen, shows a confirmation AlertDialog or posts straight to an endpoint.
 * Network actions share one sequence: set the performing flag on mData, broadcast mData as JSON
 * through LocalBroadcastManager, send the POST, then clear the flag and broadcast again when the
 * request ends. The dialog fragment is usually dismissed as soon as a request is sent, so
 * callbacks use this view's context rather than the dialog.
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
import com.dalrador.androidnative.activities.ForumDiscussionCreateActivity;
import com.dalrador.androidnative.classes.Endpoints;
import com.dalrador.androidnative.enums.ContentAction;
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
import com.dalrador.androidnative.util.contentoptions.DiscussionsContentOptionsUtils;
import com.dalrador.androidnative.views.ContentOptionView;
import com.dalrador.androidnative.views.ContentOptionsView;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import okhttp3.Headers;

/**
 * Handles the view setup and logic for interacting with the views for
 * the various content item possibilities in the discussions.
 */
public class DiscussionsContentOptionsView extends ContentOptionsView {

    /**
     * Held weakly so this view does not keep the hosting activity reachable; only editDiscussion
     * reads it, through get().
     */
    private WeakReference<FragmentActivity> mActivity;
    /**
     * Starts as an empty ForumDiscussion so every action can dereference it; initView compares it
     * with a fresh instance to tell whether a discussion was supplied, and the request callbacks
     * mutate and re-serialize this same object.
     */
    private @NonNull ForumDiscussion mData = new ForumDiscussion();
    /**
     * Hosting dialog, used both as the context source for new rows and alerts and as the thing
     * dismissed once an action starts.
     */
    private ContentOptionsDialogFragment mFragment;
    /**
     * May be null; only the "content" entry is read, and it must hold a String of JSON because
     * initView casts it.
     */
    private HashMap<String, Object> mParams;

    /**
     * Leaves mFragment null and mData empty and builds no rows, so only the fragment constructor
     * produces a working options list.
     */
    public DiscussionsContentOptionsView(Context context) {
        super(context);
    }

    /**
     * Params are stored before initView runs because initView reads mParams to find the discussion
     * JSON.
     */
    public DiscussionsContentOptionsView(@NonNull ContentOptionsDialogFragment fragment, @Nullable HashMap<String, Object> params) {
        super(fragment.getContext());
        mParams = params;

        initView(fragment);
    }

    /**
     * Initialize the views and create the content_options items
     * @param fragment DialogFragment to get the current context
     */
    private void initView(@NonNull ContentOptionsDialogFragment fragment) {
        mFragment = fragment;
        // The activity is captured once here, at construction time, for the later edit launch.
        mActivity = new WeakReference<>(mFragment.getActivity());

        if (mParams != null && mParams.containsKey("content")) {
            // The value is cast to String, so a non-String entry throws ClassCastException; Gson
            // returns null for a null or empty string, which the check below catches.
            mData = Dalrador.mGson.fromJson((String) mParams.get("content"), ForumDiscussion.class);
        }

        // A null result or one equal to a default ForumDiscussion (per ForumDiscussion.equals)
        // dismisses the dialog; createOptionViews is still called afterwards.
        if (mData == null || mData.equals(new ForumDiscussion())) {
            mFragment.dismiss();
        }

        createOptionViews();
    }

    /**
     * Create each {@link ContentOptionView} based on the options available for the discussion
     *
     * @see DiscussionsContentOptionsUtils
     */
    private void createOptionViews() {
        // Row order follows the list from DiscussionsContentOptionsUtils; the switch has no
        // default branch, so any other option value adds no row.
        for (DiscussionsContentOptionsUtils.DiscussionsContentOptions reason : DiscussionsContentOptionsUtils.getContentOptions(mData)) {
            switch (reason) {
                case EDIT: {
                    ContentOptionView editItem = new ContentOptionView(mFragment.getContext());
                    // Edit is the only option that launches immediately and then dismisses the
                    // dialog itself; report, delete and remove-mention go through a confirmation
                    // alert first.
                    editItem.setTitle("Edit discussion");
                    editItem.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            editDiscussion();
                            mFragment.dismiss();
                        }
                    });
                    addView(editItem);
                }
                break;
                case REPORT: {
                    ContentOptionView reportItem = new ContentOptionView(mFragment.getContext());
                    reportItem.setTitle(getContext().getString(R.string.content_options_report_discussion));
                    reportItem.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showReportContentDialog();
                        }
                    });
                    addView(reportItem);
                }
                break;
                case DELETE: {
                    ContentOptionView deleteItem = new ContentOptionView(mFragment.getContext());
                    deleteItem.setTitle(getContext().getString(R.string.discussion_content_options_delete));
                    deleteItem.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showDeleteDiscussionDialog();
                        }
                    });
                    addView(deleteItem);
                }
                break;
                case FOLLOW: {
                    ContentOptionView followItem = new ContentOptionView(mFragment.getContext());
                    // When followers is null the row keeps an empty title and its click handler
                    // below does nothing.
                    String title = "";
                    if (mData.followers != null) {
                        title = mData.followers.membershipFollows ?
                                getResources().getString(R.string.content_options_discussion_unfollow) :
                                getResources().getString(R.string.content_options_discussion_follow);
                    }
                    followItem.setTitle(title);
                    followItem.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The follow state is read again at click time, so the action taken
                            // matches mData as it is then rather than when the row was built.
                            if (mData.followers != null) {
                                if (mData.followers.membershipFollows) {
                                    unfollowDiscussion();
                                } else {
                                    followDiscussion();
                                }
                            }
                        }
                    });
                    addView(followItem);
                }
                break;
                case CLOSE: {
                    ContentOptionView closeItem = new ContentOptionView(mFragment.getContext());
                    closeItem.setTitle(getContext().getString(R.string.content_options_discussion_close));
                    closeItem.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Closing posts without any confirmation alert.
                            closeDiscussion();
                        }
                    });
                    addView(closeItem);
                }
                break;
                case REMOVE_MENTION: {
                    ContentOptionView removeMentionItem = new ContentOptionView(mFragment.getContext());
                    removeMentionItem.setTitle(getContext().getString(R.string.remove_mention_option));
                    removeMentionItem.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showRemoveMentionDialog();
                        }
                    });
                    addView(removeMentionItem);
                }
                break;
            }
        }
    }

    /**
     * AlertDialog shown when a user taps on the 'Remove mention' option
     */
    private void showRemoveMentionDialog() {
        // Confirm runs removeMention; Cancel only dismisses the alert, leaving the options dialog
        // open.
        new AlertDialog.Builder(mFragment.getContext())
                .setTitle(R.string.remove_mention_dialog_title)
                .setMessage(R.string.remove_mention_dialog_message)
                .setPositiveButton(R.string.action_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        removeMention();
                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create().show();
    }

    private void editDiscussion() {
        if (mData.forum != null) {
            // Skipped when forum is null because its id is needed; the edit screen receives the
            // whole discussion with ContentAction.EDIT.
            mActivity.get().startActivity(ForumDiscussionCreateActivity.newIntent(
                    getContext(), mData.forum.id, ContentAction.EDIT, mData));
        }
    }

    /**
     * Sends a network request to remove the current user from being mentioned
     * in the discussion's post.
     */
    private void removeMention() {
        // All three ids in the endpoint come from forum, the discussion and replies.initialReply,
        // so if any is missing nothing is sent and the options dialog stays open.
        if (mData.forum != null && mData.replies != null && mData.replies.initialReply != null) {
            mData.setPerformingContentOptionsAction(true);
            // Broadcasts the discussion with the performing flag set so listeners can reflect the
            // pending action before the request returns.
            handleDiscussionUpdated();

            Request.post(getContext(), Endpoints.removeDiscussionReplyMention(mData.forum.id, mData.id, mData.replies.initialReply.id), null, new CustomHttpResponseHandler() {
                @Override
                protected void onSuccess(int statusCode, Headers headers, String response) {
                    // The server response replaces the initial reply, so its mention state comes
                    // from the server, then the flag is cleared and the same update broadcast as
                    // handleDiscussionUpdated is sent inline.
                    mData.replies.initialReply = Dalrador.mGson.fromJson(response, DiscussionReply.class);
                    mData.setPerformingContentOptionsAction(false);
                    Intent intent = new Intent("com.dalrador.discussion.updated");
                    intent.putExtra("data", Dalrador.mGson.toJson(mData));
                    LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
                }

                @Override
                protected void onFailure(int statusCode, Headers headers, String response) {
                    // Logs, shows a long toast and reports the raw server response through
                    // RavenUtils under "server_error"; the flag is reset separately in
                    // onFailureCompletion.
                    DLog.e("There was an error removing the mention");
                    DLog.e(response);
                    Toast.makeText(getContext(), R.string.error_remove_mention, Toast.LENGTH_LONG).show();

                    HashMap<String, String> errorParams = new HashMap<>();
                    errorParams.put("server_error", response);
                    Exception e = new Exception("There was an error removing the mention");
                    RavenUtils.reportError(e, errorParams);
                }

                @Override
                protected void onFailureCompletion() {
                    // Clears the performing flag and rebroadcasts so listeners stop showing the
                    // pending state after a failed request.
                    mData.setPerformingContentOptionsAction(false);
                    handleDiscussionUpdated();
                }
            });

            // Dismissed right after the request is queued, before any response arrives.
            mFragment.dismiss();
        }
    }

    /**
     * Takes the current discussion and closes it.
     */
    private void closeDiscussion() {
        // Without a forum nothing is posted, but the dialog is still dismissed below since that
        // call sits outside this check.
        if (mData.forum != null) {
            mData.setPerformingContentOptionsAction(true);
            handleDiscussionUpdated();

            Request.post(getContext(), Endpoints.closeDiscussion(mData.forum.id, mData.id), null, new CustomHttpResponseHandler() {
                @Override
                protected void onSuccess(int statusCode, Headers headers, String response) {
                    // The local closed state changes only after the server confirms, then the
                    // updated discussion is broadcast with the flag cleared.
                    mData.isClosed = true;
                    mData.setPerformingContentOptionsAction(false);
                    Intent intent = new Intent("com.dalrador.discussion.updated");
                    intent.putExtra("data", Dalrador.mGson.toJson(mData));
                    LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
                }

                @Override
                protected void onFailureCompletion() {
                    // Only the performing flag is reset and rebroadcast on failure; onFailure
                    // below is empty, so a failed close shows no message.
                    mData.setPerformingContentOptionsAction(false);
                    handleDiscussionUpdated();
                }

                @Override
                protected void onFailure(int statusCode, Headers headers, String response) {}
            });
        }

        mFragment.dismiss();
    }

    //
    // Report Discussion
    //

    /**
     * Send a request to the content endpoint to report the content as inappropriate
     */
    private void reportDiscussion() {
        // Reporting needs only the discussion id, so unlike the other actions it has no forum
        // check.
        mData.setPerformingContentOptionsAction(true);
        handleDiscussionUpdated();

        ReportContentListener listener = new ReportContentListener() {
            @Override
            public void onSuccess() {
                // Both listener outcomes clear the flag and rebroadcast before their toast, so the
                // pending state ends whichever way the report goes.
                mData.setPerformingContentOptionsAction(false);
                handleDiscussionUpdated();
                Toast.makeText(getContext(), R.string.content_options_discussion_reported_toast, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure() {
                mData.setPerformingContentOptionsAction(false);
                handleDiscussionUpdated();
                Toast.makeText(getContext(), R.string.content_options_report_error, Toast.LENGTH_SHORT).show();
            }
        };
        // Passes the discussion id with a null fourth argument; the dialog is dismissed straight
        // after the report starts.
        ContentOptionsUtils.reportContent(getContext(), ReportContent.DISCUSSION, mData.id, null, listener);
        mFragment.dismiss();
    }

    /**
     * Popup dialog when tapping on the option to report the discussion. This callback triggers
     * the actual process of sending the request.
     */
    private void showReportContentDialog() {
        // Confirm starts reportDiscussion; Cancel only closes this alert.
        new AlertDialog.Builder(getContext())
                .setTitle(R.string.report_discussion_alert_title)
                .setMessage(R.string.report_discussion_alert_message)
                .setPositiveButton(R.string.action_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        reportDiscussion();
                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create().show();
    }

    //
    // Delete Discussion
    //

    /**
     * Dialog shown when deleting a discussion to confirm the action
     */
    private void showDeleteDiscussionDialog() {
        // Confirm starts deleteDiscussion; Cancel only closes this alert and leaves the options
        // list open.
        new AlertDialog.Builder(mFragment.getContext())
                .setTitle(R.string.delete_discussion_alert_title)
                .setMessage(R.string.delete_discussion_alert_message)
                .setPositiveButton(R.string.action_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteDiscussion();
                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create().show();

    }

    private void deleteDiscussion() {
        // The flag is raised and broadcast before the forum check, so it is set whichever branch
        // follows.
        mData.setPerformingContentOptionsAction(true);
        handleDiscussionUpdated();

        if (mData.forum != null) {
            // The delete endpoint is built from the forum id and the discussion id and sent as a
            // POST with no body.
            final String url = Endpoints.deleteDiscussion(mData.forum.id, mData.id);
            Request.post(getContext(), url, null, new CustomHttpResponseHandler() {
                @Override
                protected void onSuccess(int statusCode, Headers headers, String response) {
                    // On success the flag is cleared and an update is broadcast, then a separate
                    // "deleted" broadcast carries the same JSON so listeners can drop the
                    // discussion.
                    mData.setPerformingContentOptionsAction(false);
                    handleDiscussionUpdated();
                    Toast.makeText(getContext(), R.string.discussion_deleted_toast, Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent("com.dalrador.discussion.deleted");
                    intent.putExtra("data", Dalrador.mGson.toJson(mData));
                    LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
                }

                @Override
                protected void onFailure(int statusCode, Headers headers, String response) {
                    // Logs, toasts and reports the server response through RavenUtils; the flag
                    // reset happens in onFailureCompletion.
                    DLog.e("There was an error deleting the discussion");
                    DLog.e(response);
                    Toast.makeText(getContext(), R.string.discussion_content_options_delete_error, Toast.LENGTH_SHORT).show();

                    HashMap<String, String> errorParams = new HashMap<>();
                    errorParams.put("server_error", response);
                    Exception e = new Exception("There was an error deleting the discussion.");
                    RavenUtils.reportError(e, errorParams);

                }

                @Override
                protected void onFailureCompletion() {
                    // Clears the flag after a failed delete and rebroadcasts so listeners leave
                    // the pending state.
                    mData.setPerformingContentOptionsAction(false);
                    handleDiscussionUpdated();
                }
            });

            // Dismissed only when a request was actually sent, because this call sits inside the
            // forum check.
            mFragment.dismiss();

        }
    }

    //
    // Follow/Unfollow Discussion
    //

    /**
     * Network request to follow a discussion.
     */
    private void followDiscussion() {
        // The endpoint needs the forum id, so without a forum the problem is reported through
        // RavenUtils and the method returns with the flag untouched and the dialog still open.
        if (mData.forum == null) {
            Exception e = new Exception("Unable to follow Discussion because Forum was null");
            RavenUtils.reportError(e, null);
            return;
        }

        mData.setPerformingContentOptionsAction(true);
        handleDiscussionUpdated();

        // Posts to the follow endpoint with no body; the local follow state changes only in
        // onSuccess.
        Request.post(getContext(), Endpoints.followDiscussion(mData.forum.id, mData.id), null, new CustomHttpResponseHandler() {
            @Override
            protected void onSuccess(int statusCode, Headers headers, String response) {
                // After success, membershipFollows is true when followers exists, so the broadcast
                // carries the new state and the follow row reads "unfollow" the next time options
                // are built from this data.
                if (mData.followers != null) {
                    mData.followers.membershipFollows = true;
                }

                mData.setPerformingContentOptionsAction(false);
                handleDiscussionUpdated();
                Toast.makeText(getContext(), R.string.discussion_follow_success, Toast.LENGTH_SHORT).show();
            }

            @Override
            protected void onFailure(int statusCode, Headers headers, String response) {
                // Failure shows a toast and reports the response; onFailureCompletion below clears
                // the flag.
                DLog.e("OnError for followDiscussion: " + response);
                Toast.makeText(getContext(), R.string.discussion_follow_error, Toast.LENGTH_SHORT).show();

                HashMap<String, String> errorParams = new HashMap<>();
                errorParams.put("server_error", response);
                Exception e = new Exception("There was an error following the discussion");
                RavenUtils.reportError(e, errorParams);
            }

            @Override
            protected void onFailureCompletion() {
                // Resets the performing flag after a failed follow and rebroadcasts the unchanged
                // follow state.
                mData.setPerformingContentOptionsAction(false);
                handleDiscussionUpdated();
            }
        });

        // The dialog closes as soon as the follow request is sent.
        mFragment.dismiss();
    }

    /**
     * Network request to unfollow a discussion.
     */
    private void unfollowDiscussion() {
        // Mirrors followDiscussion: a missing forum is reported and nothing is sent.
        if (mData.forum == null) {
            Exception e = new Exception("Unable to unfollow Discussion because Forum was null");
            RavenUtils.reportError(e, null);
            return;
        }

        mData.setPerformingContentOptionsAction(true);
        handleDiscussionUpdated();

        // Posts to the unfollow endpoint with no body; the local follow state changes only in
        // onSuccess.
        Request.post(getContext(), Endpoints.unfollowDiscussion(mData.forum.id, mData.id), null, new CustomHttpResponseHandler() {
            @Override
            protected void onSuccess(int statusCode, Headers headers, String response) {
                if (mData.followers != null) {
                    // Sets membershipFollows to false only after the server accepts, so a failed
                    // request leaves the old state in place.
                    mData.followers.membershipFollows = false;
                }

                mData.setPerformingContentOptionsAction(false);
                handleDiscussionUpdated();
                Toast.makeText(getContext(), R.string.discussion_unfollow_success, Toast.LENGTH_SHORT).show();
            }

            @Override
            protected void onFailure(int statusCode, Headers headers, String response) {
                // Logs and toasts the failure, then reports the server response through RavenUtils
                // under "server_error".
                DLog.e("OnError for unfollowDiscussion: " + response);
                Toast.makeText(getContext(), R.string.discussion_unfollow_error, Toast.LENGTH_SHORT).show();

                HashMap<String, String> errorParams = new HashMap<>();
                errorParams.put("server_error", response);
                Exception e = new Exception("There was an error unfollowing the discussion");
                RavenUtils.reportError(e, errorParams);
            }

            @Override
            protected void onFailureCompletion() {
                // Clears the flag after a failed unfollow and rebroadcasts the unchanged follow
                // state.
                mData.setPerformingContentOptionsAction(false);
                handleDiscussionUpdated();
            }
        });

        // The dialog closes once the unfollow request is sent, before the response.
        mFragment.dismiss();
    }

    /**
     * Handle when a {@link ForumDiscussion} is updated and broadcast the update.
     *
     * This method should be called anytime there is a change to the current
     * {@link ForumDiscussion} object that needs to be updated in the app.
     */
    private void handleDiscussionUpdated() {
        // Serializes the whole of mData at the moment of the call, including the performing flag,
        // so each broadcast is a snapshot; every action calls it before its request and again when
        // the request ends.
        Intent intent = new Intent("com.dalrador.discussion.updated");
        intent.putExtra("data", Dalrador.mGson.toJson(mData));
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
    }
}
