/*
 * Gives each RecyclerView item whose view holder is a FacebookPostViewHolder an offset. In a
 * vertical list it adds a top gap sized from a dimension resource, and in a horizontal list a
 * right gap as wide as the theme's list divider. Other items get the base class offsets.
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
import com.dalrador.androidnative.viewholders.FacebookPostViewHolder;

/**
 * A view item decoration for {@link com.dalrador.androidnative.viewholders.FacebookPostViewHolder} items
 * that adds space at the top.
 */
public class FacebookDividerItemDecoration extends RecyclerView.ItemDecoration {
  /**
   * Reads the theme's listDivider drawable. Here only its intrinsic width is used, for horizontal
   * offsets.
   */
  private static final int[] ATTRS = new int[] {android.R.attr.listDivider};

  private static final int HORIZONTAL_LIST = 0;
  private static final int VERTICAL_LIST = 1;

  private Drawable mDivider;
  /**
   * Static, so every instance shares one value. The most recently constructed decoration sets the
   * gap for all of them.
   */
  private static int mTopOffset;

  private int mOrientation;

  public FacebookDividerItemDecoration(Context context, int orientation) {
    mTopOffset = context.getResources().getDimensionPixelSize(R.dimen.post_divider_height);

    // The styled attributes array is recycled right after the drawable is taken from it.
    final TypedArray a = context.obtainStyledAttributes(ATTRS);
    mDivider = a.getDrawable(0);
    mDivider.setColorFilter(ResourcesCompat.getColor(context.getResources(), R.color.colorPrimary, null), PorterDuff.Mode.DST_ATOP);
    a.recycle();
    setOrientation(orientation);
  }

  /**
   * Only 0 for horizontal and 1 for vertical are accepted. Any other value throws at construction.
   */
  private void setOrientation(int orientation) {
    if (orientation != HORIZONTAL_LIST && orientation != VERTICAL_LIST) {
      throw new IllegalArgumentException("invalid orientation");
    }
    mOrientation = orientation;
  }

  @Override
  public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
    // Items with another view holder type get the base class offsets, which leave the rect empty.
    if (isDecorated(view, parent)) {
      if (mOrientation == VERTICAL_LIST) {
        outRect.set(0, mTopOffset, 0, 0);
      } else {
        outRect.set(0, 0, mDivider.getIntrinsicWidth(), 0);
      }
    } else {
      super.getItemOffsets(outRect, view, parent, state);
      return;
    }
  }

  private boolean isDecorated(View view, RecyclerView parent) {
    return parent.getChildViewHolder(view) instanceof FacebookPostViewHolder;
  }
}
