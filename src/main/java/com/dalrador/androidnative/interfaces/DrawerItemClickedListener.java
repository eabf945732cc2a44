/*
 * One no-argument callback fired when a drawer item is clicked.
 */
package com.dalrador.androidnative.interfaces;

public interface DrawerItemClickedListener {
    void onItemClicked();
}
