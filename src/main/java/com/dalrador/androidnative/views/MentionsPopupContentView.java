/*
 * A ScrollView that never grows taller than mMaxHeight pixels, 300 by default. The mention popup
 * updates the cap from the current window size and cursor position.
 */
package com.dalrador.androidnative.views;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class MentionsPopupContentView extends ScrollView {
    private int mMaxHeight = 300;

    public MentionsPopupContentView(Context context) {
        super(context);
    }

    public MentionsPopupContentView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MentionsPopupContentView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's height spec is replaced by an AT_MOST cap, so short lists wrap and long
        // lists scroll.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(mMaxHeight, MeasureSpec.AT_MOST));
    }

    /**
     * The new cap takes effect on the next measure pass.
     */
    public void setMaxHeight(int maxHeight) {
        this.mMaxHeight = maxHeight;
    }
}
