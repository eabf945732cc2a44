/*
 * Wraps an inflated layout holding a single TextView and lets callers set its text; setText relies
 * on the lookup that every constructor runs through initView.
 */
package com.dalrador.androidnative.views;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dalrador.androidnative.R;

public class FilterSelectView extends FrameLayout
{
	private TextView mFilterNameText;

	public FilterSelectView(@NonNull Context context)
	{
		super(context);
		initView();
	}

	public FilterSelectView(@NonNull Context context, @Nullable AttributeSet attrs)
	{
		super(context, attrs);
		initView();
	}

	public FilterSelectView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		initView();
	}

	private void initView()
	{
		inflate(getContext(), R.layout.filter_select_view, this);

		mFilterNameText = (TextView) findViewById(R.id.filter_select_view_text);
	}

	/**
	 * Replaces the label's text and changes nothing else in the view.
	 */
	public void setText(String text)
	{
		mFilterNameText.setText(text);
	}
}
