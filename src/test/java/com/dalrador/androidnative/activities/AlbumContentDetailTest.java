/*
 * Drives an album item's page through the same taps a member makes, then checks the screen's texts
 * and the fake server's records. Every test starts with openFirstPhoto, which signs in, follows
 * the drawer to the community albums, the first album and one of its items, and waits for the
 * item's caption before returning. The helpers texts, comments, commentRow and commentOptions then
 * find views inside that page. Comment and item options open a sheet that Ui.option finds by its
 * fragment tag, and each confirmation is answered through Ui.answer on the latest dialog.
 */
package com.dalrador.androidnative.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dalrador.androidnative.AppTest;
import com.dalrador.androidnative.R;
import com.dalrador.androidnative.Taps;
import com.dalrador.androidnative.Ui;
import com.dalrador.androidnative.layout.RecyclerLayout;
import com.dalrador.androidnative.util.TimestampUtils;
import com.dalrador.androidnative.views.MentioningEditText;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Instant;
import java.util.List;

/**
 * A photo or video's page: swiping through the album, likes, comments and their options, and the
 * item's options.
 */
public class AlbumContentDetailTest extends AppTest {

    /** The community album's first photo, opened from the album's page as a member taps it. */
    private AlbumContentDetailActivity openFirstPhoto(String email, String password) {
        Activity home = signIn(email, password, HomeActivity.class);
        home.findViewById(R.id.left_nav_drawer_community_albums_row).performClick();
        Activity albums = next(AlbumsActivity.class);
        Ui.tapRow(((RecyclerLayout) albums.findViewById(R.id.albums_recycler_layout)).getRecyclerView(), 0);
        Activity album = next(AlbumDetailActivity.class);
        // Position 1 of the album grid is the row whose item shows the caption waited for below,
        // and Ui.tapRow waits until that row is laid out before clicking it.
        Ui.tapRow(((RecyclerLayout) album.findViewById(R.id.album_detail_recycler_layout)).getRecyclerView(), 1);
        AlbumContentDetailActivity photo = (AlbumContentDetailActivity) next(AlbumContentDetailActivity.class);
        // Waiting for the caption rather than only for the activity makes sure the item's data is
        // bound before any test reads likes or comments from the page.
        waitFor("the photo", () -> texts(photo).contains("The start line at dawn #raceday"));
        return photo;
    }

    /**
     * Gathers the visible texts of the whole window, so one assertion sees the toolbar, the
     * current pager page and the comment panel together.
     */
    private static List<String> texts(Activity activity) {
        return visibleTexts(activity.getWindow().getDecorView());
    }

    /**
     * Looked up afresh on each call, so it also works after the comment panel has been opened.
     */
    private static RecyclerView comments(Activity photo) {
        return ((RecyclerLayout) photo.findViewById(R.id.album_content_detail_comments_view_recycler_layout)).getRecyclerView();
    }

    /** The row of the comment with the given text in the open comment panel, once it shows. */
    private static View commentRow(Activity photo, String text) {
        // Climbs from the matched text view until its parent is the list itself, which gives the
        // row's item view; ids such as the timestamp and the options button are then searched only
        // inside that row.
        RecyclerView list = comments(photo);
        waitFor("the comment", () -> Ui.withText(list, text) != null);
        View row = Ui.withText(list, text);
        while (row.getParent() != list) {
            row = (View) row.getParent();
        }
        return row;
    }

    /** Opens the options of the comment with the given text in the open comment panel. */
    private static void commentOptions(Activity photo, String text) {
        // Searching inside the one row makes the right comment's sheet open when several comments
        // are listed; settle runs pending work before the caller goes on to pick an option.
        commentRow(photo, text).findViewById(R.id.content_comment_view_content_options).performClick();
        settle();
    }

    @Test
    public void aMemberSwipesLikesAndSeesWhoLiked() {
        // This item starts with one like; clicking the like icon is expected to raise both the
        // server record and the counter to two.
        AlbumContentDetailActivity photo = openFirstPhoto(ALICE, ALICE_PASSWORD);
        assertTrue(texts(photo).contains("1 like"));

        photo.findViewById(R.id.album_content_detail_like_icon).performClick();
        // The wait checks the stored likes array of item 11 on the server, so the later counter
        // assertion is not read before the like has been saved.
        waitFor("the like", Taps.state(server, () -> server.find("album_items", 11).getAsJsonArray("likes").size() == 2));
        assertTrue(texts(photo).contains("2 likes"));

        // Ui.tap walks up from the counter text to the nearest view with a click listener, which
        // opens the list of who liked.
        Ui.tap(photo.getWindow().getDecorView(), "2 likes");
        Activity likes = next(LikeListActivity.class);
        // Both the earlier liker and the signed-in member must appear in the list.
        waitFor("who liked", () -> texts(likes).containsAll(List.of("Bob Rivera", "Alice Walker")));

        ((ViewPager) photo.findViewById(R.id.album_content_detail_view_pager)).setCurrentItem(1);
        // Setting the pager to page 1 stands for a swipe; after settle the next item's caption and
        // its count of 0 likes must show.
        settle();
        assertTrue(texts(photo).contains("Everyone over the finish line"));
        assertTrue(texts(photo).contains("0 likes"));
    }

    @Test
    public void aMemberCommentsThenEditsSeesTheHistoryAndDeletesTheComment() {
        AlbumContentDetailActivity photo = openFirstPhoto(ALICE, ALICE_PASSWORD);
        // Opens the comment panel; the two comments already on the item are the load signal.
        photo.findViewById(R.id.album_content_detail_comment_view_button).performClick();
        waitFor("the comments", () -> Ui.withText(comments(photo), "Great shot of the start") != null);
        assertTrue(Ui.withText(comments(photo), "What a morning!") != null);

        ((MentioningEditText) photo.findViewById(R.id.album_content_detail_comment_edit_text)).setText("Lovely light");
        // Sending adds a third comment, so the panel's counter must then read 3 comments.
        photo.findViewById(R.id.album_content_detail_comment_send_icon).performClick();
        waitFor("the new comment", () -> Ui.withText(comments(photo), "Lovely light") != null);
        assertTrue(texts(photo).contains("3 comments"));
        // The newest stored comment is the last entry in the server's list; its created time,
        // formatted with TimestampUtils the way the app formats it, must equal the row's timestamp
        // text.
        String created = server.list("album_comments").get(server.list("album_comments").size() - 1).getAsJsonObject().get("created").getAsString();
        assertEquals(TimestampUtils.getMonthDayTimeString(photo, Instant.parse(created).toEpochMilli()),
                ((TextView) commentRow(photo, "Lovely light").findViewById(R.id.content_comment_view_timestamp)).getText().toString());

        commentOptions(photo, "Lovely light");
        // Editing happens in a separate activity; choosing the update item of its toolbar saves
        // the change, and the photo's panel then shows the new text.
        Ui.option(photo, photo.getString(R.string.action_edit_comment));
        Activity edit = next(ContentCommentEditActivity.class);
        ((MentioningEditText) edit.findViewById(R.id.content_comment_edit_edit_text)).setText("Lovely morning light");
        Ui.menu(edit, R.id.toolbar_content_comment_edit_activity, R.id.action_update);
        waitFor("the edit", () -> Ui.withText(comments(photo), "Lovely morning light") != null);

        commentOptions(photo, "Lovely morning light");
        // The history page must list the comment's earlier text.
        Ui.option(photo, photo.getString(R.string.action_view_comment_history));
        Activity history = next(ContentCommentHistoryActivity.class);
        waitFor("the earlier version", () -> Ui.withText(history.getWindow().getDecorView(), "Lovely light") != null);

        commentOptions(photo, "Lovely morning light");
        // Delete asks for confirmation, which is answered yes; the count below is taken over the
        // server's whole album_comments list.
        Ui.option(photo, photo.getString(R.string.comment_content_options_delete));
        Ui.answer(true);
        waitFor("the comment to go", () -> Ui.withText(comments(photo), "Lovely morning light") == null);
        assertEquals(3, server.list("album_comments").size());
    }

    @Test
    public void anotherMembersCommentIsNotForEditingButAModeratorMayReportOrDeleteIt() {
        // Another member's comment: the options sheet must not offer editing, while delete and
        // report are offered to this account.
        AlbumContentDetailActivity photo = openFirstPhoto(ALICE, ALICE_PASSWORD);
        photo.findViewById(R.id.album_content_detail_comment_view_button).performClick();

        commentOptions(photo, "What a morning!");
        // The sheet's view is read directly because Ui.option would tap rather than inspect it.
        View sheet = ((android.support.v4.app.DialogFragment) photo.getSupportFragmentManager().findFragmentByTag("dialog")).getDialog().getWindow().getDecorView();
        assertNull(Ui.withText(sheet, photo.getString(R.string.action_edit_comment)));
        assertTrue(Ui.withText(sheet, photo.getString(R.string.comment_content_options_delete)) != null);
        Ui.option(photo, photo.getString(R.string.action_report_comment));
        Ui.answer(true);
        // The report counts as done once its toast has been shown.
        waitFor("the report", () -> photo.getString(R.string.content_options_comment_reported_toast).equals(latestToast()));
    }

    @Test
    public void theItemOptionsReportShareAndDeleteThePhoto() {
        // The item options are opened again before each choice: report, then share, then delete.
        AlbumContentDetailActivity photo = openFirstPhoto(ALICE, ALICE_PASSWORD);

        photo.findViewById(R.id.album_content_detail_content_options).performClick();
        Ui.option(photo, photo.getString(R.string.content_options_report_album_content));
        Ui.answer(true);
        waitFor("the report", () -> photo.getString(R.string.content_options_album_content_reported_toast).equals(latestToast()));

        photo.findViewById(R.id.album_content_detail_content_options).performClick();
        Ui.option(photo, photo.getString(R.string.content_options_share_album_content));
        // Sharing is only checked to open the share screen.
        next(ShareContentActivity.class);

        photo.findViewById(R.id.album_content_detail_content_options).performClick();
        Ui.option(photo, photo.getString(R.string.album_content_content_options_delete));
        Ui.answer(true);
        // After deletion the pager moves on to the next item instead of closing; the activity must
        // stay open, and the success toast is read from the application's strings.
        waitFor("the next photo", () -> texts(photo).contains("Everyone over the finish line"));
        assertNull(server.find("album_items", 11));
        assertFalse(photo.isFinishing());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.album_content_content_options_delete_success), latestToast());
    }
}
