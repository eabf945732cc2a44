/*
 * Shows two fixed rows for picking media while writing a post: choose an existing item, or open
 * the camera. Each row calls the matching handler on the host activity and then closes the dialog.
 */
package com.dalrador.androidnative.views.contentoptions;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.dalrador.androidnative.R;
import com.dalrador.androidnative.activities.PostModalActivity;
import com.dalrador.androidnative.fragments.ContentOptionsDialogFragment;
import com.dalrador.androidnative.views.ContentOptionView;
import com.dalrador.androidnative.views.ContentOptionsView;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class PostModalMediaSelectContentOptions extends ContentOptionsView {
    /**
     * The host activity is held weakly; the click handlers check its type before each use.
     */
    private WeakReference<FragmentActivity> mActivity;
    private ContentOptionsDialogFragment mFragment;

    public PostModalMediaSelectContentOptions(Context context) {
        super(context);
    }

    public PostModalMediaSelectContentOptions(@NonNull ContentOptionsDialogFragment fragment, @Nullable HashMap<String, Object> params) {
        super(fragment.getContext());

        initView(fragment);
    }

    private void initView(@NonNull final ContentOptionsDialogFragment fragment) {
        mFragment = fragment;
        mActivity = new WeakReference<>(mFragment.getActivity());

        createOptionViews();
    }

    private void createOptionViews() {
        // This row hands control to the host's choose-existing handler.
        final ContentOptionView chooseExistingOption = new ContentOptionView(mFragment.getContext());
        chooseExistingOption.setTitle(getContext().getString(R.string.action_choose_existing));
        chooseExistingOption.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The host is called only while it is alive and is a PostModalActivity; instanceof
                // is false for null. In any other case the click does nothing, and the dialog
                // stays open.
                if (mActivity != null && mActivity.get() instanceof PostModalActivity) {
                    ((PostModalActivity)mActivity.get()).handleChooseExistingOptionSelected();
                    mFragment.dismiss();
                }
            }
        });

        addView(chooseExistingOption);

        // This row hands control to the host's create-new handler, with the same liveness and type
        // guard as the row above.
        final ContentOptionView openCameraOption = new ContentOptionView(mFragment.getContext());
        openCameraOption.setTitle(getContext().getString(R.string.action_open_camera));
        openCameraOption.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mActivity != null && mActivity.get() instanceof PostModalActivity) {
                    ((PostModalActivity)mActivity.get()).handleCreateNewOptionSelected();
                    mFragment.dismiss();
                }
            }
        });

        addView(openCameraOption);
    }
}
