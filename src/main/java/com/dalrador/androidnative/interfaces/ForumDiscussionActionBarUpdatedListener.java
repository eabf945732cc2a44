/*
 * One callback receiving the updated ForumDiscussion for the action bar.
 */
package com.dalrador.androidnative.interfaces;

import com.dalrador.androidnative.models.content.ForumDiscussion;

public interface ForumDiscussionActionBarUpdatedListener {
    void onUpdate(ForumDiscussion forumDiscussion);
}
