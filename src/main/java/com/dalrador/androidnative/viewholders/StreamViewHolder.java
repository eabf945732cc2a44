/*
 * Binds a StreamView row to a Stream model, enabling the view's click handling once when the
 * holder is created rather than on each bind; a wrong model type is reported and swallowed.
 */
package com.dalrador.androidnative.viewholders;

import android.view.View;

import com.dalrador.androidnative.models.content.media.Stream;
import com.dalrador.androidnative.util.RavenUtils;
import com.dalrador.androidnative.views.media.StreamView;

public class StreamViewHolder extends BaseViewHolder {

    private StreamView mStreamView;

    public StreamViewHolder(View itemView) {
        super(itemView);
        mStreamView = (StreamView) itemView;
        mStreamView.enableClickListener();
    }

    @Override
    public void setData(Object data) throws ClassCastException {
        try {
            mStreamView.setData((Stream) data);
        } catch (ClassCastException e) {
            RavenUtils.reportError(e, null);
        }

    }

}
