/*
 * A ScrollView whose measured height is limited to a height given through setMaxHeight; a height
 * of 0 leaves it unlimited.
 */
package com.dalrador.androidnative.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ScrollView;

public class MaxHeightScrollView extends ScrollView {

    private int mMaxHeight = 0;

    public MaxHeightScrollView(Context context) {
        super(context);
    }

    public MaxHeightScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MaxHeightScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The condition groups as (max non-zero and spec larger) or spec zero. With a max of 300, a
     * spec of 500 or 0 yields 300, while 200 is kept. A non-zero height replaces the spec with
     * AT_MOST and sets layout params height. If that throws, for instance when there are no
     * params, the error is logged and super.onMeasure still runs in finally.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        try {
            int specHeightSize = MeasureSpec.getSize(heightMeasureSpec);
            if (mMaxHeight != 0 && specHeightSize > mMaxHeight || specHeightSize == 0) {
                specHeightSize = mMaxHeight;
            }

            if (specHeightSize != 0) {
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(specHeightSize, MeasureSpec.AT_MOST);
                getLayoutParams().height = specHeightSize;
            }
        }catch (Exception e){
            Log.e("MaxHeightScrollView", "Error forcing height of ContentOptionsView");
        }
        finally {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    public void setMaxHeight(int maxHeight) {
        mMaxHeight = maxHeight;
    }
}
