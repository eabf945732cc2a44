/*
 * Binds a WhatYouMissedView row to a whole array of posts rather than a single item.
 */
package com.dalrador.androidnative.viewholders;

import android.view.View;

import com.dalrador.androidnative.models.content.Post;
import com.dalrador.androidnative.util.RavenUtils;
import com.dalrador.androidnative.views.WhatYouMissedView;

public class WhatYouMissedViewHolder extends BaseViewHolder {

    private WhatYouMissedView mView;

    public WhatYouMissedViewHolder(View itemView) {
        super(itemView);
        mView = (WhatYouMissedView) itemView;
    }

    @Override
    public void setData(Object data) throws ClassCastException {
        try {
            // The bound object must be a Post[]; a List or a single Post fails this cast and is
            // reported rather than shown.
            mView.setData((Post[]) data);
        } catch (ClassCastException e) {
            RavenUtils.reportError(e, null);
        }
    }
}
