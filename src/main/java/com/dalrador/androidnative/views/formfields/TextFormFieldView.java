/*
 * Shows a text entry field, a TextInputEditText inside a TextInputLayout inflated from one layout
 * and exposed through FormField. The typed text is the value, the floating hint is the header, and
 * the layout's error line is the error. Null hints and errors are read back as empty strings.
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

public class TextFormFieldView extends FrameLayout implements FormField {

    private TextInputLayout mTextInputLayout;
    private TextInputEditText mTextInputEditText;

    /**
     * Holds the header read from XML until initView has created mTextInputLayout to receive it.
     */
    private String mHeaderText;

    public TextFormFieldView(@NonNull Context context) {
        super(context);
        initView();
    }

    public TextFormFieldView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // initAttrs reads the header first and then calls initView itself, so these constructors
        // must not call initView again, or the layout would be inflated twice.
        initAttrs(attrs);
    }

    public TextFormFieldView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttrs(attrs);
    }

    private void initView() {
        inflate(getContext(), R.layout.text_form_field_view, this);

        mTextInputLayout = findViewById(R.id.text_input_layout);
        mTextInputEditText = findViewById(R.id.text_input_edit_text);

        // Skipped when no header was given, so a null header never overwrites the hint.
        if (mHeaderText != null) {
            setHeader(mHeaderText);
        }
    }

    private void initAttrs(@Nullable AttributeSet attrs) {
        if (attrs != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.FormFieldView);
            if (typedArray != null) {
                try {
                    // getString returns null when the attribute is absent, and initView then skips
                    // that header.
                    mHeaderText = typedArray.getString(0);
                } finally {
                    typedArray.recycle();
                }
            }
        }
        initView();
    }

    private String getEditTextText() {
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
        // Passing null clears the error text shown by the TextInputLayout.
        mTextInputLayout.setError(error);
    }
}
