/*
 * Inflates the pill layout at construction and keeps its text view; setData replaces only that
 * text, so one pill can be reused for another filter.
 */
package com.dalrador.androidnative.views;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dalrador.androidnative.R;

/**
 * A rounded label naming one active search filter.
 */
public class SearchFilterPillView extends FrameLayout {
	private TextView mTitleText;

	public SearchFilterPillView(@NonNull Context context) {
		super(context);
		initView();
	}

	public SearchFilterPillView(@NonNull Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public SearchFilterPillView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView();
	}

	/**
	 * Each constructor calls this, so the text view is found before setData can run.
	 */
	private void initView() {
		inflate(getContext(), R.layout.search_filter_pill_view, this);
		mTitleText = findViewById(R.id.search_filter_pill_view_text);
	}

	public void setData(String title) {
		mTitleText.setText(title);
	}
}
