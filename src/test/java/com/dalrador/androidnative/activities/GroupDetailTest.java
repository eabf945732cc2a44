/*
 * Covers a group's detail page and the screens it opens. Each test signs in as a different member
 * and checks the test server's group and post records after each action. `openFromMyGroups`
 * reaches `GroupDetailActivity` through the drawer's My groups list. `crop` answers the
 * `MediaGalleryActivity` that a header control started, using a photo built by `GroupCreateTest`'s
 * helpers, then crops it and returns the result to the detail screen. The payment test reaches the
 * subscription screens by tapping a group in Explore's groups list, then starts the confirmation
 * and detail screens directly from plan and group objects parsed with the app's Gson.
 */
package com.dalrador.androidnative.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.dalrador.androidnative.AppTest;
import com.dalrador.androidnative.Dalrador;
import com.dalrador.androidnative.R;
import com.dalrador.androidnative.Screens;
import com.dalrador.androidnative.Taps;
import com.dalrador.androidnative.enums.RequestCodes;
import com.dalrador.androidnative.fragments.GroupsTest;
import com.dalrador.androidnative.models.Group;
import com.dalrador.androidnative.models.SubscriptionPlan;
import com.dalrador.androidnative.views.DirectoryRowView;
import com.dalrador.androidnative.views.GroupInviteView;
import com.dalrador.androidnative.views.GroupRequestView;
import com.dalrador.androidnative.views.GroupView;
import com.dalrador.androidnative.views.PostView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;

/**
 * A group's page, its members and leaving it; a group that requires payment.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GroupDetailTest extends AppTest {

    @Test
    public void aGroupsPageShowsItsFeedAndItsAdminChangesAvatarAndCover() throws IOException {
        Activity detail = openFromMyGroups(ALICE, ALICE_PASSWORD, "Trail Blazers");
        // The trailing space is part of the expected text, since `visibleTexts` is matched by
        // whole-string equality.
        waitFor("the group feed", () -> visibleTexts(detail.getWindow().getDecorView()).contains("New loop mapped out past the quarry. "));
        assertTrue(visibleTexts(detail.getWindow().getDecorView()).contains("TRAIL CLOSURE"));
        // A post of the group's feed is liked through the group's path.
        Taps.row(detail.getWindow().getDecorView(), "New loop mapped out past the quarry. ", PostView.class)
                .findViewById(R.id.post_view_action_bar_like_icon).performClick();
        // The like counts only once post 24's likes array on the server holds exactly one entry.
        waitFor("the like", Taps.state(server, () -> server.find("posts", 24).getAsJsonArray("likes").size() == 1));
        // And a post is written on the group's page.
        detail.findViewById(R.id.group_detail_fab_create_post).performClick();
        AppCompatActivity modal = (AppCompatActivity) next(PostModalActivity.class);
        PostModalTest.body(modal).setText("Headlamps charged for Saturday.");
        shadowOf(modal).clickMenuItem(R.id.action_create_post);
        waitFor("the group's post", Taps.state(server, () -> server.list("posts").toString().contains("Headlamps charged")));
        // The newest post is taken as the last entry of the server's posts list, and it must
        // belong to group 201.
        JsonObject post = server.list("posts").get(server.list("posts").size() - 1).getAsJsonObject();
        assertEquals(201, post.get("group").getAsInt());
        // The current avatar and cover are saved first, so the waits below can tell when the
        // server's values change.
        String avatar = server.find("groups", 201).get("avatar").getAsString();
        String cover = server.find("groups", 201).get("cover").getAsString();

        detail.findViewById(R.id.group_detail_editable_avatar_view).performClick();
        // `crop` answers the gallery that the avatar control started and returns the cropped image
        // to the detail screen.
        crop(detail, RequestCodes.SELECT_PROFILE_PHOTO_AND_CROP);
        waitFor("the new avatar", Taps.state(server, () -> !avatar.equals(server.find("groups", 201).get("avatar").getAsString())));

        detail.findViewById(R.id.group_detail_edit_cover_photo_icon).performClick();
        crop(detail, RequestCodes.SELECT_COVER_PHOTO_AND_CROP);
        // The cover change follows the same route as the avatar, through a different header
        // control.
        waitFor("the new cover", Taps.state(server, () -> !cover.equals(server.find("groups", 201).get("cover").getAsString())));
    }

    @Test
    public void anAdminAnswersRequestsRevokesAndSendsInvitations() {
        Activity detail = openFromMyGroups(ALICE, ALICE_PASSWORD, "Sunrise Club");
        waitFor("the header", () -> detail.findViewById(R.id.group_detail_header_members_view) != null);
        detail.findViewById(R.id.group_detail_header_members_view).performClick();
        Activity members = next(GroupMembersActivity.class);
        TabLayout tabs = members.findViewById(R.id.group_members_tab_layout);

        // Tab 1 lists join requests; Bob's row is checked and then approved through the menu.
        tabs.getTabAt(1).select();
        waitFor("bob's request", () -> visibleTexts(members.getWindow().getDecorView()).contains("Bob Rivera"));
        Taps.row(members.getWindow().getDecorView(), "Bob Rivera", GroupRequestView.class).findViewById(R.id.group_request_checkbox).performClick();
        shadowOf(members).clickMenuItem(R.id.action_approve_requests);
        waitFor("bob approved", () -> members.getString(R.string.group_members_requests_approved).equals(latestToast()));
        // After approval, the JSON of group 205's members must contain 102.
        assertTrue(server.find("groups", 205).get("members").toString().contains("102"));

        tabs.getTabAt(2).select();
        waitFor("carol's invitation", () -> visibleTexts(members.getWindow().getDecorView()).contains("Carol Chen"));
        // Tapping Carol's invitation row selects it for the revoke action, which must then be
        // confirmed.
        Taps.row(members.getWindow().getDecorView(), "Carol Chen", GroupInviteView.class).performClick();
        shadowOf(members).clickMenuItem(R.id.action_revoke_invites);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the invitation revoked", Taps.state(server, () -> server.find("groups", 205).getAsJsonArray("invitations").size() == 0));

        // Tab 3 shows a directory in the invite fragment container; inviting Carol from it brings
        // the invitation count back to one.
        tabs.getTabAt(3).select();
        waitFor("the directory", () -> visibleTexts(members.findViewById(R.id.group_members_invite_fragment_container)).contains("Carol Chen"));
        Taps.row(members.findViewById(R.id.group_members_invite_fragment_container), "Carol Chen",
                DirectoryRowView.class).findViewById(R.id.directory_row_invite_button).performClick();
        waitFor("carol invited again", Taps.state(server, () -> server.find("groups", 205).getAsJsonArray("invitations").size() == 1));
    }

    @Test
    public void aMemberLeavesAGroupFromItsMorePage() {
        Activity detail = openFromMyGroups("carol@riverside.example", "blue-lagoon", "Trail Blazers");
        waitFor("the header", () -> detail.findViewById(R.id.group_detail_header_more_view) != null);
        detail.findViewById(R.id.group_detail_header_more_view).performClick();
        Activity more = next(GroupDetailMoreActivity.class);

        // Confirming the leave row's dialog must finish both the More page and the detail page
        // beneath it.
        Screens.touch(more.findViewById(R.id.group_detail_more_leave_group_row));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        waitFor("the group left", () -> more.isFinishing() && detail.isFinishing());
        // Carol's id, 103, must be gone from group 201's members on the server.
        assertFalse(server.find("groups", 201).get("members").toString().contains("103"));
    }

    @Test
    public void aGroupThatRequiresPaymentOpensTheSubscriptionScreensAndStaysClosed() {
        View groups = GroupsTest.exploreGroups(signIn(BOB, BOB_PASSWORD, HomeActivity.class));
        // Tapping this group opens plan selection instead of the group's page.
        Taps.row(groups, "Elite Squad", GroupView.class).performClick();
        Activity select = next(SubscriptionSelectActivity.class);
        waitFor("the plans", () -> visibleTexts(select.getWindow().getDecorView()).contains("Monthly"));

        Screens.tap(select.getWindow().getDecorView(), "Monthly");
        select.findViewById(R.id.subscription_select_continue_button).performClick();
        // The card screen is only reached here; the steps after it are driven by building the plan
        // and group directly.
        next(BillingCardCreateActivity.class);

        // The card's token comes from the payment service; the API's billing stand-in takes no payment.
        SubscriptionPlan plan = Dalrador.mGson.fromJson(
                "{\"id\": 1101, \"name\": \"Monthly\", \"amount\": \"9.99\", \"interval\": \"month\"}",
                SubscriptionPlan.class);
        Group group = Dalrador.mGson.fromJson(
                "{\"id\": 204, \"display_name\": \"Elite Squad\"}", Group.class);
        // The confirmation screen is started with the parsed plan and group, so the card screen's
        // own flow is not used.
        Activity confirm = start(SubscriptionConfirmationActivity.newIntent(select, plan, null, "tok_visa", group));
        Screens.touch(confirm.findViewById(R.id.subscription_confirmation_confirm_button));
        waitFor("the unpaid answer", () -> confirm.getString(R.string.error_create_subscription).equals(latestToast()));
        // The failed subscription shows the error toast and leaves the confirmation screen open.
        assertFalse(confirm.isFinishing());

        Activity detail = start(GroupDetailActivity.newIntent(select, 204));
        settle();
        // Opening the group by id after the failure must not show its feed, so the group stays
        // closed to Bob.
        assertFalse(visibleTexts(detail.getWindow().getDecorView()).contains("This week's plan is in the drive. "));
    }

    /** Opens one of the member's groups from the drawer's My groups. */
    private Activity openFromMyGroups(String email, String password, String name) {
        Activity home = signIn(email, password, HomeActivity.class);
        home.findViewById(R.id.left_nav_drawer_my_groups_row).performClick();
        Activity mine = next(MemberGroupsActivity.class);
        waitFor("the groups", () -> visibleTexts(mine.getWindow().getDecorView()).contains(name));
        // `Taps.row` finds the `GroupView` holding the name, and clicking it opens the group's
        // detail screen.
        Taps.row(mine.getWindow().getDecorView(), name, GroupView.class).performClick();
        return next(GroupDetailActivity.class);
    }

    /** Picks a photo in the gallery the header opened and crops it. */
    private void crop(Activity detail, RequestCodes gallery) throws IOException {
        // Works only after a header control has started the gallery, since `Taps.started` looks up
        // that launch.
        Intent picker = Taps.started(MediaGalleryActivity.class);
        shadowOf(detail).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra("data", GroupCreateTest.picked(GroupCreateTest.photo())));
        Activity cropper = next(ImageCropperActivity.class);
        // `settle` lets the cropper load the image before the crop action is clicked.
        settle();
        shadowOf(cropper).clickMenuItem(R.id.action_crop);
        // Delivering the cropper's result to the detail screen starts the update that callers wait
        // for on the server.
        Screens.deliver(detail, cropper);
    }
}
