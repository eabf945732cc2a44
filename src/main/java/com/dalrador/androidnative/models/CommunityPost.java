/*
 * A Post subtype that adds nothing; its constructor only calls Post's.
 */
package com.dalrador.androidnative.models;

import com.dalrador.androidnative.models.content.Post;

public class CommunityPost extends Post {


    /**
     * Basic constructor
     */
    public CommunityPost() {
        super();
    }
}
