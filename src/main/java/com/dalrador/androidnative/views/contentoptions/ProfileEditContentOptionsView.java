/*
 * Builds the profile edit options dialog: edit account info, update avatar, and, when the app runs
 * as a page, update cover photo. Each row starts an activity for result on the host and then
 * dismisses the fragment. The host activity handles the results and tells them apart by request
 * code.
 */
package com.dalrador.androidnative.views.contentoptions;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.dalrador.androidnative.Dalrador;
import com.dalrador.androidnative.R;
import com.dalrador.androidnative.activities.AccountInformationActivity;
import com.dalrador.androidnative.activities.MediaGalleryActivity;
import com.dalrador.androidnative.enums.RequestCodes;
import com.dalrador.androidnative.fragments.ContentOptionsDialogFragment;
import com.dalrador.androidnative.models.Membership;
import com.dalrador.androidnative.views.ContentOptionView;
import com.dalrador.androidnative.views.ContentOptionsView;

import java.util.HashMap;

public class ProfileEditContentOptionsView extends ContentOptionsView {
    private ContentOptionsDialogFragment mFragment;
    private HashMap<String, Object> mParams;
    /**
     * The decoded membership. It is null when params are null or lack "content".
     */
    private Membership mData;

    public ProfileEditContentOptionsView(Context context) {
        super(context);
    }

    public ProfileEditContentOptionsView(@NonNull ContentOptionsDialogFragment fragment, @Nullable HashMap<String, Object> params) {
        super(fragment.getContext());
        mParams = params;

        initView(fragment);
    }

    private void initView(@NonNull final ContentOptionsDialogFragment fragment) {
        mFragment = fragment;

        if (mParams != null && mParams.containsKey("content")) {
            // The cast to String throws if the "content" entry holds a non-string value.
            mData = Dalrador.mGson.fromJson((String) mParams.get("content"), Membership.class);
        }

        createOptionViews();
    }

    private void createOptionViews() {
        // Unlike the other option views, these rows are built with this view's own context. The
        // click handlers cast that context to AppCompatActivity, so it must be one or the click
        // throws.
        final ContentOptionView accountInfoOption = new ContentOptionView(getContext());
        accountInfoOption.setTitle(getResources().getString(R.string.action_edit_account_info));
        accountInfoOption.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((AppCompatActivity)getContext()).startActivityForResult(
                        AccountInformationActivity.newIntent(getContext()),
                        RequestCodes.EDIT_ACCOUNT_INFO.getCode()
                );

                mFragment.dismiss();
            }
        });

        addView(accountInfoOption);

        // The avatar and cover-photo rows launch the same gallery intent. Only the request code
        // differs, and that code is how the host knows which image the result is for.
        final ContentOptionView avatarOption = new ContentOptionView(getContext());
        avatarOption.setTitle(getResources().getString(R.string.action_update_avatar));
        avatarOption.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((AppCompatActivity)getContext()).startActivityForResult(
                        MediaGalleryActivity.newIntent(getContext(), true, false, 0),
                        RequestCodes.SELECT_PROFILE_PHOTO_AND_CROP.getCode()
                );

                mFragment.dismiss();
            }
        });

        addView(avatarOption);

        // The cover-photo row is added only when isUsingAsPage returns true; otherwise the dialog
        // shows just the first two rows.
        if (Dalrador.isUsingAsPage()) {
            final ContentOptionView coverPhotoOption = new ContentOptionView(getContext());
            coverPhotoOption.setTitle(getResources().getString(R.string.action_update_cover_photo));
            coverPhotoOption.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((AppCompatActivity)getContext()).startActivityForResult(
                            MediaGalleryActivity.newIntent(getContext(), true, false, 0),
                            RequestCodes.SELECT_COVER_PHOTO_AND_CROP.getCode()
                    );

                    mFragment.dismiss();
                }
            });

            addView(coverPhotoOption);
        }

    }

}
