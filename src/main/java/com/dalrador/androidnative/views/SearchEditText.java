/*
 * Text field whose soft keyboard shows a search action. onCreateInputConnection lets the base
 * class fill in the editor info first, then rewrites its IME options and returns the base
 * connection.
 */
package com.dalrador.androidnative.views;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

public class SearchEditText extends AppCompatEditText {
	public SearchEditText(Context context) {
		super(context);
	}

	public SearchEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SearchEditText(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
		InputConnection connection = super.onCreateInputConnection(outAttrs);
		// This must come after the super call, which fills outAttrs. Clearing the no-enter-action
		// flag lets the enter key carry the action set below.
		outAttrs.imeOptions &= ~EditorInfo.IME_FLAG_NO_ENTER_ACTION;
		// This sets the action bits of imeOptions to the search action value, so the keyboard
		// carries that action.
		outAttrs.imeOptions = (outAttrs.imeOptions & ~EditorInfo.IME_MASK_ACTION) | EditorInfo.IME_ACTION_SEARCH;
		return connection;
	}
}
