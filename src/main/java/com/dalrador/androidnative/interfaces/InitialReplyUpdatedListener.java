/*
 * One callback receiving the ForumDiscussion whose initial reply was updated.
 */
package com.dalrador.androidnative.interfaces;

import com.dalrador.androidnative.models.content.ForumDiscussion;

public interface InitialReplyUpdatedListener {
    void onInitialReplyUpdated(ForumDiscussion forumDiscussion);
}
