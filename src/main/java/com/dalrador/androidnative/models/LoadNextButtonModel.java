package com.dalrador.androidnative.models;

/**
 * LoadNextButtonModel
 *
 * @description Represents the load next button on feed pages
 */
public class LoadNextButtonModel {
    // public properties
    public boolean isPerformingContentOptionsAction = false;
}
