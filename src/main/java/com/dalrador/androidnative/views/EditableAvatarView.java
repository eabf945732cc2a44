/*
 * Shows a user avatar, loaded by Glide, inside a circular clip, along with an edit overlay that
 * callers can show or hide. After the superclass draws, onDraw clips the canvas to a circle sized
 * from the view width. The children are drawn after that clip is set.
 */
package com.dalrador.androidnative.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.bumptech.glide.Priority;
import com.dalrador.androidnative.R;
import com.dalrador.androidnative.request.GlideApp;
import com.makeramen.roundedimageview.RoundedImageView;

public class EditableAvatarView extends FrameLayout {

    private RoundedImageView mAvatar;
    private FrameLayout mEditTextContainer;

    public EditableAvatarView(@NonNull Context context) {
        super(context);
        initView();
    }

    public EditableAvatarView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public EditableAvatarView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.editable_avatar_view, this);
        mAvatar = findViewById(R.id.editable_avatar_image_view);
        mEditTextContainer = findViewById(R.id.editable_avatar_edit_text_container);

        // FrameLayout skips onDraw by default; clearing this flag makes onDraw run so the clip
        // gets applied.
        setWillNotDraw(false);
    }

    /**
     * Path that holds the clip circle, kept as a field and reused across draws.
     */
    private Path mPath = new Path();

    @Override protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Both centers use the width, so the circle assumes a square view; e.g. width 100 gives
        // center 50 and radius 50.
        int centerX = (int) ((double) getWidth() * 0.5f);
        int centerY = (int) ((double) getWidth() * 0.5f);
        int radius = (int) ((double) getWidth() * 0.5f);
        mPath.addCircle(centerX, centerY, radius, Path.Direction.CW);
        // Children are drawn after onDraw returns, so this clip shapes both the avatar and the
        // edit overlay.
        canvas.clipPath(mPath);
    }

    /**
     * default_avatar shows while the image loads and stays if the load fails.
     */
    public void setAvatar(String avatarUrl) {
        GlideApp.with(getContext())
                .load(avatarUrl)
                .priority(Priority.NORMAL)
                .placeholder(R.drawable.default_avatar)
                .error(R.drawable.default_avatar)
                .into(mAvatar);
    }

    /**
     * Shows the edit overlay; hideEditOption removes it from layout with GONE.
     */
    public void showEditOption() {
        mEditTextContainer.setVisibility(VISIBLE);
    }

    public void hideEditOption() {
        mEditTextContainer.setVisibility(GONE);
    }
}
