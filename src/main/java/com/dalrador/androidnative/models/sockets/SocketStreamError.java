/*
 * Socket error payload: an optional "error" object with an int code and an "is_fatal" flag.
 */
package com.dalrador.androidnative.models.sockets;

import android.support.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

public class SocketStreamError {
    @Nullable
    public Error error;

    public class Error {
        public int code;

        /**
         * A primitive boolean, so it reads false when the key is absent.
         */
        @SerializedName("is_fatal")
        public boolean isFatal;
    }
}
