// Local stand-in for the feedback servers (the config CDN and the feedback API), on the JDK's
// HttpServer at 127.0.0.1 and a free port. It serves the reason config from the file it is given,
// issues a bearer token for the app id it was started with, and accepts the multipart feedback
// post only with that token and the form fields the app sends; it answers from what it received.
// Point the app at it with the system properties "feedback.cdn.url" and "feedback.api.url" (url()).
package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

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
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class FeedbackServer {
    private static final String[] REQUIRED = {"app_id", "app_version", "feedback_type_id", "device", "country", "details"};

    private final HttpServer server;
    private final String appId;
    private final File config;
    private final List<String> tokens = Collections.synchronizedList(new ArrayList<>());
    /** Every accepted submission: form field name to text, plus "files" entries. */
    public final List<Submission> submissions = Collections.synchronizedList(new ArrayList<>());

    public static final class Submission {
        public final Map<String, String> fields = new LinkedHashMap<>();
        /** Uploaded files: file name to size in bytes. */
        public final Map<String, Integer> files = new LinkedHashMap<>();
    }

    public FeedbackServer(String appId, File config) throws IOException {
        this.appId = appId;
        this.config = config;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/apps/", this::serveConfig);
        server.createContext("/jwt/token", this::issueToken);
        server.createContext("/feedback", this::acceptFeedback);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void serveConfig(HttpExchange exchange) throws IOException {
        if (!"GET".equals(exchange.getRequestMethod())
                || !exchange.getRequestURI().getPath().equals("/apps/" + appId + "/feedback.json") || !config.isFile()) {
            send(exchange, 404, "{\"error\":\"not found\"}");
            return;
        }
        send(exchange, 200, new String(Files.readAllBytes(config.toPath()), StandardCharsets.UTF_8));
    }

    private void issueToken(HttpExchange exchange) throws IOException {
        try {
            JSONObject body = new JSONObject(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
            if ("POST".equals(exchange.getRequestMethod()) && "client_credentials".equals(body.optString("grant_type"))
                    && "feedback".equals(body.optString("scope")) && appId.equals(body.optString("app_secret"))) {
                String token = UUID.randomUUID().toString();
                tokens.add(token);
                send(exchange, 200, new JSONObject().put("data", new JSONObject().put("access_token", token)).toString());
                return;
            }
        } catch (JSONException e) {
            send(exchange, 400, "{\"error\":\"bad json\"}");
            return;
        }
        send(exchange, 401, "{\"error\":\"invalid client\"}");
    }

    private void acceptFeedback(HttpExchange exchange) throws IOException {
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        if (auth == null || !auth.startsWith("Bearer ") || !tokens.contains(auth.substring(7))) {
            send(exchange, 401, "{\"success\":false,\"error\":\"unauthorized\"}");
            return;
        }
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        int at = type == null ? -1 : type.indexOf("boundary=");
        if (!"POST".equals(exchange.getRequestMethod()) || type == null || !type.startsWith("multipart/form-data") || at < 0) {
            send(exchange, 400, "{\"success\":false,\"error\":\"multipart form expected\"}");
            return;
        }
        Submission submission = parse(readAll(exchange.getRequestBody()), type.substring(at + 9));
        List<String> missing = new ArrayList<>();
        for (String name : REQUIRED) {
            if (!submission.fields.containsKey(name)) missing.add(name);
        }
        try {
            if (missing.isEmpty()) new JSONObject(submission.fields.get("details"));
        } catch (JSONException e) {
            missing.add("details");
        }
        if (!missing.isEmpty() || !appId.equals(submission.fields.get("app_id"))) {
            send(exchange, 400, "{\"success\":false,\"missing\":\"" + missing + "\"}");
            return;
        }
        submissions.add(submission);
        send(exchange, 200, "{\"success\":true,\"id\":" + submissions.size() + ",\"fields\":" + submission.fields.size()
                + ",\"files\":" + submission.files.size() + "}");
    }

    /**
     * Splits a multipart/form-data body at its boundary; parts with a filename are files.
     */
    private static Submission parse(byte[] body, String boundary) {
        Submission submission = new Submission();
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + boundary)) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) continue;
            String headers = part.substring(0, split);
            String value = part.substring(split + 4);
            if (value.endsWith("\r\n")) value = value.substring(0, value.length() - 2);
            String name = attribute(headers, "name");
            if (name == null) continue;
            String fileName = attribute(headers, "filename");
            if (fileName != null) {
                submission.files.put(fileName, value.length());
            } else {
                submission.fields.put(name, new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
        return submission;
    }

    private static String attribute(String headers, String key) {
        int at = headers.indexOf("; " + key + "=\"");
        if (at < 0) return null;
        int start = at + key.length() + 4;
        return headers.substring(start, headers.indexOf('"', start));
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
