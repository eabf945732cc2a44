/*
 * Holds a thread's messages from the "messages" key; it may be null.
 */
package com.dalrador.androidnative.models.responses;

import android.support.annotation.Nullable;

import com.dalrador.androidnative.models.Message;

public class MessageThreadResponse {
    @Nullable
    public Message[] messages;
}
