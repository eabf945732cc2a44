/*
 * One completion callback passing back a value plus a calling-fragment string.
 */
package com.dalrador.androidnative.interfaces;

public interface CheckSecureSharedPreferencesListener {
    void onComplete(String value, String callingFragmentString);
}
