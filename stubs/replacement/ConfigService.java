/*
 * Stands in for the mobile config host (config.example) that SHCVersionUtil reads at start:
 * /mobileAPIConfig.json and /mobileAPIConfigTest.json. It answers from stubs/data/config.json,
 * read on every request (minimum Android version code, Interconnect host and path, Orion host,
 * feature settings). A test can take the host down or serve another minimum version through the
 * system properties below (shared by every class loader of the JVM).
 */
package replacement;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public final class ConfigService {

    public static final String HOST = "config.example";
    /** "true": the config host answers 503 Service Unavailable to every request. */
    public static final String DOWN_PROPERTY = "stubs.config.down";
    /** When set, served as "androidMinimumVersion" instead of the data file's value. */
    public static final String MINIMUM_VERSION_PROPERTY = "stubs.config.androidMinimumVersion";

    private ConfigService() {
    }

    public static void register(HttpServer server) {
        server.createContext("/mobileAPIConfig.json", ConfigService::handle);
        server.createContext("/mobileAPIConfigTest.json", ConfigService::handle);
    }

    public static void setDown(boolean down) {
        if (down) {
            System.setProperty(DOWN_PROPERTY, "true");
        } else {
            System.clearProperty(DOWN_PROPERTY);
        }
    }

    /**
     * @param versionCode minimum Android version code to serve, or null for the data file's value
     */
    public static void setMinimumVersion(String versionCode) {
        if (versionCode == null) {
            System.clearProperty(MINIMUM_VERSION_PROPERTY);
        } else {
            System.setProperty(MINIMUM_VERSION_PROPERTY, versionCode);
        }
    }

    static Path dataFile(String name) {
        return Paths.get(System.getProperty("stubs.data", "stubs/data"), name);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        try {
            String host = exchange.getRequestHeaders().getFirst("Host");
            if (host != null && !host.split(":")[0].equalsIgnoreCase(HOST)) {
                send(exchange, 404, null);
            } else if (Boolean.getBoolean(DOWN_PROPERTY)) {
                send(exchange, 503, null);
            } else if (!"GET".equals(exchange.getRequestMethod())) {
                send(exchange, 405, null);
            } else if (!exchange.getRequestURI().getPath().equals(exchange.getHttpContext().getPath())) {
                send(exchange, 404, null);
            } else {
                JsonObject config;
                try (Reader reader = Files.newBufferedReader(dataFile("config.json"), StandardCharsets.UTF_8)) {
                    config = JsonParser.parseReader(reader).getAsJsonObject();
                }
                String minimumVersion = System.getProperty(MINIMUM_VERSION_PROPERTY);
                if (minimumVersion != null) {
                    config.addProperty("androidMinimumVersion", minimumVersion);
                }
                send(exchange, 200, config.toString());
            }
        } finally {
            exchange.close();
        }
    }

    private static void send(HttpExchange exchange, int status, String json) throws IOException {
        if (json == null) {
            exchange.sendResponseHeaders(status, -1);
            return;
        }
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
