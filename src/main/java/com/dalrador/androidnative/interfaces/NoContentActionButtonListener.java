/*
 * One no-argument callback for a click on the no-content action button.
 */
package com.dalrador.androidnative.interfaces;

public interface NoContentActionButtonListener {
    void onButtonClicked();
}
