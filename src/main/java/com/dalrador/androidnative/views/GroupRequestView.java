/*
 * Displays a member's name, optional title and avatar in a row whose checkbox state is reported to
 * a listener by membership id. The constructors inflate the layout and look up the children, and
 * only then attach the checkbox callback. A click on the row toggles the checkbox, which fires
 * that callback and, when both a listener and a membership are set, calls onRowSelected or
 * onRowDeselected. Binding a different membership clears the check before the new membership is
 * stored, so selection never carries over to another member.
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

public class GroupRequestView extends LinearLayout {

    private TextView mDisplayNameTextView;
    private TextView mTitleTextView;
    private ImageView mAvatarImageView;
    private AppCompatCheckBox mCheckBox;
    /**
     * May stay null; toggles then change only the checkbox.
     */
    private GroupInviteRowSelectedListener mListener;
    /**
     * Bound membership whose id each callback passes on; null until setData receives a non-null
     * value.
     */
    private Membership mMembership;

    public GroupRequestView(Context context) {
        super(context);
        initView();
    }

    public GroupRequestView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public GroupRequestView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Every constructor ends here, so each way of creating the view gets the same children and
     * listeners.
     */
    private void initView() {
        inflate(getContext(), R.layout.group_request_view, this);
        setOrientation(VERTICAL);
        setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.list_view_white_row_background_selector, null));
        // The handler reads mCheckBox when a click arrives, so it may be installed before the
        // field is assigned.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                mCheckBox.toggle();
            }
        });

        mDisplayNameTextView = (TextView) findViewById(R.id.group_request_display_name);
        mTitleTextView = (TextView) findViewById(R.id.group_request_title);
        mAvatarImageView = (ImageView) findViewById(R.id.group_request_avatar);
        mCheckBox = (AppCompatCheckBox) findViewById(R.id.group_request_checkbox);

        // Must follow the findViewById calls; mCheckBox would still be null before them.
        initViewListeners();
    }

    private void initViewListeners() {
        // Fires on user taps and on the programmatic reset in setData, but only when the state
        // really changes.
        mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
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
     * Null input leaves the row exactly as it was, including its check state.
     */
    public void setData(@Nullable Membership membership) {
        if (membership != null) {
            // Identity, not equals: re-binding the same object keeps a checked box checked.
            if (membership != mMembership) {
                // A different membership starts unchecked; clearing the box before the new
                // membership is stored reports the previous one as deselected.
                mCheckBox.setChecked(false);
            }
            mMembership = membership;
            mDisplayNameTextView.setText(membership.displayName);

            // Both null and empty titles collapse the title view; otherwise it is filled and shown
            // again, since a recycled row may have hidden it.
            if (membership.title == null || membership.title.isEmpty()) {
                mTitleTextView.setVisibility(GONE);
            } else {
                mTitleTextView.setText(membership.title);
                mTitleTextView.setVisibility(VISIBLE);
            }

            // The default avatar is shown while loading and on failure; a null avatar skips
            // loading, cancels any pending load and shows the default avatar.
            if (membership.getSmallAvatar() != null) {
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
     * Can be set before or after setData; a later call replaces the earlier listener.
     */
    public void setCheckToggleListener(GroupInviteRowSelectedListener listener) {
        mListener = listener;
    }
}
