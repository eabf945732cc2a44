/*
 * Adds spacing around RecyclerView items whose view holders belong to a fixed set of feed and list
 * types, and leaves all other items with the default offsets. The constructor reads the gap size
 * and the theme's list divider drawable, tints the drawable, and fixes the orientation. In a
 * vertical list each decorated item gets a gap above it equal to post_divider_height. In a
 * horizontal list it gets space on its right equal to the divider's intrinsic width.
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
import com.dalrador.androidnative.adapters.PollsListRecyclerAdapter;
import com.dalrador.androidnative.adapters.ScheduledPostListRecyclerAdapter;
import com.dalrador.androidnative.viewholders.AnnouncementViewHolder;
import com.dalrador.androidnative.viewholders.CommunityPostViewHolder;
import com.dalrador.androidnative.viewholders.CondensedPostViewHolder;
import com.dalrador.androidnative.viewholders.FacebookPostViewHolder;
import com.dalrador.androidnative.viewholders.FeaturedContentViewHolder;
import com.dalrador.androidnative.viewholders.PollViewHolder;
import com.dalrador.androidnative.viewholders.PostViewHolder;
import com.dalrador.androidnative.viewholders.StreamViewHolder;
import com.dalrador.androidnative.viewholders.TweetViewHolder;
import com.dalrador.androidnative.viewholders.WhatYouMissedViewHolder;

public class FeedDividerItemDecoration extends RecyclerView.ItemDecoration
{
    private final static int[] ATTRS = new int[]{ android.R.attr.listDivider };

    private Drawable mDivider;
    /**
     * Static, so every instance shares it, and each new decoration overwrites the value for all
     * existing ones.
     */
    private static int mTopOffset;
    private int mOrientation;

    private static final int HORIZONTAL_LIST = LinearLayoutManager.HORIZONTAL;
    private static final int VERTICAL_LIST = LinearLayoutManager.VERTICAL;

    public FeedDividerItemDecoration(Context context, int orientation) {
        mTopOffset = context.getResources().getDimensionPixelSize(R.dimen.post_divider_height);

        // The array holds only the theme's listDivider attribute, hence index 0 below; it is
        // recycled only after the drawable has been read.
        final TypedArray a = context.obtainStyledAttributes(ATTRS);

        mDivider = a.getDrawable(0);
        mDivider.setColorFilter(ResourcesCompat.getColor(context.getResources(), R.color.colorPrimary, null), PorterDuff.Mode.DST_ATOP);
        a.recycle();
        setOrientation(orientation);
    }

    private void setOrientation(int orientation) {
        // Only the two LinearLayoutManager constants are accepted; any other value makes the
        // constructor throw.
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
            // Items outside the decorated set fall through to the default, which sets all four
            // offsets to zero.
            super.getItemOffsets(outRect, view, parent, state);
        }
    }

    /**
     * Membership is decided by the holder's class, so a new view holder type gets no gap until it
     * is added to this list.
     */
    private boolean isDecorated(View view, RecyclerView recyclerView) {


        RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(view);

        return  holder instanceof PostViewHolder ||
                holder instanceof CommunityPostViewHolder ||
                holder instanceof AnnouncementViewHolder ||
                holder instanceof PollsListRecyclerAdapter.ViewHolder ||
                holder instanceof ScheduledPostListRecyclerAdapter.ViewHolder ||
                holder instanceof FeaturedContentViewHolder ||
                holder instanceof PollViewHolder ||
                holder instanceof WhatYouMissedViewHolder ||
                holder instanceof CondensedPostViewHolder ||
                holder instanceof StreamViewHolder || 
                holder instanceof FacebookPostViewHolder ||
                holder instanceof TweetViewHolder;
    }
}
