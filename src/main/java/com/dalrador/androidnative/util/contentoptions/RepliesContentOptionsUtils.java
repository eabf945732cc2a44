/*
 * Builds the menu actions for a discussion reply from three independent checks, in the order
 * DELETE, REPORT, REMOVE_MENTION. PermissionUtils answers the first two and StringUtils answers
 * the mention test.
 */
package com.dalrador.androidnative.util.contentoptions;

import com.dalrador.androidnative.models.content.DiscussionReply;
import com.dalrador.androidnative.util.PermissionUtils;
import com.dalrador.androidnative.util.StringUtils;

import java.util.ArrayList;

public class RepliesContentOptionsUtils {
    /* ===================================================================== */
    /* <!-- [ Interfaces ] --> */
    /* ===================================================================== */
    public enum RepliesContentOptions {
        DELETE,
        REPORT,
        REMOVE_MENTION
    }


    /* ===================================================================== */
    /* <!-- [ Constructors ] --> */
    /* ===================================================================== */
    /**
     * Private constructor. Use static methods instead.
     */
    private RepliesContentOptionsUtils() {
        // Reachable only by reflection; throwing keeps the class static-only.
        throw new InstantiationError("Instances of this class are not allowed.");
    }

    /**
     * reply.text is read directly, so reply must not be null. The returned list is new on each
     * call and may be empty, for example for a user who may neither delete nor flag and is not
     * mentioned.
     */
    public static ArrayList<RepliesContentOptions> getContentOptions(DiscussionReply reply) {
        ArrayList<RepliesContentOptions> postCommentContentOptions;

        postCommentContentOptions = new ArrayList<>();

        // Add options based on permission and affiliation of user
        if (PermissionUtils.canDeleteReply(reply)) {
            postCommentContentOptions.add(RepliesContentOptions.DELETE);
        }
        // REPORT depends only on the user's permission to flag content, not on anything stored in
        // the reply.
        if (PermissionUtils.canFlagContent()) {
            postCommentContentOptions.add(RepliesContentOptions.REPORT);
        }
        // The reply's text goes to the mention test as it is, not through a plain field as with
        // posts. The null check keeps null from reaching that test.
        if (reply.text != null && StringUtils.isCurrentUserMentioned(reply.text)) {
            postCommentContentOptions.add(RepliesContentOptions.REMOVE_MENTION);
        }

        return postCommentContentOptions;
    }
}
