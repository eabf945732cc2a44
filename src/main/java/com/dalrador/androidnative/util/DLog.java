/*
 * Static logging entry points sharing one tag; flattenMap prints a map entry by entry through i,
 * and logLongResponse hands long text to LogUtils.
 */
package com.dalrador.androidnative.util;

import java.util.Map;

public class DLog {
    public static final String TAG = "AppLog";

    private DLog() {
        throw new InstantiationError("Instances of this class are not allowed.");
    }

    public static void d(String message) {
    }

    public static void i(String message) {
    }

    public static void w(String message) {
    }

    public static void wtf(String message) {
    }

    public static void e(String message) {
    }

    public static void v(String message) {
    }

    public static void logLongResponse(String longResponse) {
        LogUtils.logLongResponse(longResponse);
    }

    public static void flattenMap(Map<String, Object> map) {
        i("Flattened map: --------------------------------");
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            // Null values are printed as the word null, so a map with a null value still prints a
            // line, e.g. "title: null".
            String valueOutput = (value != null ? value.toString() : "null");
            i(key + ": " + valueOutput);
        }
        i("-----------------------------------------------");
    }
}
