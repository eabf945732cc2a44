/*
 * A list row that shows a member's display name, an optional title and an avatar loaded by Glide.
 * Its child views are inflated once when the row is built. setData then refills them, so a
 * recycled row can be given another member.
 */
package com.dalrador.androidnative.views;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dalrador.androidnative.R;
import com.dalrador.androidnative.models.Membership;
import com.dalrador.androidnative.request.GlideApp;
import com.makeramen.roundedimageview.RoundedImageView;

public class MembershipRowView extends FrameLayout {
    private TextView mDisplayNameText;
    private TextView mTitleText;
    private RoundedImageView mAvatarView;

    public MembershipRowView(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public MembershipRowView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public MembershipRowView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Inflating straight into this view lets the findViewById calls below find the children on the
     * row itself.
     */
    private void initView(Context context) {
        inflate(context, R.layout.membership_row_view, this);

        mDisplayNameText = (TextView) findViewById(R.id.membership_display_name);
        mTitleText = (TextView) findViewById(R.id.membership_title);
        mAvatarView = (RoundedImageView) findViewById(R.id.membership_avatar);
    }

    /**
     * A null membership leaves the row unchanged. The title must be non-null; an empty title hides
     * the title view, and a non-empty title makes it visible again for a reused row.
     */
    public void setData(Membership membership) {
        if (membership != null) {
            // The display name is always overwritten, but title visibility and the avatar depend
            // on the checks below.
            mDisplayNameText.setText(membership.displayName);

            if (!membership.title.equals("")) {
                mTitleText.setText(membership.title);
                mTitleText.setVisibility(VISIBLE);
            }
            else {
                mTitleText.setVisibility(GONE);
            }

            // Without a large avatar URL any earlier load is cleared and the default image is shown.
            if (membership.avatar != null
                    && membership.avatar.large != null
                    && !membership.avatar.large.isEmpty()) {
                // The default avatar shows while the large image loads.
                GlideApp.with(getContext())
                        .load(membership.avatar.large)
                        .placeholder(R.drawable.default_avatar)
                        .into(mAvatarView);
            }
            else {
                GlideApp.with(getContext()).clear(mAvatarView);
                mAvatarView.setImageResource(R.drawable.default_avatar);
            }
        }
    }
}
