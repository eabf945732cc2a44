/*
 * A single tab for a horizontal bottom bar. It inflates its own layout and gives itself a weight
 * of 1, so that sibling tabs share the row. It holds two icon drawables: one for the selected
 * state and one for the unselected state. setTabSelected swaps between these icons and tints the
 * one shown with a color resource through a SRC_IN filter, so only the icon's shape is kept and
 * its own colors are replaced. Both drawable setters need to run before setTabSelected, or the
 * image is cleared with a null drawable.
 */
package com.dalrador.androidnative.views;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.dalrador.androidnative.R;

public class BottomNavigationItemView extends FrameLayout {
    private AppCompatImageView mImageView;
    /**
     * Shown only while selected; it is null until setActiveDrawable is called.
     */
    private Drawable mActiveDrawable;
    private Drawable mInactiveDrawable;

    /** Whether this tab is currently active. */
    private boolean mIsTabSelected = false;

    public BottomNavigationItemView(@NonNull Context context) {
        super(context);
        initView();
    }

    public BottomNavigationItemView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public BottomNavigationItemView(@NonNull Context context, @Nullable AttributeSet attrs, int
            defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.bottom_navigation_item_view, this);
        // LinearLayout params are used because the tab bar adds each tab to a LinearLayout
        // container. With WRAP_CONTENT and weight 1, each tab gets an equal share of the leftover
        // width, so with four tabs each gets a quarter of the spare space.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams
                .WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.weight = 1;
        setLayoutParams(params);
        // Set our hover state
        setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable
                .home_bottom_nav_selector, null));
        mImageView = (AppCompatImageView) findViewById(R.id
                .bottom_navigation_item_view_icon);
    }

    /**
     * Shows the active icon right away, whatever the selection state. Whichever drawable setter
     * runs last decides the icon until setTabSelected is called.
     */
    public void setActiveDrawable(int resId) {
        mActiveDrawable = getResources().getDrawable(resId);
        mImageView.setImageDrawable(mActiveDrawable);
    }

    public void setInactiveDrawable(int resId) {
        mInactiveDrawable = getResources().getDrawable(resId);
        mImageView.setImageDrawable(mInactiveDrawable);
    }

    public boolean getTabSelected() {
        return mIsTabSelected;
    }

    public void setTabSelected(boolean tabSelected) {
        mIsTabSelected = tabSelected;
        // The tint replaces all the drawable's colors: colorPrimary when selected,
        // home_tab_icon_inactive otherwise.
        if (tabSelected) {
            mImageView.setImageDrawable(mActiveDrawable);
            mImageView.setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color
                    .colorPrimary), PorterDuff.Mode.SRC_IN));
        } else {
            mImageView.setImageDrawable(mInactiveDrawable);
            mImageView.setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color
                    .home_tab_icon_inactive), PorterDuff.Mode.SRC_IN));
        }
    }
}
