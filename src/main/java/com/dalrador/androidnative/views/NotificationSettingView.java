package com.dalrador.androidnative.views;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.content.res.ResourcesCompat;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrador.androidnative.R;
import com.dalrador.androidnative.models.NotificationSetting;

import java.util.HashMap;
import java.util.Map;

/**
 * The {@link android.view.ViewGroup} that represents a single notification setting element, and its {@link CheckBox}
 * counterparts towards system, email, push notification settings
 */
public class NotificationSettingView extends LinearLayout {

    private TextView mLabelText;

    private TextView mSystemLabel;
    private TextView mEmailLabel;
    private TextView mPushLabel;

    private CheckBox mSystemCheckBox;
    private CheckBox mEmailCheckBox;
    private CheckBox mPushCheckBox;

    private NotificationSetting mData;

    /**
     * Goes into the suffix of every key returned by getData, for example "email_on_" plus the key.
     */
    private String mKey;

    public NotificationSettingView(Context context) {
        super(context);

        initView();
    }

    public NotificationSettingView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        initView();
    }

    public NotificationSettingView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView();
    }

    /**
     * Inflates the view, and fetches the setting elements by their respective IDs
     */
    private void initView() {
        inflate(getContext(), R.layout.notification_setting_view, this);

        mLabelText = (TextView) findViewById(R.id.notification_setting_label_text);
        mSystemCheckBox = (CheckBox) findViewById(R.id.notification_setting_system_checkbox);
        mEmailCheckBox = (CheckBox) findViewById(R.id.notification_setting_email_checkbox);
        mPushCheckBox = (CheckBox) findViewById(R.id.notification_setting_push_checkbox);
        mSystemLabel = (TextView) findViewById(R.id.notification_setting_system_text);
        mPushLabel = (TextView) findViewById(R.id.notification_setting_push_text);
        mEmailLabel = (TextView) findViewById(R.id.notification_setting_email_text);
    }

    /**
     * @return the map containing all the checked settings
     */
    public Map<String, Object> getData() {
        Map<String, Object> data = new HashMap<>();

        // Only checked boxes add an entry, so an unchecked or disabled channel is simply missing
        // from the map and never appears as "off".
        if (mSystemCheckBox.isChecked())
            data.put("system_on_" + mKey, "on");

        if (mEmailCheckBox.isChecked())
            data.put("email_on_" + mKey, "on");

        if (mPushCheckBox.isChecked())
            data.put("push_on_" + mKey, "on");

        return data;
    }

    /**
     * Binds the data entity to the view
     *
     * @param data to bind
     */
    public void setData(NotificationSetting data) {
        // A null model is ignored and the view keeps its previous content.
        if (data != null) {
            this.mData = data;

            mLabelText.setText(mData.label);

            // A null flag means the channel does not exist for this setting, so its box is
            // disabled, cleared and its label greyed.
            if (mData.system != null) {
                mSystemCheckBox.setChecked(mData.system);
            } else {
                mSystemCheckBox.setEnabled(false);
                mSystemCheckBox.setChecked(false);
                mSystemLabel.setTextColor(ResourcesCompat.getColor(getResources(), R.color.disabled_black, getContext().getTheme()));
            }

            if (mData.email != null) {
                mEmailCheckBox.setChecked(mData.email);
            } else {
                mEmailCheckBox.setEnabled(false);
                mEmailCheckBox.setChecked(false);
                mEmailLabel.setTextColor(ResourcesCompat.getColor(getResources(), R.color.disabled_black, getContext().getTheme()));
            }

            if (mData.push != null) {
                mPushCheckBox.setChecked(mData.push);
            } else {
                mPushCheckBox.setEnabled(false);
                mPushCheckBox.setChecked(false);
                mPushLabel.setTextColor(ResourcesCompat.getColor(getResources(), R.color.disabled_black, getContext().getTheme()));
            }
        }
    }

    /**
     * Called when trying to globally de/activate email notification settings
     *
     * @param isSelected flag to determine the 'new' state of the checkbox
     */
    public void setEmailCheckBox(boolean isSelected) {
        // Unavailable channels stay null, so a bulk change never enables them. This needs setData
        // to have run first, because mData is dereferenced here.
        if(mData.email != null) {
            mData.email = isSelected;
            mEmailCheckBox.setChecked(isSelected);
        }
        // Only the email checkbox is updated, so the other channels keep their current state.
    }

    /**
     * Called when trying to globally de/activate system notification settings
     *
     * @param isSelected flag to determine the 'new' state of the checkbox
     */
    public void setSystemCheckBox(boolean isSelected) {
        if(mData.system != null) {
            mData.system = isSelected;
            mSystemCheckBox.setChecked(isSelected);
        }
    }

    /**
     * Called when trying to globally de/activate push notification settings
     *
     * @param isSelected flag to determine the 'new' state of the checkbox
     */
    public void setPushCheckBox(boolean isSelected) {
        if(mData.push != null) {
            mData.push = isSelected;
            mPushCheckBox.setChecked(isSelected);
        }
    }

    /**
     * Sets the backend name of the notification setting we are handling right now.
     *
     * @param key of the setting
     */
    public void setKey(String key) {
        mKey = key;
    }
}
