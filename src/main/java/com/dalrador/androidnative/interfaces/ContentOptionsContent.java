/*
 * Getter and setter for a flag marking a content-options action in progress.
 */
package com.dalrador.androidnative.interfaces;

public interface ContentOptionsContent {
    boolean isPerformingContentOptionsAction();
    void setPerformingContentOptionsAction(boolean isPerformingRequest);
}
