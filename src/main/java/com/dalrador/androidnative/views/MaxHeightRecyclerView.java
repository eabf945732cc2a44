/*
 * A RecyclerView whose measured height is capped by a value from setMaxHeight, where 0 means no
 * cap.
 */
package com.dalrador.androidnative.views;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;

public class MaxHeightRecyclerView extends RecyclerView {

    private int mMaxHeight = 0;

    public MaxHeightRecyclerView(Context context) {
        super(context);
    }

    public MaxHeightRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MaxHeightRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The test reads as (cap set and spec over cap) or spec zero. With a cap of 600, a spec of 900
     * or 0 becomes 600 and a spec of 400 stays 400. Any non-zero result becomes an AT_MOST spec
     * and is also written to the layout params height. A failure such as missing layout params is
     * logged, and the finally block still calls the parent measure.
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
            Log.e("MaxHeightRecyclerView", "Error forcing height of RecyclerView");
        }
        finally {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    public void setMaxHeight(int maxHeight) {
        mMaxHeight = maxHeight;
    }
}
