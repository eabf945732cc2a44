package com.dalrador.androidnative.enums;

import android.support.annotation.Nullable;

/**
 * Defines the types of messages possible in socket.io communication. Used for
 * determining what type of message was received and to retrieve the fields of
 * the message.
 */
public enum SocketMessageTypes {
    /**
     * The constant name CHAT_MESSAGE differs from its wire string "message".
     */
    CHAT_MESSAGE("message"),
    ALERT("alert"),
    TERMINATE("terminate");

    /** The type string to send to the message server */
    private final String mTypeString;

    /**
     * Default constructor.
     *
     * @param typeString The type string to send to the message server
     */
    SocketMessageTypes(final String typeString) {
        mTypeString = typeString;
    }

    /**
     * Returns the {@link SocketMessageTypes} corresponding to the API string.
     *
     * @param typeString The type string to convert to a {@link SocketMessageTypes}
     * @return The corresponding {@link SocketMessageTypes}
     */
    @Nullable
    public static SocketMessageTypes fromString(final String typeString) {
        for(SocketMessageTypes type : values()) {
            // The match is exact and case sensitive; a null type gives null.
            if(type.mTypeString.equals(typeString)) return type;
        }
        // Unrecognised socket message types return null instead of throwing.
        return null;
    }

    @Override
    public String toString() {
        return mTypeString;
    }
}
