/*
 * Shows a summary of the search filters in use. setData empties the flexbox and adds one pill for
 * every item under every key of the model's map. It hides the flexbox when no pill was added, then
 * sets the header from the model title. Taps on the "clear all" text go to the listener registered
 * through setClearAllFiltersListener; until one is set, taps do nothing.
 */
package com.dalrador.androidnative.views;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dalrador.androidnative.R;
import com.dalrador.androidnative.interfaces.SearchClearAllFiltersListener;
import com.dalrador.androidnative.models.SearchClearFiltersModel;
import com.dalrador.androidnative.models.SearchFilterItem;
import com.google.android.flexbox.FlexboxLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

public class SearchClearFiltersView extends FrameLayout {

	private SearchClearAllFiltersListener mClearAllFiltersListener;
	private TextView mHeaderTypeText;
	private FlexboxLayout mFilterFlexbox;

	public SearchClearFiltersView(@NonNull Context context) {
		super(context);
		initView();
	}

	public SearchClearFiltersView(@NonNull Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public SearchClearFiltersView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView();
	}

	private void initView() {
		inflate(getContext(), R.layout.search_clear_filters_view, this);
		mHeaderTypeText = findViewById(R.id.search_clear_filters_type_text);
		mFilterFlexbox = findViewById(R.id.search_clear_filters_flexbox);
		// Add click listener
		TextView clearAllTextView = findViewById(R.id.search_clear_filters_clear_all_text);
		// The listener field is read when the tap happens, so a listener set after inflation is
		// still used.
		clearAllTextView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mClearAllFiltersListener != null) {
					mClearAllFiltersListener.onClearAllFiltersSelected();
				}
			}
		});
	}

	public void setData(SearchClearFiltersModel searchClearFiltersModel) {
		// Removing the old pills first makes each call replace the previous summary rather than
		// append to it.
		mFilterFlexbox.removeAllViews();
		HashMap<String, ArrayList<SearchFilterItem>> data = searchClearFiltersModel.getData();
		if (data != null) {
			Set<String> keys = data.keySet();
			// Pill order follows HashMap key iteration, which is not the order the keys were put
			// in. Each value list is iterated directly, so a key mapped to a null list would throw
			// here.
			for (String key : keys) {
				ArrayList<SearchFilterItem> filters = data.get(key);
				for (SearchFilterItem item : filters) {
					SearchFilterPillView view = new SearchFilterPillView(getContext());
					view.setData(item.getTitle());
					mFilterFlexbox.addView(view);
				}
			}
		}
		// Visibility is decided from the pill count after the loop. A null map and a map holding
		// only empty lists both end with the flexbox GONE.
		if (mFilterFlexbox.getChildCount() == 0) {
			mFilterFlexbox.setVisibility(GONE);
		} else {
			mFilterFlexbox.setVisibility(VISIBLE);
		}
		// The header text is set even when there are no filters to show.
		mHeaderTypeText.setText(searchClearFiltersModel.getTitle());
	}

	public void setClearAllFiltersListener(SearchClearAllFiltersListener clearAllFiltersListener) {
		mClearAllFiltersListener = clearAllFiltersListener;
	}
}
