/*
 * Header row for a list that pages in both directions, showing either a loader or text depending
 * on the paginator state. setData collapses the row on the first page and, while a load runs,
 * swaps the text for a progress bar.
 */
package com.dalrador.androidnative.views;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.dalrador.androidnative.R;
import com.dalrador.androidnative.models.responses.BidirectionalPaginator;

public class LeadingPaginationView extends FrameLayout {

    private ProgressBar mProgressBar;
    private LinearLayout mTextViewContainer;

    public LeadingPaginationView(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public LeadingPaginationView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public LeadingPaginationView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        View.inflate(context, R.layout.leading_pagination_view, this);
        this.mTextViewContainer = (LinearLayout) findViewById(R.id.leading_pagination_view_text_container);
        mProgressBar = (ProgressBar) findViewById(R.id.leading_pagination_view_loader);
    }

    /**
     * On page 1 or below the height is set to 0, which hides the row but keeps it attached; later
     * pages wrap their content. The paginator must be non-null.
     */
    public void setData(BidirectionalPaginator p) {
        if(p.pageNumber <= 1)
            this.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 0));
        else
            this.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));

        // INVISIBLE rather than GONE keeps the hidden child's space, so the row height does not
        // jump when switching between loader and text.
        if(p.isLoading) {
            mTextViewContainer.setVisibility(INVISIBLE);
            mProgressBar.setVisibility(VISIBLE);
        } else {
            mTextViewContainer.setVisibility(VISIBLE);
            mProgressBar.setVisibility(INVISIBLE);
        }
    }
}
