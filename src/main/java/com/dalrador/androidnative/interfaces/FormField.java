/*
 * Getter and setter pairs for a form field's header, value and error text.
 */
package com.dalrador.androidnative.interfaces;

public interface FormField {
    String getHeader();
    void setHeader(String header);
    String getValue();
    void setValue(String value);
    String getError();
    void setError(String error);
}
