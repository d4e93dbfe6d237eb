/*
 * Builds okhttp requests for a GET, a JSON POST, or a POST with a caller-made body and headers,
 * and runs each through one shared client and the single execute step. execute blocks until the
 * reply arrives, copies its status and whole body text into an HttpResponse, and closes the
 * response before returning. A network failure surfaces as IOException, while a non-2xx status
 * does not throw and must be checked on statusCode.
 */
package com.ixtafen.feedback.internal;

import java.io.IOException;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Blocking HTTP calls on okhttp for the feedback API. Call it off the main thread.
 */
final class HttpClient {
    private final OkHttpClient client = new OkHttpClient();

    HttpResponse get(String url) throws IOException {
        return execute(new Request.Builder().url(url).get().build());
    }

    HttpResponse postJson(String url, String json) throws IOException {
        RequestBody body = RequestBody.create(json, MediaType.get("application/json; charset=utf-8"));
        return execute(new Request.Builder().url(url).post(body).build());
    }

    HttpResponse post(String url, RequestBody body, Map<String, String> headers) throws IOException {
        Request.Builder builder = new Request.Builder().url(url).post(body);
        // header() replaces any earlier value of the same name, so each map key yields one header.
        for (Map.Entry<String, String> header : headers.entrySet()) {
            builder.header(header.getKey(), header.getValue());
        }
        return execute(builder.build());
    }

    private HttpResponse execute(Request request) throws IOException {
        // try-with-resources closes the Response even when reading the body throws, which frees
        // its connection.
        try (Response response = client.newCall(request).execute()) {
            ResponseBody body = response.body();
            return new HttpResponse(response.code(), body == null ? null : body.string());
        }
    }

    /**
     * Status code and body text; body is null when the response has none.
     */
    static final class HttpResponse {
        final int statusCode;
        final String body;

        HttpResponse(int statusCode, String body) {
            this.statusCode = statusCode;
            this.body = body;
        }
    }
}
