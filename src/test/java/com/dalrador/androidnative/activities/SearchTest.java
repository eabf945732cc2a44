package com.dalrador.androidnative.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.design.widget.TabLayout;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.dalrador.androidnative.AppTest;
import com.dalrador.androidnative.R;
import com.dalrador.androidnative.Ui;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * Search, as a hashtag tap opens it: the overview of all kinds, one kind with its filters and
 * pills, see all, suggestions, and a hashtag's content.
 */
public class SearchTest extends AppTest {

    private static void waitForText(View root, String text) {
        waitFor("\"" + text + "\"", () -> Ui.withText(root, text) != null);
    }

    /** Types the search and submits it from the keyboard. */
    private static void search(Activity search, String text) {
        EditText box = search.findViewById(R.id.search_activity_search_edit_text);
        box.setText(text);
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        settle();
    }

    @Test
    public void aMembersHashtagOpensTheSearchAndItsContent() {
        signIn(ALICE, ALICE_PASSWORD, HomeActivity.class);
        Activity bob = start(ProfileActivity.newIntent(RuntimeEnvironment.getApplication(), 102));
        waitForText(bob.getWindow().getDecorView(), "Trail runner");
        ((TabLayout) bob.findViewById(R.id.profile_tab_layout)).getTabAt(2).select();
        Ui.tap(bob.getWindow().getDecorView(), "#trail");

        Activity search = next(SearchActivity.class);
        View overview = search.findViewById(R.id.search_aggregate_container);
        waitForText(overview, "#trail");
        assertEquals("#trail", server.calls().stream().filter(call -> call.path.equals("search/")).findFirst().get().param("q"));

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

        search(search, "ri");
        waitForText(screen, "Bob Rivera");
        waitForText(screen, "Sunday long run: 18 km along the river, meeting at the boathouse at 7.");
        waitForText(screen, "Morning tempo run");
        // The suggestions that typing asked for are dropped by the search.
        assertFalse(search.findViewById(R.id.search_suggestions_recycler_view).isShown());
        assertTrue(server.calls().stream().noneMatch(call -> call.path.startsWith("search/suggestions")));

        Ui.tap(screen, search.getString(R.string.search_see_all_people_text));
        View filtered = search.findViewById(R.id.search_filtered_container);
        waitFor("the people", () -> filtered.isShown() && Ui.withText(filtered, "Bob Rivera") != null);
        assertTrue(Ui.withText(filtered, search.getString(R.string.search_people_title)) != null);
        assertEquals("20", server.calls().stream().filter(call -> call.path.equals("search/people/")).reduce((a, b) -> b).get().param("limit"));
    }

    @Test
    public void aKindsFiltersShowAsPillsAndClearAllGoesBackToTheOverview() {
        signIn(ALICE, ALICE_PASSWORD, HomeActivity.class);
        Activity search = start(SearchActivity.newIntent(RuntimeEnvironment.getApplication(), "the"));
        View screen = search.getWindow().getDecorView();
        waitForText(screen, "Welcome to our new members! Say hello in the comments.");

        Ui.menu(search, R.id.toolbar_search_activity, R.id.action_search_filters);
        // The drawer slides open in frames that Robolectric doesn't draw; it ends open.
        ((DrawerLayout) search.findViewById(R.id.search_drawer_layout)).openDrawer(GravityCompat.END, false);
        View filters = search.findViewById(R.id.search_filter_groups_container);
        Ui.tap(filters, search.getString(R.string.search_filter_posts));
        Ui.tap(filters, search.getString(R.string.search_filter_posts_from_followed));
        search.findViewById(R.id.search_filters_apply_button).performClick();
        settle();

        View filtered = search.findViewById(R.id.search_filtered_container);
        waitForText(filtered, "New interval plan for the spring half marathon is up in the drive.");
        assertNull(Ui.withText(filtered, "Welcome to our new members! Say hello in the comments."));
        assertTrue(Ui.withText(filtered, search.getString(R.string.search_filter_posts_from_followed)) != null);
        assertEquals("followed", server.calls().stream().filter(call -> call.path.equals("search/posts/")).reduce((a, b) -> b).get().param("posts_from"));

        search.findViewById(R.id.search_clear_filters_clear_all_text).performClick();
        settle();
        waitFor("the overview", () -> search.findViewById(R.id.search_aggregate_container).isShown());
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
        assertEquals("Carol Chen", server.calls().stream().filter(call -> call.path.equals("search/")).reduce((a, b) -> b).get().param("q"));
    }
}
