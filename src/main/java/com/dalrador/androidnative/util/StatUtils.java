package com.dalrador.androidnative.util;

import android.content.Context;
import android.support.annotation.Nullable;

import com.dalrador.androidnative.classes.Endpoints;
import com.dalrador.androidnative.enums.StatActionTypes;
import com.dalrador.androidnative.enums.StatContentTypes;
import com.dalrador.androidnative.models.Group;
import com.dalrador.androidnative.request.CustomHttpResponseHandler;
import com.dalrador.androidnative.request.Request;

import java.util.HashMap;

import okhttp3.Headers;

/**
 * Static helpers that post stat events to the server; each request's outcome is only ever
 * reported, never returned to the caller.
 */
public class StatUtils {

    /**
     * Throwing here stops reflection from creating an instance, not just normal construction.
     */
    private StatUtils() {
        throw new InstantiationError("Instances of this class are not allowed.");
    }

    /**
     * Track a stats for an ID.
     *
     * @param context     The calling context.
     * @param contentType The type of content that is in the origin.
     * @param actionType  The type of action that occurred.
     * @param id          The ID of the origin object.
     * @param group       Optional group to track the stats in the context of too.
     */
    public static void trackStat(Context context,
                                 final StatContentTypes contentType,
                                 StatActionTypes actionType,
                                 int id,
                                 @Nullable Group group) {
        // A null group becomes the -1 sentinel, which the other overload reads as "no group".
        if (group != null) {
            trackStat(context, contentType, actionType, id, group.id);
        } else {
            trackStat(context, contentType, actionType, id, -1);
        }
    }

    /**
     * Track a stats for an ID.
     *
     * @param context     The calling context.
     * @param contentType The type of content that is in the origin.
     * @param actionType  The type of action that occurred.
     * @param id          The ID of the origin object.
     * @param groupId   Optional group ID to track the stats in the context of too.
     */
    public static void trackStat(Context context,
                                 final StatContentTypes contentType,
                                 StatActionTypes actionType,
                                 int id,
                                 int groupId) {
        // -1 is reserved to mean "no group", so a real group ID of -1 would be sent to the plain
        // stat endpoint.
        String url;

        if (groupId != -1) {
            url = Endpoints.trackGroupStat(contentType.toString(), id, groupId);
        } else {
            url = Endpoints.trackStat(contentType.toString(), id);
        }

        // Only the action goes in the body; content type, ID and group travel in the URL.
        HashMap<String, Object> params = new HashMap<>();
        params.put("action", actionType.toString());

        // Fire and forget: success does nothing and failure only reports the error, so the UI
        // never waits on or reacts to tracking.
        Request.post(context, url, params, new CustomHttpResponseHandler() {
            @Override
            protected void onSuccess(int statusCode, Headers headers, String response) {
            }

            @Override
            protected void onFailure(int statusCode, Headers headers, String errorResponse) {
                HashMap<String, Object> errorParams = new HashMap<>();
                errorParams.put("server_error", errorResponse);

                // contentType is final so this anonymous handler can read it when the response
                // arrives later.
                RavenUtils.reportError(new Exception("There was an error tracking stats for the type: " + contentType.toString()), errorParams);
            }

            @Override
            protected void onFailureCompletion() {
            }
        });
    }
}
