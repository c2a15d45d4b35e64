// Stand-in for the swatch-update and device-registration server. That server checks a sensor
// serial and password against a device limit, so it is a licence check: this stand-in refuses
// every request, answering "Error:01" (serial and password refused), the answer the app's
// update code handles by asking for the password again. It serves HTTP on this machine
// (127.0.0.1, the JDK's com.sun.net.httpserver); the start or a test starts it on the port of the
// app's update URL setting (R.string.swatch_update_server_url, http://127.0.0.1:8086/swatchs/).
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class UpdateServerStandIn {

    public static final String REFUSAL = "Error:01";

    /** The port of R.string.swatch_update_server_url. */
    public static final int DEFAULT_PORT = 8086;

    private UpdateServerStandIn() {
    }

    /** Starts on 127.0.0.1 at DEFAULT_PORT. */
    public static UpdateServerStandIn start() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), DEFAULT_PORT), 0);
        // The single context "/" matches every path, so any request, whatever its method, path or
        // body, gets this same refusal with status 200; nothing in the request is read.
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                byte[] body = REFUSAL.getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().add("Content-Type", "text/plain; charset=utf-8");
                exchange.sendResponseHeaders(200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
        return new UpdateServerStandIn();
    }
}
