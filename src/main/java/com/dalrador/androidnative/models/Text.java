/*
 * Text kept in three forms: plain, rich and pretty.
 */
package com.dalrador.androidnative.models;

public class Text {
    public String plain;
    public String rich;
    public String pretty;
}
