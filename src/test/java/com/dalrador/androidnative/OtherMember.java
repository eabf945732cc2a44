package com.dalrador.androidnative;

import com.dalrador.androidnative.classes.Endpoints;

import org.json.JSONObject;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import io.socket.client.IO;
import io.socket.client.Socket;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Another member on their own device, signed in to the API stand-in: calls the API and watches a
 * stream's chat as the app does.
 */
public final class OtherMember {
    /**
     * One client is shared by every member; members differ only in their token and session.
     */
    private static final OkHttpClient HTTP = new OkHttpClient();

    private final String token;
    private final String session;
    private Socket socket;
    /** The chat events this member's socket received, as "event: json". */
    public final List<String> received = new CopyOnWriteArrayList<>();

    private OtherMember(String token, String session) {
        this.token = token;
        this.session = session;
    }

    public static OtherMember signIn(String email, String password) {
        FormBody form = new FormBody.Builder().add("grant_type", "password").add("username", email)
                .add("password", password).add("app_id", "com.dalrador.liberty.leopards").build();
        try (Response response = HTTP.newCall(new Request.Builder().url(Endpoints.BASE_URL + "login/oauth/").post(form).build()).execute()) {
            // The session id is the text between "sessionid=" and the first ';', e.g.
            // "sessionid=abc; Path=/" gives "abc". The header must exist and hold a ';'.
            String cookie = response.header("Set-Cookie");
            return new OtherMember(new JSONObject(response.body().string()).getString("access_token"),
                    cookie.substring("sessionid=".length(), cookie.indexOf(';')));
        } catch (Exception e) {
            // Any failure, such as a missing header, a body without access_token or a network
            // error, fails the test.
            throw new AssertionError(e);
        }
    }

    /** Posts to an API path (after the version prefix) and returns the status. */
    public int post(String path) {
        // An empty form, because a POST request in OkHttp needs a body.
        Request request = new Request.Builder().url(Endpoints.BASE_URL + path).header("Authorization", "Bearer " + token)
                .post(new FormBody.Builder().build()).build();
        try (Response response = HTTP.newCall(request).execute()) {
            // Only the status is returned. A non-2xx answer does not throw.
            return response.code();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Gets an API path (after the version prefix) and returns the body. */
    public String get(String path) {
        Request request = new Request.Builder().url(Endpoints.BASE_URL + path).header("Authorization", "Bearer " + token).build();
        try (Response response = HTTP.newCall(request).execute()) {
            // The body is returned whatever the status, so an error answer comes back as its text.
            return response.body().string();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Joins a live stream's chat, as the viewer screen does. */
    public void watch(String streamKey) {
        try {
            IO.Options options = new IO.Options();
            // Websocket only, with no polling transport.
            options.transports = new String[] {"websocket"};
            socket = IO.socket(Endpoints.getStreamChat, options);
            // The join is sent from the connect handler, so it goes out only once the socket is
            // connected.
            socket.on(Socket.EVENT_CONNECT, args -> emit("post connect", "dalrador_session_key", session, "stream_key", streamKey));
            for (String event : new String[] {"new message", "update viewers", "stream error"}) {
                // Listeners are set before connect, so no early event is missed. Only the first
                // argument is recorded. The list allows the socket's thread to add while the test
                // reads.
                socket.on(event, args -> received.add(event + ": " + args[0]));
            }
            socket.connect();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Says a line in the chat of the stream being watched. */
    public void say(String text) {
        // Needs watch first; before it the socket is null.
        emit("new message", "text", text);
    }

    public void leave() {
        // Needs watch first; before it the socket is null.
        socket.disconnect();
    }

    private void emit(String event, String... fields) {
        try {
            JSONObject data = new JSONObject();
            // Fields come as name-value pairs, e.g. ("text", "hi") gives {"text":"hi"}. An odd
            // count throws, which fails the test.
            for (int i = 0; i < fields.length; i += 2) {
                data.put(fields[i], fields[i + 1]);
            }
            socket.emit(event, data);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
