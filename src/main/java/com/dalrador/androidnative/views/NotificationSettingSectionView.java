/*
 * Shows a titled, collapsible section of NotificationSettingView rows and gathers their checkbox
 * states into one map. The children layout's height is measured on its first pre-draw pass, and
 * the expand and collapse animations are built from that height. The header icon toggles between
 * expanded and collapsed, while a tap on the container can only expand. The collapsed flag changes
 * only when an animation finishes, and a busy flag makes taps ignored while an animation runs.
 * Rows are added with addNotificationSetting, and the bulk setters and getNotificationSettings
 * walk the same rows.
 */
package com.dalrador.androidnative.views;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrador.androidnative.R;
import com.dalrador.androidnative.animations.ExpandAnimation;
import com.dalrador.androidnative.models.NotificationSetting;
import com.dalrador.androidnative.util.SimpleAnimationListener;

import java.util.HashMap;
import java.util.Map;

/**
 * A notification section, holding any number of the {@link NotificationSettingView} items
 */
public class NotificationSettingSectionView extends LinearLayout {

    /**
     * Header arrow; it is both the toggle button and the state indicator, switched between up and
     * down drawables when an animation starts.
     */
    private ImageView mCollapseIcon;

    // Our title
    private TextView mTitleText;

    // To collapse/expand
    private LinearLayout mChildrenLayout;

    /**
     * Becomes true only in the collapse animation's end listener and false in the expand one's, so
     * during an animation it still holds the state the section is leaving.
     */
    private boolean mIsSectionCollapsed = false;

    /**
     * Set when an animation starts and cleared in its end listener; while true, expandSection and
     * collapseSection return at once, so a second tap within the 150 ms run is dropped.
     */
    private boolean mIsAnimating = false;

    /**
     * Both animations stay null until the children layout's first pre-draw pass creates them.
     */
    private ExpandAnimation mExpandAnimation;
    private ExpandAnimation mCollapseAnimation;

    /**
     * In milliseconds, as setDuration expects, and used for both directions.
     */
    private static final int EXPAND_ANIMATION_DURATION = 150;

    public NotificationSettingSectionView(Context context) {
        super(context);
        initView();
    }

    public NotificationSettingSectionView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public NotificationSettingSectionView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Sets the necessary views by inflating them, along with the necessary listeners
     */
    private void initView() {
        // Inflates with this view as parent, so the title, icon, container and children layout
        // found below are inside this section.
        inflate(getContext(), R.layout.notification_setting_section_view, this);

        mTitleText = (TextView) findViewById(R.id.notification_settings_section_title_text);
        mChildrenLayout = (LinearLayout) findViewById(R.id.notification_setting_section_child_view);
        mCollapseIcon = (ImageView) findViewById(R.id.notification_setting_section_collapse_icon);

        View container = findViewById(R.id.notification_setting_section_container);

        // Expand-only: a tap here on an expanded section does nothing; collapsing is done through
        // the icon.
        container.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mIsSectionCollapsed) {
                    expandSection();
                }
            }
        });

        // The children layout's real height is known only once it has been laid out, so the
        // animations are built here rather than in the constructor.
        mChildrenLayout.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {

                    @Override
                    public boolean onPreDraw() {
                        // Removed first so the listener runs once and the two animations are
                        // created a single time instead of on every frame.
                        mChildrenLayout.getViewTreeObserver().removeOnPreDrawListener(this);

                        // The height is read once, so both animations are fixed to it; for
                        // example, a 240 px layout gives expand 0 to 240 and collapse 240 to 0.
                        // Rows added after this pass do not change those values.
                        mExpandAnimation = new ExpandAnimation(mChildrenLayout, 0,
                                mChildrenLayout.getHeight());

                        mCollapseAnimation = new ExpandAnimation(mChildrenLayout, mChildrenLayout.getHeight(),
                                0);

                        mExpandAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
                        mCollapseAnimation.setInterpolator(new AccelerateDecelerateInterpolator());

                        mExpandAnimation.setDuration(EXPAND_ANIMATION_DURATION);
                        mCollapseAnimation.setDuration(EXPAND_ANIMATION_DURATION);

                        // The state flips only at the end, so a tap during the animation sees the
                        // old state and is also blocked by mIsAnimating.
                        mExpandAnimation.setAnimationListener(new SimpleAnimationListener() {

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                super.onAnimationEnd(animation);
                                mIsAnimating = false;
                                mIsSectionCollapsed = false;
                            }
                        });

                        mCollapseAnimation
                                .setAnimationListener(new SimpleAnimationListener() {

                                    @Override
                                    public void onAnimationEnd(Animation animation) {
                                        super.onAnimationEnd(animation);
                                        mIsAnimating = false;
                                        mIsSectionCollapsed = true;
                                    }
                                });

                        // Returning true lets the current drawing pass go ahead.
                        return true;
                    }
                });

        // The only control that collapses; it chooses a direction from the flag, which is updated
        // only after the previous animation ends.
        mCollapseIcon.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mIsSectionCollapsed) {
                    expandSection();
                } else {
                    collapseSection();
                }
            }
        });
    }

    /**
     * Sets the title of this {@link NotificationSettingSectionView}
     *
     * @param title the title
     */
    public void setTitle(String title) {
        mTitleText.setText(title);
    }

    /**
     * Adds a {@link NotificationSetting} model as a {@link NotificationSettingView} to the list
     * of entities to show
     *
     * @param key         unique keyName for the setting
     * @param setting the data model
     */
    public void addNotificationSetting(String key, NotificationSetting setting) {
        // The key is kept on the row and later used as the suffix of the map keys it reports, for
        // example "email_on_" plus the key.
        NotificationSettingView settingView = new NotificationSettingView(getContext());
        settingView.setKey(key);
        settingView.setData(setting);

        mChildrenLayout.addView(settingView);
    }

    /**
     * The arrow changes as soon as the animation starts, while mIsSectionCollapsed changes only
     * when it ends.
     */
    private void expandSection() {
        if (mIsAnimating) {
            return;
        }

        mIsAnimating = true;
        mChildrenLayout.startAnimation(mExpandAnimation);

        mCollapseIcon.setImageResource(R.drawable.ic_keyboard_arrow_up_black_24dp);
    }

    private void collapseSection() {
        if (mIsAnimating) {
            return;
        }

        mIsAnimating = true;
        mChildrenLayout.startAnimation(mCollapseAnimation);

        mCollapseIcon.setImageResource(R.drawable.ic_keyboard_arrow_down_black_24dp);
    }

    /**
     * Retrieves all the settings (checkbox-status)
     *
     * @return data a {@link Map} containing all the data from the {@link NotificationSettingSectionView}
     */
    public Map<String, Object> getNotificationSettings() {
        // Merges each row's map; rows report only checked boxes, so an unchecked or disabled box
        // adds no entry. If two rows share a key, the later row's entries overwrite the earlier
        // ones.
        Map<String, Object> data = new HashMap<>();

        int numChildren = mChildrenLayout.getChildCount();

        for(int i = 0; i < numChildren; i++) {
            // Skips any child that is not a setting row, so other views placed in the layout are
            // ignored.
            if (mChildrenLayout.getChildAt(i) instanceof NotificationSettingView) {
                data.putAll(((NotificationSettingView) mChildrenLayout.getChildAt(i)).getData());
            }
        }

        return data;
    }

    /**
     * Used for selecting/deselecting all E-Mail settings at once.
     *
     * @param isSelected to set email on or off
     */
    public void setAllEmailSettings(boolean isSelected) {
        // Each row updates only channels whose model value is non-null, so disabled checkboxes
        // stay unchecked.
        int numChildren = mChildrenLayout.getChildCount();

        for(int i = 0; i < numChildren; i++) {
            if (mChildrenLayout.getChildAt(i) instanceof NotificationSettingView) {
                ((NotificationSettingView) mChildrenLayout.getChildAt(i)).setEmailCheckBox(isSelected);
            }
        }
    }

    /**
     * Used for selecting/deselecting all Push settings at once.
     *
     * @param isSelected to set push on or off
     */
    public void setAllPushSettings(boolean isSelected) {
        // Same pass as the email setter, applied to the push checkbox of every row.
        int numChildren = mChildrenLayout.getChildCount();

        for(int i = 0; i < numChildren; i++) {
            if (mChildrenLayout.getChildAt(i) instanceof NotificationSettingView) {
                ((NotificationSettingView) mChildrenLayout.getChildAt(i)).setPushCheckBox(isSelected);
            }
        }
    }

    /**
     * Used for selecting/deselecting all System settings at once.
     *
     * @param isSelected to set System on or off
     */
    public void setAllSystemSettings(boolean isSelected) {
        // Same pass again for the system checkbox; rows whose system value is null are left
        // unchanged.
        int numChildren = mChildrenLayout.getChildCount();

        for(int i = 0; i < numChildren; i++) {
            if (mChildrenLayout.getChildAt(i) instanceof NotificationSettingView) {
                ((NotificationSettingView) mChildrenLayout.getChildAt(i)).setSystemCheckBox(isSelected);
            }
        }
    }

}
