/*
 * Walkthrough invite callbacks: an updated invite count, then success or a failure message.
 */
package com.dalrador.androidnative.interfaces;

public interface WalkthroughInvitesSendListener {
    void onInviteCountChanged(int count);

    void onSuccess();

    void onFailure(String message);
}
