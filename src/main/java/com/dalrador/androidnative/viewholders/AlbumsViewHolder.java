/*
 * Holds an AlbumView that is the whole item view and passes an Album to it.
 */
package com.dalrador.androidnative.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dalrador.androidnative.models.content.Album;
import com.dalrador.androidnative.views.AlbumView;

public class AlbumsViewHolder extends RecyclerView.ViewHolder {

    /* ===================================================================== */
    /* <!-- [ Member Variables ] --> */
    /* ===================================================================== */
    private AlbumView mAlbumView;


    /* ===================================================================== */
    /* <!-- [ Constructors ] --> */
    /* ===================================================================== */
    public AlbumsViewHolder(View itemView) {
        // Extends RecyclerView.ViewHolder directly, not BaseViewHolder, so there is no lifecycle
        // log and no setData(Object) contract. The item view must be an AlbumView, or the cast
        // below throws.
        super(itemView);

        // Get Views from item layout and store them
        mAlbumView = (AlbumView) itemView;
    }


    /* ===================================================================== */
    /* <!-- [ Public Methods ] --> */
    /* ===================================================================== */
    public void setData(Album album) {
        // Takes an Album directly, so a wrong type is caught at compile time and no cast or error
        // reporting is needed.
        mAlbumView.setData(album);
    }

}
