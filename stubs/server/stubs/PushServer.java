// Stand-in for the push SDK's server (the push API that com.lansavio.push.ApiRequest calls). A
// small HTTP server on 127.0.0.1 that records what the app sends, for tests to read back:
//   POST devices        a device registration (token, provider, platform, subscribed)
//   POST polls/answers  a poll answer (pb_n_id, button_id, token)
// Any request body carrying "subscribed" is also recorded as a subscription change. Every request's
// X-LANSAVIO-APPID header is recorded. Each answer is 200 with {"success":true}.
package stubs;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class PushServer {
    private final HttpServer server;
    private final List<JsonObject> registrations = new ArrayList<>();
    private final List<JsonObject> subscriptions = new ArrayList<>();
    private final List<JsonObject> pollAnswers = new ArrayList<>();
    private final List<String> appIds = new ArrayList<>();

    private PushServer(HttpServer server) {
        this.server = server;
    }

    /**
     * Starts on a free port of 127.0.0.1.
     */
    public static PushServer start() throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        PushServer push = new PushServer(http);
        http.createContext("/", push::handle);
        http.start();
        return push;
    }

    /**
     * The base URL, ending with "/".
     */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /**
     * Points ApiRequest at this server.
     */
    public void useForApp() {
        System.setProperty("lansavio.api.url", url());
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized List<JsonObject> registrations() {
        return new ArrayList<>(registrations);
    }

    public synchronized List<JsonObject> subscriptions() {
        return new ArrayList<>(subscriptions);
    }

    public synchronized List<JsonObject> pollAnswers() {
        return new ArrayList<>(pollAnswers);
    }

    /**
     * The X-LANSAVIO-APPID header of every request, in order (null when a request had none).
     */
    public synchronized List<String> appIds() {
        return new ArrayList<>(appIds);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        String method = exchange.getRequestMethod();
        JsonObject body = readBody(exchange);
        int status = 200;
        synchronized (this) {
            appIds.add(exchange.getRequestHeaders().getFirst("X-LANSAVIO-APPID"));
            if (body.has("subscribed"))
                subscriptions.add(body);
            if ("POST".equals(method) && path.equals("devices")) {
                registrations.add(body);
            } else if ("POST".equals(method) && path.equals("polls/answers")) {
                pollAnswers.add(body);
            } else {
                status = 404;
            }
        }
        byte[] reply = (status == 200 ? "{\"success\":true}" : "{\"success\":false}").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    private static JsonObject readBody(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            return text.isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
        }
    }
}
