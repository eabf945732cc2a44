/*
 * Shows a list of group members in a popup just below or just above the text cursor of an
 * EditText. renderMentions rebuilds the rows and then positions and shows the popup. A tap on a
 * row reports the chosen member to the listener and fades the popup out. A global layout listener
 * tracks the visible window bottom, which shrinks while the keyboard is up. The placement maths in
 * showPopupAtLocation reads that value. The anchor view and the EditText must both be set before
 * the first render.
 */
package com.dalrador.androidnative.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Layout;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.dalrador.androidnative.Dalrador;
import com.dalrador.androidnative.R;
import com.dalrador.androidnative.interfaces.MemberSearchSelectedListener;
import com.dalrador.androidnative.interfaces.MentionSelectListener;
import com.dalrador.androidnative.models.Membership;
import com.dalrador.androidnative.models.responses.DirectoryResponse;

public class MemberSearchPopupWindow extends FrameLayout {
    private View mRootView;
    private EditText mEditText;
    private PopupWindow mPopupWindow;
    private View mAnchorView;
    private MentionsPopupContentView mPopupContentView;
    private Window mRootWindow;
    /**
     * The bottom edge of the visible window frame, updated on each layout pass. It is read as the
     * usable height when choosing where the popup goes.
     */
    private int mCurrentWindowHeight;
    private LinearLayout mContentView;
    private MemberSearchSelectedListener mListener;
    /**
     * Lets a pending fade-out animation know whether the popup was reopened before the animation
     * ended.
     */
    private boolean mPopupWindowOpened = false;

    public MemberSearchPopupWindow(@NonNull Context context) {
        super(context);
        initView();
    }

    public MemberSearchPopupWindow(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public MemberSearchPopupWindow(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Builds a measure spec from a LayoutParams width or height. The size bits come straight from
     * the raw value, and the mode comes from getDropDownMeasureSpecMode.
     */
    private static int makeDropDownMeasureSpec(int measureSpec) {
        return MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(measureSpec), getDropDownMeasureSpecMode(measureSpec));
    }

    /**
     * WRAP_CONTENT maps to UNSPECIFIED so the content reports its natural height. MATCH_PARENT,
     * and any other value, maps to EXACTLY.
     */
    private static int getDropDownMeasureSpecMode(int measureSpec) {
        switch (measureSpec) {
            case ViewGroup.LayoutParams.MATCH_PARENT:
                return MeasureSpec.EXACTLY;
            case ViewGroup.LayoutParams.WRAP_CONTENT:
                return MeasureSpec.UNSPECIFIED;
            default:
                return MeasureSpec.EXACTLY;
        }
    }

    /**
     * The context must be an Activity, because both the window and the layout inflater are taken
     * from it by casting.
     */
    private void initView() {
        mRootWindow = ((Activity) getContext()).getWindow();
        mRootView = mRootWindow.getDecorView().findViewById(android.R.id.content);
        // The listener reads mPopupContentView, which is assigned a few lines below. That is fine
        // because global layout callbacks arrive on later layout passes, not during registration.
        // The list is capped at 400 pixels less than the visible bottom.
        mRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                mRootWindow.getDecorView().getWindowVisibleDisplayFrame(r);

                mCurrentWindowHeight = r.bottom;
                mPopupContentView.setMaxHeight(mCurrentWindowHeight - 400);
            }
        });

        View contentView = ((Activity) getContext()).getLayoutInflater().inflate(R.layout.popup_layout_mentions, null);
        mPopupContentView = (MentionsPopupContentView)contentView.findViewById(R.id.popup_mentions_view);

        mPopupWindow = new PopupWindow(getContext());
        mPopupWindow.setContentView(contentView);
        mPopupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Touches outside the popup dismiss it. The transparent background keeps the popup's own
        // look, and the input method mode lets the popup and the keyboard be shown together.
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mPopupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Only available from API 23. It keeps the popup from being drawn over its anchor.
            mPopupWindow.setOverlapAnchor(false);
        }

        mContentView = (LinearLayout) contentView.findViewById(R.id.popup_mentions_content_view);
    }

    public void setAnchorView(View anchorView) {
        mAnchorView = anchorView;
    }

    /**
     * The current user's own membership is left out of the list. The popup is shown even when the
     * response has no members. A row tap closes the popup only when a listener is set.
     */
    public void renderMentions(DirectoryResponse response) {
        mContentView.removeAllViews();

        int userMembershipId = Dalrador.getMembershipId();
        if (response.data != null && response.data.length > 0) {
            for (final Membership membership : response.data) {
                if (membership.id != userMembershipId) {
                    MentionSelectView mentionView = new MentionSelectView(getContext());
                    mentionView.setData(membership);
                    mentionView.setListener(new MentionSelectListener() {
                        @Override
                        public void onViewSelected() {
                            if (mListener != null) {
                                mListener.onMemberSelected(membership);
                                closePopupWindow();
                            }
                        }
                    });
                    mContentView.addView(mentionView);
                }
            }
        }

        showPopupAtLocation();
    }

    private void showPopupAtLocation() {
        EditText editText = ((EditText) mAnchorView);
        int selectionStart = editText.getSelectionStart();
        Layout layout = editText.getLayout();

        int line = layout.getLineForOffset(selectionStart);
        int baseline = layout.getLineBaseline(line);
        int lineHeight = baseline / (line + 1);

        int[] location = new int[2];
        mEditText.getLocationInWindow(location);

        int diff = 0;

        int popupCursorPixelOffset = location[1] + baseline;
        int popupPixelOffsetInWindow = popupCursorPixelOffset + lineHeight / 4;

        int windowHeight = mCurrentWindowHeight;

        // The room left below the cursor line, after leaving 1.25 line heights of clearance.
        int popupYOffsetWithCursorBelow = windowHeight - popupCursorPixelOffset - (int)(lineHeight * 1.25);

        // Not enough room below the cursor, so the popup is placed above it
        if (popupYOffsetWithCursorBelow < windowHeight / 3) {
            // Going above: with the numbers from the example and a window height of 600, the room
            // below is 188, which is under 200. The list is then capped at 350 - 200 = 150. The
            // content is measured first so that y = 350 - 37 - measuredHeight puts its bottom just
            // above the cursor line.
            diff = Gravity.NO_GRAVITY;
            mPopupContentView.setMaxHeight(popupCursorPixelOffset - lineHeight * 4);

            View mTempView = mPopupWindow.getContentView();
            mTempView.measure(makeDropDownMeasureSpec(mPopupWindow.getWidth()),
                    makeDropDownMeasureSpec(mPopupWindow.getHeight()));
            popupPixelOffsetInWindow = popupCursorPixelOffset - (int)(lineHeight * 0.75) - mTempView.getMeasuredHeight();
        }
        else {
            // Going below: the list may use all the room measured beneath the cursor line.
            diff = Gravity.TOP | Gravity.START;
            mPopupContentView.setMaxHeight(popupYOffsetWithCursorBelow);
        }

        mPopupWindowOpened = true;
        // The popup's left edge is placed at the cursor's horizontal position inside the EditText.
        int x = (int)(location[0] + layout.getPrimaryHorizontal(selectionStart));
        mPopupWindow.showAtLocation(mAnchorView, diff, x, popupPixelOffsetInWindow);
        // Applies the same position again to a popup that is already showing, because
        // showAtLocation does not move an open popup.
        mPopupWindow.update(x, popupPixelOffsetInWindow,
                mPopupWindow.getWidth(), mPopupWindow.getHeight());
        // Gives focus back to the EditText so that typing continues after the popup appears.
        mEditText.requestFocus();
    }

    public void setEditText(EditText editText) {
        mEditText = editText;
    }

    /**
     * Fades out over 150 ms before dismissing. If renderMentions reopens the popup during the
     * fade, the flag is true again and the popup stays up. Alpha is reset to 1 in both cases, so
     * the next showing is visible.
     */
    public void closePopupWindow() {
        mPopupWindowOpened = false;
        mPopupWindow.getContentView().animate().alpha(0).setDuration(150).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (!mPopupWindowOpened) {
                    mPopupWindow.dismiss();
                }
                mPopupWindow.getContentView().setAlpha(1);
            }
        });
    }

    public void setMemberSelectedListener(MemberSearchSelectedListener listener) {
        mListener = listener;
    }
}
