/*
 * Shows one search suggestion as a tappable row, with the part that matches the typed query in
 * bold, and reports taps to a listener. Each constructor inflates the row through initView.
 * setData stores the suggestion and builds the highlighted text, and the click handler later reads
 * that stored suggestion, so a tap before setData or setListener does nothing. getData returns the
 * stored text, or an empty string when none has been set.
 */
package com.dalrador.androidnative.views;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.support.v4.content.res.ResourcesCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrador.androidnative.R;
import com.dalrador.androidnative.interfaces.SearchSuggestionSelectedListener;
import com.dalrador.androidnative.models.SearchSuggestion;

public class SearchSuggestionView extends LinearLayout {

    private TextView mSuggestionText;

    /**
     * Set only by setData, and read by the click handler and getData.
     */
    private SearchSuggestion mSearchSuggestion;

    private SearchSuggestionSelectedListener mListener;

    public SearchSuggestionView(Context context) {
        super(context);
        initView();
    }

    public SearchSuggestionView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public SearchSuggestionView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.search_suggestion_view, this);
        setBackground(ResourcesCompat.getDrawable(getResources(),R.drawable.list_view_white_row_background_selector,null));
        setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The listener and a suggestion must both be present, and only the suggestion's
                // text is passed on, not the object.
                if (mListener != null) {
                    if (mSearchSuggestion != null) {
                        mListener.onSearchSuggestionSelected(mSearchSuggestion.text);
                    }
                }
            }
        });
        mSuggestionText = (TextView) findViewById(R.id.search_suggestion_view_text_view);
    }

    public void setData(SearchSuggestion suggestion, String query) {
        if (suggestion != null) {
            mSearchSuggestion = suggestion;
            mSuggestionText.setText(suggestion.text);

            // bold the matching text
            int start = mSearchSuggestion.text.toLowerCase().indexOf(query.toLowerCase());
            // Case is ignored by lowercasing both strings, and only the first occurrence counts.
            // For text "Apple Pie" and query "pie", start is 6 and end is 9, so "Pie" is bolded.
            int end = mSearchSuggestion.text.toLowerCase().indexOf(query.toLowerCase()) + query.length();

            Spannable boldedSuggestion = new SpannableString(suggestion.text);

            // A query that is absent gives start -1, so no span is set. An empty query gives start
            // 0 and end 0, which the end > 0 test rejects, so nothing is bolded.
            if (start != -1 && end != -1 && end > 0) {
                boldedSuggestion.setSpan(new android.text.style.StyleSpan(Typeface.BOLD), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            // SPANNABLE keeps the bold span attached when this replaces the plain text set above.
            mSuggestionText.setText(boldedSuggestion, TextView.BufferType.SPANNABLE);
        }
    }

    public String getData() {
        if (mSearchSuggestion != null) {
            return mSearchSuggestion.text;
        } else {
            return "";
        }
    }

    public void setListener(SearchSuggestionSelectedListener listener) {
        mListener = listener;
    }
}
