/*
 * Draws a divider drawable after each visible child of a RecyclerView and reserves room for it.
 * The constructor reads the theme's list-divider drawable. getItemOffsets then pads each item by
 * the divider's intrinsic size on its bottom or right edge, and onDraw paints the divider into
 * that gap. The divider is re-tinted with a fixed black color on every pass. The orientation given
 * at construction picks both the offset edge and the drawing routine.
 */
package com.dalrador.androidnative.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dalrador.androidnative.Dalrador;
import com.dalrador.androidnative.R;

class DividerItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * A one-attribute set, so the theme's list divider is index 0 of the TypedArray read in the
     * constructor.
     */
    private static final int[] ATTRS = new int[]{
            android.R.attr.listDivider
    };

    private static final int HORIZONTAL_LIST = 0;
    private static final int VERTICAL_LIST = 1;

    private Drawable mDivider;
    private int mOrientation;

    /**
     * orientation must be 0 (horizontal) or 1 (vertical); any other value makes setOrientation
     * throw, so no half-built decoration is returned.
     */
    public DividerItemDecoration(Context context, int orientation) {
        final TypedArray a = context.obtainStyledAttributes(ATTRS);
        // The drawable is taken out before recycle, since a recycled TypedArray must not be read
        // again.
        mDivider = a.getDrawable(0);
        a.recycle();
        setOrientation(orientation);
    }

    private void setOrientation(int orientation) {
        if (orientation != HORIZONTAL_LIST && orientation != VERTICAL_LIST) {
            throw new IllegalArgumentException("invalid orientation");
        }
        mOrientation = orientation;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent) {
        // SRC_ATOP keeps the drawable's shape but paints its pixels in the color; the color comes
        // from the application context, not the parent's context.
        mDivider.setColorFilter(ResourcesCompat.getColor(Dalrador.getAppContext().getResources(),R.color.primary_black,null), PorterDuff.Mode.SRC_ATOP);

        if (mOrientation == VERTICAL_LIST) {
            drawVertical(c, parent);
        } else {
            drawHorizontal(c, parent);
        }

    }

    /**
     * Each divider spans the parent's width inside its horizontal padding and starts just below
     * the child's bottom margin; e.g. child bottom 200, margin 8, intrinsic height 2 gives bounds
     * from top 208 to bottom 210.
     */
    private void drawVertical(Canvas c, RecyclerView parent) {
        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams)
                    child.getLayoutParams();
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + mDivider.getIntrinsicHeight();
            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(c);
        }
    }

    /**
     * Each divider spans the parent's height inside its vertical padding and starts just right of
     * the child's right margin.
     */
    private void drawHorizontal(Canvas c, RecyclerView parent) {
        final int top = parent.getPaddingTop();
        final int bottom = parent.getHeight() - parent.getPaddingBottom();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams)
                    child.getLayoutParams();
            final int left = child.getRight() + params.rightMargin;
            final int right = left + mDivider.getIntrinsicHeight();
            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(c);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
        if (mOrientation == VERTICAL_LIST) {
            outRect.set(0, 0, 0, mDivider.getIntrinsicHeight());
        } else {
            outRect.set(0, 0, mDivider.getIntrinsicWidth(), 0);
        }
    }
}
