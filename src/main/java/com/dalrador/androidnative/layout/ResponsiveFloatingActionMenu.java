package com.dalrador.androidnative.layout;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;

public class ResponsiveFloatingActionMenu extends FloatingActionMenu {

	/**
	 * Generic constructor
	 *
	 * @param context of current activity
	 */
	public ResponsiveFloatingActionMenu(Context context) {
		super(context);
	}

	/**
	 * Generic constructor
	 *
	 * @param context  of current activity
	 * @param attrs    attrs.xml defined attributes
	 */
	public ResponsiveFloatingActionMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Generic constructor
	 *
	 * @param context      of current activity
	 * @param attrs        attrs.xml defined attributes
	 * @param defStyleAttr style resource ID
	 */
	public ResponsiveFloatingActionMenu(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/**
	 * Handle button visibility toggle
	 * @param animated should material animation be applied
	 */
	@Override
	public void toggle(boolean animated) {
		// Before opening, non-normal buttons are made invisible rather than gone, so they still
		// take part in the menu's open animation and layout.
		if (!isOpened()) {
			for (int i = getChildCount() - 1; i >= 0; i--) {
				if (getChildAt(i) instanceof FloatingActionButton) {
					if (((FloatingActionButton) getChildAt(i)).getButtonSize() != FloatingActionButton.SIZE_NORMAL) {
						getChildAt(i).setVisibility(INVISIBLE);
					}
				}
			}
		}

		super.toggle(animated);

		final Handler handler = new Handler();

		handler.postDelayed(new Runnable() {
			@Override
			public void run() {

				// The state is re-checked after the delay, so the mini buttons are hidden only if
				// the menu ended up closed. A toggle that happens in between cancels the hiding.
				if (!isOpened()) {

					for (int i = getChildCount() - 1; i >= 0; i--) {
						if (getChildAt(i) instanceof FloatingActionButton) {
							if (((FloatingActionButton) getChildAt(i)).getButtonSize() == FloatingActionButton.SIZE_MINI) {
								getChildAt(i).setVisibility(GONE);
							}
						}
					}
				}
			}
		}, getChildCount() * 50); // 50 milliseconds per child before the mini buttons disappear
	}
}
