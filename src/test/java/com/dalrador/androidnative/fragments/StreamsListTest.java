/*
 * Exercises the streams lists end to end under Robolectric, against the stub API server that
 * AppTest provides. Each test signs in, opens a screen that lists streams and waits until a known
 * title appears, because the list loads asynchronously. It then checks which titles, buttons and
 * server request paths show up. The one test that changes the server's state does so before
 * signing in and opening the list.
 */
package com.dalrador.androidnative.fragments;

import static com.dalrador.androidnative.Screens.tap;
import static com.dalrador.androidnative.Screens.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.dalrador.androidnative.AppTest;
import com.dalrador.androidnative.Dalrador;
import com.dalrador.androidnative.R;
import com.dalrador.androidnative.activities.CommunityProfileActivity;
import com.dalrador.androidnative.activities.HomeActivity;
import com.dalrador.androidnative.activities.MembershipStreamsActivity;
import com.dalrador.androidnative.activities.ProfileActivity;
import com.dalrador.androidnative.activities.RecordedStreamViewerActivity;
import com.dalrador.androidnative.activities.StreamsActivity;
import com.dalrador.androidnative.models.Group;
import com.dalrador.androidnative.models.content.media.Stream;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * The streams list in Explore, on the community's profile and in a group, and a member's streams.
 */
public class StreamsListTest extends AppTest {

    @Test
    public void aMemberFindsTheStreamsInExploreAndOpensARecording() {
        HomeActivity home = (HomeActivity) signIn(BOB, BOB_PASSWORD, HomeActivity.class);
        ((ViewPager) home.findViewById(R.id.home_view_pager)).setCurrentItem(1);
        View screen = home.getWindow().getDecorView();
        // The list fills in only after its request answers, so the test waits for one title before
        // taking the snapshot below; a snapshot taken earlier could miss rows.
        waitFor("the streams", () -> withText(screen, "Morning tempo run") != null);

        List<String> texts = visibleTexts(screen);
        assertTrue(texts.contains("LIVE"));
        assertTrue(texts.contains("Hill repeats clinic"));
        // Ridge trail recce is the title the group test finds in the group's own list, so its
        // absence here shows that group streams stay out of Explore.
        assertFalse("a group's stream stays in its group", texts.contains("Ridge trail recce"));

        tap(screen, "Hill repeats clinic");
        RecordedStreamViewerActivity viewer = (RecordedStreamViewerActivity) next(RecordedStreamViewerActivity.class);
        // The viewer receives the stream as Gson JSON in its "stream" extra; decoding it with the
        // app's own Gson and checking the id tests the object that was actually handed on, not
        // only that some viewer opened.
        Stream shown = Dalrador.mGson.fromJson(viewer.getIntent().getStringExtra("stream"), Stream.class);
        assertEquals(2, shown.id);
    }

    @Test
    public void theCommunityProfileListsTheCommunityStreams() {
        signIn(BOB, BOB_PASSWORD, HomeActivity.class);
        // The community profile is started directly after sign-in; page 1 of its pager is where
        // this test expects the community's streams.
        Activity profile = start(CommunityProfileActivity.newIntent(RuntimeEnvironment.getApplication()));
        ((ViewPager) profile.findViewById(R.id.community_profile_view_pager)).setCurrentItem(1);

        // There is no assertion besides this wait, so the recording's title turning up is the
        // whole check.
        waitFor("the community's recording", () -> withText(profile.getWindow().getDecorView(), "Club night recap") != null);
    }

    @Test
    public void aGroupListsOnlyItsOwnStreams() {
        signIn(BOB, BOB_PASSWORD, HomeActivity.class);
        // trailCrew(true) sets write_streams, which is what the visible streams button is checked
        // against below.
        Activity streams = start(StreamsActivity.newIntent(RuntimeEnvironment.getApplication(), trailCrew(true)));
        View screen = streams.getWindow().getDecorView();

        waitFor("the group's stream", () -> withText(screen, "Ridge trail recce") != null);
        assertNull(withText(screen, "Morning tempo run"));
        assertTrue("a member who may stream in the group gets the button", streams.findViewById(R.id.streams_fab).isShown());
        // 201 is the id that trailCrew gives the group, so this path shows the list was loaded
        // from the group's own endpoint.
        assertTrue(server.calls().stream().anyMatch(call -> call.path.equals("groups/201/streams/")));
    }

    @Test
    public void withoutStreamingTheListSaysStreamsAreOff() {
        // The feature is removed from the tier in the server's state before sign-in;
        // JsonArray.remove(JsonElement) drops the first element equal to the given primitive.
        server.state().getAsJsonObject("community").getAsJsonObject("tier").getAsJsonArray("features")
                .remove(new com.google.gson.JsonPrimitive("streaming"));
        signIn(BOB, BOB_PASSWORD, HomeActivity.class);
        Activity streams = start(StreamsActivity.newIntent(RuntimeEnvironment.getApplication(), trailCrew(false)));
        // settle is used instead of waitFor because the checks that follow include things that
        // must not appear, which no condition can wait for.
        settle();

        String title = RuntimeEnvironment.getApplication().getString(R.string.streams_feature_disabled_title);
        assertTrue(visibleTexts(streams.getWindow().getDecorView()).contains(title));
        assertFalse(streams.findViewById(R.id.streams_fab).isShown());
        // endsWith covers any streams endpoint, group or not, so with the feature off no stream
        // list was requested at all.
        assertFalse(server.calls().stream().anyMatch(call -> call.path.endsWith("streams/")));
    }

    @Test
    public void aMemberSeesTheirOwnStreamsFromTheirProfile() {
        signIn(BOB, BOB_PASSWORD, HomeActivity.class);
        Activity profile = start(ProfileActivity.newIntent(RuntimeEnvironment.getApplication(), 102));
        // Settling lets the profile's pending loading run before the pager's page count is read.
        settle();
        ViewPager pager = (ViewPager) profile.findViewById(R.id.profile_view_pager);
        // getCount() - 1 selects the last page, which the wait below calls the profile's more tab.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        waitFor("the profile's more tab", () -> withText(profile.getWindow().getDecorView(), "Streams") != null);
        tap(profile.getWindow().getDecorView(), "Streams");

        Activity streams = next(MembershipStreamsActivity.class);
        View screen = streams.getWindow().getDecorView();
        waitFor("Bob's streams", () -> withText(screen, "Morning tempo run") != null);
        // Hill repeats clinic, which Explore lists, is absent here, so this list is narrowed to
        // the one member.
        assertNull(withText(screen, "Hill repeats clinic"));
    }

    /** The group as its page hands it on; the member may stream in it or not. */
    private static Group trailCrew(boolean mayStream) {
        // The JSON gives the group the id 201 and marks the user as a member with read_streams on.
        // mayStream is spliced in as the literal true or false of write_streams, and parsing with
        // Dalrador.mGson builds the Group model from it.
        return Dalrador.mGson.fromJson("{\"id\": 201, \"display_name\": \"Trail Blazers\", \"is_public\": true,"
                + " \"membership\": {\"is_member\": true, \"permissions\": {\"read_streams\": true, \"write_streams\": " + mayStream + "}}}", Group.class);
    }
}
