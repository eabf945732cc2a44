/*
 * Offers two fixed actions in a content-options dialog, update avatar and update cover photo,
 * after parsing a Membership from the "content" param. Both launch MediaGalleryActivity for a
 * result with the same arguments and differ only in request code, so the receiving activity tells
 * them apart by that code. Each click dismisses the host dialog right after the launch.
 */
package com.dalrador.androidnative.views.contentoptions;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.dalrador.androidnative.Dalrador;
import com.dalrador.androidnative.R;
import com.dalrador.androidnative.activities.MediaGalleryActivity;
import com.dalrador.androidnative.enums.RequestCodes;
import com.dalrador.androidnative.fragments.ContentOptionsDialogFragment;
import com.dalrador.androidnative.models.Membership;
import com.dalrador.androidnative.views.ContentOptionView;
import com.dalrador.androidnative.views.ContentOptionsView;

import java.util.HashMap;

public class GroupContentOptionsDialogFragment extends ContentOptionsView {
    /**
     * Host dialog, dismissed by both option clicks.
     */
    private ContentOptionsDialogFragment mFragment;
    private HashMap<String, Object> mParams;

    // Data
    private Membership mData;

    public GroupContentOptionsDialogFragment(@NonNull ContentOptionsDialogFragment fragment,
                                             @Nullable HashMap<String, Object> params) {
        super(fragment.getContext());
        mParams = params;
        initView(fragment);
    }

    /**
     * This constructor sets no fragment or data and adds no options.
     */
    public GroupContentOptionsDialogFragment(Context context) {
        super(context);
    }

    /* Private Methods */

    private void initView(@NonNull ContentOptionsDialogFragment fragment) {
        mFragment = fragment;

        // Process parameters
        if (mParams != null && mParams.containsKey("content")) {
            // The cast assumes the "content" value is a String; any other type throws a
            // ClassCastException.
            mData = Dalrador.mGson.fromJson((String) mParams.get("content"), Membership.class);
        }

        createOptionViews();
    }

    /**
     * Both rows are added every time, avatar first, whatever mData holds; the local variable is
     * reused for the second row because neither listener refers to it.
     */
    private void createOptionViews() {
        ContentOptionView optionView = new ContentOptionView(getContext());
        optionView.setTitle(getResources().getString(R.string.action_update_avatar));
        optionView.setOnClickListener(new OnClickListener() {
            // The cast requires this view's context to be an AppCompatActivity; any other context
            // throws a ClassCastException on tap.
            @Override
            public void onClick(View v) {
                ((AppCompatActivity) getContext()).startActivityForResult(
                        MediaGalleryActivity.newIntent(getContext(), true, false, 0),
                        RequestCodes.SELECT_PROFILE_PHOTO_AND_CROP.getCode());
                mFragment.dismiss();
            }
        });
        addView(optionView);

        optionView = new ContentOptionView(getContext());
        optionView.setTitle(getResources().getString(R.string.action_update_cover_photo));
        optionView.setOnClickListener(new OnClickListener() {
            // Same gallery intent as the avatar row; only SELECT_COVER_PHOTO_AND_CROP differs, so
            // the result is routed to the cover photo.
            @Override
            public void onClick(View v) {
                ((AppCompatActivity) getContext()).startActivityForResult(
                        MediaGalleryActivity.newIntent(getContext(), true, false, 0),
                        RequestCodes.SELECT_COVER_PHOTO_AND_CROP.getCode());
                mFragment.dismiss();
            }
        });
        addView(optionView);
    }
}
