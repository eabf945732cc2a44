/*
 * Drives the post detail screen as a signed-in member under Robolectric and then checks what the
 * test server recorded. The first test starts from a feed post's comment icon and types a partial
 * mention. It picks the member from the search popup, sends the comment, then checks the new row,
 * the stored text and the comment count on the home feed. The second test starts the detail screen
 * directly and checks that a comment of spaces neither enables the send icon nor reaches the
 * server's create path.
 */
package com.dalrador.androidnative.activities;

import static com.dalrador.androidnative.FeedScreens.find;
import static com.dalrador.androidnative.FeedScreens.text;
import static com.dalrador.androidnative.FeedScreens.type;
import static com.dalrador.androidnative.Screens.ancestor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.dalrador.androidnative.AppTest;
import com.dalrador.androidnative.R;
import com.dalrador.androidnative.views.MentionSelectView;
import com.dalrador.androidnative.views.PostView;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * Commenting on a post, with a member mentioned from the member search.
 */
public class CommentTest extends AppTest {

    @Test
    public void aMemberCommentsWithAMentionAndTheFeedCountsIt() {
        Activity home = signIn(ALICE, ALICE_PASSWORD, HomeActivity.class);
        // text returns null until the feed has bound the post, so this polls; the next line looks
        // the view up again instead of keeping the one found here.
        waitFor("the post", () -> text(home.getWindow().getDecorView(), "Sunday long run") != null);
        PostView post = ancestor(text(home.getWindow().getDecorView(), "Sunday long run"), PostView.class);
        post.findViewById(R.id.post_view_action_bar_comment_icon).performClick();

        PostDetailActivity detail = (PostDetailActivity) next(PostDetailActivity.class);
        // The comment box is nested: the mentioning edit text sits inside the
        // post_detail_comment_edit_text container, so the lookup goes through both ids.
        EditText box = detail.findViewById(R.id.post_detail_comment_edit_text).findViewById(R.id.mentioning_edit_text);
        type(box, "Great run @Ca");
        // Both parts are needed: getLatestPopupWindow stays null until the mention search shows a
        // popup, and the popup may not yet hold a MentionSelectView.
        waitFor("the member search", () -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null
                && find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), MentionSelectView.class) != null);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Typing "@Ca" is expected to have sent "Ca", without the @, as the q parameter to
        // community/search/.
        assertTrue(server.calls().stream().anyMatch(call -> call.path.equals("community/search/") && "Ca".equals(call.param("q"))));
        find(popup.getContentView(), MentionSelectView.class).performClick();
        // Picking the member replaces the typed "@Ca" with the full display name and a trailing
        // space, so the next typed words join after it.
        assertEquals("Great run @Carol Chen ", box.getText().toString());
        type(box, "see you there");
        assertTrue(detail.getCommentSendIconEnabled());
        detail.findViewById(R.id.post_detail_comment_send_icon).performClick();

        RecyclerView comments = detail.findViewById(R.id.post_detail_recycler_layout).findViewById(R.id.recycler_layout_recycler_view);
        // Polls until the adapter holds three items, one of them the new comment.
        waitFor("the new comment", () -> comments.getAdapter().getItemCount() == 3);
        // Only bound rows have views to search, so the third item is scrolled into view before its
        // text is looked for.
        comments.scrollToPosition(2);
        waitFor("its text", () -> text(comments, "Great run @Carol Chen see you there") != null);
        // The newest stored comment is the last entry of the server's comments list.
        JsonObject stored = server.list("comments").get(server.list("comments").size() - 1).getAsJsonObject();
        // The screen shows the plain name, but storage keeps the mention with the member id:
        // "@Carol Chen" is stored as "@[103:Carol Chen]".
        assertEquals("Great run @[103:Carol Chen] see you there", stored.get("text").getAsString());
        // The home activity is still alive behind the detail screen, and its feed is expected to
        // show the updated count of "2 comments".
        waitFor("the feed's count", () -> text(home.findViewById(R.id.community_feed_recycler_view), "2 comments") != null);
    }

    @Test
    public void aBlankCommentIsNotSent() {
        signIn(ALICE, ALICE_PASSWORD, HomeActivity.class);
        // Starts the detail screen straight from its intent instead of tapping through the feed.
        PostDetailActivity detail = (PostDetailActivity) start(PostDetailActivity.newIntent(RuntimeEnvironment.getApplication(), 1, -1, true));
        waitFor("the post", () -> text(detail.getWindow().getDecorView(), "Sunday long run") != null);
        EditText box = detail.findViewById(R.id.post_detail_comment_edit_text).findViewById(R.id.mentioning_edit_text);
        type(box, "   ");
        // Three spaces count as blank, so the send icon stays disabled.
        assertFalse(detail.getCommentSendIconEnabled());
        detail.findViewById(R.id.post_detail_comment_send_icon).performClick();
        // settle lets any request the click could have started run, so the check below cannot pass
        // only because a call is late.
        settle();
        assertFalse(server.calls().stream().anyMatch(call -> call.path.endsWith("comments/create/")));
    }
}
