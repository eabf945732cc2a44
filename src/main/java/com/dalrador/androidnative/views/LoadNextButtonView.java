/*
 * A tappable "load next" row that shows a progress bar in place of its text while a load runs.
 * setData switches between the two using the model's flag, and taps go to the listener set with
 * setPaginatorLoadNextButtonListener.
 */
package com.dalrador.androidnative.views;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.dalrador.androidnative.R;
import com.dalrador.androidnative.interfaces.PaginatorLoadNextButtonListener;
import com.dalrador.androidnative.models.LoadNextButtonModel;

public class LoadNextButtonView extends LinearLayout {

    private ProgressBar mProgressBar;
    private LinearLayout mTextContainer;

    /**
     * May be null, in which case taps are ignored.
     */
    private PaginatorLoadNextButtonListener mPaginatorLoadNextButtonListener;

    public LoadNextButtonView(Context context) {
        super(context);
        initView();
    }

    public LoadNextButtonView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public LoadNextButtonView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        View.inflate(getContext(), R.layout.load_next_button_view, this);
        // The whole row is the click target, and taps still reach the listener while the loader is
        // showing.
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mPaginatorLoadNextButtonListener != null)
                    mPaginatorLoadNextButtonListener.onButtonClicked();
            }
        });
        mProgressBar = (ProgressBar) findViewById(R.id.load_next_button_loader);
        mTextContainer = (LinearLayout) findViewById(R.id.load_next_button_container);
    }

    public void setData(LoadNextButtonModel model) {
        // INVISIBLE rather than GONE keeps both children's space, so the button does not resize
        // when it swaps text and loader. The model must be non-null.
        if(model.isPerformingContentOptionsAction) {
            this.mTextContainer.setVisibility(View.INVISIBLE);
            mProgressBar.setVisibility(View.VISIBLE);
        } else {
            this.mProgressBar.setVisibility(View.INVISIBLE);
            mTextContainer.setVisibility(View.VISIBLE);
        }
    }

    public void setPaginatorLoadNextButtonListener(PaginatorLoadNextButtonListener listener) {
        this.mPaginatorLoadNextButtonListener = listener;
    }
}
