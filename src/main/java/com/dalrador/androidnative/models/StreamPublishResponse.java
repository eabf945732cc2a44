package com.dalrador.androidnative.models;

import com.dalrador.androidnative.models.content.media.Stream;

/**
 * Response model for publishing a stream.
 */
public class StreamPublishResponse {

    /**
     * The published stream under the "data" key.
     */
    public Stream data;

}
