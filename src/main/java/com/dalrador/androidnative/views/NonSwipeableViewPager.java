package com.dalrador.androidnative.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;

/**
 * ViewPager that the user cannot swipe between pages. Pages change only through setCurrentItem,
 * for example from an attached TabLayout or the screen's own buttons; touches go straight to the
 * page's children.
 */
public class NonSwipeableViewPager extends ViewPager {

    /**
     * Used when the pager is built in code.
     */
    public NonSwipeableViewPager(@NonNull Context context) {
        super(context);
    }

    /**
     * Used when the pager is inflated from a layout.
     */
    public NonSwipeableViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Never take over a touch from the page, so a horizontal drag never starts a page swipe.
        return false;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Since no touch is ever intercepted, this runs only for touches no child took; returning
        // false keeps the pager from dragging on those too.
        return false;
    }

    /**
     * Keyboard and d-pad arrows would otherwise page the same way a swipe does.
     */
    @Override
    public boolean executeKeyEvent(@NonNull KeyEvent event) {
        // The key is reported as unhandled, so it passes on instead of turning the page.
        return false;
    }
}
