/*
 * Shows a form field made of a header label, a checkbox and an error label, inflated from one
 * layout and exposed through FormField as strings. The checkbox state maps to "on" for checked and
 * an empty string for unchecked in both getValue and setValue, so a value read from one field can
 * be written back into another. The header can come from the FormFieldView XML attribute, and the
 * error label shows only while error text is set.
 */
package com.dalrador.androidnative.views.formfields;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrador.androidnative.R;
import com.dalrador.androidnative.interfaces.FormField;

import java.util.Objects;

public class CheckboxFormFieldView extends LinearLayout implements FormField {

    private Context mContext;
    private TextView mHeader;
    private CheckBox mCheckbox;
    private TextView mError;

    public CheckboxFormFieldView(@NonNull Context context) {
        super(context);
        mContext = context;
        initView();
    }

    public CheckboxFormFieldView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        // initView must run before initAttrs, because initAttrs writes the header straight into
        // mHeader, which stays null until the layout is inflated.
        initView();
        initAttrs(attrs);
    }

    public CheckboxFormFieldView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initView();
        initAttrs(attrs);
    }

    private void initView() {
        inflate(mContext, R.layout.checkbox_form_field, this);
        mHeader = findViewById(R.id.checkbox_form_field_header);
        mCheckbox = findViewById(R.id.checkbox_form_field_checkbox);
        mError = findViewById(R.id.checkbox_form_field_error);
    }

    private void initAttrs(@Nullable AttributeSet attrs) {
        if (attrs == null) {
            return;
        }

        TypedArray typedArray = mContext.obtainStyledAttributes(attrs, R.styleable.FormFieldView);
        if (typedArray != null) {
            try {
                // Index 0 is the first attribute of the FormFieldView styleable, and getString
                // gives null when it is absent, which clears the header. recycle sits in finally
                // so the array is released even if setHeader throws.
                setHeader(typedArray.getString(0));
            } finally {
                typedArray.recycle();
            }
        }
    }

    @Override
    public String getHeader() {
        return mHeader.getText().toString();
    }

    @Override
    public void setHeader(String header) {
        mHeader.setText(header);
    }

    @Override
    public String getError() {
        return mError.getText().toString();
    }

    @Override
    public void setError(String error) {
        // Null or empty hides the label rather than showing a blank line, and GONE also frees its
        // layout space.
        if (error == null || error.isEmpty()) {
            mError.setVisibility(GONE);
            return;
        }
        mError.setText(error);
        mError.setVisibility(VISIBLE);
    }

    @Override
    public String getValue() {
        return mCheckbox.isChecked() ? "on" : "";
    }

    @Override
    public void setValue(String value) {
        // value must not be null, since toLowerCase is called on it. Matching ignores case, so
        // "ON" checks the box, and any string other than on or empty leaves the box as it was.
        if (Objects.equals(value.toLowerCase(), "on")) {
            mCheckbox.setChecked(true);
        } else if (Objects.equals(value.toLowerCase(), "")) {
            mCheckbox.setChecked(false);
        }
    }
}
