package com.dalrador.androidnative.views;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

/**
 * The app's text button. Unlike a themed Button it shows its text in the case it is given, not
 * forced to capitals; callers that want capitals, such as PollView's "see all choices" label,
 * upper-case the text themselves.
 */
public class CustomButton extends AppCompatButton {

    public CustomButton(Context context) {
        super(context);
        initView();
    }

    public CustomButton(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public CustomButton(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // This runs after the superclass constructors, so it overrides a textAllCaps set in XML or
        // a theme.
        setAllCaps(false);
    }
}
