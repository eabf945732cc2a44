/*
 * Sends a report about a piece of content to the server and relays the outcome to a listener. The
 * endpoint depends on whether a group is given, the request carries no body parameters, and
 * failures are logged and sent to the error reporter with the server text and the content type.
 */
package com.dalrador.androidnative.util;

import android.content.Context;
import android.support.annotation.Nullable;

import com.dalrador.androidnative.classes.Endpoints;
import com.dalrador.androidnative.enums.ReportContent;
import com.dalrador.androidnative.interfaces.ReportContentListener;
import com.dalrador.androidnative.models.Group;
import com.dalrador.androidnative.request.CustomHttpResponseHandler;
import com.dalrador.androidnative.request.Request;

import java.util.HashMap;

import okhttp3.Headers;

public class ContentOptionsUtils {
    private ContentOptionsUtils() {
        throw new InstantiationError("Instances of this class are not allowed");
    }
    public static void reportContent(Context context, final ReportContent contentType, int contentId,
                                     @Nullable Group group, final ReportContentListener listener) {

        String requestUri;

        // With a group, the group id, type name and content id build the group endpoint; without
        // one, the content id and type name build the general endpoint.
        if (group != null) {
            requestUri = Endpoints.reportGroupContent(group.id, contentType.toString(), contentId);
        } else {
            requestUri = Endpoints.reportContent(contentId, contentType.toString());
        }

        // No parameters are necessary.
        Request.post(context, requestUri, null, new CustomHttpResponseHandler() {
            @Override
            protected void onSuccess(int statusCode, Headers headers, String responseString) {
                listener.onSuccess();
            }

            @Override
            protected void onFailure(int statusCode, Headers headers, String responseString) {
                DLog.e("Error reporting the content: " + responseString);

                // Report to Sentry.
                HashMap<String, String> details = new HashMap<>();
                details.put("server_error", responseString);
                details.put("content_type", contentType.toString());
                RavenUtils.reportError(new Exception("There was an error reporting the content."), details);
            }

            @Override
            protected void onFailureCompletion() {
                // The listener's failure is signalled from onFailureCompletion rather than
                // onFailure, so it depends on when the response handler calls that hook.
                listener.onFailure();
            }
        });
    }
}
