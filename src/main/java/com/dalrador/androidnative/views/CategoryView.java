/*
 * A tappable row that shows a GroupCategory's name and hands that category to a
 * CategorySelectedListener when clicked. setData and setCategorySelectedListener can be called in
 * either order, because the click handler reads both fields at tap time.
 */
package com.dalrador.androidnative.views;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrador.androidnative.R;
import com.dalrador.androidnative.interfaces.CategorySelectedListener;
import com.dalrador.androidnative.models.GroupCategory;

public class CategoryView extends LinearLayout {
    private TextView mCategoryName;
    private GroupCategory mCategory;
    private CategorySelectedListener mCategorySelectedListener;

    public CategoryView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public CategoryView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public CategoryView(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.category_view, this);
        mCategoryName = (TextView) findViewById(R.id.category_view_title);

        // Default onClick() listener
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap before setData passes a null category to the listener.
                if (mCategorySelectedListener != null) {
                    mCategorySelectedListener.onCategorySelected(mCategory);
                }
            }
        });
    }

    public void setData(GroupCategory category) {
        mCategory = category;
        // The category must be non-null; reading name from a null argument throws
        // NullPointerException.
        mCategoryName.setText(mCategory.name);
    }

    public void setCategorySelectedListener(CategorySelectedListener listener) {
        mCategorySelectedListener = listener;
    }
}
