/*
 * A relative layout used as a grid cell, measured as a square by reusing its width spec for its
 * height.
 */
package com.dalrador.androidnative.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class SquareGridItemView extends RelativeLayout {

    public SquareGridItemView(Context context) {
        super(context);
    }

    public SquareGridItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareGridItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Passing the width spec twice means a cell given 120 px of width also gets 120 px of
        // height, whatever height its parent offers.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
