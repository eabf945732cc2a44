/*
 * A bottom tab bar that keeps its item views in an ordered list, parallel to the children of an
 * inflated LinearLayout, and maps a tap on an item to the ViewPager page with the same index.
 * addMenuItem connects each item's click to onMenuItemSelected and marks the first item added as
 * selected. Taps change the selection only after setupWithViewPager has supplied a pager.
 * clearMenu empties both the list and the container, so list positions and page indices stay
 * aligned.
 */
package com.dalrador.androidnative.views;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.dalrador.androidnative.R;

import java.util.ArrayList;

public class BottomNavigationView extends FrameLayout {
    /**
     * A tab's position in this list is the ViewPager page index it selects.
     */
    private ArrayList<BottomNavigationItemView> mTabs;
    private LinearLayout mTabContainer;
    private ViewPager mViewPager;

    public BottomNavigationView(@NonNull Context context) {
        super(context);
        initView();
    }

    public BottomNavigationView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public BottomNavigationView(@NonNull Context context, @Nullable AttributeSet attrs, int
            defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.bottom_navigation_view, this);
        mTabs = new ArrayList<>();
        mTabContainer = (LinearLayout) findViewById(R.id.bottom_navigation_content_container);
    }

    public void addMenuItem(BottomNavigationItemView item) {
        mTabs.add(item);
        mTabContainer.addView(item);
        // Replaces any click listener the item already had.
        item.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                onMenuItemSelected(view);
            }
        });
        // A size of 1 means this is the first item since construction or since the last clearMenu.
        if (mTabs.size() == 1) {
            // Set the first tab as selected by default
            item.setTabSelected(true);
        }
    }

    public void clearMenu() {
        mTabs.clear();
        mTabContainer.removeAllViews();
    }

    public void setupWithViewPager(ViewPager viewPager) {
        mViewPager = viewPager;
    }

    private void onMenuItemSelected(View view) {
        if (view instanceof BottomNavigationItemView) {
            BottomNavigationItemView item = (BottomNavigationItemView) view;
            int indexOfItem = mTabs.indexOf(item);
            // Views not added through addMenuItem are ignored, and so is every tap before
            // setupWithViewPager is called.
            if (indexOfItem != -1 && mViewPager != null) {
                // Tapping the tab that is already selected does nothing. For example, with three
                // tabs and tab 0 selected, tapping tab 2 moves the pager to page 2; the loop then
                // selects tab 2 and deselects tabs 0 and 1.
                if (! mTabs.get(indexOfItem).getTabSelected()) {
                    mViewPager.setCurrentItem(indexOfItem);

                    // Set only this item tab view to be selected
                    for (int i = 0; i < mTabs.size(); i ++) {
                        if (i == indexOfItem) {
                            mTabs.get(i).setTabSelected(true);
                        } else {
                            mTabs.get(i).setTabSelected(false);
                        }
                    }
                }
            }
        }
    }
}
