/*
 * Provides a tag entry field that turns typed words into removable chips shown inline before the
 * text box. The flexbox holds the chips followed by the EditText as its last child, and addToken
 * inserts each chip just before it so that order holds. A chip is made when the typed text ends in
 * a space or enter is pressed. Delete on an empty field removes the last chip, and back finishes
 * the hosting activity. getTokens reads the chips back from the flexbox.
 */
package com.dalrador.androidnative.views;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.dalrador.androidnative.R;
import com.dalrador.androidnative.interfaces.ChipViewRemovedListener;
import com.dalrador.androidnative.util.DLog;
import com.dalrador.androidnative.util.SimpleTextWatcher;
import com.google.android.flexbox.FlexboxLayout;

import java.util.ArrayList;

public class TagsTokenEditText extends FrameLayout {

    private EditText mEditText;
    private FlexboxLayout mFlexboxLayout;

    /**
     * Kept so updateHintText can reapply the hint after each token change.
     */
    private String mHintText;

    public TagsTokenEditText(@NonNull Context context) {
        super(context);
        initView();
    }

    public TagsTokenEditText(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public TagsTokenEditText(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.tags_token_edit_text_view, this);

        mEditText = (EditText) findViewById(R.id.tags_token_edit_text_edit_text);
        mEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        mFlexboxLayout = (FlexboxLayout) findViewById(R.id.tags_token_edit_text_flexbox);

        mEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Non-down events are consumed only for enter and back; others reach the default handling.
                if (event.getAction() != KeyEvent.ACTION_DOWN) {
                    return keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_BACK;
                }

                // Delete removes a chip only when the field is empty and at least one chip sits
                // before the EditText; with children chipA, chipB and the EditText the count is 3,
                // so index 1, chipB, is removed.
                if (keyCode == KeyEvent.KEYCODE_DEL) {
                    if (mEditText.getText().length() == 0 && mFlexboxLayout.getChildCount() > 1) {
                        //Always ignore last child since the last one is the edit text
                        removeToken(mFlexboxLayout.getChildAt(mFlexboxLayout.getChildCount() - 2));
                        // Returning false lets the EditText still process the delete, and the
                        // field has no text left to remove.
                        return false;
                    }
                } else if (keyCode == KeyEvent.KEYCODE_BACK) {
                    ((Activity)getContext()).finish();
                } else if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    // Whitespace-only input makes no chip and is left in the field.
                    if (mEditText.getText().toString().trim().length() > 0) {
                        addToken(cleanTagString(mEditText.getText().toString()));
                        mEditText.setText("");
                    }
                }
                // Enter and back are consumed, so the EditText's own handling of them does not
                // run; back has already finished the host, which requires the view's context to be
                // an Activity for the cast.
                return keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_BACK;
                }
        });

        // setText("") below calls this watcher again with empty text, which does not end in a
        // space, so it stops after one pass.
        mEditText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Typing "news " ends with a space and becomes the chip "news"; a lone " " trims
                // to nothing and is left as typed.
                if (s.toString().endsWith(" ")) {
                    if (s.toString().trim().length() > 0) {
                        addToken(cleanTagString(s.toString()));
                        mEditText.setText("");
                    }
                }
            }
        });
    }

    /**
     * Trims both ends and then drops every remaining space, so " big news " becomes "bignews".
     */
    private String cleanTagString(String tag) {
        String cleaned = tag.trim();
        cleaned = cleaned.replace(" ", "");
        return cleaned;
    }

    public void setHint(String hint) {
        mHintText = hint;
        updateHintText();
    }

    public EditText getEditText() {
        return mEditText;
    }

    public void addToken(String tagText) {
        ChipView chipView = new ChipView(getContext());
        chipView.setData(tagText);
        chipView.setDisplayAvatar(false);
        chipView.setListener(new ChipViewRemovedListener() {
            @Override
            public void onViewRemoved(ChipView view) {
                // Skips chips that are already detached from a parent.
                if (view.getParent() != null) {
                    removeToken(view);
                }
            }
        });
        // Inserting at childCount - 1 keeps the EditText last; with one chip present the count is
        // 2, so the new chip goes to index 1 and the EditText moves to 2.
        mFlexboxLayout.addView(chipView, mFlexboxLayout.getChildCount() - 1);
        updateHintText();
    }

    private void updateHintText() {
        mEditText.setHint(mHintText);
    }

    public void removeToken(View view) {
        // Anything other than a ChipView is only logged, so passing the EditText cannot remove it.
        if (!(view instanceof ChipView)) {
            DLog.w("View isn't an instance of ChipView");
        } else {
            ChipView chipView = (ChipView) view;
            mFlexboxLayout.removeView(chipView);
            updateHintText();
        }

    }

    /**
     * The EditText fails the cast and is skipped, so the list holds only the chips, in display
     * order.
     */
    public ArrayList<ChipView> getTokens() {
        ArrayList<ChipView> tokens = new ArrayList<>();
        int count = mFlexboxLayout.getChildCount();
        for (int index = 0; index < count; index++) {
            try {
                ChipView view = (ChipView) mFlexboxLayout.getChildAt(index);
                tokens.add(view);
            } catch (ClassCastException e) {
                DLog.e("Found a view in the container of the wrong type, skipping.");
            }
        }
        return tokens;
    }
}
