/*
 * One no-argument callback for a click on a paginator's load-next button.
 */
package com.dalrador.androidnative.interfaces;

public interface PaginatorLoadNextButtonListener {
    void onButtonClicked();
}
