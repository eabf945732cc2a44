/*
 * Binds a Post to the CommunityPostView at the root of the row. The view field is public, so an
 * adapter can reach the view directly as well as through setData.
 */
package com.dalrador.androidnative.viewholders;

import android.view.View;

import com.dalrador.androidnative.models.content.Post;
import com.dalrador.androidnative.util.RavenUtils;
import com.dalrador.androidnative.views.CommunityPostView;

public class CommunityPostViewHolder extends BaseViewHolder {

    /* ===================================================================== */
    /* <!-- [ Member Variables ] --> */
    /* ===================================================================== */
    public CommunityPostView mCommunityPostView;


    /* ===================================================================== */
    /* <!-- [ Constructors ] --> */
    /* ===================================================================== */
    public CommunityPostViewHolder(View itemView) {
        // The cast needs the row's root to be a CommunityPostView; a failure here is not caught.
        super(itemView);

        // Get Views from item layout and store them
        mCommunityPostView = (CommunityPostView) itemView;
    }


    /* ===================================================================== */
    /* <!-- [ Public Methods ] --> */
    /* ===================================================================== */

    @Override
    public void setData(Object data) throws ClassCastException {
        try {
            // A wrong item type is caught and reported with a null second argument, and the view's
            // setData is then skipped. Null passes the cast and reaches the view as null.
            mCommunityPostView.setData((Post) data);
        } catch (ClassCastException e) {
            RavenUtils.reportError(e, null);
        }
    }

}
