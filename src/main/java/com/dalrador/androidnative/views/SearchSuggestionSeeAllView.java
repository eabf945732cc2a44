package com.dalrador.androidnative.views;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.content.res.ResourcesCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrador.androidnative.R;
import com.dalrador.androidnative.interfaces.SearchSuggestionSelectedListener;
import com.dalrador.androidnative.models.SearchSuggestionSeeAllModel;

/**
 * Last row of the suggestion list: "See all results" for the current query, which a tap reports
 * to the listener like a suggestion.
 */
public class SearchSuggestionSeeAllView extends LinearLayout {

    private TextView mSeeAllText;

    @Nullable
    private String mQuery;

    /**
     * Only one listener is kept; a later setListener replaces it.
     */
    private SearchSuggestionSelectedListener mListener;

    public SearchSuggestionSeeAllView(Context context) {
        super(context);
        initView();
    }

    public SearchSuggestionSeeAllView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public SearchSuggestionSeeAllView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.search_suggestion_see_all_view, this);
        setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.list_view_white_row_background_selector, null));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps before a listener is set or without a query are ignored.
                if (mListener != null && mQuery != null) {
                    mListener.onSearchSuggestionSelected(mQuery);
                }
            }
        });
        mSeeAllText = (TextView) findViewById(R.id.search_suggestion_see_all_view_text_view);
    }

    /**
     * The query typed so far is used; without one, the model's own text stands in for it.
     */
    public void setData(@Nullable SearchSuggestionSeeAllModel seeAllModel, @Nullable String query) {
        // An empty query counts as none and gives way to the model's text.
        if (query != null && !query.isEmpty()) {
            mQuery = query;
        } else if (seeAllModel != null) {
            // The model's text may itself be null, which leaves taps ignored.
            mQuery = seeAllModel.text;
        } else {
            mQuery = null;
        }

        // Without any query, the label keeps whatever it showed before.
        if (mQuery != null) {
            mSeeAllText.setText(String.format(getResources().getString(R.string.search_suggestion_see_all_text), mQuery));
        }
    }

    public void setListener(SearchSuggestionSelectedListener listener) {
        // A null listener stops taps from being reported.
        mListener = listener;
    }
}
