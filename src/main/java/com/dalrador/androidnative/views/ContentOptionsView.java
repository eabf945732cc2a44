package com.dalrador.androidnative.views;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Base of the views in views.contentoptions. Each subclass reads the params given to
 * {@link com.dalrador.androidnative.fragments.ContentOptionsDialogFragment}, adds one
 * {@link ContentOptionView} row per available action with addView, and dismisses the fragment
 * itself when an action is taken. The rows stack vertically in the order they are added.
 */
public abstract class ContentOptionsView extends LinearLayout {

    public ContentOptionsView(@NonNull Context context) {
        super(context);
        initView();
    }

    public ContentOptionsView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ContentOptionsView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // Vertical orientation makes rows appear top to bottom in the order subclasses add them.
        setOrientation(VERTICAL);
        // These params replace any given by a parent layout, so the sheet always spans its
        // container's width.
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }
}
