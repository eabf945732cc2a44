/*
 * Binds a StoreItemView row to a StoreItem; setData casts the bound object and forwards it, and a
 * wrong type is reported through RavenUtils instead of being thrown despite the declared throws
 * clause.
 */
package com.dalrador.androidnative.viewholders;

import android.view.View;

import com.dalrador.androidnative.models.StoreItem;
import com.dalrador.androidnative.util.RavenUtils;
import com.dalrador.androidnative.views.StoreItemView;

public class StoreItemViewHolder extends BaseViewHolder {

    private StoreItemView mStoreItemView;

    public StoreItemViewHolder(View itemView) {
        super(itemView);
        mStoreItemView = (StoreItemView) itemView;
    }

    @Override
    public void setData(Object data) throws ClassCastException {
        try {
            mStoreItemView.setData((StoreItem) data);
        } catch (ClassCastException e) {
            RavenUtils.reportError(e, null);
        }
    }

}
