package com.dalrador.androidnative.coordinatorbehaviors;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.util.AttributeSet;
import android.view.View;

/**
 * Applies bottom margin to the defined child view based on the size of the notification snack bar.
 */
public class SnackbarUpdateHeightBehavior extends CoordinatorLayout.Behavior<View> {
    /**
     * Empty constructor for instantiating via XML layouts.
     */
    public SnackbarUpdateHeightBehavior() {
        super();
    }

    /**
     * Constructor for instantiating via XML layouts.
     *
     * @param context See {@link CoordinatorLayout.Behavior#Behavior(Context, AttributeSet)}
     * @param attrs   See {@link CoordinatorLayout.Behavior#Behavior(Context, AttributeSet)}
     */
    public SnackbarUpdateHeightBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
        // Only snackbars trigger this behavior; other siblings are ignored.
        return dependency instanceof Snackbar.SnackbarLayout;
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
        // Snackbar height minus its downward translation, clamped to zero or below: a 144px bar
        // slid down 44px gives -100, so a 100px margin; a bar fully off screen gives 0.
        float translationY = Math.min(0, dependency.getTranslationY() - dependency.getHeight());
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) child.getLayoutParams();
        // Left, top and right margins are reset to 0 here, so any margins set on the child in XML
        // are overwritten.
        params.setMargins(0, 0, 0, Math.abs((int) translationY));
        child.setLayoutParams(params);

        // Returning true tells the CoordinatorLayout the child's layout changed.
        return true;
    }

    @Override
    public void onDependentViewRemoved(CoordinatorLayout parent, View child,
                                       View dependency) {
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) child.getLayoutParams();
        // Removing the snackbar clears every margin, not just the bottom one.
        params.setMargins(0, 0, 0, 0);
        child.setLayoutParams(params);
    }
}
