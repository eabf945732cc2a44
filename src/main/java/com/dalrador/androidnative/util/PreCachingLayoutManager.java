/*
 * A GridLayoutManager that starts with one span, so it lays items out as a single list until
 * setNumColumns changes the column count. It also lets callers change at runtime the extra layout
 * space, which is the distance beyond the visible area in which items are laid out ahead of time.
 */
package com.dalrador.androidnative.util;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * A GridLayoutManager which enables dynamically setting the extra layout space used to
 * lay out items ahead of time.
 */
public class PreCachingLayoutManager extends GridLayoutManager {
    private static final int DEFAULT_EXTRA_LAYOUT_SPACE = 600;
    private Context context;
    /**
     * A value of -1 means unset. getExtraLayoutSpace treats zero or any negative value the same
     * way and falls back to DEFAULT_EXTRA_LAYOUT_SPACE.
     */
    private int extraLayoutSpace = -1;

    public PreCachingLayoutManager( Context context ) {
        super(context, 1);
        this.context = context;
    }

    public PreCachingLayoutManager( Context context, int orientation ) {
        super( context, 1, orientation, false );
        this.context = context;
    }

    public PreCachingLayoutManager( Context context, int orientation, boolean reverseLayout ) {
        super( context, 1, orientation, reverseLayout );
        this.context = context;
    }

    public void setExtraLayoutSpace( int extraLayoutSpace ) {
        this.extraLayoutSpace = extraLayoutSpace;
    }

    public void setNumColumns( int numColumns ) {
        setSpanCount( numColumns );
    }

    @Override
    public void setSpanCount( int spanCount ) {
        super.setSpanCount( spanCount );
    }

    @Override
    protected int getExtraLayoutSpace( RecyclerView.State state ) {
        // Only a positive value set through setExtraLayoutSpace overrides the default of 600.
        if( extraLayoutSpace > 0 ) {
            return extraLayoutSpace;
        }
        return DEFAULT_EXTRA_LAYOUT_SPACE;
    }
}
