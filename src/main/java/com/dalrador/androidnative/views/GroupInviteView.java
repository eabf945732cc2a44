/*
 * Shows one member row (display name, optional title and avatar) with a checkbox, and reports each
 * change in the checkbox's state to a listener as a selected or deselected membership id. Every
 * constructor runs the same setup: it inflates the layout, looks up the child views and wires two
 * listeners. A tap anywhere on the row toggles the checkbox, and the checkbox's change callback is
 * the only place that calls the listener. The callback needs both a listener and a bound
 * membership, so setData and setCheckToggleListener may be called in either order.
 */
package com.dalrador.androidnative.views;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.AppCompatCheckBox;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Priority;
import com.dalrador.androidnative.R;
import com.dalrador.androidnative.interfaces.GroupInviteRowSelectedListener;
import com.dalrador.androidnative.models.Membership;
import com.dalrador.androidnative.request.GlideApp;

public class GroupInviteView extends LinearLayout {

    private TextView mDisplayNameTextView;
    private TextView mTitleTextView;
    private ImageView mAvatarImageView;
    private AppCompatCheckBox mRevokeInvitationCheckBox;
    /**
     * Optional; while it is null the checkbox still toggles but no selection is reported.
     */
    private GroupInviteRowSelectedListener mListener;
    /**
     * The last membership passed to setData; its id is what the callbacks report.
     */
    private Membership mMembership;

    public GroupInviteView(Context context) {
        super(context);
        initView();
    }

    public GroupInviteView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public GroupInviteView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Shared by all three constructors, so the children exist whichever way the view is created.
     */
    private void initView() {
        inflate(getContext(), R.layout.group_invite_view, this);
        setOrientation(VERTICAL);
        setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.list_view_white_row_background_selector, null));
        // Routing row taps through toggle() means a row tap and a direct tap on the box report
        // through the same checkbox callback.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                mRevokeInvitationCheckBox.toggle();
            }
        });

        mDisplayNameTextView = (TextView) findViewById(R.id.group_invite_display_name);
        mTitleTextView = (TextView) findViewById(R.id.group_invite_title);
        mAvatarImageView = (ImageView) findViewById(R.id.group_invite_avatar);
        mRevokeInvitationCheckBox = (AppCompatCheckBox) findViewById(R.id.group_invite_checkbox);
        // CompoundButton only calls this when the state actually changes, so setChecked(false) on
        // an unchecked box reports nothing.
        mRevokeInvitationCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (mListener != null && mMembership != null) {
                    if (isChecked) {
                        mListener.onRowSelected(mMembership.id);
                    } else {
                        mListener.onRowDeselected(mMembership.id);
                    }
                }
            }
        });
    }

    /**
     * A null membership is ignored, so the row keeps its previous text, avatar and check state.
     */
    public void setData(@Nullable Membership membership) {
        if (membership != null) {
            // This is a reference comparison: binding the same instance again keeps the check
            // state, while an equal but distinct object resets it.
            if (membership != mMembership) {
                // A different membership starts unchecked; clearing the box before the new
                // membership is stored reports the previous one as deselected.
                mRevokeInvitationCheckBox.setChecked(false);
            }
            mMembership = membership;
            mDisplayNameTextView.setText(membership.displayName);

            // A null or empty title hides the view so that no blank line is left in the row.
            if (membership.title == null || membership.title.isEmpty()) {
                mTitleTextView.setVisibility(GONE);
            } else {
                mTitleTextView.setText(membership.title);
                mTitleTextView.setVisibility(VISIBLE);
            }

            // With no small avatar, any pending load is cancelled and the default avatar shows.
            if (membership.getSmallAvatar() != null) {
                // LOW priority, with the default avatar shown while the image loads and if it
                // fails.
                GlideApp.with(getContext())
                        .load(membership.getSmallAvatar())
                        .priority(Priority.LOW)
                        .placeholder(R.drawable.default_avatar)
                        .error(R.drawable.default_avatar)
                        .into(mAvatarImageView);
            } else {
                GlideApp.with(getContext()).clear(mAvatarImageView);
                mAvatarImageView.setImageResource(R.drawable.default_avatar);
            }
        }
    }

    /**
     * Replaces any previous listener; passing null stops selection reports.
     */
    public void setCheckToggleListener(GroupInviteRowSelectedListener listener) {
        mListener = listener;
    }
}
