/*
 * Exercises the search screen under Robolectric against the stub API server, opened either from a
 * hashtag tap or directly with a starting query. Tests submit searches through the search box and
 * set filters through the filter drawer. They then check what the overview container and the
 * filtered container show, and which query parameters the server received on its search endpoints.
 * When a test searches more than once, it reduces the matching calls to the last one, so only the
 * newest request is judged.
 */
package com.dalrador.androidnative.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.design.widget.TabLayout;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.dalrador.androidnative.AppTest;
import com.dalrador.androidnative.FeedScreens;
import com.dalrador.androidnative.R;
import com.dalrador.androidnative.Ui;
import com.dalrador.androidnative.enums.SearchFilterGroupTypes;
import com.dalrador.androidnative.views.NoContentView;
import com.dalrador.androidnative.views.SearchFilterGroupView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * Search, as a hashtag tap opens it: the overview of all kinds, one kind with its filters and
 * pills, see all, suggestions, and a hashtag's content.
 */
public class SearchTest extends AppTest {

    /**
     * Takes a root view, unlike the profile tests' version, so a text can be required inside one
     * container: the overview, the filtered list or the suggestions.
     */
    private static void waitForText(View root, String text) {
        waitFor("\"" + text + "\"", () -> Ui.withText(root, text) != null);
    }

    /** Types the search and submits it from the keyboard. */
    private static void search(Activity search, String text) {
        EditText box = search.findViewById(R.id.search_activity_search_edit_text);
        box.setText(text);
        // Fires the box's editor action with IME_ACTION_SEARCH, as the keyboard's search key
        // would.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        settle();
    }

    /** Filters the kind as a member does: opens the filters and the kind's group (unless open), taps
     * each item (choosing it, or dropping it when chosen) and applies them. */
    private static void filter(Activity search, SearchFilterGroupTypes kind, int... items) {
        Ui.menu(search, R.id.toolbar_search_activity, R.id.action_search_filters);
        // The drawer slides open in frames that Robolectric doesn't draw; it ends open.
        ((DrawerLayout) search.findViewById(R.id.search_drawer_layout)).openDrawer(GravityCompat.END, false);
        // Collects every SearchFilterGroupView in the drawer; only the group of the wanted kind is
        // touched.
        for (SearchFilterGroupView group : FeedScreens.all(search.findViewById(R.id.search_filter_groups_container), SearchFilterGroupView.class)) {
            if (group.getSearchFilterGroupType() == kind) {
                // The header toggles, so it is clicked only while the group is closed; clicking an
                // open group would fold its items away.
                if (!group.isExpanded()) {
                    group.findViewById(R.id.search_filter_group_view_header_container).performClick();
                }
                // Items are tapped by their text, so naming an item that is already chosen drops
                // it rather than keeping it.
                for (int item : items) {
                    Ui.tap(group, search.getString(item));
                }
            }
        }
        // Nothing reaches the search until the apply button is pressed.
        search.findViewById(R.id.search_filters_apply_button).performClick();
        settle();
    }

    @Test
    public void aMembersHashtagOpensTheSearchAndItsContent() {
        signIn(ALICE, ALICE_PASSWORD, HomeActivity.class);
        // Bob's Info tab, position 2, shows the #trail hashtag that opens the search.
        Activity bob = start(ProfileActivity.newIntent(RuntimeEnvironment.getApplication(), 102));
        // Bob's posts show his title too; the Info tab waits for the profile itself, which names the screen.
        waitFor("bob's profile", () -> "Bob Rivera".contentEquals(((AppCompatActivity) bob).getSupportActionBar().getTitle()));
        ((TabLayout) bob.findViewById(R.id.profile_tab_layout)).getTabAt(2).select();
        Ui.tap(bob.getWindow().getDecorView(), "#trail");

        Activity search = next(SearchActivity.class);
        View overview = search.findViewById(R.id.search_aggregate_container);
        waitForText(overview, "#trail");
        // The hashtag goes to the server as q with its # kept.
        assertEquals("#trail", server.calls().stream().filter(call -> call.path.equals("search/")).findFirst().get().param("q"));

        // Tapping the hashtag in the overview opens its content, the posts carrying #trail.
        Ui.tap(overview, "#trail");
        View screen = search.getWindow().getDecorView();
        waitForText(screen, "Hill of the month: Cedar Lane. #trail");
        assertTrue(Ui.withText(screen, "Anyone up for the trail race in March? #trail") != null);
    }

    @Test
    public void theOverviewShowsEachKindAndSeeAllListsOneKind() {
        signIn(ALICE, ALICE_PASSWORD, HomeActivity.class);
        Activity search = start(SearchActivity.newIntent(RuntimeEnvironment.getApplication(), "#raceday"));
        View screen = search.getWindow().getDecorView();
        waitForText(screen, "#raceday");

        // Replaces the starting #raceday with a new submitted search, "ri".
        search(search, "ri");
        waitForText(screen, "Bob Rivera");
        waitForText(screen, "Sunday long run: 18 km along the river, meeting at the boathouse at 7.");
        waitForText(screen, "Morning tempo run");
        // The suggestions that typing asked for are dropped by the search.
        assertFalse(search.findViewById(R.id.search_suggestions_recycler_view).isShown());
        // The server recorded no suggestions call at all, so the request is dropped before it is
        // sent, not merely answered and ignored.
        assertTrue(server.calls().stream().noneMatch(call -> call.path.startsWith("search/suggestions")));

        Ui.tap(screen, search.getString(R.string.search_see_all_people_text));
        View filtered = search.findViewById(R.id.search_filtered_container);
        // See all shows the filtered container with that kind only.
        waitFor("the people", () -> filtered.isShown() && Ui.withText(filtered, "Bob Rivera") != null);
        assertTrue(Ui.withText(filtered, search.getString(R.string.search_people_title)) != null);
        // The last people call is the one see all made, and it asks for 20 rows.
        assertEquals("20", server.calls().stream().filter(call -> call.path.equals("search/people/")).reduce((a, b) -> b).get().param("limit"));
    }

    @Test
    public void aKindsFiltersShowAsPillsAndClearAllGoesBackToTheOverview() {
        signIn(ALICE, ALICE_PASSWORD, HomeActivity.class);
        Activity search = start(SearchActivity.newIntent(RuntimeEnvironment.getApplication(), "the"));
        View screen = search.getWindow().getDecorView();
        waitForText(screen, "Welcome to our new members! Say hello in the comments.");

        // Posts from followed members only; the welcome post in the overview is not from someone
        // Alice follows.
        filter(search, SearchFilterGroupTypes.POSTS, R.string.search_filter_posts_from_followed);

        View filtered = search.findViewById(R.id.search_filtered_container);
        waitForText(filtered, "New interval plan for the spring half marathon is up in the drive.");
        assertNull(Ui.withText(filtered, "Welcome to our new members! Say hello in the comments."));
        // The chosen filter also shows as a pill in the filtered container.
        assertTrue(Ui.withText(filtered, search.getString(R.string.search_filter_posts_from_followed)) != null);
        // The filter reaches the server as posts_from=followed on the last posts search.
        assertEquals("followed", server.calls().stream().filter(call -> call.path.equals("search/posts/")).reduce((a, b) -> b).get().param("posts_from"));

        // Clear all drops every pill and must bring the overview back.
        search.findViewById(R.id.search_clear_filters_clear_all_text).performClick();
        settle();
        waitFor("the overview", () -> search.findViewById(R.id.search_aggregate_container).isShown());
    }

    @Test
    public void peopleNarrowToTheVerifiedAndPagesToThoseTheMemberManages() {
        // Signs in as Carol: she counts as verified, Bob doesn't, and the managed-pages filter
        // finds no page for her.
        signIn("carol@riverside.example", "blue-lagoon", HomeActivity.class);
        Activity search = start(SearchActivity.newIntent(RuntimeEnvironment.getApplication(), "r"));
        waitForText(search.findViewById(R.id.search_aggregate_container), "Riverside Trail Crew");
        View filtered = search.findViewById(R.id.search_filtered_container);

        filter(search, SearchFilterGroupTypes.PEOPLE, R.string.search_filter_people_verified_verified_people);
        waitForText(filtered, "Carol Chen");
        assertNull(Ui.withText(filtered, "Bob Rivera"));

        filter(search, SearchFilterGroupTypes.PAGES, R.string.search_filter_pages_managed_managed_pages);
        // An empty result shows a NoContentView instead of rows.
        waitFor("no pages", () -> FeedScreens.find(filtered, NoContentView.class) != null);
        assertNull(Ui.withText(filtered, "Riverside Trail Crew"));
    }

    @Test
    public void postsNarrowToThoseOfVerifiedPeopleOrOfTheMembersGroups() {
        signIn(ALICE, ALICE_PASSWORD, HomeActivity.class);
        Activity search = start(SearchActivity.newIntent(RuntimeEnvironment.getApplication(), "in the drive"));
        waitForText(search.findViewById(R.id.search_aggregate_container), "The AGM is on January 10 at the clubhouse. The agenda is in the drive.");
        View filtered = search.findViewById(R.id.search_filtered_container);

        // The AGM post in the overview is not by a verified member, so only the interval plan
        // remains.
        filter(search, SearchFilterGroupTypes.POSTS, R.string.search_filter_posts_from_verified);
        waitForText(filtered, "New interval plan for the spring half marathon is up in the drive.");
        assertNull(Ui.withText(filtered, "The AGM is on January 10 at the clubhouse. The agenda is in the drive."));

        // Verified is already chosen, so naming it again drops it while my groups is chosen; only
        // posts of Alice's groups remain, and the interval plan goes.
        filter(search, SearchFilterGroupTypes.POSTS, R.string.search_filter_posts_from_verified, R.string.search_filter_posts_groups_my_groups);
        waitForText(filtered, "This week's plan is in the drive.");
        assertNull(Ui.withText(filtered, "New interval plan for the spring half marathon is up in the drive."));
    }

    @Test
    public void streamsNarrowByStreamerToTheMembersGroupsAndToTheVerified() {
        signIn(ALICE, ALICE_PASSWORD, HomeActivity.class);
        Activity search = start(SearchActivity.newIntent(RuntimeEnvironment.getApplication(), "r"));
        waitForText(search.findViewById(R.id.search_aggregate_container), "Morning tempo run");
        View filtered = search.findViewById(R.id.search_filtered_container);

        // Community streamers only: the tempo run drops out.
        filter(search, SearchFilterGroupTypes.STREAMS, R.string.search_filter_streams_streamers_community);
        waitForText(filtered, "Club night recap");
        assertNull(Ui.withText(filtered, "Morning tempo run"));

        // Community is dropped and my groups chosen, so Ridge trail recce replaces Club night
        // recap.
        filter(search, SearchFilterGroupTypes.STREAMS, R.string.search_filter_streams_streamers_community, R.string.search_filter_streams_membership_my_groups);
        waitForText(filtered, "Ridge trail recce");
        assertNull(Ui.withText(filtered, "Club night recap"));

        // My groups is dropped and verified chosen, leaving Hill repeats clinic.
        filter(search, SearchFilterGroupTypes.STREAMS, R.string.search_filter_streams_membership_my_groups, R.string.search_filter_streams_verified_streams);
        waitForText(filtered, "Hill repeats clinic");
        assertNull(Ui.withText(filtered, "Morning tempo run"));
    }

    @Test
    public void typingShowsSuggestionsAndOnePicksTheSearch() {
        signIn(ALICE, ALICE_PASSWORD, HomeActivity.class);
        Activity search = start(SearchActivity.newIntent(RuntimeEnvironment.getApplication(), "#raceday"));
        View screen = search.getWindow().getDecorView();
        waitForText(screen, "#raceday");

        ((EditText) search.findViewById(R.id.search_activity_search_edit_text)).setText("car");
        View suggestions = search.findViewById(R.id.search_suggestions_recycler_view);
        waitForText(suggestions, "Carol Chen");

        Ui.tap(suggestions, "Carol Chen");
        waitFor("the search for Carol", () -> !suggestions.isShown() && Ui.withText(search.findViewById(R.id.search_aggregate_container), "Carol Chen") != null);
        // Picking a suggestion searches for its text; the last overall search call carries it as
        // q.
        assertEquals("Carol Chen", server.calls().stream().filter(call -> call.path.equals("search/")).reduce((a, b) -> b).get().param("q"));
    }
}
