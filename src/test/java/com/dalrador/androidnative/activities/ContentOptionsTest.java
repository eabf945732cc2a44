/*
 * Runs the options sheets of posts, featured cards and comments as Alice, checking the toasts, the
 * lists and the test server after each action. postOptions and commentOptions walk up from a row's
 * visible text to its PostView or ContentCommentView, click the options button and settle so the
 * sheet is showing. choose then picks an entry by its text and presses the latest alert dialog's
 * positive button. The local option opens the sheet itself and picks an entry that needs no
 * confirmation. Each test depends on the server's seeded posts, comments and featured items
 * keeping the ids it checks.
 */
package com.dalrador.androidnative.activities;

import static com.dalrador.androidnative.FeedScreens.find;
import static com.dalrador.androidnative.FeedScreens.string;
import static com.dalrador.androidnative.FeedScreens.text;
import static com.dalrador.androidnative.Screens.ancestor;
import static com.dalrador.androidnative.activities.ScheduleTest.option;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dalrador.androidnative.AppTest;
import com.dalrador.androidnative.R;
import com.dalrador.androidnative.Taps;
import com.dalrador.androidnative.views.ContentCommentView;
import com.dalrador.androidnative.views.FeaturedContentView;
import com.dalrador.androidnative.views.PostView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The options sheets of posts and comments: delete, report, hide or demote featured content and
 * remove a mention, each after its confirmation.
 */
public class ContentOptionsTest extends AppTest {

    /**
     * Deletes one post, reports another twice and removes Alice's mention from a third, all in the
     * home feed.
     */
    @Test
    public void aMemberDeletesReportsAndRemovesTheirMentionFromPosts() {
        Activity home = signIn(ALICE, ALICE_PASSWORD, HomeActivity.class);
        RecyclerView feed = home.findViewById(R.id.community_feed_recycler_view);
        waitFor("the feed", () -> text(feed, "Welcome to our new members!") != null);

        // Deleting the welcome post removes it from both the feed and the server, where it is post
        // 3.
        choose(postOptions(feed, "Welcome to our new members!"), R.string.post_content_options_delete);
        waitFor("the deletion", () -> string(R.string.post_deleted_toast).equals(latestToast()));
        waitFor("the post to go", () -> text(feed, "Welcome to our new members!") == null);
        assertNull(server.find("posts", 3));

        choose(postOptions(feed, "Sunday long run"), R.string.action_report_post);
        waitFor("the report", () -> string(R.string.post_reported_toast).equals(latestToast()));
        // The report is stored as a flag naming the content type, the post's id and the member who
        // reported it, 101 being Alice.
        assertEquals("{\"type\":\"posts\",\"id\":1,\"by\":101}", server.list("flags").get(0).toString());
        // A second report of the same post by the same member is expected to be refused with the
        // report error toast.
        choose(postOptions(feed, "Sunday long run"), R.string.action_report_post);
        waitFor("the second report to be refused", () -> string(R.string.content_options_report_error).equals(latestToast()));

        // Scrolls so the sixth item is bound and its text can be found.
        feed.scrollToPosition(5);
        waitFor("the post that mentions Alice", () -> text(feed, "Great pace this morning") != null);
        choose(postOptions(feed, "Great pace this morning"), R.string.remove_mention_option);
        // Done once post 8's stored text no longer holds "@[101:", the stored form of a mention of
        // Alice.
        waitFor("the mention to go", Taps.state(server, () -> !server.find("posts", 8).get("text").getAsString().contains("@[101:")));
        settle();
        // Reopens the post's options and checks that the removal entry has gone from the sheet now
        // that the post mentions her no more.
        postOptions(feed, "Great pace this morning");
        assertNull(text(ShadowAlertDialog.getLatestDialog().getWindow().getDecorView(), string(R.string.remove_mention_option)));
    }

    @Test
    public void featuredContentIsHiddenForOneMemberAndDemotedForAll() {
        Activity home = signIn(ALICE, ALICE_PASSWORD, HomeActivity.class);
        RecyclerView feed = home.findViewById(R.id.community_feed_recycler_view);
        // Hiding and demoting use option, not choose, since neither asks for confirmation.
        waitFor("the featured post", () -> find(feed, FeaturedContentView.class) != null);
        option(find(feed, FeaturedContentView.class).findViewById(R.id.post_view_compound_content_options), R.string.action_hide_post);
        waitFor("the featured card to go", () -> find(feed, FeaturedContentView.class) == null);
        // Hiding records Alice's id, 101, in the featured item's hidden list instead of removing
        // the item.
        assertEquals("[101]", server.find("featured", 1).getAsJsonArray("hidden").toString());

        // Clearing the hidden list on the server and pulling to refresh brings the card back, so
        // demoting can be tried on the same item.
        server.find("featured", 1).getAsJsonArray("hidden").remove(0);
        com.dalrador.androidnative.FeedScreens.refresh(home.findViewById(R.id.community_feed_recycler_view_pull_refresh));
        waitFor("the featured post again", () -> find(feed, FeaturedContentView.class) != null);
        option(find(feed, FeaturedContentView.class).findViewById(R.id.post_view_compound_content_options), R.string.action_demote_content);
        waitFor("the featured card to go", () -> find(feed, FeaturedContentView.class) == null);
        // Demoting removes the featured item itself, leaving the server's featured list empty.
        assertTrue(server.list("featured").size() == 0);
    }

    @Test
    public void commentsAreDeletedReportedAndAMentionRemoved() {
        Activity home = signIn(ALICE, ALICE_PASSWORD, HomeActivity.class);
        Activity detail = start(PostDetailActivity.newIntent(RuntimeEnvironment.getApplication(), 3, -1, false, 2));
        RecyclerView comments = detail.findViewById(R.id.post_detail_recycler_layout).findViewById(R.id.recycler_layout_recycler_view);
        // The first comment is scrolled into view so its row is bound before it is searched for.
        comments.scrollToPosition(0);
        waitFor("the comments", () -> text(comments, "Hello from Bob, comment 1!") != null);

        choose(commentOptions(comments, "Hello from Bob, comment 1!"), R.string.comment_content_options_delete);
        waitFor("the comment to go", () -> text(comments, "Hello from Bob, comment 1!") == null);
        // The toast is read once the row has gone, without a wait of its own.
        assertEquals(string(R.string.comment_deleted_toast), latestToast());

        choose(commentOptions(comments, "Hello from Bob, comment 3!"), R.string.action_report_comment);
        waitFor("the report", () -> string(R.string.content_options_comment_reported_toast).equals(latestToast()));

        choose(commentOptions(comments, "@Alice Walker thanks"), R.string.remove_mention_option);
        // The comment keeps the name as plain text but no longer shows it as "@Alice Walker".
        waitFor("the mention to go", () -> text(comments, "Alice Walker thanks") != null && text(comments, "@Alice Walker") == null);
        // Comment 2's stored text has lost Alice's "@[101:" mention.
        assertFalse(server.find("comments", 2).get("text").getAsString().contains("@[101:"));
    }

    /**
     * Returns the options button once its sheet is open; it fails with a null dereference if no
     * visible post shows the text.
     */
    private static View postOptions(View list, String text) {
        View options = ancestor(text(list, text), PostView.class).findViewById(R.id.post_view_compound_content_options);
        options.performClick();
        settle();
        return options;
    }

    /**
     * Same as postOptions, but the text is looked up inside a comment row and its own options
     * button is clicked.
     */
    private static View commentOptions(View list, String text) {
        View options = ancestor(text(list, text), ContentCommentView.class).findViewById(R.id.content_comment_view_content_options);
        options.performClick();
        settle();
        return options;
    }

    /** Chooses the option in the open sheet and confirms it. */
    private static void choose(View options, int title) {
        // The confirmation is taken to be the latest alert dialog, so nothing else may open one
        // between the sheet and this click.
        ScheduleTest.option(string(title));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    /** Opens the options and chooses one that needs no confirmation. */
    private static void option(View options, int title) {
        // The click opens the sheet that ScheduleTest.option then picks from by the option's
        // string.
        options.performClick();
        ScheduleTest.option(string(title));
    }
}
