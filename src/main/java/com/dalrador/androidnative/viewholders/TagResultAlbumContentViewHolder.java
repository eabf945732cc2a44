/*
 * Binds a TagResultAlbumContentView row to an AlbumContent model by casting the bound object and
 * forwarding it.
 */
package com.dalrador.androidnative.viewholders;

import android.view.View;

import com.dalrador.androidnative.models.content.AlbumContent;
import com.dalrador.androidnative.util.RavenUtils;
import com.dalrador.androidnative.views.TagResultAlbumContentView;

public class TagResultAlbumContentViewHolder extends BaseViewHolder {

    private TagResultAlbumContentView mAlbumContentView;

    public TagResultAlbumContentViewHolder(View itemView) {
        super(itemView);
        mAlbumContentView = (TagResultAlbumContentView) itemView;
    }

    @Override
    public void setData(Object data) throws ClassCastException {
        try {
            mAlbumContentView.setData((AlbumContent) data);
        } catch (ClassCastException e) {
            // Non-AlbumContent items are reported through RavenUtils with no extra context and
            // skipped, so one bad list entry does not crash the adapter.
            RavenUtils.reportError(e, null);
        }
    }

}
