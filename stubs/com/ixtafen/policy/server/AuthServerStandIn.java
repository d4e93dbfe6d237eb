// Local stand-in for the real-name verification server (and the server clock it serves), on
// 127.0.0.1 and a free port: point "ewpolicy.auth.url" at url(). It checks what it is sent: a token
// only for a client_credentials request that names an app, and a verification only with a token it
// issued, for a name and card number it was told of (register). Every answer carries its clock in
// the Date header. Each request is recorded in REQUESTS.
package com.ixtafen.policy.server;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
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
    private ServerSocket server;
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
        return "http://127.0.0.1:" + server.getLocalPort();
    }

    public AuthServerStandIn start() throws IOException {
        server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        Thread accept = new Thread(() -> {
            while (!server.isClosed()) {
                try (Socket socket = server.accept()) {
                    handle(socket);
                } catch (Exception e) {
                    // closed, or a broken request: the next one is served
                }
            }
        }, "auth-server-stand-in");
        accept.setDaemon(true);
        accept.start();
        return this;
    }

    public void stop() {
        try {
            server.close();
        } catch (IOException ignored) {
        }
    }

    /** One HTTP/1.1 request per connection: request line, headers, a Content-Length body. */
    private void handle(Socket socket) throws IOException {
        InputStream in = socket.getInputStream();
        String[] line = readLine(in).split(" ");
        Map<String, String> headers = new HashMap<>();
        for (String h = readLine(in); !h.isEmpty(); h = readLine(in)) {
            int i = h.indexOf(':');
            headers.put(h.substring(0, i).trim().toLowerCase(Locale.ROOT), h.substring(i + 1).trim());
        }
        byte[] bytes = new byte[Integer.parseInt(headers.getOrDefault("content-length", "0"))];
        int n = 0;
        while (n < bytes.length) {
            int r = in.read(bytes, n, bytes.length - n);
            if (r < 0) break;
            n += r;
        }
        Exchange ex = new Exchange(line[0], URI.create(line[1]), headers, socket.getOutputStream());
        String path = ex.uri.getPath();
        String body = new String(bytes, 0, n, StandardCharsets.UTF_8);
        REQUESTS.add(ex.method + " " + path + (body.isEmpty() ? "" : " " + body));
        try {
            if ("/token".equals(path) && "POST".equals(ex.method)) {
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
                String auth = ex.headers.get("authorization");
                Map<String, String> q = query(ex.uri.getRawQuery());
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

    private void send(Exchange ex, int status, Object json) throws IOException {
        byte[] out = json.toString().getBytes(StandardCharsets.UTF_8);
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        String head = "HTTP/1.1 " + status + (status == 200 ? " OK" : " Error") + "\r\n"
                + "Date: " + format.format(new Date(clock < 0 ? System.currentTimeMillis() : clock)) + "\r\n"
                + "Content-Type: application/json\r\n"
                + "Content-Length: " + out.length + "\r\n"
                + "Connection: close\r\n\r\n";
        ex.out.write(head.getBytes(StandardCharsets.US_ASCII));
        ex.out.write(out);
        ex.out.flush();
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        for (int b = in.read(); b >= 0 && b != '\n'; b = in.read()) {
            if (b != '\r') buf.write(b);
        }
        return buf.toString("UTF-8");
    }

    private static final class Exchange {
        final String method;
        final URI uri;
        final Map<String, String> headers;
        final OutputStream out;

        Exchange(String method, URI uri, Map<String, String> headers, OutputStream out) {
            this.method = method;
            this.uri = uri;
            this.headers = headers;
            this.out = out;
        }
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
