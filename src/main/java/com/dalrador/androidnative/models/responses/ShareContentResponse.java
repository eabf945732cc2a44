/*
 * Response to sharing content, which carries the resulting Post in "data".
 */
package com.dalrador.androidnative.models.responses;

import com.dalrador.androidnative.models.content.Post;

public class ShareContentResponse {
    public Post data;
}
