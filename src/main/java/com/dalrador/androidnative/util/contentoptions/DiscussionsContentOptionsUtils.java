/*
 * Builds a forum discussion's option list from permission checks and the discussion's state, in
 * the order follow, edit, close, delete, report, remove mention. This order, not the enum's,
 * decides the list order.
 */
package com.dalrador.androidnative.util.contentoptions;

import com.dalrador.androidnative.models.content.ForumDiscussion;
import com.dalrador.androidnative.util.PermissionUtils;
import com.dalrador.androidnative.util.StringUtils;

import java.util.ArrayList;

public class DiscussionsContentOptionsUtils {

    private DiscussionsContentOptionsUtils() {
        throw new InstantiationError("Instances of this class are not allowed.");
    }

    /**
     * Get the content options appropriate to be used for the content objects' view.
     *
     * @param discussion The content to get the options for.
     * @return A list of content options.
     */
    public static ArrayList<DiscussionsContentOptions> getContentOptions(ForumDiscussion discussion) {
        ArrayList<DiscussionsContentOptions> options = new ArrayList<>();

        // The follow check takes no discussion argument, so its result does not depend on which
        // discussion is passed.
        if (PermissionUtils.canFollowForumDiscussion()) {
            options.add(DiscussionsContentOptions.FOLLOW);
        }

        // A closed discussion gets neither edit nor close whatever the permissions say; delete,
        // follow and report are unaffected by the closed flag.
        if (!discussion.isClosed && PermissionUtils.canEditDiscussion(discussion)) {
            options.add(DiscussionsContentOptions.EDIT);
        }

        if (!discussion.isClosed && PermissionUtils.canCloseDiscussion(discussion)) {
            options.add(DiscussionsContentOptions.CLOSE);
        }

        if (PermissionUtils.canDeleteDiscussion(discussion)) {
            options.add(DiscussionsContentOptions.DELETE);
        }

        if (PermissionUtils.canFlagContent()) {
            options.add(DiscussionsContentOptions.REPORT);
        }

        // Each link from replies to initialReply to text is null-checked before the mention scan,
        // and only the initial reply's text is scanned.
        if (discussion.replies != null && discussion.replies.initialReply != null && discussion.replies.initialReply.text != null && StringUtils.isCurrentUserMentioned(discussion.replies.initialReply.text)) {
            options.add(DiscussionsContentOptions.REMOVE_MENTION);
        }

        return options;
    }

    public enum DiscussionsContentOptions {
        EDIT,
        REPORT,
        DELETE,
        FOLLOW,
        CLOSE,
        REMOVE_MENTION
    }
}
