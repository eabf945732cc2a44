package com.dalrador.androidnative.layout;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * TextView whose content never scrolls. Giving a TextView a movement method, as PostView does with
 * LinkMovementMethod for the clickable author name, also lets taps and drags scroll a single,
 * ellipsized line out of view; here the text stays in place and only the spans receive the taps.
 */
public class NoScrollTextView extends AppCompatTextView {

    public NoScrollTextView(Context context) {
        super(context);
    }

    public NoScrollTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public NoScrollTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * scrollBy goes through scrollTo, and so does a movement method's scrolling, so the text's
     * scroll position stays at zero.
     */
    @Override
    public void scrollTo(int x, int y) {
        // Scrolling is ignored on purpose; the text is always drawn from its start.
    }
}
