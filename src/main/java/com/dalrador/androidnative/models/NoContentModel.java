package com.dalrador.androidnative.models;

/**
 * Model specifically for displaying a default "no results available" message.
 */
public class NoContentModel {

    public String title;
    public String message;
    public String buttonText;
    public boolean showButton;

    /**
     * Fields stay null or false until set by the caller.
     */
    public NoContentModel() {
    }
}
