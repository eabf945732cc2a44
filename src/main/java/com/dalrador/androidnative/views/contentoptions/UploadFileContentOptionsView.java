/*
 * Builds the upload options sheet from the options returned by UploadFileContentOptionsUtils,
 * handling a choose-photo row and a take-photo row. It needs nothing from params. Each row hands
 * the real work to the hosting activity when that activity is a DriveActivity, then closes the
 * dialog, so in any other activity a tap only dismisses the sheet.
 */
package com.dalrador.androidnative.views.contentoptions;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.dalrador.androidnative.R;
import com.dalrador.androidnative.activities.DriveActivity;
import com.dalrador.androidnative.enums.RequestCodes;
import com.dalrador.androidnative.fragments.ContentOptionsDialogFragment;
import com.dalrador.androidnative.util.contentoptions.UploadFileContentOptionsUtils;
import com.dalrador.androidnative.views.ContentOptionView;
import com.dalrador.androidnative.views.ContentOptionsView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

public class UploadFileContentOptionsView extends ContentOptionsView {

    private final int REQUEST_PERMISSION_STORAGE = 0;

    // view params
    private WeakReference<FragmentActivity> mActivity;
    private ContentOptionsDialogFragment mFragment;
    private HashMap<String, Object> mParams;

    public UploadFileContentOptionsView(Context context) {
        super(context);
    }

    public UploadFileContentOptionsView(@NonNull ContentOptionsDialogFragment fragment,
                                        @Nullable HashMap<String, Object> params) {
        super(fragment.getContext());
        this.mParams = params;
        initView(fragment);
    }

    private void initView(@NonNull ContentOptionsDialogFragment fragment) {
        this.mFragment = fragment;
        // Read at click time. If the activity is gone, get() returns null, the instanceof checks
        // fail, and a tap only dismisses the sheet.
        this.mActivity = new WeakReference<>(this.mFragment.getActivity());

        createOptionViews();
    }

    /**
     * Lets callers outside this view close the hosting dialog.
     */
    public void dismissFragment() {
        mFragment.dismiss();
    }

    private void createOptionViews() {

        ArrayList<UploadFileContentOptionsUtils.UploadFileContentOptions> options =
                UploadFileContentOptionsUtils.getContentOptions();

        // Rows follow the order returned by the utils; options without a case here add nothing.
        for (UploadFileContentOptionsUtils.UploadFileContentOptions option : options) {
            switch (option) {

                case CHOOSE_PHOTO: {
                    // Row for picking existing media: DriveActivity opens the gallery with the
                    // SELECT_MEDIA request code, so the result returns to that activity.
                    final ContentOptionView changeProfilePictureOptionView =
                            new ContentOptionView(mFragment.getContext());
                    changeProfilePictureOptionView.setTitle(getContext().getString(
                            R.string.action_choose_photo));

                    changeProfilePictureOptionView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // let the drive activity open the gallery
                            if (mActivity.get() instanceof DriveActivity) {
                                ((DriveActivity) mActivity.get())
                                        .openGalleryForResult(RequestCodes.SELECT_MEDIA.getCode());
                            }
                            // Dismissed whatever the host type, so the sheet closes on every tap.
                            mFragment.dismiss();
                        }
                    });
                    addView(changeProfilePictureOptionView);
                }
                break;

                case TAKE_PHOTO: {
                    // Row for capturing a new photo or video; the permission check and what
                    // follows it are left to DriveActivity.
                    final ContentOptionView removeProfilePictureOptionView =
                            new ContentOptionView(mFragment.getContext());
                    removeProfilePictureOptionView.setTitle(getContext().getString(
                            R.string.action_take_new_photo_or_video));
                    // on click check camera permissions
                    removeProfilePictureOptionView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // delegate permissions check to DriveActivity
                            if (mActivity.get() instanceof DriveActivity) {
                                ((DriveActivity) mActivity.get()).checkPermissionsForCamera();
                            }
                            // Closes the sheet right away, before any permission prompt the
                            // activity may show.
                            mFragment.dismiss();
                        }
                    });
                    addView(removeProfilePictureOptionView);
                }
                break;
            }
        }
    }
}
