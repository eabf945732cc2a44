/*
 * Inflates search_group_view, gives it the white row selector background and keeps its avatar,
 * name and privacy views, which setData then fills from a Group. The row keeps no reference to the
 * group, so each setData call redraws from the group it is given.
 */
package com.dalrador.androidnative.views;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.res.ResourcesCompat;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bumptech.glide.Priority;
import com.dalrador.androidnative.R;
import com.dalrador.androidnative.models.Group;
import com.dalrador.androidnative.request.GlideApp;
import com.makeramen.roundedimageview.RoundedImageView;

/**
 * Compact search result row for a group: avatar, name and whether it is public or private. The
 * caller sets what a tap does.
 */
public class SearchGroupView extends FrameLayout {
	private RoundedImageView mAvatarView;
	private TextView mDisplayNameText;
	private TextView mPrivacyText;

	public SearchGroupView(@NonNull Context context) {
		super(context);
		initView();
	}

	public SearchGroupView(@NonNull Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public SearchGroupView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView();
	}

	private void initView() {
		inflate(getContext(), R.layout.search_group_view, this);
		setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.list_view_white_row_background_selector, null));
		mAvatarView = findViewById(R.id.search_group_view_avatar);
		mDisplayNameText = findViewById(R.id.search_group_view_display_name_text);
		mPrivacyText = findViewById(R.id.search_group_view_privacy_text);
	}

	/**
	 * A null group leaves the row unchanged.
	 */
	public void setData(@Nullable Group group) {
		if (group != null) {
			mDisplayNameText.setText(group.getDisplayName());

			// One flag picks both label and colour: public shows privacy_public in colorPrimary,
			// anything else shows privacy_private in colorAccent.
			if (group.isPublic) {
				mPrivacyText.setText(getResources().getString(R.string.privacy_public));
				mPrivacyText.setTextColor(getResources().getColor(R.color.colorPrimary));
			} else {
				mPrivacyText.setText(getResources().getString(R.string.privacy_private));
				mPrivacyText.setTextColor(getResources().getColor(R.color.colorAccent));
			}

			// Without a small avatar no load starts, and the avatar view keeps whatever image it
			// showed before.
			if (group.getSmallAvatar() != null) {
				// LOW priority lets other Glide requests go first; the default avatar shows until
				// the image arrives.
				GlideApp.with(getContext())
						.load(group.getSmallAvatar())
						.priority(Priority.LOW)
						.placeholder(R.drawable.default_avatar)
						.into(mAvatarView);
			}
		}
	}
}
