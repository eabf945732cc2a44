/*
 * Stream search result given as an unpaginated list in "data", which may be null.
 */
package com.dalrador.androidnative.models.responses;

import android.support.annotation.Nullable;

import com.dalrador.androidnative.models.content.media.Stream;

import java.util.List;

public class StreamSearchResponse {
    @Nullable
    public List<Stream> data;
}
