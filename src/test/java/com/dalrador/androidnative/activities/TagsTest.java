/*
 * Exercises the tag screens reached in three ways: the home screen's More row, a profile's tags
 * row and a hashtag inside a feed post. The FeedScreens and Screens helpers find views by their
 * text. Each test signs in first and moves to the next activity with next(). Lists fill from
 * asynchronous server answers, so every check waits on visible text. The reporting test also reads
 * the flag record that the fake server stored.
 */
package com.dalrador.androidnative.activities;

import static com.dalrador.androidnative.FeedScreens.find;
import static com.dalrador.androidnative.FeedScreens.string;
import static com.dalrador.androidnative.FeedScreens.text;
import static com.dalrador.androidnative.Screens.ancestor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.dalrador.androidnative.AppTest;
import com.dalrador.androidnative.R;
import com.dalrador.androidnative.views.SearchTagView;
import com.dalrador.androidnative.views.TagView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The community's tags (More), a member's tags, a tag's detail and reporting a tag.
 */
public class TagsTest extends AppTest {

    @Test
    public void aMemberReportsATagFromTheTagList() {
        Activity home = signIn(ALICE, ALICE_PASSWORD, HomeActivity.class);
        home.findViewById(R.id.more_tags_row).performClick();
        Activity tags = next(TagsActivity.class);
        waitFor("the tags", () -> text(tags.getWindow().getDecorView(), "#trail") != null);
        // Asserts which tag the lookup by a bare "#" finds, so the list's order is part of the
        // check.
        assertEquals("#intervals", text(tags.getWindow().getDecorView(), "#").getText().toString());

        // Climbs from the tag's text to its TagView row, so the options button pressed is that
        // row's and not another's.
        ancestor(text(tags.getWindow().getDecorView(), "#trail"), TagView.class).findViewById(R.id.tag_view_content_options).performClick();
        // Picks the report entry from the options list by its label string.
        ScheduleTest.option(string(R.string.content_options_report_hashtag));
        // The positive button confirms the report; the toast waited for next signals that the
        // request finished.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the report", () -> string(R.string.content_options_hashtag_reported_toast).equals(latestToast()));
        // The stored flag records the type, the tag's id and reporter 101, the member signed in
        // above.
        assertEquals("{\"type\":\"hashtags\",\"id\":\"trail\",\"by\":101}", server.list("flags").get(0).toString());
    }

    @Test
    public void aProfileListsTheMembersTags() {
        signIn(ALICE, ALICE_PASSWORD, HomeActivity.class);
        // Opens the profile-more screen of member 103 directly; the sign-in before it provides the
        // session.
        Activity more = start(ProfileMoreActivity.newIntent(RuntimeEnvironment.getApplication(), 103));
        more.findViewById(R.id.profile_more_tags_row).performClick();
        Activity tags = next(MembershipTagsActivity.class);
        waitFor("Carol's tags", () -> text(tags.getWindow().getDecorView(), "#recovery") != null);
        // The absent community tag shows that the list holds only that member's tags.
        assertNull(text(tags.getWindow().getDecorView(), "#trail"));
    }

    @Test
    public void aHashtagInAPostOpensTheTagsDetail() {
        Activity home = signIn(ALICE, ALICE_PASSWORD, HomeActivity.class);
        RecyclerView feed = home.findViewById(R.id.community_feed_recycler_view);
        // More than eight items are needed so that position 8 exists before the list scrolls to
        // it.
        waitFor("the feed", () -> feed.getAdapter().getItemCount() > 8);
        feed.scrollToPosition(8);
        waitFor("the post", () -> text(feed, "Anyone up for the trail race") != null);
        TextView body = text(feed, "Anyone up for the trail race");
        Spanned spanned = (Spanned) body.getText();
        // The first clickable span in the post body is the hashtag; its onClick is called
        // directly, just as a tap on it would.
        spanned.getSpans(0, spanned.length(), ClickableSpan.class)[0].onClick(body);

        Activity search = next(SearchActivity.class);
        waitFor("the tag", () -> find(search.getWindow().getDecorView(), SearchTagView.class) != null);
        find(search.getWindow().getDecorView(), SearchTagView.class).performClick();
        // Both posts must show, so the search lists posts carrying the tag beyond the one it was
        // opened from.
        waitFor("the tagged posts", () -> text(search.getWindow().getDecorView(), "Hill of the month: Cedar Lane.") != null
                && text(search.getWindow().getDecorView(), "Anyone up for the trail race") != null);
    }
}
