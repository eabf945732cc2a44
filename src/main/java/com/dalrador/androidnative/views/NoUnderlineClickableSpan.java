package com.dalrador.androidnative.views;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * Simple class to allow the exclusion of the HTML anchor underline, typically used in {@link android.widget.TextView}
 */
public abstract class NoUnderlineClickableSpan extends ClickableSpan {
    /**
     * Deliberately skips super.updateDrawState, so the link keeps the paint's existing text colour
     * and only the underline is turned off.
     */
    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setUnderlineText(false);
    }

    @Override
    public abstract void onClick(View widget);
}
