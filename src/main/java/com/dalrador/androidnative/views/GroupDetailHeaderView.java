/*
 * Header for a group's detail screen showing the cover photo, avatar, name, privacy label and
 * verified badge, with tiles that open streams, members, notifications and the "more" screen.
 * setData binds the group and shows the avatar and cover edit controls only to admins. Admin taps
 * on the avatar or the cover icon start the media gallery for a result, using a different request
 * code for each, so the hosting activity must tell the two apart in its result handling. Several
 * listeners cast the context to an activity, so the view must be hosted directly in an
 * AppCompatActivity.
 */
package com.dalrador.androidnative.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Priority;
import com.dalrador.androidnative.Dalrador;
import com.dalrador.androidnative.R;
import com.dalrador.androidnative.activities.GroupDetailMoreActivity;
import com.dalrador.androidnative.activities.GroupMembersActivity;
import com.dalrador.androidnative.activities.MediaGalleryActivity;
import com.dalrador.androidnative.activities.NotificationsActivity;
import com.dalrador.androidnative.activities.StreamsActivity;
import com.dalrador.androidnative.enums.ContextContentTypes;
import com.dalrador.androidnative.enums.FeatureTypes;
import com.dalrador.androidnative.enums.RequestCodes;
import com.dalrador.androidnative.fragments.ContentOptionsDialogFragment;
import com.dalrador.androidnative.models.DalradorMembership;
import com.dalrador.androidnative.models.Group;
import com.dalrador.androidnative.request.GlideApp;

import java.util.HashMap;

public class GroupDetailHeaderView extends FrameLayout {

    /**
     * Read by each listener at tap time. The members, notifications and more tiles pass it on even
     * before setData has supplied a group.
     */
    @Nullable
    private Group mGroup;

    private ImageView mCoverPhoto;
    private EditableAvatarView mEditableAvatarView;
    private TextView mDisplayName;
    private TextView mPrivacyLabel;
    private TextView mVerifiedLabel;
    private FrameLayout mStreamsView;
    private FrameLayout mMembersView;
    private FrameLayout mNotificationsView;
    private FrameLayout mMoreView;
    private AppCompatImageView mEditCoverPhotoIcon;

    public GroupDetailHeaderView(@NonNull Context context) {
        super(context);
        initView();
    }

    public GroupDetailHeaderView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public GroupDetailHeaderView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Initialise the view
     */
    private void initView() {
        inflate(getContext(), R.layout.group_detail_header_view, this);

        mCoverPhoto = findViewById(R.id.group_detail_cover_image);
        mEditableAvatarView = findViewById(R.id.group_detail_editable_avatar_view);
        mDisplayName = findViewById(R.id.group_detail_display_name);
        mPrivacyLabel = findViewById(R.id.group_detail_privacy_label);
        mVerifiedLabel = findViewById(R.id.group_detail_verified_label);
        mStreamsView = findViewById(R.id.group_detail_header_streams_view);
        mMembersView = findViewById(R.id.group_detail_header_members_view);
        mNotificationsView = findViewById(R.id.group_detail_header_notifications_view);
        mMoreView = findViewById(R.id.group_detail_header_more_view);
        mEditCoverPhotoIcon = findViewById(R.id.group_detail_edit_cover_photo_icon);

        // The listeners are attached before any group is bound; the admin check inside each one
        // runs at tap time.
        mEditableAvatarView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only admins of the bound group start the gallery; taps by anyone else do
                // nothing. The request code marks the result as a profile photo pick.
                if (mGroup != null && mGroup.membership != null && mGroup.membership.isAdmin) {
                    ((AppCompatActivity)getContext()).startActivityForResult(MediaGalleryActivity.newIntent(getContext(), true, false, 0), RequestCodes.SELECT_PROFILE_PHOTO_AND_CROP.getCode());
                }
            }
        });

        mEditCoverPhotoIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same gallery request as the avatar, but with the cover photo request code, so
                // the result handler can apply the image to the cover.
                if (mGroup != null && mGroup.membership != null && mGroup.membership.isAdmin) {
                    ((AppCompatActivity)getContext()).startActivityForResult(MediaGalleryActivity.newIntent(getContext(), true, false, 0), RequestCodes.SELECT_COVER_PHOTO_AND_CROP.getCode());
                }
            }
        });

        initViewListeners();
    }

    /**
     * Initialise listeners for the header
     */
    private void initViewListeners() {
        mStreamsView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The streams feature is checked on the current user's community membership, not
                // on the group. Without it, a dialog whose OK button only closes it is shown
                // instead.
                DalradorMembership membership = Dalrador.getMembership();

                if (membership != null && membership.community != null && membership.community.hasFeature(FeatureTypes.STREAMS)) {
                    Intent streamsActivity = StreamsActivity.newIntent(getContext(), mGroup);
                    getContext().startActivity(streamsActivity);
                } else {
                    new AlertDialog.Builder(getContext())
                            .setTitle(R.string.group_detail_streams_disabled_dialog_title)
                            .setMessage(R.string.group_detail_streams_disabled_dialog_message)
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // We don't need to do anything here
                                }
                            })
                            .create()
                            .show();
                }

            }
        });
        mMembersView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                getContext().startActivity(GroupMembersActivity.newIntent(getContext(), mGroup));
            }
        });
        mNotificationsView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                getContext().startActivity(NotificationsActivity.newIntent(getContext(), mGroup));
            }
        });
        mMoreView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Activity)getContext()).startActivityForResult(GroupDetailMoreActivity.newIntent(getContext(), mGroup), RequestCodes.VIEW_MORE.getCode());
            }
        });
    }

    /**
     * Launch the group edit options modal
     */
    private void showGroupEditOptionsDialog() {
        // Sends the group as JSON under "content" to the options dialog for the group_edit type.
        // It does nothing if the context is not an AppCompatActivity.
        HashMap<String, Object> extras = new HashMap<>();
        extras.put("content", Dalrador.mGson.toJson(mGroup));
        if (getContext() != null && getContext() instanceof AppCompatActivity) {
            FragmentTransaction transaction = ((AppCompatActivity) this.getContext()).getSupportFragmentManager().beginTransaction();
            ContentOptionsDialogFragment.newInstance(ContextContentTypes.group_edit, extras).show(transaction, "dialog");
        }
    }

    /**
     * Set data for components in the view
     * @param group Group to set data from
     */
    public void setData(Group group) {
        // A null group clears mGroup but leaves the previously shown cover, name and labels on
        // screen.
        mGroup = group;
        if (mGroup != null) {
            if (mGroup.getCoverPhoto() != null ) {
                // Low priority with the primary colour as placeholder and error image. A null
                // cover photo starts no load, leaving the previous image in place.
                GlideApp.with(getContext()).load(mGroup.getCoverPhoto()).priority(Priority.LOW).placeholder(R.color.colorPrimary).error(R.color.colorPrimary).into(mCoverPhoto);
            }
            if (mGroup.getSmallAvatar() != null) {
                mEditableAvatarView.setAvatar(mGroup.getSmallAvatar());
            }
            mDisplayName.setText(mGroup.displayName);
            // Any group that is not public is labelled private.
            if (mGroup.isPublic) {
                mPrivacyLabel.setText(getResources().getString(R.string.privacy_public));
            } else {
                mPrivacyLabel.setText(getResources().getString(R.string.privacy_private));
            }
            if (mGroup.isVerified) {
                mVerifiedLabel.setVisibility(View.VISIBLE);
            } else {
                mVerifiedLabel.setVisibility(View.GONE);
            }

            if (mGroup.getSmallAvatar() != null) {
                mEditableAvatarView.setAvatar(mGroup.getSmallAvatar());
            }

            // The edit controls follow the bound group's admin flag, so rebinding to a group where
            // the user is not an admin hides them again.
            if (mGroup.membership != null && mGroup.membership.isAdmin) {
                mEditableAvatarView.showEditOption();
                mEditCoverPhotoIcon.setVisibility(View.VISIBLE);
            } else {
                mEditableAvatarView.hideEditOption();
                mEditCoverPhotoIcon.setVisibility(View.GONE);
            }
        }
    }
}
