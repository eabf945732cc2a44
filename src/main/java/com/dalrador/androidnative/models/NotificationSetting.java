/*
 * Labelled setting with one nullable Boolean per channel: email, push and system.
 */
package com.dalrador.androidnative.models;

public class NotificationSetting {

    public String label;
    public Boolean email;
    public Boolean push;
    public Boolean system;

}
