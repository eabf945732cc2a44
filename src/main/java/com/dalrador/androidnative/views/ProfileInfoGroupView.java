/*
 * Shows a group's avatar and display name in a tappable row. setData stores the group and fills
 * the views, and a click anywhere on the view opens the group detail screen for the stored group.
 * A null group is ignored, and taps before any group is set do nothing.
 */
package com.dalrador.androidnative.views;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dalrador.androidnative.R;
import com.dalrador.androidnative.activities.GroupDetailActivity;
import com.dalrador.androidnative.models.Group;
import com.dalrador.androidnative.request.GlideApp;
import com.makeramen.roundedimageview.RoundedImageView;

/**
 * Each constructor calls initView, so the layout and click listener exist whichever constructor is
 * used.
 */
public class ProfileInfoGroupView extends FrameLayout {

    /*
     * Member Variables
     */
    private Group mGroup;


    /*
     * View Variables
     */
    private RoundedImageView mAvatar;

    private TextView mDisplayNameText;


    /*
     * Constructors
     */
    public ProfileInfoGroupView(@NonNull Context context) {
        super(context);
        initView();
    }

    public ProfileInfoGroupView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ProfileInfoGroupView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }



    /*
     * Helpers
     */
    private void initView() {
        //  Inflate view
        inflate(getContext(), R.layout.profile_info_group_view, this);

        //  Set the view variables
        mAvatar = (RoundedImageView) findViewById(R.id.profile_info_group_avatar);
        // Both casts throw if the layout's widget types for these ids change.
        mDisplayNameText = (TextView) findViewById(R.id.profile_info_group_name_text);

        //  Set the onClick listener
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mGroup != null) {
                    // The stored Group object itself is passed in to build the intent.
                    getContext().startActivity(GroupDetailActivity.newIntent(getContext(), mGroup));
                }
            }
        });
    }




    /*
     * Interface Methods
     */
    public void setData(@Nullable Group group) {
        if (group != null) {
            //  Store the group
            mGroup = group;

            //  Set the avatar
            if ((group.getSmallAvatar() != null) && (!group.getSmallAvatar().isEmpty())) {
                // Loading is gated on a non-empty small avatar; when it is missing no request
                // starts and the view keeps any earlier image.
                GlideApp
                        .with(getContext())
                        .load(group.getLargeAvatar())
                        .into(mAvatar);
            }

            //  Set the display name
            mDisplayNameText.setText(group.displayName);
        }
    }


}
