package com.dalrador.androidnative.views;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.res.ResourcesCompat;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dalrador.androidnative.R;

/**
 * One row of a content options sheet: the action's title. The row itself takes the click
 * listener, so the whole row is the touch target.
 */
public class ContentOptionView extends FrameLayout {

    private TextView mTitleTextView;

    public ContentOptionView(@NonNull Context context) {
        super(context);
        initView();
    }

    public ContentOptionView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ContentOptionView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.content_option_view, this);
        // The rows are built in code and added to a vertical ContentOptionsView, so each one spans
        // the sheet's width and is as tall as its text.
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.list_view_white_row_background_selector, null));
        // A clickable row shows the selector's pressed state and takes touches over its whole
        // area, even before a listener is set.
        setClickable(true);

        // The title stays empty until setTitle is called.
        mTitleTextView = (TextView) findViewById(R.id.content_option_view_title);
    }

    public void setTitle(String title) {
        mTitleTextView.setText(title);
    }
}
