/*
 * Builds the search screen's filter options, REST endpoint, header and apply-button text for each
 * search category. getSearchFilters sends each category to its own private builder. Each builder
 * creates fresh lists of SearchFilterItem, each carrying a label, a boolean and a value string.
 * These are wrapped in SearchFilterGroup objects, each carrying a title, its items, a parameter
 * key and a boolean. The labels come from string resources, so a Context is needed for every call
 * except getSearchEndpoint.
 */
package com.dalrador.androidnative.util;

import android.content.Context;

import com.dalrador.androidnative.classes.Endpoints;
import com.dalrador.androidnative.R;
import com.dalrador.androidnative.enums.SearchFilterGroupTypes;
import com.dalrador.androidnative.models.SearchFilterGroup;
import com.dalrador.androidnative.models.SearchFilterItem;

import java.util.ArrayList;

public class SearchFilterUtils {
    private SearchFilterUtils() {
        throw new InstantiationError("Instances of this class are not allowed");
    }

    /**
     * Returns new lists on every call, so a caller can change the items without affecting later
     * calls. The type must be non-null, because a switch on an enum dereferences it.
     */
    public static ArrayList<SearchFilterGroup> getSearchFilters (Context context, SearchFilterGroupTypes type) {
        switch (type) {
            // The all-results view has no filters.
            case ALL_RESULTS:
                return new ArrayList<>();
            case POSTS:
                return getPostSearchFilters(context);
            case PEOPLE:
                return getPeopleSearchFilters(context);
            case PAGES:
                return getPageSearchFilters(context);
            case GROUPS:
                return getGroupSearchFilters(context);
            case STREAMS:
                return getStreamSearchFilters(context);
            // Any other type, such as TAGS, gets no filters.
            default:
                return new ArrayList<>();
        }
    }

    /**
     * Only this method maps TAGS to its own endpoint. Types with no case fall back to the general
     * search endpoint.
     */
    public static String getSearchEndpoint(SearchFilterGroupTypes type) {
        switch (type) {
            case ALL_RESULTS:
                return Endpoints.search;
            case POSTS:
                return Endpoints.searchPosts;
            case PEOPLE:
                return Endpoints.searchPeople;
            case PAGES:
                return Endpoints.searchPages;
            case GROUPS:
                return Endpoints.searchGroups;
            case STREAMS:
                return Endpoints.searchStreams;
            case TAGS:
                return Endpoints.searchTags;
            default:
                return Endpoints.search;
        }
    }

    /**
     * TAGS and any other unlisted type get an empty header.
     */
    public static String getSearchHeader (Context context, SearchFilterGroupTypes type) {
        switch (type) {
            case ALL_RESULTS:
                return context.getResources().getString(R.string.search_filter_all_results);
            case POSTS:
                return context.getResources().getString(R.string.search_filter_posts);
            case PEOPLE:
                return context.getResources().getString(R.string.search_filter_people);
            case PAGES:
                return context.getResources().getString(R.string.search_filter_pages);
            case GROUPS:
                return context.getResources().getString(R.string.search_filter_groups);
            case STREAMS:
                return context.getResources().getString(R.string.search_filter_streams);
            default:
                return "";
        }
    }

    /**
     * For ALL_RESULTS the button shows the clear-filters text rather than an apply text.
     */
    public static String getSearchApplyButtonText(Context context, SearchFilterGroupTypes type) {
        switch (type) {
            case ALL_RESULTS:
                return context.getResources().getString(R.string.search_filter_clear_filters);
            case POSTS:
                return context.getResources().getString(R.string.search_filter_apply_posts_filters);
            case PEOPLE:
                return context.getResources().getString(R.string.search_filter_apply_people_filters);
            case PAGES:
                return context.getResources().getString(R.string.search_filter_apply_pages_filters);
            case GROUPS:
                return context.getResources().getString(R.string.search_filter_apply_groups_filters);
            case STREAMS:
                return context.getResources().getString(R.string.search_filter_apply_streams_filters);
            default:
                return "";
        }
    }

    /**
     * Returns two groups. The "posts_from" group holds the items "followed" and "verified", and
     * the "groups" group holds "my_groups". Every item and both groups are built with false.
     */
    private static ArrayList<SearchFilterGroup> getPostSearchFilters(Context context) {
        ArrayList<SearchFilterGroup> groups = new ArrayList<>();

        ArrayList<SearchFilterItem> postFilters = new ArrayList<>();

        postFilters.add(new SearchFilterItem(context.getResources().getString(R.string.search_filter_posts_from_followed), false, "followed"));
        postFilters.add(new SearchFilterItem(context.getResources().getString(R.string.search_filter_posts_from_verified), false, "verified"));

        groups.add(new SearchFilterGroup(context.getResources().getString(R.string.search_filter_posts_from_header),
                postFilters, "posts_from", false));

        // This group reuses the key "groups", which the stream builder uses as well.
        ArrayList<SearchFilterItem> groupList = new ArrayList<>();

        groupList.add(new SearchFilterItem(context.getResources().getString(R.string.search_filter_posts_groups_my_groups), false, "my_groups"));

        groups.add(new SearchFilterGroup(context.getResources().getString(R.string.search_filter_posts_groups_header),
                groupList, "groups", false));

        return groups;
    }

    /**
     * Returns a single "verified" group with one item whose value is "on". The same key and value
     * appear in the page, group and stream builders.
     */
    private static ArrayList<SearchFilterGroup> getPeopleSearchFilters (Context context) {
        ArrayList<SearchFilterGroup> groups = new ArrayList<>();

        ArrayList<SearchFilterItem> peopleFilters = new ArrayList<>();

        peopleFilters.add(new SearchFilterItem(context.getResources().getString(R.string.search_filter_people_verified_verified_people), false, "on"));

        groups.add(new SearchFilterGroup(context.getResources().getString(R.string.search_filter_people_verified_header),
                peopleFilters, "verified", false));

        return groups;
    }

    /**
     * Returns two single-item groups, "verified" and "managed_pages". Each has one item with the
     * value "on", and everything is built with false.
     */
    private static ArrayList<SearchFilterGroup> getPageSearchFilters (Context context) {
        ArrayList<SearchFilterGroup> groups = new ArrayList<>();

        ArrayList<SearchFilterItem> pageFilters = new ArrayList<>();

        pageFilters.add(new SearchFilterItem(context.getResources().getString(R.string.search_filter_pages_verified_verified_pages), false, "on"));

        groups.add(new SearchFilterGroup(context.getResources().getString(R.string.search_filter_pages_verified_header),
                pageFilters, "verified", false));

        ArrayList<SearchFilterItem> managedFilter = new ArrayList<>();

        managedFilter.add(new SearchFilterItem(context.getResources().getString(R.string.search_filter_pages_managed_managed_pages), false, "on"));

        groups.add(new SearchFilterGroup(context.getResources().getString(R.string.search_filter_pages_managed_header),
                managedFilter, "managed_pages", false));

        return groups;
    }

    /**
     * Returns three groups: "verified", then "show_only", then "membership". Only the last two are
     * built with true. Each of those two lists starts with an item marked true whose value is
     * empty.
     */
    private static ArrayList<SearchFilterGroup> getGroupSearchFilters (Context context) {
        ArrayList<SearchFilterGroup> groups = new ArrayList<>();

        ArrayList<SearchFilterItem> groupFilters = new ArrayList<>();

        groupFilters.add(new SearchFilterItem(context.getResources().getString(R.string.search_filter_groups_verified_verified_groups), false, "on"));

        groups.add(new SearchFilterGroup(context.getResources().getString(R.string.search_filter_groups_verified_header),
                groupFilters, "verified", false));

        ArrayList<SearchFilterItem> groupAccess = new ArrayList<>();

        // The first item has an empty value and is the only one marked true. The same pattern
        // holds in every group built with true.
        groupAccess.add(new SearchFilterItem(context.getResources().getString(R.string.search_filter_groups_show_only_all_groups), true, ""));
        groupAccess.add(new SearchFilterItem(context.getResources().getString(R.string.search_filter_groups_show_only_public_groups),false, "public"));
        groupAccess.add(new SearchFilterItem(context.getResources().getString(R.string.search_filter_groups_show_only_private_groups),false, "private"));

        groups.add(new SearchFilterGroup(context.getResources().getString(R.string.search_filter_groups_show_only_header),
                groupAccess, "show_only", true));

        // Four choices are offered: an empty value for all groups, then "my_groups",
        // "owned_groups" and "admin_groups".
        ArrayList<SearchFilterItem> groupMembership = new ArrayList<>();

        groupMembership.add(new SearchFilterItem(context.getResources().getString(R.string.search_filter_groups_membership_all_groups), true, ""));
        groupMembership.add(new SearchFilterItem(context.getResources().getString(R.string.search_filter_groups_membership_my_groups),false, "my_groups"));
        groupMembership.add(new SearchFilterItem(context.getResources().getString(R.string.search_filter_groups_membership_owned_groups),false, "owned_groups"));
        groupMembership.add(new SearchFilterItem(context.getResources().getString(R.string.search_filter_groups_membership_admin_groups),false, "admin_groups"));

        groups.add(new SearchFilterGroup(context.getResources().getString(R.string.search_filter_groups_membership_header),
                groupMembership, "membership", true));

        return groups;
    }

    /**
     * Returns four groups: "type", "streamers", "verified" and "groups". Only "type" is built with
     * true, and its list starts with an item marked true with an empty value.
     */
    private static ArrayList<SearchFilterGroup> getStreamSearchFilters (Context context) {
        ArrayList<SearchFilterGroup> groups = new ArrayList<>();

        ArrayList<SearchFilterItem> streamTypes = new ArrayList<>();

        streamTypes.add(new SearchFilterItem(context.getResources().getString(R.string.search_filter_streams_type_all_streams), true, ""));
        streamTypes.add(new SearchFilterItem(context.getResources().getString(R.string.search_filter_streams_type_full_streams), false, "full"));
        streamTypes.add(new SearchFilterItem(context.getResources().getString(R.string.search_filter_streams_type_markers_only), false, "markers"));

        groups.add(new SearchFilterGroup(context.getResources().getString(R.string.search_filter_streams_type_header),
                streamTypes, "type", true));

        // The four "streamers" items are all built with false.
        ArrayList<SearchFilterItem> streamersOnly = new ArrayList<>();

        streamersOnly.add(new SearchFilterItem(context.getResources().getString(R.string.search_filter_streams_streamers_community), false, "community"));
        streamersOnly.add(new SearchFilterItem(context.getResources().getString(R.string.search_filter_streams_streamers_people), false, "people"));
        streamersOnly.add(new SearchFilterItem(context.getResources().getString(R.string.search_filter_streams_streamers_pages), false, "pages"));
        streamersOnly.add(new SearchFilterItem(context.getResources().getString(R.string.search_filter_streams_streamers_groups), false, "groups"));

        groups.add(new SearchFilterGroup(context.getResources().getString(R.string.search_filter_streams_show_only_header),
                streamersOnly, "streamers", false));

        ArrayList<SearchFilterItem> verifiedContentOnly = new ArrayList<>();

        verifiedContentOnly.add(new SearchFilterItem(context.getResources().getString(R.string.search_filter_streams_verified_streams), false, "on"));

        groups.add(new SearchFilterGroup(context.getResources().getString(R.string.search_filter_streams_verified_header),
                verifiedContentOnly, "verified", false));

        // The single "my_groups" item uses the group key "groups", the same key as the post
        // filters' second group.
        ArrayList<SearchFilterItem> membershipOnly = new ArrayList<>();

        membershipOnly.add(new SearchFilterItem(context.getResources().getString(R.string.search_filter_streams_membership_my_groups), false, "my_groups"));

        groups.add(new SearchFilterGroup(context.getResources().getString(R.string.search_filter_streams_membership_header),
                membershipOnly, "groups", false));

        return groups;
    }
}
