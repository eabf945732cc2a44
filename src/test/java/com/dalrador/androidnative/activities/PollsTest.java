/*
 * Exercises polls as Bob and Carol through the Explore tab's Polls page, a poll's own page, the
 * More tab's community polls and a member's own polls. Votes are checked in the stub server's poll
 * choices by the voter's id, 102 for Bob, and lists by the texts they show. A poll with more
 * choices is opened on PollDetailActivity, where its choices are tapped instead of on the list.
 */
package com.dalrador.androidnative.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dalrador.androidnative.AppTest;
import com.dalrador.androidnative.FeedScreens;
import com.dalrador.androidnative.R;
import com.dalrador.androidnative.Screens;
import com.dalrador.androidnative.Taps;
import com.dalrador.androidnative.fragments.ExploreFragment;
import com.dalrador.androidnative.fragments.MoreFragment;
import com.dalrador.androidnative.fragments.PollsFragment;
import com.dalrador.androidnative.layout.RecyclerLayout;
import com.dalrador.androidnative.views.PollView;

import org.junit.Test;

/**
 * Polls from the Explore tab and More: voting once, a poll's page, a member's polls.
 */
public class PollsTest extends AppTest {

    @Test
    public void aMemberVotesOnceAndASecondVoteShowsAlreadyVoted() {
        Activity home = signIn(BOB, BOB_PASSWORD, HomeActivity.class);
        Taps.tab(home, "Explore");
        Screens.tap(Taps.fragment((HomeActivity) home, ExploreFragment.class).getView().findViewById(R.id.explore_tab_layout), "Polls");
        View polls = Taps.fragment((HomeActivity) home, PollsFragment.class).getView();
        waitFor("the polls", () -> visibleTexts(polls).contains("CHOCOLATE MILK"));

        Screens.tap(polls, "CHOCOLATE MILK");
        // Tapping a choice on the list votes at once; the vote shows as 102 in poll 903's choices.
        waitFor("bob's vote", Taps.state(server, () -> server.find("polls", 903).get("choices").toString().contains("102")));
        PollView poll = Taps.row(polls, "FAVOURITE RECOVERY DRINK?", PollView.class);
        // After the vote the poll shows its results, with 2 votes.
        waitFor("the results", () -> visibleTexts(poll).contains("2 votes"));

        Screens.tap(poll, "WATER");
        assertEquals(home.getString(R.string.poll_alert_already_voted), latestToast());
        // Counts how often 102 appears in the choices' JSON text: split with limit -1 keeps empty
        // pieces, so n occurrences give n + 1 pieces; for [102] the pieces are [ and ], so 2 - 1 =
        // 1, and the second tap left no second vote.
        assertEquals(1, server.find("polls", 903).get("choices").toString().split("102", -1).length - 1);

        // A poll of more than three choices is answered on its own page.
        Screens.tap(polls, "8 AM");
        Activity detail = next(PollDetailActivity.class);
        // The wait is for 10 AM, one of the choices beyond the first three.
        waitFor("all five choices", () -> visibleTexts(detail.getWindow().getDecorView()).contains("10 AM"));
        Screens.tap(detail.getWindow().getDecorView(), "10 AM");
        waitFor("bob's vote on its page", Taps.state(server, () -> server.find("polls", 902).get("choices").toString().contains("102")));
    }

    @Test
    public void moreListsTheCommunitysPollsAndAProfileTheMembersOwn() {
        // Signs in as Carol, whose own poll is FAVOURITE RECOVERY DRINK?.
        Activity home = signIn("carol@riverside.example", "blue-lagoon", HomeActivity.class);
        Taps.tab(home, "More");
        Screens.tap(Taps.fragment((HomeActivity) home, MoreFragment.class).getView(), "Polls");
        Activity community = next(PollsActivity.class);
        waitFor("the community's polls", () -> visibleTexts(community.getWindow().getDecorView()).contains("WHICH DISTANCE FOR THE SPRING RACE?"));
        // The community list leaves out FAVOURITE RECOVERY DRINK?, which appears only in Carol's
        // own polls below.
        assertFalse(visibleTexts(community.getWindow().getDecorView()).contains("FAVOURITE RECOVERY DRINK?"));

        Screens.tap(Taps.profileMore(home), "Polls");
        Activity mine = next(MembershipPollsActivity.class);
        waitFor("carol's poll", () -> visibleTexts(mine.getWindow().getDecorView()).contains("FAVOURITE RECOVERY DRINK?"));
        assertTrue(visibleTexts(mine.getWindow().getDecorView()).contains("1 vote"));

        // A post without a poll that she writes meanwhile stays out of the list.
        RecyclerView list = ((RecyclerLayout) mine.findViewById(R.id.membership_polls_recycler_layout)).getRecyclerView();
        // The number of items before the post is sent, compared again once it has been sent and
        // settled.
        int polls = list.getAdapter().getItemCount();
        // The post modal is opened from home with null and false, and only text is typed.
        AppCompatActivity modal = (AppCompatActivity) start(PostModalActivity.newIntent(home, null, false));
        FeedScreens.type(PostModalTest.body(modal), "Easy miles today");
        FeedScreens.menu(modal, R.id.action_create_post);
        waitFor("the post to be sent", modal::isFinishing);
        settle();
        // The list keeps the same count, so the plain post was not added.
        assertEquals(polls, list.getAdapter().getItemCount());
    }
}
