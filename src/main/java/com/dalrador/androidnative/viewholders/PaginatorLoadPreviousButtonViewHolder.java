/*
 * Binds a list row whose item view is a LoadPreviousButtonView: setData casts the bound object to
 * LoadPreviousButtonModel and forwards it to the view, while a separate setter hands a listener
 * straight to the view, which keeps it instead of the holder.
 */
package com.dalrador.androidnative.viewholders;

import android.view.View;

import com.dalrador.androidnative.interfaces.PaginatorLoadPreviousButtonListener;
import com.dalrador.androidnative.models.LoadPreviousButtonModel;
import com.dalrador.androidnative.util.RavenUtils;
import com.dalrador.androidnative.views.LoadPreviousButtonView;

public class PaginatorLoadPreviousButtonViewHolder extends BaseViewHolder {

    private LoadPreviousButtonView mLoadPreviousButtonView;

    public PaginatorLoadPreviousButtonViewHolder(View itemView) {
        super(itemView);
        // The adapter must supply a LoadPreviousButtonView here; any other view fails this cast at
        // construction.
        mLoadPreviousButtonView = (LoadPreviousButtonView) itemView;
    }

    @Override
    public void setData(Object data) throws ClassCastException {
        try {
            mLoadPreviousButtonView.setData((LoadPreviousButtonModel) data);
        } catch (ClassCastException e) {
            // A wrong model type is reported through RavenUtils and swallowed, so the view is left
            // unbound rather than crashing.
            RavenUtils.reportError(e, null);
        }
    }

    public void setPaginatorLoadPreviousButtonListener(PaginatorLoadPreviousButtonListener listener) {
        mLoadPreviousButtonView.setPaginatorLoadPreviousButtonListener(listener);
    }
}
