/*
 * Common base for the app's fragments: an initialized flag that subclasses set in initialize, an
 * opt-in flag saying the fragment supplies a floating action menu, a title resource, a hook for
 * membership changes, and a helper that tints menu icons.
 */
package com.dalrador.androidnative.fragments;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.StringRes;
import android.view.Menu;
import android.view.View;

import com.dalrador.androidnative.util.ColorUtils;

abstract public class BaseDalradorFragment extends LifeCycleLoggingFragment {
    /**
     * Package-private so subclasses in this package can set it from initialize.
     */
    boolean mIsInitialized = false;
    private boolean mHasFloatingActionMenu = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public boolean hasFloatingActionMenu() {
        return mHasFloatingActionMenu;
    }

    void setHasFloatingActionMenu(boolean val) {
        mHasFloatingActionMenu = val;
    }

    /**
     * By default returns a new hidden view on each call, so callers always get a non-null view.
     */
    public View getFloatingActionMenu() {
        View fab = new View(getContext());
        fab.setVisibility(View.GONE);
        return fab;
    }

    public boolean isInitialized() { return mIsInitialized; }
    public abstract void initialize();

    public abstract
    @StringRes int getTitle();

    /**
     * Tints the menu's icons with the toolbar icon color.
     *
     * @param menu the menu whose icons are tinted
     */
    void colorMenuIcons(Menu menu) {
        for (int i = 0, len = menu.size(); i < len; i++) {
            Drawable icon = menu.getItem(i).getIcon();
            if (icon != null) {
                // mutate gives this icon its own drawable state, so the tint does not spread to
                // other users of the same resource.
                icon = icon.mutate();
                icon.setColorFilter(ColorUtils.getToolbarIconColor(getContext()), PorterDuff.Mode.SRC_ATOP);
            }
        }
    }

    /**
     * No-op by default; subclasses override it to react.
     */
    public void onMembershipChanged() {
    }
}
