/*
 * A LinearLayout subclass with the three standard view constructors and no behavior of its own, so
 * it lays out like a plain LinearLayout.
 */
package com.dalrador.androidnative.views;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class DynamicApplyFilterButton extends LinearLayout {
    public DynamicApplyFilterButton(Context context) {
        super(context);
    }

    public DynamicApplyFilterButton(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public DynamicApplyFilterButton(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
