/*
 * Shows the "more" icon for content options and swaps it for a progress spinner while an action
 * runs. Layout attributes choose a horizontal or vertical icon, a white or black variant and an
 * optional fixed alpha. These are read before the child views are inflated and styled. setData
 * then shows exactly one of the icon or the spinner, based on the content's
 * isPerformingContentOptionsAction flag.
 */
package com.dalrador.androidnative.views.contentoptions;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.dalrador.androidnative.R;
import com.dalrador.androidnative.interfaces.ContentOptionsContent;

public class ContentOptionsCompoundIcon extends FrameLayout {

    private ImageView mContentOptionsIcon;
    private ProgressBar mProgressBar;

    /**
     * These defaults apply to the context-only constructor: vertical dark icon, with alpha taken
     * from resources.
     */
    private boolean mUseHorizontalIcon = false;
    private boolean mUseLightContentOptionsIcon = false;
    /**
     * -1 means no override; the alpha then comes from the disabled_white or disabled_black dimen.
     */
    private float mAlphaOverride = -1f;

    /**
     * Instances created in code skip attribute parsing and keep the field defaults.
     */
    public ContentOptionsCompoundIcon(@NonNull Context context) {
        super(context);
        initView();
    }

    public ContentOptionsCompoundIcon(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initAttrs(attrs);
    }

    public ContentOptionsCompoundIcon(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttrs(attrs);
    }

    /**
     * Must run before initView, which reads the three flags to pick drawables, tints and alpha.
     * The TypedArray is recycled in finally even if a read throws.
     */
    private void initAttrs(@Nullable AttributeSet attrs) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.ContentOptionsCompoundIcon);

        if (a != null) {
            try {
                // Indices into the ContentOptionsCompoundIcon styleable
                mUseHorizontalIcon = a.getBoolean(1, false);
                mUseLightContentOptionsIcon = a.getBoolean(2, false);
                mAlphaOverride = a.getFloat(0, -1f);
            } finally {
                a.recycle();
            }
        }

        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.content_options_compound_view, this);
        mContentOptionsIcon = (ImageView) findViewById(R.id.content_options_compound_view_options_icon);
        mProgressBar = (ProgressBar) findViewById(R.id.content_options_compound_view_progress_bar);

        if (mUseLightContentOptionsIcon) {
            // The spinner's tint follows the light flag so it matches the colour of the icon it
            // replaces.
            mProgressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.disabled_white), android.graphics.PorterDuff.Mode.SRC_ATOP);
        } else {
            mProgressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.disabled_black), android.graphics.PorterDuff.Mode.SRC_ATOP);
        }

        // Stays hidden until setData reports a running action.
        mProgressBar.setVisibility(GONE);

        if (!mUseHorizontalIcon) {
            if (mUseLightContentOptionsIcon) {
                mContentOptionsIcon.setImageResource(R.drawable.round_more_vert_white_24);
            } else {
                mContentOptionsIcon.setImageResource(R.drawable.round_more_vert_black_24);
            }
        } else {
            if (mUseLightContentOptionsIcon) {
                mContentOptionsIcon.setImageResource(R.drawable.round_more_horiz_white_24);
            } else {
                mContentOptionsIcon.setImageResource(R.drawable.round_more_horiz_black_24);
            }
        }

        // The disabled_white or disabled_black dimen is read as a raw float and becomes the icon
        // alpha unless an override was given.
        TypedValue disabledValue = new TypedValue();

        if (mUseLightContentOptionsIcon) {
            getResources().getValue(R.dimen.disabled_white, disabledValue, true);
        } else {
            getResources().getValue(R.dimen.disabled_black, disabledValue, true);
        }

        // Any attribute value other than exactly -1 replaces the resource alpha, e.g. 0.5 gives a
        // half-transparent icon; 0 makes it invisible while it keeps its space.
        if (mAlphaOverride != -1f) {
            mContentOptionsIcon.setAlpha(mAlphaOverride);
        } else {
            mContentOptionsIcon.setAlpha(disabledValue.getFloat());
        }
    }

    /**
     * After each call exactly one of icon and spinner is visible; the argument is dereferenced
     * directly, so it must not be null.
     */
    public void setData(ContentOptionsContent contentOptionsContent) {
        if (contentOptionsContent.isPerformingContentOptionsAction()) {
            mProgressBar.setVisibility(VISIBLE);
            mContentOptionsIcon.setVisibility(GONE);
        } else {
            mProgressBar.setVisibility(GONE);
            mContentOptionsIcon.setVisibility(VISIBLE);
        }
    }
}
