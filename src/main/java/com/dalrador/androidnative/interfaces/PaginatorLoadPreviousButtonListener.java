/*
 * One no-argument callback for a click on a paginator's load-previous button.
 */
package com.dalrador.androidnative.interfaces;

public interface PaginatorLoadPreviousButtonListener {
    void onButtonClicked();
}
