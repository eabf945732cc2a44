/*
 * Two no-argument callbacks reporting the success or failure of a report.
 */
package com.dalrador.androidnative.interfaces;

public interface ReportContentListener {
    void onSuccess();
    void onFailure();
}
