/*
 * RecyclerView holder whose item view is itself an AlbumContentListView. It forwards the bound
 * item, the album and the page number straight to that view. Binding goes through the base
 * setData(Object), which casts the item and reports a wrong type instead of throwing it.
 */
package com.dalrador.androidnative.viewholders;

import android.view.View;

import com.dalrador.androidnative.models.content.Album;
import com.dalrador.androidnative.models.content.AlbumContent;
import com.dalrador.androidnative.util.RavenUtils;
import com.dalrador.androidnative.views.AlbumContentListView;

public class AlbumContentViewHolder extends BaseViewHolder {

    /* ===================================================================== */
    /* <!-- [ Member Variables ] --> */
    /* ===================================================================== */
    private AlbumContentListView mAlbumContentListView;


    /* ===================================================================== */
    /* <!-- [ Constructors ] --> */
    /* ===================================================================== */
    public AlbumContentViewHolder(View itemView) {
        // The base constructor logs a lifecycle message first. The cast below then throws an
        // uncaught ClassCastException if the layout root is not an AlbumContentListView.
        super(itemView);

        // Get Views from item layout and store them
        mAlbumContentListView = (AlbumContentListView) itemView;
    }


    /* ===================================================================== */
    /* <!-- [ Public Methods ] --> */
    /* ===================================================================== */

    @Override
    public void setData(Object data) throws ClassCastException {
        // A null data value passes the cast and reaches the view as null. Any object that is not
        // an AlbumContent is passed to RavenUtils.reportError with a null second argument, and the
        // view is not called.
        try {
            mAlbumContentListView.setData((AlbumContent) data);
        } catch (ClassCastException e) {
            RavenUtils.reportError(e, null);
        }
    }

    public void setAlbum(Album album) {
        mAlbumContentListView.setAlbum(album);
    }

    public void setPage(int page) {
        mAlbumContentListView.setPage(page);
    }

}
