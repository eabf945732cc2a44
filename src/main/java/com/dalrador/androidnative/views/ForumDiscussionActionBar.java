/*
 * Shows the vote and reply counts of one forum discussion in a row action bar and lets the user
 * change their vote, hiding the quote control it inherits. A click on the upvote or downvote icon
 * first changes the discussion model in place and redraws it through setData, then sends a create
 * or delete request. If that request fails, or the discussion has no forum, the change is undone
 * by running the same toggle again. Both icons share the inherited mVotingEnabled flag, so only
 * one vote change can be pending at a time. Every redraw also passes the discussion to the
 * registered update listener.
 */
package com.dalrador.androidnative.views;

import android.content.Context;
import android.graphics.PorterDuff;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.res.ResourcesCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Toast;

import com.dalrador.androidnative.Dalrador;
import com.dalrador.androidnative.R;
import com.dalrador.androidnative.interfaces.ForumDiscussionActionBarUpdatedListener;
import com.dalrador.androidnative.models.content.ForumDiscussion;
import com.dalrador.androidnative.request.CustomHttpResponseHandler;
import com.dalrador.androidnative.request.Request;
import com.dalrador.androidnative.util.DLog;
import com.dalrador.androidnative.util.LoginUtils;
import com.dalrador.androidnative.util.RavenUtils;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Headers;

public class ForumDiscussionActionBar extends ForumViewsActionBar {

    /**
     * Model shown and edited by this bar; it is replaced only through setData with a non-null
     * value and is changed in place by the vote toggles.
     */
    private ForumDiscussion mDiscussion;
    /**
     * Receives the discussion on every non-null setData, which includes each optimistic vote
     * change and each rollback.
     */
    private ForumDiscussionActionBarUpdatedListener mUpdatedListener;
    // Whether the last vote added through the model also cleared the opposite vote.
    private boolean mOpposingVoteCleared;

    /**
     * Construction from code; the other constructors reach initView through initAttrs, so every
     * path wires the same listeners.
     */
    public ForumDiscussionActionBar(@NonNull Context context) {
        super(context);
        initView();
    }

    public ForumDiscussionActionBar(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initAttrs(attrs);
    }

    public ForumDiscussionActionBar(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttrs(attrs);
    }

    /**
     * Ignores attrs and only wires the click listeners, so XML and code construction end in the
     * same state.
     */
    private void initAttrs(@Nullable AttributeSet attrs) {
        initView();
    }

    private void initView() {
        mActionBarQuoteView.setVisibility(GONE);

        // The checks run in order: a closed discussion shows a toast, an anonymous user gets the
        // registration prompt, and only then is a vote sent, and only if no other vote request is
        // pending.
        mActionBarUpvoteIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mDiscussion.isClosed) {
                    Toast.makeText(getContext(), R.string.error_vote_discussion_closed, Toast.LENGTH_SHORT).show();
                } else if (Dalrador.isUserAnonymous()) {
                    LoginUtils.showRegistrationAlert(getContext(), getResources().getString(R.string.anonymous_alert_dialog_message_discussion_vote));
                } else if (mVotingEnabled) {
                    // Cleared before the toggle so further clicks on either icon are ignored until
                    // a response handler or the skip path sets it back to true.
                    mVotingEnabled = false;
                    updateModelForUpvote();

                    // The toggle has already flipped the flag, so true here means the user just
                    // added the upvote and false means they just removed it.
                    if (mDiscussion.getMembershipUpvoted()) {
                        createUpvote();
                    } else {
                        deleteUpvote();
                    }
                }
            }
        });

        mActionBarDownvoteIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mDiscussion.isClosed) {
                    Toast.makeText(getContext(), R.string.error_vote_discussion_closed, Toast.LENGTH_SHORT).show();
                } else if (Dalrador.isUserAnonymous()) {
                    LoginUtils.showRegistrationAlert(getContext(), getResources().getString(R.string.anonymous_alert_dialog_message_discussion_vote));
                } else if (mVotingEnabled) {
                    mVotingEnabled = false;
                    updateModelForDownvote();

                    // As in the upvote path, the flag read here is the state after the toggle.
                    if (mDiscussion.getMembershipDownvoted()) {
                        createDownvote();
                    } else {
                        deleteDownvote();
                    }
                }
            }
        });
    }

    /**
     * Flips the user's upvote in the model, adjusts the count and redraws. Example: upvotes 4 with
     * no vote by the user becomes 5 and upvoted; if the user had downvoted with 2 downvotes, that
     * becomes 1 and not downvoted, and mOpposingVoteCleared becomes true. Calling it again on the
     * result removes the upvote, 5 back to 4, which is how the delete paths undo themselves. It
     * does nothing if the discussion, its votes or its upvotes are null.
     */
    private void updateModelForUpvote() {
        if (mDiscussion != null && mDiscussion.votes != null && mDiscussion.votes.upvotes != null) {
            // Removing the upvote
            if (mDiscussion.getMembershipUpvoted()) {
                mDiscussion.votes.upvotes.membershipUpvoted = false;
                mDiscussion.votes.upvotes.count = mDiscussion.votes.upvotes.count - 1;
            }
            // Adding the upvote
            else {
                mDiscussion.votes.upvotes.membershipUpvoted = true;
                mDiscussion.votes.upvotes.count = mDiscussion.votes.upvotes.count + 1;
                // Uncheck the downvote as well
                mOpposingVoteCleared = mDiscussion.votes.downvotes != null && mDiscussion.getMembershipDownvoted();
                if (mOpposingVoteCleared) {
                    mDiscussion.votes.downvotes.count = mDiscussion.votes.downvotes.count - 1;
                    mDiscussion.votes.downvotes.membershipDownvoted = false;
                }
            }

            setData(mDiscussion);
        }
    }

    /**
     * Mirror of updateModelForUpvote for downvotes: adding a downvote clears an upvote the user
     * held and records that in mOpposingVoteCleared.
     */
    private void updateModelForDownvote() {
        if (mDiscussion != null && mDiscussion.votes != null && mDiscussion.votes.downvotes != null) {
            // Removing the downvote
            if (mDiscussion.getMembershipDownvoted()) {
                mDiscussion.votes.downvotes.membershipDownvoted = false;
                mDiscussion.votes.downvotes.count = mDiscussion.votes.downvotes.count - 1;
            }
            // Adding the downvote
            else {
                mDiscussion.votes.downvotes.membershipDownvoted = true;
                mDiscussion.votes.downvotes.count = mDiscussion.votes.downvotes.count + 1;
                // Uncheck the upvote as well
                mOpposingVoteCleared = mDiscussion.votes.upvotes != null && mDiscussion.getMembershipUpvoted();
                if (mOpposingVoteCleared) {
                    mDiscussion.votes.upvotes.count = mDiscussion.votes.upvotes.count - 1;
                    mDiscussion.votes.upvotes.membershipUpvoted = false;
                }
            }

            setData(mDiscussion);
        }
    }

    /**
     * Takes back an upvote the server refused: restores the downvote it replaced, or else only
     * removes the upvote.
     */
    private void rollbackUpvote() {
        // Relies on mOpposingVoteCleared still holding the value written by the toggle in the
        // click handler; mVotingEnabled blocks new clicks until this runs.
        if (mOpposingVoteCleared) {
            updateModelForDownvote();
        } else {
            updateModelForUpvote();
        }
    }

    /**
     * Mirror of rollbackUpvote for a refused downvote.
     */
    private void rollbackDownvote() {
        if (mOpposingVoteCleared) {
            updateModelForUpvote();
        } else {
            updateModelForDownvote();
        }
    }

    /**
     * Sends the new upvote. If the upvote had replaced a downvote, a rollback on failure uses
     * updateModelForDownvote, which restores the downvote and removes the upvote, so both counts
     * return to their earlier values. Otherwise the rollback only removes the upvote.
     */
    private void createUpvote() {
        // If the forum is null then don't attempt to hit the API.
        if (mDiscussion.forum == null) {
            // With no forum id to build the URL, the optimistic change is undone at once, so the
            // view returns to how it looked before the click.
            rollbackUpvote();
            mVotingEnabled = true;
            return;
        }

        Map<String, Object> params = new HashMap<>();
        // VoteTypes.UP marks this as an upvote; createDownvote posts to the same endpoint.
        params.put("vote_type", VoteTypes.UP);

        // The resource is a format string whose two placeholders take the forum id and then the
        // discussion id.
        String url = String.format(getResources().getString(R.string.create_forum_discussion_vote), mDiscussion.forum.id, mDiscussion.id);

        Request.post(getContext(), url, params, new CustomHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Headers headers, String response) {
                // The model already shows the new vote, so success only reopens voting.
                mVotingEnabled = true;
            }

            @Override
            public void onFailure(int statusCode, Headers headers, String response) {
                // Logs the server body, tells the user and reports the error with the body under
                // server_error; the model is reverted in onFailureCompletion, not here.
                DLog.e("There was a problem upvoting the discussion");
                DLog.e(response);

                Toast.makeText(getContext(), getContext().getString(R.string.forum_discussion_upvote_error), Toast.LENGTH_SHORT).show();
                HashMap<String, String> extras = new HashMap<>();
                extras.put("server_error", response);

                RavenUtils.reportError(new Exception("There was an error upvoting the discussion"), extras);
            }

            @Override
            protected void onFailureCompletion() {
                rollbackUpvote();
                mVotingEnabled = true;
            }
        });
    }

    /**
     * Mirror of createUpvote. A rollback uses updateModelForUpvote when this downvote had replaced
     * an upvote, which restores it; otherwise it only removes the downvote.
     */
    private void createDownvote() {
        // If the forum is null then don't attempt to hit the API.
        if (mDiscussion.forum == null) {
            rollbackDownvote();
            mVotingEnabled = true;
            return;
        }

        Map<String, Object> params = new HashMap<>();
        // Uses the same endpoint as createUpvote and differs only in VoteTypes.DOWN.
        params.put("vote_type", VoteTypes.DOWN);

        String url = String.format(getResources().getString(R.string.create_forum_discussion_vote), mDiscussion.forum.id, mDiscussion.id);

        Request.post(getContext(), url, params, new CustomHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Headers headers, String response) {
                mVotingEnabled = true;
            }

            @Override
            public void onFailure(int statusCode, Headers headers, String response) {
                DLog.e("There was a problem downvoting the discussion");
                DLog.e(response);

                Toast.makeText(getContext(), getContext().getString(R.string.forum_discussion_downvote_error), Toast.LENGTH_SHORT).show();
                HashMap<String, String> extras = new HashMap<>();
                extras.put("server_error", response);

                RavenUtils.reportError(new Exception("There was an error downvoting the discussion"), extras);
            }

            @Override
            protected void onFailureCompletion() {
                rollbackDownvote();
                mVotingEnabled = true;
            }
        });
    }

    /**
     * Sends the removal of an upvote the model has already dropped. The undo is a second call to
     * updateModelForUpvote, which adds the upvote and its count back, for example 4 back to 5. The
     * delete endpoint is posted with null params, so no body values are sent.
     */
    private void deleteUpvote() {
        // No forum means no request; the removal is reverted immediately.
        if (mDiscussion.forum == null) {
            updateModelForUpvote();
            mVotingEnabled = true;
            return;
        }

        String url = String.format(getResources().getString(R.string.delete_forum_discussion_vote), mDiscussion.forum.id, mDiscussion.id);

        Request.post(getContext(), url, null, new CustomHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Headers headers, String response) {
                mVotingEnabled = true;
            }

            @Override
            public void onFailure(int statusCode, Headers headers, String response) {
                DLog.e("There was a problem deleting the upvote");
                DLog.e(response);

                Toast.makeText(getContext(), getContext().getString(R.string.forum_discussion_upvote_delete_error), Toast.LENGTH_SHORT).show();
                HashMap<String, String> extras = new HashMap<>();
                extras.put("server_error", response);

                RavenUtils.reportError(new Exception("There was an error deleting the upvote"), extras);
            }

            @Override
            protected void onFailureCompletion() {
                // Re-adds the upvote that the click removed.
                updateModelForUpvote();
                mVotingEnabled = true;
            }
        });
    }

    /**
     * Mirror of deleteUpvote for downvotes; it reverts with updateModelForDownvote.
     */
    private void deleteDownvote() {
        if (mDiscussion.forum == null) {
            updateModelForDownvote();
            mVotingEnabled = true;
            return;
        }

        String url = String.format(getResources().getString(R.string.delete_forum_discussion_vote), mDiscussion.forum.id, mDiscussion.id);

        Request.post(getContext(), url, null, new CustomHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Headers headers, String response) {
                mVotingEnabled = true;
            }

            @Override
            public void onFailure(int statusCode, Headers headers, String response) {
                DLog.e("There was a problem deleting the downvote");
                DLog.e(response);

                Toast.makeText(getContext(), getContext().getString(R.string.forum_discussion_downvote_delete_error), Toast.LENGTH_SHORT).show();
                HashMap<String, String> extras = new HashMap<>();
                extras.put("server_error", response);

                RavenUtils.reportError(new Exception("There was an error deleting the downvote"), extras);
            }

            @Override
            protected void onFailureCompletion() {
                updateModelForDownvote();
                mVotingEnabled = true;
            }
        });
    }

    /**
     * Redraws the counts, the vote tints and the replies line from the discussion, and stores it
     * as the current model. A null argument is ignored, so the previous model and views stay. The
     * listener is told before the field is replaced, and every model toggle ends here, so each one
     * is reported.
     */
    public void setData(@Nullable ForumDiscussion discussion) {

        if (discussion != null) {

            if (mUpdatedListener != null) {
                mUpdatedListener.onUpdate(discussion);
            }
            this.mDiscussion = discussion;

            if (discussion.votes != null) {
                if (discussion.votes.upvotes != null) {
                    // The count text comes from a format resource. An icon is tinted colorPrimary
                    // when the user holds that vote and secondary_black otherwise; SRC_IN paints
                    // the tint color only inside the icon's shape.
                    mActionBarUpvoteCountText.setText(String.format(getResources().getString(R.string.forum_upvote_format), discussion.votes.upvotes.count));

                    if (discussion.getMembershipUpvoted()) {
                        mActionBarUpvoteIcon.setColorFilter(ResourcesCompat.getColor(getResources(), R.color.colorPrimary, null), PorterDuff.Mode.SRC_IN);
                    } else {
                        mActionBarUpvoteIcon.setColorFilter(ResourcesCompat.getColor(getResources(), R.color.secondary_black, null), PorterDuff.Mode.SRC_IN);
                    }
                }

                if (discussion.votes.downvotes != null) {
                    mActionBarDownvoteCountText.setText(String.format(getResources().getString(R.string.forum_downvote_format), discussion.votes.downvotes.count));

                    if (discussion.getMembershipDownvoted()) {
                        mActionBarDownvoteIcon.setColorFilter(ResourcesCompat.getColor(getResources(), R.color.colorPrimary, null), PorterDuff.Mode.SRC_IN);
                    } else {
                        mActionBarDownvoteIcon.setColorFilter(ResourcesCompat.getColor(getResources(), R.color.secondary_black, null), PorterDuff.Mode.SRC_IN);
                    }
                }
            }

            // The replies row is hidden when the discussion has no replies object; the count
            // chooses the plural wording and also fills the format argument.
            if (discussion.replies != null) {
                mActionBarRepliesView.setVisibility(VISIBLE);
                mActionBarRepliesCountText.setText(getResources().getQuantityString(R.plurals.discussion_replies_count, discussion.replies.count, discussion.replies.count));
            } else {
                mActionBarRepliesView.setVisibility(GONE);
            }
        }
    }

    /**
     * Replaces any previous listener; passing null stops notifications.
     */
    public void setListener(ForumDiscussionActionBarUpdatedListener listener) {
        this.mUpdatedListener = listener;
    }
}
