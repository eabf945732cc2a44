/*
 * Socket payload holding an array of chat messages in "data", which may be null.
 */
package com.dalrador.androidnative.models.sockets;

import android.support.annotation.Nullable;

public class SocketChatMessageResponse {
    @Nullable
    public SocketChatMessage[] data;
}
