/*
 * One no-argument callback for a click on the drawer close icon.
 */
package com.dalrador.androidnative.interfaces;

public interface OnDrawerCloseIconListener {
    void onClicked();
}
