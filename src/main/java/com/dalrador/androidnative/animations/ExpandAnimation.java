/*
 * Animates a view's layout height from a start value to a target value by rewriting the height in
 * its layout params on each frame and requesting a new layout.
 */
package com.dalrador.androidnative.animations;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class ExpandAnimation extends Animation {
    private int mTargetHeight;
    private int mStartHeight;
    private int mHeightDifference;
    private View mView;

    public ExpandAnimation(View view, int startHeight, int targetHeight) {
        mView = view;
        mTargetHeight = targetHeight;
        mStartHeight = startHeight;
        // Both ends are raised to at least 1, so a zero or negative input becomes 1, including the
        // negative WRAP_CONTENT and MATCH_PARENT constants.
        if (mTargetHeight < 1) {
            mTargetHeight = 1;
        }
        if (mStartHeight < 1) {
            mStartHeight = 1;
        }

        mHeightDifference = mTargetHeight - mStartHeight;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // For example, start 0 (clamped to 1) and target 200 give a difference of 199, so at
        // interpolatedTime 0.5 the height is (int) 100.5 = 100.
        mView.getLayoutParams().height = (int) (mStartHeight + (mHeightDifference * interpolatedTime));
        mView.requestLayout();
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
