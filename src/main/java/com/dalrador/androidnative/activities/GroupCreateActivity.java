/*
 * Collects a new group's name, description, category, tags, privacy and approval switches and an
 * optional cropped avatar, then posts them to the create-group endpoint. The options-menu action
 * runs validateFields and then createGroup. On success the server's group is parsed into mGroup
 * and continueGroupCreate takes over: it uploads the avatar once if one was chosen, then opens the
 * group's detail screen, broadcasts the group JSON and finishes. Choosing an avatar chains three
 * activity results: gallery pick, crop, then storing the cropped Uri.
 */
package com.dalrador.androidnative.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrador.androidnative.Dalrador;
import com.dalrador.androidnative.R;
import com.dalrador.androidnative.classes.Endpoints;
import com.dalrador.androidnative.classes.MediaAlbumContent;
import com.dalrador.androidnative.classes.MediaUpload;
import com.dalrador.androidnative.enums.RequestCodes;
import com.dalrador.androidnative.models.Group;
import com.dalrador.androidnative.models.GroupCategory;
import com.dalrador.androidnative.models.responses.AvatarResponse;
import com.dalrador.androidnative.request.CustomHttpResponseHandler;
import com.dalrador.androidnative.request.Request;
import com.dalrador.androidnative.util.DLog;
import com.dalrador.androidnative.util.ImageUtils;
import com.dalrador.androidnative.util.RavenUtils;
import com.dalrador.androidnative.util.SimpleTextWatcher;
import com.dalrador.androidnative.views.ChipView;
import com.dalrador.androidnative.views.OverlayLoader;
import com.dalrador.androidnative.views.TagsTokenEditText;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Headers;

public class GroupCreateActivity extends BaseDalradorActivity {

    /**
     * Stays null until CategorySelectActivity returns a result, and validateFields blocks
     * submission while it is null.
     */
    private @Nullable GroupCategory mCategory;
    private TextView mCategoryTextViewButton;
    private FrameLayout mCategoryRow;
    private TextInputLayout mDescriptionTextInputLayout;
    private TextInputLayout mNameTextInputLayout;
    private TagsTokenEditText mTagsTokenEditText;
    private SwitchCompat mPrivacySwitch;
    private SwitchCompat mApprovalSwitch;
    private SwitchCompat mCommentApprovalSwitch;
    private OverlayLoader mOverlayLoader;
    private ImageView mAvatarImageView;
    private FrameLayout mAvatarContainer;
    /**
     * Set to true before the upload starts rather than after it succeeds, so continueGroupCreate
     * skips the upload branch on its next call whether the upload worked or failed.
     */
    private boolean mAvatarUploaded = false;
    /**
     * Cropped image Uri from ImageCropperActivity; while null, continueGroupCreate goes straight
     * to the detail screen.
     */
    private @Nullable Uri mAvatarUri;
    /**
     * Group parsed from the create response; uploadAvatar needs its id, and the final broadcast
     * serializes it.
     */
    private @Nullable Group mGroup;

    public static Intent newIntent(Context context) {
        return new Intent(context, GroupCreateActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_create);
        Toolbar toolbar = (Toolbar) findViewById(R.id.group_create_toolbar);
        setSupportActionBar(toolbar);
        initViews();
    }

    private void initViews() {
        mAvatarContainer = (FrameLayout) findViewById(R.id.group_create_avatar_image_container);
        mAvatarImageView = (ImageView) findViewById(R.id.group_create_avatar_image);
        mCategoryTextViewButton = (TextView) findViewById(R.id.group_create_category_label);
        mCategoryRow = (FrameLayout) findViewById(R.id.group_create_category_row);
        mDescriptionTextInputLayout = (TextInputLayout) findViewById(R.id.group_create_description_edit_text_layout);
        mNameTextInputLayout = (TextInputLayout) findViewById(R.id.group_create_name_edit_text_layout);
        mTagsTokenEditText = (TagsTokenEditText) findViewById(R.id.group_create_tags_token_field);
        mTagsTokenEditText.setHint(getResources().getString(R.string.group_create_tags_hint));
        mPrivacySwitch = (SwitchCompat) findViewById(R.id.group_create_privacy_switch);
        mApprovalSwitch = (SwitchCompat) findViewById(R.id.group_create_posts_require_approval_switch);
        mCommentApprovalSwitch = (SwitchCompat) findViewById(R.id.group_create_comments_require_approval_switch);
        mOverlayLoader = (OverlayLoader) findViewById(R.id.group_create_overlay_loader);

        mCategoryRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent categoryIntent = CategorySelectActivity.newIntent(GroupCreateActivity.this);
                // The chosen category comes back in onActivityResult under SELECT_CATEGORY.
                startActivityForResult(categoryIntent, RequestCodes.SELECT_CATEGORY.getCode());
            }
        });

        // getEditText can return null, so the watcher is attached only when the field exists; it
        // clears the name error as soon as the user types after a failed validation.
        if (mNameTextInputLayout.getEditText() != null) {
            mNameTextInputLayout.getEditText().addTextChangedListener(new SimpleTextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    super.onTextChanged(s, start, before, count);
                    mNameTextInputLayout.setErrorEnabled(false);
                }
            });
        }

        mAvatarContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAvatarSelectActivity();
            }
        });
    }

    /**
     * Runs both checks before returning, so the name error and the category toast can appear
     * together. The name is trimmed first, so "   " has length 0 and fails.
     */
    private boolean validateFields() {
        boolean validated = true;

        if (mNameTextInputLayout.getEditText() != null) {
            String name = mNameTextInputLayout.getEditText().getText().toString().trim();
            if (name.length() == 0) {
                mNameTextInputLayout.setError(getResources().getString(R.string.group_create_name_error));
                mNameTextInputLayout.setErrorEnabled(true);
                validated = false;
            } else {
                mNameTextInputLayout.setErrorEnabled(false);
            }
        } else {
            mNameTextInputLayout.setErrorEnabled(false);
        }

        if (mCategory == null) {
            Toast.makeText(this, R.string.group_create_category_required_error, Toast.LENGTH_SHORT).show();
            validated = false;
        }

        return validated;
    }

    /**
     * Optional keys are added only when present. Each switch sends "on" when checked and omits its
     * key entirely otherwise. The overlay is hidden in onFailureCompletion; on success it stays up
     * while continueGroupCreate runs and the activity finishes.
     */
    private void createGroup() {
        mOverlayLoader.show();

        Map<String, Object> params = new HashMap<>();

        if (mCategory != null) {
            params.put("category", mCategory.id);
        }

        if (mDescriptionTextInputLayout.getEditText() != null && mDescriptionTextInputLayout.getEditText().getText() != null) {
            params.put("info", mDescriptionTextInputLayout.getEditText().getText());
        }

        if (mNameTextInputLayout.getEditText() != null && mNameTextInputLayout.getEditText().getText() != null) {
            // The name is sent as typed, not trimmed as in validateFields.
            params.put("name", mNameTextInputLayout.getEditText().getText());
        }

        if (mPrivacySwitch.isChecked()) {
            params.put("is_public", "on");
        }

        if (mApprovalSwitch.isChecked()) {
            params.put("requires_post_approval", "on");
        }

        if (mCommentApprovalSwitch.isChecked()) {
            params.put("requires_comment_approval", "on");
        }

        // getTags is called twice here, and each call removes duplicate chips from the field.
        if (getTags().length != 0) {
            params.put("tags", getTags());
        }
        Request.post(this, Endpoints.createGroup(), params, new CustomHttpResponseHandler() {
            @Override
            protected void onSuccess(int statusCode, Headers headers, String responseBody) {
                // continueGroupCreate now either starts the avatar upload or, with no avatar,
                // opens the new group.
                mGroup = Dalrador.mGson.fromJson(responseBody, Group.class);
                continueGroupCreate();
            }

            @Override
            protected void onFailure(int statusCode, Headers headers, String responseBody) {
                Toast.makeText(GroupCreateActivity.this, R.string.group_create_generic_error, Toast.LENGTH_SHORT).show();
                HashMap<String, String> context = new HashMap<>();
                context.put("server_error", responseBody);
                RavenUtils.reportError(new Exception("There was an error creating the group"), context);
            }

            @Override
            protected void onFailureCompletion() {
                mOverlayLoader.hide();
            }
        });
    }

    /**
     * Builds the tag list from the field's chips. It drops repeats by exact text and also removes
     * the duplicate chip from the field, then prefixes "#" where missing. Example: chips "cats",
     * "#dogs", "cats" remove the second "cats" chip and return ["#cats", "#dogs"]. An empty field
     * yields an empty array, and createGroup then omits "tags".
     */
    private String[] getTags() {
        ArrayList<String> tags = new ArrayList<>();
        ArrayList<ChipView> tokens = mTagsTokenEditText.getTokens();

        for (ChipView chip : tokens) {
            if (tags.contains(chip.getText())) {
                mTagsTokenEditText.removeToken(chip);
                continue;
            }
            tags.add(chip.getText());
        }

        // Add '#' to any tags that are missing it
        for (int i = 0, count = tags.size(); i < count; i++) {
            if (!tags.get(i).startsWith("#")) {
                tags.set(i, "#" + tags.get(i));
            }
        }

        // Convert tags ArrayList to String[]
        String[] tagsArray = new String[tags.size()];
        for (int i = 0; i < tags.size(); i++) {
            tagsArray[i] = tags.get(i);
        }
        return tagsArray;
    }

    private void openAvatarSelectActivity() {
        // The selection returns under SELECT_PROFILE_PHOTO_AND_CROP, and onActivityResult then
        // opens the cropper.
        Intent mediaIntent = MediaGalleryActivity.newIntent(this, true, false, 0);
        startActivityForResult(mediaIntent, RequestCodes.SELECT_PROFILE_PHOTO_AND_CROP.getCode());
    }

    /**
     * Reached only from continueGroupCreate after mAvatarUploaded is set, so every path here that
     * calls continueGroupCreate again falls through to the detail screen instead of looping. With
     * mGroup null, that second call does nothing.
     */
    private void uploadAvatar() {
        if (mGroup == null) {
            continueGroupCreate();
            return;
        }

        Map<String, Object> params = new HashMap<>();
        try {
            // The image is decoded through ImageUtils, turned into bytes and sent under the
            // "avatar" key.
            Bitmap bitmap = ImageUtils.decodeBitmap(this, mAvatarUri, 200);
            byte[] byteArray = ImageUtils.getByteArray(bitmap);
            MediaUpload media = new MediaUpload(this, byteArray, mAvatarUri);
            params.put("avatar", media);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // The group already exists, so creation completes without an avatar.
            continueGroupCreate();
            return;
        }

        Request.post(this, Endpoints.updateGroupAvatar(mGroup.id), params, new CustomHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Headers headers, String responseBody) {
                AvatarResponse response = Dalrador.mGson.fromJson(responseBody, AvatarResponse.class);
                // Storing the returned avatar on mGroup means the detail screen and the broadcast
                // both carry it.
                mGroup.avatar = response.avatar;
                continueGroupCreate();
            }

            @Override
            public void onFailure(int statusCode, Headers headers, String responseBody) {
                DLog.e("There was an error uploading the group avatar.");
                DLog.e(responseBody);
                // This only reports the failure; onFailureCompletion still continues, so the group
                // opens without an avatar.
                Toast.makeText(GroupCreateActivity.this, R.string.error_upload_avatar, Toast.LENGTH_SHORT).show();
                HashMap<String, String> context = new HashMap<>();
                context.put("server_error", responseBody);
                RavenUtils.reportError(new Exception("There was an error uploading the group avatar"), context);
            }

            @Override
            protected void onFailureCompletion() {
                continueGroupCreate();
            }
        });
    }

    /**
     * Two-step state machine. After creation with an avatar: the first call sees mAvatarUploaded
     * false and mAvatarUri set, sets the flag and uploads; the upload's callback calls again and
     * lands in the second branch. Without an avatar, the first call goes straight to the second
     * branch.
     */
    private void continueGroupCreate() {
        if (!mAvatarUploaded && mAvatarUri != null) {
            mAvatarUploaded = true;
            uploadAvatar();
        } else if (mGroup != null) {
            startActivity(GroupDetailActivity.newIntent(this, mGroup));
            // Other screens listening for this action receive the new group as JSON under "data".
            Intent intent = new Intent("com.dalrador.group.created");
            intent.putExtra("data", Dalrador.mGson.toJson(mGroup));
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_group_create, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@Nullable MenuItem item) {
        // item may be null. Only the create action submits, and every item is still passed to
        // super.
        if (item != null && item.getItemId() == R.id.action_create_group) {
            if (validateFields()) {
                createGroup();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK, such as backing out, are ignored, so the previous category
        // and avatar stay.
        if (resultCode == RESULT_OK) {
            RequestCodes code = RequestCodes.fromInt(requestCode);
            if (code != null) {
                switch (code) {
                    case SELECT_CATEGORY:
                        // The category arrives as JSON under "data", and its name replaces the
                        // row's label.
                        mCategory = Dalrador.mGson.fromJson(data.getStringExtra("data"), GroupCategory.class);
                        mCategoryTextViewButton.setText(mCategory.name);
                        break;
                    case SELECT_PROFILE_PHOTO_AND_CROP:
                        ArrayList<MediaAlbumContent> content = data.getParcelableArrayListExtra("data");
                        // Only the first selected item is cropped, and the crop result arrives as
                        // CROP_PROFILE_PHOTO.
                        if (!content.isEmpty()) {
                            Intent cropIntent = ImageCropperActivity.newIntent(GroupCreateActivity.this, content.get(0)
                                    .getContentUri(), 1.0f);
                            startActivityForResult(cropIntent, RequestCodes.CROP_PROFILE_PHOTO.getCode());
                        }
                        break;
                    case CROP_PROFILE_PHOTO:
                        // A missing Uri shows an error toast and leaves any earlier avatar in
                        // place.
                        if (data.getParcelableExtra("data") != null) {
                            mAvatarUri = data.getParcelableExtra("data");
                            mAvatarImageView.setImageURI(mAvatarUri);
                            mAvatarImageView.setVisibility(View.VISIBLE);
                        } else {
                            Toast.makeText(this, R.string.error_cropping_image, Toast.LENGTH_SHORT).show();
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
