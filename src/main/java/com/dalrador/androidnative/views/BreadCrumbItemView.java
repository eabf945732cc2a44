/*
 * One step in a breadcrumb trail of DriveFile folders, shown as a name label followed by a
 * disclosure icon. A tap reports the bound DriveFile to the listener given through
 * setOnBreadcrumbSelectedListener, but only after setData has stored a non-null file. setText
 * alone changes the label but leaves taps with no effect. A bold typeface marks the active crumb.
 */
package com.dalrador.androidnative.views;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrador.androidnative.R;
import com.dalrador.androidnative.interfaces.BreadcrumbSelectedListener;
import com.dalrador.androidnative.models.DriveFile;

public class BreadCrumbItemView extends LinearLayout {
    private TextView mNameText;
    private AppCompatImageView mDisclosureIcon;
    @Nullable
    private DriveFile mDriveFile;
    private BreadcrumbSelectedListener mBreadcrumbSelectedListener;

    public BreadCrumbItemView(@NonNull Context context) {
        super(context);
        initView();
    }

    public BreadCrumbItemView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public BreadCrumbItemView(@NonNull Context context, @Nullable AttributeSet attrs, int
            defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.breadcrumb_item_view, this);
        mNameText = (TextView) findViewById(R.id.breadcrumb_view_name_text);
        mDisclosureIcon = (AppCompatImageView) findViewById(R.id.breadcrumb_view_disclosure_icon);

        // Default click listener, can be overridden
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mBreadcrumbSelectedListener != null && mDriveFile != null) {
                    mBreadcrumbSelectedListener.onBreadcrumbSelected(mDriveFile);
                }
            }
        });
    }

    public void setText(String text) {
        mNameText.setText(text);
    }

    /**
     * A null argument keeps both the previously bound file and the current label.
     */
    public void setData(DriveFile driveFile) {
        if (driveFile != null) {
            mDriveFile = driveFile;
            mNameText.setText(mDriveFile.name);
        }
    }

    /** Hide disclosure icon for the first breadcrumb item. */
    public void setIsFirstBreadcrumb() {
        // GONE also removes the icon's space from the row. No method here makes the icon visible
        // again.
        mDisclosureIcon.setVisibility(GONE);
    }

    public void setOnBreadcrumbSelectedListener(BreadcrumbSelectedListener
            breadcrumbSelectedListener) {
        mBreadcrumbSelectedListener = breadcrumbSelectedListener;
    }

    /**
     * Bold marks the active crumb; other crumbs use the default typeface.
     */
    public void setIsActiveBreadcrumb(boolean isActive) {
        if (isActive) {
            mNameText.setTypeface(Typeface.DEFAULT_BOLD);
        } else {
            mNameText.setTypeface(Typeface.DEFAULT);
        }
    }
}
