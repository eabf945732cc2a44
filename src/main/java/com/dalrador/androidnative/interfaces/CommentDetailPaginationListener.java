/*
 * One no-argument callback signalling that the next button was clicked.
 */
package com.dalrador.androidnative.interfaces;

public interface CommentDetailPaginationListener {
    void onNextButtonClicked();
}
