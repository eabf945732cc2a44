/*
 * Shows one Filter as a row: its display name, plus a check icon when the filter is selected or an
 * empty radio icon when it is not. setData stores the filter and updates the row, and getData
 * hands back that same object.
 */
package com.dalrador.androidnative.views;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dalrador.androidnative.R;
import com.dalrador.androidnative.models.Filter;

public class FilterView extends FrameLayout
{
	/**
	 * Null until setData receives a non-null filter; a later null argument does not clear it.
	 */
	@Nullable private Filter mFilter;
	private TextView mFilterText;
	private AppCompatImageView mCheckIcon;
	private AppCompatImageView mInactiveRadioIcon;

	public FilterView(@NonNull Context context)
	{
		super(context);
		initView();
	}

	public FilterView(@NonNull Context context, @Nullable AttributeSet attrs)
	{
		super(context, attrs);
		initView();
	}

	public FilterView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		initView();
	}

	private void initView()
	{
		inflate(getContext(), R.layout.filter_view, this);
		mFilterText = (TextView) findViewById(R.id.filter_view_text);
		mCheckIcon = (AppCompatImageView) findViewById(R.id.filter_view_active_check_icon);
		mInactiveRadioIcon = (AppCompatImageView) findViewById(R.id.filter_view_inactive_radio_icon);
	}

	@Nullable
	public Filter getData()
	{
		return mFilter;
	}

	/**
	 * After a non-null call exactly one of the two icons is visible; a null call changes neither
	 * the stored filter nor the displayed row.
	 */
	public void setData(Filter filter)
	{
		if (filter != null)
		{
			mFilter = filter;

			mFilterText.setText(mFilter.displayName);

			// Show the check or radio button icon, depending on whether this filter is currently selected
			if (filter.isSelected)
			{
				mCheckIcon.setVisibility(VISIBLE);
				mInactiveRadioIcon.setVisibility(GONE);
			}
			else
			{
				mInactiveRadioIcon.setVisibility(VISIBLE);
				mCheckIcon.setVisibility(GONE);
			}
		}
	}
}
