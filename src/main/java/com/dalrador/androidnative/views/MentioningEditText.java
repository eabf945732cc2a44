/*
 * Wraps an EditText that supports @mentions and keeps the mention tokens in step with edits. On
 * each text change, handleTextChangedEvent compares the new text with the previous snapshot and
 * removes or shifts tokens. The mention spans are then recolored, and searchTextForNewMention
 * looks back from the cursor for an '@' query to send to the helper. mPreviousText and
 * mPreviousMentionCount carry state from one change to the next.
 */
package com.dalrador.androidnative.views;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.text.Editable;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.dalrador.androidnative.R;
import com.dalrador.androidnative.classes.MentionToken;
import com.dalrador.androidnative.classes.MentionsHelper;
import com.dalrador.androidnative.models.Group;
import com.dalrador.androidnative.util.SimpleTextWatcher;

public class MentioningEditText extends FrameLayout {
    private EditText mEditText;
    private String mPreviousText;
    private MentionsHelper mMentionsHelper;
    /**
     * The helper's mention count at the end of the previous change. It is used when the cursor
     * ends up at position 0.
     */
    private int mPreviousMentionCount = 0;
    /**
     * A one-shot cursor position set for tests. While it is -1, the real EditText selection is
     * used.
     */
    private int mCurrentSelectionEnd = -1;

    public MentioningEditText(@NonNull Context context) {
        super(context);

        initView(context);
    }

    public MentioningEditText(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        // initAttrs currently only calls initView, so all constructors end up with the same setup.
        initAttrs(context, attrs);
    }

    public MentioningEditText(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initAttrs(context, attrs);
    }

    private void initAttrs(@NonNull Context context, @Nullable AttributeSet attrs) {
        initView(context);
    }

    private void initView(@NonNull Context context) {
        inflate(context, R.layout.mentioning_edit_text_view, this);

        mEditText = (EditText) findViewById(R.id.mentioning_edit_text);

        mMentionsHelper = new MentionsHelper(context);
        mMentionsHelper.setAnchorView(mEditText);
        mMentionsHelper.setEditText(mEditText);

        mEditText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // The snapshot is refreshed here only when one already exists. Before the first
                // change it stays null, so the first change only records the text and does not
                // adjust tokens.
                if (mPreviousText != null && !mPreviousText.equals(mEditText.getText().toString())) {
                    mPreviousText = mEditText.getText().toString();
                }
            }

            @Override
            public void afterTextChanged(Editable text) {
                // Remembers the text this callback is handling. A nested change that runs while it
                // is handled overwrites this value, and the stale search further down then returns
                // early.
                mCurrentText = text.toString();

                // The index of the character just before the cursor. Typing at the end of "hi"
                // leaves the cursor at 3, which gives 2. A cursor at 0 gives -1.
                int selectionPosition = (getSelectionEnd() - 1);
                handleTextChangedEvent(text.toString(), selectionPosition);

                // Spans are recolored only after the token positions have been updated for this
                // edit.
                mMentionsHelper.updateMentionBackgroundColorSpans(getContext(), text);

                searchTextForNewMention(text.toString(), selectionPosition);
            }
        });
    }

    /**
     * A single-character deletion removes the token at the deleted position. When the deleted
     * character was an '@', it checks the mention that started there. Example: backspacing the '@'
     * in "ab@cd" leaves selectionEnd at 1, and the previous text has '@' at 2. For a longer
     * deletion, say from length 10 to 7, removedLength is 3. It grows to 4 if the previous text
     * has an '@' just after the removed span. Tokens in that range are then dropped.
     */
    private void handleTextChangedEvent(String currentText, int selectionEnd) {
        if (mPreviousText != null) {
            int lengthDifference = (currentText.length() - mPreviousText.length());

            if (selectionEnd > -1) {
                if (currentText.length() < mPreviousText.length()) {
                    if (lengthDifference == -1) {
                        if (mPreviousText.charAt(selectionEnd + 1) == '@') {
                            if (mMentionsHelper.getMentionSpanningPosition(selectionEnd + 1) != null) {
                                // We need to check if 1 position over is the start of a mention, then remove the width
                                mMentionsHelper.removeMentionToken(selectionEnd + 1);
                                mMentionsHelper.shiftMentionTokens(selectionEnd, 1);
                            }
                        }
                        else {
                            if (mMentionsHelper.getMentionSpanningPosition(selectionEnd) != null) {
                                mMentionsHelper.removeMentionToken(selectionEnd);
                                mMentionsHelper.shiftMentionTokens(selectionEnd, 1);
                            }
                        }

                        mMentionsHelper.shiftMentionTokens(selectionEnd, lengthDifference);
                    }
                    else {
                        int removedLength = lengthDifference * -1;
                        if (mPreviousText.charAt(selectionEnd + removedLength) == '@') {
                            removedLength += 1;
                        }

                        mMentionsHelper.removeAllMentionTokensFromArray(selectionEnd, removedLength);
                        mMentionsHelper.shiftMentionTokens(selectionEnd, lengthDifference);
                    }
                }
                else {
                    // Insertion, or replacement of the same length: the position checked is just
                    // before the edit. Pasting "ab" at the end of "hello" gives a selectionEnd of
                    // 6 and a difference of 2, so position 4 is checked. A mention covering that
                    // position is dropped, and later tokens shift by the length difference.
                    int mentionPositionToCheck = selectionEnd - lengthDifference;
                    MentionToken currentMentionToken = mMentionsHelper.getMentionSpanningPosition(mentionPositionToCheck);
                    if (currentMentionToken != null) {
                        mMentionsHelper.removeMentionTokenFromArray(currentMentionToken);
                    }

                    mMentionsHelper.shiftMentionTokens(mentionPositionToCheck, lengthDifference);
                }
            } else if (mPreviousMentionCount == mMentionsHelper.getMentionCount()) {
                mMentionsHelper.removeAllMentionTokensFromArray(selectionEnd, (lengthDifference * (-1)));
                mMentionsHelper.shiftMentionTokens(selectionEnd, lengthDifference);
            }
        }

        // These become the baseline for the next edit.
        mPreviousText = currentText;
        mPreviousMentionCount = mMentionsHelper.getMentionCount();
    }

    private void searchTextForNewMention(String newText, int selectionEnd) {
        if (!mCurrentText.equals(newText)) {
            return;
        }

        // Walk back from the cursor looking for an '@' that starts a word; the text after it
        // is used as the search query. Stop if the cursor is inside an existing mention.
        boolean foundNewQuery = false;
        // The loop stops at i = 1, so an '@' at index 0 is still found. Example: for "hi @bo" with
        // the cursor at 6, i = 4 finds '@' at 3 after a space. That queries "bo" with a start of
        // 4. Text shorter than 2 characters only closes the popup.
        if (selectionEnd >= 0 && newText.length() >= 2) {
            for (int i = selectionEnd; i > 0; i--) {
                // Check to see if we are spanning a previous mention
                if (mMentionsHelper.getMentionSpanningPosition(i) != null) {
                    mMentionsHelper.closePopupWindow();
                    return;
                }

                // An '@' just before the cursor, with no query after it yet, resets the search and
                // keeps scanning.
                if (newText.charAt(i) == '@') {
                    mMentionsHelper.clearSearch();
                }
                else if (newText.charAt(i - 1) == '@') {
                    if (i == 1 || Character.isWhitespace(newText.charAt(i - 2))) {
                        mMentionsHelper.getMentions(getContext(), i, newText.substring(i, selectionEnd + 1));
                        // We found what we were looking for
                        foundNewQuery = true;
                        break;
                    }
                }
            }
            if (!foundNewQuery) {
                mMentionsHelper.clearSearch();
                mMentionsHelper.closePopupWindow();
            }
        }
        else {
            mMentionsHelper.closePopupWindow();
        }
    }

    private String mCurrentText;

    /**
     * The returned text comes from the mention helper, not straight from the EditText.
     */
    public String getText() {
        return mMentionsHelper.getText();
    }

    /**
     * After the helper loads the text, the cursor is placed at its end.
     */
    public void setText(String text) {
        mMentionsHelper.setExistingMentionsFromText(text);
        mEditText.setSelection(mEditText.getText().length(), mEditText.getText().length());
    }

    public void setGroup(@NonNull Group group) {
        mMentionsHelper.setGroupId(group.id);
    }

    public void setGroupId(int groupId) {
        mMentionsHelper.setGroupId(groupId);
    }

    public EditText getEditText() {
        return mEditText;
    }

    public int getMentionCount() {
        return mMentionsHelper.getMentionCount();
    }

    public MentionsHelper getMentionsHelper() {
        return mMentionsHelper;
    }

    /**
     * A position set with setSelectionEnd is returned once and then cleared. Later calls read the
     * real selection.
     */
    private int getSelectionEnd() {
        if (mCurrentSelectionEnd != -1) {
            int temp = mCurrentSelectionEnd;
            mCurrentSelectionEnd = -1;
            return temp;
        }
        return mEditText.getSelectionEnd();
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    public void setSelectionEnd(int selectionEnd) {
        mCurrentSelectionEnd = selectionEnd;
    }
}
