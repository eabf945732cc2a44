/*
 * Row in the page switcher that shows a formatted line for one membership, with the display name
 * in bold. setData stores the membership and builds the text, and a click passes the stored
 * membership to the listener set through setOnPageSelectedListener.
 */
package com.dalrador.androidnative.views;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.support.v4.content.res.ResourcesCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dalrador.androidnative.R;
import com.dalrador.androidnative.interfaces.PageSwitcherPageSelectedListener;
import com.dalrador.androidnative.models.DalradorMembership;

/**
 * Defines the view for a particular page in the PageSwitcher (a list of all Pages that are part of the
 * logged in dründ user)
 */
public class PageSwitcherPageView extends FrameLayout {
    private TextView mTextView;

    /**
     * Optional; clicks are ignored while it is null.
     */
    @Nullable
    private PageSwitcherPageSelectedListener mListener;

    @Nullable
    private DalradorMembership mPage;

    public PageSwitcherPageView(Context context) {
        super(context);

        initView();
    }

    public PageSwitcherPageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        initView();
    }

    public PageSwitcherPageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.page_switcher_page_view, this);
        setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.list_view_white_row_background_selector, null));

        mTextView = (TextView) findViewById(R.id.page_switcher_page_view_text);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes whatever setData last stored, which may be null.
                if (mListener != null) {
                    mListener.onPageSwitcherPageSelected(mPage);
                }
            }
        });
    }

    public void setData(@Nullable DalradorMembership page) {
        mPage = page;
        // If the page or its membership is null, the page is still stored but the text from any
        // earlier call stays.
        if (mPage != null && mPage.membership != null) {
            String formatString = String.format(getResources().getString(R.string.page_switcher_page_format), mPage.membership.displayName);
            Spannable beginString = new SpannableString(formatString);
            // Bolds the first place where the name appears in the formatted text; for example,
            // "Act as Ann" with name "Ann" gives a span from 7 to 10.
            beginString.setSpan(new StyleSpan(Typeface.BOLD), formatString.indexOf(mPage.membership.displayName),
                    formatString.indexOf(mPage.membership.displayName) + mPage.membership.displayName.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            mTextView.setText(beginString, TextView.BufferType.SPANNABLE);
        }
    }

    public void setOnPageSelectedListener(PageSwitcherPageSelectedListener listener) {
        mListener = listener;
    }
}
