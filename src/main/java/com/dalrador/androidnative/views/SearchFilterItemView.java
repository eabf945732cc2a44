/*
 * Shows one SearchFilterItem as a titled row and keeps the item object as the only record of its
 * selection. setData picks which of the two widgets is visible and loads the title. A tap changes
 * the item's selected flag, then renderSelection copies that flag into both widgets, and last the
 * listener receives the same item. The listener therefore always sees the item and the widgets
 * already updated.
 */
package com.dalrador.androidnative.views;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.AppCompatRadioButton;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dalrador.androidnative.R;
import com.dalrador.androidnative.interfaces.OnSearchFilterItemSelectedListener;
import com.dalrador.androidnative.models.SearchFilterItem;

/**
 * One filter option: a radio button in an exclusive group, a check box otherwise. A tap updates
 * the item's selection and reports it to the listener.
 */
public class SearchFilterItemView extends FrameLayout {
	private TextView mTitleText;
	private AppCompatCheckBox mCheckBox;
	private AppCompatRadioButton mRadioButton;
	/**
	 * Holds the reference passed to setData; taps change its selected flag in place through
	 * setSelected.
	 */
	@Nullable
	private SearchFilterItem mSearchFilterItem;
	/**
	 * Chooses both the visible widget and what a tap does: select only, or toggle.
	 */
	private boolean mIsExclusive;
	@Nullable
	private OnSearchFilterItemSelectedListener mItemSelectedListener;

	public SearchFilterItemView(@NonNull Context context) {
		super(context);
		initView();
	}

	public SearchFilterItemView(@NonNull Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public SearchFilterItemView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView();
	}

	private void initView() {
		inflate(getContext(), R.layout.search_filter_item_view, this);
		setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.list_view_white_row_background_selector, null));
		mTitleText = findViewById(R.id.search_filter_item_view_title_text);
		mCheckBox = findViewById(R.id.search_filter_item_view_checkbox);
		mRadioButton = findViewById(R.id.search_filter_item_view_radio_button);

		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no item set, a tap changes nothing and tells nobody.
				if (mSearchFilterItem != null) {
					// In an exclusive group a tap always selects; the group then deselects the
					// others. Elsewhere a tap toggles the item.
					if (mIsExclusive) {
						// Tapping an item that is already selected leaves it selected but still
						// calls the listener again.
						mSearchFilterItem.setSelected(true);
					} else {
						// Toggle: a selected item becomes unselected and an unselected one becomes
						// selected.
						mSearchFilterItem.setSelected(!mSearchFilterItem.isSelected());
					}
					// Rendered before notifying, so the listener runs with the widgets already
					// showing the new state.
					renderSelection();

					if (mItemSelectedListener != null) {
						mItemSelectedListener.onItemSelected(mSearchFilterItem);
					}
				}
			}
		});
	}

	public void setData(@Nullable SearchFilterItem searchFilterItem, boolean isExclusive) {
		// A null item still switches which widget is visible, but the title and check keep
		// whatever the row showed before, and taps are ignored.
		mSearchFilterItem = searchFilterItem;
		mIsExclusive = isExclusive;

		if (mIsExclusive) {
			mRadioButton.setVisibility(VISIBLE);
			mCheckBox.setVisibility(GONE);
		} else {
			mRadioButton.setVisibility(GONE);
			mCheckBox.setVisibility(VISIBLE);
		}

		if (mSearchFilterItem != null) {
			mTitleText.setText(mSearchFilterItem.getTitle());
			renderSelection();
		}
	}

	public void setItemSelectedListener(@Nullable OnSearchFilterItemSelectedListener listener) {
		mItemSelectedListener = listener;
	}

	private void renderSelection() {
		if (mSearchFilterItem != null) {
			// Both widgets are set, not just the visible one, so the hidden one never holds a
			// stale state.
			mCheckBox.setChecked(mSearchFilterItem.isSelected());
			mRadioButton.setChecked(mSearchFilterItem.isSelected());
		}
	}
}
