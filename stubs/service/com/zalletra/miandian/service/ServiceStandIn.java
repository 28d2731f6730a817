/*
 * Stand-in for the app's back-end service (https://www.service.example/app/), which runs the
 * charging stations, sends SMS codes and takes payments and is not rebuilt here. A small JDK HTTP
 * server on this machine: it keeps its records in memory, loaded from stubs/service/data.json,
 * and answers each endpoint the app calls with {"code":"200","msg":"...","data":...} in the shape
 * its callers read. start() points the app at it through the system property service.url.
 */
package com.zalletra.miandian.service;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class ServiceStandIn {

    /** An endpoint: reads the request's JSON body, answers the value of "data" (or a Page). */
    public interface Endpoint {
        Object answer(JSONObject params) throws Refusal;
    }

    /** Ends a request with a code other than 200 and the message the app shows. */
    public static class Refusal extends Exception {
        final String code;

        public Refusal(String code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /** A 200 answer whose callers read its msg (a new id) or fields beside "data" (an upload's url). */
    static class Reply {
        final JSONObject fields = new JSONObject(true);

        Reply(String msg) {
            fields.put("msg", msg);
        }

        Reply with(String key, Object value) {
            fields.put(key, value);
            return this;
        }
    }

    private static ServiceStandIn running;

    private final HttpServer server;
    private final String url;
    private final Map<String, Endpoint> routes = new HashMap<>();
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private volatile boolean offline;
    private volatile CountDownLatch held;
    private final AtomicInteger waiting = new AtomicInteger();
    Records records;
    private final AccountEndpoints accounts;

    private ServiceStandIn() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/app/";
        records = Records.load(url);
        accounts = new AccountEndpoints(this);
        accounts.register();
        new HomeEndpoints(this).register();
        new DeviceEndpoints(this).register();
        new OrderEndpoints(this).register();
        new NewStoreEndpoints(this).register();
        new PartnerEndpoints(this).register();
        new PurchaseEndpoints(this).register();
        new FinanceEndpoints(this).register();
        new MyStoreEndpoints(this).register();
        new MerchantEndpoints(this).register();
        new StoreEndpoints(this).register();
        new ApplicationEndpoints(this).register();
        new ApprovalEndpoints(this).register();
        new PointsEndpoints(this).register();
        new CentreEndpoints(this).register();
        new ChartEndpoints(this).register();
        new ActivityEndpoints(this).register();
        new IncomeEndpoints(this).register();
        server.createContext("/app/", this::answer);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    /** Starts the stand-in once for this JVM and points the app's service.url at it. */
    public static synchronized ServiceStandIn start() throws IOException {
        if (running == null) {
            running = new ServiceStandIn();
            System.setProperty("service.url", running.url);
        }
        return running;
    }

    /** Loads the records again from data.json, dropping every change. */
    public synchronized void reset() throws IOException {
        records = Records.load(url);
        files.clear();
        offline = false;
        release();
    }

    /** While offline, every request is cut off unanswered, as when the service can't be reached. */
    public void offline(boolean off) {
        offline = off;
    }

    /** Holds every answer until release, as a slow service would. */
    public void hold() {
        held = new CountDownLatch(1);
    }

    /** Lets the held requests on and waits until each of them has been answered. */
    public void release() {
        CountDownLatch gate = held;
        held = null;
        if (gate != null) {
            gate.countDown();
        }
        while (waiting.get() > 0) {
            Thread.onSpinWait();
        }
    }

    public String url() {
        return url;
    }

    /** The last SMS code issued for a phone, as the message would show it. */
    public String lastCode(String phone) {
        return accounts.lastCode(phone);
    }

    public Records records() {
        return records;
    }

    void on(String path, Endpoint endpoint) {
        if (routes.put(path, endpoint) != null) {
            throw new IllegalStateException("two endpoints for " + path);
        }
    }

    /** Keeps an uploaded file and answers the address it is served back from. */
    String keepFile(byte[] content) {
        String name = "img" + (files.size() + 1) + "_" + System.nanoTime() + ".jpg";
        files.put(name, content);
        return url + "files/" + name;
    }

    private void answer(HttpExchange exchange) throws IOException {
        CountDownLatch gate = held;
        if (gate == null) {
            handle(exchange);
            return;
        }
        waiting.incrementAndGet();
        try {
            gate.await();
            handle(exchange);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            waiting.decrementAndGet();
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        if (offline) {
            exchange.close();
            return;
        }
        String path = exchange.getRequestURI().getPath().substring("/app/".length());
        byte[] body = readAll(exchange.getRequestBody());
        if (path.startsWith("activities/")) {   // an activity's page, as HuoDongXiangQingActivity shows it
            JSONObject activity = records.find("activities", "webUrl", path);
            byte[] page = activity == null ? new byte[0] : activity.getString("content").getBytes(StandardCharsets.UTF_8);
            send(exchange, activity == null ? 404 : 200, page, "text/html;charset=utf-8");
            return;
        }
        if (path.startsWith("files/")) {
            byte[] file = file(path.substring("files/".length()));
            send(exchange, file == null ? 404 : 200, file == null ? new byte[0] : file, "image/jpeg");
            return;
        }
        JSONObject reply = new JSONObject(true);
        Endpoint endpoint = routes.get(path);
        try {
            if (endpoint == null) {
                throw new Refusal("404", "没有这个接口: " + path);
            }
            Object data;
            synchronized (this) {
                data = endpoint.answer(params(exchange, body));
            }
            if (data instanceof Page) {
                reply.put("code", "0");
                reply.put("msg", "查询成功");
                reply.put("rows", ((Page) data).rows);
                reply.put("total", ((Page) data).total);
            } else {
                reply.put("code", "200");
                reply.put("msg", "操作成功");
                if (data instanceof Reply) {
                    reply.putAll(((Reply) data).fields);
                } else {
                    reply.put("data", data);
                }
            }
        } catch (Refusal refusal) {
            reply.put("code", refusal.code);
            reply.put("msg", refusal.getMessage());
        } catch (RuntimeException e) {
            reply.put("code", "500");
            reply.put("msg", "请求参数有误: " + e.getMessage());
        }
        send(exchange, 200, JSON.toJSONString(reply).getBytes(StandardCharsets.UTF_8), "application/json;charset=utf-8");
    }

    /** The JSON body, or for a multipart upload the uploaded file under "file". */
    private static JSONObject params(HttpExchange exchange, byte[] body) {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        JSONObject params = new JSONObject();
        if (type != null && type.startsWith("multipart/")) {
            params.put("file", Multipart.firstFile(body, type));
            return params;
        }
        String text = new String(body, StandardCharsets.UTF_8).trim();
        if (text.startsWith("{")) {
            params = JSON.parseObject(text);
        }
        return params;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, byte[] bytes, String type) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** An uploaded file, or else a picture of the data set, kept in the folder files beside data.json. */
    private byte[] file(String name) throws IOException {
        if (files.containsKey(name)) {
            return files.get(name);
        }
        Path kept = Paths.get(System.getProperty("service.data", "stubs/service/data.json")).resolveSibling("files").resolve(name);
        return !name.contains("/") && Files.isRegularFile(kept) ? Files.readAllBytes(kept) : null;
    }

    /** The data file, beside this source in stubs/service. */
    static String dataFile() throws IOException {
        String file = System.getProperty("service.data", "stubs/service/data.json");
        return new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8);
    }
}
