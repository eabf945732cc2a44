/*
 * Socket chat message parsed with Gson, nested as message, then author, then avatar.
 * getSmallAuthorAvatar walks that chain so callers don't null-check each level.
 */
package com.dalrador.androidnative.models.sockets;

import android.support.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

public class SocketChatMessage {

    @Nullable
    public Message message;

    public class Message {
        public String type;
        public String title;
        public String text;

        public long timestamp;

        @Nullable
        public Author author;

        public class Author {
            public int id;

            @SerializedName("display_name")
            public String displayName;

            @Nullable
            public Avatar avatar;

            public class Avatar {
                public String small;
            }
        }
    }

    /**
     * Returns the small avatar string, or null when any link in the chain is null or the string is
     * empty, so "" never counts as a usable avatar.
     */
    @Nullable
    public String getSmallAuthorAvatar() {
        // The && operands run left to right and stop at the first null, so each dereference
        // happens only after its parent was checked.
        if (message != null
                && message.author != null
                && message.author.avatar != null
                && message.author.avatar.small != null
                && !message.author.avatar.small.isEmpty()) {
            return message.author.avatar.small;
        }

        return null;
    }
}
