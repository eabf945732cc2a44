/*
 * Adds spacing to selected RecyclerView items, chosen by view holder type, using sizes taken from
 * resources and the theme. The constructor reads the spacing height and the theme's list divider
 * drawable, tints the drawable with the primary color and checks the orientation. getItemOffsets
 * asks isDecorated whether a child's holder is one of the listed types. Matching children get
 * space above them in vertical lists or to their right in horizontal lists, and all others get the
 * default offsets. Only getItemOffsets is overridden, so the divider contributes just its
 * intrinsic width.
 */
package com.dalrador.androidnative.views;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dalrador.androidnative.R;
import com.dalrador.androidnative.adapters.PollsListRecyclerAdapter;
import com.dalrador.androidnative.adapters.ScheduledPostListRecyclerAdapter;
import com.dalrador.androidnative.viewholders.AnnouncementViewHolder;
import com.dalrador.androidnative.viewholders.CommentViewHolder;
import com.dalrador.androidnative.viewholders.DirectoryViewHolder;
import com.dalrador.androidnative.viewholders.EventViewHolder;
import com.dalrador.androidnative.viewholders.FeaturedContentViewHolder;
import com.dalrador.androidnative.viewholders.ForumDiscussionViewHolder;
import com.dalrador.androidnative.viewholders.ForumViewHolder;
import com.dalrador.androidnative.viewholders.GroupViewHolder;
import com.dalrador.androidnative.viewholders.PollViewHolder;
import com.dalrador.androidnative.viewholders.PostViewHolder;
import com.dalrador.androidnative.viewholders.StoreItemViewHolder;
import com.dalrador.androidnative.viewholders.StreamViewHolder;
import com.dalrador.androidnative.viewholders.TagResultAlbumContentViewHolder;
import com.dalrador.androidnative.viewholders.TagResultAlbumViewHolder;

public class TagsDividerItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * Theme attribute array read with obtainStyledAttributes; index 0 of the resulting typed array
     * is the list divider.
     */
    private static final int[] ATTRS = new int[]{
            android.R.attr.listDivider
    };

    /**
     * HORIZONTAL_LIST and VERTICAL_LIST are the only orientation values setOrientation accepts.
     */
    private static final int HORIZONTAL_LIST = 0;

    private static final int VERTICAL_LIST = 1;

    private Drawable mDivider;

    /**
     * Static, so every instance shares it and sees the value read by the most recently constructed
     * one.
     */
    private static int mTopOffset;

    private int mOrientation;

    public TagsDividerItemDecoration(Context context, int orientation) {

        Resources res = context.getResources();
        mTopOffset = res.getDimensionPixelSize(R.dimen.post_divider_height);

        // The typed array is recycled right after the drawable is taken, because it must not be
        // used after recycle.
        final TypedArray a = context.obtainStyledAttributes(ATTRS);
        mDivider = a.getDrawable(0);
        mDivider.setColorFilter(ResourcesCompat.getColor(context.getResources(), R.color.colorPrimary, null), PorterDuff.Mode.DST_ATOP);
        a.recycle();
        setOrientation(orientation);
    }

    /**
     * Any value other than 0 or 1 throws IllegalArgumentException during construction.
     */
    private void setOrientation(int orientation) {
        if (orientation != HORIZONTAL_LIST && orientation != VERTICAL_LIST) {
            throw new IllegalArgumentException("invalid orientation");
        }
        mOrientation = orientation;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (isDecorated(view, parent)) {
            if (mOrientation == VERTICAL_LIST) {
                // In vertical lists, if post_divider_height resolves to 8 px, each decorated item
                // gets 8 px above it and nothing on its other sides.
                outRect.set(0, mTopOffset, 0, 0);
            } else {
                // In horizontal lists the gap goes on the right and equals the divider drawable's
                // intrinsic width.
                outRect.set(0, 0, mDivider.getIntrinsicWidth(), 0);
            }
        } else {
            // Other holder types get the default offsets from the base class.
            super.getItemOffsets(outRect, view, parent, state);
        }
    }

    private boolean isDecorated(View view, RecyclerView parent) {
        // Only the holder's runtime type decides; a row type gains the spacing only by being
        // listed here.
        RecyclerView.ViewHolder viewHolder = parent.getChildViewHolder(view);
        return viewHolder instanceof PostViewHolder ||
                viewHolder instanceof AnnouncementViewHolder ||
                viewHolder instanceof PollsListRecyclerAdapter.ViewHolder ||
                viewHolder instanceof ScheduledPostListRecyclerAdapter.ViewHolder ||
                viewHolder instanceof FeaturedContentViewHolder ||
                viewHolder instanceof PollViewHolder ||
                viewHolder instanceof CommentViewHolder ||
                viewHolder instanceof EventViewHolder ||
                viewHolder instanceof TagResultAlbumViewHolder ||
                viewHolder instanceof TagResultAlbumContentViewHolder ||
                viewHolder instanceof StreamViewHolder ||
                viewHolder instanceof DirectoryViewHolder ||
                viewHolder instanceof ForumViewHolder ||
                viewHolder instanceof ForumDiscussionViewHolder ||
                viewHolder instanceof StoreItemViewHolder ||
                viewHolder instanceof GroupViewHolder;
    }
}
