package com.dalrador.androidnative.util;

import android.view.animation.Animation;

/**
 * An AnimationListener whose callbacks do nothing, so a listener overrides only the ones it needs.
 */
public abstract class SimpleAnimationListener implements Animation.AnimationListener {

    /**
     * Subclasses need not call super, since these bodies do nothing.
     */
    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
