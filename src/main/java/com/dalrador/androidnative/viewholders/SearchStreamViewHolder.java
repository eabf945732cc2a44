/*
 * Binds a SearchStreamView row to either a Stream or a StreamMarker, choosing the setData overload
 * by the runtime type of the bound object.
 */
package com.dalrador.androidnative.viewholders;

import android.view.View;

import com.dalrador.androidnative.models.StreamMarker;
import com.dalrador.androidnative.models.content.media.Stream;
import com.dalrador.androidnative.util.RavenUtils;
import com.dalrador.androidnative.views.SearchStreamView;

public class SearchStreamViewHolder extends BaseViewHolder {

    private SearchStreamView mSearchStreamView;

    public SearchStreamViewHolder(View itemView) {
        super(itemView);
        mSearchStreamView = (SearchStreamView) itemView;
    }


    @Override
    public void setData(Object data) throws ClassCastException {
        try {
            if (data instanceof Stream){
                mSearchStreamView.setData((Stream)data);
            } else {
                mSearchStreamView.setData((StreamMarker)data);
            }
        } catch (ClassCastException e) {
            RavenUtils.reportError(e, null);
        }
    }
}
