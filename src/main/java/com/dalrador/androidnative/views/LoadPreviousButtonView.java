/*
 * A tappable "load previous" row that shows a progress bar in place of its text while a load runs.
 * setData picks which of the two is visible from the model's flag, and taps go to the listener set
 * with setPaginatorLoadPreviousButtonListener.
 */
package com.dalrador.androidnative.views;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.dalrador.androidnative.R;
import com.dalrador.androidnative.interfaces.PaginatorLoadPreviousButtonListener;
import com.dalrador.androidnative.models.LoadPreviousButtonModel;

public class LoadPreviousButtonView extends LinearLayout {

    private ProgressBar mProgressBar;
    private LinearLayout mTextContainer;

    /**
     * May be null, and while it is null taps on the row do nothing.
     */
    private PaginatorLoadPreviousButtonListener mPaginatorLoadPreviousButtonListener;

    public LoadPreviousButtonView(Context context) {
        super(context);
        initView();
    }

    public LoadPreviousButtonView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public LoadPreviousButtonView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        View.inflate(getContext(), R.layout.load_previous_button_view, this);
        // The click target is the row itself, and taps still reach the listener while the loader
        // is visible.
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mPaginatorLoadPreviousButtonListener != null)
                    mPaginatorLoadPreviousButtonListener.onButtonClicked();
            }
        });
        mProgressBar = (ProgressBar) findViewById(R.id.load_previous_button_loader);
        mTextContainer = (LinearLayout) findViewById(R.id.load_previous_button_container);
    }

    public void setData(LoadPreviousButtonModel model) {
        // Swapping with INVISIBLE instead of GONE keeps the layout size the same in both states. A
        // null model is not handled.
        if(model.isPerformingContentOptionsAction) {
            this.mTextContainer.setVisibility(View.INVISIBLE);
            mProgressBar.setVisibility(View.VISIBLE);
        } else {
            this.mProgressBar.setVisibility(View.INVISIBLE);
            mTextContainer.setVisibility(View.VISIBLE);
        }
    }

    public void setPaginatorLoadPreviousButtonListener(PaginatorLoadPreviousButtonListener listener) {
        this.mPaginatorLoadPreviousButtonListener = listener;
    }
}
