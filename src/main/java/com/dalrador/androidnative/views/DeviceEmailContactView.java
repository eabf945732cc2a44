/*
 * Shows one device e-mail contact in a row and keeps its check box matching the selected flag,
 * which lives on the contact object, not in the view. setData binds the contact; the row's click
 * listener then toggles that same object. Taps before any contact is bound do nothing.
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
import com.dalrador.androidnative.models.DeviceEmailContact;

/**
 * Row for one e-mail contact from the device, with a check box; a tap toggles the contact's own
 * selection, so the list that holds the contacts always knows which ones are picked.
 */
public class DeviceEmailContactView extends FrameLayout {

    private AppCompatCheckBox mCheckBox;
    private TextView mDisplayNameText;
    private TextView mEmailText;

    /**
     * Stays null until setData gets a contact. The click listener checks it, so taps on an unbound
     * row are ignored.
     */
    @Nullable
    private DeviceEmailContact mContact;

    public DeviceEmailContactView(@NonNull Context context) {
        super(context);
        initView();
    }

    public DeviceEmailContactView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public DeviceEmailContactView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.device_email_contact_view, this);

        setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.list_view_white_row_background_selector, null));

        mCheckBox = (AppCompatCheckBox) findViewById(R.id.device_email_contact_view_checkbox);
        mDisplayNameText = (TextView) findViewById(R.id.device_email_contact_view_display_name_text);
        mEmailText = (TextView) findViewById(R.id.device_email_contact_view_email_text);

        // The whole row is the touch target. After toggling, the box is set from the contact's
        // state rather than flipped, so it always matches the model.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mContact != null) {
                    mContact.toggleSelected();
                    mCheckBox.setChecked(mContact.isSelected());
                }
            }
        });
    }

    /**
     * A contact with no display name shows its e-mail address alone.
     */
    public void setData(@Nullable DeviceEmailContact contact) {
        // A null contact still clears the field, so later taps do nothing. The texts and box keep
        // the previous contact's values.
        mContact = contact;

        if (contact != null) {
            // A null or empty name hides the line instead of showing a blank one.
            if (contact.getDisplayName() != null && !contact.getDisplayName().isEmpty()) {
                mDisplayNameText.setText(contact.getDisplayName());
                mDisplayNameText.setVisibility(VISIBLE);
            } else {
                mDisplayNameText.setVisibility(GONE);
            }

            mEmailText.setText(contact.getEmail());
            // Recycled rows need this, or they would keep the previous contact's check state.
            mCheckBox.setChecked(contact.isSelected());
        }
    }
}
