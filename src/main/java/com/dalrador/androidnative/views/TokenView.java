/*
 * Shows one Interest as a tappable token whose background, text color and remove-icon tint follow
 * the interest's isSelected flag. setData stores the model and restyles the view; a tap on the
 * container flips isSelected on that same stored object and calls setData again. The change is
 * therefore visible both on screen and to any code holding that Interest. isSelected and getValue
 * read straight from the stored model, so setData has to run before them or before the first tap.
 */
package com.dalrador.androidnative.views;

import android.content.Context;
import android.graphics.PorterDuff;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.res.ResourcesCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrador.androidnative.R;
import com.dalrador.androidnative.models.Interest;

/**
 * Custom token view to select interests
 */
public class TokenView extends FrameLayout {

    /**
     * Holds the caller's Interest object itself, and taps write isSelected back into it.
     */
    Interest mData;
    private ImageView mRemoveIcon;
    private LinearLayout mContainerView;
    private TextView mNameTextView;

    public TokenView(@NonNull Context context)
    {
        super(context);
        initView();
    }

    public TokenView(@NonNull Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);
        initView();
    }

    public TokenView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView()
    {
        inflate(getContext(), R.layout.token_view, this);
        mNameTextView = findViewById(R.id.token_view_name_text);
        mContainerView = findViewById(R.id.token_view_container_view);
        mRemoveIcon = findViewById(R.id.token_view_remove_icon);
        mContainerView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // Toggles the flag on the model rather than on the view, then re-runs setData so
                // the styling follows the new value.
                mData.isSelected = !mData.isSelected;
                setData(mData);
            }
        });
    }

    public void setData(Interest interest)
    {
        mData = interest;
        mNameTextView.setText(interest.name);
        // Selected tokens get the active background with white text and icon; unselected ones get
        // the inactive background with secondary black text and a disabled black icon.
        if (interest.isSelected) {
            mContainerView.setBackgroundResource(R.drawable.token_view_active);
            mNameTextView.setTextColor(getResources().getColor(R.color.white));
            // SRC_IN keeps the icon's shape from its alpha and fills it with the tint color.
            mRemoveIcon.setColorFilter(
                    ResourcesCompat.getColor(getResources(), R.color.white, null),
                    PorterDuff.Mode.SRC_IN
            );
        }
        else {
            mContainerView.setBackgroundResource(R.drawable.token_view_inactive);
            mNameTextView.setTextColor(getResources().getColor(R.color.secondary_black));
            mRemoveIcon.setColorFilter(
                    ResourcesCompat.getColor(getResources(), R.color.disabled_black, null),
                    PorterDuff.Mode.SRC_IN
            );
        }
    }

    public void setShowRemoveIcon(boolean showRemoveIcon)
    {
        if (showRemoveIcon)
            mRemoveIcon.setVisibility(VISIBLE);
        else
            mRemoveIcon.setVisibility(GONE);
    }

    /**
     * Overrides View.isSelected to report the model's flag instead of the view's own selected
     * state.
     */
    @Override
    public boolean isSelected()
    {
        return mData.isSelected;
    }

    /**
     * Returns the interest's name as the token's value.
     */
    public String getValue()
    {
        return mData.name;
    }
}
