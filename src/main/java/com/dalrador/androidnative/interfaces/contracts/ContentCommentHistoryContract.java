/*
 * Declares the contract for loading the comment history of a post or an album content item. The
 * presenter fetches the data through getData and exposes five endpoint getters, one for each
 * source: post, album content, group post, community album content and group album content. The
 * view supplies the ids, the optional Group and Album objects and the request parameters. It
 * receives either the response to render or the details of a failure.
 */
package com.dalrador.androidnative.interfaces.contracts;

import android.support.annotation.Nullable;

import com.dalrador.androidnative.models.Group;
import com.dalrador.androidnative.models.content.Album;
import com.dalrador.androidnative.models.responses.PostCommentHistoryResponse;

import java.util.Map;

public interface ContentCommentHistoryContract {
    interface PresenterInterface extends BasePresenterInterface {
        void getData();

        String getGetPostCommentHistoryEndpoint();

        String getGetAlbumContentCommentHistoryEndpoint();

        String getGetGroupPostCommentHistoryEndpoint();

        String getGetCommunityAlbumContentCommentHistoryEndpoint();

        String getGetGroupAlbumContentCommentHistoryEndpoint();

    }

    interface ViewInterface {
        void renderData(PostCommentHistoryResponse postCommentHistoryResponse);

        void onGetDataFailureComplete();

        /**
         * Carries a message, a numeric code, the endpoint that failed and a further error string;
         * onGetDataFailureComplete is a separate completion callback.
         */
        void onGetDataFailure(String errorMessage, int errorCode, String errorEndpoint, String errorString);

        /**
         * Group and Album may be null, while their int ids are primitives and cannot be, so the
         * ids stay usable without the objects.
         */
        @Nullable
        Group getGroup();

        int getGroupId();

        @Nullable
        Album getAlbum();

        int getAlbumId();

        int getAlbumContentId();

        String getGetPostCommentHistoryError();

        int getPostId();

        int getCommentId();

        Map<String, Object> getRequestParams();
    }
}
