/*
 * A chip with an optional avatar, a text label and an optional remove icon. It can be bound to a
 * Membership, which loads the avatar with Glide and shows the display name, or to plain text.
 * getText reads back whatever the label currently shows. Tapping the remove icon passes the chip
 * itself to a ChipViewRemovedListener and leaves the actual removal to that listener.
 */
package com.dalrador.androidnative.views;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrador.androidnative.R;
import com.dalrador.androidnative.interfaces.ChipViewRemovedListener;
import com.dalrador.androidnative.models.Membership;
import com.dalrador.androidnative.request.GlideApp;
import com.makeramen.roundedimageview.RoundedImageView;

public class ChipView extends FrameLayout {
    private RoundedImageView mAvatar;
    private ImageView mRemoveIcon;
    private TextView mChipText;
    private ChipViewRemovedListener mListener;
    /**
     * setData(String) leaves this unchanged, so getData returns null for a text-only chip, or a
     * membership bound earlier.
     */
    private Membership mMembership;

    public ChipView(@NonNull Context context) {
        super(context);
        initView();
    }

    public ChipView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ChipView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.chip_view, this);
        mAvatar = (RoundedImageView) findViewById(R.id.chip_avatar);
        mChipText = (TextView) findViewById(R.id.chip_text_view);
        mRemoveIcon = (ImageView) findViewById(R.id.chip_remove_icon);

        mRemoveIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener != null) {
                    // ChipView.this is needed because a plain "this" here would be the click
                    // listener.
                    mListener.onViewRemoved(ChipView.this);
                }
            }
        });
    }

    public Membership getData() {
        return mMembership;
    }

    public void setData(Membership membership) {
        mMembership = membership;
        // The membership must be non-null, since both its avatar and its display name are read.
        GlideApp.with(getContext()).load(mMembership.getSmallAvatar()).into(mAvatar);
        mChipText.setText(mMembership.displayName);
    }

    public void setData(String text) {
        // Changes only the label: the avatar keeps its image and visibility, so call
        // setDisplayAvatar(false) to hide it.
        mChipText.setText(text);
    }

    public String getText() {
        return mChipText.getText().toString();
    }

    /**
     * GONE collapses the icon's space, so the chip shrinks rather than leaving a gap.
     */
    public void setRemovable(boolean removable) {
        if (removable) {
            mRemoveIcon.setVisibility(VISIBLE);
        } else {
            mRemoveIcon.setVisibility(GONE);
        }
    }

    /**
     * As with the remove icon, GONE removes the avatar's space from the chip.
     */
    public void setDisplayAvatar(boolean displayAvatar) {
        if (displayAvatar) {
            mAvatar.setVisibility(VISIBLE);
        } else {
            mAvatar.setVisibility(GONE);
        }
    }

    public void setListener(ChipViewRemovedListener listener) {
        mListener = listener;
    }
}
