/*
 * BackendStub stands in for the company's backend server, which cannot be had. It answers the
 * app's HTTP calls the way the app expects them to be answered (form field "Json" in, a JSON
 * ResponseData out), computing every answer from the request and from in-memory data seeded from
 * the class-path resource /backend-seed.json. It is test code only and never ships with the app.
 */
package com.selbevia.android.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.InstanceCreator;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.internal.UnsafeAllocator;
import com.selbevia.android.helper.URLHelper;
import com.selbevia.android.http.RequestData;
import com.selbevia.android.http.ResponseData;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CountDownLatch;

/**
 * A small HTTP server on 127.0.0.1 that plays the backend for the app's http/ layer.
 *
 * <p>Requests arrive as {@code POST /api/<path>} with a form body whose one field {@code Json}
 * holds the Gson JSON of a request object. The {@link Endpoint} registered for {@code <path>} gets
 * that JSON and returns a response object, which is sent back as JSON with HTTP 200. Anything that
 * goes wrong (unknown path, no Json field, a handler exception) is also answered with HTTP 200 and
 * process_status "1", as the real backend reports errors in the body.
 *
 * <p>Files registered with {@link #registerDownload} (such as the app package that GetAppVersion
 * offers) are served as plain bytes under {@code GET /download/<name>}.
 *
 * <p>Usage in tests: {@code BackendStub stub = BackendStub.start(0);} then point the app at
 * {@link #getUrl()}, and {@link #stop()} at the end.
 */
public class BackendStub {

    /** Handles the requests of one path. */
    public interface Endpoint {
        /**
         * @param json the value of the request's form field "Json"
         * @return the answer; its process_status should be set with {@link BackendStub#ok} or
         *         {@link BackendStub#fail}
         * @throws Exception on bad input; the caller answers process_status "1"
         */
        ResponseData handle(String json) throws Exception;
    }

    /** Path prefix that the app's base URL ends with. */
    public static final String API_PREFIX = "/api/";
    /** Path prefix of the files served with {@link #registerDownload}. */
    public static final String DOWNLOAD_PREFIX = "/download/";
    /** Name of the one form field that carries the request JSON. */
    public static final String FORM_FIELD = "Json";

    public static final String RESULT_OK = "0";
    public static final String RESULT_FAIL = "1";
    public static final String CODE_BAD_TOKEN = "999";
    public static final String MESSAGE_BAD_TOKEN = "登录已失效,请重新登录";
    /** The secret the taxi partner checks signatures with: the one the app is shipped with. */
    public static final String TAXI_SECRET = new URLHelper().TAXI_SERCRET;

    private static final String HOST = "127.0.0.1";
    private static final String UTF_8 = "UTF-8";

    /** Same settings as the app's own Gson (AccountAPI etc.). */
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private static final Object HOLD_LOCK = new Object();
    private static boolean sHeld;

    private final Store mStore;
    private final Map<String, Endpoint> mEndpoints = new HashMap<String, Endpoint>();
    /** File name -> body of the files served under {@link #DOWNLOAD_PREFIX}. */
    private final Map<String, byte[]> mDownloads = new HashMap<String, byte[]>();
    private HttpServer mServer;

    private BackendStub() {
        mStore = Store.load();
        AccountEndpoints.register(this);
        UserCentreEndpoints.register(this);
        FlightEndpoints.register(this);
        OrderEndpoints.register(this);
        PayEndpoints.register(this);
        HotelEndpoints.register(this);
        TrainEndpoints.register(this);
        TaxiEndpoints.register(this);
        OrdersEndpoints.register(this);
    }

    /**
     * Loads fresh seed data and starts serving.
     *
     * @param port the port on 127.0.0.1; 0 takes a free one
     */
    public static BackendStub start(int port) {
        BackendStub stub = new BackendStub();
        try {
            stub.listen(port);
        } catch (IOException e) {
            throw new IllegalStateException("cannot listen on " + HOST + ":" + port, e);
        }
        return stub;
    }

    private void listen(int port) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getByName(HOST), port), 0);
        mServer.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        // The default executor serves on one thread, one request at a time.
        mServer.setExecutor(null);
        mServer.start();
    }

    /** The base URL to give the app, e.g. "http://127.0.0.1:8080/api/". */
    public String getUrl() {
        return "http://" + HOST + ":" + getPort() + API_PREFIX;
    }

    /** The taxi partner's URL to give the app as TAXI_URL, e.g. "http://127.0.0.1:8080/api-general". */
    public String getTaxiUrl() {
        return "http://" + HOST + ":" + getPort() + TaxiEndpoints.PARTNER_PREFIX.substring(0,
                TaxiEndpoints.PARTNER_PREFIX.length() - 1);
    }

    /** The URL under which a file registered with {@link #registerDownload} is served. */
    public String getDownloadUrl(String fileName) {
        return "http://" + HOST + ":" + getPort() + DOWNLOAD_PREFIX + fileName;
    }

    public int getPort() {
        return mServer.getAddress().getPort();
    }

    public void stop() {
        if (mServer != null) {
            mServer.stop(0);
            mServer = null;
        }
    }

    /**
     * Adds or replaces the endpoint of a path such as "account_1_1/login/api/" (relative to the
     * base URL; leading and trailing slashes do not matter).
     */
    public void register(String path, Endpoint endpoint) {
        synchronized (mEndpoints) {
            mEndpoints.put(normalize(path), endpoint);
        }
    }

    /** The endpoint registered for the path, or null; for tests that wrap an endpoint. */
    public Endpoint endpoint(String path) {
        synchronized (mEndpoints) {
            return mEndpoints.get(normalize(path));
        }
    }

    /**
     * Serves the bytes under {@link #getDownloadUrl(String)}; replaces an earlier file of that
     * name.
     */
    public void registerDownload(String fileName, byte[] body) {
        synchronized (mDownloads) {
            mDownloads.put(fileName, body.clone());
        }
    }

    /** The in-memory data, for endpoint classes and tests. */
    public Store store() {
        return mStore;
    }

    // ---- views of stored state for tests ----

    /** The stored password of the user with that login name, or null for an unknown user. */
    public String passwordOf(String userName) {
        synchronized (mStore) {
            Store.User user = mStore.userByName(userName);
            return user == null ? null : user.password;
        }
    }

    /** The last SMS code sent to the mobile, or null when none was sent. */
    public String lastSmsCode(String mobile) {
        return mStore.lastSmsCode(mobile);
    }

    /** The stored mobile of the user with that login name, or null for an unknown user. */
    public String mobileOf(String userName) {
        synchronized (mStore) {
            Store.User user = mStore.userByName(userName);
            return user == null ? null : user.mobile;
        }
    }

    /**
     * The stored company-account payment password of the user with that login name, or null for
     * an unknown user or one who never set it.
     */
    public String payPasswordOf(String userName) {
        synchronized (mStore) {
            Store.User user = mStore.userByName(userName);
            return user == null ? null : user.corpPayPassword;
        }
    }

    /**
     * A copy of the stored profile (names, e-mail, birthday, cost centre, ID cards) of the user
     * with that login name, or null for an unknown user.
     */
    public Store.Profile profileOf(String userName) {
        synchronized (mStore) {
            Store.User user = mStore.userByName(userName);
            if (user == null) {
                return null;
            }
            return copy(user.profile, Store.Profile.class);
        }
    }

    /**
     * The names of the frequent contacts of the user with that login name, in stored order, or
     * null for an unknown user.
     */
    public List<String> contactsOf(String userName) {
        synchronized (mStore) {
            Store.User user = mStore.userByName(userName);
            if (user == null) {
                return null;
            }
            List<String> names = new ArrayList<String>();
            for (Store.Contact contact : user.contacts) {
                names.add(contact.name);
            }
            return names;
        }
    }

    /**
     * The receivers of the delivery addresses of the user with that login name, in stored order,
     * or null for an unknown user.
     */
    public List<String> receiversOf(String userName) {
        synchronized (mStore) {
            Store.User user = mStore.userByName(userName);
            if (user == null) {
                return null;
            }
            List<String> receivers = new ArrayList<String>();
            for (Store.Address address : user.addresses) {
                receivers.add(address.receiver);
            }
            return receivers;
        }
    }

    /**
     * Copies of the orders the user with that login name placed, oldest first, or null for an
     * unknown user.
     */
    public List<Store.Order> ordersOf(String userName) {
        synchronized (mStore) {
            Store.User user = mStore.userByName(userName);
            if (user == null) {
                return null;
            }
            return copies(mStore.ordersOf(user), Store.Order.class);
        }
    }

    /** A copy of the order with that id (returnID), or null when there is none. */
    public Store.Order order(String orderId) {
        synchronized (mStore) {
            Store.Order order = mStore.order(orderId);
            return order == null ? null : copy(order, Store.Order.class);
        }
    }

    /** Copies of the stored orders, so that a test reads them as they stand now. */
    private static <T> List<T> copies(List<? extends T> orders, Class<T> type) {
        List<T> copies = new ArrayList<T>();
        for (T order : orders) {
            copies.add(copy(order, type));
        }
        return copies;
    }

    /** A copy of a stored value, so that a test reads it as it stands now. */
    private static <T> T copy(Object value, Class<T> type) {
        return GSON.fromJson(GSON.toJson(value), type);
    }

    /**
     * Copies of the hotel orders the user with that login name placed, oldest first, or null for
     * an unknown user.
     */
    public List<HotelData.HotelOrder> hotelOrdersOf(String userName) {
        synchronized (mStore) {
            Store.User user = mStore.userByName(userName);
            if (user == null) {
                return null;
            }
            return copies(mStore.hotelOrdersOf(user), HotelData.HotelOrder.class);
        }
    }

    /**
     * Copies of the train orders the user with that login name placed, oldest first, or null for
     * an unknown user.
     */
    public List<TrainData.TrainOrder> trainOrdersOf(String userName) {
        synchronized (mStore) {
            Store.User user = mStore.userByName(userName);
            if (user == null) {
                return null;
            }
            return copies(mStore.trainOrdersOf(user), TrainData.TrainOrder.class);
        }
    }

    /**
     * Copies of the taxi orders the user with that login name placed, oldest first, or null for
     * an unknown user.
     */
    public List<TaxiData.TaxiOrder> taxiOrdersOf(String userName) {
        synchronized (mStore) {
            Store.User user = mStore.userByName(userName);
            if (user == null) {
                return null;
            }
            List<TaxiData.TaxiOrder> orders = new ArrayList<TaxiData.TaxiOrder>();
            for (TaxiData.TaxiOrder order : mStore.taxiData().orders) {
                if (order.uid.equals(user.uid)) {
                    orders.add(copy(order, TaxiData.TaxiOrder.class));
                }
            }
            return orders;
        }
    }

    /** A copy of the hotel order with that id, or null when there is none. */
    public HotelData.HotelOrder hotelOrder(String orderId) {
        synchronized (mStore) {
            Store.Order order = mStore.order(orderId);
            return order instanceof HotelData.HotelOrder
                    ? copy(order, HotelData.HotelOrder.class) : null;
        }
    }

    /** A copy of the train order with that id, or null when there is none. */
    public TrainData.TrainOrder trainOrder(String orderId) {
        synchronized (mStore) {
            Store.Order order = mStore.order(orderId);
            return order instanceof TrainData.TrainOrder
                    ? copy(order, TrainData.TrainOrder.class) : null;
        }
    }

    /** A copy of the taxi order with that id, or null when there is none. */
    public TaxiData.TaxiOrder taxiOrder(long orderId) {
        synchronized (mStore) {
            TaxiData.TaxiOrder order = mStore.taxiData().order(orderId);
            return order == null ? null : copy(order, TaxiData.TaxiOrder.class);
        }
    }

    // ---- helpers for handlers ----

    /** Marks the answer successful (process_status "0"). */
    public static <T extends ResponseData> T ok(T r) {
        r.result = RESULT_OK;
        r.errorCode = RESULT_OK;
        r.errorMsg = null;
        return r;
    }

    /** Marks the answer failed (process_status "1") with the given error code and message. */
    public static <T extends ResponseData> T fail(T r, String code, String message) {
        r.result = RESULT_FAIL;
        r.errorCode = code;
        r.errorMsg = message;
        return r;
    }

    /** Fails the answer because the request's login token is not valid (code "999"). */
    public static <T extends ResponseData> T badToken(T r) {
        return fail(r, CODE_BAD_TOKEN, MESSAGE_BAD_TOKEN);
    }

    /**
     * Parses request JSON into the request class with the app's Gson settings.
     *
     * <p>Request objects are made without running their constructors: RequestData's field
     * initialisers read the app's static MiutripApplication state, which the server must neither
     * depend on nor take values from. So token and deviceId come only from the JSON.
     */
    public static <T> T parse(String json, final Class<T> type) {
        JsonElement element = new JsonParser().parse(json);
        if (element == null || !element.isJsonObject()) {
            throw new IllegalArgumentException("request JSON is not an object");
        }
        Gson gson = GSON;
        if (RequestData.class.isAssignableFrom(type)) {
            gson = new GsonBuilder().disableHtmlEscaping()
                    .registerTypeAdapter(type, new InstanceCreator<T>() {
                        @Override
                        public T createInstance(Type ignored) {
                            try {
                                return UnsafeAllocator.create().newInstance(type);
                            } catch (Exception e) {
                                throw new IllegalStateException("cannot make " + type, e);
                            }
                        }
                    })
                    .create();
        }
        return gson.fromJson(element, type);
    }

    /** Serialises a response with the app's Gson settings. */
    public static String toJson(Object response) {
        return GSON.toJson(response);
    }

    // ---- serving ----

    /**
     * For tests: answers wait until {@link #release()}. A device's network answers only after the
     * screen that asked has drawn its first frame; a test holds the answers while it opens a screen.
     */
    public static void hold() {
        synchronized (HOLD_LOCK) {
            sHeld = true;
        }
    }

    public static void release() {
        synchronized (HOLD_LOCK) {
            sHeld = false;
            HOLD_LOCK.notifyAll();
        }
    }

    private void serve(HttpExchange exchange) throws IOException {
        synchronized (HOLD_LOCK) {
            while (sHeld) {
                try {
                    HOLD_LOCK.wait();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
        String path = exchange.getRequestURI().getPath();
        if (path != null && path.startsWith(DOWNLOAD_PREFIX)) {
            serveDownload(exchange, path);
            return;
        }
        if (path != null && path.startsWith(TaxiEndpoints.PARTNER_PREFIX)) {
            TaxiEndpoints.servePartner(this, exchange, path, readBody(exchange));
            return;
        }
        ResponseData answer;
        try {
            answer = dispatch(path, readBody(exchange));
        } catch (Exception e) {
            answer = fail(new ErrorResponse(), "500", "服务器内部错误: " + e);
        }
        String json = toJson(answer);
        System.out.println("[BackendStub] " + exchange.getRequestMethod() + " " + path
                + " -> process_status " + answer.result
                + (RESULT_OK.equals(answer.result) ? "" : " (" + answer.errorCode + " "
                + answer.errorMsg + ")"));
        sendJson(exchange, json);
    }

    /** Answers HTTP 200 with the JSON text. */
    static void sendJson(HttpExchange exchange, String json) throws IOException {
        byte[] bytes = json.getBytes(UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        OutputStream out = exchange.getResponseBody();
        try {
            out.write(bytes);
        } finally {
            out.close();
        }
    }

    /** Sends a registered file's bytes, or HTTP 404 when no file has that name. */
    private void serveDownload(HttpExchange exchange, String path) throws IOException {
        String name = path.substring(DOWNLOAD_PREFIX.length());
        byte[] body;
        synchronized (mDownloads) {
            body = mDownloads.get(name);
        }
        boolean head = "HEAD".equals(exchange.getRequestMethod());
        System.out.println("[BackendStub] " + exchange.getRequestMethod() + " " + path + " -> "
                + (body == null ? "404" : "200 (" + body.length + " bytes)"));
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", name.endsWith(".apk")
                ? "application/vnd.android.package-archive" : "application/octet-stream");
        if (head) {
            exchange.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
            return;
        }
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        try {
            out.write(body);
        } finally {
            out.close();
        }
    }

    private ResponseData dispatch(String path, String body) {
        if (path == null || !path.startsWith(API_PREFIX)) {
            return fail(new ErrorResponse(), "404", "未知接口: " + path);
        }
        Endpoint endpoint;
        synchronized (mEndpoints) {
            endpoint = mEndpoints.get(normalize(path.substring(API_PREFIX.length())));
        }
        if (endpoint == null) {
            return fail(new ErrorResponse(), "404", "未知接口: " + path);
        }
        String json = form(body).get(FORM_FIELD);
        if (json == null || json.trim().isEmpty()) {
            return fail(new ErrorResponse(), "400", "缺少请求参数 " + FORM_FIELD);
        }
        ResponseData answer;
        try {
            synchronized (mStore) {
                answer = endpoint.handle(json);
            }
        } catch (Exception e) {
            return fail(new ErrorResponse(), "400", "请求参数错误: " + e.getMessage());
        }
        if (answer == null) {
            return fail(new ErrorResponse(), "500", "服务器未返回结果");
        }
        return answer;
    }

    private static String readBody(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            int n;
            while ((n = in.read(chunk)) != -1) {
                buffer.write(chunk, 0, n);
            }
            return new String(buffer.toByteArray(), UTF_8);
        } finally {
            in.close();
        }
    }

    /** The decoded fields of an application/x-www-form-urlencoded body, by name. */
    static Map<String, String> form(String body) {
        Map<String, String> form = new TreeMap<String, String>();
        if (body == null || body.isEmpty()) {
            return form;
        }
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(decode(key), decode(value));
        }
        return form;
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, UTF_8);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String normalize(String path) {
        String p = path.trim();
        while (p.startsWith("/")) {
            p = p.substring(1);
        }
        while (p.endsWith("/")) {
            p = p.substring(0, p.length() - 1);
        }
        return p;
    }

    /** Answer for requests that no endpoint could handle. */
    static class ErrorResponse extends ResponseData {
        @Override
        public void clearData() {
        }
    }

    /**
     * Starts the stand-in alone and runs until killed. The port is args[0], else the system
     * property "backend.port", else 8080. (The property exists because -Dexec.args on a Maven line
     * that also runs the build's own exec:exec step would be passed to that step too.)
     */
    public static void main(String[] args) throws InterruptedException {
        String portText = args.length > 0 ? args[0] : System.getProperty("backend.port", "8080");
        int port = Integer.parseInt(portText.trim());
        final BackendStub stub = start(port);
        Runtime.getRuntime().addShutdownHook(new Thread() {
            @Override
            public void run() {
                stub.stop();
            }
        });
        System.out.println("BackendStub listening at " + stub.getUrl());
        new CountDownLatch(1).await();
    }
}
