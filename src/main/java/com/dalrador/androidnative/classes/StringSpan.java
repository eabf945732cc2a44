/*
 * Pairs a string with an int typeface value; both are fixed at construction and exposed through
 * getters.
 */
package com.dalrador.androidnative.classes;

public class StringSpan {
	private String mText;
	private int mTypeface;

	public StringSpan(String text, int typeface) {
		mText = text;
		mTypeface = typeface;
	}

	public String getText() {
		return mText;
	}

	public int getTypeface() {
		return mTypeface;
	}
}
