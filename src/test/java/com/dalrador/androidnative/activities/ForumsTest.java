/*
 * Drives the forum screens end to end against the stub server in `server`, signing in as a member
 * and then tapping through the real activities and views. Each test reads the screen through
 * visibleTexts and view lookups and checks the server's stored JSON for the member's id, such as a
 * forum's followers or a discussion's up and down arrays, with 102 for Bob. A tap that opens a
 * screen is followed by next(...) with the activity class it should open. Most checks wait on a
 * condition instead of asserting at once, because loads and votes complete after the tap returns.
 */
package com.dalrador.androidnative.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrador.androidnative.AppTest;
import com.dalrador.androidnative.Dalrador;
import com.dalrador.androidnative.R;
import com.dalrador.androidnative.Screens;
import com.dalrador.androidnative.Taps;
import com.dalrador.androidnative.fragments.ExploreFragment;
import com.dalrador.androidnative.fragments.ForumsFragment;
import com.dalrador.androidnative.layout.RecyclerLayout;
import com.dalrador.androidnative.models.content.Forum;
import com.dalrador.androidnative.views.DiscussionReplyView;
import com.dalrador.androidnative.views.ForumDiscussionActionBar;
import com.dalrador.androidnative.views.ForumDiscussionView;
import com.dalrador.androidnative.views.ForumView;
import com.dalrador.androidnative.views.MentioningEditText;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * Forums from the Explore tab: following, discussions and their votes, starting and editing a
 * discussion, and its replies, paged both ways, with replies, quotes and votes.
 */
public class ForumsTest extends AppTest {

    @Test
    public void aMemberFollowsAForumReadsItsDiscussionsAndVotes() {
        Activity home = signIn(BOB, BOB_PASSWORD, HomeActivity.class);
        // exploreForums returns the Forums page only once it shows Training talk, so the row
        // lookup below finds it at once.
        View forums = exploreForums(home);

        // The same icon view is tapped twice: the first tap adds 102 to forum 601's followers and
        // raises the success toast, and the second removes it again.
        View follow = Taps.row(forums, "Training talk", ForumView.class).findViewById(R.id.forum_view_follow_icon);
        follow.performClick();
        waitFor("bob following", () -> home.getString(R.string.forum_follow_success).equals(latestToast()));
        // followers is matched as the JSON text of the array, so any array holding 102 passes.
        assertTrue(server.find("forums", 601).get("followers").toString().contains("102"));
        follow.performClick();
        waitFor("bob not following", Taps.state(server, () -> !server.find("forums", 601).get("followers").toString().contains("102")));

        Screens.tap(forums, "Training talk");
        // Tapping the forum's name opens its discussions for forum 601, whose list includes Taper
        // before the marathon, discussion 701.
        Activity discussions = next(ForumDiscussionsActivity.class);
        waitFor("the discussions", () -> visibleTexts(discussions.getWindow().getDecorView()).contains("Taper before the marathon"));
        ForumDiscussionView taper = Taps.row(discussions.getWindow().getDecorView(), "Taper before the marathon", ForumDiscussionView.class);
        taper.findViewById(R.id.discussion_reply_action_bar_upvote_icon).performClick();
        // The upvote shows on the server as 102 in discussion 701's up array.
        waitFor("bob's upvote", Taps.state(server, () -> server.find("discussions", 701).get("up").toString().contains("102")));
        ForumDiscussionActionBar votes = taper.findViewById(R.id.forum_discussion_action_bar);
        // The downvote is tapped only after mVotingEnabled is true again, so it is not made while
        // the upvote's request is still pending.
        waitFor("voting open again", () -> votes.mVotingEnabled);
        taper.findViewById(R.id.discussion_reply_action_bar_downvote_icon).performClick();
        waitFor("bob's downvote", Taps.state(server, () -> server.find("discussions", 701).get("down").toString().contains("102")));
        // After the downvote, 102 is in down and no longer in up, so a second vote replaces the
        // first instead of adding to it.
        assertFalse(server.find("discussions", 701).get("up").toString().contains("102"));

        // Ice baths: worth it? is closed, and the refusal toast is asserted right after the tap
        // with no wait.
        Taps.row(discussions.getWindow().getDecorView(), "Ice baths: worth it?", ForumDiscussionView.class)
                .findViewById(R.id.discussion_reply_action_bar_upvote_icon).performClick();
        assertEquals(discussions.getString(R.string.error_vote_discussion_closed), latestToast());

        // Opened from the list, the replies start at the first page and page on to the next.
        taper.performClick();
        Activity replies = next(DiscussionRepliesActivity.class);
        RecyclerView list = ((RecyclerLayout) replies.findViewById(R.id.discussion_replies_recycler_layout)).getRecyclerView();
        // The first page gives 27 items; scrolling to position 25, near its end, loads the next
        // page and the count rises by 5 to 32.
        waitFor("the first page", () -> list.getAdapter().getItemCount() == 27);
        list.scrollToPosition(25);
        waitFor("the next page", () -> list.getAdapter().getItemCount() == 32);
    }

    @Test
    public void aForumFollowedFromTheListShowsFollowedAtopItsOpenDiscussions() {
        Activity home = signIn(BOB, BOB_PASSWORD, HomeActivity.class);
        View forums = exploreForums(home);
        // The discussions screen is started directly while the home screen's forum list stays
        // loaded, so the follow below is made from the list with the discussions already open.
        Activity discussions = start(ForumDiscussionsActivity.newIntent(home,
                Dalrador.mGson.fromJson("{\"id\": 601, \"name\": \"Training talk\"}", Forum.class)));
        waitFor("the discussions", () -> visibleTexts(discussions.getWindow().getDecorView()).contains("Taper before the marathon"));

        Taps.row(forums, "Training talk", ForumView.class).findViewById(R.id.forum_view_follow_icon).performClick();
        waitFor("bob following", () -> home.getString(R.string.forum_follow_success).equals(latestToast()));
        ImageView header = discussions.findViewById(R.id.forum_discussions_forum_header).findViewById(R.id.forum_view_follow_icon);
        // The header's follow icon in the open discussions screen is tinted with the active colour
        // through an SRC_IN filter, showing that a follow made from the list reaches a screen
        // opened before it.
        assertEquals(new PorterDuffColorFilter(discussions.getColor(R.color.forum_follow_icon_active), PorterDuff.Mode.SRC_IN),
                header.getColorFilter());
    }

    @Test
    public void aDiscussionNeedsATitleAndAFirstReplyAndItsAdminEditsIt() {
        Activity home = signIn(ALICE, ALICE_PASSWORD, HomeActivity.class);
        Activity discussions = start(ForumDiscussionsActivity.newIntent(home,
                Dalrador.mGson.fromJson("{\"id\": 602, \"name\": \"Gear\"}", Forum.class)));
        waitFor("the discussions", () -> visibleTexts(discussions.getWindow().getDecorView()).contains("Best headlamp for trails"));
        discussions.findViewById(R.id.forum_discussions_fab).performClick();
        Activity create = next(ForumDiscussionCreateActivity.class);
        // The number of server calls made so far; it is compared again after the two refused taps
        // to show that neither sent a request.
        int calls = server.calls().size();

        shadowOf(create).clickMenuItem(R.id.action_create_discussion);
        assertEquals(create.getString(R.string.forum_discussion_create_error_title_empty), latestToast());
        ((EditText) create.findViewById(R.id.forum_discussion_create_title_field)).setText("  Shoe rotation  ");
        ((MentioningEditText) create.findViewById(R.id.forum_discussion_create_first_reply_field)).getEditText().setText("   ");
        shadowOf(create).clickMenuItem(R.id.action_create_discussion);
        assertEquals(create.getString(R.string.forum_discussion_create_error_first_reply_empty), latestToast());
        assertEquals(calls, server.calls().size());

        ((MentioningEditText) create.findViewById(R.id.forum_discussion_create_first_reply_field)).getEditText().setText("How many pairs do you run in?");
        shadowOf(create).clickMenuItem(R.id.action_create_discussion);
        // Creating the discussion finishes the create screen and adds the new row to the list
        // behind it.
        waitFor("the new discussion in the list", () -> visibleTexts(discussions.getWindow().getDecorView()).contains("Shoe rotation"));
        assertTrue(create.isFinishing());

        Taps.row(discussions.getWindow().getDecorView(), "Shoe rotation", ForumDiscussionView.class)
                .findViewById(R.id.discussion_view_content_options).performClick();
        // settle lets the options sheet attach before it is looked up by its tag, dialog.
        settle();
        DialogFragment sheet = (DialogFragment) ((AppCompatActivity) discussions).getSupportFragmentManager().findFragmentByTag("dialog");
        Screens.tap(sheet.getDialog().getWindow().getDecorView(), "Edit discussion");
        Activity edit = next(ForumDiscussionCreateActivity.class);
        // The edit screen shows the title without the spaces typed around it, so the title was
        // trimmed before it was stored.
        assertEquals("Shoe rotation", ((EditText) edit.findViewById(R.id.forum_discussion_create_title_field)).getText().toString());
        ((EditText) edit.findViewById(R.id.forum_discussion_create_title_field)).setText("Shoe rotation, and when to retire a pair");
        // Editing uses the same ForumDiscussionCreateActivity, but with the action_edit_discussion
        // menu item instead of action_create_discussion.
        shadowOf(edit).clickMenuItem(R.id.action_edit_discussion);
        waitFor("the edited title", () -> visibleTexts(discussions.getWindow().getDecorView()).contains("Shoe rotation, and when to retire a pair"));
    }

    @Test
    public void repliesPageBackFromAnotherPageAndAMemberRepliesQuotesAndVotes() {
        signIn(BOB, BOB_PASSWORD, HomeActivity.class);
        // As a reply notification opens it: at the page that holds the reply.
        Activity replies = start(DiscussionRepliesActivity.newIntent(RuntimeEnvironment.getApplication(), 601, 701, 829));
        RecyclerView list = ((RecyclerLayout) replies.findViewById(R.id.discussion_replies_recycler_layout)).getRecyclerView();
        // Opened at reply 829, the list holds 7 items; position 1 then holds the previous page's
        // button, and tapping it adds 25 items, for 32.
        waitFor("the second page", () -> list.getAdapter().getItemCount() == 7);
        list.scrollToPosition(1);
        waitFor("the previous page's button", () -> list.findViewHolderForAdapterPosition(1) != null);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        waitFor("the first page before it", () -> list.getAdapter().getItemCount() == 32);

        replies.findViewById(R.id.discussion_reply_fab).performClick();
        Activity blank = next(DiscussionReplyCreateActivity.class);
        // An empty reply must not reach the server: the count of calls is taken before the tap
        // and, after settle, is unchanged.
        int calls = server.calls().size();
        shadowOf(blank).clickMenuItem(R.id.action_create_reply);
        settle();
        assertEquals(calls, server.calls().size());
        ((MentioningEditText) blank.findViewById(R.id.discussion_reply_create_field)).getEditText().setText("Two weeks works for me.");
        shadowOf(blank).clickMenuItem(R.id.action_create_reply);
        waitFor("the reply", () -> blank.isFinishing());
        // nextId("replies") minus one is read as the id of the reply just created.
        assertEquals("Two weeks works for me.", reply(server.nextId("replies") - 1).get("text").getAsString());

        list.scrollToPosition(2);
        // Position 2 is checked to be a DiscussionReplyView because other row types can sit at the
        // list's positions.
        waitFor("a reply", () -> list.findViewHolderForAdapterPosition(2) != null
                && list.findViewHolderForAdapterPosition(2).itemView instanceof DiscussionReplyView);
        View first = list.findViewHolderForAdapterPosition(2).itemView;
        first.findViewById(R.id.discussion_reply_action_bar_upvote_icon).performClick();
        // votedUp scans every reply, so it passes whichever reply holds Bob's upvote.
        waitFor("bob's upvote on the reply", () -> votedUp(102));
        first.findViewById(R.id.discussion_reply_action_bar_quote_view).performClick();
        Activity quote = next(DiscussionReplyCreateActivity.class);
        ((MentioningEditText) quote.findViewById(R.id.discussion_reply_create_field)).getEditText().setText("Agreed.");
        shadowOf(quote).clickMenuItem(R.id.action_create_reply);
        waitFor("the quote", () -> quote.isFinishing());
        // A quote is stored with a reply_to that is not JSON null, unlike a plain reply.
        assertFalse(reply(server.nextId("replies") - 1).get("reply_to").isJsonNull());
    }

    @Test
    public void repliesPageBackFromTheThirdPageToTheFirst() {
        // Adds 25 copies of reply 831 with ids 900 to 924, created at 10:00 to 10:24 (i = 7 gives
        // 10:07), so the discussion gains a third page; deepCopy keeps reply 831 itself unchanged.
        for (int i = 0; i < 25; i++) {
            JsonObject reply = server.find("replies", 831).deepCopy();
            reply.addProperty("id", 900 + i);
            reply.addProperty("created", String.format("2026-12-09T10:%02d:00Z", i));
            server.list("replies").add(reply);
        }
        signIn(BOB, BOB_PASSWORD, HomeActivity.class);
        // Opens at reply 924, the last one added, so the list starts on the third page.
        Activity replies = start(DiscussionRepliesActivity.newIntent(RuntimeEnvironment.getApplication(), 601, 701, 924));
        RecyclerView list = ((RecyclerLayout) replies.findViewById(R.id.discussion_replies_recycler_layout)).getRecyclerView();
        waitFor("the third page", () -> list.getAdapter().getItemCount() == 7);
        // Each step back adds 25 items: 7 to 32 for the second page, then 32 to 57 for the first.
        for (int count : new int[] {32, 57}) {
            list.scrollToPosition(1);
            waitFor("the previous page's button", () -> list.findViewHolderForAdapterPosition(1) != null);
            list.findViewHolderForAdapterPosition(1).itemView.performClick();
            waitFor("the page before it", () -> list.getAdapter().getItemCount() == count);
        }
    }

    @Test
    public void aFailedUpvoteIsTakenBackWithoutLeavingADownvote() {
        Activity home = signIn(BOB, BOB_PASSWORD, HomeActivity.class);
        Activity discussions = start(ForumDiscussionsActivity.newIntent(home,
                Dalrador.mGson.fromJson("{\"id\": 601, \"name\": \"Training talk\"}", Forum.class)));
        waitFor("the discussions", () -> visibleTexts(discussions.getWindow().getDecorView()).contains("Taper before the marathon"));
        ForumDiscussionActionBar votes = Taps.row(discussions.getWindow().getDecorView(), "Taper before the marathon", ForumDiscussionView.class)
                .findViewById(R.id.forum_discussion_action_bar);
        // A moderator closes the discussion meanwhile, so the server refuses the vote.
        server.find("discussions", 701).addProperty("closed", true);

        votes.findViewById(R.id.discussion_reply_action_bar_upvote_icon).performClick();
        // mVotingEnabled turning true again marks the refused request as handled.
        waitFor("the vote refused", () -> votes.mVotingEnabled);
        // The counts end at 1 up and 0 down: the refused upvote is removed, and removing it does
        // not count as a downvote.
        assertEquals("1", ((TextView) votes.findViewById(R.id.discussion_reply_action_bar_upvote_count)).getText().toString());
        assertEquals("0", ((TextView) votes.findViewById(R.id.discussion_reply_action_bar_downvote_count)).getText().toString());
    }

    @Test
    public void aDiscussionOpensWhenItsAuthorHasNoSmallAvatar() {
        // Membership 103's small avatar is set to a JSON null before sign-in; the test passes if
        // the replies still load and show the discussion's title.
        server.find("memberships", 103).getAsJsonObject("avatar").add("small", JsonNull.INSTANCE);
        Activity home = signIn(BOB, BOB_PASSWORD, HomeActivity.class);
        Activity discussions = start(ForumDiscussionsActivity.newIntent(home,
                Dalrador.mGson.fromJson("{\"id\": 601, \"name\": \"Training talk\"}", Forum.class)));
        waitFor("the discussions", () -> visibleTexts(discussions.getWindow().getDecorView()).contains("Taper before the marathon"));
        Taps.row(discussions.getWindow().getDecorView(), "Taper before the marathon", ForumDiscussionView.class).performClick();
        Activity replies = next(DiscussionRepliesActivity.class);
        RecyclerView list = ((RecyclerLayout) replies.findViewById(R.id.discussion_replies_recycler_layout)).getRecyclerView();
        waitFor("the first page", () -> list.getAdapter().getItemCount() == 27);
        settle();
        assertTrue(visibleTexts(replies.getWindow().getDecorView()).contains("Taper before the marathon"));
    }

    /** The Forums page of the Explore tab, once its list has loaded. */
    private static View exploreForums(Activity home) {
        Taps.tab(home, "Explore");
        // Taps the Forums tab inside the Explore fragment's tab layout after the Explore tab is
        // selected.
        Screens.tap(Taps.fragment((HomeActivity) home, ExploreFragment.class).getView().findViewById(R.id.explore_tab_layout), "Forums");
        View forums = Taps.fragment((HomeActivity) home, ForumsFragment.class).getView();
        waitFor("the forums", () -> visibleTexts(forums).contains("Training talk"));
        return forums;
    }

    private JsonObject reply(int id) {
        // Looks up a reply by id in the server's stored replies.
        return server.find("replies", id);
    }

    private boolean votedUp(int member) {
        // True if any reply's up array, read as JSON text, contains the member's id.
        for (JsonElement reply : server.state().getAsJsonArray("replies")) {
            if (reply.getAsJsonObject().get("up").toString().contains(String.valueOf(member))) {
                return true;
            }
        }
        return false;
    }
}
