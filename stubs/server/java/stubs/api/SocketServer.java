/* Part of the API server stand-in: the realtime host, a socket.io server on this machine (the served
 * netty-socketio, which speaks to the app's socket.io-client 1.x), with the namespaces /message and
 * /stream that Endpoints.getMessagingSocket and Endpoints.getStreamChat name. The areas that use it
 * add their events to its namespaces. */
package stubs.api;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIONamespace;
import com.corundumstudio.socketio.SocketIOServer;

import java.io.IOException;
import java.net.ServerSocket;

public final class SocketServer {
    private final SocketIOServer server;
    private final int port;

    SocketServer() {
        try (ServerSocket probe = new ServerSocket(0)) {
            port = probe.getLocalPort();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        Configuration configuration = new Configuration();
        configuration.setHostname("127.0.0.1");
        configuration.setPort(port);
        server = new SocketIOServer(configuration);
        server.addNamespace("/message");
        server.addNamespace("/stream");
        server.start();
    }

    /** The origin that the app's realtime setting, the system property dalrador.realtime, names. */
    public String origin() {
        return "http://127.0.0.1:" + port;
    }

    /** One of the namespaces, "/message" or "/stream". */
    public SocketIONamespace namespace(String name) {
        return server.getNamespace(name);
    }
}
