/*
 * Binds a ForumDiscussion to the ForumDiscussionView at the root of the row, and lets the adapter
 * set the avatar background colour separately.
 */
package com.dalrador.androidnative.viewholders;

import android.view.View;

import com.dalrador.androidnative.models.content.ForumDiscussion;
import com.dalrador.androidnative.util.RavenUtils;
import com.dalrador.androidnative.views.ForumDiscussionView;

public class ForumDiscussionViewHolder extends BaseViewHolder {

    /* ===================================================================== */
    /* <!-- [ Member Variables ] --> */
    /* ===================================================================== */
    private ForumDiscussionView mDiscussionView;


    /* ===================================================================== */
    /* <!-- [ Constructors ] --> */
    /* ===================================================================== */
    public ForumDiscussionViewHolder(View itemView) {
        // The base constructor runs first; the cast then fails, uncaught, if the layout root is
        // not a ForumDiscussionView.
        super(itemView);

        // Get Views from item layout and store them
        mDiscussionView = (ForumDiscussionView) itemView;
    }


    /* ===================================================================== */
    /* <!-- [ Public Methods ] --> */
    /* ===================================================================== */

    @Override
    public void setData(Object data) throws ClassCastException {
        try {
            // Anything other than a ForumDiscussion, or null, is reported through RavenUtils with
            // a null second argument, and the view is not updated.
            mDiscussionView.setData((ForumDiscussion) data);
        } catch (ClassCastException e) {
            RavenUtils.reportError(e, null);
        }
    }

    /**
     * The colour string is passed on unparsed; ForumDiscussionView decides how to read it.
     */
    public void setAvatarBackgroundColor(String color) {
        mDiscussionView.setAvatarBackgroundColor(color);
    }

}
