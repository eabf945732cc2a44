package com.dalrador.androidnative.views;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrador.androidnative.R;
import com.dalrador.androidnative.interfaces.ChipViewRemovedListener;
import com.dalrador.androidnative.interfaces.MemberRemovedListener;
import com.dalrador.androidnative.models.Membership;
import com.dalrador.androidnative.util.DLog;

import java.util.ArrayList;

/**
 * Custom EditText which displays tokens as children by wrapping them.
 */
public class MessageThreadTokenEditText extends FrameLayout {

    //region Views
    private EditText mEditText;
    private TextView mHeaderTextView;
    private LinearLayout mChildContainer;
    private HorizontalScrollView mScrollView;
    //endregion

    //region Members
    private String mHintText;
    private MemberRemovedListener mMemberRemovedListener;
    //endregion

    public MessageThreadTokenEditText(@NonNull Context context) {
        super(context);
        initView();
    }

    public MessageThreadTokenEditText(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public MessageThreadTokenEditText(@NonNull Context context, @Nullable AttributeSet attrs,
                                      int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Initializes the view. {@link #mEditText} will get set here.
     */
    private void initView() {
        // The inflated layout is attached to this view, so the lookups below find its children;
        // each constructor calls this once.
        inflate(getContext(), R.layout.message_thread_token_edit_text_view, this);

        mHeaderTextView = findViewById(R.id.message_thread_token_edit_text_header_label);
        mEditText = findViewById(R.id.message_thread_token_edit_text_edit_text);
        mChildContainer = findViewById(R.id.message_thread_token_edit_text_child_container);
        mScrollView = findViewById(R.id.message_thread_token_edit_text_scrollview);

        // The listener takes a backspace that removes a token and the back key; other key events,
        // typing and deleting text among them, go on to the inner EditText.
        mEditText.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_DEL) {
                        // Backspace removes the last token only when the typed text is empty and
                        // at least one token exists; otherwise nothing is removed.
                        if (!(mEditText.getText().length() != 0
                                || mChildContainer.getChildCount() == 0)) {
                            removeToken(mChildContainer.getChildAt(
                                    mChildContainer.getChildCount() - 1));
                            return true;
                        }
                    } else if (keyCode == KeyEvent.KEYCODE_BACK) {
                        ((Activity) getContext()).finish();
                    }
                }

                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });
    }

    /**
     * Sets the text to be displayed when the {@link #mEditText} field is empty and unfocused.
     *
     * @param hint
     *         the hint to display.
     */
    public void setHint(String hint) {
        this.mHintText = hint;
        updateHintText();
    }

    /**
     * Sets the text to be displayed above the field
     *
     * @param headerText
     *         the text to display
     */
    public void setHeaderText(String headerText) {
        mHeaderTextView.setText(headerText);
    }

    /**
     * Controls the visibility of the header TextView above the field
     *
     * @param isVisible
     *         true or false
     */
    public void setHeaderVisibility(boolean isVisible) {
        if (isVisible) {
            mHeaderTextView.setVisibility(View.VISIBLE);
        } else {
            mHeaderTextView.setVisibility(View.GONE);
        }
    }

    /**
     * Get the inner EditText
     *
     * @return EditText
     */
    public EditText getEditText() {
        return mEditText;
    }

    /**
     * Add a token.
     *
     * @param membership
     *         Membership data to display.
     */
    public void addToken(Membership membership) {
        ChipView child = new ChipView(getContext());
        child.setData(membership);
        // The parent check keeps a chip that was already detached from being removed and reported
        // a second time.
        child.setListener(new ChipViewRemovedListener() {
            @Override
            public void onViewRemoved(ChipView child) {
                if (child.getParent() != null) {
                    removeToken(child);
                }
            }
        });

        mChildContainer.addView(child);
        updateHintText();

        // Scrolling waits 100 ms so the new chip has been laid out before scrolling to the far
        // right end.
        mScrollView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mScrollView.fullScroll(FOCUS_RIGHT);
            }
        }, 100);
    }

    /**
     * Set a {@link MemberRemovedListener} to be notified when a member token has been removed from the field.
     *
     * @param memberRemovedListener
     *         the listener to be notified.
     */
    public void setMemberRemovedListener(MemberRemovedListener memberRemovedListener) {
        this.mMemberRemovedListener = memberRemovedListener;
    }

    /**
     * Set the hint of the edittext. Should be called either from [MessageThreadTokenEditText.setHint],
     * or when a token is added/removed.
     */
    private void updateHintText() {
        // With no tokens the real hint shows; once tokens exist a blank hint is used instead, so
        // the hint text never overlaps the chips.
        if (mChildContainer.getChildCount() == 0) {
            mEditText.setHint(mHintText);
        } else {
            mEditText.setHint("         ");
        }
    }

    /**
     * Remove a ChipView.
     *
     * @param viewToRemove
     *         the ChipView to remove.
     */
    private void removeToken(View viewToRemove) {
        // Views other than ChipView are ignored, so a stray child is neither removed nor reported
        // to the listener.
        if (!(viewToRemove instanceof ChipView)) {
            return;
        }

        // The view is removed before the listener runs, so the listener sees the updated token
        // count.
        mChildContainer.removeView(viewToRemove);
        updateHintText();

        if (mMemberRemovedListener != null) {
            mMemberRemovedListener.onMemberRemoved(((ChipView) viewToRemove).getData());
        }
    }

    /**
     * Focus {@link #mEditText}, also shows the keyboard.
     */
    public void focusEditText() {
        mEditText.requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(mEditText, 0);
        }
    }

    /**
     * Get all the tokens added to the field.
     *
     * @return {@link ArrayList} of {@link ChipView} tokens found.
     */
    public ArrayList<ChipView> getTokens() {
        // Children that are not ChipView are logged and skipped, so the list may hold fewer items
        // than the container has children.
        ArrayList<ChipView> responseList = new ArrayList<>();

        int count = mChildContainer.getChildCount();
        for (int i = 0; i < count; ++i) {
            try {
                responseList.add((ChipView) mChildContainer.getChildAt(i));
            } catch (ClassCastException e) {
                DLog.e("Found a view in the container of the wrong type, skipping.");
            }
        }

        return responseList;
    }
}
