// Local stand-in for the real-name verification server (and the server clock it serves), on
// 127.0.0.1 and a free port: point "ewpolicy.auth.url" at url(). It checks what it is sent: a token
// only for a client_credentials request that names an app, and a verification only with a token it
// issued, for a name and card number it was told of (register). Every answer carries its clock in
// the Date header. Each request is recorded in REQUESTS.
package com.ixtafen.policy.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;

public class AuthServerStandIn {
    public final List<String> REQUESTS = new CopyOnWriteArrayList<>();
    private final Map<String, String> people = new HashMap<>();
    private final Set<String> tokens = new HashSet<>();
    private HttpServer server;
    private volatile long clock = -1;

    /** A person the server knows: card number and name. */
    public synchronized void register(String idCardNo, String name) {
        people.put(idCardNo, name);
    }

    /** The time the Date header reports; -1 for the machine's clock. */
    public void setClock(long millis) {
        clock = millis;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public AuthServerStandIn start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String body = read(ex.getRequestBody());
        REQUESTS.add(ex.getRequestMethod() + " " + path + (body.isEmpty() ? "" : " " + body));
        try {
            if ("/token".equals(path) && "POST".equals(ex.getRequestMethod())) {
                JSONObject req = new JSONObject(body);
                if (!"client_credentials".equals(req.optString("grant_type")) || req.optString("app_secret").isEmpty()) {
                    send(ex, 401, new JSONObject().put("code", 401).put("message", "unknown app"));
                    return;
                }
                String token = "t" + (tokens.size() + 1) + "-" + req.optString("app_secret").hashCode();
                synchronized (this) {
                    tokens.add(token);
                }
                send(ex, 200, new JSONObject().put("data", new JSONObject().put("access_token", token)));
            } else if ("/idcard/verify".equals(path)) {
                String auth = ex.getRequestHeaders().getFirst("Authorization");
                Map<String, String> q = query(ex.getRequestURI().getRawQuery());
                synchronized (this) {
                    if (auth == null || !auth.startsWith("Bearer ") || !tokens.contains(auth.substring(7))) {
                        send(ex, 401, new JSONObject().put("code", 401).put("message", "bad token"));
                    } else if (q.get("realName") != null && q.get("realName").equals(people.get(q.get("cardNo")))) {
                        send(ex, 200, new JSONObject().put("code", 0).put("message", "ok"));
                    } else {
                        send(ex, 200, new JSONObject().put("code", 1001).put("message", "name and card number do not match"));
                    }
                }
            } else {
                send(ex, 200, new JSONObject().put("code", 0));
            }
        } catch (Exception e) {
            send(ex, 400, "{\"code\":400}");
        }
    }

    private void send(HttpExchange ex, int status, Object json) throws IOException {
        byte[] out = json.toString().getBytes(StandardCharsets.UTF_8);
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        ex.getResponseHeaders().set("Date", format.format(new Date(clock < 0 ? System.currentTimeMillis() : clock)));
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[1024];
        int n;
        while ((n = in.read(b)) > 0) {
            buf.write(b, 0, n);
        }
        return buf.toString("UTF-8");
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> map = new HashMap<>();
        if (raw == null) return map;
        for (String pair : raw.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) map.put(pair.substring(0, i), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
        }
        return map;
    }
}
