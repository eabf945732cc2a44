package com.dalrador.androidnative.coordinatorbehaviors;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * Bottom sheet behavior whose state is set only from code. The sheet ignores drags and nested
 * scrolls, so it opens and closes only through setState, as BaseFeedFragment does for the feed
 * filter sheet, and the fragment's own record of whether the sheet is expanded stays true.
 */
public class CustomBottomSheetBehavior<V extends View> extends BottomSheetBehavior<V> {

    /**
     * Empty constructor for instantiating in code.
     */
    public CustomBottomSheetBehavior() {
        super();
    }

    /**
     * Constructor for instantiating via XML layouts (app:layout_behavior).
     *
     * @param context See {@link BottomSheetBehavior#BottomSheetBehavior(Context, AttributeSet)}
     * @param attrs   See {@link BottomSheetBehavior#BottomSheetBehavior(Context, AttributeSet)}
     */
    public CustomBottomSheetBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The CustomBottomSheetBehavior of the given view, like {@link BottomSheetBehavior#from(View)}.
     *
     * @param view a direct child of a CoordinatorLayout whose layout_behavior is this class
     * @throws IllegalArgumentException when the view is not such a child
     */
    @SuppressWarnings("unchecked")
    @NonNull
    public static <V extends View> CustomBottomSheetBehavior<V> from(V view) {
        // These are the same checks as BottomSheetBehavior.from, but they require this subclass,
        // so a plain BottomSheetBehavior is rejected.
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (!(params instanceof CoordinatorLayout.LayoutParams)) {
            throw new IllegalArgumentException("The view is not a child of CoordinatorLayout");
        }

        CoordinatorLayout.Behavior behavior = ((CoordinatorLayout.LayoutParams) params).getBehavior();
        if (!(behavior instanceof CustomBottomSheetBehavior)) {
            throw new IllegalArgumentException("The view is not associated with CustomBottomSheetBehavior");
        }

        // The cast only fixes V; the class was checked above.
        return (CustomBottomSheetBehavior<V>) behavior;
    }

    @Override
    public boolean onInterceptTouchEvent(CoordinatorLayout parent, V child, MotionEvent event) {
        // Never intercepting lets touches go to the sheet's children, and the sheet itself never
        // starts a drag.
        return false;
    }

    @Override
    public boolean onTouchEvent(CoordinatorLayout parent, V child, MotionEvent event) {
        // Touches that reach the sheet are not handled, so it cannot be dragged.
        return false;
    }

    @Override
    public boolean onStartNestedScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull V child,
                                       @NonNull View directTargetChild, @NonNull View target,
                                       int axes, int type) {
        // Declining nested scrolls means a list scrolled inside the sheet never moves or collapses
        // the sheet.
        return false;
    }

    @Override
    public boolean onNestedPreFling(@NonNull CoordinatorLayout coordinatorLayout, @NonNull V child,
                                    @NonNull View target, float velocityX, float velocityY) {
        // Flings from content inside the sheet are left to that content.
        return false;
    }
}
