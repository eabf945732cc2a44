/*
 * Socket payload that announces new messages: "latest" is a long, and "data" is a list of wrappers
 * that each hold one Message. Both the list and each wrapper's message may be null.
 */
package com.dalrador.androidnative.models.sockets;

import android.support.annotation.Nullable;

import com.dalrador.androidnative.models.Message;

import java.util.List;

public class MessagingSocketNewMessageResponse {
    public long latest;

    @Nullable
    public List<SocketMessageParent> data;

    public class SocketMessageParent {
        @Nullable
        public Message message;
    }
}
