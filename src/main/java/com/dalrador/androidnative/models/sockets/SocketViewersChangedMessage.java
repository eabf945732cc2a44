/*
 * Socket message giving the current viewer count, nested as viewers, then current, then count;
 * each level above count may be null.
 */
package com.dalrador.androidnative.models.sockets;

import android.support.annotation.Nullable;

public class SocketViewersChangedMessage {

    @Nullable
    public Viewers viewers;

    public class Viewers {

        @Nullable
        public Current current;

        public class Current {
            public int count;
        }
    }
}
