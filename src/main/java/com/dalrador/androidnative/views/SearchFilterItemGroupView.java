/*
 * One titled group of filter options inside a filter section. setData stores the group model, sets
 * the header and adds one SearchFilterItemView per item. Those views are kept in a list whose
 * order matches the model's items. In an exclusive group, choosing an item marks it selected in
 * the model, unmarks the others and re-binds every item view. getFilters reads the selection back
 * from the model, keyed by the group's request param.
 */
package com.dalrador.androidnative.views;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrador.androidnative.R;
import com.dalrador.androidnative.interfaces.OnSearchFilterItemSelectedListener;
import com.dalrador.androidnative.models.SearchFilterGroup;
import com.dalrador.androidnative.models.SearchFilterItem;

import java.util.ArrayList;
import java.util.HashMap;

public class SearchFilterItemGroupView extends FrameLayout {
	private TextView mHeaderText;
	private LinearLayout mChildContainer;
	/**
	 * Null until setData receives a non-null group; until then getFilters returns an empty map.
	 */
	@Nullable
	private SearchFilterGroup mSearchFilterGroup;
	/**
	 * View i corresponds to item i of the group, because views are appended in item order. The
	 * exclusive handler relies on this to re-bind by index.
	 */
	private ArrayList<SearchFilterItemView> mItemViews;

	public SearchFilterItemGroupView(@NonNull Context context) {
		super(context);
		initView();
	}

	public SearchFilterItemGroupView(@NonNull Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public SearchFilterItemGroupView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView();
	}

	private void initView() {
		inflate(getContext(), R.layout.search_filter_item_group_view, this);
		mItemViews = new ArrayList<>();
		mHeaderText = findViewById(R.id.search_filter_item_group_view_header_text);
		mChildContainer = findViewById(R.id.search_filter_item_group_view_child_container);
	}

	public void setData(SearchFilterGroup searchFilterGroup) {
		if (searchFilterGroup != null) {
			mSearchFilterGroup = searchFilterGroup;
			mHeaderText.setText(searchFilterGroup.getTitle());
			if (searchFilterGroup.getItems() != null) {
				for (SearchFilterItem filterItem : searchFilterGroup.getItems()) {
					SearchFilterItemView filterItemListItem = new SearchFilterItemView(getContext());
					filterItemListItem.setData(filterItem, mSearchFilterGroup.isExclusive());
					filterItemListItem.setItemSelectedListener(new OnSearchFilterItemSelectedListener() {
						@Override
						public void onItemSelected(SearchFilterItem selectedItem) {
							// For a group that is not exclusive, this callback changes nothing in
							// the model.
							if (mSearchFilterGroup.isExclusive()) {
								// ensure we deselected other options
								int requestPartCountSize = mSearchFilterGroup.getItems().size();
								for (int i = 0; i < requestPartCountSize; i++) {
									// Items are matched by request param, not by identity, so
									// every item sharing the chosen item's param is marked
									// selected.
									if (mSearchFilterGroup.getItems().get(i).getRequestParam().equals(selectedItem.getRequestParam())) {
										mSearchFilterGroup.getItems().get(i).setSelected(true);
									} else {
										mSearchFilterGroup.getItems().get(i).setSelected(false);
									}
									// Every view is re-bound so that the state shown matches the
									// model after the change.
									mItemViews.get(i).setData(mSearchFilterGroup.getItems().get(i), mSearchFilterGroup.isExclusive());
								}
							}
						}
					});
					mItemViews.add(filterItemListItem);
					mChildContainer.addView(filterItemListItem);
				}
			}
		}
	}

	public HashMap<String, ArrayList<SearchFilterItem>> getFilters() {
		HashMap<String, ArrayList<SearchFilterItem>> filters = new HashMap<>();
		if (mSearchFilterGroup != null) {
			// Collects all selected items under the group's param. A group with none selected adds
			// no key. For example, items A, B and C with A and C selected give {param: [A, C]}.
			if (!mSearchFilterGroup.isExclusive()) {
				ArrayList<SearchFilterItem> items = new ArrayList<>();
				for (SearchFilterItem item : mSearchFilterGroup.getItems()) {
					if (item.isSelected()) {
						items.add(item);
					}
				}
				if (items.size() > 0) {
					filters.put(mSearchFilterGroup.getRequestParam(), items);
				}
			} else {
				for (SearchFilterItem item : mSearchFilterGroup.getItems()) {
					// break at first selected item
					if (item.isSelected() && !item.getRequestParam().equals("")) {
						ArrayList<SearchFilterItem> items = new ArrayList<>();
						items.add(item);
						filters.put(mSearchFilterGroup.getRequestParam(), items);
						break;
					}
				}
			}
		}
		return filters;
	}
}
