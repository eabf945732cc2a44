/*
 * Loads the comment history of one comment on either a post or an album item, building the URL
 * from ids the view supplies. getEndpoint chooses among five endpoint builders. getData sends a
 * GET with the view's request params, then hands the parsed PostCommentHistoryResponse or the
 * failure details back to the view. The view is the only state; it is cast to Context for the
 * request and cleared by onDestroy.
 */
package com.dalrador.androidnative.presenters;

import android.content.Context;

import com.dalrador.androidnative.Dalrador;
import com.dalrador.androidnative.classes.Endpoints;
import com.dalrador.androidnative.interfaces.contracts.ContentCommentHistoryContract;
import com.dalrador.androidnative.models.responses.PostCommentHistoryResponse;
import com.dalrador.androidnative.request.CustomHttpResponseHandler;
import com.dalrador.androidnative.request.Request;

import java.util.Map;

import okhttp3.Headers;

// handles comment history for albums and posts.
public class ContentCommentHistoryPresenter implements ContentCommentHistoryContract.PresenterInterface {
    private ContentCommentHistoryContract.ViewInterface mView;

    public ContentCommentHistoryPresenter(ContentCommentHistoryContract.ViewInterface view) {
        mView = view;
    }

    @Override
    public void onDestroy() {
        mView = null;
    }

    @Override
    public void getData() {
        Map<String, Object> requestParams = mView.getRequestParams();
        // The endpoint is fixed before the request and kept final, so the failure callback reports
        // the same endpoint that was requested.
        final String endpoint = getEndpoint();

        Request.get(
                (Context) mView,
                endpoint,
                requestParams,
               new CustomHttpResponseHandler() {
                   @Override
                   public void onSuccess(int statusCode, Headers headers, String response) {
                       PostCommentHistoryResponse data = Dalrador.mGson.fromJson(response, PostCommentHistoryResponse.class);
                       mView.renderData(data);
                   }

                   @Override
                   public void onFailure(int statusCode, Headers headers, String errorResponse) {
                       mView.onGetDataFailure(endpoint, statusCode, errorResponse, mView.getGetPostCommentHistoryError());
                   }

                   @Override
                   protected void onFailureCompletion() {
                       mView.onGetDataFailureComplete();
                   }
               }

        );
    }

    /**
     * A post id other than -1 takes priority over an album id, and within each branch a non-null
     * group picks the group variant. For albums, an album whose author is null picks the community
     * endpoint, while a null album falls to the plain album endpoint. For example, post id -1,
     * album id 12, no group and an album with no author give the community album endpoint. When
     * both ids are -1, no endpoint is built and an empty string is returned.
     */
    String getEndpoint() {
        if (mView.getPostId() != -1) { // handle post comment history
            if (mView.getGroup() != null) { // handle group post comment history
                return getGetGroupPostCommentHistoryEndpoint();
            }

            return getGetPostCommentHistoryEndpoint();

        } else if (mView.getAlbumId() != -1) {
            if (mView.getGroup() != null) { // handle group album content comment history
                return getGetGroupAlbumContentCommentHistoryEndpoint();

            } else if (mView.getAlbum() != null && mView.getAlbum().author == null) {
                return getGetCommunityAlbumContentCommentHistoryEndpoint();
            }

            return getGetAlbumContentCommentHistoryEndpoint();
        }

        return "";
    }


    @Override
    public String getGetPostCommentHistoryEndpoint() {
        return Endpoints.getPostCommentHistory(mView.getPostId(), mView.getCommentId());
    }

    @Override
    public String getGetGroupPostCommentHistoryEndpoint() {
        return Endpoints.getGroupPostCommentHistory(mView.getGroupId(), mView.getPostId(), mView.getCommentId());
    }

    @Override
    public String getGetGroupAlbumContentCommentHistoryEndpoint() {
        return Endpoints.getGroupAlbumContentCommentHistory(mView.getGroupId(), mView.getAlbumId(), mView.getAlbumContentId(), mView.getCommentId());
    }

    @Override
    public String getGetAlbumContentCommentHistoryEndpoint() {
        return Endpoints.getAlbumContentCommentHistory(mView.getAlbumId(), mView.getAlbumContentId(), mView.getCommentId());
    }

    @Override
    public String getGetCommunityAlbumContentCommentHistoryEndpoint() {
        return Endpoints.getCommunityAlbumContentCommentHistory(mView.getAlbumId(), mView.getAlbumContentId(), mView.getCommentId());
    }
}
