// Stand-in for the app's outside servers (feeds, news, notifications, product search, StockX, GOAT):
// serves the files of stubs/data on the loopback address, found by the request's last path segment.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class StandInServer {
    private final File dir;
    private final HttpServer server;
    private final Map<String, String> answers = new ConcurrentHashMap<>();

    public StandInServer(File dir) throws IOException {
        this.dir = dir;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    // Requests whose path ends with suffix get body (JSON) instead of a file.
    public void answer(String suffix, String body) {
        answers.put(suffix, body);
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = null;
        for (Map.Entry<String, String> answer : answers.entrySet()) {
            if (path.endsWith(answer.getKey())) {
                body = answer.getValue().getBytes(StandardCharsets.UTF_8);
            }
        }
        String name = path.substring(path.lastIndexOf('/') + 1);
        if (body == null) {
            File file = new File(dir, name);
            if (!file.isFile()) {
                file = new File(dir, name + ".json");
            }
            if (!file.isFile()) {
                file = new File(dir, "home.json");
                name = file.getName();
            }
            body = Files.readAllBytes(file.toPath());
        }
        exchange.getResponseHeaders().set("Content-Type", name.endsWith(".png") ? "image/png"
                : name.endsWith(".jpg") ? "image/jpeg" : "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
