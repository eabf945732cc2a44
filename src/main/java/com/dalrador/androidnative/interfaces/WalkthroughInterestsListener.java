/*
 * Callback pair that reports whether the walkthrough interests step succeeded, or why it failed.
 */
package com.dalrador.androidnative.interfaces;

public interface WalkthroughInterestsListener {
    void onSuccess();
    void onFailure(String message);
}
