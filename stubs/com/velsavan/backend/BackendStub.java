// Stand-in for the maker's backend: ad config (/api3/ad_config), price floors (/api3/floors), the
// admin ad-config API (config list and pick, /admin/ad_config), event uploads (/api3/events...)
// and the cross-promotion page (GET /crosspromote/index.html, from crosspromote.html).
// A small HTTP server on 127.0.0.1 that the app reaches through the "server" section of
// assets/sdk_config.json. It answers from the JSON data files in stubs/backend/ and records every
// request body it receives.
package com.velsavan.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class BackendStub {
    public static final int DEFAULT_PORT = 18080;
    public static final String AD_CONFIG_PATH = "/api3/ad_config";
    public static final String FLOORS_PATH = "/api3/floors";
    public static final String ADMIN_AD_CONFIG_PATH = "/admin/ad_config";
    public static final String EVENTS_PATH = "/api3/events";
    public static final String CROSS_PROMOTE_PATH = "/crosspromote/index.html";

    private final File dataDir;
    // Every request as {path, body}, in arrival order.
    private final List<String[]> requests = new ArrayList<>();
    private HttpServer server;

    /** Serves the data files of stubs/backend under the working directory. */
    public BackendStub() {
        this(new File("stubs/backend"));
    }

    public BackendStub(File dataDir) {
        this.dataDir = dataDir;
    }

    /** Starts listening on 127.0.0.1:port (0 picks a free port, see getPort()). */
    public synchronized BackendStub start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
        log("listening on http://127.0.0.1:%d, data %s", getPort(), dataDir.getAbsolutePath());
        return this;
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    public synchronized int getPort() {
        return server.getAddress().getPort();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    /** Bodies of the event uploads received, in arrival order. */
    public List<String> received() {
        return bodies(EVENTS_PATH);
    }

    /** Bodies of every request whose path starts with the given path, in arrival order. */
    public List<String> bodies(String path) {
        List<String> result = new ArrayList<>();
        synchronized (requests) {
            for (String[] request : requests) {
                if (request[0].startsWith(path)) {
                    result.add(request[1]);
                }
            }
        }
        return result;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = readBody(exchange.getRequestBody());
        synchronized (requests) {
            requests.add(new String[]{path, body});
        }
        log("%s %s %s", exchange.getRequestMethod(), path, body);
        try {
            if (path.equals(CROSS_PROMOTE_PATH)) {
                byte[] page = Files.readAllBytes(new File(dataDir, "crosspromote.html").toPath());
                exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
                exchange.sendResponseHeaders(200, page.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(page);
                }
                return;
            }
            if (!"POST".equals(exchange.getRequestMethod())) {
                reply(exchange, 405, error("POST only"));
                return;
            }
            JsonObject request;
            try {
                request = JsonParser.parseString(body).getAsJsonObject();
            } catch (RuntimeException e) {
                reply(exchange, 400, error("request body is not a JSON object"));
                return;
            }
            if (path.equals(AD_CONFIG_PATH)) {
                reply(exchange, 200, adConfig(request));
            } else if (path.equals(FLOORS_PATH)) {
                reply(exchange, 200, floors(request));
            } else if (path.equals(ADMIN_AD_CONFIG_PATH)) {
                reply(exchange, 200, request.has("adgroup_name") ? pickConfig(request) : configList());
            } else if (path.startsWith(EVENTS_PATH)) {
                JsonObject ok = new JsonObject();
                ok.addProperty("status", "ok");
                reply(exchange, 200, ok);
            } else {
                reply(exchange, 404, error("unknown path " + path));
            }
        } catch (IOException | RuntimeException e) {
            log("failed on %s: %s", path, e);
            reply(exchange, 500, error(String.valueOf(e.getMessage())));
        }
    }

    /** The device's ad config: needs data.appId and the platform. */
    private JsonObject adConfig(JsonObject request) throws IOException {
        String missing = missingDeviceFields(request);
        return missing != null ? error(missing) : readData("ad_config.json");
    }

    /** The price floors, as {"floors": <floors.json>}. */
    private JsonObject floors(JsonObject request) throws IOException {
        String missing = missingDeviceFields(request);
        if (missing != null) {
            return error(missing);
        }
        JsonObject response = new JsonObject();
        response.add("floors", readData("floors.json"));
        return response;
    }

    /** {"configs": [{experiment_name, adgroup_name, adgroup_id}...]} from admin_configs.json. */
    private JsonObject configList() throws IOException {
        JsonArray configs = new JsonArray();
        for (JsonElement element : readData("admin_configs.json").getAsJsonArray("configs")) {
            JsonObject info = element.getAsJsonObject().deepCopy();
            info.remove("file");
            configs.add(info);
        }
        JsonObject response = new JsonObject();
        response.add("configs", configs);
        return response;
    }

    /** The config file of the entry with the request's experiment_name and adgroup_name. */
    private JsonObject pickConfig(JsonObject request) throws IOException {
        String experiment = request.has("experiment_name") ? request.get("experiment_name").getAsString() : null;
        String adgroup = request.get("adgroup_name").getAsString();
        for (JsonElement element : readData("admin_configs.json").getAsJsonArray("configs")) {
            JsonObject entry = element.getAsJsonObject();
            if (adgroup.equals(entry.get("adgroup_name").getAsString())
                    && (experiment == null || experiment.equals(entry.get("experiment_name").getAsString()))) {
                JsonObject config = readData(entry.get("file").getAsString());
                config.addProperty("adgroup_name", adgroup);
                if (entry.has("adgroup_id")) {
                    config.add("adgroup_id", entry.get("adgroup_id"));
                }
                return config;
            }
        }
        return error("no config for " + experiment + ":" + adgroup);
    }

    private static String missingDeviceFields(JsonObject request) {
        if (!request.has("data") || !request.get("data").isJsonObject()
                || !request.getAsJsonObject("data").has("appId")) {
            return "missing data.appId";
        }
        return request.has("platform") ? null : "missing platform";
    }

    private JsonObject readData(String name) throws IOException {
        byte[] bytes = Files.readAllBytes(new File(dataDir, name).toPath());
        return JsonParser.parseString(new String(bytes, StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private static JsonObject error(String message) {
        JsonObject error = new JsonObject();
        error.addProperty("error", message);
        return error;
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void reply(HttpExchange exchange, int status, JsonObject json) throws IOException {
        byte[] bytes = json.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void log(String format, Object... args) {
        System.out.println("BackendStub: " + String.format(format, args));
    }

    /** Runs on the port given (default 18080) until the process is killed. */
    public static void main(String[] args) throws IOException {
        new BackendStub().start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
    }
}
