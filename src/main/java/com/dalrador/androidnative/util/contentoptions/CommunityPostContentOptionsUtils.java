package com.dalrador.androidnative.util.contentoptions;

import com.dalrador.androidnative.models.content.Post;
import com.dalrador.androidnative.util.PermissionUtils;

import java.util.ArrayList;

public class CommunityPostContentOptionsUtils {

    private CommunityPostContentOptionsUtils() {
        throw new InstantiationError("Instances of this class are not allowed.");
    }

    /**
     * Get the content options appropriate to be used for the content objects' view.
     *
     * @param content The content to get the options for.
     * @return A list of content options.
     */
    public static ArrayList<CommunityPostContentOptions> getContentOptions(Post content) {
        // Edit and delete are checked on the post alone; report and share are never offered here.
        ArrayList<CommunityPostContentOptions> options = new ArrayList<>();

        // Edit comes before delete in the list.
        if (PermissionUtils.canEditPost(content)) {
            options.add(CommunityPostContentOptions.EDIT);
        }

        if (PermissionUtils.canDeletePost(content)) {
            options.add(CommunityPostContentOptions.DELETE);
        }

        return options;
    }

    public enum CommunityPostContentOptions {
        EDIT,
        DELETE
    }
}
