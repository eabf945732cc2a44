/*
 * Adds space around RecyclerView items whose view holder is a TweetViewHolder, leaving all other
 * items with the base offsets. In a vertical list each decorated item gets a top gap of
 * post_divider_height pixels. In a horizontal list it gets a right gap equal to the width of the
 * theme's list divider drawable. That drawable is read from the theme and tinted in the
 * constructor, but the code here uses only its width.
 */
package com.dalrador.androidnative.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dalrador.androidnative.R;
import com.dalrador.androidnative.viewholders.TweetViewHolder;

/**
 * The divider decoration for these recycler views
 */
public class TwitterDividerItemDecoration extends RecyclerView.ItemDecoration {
    /**
     * A one-entry attribute array, so the drawable is read at index 0.
     */
    private static final int[] ATTRS = new int[]{android.R.attr.listDivider};
    private static final int HORIZONTAL_LIST = 0;
    private static final int VERTICAL_LIST = 1;
    /**
     * Static, so it is shared by every instance and overwritten by each constructor call.
     */
    private static int mTopOffset;
    private Drawable mDivider;
    private int mOrientation;

    public TwitterDividerItemDecoration(Context context, int orientation)
    {
        mTopOffset = context.getResources().getDimensionPixelSize(R.dimen.post_divider_height);
        final TypedArray a = context.obtainStyledAttributes(ATTRS);
        mDivider = a.getDrawable(0);
        mDivider.setColorFilter(
                ResourcesCompat.getColor(context.getResources(), R.color.colorPrimary, null),
                PorterDuff.Mode.DST_ATOP
        );

        // Returns the TypedArray once the drawable has been read from it.
        a.recycle();
        setOrientation(orientation);
    }

    private void setOrientation(int orientation)
    {
        // Only 0 and 1 are accepted; any other value makes the constructor throw.
        if (orientation != HORIZONTAL_LIST && orientation != VERTICAL_LIST) {
            throw new IllegalArgumentException("invalid orientation");
        }
        mOrientation = orientation;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state)
    {

        if (isDecorated(view, parent)) {
            if (mOrientation == VERTICAL_LIST) {
                outRect.set(0, mTopOffset, 0, 0);
            }
            else {

                outRect.set(0, 0, mDivider.getIntrinsicWidth(), 0);
            }
        }
        else {
            // The base implementation gives zero offsets, so rows that are not tweets get no gap.
            super.getItemOffsets(outRect, view, parent, state);
        }
    }

    private boolean isDecorated(View view, RecyclerView parent)
    {
        // The holder's class alone decides decoration, so in mixed lists only tweet rows are
        // spaced apart.
        return parent.getChildViewHolder(view) instanceof TweetViewHolder;
    }
}
