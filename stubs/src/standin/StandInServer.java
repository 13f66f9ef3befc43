// Stand-in for the app's outside servers (feeds, news, notifications, product search, StockX, GOAT):
// serves the files of stubs/data on the loopback address, found by the request's last path segment.
// A folder of that name holds answers by query value (none.json when no value is held); a "query"
// parameter keeps the items whose text holds each of its words.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Starts serving at construction on a port the system picks, which port() reports, until stop()
 * halts it without waiting. Each request first looks for a body registered through answer() by
 * path suffix, and only when none matches does it fall back to the data files: it tries the
 * folder, then the name plus .json, then home.json. Only file bodies are narrowed by a query
 * parameter, and that needs an item array whose entries carry text.
 */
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
        Map<String, String> params = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            String[] parts = pair.split("=", 2);
            params.put(URLDecoder.decode(parts[0], "UTF-8"), parts.length > 1 ? URLDecoder.decode(parts[1], "UTF-8") : "");
        }
        if (body == null) {
            File file = new File(dir, name);
            if (file.isDirectory()) {
                File keyed = file;
                file = new File(keyed, "none.json");
                for (String value : params.values()) {
                    if (new File(keyed, value + ".json").isFile()) {
                        file = new File(keyed, value + ".json");
                    }
                }
            }
            if (!file.isFile()) {
                file = new File(dir, name + ".json");
            }
            if (!file.isFile()) {
                file = new File(dir, "home.json");
                name = file.getName();
            }
            body = Files.readAllBytes(file.toPath());
            if (params.containsKey("query")) {
                body = matching(body, params.get("query"));
            }
        }
        exchange.getResponseHeaders().set("Content-Type", name.endsWith(".png") ? "image/png"
                : name.endsWith(".jpg") ? "image/jpeg" : "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    // The items whose text holds every word of query, ignoring case.
    private static byte[] matching(byte[] body, String query) {
        try {
            JSONArray items = new JSONObject(new String(body, StandardCharsets.UTF_8)).getJSONArray("item");
            JSONArray found = new JSONArray();
            for (int i = 0; i < items.length(); i++) {
                String text = items.getJSONObject(i).getString("text").toLowerCase(Locale.ROOT);
                boolean all = true;
                for (String word : query.toLowerCase(Locale.ROOT).trim().split("\\s+")) {
                    all &= text.contains(word);
                }
                if (all) {
                    found.put(items.get(i));
                }
            }
            return new JSONObject().put("item", found).toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
