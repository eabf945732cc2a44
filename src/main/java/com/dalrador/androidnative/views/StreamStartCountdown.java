/*
 * Shows a countdown panel with optional header, detail and footer texts, a seconds readout and a
 * progress bar, and notifies a listener once the countdown elapses. Texts and duration come from
 * XML attributes. With the one-argument constructor they are a 10000 ms default and empty texts.
 * init then inflates the layout, finds the views and hides empty ones. start() runs a
 * CountDownTimer for the readout and a linear ObjectAnimator for the bar, both over the same
 * duration.
 */
package com.dalrador.androidnative.views;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalrador.androidnative.R;

public class StreamStartCountdown extends LinearLayout {

    // Events
    public interface CountdownEventListener {
        /**
         * Called once from the timer's onFinish, after the full duration.
         */
        public void onComplete();
    }

    /**
     * Properties
     */

    // General
    private Context mParentContext;
    private StreamStartCountdown mContext;
    private View mView;

    // Attributes
    private String mHeaderText = "";
    private String mHeaderDetailText = "";
    private String mFooterText = "";
    private boolean mShowCenterTimer = true;
    /**
     * Countdown length in milliseconds, cast to long for the timer and the animation.
     */
    private float mTimerDuration;

    // View Properties
    private TextView mHeaderTextView;
    private TextView mHeaderDetailTextView;
    private TextView mFooterTextView;
    private TextView mCenterTimerTextView;
    private ProgressBar mProgressBar;

    // Animations
    private CountDownTimer mTimer;

    // Events
    private StreamStartCountdown.CountdownEventListener mEventListener;


    /**
     * Constructors
     */

    public StreamStartCountdown(Context context) {
        super(context);

        mContext = this;
        mParentContext = context;

        // The one-argument constructor skips attribute parsing, so the 10 second default
        // duration is set here.
        mTimerDuration = 10000;
        init();
    }

    public StreamStartCountdown(Context context, AttributeSet attrs){
        super(context, attrs);

        mContext = this;
        mParentContext = context;

        initAttrs(attrs);
    }

    public StreamStartCountdown(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);

        mContext = this;
        mParentContext = context;

        initAttrs(attrs);
    }


    /**
     * Initialize
     */

    private void initAttrs(AttributeSet attributeSet) {
        // The indices are positions in the StreamStartCountdown styleable array, so they must
        // track its declared order. An absent string attribute yields null, which setViewData
        // treats like empty.
        final TypedArray styledAttrs = mParentContext.obtainStyledAttributes(attributeSet, R.styleable.StreamStartCountdown);

        mHeaderText = styledAttrs.getString(2);
        mHeaderDetailText = styledAttrs.getString(1);
        mFooterText = styledAttrs.getString(0);
        mShowCenterTimer = styledAttrs.getBoolean(3, true);
        // Duration in milliseconds, default 10000.
        mTimerDuration = styledAttrs.getFloat(4, 10000);

        // Recycling returns the TypedArray for reuse, so all values are read before this point.
        styledAttrs.recycle();

        // init runs only after attributes are parsed, so setViewData sees the final texts.
        init();
    }

    private void init() {
        // Attaches the layout's children to this view so the findViewById calls in initViews can
        // find them.
        mView = inflate(getContext(), R.layout.stream_start_countdown, this);
        initViews();
        initViewListeners();
        setViewData();
    }

    private void initViews() {
        mHeaderTextView = (TextView)findViewById(R.id.stream_start_countdown_header_text);
        mHeaderDetailTextView = (TextView)findViewById(R.id.stream_start_countdown_header_detail_text);
        mFooterTextView = (TextView)findViewById(R.id.stream_start_countdown_footer_text);
        mCenterTimerTextView = (TextView)findViewById(R.id.stream_start_countdown_center_timer_text);
        mProgressBar = (ProgressBar)findViewById(R.id.stream_start_countdown_progress);
    }

    private void initViewListeners() {

    }

    private void setViewData() {
        // Header Text
        if (mHeaderText != null && mHeaderText.length() > 0) {
            mHeaderTextView.setText(mHeaderText);

        } else {
            mHeaderTextView.setVisibility(GONE);
        }

        // Header Detail Text
        if (mHeaderDetailText != null && mHeaderDetailText.length() > 0) {
            mHeaderDetailTextView.setText(mHeaderDetailText);

        } else {
            mHeaderDetailTextView.setVisibility(GONE);
        }

        // Footer Text
        if (mFooterText != null && mFooterText.length() > 0) {
            mFooterTextView.setText(mFooterText);

        } else {
            mFooterTextView.setVisibility(GONE);
        }

        // Center Timer
        if (!mShowCenterTimer) {
            // A hidden readout pairs with the mShowCenterTimer checks in start(), which then skip
            // every text update.
            mCenterTimerTextView.setVisibility(GONE);
        }
    }


    /**
     * Events
     */

    public void setEventListener(CountdownEventListener listener) {
        mEventListener = listener;
    }


    /**
     * Animations
     */


    public void start() {
        if (mShowCenterTimer) {
            // Initial readout in whole seconds rounded up, e.g. 2500 ms shows 3.
            mCenterTimerTextView.setText(String.valueOf((int)Math.ceil(mTimerDuration / 1000)));
        }

        // With a 100 ms interval, each tick rounds the remaining milliseconds up, e.g. 1001 shows
        // 2 and 1000 shows 1. onFinish leaves the readout at the last tick's value.
        mTimer = new CountDownTimer((long)mTimerDuration, 100) {
            @Override
            public void onTick(long l) {
                if (mShowCenterTimer) {
                    mCenterTimerTextView.setText(String.valueOf((int)Math.ceil(l / 1000.0F)));
                }
            }

            @Override
            public void onFinish() {
                if (mEventListener != null) {
                    mEventListener.onComplete();
                }
            }
        };
        mTimer.start();


        // Starting the bar at 0 and animating linearly to 100 over the timer's duration keeps it
        // proportional to elapsed time, e.g. 25 after 2500 of 10000 ms.
        mProgressBar.setProgress(0);
        ObjectAnimator animator = ObjectAnimator.ofInt(mProgressBar, "progress", 0, 100);
        animator.setDuration((long)mTimerDuration);

        animator.setInterpolator(new LinearInterpolator());
        animator.start();
    }

}
