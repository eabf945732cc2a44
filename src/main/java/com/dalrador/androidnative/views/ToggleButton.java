/*
 * Inflates a layout holding an active and an inactive layer stacked in a FrameLayout and switches
 * between them by cross-fading their alpha. After construction the active layer is shown and the
 * inactive one sits at alpha 0 and GONE. showActiveView and showInactiveView fade one layer in and
 * the other out over 250 ms. They use mIsAnimating as a guard, so a second switch is ignored until
 * the outgoing layer's fade has ended. setActive jumps straight to either state and clears the
 * guard and the pending end listeners.
 */
package com.dalrador.androidnative.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dalrador.androidnative.R;

/**
 * Custom view with two state "active" and "inactive"
 * Each state can be set with their respecting texts
 */
public class ToggleButton extends FrameLayout {
    private TextView mActivePlaceholderText;
    private TextView mInactivePlaceholderText;
    private TextView mActiveText;
    private TextView mInactiveText;
    private FrameLayout mInactiveView;
    private FrameLayout mActiveView;
    private FrameLayout mButtonContainer;
    /**
     * True from the start of a cross-fade until the outgoing layer's end listener runs; while it
     * is set, both show methods do nothing.
     */
    private boolean mIsAnimating = false;

    public ToggleButton(Context context)
    {
        super(context);
        initView();
    }

    public ToggleButton(Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);
        initView();
    }

    public ToggleButton(Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Shared by all three constructors, so every creation path inflates the layout and looks up
     * the child views before any setter can use them.
     */
    private void initView()
    {
        inflate(getContext(), R.layout.toggle_button, this);
        mActiveView = findViewById(R.id.toggle_button_active_view);
        mInactiveView = findViewById(R.id.toggle_button_inactive_view);
        mActiveText = findViewById(R.id.toggle_button_active_text);
        mActivePlaceholderText = findViewById(R.id.toggle_button_active_placeholder_text);
        mInactiveText = findViewById(R.id.toggle_button_inactive_text);
        mInactivePlaceholderText = findViewById(R.id.toggle_button_inactive_placeholder_text);
        mButtonContainer = findViewById(R.id.toggle_button_container);
        // Lets the FrameLayout itself take clicks and pressed state, not only its children.
        setClickable(true);
        // Alpha 0 together with GONE is the resting state of a hidden layer; the show methods rely
        // on it so each fade-in starts from fully transparent.
        mInactiveView.setAlpha(0.0f);
        mInactiveView.setVisibility(GONE);
        initViewListeners();
    }


    /**
     * Sets the text for inactive state on toggle button
     *
     * @param text text which should be set
     */
    public void setInactiveText(String text)
    {
        mInactiveText.setText(text);
    }

    /**
     * Sets the text for active state on toggle button
     *
     * @param text text which should be set
     */
    public void setActiveText(String text)
    {
        mActiveText.setText(text);
    }

    /**
     * Animates alpha of active and inactive views
     * Needs to be completely visible at end
     */
    private void showActiveView()
    {
        if (!mIsAnimating) {
            mIsAnimating = true;
            // A GONE layer is neither laid out nor drawn, so it must be VISIBLE before its fade-in
            // can be seen.
            mActiveView.setVisibility(VISIBLE);
            mActiveView.animate()
                    .setDuration(250)
                    .alpha(1.0f)
                    .setListener(null);
            mInactiveView.animate()
                    .setDuration(250)
                    .alpha(0.0f)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation)
                        {
                            // Pins alpha at exactly 0 before GONE, restoring the resting hidden
                            // state that the next fade-in expects.
                            mInactiveView.setAlpha(0.0f);
                            mInactiveView.setVisibility(GONE);
                            mIsAnimating = false;
                        }
                    });
        }
    }

    /**
     * Animates alpha of active and inactive views
     * Needs to be invisible at end
     */
    private void showInactiveView()
    {
        // Mirror of showActiveView with the roles of the two layers swapped.
        if (!mIsAnimating) {
            mIsAnimating = true;
            mInactiveView.setVisibility(VISIBLE);
            mInactiveView.animate()
                    .setDuration(250)
                    .alpha(1.0f)
                    .setListener(null);
            mActiveView.animate()
                    .setDuration(250)
                    .alpha(0.0f)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation)
                        {
                            mActiveView.setAlpha(0.0f);
                            mActiveView.setVisibility(GONE);
                            mIsAnimating = false;
                        }
                    });
        }
    }

    private void initViewListeners()
    {
    }

    /**
     * Hard set active toggle button without animation
     *
     * @param isActive boolean
     */
    public void setActive(boolean isActive, boolean animated)
    {
        // Dropping the guard and detaching the end listeners keeps an earlier fade's
        // hide-and-reset callback from acting on the state set here.
        mIsAnimating = false;
        mActiveView.animate().setListener(null);
        mInactiveView.animate().setListener(null);
        if (isActive) {
            mActiveView.setVisibility(VISIBLE);
            // Alpha is forced to 1 because a layer that was faded out is left at alpha 0.
            mActiveView.setAlpha(1);
            mInactiveView.setVisibility(GONE);
        }
        else {
            mInactiveView.setVisibility(VISIBLE);
            mInactiveView.setAlpha(1);
            mActiveView.setVisibility(GONE);
        }

    }

    /**
     * Callers can check this to avoid starting a switch while a cross-fade is still running.
     */
    public boolean isAnimating()
    {
        return mIsAnimating;
    }

}
