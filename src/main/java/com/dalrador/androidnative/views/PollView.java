/*
 * Shows a poll card: a member or community header, a relative timestamp, the question, the total
 * vote count, and a list of PollChoiceViews. The card shows at most three choices unless detail
 * mode is on. Every choice row shares one listener. It checks registration, permission, the
 * in-flight flag, the choice count and any earlier vote, then either opens the detail screen or
 * calls submitVote. A successful vote triggers a refresh of either the poll itself (getData) or
 * the post that contains it (getUpdatedPostData). Both paths rebind through setData with animation
 * and clear mVoteRequestInFlight, which also gates further taps. enableDetailViewMode and
 * hideAccentViews only change what the next setData call draws.
 */
package com.dalrador.androidnative.views;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AlertDialog;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrador.androidnative.Dalrador;
import com.dalrador.androidnative.R;
import com.dalrador.androidnative.activities.PollDetailActivity;
import com.dalrador.androidnative.classes.Endpoints;
import com.dalrador.androidnative.enums.ContentTypes;
import com.dalrador.androidnative.interfaces.OnPollChoiceSelectedListener;
import com.dalrador.androidnative.models.content.Poll;
import com.dalrador.androidnative.models.content.PollChoice;
import com.dalrador.androidnative.models.content.Post;
import com.dalrador.androidnative.request.CustomHttpResponseHandler;
import com.dalrador.androidnative.request.GlideApp;
import com.dalrador.androidnative.request.Request;
import com.dalrador.androidnative.util.DLog;
import com.dalrador.androidnative.util.LoginUtils;
import com.dalrador.androidnative.util.PermissionUtils;
import com.dalrador.androidnative.util.RavenUtils;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.HashMap;

import okhttp3.Headers;

public class PollView extends LinearLayout {
    private RelativeLayout mHeaderView;
    private RoundedImageView mAvatar;
    private TextView mTitleText;
    private TextView mTimestampText;
    private TextView mQuestionLabel;
    private TextView mTotalVotesText;
    private LinearLayout mChoicesContainer;
    private View mHeaderAccentDivider;
    private View mFooterAccentDivider;
    private LinearLayout mTopLevelLayout;
    /**
     * Stays null until setData receives a non-null poll, so the click handlers and requests check
     * it before use.
     */
    @Nullable private Poll mPoll;
    private OnPollChoiceSelectedListener mOnPollChoiceSelectedListener;
    /**
     * Set to true just before submitVote. It is cleared after a successful refresh rebinds the
     * view, or in the failure-completion callbacks, so repeated taps cannot send a second vote
     * while one is pending.
     */
    private boolean mVoteRequestInFlight = false;
    private CustomButton mSeeAllChoicesButton;

    private boolean mIsDetailModeEnabled = false;
    private boolean mShouldHideAccentBars = false;
    /**
     * Chooses whether a successful vote refreshes the post or the bare poll, and is passed along
     * to PollDetailActivity.
     */
    private int mPostId = -1; // -1 indicates this is not a post based poll

    public PollView(Context context) {
        super(context);
        initView();
    }

    public PollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public PollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Initialize the view.
     */
    private void initView() {
        inflate(getContext(), R.layout.poll_view, this);

        mHeaderView = (RelativeLayout) findViewById(R.id.poll_view_header_view);
        mAvatar = (RoundedImageView) findViewById(R.id.poll_view_avatar);
        mTitleText = (TextView) findViewById(R.id.poll_view_title_text);
        mTimestampText = (TextView) findViewById(R.id.poll_view_timestamp_text);
        mQuestionLabel = (TextView) findViewById(R.id.poll_view_question);
        mTotalVotesText = (TextView) findViewById(R.id.poll_view_total_votes_text);
        mChoicesContainer = (LinearLayout) findViewById(R.id.poll_view_choice_container);
        mHeaderAccentDivider = findViewById(R.id.poll_view_header_accent_divider);
        mFooterAccentDivider = findViewById(R.id.poll_view_footer_accent_divider);
        mTopLevelLayout = (LinearLayout) findViewById(R.id.poll_view_top_level_layout);

        // One instance is shared by every choice row. The order matters: anonymous users get the
        // registration prompt and users without group permission get a dialog, and neither reaches
        // the vote code.
        mOnPollChoiceSelectedListener = new OnPollChoiceSelectedListener() {
            @Override
            public void onSelected(PollChoice choice) {
                if (Dalrador.isUserAnonymous()) {
                    LoginUtils.showRegistrationAlert(
                            getContext(),
                            getResources().getString(R.string.anonymous_alert_dialog_message_vote_poll)
                    );
                } else if (mPoll != null && !PermissionUtils.canCreatePollVote(mPoll.group)) {
                    new AlertDialog.Builder(getContext())
                            .setTitle(R.string.permission_required_generic_title)
                            .setMessage(R.string.permission_required_create_poll_vote)
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dialog.dismiss();
                                }
                            })
                            .create()
                            .show();
                } else {
                    // request is still in flight, ignore rapid touch events until the request is completed
                    if (mVoteRequestInFlight || mPoll == null) {
                        return;
                    }

                    // Show PollDetailActivity if poll has more than three choices
                    if (mPoll.choices != null && mPoll.choices.size() > 3 && !mIsDetailModeEnabled) {
                        getContext().startActivity(
                                PollDetailActivity.newIntent(getContext(), mPoll, mPostId)
                        );
                    } else {
                        // show a toast if the user has already voted
                        if (mPoll.membershipVoted) {
                            // A poll the user has already voted in is never re-submitted; only the
                            // toast appears.
                            Toast.makeText(getContext(), R.string.poll_alert_already_voted, Toast.LENGTH_SHORT).show();
                            return;
                        }

                        // The flag is set before the network call, so taps that arrive while it
                        // runs return at the check above.
                        mVoteRequestInFlight = true;
                        submitVote(choice);
                    }
                }
            }
        };

        mSeeAllChoicesButton = (CustomButton) findViewById(R.id.poll_view_see_all_choices_button);
        mSeeAllChoicesButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the full poll with the current poll and post id, so every choice can be
                // seen and voted on there.
                getContext().startActivity(
                        PollDetailActivity.newIntent(getContext(), mPoll, mPostId)
                );
            }
        });
    }

    /**
     * Set the data for the poll.
     *
     * @param pollData {@link Poll} The poll data model object.
     * @param animate {@link boolean} True to animate the percent fill views.
     */
    public void setData(Poll pollData, boolean animate) {
        // A null poll is ignored, and the view keeps showing the previous poll.
        if (pollData == null) {
            return;
        }

        mPoll = pollData;

        // hide all the accent parallelograms
        mHeaderAccentDivider.setVisibility(GONE);
        mFooterAccentDivider.setVisibility(GONE);

        // set the header from the poll author, or the community if there is none
        if (pollData.author != null) {
            // A member poll never shows the accent bars, since they were hidden just above.
            mTitleText.setText(getResources().getString(R.string.poll_view_member_header));

            // A missing or empty small avatar skips the load, leaving mAvatar with whatever image
            // it already holds.
            if (pollData.author.getSmallAvatar()!= null && !pollData.author.getSmallAvatar().isEmpty()) {
                GlideApp.with(getContext()).load(pollData.author.getSmallAvatar()).into(mAvatar);
            }
        } else {
            mTitleText.setText(getResources().getString(R.string.poll_view_community_header));

            // show the accent parallelogram
            if (!mShouldHideAccentBars) {
                // hideAccentViews suppresses these bars even for community polls.
                mHeaderAccentDivider.setVisibility(VISIBLE);
                mFooterAccentDivider.setVisibility(VISIBLE);
            }

            if (Dalrador.getCommunityAvatar() != null) {
                GlideApp.with(getContext()).load(Dalrador.getCommunityAvatar()).into(mAvatar);
            }
        }

        // The poll timestamp is in seconds; getFormattedTimestamp converts it.
        mTimestampText.setText(getFormattedTimestamp(pollData.timestamp));

        if (pollData.question != null) {
            mQuestionLabel.setText(pollData.question.toUpperCase());
        }

        // Clearing first means a rebind, such as the refresh after a vote, replaces the rows
        // instead of appending to them.
        mChoicesContainer.removeAllViews();

        if (pollData.choices != null) {
            // The label counts all choices, so a poll with seven choices reports seven even though
            // only three rows are shown.
            mSeeAllChoicesButton.setText(String.format(getResources().getString(R.string.polls_see_all_choices), pollData.choices.size()).toUpperCase());

            if (pollData.choices.size() <= 3) { // fewer or equal to 3 responses, always show all the choices
                mSeeAllChoicesButton.setVisibility(GONE);

                for (PollChoice choice : pollData.choices) {
                    PollChoiceView choiceView = new PollChoiceView(getContext());
                    choiceView.setData(choice);
                    // Every row gets the poll-wide membershipVoted flag, so all rows switch to
                    // result mode together.
                    choiceView.showResults(pollData.membershipVoted, animate);
                    choiceView.setOnPollChoiceSelectedListener(mOnPollChoiceSelectedListener);
                    mChoicesContainer.addView(choiceView);
                }
            } else if (mIsDetailModeEnabled) {
                for (PollChoice choice : pollData.choices) {
                    PollChoiceView choiceView = new PollChoiceView(getContext());
                    choiceView.setData(choice);
                    choiceView.showResults(pollData.membershipVoted, animate);
                    choiceView.setOnPollChoiceSelectedListener(mOnPollChoiceSelectedListener);
                    mChoicesContainer.addView(choiceView);
                }

                mSeeAllChoicesButton.setVisibility(GONE);
            } else {
                // Only the first three choices are added; this branch is reached only with more
                // than three, so get(i) stays in range.
                for (int i = 0; i < 3; i++) {
                    PollChoiceView choiceView = new PollChoiceView(getContext());
                    choiceView.setData(pollData.choices.get(i));
                    choiceView.showResults(pollData.membershipVoted, animate);
                    choiceView.setOnPollChoiceSelectedListener(mOnPollChoiceSelectedListener);
                    mChoicesContainer.addView(choiceView);
                }

                mSeeAllChoicesButton.setVisibility(VISIBLE);
            }
        }

        if (pollData.votes != null) {
            // The plural form is chosen from the count, and the same count fills the placeholder,
            // giving for example "1 vote" versus "5 votes" style output.
            mTotalVotesText.setText(getResources().getQuantityString(R.plurals.poll_votes_count_short, pollData.votes.count, pollData.votes.count));
        }
    }

    /**
     * Submits the vote to the backend and displays error if applicable. If successful, the
     * poll or post data is fetched again to display the updated results.
     * @param choice {@link PollChoice}
     */
    private void submitVote(PollChoice choice) {
        // Guards direct calls; the listener has already checked mPoll.
        if (mPoll == null || choice == null) {
            return;
        }

        // The endpoint is chosen by poll kind: a group poll takes precedence, then a member poll
        // (it has an author), and otherwise a community poll. This matches the header logic in
        // setData.
        String pollURL;
        if (mPoll.group != null) {
            pollURL = Endpoints.createGroupPollVote(mPoll.group.id, mPoll.id, choice.id);
        } else if (mPoll.author != null) {
            pollURL = Endpoints.createPollVote(mPoll.id, choice.id);
        } else {
            pollURL = Endpoints.createCommunityPollVote(mPoll.id, choice.id);
        }

        // Sends no body; the poll and choice ids are carried in the URL.
        Request.post(getContext(), pollURL, null, new CustomHttpResponseHandler() {
            @Override
            protected void onSuccess(int statusCode, Headers headers, String response) {
                // if the poll view is a post, get the post data again with get post details to update
                // the post view (if applicable).
                if (mPostId != -1) {
                    // Post-based polls are refreshed through their post, so the feed can be told
                    // about the change.
                    getUpdatedPostData();
                } else {
                    getData();
                }
            }

            @Override
            protected void onFailure(int statusCode, Headers headers, String response) {
                DLog.e("onFailure for createPollVote: " + response);

                // The user sees a generic error, while the raw server response is kept only for
                // the log and the error report below.
                Toast.makeText(getContext(), R.string.error_poll_vote_create, Toast.LENGTH_SHORT).show();

                // send the post failure to sentry
                HashMap<String, String> tags = new HashMap<>();
                tags.put("server_error", response);
                RavenUtils.reportError(new Exception("There was an error voting on the poll."), tags);
            }

            @Override
            protected void onFailureCompletion() {
                // Clearing the flag lets the user tap again to retry after a failed vote.
                mVoteRequestInFlight = false;
            }
        });
    }

    /**
     * Get data for the local poll id.
     */
    private void getData() {
        // The same poll-kind precedence as submitVote, written with the author check inverted:
        // group first, then community when there is no author, otherwise member.
        String pollURL;
        if (mPoll != null) {
            if (mPoll.group != null) {
                pollURL = Endpoints.getGroupPollDetails(mPoll.group.id, mPoll.id);
            } else if (mPoll.author == null) {
                pollURL = Endpoints.getCommunityPollDetails(mPoll.id);
            } else {
                pollURL = Endpoints.getPollDetails(mPoll.id);
            }
        } else {
            pollURL = "";
        }

        Request.get(getContext(), pollURL, null, new CustomHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Headers headers, String response) {
                // The refreshed poll is rebound with animation, so the bars grow to their new
                // percentages.
                Poll pollData = Dalrador.mGson.fromJson(response, Poll.class);
                setData(pollData, true);
                // The flag is cleared only after rebinding, so no tap can vote again against the
                // stale membershipVoted value.
                mVoteRequestInFlight = false;
            }

            @Override
            public void onFailure(int statusCode, Headers headers, String response) {
                handleUpdatePollFailure(response);
            }

            @Override
            protected void onFailureCompletion() {
                mVoteRequestInFlight = false;
            }
        });
    }

    private void getUpdatedPostData() {
        String postUrl;
        // A group post's URL is built from both the group id and the post id; any other post only
        // needs the post id.
        if (mPoll != null && mPoll.group != null) {
            postUrl = String.format(
                    getResources().getString(R.string.get_group_post_details),
                    mPoll.group.id, mPostId
            );
        } else {
            postUrl = String.format(
                    getResources().getString(R.string.get_post_details),
                    mPostId
            );
        }

        Request.get(getContext(), postUrl, null, new CustomHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Headers headers, String response) {

                // send an intent so that the feed can update if it is needed
                Intent postUpdatedIntent = new Intent("com.dalrador.post.updated");
                // The raw JSON travels under the "data" extra, so receivers parse it themselves.
                // LocalBroadcastManager keeps the broadcast inside this app's process.
                postUpdatedIntent.putExtra("data",response);
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(postUpdatedIntent);

                // in detail mode the view needs to update its own view of the data
                if (mIsDetailModeEnabled) {
                    // Outside detail mode the response is not parsed here and this view is not
                    // rebound.
                    Post newPostData = Dalrador.mGson.fromJson(response, Post.class);

                    // The media type is checked before the cast, so a post whose media is not a
                    // poll is never cast to Poll.
                    if (newPostData.hasMedia() && newPostData.getMedia() != null &&
                            newPostData.getMedia().getMediaType()
                                    .equals(ContentTypes.poll.toString())) {

                        Poll pollData = (Poll) newPostData.getMedia();
                        setData(pollData, true);
                    }
                }

                // Cleared whether or not a rebind happened in detail mode.
                mVoteRequestInFlight = false;
            }

            @Override
            public void onFailure(int statusCode, Headers headers, String response) {
                handleUpdatePollFailure(response);
            }

            @Override
            protected void onFailureCompletion() {
                mVoteRequestInFlight = false;
            }
        });
    }

    /**
     * Shared by both refresh requests. A failed refresh still counts as a vote attempt that
     * finished; the caller's failure-completion callback clears the in-flight flag.
     */
    private void handleUpdatePollFailure(String serverError) {
        DLog.e("There was an error retrieving the poll data.");
        Toast.makeText(getContext(), R.string.error_get_poll, Toast.LENGTH_SHORT).show();
        // send the post failure to sentry
        HashMap<String, String> tags = new HashMap<>();
        tags.put("server_error", serverError);
        RavenUtils.reportError(new Exception("There was an error getting the poll details."), tags);
    }

    /**
     * Formats the UNIX time in seconds to a relative timestamp.
     * @param unixTimeSec UNIX timestamp in seconds
     * @return {@link CharSequence} Relative timestamp
     */
    private CharSequence getFormattedTimestamp(long unixTimeSec) {
        // Seconds are multiplied up to milliseconds: 1,500,000,000 s becomes 1,500,000,000,000 ms.
        long unixTimeMs = unixTimeSec * 1000;
        long minuteInMillis = 60000;

        // With a one-minute minimum resolution, differences smaller than a minute are not reported
        // in seconds.
        return DateUtils.getRelativeTimeSpanString(unixTimeMs, System.currentTimeMillis(), minuteInMillis);
    }

    /**
     * Enables the detail view mode, which shows all the choices of the poll.
     */
    public void enableDetailViewMode() {
        // Takes effect on the next setData, which then lists every choice and lets taps vote
        // directly even when there are more than three.
        mIsDetailModeEnabled = true;
    }

    /**
     * Hides the accent bars that are otherwise shown for community polls.
     */
    public void hideAccentViews() {
        // Only read by setData when it draws a community poll, so it must be called before
        // binding.
        mShouldHideAccentBars = true;
    }

    /**
     * Enables media styling for this poll: a rounded border with padding.
     */
    public void enableMediaStyle() {
        // Replaces any layout params set by the parent with full width and wrapped height.
        setLayoutParams(new LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        setClickable(true);
        // Adds a 1 dp inset, scaled by the stored screen density (2 px at density 2.0), so the
        // rounded border drawable shows around the content.
        setPadding(
                (int)(1f * Dalrador.mDensity),
                (int)(1f * Dalrador.mDensity),
                (int)(1f * Dalrador.mDensity),
                (int)(1f * Dalrador.mDensity));
        setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.rounded_border, null));
    }

    /**
     * Enables click listener for the entire view and launches PollDetailActivity to view the
     * full poll.
     */
    public void enableClickListener() {
        // Bound to the top-level layout. Each choice row's own clickable container handles taps on
        // the rows, and taps anywhere else on the card open the detail screen.
        mTopLevelLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPoll == null) {
                    return;
                }

                getContext().startActivity(
                        PollDetailActivity.newIntent(getContext(), mPoll, mPostId)
                );
            }
        });
    }

    /**
     * Sets the ID of the post containing this poll, used to fetch the updated post after a vote.
     * @param postId {@link int} the post ID, or -1 if the poll is not part of a post
     */
    public void setPostId(int postId) {
        // Call this before a vote happens: submitVote's success handler reads it to pick between
        // refreshing the post and refreshing the poll.
        mPostId = postId;
    }
}
