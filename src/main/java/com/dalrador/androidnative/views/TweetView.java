/*
 * Renders a Tweet as a row: avatar, author name and handle, linkified text, a formatted timestamp
 * and, when present, the first attached media image scaled to the content container's width. The
 * media image needs that width, so a pre-draw listener records the container's measured width. The
 * first time that width becomes positive, the listener re-runs setData on the stored tweet, so a
 * tweet bound before layout still gets its image. Two optional switches add behaviour:
 * enableFeaturedFeedStyle links the footer text to the author's account, and enableClickListener
 * opens the tweet itself with an ACTION_VIEW intent.
 */
package com.dalrador.androidnative.views;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.res.ResourcesCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Priority;
import com.dalrador.androidnative.R;
import com.dalrador.androidnative.layout.LinkifiedTextView;
import com.dalrador.androidnative.models.content.twitter.Tweet;
import com.dalrador.androidnative.request.GlideApp;
import com.dalrador.androidnative.util.SocialMediaUtils;
import com.dalrador.androidnative.util.TimestampUtils;
import com.makeramen.roundedimageview.RoundedImageView;

public class TweetView extends LinearLayout {
    // Modules
    private RoundedImageView mAuthorAvatar;
    private TextView mAuthorName;
    private TextView mAuthorScreenName;
    private TextView mTimestampText;
    private LinkifiedTextView mText;
    private ImageView mMediaImage;
    private TextView mViewOnTwitterText;
    // Container
    private LinearLayout mTweetViewContentContainer;
    // Class data
    private Tweet mTweet;
    /**
     * Holds -1 until the first pre-draw pass; setData skips the media image while it still holds
     * that value.
     */
    private float mImageViewMaxWidth = -1;

    public TweetView(Context context)
    {
        super(context);
        initView();
    }

    public TweetView(Context context, AttributeSet attributeSet)
    {
        super(context, attributeSet);
        initView();
    }

    public TweetView(Context context, AttributeSet attributeSet, Integer defStyle)
    {
        super(context, attributeSet, defStyle);
        initView();
    }


    private void initView()
    {
        inflate(getContext(), R.layout.tweet_view, this);
        setBackground(
                ResourcesCompat.getDrawable(getResources(), R.drawable.list_view_white_row_background_selector, null)
        );

        mAuthorAvatar = findViewById(R.id.tweet_author_avatar);
        mAuthorName = findViewById(R.id.tweet_author_name);
        mAuthorScreenName = findViewById(R.id.tweet_author_screen_name);
        mText = findViewById(R.id.tweet_text);
        mMediaImage = findViewById(R.id.tweet_post_media_image);
        mTweetViewContentContainer = findViewById(R.id.tweet_view_content_container);
        mTimestampText = findViewById(R.id.tweet_timestamp_text);
        mViewOnTwitterText = findViewById(R.id.tweet_view_on_twitter_text);

        // Runs before every draw of the view tree, not only once, and stays registered, so later
        // setData calls use the current container width.
        mTweetViewContentContainer.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw()
                    {
                        float previousWidth = mImageViewMaxWidth;
                        mImageViewMaxWidth = mTweetViewContentContainer.getMeasuredWidth();
                        // Only the change from unmeasured (-1 or 0) to a positive width triggers a
                        // rebind, so the stored tweet is redrawn once rather than on every frame.
                        if (previousWidth <= 0 && mImageViewMaxWidth > 0 && mTweet != null) {
                            setData(mTweet);
                        }
                        // Returning true lets the current draw go ahead.
                        return true;
                    }
                }
        );
    }

    public void setData(Tweet tweet)
    {
        // A null tweet is ignored, and the view keeps showing the previous one.
        if (tweet != null) {
            mTweet = tweet;
            // The avatar loads at low priority next to the high-priority media image, with the
            // default avatar shown while loading and on failure.
            GlideApp.with(getContext())
                    .load(tweet.user.profileImageUrlHttps)
                    .priority(Priority.LOW)
                    .placeholder(R.drawable.default_avatar)
                    .error(R.drawable.default_avatar)
                    .into(mAuthorAvatar);
            mAuthorName.setText(tweet.user.name);
            mAuthorScreenName.setText(
                    String.format(getResources().getString(R.string.twitter_author_name), tweet.user.screenName)
            );
            mText.setLinkifiedText(tweet.text);
            mTimestampText.setText(
                    TimestampUtils.getFormattedTwitterTimestamp(getContext(), tweet.createdAt)
            );
            // Each check guards the next step into the optional media chain; any missing link, or
            // no measured width yet, hides the image.
            if (mImageViewMaxWidth != -1
                    && tweet.entities != null
                    && tweet.entities.media != null
                    && tweet.entities.media.length > 0
                    && tweet.entities.media[0] != null
                    && tweet.entities.media[0].sizes != null
                    && tweet.entities.media[0].sizes.large != null) {
                mMediaImage.setVisibility(VISIBLE);
                Tweet.Entities.Media.Sizes.Size size = tweet.entities.media[0].sizes.large;
                GlideApp.with(getContext())
                        .load(tweet.entities.media[0].mediaUrlHttps)
                        .override((int) mImageViewMaxWidth, (int) (mImageViewMaxWidth * ((float) size.h / (float) size.w)))
                        .priority(Priority.HIGH)
                        .into(mMediaImage);
            }
            else {
                // Hides any image shown for a previously bound tweet that had media.
                mMediaImage.setVisibility(GONE);
            }
        }
    }

    public void enableFeaturedFeedStyle()
    {
        mViewOnTwitterText.setText(getResources().getString(R.string.action_view_all_twitter));
        mViewOnTwitterText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // Clicks do nothing until a tweet has been bound.
                if (mTweet != null) {
                    getContext().startActivity(
                            new Intent(Intent.ACTION_VIEW, Uri.parse(SocialMediaUtils.getTwitterAccountUrl(mTweet)))
                    );
                }
            }
        });
    }

    public void enableClickListener()
    {
        // Sets the listener on the whole row; each tap builds the URL from whichever tweet is
        // bound at that moment.
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view)
            {
                getContext().startActivity(
                        new Intent(Intent.ACTION_VIEW, Uri.parse(SocialMediaUtils.getTweetUrl(mTweet)))
                );
            }
        });
    }
}
