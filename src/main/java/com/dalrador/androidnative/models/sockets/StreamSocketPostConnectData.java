/*
 * Payload that pairs a session key with a stream key, each under a snake_case JSON key set by
 * @SerializedName.
 */
package com.dalrador.androidnative.models.sockets;

import com.google.gson.annotations.SerializedName;

public class StreamSocketPostConnectData {

    @SerializedName("dalrador_session_key")
    public String dalradorSessionKey;

    @SerializedName("stream_key")
    public String streamKey;

    /**
     * The empty constructor leaves both keys null until they are set.
     */
    public StreamSocketPostConnectData() {

    }

    public StreamSocketPostConnectData(String dalradorSessionKey, String streamKey) {
        this.dalradorSessionKey = dalradorSessionKey;
        this.streamKey = streamKey;
    }
}
