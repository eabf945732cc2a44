/*
 * Shows a group of posts in condensed form: the first post is rendered inline and, when the group
 * holds more, a call-to-action row invites opening the rest. The inline post is a PostView when it
 * has an author and a CommunityPostView otherwise. Tapping the call-to-action opens
 * CondensedPostDetailActivity with the whole group, and tapping the avatar opens the group
 * author's profile. setData stores the group in mCondensedPost for these listeners and hides the
 * whole view when the group is null or empty.
 */
package com.dalrador.androidnative.views;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrador.androidnative.Dalrador;
import com.dalrador.androidnative.R;
import com.dalrador.androidnative.activities.CondensedPostDetailActivity;
import com.dalrador.androidnative.activities.ProfileActivity;
import com.dalrador.androidnative.models.content.CondensedPost;
import com.dalrador.androidnative.request.GlideApp;
import com.makeramen.roundedimageview.RoundedImageView;

public class CondensedPostView extends FrameLayout {

    public CondensedPostView(@NonNull Context context) {
        super(context);
        initView();
    }

    public CondensedPostView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public CondensedPostView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Replaced only by a non-empty group, so after an empty setData the listeners still hold the
     * last non-empty group.
     */
    private CondensedPost mCondensedPost;

    private RoundedImageView mAuthorAvatar;
    private TextView mCallToActionText;
    private LinearLayout mPostContainer;
    private RelativeLayout mCallToActionView;

    private void initView() {
        inflate(getContext(), R.layout.condensed_post_view, this);

        mAuthorAvatar = findViewById(R.id.condensed_post_author_avatar);
        mAuthorAvatar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Groups without an author, such as community groups, make the avatar tap do
                // nothing.
                if(mCondensedPost != null && mCondensedPost.author != null) {
                    getContext().startActivity(ProfileActivity.newIntent(getContext(), mCondensedPost.author.id));
                }
            }
        });

        mCallToActionText = findViewById(R.id.condensed_post_cta_text);
        mPostContainer = findViewById(R.id.condensed_post_post_container);
        mCallToActionView = findViewById(R.id.condensed_post_cta_view);

        mCallToActionView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends the stored group to the detail screen; this is null before the first
                // non-empty setData.
                getContext().startActivity(CondensedPostDetailActivity.newIntent(getContext(), mCondensedPost));
            }
        });
    }

    public void setData(@Nullable CondensedPost data) {
        if(data != null && data.data != null && data.data.size() > 0) {
            mCondensedPost = data;
            setVisibility(VISIBLE);

            // Clears the previous inline post so only the current group's first post is shown.
            mPostContainer.removeAllViews();

            // The first post's author decides the row type, not the group's author.
            if(mCondensedPost.data.get(0).author != null) {
                PostView postView = new PostView(getContext());
                postView.setData(data.data.get(0));
                // Only the PostView branch calls enableClickListener; CommunityPostView wires its
                // own row click when it is built.
                postView.enableClickListener();

                mPostContainer.addView(postView);
            } else {
                CommunityPostView postView = new CommunityPostView(getContext());
                postView.setData(data.data.get(0));

                mPostContainer.addView(postView);
            }

            // The count shown leaves out the post already displayed. For example, 4 posts give
            // "3". With no author, the community's name and avatar stand in for the author's.
            if(data.data.size() < 2) {
                mCallToActionView.setVisibility(GONE);
            } else {
                mCallToActionView.setVisibility(VISIBLE);

                String name = data.author != null ? data.author.firstName : Dalrador.getCommunityDisplayName();
                String quantityString = getResources().getQuantityString(R.plurals.condensed_post_call_to_action_plural, data.data.size() - 1, data.data.size() - 1);
                String ctaText = String.format(getResources().getString(R.string.condensed_post_call_to_action), quantityString, name);

                Spannable spannableString = new SpannableString(ctaText);
                // Only the first occurrence of the quantity text inside the formatted sentence is
                // colored with colorPrimary.
                spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorPrimary)), ctaText.indexOf(quantityString), ctaText.indexOf(quantityString) + quantityString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                mCallToActionText.setText(spannableString);

                // The avatar is loaded only in the call-to-action branch, from the group author's
                // small avatar or the community avatar.
                GlideApp.with(getContext())
                        .load(data.author != null ? data.author.getSmallAvatar() : Dalrador.getCommunityAvatar())
                        .into(mAuthorAvatar);
            }
        } else {
            // The view is hidden here. A later setData with a non-empty group shows it
            // again.
            setVisibility(GONE);
        }


    }
}
