/*
 * Builds the filter choices and default filters for events, streams, forums, store, feed and
 * groups. Each Filter pairs a label read from string resources with a key string; each stream
 * filter carries two string arrays instead of a key. Every call creates new objects, so each
 * caller gets its own instances. Event and group lists depend on Dalrador.isUserAnonymous:
 * anonymous users get fewer entries, and the default group filter changes with them.
 */
package com.dalrador.androidnative.util;

import android.content.Context;

import com.dalrador.androidnative.Dalrador;
import com.dalrador.androidnative.R;
import com.dalrador.androidnative.models.CommunityFeedFilter;
import com.dalrador.androidnative.models.Filter;
import com.dalrador.androidnative.models.FollowingFeedFilter;
import com.dalrador.androidnative.models.filters.StreamFilter;

import java.util.ArrayList;

public class FilterUtils {

    /**
     * Filter group types.
     */
    public static final String FILTER_GROUPS_ALL = "community";
    /**
     * Key for the signed-in user's own groups; FILTER_GROUPS_ALL above is the key for all groups.
     */
    public static final String FILTER_GROUPS_MY_GROUPS = "personal";

    private FilterUtils() {
        // The class holds only static methods; reaching the constructor, for example through
        // reflection, throws.
        throw new InstantiationError("Instances of this class are not allowed.");
    }

    /**
     * Retrieves an event filter list.
     */
    public static ArrayList<Filter> getEventFilters(final Context context) {
        // List order follows the order of the add calls. Anonymous users get 2 entries (all,
        // community), and signed-in users get 5.
        ArrayList<Filter> eventFilters = new ArrayList<>();
        eventFilters.add(new Filter(context.getResources().getString(R.string.filter_events_all), "all"));
        eventFilters.add(new Filter(context.getResources().getString(R.string.filter_events_community), "community"));

        /**
         * Only signed-in users get the personal, created and attending filters.
         */
        if (!Dalrador.isUserAnonymous()) {
            eventFilters.add(new Filter(context.getResources().getString(R.string.filter_events_personal), "personal"));
            eventFilters.add(new Filter(context.getResources().getString(R.string.filter_events_created), "created"));
            eventFilters.add(new Filter(context.getResources().getString(R.string.filter_events_attending), "attending"));
        }

        return eventFilters;
    }

    /**
     * Retrieves the default event filter.
     */
    public static Filter getDefaultEventFilter(final Context context) {
        // Has the same label and key as the first entry of getEventFilters, but is a new instance
        // on each call; getAllEventsFilter builds equal values.
        return new Filter(context.getResources().getString(R.string.filter_events_all), "all");
    }

    /**
     * Retrieve an "All Events" filter.
     */
    public static Filter getAllEventsFilter(final Context context) {
        return new Filter(context.getResources().getString(R.string.filter_events_all), "all");
    }

    /**
     * Retrieves a user's stream filter list.
     */
    public static ArrayList<StreamFilter> getStreamFilters(final Context context) {
        ArrayList<StreamFilter> streamFilters = new ArrayList<>();
        // Each stream filter takes a label, a one-element array holding "aggregate" or "personal",
        // and a one-element sort array. Only this first entry uses "aggregate".
        streamFilters.add(new StreamFilter(context.getResources().getString(R.string.filter_streams_aggregate),
                new String[]{"aggregate"}, new String[]{"created_desc"}));
        streamFilters.add(new StreamFilter(context.getResources().getString(R.string.filter_streams_created_desc),
                new String[]{"personal"}, new String[]{"created_desc"}));
        streamFilters.add(new StreamFilter(context.getResources().getString(R.string.filter_streams_created_asc),
                new String[]{"personal"}, new String[]{"created_asc"}));
        streamFilters.add(new StreamFilter(context.getResources().getString(R.string.filter_streams_popular),
                new String[]{"personal"}, new String[]{"popular"}));
        streamFilters.add(new StreamFilter(context.getResources().getString(R.string.filter_streams_a_z),
                new String[]{"personal"}, new String[]{"a-z"}));
        streamFilters.add(new StreamFilter(context.getResources().getString(R.string.filter_streams_z_a),
                new String[]{"personal"}, new String[]{"z-a"}));

        return streamFilters;
    }

    /**
     * Retrieves the default stream filter.
     */
    public static StreamFilter getDefaultStreamFilter(final Context context) {
        // Matches the first entry of getStreamFilters.
        return new StreamFilter(context.getResources().getString(R.string.filter_streams_aggregate),
                new String[]{"aggregate"}, new String[]{"created_desc"});
    }

    /**
     * Retrieves a forum filter list.
     */
    public static ArrayList<Filter> getForumFilters(final Context context) {
        // The forum list is the same for every user: three entries, with "all" first.
        ArrayList<Filter> forumFilters = new ArrayList<>();
        forumFilters.add(new Filter(context.getResources().getString(R.string.filter_forums_all), "all"));
        forumFilters.add(new Filter(context.getResources().getString(R.string.filter_forums_following), "following"));
        forumFilters.add(new Filter(context.getResources().getString(R.string.filter_forums_personal), "personal"));

        return forumFilters;
    }

    /**
     * Returns a new filter matching the first forum entry; getAllForumsFilter builds the same
     * values.
     */
    public static Filter getDefaultForumFilter(final Context context) {
        return new Filter(context.getResources().getString(R.string.filter_forums_all), "all");
    }

    public static Filter getAllForumsFilter(final Context context) {
        return new Filter(context.getResources().getString(R.string.filter_forums_all), "all");
    }


    /**
     * Retrieves the store filters.
     */
    public static ArrayList<Filter> getStoreFilters(final Context context) {
        ArrayList<Filter> storeFilters = new ArrayList<>();
        // The store filter keys are aggregate, auctions and listings, in that order.
        storeFilters.add(new Filter(context.getResources().getString(R.string.filter_store_aggregate), "aggregate"));
        storeFilters.add(new Filter(context.getResources().getString(R.string.filter_store_auctions), "auctions"));
        storeFilters.add(new Filter(context.getResources().getString(R.string.filter_store_listings), "listings"));
        return storeFilters;
    }

    /**
     * Retrieves the default store category filter.
     */
    public static Filter getDefaultStoreFilter(final Context context) {
        // The default store filter is keyed "uncategorized", which is not one of the keys returned
        // by getStoreFilters.
        return new Filter(context.getResources().getString(R.string.store_category_uncategorized), "uncategorized");
    }

    /**
     * Retrieve all the feed filters.
     */
    public static ArrayList<Filter> getFeedFilters(final Context context) {
        ArrayList<Filter> feedFilters = new ArrayList<>();
        // The feed filters are subclasses built from the context, with the community filter first.
        feedFilters.add(new CommunityFeedFilter(context));
        feedFilters.add(new FollowingFeedFilter(context));

        return feedFilters;
    }

    /**
     * Retrieves the default feed filter.
     */
    public static Filter getDefaultFeedFilter(final Context context) {
        // The default feed filter is the community filter, built anew on each call just as
        // getCommunityFeedFilter builds it.
        return new CommunityFeedFilter(context);
    }

    /**
     * Retrieve the community feed filter.
     */
    public static Filter getCommunityFeedFilter(final Context context) {
        return new CommunityFeedFilter(context);
    }

    /**
     * Retrieves the following feed filter.
     */
    public static Filter getFollowingFeedFilter(final Context context) {
        return new FollowingFeedFilter(context);
    }

    /**
     * Retrieves group filters.
     */
    public static ArrayList<Filter> getGroupsFilters(final Context context) {
        // Signed-in users get two entries, my groups then all; anonymous users get only the
        // all-groups entry.
        ArrayList<Filter> groupsFilters = new ArrayList<>();

        /**
         * Anonymous users can only access all groups.
         */
        if (!Dalrador.isUserAnonymous()) {
            groupsFilters.add(new Filter(context.getResources().getString(R.string.filter_groups_my_groups),
                    FILTER_GROUPS_MY_GROUPS));
        }

        groupsFilters.add(new Filter(context.getResources().getString(R.string.filter_groups_all), FILTER_GROUPS_ALL));

        return groupsFilters;
    }

    /**
     * Retrieves default filter for groups list.
     * Anonymous users can only access the entire list of groups.
     */
    public static Filter getDefaultGroupsFilter(final Context context) {
        // The default matches the first entry of getGroupsFilters for each kind of user.
        if (Dalrador.isUserAnonymous()) {
            return new Filter(context.getResources().getString(R.string.filter_groups_all), FILTER_GROUPS_ALL);
        }

        return new Filter(context.getResources().getString(R.string.filter_groups_my_groups), FILTER_GROUPS_MY_GROUPS);
    }

    /**
     * Retrieve an "All Groups" filter.
     */
    public static Filter getAllGroupsFilter(final Context context) {
        return new Filter(context.getResources().getString(R.string.filter_groups_all), FILTER_GROUPS_ALL);
    }

}
