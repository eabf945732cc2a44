/*
 * Builds the list of actions offered for one post by testing the post's own fields and asking
 * PermissionUtils about the current user, one check after another. The list follows the order of
 * the checks, so a menu built from it shows VIEW_HISTORY, EDIT, SHARE, DELETE, HIDE, DEMOTE,
 * REPORT and REMOVE_MENTION in that order, skipping any check that fails.
 */
package com.dalrador.androidnative.util.contentoptions;

import com.dalrador.androidnative.Dalrador;
import com.dalrador.androidnative.models.content.Post;
import com.dalrador.androidnative.util.PermissionUtils;
import com.dalrador.androidnative.util.StringUtils;

import java.util.ArrayList;

public class PostContentOptionsUtils {

    /* ===================================================================== */
    /* <!-- [ Interfaces ] --> */
    /* ===================================================================== */
    public enum PostContentOptions {
        REPORT,
        DELETE,
        EDIT,
        HIDE,
        DEMOTE,
        SHARE,
        VIEW_HISTORY,
        REMOVE_MENTION
    }


    /* ===================================================================== */
    /* <!-- [ Constructors ] --> */
    /* ===================================================================== */
    /**
     * Private constructor. Use static methods instead.
     */
    private PostContentOptionsUtils() {
        // The constructor is private, so it can only be reached by reflection; throwing there as
        // well keeps the class usable only through its static method.
        throw new InstantiationError("Instances of this class are not allowed.");
    }

    /**
     * The post must not be null, because its fields are read with no check. A fresh list is built
     * on each call, and it is empty when no check passes.
     */
    public static ArrayList<PostContentOptions> getContentOptions(Post post) {
        ArrayList<PostContentOptions> postContentOptions;

        postContentOptions = new ArrayList<>();

        // Add options based on permission and affiliation of user
        if (post.isEdited) {
            postContentOptions.add(PostContentOptions.VIEW_HISTORY);
        }
        if (PermissionUtils.canEditPost(post)) {
            postContentOptions.add(PostContentOptions.EDIT);
        }
        // SHARE here and REPORT below both need a non-null author, so a post with no author never
        // offers either option, whatever the permissions say.
        if (post.author != null) {
            if (PermissionUtils.canShareContent(post.group, false, null, false)) {
                postContentOptions.add(PostContentOptions.SHARE);
            }
        }
        if (PermissionUtils.canDeletePost(post)) {
            postContentOptions.add(PostContentOptions.DELETE);
        }
        // DEMOTE is tested only inside this branch, so it can appear only next to HIDE. That needs
        // featured content on the post and a user who is not anonymous.
        if (post.featuredContent != null && !Dalrador.isUserAnonymous()) {
            postContentOptions.add(PostContentOptions.HIDE);
            if (PermissionUtils.canDemoteFeaturedContent()) {
                postContentOptions.add(PostContentOptions.DEMOTE);
            }
        }
        if (post.author != null) {
            if (PermissionUtils.canFlagContent()) {
                postContentOptions.add(PostContentOptions.REPORT);
            }
        }
        // post.text is null-checked first because the mention test reads its plain field.
        if (post.text != null && StringUtils.isCurrentUserMentioned(post.text.plain)) {
            postContentOptions.add(PostContentOptions.REMOVE_MENTION);
        }

        return postContentOptions;
    }
}
