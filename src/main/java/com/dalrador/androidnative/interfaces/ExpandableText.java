/*
 * Getter and setter for whether the implementing text is expanded.
 */
package com.dalrador.androidnative.interfaces;

public interface ExpandableText {
    boolean isExpanded();
    void setIsExpanded(boolean isExpanded);
}
