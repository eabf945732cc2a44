/*
 * Holds one walkthrough step at a time in a frame container, replacing whatever step was shown
 * before.
 */
package com.dalrador.androidnative.views;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class WalkthroughView extends FrameLayout {

    public WalkthroughView(@NonNull Context context) {
        super(context);
    }

    public WalkthroughView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public WalkthroughView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Clearing first keeps the frame at exactly one child, so a new step is never layered over the
     * previous one.
     */
    public void addWalkthroughView(View walkthroughStepView) {
        removeAllViews();
        addView(walkthroughStepView);
    }
}
