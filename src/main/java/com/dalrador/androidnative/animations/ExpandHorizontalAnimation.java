/*
 * Animates a view's layout width between two values by writing the interpolated width into its
 * layout params each frame and requesting layout; unlike ExpandAnimation, the ends are not
 * clamped.
 */
package com.dalrador.androidnative.animations;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class ExpandHorizontalAnimation extends Animation {
    private int mTargetWidth;
    private int mStartWidth;
    private int mWidthDifference;
    private View mView;

    public ExpandHorizontalAnimation(View view, int startWidth, int targetWidth) {
        mView = view;
        mTargetWidth = targetWidth;
        mStartWidth = startWidth;
        mWidthDifference = mTargetWidth - mStartWidth;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // Shrinking works the same way: start 300 and target 0 give a difference of -300, so at
        // 0.25 the width is 225.
        mView.getLayoutParams().width = (int) (mStartWidth + (mWidthDifference * interpolatedTime));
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
