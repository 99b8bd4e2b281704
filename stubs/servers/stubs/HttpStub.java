/*
 * STAND-IN support, for tests and tries on this machine only: the small loopback HTTP server shared
 * by the web API stand-ins (SteamApi, ItemsApi). Answers GET with JSON and counts the requests; a
 * path that names a file under the "files" folder beside the loaded data file gets that file.
 */
package stubs;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.*;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public abstract class HttpStub {
    private final String name = getClass().getSimpleName();
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private HttpServer server;
    /** The folder whose files are served as they lie (data/files beside the data file), or null. */
    protected Path files;

    /**
     * The JSON body for a GET of path with the given query parameters, or null for 404.
     * Throw IllegalArgumentException for 400, SecurityException for 403.
     */
    protected abstract String answer(String path, Map<String, String> query);

    /** Listens on 127.0.0.1:port (0 = any free port); returns the bound port. */
    public synchronized int start(int port) throws IOException {
        if (server != null) throw new IllegalStateException("already started");
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 16);
        server.createContext("/", this::handle);
        server.start();
        log("listening on " + baseUrl());
        return getPort();
    }

    public synchronized int getPort() { return server == null ? -1 : server.getAddress().getPort(); }

    /** "http://127.0.0.1:PORT", what the app's base-address setting should hold. */
    public String baseUrl() { return "http://127.0.0.1:" + getPort(); }

    public synchronized void stop() {
        if (server == null) return;
        server.stop(0);
        server = null;
        log("stopped");
    }

    /** Number of requests served so far. */
    public int requestCount() { return requests.size(); }

    /** Every request served, as "METHOD /path?query". */
    public List<String> requests() { synchronized (requests) { return new ArrayList<>(requests); } }

    private void handle(HttpExchange x) throws IOException {
        String line = x.getRequestMethod() + " " + x.getRequestURI();
        requests.add(line);
        Path file = files == null ? null : files.resolve(x.getRequestURI().getPath().substring(1)).normalize();
        if (x.getRequestMethod().equals("GET") && file != null && file.startsWith(files) && Files.isRegularFile(file)) {
            log(line + " -> 200 (file)");
            byte[] b = Files.readAllBytes(file);
            x.getResponseHeaders().set("Content-Type", file.toString().endsWith(".png") ? "image/png" : "image/jpeg");
            x.sendResponseHeaders(200, b.length);
            try (OutputStream o = x.getResponseBody()) { o.write(b); }
            return;
        }
        int code = 200;
        String body;
        try {
            if (!x.getRequestMethod().equals("GET")) { code = 405; body = error("only GET"); }
            else body = answer(x.getRequestURI().getPath(), query(x.getRequestURI().getRawQuery()));
            if (body == null) { code = 404; body = error("not found"); }
        } catch (IllegalArgumentException e) { code = 400; body = error(e.getMessage()); }
        catch (SecurityException e) { code = 403; body = error(e.getMessage()); }
        log(line + " -> " + code);
        byte[] b = body.getBytes(StandardCharsets.UTF_8);
        x.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        x.sendResponseHeaders(code, b.length);
        try (OutputStream o = x.getResponseBody()) { o.write(b); }
    }

    private static String error(String msg) { return "{\"error\":\"" + org.json.simple.JSONValue.escape(msg) + "\"}"; }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new LinkedHashMap<>();
        if (raw == null) return q;
        for (String part : raw.split("&")) {
            if (part.isEmpty()) continue;
            int i = part.indexOf('=');
            String k = i < 0 ? part : part.substring(0, i), v = i < 0 ? "" : part.substring(i + 1);
            q.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return q;
    }

    protected void log(String s) { System.out.println("[" + name + "] " + s); }
}
