/*
 * Fetches the likes list from one endpoint fixed at construction and hands the parsed
 * LikeListResponse, or the failure details, to the view. Callers supply request params on each
 * getData call, so the params can differ between calls while the endpoint stays the same. Every
 * callback checks mView first, since onDestroy clears it and a response may arrive later.
 */
package com.dalrador.androidnative.presenters;

import android.content.Context;

import com.dalrador.androidnative.Dalrador;
import com.dalrador.androidnative.interfaces.contracts.LikeListContract;
import com.dalrador.androidnative.models.responses.LikeListResponse;
import com.dalrador.androidnative.request.CustomHttpResponseHandler;
import com.dalrador.androidnative.request.Request;
import com.dalrador.androidnative.util.DLog;

import java.util.Map;

import okhttp3.Headers;

public class LikeListPresenter implements LikeListContract.PresenterInterface {
    public static final String TAG = "LikeListPresenter";
    private LikeListContract.ViewInterface mView;
    /**
     * Final, so one presenter serves one endpoint for its whole life.
     */
    private final String mEndpoint;

    public LikeListPresenter(LikeListContract.ViewInterface view, String endpoint) {
        mView = view;
        mEndpoint = endpoint;
    }

    @Override
    public void onDestroy() {
        mView = null;
    }

    @Override
    public void getData(Map<String, Object> requestParams) {
        DLog.d("Loading likes via: " + mEndpoint);
        // mView is cast to Context, so the view must be a Context. getData itself does not check
        // for null and must be called before onDestroy.
        Request.get(
                (Context) mView,
                mEndpoint,
                requestParams,
                new CustomHttpResponseHandler() {
                    @Override
                    protected void onSuccess(int statusCode, Headers headers, String response) {
                        if (mView != null) {
                            mView.renderData(Dalrador.mGson.fromJson(response, LikeListResponse.class));
                        }
                    }

                    @Override
                    protected void onFailure(int statusCode, Headers headers, String errorResponse) {
                        if (mView != null) {
                            mView.onFailure(mEndpoint, statusCode, errorResponse);
                        }
                    }

                    @Override
                    protected void onFailureCompletion() {
                        if (mView != null) {
                            mView.onFailureCompletion();
                        }
                    }
                }
        );
    }
}
