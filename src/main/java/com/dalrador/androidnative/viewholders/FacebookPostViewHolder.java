/*
 * Binds a FacebookPost to the FacebookPostView that fills the row. Its two constructors differ
 * only in whether the view's click listener is switched on.
 */
package com.dalrador.androidnative.viewholders;

import android.view.View;

import com.dalrador.androidnative.models.content.facebook.FacebookPost;
import com.dalrador.androidnative.util.RavenUtils;
import com.dalrador.androidnative.views.FacebookPostView;

public class FacebookPostViewHolder  extends BaseViewHolder {

    /* ===================================================================== */
    /* <!-- [ Member Variables ] --> */
    /* ===================================================================== */
    private FacebookPostView mFacebookPostView;


    /* ===================================================================== */
    /* <!-- [ Constructors ] --> */
    /* ===================================================================== */
    public FacebookPostViewHolder(View itemView) {
        // The one-argument form always enables the click listener after the cast.
        super(itemView);

        // Get Views from item layout and store them
        mFacebookPostView = (FacebookPostView) itemView;

        // Enable click event
        mFacebookPostView.enableClickListener();
    }

    /**
     * Passing false here behaves exactly like the one-argument constructor. Passing true skips
     * enableClickListener, so the view's click listener is never switched on by this holder.
     */
    public FacebookPostViewHolder(View itemView, boolean isClickEventDisabled) {
        super(itemView);

        // Get Views from item layout and store them
        mFacebookPostView = (FacebookPostView) itemView;

        // Enable click event
        if (!isClickEventDisabled) {
            // Runs only when clicks have not been disabled.
            mFacebookPostView.enableClickListener();
        }
    }


    /* ===================================================================== */
    /* <!-- [ Public Methods ] --> */
    /* ===================================================================== */

    @Override
    public void setData(Object data) throws ClassCastException {
        try {
            // A value that is not a FacebookPost goes to RavenUtils.reportError with a null second
            // argument, and the view keeps whatever it last displayed. Null is handed on to the
            // view.
            mFacebookPostView.setData((FacebookPost) data);
        } catch (ClassCastException e) {
            RavenUtils.reportError(e, null);
        }
    }

}
