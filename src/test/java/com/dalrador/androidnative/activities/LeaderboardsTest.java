/*
 * Signs Bob in, goes through the More tab to the leaderboards overview, then opens the posts board
 * and reads Bob's own rank from it. Each screen is awaited by its text before any assertion,
 * because its content comes from the server after the activity has started.
 */
package com.dalrador.androidnative.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.dalrador.androidnative.AppTest;
import com.dalrador.androidnative.R;
import com.dalrador.androidnative.Screens;
import com.dalrador.androidnative.Taps;
import com.dalrador.androidnative.fragments.MoreFragment;

import org.junit.Test;

/**
 * Leaderboards from More: the overview and one board with the member's own rank.
 */
public class LeaderboardsTest extends AppTest {

    @Test
    public void aMemberSeesTheBoardsAndTheirOwnRankOnOne() {
        Activity home = signIn(BOB, BOB_PASSWORD, HomeActivity.class);
        Taps.tab(home, "More");
        Screens.tap(Taps.fragment((HomeActivity) home, MoreFragment.class).getView(), "Leaderboards");
        Activity boards = next(LeaderboardsActivity.class);
        String posts = boards.getString(R.string.leaderboard_title_posts);
        // The posts title is read from resources, so the wait matches the app's own string rather
        // than a hard-coded copy.
        waitFor("the boards", () -> visibleTexts(boards.getWindow().getDecorView()).contains(posts));
        assertTrue(visibleTexts(boards.getWindow().getDecorView()).contains("Alice Walker"));

        Screens.tap(boards.getWindow().getDecorView(), posts);
        Activity board = next(LeaderboardDetailActivity.class);
        waitFor("the ranking", () -> visibleTexts(board.getWindow().getDecorView()).contains("Carol Chen"));
        // On the posts board, Bob's own position is expected as the ordinal text 3rd.
        assertEquals("3rd", ((TextView) board.findViewById(R.id.leaderboard_detail_personal_rank_position)).getText().toString());
    }
}
