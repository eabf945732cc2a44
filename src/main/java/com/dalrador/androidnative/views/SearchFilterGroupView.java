/*
 * Collapsible section for one filter category. setData gets the category's groups from
 * SearchFilterUtils and adds one SearchFilterItemGroupView per group. It measures their container
 * on the first pre-draw, then shrinks the container to zero height. Tapping the header or its icon
 * toggles the section: a collapsed section expands and reports selection, and an expanded one
 * collapses and reports deselection. Expanding and collapsing animate the container between 1 and
 * the measured height and swap the icon, its tint and the header weight. getSearchFilters merges
 * the child groups' selections into one map.
 */
package com.dalrador.androidnative.views;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrador.androidnative.R;
import com.dalrador.androidnative.animations.ExpandAnimation;
import com.dalrador.androidnative.enums.SearchFilterGroupTypes;
import com.dalrador.androidnative.interfaces.OnSearchFilterGroupSelectedListener;
import com.dalrador.androidnative.models.SearchFilterGroup;
import com.dalrador.androidnative.models.SearchFilterItem;
import com.dalrador.androidnative.util.SearchFilterUtils;
import com.dalrador.androidnative.util.SimpleAnimationListener;

import java.util.ArrayList;
import java.util.HashMap;

public class SearchFilterGroupView extends FrameLayout {
	private FrameLayout mHeaderLayout;
	private TextView mHeaderText;
	private AppCompatImageView mHeaderDisclosureIcon;
	private LinearLayout mGroupContainer;
	/**
	 * The section starts collapsed. expandGroup and collapseGroup only act when this flag calls
	 * for a change, so repeated calls do nothing.
	 */
	private boolean mIsExpanded = false;
	private SearchFilterGroupTypes mSearchFilterGroupType;
	/**
	 * Stays 0 until the first pre-draw after setData, so expanding before then animates toward a
	 * height of 0.
	 */
	private int mGroupContainerHeight = 0;
	private OnSearchFilterGroupSelectedListener mSearchFilterGroupSelectedListener;
	/**
	 * Kept alongside the container so that getSearchFilters can query each child group.
	 */
	private ArrayList<SearchFilterItemGroupView> mSearchFilterItemGroupViews;

	public SearchFilterGroupView(@NonNull Context context) {
		super(context);
		initView();
	}

	public SearchFilterGroupView(@NonNull Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public SearchFilterGroupView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView();
	}

	private void initView() {
		inflate(getContext(), R.layout.search_filter_group_view, this);
		mSearchFilterItemGroupViews = new ArrayList<>();
		// Header
		mHeaderLayout = findViewById(R.id.search_filter_group_view_header_container);
		mHeaderText = findViewById(R.id.search_filter_group_view_header_text);
		mHeaderDisclosureIcon = findViewById(R.id.search_filter_group_view_header_disclosure_icon);
		// Content
		mGroupContainer = findViewById(R.id.search_filter_group_view_group_container);

		// The header and the icon share one listener so both toggle the same way. On collapse this
		// listener notifies directly, while on expand setSelected sends the notification.
		OnClickListener clickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mIsExpanded) {
					collapseGroup();
					if (mSearchFilterGroupSelectedListener != null) {
						mSearchFilterGroupSelectedListener.onSearchFilterGroupDeselected(mSearchFilterGroupType);
					}
				} else {
					setSelected();
				}
			}
		};
		// Add click listener to header layout
		mHeaderLayout.setOnClickListener(clickListener);
		// Add click listener to disclosure icon
		mHeaderDisclosureIcon.setOnClickListener(clickListener);
	}

	public void setData(SearchFilterGroupTypes searchFilterGroupType) {
		mSearchFilterGroupType = searchFilterGroupType;
		// Child views are appended, not replaced, so a second setData call adds the groups again
		// to both the container and the list.
		ArrayList<SearchFilterGroup> searchFilterGroups = SearchFilterUtils.getSearchFilters(getContext(), searchFilterGroupType);
		for (SearchFilterGroup group : searchFilterGroups) {
			SearchFilterItemGroupView searchFilterItemGroupView = new SearchFilterItemGroupView(getContext());
			searchFilterItemGroupView.setData(group);
			mSearchFilterItemGroupViews.add(searchFilterItemGroupView);
			mGroupContainer.addView(searchFilterItemGroupView);
		}
		// The height can only be read after layout has measured the children. The listener removes
		// itself, so the measurement and collapse happen once.
		mGroupContainer.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				mGroupContainer.getViewTreeObserver().removeOnPreDrawListener(this);
				mGroupContainerHeight = mGroupContainer.getHeight();
				//Once we have measured layout height, we can reset the height to 0 to get the initial collapsed state
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0);
				mGroupContainer.setLayoutParams(params);
				// Returning true lets the current frame go ahead and draw.
				return true;
			}
		});
		mHeaderText.setText(SearchFilterUtils.getSearchHeader(getContext(), searchFilterGroupType));

		// Only the icon is hidden when there are no groups. The header keeps its click listener
		// and can still be toggled.
		if (searchFilterGroups.size() == 0) {
			// Hide the icon if we don't have any options here
			mHeaderDisclosureIcon.setVisibility(GONE);
		} else {
			mHeaderDisclosureIcon.setVisibility(VISIBLE);
		}
	}

	public SearchFilterGroupTypes getSearchFilterGroupType() {
		return mSearchFilterGroupType;
	}

	public boolean isExpanded() {
		return mIsExpanded;
	}

	/**
	 * Public so callers can close the section. Unlike a header tap, this does not send
	 * onSearchFilterGroupDeselected.
	 */
	public void collapseGroup() {
		if (mIsExpanded) {
			mIsExpanded = false;
			// Animates from the measured height down to 1 over 150 ms. The end listener then sets
			// the height to 0.
			ExpandAnimation expandAnimation = new ExpandAnimation(mGroupContainer, mGroupContainerHeight, 1);
			expandAnimation.setDuration(150);
			expandAnimation.setAnimationListener(new SimpleAnimationListener() {
				@Override
				public void onAnimationEnd(Animation animation) {
					// Keep the container collapsed at zero height once the animation ends
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0);
					mGroupContainer.setLayoutParams(params);
				}
			});
			mGroupContainer.startAnimation(expandAnimation);
			mHeaderDisclosureIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_toggle_open_24dp));
			mHeaderDisclosureIcon.setColorFilter(ResourcesCompat.getColor(getResources(), R.color.search_filter_expand_icon_color, null), android.graphics.PorterDuff.Mode.SRC_IN);
			mHeaderText.setTypeface(Typeface.DEFAULT);
		}
	}

	/**
	 * Private: code outside this view expands the section through setSelected, which also notifies
	 * the listener.
	 */
	private void expandGroup() {
		if (!mIsExpanded) {
			mIsExpanded = true;
			// Grows the container from 1 to the height measured in setData, over 150 ms.
			ExpandAnimation expandAnimation = new ExpandAnimation(mGroupContainer, 1, mGroupContainerHeight);
			expandAnimation.setDuration(150);
			mGroupContainer.startAnimation(expandAnimation);
			mHeaderDisclosureIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_toggle_close_24dp));
			mHeaderDisclosureIcon.setColorFilter(ResourcesCompat.getColor(getResources(), R.color.eucalyptus_green, null), android.graphics.PorterDuff.Mode.SRC_IN);
			mHeaderText.setTypeface(Typeface.DEFAULT_BOLD);
		}
	}

	public void setOnSearchFilterGroupSelectedListener(OnSearchFilterGroupSelectedListener searchFilterGroupSelectedListener) {
		mSearchFilterGroupSelectedListener = searchFilterGroupSelectedListener;
	}

	/**
	 * putAll lets a later child group overwrite an earlier one that uses the same request param.
	 * For example, two groups both keyed "type" leave only the second group's list in the map.
	 */
	public HashMap<String, ArrayList<SearchFilterItem>> getSearchFilters() {
		HashMap<String, ArrayList<SearchFilterItem>> params = new HashMap<>();
		for (SearchFilterItemGroupView searchFilterItemGroupView : mSearchFilterItemGroupViews) {
			params.putAll(searchFilterItemGroupView.getFilters());
		}
		return params;
	}

	/**
	 * The listener is notified even when the section is already expanded, because only expandGroup
	 * checks the flag.
	 */
	public void setSelected() {
		expandGroup();
		if (mSearchFilterGroupSelectedListener != null) {
			mSearchFilterGroupSelectedListener.onSearchFilterGroupSelected(mSearchFilterGroupType);
		}
	}
}
