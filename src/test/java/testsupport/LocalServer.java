package testsupport;

import java.net.BindException;
import java.net.InetAddress;

import okhttp3.mockwebserver.MockWebServer;

/**
 * A MockWebServer on a fixed port of 127.0.0.1 (the port the settings name). Builds run side by side share the
 * port: like SdkServer, waits up to 30 s for it to be free.
 */
public final class LocalServer {
    private LocalServer() {
    }

    public static MockWebServer start(int port) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            // A fresh server on each try: a MockWebServer may be started only once.
            MockWebServer server = new MockWebServer();
            try {
                server.start(InetAddress.getByName("127.0.0.1"), port);
                return server;
            } catch (BindException e) {
                if (System.currentTimeMillis() > end) {
                    // After 30 s the bind failure reaches the caller.
                    throw e;
                }
                // 200 ms between attempts.
                Thread.sleep(200);
            }
        }
    }
}
