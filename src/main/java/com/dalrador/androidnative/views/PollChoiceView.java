/*
 * Renders one poll choice as a row that shows either the plain choice text before voting, or the
 * text plus a percentage and a horizontal fill bar after voting. setData binds the PollChoice and
 * shows the selected container if the user voted for this choice, otherwise the unselected one.
 * showResults then switches between the pre-vote and post-vote texts and sizes the overlay inside
 * whichever container is visible to the choice's share of the row width, either at once or through
 * a delayed expand animation. setData must run before showResults for any bar to appear, because
 * the width code reads mPollChoice. Clicks on the clickable container pass the bound choice to the
 * listener.
 */
package com.dalrador.androidnative.views;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dalrador.androidnative.R;
import com.dalrador.androidnative.animations.ExpandHorizontalAnimation;
import com.dalrador.androidnative.interfaces.OnPollChoiceSelectedListener;
import com.dalrador.androidnative.models.content.PollChoice;

public class PollChoiceView extends FrameLayout {
    private TextView mChoiceText;
    private TextView mPostVoteChoiceText;
    private TextView mVotePercentageText;

    /**
     * Two parallel container sets: the selected one is shown when the user's vote went to this
     * choice, the unselected one otherwise. The overlay inside each is the view whose width
     * becomes the fill bar.
     */
    private FrameLayout mSelectedView;
    private View mSelectedBackgroundView;
    private View mSelectedOverlayView;
    private FrameLayout mUnselectedView;
    private View mUnselectedBackgroundView;
    private View mUnselectedOverlayView;

    private PollChoice mPollChoice;
    private OnPollChoiceSelectedListener mListener;

    private boolean mRadioButtonEnabled = true;

    public PollChoiceView(@NonNull Context context) {
        super(context);
        initView();
    }

    public PollChoiceView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public PollChoiceView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // Inflating with this view as root attaches the layout as children, so the findViewById
        // calls below can resolve them.
        inflate(getContext(), R.layout.poll_choice_view, this);

        mVotePercentageText = (TextView) findViewById(R.id.poll_choice_view_percentage_text);
        mPostVoteChoiceText = (TextView) findViewById(R.id.poll_choice_view_post_voting_text);
        mChoiceText = (TextView) findViewById(R.id.poll_choice_view_pre_voting_text);

        mSelectedView = (FrameLayout) findViewById(R.id.poll_choice_selected_view);
        mSelectedBackgroundView = findViewById(R.id.poll_choice_selected_background_view);
        mSelectedOverlayView = findViewById(R.id.poll_choice_selected_overlay_view);

        mUnselectedView = (FrameLayout) findViewById(R.id.poll_choice_unselected_view);
        mUnselectedBackgroundView = findViewById(R.id.poll_choice_unselected_background_view);
        mUnselectedOverlayView = findViewById(R.id.poll_choice_unselected_overlay_view);

        final View clickableContainer = findViewById(R.id.poll_choice_view_clickable_container);

        // Forwards whatever mPollChoice holds at click time, which is null if setData has not yet
        // received a non-null choice.
        clickableContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onSelected(mPollChoice);
                }
            }
        });
    }

    /**
     * Animate the votes bar slide-fill for the choice based on the choice's vote percentage.
     *
     */
    private void animateVoteFillView() {

        // With no choice, no vote data or a zero vote count, no bar is drawn and both overlays
        // stay GONE as showResults left them.
        if (mPollChoice == null || mPollChoice.votes == null || mPollChoice.votes.count == 0) {
            return;
        }

        // The row has no measured width until layout has run, so the width math is deferred to the
        // next pre-draw pass.
        getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {

                // Removing the listener makes it fire only once. The isAlive check is there
                // because calling a dead ViewTreeObserver throws IllegalStateException.
                if (getViewTreeObserver().isAlive()) {
                    getViewTreeObserver().removeOnPreDrawListener(this);
                }

                // calculate the percentage of the total width to set the percentage view as
                final float pctWidth = (mPollChoice.votes.percentage/100)*getMeasuredWidth();

                // The cast truncates toward zero: 37.5% of a 333 px row is 124.875, which becomes
                // 124 px.
                final int finalWidth = (int)pctWidth;

                // The same 250 ms serves as both the start delay and the animation length.
                final int animDuration = 250;
                final int initialWidth = 0;

                // wait for animDuration milliseconds, then grow the view horizontally
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                    // Animates the overlay in whichever container setData made visible, based on
                    // this choice's own voted flag.
                    if (mPollChoice.votes.voted) {
                        ExpandHorizontalAnimation expand = new ExpandHorizontalAnimation(mSelectedOverlayView, 1, finalWidth);
                        expand.setInterpolator(new AccelerateDecelerateInterpolator());
                        expand.setDuration(animDuration);

                        LayoutParams selectedOverlayLP = (LayoutParams) mSelectedOverlayView.getLayoutParams();
                        // The width is reset to 0 before the animation starts, so the bar grows
                        // from empty instead of from the width of a previous binding.
                        selectedOverlayLP.width = initialWidth;
                        mSelectedOverlayView.setLayoutParams(selectedOverlayLP);

                        // The overlay must be made visible here because showResults hid both
                        // overlays before this was scheduled.
                        mSelectedOverlayView.setVisibility(VISIBLE);

                        mSelectedOverlayView.startAnimation(expand);
                    } else {
                        ExpandHorizontalAnimation expand = new ExpandHorizontalAnimation(mUnselectedOverlayView, 1, finalWidth);
                        expand.setInterpolator(new AccelerateDecelerateInterpolator());
                        expand.setDuration(animDuration);

                        LayoutParams unSelectedOverlayLP = (LayoutParams) mUnselectedOverlayView.getLayoutParams();
                        unSelectedOverlayLP.width = initialWidth;
                        mUnselectedOverlayView.setLayoutParams(unSelectedOverlayLP);

                        mUnselectedOverlayView.setVisibility(VISIBLE);

                        mUnselectedOverlayView.startAnimation(expand);
                    }
                    }
                }, animDuration);

                // Returning true lets the current draw pass go ahead; only the timed animation
                // changes the width afterwards.
                return true;
            }
        });
    }

    @Nullable
    public PollChoice getData() {
        return mPollChoice;
    }

    /**
     * A null choice is ignored, and the previous binding and texts stay in place.
     */
    public void setData(@Nullable PollChoice pollChoice) {
        if (pollChoice == null) {
            return;
        }

        mPollChoice = pollChoice;
        mChoiceText.setText(pollChoice.text.toUpperCase());
        mPostVoteChoiceText.setText(pollChoice.text.toUpperCase());

        // Without vote data, the percentage text and both containers keep their inflated state.
        if (pollChoice.votes != null) {
            // The format string receives the truncated integer percentage, so 66.7 is shown as 66.
            mVotePercentageText.setText(String.format(getResources().getString(R.string.poll_vote_percentage), (int)pollChoice.votes.percentage));

            if (pollChoice.votes.voted) {
                mSelectedView.setVisibility(VISIBLE);
                mUnselectedView.setVisibility(GONE);
            } else {
                mUnselectedView.setVisibility(VISIBLE);
                mSelectedView.setVisibility(GONE);
            }
        }
    }

    /**
     * Shows the results (percentage, vote bar, etc) for the poll choice.
     *
     * @param hasVoted {@link boolean} True if the user has voted for this poll, false otherwise.
     * @param animate {@link boolean} True if the view should animate the slide-fill transition,
     *                false if the fill should appear without the animation.
     */
    public void showResults(boolean hasVoted, boolean animate) {
        // reset visibility of the overlay views
        mSelectedOverlayView.setVisibility(GONE);
        mUnselectedOverlayView.setVisibility(GONE);

        // hasVoted is the poll-wide flag, meaning the user voted for some choice, while
        // votes.voted below only says whether that vote was for this choice.
        if (hasVoted) {
            mPostVoteChoiceText.setVisibility(VISIBLE);
            mVotePercentageText.setVisibility(VISIBLE);
            mChoiceText.setVisibility(GONE);

            if (animate) {
                animateVoteFillView();
            } else {
                if (mPollChoice == null || mPollChoice.votes == null || mPollChoice.votes.count == 0) {
                    return;
                }

                // This path does not animate: once the row is measured, it sets the overlay
                // straight to its final width.
                getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {

                        if (getViewTreeObserver().isAlive()) {
                            getViewTreeObserver().removeOnPreDrawListener(this);
                        }

                        // calculate the percentage of the total width to set the percentage view as
                        final float pctWidth = (mPollChoice.votes.percentage/100)*getMeasuredWidth();

                        final int finalWidth = (int)pctWidth;

                        if (mPollChoice.votes.voted) {
                            LayoutParams selectedOverlayLP = (LayoutParams) mSelectedOverlayView.getLayoutParams();
                            selectedOverlayLP.width = finalWidth;
                            mSelectedOverlayView.setLayoutParams(selectedOverlayLP);

                            mSelectedOverlayView.setVisibility(VISIBLE);
                            mUnselectedOverlayView.setVisibility(GONE);
                        } else {
                            LayoutParams unselectedOverlayLP = (LayoutParams) mUnselectedOverlayView.getLayoutParams();
                            unselectedOverlayLP.width = finalWidth;
                            mUnselectedOverlayView.setLayoutParams(unselectedOverlayLP);

                            mUnselectedOverlayView.setVisibility(VISIBLE);
                            mSelectedOverlayView.setVisibility(GONE);
                        }

                        return true;
                    }
                });
            }
        } else {
            // Before voting only the plain choice text is shown; the overlays were already hidden
            // at the top of this method.
            mChoiceText.setVisibility(VISIBLE);
            mPostVoteChoiceText.setVisibility(GONE);
            mVotePercentageText.setVisibility(GONE);
        }


    }

    /**
     * Holds a single listener; a later call replaces the earlier one.
     */
    public void setOnPollChoiceSelectedListener(OnPollChoiceSelectedListener listener) {
        mListener = listener;
    }
}
