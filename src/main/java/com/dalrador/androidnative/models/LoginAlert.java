package com.dalrador.androidnative.models;

/**
 * LoginAlert.java
 *
 * @description Represents a dalrador login alert for displaying Join groups alerts
 */
public class LoginAlert {
    /**
     * All three fields are plain strings copied from the response with no parsing or validation
     * here.
     */
    public String type;
    public String id;
    public String message;
}
