package sdkserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * Stand-in for the SDK's server, on the loopback address and port that serverUrl in cha.chg names.
 * GET serves the files in stubs/server (the ad configuration, the promoted games and their icons);
 * POST prints the log it carries and keeps it, as "path body", for the example and the tests.
 */
public class SdkServer {
    public static final List<String> logs = Collections.synchronizedList(new ArrayList<String>());
    private static HttpServer server = null;

    public static synchronized void start() throws Exception {
        if (server != null) {
            return;
        }
        JSONObject config = new JSONObject(new String(Files.readAllBytes(Paths.get("src/main/assets/cha.chg")), "UTF-8"));
        URI address = URI.create(config.getString("serverUrl"));
        server = HttpServer.create(new InetSocketAddress(address.getHost(), address.getPort()), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                if ("POST".equals(exchange.getRequestMethod())) {
                    String log = path + " " + new String(exchange.getRequestBody().readAllBytes(), "UTF-8");
                    System.out.println("[server] " + log);
                    logs.add(log);
                    exchange.sendResponseHeaders(200, -1);
                } else {
                    Path file = Paths.get("stubs/server", path.substring(1));
                    if (Files.isRegularFile(file)) {
                        byte[] data = Files.readAllBytes(file);
                        exchange.sendResponseHeaders(200, data.length);
                        exchange.getResponseBody().write(data);
                    } else {
                        exchange.sendResponseHeaders(404, -1);
                    }
                }
                exchange.close();
            }
        });
        // daemon threads, so that the server ends with the process
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r);
            thread.setDaemon(true);
            return thread;
        }));
        server.start();
    }
}
