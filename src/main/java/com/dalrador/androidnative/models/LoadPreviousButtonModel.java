package com.dalrador.androidnative.models;

/**
 * LoadPreviousButtonModel
 *
 * @description Represents the load previous button on feed pages
 */
public class LoadPreviousButtonModel {
    // public properties
    public boolean isPerformingContentOptionsAction = false;
}
