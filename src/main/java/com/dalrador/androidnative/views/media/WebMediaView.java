/*
 * Shows a link preview card with an optional source image, title and description, and opens the
 * link's URL with an ACTION_VIEW intent when tapped. initView inflates the layout, sets a small
 * inset and a rounded border background, and wires the click; setData then fills or hides each
 * part from the WebMedia.
 */
package com.dalrador.androidnative.views.media;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.res.ResourcesCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Priority;
import com.dalrador.androidnative.Dalrador;
import com.dalrador.androidnative.R;
import com.dalrador.androidnative.models.content.media.WebMedia;
import com.dalrador.androidnative.request.GlideApp;

public class WebMediaView extends LinearLayout {

    // Layout Components
    private ImageView mThumbnailImage;
    private TextView mTitleLabel;
    private TextView mDescriptionLabel;

    /**
     * Null until setData receives a non-null value; the click handler ignores taps until then.
     */
    private WebMedia mData;


    public WebMediaView(Context context) {
        super(context);
        this.initView();
    }

    public WebMediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initView();
    }

    public WebMediaView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.web_media_view, this);

        // Add 1dp padding inside the rounded border
        setPadding((int)(1 * Dalrador.mDensity),
                (int)(1 * Dalrador.mDensity),
                (int)(1 * Dalrador.mDensity),
                (int)(1 * Dalrador.mDensity));

        // The padding above is 1 dp multiplied by Dalrador.mDensity and truncated to int, so a
        // factor of 2.0 gives 2 px per side and 1.5 gives 1 px.
        setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.rounded_border, null));

        setClickable(true);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mData != null) {
                    // The model's url is parsed as is and handed to whichever app handles
                    // ACTION_VIEW for it.
                    getContext().startActivity(
                            new Intent(Intent.ACTION_VIEW, Uri.parse(mData.url))
                    );
                }
            }
        });

        // Layout Components
        mThumbnailImage = findViewById(R.id.web_thumbnail);
        mTitleLabel = findViewById(R.id.web_title);
        mDescriptionLabel = findViewById(R.id.web_description);
    }

    /**
     * A null argument is ignored and keeps the previous data and click target.
     */
    public void setData(WebMedia webMedia) {
        if (webMedia != null) {
            mData = webMedia;

            // Only a null image hides the thumbnail; an empty string is still passed to Glide.
            if (webMedia.getSrcImage() != null) {
                GlideApp
                        .with(getContext())
                        .load(webMedia.getSrcImage())
                        .priority(Priority.HIGH)
                        .placeholder(R.color.placeholder_grey)
                        .into(mThumbnailImage);
            }
            else {
                mThumbnailImage.setVisibility(GONE);
            }

            // Title and description are each hidden only when null, so an empty string leaves the
            // label visible but blank.
            if (webMedia.title != null) {
                mTitleLabel.setText(webMedia.title);
            }
            else {
                mTitleLabel.setVisibility(GONE);
            }

            if (webMedia.description != null) {
                mDescriptionLabel.setText(webMedia.description);
            }
            else {
                mDescriptionLabel.setVisibility(GONE);
            }
        }
    }

}
