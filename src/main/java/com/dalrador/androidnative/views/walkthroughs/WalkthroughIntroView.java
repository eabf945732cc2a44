/*
 * Shows the walkthrough's greeting screen: a title built from the member's display name, the
 * member's avatar and a link to change the avatar. The link asks the hosting WalkthroughActivity
 * to request permissions and open the gallery. updateData fills the title and avatar from the
 * current membership; it runs once during setup and is public so it can be run again.
 */
package com.dalrador.androidnative.views.walkthroughs;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dalrador.androidnative.Dalrador;
import com.dalrador.androidnative.R;
import com.dalrador.androidnative.activities.WalkthroughActivity;
import com.dalrador.androidnative.models.DalradorMembership;
import com.dalrador.androidnative.request.GlideApp;
import com.makeramen.roundedimageview.RoundedImageView;

public class WalkthroughIntroView extends FrameLayout {

    private TextView mTitleTextView;
    private RoundedImageView mAvatarView;

    public WalkthroughIntroView(@NonNull Context context) {
        super(context);

        initView();
    }

    public WalkthroughIntroView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        initView();
    }

    public WalkthroughIntroView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.walkthrough_intro_view, this);

        mAvatarView = (RoundedImageView) findViewById(R.id.walkthrough_intro_avatar_view);
        mTitleTextView = (TextView) findViewById(R.id.walkthrough_intro_title_text_view);
        TextView editAvatarTextView = (TextView) findViewById(R.id.walkthrough_intro_edit_avatar_text_view);

        editAvatarTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The instanceof check means that, in any other context, such as a layout preview,
                // tapping the link does nothing instead of throwing.
                if (getContext() instanceof WalkthroughActivity) {
                    ((WalkthroughActivity) getContext()).requestPermissionsAndOpenGalleryForAvatarUpload();
                }
            }
        });

        updateData();
    }

    /**
     * Reads the membership each time rather than caching it, so a repeat call picks up a changed
     * name or avatar.
     */
    public void updateData() {
        DalradorMembership membership = Dalrador.getMembership();
        if (membership != null) {
            // The title string resource must hold a format specifier that takes the display name.
            mTitleTextView.setText(String.format(getResources().getString(R.string.walkthrough_intro_title), membership.getMembershipDisplayName()));
            mTitleTextView.setVisibility(VISIBLE);

            // With no avatar URL the view keeps its current image; with a URL that fails to load,
            // Glide shows the default avatar instead.
            if (membership.getMembershipAvatar() != null) {
                GlideApp.with(getContext())
                        .load(membership.getMembershipAvatar())
                        .error(R.drawable.default_avatar)
                        .into(mAvatarView);
            }
        } else {
            // Without a membership only the title is hidden; the avatar view is left unchanged.
            mTitleTextView.setVisibility(GONE);
        }
    }
}
