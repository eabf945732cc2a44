/*
 * Inflates role_view into this frame and keeps its name, description and check box, then fills
 * them from a Role through setData. A row tap flips the check box first and only then calls the
 * listener set through setCheckToggleListener, so the listener always learns the new state.
 * Selection lives only in the check box: setData overwrites it, and nothing is reported for that.
 * Taps do nothing until setData has received a non-null role.
 */
package com.dalrador.androidnative.views;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.AppCompatCheckBox;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dalrador.androidnative.R;
import com.dalrador.androidnative.interfaces.RoleTaggingRowSelectedListener;
import com.dalrador.androidnative.models.Role;

/**
 * Row for one community role with a check box; a tap flips the check and tells the listener
 * whether the role was selected or deselected.
 */
public class RoleView extends FrameLayout {

    private TextView mNameText;
    private TextView mDescriptionText;
    private AppCompatCheckBox mCheckBox;

    /**
     * Stays null until setData receives a non-null role; until then the click handler ignores
     * taps.
     */
    @Nullable
    private Role mRole;

    @Nullable
    private RoleTaggingRowSelectedListener mCheckToggleListener;

    public RoleView(@NonNull Context context) {
        super(context);
        initView();
    }

    public RoleView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public RoleView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // Inflating attaches the layout's children to this frame, so the findViewById lookups
        // below only work after this line.
        inflate(getContext(), R.layout.role_view, this);

        setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.list_view_white_row_background_selector, null));

        mNameText = (TextView) findViewById(R.id.role_view_name_text);
        mDescriptionText = (TextView) findViewById(R.id.role_view_description_text);
        mCheckBox = (AppCompatCheckBox) findViewById(R.id.role_view_checkbox);

        // The row takes the tap, not the check box, so setting the check in setData never reports
        // a change.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mRole != null) {
                    // Flipped before the listener runs, so isChecked below reads the new state: an
                    // unchecked row that is tapped becomes checked and calls onRowSelected.
                    mCheckBox.setChecked(!mCheckBox.isChecked());

                    if (mCheckToggleListener != null) {
                        if (mCheckBox.isChecked()) {
                            mCheckToggleListener.onRowSelected(mRole);
                        } else {
                            mCheckToggleListener.onRowDeselected(mRole);
                        }
                    }
                }
            }
        });
    }

    /**
     * A null role leaves the row unchanged.
     */
    public void setData(@Nullable Role role, boolean isChecked) {
        if (role != null) {
            mRole = role;
            mNameText.setText(role.name);

            // A null or empty description hides the field with GONE, so it takes no space and the
            // row shows the name alone.
            if (role.description != null && !role.description.isEmpty()) {
                mDescriptionText.setText(role.description);
                mDescriptionText.setVisibility(VISIBLE);
            } else {
                mDescriptionText.setVisibility(GONE);
            }

            mCheckBox.setChecked(isChecked);
        }
    }

    /**
     * With a null listener, taps still flip the check box but report nothing.
     */
    public void setCheckToggleListener(@Nullable RoleTaggingRowSelectedListener listener) {
        mCheckToggleListener = listener;
    }
}
