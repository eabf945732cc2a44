/*
 * Holds three avatar image strings, one per size, filled from JSON by field name.
 */
package com.dalrador.androidnative.models;

public class Avatar {

    public String large;
    public String original;
    public String small;

}
