/*
 * Two callbacks, one for text expanding and one for text collapsing.
 */
package com.dalrador.androidnative.interfaces;

public interface ExpandableTextListener {
    void onTextExpanded();
    void onTextCollapsed();
}
