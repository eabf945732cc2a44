/*
 * Loads one page of directory or search results from the server and hands the raw response body to
 * a SearchListener. The endpoint is chosen from whether a query is present and whether a given
 * group should be searched. The two exclude-type helpers return the lists that callers pass as
 * excludeTypes.
 */
package com.dalrador.androidnative.util;

import android.content.Context;
import android.support.annotation.Nullable;
import android.widget.Toast;

import com.dalrador.androidnative.R;
import com.dalrador.androidnative.classes.Endpoints;
import com.dalrador.androidnative.interfaces.SearchListener;
import com.dalrador.androidnative.models.Group;
import com.dalrador.androidnative.request.CustomHttpResponseHandler;
import com.dalrador.androidnative.request.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Headers;

public class SearchUtils {
    private SearchUtils() {
        throw new InstantiationError("Instances of this class are not allowed.");
    }

    public static void searchDirectory(final Context context, final String query, int page, @Nullable Group group,
                                       boolean shouldSearchGroup, ArrayList<String> excludeTypes,
                                       final SearchListener listener) {
        // Each request asks for 20 results of the given page.
        Map<String,Object> params = new HashMap<>();
        params.put("limit", 20);
        params.put("page", page);
        if (query != null && !query.isEmpty()) { // If there's a search term
            params.put("q", query);
        }

        // There are four cases. A query with a group to search uses that group's directory search,
        // and a query alone uses the community search. With no query, a group to search lists the
        // group's members, and otherwise the full directory is used.
        String endpoint;
        if (query != null && !query.isEmpty()) {
            if (group != null && shouldSearchGroup) {
                endpoint = Endpoints.searchGroupDirectory(group.id);
            } else {
                endpoint = Endpoints.searchCommunity;
            }
        } else {
            if (group != null && shouldSearchGroup) {
                // The group id is inserted into a format string taken from the string resources.
                endpoint = String.format(context.getResources().getString(R.string.get_group_members), group.id);
            } else {
                endpoint = Endpoints.getDirectory;
            }
        }

        // The same list is sent under two parameter names.
        if (excludeTypes != null && excludeTypes.size() > 0) { // If there are types to exclude, send the API a parameter to exclude those types
            params.put("excluded_types", excludeTypes);
            params.put("exclude_types", excludeTypes);
        }

        // group_id is sent whenever a group is given, even when shouldSearchGroup is false and a
        // non-group endpoint was chosen.
        if (group != null) {
            params.put("group_id", group.id);
        }

        params.put("exclude_self", true);

        // On success, the body goes to the listener unparsed. On failure, the error is logged and
        // a toast is shown here, and the listener only hears of it through onFailureCompletion. A
        // null listener is allowed.
        Request.get(context, endpoint, params, new CustomHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Headers headers, String response) {
                if (listener != null) {
                    listener.onSuccess(response);
                }
            }

            @Override
            public void onFailure(int statusCode, Headers headers, String response) {
                DLog.e("There was an error retrieving the search results");
                DLog.e(response);
                // The toast wording depends on whether this was a search or a plain directory
                // load.
                if (query != null && !query.isEmpty()) {
                    Toast.makeText(context, context.getResources().getString(R.string.error_search_directory), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, context.getResources().getString(R.string.error_get_directory), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            protected void onFailureCompletion() {
                if (listener != null) {
                    listener.onFailureCompletion();
                }
            }
        });
    }

    /**
     * Each helper returns three spellings of one type, a letter and the singular and plural words,
     * as a new list on each call.
     */
    public static ArrayList<String> getPageExcludeTypes() {
        ArrayList<String> excludeTypes = new ArrayList<>();
        excludeTypes.add("P");
        excludeTypes.add("page");
        excludeTypes.add("pages");

        return excludeTypes;
    }

    public static ArrayList<String> getGroupExcludeTypes() {
        ArrayList<String> excludeTypes = new ArrayList<>();
        excludeTypes.add("G");
        excludeTypes.add("group");
        excludeTypes.add("groups");

        return excludeTypes;
    }
}
