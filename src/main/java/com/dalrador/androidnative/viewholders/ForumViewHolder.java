/*
 * Binds a Forum to the ForumView that forms the row, and can switch on that view's detail click
 * handling.
 */
package com.dalrador.androidnative.viewholders;

import android.view.View;

import com.dalrador.androidnative.models.content.Forum;
import com.dalrador.androidnative.util.RavenUtils;
import com.dalrador.androidnative.views.ForumView;

public class ForumViewHolder extends BaseViewHolder {

    /* ===================================================================== */
    /* <!-- [ Member Variables ] --> */
    /* ===================================================================== */
    private ForumView mForumView;


    /* ===================================================================== */
    /* <!-- [ Constructors ] --> */
    /* ===================================================================== */
    public ForumViewHolder(View itemView) {
        // Requires the row layout's root to be a ForumView; the cast throws otherwise.
        super(itemView);

        // Get Views from item layout and store them
        mForumView = (ForumView) itemView;
    }


    /* ===================================================================== */
    /* <!-- [ Public Methods ] --> */
    /* ===================================================================== */

    @Override
    public void setData(Object data) throws ClassCastException {
        try {
            // A failed cast is reported and swallowed, so the view is not called for that item.
            // Null passes the cast and reaches the view.
            mForumView.setData((Forum) data);
        } catch (ClassCastException e) {
            RavenUtils.reportError(e, null);
        }
    }

    /**
     * Pure pass-through; the holder adds nothing and can call this before or after binding data.
     */
    public void enableDetailClickListener() {
        mForumView.enableDetailClickListener();
    }

}
