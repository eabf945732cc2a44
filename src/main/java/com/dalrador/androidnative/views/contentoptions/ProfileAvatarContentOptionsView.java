/*
 * Builds the options dialog for a profile avatar. The membership is decoded from the "content"
 * JSON in params, and ProfileAvatarContentOptionsUtils decides which of the view and update rows
 * appear. Each row opens an activity and then dismisses the fragment. A new avatar comes back as
 * an activity result to the host activity, not to this view.
 */
package com.dalrador.androidnative.views.contentoptions;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.dalrador.androidnative.Dalrador;
import com.dalrador.androidnative.R;
import com.dalrador.androidnative.activities.ImageDetailActivity;
import com.dalrador.androidnative.activities.MediaGalleryActivity;
import com.dalrador.androidnative.enums.RequestCodes;
import com.dalrador.androidnative.fragments.ContentOptionsDialogFragment;
import com.dalrador.androidnative.models.Membership;
import com.dalrador.androidnative.util.contentoptions.ProfileAvatarContentOptionsUtils;
import com.dalrador.androidnative.views.ContentOptionView;
import com.dalrador.androidnative.views.ContentOptionsView;

import java.util.HashMap;

public class ProfileAvatarContentOptionsView extends ContentOptionsView {
    private ContentOptionsDialogFragment mFragment;

    private HashMap<String, Object> mParams;

    /**
     * The decoded membership. It stays null when params are null or have no "content" key.
     */
    private Membership mData;

    public ProfileAvatarContentOptionsView(Context context) {
        super(context);
    }

    public ProfileAvatarContentOptionsView(@NonNull ContentOptionsDialogFragment fragment, @Nullable HashMap<String, Object> params) {
        super(fragment.getContext());
        mParams = params;

        initView(fragment);
    }

    private void initView(@NonNull final ContentOptionsDialogFragment fragment) {
        mFragment = fragment;

        if (mParams != null && mParams.containsKey("content")) {
            // The cast to String throws if the "content" entry holds any other type.
            mData = Dalrador.mGson.fromJson((String) mParams.get("content"), Membership.class);
        }

        createOptionViews();
    }

    private void createOptionViews() {
        // Rows follow the order getContentOptions returns. Options with no case below add nothing.
        for (ProfileAvatarContentOptionsUtils.ProfileAvatarContentOptions optionType : ProfileAvatarContentOptionsUtils.getContentOptions(mData)) {
            switch (optionType) {
                case VIEW: {
                    final ContentOptionView option = new ContentOptionView(mFragment.getContext());
                    option.setTitle(getContext().getString(R.string.action_view_avatar));
                    option.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openViewAvatarActivity();
                        }
                    });

                    addView(option);

                    break;
                }

                case EDIT: {
                    final ContentOptionView option = new ContentOptionView(mFragment.getContext());
                    option.setTitle(getContext().getString(R.string.action_update_avatar));
                    option.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openUpdateAvatarActivity();
                        }
                    });

                    addView(option);

                    break;
                }

            }
        }
    }

    /**
     * Reads mData without a null check, so this row needs a decoded membership. It opens the image
     * viewer on the original-size avatar.
     */
    private void openViewAvatarActivity() {
        getContext().startActivity(ImageDetailActivity.newIntent(getContext(), mData.getOriginalAvatar()));
        mFragment.dismiss();
    }

    /**
     * The view's context is cast to AppCompatActivity, so a context of any other type throws. The
     * gallery result returns to that activity under SELECT_PROFILE_PHOTO_AND_CROP, because this
     * view is gone once the fragment closes.
     */
    private void openUpdateAvatarActivity() {
        ((AppCompatActivity)getContext()).startActivityForResult(
                MediaGalleryActivity.newIntent(getContext(), true, false, 0),
                RequestCodes.SELECT_PROFILE_PHOTO_AND_CROP.getCode()
        );

        mFragment.dismiss();
    }
}
