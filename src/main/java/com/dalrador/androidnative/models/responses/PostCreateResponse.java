/*
 * Wraps the post returned after one is created.
 */
package com.dalrador.androidnative.models.responses;

import com.dalrador.androidnative.models.content.Post;

public class PostCreateResponse {
    public Post data;
}
