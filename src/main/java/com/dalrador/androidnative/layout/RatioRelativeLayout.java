package com.dalrador.androidnative.layout;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.dalrador.androidnative.R;

/**
 * Layout whose height is derived from its width times heightRatio, optionally capped by maxHeight.
 */
public class RatioRelativeLayout extends RelativeLayout {
    private float heightRatio;
    private int maxHeight;

    public RatioRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        // get the ratio from XML. A ratio of 1 means width == height
        // A ratio of 0.5 means the height is half the width
        // A ratio of 2 means the width is half the height
        TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.RatioRelativeLayout);

        if (ta != null) {
            try {
                // The ratio defaults to -1 when the attribute is absent, which makes the computed
                // height negative.
                heightRatio = ta.getFloat(0, -1);
            } finally {
                ta.recycle();
            }
        }

        // -1 means no cap on the height.
        maxHeight = -1;
    }

    public void setMaxHeight(int a_maxHeight) {
        maxHeight = a_maxHeight;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            LayoutParams layoutParams = (LayoutParams) getChildAt(i).getLayoutParams();
            // MATCH_PARENT children get the fixed height of this layout so they fill the
            // ratio-sized box. This changes their LayoutParams permanently.
            if (layoutParams.height == ViewGroup.LayoutParams.MATCH_PARENT) {
                layoutParams.height = b - t;
            }
        }
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int originalWidth = MeasureSpec.getSize(widthMeasureSpec);
        // For example, a width of 300 and a ratio of 0.5 give ceil(150.0), which is 150.
        int originalHeight = (int) Math.ceil(heightRatio * originalWidth);

        if (maxHeight != -1 && originalHeight > maxHeight) originalHeight = maxHeight;

        // The children are measured by super against this size.
        super.onMeasure(MeasureSpec.makeMeasureSpec(originalWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(originalHeight, MeasureSpec.EXACTLY));
        setMeasuredDimension(originalWidth, originalHeight);
    }
}
