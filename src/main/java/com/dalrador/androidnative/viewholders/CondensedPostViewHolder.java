/*
 * Binds a CondensedPost to the CondensedPostView that is the entire row, through the base class's
 * untyped setData.
 */
package com.dalrador.androidnative.viewholders;

import android.view.View;

import com.dalrador.androidnative.models.content.CondensedPost;
import com.dalrador.androidnative.util.RavenUtils;
import com.dalrador.androidnative.views.CondensedPostView;

public class CondensedPostViewHolder extends BaseViewHolder {

    /* ===================================================================== */
    /* <!-- [ Member Variables ] --> */
    /* ===================================================================== */
    private CondensedPostView mCondensedPostView;


    /* ===================================================================== */
    /* <!-- [ Constructors ] --> */
    /* ===================================================================== */
    public CondensedPostViewHolder(View itemView) {
        // The base constructor logs a lifecycle message first. This cast then fails with an
        // uncaught ClassCastException if the layout root is some other view type.
        super(itemView);

        // Get Views from item layout and store them
        mCondensedPostView = (CondensedPostView) itemView;
    }


    /* ===================================================================== */
    /* <!-- [ Public Methods ] --> */
    /* ===================================================================== */

    @Override
    public void setData(Object data) throws ClassCastException {
        try {
            // Only a CondensedPost, or null, reaches the view. Any other object is passed to
            // RavenUtils.reportError with a null second argument, and binding is skipped for that
            // call.
            mCondensedPostView.setData((CondensedPost) data);
        } catch (ClassCastException e) {
            RavenUtils.reportError(e, null);
        }
    }

}
