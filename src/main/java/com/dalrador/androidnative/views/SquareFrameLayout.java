/*
 * A frame layout whose height is measured from its width spec, so it comes out square.
 */
package com.dalrador.androidnative.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class SquareFrameLayout extends FrameLayout {
    public SquareFrameLayout(Context context) {
        super(context);
    }

    public SquareFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width spec is passed for both dimensions, so a layout given exactly 300 px of width
        // is measured 300 px tall. The height spec it was given is not used.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
