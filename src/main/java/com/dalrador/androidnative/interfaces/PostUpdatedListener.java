/*
 * One callback receiving the Post after it was updated.
 */
package com.dalrador.androidnative.interfaces;

import com.dalrador.androidnative.models.content.Post;

public interface PostUpdatedListener {
    void onPostUpdated(Post updatedPost);
}
