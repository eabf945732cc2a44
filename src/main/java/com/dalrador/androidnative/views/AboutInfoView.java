/*
 * A clickable row that shows a label plus either a chevron or a value text, chosen by a boolean
 * read from XML attributes. The XML constructors read the attributes before inflating, because
 * initView relies on the fields they set; the code-only constructor inflates straight away with
 * the defaults. setValue fills the value text later.
 */
package com.dalrador.androidnative.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrador.androidnative.R;

public class AboutInfoView extends RelativeLayout {
    private Boolean mUseButtonStyle = false;
    private String mLabelText = "Label";

    public AboutInfoView(Context context) {
        super(context);
        initView();
    }

    public AboutInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttrs(attrs);
    }

    public AboutInfoView(Context context, AttributeSet attrs, Integer defStyle) {
        super(context, attrs, defStyle);
        initAttrs(attrs);
    }

    private void initAttrs(AttributeSet attrs) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.AboutInfoView);
        if (a != null) {
            try {
                // index 0: label text, index 1: use button style
                mLabelText = a.getString(0);
                mUseButtonStyle = a.getBoolean(1, false);
            } finally {
                // Recycled in finally so the TypedArray is released even if reading an attribute
                // throws.
                a.recycle();
            }
        }
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.about_info_view, this);
        this.setBackground(getResources().getDrawable(R.drawable.list_view_white_row_background_selector));
        this.setClickable(true);

        TextView label = (TextView) findViewById(R.id.about_label);

        label.setText(mLabelText);
        if (mUseButtonStyle) {
            findViewById(R.id.about_chevron).setVisibility(VISIBLE);
        } else {
            findViewById(R.id.about_value).setVisibility(VISIBLE);
        }
    }

    /**
     * Sets the value text even in chevron style, where initView did not make the value view
     * visible.
     */
    public void setValue(String value) {
        TextView label = (TextView) findViewById(R.id.about_value);
        label.setText(value);
    }
}
