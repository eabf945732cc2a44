/*
 * Shows one Facebook post: the author's avatar and name, a timestamp, the message text and a
 * full-width picture, all loaded with Glide. setData binds a post, hiding parts whose data is
 * missing. It reloads the picture only when its URL differs from the previously bound post's.
 * enableFeaturedFeedStyle changes the bottom text and makes it open the post's page in a viewer.
 */
package com.dalrador.androidnative.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Priority;
import com.dalrador.androidnative.R;
import com.dalrador.androidnative.models.content.facebook.FacebookPost;
import com.dalrador.androidnative.request.GlideApp;
import com.dalrador.androidnative.util.SocialMediaUtils;
import com.dalrador.androidnative.util.TimestampUtils;
import com.makeramen.roundedimageview.RoundedImageView;

public class FacebookPostView extends LinearLayout {
    @Nullable
    private FacebookPost mFacebookPost;
    private RelativeLayout mAuthorContainer;
    private RoundedImageView mAuthorAvatar;
    private TextView mAuthorName;
    private TextView mTimestamp;
    private TextView mBody;
    private ImageView mMediaImage;
    private TextView mViewOnFacebookText;

    public FacebookPostView(Context context) {
        super(context);
        initViews();
    }

    public FacebookPostView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public FacebookPostView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        inflate(getContext(), R.layout.facebook_post_view, this);

        mAuthorContainer = (RelativeLayout)findViewById(R.id.facebook_post_author_container);
        mAuthorAvatar = (RoundedImageView)findViewById(R.id.facebook_post_author_avatar);
        mAuthorName = (TextView)findViewById(R.id.facebook_post_author_name);
        mTimestamp = (TextView)findViewById(R.id.facebook_post_timestamp);
        mBody = (TextView)findViewById(R.id.facebook_post_body);
        mMediaImage = (ImageView)findViewById(R.id.facebook_post_media_image);
        mViewOnFacebookText = (TextView) findViewById(R.id.facebook_post_view_on_facebook_text);
    }

    public void setData(FacebookPost post) {
        if (post != null) {
            // Skip reloading the image when the picture URL is unchanged
            boolean mediaUpdated = true;
            // mediaUpdated becomes false only when both the old and new picture URLs are non-null
            // and equal. For example, rebinding a post with an unchanged URL keeps the loaded
            // image and its visibility. A null URL on either side always goes through the
            // load-or-hide step.
            if (mFacebookPost != null && post.fullPicture != null &&
                    mFacebookPost.fullPicture != null &&
                    post.fullPicture.equals(mFacebookPost.fullPicture)) {
                mediaUpdated = false;
            }

            mFacebookPost = post;

            // Without a from field, the whole author row is hidden.
            if (mFacebookPost.from != null) {
                mAuthorContainer.setVisibility(VISIBLE);
                // The avatar loads at low priority and shows the default avatar both while loading
                // and on error.
                GlideApp.with(getContext())
                        .load(mFacebookPost.from.picture.data.url)
                        .priority(Priority.LOW)
                        .placeholder(R.drawable.default_avatar)
                        .error(R.drawable.default_avatar)
                        .into(mAuthorAvatar);
                mAuthorName.setText(mFacebookPost.from.name);
            } else {
                mAuthorContainer.setVisibility(GONE);
            }

            mTimestamp.setText(TimestampUtils.getMonthDayTimeString(getContext(),
                    mFacebookPost.createdTime));

            if (mFacebookPost.message != null && !mFacebookPost.message.isEmpty()) {
                mBody.setVisibility(VISIBLE);
                mBody.setText(mFacebookPost.message);
            } else {
                mBody.setVisibility(GONE);
            }

            if (mediaUpdated) {
                if (mFacebookPost.fullPicture != null && !mFacebookPost.fullPicture.isEmpty()) {
                    mMediaImage.setVisibility(VISIBLE);

                    // The screen width is read from the Activity's display, so this branch
                    // requires the view's context to be an Activity.
                    DisplayMetrics displayMetrics = new DisplayMetrics();
                    ((Activity)getContext()).getWindowManager().getDefaultDisplay()
                            .getMetrics(displayMetrics);
                    int screenWidth = displayMetrics.widthPixels;
                    // override with one size asks Glide for that size in both dimensions. The
                    // picture loads at high priority, ahead of the low-priority avatar.
                    GlideApp.with(getContext())
                            .asBitmap()
                            .load(mFacebookPost.fullPicture)
                            .override(screenWidth)
                            .priority(Priority.HIGH)
                            .into(mMediaImage);
                } else {
                    mMediaImage.setVisibility(GONE);
                }
            }
        }
    }

    /**
     * Sets the bottom text to the "view all on Facebook" string. A tap then opens a Facebook page
     * URL in a viewer via ACTION_VIEW.
     */
    public void enableFeaturedFeedStyle() {
        mViewOnFacebookText.setText(getResources().getString(R.string.action_view_all_facebook));
        mViewOnFacebookText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mFacebookPost != null) {

                    // The page URL is built from the bound post's id and name. Taps before any
                    // post is bound do nothing.
                    getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
                            SocialMediaUtils.getFacebookPageURL(getContext(), mFacebookPost.id,
                                    mFacebookPost.name))));
                }
            }
        });
    }

    /**
     * Setting a click listener marks the view clickable, so it takes taps even though the handler
     * does nothing.
     */
    public void enableClickListener() {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }
}
