/*
 * Stand-in for the events backend the app talks to, written from the app's own calls
 * (src/main/java: ApiClient, ConferenceSync, UserApi, ConferenceRepository, WallRepository,
 * ChatRepository, MeetingApi, ActivityApi, ArticleApi, SurveySync, RegistrationClient, ...).
 * It is not the real service: it keeps a small sample (stubs/server/data.json) in memory, serves
 * HTTPS on 127.0.0.1 with the JDK's HttpsServer and answers the endpoints the app calls from that
 * state. Routes match on the path only, whatever host the request came for.
 *
 * Start: StubServer.start(port) (0 = a free port) or main [port, default 8443]. System properties:
 * stub.data (default stubs/server/data.json), stub.keystore (default target/stub-keystore.p12,
 * PKCS12, alias "stub"), stub.storepass (default changeit), stub.tokenTtl (access token lifetime
 * in seconds, default 3600). Files: the sample's files/ at /files/..., uploads at /uploads/...,
 * the payment page at /payment/{token} (always unpaid).
 */
package stubs.server;

import static stubs.server.Store.*;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

public final class StubServer {
    /** A route handler; returning null answers 204 with no body. */
    interface Handler {
        JsonObject handle(Ctx c) throws Exception;
    }

    private record Route(String method, String[] pattern, Handler handler) {}

    /** First path segments of the slug-less routes, so they are not taken for a conference slug. */
    private static final Set<String> NO_SLUG = Set.of("login_check", "token", "user.json", "logout.json", "push.json",
            "forced-password-change.json", "email", "sms", "reset-password.json", "resend.json", "register.json", "activate",
            "check-security-code.json", "config", "article-vote.json", "user-groups-ranking.json", "hotel-match",
            "statistics");

    private final List<Route> routes = new ArrayList<>();
    private final Store store;
    private final HttpsServer server;
    private final ServerSocket front;
    private final SSLSocketFactory toServer;
    private final ExecutorService pool = Executors.newFixedThreadPool(4);
    private final ExecutorService relays = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "stub-front");
        t.setDaemon(true);
        return t;
    });

    private StubServer(int port) throws Exception {
        store = new Store(Paths.get(System.getProperty("stub.data", "stubs/server/data.json")));
        Accounts.routes(this);
        Content.routes(this);
        Actions.routes(this);
        Social.routes(this);
        SSLContext ssl = sslContext();
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", this::serve);
        server.setExecutor(pool);
        server.start();
        toServer = ssl.getSocketFactory();
        front = ssl.getServerSocketFactory().createServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        relays.execute(this::acceptLoop);
    }

    public static StubServer start(int port) throws Exception {
        return new StubServer(port);
    }

    public int port() {
        return front.getLocalPort();
    }

    public String host() {
        return "127.0.0.1:" + port();
    }

    /** A conference's stored data, for a test to set up its case before the app reads it. */
    public JsonObject conference(String slug) {
        synchronized (store) {
            return store.conference(slug);
        }
    }

    public void stop() {
        try {
            front.close();
        } catch (IOException ignored) {
        }
        server.stop(0);
        pool.shutdownNow();
        relays.shutdownNow();
    }

    public static void main(String[] args) throws Exception {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8443);
        System.out.println("Events backend stand-in on https://" + s.host());
        Thread.currentThread().join();
    }

    /** The key store's "stub" key serves TLS; its certificate is also the only one the front trusts inside. */
    private static SSLContext sslContext() throws Exception {
        char[] pass = System.getProperty("stub.storepass", "changeit").toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("stub.keystore", "target/stub-keystore.p12"))) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(ks);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        return ctx;
    }

    // ---- the front door ----
    //
    // The app appends JSON to some URLs after the query (hotels, streams, notifications, static
    // pages) and OkHttp sends its braces unescaped; the JDK's HttpServer refuses such a request
    // line with 400 before any handler runs. So the public port is a small TLS relay: it escapes
    // the characters java.net.URI rejects in the request line, asks for one request per
    // connection, and passes the bytes on to the HttpsServer on an internal loopback port.

    private void acceptLoop() {
        while (!front.isClosed()) {
            try {
                Socket client = front.accept();
                relays.execute(() -> relay(client));
            } catch (IOException e) {
                if (front.isClosed()) return;
            }
        }
    }

    private void relay(Socket client) {
        try (client; Socket inner = toServer.createSocket("127.0.0.1", server.getAddress().getPort())) {
            InputStream in = new BufferedInputStream(client.getInputStream());
            String head = readHead(in);
            if (head == null) return;
            OutputStream up = inner.getOutputStream();
            up.write(rewriteHead(head).getBytes(StandardCharsets.ISO_8859_1));
            up.flush();
            relays.execute(() -> {
                try {
                    in.transferTo(up);
                } catch (IOException ignored) {
                    // the exchange is over
                }
            });
            InputStream down = new BufferedInputStream(inner.getInputStream());
            OutputStream out = client.getOutputStream();
            String responseHead = readHead(down);
            if (responseHead == null) return;
            out.write(rewriteHead(responseHead).getBytes(StandardCharsets.ISO_8859_1));
            down.transferTo(out);
            out.flush();
        } catch (IOException ignored) {
            // client went away
        }
    }

    /** The bytes up to and including the blank line that ends an HTTP head, or null at end of stream. */
    private static String readHead(InputStream in) throws IOException {
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        int b, matched = 0;
        while ((b = in.read()) >= 0) {
            head.write(b);
            matched = (b == '\r' && matched % 2 == 0) || (b == '\n' && matched % 2 == 1) ? matched + 1 : (b == '\r' ? 1 : 0);
            if (matched == 4) return head.toString(StandardCharsets.ISO_8859_1);
        }
        return null;
    }

    /** Escapes what java.net.URI rejects in a request line and sets "Connection: close". */
    private static String rewriteHead(String head) {
        String[] lines = head.split("\r\n");
        StringBuilder sb = new StringBuilder();
        if (lines[0].startsWith("HTTP/")) {
            sb.append(lines[0]);
        } else {
            int a = lines[0].indexOf(' '), z = lines[0].lastIndexOf(' ');
            sb.append(lines[0], 0, a + 1);
            for (char ch : lines[0].substring(a + 1, z).toCharArray()) {
                if (ch > 0x7e || ch <= 0x20 || "{}|\\^`\"<>[]".indexOf(ch) >= 0) sb.append(String.format("%%%02X", (int) ch));
                else sb.append(ch);
            }
            sb.append(lines[0].substring(z));
        }
        sb.append("\r\n");
        for (int k = 1; k < lines.length; k++) {
            if (!lines[k].isEmpty() && !lines[k].toLowerCase().startsWith("connection:")) sb.append(lines[k]).append("\r\n");
        }
        return sb.append("Connection: close\r\n\r\n").toString();
    }

    // ---- routing ----

    /** Pattern segments: "#" an integer (captured in order), anything else literal. */
    void on(String method, String pattern, Handler h) {
        routes.add(new Route(method, pattern.split("/"), h));
    }

    void get(String pattern, Handler h) {
        on("GET", pattern, h);
    }

    void post(String pattern, Handler h) {
        on("POST", pattern, h);
    }

    private void serve(HttpExchange ex) throws IOException {
        try (ex) {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/files/") || path.startsWith("/uploads/") || path.startsWith("/payment/")) {
                serveFile(ex, path);
                return;
            }
            int status = 200;
            JsonObject out;
            try {
                Ctx c = new Ctx(store, ex);
                synchronized (store) {
                    out = dispatch(c, path);
                }
                if (out == null) status = 204;
            } catch (Ctx.ApiError e) {
                status = e.status;
                out = e.body;
            } catch (Exception e) {
                e.printStackTrace();
                status = 500;
                out = json("code", 500, "message", "Internal error");
            }
            byte[] bytes = out == null ? new byte[0]
                    : GSON.toJson(out).replace("{base}", "https://" + hostHeader(ex)).getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(status, status == 204 ? -1 : bytes.length);
            if (status != 204) ex.getResponseBody().write(bytes);
        }
    }

    private String hostHeader(HttpExchange ex) {
        String h = ex.getRequestHeaders().getFirst("Host");
        return h == null ? host() : h;
    }

    private JsonObject dispatch(Ctx c, String path) throws Exception {
        // a prefix put in front of a full API path (e.g. apiUrl + "/api/1/admin/...") is dropped
        if (path.lastIndexOf("/api/1/") > 0) path = path.substring(path.lastIndexOf("/api/1/"));
        List<String> seg = new ArrayList<>(Arrays.asList(path.replaceAll("^/+|/+$", "").split("/")));
        // the API lives under /api/1; the config path of the app's environment may come without it
        if (seg.size() >= 2 && seg.get(0).equals("api") && seg.get(1).equals("1")) seg = seg.subList(2, seg.size());
        // the prefixes: /api/1/secured/..., /api/1/secured/user/{slug}/..., /api/1/admin/secured/{slug}/...
        while (!seg.isEmpty() && Set.of("secured", "admin", "user").contains(seg.get(0)) && seg.size() > 1) {
            switch (seg.get(0)) {
                case "secured" -> c.secured = true;
                case "admin" -> c.admin = true;
                default -> c.userScope = true;
            }
            seg = seg.subList(1, seg.size());
        }
        if (seg.size() >= 2 && !NO_SLUG.contains(seg.get(0))) {
            c.slug = seg.get(0);
            seg = seg.subList(1, seg.size());
        }
        c.rest = seg;
        Accounts.authenticate(c);
        boolean tokenRoute = String.join("/", seg).equals("login_check") || String.join("/", seg).equals("token/refresh");
        if ((c.secured || c.admin || c.userScope) && !tokenRoute) c.requireUser();

        boolean pathKnown = false;
        for (Route r : routes) {
            if (!matches(r.pattern, seg, c)) continue;
            pathKnown = true;
            if (r.method.equals(c.method)) return r.handler.handle(c);
        }
        throw Ctx.error(pathKnown ? 405 : 404, pathKnown ? 405 : 404, "path", pathKnown ? "Method not allowed" : "No route");
    }

    private static boolean matches(String[] pattern, List<String> seg, Ctx c) {
        if (pattern.length != seg.size()) return false;
        c.nums.clear();
        for (int k = 0; k < pattern.length; k++) {
            if (pattern[k].equals("#")) {
                if (!seg.get(k).matches("-?\\d+")) return false;
                c.nums.add(Integer.parseInt(seg.get(k)));
            } else if (!pattern[k].equals(seg.get(k))) {
                return false;
            }
        }
        return true;
    }

    // ---- plain files: the sample's files/, uploads kept in memory, the payment page ----

    private void serveFile(HttpExchange ex, String path) throws IOException {
        String name = path.substring(path.indexOf('/', 1) + 1);
        byte[] data = null;
        String type = "application/octet-stream";
        synchronized (store) {
            if (path.startsWith("/payment/")) {
                JsonObject order = Actions.orderByToken(store, name);
                if (order != null) {
                    // The billing stand-in never reports a payment: the order stays unpaid.
                    data = ("<!doctype html><html><body><h1>Payment</h1><p>Order " + i(order, "id") + ", amount "
                            + i(order, "amount") + " " + s(order, "currency") + "</p><p id=\"status\">Status: "
                            + s(order, "status") + "</p><p>This stand-in does not take payments; the order stays unpaid.</p>"
                            + "</body></html>").getBytes(StandardCharsets.UTF_8);
                    type = "text/html; charset=utf-8";
                }
            } else if (path.startsWith("/uploads/")) {
                data = store.uploads.get(name);
                type = name.endsWith(".mp4") ? "video/mp4" : "image/jpeg";
            } else if (!name.contains("..") && !name.contains("/")) {
                Path f = store.dir.resolve("files").resolve(name);
                if (Files.isRegularFile(f)) {
                    data = Files.readAllBytes(f);
                    String probed = Files.probeContentType(f);
                    type = probed != null ? probed : name.endsWith(".txt") ? "text/plain; charset=utf-8" : type;
                }
            }
        }
        try (ex) {
            if (data == null) {
                ex.sendResponseHeaders(404, -1);
                return;
            }
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(200, data.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(data);
            }
        }
    }
}
