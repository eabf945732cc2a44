/*
 * A single tappable member entry for the mention popup, showing an avatar and a display name.
 * setData fills the views, and a tap on the whole row is passed on to the listener set by
 * setListener.
 */
package com.dalrador.androidnative.views;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrador.androidnative.R;
import com.dalrador.androidnative.interfaces.MentionSelectListener;
import com.dalrador.androidnative.models.Membership;
import com.dalrador.androidnative.request.GlideApp;
import com.makeramen.roundedimageview.RoundedImageView;

public class MentionSelectView extends LinearLayout {
    private Membership mMembership;
    private RoundedImageView mAvatar;
    private TextView mDisplayName;
    private MentionSelectListener mListener;

    public MentionSelectView(Context context) {
        super(context);
        initView();
    }

    public MentionSelectView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public MentionSelectView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.mention_select_view, this);

        mAvatar = (RoundedImageView) findViewById(R.id.mention_select_avatar);
        mDisplayName = (TextView) findViewById(R.id.mention_select_display_name);

        // A click anywhere on the row goes to the listener. Taps before a listener is set do
        // nothing.
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onViewSelected();
                }
            }
        });
    }

    /**
     * A null membership leaves the row untouched. With no avatar, no load is started and the image
     * view keeps whatever it already shows. When an avatar load fails, the default avatar is used
     * as well as during the load.
     */
    public void setData(Membership membership) {
        if (membership != null) {
            mMembership = membership;

            if (membership.getAvatar() != null) {
                GlideApp.with(getContext())
                        .load(membership.getAvatar())
                        .placeholder(R.drawable.default_avatar)
                        .error(R.drawable.default_avatar)
                        .into(mAvatar);
            }

            mDisplayName.setText(membership.displayName);
        }
    }

    /**
     * Only one listener is held, and each call replaces the previous one.
     */
    public void setListener(MentionSelectListener listener) {
        mListener = listener;
    }
}
