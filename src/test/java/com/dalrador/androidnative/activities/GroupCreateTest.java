/*
 * Creates groups through `GroupCreateActivity` and checks both the screen and the request recorded
 * by the test server. The main test walks the whole form. It types a name and tags into
 * `TagsTokenEditText`, picks a category on `CategorySelectActivity` and hands it back with
 * `Screens.deliver`, then picks an avatar from `MediaGalleryActivity` and crops it in
 * `ImageCropperActivity`. The package-visible helpers `photo` and `picked` build a real PNG file
 * and the gallery's parcelled result for it, and `GroupDetailTest` reuses them. The class uses
 * native graphics mode, so the `Bitmap` work in `photo` runs on Robolectric's native graphics.
 */
package com.dalrador.androidnative.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Parcel;
import android.support.design.widget.TextInputLayout;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.widget.TextView;

import com.dalrador.androidnative.AppTest;
import com.dalrador.androidnative.R;
import com.dalrador.androidnative.Screens;
import com.dalrador.androidnative.Taps;
import com.dalrador.androidnative.classes.MediaAlbumContent;
import com.dalrador.androidnative.fragments.GroupsFragment;
import com.dalrador.androidnative.views.TagsTokenEditText;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import stubs.api.ApiServer;


/**
 * Creating a group from the groups list: its category, tags and avatar.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GroupCreateTest extends AppTest {

    @Test
    public void aMemberCreatesAGroupWithACategoryTagsAndAnAvatar() throws IOException {
        Activity home = signIn(BOB, BOB_PASSWORD, HomeActivity.class);
        Taps.tab(home, "Explore");
        Screens.tap(home.findViewById(R.id.explore_tab_layout), "Groups");
        Taps.fragment((HomeActivity) home, GroupsFragment.class).getView().findViewById(R.id.group_create_fab).performClick();
        GroupCreateActivity create = (GroupCreateActivity) next(GroupCreateActivity.class);

        ((TextInputLayout) create.findViewById(R.id.group_create_name_edit_text_layout)).getEditText().setText("Hill Sprinters");
        ((TagsTokenEditText) create.findViewById(R.id.group_create_tags_token_field)).getEditText().setText("hills ");
        ((TagsTokenEditText) create.findViewById(R.id.group_create_tags_token_field)).getEditText().setText("sprints ");
        ((TagsTokenEditText) create.findViewById(R.id.group_create_tags_token_field)).getEditText().setText("hills ");

        // The category row is touched, and the choice made on the category screen reaches `create`
        // only once `Screens.deliver` hands back its result.
        Screens.touch(create.findViewById(R.id.group_create_category_row));
        Activity categories = next(CategorySelectActivity.class);
        waitFor("the categories", () -> visibleTexts(categories.getWindow().getDecorView()).contains("Training"));
        Screens.tap(categories.getWindow().getDecorView(), "Training");
        Screens.deliver(create, categories);
        assertEquals("Training", ((TextView) create.findViewById(R.id.group_create_category_label)).getText().toString());

        // The avatar container starts the gallery. `Taps.started` returns that intent, and
        // `receiveResult` answers it with the picked photo under "data".
        create.findViewById(R.id.group_create_avatar_image_container).performClick();
        Intent gallery = Taps.started(MediaGalleryActivity.class);
        shadowOf(create).receiveResult(gallery, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("data", picked(photo())));
        Activity cropper = next(ImageCropperActivity.class);
        // `settle` lets the cropper load the image before the crop action runs.
        settle();
        shadowOf(cropper).clickMenuItem(R.id.action_crop);
        Screens.deliver(create, cropper);

        // Creating the group must open the new group's page and finish the create screen.
        shadowOf(create).clickMenuItem(R.id.action_create_group);
        Activity detail = next(GroupDetailActivity.class);
        waitFor("the new group's page", () -> visibleTexts(detail.getWindow().getDecorView()).contains("Hill Sprinters"));

        // `findFirst().get()` throws if no request to "groups/create/" was recorded, failing the
        // test there.
        ApiServer.Call sent = server.calls().stream().filter(call -> call.path.equals("groups/create/")).findFirst().get();
        // Three tags were entered ("hills", "sprints", "hills"); the request carries each with a
        // "#" prefix, the repeat dropped, in first-entry order.
        assertEquals(Arrays.asList("#hills", "#sprints"), sent.values("tags"));
        JsonObject group = server.find("groups", 206);
        assertEquals(3, group.get("category").getAsInt());
        // The avatar URL on the server must include the new group's id, 206, in its media path.
        assertTrue(group.get("avatar").getAsString().contains("/media/group-206-avatar"));
        assertTrue(create.isFinishing());
        waitFor("the new group in the list", () -> visibleTexts(Taps.fragment((HomeActivity) home, GroupsFragment.class).getView()).contains("Hill Sprinters"));
    }

    @Test
    public void aBlankNameAndNoCategoryAreRefused() {
        signIn(BOB, BOB_PASSWORD, HomeActivity.class);
        GroupCreateActivity create = (GroupCreateActivity) start(GroupCreateActivity.newIntent(RuntimeEnvironment.getApplication()));
        TextInputLayout name = create.findViewById(R.id.group_create_name_edit_text_layout);
        // A name of only spaces must be treated as blank.
        name.getEditText().setText("   ");
        // The call count is recorded so the test can show that the refused create sends no
        // request.
        int calls = server.calls().size();

        shadowOf(create).clickMenuItem(R.id.action_create_group);
        settle();

        // One tap must raise both refusals: the name field's error and the category toast.
        assertEquals(create.getString(R.string.group_create_name_error), String.valueOf(name.getError()));
        assertEquals(create.getString(R.string.group_create_category_required_error), latestToast());
        assertEquals(calls, server.calls().size());
        assertFalse(create.isFinishing());
    }

    @Test
    public void tagsAreTypedAndCorrectedOnAKeyboard() {
        signIn(BOB, BOB_PASSWORD, HomeActivity.class);
        GroupCreateActivity create = (GroupCreateActivity) start(GroupCreateActivity.newIntent(RuntimeEnvironment.getApplication()));
        TagsTokenEditText tags = create.findViewById(R.id.group_create_tags_token_field);
        // Focus is set so key events dispatched to the activity reach the tags field.
        tags.getEditText().requestFocus();

        // Trace: "hillz" is typed, a DEL down/up pair removes the "z", and "s " completes "hills"
        // and ends it with a space, leaving exactly one token.
        type(create, "hillz");
        create.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        create.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
        type(create, "s ");

        assertEquals(1, tags.getTokens().size());
        assertEquals("hills", tags.getTokens().get(0).getText());
    }

    private static void type(Activity activity, String text) {
        // `getEvents` turns each character into key down and up events for the virtual keyboard
        // map. Dispatching them through the activity delivers them to the focused view.
        for (KeyEvent key : KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents(text.toCharArray())) {
            activity.dispatchKeyEvent(key);
        }
    }

    /** A photo on the device, as the gallery hands it back. */
    static File photo() throws IOException {
        File file = File.createTempFile("photo", ".png");
        // A 120x80 ARGB bitmap is written as PNG; PNG is lossless, so the quality value 100 has no
        // effect.
        Bitmap bitmap = Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888);
        // Try-with-resources closes the stream before returning, so `file.length()` in `picked`
        // sees the whole file.
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    static ArrayList<MediaAlbumContent> picked(File file) {
        Parcel parcel = Parcel.obtain();
        // The writes must match the order and types that `MediaAlbumContent.CREATOR` reads; moving
        // one shifts every field after it.
        parcel.writeLong(1);
        parcel.writeString("image/png");
        parcel.writeParcelable(Uri.fromFile(file), 0);
        parcel.writeLong(file.length());
        parcel.writeLong(0);
        parcel.writeString(file.getPath());
        // The parcel is rewound to the start so `createFromParcel` reads from the first value
        // written.
        parcel.setDataPosition(0);
        ArrayList<MediaAlbumContent> picked = new ArrayList<>();
        picked.add(MediaAlbumContent.CREATOR.createFromParcel(parcel));
        return picked;
    }
}
