/*
 * Shows a countdown panel with optional header, detail, footer and cancel texts, a seconds readout
 * and a progress bar, and tells a listener when the countdown ends or the cancel text is tapped.
 * The constructors set the texts and the duration, taken from XML attributes or from a 10000 ms
 * default. init then inflates the layout, finds the child views, wires the cancel click and hides
 * each view whose text is empty. Nothing counts down until start() is called, which drives the
 * readout with a CountDownTimer and the bar with an ObjectAnimator over the same duration.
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

public class StreamEndCountdown extends LinearLayout {

    // Events
    public interface CountdownEventListener {
        /**
         * Called from the timer's onFinish once the full duration has elapsed.
         */
        public void onComplete();

        /**
         * Called when the cancel text is tapped, before the timer is stopped.
         */
        public void onCancel();
    }

    /**
     * Properties
     */

    // General
    private Context mParentContext;
    private StreamEndCountdown mContext;
    private View mView;

    // Attributes
    private String mHeaderText = "";
    private String mHeaderDetailText = "";
    private String mFooterText = "";
    private String mCancelText = "";
    private boolean mShowCenterTimer = true;
    /**
     * Countdown length in milliseconds, cast to long for both the timer and the progress
     * animation.
     */
    private float mTimerDuration;

    // View Properties
    private TextView mHeaderTextView;
    private TextView mHeaderDetailTextView;
    private TextView mFooterTextView;
    private TextView mCancelTextView;
    private TextView mCenterTimerTextView;
    private ProgressBar mProgressBar;

    // Animations
    private CountDownTimer mTimer;
    /**
     * Set by start() and cleared in onFinish; the cancel handler stops the timer only while this
     * is true.
     */
    private boolean mTimerIsRunning = false;

    // Events
    private StreamEndCountdown.CountdownEventListener mEventListener;


    /**
     * Constructors
     */

    public StreamEndCountdown(Context context) {
        super(context);

        mContext = this;
        mParentContext = context;

        // The one-argument constructor skips attribute parsing, so the 10 second default
        // duration is set here.
        mTimerDuration = 10000;
        init();
    }

    public StreamEndCountdown(Context context, AttributeSet attrs){
        super(context, attrs);

        mContext = this;
        mParentContext = context;

        // Attribute parsing ends by calling init, so the views are filled only after the texts and
        // duration are known.
        initAttrs(attrs);
    }

    public StreamEndCountdown(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);

        mContext = this;
        mParentContext = context;

        initAttrs(attrs);
    }


    /**
     * Initialize
     */

    private void initAttrs(AttributeSet attributeSet) {
        final TypedArray styledAttrs = mParentContext.obtainStyledAttributes(attributeSet, R.styleable.StreamEndCountdown);

        // The fixed indices are positions in the StreamEndCountdown styleable array and must
        // follow its declared order. getString returns null for an absent attribute, and
        // setViewData treats null like empty and hides that view.
        mHeaderText = styledAttrs.getString(3);
        mHeaderDetailText = styledAttrs.getString(2);
        mFooterText = styledAttrs.getString(1);
        mCancelText = styledAttrs.getString(0);
        mShowCenterTimer = styledAttrs.getBoolean(4, true);
        // Read as a float number of milliseconds, with 10000 used when the attribute is unset.
        mTimerDuration = styledAttrs.getFloat(5, 10000);

        // The TypedArray is released here, so every value must be read before this call.
        styledAttrs.recycle();

        init();
    }

    private void init() {
        // Inflating with this as root attaches the layout's children to this LinearLayout, so the
        // findViewById calls in initViews search them.
        mView = inflate(getContext(), R.layout.stream_end_countdown, this);
        initViews();
        initViewListeners();
        setViewData();
    }

    private void initViews() {
        mHeaderTextView = (TextView)findViewById(R.id.stream_end_countdown_header_text);
        mHeaderDetailTextView = (TextView)findViewById(R.id.stream_end_countdown_header_detail_text);
        mFooterTextView = (TextView)findViewById(R.id.stream_end_countdown_footer_text);
        mCancelTextView = (TextView)findViewById(R.id.stream_end_countdown_cancel_text);
        mCenterTimerTextView = (TextView)findViewById(R.id.stream_end_countdown_center_timer_text);
        mProgressBar = (ProgressBar)findViewById(R.id.stream_end_countdown_progress);
    }

    private void initViewListeners() {
        mCancelTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mEventListener != null) {
                    mEventListener.onCancel();
                }

                // Clearing mTimer after cancelling makes a repeated tap skip this block.
                if (mTimer != null && mTimerIsRunning) {
                    mTimer.cancel();
                    mTimer = null;
                }
            }
        });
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

        // Cancel Text
        if (mCancelText != null && mCancelText.length() > 0) {
            mCancelTextView.setText(mCancelText);

        } else {
            mCancelTextView.setVisibility(GONE);
        }

        // Center Timer
        if (!mShowCenterTimer) {
            mCenterTimerTextView.setVisibility(GONE);
        }
    }


    /**
     * View Controller Methods
     */

    public void setFooterText(String newText) {
        // Changes only the text, not the visibility, so a footer hidden at init because its
        // attribute was empty stays GONE.
        mFooterTextView.setText(newText);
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
            // Shows whole seconds rounded up before the first tick, e.g. 10000 ms gives 10 and
            // 2500 ms gives 3.
            mCenterTimerTextView.setText(String.valueOf((int)Math.ceil(mTimerDuration / 1000)));
        }

        // Ticks every 100 ms, and each tick shows the remaining time rounded up to whole seconds,
        // e.g. l = 9950 shows 10 and l = 8999 shows 9. onFinish does not touch the readout, so it
        // keeps the last tick's value.
        mTimer = new CountDownTimer((long)mTimerDuration, 100) {
            @Override
            public void onTick(long l) {
                if (mShowCenterTimer) {
                    mCenterTimerTextView.setText(String.valueOf((int)Math.ceil(l / 1000.0F)));
                }
            }

            @Override
            public void onFinish() {
                mTimerIsRunning = false;

                if (mEventListener != null) {
                    mEventListener.onComplete();
                }
            }
        };
        mTimer.start();
        mTimerIsRunning = true;


        // Resetting to 0 lets a repeated start() restart the bar. The linear 0 to 100 animation
        // over the timer's duration keeps the bar in step with elapsed time, e.g. 50 at 5000 of
        // 10000 ms.
        mProgressBar.setProgress(0);
        ObjectAnimator animator = ObjectAnimator.ofInt(mProgressBar, "progress", 0, 100);
        animator.setDuration((long)mTimerDuration);

        animator.setInterpolator(new LinearInterpolator());
        animator.start();
    }

}
