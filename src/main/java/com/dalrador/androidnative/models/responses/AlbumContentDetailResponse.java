/*
 * Wraps one album content item read from the "current" key.
 */
package com.dalrador.androidnative.models.responses;

import com.dalrador.androidnative.models.content.AlbumContent;

public class AlbumContentDetailResponse {
    public AlbumContent current;
}
