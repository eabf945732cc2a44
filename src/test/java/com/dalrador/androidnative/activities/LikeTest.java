/*
 * Exercises likes on the feed's post views as Alice, checking both each post's likes array on the
 * stub server and the like label the post view shows, and opening the list of members who liked a
 * post. One test removes a post from the server so that its like request fails. Another destroys
 * the likers screen while its load is still held back, then lets the answer arrive.
 */
package com.dalrador.androidnative.activities;

import static com.dalrador.androidnative.FeedScreens.string;
import static com.dalrador.androidnative.FeedScreens.text;
import static com.dalrador.androidnative.Screens.ancestor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.dalrador.androidnative.AppTest;
import com.dalrador.androidnative.R;
import com.dalrador.androidnative.enums.MembershipActivityTypes;
import com.dalrador.androidnative.views.PostView;
import com.google.gson.JsonArray;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Liking and unliking a post in the feed, and the list of who liked it.
 */
public class LikeTest extends AppTest {

    @Test
    public void aMemberUnlikesAndLikesAPostThenSeesWhoLikedIt() {
        Activity home = signIn(ALICE, ALICE_PASSWORD, HomeActivity.class);
        View feed = home.findViewById(R.id.community_feed_recycler_view);
        waitFor("the post", () -> text(feed, "Sunday long run") != null);
        // Alice already likes Sunday long run, post 1, so this first tap unlikes it: the likes
        // array shrinks to one entry and the label reads 1 like.
        ancestor(text(feed, "Sunday long run"), PostView.class).findViewById(R.id.post_view_action_bar_like_icon).performClick();
        waitFor("the unlike", () -> likes(1).size() == 1);
        assertEquals("1 like", text(ancestor(text(feed, "Sunday long run"), PostView.class), "1 like").getText().toString());

        // A second tap likes the post again, bringing the array back to two entries, and tapping
        // the 2 likes label opens LikeListActivity.
        ancestor(text(feed, "Sunday long run"), PostView.class).findViewById(R.id.post_view_action_bar_like_icon).performClick();
        waitFor("the like", () -> likes(1).size() == 2);
        text(ancestor(text(feed, "Sunday long run"), PostView.class), "2 likes").performClick();

        Activity likers = next(LikeListActivity.class);
        waitFor("who liked it", () -> text(likers.getWindow().getDecorView(), "Carol Chen") != null
                && text(likers.getWindow().getDecorView(), "Alice Walker") != null);
    }

    @Test
    public void theMembershipListOfAPostsLikesShowsWhoLikedIt() {
        signIn(ALICE, ALICE_PASSWORD, HomeActivity.class);
        // Reaches the same likers list through MembershipListActivity, opened for post 1 with
        // MembershipActivityTypes.LIKES.
        Activity likers = start(MembershipListActivity.newIntent(RuntimeEnvironment.getApplication(), 1, MembershipActivityTypes.LIKES, -1));
        waitFor("who liked it", () -> text(likers.getWindow().getDecorView(), "Carol Chen") != null
                && text(likers.getWindow().getDecorView(), "Alice Walker") != null);
    }

    @Test
    public void aLikeTheServerRefusesIsTakenBack() {
        Activity home = signIn(ALICE, ALICE_PASSWORD, HomeActivity.class);
        View feed = home.findViewById(R.id.community_feed_recycler_view);
        waitFor("the post", () -> text(feed, "New interval plan") != null);
        // With post 2 gone from the server, the like request for New interval plan fails.
        server.list("posts").remove(server.find("posts", 2));
        ancestor(text(feed, "New interval plan"), PostView.class).findViewById(R.id.post_view_action_bar_like_icon).performClick();

        waitFor("the error", () -> string(R.string.post_view_like_error).equals(latestToast()));
        settle();
        // After settle, no 1 like label remains on the post, so the count shown when the like was
        // tapped has been put back.
        assertTrue(text(ancestor(text(feed, "New interval plan"), PostView.class), "1 like") == null);
    }

    @Test
    public void leavingWhoLikedAPostBeforeItLoadsIsSafe() {
        Activity home = signIn(ALICE, ALICE_PASSWORD, HomeActivity.class);
        View feed = home.findViewById(R.id.community_feed_recycler_view);
        waitFor("the post", () -> text(feed, "Sunday long run") != null);
        text(ancestor(text(feed, "Sunday long run"), PostView.class), "2 likes").performClick();
        Intent intent;
        // Skips any activity started earlier until it reaches the intent for LikeListActivity,
        // which is then built by hand below.
        do {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (!intent.getComponent().getClassName().equals(LikeListActivity.class.getName()));

        // The server answers only once the member has left the list.
        synchronized (server) {
            // The likers screen is set up, paused, stopped and destroyed inside the block, so it
            // is gone before the lock on server is released.
            ActivityController<LikeListActivity> likers = Robolectric.buildActivity(LikeListActivity.class, intent).setup();
            likers.pause().stop().destroy();
        }
        // The test passes if the answer to the likes request arrives after the screen was
        // destroyed and settle completes without a failure.
        waitFor("the answer", () -> server.calls().stream().anyMatch(call -> call.path.equals("activity/posts/1/likes/")));
        settle();
    }

    private JsonArray likes(int post) {
        return server.find("posts", post).getAsJsonArray("likes");
    }
}
