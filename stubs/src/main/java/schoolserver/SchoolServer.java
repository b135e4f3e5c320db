/*
 * Stand-in for the school's server that the app calls over HTTP: a small working server on the
 * JDK's com.sun.net.httpserver, its state in memory, loaded from seed.json beside this file.
 *
 * How an area adds its endpoints: write a class in this package (one file per area) with
 *     static void register(SchoolServer server) {
 *         server.on("/json/area/getThings.json", call -> { ...; return call.ok(); });
 *     }
 * and add one line "Area.register(server);" to registerAll below. Paths are the app's, without
 * the "/amzgd" prefix. on(...) answers 205 to a request without a valid token; open(...) does
 * not check it. An endpoint reads its parameters through Call (query, form, multipart and JSON
 * body alike), the caller through call.user(), the state through call.school() (its tables,
 * ids, dates and list paging), and returns call.ok() with its fields added, or call.result(..).
 * An area's seed data goes into the tables of seed.json.
 */
package schoolserver;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SchoolServer {
    public static final String PREFIX = "/amzgd";

    /** One endpoint: answers a call with the JSON object to send. */
    public interface Endpoint {
        JsonObject handle(Call call) throws Exception;
    }

    private final School school = new School();
    private final Map<String, Endpoint> endpoints = new HashMap<>();
    private final Map<String, Boolean> needsToken = new HashMap<>();
    private HttpServer http;
    private ExecutorService executor;

    private static void registerAll(SchoolServer server) {
        Accounts.register(server);
        Uploads.register(server);
        Settings.register(server);
        Messages.register(server);
        Contact.register(server);
        Sunshine.register(server);
        Classes.register(server);
        ClassCircle.register(server);
        Praises.register(server);
        MyGarden.register(server);
    }

    public SchoolServer() {
        registerAll(this);
    }

    /** An endpoint that needs a valid token. */
    public void on(String path, Endpoint endpoint) {
        endpoints.put(PREFIX + path, endpoint);
        needsToken.put(PREFIX + path, true);
    }

    /** An endpoint open without a token. */
    public void open(String path, Endpoint endpoint) {
        endpoints.put(PREFIX + path, endpoint);
        needsToken.put(PREFIX + path, false);
    }

    public School school() {
        return school;
    }

    public SchoolServer start(String host, int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(host, port), 0);
        http.createContext("/", this::serve);
        executor = Executors.newFixedThreadPool(4);
        http.setExecutor(executor);
        http.start();
        return this;
    }

    public void stop() {
        http.stop(0);
        executor.shutdown();
    }

    private void serve(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Endpoint endpoint = endpoints.get(path);
            if (endpoint != null) {
                Call call = new Call(exchange, school);
                JsonObject reply;
                synchronized (school) {
                    if (needsToken.get(path) && call.user() == null) {
                        reply = call.result(205, "Not login");
                    } else {
                        reply = endpoint.handle(call);
                    }
                }
                send(exchange, 200, "application/json;charset=UTF-8",
                        reply.toString().getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith(PREFIX + "/json/")) {
                send(exchange, 404, "text/plain", "no such endpoint".getBytes(StandardCharsets.UTF_8));
            } else {
                Path file = school.file(path.substring(1));
                if (file != null) {
                    send(exchange, 200, Files.probeContentType(file), Files.readAllBytes(file));
                } else {
                    send(exchange, 404, "text/plain", "no such file".getBytes(StandardCharsets.UTF_8));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body)
            throws IOException {
        if (type != null) {
            exchange.getResponseHeaders().set("Content-Type", type);
        }
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Starts the server on smgtn.host (default 127.0.0.1) and smgtn.port (default 9100). */
    public static void main(String[] args) throws IOException {
        String host = System.getProperty("smgtn.host", "127.0.0.1");
        int port = Integer.getInteger("smgtn.port", 9100);
        new SchoolServer().start(host, port);
        System.out.println("School server on http://" + host + ":" + port + PREFIX);
    }
}
