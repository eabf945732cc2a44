/*
 * Wraps one EditText used to enter a folder name. It exposes the trimmed text, the hint, a setter
 * that puts the cursor at the end, and a way to attach change watchers.
 */
package com.dalrador.androidnative.views;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.dalrador.androidnative.R;
import com.dalrador.androidnative.util.SimpleTextWatcher;

public class DriveFolderCreateInputText extends FrameLayout {

    private EditText mEditText;

    public DriveFolderCreateInputText(@NonNull Context context) {
        super(context);
        initView();
    }

    public DriveFolderCreateInputText(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public DriveFolderCreateInputText(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView(){
        inflate(getContext(), R.layout.drive_folder_create_input_text,this);

        mEditText = findViewById(R.id.drive_folder_create_edit_text);
    }

    public String getText(){
        // The result is trimmed, so "  ab  " gives "ab" of length 2, and callers' length checks
        // count only the trimmed text.
        return mEditText.getText().toString().trim();
    }

    public void setText(String text){
        mEditText.setText(text);
        // Places the cursor after the last character; text must be non-null because its length is
        // read.
        mEditText.setSelection(text.length(),text.length());
    }

    public void setTextChangedListener(SimpleTextWatcher listener){
        // Watchers are added, not replaced, so each call attaches one more.
        mEditText.addTextChangedListener(listener);
    }

    public void setHintText(String hintText) {
        mEditText.setHint(hintText);
    }
}
