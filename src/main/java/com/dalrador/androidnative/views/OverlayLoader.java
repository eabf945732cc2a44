/*
 * Full-size overlay that shows a progress spinner over a colored layer and fades in and out. The
 * layer color comes from the first attribute of the OverlayLoader styleable in XML, or white if it
 * is not set; show and hide animate the alpha.
 */
package com.dalrador.androidnative.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.dalrador.androidnative.R;

public class OverlayLoader extends FrameLayout {
    /**
     * Fade durations in milliseconds; hiding takes longer than showing.
     */
    public static final int SHOW_DURATION = 150;
    public static final int HIDE_DURATION = 250;
    private ProgressBar mLoader;
    private FrameLayout mLayout;
    /**
     * Stays 0 when the one-argument constructor is used, since that path skips initAttrs.
     */
    private int mBackgroundTint;

    public OverlayLoader(@NonNull Context context) {
        super(context);

        initView();
    }

    public OverlayLoader(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        // Must run before initView, which applies mBackgroundTint to the inflated layer.
        initAttrs(attrs);
        initView();
    }

    public OverlayLoader(@NonNull Context context, @Nullable AttributeSet attrs,
                         @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initAttrs(attrs);
        initView();
    }

    /**
     * Parses the attributes from the layout file
     *
     * @param attrs to use
     */
    private void initAttrs(@Nullable AttributeSet attrs) {
        // Index 0 is the first attribute declared in the OverlayLoader styleable; white is used
        // when it is missing. recycle sits in finally so the array is returned even if reading
        // fails.
        TypedArray attributeArray = getContext().obtainStyledAttributes(attrs, R.styleable.OverlayLoader);
        if(attributeArray != null) {
            try {
                mBackgroundTint = attributeArray.
                        getColor(0,
                                getResources().getColor(R.color.white));
            } finally {
                attributeArray.recycle();
            }
        }
    }

    private void initView() {
        inflate(getContext(), R.layout.overlay_loader_view, this);

        mLayout = (FrameLayout) findViewById(R.id.overlay_loader_layout);
        mLoader = (ProgressBar) findViewById(R.id.overlay_loader_progress);

        mLayout.setBackgroundColor(mBackgroundTint);
    }

    /**
     * Made visible before fading in, so the alpha change can be seen; the end listener sets
     * VISIBLE again.
     */
    public void show() {
        setVisibility(View.VISIBLE);

        animate().setDuration(SHOW_DURATION).alpha(1.f).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                setVisibility(VISIBLE);
            }
        });
    }

    /**
     * Alpha is forced to 0 and the view set to GONE only after the fade, so it stays visible
     * during the 250 ms run.
     */
    public void hide() {
        animate().setDuration(HIDE_DURATION).alpha(0.f).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                setAlpha(0.f);
                setVisibility(GONE);
            }
        });
    }

    /**
     * Colors the inner layer instead of this view, so it replaces the tint from XML.
     */
    @Override
    public void setBackgroundColor(int color) {
        mLayout.setBackgroundColor(color);
    }
}
