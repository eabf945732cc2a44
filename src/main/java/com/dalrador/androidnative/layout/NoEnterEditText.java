/*
 * An edit text whose keyboard keeps the configured editor action, such as Done, even when the
 * input type is multi-line. It does this by removing IME_FLAG_NO_ENTER_ACTION from the editor info
 * the base class fills in.
 */
package com.dalrador.androidnative.layout;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

public class NoEnterEditText extends AppCompatEditText {
    public NoEnterEditText(Context context) {
        super(context);
    }

    public NoEnterEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoEnterEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo attr) {
        // The base call sets the no-enter flag for multi-line fields, so the flag is masked off
        // only after super returns. Only attr.imeOptions is altered, not the returned connection.
        InputConnection conn = super.onCreateInputConnection(attr);
        attr.imeOptions &= ~EditorInfo.IME_FLAG_NO_ENTER_ACTION;
        return conn;
    }
}
