/*
 * One no-argument callback for a click on the leading pagination button.
 */
package com.dalrador.androidnative.interfaces;

public interface DiscussionRepliesPaginationListener {
    void onLeadingPaginationButtonClicked();
}
