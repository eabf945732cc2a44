/*
 * Wraps a DirectoryRowView that shows one Membership, passing it the listener, member action,
 * completion flag and group it needs. Each setter is a plain pass-through; the holder keeps no
 * state of its own beyond the view reference.
 */
package com.dalrador.androidnative.viewholders;

import android.view.View;

import com.dalrador.androidnative.enums.MemberActions;
import com.dalrador.androidnative.interfaces.MembershipActionCompletedListener;
import com.dalrador.androidnative.models.Group;
import com.dalrador.androidnative.models.Membership;
import com.dalrador.androidnative.util.RavenUtils;
import com.dalrador.androidnative.views.DirectoryRowView;

public class DirectoryViewHolder  extends BaseViewHolder {

    /* ===================================================================== */
    /* <!-- [ Member Variables ] --> */
    /* ===================================================================== */
    private DirectoryRowView mDirectoryRowView;


    /* ===================================================================== */
    /* <!-- [ Constructors ] --> */
    /* ===================================================================== */
    public DirectoryViewHolder(View itemView) {
        // The base constructor logs first; the cast then requires the row layout's root to be a
        // DirectoryRowView.
        super(itemView);

        // Get Views from item layout and store them
        mDirectoryRowView = (DirectoryRowView) itemView;
    }


    /* ===================================================================== */
    /* <!-- [ Public Methods ] --> */
    /* ===================================================================== */

    @Override
    public void setData(Object data) throws ClassCastException {
        try {
            // A non-Membership item is reported through RavenUtils and leaves the row unbound for
            // this call. A null item passes the cast and reaches the view.
            mDirectoryRowView.setData((Membership) data);
        } catch (ClassCastException e) {
            RavenUtils.reportError(e, null);
        }
    }

    /**
     * The listener is stored by the view, not by this holder.
     */
    public void setActionCompletedListener(MembershipActionCompletedListener actionCompletedListener) {
        mDirectoryRowView.setActionCompletedListener(actionCompletedListener);
    }

    /**
     * Forwards the action value to the row without checking it.
     */
    public void setMemberAction(MemberActions memberAction) {
        mDirectoryRowView.setMemberAction(memberAction);
    }

    /**
     * Forwards the completion flag to the row as given.
     */
    public void setIsActionCompleted(boolean isActionCompleted) {
        mDirectoryRowView.setIsActionCompleted(isActionCompleted);
    }

    /**
     * Forwards the group to the row; null is passed on as it is.
     */
    public void setGroup(Group group) {
        mDirectoryRowView.setGroup(group);
    }

}
