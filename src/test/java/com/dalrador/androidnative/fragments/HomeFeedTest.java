/*
 * Signs in to the full app and reads the home feed against the stub server. It checks the header
 * cards, paging as the list scrolls, pull-to-refresh with and without server errors, and the
 * Following tab with and without followed members. It also checks the featured card and the feed
 * filter of a fragment hosted on its own. Assertions combine the texts visible on screen with the
 * server's log of calls and their query parameters. `newPost` builds a post in the server's stored
 * shape so a test can add one mid-run.
 */
package com.dalrador.androidnative.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;

import com.dalrador.androidnative.AppTest;
import com.dalrador.androidnative.FeedScreens;
import com.dalrador.androidnative.R;
import com.dalrador.androidnative.activities.HomeActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import android.support.v7.app.AppCompatActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * Reading the home feed: the Community and Following tabs of TabLayoutFeedFragment as the home
 * screen shows them after sign-in.
 */
public class HomeFeedTest extends AppTest {

    @Test
    public void aMemberReadsTheHeaderCardsThenMorePostsAsTheyScrollAndANewPostOnRefresh() {
        Activity home = signIn(ALICE, ALICE_PASSWORD, HomeActivity.class);
        RecyclerView feed = home.findViewById(R.id.community_feed_recycler_view);
        waitFor("the header cards", () -> texts(home).contains("Annual general meeting") && texts(home).contains("Featured post"));

        // Remembers the size of the first page, so the later wait can tell that the next page was
        // appended.
        int firstPage = feed.getAdapter().getItemCount();
        // Keeps scrolling 2000 pixels and settling until the server log shows a feed call carrying
        // a `before` parameter, that is, the request for the next, older page.
        while (!server.calls().stream().anyMatch(call -> call.path.equals("activity/feed/") && call.param("before") != null)) {
            feed.scrollBy(0, 2000);
            settle();
        }
        waitFor("the next page", () -> feed.getAdapter().getItemCount() > firstPage);
        feed.scrollToPosition(feed.getAdapter().getItemCount() - 1);
        // Feed post texts are matched as the rows render them, trailing space included.
        waitFor("the oldest post", () -> texts(home).contains("Hill of the month: Cedar Lane. #trail "));

        // Added straight into the server's posts, so only a refresh can bring it to the screen.
        // `newPost` gives it id 1102 and a created time of now.
        server.list("posts").add(newPost(102, "Intervals at the track tonight, all welcome."));
        FeedScreens.refresh(home.findViewById(R.id.community_feed_recycler_view_pull_refresh));
        // The new post is looked for at the top of the list, so the view is scrolled back there
        // before waiting.
        feed.scrollToPosition(0);
        waitFor("the new post", () -> texts(home).contains("Intervals at the track tonight, all welcome. "));
    }

    @Test
    public void aRefreshThatFailsStopsTheSpinner() {
        Activity home = signIn(ALICE, ALICE_PASSWORD, HomeActivity.class);
        waitFor("the community feed", () -> texts(home).contains("Annual general meeting"));

        // Without its posts the server answers the feed with an error.
        server.state().remove("posts");
        android.support.v4.widget.SwipeRefreshLayout pull = home.findViewById(R.id.community_feed_recycler_view_pull_refresh);
        // The spinner is switched on by hand so that the final assertion proves the failed load
        // switched it off.
        pull.setRefreshing(true);
        FeedScreens.refresh(pull);
        // The toast text must match exactly.
        waitFor("the error", () -> "There was an error loading the feed. Please try again later.".equals(latestToast()));
        assertFalse(pull.isRefreshing());
    }

    @Test
    public void theFollowingTabShowsFollowedMembersOnlyAndAnEmptyFeedItsPlaceholder() {
        Activity home = signIn(ALICE, ALICE_PASSWORD, HomeActivity.class);
        waitFor("the community feed", () -> texts(home).contains("Annual general meeting"));
        ((TabLayout) home.findViewById(R.id.tab_layout_feed_tab_layout)).getTabAt(1).select();

        RecyclerView following = home.findViewById(R.id.following_feed_recycler_view);
        waitFor("the following feed", () -> following.getAdapter().getItemCount() > 0);
        // Switching tabs made the app ask the server for the feed with `filter=following`.
        assertTrue(server.calls().stream().anyMatch(call -> "following".equals(call.param("filter"))));
        List<String> texts = visibleTexts(following);
        assertTrue(texts.contains("New interval plan for the spring half marathon is up in the drive. "));
        // A post by a member alice does not follow and the community header card are both absent
        // from this tab.
        assertFalse(texts.contains("Sunday long run: 18 km along the river, meeting at the boathouse at 7. "));
        assertFalse(texts.contains("Annual general meeting"));
    }

    @Test
    public void aMemberWhoFollowsNobodySeesTheEmptyFeedAndWhatTheyMissed() {
        Activity home = signIn(BOB, BOB_PASSWORD, HomeActivity.class);
        waitFor("what Bob missed", () -> texts(home).contains("What you missed"));
        ((TabLayout) home.findViewById(R.id.tab_layout_feed_tab_layout)).getTabAt(1).select();

        String empty = RuntimeEnvironment.getApplication().getString(R.string.feed_no_content_title);
        waitFor("the placeholder", () -> visibleTexts(home.findViewById(R.id.following_feed_recycler_view)).contains(empty));
        // The placeholder is the adapter's only item.
        assertEquals(1, ((RecyclerView) home.findViewById(R.id.following_feed_recycler_view)).getAdapter().getItemCount());
    }

    /** Nothing in the app hosts FilterableFeedFragment (the home screen has the tabs), so its filter is tried on it alone. */
    @Test
    public void theFeedFilterSendsFollowingOrNoFilter() {
        signIn(ALICE, ALICE_PASSWORD, HomeActivity.class);
        // A bare activity stands in as host.
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        FilterableFeedFragment fragment = FilterableFeedFragment.newInstance();
        // `commitNow` runs the transaction at once, so the fragment has its view before
        // `initialize` is called.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        fragment.initialize();
        waitFor("the feed", () -> texts(host).contains("Annual general meeting"));
        // This fragment shows the filter selector that the tabbed home feed does not.
        assertTrue(host.findViewById(R.id.feed_filter_select_view).getVisibility() == android.view.View.VISIBLE);

        host.findViewById(R.id.feed_filter_select_view_following_filter_row).performClick();
        waitFor("the following feed", () -> !texts(host).contains("Annual general meeting")
                && texts(host).contains("New interval plan for the spring half marathon is up in the drive. "));
        host.findViewById(R.id.feed_filter_select_view_community_filter_row).performClick();
        waitFor("the community feed again", () -> texts(host).contains("Annual general meeting"));

        List<stubs.api.ApiServer.Call> calls = new java.util.ArrayList<>();
        // Collects the feed calls in the order the server logged them.
        server.calls().stream().filter(call -> call.path.equals("activity/feed/")).forEach(calls::add);
        assertTrue(calls.stream().anyMatch(call -> "following".equals(call.param("filter"))));
        // The last feed call, made after choosing Community again, carries no `filter` parameter,
        // so the community feed is the unfiltered one.
        assertEquals(null, calls.get(calls.size() - 1).param("filter"));
    }

    @Test
    public void theFeaturedCardShowsEachFeaturedPost() {
        // A second featured entry is added before sign-in, so the first load of the featured card
        // already includes it. The entry points at post 3 and has an empty `hidden` list.
        JsonObject second = new JsonObject();
        second.addProperty("id", 2);
        second.addProperty("post", 3);
        second.add("hidden", new JsonArray());
        server.list("featured").add(second);
        Activity home = signIn(ALICE, ALICE_PASSWORD, HomeActivity.class);

        // The container is null until the featured card is inflated, so the wait checks for it
        // before counting its children.
        waitFor("the featured card", () -> home.findViewById(R.id.featured_content_post_container) != null
                && ((android.view.ViewGroup) home.findViewById(R.id.featured_content_post_container)).getChildCount() > 0);
        List<String> featured = visibleTexts(home.findViewById(R.id.featured_content_post_container));
        assertTrue(featured.contains("New interval plan for the spring half marathon is up in the drive. "));
        // The welcome post is matched by its start only.
        assertTrue(featured.stream().anyMatch(text -> text.startsWith("Welcome to our new members!")));
    }

    private static List<String> texts(Activity activity) {
        return visibleTexts(activity.getWindow().getDecorView());
    }

    /** A post as feed.json keeps them, made now by the given member. */
    static JsonObject newPost(int author, String text) {
        JsonObject post = new JsonObject();
        // The id is derived from the author, so member 102 gets post id 1102.
        post.addProperty("id", 1000 + author);
        post.addProperty("author", author);
        post.add("group", null);
        // The created time is the current instant without fractional seconds, written as ISO-8601
        // text by `Instant.toString`.
        post.addProperty("created", java.time.Instant.now().truncatedTo(java.time.temporal.ChronoUnit.SECONDS).toString());
        post.add("title", null);
        post.addProperty("text", text);
        // Fields without content are given as JSON null or empty arrays.
        post.add("likes", new JsonArray());
        post.addProperty("pinned", false);
        post.add("album_contents", new JsonArray());
        post.add("file", null);
        post.add("place", null);
        post.add("roles", new JsonArray());
        post.add("shared", null);
        post.add("edits", new JsonArray());
        return post;
    }
}
