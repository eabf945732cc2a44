/*
 * Drives the share flow twice from a signed-in member's community feed and checks both the server
 * fixture and the screen. The openShare helper finds the post by its text, taps its share icon and
 * returns the ShareContentActivity that opens. It is called once per share because each share
 * screen finishes itself when done. The first share goes to the community with a comment. The
 * second picks a group on a destination screen, and deliver passes that screen's result back to
 * the share screen.
 */
package com.dalrador.androidnative.activities;

import static com.dalrador.androidnative.FeedScreens.menu;
import static com.dalrador.androidnative.FeedScreens.string;
import static com.dalrador.androidnative.FeedScreens.text;
import static com.dalrador.androidnative.FeedScreens.type;
import static com.dalrador.androidnative.Screens.ancestor;
import static com.dalrador.androidnative.Screens.deliver;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.dalrador.androidnative.AppTest;
import com.dalrador.androidnative.R;
import com.dalrador.androidnative.Screens;
import com.dalrador.androidnative.views.PostView;
import com.dalrador.androidnative.views.ShareableGroupView;
import com.google.gson.JsonObject;

import org.junit.Test;

/**
 * Sharing a post from the feed to the community or to one of the member's groups.
 */
public class ShareTest extends AppTest {

    @Test
    public void aMemberSharesAPostToTheCommunityThenToAGroup() {
        Activity home = signIn(ALICE, ALICE_PASSWORD, HomeActivity.class);
        View feed = home.findViewById(R.id.community_feed_recycler_view);
        // The feed loads asynchronously, so the post's text must be on screen before openShare
        // looks it up, or the ancestor lookup has nothing to start from.
        waitFor("the post", () -> text(feed, "Sunday long run") != null);

        AppCompatActivity share = openShare(feed);
        type(share.findViewById(R.id.share_content_mentioning_edit_text).findViewById(R.id.mentioning_edit_text), "Who's in?");
        menu(share, R.id.action_share);
        waitFor("the share", share::isFinishing);
        assertEquals(string(R.string.content_share_success), latestToast());
        // Post 27 is the record the test expects the first share to create; a JSON null group
        // marks it as a community share.
        JsonObject shared = server.find("posts", 27);
        assertEquals(1, shared.get("shared").getAsInt());
        assertTrue(shared.get("group").isJsonNull());
        waitFor("the share in the feed", () -> text(feed, "Who's in?") != null);
        // The share shows in the feed as a PostView that wraps the original, so the original's
        // text must sit in the same PostView as the new comment.
        assertNotNull(text(ancestor(text(feed, "Who's in?"), PostView.class), "Sunday long run"));

        share = openShare(feed);
        Screens.touch(share.findViewById(R.id.share_content_share_to_view));
        Activity destinations = next(ShareContentSelectDestinationActivity.class);
        waitFor("Alice's groups", () -> text(destinations.getWindow().getDecorView(), "Trail Blazers") != null);
        // The destination list must hold Trail Blazers and must not hold Coaches Corner.
        assertNull(text(destinations.getWindow().getDecorView(), "Coaches Corner"));
        ancestor(text(destinations.getWindow().getDecorView(), "Trail Blazers"), ShareableGroupView.class).performClick();
        // The picked destination only reaches the share screen when the test hands the destination
        // screen's result back with deliver.
        deliver(share, destinations);
        menu(share, R.id.action_share);
        waitFor("the share", share::isFinishing);
        // The second share is stored as post 28, and its group field records the picked group,
        // 201.
        assertEquals(201, server.find("posts", 28).get("group").getAsInt());
    }

    /**
     * Relies on the feed already showing the post; callers wait for it before calling.
     */
    private static AppCompatActivity openShare(View feed) {
        ancestor(text(feed, "Sunday long run"), PostView.class).findViewById(R.id.post_view_action_bar_share_icon).performClick();
        return (AppCompatActivity) next(ShareContentActivity.class);
    }
}
