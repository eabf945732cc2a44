/*
 * Checks two routes into post lists that differ in whose posts they show. The first test opens the
 * community's posts from the drawer and again from More. It waits for one community post and
 * checks that the welcome post is absent. The second test hosts a ProfileContentView in a bare
 * AppCompatActivity and gives it Carol's membership as the test server stores it. It then follows
 * the view's "View all posts" link to a list holding her posts and not Bob's.
 */
package com.dalrador.androidnative.activities;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.app.AppCompatActivity;

import com.dalrador.androidnative.AppTest;
import com.dalrador.androidnative.R;
import com.dalrador.androidnative.models.Membership;
import com.dalrador.androidnative.views.ProfileContentView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

/**
 * The community's posts (the drawer's and More's Community posts) and a member's posts (a
 * profile's "View all posts").
 */
public class CommunityPostsTest extends AppTest {

    @Test
    public void theDrawerAndMoreOpenTheCommunitysOwnPosts() {
        Activity home = signIn(BOB, BOB_PASSWORD, HomeActivity.class);
        home.findViewById(R.id.left_nav_drawer_community_community_posts_row).performClick();
        Activity posts = next(CommunityPostsActivity.class);
        waitFor("the community's posts", () -> visibleTexts(posts.getWindow().getDecorView()).contains("Annual general meeting"));
        // The welcome text is matched with its trailing space, as the lists render post text, so
        // its absence here is a real miss and not a spelling mismatch.
        assertFalse(visibleTexts(posts.getWindow().getDecorView()).contains("Welcome to our new members! Say hello in the comments. "));

        // The same home activity is reused; this only checks that the More row also starts the
        // community posts screen.
        home.findViewById(R.id.more_community_posts_row).performClick();
        next(CommunityPostsActivity.class);
    }

    /** ProfileContentView, whose "View all posts" opens them, is in no screen yet: it is shown here on its own. */
    @Test
    public void viewAllPostsOpensTheMembersPosts() {
        signIn(ALICE, ALICE_PASSWORD, HomeActivity.class);
        // setup() takes the bare activity through create, start and resume, so the view added to
        // it gets a live window.
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ProfileContentView posts = new ProfileContentView(host);
        host.setContentView(posts);
        // The membership is built with the app's own Gson from the server's stored record for
        // member 103, so its fields match what the server hands out.
        Membership carol = com.dalrador.androidnative.Dalrador.mGson.fromJson(server.find("memberships", 103), Membership.class);
        posts.setMembership(carol);
        posts.setContentType("post");
        // The membership and the content type are set before loadData, which fetches the latest
        // posts for them.
        posts.loadData();
        waitFor("Carol's latest posts", () -> visibleTexts(posts).contains("New interval plan for the spring half marathon is up in the drive. "));

        posts.findViewById(R.id.profile_content_view_view_all_text).performClick();
        Activity all = next(MembershipPostsActivity.class);
        waitFor("all of Carol's posts", () -> visibleTexts(all.getWindow().getDecorView()).contains("Drill 1: strides, 6 x 100 m. #intervals "));
        List<String> texts = visibleTexts(all.getWindow().getDecorView());
        assertTrue(texts.contains("Carol Chen"));
        // Bob's name would mean another member's posts had leaked into Carol's list.
        assertFalse(texts.contains("Bob Rivera"));
    }
}
