/*
 * Placeholder view that only inflates the page switcher's no-content layout into itself, for every
 * constructor, with no data binding, listeners or state of its own.
 */
package com.dalrador.androidnative.views;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.dalrador.androidnative.R;

public class PageSwitcherNoContentView extends FrameLayout {
    public PageSwitcherNoContentView(@NonNull Context context) {
        super(context);

        initView();
    }

    public PageSwitcherNoContentView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        initView();
    }

    public PageSwitcherNoContentView(@NonNull Context context, @Nullable AttributeSet attrs,
                                     int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.page_switcher_no_content_view, this);
    }
}
