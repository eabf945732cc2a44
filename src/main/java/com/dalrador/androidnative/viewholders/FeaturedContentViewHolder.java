/*
 * Binds an array of FeaturedContent to the FeaturedContentView that is the whole row, so a single
 * row shows several featured items.
 */
package com.dalrador.androidnative.viewholders;

import android.view.View;

import com.dalrador.androidnative.interfaces.FeaturedContent;
import com.dalrador.androidnative.util.RavenUtils;
import com.dalrador.androidnative.views.FeaturedContentView;

public class FeaturedContentViewHolder extends BaseViewHolder {

    /* ===================================================================== */
    /* <!-- [ Member Variables ] --> */
    /* ===================================================================== */
    private FeaturedContentView mView;


    /* ===================================================================== */
    /* <!-- [ Constructors ] --> */
    /* ===================================================================== */
    public FeaturedContentViewHolder(View itemView) {
        // The base constructor logs first; the cast then requires the layout root to be a
        // FeaturedContentView.
        super(itemView);

        // Get Views from item layout and store them
        mView = (FeaturedContentView) itemView;
    }


    /* ===================================================================== */
    /* <!-- [ Public Methods ] --> */
    /* ===================================================================== */

    @Override
    public void setData(Object data) throws ClassCastException {
        try {
            // The cast is to an array type, so data must be a FeaturedContent[]. A List or a
            // single FeaturedContent fails the cast and is reported instead of bound.
            mView.setData((FeaturedContent[]) data);
        } catch (ClassCastException e) {
            RavenUtils.reportError(e, null);
        }
    }

}
