/*
 * Binds a LoadNextButtonModel to the LoadNextButtonView that makes up the row, and hands that view
 * the listener that receives its button events.
 */
package com.dalrador.androidnative.viewholders;

import android.view.View;

import com.dalrador.androidnative.interfaces.PaginatorLoadNextButtonListener;
import com.dalrador.androidnative.models.LoadNextButtonModel;
import com.dalrador.androidnative.util.RavenUtils;
import com.dalrador.androidnative.views.LoadNextButtonView;

public class PaginatorLoadNextButtonViewHolder extends BaseViewHolder {

    /* ===================================================================== */
    /* <!-- [ Member Variables ] --> */
    /* ===================================================================== */
    private LoadNextButtonView mLoadNextButtonView;


    /* ===================================================================== */
    /* <!-- [ Constructors ] --> */
    /* ===================================================================== */
    public PaginatorLoadNextButtonViewHolder(View itemView) {
        // Requires the row layout's root to be a LoadNextButtonView; a wrong root throws
        // ClassCastException here.
        super(itemView);

        // Get Views from item layout and store them
        mLoadNextButtonView = (LoadNextButtonView) itemView;
    }


    /* ===================================================================== */
    /* <!-- [ Public Methods ] --> */
    /* ===================================================================== */

    @Override
    public void setData(Object data) throws ClassCastException {
        try {
            // Any item that is not a LoadNextButtonModel is reported rather than thrown, and the
            // button view is not updated. Null passes the cast and reaches the view.
            mLoadNextButtonView.setData((LoadNextButtonModel) data);
        } catch (ClassCastException e) {
            RavenUtils.reportError(e, null);
        }
    }

    /**
     * The listener is stored on the view, not on this holder.
     */
    public void setPaginatorLoadNextButtonListener(PaginatorLoadNextButtonListener paginatorLoadNextButtonListener) {
        mLoadNextButtonView.setPaginatorLoadNextButtonListener(paginatorLoadNextButtonListener);
    }

}
