/*
 * Drives the vote and quote controls under a single discussion reply. Each vote tap first changes
 * the reply model in place and redraws through setData, so the new count and color show at once.
 * It then sends a create or delete request, chosen by the flag the model now holds. The inherited
 * mVotingEnabled flag is cleared before that change and set again only in a callback or an early
 * return, so taps on either icon are ignored until then. mOpposingVoteCleared records what the
 * last added vote did to the opposite vote, and the rollback methods read it when a create request
 * fails.
 */
package com.dalrador.androidnative.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.support.v4.content.res.ResourcesCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Toast;

import com.dalrador.androidnative.Dalrador;
import com.dalrador.androidnative.R;
import com.dalrador.androidnative.activities.DiscussionRepliesActivity;
import com.dalrador.androidnative.activities.DiscussionReplyCreateActivity;
import com.dalrador.androidnative.models.content.DiscussionReply;
import com.dalrador.androidnative.models.content.ForumDiscussion;
import com.dalrador.androidnative.request.CustomHttpResponseHandler;
import com.dalrador.androidnative.request.Request;
import com.dalrador.androidnative.util.DLog;
import com.dalrador.androidnative.util.LoginUtils;
import com.dalrador.androidnative.util.PermissionUtils;
import com.dalrador.androidnative.util.RavenUtils;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Headers;

/**
 * Builds the action bar view for forum discussion replies
 */

public class DiscussionReplyActionBar extends ForumViewsActionBar {

    /**
     * The reply being shown. It is set only through setData with a non-null reply, and the
     * updateModel methods edit it in place, so the caller's object holds the optimistic counts
     * too.
     */
    private DiscussionReply mReply;
    // Whether the last vote added through the model also cleared the opposite vote.
    private boolean mOpposingVoteCleared;
    /**
     * Every constructor ends in initView, so the listeners are attached however the view is
     * created.
     */
    public DiscussionReplyActionBar(@NonNull Context context) {
        super(context);
        initView();
    }

    public DiscussionReplyActionBar(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public DiscussionReplyActionBar(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView(){
        // The replies counter of the shared action bar is hidden here; this bar uses only the vote
        // and quote controls.
        mActionBarRepliesView.setVisibility(GONE);
        mActionBarUpvoteIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The checks run in order: an anonymous user gets a registration prompt and a
                // closed discussion gets a toast. Only after both is the voting gate consulted, so
                // neither of the first two cases touches the model or the gate.
                if (Dalrador.isUserAnonymous()) {
                    LoginUtils.showRegistrationAlert(getContext(),getResources().getString(R.string.anonymous_alert_dialog_message_reply_vote));
                } else if (mReply != null && mReply.getDiscussion() != null && mReply.getDiscussion().isClosed) {
                    Toast.makeText(getContext(),R.string.error_vote_discussion_closed,Toast.LENGTH_SHORT).show();
                } else if (mVotingEnabled) {
                    // Cleared before the model changes, so a second tap on this icon or the
                    // downvote icon is dropped until a callback or an early return sets it true
                    // again.
                    mVotingEnabled = false;
                    // update our local data immediately and update the view
                    updateModelForUpvote();

                    // This reads the flag that updateModelForUpvote just flipped: true means the
                    // tap added an upvote for the server to create, and false means it removed
                    // one. For example, an unvoted reply with 5 upvotes becomes upvoted with 6,
                    // and createUpvote is called.
                    if(mReply.getMembershipUpvoted()) {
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
                if (Dalrador.isUserAnonymous()) {
                    LoginUtils.showRegistrationAlert(getContext(),getResources().getString(R.string.anonymous_alert_dialog_message_reply_vote));
                } else if (mReply != null && mReply.getDiscussion() != null && mReply.getDiscussion().isClosed) {
                    Toast.makeText(getContext(),R.string.error_vote_discussion_closed,Toast.LENGTH_SHORT).show();
                } else if (mVotingEnabled) {
                    mVotingEnabled = false;
                    updateModelForDownvote();

                    // Same choice as for upvotes: a downvote flag that is now set means a vote to
                    // create, and a cleared one means a vote to delete.
                    if(mReply.getMembershipDownvoted()) {
                        createDownvote();
                    } else {
                        deleteDownvote();
                    }
                }
            }
        });

        mActionBarQuoteView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // If any link from the reply to its forum is missing, the reply is reported as
                // JSON instead of opening the editor, because the create screen needs both the
                // forum id and the discussion id.
                if (mReply == null || mReply.getDiscussion() == null || mReply.getDiscussion().forum == null) {
                    HashMap<String,String> data = new HashMap<>();
                    data.put("reply",Dalrador.mGson.toJson(mReply));
                    RavenUtils.reportError(new Exception("DiscussionReply Quote view was clicked but data was invalid"), data);
                } else {
                    // The editor opens only when the view is hosted in DiscussionRepliesActivity;
                    // in any other context the click does nothing. The reply itself is passed
                    // along with the forum and discussion ids.
                    if (getContext() instanceof DiscussionRepliesActivity) {
                        ((Activity)getContext()).startActivity(DiscussionReplyCreateActivity.newIntent(getContext(),mReply.getDiscussion().forum.id, mReply.getDiscussion().id,mReply));
                    }
                }
            }
        });
    }


    /**
     * This method gets called on our view immediately after the user presses an up vote action
     * it gets called before the data is passed in so we can display the correct vote colors and
     * the correct number until the server response gets back.
     */
    @VisibleForTesting
    public void updateModelForUpvote() {
        // update our local data immediately and update the view
        if (mReply != null && mReply.votes != null && mReply.votes.upvotes != null) {
            // Removing the user's own upvote leaves the downvote and mOpposingVoteCleared
            // untouched; only adding a vote re-evaluates the opposite one.
            if (mReply.getMembershipUpvoted()) {
                mReply.votes.upvotes.membershipUpvoted = false;
                mReply.votes.upvotes.count--;
            } else {
                mReply.votes.upvotes.membershipUpvoted = true;
                mReply.votes.upvotes.count++;

                // also alter the down vote if it needs to be changed
                mOpposingVoteCleared = mReply.votes.downvotes != null && mReply.getMembershipDownvoted();
                // Example: 3 upvotes unset and 2 downvotes set become 4 upvotes set and 1 downvote
                // unset. The flag is then true, so a rollback knows to restore the downvote.
                if (mOpposingVoteCleared) {
                    mReply.votes.downvotes.count--;
                    mReply.votes.downvotes.membershipDownvoted = false;
                }
            }

            // Redraws from the edited model. setData reassigns mReply to the same object, so this
            // only refreshes counts, colors and quote visibility.
            setData(mReply);
        }
    }

    /**
     * This method gets called on our view immediately after the user presses a down vote action
     * it gets called before the data is passed in so we can display the correct vote colors and
     * the correct number until the server response gets back.
     */
    @VisibleForTesting
    public void updateModelForDownvote() {
        // update our local data immediately and update the view
        if (mReply != null && mReply.votes != null && mReply.votes.downvotes != null) {
            // Mirror of the upvote toggle: removing a downvote does not change
            // mOpposingVoteCleared.
            if (mReply.getMembershipDownvoted()) {
                mReply.votes.downvotes.membershipDownvoted = false;
                mReply.votes.downvotes.count--;
            } else {
                mReply.votes.downvotes.membershipDownvoted = true;
                mReply.votes.downvotes.count++;

                // also alter the up vote if it needs to be changed
                mOpposingVoteCleared = mReply.votes.upvotes != null && mReply.getMembershipUpvoted();
                // Example: 1 downvote unset and 7 upvotes set become 2 downvotes set and 6 upvotes
                // unset.
                if (mOpposingVoteCleared) {
                    mReply.votes.upvotes.count--;
                    mReply.votes.upvotes.membershipUpvoted = false;
                }
            }
            setData(mReply);
        }
    }

    /**
     * Takes back an upvote the server refused: restores the downvote it replaced, or else only
     * removes the upvote.
     */
    private void rollbackUpvote() {
        // Traced from the 4-up/1-down example: updateModelForDownvote finds no downvote and sets
        // it back to 2. Because the upvote is set, it also clears it back to 3, which restores the
        // state before the tap. With the flag false, updateModelForUpvote simply takes the upvote
        // away.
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
        // With the flag true, updateModelForUpvote re-adds the upvote and clears the downvote in
        // one call; otherwise updateModelForDownvote just undoes the added downvote.
        if (mOpposingVoteCleared) {
            updateModelForUpvote();
        } else {
            updateModelForDownvote();
        }
    }

    /**
     * Only called right after updateModelForUpvote has set the upvote flag. Every failure path
     * below restores a downvote that the upvote replaced through updateModelForDownvote, or else
     * removes the upvote, and voting is only re-enabled inside the forum-null branch or a callback.
     */
    private void createUpvote() {
        ForumDiscussion discussion = mReply.getDiscussion();
        if (discussion != null) {
            // return early if the forum is null
            if (discussion.forum == null) {
                rollbackUpvote();
                mVotingEnabled = true;
                return;
            }
            Map<String, Object> params = new HashMap<>();
            // The direction is sent as VoteTypes.UP, which tells this request apart from the
            // downvote request sent to the same endpoint string.
            params.put("vote_type", VoteTypes.UP);
            // The endpoint is a format string filled with the forum id, discussion id and reply id
            // in that order; the delete endpoint takes the same three ids.
            String endpoint = String.format(getResources().getString(R.string.create_discussion_reply_vote), discussion.forum.id, discussion.id, mReply.id);
            Request.post(getContext(), endpoint, params, new CustomHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Headers headers, String responseString) {
                    // Success only reopens the gate; the model already holds the optimistic result
                    // and is not refreshed from the response.
                    mVotingEnabled = true;
                }

                @Override
                public void onFailure(int statusCode, Headers headers, String responseString) {
                    // This callback only logs, shows a toast and reports the response body;
                    // undoing the model and reopening the gate are left to onFailureCompletion.
                    DLog.e("There was a problem upvoting the reply");
                    DLog.e(responseString);
                    Toast.makeText(getContext(), getContext().getString(R.string.discussion_reply_upvote_error), Toast.LENGTH_SHORT).show();
                    HashMap<String,String> data = new HashMap<>();
                    data.put("server_error", responseString);
                    RavenUtils.reportError(new Exception("there was an error upvoting the reply"),data);
                }

                @Override
                protected void onFailureCompletion() {
                    // The pre-tap counts are restored before the gate reopens, so the next tap
                    // starts from the reverted state.
                    rollbackUpvote();
                    mVotingEnabled = true;
                }
            });
        }
    }

    /**
     * Only called right after updateModelForDownvote has set the downvote flag. Failure paths here
     * call updateModelForUpvote when the downvote replaced an upvote, or else remove the downvote.
     */
    private void createDownvote() {
        final ForumDiscussion discussion = mReply.getDiscussion();
        if (discussion != null) {
            // return early if the forum is null
            if (discussion.forum == null) {
                rollbackDownvote();
                mVotingEnabled = true;
                return;
            }
            Map<String, Object> params = new HashMap<>();
            params.put("vote_type", VoteTypes.DOWN);
            String endpoint = String.format(getResources().getString(R.string.create_discussion_reply_vote), discussion.forum.id, discussion.id, mReply.id);
            Request.post(getContext(), endpoint, params, new CustomHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Headers headers, String responseString) {
                    mVotingEnabled = true;
                }

                @Override
                public void onFailure(int statusCode, Headers headers, String responseString) {
                    DLog.e("There was a problem downvoting the reply");
                    DLog.e(responseString);
                    Toast.makeText(getContext(), getContext().getString(R.string.discussion_reply_downvote_error), Toast.LENGTH_SHORT).show();
                    HashMap<String,String> data = new HashMap<>();
                    data.put("server_error", responseString);
                    RavenUtils.reportError(new Exception("there was an error downvoting the reply"),data);
                }

                @Override
                protected void onFailureCompletion() {
                    // Same order as for the upvote: revert first, then allow another vote.
                    rollbackDownvote();
                    mVotingEnabled = true;
                }
            });
        }
    }

    /**
     * Called after updateModelForUpvote removed the user's upvote. Each failure path calls
     * updateModelForUpvote again; the upvote flag is clear at that point, so that call takes the
     * add branch and re-applies the upvote.
     */
    private void deleteUpvote() {
        final ForumDiscussion discussion = mReply.getDiscussion();
        if (discussion != null) {
            // return early if the forum is null
            if (discussion.forum == null) {
                updateModelForUpvote();
                mVotingEnabled = true;
                return;
            }
            String endpoint = String.format(getResources().getString(R.string.delete_discussion_reply_vote), discussion.forum.id, discussion.id, mReply.id);
            // The delete is sent as a POST with no parameters to its own endpoint string.
            Request.post(getContext(), endpoint, null, new CustomHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Headers headers, String responseString) {
                    mVotingEnabled = true;
                }

                @Override
                public void onFailure(int statusCode, Headers headers, String responseString) {
                    DLog.e("There was a problem deleting the upvote");
                    DLog.e(responseString);
                    Toast.makeText(getContext(), getContext().getString(R.string.discussion_reply_upvote_delete_error), Toast.LENGTH_SHORT).show();
                    HashMap<String,String> data = new HashMap<>();
                    data.put("server_error", responseString);
                    RavenUtils.reportError(new Exception("There was an error deleting the upvote"), data);
                }

                @Override
                protected void onFailureCompletion() {
                    // Re-adds the removed upvote, for example 5 back to 6, before reopening the
                    // gate.
                    updateModelForUpvote();
                    mVotingEnabled = true;
                }
            });
        }
    }

    /**
     * Mirror of deleteUpvote: failure paths re-add the downvote through updateModelForDownvote.
     */
    private void deleteDownvote() {
        final ForumDiscussion discussion = mReply.getDiscussion();
        if (discussion != null) {
            // return early if the forum is null
            if (discussion.forum == null) {
                updateModelForDownvote();
                mVotingEnabled = true;
                return;
            }
            String endpoint = String.format(getResources().getString(R.string.delete_discussion_reply_vote), discussion.forum.id, discussion.id, mReply.id);
            Request.post(getContext(), endpoint, null, new CustomHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Headers headers, String responseString) {
                    mVotingEnabled = true;
                }

                @Override
                public void onFailure(int statusCode, Headers headers, String responseString) {
                    DLog.e("There was a problem deleting the downvote");
                    DLog.e(responseString);
                    Toast.makeText(getContext(), getContext().getString(R.string.discussion_reply_downvote_delete_error), Toast.LENGTH_SHORT).show();
                    HashMap<String,String> data = new HashMap<>();
                    data.put("server_error", responseString);
                    RavenUtils.reportError(new Exception("There was an error deleting the downvote"), data);
                }

                @Override
                protected void onFailureCompletion() {
                    updateModelForDownvote();
                    mVotingEnabled = true;
                }
            });
        }
    }

    /**
     * A null reply is ignored, leaving the previous reply and its display in place. Each count is
     * shown through its format string. Each icon is tinted with the primary color when the user's
     * own vote of that kind is set, and with secondary black otherwise. A null votes, upvotes or
     * downvotes part leaves that piece of the view unchanged.
     */
    public void setData(@Nullable DiscussionReply reply) {
        if (reply!= null) {
            mReply = reply;
            // set up our voting data for the view
            if (mReply.votes != null) {
                if (mReply.votes.upvotes != null) {
                    mActionBarUpvoteCountText.setText(String.format(getResources().getString(R.string.forum_upvote_format), mReply.votes.upvotes.count));
                    if (mReply.getMembershipUpvoted()) {
                        mActionBarUpvoteIcon.setColorFilter(ResourcesCompat.getColor(getResources(),R.color.colorPrimary, null), PorterDuff.Mode.SRC_IN);
                    } else {
                        mActionBarUpvoteIcon.setColorFilter(ResourcesCompat.getColor(getResources(),R.color.secondary_black,null), PorterDuff.Mode.SRC_IN);
                    }
                }

                if (mReply.votes.downvotes != null) {
                    mActionBarDownvoteCountText.setText(String.format(getResources().getString(R.string.forum_downvote_format), mReply.votes.downvotes.count));
                    if (mReply.getMembershipDownvoted()) {
                        mActionBarDownvoteIcon.setColorFilter(ResourcesCompat.getColor(getResources(),R.color.colorPrimary, null), PorterDuff.Mode.SRC_IN);
                    } else {
                        mActionBarDownvoteIcon.setColorFilter(ResourcesCompat.getColor(getResources(),R.color.secondary_black,null), PorterDuff.Mode.SRC_IN);
                    }
                }
            }

            // The quote control follows the user's permission to create replies. It is checked
            // again on every bind, including the redraw after each vote tap.
            if (PermissionUtils.canCreateDiscussionReplies()) {
                mActionBarQuoteView.setVisibility(VISIBLE);
            } else {
                mActionBarQuoteView.setVisibility(GONE);
            }
        }
    }
}
