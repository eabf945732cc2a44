/*
 * Builds a comment's option list by running permission checks and comment state in a fixed order:
 * delete, edit, view history, report, then remove mention. The list follows this check order, not
 * the enum's declaration order.
 */
package com.dalrador.androidnative.util.contentoptions;

import com.dalrador.androidnative.models.content.ContentComment;
import com.dalrador.androidnative.util.PermissionUtils;
import com.dalrador.androidnative.util.StringUtils;

import java.util.ArrayList;

public class ContentCommentContentOptionsUtils {

    private ContentCommentContentOptionsUtils() {
        throw new InstantiationError("Instances of this class are not allowed.");
    }

    /**
     * Get the content options appropriate to be used for the content objects' view.
     *
     * @param comment The content to get the options for.
     * @return A list of content options.
     */
    public static ArrayList<CommentContentOptions> getContentOptions(ContentComment comment) {
        ArrayList<CommentContentOptions> options = new ArrayList<>();

        if (PermissionUtils.canDeleteComment(comment, comment.group)) {
            options.add(CommentContentOptions.DELETE);
        }

        if (PermissionUtils.canEditComment(comment)) {
            options.add(CommentContentOptions.EDIT);
        }

        // View history depends only on the comment's edited flag, with no permission check.
        if (comment.isEdited) {
            options.add(CommentContentOptions.VIEW_HISTORY);
        }

        if (PermissionUtils.canFlagContent()) {
            options.add(CommentContentOptions.REPORT);
        }

        // Text is null-checked before its plain form is read; the mention check parses @[ID:NAME]
        // tags and compares each ID with the current membership ID.
        if (comment.text != null && StringUtils.isCurrentUserMentioned(comment.text.plain)) {
            options.add(CommentContentOptions.REMOVE_MENTION);
        }

        return options;
    }

    public enum CommentContentOptions {
        REPORT,
        DELETE,
        EDIT,
        VIEW_HISTORY,
        REMOVE_MENTION
    }
}
