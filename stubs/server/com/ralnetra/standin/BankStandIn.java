/*
 * Stand-in for the bank's REST service, for tests and the start command: a small HTTP server on
 * loopback that holds the bank's state in memory, loaded from stubs/bank-data.json, and answers
 * the app's operations with the app's own Request/Response classes. Not the real service.
 */
package com.ralnetra.standin;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralnetra.android.common.rest.Operation;
import com.ralnetra.android.config.rest.Data;
import com.ralnetra.android.config.rest.PostAuthConfigOperation;
import com.ralnetra.android.config.rest.PreAuthConfigOperation;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

public class BankStandIn {

    /** The loopback port that R.string.config_url names. */
    public static final int PORT = 18089;
    private static final File DATA = new File("stubs/bank-data.json");
    /** The page that R.string.faq_url names. */
    private static final File FAQ = new File("stubs/faq.html");
    private static final File URLS = new File("src/main/res/values/urls.xml");

    /** One service call: the request body and the caller's session. */
    public interface Service {
        Operation.OperationResponse handle(Call call) throws Exception;
    }

    /** Plain files under a path prefix (offer images): the bytes for a path, or null when there is none. */
    public interface FileService {
        byte[] get(String path) throws Exception;
    }

    /** A signed-in member's session; it ends when idle for longer than the member's timeout. */
    public static class Session {
        public final JsonObject member;
        long lastUsed;
        /** What a service keeps between calls of this session (the device of a pending challenge). */
        public final Map<String, String> values = new HashMap<String, String>();

        Session(JsonObject member, long now) {
            this.member = member;
            this.lastUsed = now;
        }
    }

    public class Call {
        final String body;
        /** The caller's live session, or null. */
        public final Session session;
        String newSessionId;

        Call(String body, Session session) {
            this.body = body;
            this.session = session;
        }

        public <T> T request(Class<T> type) {
            return GSON.fromJson(body == null || body.isEmpty() ? "{}" : body, type);
        }

        /** The signed-in member. */
        public JsonObject member() {
            return session.member;
        }

        /** Opens a session for the member; the reply sets its JSESSIONID cookie. */
        public Session openSession(JsonObject member) {
            newSessionId = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
            Session opened = new Session(member, now());
            sessions.put(newSessionId, opened);
            return opened;
        }

        /** Ends the caller's session. */
        public void endSession() {
            sessions.values().remove(session);
        }
    }

    /** Formatters the app's classes keep in fields are not data: they are not sent. */
    private static final Gson GSON = new GsonBuilder().setExclusionStrategies(new ExclusionStrategy() {
        public boolean shouldSkipField(FieldAttributes field) {
            return java.text.Format.class.isAssignableFrom(field.getDeclaredClass());
        }

        public boolean shouldSkipClass(Class<?> type) {
            return false;
        }
    }).create();
    private static BankStandIn running;

    private final Map<String, Service> services = new HashMap<String, Service>();
    private final Map<String, Class<? extends Operation.OperationResponse>> signedIn = new HashMap<String, Class<? extends Operation.OperationResponse>>();
    private final Map<String, FileService> files = new HashMap<String, FileService>();
    private final Map<String, Session> sessions = new HashMap<String, Session>();
    private final java.security.SecureRandom random = new java.security.SecureRandom();
    /** How far the stand-in's clock runs ahead of this machine's; tests move it. */
    public long clockSkewMillis;
    private final List<String> serviceNames;
    private HttpServer server;
    /** The bank's state; tests may change it between calls. */
    public JsonObject data;

    private BankStandIn() throws IOException {
        serviceNames = readServiceNames();
        reset();
        serve("PostAuthConfig", PostAuthConfigOperation.Response.class, new Service() {
            public Operation.OperationResponse handle(Call call) {
                PostAuthConfigOperation.Response response = new PostAuthConfigOperation.Response();
                response.postAuthConfig.data = config();
                response.postAuthConfig.status = Operation.ResponsePayload.Status.SUCCESS;
                return response;
            }
        });
        new AuthServices(this);
        new ProfileServices(this);
        new TransferServices(this);
        new AccountServices(this);
        new BillPayServices(this);
        new CardServices(this);
        new RatesServices(this);
        new LocationServices(this);
        new CreditCardServices(this);
        new DepositServices(this);
        new QliServices(this);
    }

    /** Registers a service that answers without a session. */
    public void serve(String name, Service service) {
        services.put(name, service);
    }

    /** Registers a service that needs a live session; without one it answers AA02 in its reply type. */
    public void serve(String name, Class<? extends Operation.OperationResponse> reply, Service service) {
        services.put(name, service);
        signedIn.put(name, reply);
    }

    /** Serves the files under a path prefix as PNG images. */
    public void serveFiles(String prefix, FileService service) {
        files.put(prefix, service);
    }

    /** A FAILED reply of the given type carrying one error. */
    public static <T extends Operation.OperationResponse> T fail(Class<T> type, String code, String message) throws Exception {
        T response = type.newInstance();
        Operation.ResponsePayload.Error error = new Operation.ResponsePayload.Error();
        error.errorCode = code;
        error.errorMsg = message;
        response.getPayload().status = Operation.ResponsePayload.Status.FAILED;
        response.getPayload().errors = new Operation.ResponsePayload.Error[] { error };
        return response;
    }

    /** A SUCCESS reply of the given type. */
    public static <T extends Operation.OperationResponse> T succeed(T response) {
        response.getPayload().status = Operation.ResponsePayload.Status.SUCCESS;
        return response;
    }

    /** The stand-in's own clock. */
    public long now() {
        return System.currentTimeMillis() + clockSkewMillis;
    }

    /** The member with this access number, or null. */
    public JsonObject member(String accessNumber) {
        for (com.google.gson.JsonElement member : data.getAsJsonArray("members")) {
            if (member.getAsJsonObject().get("accessNumber").getAsString().equals(accessNumber)) {
                return member.getAsJsonObject();
            }
        }
        return null;
    }

    /** The live session with this id, or null; a session idle for longer than its timeout has ended. */
    private synchronized Session session(String id) {
        Session session = id == null ? null : sessions.get(id);
        if (session != null && now() - session.lastUsed > session.member.get("timeout").getAsInt() * 60000L) {
            sessions.remove(id);
            session = null;
        }
        if (session != null) {
            session.lastUsed = now();
        }
        return session;
    }

    /** Starts the stand-in on {@link #PORT}, or returns the one already running. */
    public static synchronized BankStandIn start() throws IOException {
        if (running == null) {
            running = new BankStandIn();
        }
        running.listen();
        return running;
    }

    /** Reloads the state from the data file and ends every session. */
    public void reset() throws IOException {
        sessions.clear();
        clockSkewMillis = 0;
        data = JsonParser.parseString(new String(Files.readAllBytes(DATA.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private synchronized void listen() throws IOException {
        if (server != null) {
            return;
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange);
            }
        });
        server.start();
    }

    /** Stops listening; the state is kept. */
    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private void answer(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.equals("/geocode")) {
                send(exchange, 200, LocationServices.geocode(data, exchange.getRequestURI().getRawQuery()));
                return;
            }
            String body = readBody(exchange);
            Operation.OperationResponse response = null;
            for (Map.Entry<String, FileService> file : files.entrySet()) {
                byte[] bytes = path.startsWith(file.getKey()) ? file.getValue().get(path) : null;
                if (bytes != null) {
                    send(exchange, 200, "image/png", bytes);
                    return;
                }
            }
            if (path.equals("/faq.html")) {
                send(exchange, 200, "text/html; charset=UTF-8", Files.readAllBytes(FAQ.toPath()));
                return;
            } else if (path.equals("/eurofxref-daily.xml")) {
                send(exchange, 200, "text/xml", currencyRates());
                return;
            } else if (path.equals("/config/preauth")) {
                response = preAuthConfig(GSON.fromJson(body, PreAuthConfigOperation.Request.class));
            } else if (path.startsWith("/svc/") && services.containsKey(path.substring(5))) {
                String name = path.substring(5);
                Call call = new Call(body, session(sessionId(exchange)));
                if (call.session == null && signedIn.containsKey(name)) {
                    response = fail(signedIn.get(name), "AA02", "Your session has ended. Please sign in again.");
                } else {
                    synchronized (this) {
                        response = services.get(name).handle(call);
                    }
                }
                if (call.newSessionId != null) {
                    exchange.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + call.newSessionId + "; Path=/; HttpOnly");
                }
            }
            if (response == null) {
                send(exchange, 404, "{}");
            } else {
                send(exchange, 200, GSON.toJson(response));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "{}");
        } finally {
            exchange.close();
        }
    }

    private PreAuthConfigOperation.Response preAuthConfig(PreAuthConfigOperation.Request request) {
        PreAuthConfigOperation.Response response = new PreAuthConfigOperation.Response();
        if (request == null || compareVersions(request.appVersion, data.get("minAppVersion").getAsString()) < 0) {
            Operation.ResponsePayload.Error error = new Operation.ResponsePayload.Error();
            error.errorCode = "MC01";
            error.errorMsg = "This version of the app is no longer supported. Please upgrade to continue.";
            response.preAuthConfig.status = Operation.ResponsePayload.Status.FAILED;
            response.preAuthConfig.errors = new Operation.ResponsePayload.Error[] { error };
        } else {
            response.preAuthConfig.status = Operation.ResponsePayload.Status.SUCCESS;
            response.preAuthConfig.data = config();
        }
        return response;
    }

    /** The reference rates feed: euro rates by currency code, for the day the data names. */
    private String currencyRates() {
        JsonObject feed = data.getAsJsonObject("currencyRates");
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Envelope><Cube>");
        xml.append("<Cube time=\"").append(feed.get("date").getAsString()).append("\">");
        for (Map.Entry<String, com.google.gson.JsonElement> rate : feed.getAsJsonObject("rates").entrySet()) {
            xml.append("<Cube currency=\"").append(rate.getKey()).append("\" rate=\"").append(rate.getValue().getAsString()).append("\"/>");
        }
        return xml.append("</Cube></Cube></Envelope>\n").toString();
    }

    /** The endpoints of every service the app names, with the limits from the data file. */
    private Data config() {
        Data config = GSON.fromJson(data.get("limits"), Data.class);
        config.endpoints = new Data.Endpoint[serviceNames.size() + 1];
        for (int i = 0; i < serviceNames.size(); i++) {
            config.endpoints[i] = new Data.Endpoint();
            config.endpoints[i].serviceName = serviceNames.get(i);
            config.endpoints[i].url = "http://127.0.0.1:" + PORT + "/svc/" + serviceNames.get(i);
        }
        // Credential provisioning, which the app reaches by this name only, over HTTPS.
        config.endpoints[serviceNames.size()] = new Data.Endpoint();
        config.endpoints[serviceNames.size()].serviceName = "VeriSharedSecret";
        config.endpoints[serviceNames.size()].url = ProvisioningStandIn.URL;
        return config;
    }

    /** Compares dotted version numbers part by part; a missing part counts as 0. */
    static int compareVersions(String a, String b) {
        if (a == null) {
            return -1;
        }
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? Integer.parseInt(x[i].replaceAll("\\D", "0")) : 0;
            int q = i < y.length ? Integer.parseInt(y[i].replaceAll("\\D", "0")) : 0;
            if (p != q) {
                return p < q ? -1 : 1;
            }
        }
        return 0;
    }

    private static List<String> readServiceNames() throws IOException {
        List<String> names = new ArrayList<String>();
        Matcher m = Pattern.compile("<string name=\"url_\\w+_key\">(\\w+)</string>")
                .matcher(new String(Files.readAllBytes(URLS.toPath()), StandardCharsets.UTF_8));
        while (m.find()) {
            names.add(m.group(1));
        }
        return names;
    }

    private static String sessionId(HttpExchange exchange) {
        String cookie = exchange.getRequestHeaders().getFirst("Cookie");
        return cookie != null && cookie.startsWith("JSESSIONID=") ? cookie.substring("JSESSIONID=".length()) : null;
    }

    private static String readBody(HttpExchange exchange) throws IOException {
        byte[] body = readAll(exchange.getRequestBody());
        if (body.length > 0 && "gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
            body = readAll(new GZIPInputStream(new java.io.ByteArrayInputStream(body)));
        }
        return new String(body, StandardCharsets.UTF_8);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int code, String json) throws IOException {
        send(exchange, code, "application/json", json);
    }

    private static void send(HttpExchange exchange, int code, String type, String body) throws IOException {
        send(exchange, code, type + "; charset=UTF-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, bytes.length);
        exchange.getResponseBody().write(bytes);
    }
}
