/*
 * A labeled list row with an optional tinted icon, set up only from XML attributes. Constructors
 * that receive an AttributeSet read the label, icon and tint first, and initViews then applies
 * them. That order matters because initViews reads those fields.
 */
package com.dalrador.androidnative.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dalrador.androidnative.R;

public class ListItemView extends FrameLayout {

    private TextView mLabelTextView;
    private AppCompatImageView mIconImageView;
    private Drawable mIconDrawable;
    /**
     * Default label. Only the one-argument constructor keeps it, because that constructor skips
     * reading attributes.
     */
    private String mLabelText = "Label";
    private int mIconTint;

    public ListItemView(@NonNull Context context) {
        super(context);
        initViews();
    }

    public ListItemView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initAttrs(attrs);
        initViews();
    }

    public ListItemView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttrs(attrs);
        initViews();
    }

    private void initAttrs(AttributeSet attrs) {
        // Attributes are read by their index within R.styleable.ListItemView: 2 as the label, 0 as
        // the icon and 1 as the tint, which falls back to primary_black when unset.
        TypedArray attrArray = getContext().obtainStyledAttributes(attrs, R.styleable.ListItemView);
        if (attrArray != null) {
            try {
                mLabelText = attrArray.getString(2);
                mIconDrawable = attrArray.getDrawable(0);
                //noinspection deprecation
                mIconTint = attrArray.getColor(1, getResources().getColor(R.color.primary_black));
            } finally {
                // Recycling in finally releases the TypedArray even if a read throws.
                attrArray.recycle();
            }
        }
    }

    private void initViews() {
        View.inflate(getContext(), R.layout.list_item_view, this);
        mLabelTextView = (TextView) findViewById(R.id.list_item_title);
        mLabelTextView.setText(mLabelText);
        mIconImageView = (AppCompatImageView) findViewById(R.id.list_item_icon);
        // Without an icon the image view is removed from the layout. With one, SRC_IN tints every
        // visible pixel of the icon with mIconTint.
        if (mIconDrawable != null) {
            mIconImageView.setImageDrawable(mIconDrawable);
            mIconImageView.setColorFilter(new PorterDuffColorFilter(mIconTint, PorterDuff.Mode.SRC_IN));
            mIconImageView.setVisibility(VISIBLE);
        } else {
            mIconImageView.setVisibility(GONE);
        }
    }
}
