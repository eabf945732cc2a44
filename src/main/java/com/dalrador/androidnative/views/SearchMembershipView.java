/*
 * Inflates a fixed layout into itself in every constructor, caches its three child views, and
 * fills them from a Membership each time setData runs, so a list can rebind the same row. Every
 * non-null call rewrites the name and either sets or hides the title and either loads or resets
 * the avatar, so no text or image from an earlier membership survives.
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
import com.dalrador.androidnative.models.Membership;
import com.dalrador.androidnative.request.GlideApp;
import com.makeramen.roundedimageview.RoundedImageView;

/**
 * Compact search result row for a member or page: avatar, name and title. The caller sets what a
 * tap does.
 */
public class SearchMembershipView extends FrameLayout {
	private RoundedImageView mAvatarView;
	private TextView mDisplayNameText;
	private TextView mTitleText;

	public SearchMembershipView(@NonNull Context context) {
		super(context);
		initView();
	}

	public SearchMembershipView(@NonNull Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public SearchMembershipView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView();
	}

	/**
	 * Runs from all three constructors; the lookups must come after inflate, because the child
	 * views exist only once the layout is attached to this view.
	 */
	private void initView() {
		inflate(getContext(), R.layout.search_membership_view, this);
		// The selector gives the row its pressed look; a null theme takes the resource as defined.
		setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.list_view_white_row_background_selector, null));
		mAvatarView = findViewById(R.id.search_membership_view_avatar);
		mDisplayNameText = findViewById(R.id.search_membership_view_display_name_text);
		mTitleText = findViewById(R.id.search_membership_view_title_text);
	}

	/**
	 * A null membership leaves the row unchanged; an empty title hides the title line.
	 */
	public void setData(@Nullable Membership membership) {
		if (membership != null) {
			mDisplayNameText.setText(membership.displayName);

			// Both a null and an empty title hide the line, so neither leaves a blank gap under
			// the name.
			if (membership.title != null && !membership.title.isEmpty()) {
				mTitleText.setText(membership.title);
				mTitleText.setVisibility(VISIBLE);
			} else {
				mTitleText.setVisibility(GONE);
			}

			// Low priority lets other images load first; the default avatar shows while loading
			// and again if the load fails.
			if (membership.getSmallAvatar() != null) {
				GlideApp.with(getContext())
						.load(membership.getSmallAvatar())
						.priority(Priority.LOW)
						.placeholder(R.drawable.default_avatar)
						.error(R.drawable.default_avatar)
						.into(mAvatarView);
			} else {
				// Clearing cancels any load started for this view's earlier membership, which
				// could otherwise finish later and replace the default avatar.
				GlideApp.with(getContext()).clear(mAvatarView);
				mAvatarView.setImageResource(R.drawable.default_avatar);
			}
		}
	}
}
