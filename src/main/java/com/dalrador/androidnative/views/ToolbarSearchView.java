/*
 * Wraps a search EditText with a clear icon and reports text changes to an OnSearchChangedListener
 * after a short delay. Every change updates the clear icon at once and posts a check 150 ms later.
 * The listener hears a value only if it still matches the input when that check runs, so
 * keystrokes closer together than 150 ms produce a callback for the last text alone. The clear
 * icon empties the input, which goes through the same watcher path. setOnEditTextClickListener
 * turns the field into a tap target instead of a text input.
 */
package com.dalrador.androidnative.views;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dalrador.androidnative.R;
import com.dalrador.androidnative.interfaces.OnSearchChangedListener;
import com.dalrador.androidnative.util.SimpleTextWatcher;

public class ToolbarSearchView extends FrameLayout {
    private EditText mSearchTextInput;
    private ImageView mClearTextIcon;
    /**
     * Null until set; each delayed check skips the callback while it is null.
     */
    private OnSearchChangedListener mListener;
    private View.OnClickListener mEditTextClickListener;

    public ToolbarSearchView(@NonNull Context context)
    {
        super(context);
        initView();
    }

    public ToolbarSearchView(@NonNull Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);
        initView();
    }

    public ToolbarSearchView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        initView();
    }


    private void initView()
    {
        inflate(getContext(), R.layout.toolbar_search_view, this);
        mSearchTextInput = findViewById(R.id.search_view_edit_text);

        mSearchTextInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(final CharSequence charSequence, int i, int i1, int i2)
            {
                // Runs on every change, so the icon appears as soon as there is text and
                // disappears once the input is empty.
                updateVisibilityOfRemoveIcon(charSequence.toString());

                // Only notify if the text is unchanged after the delay
                final String tempString = charSequence.toString();
                // A new Handler per change, bound to the looper of the thread running the watcher;
                // earlier posted checks are not removed, and each one decides for itself by
                // comparing the text.
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run()
                    {
                        // Example: typing "ca" and then "cat" within 150 ms posts two checks; when
                        // the first runs the input reads "cat", not "ca", so only the second
                        // notifies, with "cat".
                        if (mListener != null && tempString.equals(mSearchTextInput.getText().toString()))
                            mListener.onSearchChanged(tempString);
                    }
                }, 150);

            }
        });
        mClearTextIcon = findViewById(R.id.search_view_clear_text);
        mClearTextIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // Setting empty text fires the watcher, which hides this icon and schedules a
                // notification with "".
                mSearchTextInput.setText("");
            }
        });
    }

    public EditText getEditText()
    {
        return mSearchTextInput;
    }

    private void updateVisibilityOfRemoveIcon(String inputString)
    {
        // Example: "" hides the icon, and any text of length 1 or more shows it.
        if (inputString.length() == 0) {
            mClearTextIcon.setVisibility(GONE);
        }
        else {
            mClearTextIcon.setVisibility(VISIBLE);
        }

    }

    /**
     * Sets text in input
     *
     * @param data text to set in search input text
     */
    public void setData(@Nullable String data)
    {
        // Null or empty data leaves the current text as it is, so this method cannot clear the
        // input.
        if (data != null && !data.isEmpty()) {
            mSearchTextInput.setText(data);
            // Places the cursor at the end of the inserted text.
            mSearchTextInput.setSelection(mSearchTextInput.getText().length(),
                    mSearchTextInput.getText().length());
        }
    }

    public void setHint(@Nullable String hint)
    {
        // Null or empty hints keep whatever hint the input already has.
        if (hint != null && !hint.isEmpty()) {
            mSearchTextInput.setHint(hint);
        }
    }

    public void setOnSearchChangedListener(OnSearchChangedListener listener)
    {
        mListener = listener;
    }

    // The edit text no longer takes focus on touch, so taps go to the click listener

    public void setOnEditTextClickListener(OnClickListener onEditTextClickListener)
    {
        mSearchTextInput.setFocusableInTouchMode(false);
        this.mEditTextClickListener = onEditTextClickListener;
        mSearchTextInput.setOnClickListener(mEditTextClickListener);
    }


    /**
     * Only hides the icon for now; the next text change runs updateVisibilityOfRemoveIcon and can
     * show it again.
     */
    public void disableClearTextIcon()
    {
        mClearTextIcon.setVisibility(GONE);
    }
}
