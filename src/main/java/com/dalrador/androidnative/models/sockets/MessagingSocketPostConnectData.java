/*
 * Payload holding a session key that is serialized under a fixed snake_case JSON key.
 */
package com.dalrador.androidnative.models.sockets;

import com.google.gson.annotations.SerializedName;

public class MessagingSocketPostConnectData {

    @SerializedName("dalrador_session_key")
    public String dalradorSessionKey;

    /**
     * A no-argument constructor lets code build an empty payload and set the key afterwards.
     */
    public MessagingSocketPostConnectData() {

    }

    public MessagingSocketPostConnectData(String dalradorSessionKey) {
        this.dalradorSessionKey = dalradorSessionKey;
    }
}
