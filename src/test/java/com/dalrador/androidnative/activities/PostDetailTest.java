/*
 * Opens a post's detail screen with its comments, either from the feed or at a given comment as a
 * notification does, and pages the comments back or forward. Item counts include the post, the
 * load previous and load next buttons and the comments between them, so each count below can be
 * traced to the comments on screen. One test posts a comment before the later ones load and checks
 * it shows once, last. Another opens a condensed post from the feed into its own list of posts.
 */
package com.dalrador.androidnative.activities;

import static com.dalrador.androidnative.FeedScreens.find;
import static com.dalrador.androidnative.FeedScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;

import com.dalrador.androidnative.AppTest;
import com.dalrador.androidnative.R;
import com.dalrador.androidnative.views.CondensedPostView;
import com.dalrador.androidnative.views.LoadNextButtonView;
import com.dalrador.androidnative.views.LoadPreviousButtonView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * Opening a post with its comments, from the feed or from a notification, and a condensed post.
 */
public class PostDetailTest extends AppTest {

    @Test
    public void aPostOpensFromTheFeedWithItsLatestCommentsThenTheEarlierOnes() {
        Activity home = signIn(ALICE, ALICE_PASSWORD, HomeActivity.class);
        waitFor("the post", () -> text(home.getWindow().getDecorView(), "Welcome to our new members!") != null);
        text(home.getWindow().getDecorView(), "Welcome to our new members!").performClick();

        Activity detail = next(PostDetailActivity.class);
        RecyclerView comments = detail.findViewById(R.id.post_detail_recycler_layout).findViewById(R.id.recycler_layout_recycler_view);
        // 17 items: the post, the load previous button and the 15 latest comments, 6 to 20.
        waitFor("the latest comments", () -> comments.getAdapter().getItemCount() == 17);
        comments.scrollToPosition(16);
        waitFor("the last comment", () -> text(comments, "Hello from Carol, comment 20!") != null);
        // Opening the post is tracked as statistics/track/posts/3/ with action open.
        waitFor("the post view tracked", () -> server.calls().stream().anyMatch(call -> call.path.equals("statistics/track/posts/3/") && "open".equals(call.param("action"))));

        comments.scrollToPosition(0);
        waitFor("the load previous button", () -> find(comments, LoadPreviousButtonView.class) != null);
        find(comments, LoadPreviousButtonView.class).performClick();
        // Loading the earlier comments brings 1 to 5 and removes the button: 17 - 1 + 5 = 21, the
        // post and comments 1 to 20.
        waitFor("the earlier comments", () -> comments.getAdapter().getItemCount() == 21);
        comments.scrollToPosition(1);
        waitFor("the first comment", () -> text(comments, "Hello from Bob, comment 1!") != null);
        assertNull(find(comments, LoadPreviousButtonView.class));
    }

    @Test
    public void aNotificationOpensAPostAtItsCommentThenLoadsTheLaterOnes() {
        signIn(ALICE, ALICE_PASSWORD, HomeActivity.class);
        // Opened for post 3 at comment 10, so the list starts around that comment.
        Activity detail = start(PostDetailActivity.newIntent(RuntimeEnvironment.getApplication(), 3, -1, false, 10));
        RecyclerView comments = detail.findViewById(R.id.post_detail_recycler_layout).findViewById(R.id.recycler_layout_recycler_view);
        // The post, the load previous button, comments 7 to 13 and the load next button.
        waitFor("the comments around comment 10", () -> comments.getAdapter().getItemCount() == 10);

        comments.scrollToPosition(9);
        waitFor("the load next button", () -> find(comments, LoadNextButtonView.class) != null);
        find(comments, LoadNextButtonView.class).performClick();
        // The later comments bring the count to 16, the post, the load previous button and
        // comments 7 to 20, with no load next button left.
        waitFor("the later comments", () -> comments.getAdapter().getItemCount() == 16);
        comments.scrollToPosition(15);
        waitFor("the last comment", () -> text(comments, "Hello from Carol, comment 20!") != null);
        assertNull(find(comments, LoadNextButtonView.class));
        // The later page was asked for after comment 13, the last one shown before the tap.
        assertTrue(server.calls().stream().anyMatch(call -> "13".equals(call.param("after_id"))));
    }

    @Test
    public void aCommentPostedBeforeTheLaterOnesLoadShowsOnceAfterThem() {
        signIn(ALICE, ALICE_PASSWORD, HomeActivity.class);
        Activity detail = start(PostDetailActivity.newIntent(RuntimeEnvironment.getApplication(), 3, -1, false, 10));
        RecyclerView comments = detail.findViewById(R.id.post_detail_recycler_layout).findViewById(R.id.recycler_layout_recycler_view);
        waitFor("the comments around comment 10", () -> comments.getAdapter().getItemCount() == 10);
        com.dalrador.androidnative.FeedScreens.type(detail.findViewById(R.id.post_detail_comment_edit_text).findViewById(R.id.mentioning_edit_text), "See you at the start");
        detail.findViewById(R.id.post_detail_comment_send_icon).performClick();
        // The sent comment is added at once, bringing the count from 10 to 11.
        waitFor("the new comment", () -> comments.getAdapter().getItemCount() == 11);

        comments.scrollToPosition(10);
        waitFor("the load next button", () -> find(comments, LoadNextButtonView.class) != null);
        find(comments, LoadNextButtonView.class).performClick();
        // The post, the load previous button, comments 7 to 20 and the new one, last.
        waitFor("the later comments", () -> comments.getAdapter().getItemCount() >= 17);
        settle();
        assertEquals(17, comments.getAdapter().getItemCount());
        comments.scrollToPosition(16);
        // Position 16, the last, holds the new comment, placed after comments 7 to 20.
        waitFor("the new comment last", () -> comments.findViewHolderForAdapterPosition(16) != null && text(comments.findViewHolderForAdapterPosition(16).itemView, "See you at the start") != null);
    }

    @Test
    public void aCondensedPostOpensItsPosts() {
        Activity home = signIn(ALICE, ALICE_PASSWORD, HomeActivity.class);
        RecyclerView feed = home.findViewById(R.id.community_feed_recycler_view);
        // Waits for more than 6 items so that position 6 exists to scroll to.
        waitFor("the feed", () -> feed.getAdapter().getItemCount() > 6);
        feed.scrollToPosition(6);
        waitFor("the condensed post", () -> find(feed, CondensedPostView.class) != null);
        find(feed, CondensedPostView.class).findViewById(R.id.condensed_post_cta_view).performClick();

        Activity condensed = next(CondensedPostDetailActivity.class);
        waitFor("its posts", () -> text(condensed.getWindow().getDecorView(), "Drill 1: strides") != null);
        // Both Drill 1 and Drill 3 appear, so the screen shows several of the condensed post's
        // posts.
        assertFalse(text(condensed.getWindow().getDecorView(), "Drill 3: tempo") == null);
    }
}
