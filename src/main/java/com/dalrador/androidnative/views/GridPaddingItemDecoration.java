/*
 * Pads each RecyclerView item by half the spacing on all sides, so adjacent items are a full space
 * apart. For example, a space of 16 gives 8 per side: 16 between neighbours and 8 at the outer
 * edges.
 */
package com.dalrador.androidnative.views;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class GridPaddingItemDecoration extends RecyclerView.ItemDecoration {

    private int space;
    private int columns;

    public GridPaddingItemDecoration(int space) {
        this.space = space;
        this.columns = 2;
    }

    public GridPaddingItemDecoration(int space, int columns) {
        this.space = space;
        this.columns = columns;
    }

    /**
     * Integer division drops odd remainders: a space of 5 gives 2 per side, so neighbours end up 4
     * apart.
     */
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Apply half the spacing equally on every side of the item
        outRect.top = space / 2;
        outRect.left = space / 2;
        outRect.right = space / 2;
        outRect.bottom = space / 2;
    }
}
