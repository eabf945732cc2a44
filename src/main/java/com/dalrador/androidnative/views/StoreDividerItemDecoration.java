/*
 * Adds spacing around store listing rows in a RecyclerView and gives every other row the default
 * offsets. The constructor reads the gap height from resources, loads the theme's list divider
 * tinted with the primary colour, and checks the orientation. getItemOffsets then gives a top gap
 * in vertical lists, or a right gap as wide as the divider in horizontal ones, and only to
 * children whose view holder is a StoreItemViewHolder.
 */
package com.dalrador.androidnative.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dalrador.androidnative.R;
import com.dalrador.androidnative.viewholders.StoreItemViewHolder;

public class StoreDividerItemDecoration extends RecyclerView.ItemDecoration {

    private static final int[] ATTRS = new int[]{
            android.R.attr.listDivider
    };

    private static final int HORIZONTAL_LIST = LinearLayoutManager.HORIZONTAL;

    private static final int VERTICAL_LIST = LinearLayoutManager.VERTICAL;

    private Drawable mDivider;

    private int mOrientation;

    /**
     * This field is static, so all instances share it, and each new decoration overwrites the
     * value for every other one.
     */
    private static int mTopOffset;

    public StoreDividerItemDecoration(Context context, int orientation) {
        mTopOffset = context.getResources().getDimensionPixelSize(R.dimen.post_divider_height);

        // The divider is read from the theme's styled attributes, and the TypedArray is recycled
        // once the drawable has been taken.
        final TypedArray a = context.obtainStyledAttributes(ATTRS);
        mDivider = a.getDrawable(0);
        // DST_ATOP keeps the divider's shape and paints it in the primary colour.
        mDivider.setColorFilter(ResourcesCompat.getColor(context.getResources(), R.color.colorPrimary, null), PorterDuff.Mode.DST_ATOP);
        a.recycle();
        setOrientation(orientation);
    }

    private void setOrientation(int orientation) {
        // Only LinearLayoutManager.HORIZONTAL or VERTICAL is accepted, and any other value throws.
        if (orientation != HORIZONTAL_LIST && orientation != VERTICAL_LIST) {
            throw new IllegalArgumentException("invalid orientation");
        }
        mOrientation = orientation;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (isDecorated(view, parent)) {
            if (mOrientation == VERTICAL_LIST) {
                outRect.set(0, mTopOffset, 0, 0);
            } else {
                outRect.set(0, 0, mDivider.getIntrinsicWidth(), 0);
            }
        } else {
            super.getItemOffsets(outRect, view, parent, state);
        }
    }

    private boolean isDecorated(View view, RecyclerView parent) {
        // The RecyclerView is asked for the child's holder, so the rule follows the holder type
        // rather than the adapter position.
        return parent.getChildViewHolder(view) instanceof StoreItemViewHolder;
    }
}
