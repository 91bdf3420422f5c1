/*
 * Stand-in for the config server (api.php), which can't be had here: it takes the form field
 * "package" and answers the stored config of that package as JSON, or 404 for an unknown one.
 * The configs are read from a data file: config.json beside this file for the app's start.
 */
package apphost;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public class ConfigServer implements AutoCloseable {
    private final HttpServer server;
    private final JsonObject configs;

    /** Serves the configs of the data file (package name to config) on a free port of this machine. */
    public ConfigServer(String dataFile) throws IOException {
        configs = new JsonParser().parse(new String(Files.readAllBytes(Paths.get(dataFile)),
                StandardCharsets.UTF_8)).getAsJsonObject();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/api.php", this::answer);
        server.start();
    }

    /** The base URL the app's API client is to be pointed at. */
    public String url() {
        return "http://localhost:" + server.getAddress().getPort() + "/";
    }

    private void answer(HttpExchange exchange) throws IOException {
        String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String packageName = null;
        for (String pair : form.split("&")) {
            String[] field = pair.split("=", 2);
            if (field.length == 2 && URLDecoder.decode(field[0], "UTF-8").equals("package")) {
                packageName = URLDecoder.decode(field[1], "UTF-8");
            }
        }
        boolean known = "POST".equals(exchange.getRequestMethod()) && packageName != null && configs.has(packageName);
        byte[] body = (known ? configs.get(packageName).toString() : "{\"error\":\"unknown package\"}")
                .getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(known ? 200 : 404, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
