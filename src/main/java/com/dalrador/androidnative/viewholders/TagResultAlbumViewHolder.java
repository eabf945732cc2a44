/*
 * Binds a TagResultAlbumView row to an Album model by casting the bound object and forwarding it.
 */
package com.dalrador.androidnative.viewholders;

import android.view.View;

import com.dalrador.androidnative.models.content.Album;
import com.dalrador.androidnative.util.RavenUtils;
import com.dalrador.androidnative.views.TagResultAlbumView;

public class TagResultAlbumViewHolder extends BaseViewHolder {

    private TagResultAlbumView mAlbumView;

    public TagResultAlbumViewHolder(View itemView) {
        super(itemView);
        mAlbumView = (TagResultAlbumView) itemView;
    }

    @Override
    public void setData(Object data) throws ClassCastException {
        try {
            mAlbumView.setData((Album) data);
        } catch (ClassCastException e) {
            // Non-Album items are reported with no extra context and skipped, leaving the view
            // unbound instead of crashing.
            RavenUtils.reportError(e, null);
        }
    }

}
