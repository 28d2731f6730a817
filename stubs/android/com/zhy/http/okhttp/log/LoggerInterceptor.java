/* Stand-in for the com.zhy.http.okhttp library (not served here): an OkHttp interceptor that
 * logs each request's method, url and (text) body with android.util.Log under the given tag,
 * and, when showResponse is true, the response's code, url and (text) body read with
 * peekBody, which leaves the body for the caller. */
package com.zhy.http.okhttp.log;

import android.util.Log;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;

public class LoggerInterceptor implements Interceptor {
    /** Longest body text logged. */
    private static final long MAX_BODY = 64 * 1024;

    private final String tag;
    private final boolean showResponse;

    public LoggerInterceptor(String tag, boolean showResponse) {
        this.tag = tag == null || tag.length() == 0 ? "OkHttp" : tag;
        this.showResponse = showResponse;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        logRequest(request);
        Response response;
        try {
            response = chain.proceed(request);
        } catch (IOException e) {
            Log.e(tag, "<-- failed " + request.method() + " " + request.url() + ": " + e);
            throw e;
        }
        if (showResponse) {
            logResponse(response);
        }
        return response;
    }

    private void logRequest(Request request) {
        // Every line is logged with Log.d at debug level, while the library's interceptor logs
        // with Log.e; request and response headers are not logged here, though the library logs
        // them.
        Log.d(tag, "--> " + request.method() + " " + request.url());
        RequestBody body = request.body();
        if (body == null) {
            return;
        }
        MediaType type = body.contentType();
        long length = -1;
        try {
            length = body.contentLength();
        } catch (IOException e) {
            // unknown length
        }
        if (body.isOneShot() || body.isDuplex()) {
            Log.d(tag, "    body: (" + type + ", not read: one-shot)");
            return;
        }
        if (!isText(type) || length > MAX_BODY) {
            Log.d(tag, "    body: (" + type + ", " + length + " bytes)");
            return;
        }
        try {
            Buffer buffer = new Buffer();
            body.writeTo(buffer);
            Log.d(tag, "    body: " + buffer.readString(charsetOf(type)));
        } catch (IOException e) {
            Log.d(tag, "    body: (unreadable: " + e + ")");
        }
    }

    private void logResponse(Response response) {
        Log.d(tag, "<-- " + response.code() + " " + response.message() + " "
                + response.request().url());
        ResponseBody body = response.body();
        if (body == null) {
            return;
        }
        MediaType type = body.contentType();
        if (type != null && !isText(type)) {
            Log.d(tag, "    body: (" + type + ", " + body.contentLength() + " bytes)");
            return;
        }
        try {
            ResponseBody peeked = response.peekBody(MAX_BODY);
            Log.d(tag, "    body: " + new String(peeked.bytes(), charsetOf(type)));
        } catch (IOException e) {
            Log.d(tag, "    body: (unreadable: " + e + ")");
        }
    }

    private static boolean isText(MediaType type) {
        if (type == null) {
            return false;
        }
        if ("text".equals(type.type())) {
            return true;
        }
        String sub = type.subtype().toLowerCase();
        return sub.contains("json") || sub.contains("xml") || sub.contains("html")
                || sub.contains("x-www-form-urlencoded") || sub.contains("javascript");
    }

    private static Charset charsetOf(MediaType type) {
        Charset charset = type != null ? type.charset(StandardCharsets.UTF_8) : null;
        return charset != null ? charset : StandardCharsets.UTF_8;
    }
}
