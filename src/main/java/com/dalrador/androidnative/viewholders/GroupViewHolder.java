/*
 * Binds a Group to the GroupView that makes up the whole row, through the base class's untyped
 * setData.
 */
package com.dalrador.androidnative.viewholders;

import android.view.View;

import com.dalrador.androidnative.models.Group;
import com.dalrador.androidnative.util.RavenUtils;
import com.dalrador.androidnative.views.GroupView;

public class GroupViewHolder extends BaseViewHolder {

    /* ===================================================================== */
    /* <!-- [ Member Variables ] --> */
    /* ===================================================================== */
    private GroupView mGroupView;


    /* ===================================================================== */
    /* <!-- [ Constructors ] --> */
    /* ===================================================================== */
    public GroupViewHolder(View itemView) {
        // After the base constructor logs, the item view is cast; a layout whose root is not a
        // GroupView fails here with an uncaught exception.
        super(itemView);

        // Get Views from item layout and store them
        mGroupView = (GroupView) itemView;
    }


    /* ===================================================================== */
    /* <!-- [ Public Methods ] --> */
    /* ===================================================================== */

    @Override
    public void setData(Object data) throws ClassCastException {
        try {
            // A non-Group item is caught and reported with a null second argument, and binding is
            // skipped. Null passes the cast and reaches the view.
            mGroupView.setData((Group) data);
        } catch (ClassCastException e) {
            RavenUtils.reportError(e, null);
        }
    }

}
