/*
 * Shows a password entry field, a TextInputEditText inside a TextInputLayout inflated from one
 * layout, exposed through FormField. The typed text is the value, the layout's floating hint is
 * the header, and the layout's error line carries the error. The header and error getters turn a
 * null hint or error into an empty string.
 */
package com.dalrador.androidnative.views.formfields;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.dalrador.androidnative.R;
import com.dalrador.androidnative.interfaces.FormField;

public class PasswordFormFieldView extends FrameLayout implements FormField {

    private TextInputLayout mTextInputLayout;
    private TextInputEditText mTextInputEditText;

    private Context mContext;

    public PasswordFormFieldView(@NonNull Context context) {
        super(context);
        mContext = context;
        initView();
    }

    public PasswordFormFieldView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        // The layout is inflated before initAttrs, so setHeader can write into mTextInputLayout
        // directly.
        initView();
        initAttrs(attrs);
    }

    public PasswordFormFieldView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initView();
        initAttrs(attrs);
    }

    private void initView() {
        inflate(mContext, R.layout.password_form_field_view, this);

        mTextInputLayout = findViewById(R.id.text_input_layout);
        mTextInputEditText = findViewById(R.id.text_input_edit_text);
    }

    private void initAttrs(@Nullable AttributeSet attrs) {
        if (attrs == null) {
            return;
        }

        TypedArray typedArray = mContext.obtainStyledAttributes(attrs, R.styleable.FormFieldView);
        if (typedArray != null) {
            try {
                // Index 0 is the first FormFieldView attribute, and a missing attribute yields
                // null, which clears the hint. recycle sits in finally so the array is released
                // even if setHeader throws.
                setHeader(typedArray.getString(0));
            } finally {
                typedArray.recycle();
            }
        }
    }

    private String getEditTextText() {
        // toString turns the field's Editable into a plain String for FormField callers.
        return mTextInputEditText.getText().toString();
    }

    @Override
    public String getValue() {
        return getEditTextText();
    }

    @Override
    public void setValue(String value) {
        mTextInputEditText.setText(value);
    }

    @Override
    public String getHeader() {
        if (mTextInputLayout.getHint() == null) {
            return "";
        } else {
            return mTextInputLayout.getHint().toString();
        }
    }

    @Override
    public void setHeader(String text) {
        mTextInputLayout.setHint(text);
    }

    @Override
    public String getError() {
        if (mTextInputLayout.getError() == null) {
            return "";
        } else {
            return mTextInputLayout.getError().toString();
        }
    }

    @Override
    public void setError(String error) {
        // Passing null to TextInputLayout.setError clears the error message.
        mTextInputLayout.setError(error);
    }
}
