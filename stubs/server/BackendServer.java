// Stand-in for the app's backend: the HTTP server (JDK com.sun.net.httpserver only), its routing and sign-in check.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The backend the app talks to: every call is a POST to "/" + callName with form fields
 * (token, and uid unless the call has its own, added when signed in), answered with a JSON object.
 * Unknown calls answer 404. The web pages the app loads are GETs (PageCalls), as are /image/ID and /shop/UID.
 * Start with {@code new BackendServer(port).start()}; stop with {@link #stop()}.
 */
public final class BackendServer {

    /** What a call does: computes the reply from the fields and the store. */
    public interface Handler {
        Rec handle(Call call) throws Exception;
    }

    private static final class Route {
        final Handler handler;
        final boolean needsUser;

        Route(Handler handler, boolean needsUser) {
            this.handler = handler;
            this.needsUser = needsUser;
        }
    }

    public static final int DEFAULT_PORT = 18057;

    private final int port;
    private final Store store = new Store();
    private final Map<String, Route> routes = new LinkedHashMap<String, Route>();
    private HttpServer http;
    private ExecutorService executor;

    public BackendServer(int port) {
        this.port = port;
        AccountCalls.register(this);
        StartCalls.register(this);
        SocialCalls.register(this);
        TimelineCalls.register(this);
        ProductCalls.register(this);
        PurchaseCalls.register(this);
        MeetingCalls.register(this);
        GroupCalls.register(this);
        MiscCalls.register(this);
        SettingsCalls.register(this);
        ProfileCalls.register(this);
        TradeCalls.register(this);
        BargainCalls.register(this);
        NameCardCalls.register(this);
        NewsCalls.register(this);
        ContactCalls.register(this);
        SearchCalls.register(this);
        CompanyCalls.register(this);
        BidCalls.register(this);
        ExtraCalls.register(this);
        MoreCalls.register(this);
        PayCalls.register(this);
        SpreadCalls.register(this);
    }

    /** Adds a call anyone may make. */
    public BackendServer on(String callName, Handler handler) {
        routes.put(callName, new Route(handler, false));
        return this;
    }

    /** Adds a call that needs a signed-in account (a valid token); others are refused. */
    public BackendServer signedIn(String callName, Handler handler) {
        routes.put(callName, new Route(handler, true));
        return this;
    }

    /** The names of the calls handled. */
    public Set<String> calls() {
        return new TreeSet<String>(routes.keySet());
    }

    public Store store() {
        return store;
    }

    public int port() {
        return http != null ? http.getAddress().getPort() : port;
    }

    public synchronized BackendServer start() throws IOException {
        if (http != null) {
            return this;
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.createContext("/", this::serve);
        http.start();
        return this;
    }

    public synchronized void stop() {
        if (http != null) {
            http.stop(0);
            executor.shutdownNow();
            http = null;
            executor = null;
        }
    }

    /** The last code sent to an account (by SMS or mail), or null: what its owner would read. */
    public String lastCode(String account) {
        List<Rec> sent = store.where("outbox", "to", account);
        return sent.isEmpty() ? null : sent.get(sent.size() - 1).str("code");
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String name = ex.getRequestURI().getPath();
            while (name.startsWith("/")) {
                name = name.substring(1);
            }
            if (name.startsWith("image/") && "GET".equals(ex.getRequestMethod())) {
                serveImage(ex, name.substring("image/".length()));
                return;
            }
            if (name.startsWith("shop/") && "GET".equals(ex.getRequestMethod())) {
                serveShop(ex, StartCalls.parseLong(name.substring("shop/".length())));
                return;
            }
            Map<String, String> fields = new LinkedHashMap<String, String>();
            parseForm(ex.getRequestURI().getRawQuery(), fields);
            if ("GET".equals(ex.getRequestMethod())) {
                String page;
                synchronized (store) {
                    page = PageCalls.page(store, name, fields);
                }
                if (page != null) {
                    sendPage(ex, page);
                    return;
                }
            }
            parseForm(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8), fields);

            Route route = routes.get(name);
            if (route == null) {
                send(ex, 404, Call.fail("unknown call: " + name));
                return;
            }
            Rec reply;
            synchronized (store) {
                Rec user = signedInUser(fields);
                if (route.needsUser && user == null) {
                    reply = Call.fail("请先登录");
                } else {
                    reply = route.handler.handle(new Call(name, fields, user, store, this));
                }
            }
            if (reply.size() == 1 && reply.get("Raw") instanceof String) {
                sendText(ex, (String) reply.get("Raw")); // a call whose caller reads plain text
                return;
            }
            send(ex, 200, reply);
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, Call.fail("server error: " + e));
        }
    }

    /** An uploaded picture, as stored by the upload calls. */
    private void serveImage(HttpExchange ex, String id) throws IOException {
        Rec image;
        synchronized (store) {
            image = store.get("image", StartCalls.parseLong(id));
        }
        if (image == null) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        byte[] bytes = java.util.Base64.getDecoder().decode(image.str("data"));
        ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
        ex.sendResponseHeaders(200, bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }

    /** A user's online store: the page lists the products the user has published. */
    private void serveShop(HttpExchange ex, long uid) throws IOException {
        StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"></head><body>");
        synchronized (store) {
            Rec owner = store.get("user", uid);
            if (owner == null) {
                ex.sendResponseHeaders(404, -1);
                ex.close();
                return;
            }
            html.append("<h1>").append(escape(owner.str("chineseName"))).append("</h1><ul>");
            for (Rec p : Store.newestFirst(store.where("product", "uid", uid))) {
                html.append("<li>").append(escape(p.str("productName"))).append(' ').append(escape(p.str("price")))
                        .append("</li>");
            }
        }
        sendPage(ex, html.append("</ul></body></html>").toString());
    }

    private static void sendPage(HttpExchange ex, String html) throws IOException {
        byte[] bytes = html.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        ex.sendResponseHeaders(200, bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /**
     * The account whose session token was sent, or null when it is missing or unknown. The token alone
     * names the session: a field uid is the call's own parameter when the call has one.
     */
    private Rec signedInUser(Map<String, String> fields) {
        String token = fields.get("token");
        Rec session = token == null || token.isEmpty() ? null : store.first("session", "token", token);
        return session == null ? null : store.get("user", session.num("uid", 0));
    }

    private static void parseForm(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, Object body) throws IOException {
        byte[] bytes = Json.write(body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static void sendText(HttpExchange ex, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        ex.sendResponseHeaders(200, bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }

    /** Starts the stand-in on the port given (default 18057) and keeps running. */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        BackendServer server = new BackendServer(port).start();
        System.out.println("backend stand-in on http://127.0.0.1:" + server.port() + " (" + server.calls().size() + " calls)");
    }
}
