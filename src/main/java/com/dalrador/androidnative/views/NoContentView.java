package com.dalrador.androidnative.views;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dalrador.androidnative.R;
import com.dalrador.androidnative.interfaces.NoContentActionButtonListener;
import com.dalrador.androidnative.models.NoContentModel;

/**
 * View used when no other content exists.
 */
public class NoContentView extends FrameLayout {

    private TextView mTitleText;
    private TextView mMessageText;
    private AppCompatButton mButton;

    private NoContentActionButtonListener mListener;

    public NoContentView(@NonNull Context context) {
        super(context);
        initView();
    }

    public NoContentView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public NoContentView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.no_content_view, this);

        mTitleText = findViewById(R.id.no_content_header_text);
        mMessageText = findViewById(R.id.no_content_message_text);
        mButton = findViewById(R.id.no_content_action_button);

        mButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onButtonClicked();
                }
            }
        });
    }

    /**
     * Populate the view with data.
     *
     * @param title
     *         Header text. If it is `null` or `empty`, the view will be hidden.
     * @param message
     *         Message text. If it is `null` or `empty`, the view will be hidden.
     * @param buttonText
     *         Button action text. If it is `null` or `empty`, the button text is left unchanged.
     */
    public void setData(@Nullable String title, @Nullable String message, @Nullable String buttonText) {
        if (title == null || title.isEmpty()) {
            mTitleText.setVisibility(View.GONE);
        } else {
            mTitleText.setText(title);
            mTitleText.setVisibility(VISIBLE);
        }

        if (message == null || message.isEmpty()) {
            mMessageText.setVisibility(View.GONE);
        } else {
            mMessageText.setText(message);
            mMessageText.setVisibility(VISIBLE);
        }

        // Unlike setButtonText, an empty value here leaves both the button text and its visibility
        // as they were.
        if (buttonText != null && !buttonText.isEmpty()) {
            mButton.setText(buttonText);
        }
    }

    /**
     * Populate the view with data.
     *
     * @param model
     *         Data model.
     */
    public void setData(NoContentModel model) {
        // The model must not be null; its fields are passed on with the same empty-value rules.
        setData(model.title, model.message, model.buttonText);
    }

    /**
     * Sets the text of the header.
     *
     * @param title
     *         the text to be set. If it is `null` or `empty`, the view will be hidden.
     */
    public void setTitle(@Nullable String title) {
        if (title == null || title.isEmpty()) {
            mTitleText.setVisibility(View.GONE);
        } else {
            mTitleText.setText(title);
            mTitleText.setVisibility(VISIBLE);
        }
    }

    /**
     * Sets the text of the message.
     *
     * @param message
     *         the text to be set. If it is `null` or `empty`, the view will be hidden.
     */
    public void setMessage(@Nullable String message) {
        if (message == null || message.isEmpty()) {
            mMessageText.setVisibility(View.GONE);
        } else {
            mMessageText.setText(message);
            mMessageText.setVisibility(VISIBLE);
        }
    }

    /**
     * Sets the text of the button.
     *
     * @param buttonText
     *         the text to be set. If it is `null` or `empty`, the view will be hidden.
     */
    public void setButtonText(@Nullable String buttonText) {
        // A null or empty value hides the button, and a non-empty value shows it again.
        if (buttonText == null || buttonText.isEmpty()) {
            mButton.setVisibility(View.GONE);
        } else {
            mButton.setText(buttonText);
            mButton.setVisibility(VISIBLE);
        }
    }

    /**
     * Sets the interface used for listening for button clicks.
     *
     * @param listener
     *         interface to be called when the button is clicked.
     */
    public void setListener(NoContentActionButtonListener listener) {
        this.mListener = listener;
    }

    /**
     * Will set the visibility of the action button to {@code VISIBLE}
     */
    public void showActionButton() {
        mButton.setVisibility(VISIBLE);
    }

    /**
     * Will set the visibility of the action button to {@code GONE}
     */
    public void hideActionButton() {
        mButton.setVisibility(GONE);
    }
}
