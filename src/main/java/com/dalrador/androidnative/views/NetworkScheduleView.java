package com.dalrador.androidnative.views;

import android.content.Context;
import android.graphics.PorterDuff;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.res.ResourcesCompat;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.dalrador.androidnative.R;
import com.dalrador.androidnative.request.GlideApp;
import com.makeramen.roundedimageview.RoundedImageView;

/**
 * Shows a network icon with an overlay that displays if the spheek is scheduled for sending.
 */

public class NetworkScheduleView extends FrameLayout {

    private RoundedImageView mNetworkIcon;
    private RoundedImageView mScheduleIcon;
    private FrameLayout mScheduleIconContainer;
    private String mActiveDrawableString;
    private String mInactiveDrawableString;
    private int mActiveDrawableRes;
    private int mInactiveDrawableRes;
    private boolean mPostingEnabled;
    private boolean mIsScheduled;

    private static final float ALPHA_DISABLED = 0.8f;
    private static final float ALPHA_ENABLED = 1.0f;

    public NetworkScheduleView(@NonNull Context context) {
        super(context);
        // The empty strings and -1 mean that no drawable has been set; the same defaults are
        // repeated in every constructor.
        mActiveDrawableString = "";
        mInactiveDrawableString = "";
        mActiveDrawableRes = -1;
        mInactiveDrawableRes = -1;
        mPostingEnabled = false;
        mIsScheduled = false;
        initView();
    }

    public NetworkScheduleView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mActiveDrawableString = "";
        mInactiveDrawableString = "";
        mActiveDrawableRes = -1;
        mInactiveDrawableRes = -1;
        mPostingEnabled = false;
        mIsScheduled = false;
        initView();
    }

    public NetworkScheduleView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mActiveDrawableString = "";
        mInactiveDrawableString = "";
        mActiveDrawableRes = -1;
        mInactiveDrawableRes = -1;
        mPostingEnabled = false;
        mIsScheduled = false;
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.network_schedule_view, this);

        mNetworkIcon = findViewById(R.id.network_icon);
        mScheduleIcon = findViewById(R.id.schedule_icon);
        mScheduleIconContainer = findViewById(R.id.schedule_icon_container);

        // Tints the schedule icon with the primary color, using SRC_IN so only its shape takes the
        // color.
        mScheduleIcon.setColorFilter(ResourcesCompat.getColor(getResources(), R.color.colorPrimary, null), android.graphics.PorterDuff.Mode.SRC_IN);
    }

    /**
     * Set the active and inactive drawable as strings
     *
     * @param activeDrawable
     *         the active drawable string
     * @param inactiveDrawable
     *         the inactive drawable string
     */
    public void setDrawables(String activeDrawable, String inactiveDrawable) {
        this.mActiveDrawableString = activeDrawable;
        this.mInactiveDrawableString = inactiveDrawable;
    }

    /**
     * Set the active and inactive drawable as ids
     *
     * @param activeDrawable
     *         the active drawable id
     * @param inactiveDrawable
     *         the inactive drawable id
     */
    public void setDrawables(@DrawableRes int activeDrawable, @DrawableRes int inactiveDrawable) {
        this.mActiveDrawableRes = activeDrawable;
        this.mInactiveDrawableRes = inactiveDrawable;
    }

    /**
     * Set if the missive is scheduled, display the schedule icon
     *
     * @param isScheduled
     *         true if should be shown, otherwise false
     */
    public void setScheduled(boolean isScheduled) {
        this.mIsScheduled = isScheduled;
        if (mIsScheduled) {
            mScheduleIconContainer.setVisibility(VISIBLE);
        } else {
            mScheduleIconContainer.setVisibility(GONE);
        }
    }

    /**
     * Set enabled state of network and show correct image
     */
    public void setEnabled() {
        mPostingEnabled = true;
        mNetworkIcon.setAlpha(ALPHA_ENABLED);

        // The schedule overlay returns only if scheduling was set; setDisabled hides it without
        // clearing the flag.
        if (mIsScheduled) {
            mScheduleIconContainer.setVisibility(VISIBLE);
        }

        // A resource id takes precedence over a URL string; if neither is set, the icon is left
        // unchanged.
        if (mActiveDrawableRes != -1) {
            mNetworkIcon.setImageResource(mActiveDrawableRes);
        } else if (!mActiveDrawableString.isEmpty()) {
            // Calling setDrawables with a null string would make isEmpty fail here when no
            // resource id is set.
            GlideApp.with(getContext()).load(mActiveDrawableString).into(mNetworkIcon);
        }
    }

    /**
     * Set disabled state of network and show correct image
     */
    public void setDisabled() {
        mPostingEnabled = false;
        mNetworkIcon.setAlpha(ALPHA_DISABLED);
        mScheduleIconContainer.setVisibility(GONE);

        if (mInactiveDrawableRes != -1) {
            mNetworkIcon.setImageResource(mInactiveDrawableRes);
        } else if (!mInactiveDrawableString.isEmpty()) {
            GlideApp.with(getContext()).load(mInactiveDrawableString).into(mNetworkIcon);
        }
    }

    /**
     * Get posting enabled state
     *
     * @return true or false
     */
    public boolean isPostingEnabled() {
        return mPostingEnabled;
    }

    /**
     * Set new posting enabled state, calls setEnabled and setDisabled with new state
     *
     * @param postingEnabled
     *         true or false
     */
    public void setPostingEnabled(boolean postingEnabled) {
        // The flag is also set inside setEnabled and setDisabled, so it ends up equal to the
        // argument either way.
        mPostingEnabled = postingEnabled;
        if (postingEnabled) {
            setEnabled();
        } else {
            setDisabled();
        }
    }
}
