/*
 * One click callback carrying the MediaAlbumContent item clicked in a gallery.
 */
package com.dalrador.androidnative.interfaces;

import com.dalrador.androidnative.classes.MediaAlbumContent;

public interface MediaGalleryItemClickListener {
    void onItemClicked(MediaAlbumContent content);
}
