/*
 * Displays one StreamFilter row: its display name, plus a check icon when the filter is selected
 * or an inactive radio icon when it is not. Every constructor inflates the layout and caches the
 * three child views. setData fills them from a filter, which getData later returns.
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
import com.dalrador.androidnative.models.filters.StreamFilter;

public class StreamFilterView extends FrameLayout {

    private StreamFilter mFilter;
    private TextView mFilterText;
    private AppCompatImageView mCheckIcon;
    private AppCompatImageView mInactiveRadioIcon;

    /**
     * Constructors
     */

    public StreamFilterView(@NonNull Context context) {
        super(context);
        initView();
    }

    public StreamFilterView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public StreamFilterView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Initialization
     */

    private void initView() {
        // Inflates into this FrameLayout so the findViewById calls below find the layout's
        // children.
        inflate(getContext(), R.layout.filter_view, this);

        mFilterText = (TextView)findViewById(R.id.filter_view_text);
        mCheckIcon = (AppCompatImageView)findViewById(R.id.filter_view_active_check_icon);
        mInactiveRadioIcon = (AppCompatImageView)findViewById(R.id.filter_view_inactive_radio_icon);
    }

    /**
     * Data Methods
     */

    @Nullable
    public StreamFilter getData() {
        return mFilter;
    }

    public void setData(StreamFilter filter) {
        // A null filter is ignored, leaving the previous filter and its display unchanged. getData
        // returns null until the first non-null call.
        if (filter != null) {
            mFilter = filter;
            mFilterText.setText(mFilter.displayName);

            // After each call exactly one of the two icons is VISIBLE and the other is GONE.
            if (filter.isSelected) {
                mCheckIcon.setVisibility(VISIBLE);
                mInactiveRadioIcon.setVisibility(GONE);

            } else {
                mInactiveRadioIcon.setVisibility(VISIBLE);
                mCheckIcon.setVisibility(GONE);
            }
        }
    }

}
