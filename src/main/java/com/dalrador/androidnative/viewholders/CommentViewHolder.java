/*
 * Holds the ContentCommentView that fills the row and relays the comment, its parent and the
 * display mode to it. The parent is either a Post, or an Album together with one of its items,
 * depending on which setParentData overload the caller uses.
 */
package com.dalrador.androidnative.viewholders;

import android.view.View;

import com.dalrador.androidnative.enums.DisplayModes;
import com.dalrador.androidnative.models.content.Album;
import com.dalrador.androidnative.models.content.AlbumContent;
import com.dalrador.androidnative.models.content.ContentComment;
import com.dalrador.androidnative.models.content.Post;
import com.dalrador.androidnative.util.RavenUtils;
import com.dalrador.androidnative.views.ContentCommentView;

public class CommentViewHolder extends BaseViewHolder {

    /* ===================================================================== */
    /* <!-- [ Member Variables ] --> */
    /* ===================================================================== */
    private ContentCommentView mCommentView;


    /* ===================================================================== */
    /* <!-- [ Constructors ] --> */
    /* ===================================================================== */
    public CommentViewHolder(View itemView) {
        // The base constructor runs and logs first; the cast then requires the layout root to be a
        // ContentCommentView.
        super(itemView);

        // Get Views from item layout and store them
        mCommentView = (ContentCommentView) itemView;
    }


    /* ===================================================================== */
    /* <!-- [ Public Methods ] --> */
    /* ===================================================================== */

    @Override
    public void setData(Object data) throws ClassCastException {
        try {
            // An object that is not a ContentComment is sent to RavenUtils.reportError and the
            // view is left untouched; null passes the cast and reaches the view.
            mCommentView.setData((ContentComment) data);
        } catch (ClassCastException e) {
            RavenUtils.reportError(e, null);
        }
    }

    /**
     * Use this overload when the comment belongs to a post.
     */
    public void setParentData(Post post) {
        mCommentView.setParentData(post);
    }

    /**
     * Use this overload when the comment belongs to an item in an album; both the album and that
     * item are passed through together.
     */
    public void setParentData(Album album, AlbumContent albumContent) {
        mCommentView.setParentData(album, albumContent);
    }

    /**
     * The mode is forwarded unchanged; how it alters the display is decided by ContentCommentView.
     */
    public void setMode(DisplayModes mode) {
        mCommentView.setMode(mode);
    }

}
