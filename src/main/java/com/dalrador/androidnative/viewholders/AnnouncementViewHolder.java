/*
 * Binds an Announcement to the AnnouncementView that forms the entire row, using the base class's
 * untyped setData, which casts the item and reports a wrong type.
 */
package com.dalrador.androidnative.viewholders;

import android.view.View;

import com.dalrador.androidnative.models.content.Announcement;
import com.dalrador.androidnative.util.RavenUtils;
import com.dalrador.androidnative.views.AnnouncementView;

public class AnnouncementViewHolder extends BaseViewHolder {

    /* ===================================================================== */
    /* <!-- [ Member Variables ] --> */
    /* ===================================================================== */
    private AnnouncementView mAnnouncementView;


    /* ===================================================================== */
    /* <!-- [ Constructors ] --> */
    /* ===================================================================== */
    public AnnouncementViewHolder(View itemView) {
        // After the base constructor logs, itemView is cast; a layout whose root is not an
        // AnnouncementView fails here with an uncaught ClassCastException.
        super(itemView);

        // Get Views from item layout and store them
        mAnnouncementView = (AnnouncementView) itemView;
    }


    /* ===================================================================== */
    /* <!-- [ Public Methods ] --> */
    /* ===================================================================== */

    @Override
    public void setData(Object data) throws ClassCastException {
        try {
            // The catch covers a failed cast, so callers never see the ClassCastException named in
            // the signature from this line. Null still passes the cast and reaches the view
            // unchanged.
            mAnnouncementView.setData((Announcement) data);
        } catch (ClassCastException e) {
            RavenUtils.reportError(e, null);
        }
    }

}
