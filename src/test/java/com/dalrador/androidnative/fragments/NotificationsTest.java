/*
 * Verifies the notification lists shown in the Inbox tab and, for a single group, in
 * NotificationsActivity. openEach lays out every row, taps each one and turns the intent it
 * started into a line "type: screen extras" by way of describe(). A whole list's targets can then
 * be compared as one list of strings. The Inbox test also waits for the server call that marks
 * everything read. Another test adds an event invite that has no event, and the last opens one
 * group's notifications.
 */
package com.dalrador.androidnative.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dalrador.androidnative.AppTest;
import com.dalrador.androidnative.Dalrador;
import com.dalrador.androidnative.R;
import com.dalrador.androidnative.activities.EventDetailsActivity;
import com.dalrador.androidnative.activities.HomeActivity;
import com.dalrador.androidnative.activities.NotificationsActivity;
import com.dalrador.androidnative.models.Group;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

/**
 * The notifications list (the Inbox tab, a group's notifications): marked read once shown, each
 * kind opening the screen it points to.
 */
public class NotificationsTest extends AppTest {

    /** The screen an intent opens and its extras, JSON extras by their id. */
    private static String describe(Intent intent) {
        // The greedy ".*\\." pattern removes everything up to the last dot, so
        // com.dalrador.androidnative.activities.PostDetailActivity becomes PostDetailActivity.
        StringBuilder text = new StringBuilder(intent.getComponent().getClassName().replaceAll(".*\\.", ""));
        Bundle extras = intent.getExtras();
        // Keys are sorted through a TreeSet, so the extras always come out in the same order
        // whatever the Bundle's own order.
        for (String key : new TreeSet<>(extras.keySet())) {
            Object value = extras.get(key);
            // A string beginning with "{" is taken as a serialized model, parsed and shortened to
            // "#" plus its id, so a post whose JSON has id 3 gives post=#3.
            if (value instanceof String && ((String) value).startsWith("{")) {
                value = "#" + new JsonParser().parse((String) value).getAsJsonObject().get("id");
            }
            // Each extra is appended as " key=value".
            text.append(' ').append(key).append('=').append(value);
        }
        return text.toString();
    }

    /** Taps each row of the list and describes what it opens, as "type: screen extras". */
    private static List<String> openEach(RecyclerView list) {
        List<String> opened = new ArrayList<>();
        // Tall enough for every row to be laid out.
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(10000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, list.getWidth(), 10000);
        // findViewHolderForAdapterPosition finds holders only for rows that are laid out, which is
        // why the list was first laid out at full height.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(i);
            row.itemView.performClick();
            // Takes the intent this tap started, or null when the row opens nothing, which is then
            // reported as "nothing".
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // The type label is read from the row's own type view, so each line names the kind of
            // notification it came from.
            String type = ((TextView) row.itemView.findViewById(R.id.notification_temp_type_view)).getText().toString();
            opened.add(type + ": " + (intent == null ? "nothing" : describe(intent)));
        }
        return opened;
    }

    @Test
    public void theInboxShowsTheNotificationsMarksThemReadAndEachOpensItsTarget() {
        Activity home = signIn(ALICE, ALICE_PASSWORD, HomeActivity.class);
        MessageThreadsTest.openTab(home, "Inbox");
        RecyclerView list = home.findViewById(R.id.notifications_recycler_layout).findViewById(R.id.recycler_layout_recycler_view);
        waitFor("the notifications", () -> list.getAdapter().getItemCount() > 0);
        assertTrue(visibleTexts(list).contains("Bob Rivera liked your post."));
        // The read call must carry since=all, marking every notification read once the list shows.
        waitFor("the notifications marked read", () -> server.calls().stream().anyMatch(call ->
                call.path.equals("account/memberships/notifications/read/") && "all".equals(call.param("since"))));

        // Each line pairs a notification type with its target and sorted extras; for example the
        // comment row opens post 3 with comment 11 focused. The group_id=-1 extras mark rows
        // outside any group.
        assertEquals(Arrays.asList(
                "post_shared: PostDetailActivity focus_comment_field=false post=#3",
                "comment: PostDetailActivity focus_comment_field=false focus_comment_id=11 group_id=-1 post_id=3",
                "post_like: PostDetailActivity focus_comment_field=false group_id=-1 post_id=3",
                "post_mentioned: PostDetailActivity focus_comment_field=false group_id=-1 post_id=1",
                "album_content_comment_new: AlbumContentDetailActivity album_id=3 comment_id=503 content_id=31 group_id=-1 is_community=false",
                "community_album_content_new: AlbumDetailActivity album_id=1 group_id=-1 is_community=true",
                "stream_new_followed: StreamViewerActivity group_id=-1 is_community=false stream_id=2",
                "community_event: EventDetailsActivity event_id=401 group_id=-1 is_community=true",
                "group_comment: PostDetailActivity focus_comment_field=false focus_comment_id=22 group_id=202 post_id=26",
                "community_poll: PollDetailActivity poll=#901 post_id=-1",
                "broadcast: AnnouncementDetailActivity announcement_id=1001 group_id=-1",
                "reply_quote_new: DiscussionRepliesActivity discussion_id=701 forum_id=601 reply_id=802",
                "follower_new: ProfileActivity membership=#103",
                "invite_accepted: ProfileActivity membership=#102",
                "group_membership_request_approved: GroupDetailActivity group=#202",
                "group_membership_request_approved: SubscriptionSelectActivity group=#204",
                "checkin_new_followed: CheckinDetailActivity location_id=551"),
                openEach(list));

        // The event it points at is a seeded one, which its screen shows.
        list.findViewHolderForAdapterPosition(7).itemView.performClick();
        // Position 7 is the community_event row, so tapping it starts EventDetailsActivity for
        // event 401.
        Activity event = next(EventDetailsActivity.class);
        waitFor("the event", () -> visibleTexts(event.getWindow().getDecorView()).contains("Riverside 10K"));
    }

    @Test
    public void anInviteWithoutItsEventStillShowsTheInbox() {
        // An event_invite for member 101 with null group and content_data, added before sign-in so
        // that the list includes it.
        JsonObject invite = new JsonObject();
        invite.addProperty("id", 99);
        invite.addProperty("membership", 101);
        invite.addProperty("type", "event_invite");
        invite.addProperty("created", "2026-12-13T09:00:00Z");
        invite.addProperty("is_read", false);
        invite.add("group", JsonNull.INSTANCE);
        invite.add("content_data", JsonNull.INSTANCE);
        server.list("notifications").add(invite);
        Activity home = signIn(ALICE, ALICE_PASSWORD, HomeActivity.class);
        MessageThreadsTest.openTab(home, "Inbox");
        RecyclerView list = home.findViewById(R.id.notifications_recycler_layout).findViewById(R.id.recycler_layout_recycler_view);
        waitFor("the notifications", () -> list.getAdapter().getItemCount() > 0);
        // The seeded rows still show alongside the invite.
        assertTrue(visibleTexts(list).contains("Bob Rivera liked your post."));
        // The invite is expected as the first row, and tapping it starts no activity.
        assertEquals("event_invite: nothing", openEach(list).get(0));
    }

    @Test
    public void aGroupsNotificationsAreItsOwn() {
        signIn(ALICE, ALICE_PASSWORD, HomeActivity.class);
        // A group built from JSON with only its id and display name is enough for the intent.
        Group group = Dalrador.mGson.fromJson("{\"id\": 202, \"display_name\": \"Marathon Training\"}", Group.class);
        Activity notifications = start(NotificationsActivity.newIntent(RuntimeEnvironment.getApplication(), group));
        RecyclerView list = notifications.findViewById(R.id.recycler_layout_recycler_view);
        waitFor("the notifications", () -> list.getAdapter().getItemCount() > 0);
        // Only group 202's two notifications appear, described exactly as the Inbox describes
        // them.
        assertEquals(Arrays.asList(
                "group_comment: PostDetailActivity focus_comment_field=false focus_comment_id=22 group_id=202 post_id=26",
                "group_membership_request_approved: GroupDetailActivity group=#202"),
                openEach(list));
    }
}
