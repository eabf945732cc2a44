/*
 * Drives the app's screens against the test API server held in `server`, editing the welcome post
 * (posts/3) as Alice and Bob's comment 19 as Bob. Each test checks both what the screens show and
 * what the server stored. Two private helpers set up the starting point. `editWelcomePost` opens
 * the post editor from a feed that is already signed in. `bobsCommentOnTheWelcomePost` signs Bob
 * in and scrolls the post's comments until comment 19 is rendered. Tests that seed mention markup
 * write it into the server record before signing in, so the screens load the seeded text and the
 * editor must send the `@[id:name]` tokens back unchanged.
 */
package com.dalrador.androidnative.activities;

import static com.dalrador.androidnative.FeedScreens.find;
import static com.dalrador.androidnative.FeedScreens.menu;
import static com.dalrador.androidnative.FeedScreens.string;
import static com.dalrador.androidnative.FeedScreens.text;
import static com.dalrador.androidnative.FeedScreens.type;
import static com.dalrador.androidnative.Screens.ancestor;
import static com.dalrador.androidnative.activities.ScheduleTest.option;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.dalrador.androidnative.AppTest;
import com.dalrador.androidnative.R;
import com.dalrador.androidnative.views.ContentCommentView;
import com.dalrador.androidnative.views.PostView;

import org.junit.Test;

/**
 * Editing a post and a comment from their options, then their edit histories.
 */
public class EditHistoryTest extends AppTest {

    @Test
    public void anAuthorEditsTheirPostThenSeesItsHistory() {
        // The feed view is kept across the edit so the same list can be polled for the new body
        // after the editor closes.
        View feed = signIn(ALICE, ALICE_PASSWORD, HomeActivity.class).findViewById(R.id.community_feed_recycler_view);
        AppCompatActivity editor = editWelcomePost(feed);
        // `setText` replaces the whole body, so the post's earlier body is what the history screen
        // must show later.
        PostModalTest.body(editor).setText("Welcome to our new members! Say hello below.");
        menu(editor, R.id.action_edit_post);
        // Waiting for the editor to finish gates the checks that follow on the edit having been
        // sent.
        waitFor("the edit", editor::isFinishing);
        waitFor("the edited post", () -> text(feed, "Welcome to our new members! Say hello below.") != null);
        // One edit leaves exactly one entry in the post's "edits" array on the server, which holds
        // only if the seeded post starts with none.
        assertEquals(1, server.find("posts", 3).getAsJsonArray("edits").size());

        // The row is found by its new text, which also proves the feed rebound it, and its options
        // button opens the content options.
        ancestor(text(feed, "Welcome to our new members! Say hello below."), PostView.class).findViewById(R.id.post_view_compound_content_options).performClick();
        // `option` picks a content option by its label, here the post history option's string.
        option(string(R.string.post_view_history_content_option));
        Activity history = next(PostEditHistoryActivity.class);
        // The history screen must list the body as it was before the edit, so the wait is for the
        // pre-edit text.
        waitFor("the earlier version", () -> text(history.getWindow().getDecorView(), "Welcome to our new members! Say hello in the comments.") != null);
    }

    @Test
    public void editingACommentKeepsEachMentionOfTheSameMember() {
        // Two mentions of the same member are seeded so the test fails if the editor keeps only
        // one token per member.
        server.find("comments", 19).addProperty("text", "Hello from Bob, comment 19! @[103:Carol Chen] leads out, @[103:Carol Chen] brings it home.");
        RecyclerView comments = bobsCommentOnTheWelcomePost();
        ancestor(text(comments, "Hello from Bob, comment 19!"), ContentCommentView.class).findViewById(R.id.content_comment_view_content_options).performClick();
        option(string(R.string.action_edit_comment));

        AppCompatActivity editor = (AppCompatActivity) next(ContentCommentEditActivity.class);
        // `type` adds the text after what the field already holds, so the mention markup stays in
        // the field.
        type(find(editor.getWindow().getDecorView(), EditText.class), " See you Sunday.");
        menu(editor, R.id.action_update);
        waitFor("the edit", editor::isFinishing);
        // Expected value: the seeded text with " See you Sunday." appended and both mention tokens
        // intact, read from the server, not from the screen.
        assertEquals("Hello from Bob, comment 19! @[103:Carol Chen] leads out, @[103:Carol Chen] brings it home. See you Sunday.",
                server.find("comments", 19).get("text").getAsString());
    }

    @Test
    public void editingAPostKeepsItsMention() {
        // A single mention token is seeded into post 3 before Alice signs in and the feed loads.
        server.find("posts", 3).addProperty("text", "Welcome to our new members! @[102:Bob Rivera] leads the tour.");
        AppCompatActivity editor = editWelcomePost(signIn(ALICE, ALICE_PASSWORD, HomeActivity.class).findViewById(R.id.community_feed_recycler_view));
        type(PostModalTest.body(editor), " Bring water.");
        menu(editor, R.id.action_edit_post);
        waitFor("the edit", editor::isFinishing);
        // Expected value: the seeded text plus " Bring water.", with the mention token kept as
        // written.
        assertEquals("Welcome to our new members! @[102:Bob Rivera] leads the tour. Bring water.",
                server.find("posts", 3).get("text").getAsString());
    }

    @Test
    public void anEditThatEmptiesAPostWithoutMediaIsNotSent() {
        AppCompatActivity editor = editWelcomePost(signIn(ALICE, ALICE_PASSWORD, HomeActivity.class).findViewById(R.id.community_feed_recycler_view));
        // Clearing the body leaves no text, and this post has no media, so the edit has nothing to
        // send.
        PostModalTest.body(editor).setText("");
        menu(editor, R.id.action_edit_post);
        // `settle` runs pending work; nothing observable is expected, so there is no condition for
        // `waitFor` to wait on.
        settle();
        assertFalse(editor.isFinishing());
        // The server's call log must hold no request to the post's edit path, so the refusal
        // happens before any request is made.
        assertFalse(server.calls().stream().anyMatch(call -> call.path.equals("activity/posts/3/edit/")));
    }

    @Test
    public void aCommenterEditsTheirCommentThenSeesItsHistory() {
        RecyclerView comments = bobsCommentOnTheWelcomePost();
        ancestor(text(comments, "Hello from Bob, comment 19!"), ContentCommentView.class).findViewById(R.id.content_comment_view_content_options).performClick();
        option(string(R.string.action_edit_comment));

        AppCompatActivity editor = (AppCompatActivity) next(ContentCommentEditActivity.class);
        // The comment editor's text field is found by its type rather than by an id.
        EditText box = find(editor.getWindow().getDecorView(), EditText.class);
        box.setText("Hello from Bob, glad to be here!");
        menu(editor, R.id.action_update);
        waitFor("the edit", editor::isFinishing);
        waitFor("the edited comment", () -> text(comments, "Hello from Bob, glad to be here!") != null);
        // The "edited" marker is searched only inside this comment's view, so another comment's
        // marker can't satisfy the check.
        assertNotNull(text(ancestor(text(comments, "Hello from Bob, glad to be here!"), ContentCommentView.class), string(R.string.content_comment_view_edited)));

        ancestor(text(comments, "Hello from Bob, glad to be here!"), ContentCommentView.class).findViewById(R.id.content_comment_view_content_options).performClick();
        option(string(R.string.action_view_comment_history));
        Activity history = next(ContentCommentHistoryActivity.class);
        // As for posts, the comment history must show the text from before the edit.
        waitFor("the earlier version", () -> text(history.getWindow().getDecorView(), "Hello from Bob, comment 19!") != null);
    }

    /** Opens the editor of Alice's "Welcome to our new members!" post from the feed. */
    private static AppCompatActivity editWelcomePost(View feed) {
        // The feed loads asynchronously, so `text` returns null until the welcome post's row is
        // bound.
        waitFor("the post", () -> text(feed, "Welcome to our new members!") != null);
        ancestor(text(feed, "Welcome to our new members!"), PostView.class).findViewById(R.id.post_view_compound_content_options).performClick();
        option(string(R.string.action_edit_post));
        // Returns the post editor that the edit option started. Callers set the body and send it
        // with `R.id.action_edit_post`.
        return (AppCompatActivity) next(PostModalActivity.class);
    }

    /** Signs Bob in and opens the welcome post's comments, scrolled to his comment 19. */
    private RecyclerView bobsCommentOnTheWelcomePost() {
        View feed = signIn(BOB, BOB_PASSWORD, HomeActivity.class).findViewById(R.id.community_feed_recycler_view);
        waitFor("the post", () -> text(feed, "Welcome to our new members!") != null);
        // Tapping the post's text opens its detail screen.
        text(feed, "Welcome to our new members!").performClick();
        Activity detail = next(PostDetailActivity.class);
        RecyclerView comments = detail.findViewById(R.id.post_detail_recycler_layout).findViewById(R.id.recycler_layout_recycler_view);
        // The adapter must hold all 17 items before scrolling, or position 15 would not exist yet.
        waitFor("the comments", () -> comments.getAdapter().getItemCount() == 17);
        // Scrolling to position 15 brings comment 19's row into the bound range, so `text` can
        // find it.
        comments.scrollToPosition(15);
        waitFor("Bob's comment", () -> text(comments, "Hello from Bob, comment 19!") != null);
        return comments;
    }
}
