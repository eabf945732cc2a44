/*
 * Shows where content will be shared: a group's display name, or a fixed community label when no
 * group is set. setData stores the destination and updates the label in the same call, and getData
 * returns that stored value. A null from getData therefore means the community destination.
 */
package com.dalrador.androidnative.views;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.res.ResourcesCompat;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dalrador.androidnative.R;
import com.dalrador.androidnative.models.Group;

public class SharedContentShareToView extends FrameLayout {

    private TextView mDestinationText;

    /**
     * Null stands for sharing to the community rather than to a group.
     */
    @Nullable
    private Group mDestinationGroup;

    public SharedContentShareToView(@NonNull Context context) {
        super(context);
        initView();
    }

    public SharedContentShareToView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public SharedContentShareToView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.shared_content_share_to_view, this);

        setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.list_view_white_row_background_selector,null));

        mDestinationText = (TextView) findViewById(R.id.share_to_view_destination_label);
    }

    @Nullable
    public Group getData() {
        return mDestinationGroup;
    }

    public void setData(@Nullable Group destination) {
        mDestinationGroup = destination;
        // Passing null picks the community string, so callers reset the destination by passing
        // null rather than by skipping the call.
        if (mDestinationGroup == null) {
            mDestinationText.setText(getResources().getString(R.string.share_content_share_to_view_community));
        } else {
            mDestinationText.setText(mDestinationGroup.displayName);
        }
    }
}
