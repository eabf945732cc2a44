/*
 * Renders one group the user may share to: its avatar, its display name, a public or private label
 * in a matching colour, and a check icon when the group is marked selected. initView inflates the
 * layout and caches the child views once. setData then rewrites each of them from the given group,
 * so a recycled row shows nothing of the group it held before.
 */
package com.dalrador.androidnative.views;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dalrador.androidnative.R;
import com.dalrador.androidnative.models.ShareableGroup;
import com.dalrador.androidnative.request.GlideApp;
import com.makeramen.roundedimageview.RoundedImageView;

public class ShareableGroupView extends FrameLayout {

    private RoundedImageView mAvatar;

    private TextView mDisplayNameText;

    private TextView mPrivacyText;

    private AppCompatImageView mSelectedIcon;

    /**
     * Holds the last group passed to setData and is kept when a later call passes null.
     */
    private ShareableGroup mGroup;

    public ShareableGroupView(@NonNull Context context) {
        super(context);
        initView();
    }

    public ShareableGroupView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ShareableGroupView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        inflate(getContext(),R.layout.shareable_group_view, this);

        setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.list_view_white_row_background_selector,null));

        mAvatar = (RoundedImageView) findViewById(R.id.shareable_group_avatar);
        mDisplayNameText = (TextView) findViewById(R.id.shareable_group_display_name_text);
        mPrivacyText = (TextView) findViewById(R.id.shareable_group_privacy_text);
        mSelectedIcon = (AppCompatImageView) findViewById(R.id.shareable_group_selected_icon);
    }

    /**
     * A null group changes nothing. The fields are all rewritten on each call, and the avatar is
     * cleared when the new group has no small avatar.
     */
    public void setData(@Nullable ShareableGroup data) {
        if (data != null) {
            mGroup = data;

            // The small avatar decides both which image is loaded and whether any image is shown
            // at all.
            if (mGroup.getSmallAvatar() != null) {
                GlideApp.with(getContext()).load(mGroup.getSmallAvatar()).into(mAvatar);
            } else {
                // Clearing cancels any Glide load still running for this view, so an earlier
                // group's avatar cannot arrive after the image is emptied.
                GlideApp.with(getContext()).clear(mAvatar);
                mAvatar.setImageDrawable(null);
            }

            mDisplayNameText.setText(mGroup.displayName);

            // Public groups get the primary colour and private groups the accent colour, each
            // paired with its own label string.
            if (mGroup.isPublic) {
                mPrivacyText.setText(getResources().getString(R.string.privacy_public));
                mPrivacyText.setTextColor(getResources().getColor(R.color.colorPrimary));
            } else {
                mPrivacyText.setText(getResources().getString(R.string.privacy_private));
                mPrivacyText.setTextColor(getResources().getColor(R.color.colorAccent));
            }

            // GONE is used rather than INVISIBLE, so unselected rows take back the space of the
            // icon.
            if (mGroup.isSelected) {
                mSelectedIcon.setVisibility(VISIBLE);
            } else {
                mSelectedIcon.setVisibility(GONE);
            }
        }
    }
}
