/*
 * Declares the contract for a likes list: the presenter fetches with caller-supplied parameters,
 * and the view renders the response or receives the failure details followed by a completion call.
 */
package com.dalrador.androidnative.interfaces.contracts;

import com.dalrador.androidnative.models.responses.LikeListResponse;

import java.util.Map;

public interface LikeListContract {
    interface PresenterInterface extends BasePresenterInterface {
        /**
         * Parameters arrive as a String-to-Object map built by the caller.
         */
        void getData(Map<String, Object> requestParams);
    }

    interface ViewInterface {
        void renderData(LikeListResponse likeListResponse);

        void onFailure(String errorMessage, int errorCode, String errorEndpoint);

        void onFailureCompletion();
    }
}
