package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stub server: a stand-in for the app's backend, which can't be had, for the tests and for local
 * runs. It serves the paths of APIService under /remap/api/ and the photo upload at
 * /remap/api/file/, checks HTTP Basic auth against its users, and keeps its state in memory,
 * seeded at each start from seed.json (stubs/server/seed.json). Every answer is computed from that
 * state and the request.
 *
 * In-process: StubServer.start(0) (a free port), then System.setProperty("remap.server", url()).
 * On its own: java stubserver.StubServer [port] (default 8080).
 */
public class StubServer {

    private static final String API = "/remap/api/";
    private static final long DAY = 24L * 60 * 60 * 1000;

    private final Gson gson = new Gson();
    private final JsonObject state;
    private final Map<String, byte[]> files = new HashMap<>();
    private final SimpleDateFormat dayFormat = new SimpleDateFormat("dd-MM-yyyy");
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
    private final HttpServer http;
    private long nextId;

    private StubServer(int port) throws IOException {
        state = loadSeed();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        http.start();
    }

    public static StubServer start(int port) throws IOException {
        return new StubServer(port);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        http.stop(0);
    }

    /** The live state (users, coupons, visits, ...); tests read it, holding this server's lock. */
    public synchronized JsonObject state() {
        return state;
    }

    /** A file stored by the upload, by the name that the upload answered. */
    public synchronized byte[] file(String name) {
        return files.get(name);
    }

    /** The stored user with this userId, or null. */
    public synchronized JsonObject user(String userId) {
        return userByUserId(userId);
    }

    public static void main(String[] args) throws Exception {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Stub server: " + server.url() + API);
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- seed

    private JsonObject loadSeed() throws IOException {
        InputStream in = StubServer.class.getResourceAsStream("/seed.json");
        if (in == null) in = new FileInputStream(System.getProperty("stub.seed", "stubs/server/seed.json"));
        JsonObject seed;
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            seed = gson.fromJson(reader, JsonObject.class);
        }
        for (String name : new String[]{"visits", "uploads", "downloadLogs", "remarks", "transactions"}) {
            if (!seed.has(name)) seed.add(name, new JsonArray());
        }
        // "xDaysAgo": n becomes "xAt": a time n days before now ("daysAgo" becomes "at").
        long now = System.currentTimeMillis();
        for (String name : seed.keySet()) {
            if (!seed.get(name).isJsonArray()) continue;
            for (JsonObject o : list(seed, name)) {
                for (String key : new ArrayList<>(o.keySet())) {
                    if (!key.endsWith("DaysAgo") && !key.equals("daysAgo")) continue;
                    String prefix = key.substring(0, key.length() - "daysAgo".length());
                    o.addProperty(prefix.isEmpty() ? "at" : prefix + "At", now - (long) (o.get(key).getAsDouble() * DAY));
                    o.remove(key);
                }
                nextId = Math.max(nextId, l(o, "id"));
            }
        }
        nextId++;
        // Coupons credited before the start have their transactions like the ones credited later.
        for (JsonObject c : list(seed, "coupons")) {
            if (has(c, "usedBy")) seed.getAsJsonArray("transactions").add(transaction(c));
        }
        return seed;
    }

    // ---------------------------------------------------------------- HTTP

    /** An answer with an HTTP error code and no body. */
    private static class Http extends RuntimeException {
        final int code;

        Http(int code) {
            super("HTTP " + code, null, false, false);
            this.code = code;
        }
    }

    private void serve(HttpExchange ex) throws IOException {
        int code = 200;
        JsonElement body = null;
        try {
            synchronized (this) {
                body = route(ex);
            }
        } catch (Http e) {
            code = e.code;
        } catch (RuntimeException e) {
            e.printStackTrace();
            code = 500;
        }
        byte[] out = body == null ? null : gson.toJson(body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, out == null ? -1 : out.length);
        if (out != null) ex.getResponseBody().write(out);
        ex.close();
    }

    /** Null answers 200 with an empty body. */
    private JsonElement route(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if (!path.startsWith(API)) throw new Http(404);
        String[] p = path.substring(API.length()).split("/");
        boolean get = "GET".equals(ex.getRequestMethod());
        byte[] raw = readAll(ex.getRequestBody());
        // The login screen asks for a forgotten password without credentials.
        if (!get && at(p, "user", "forgotPswd")) return forgotPassword(json(raw));
        JsonObject me = authenticate(ex.getRequestHeaders().getFirst("Authorization"));
        if (me == null) throw new Http(401);
        if (get) {
            if (at(p, "user") || at(p, "user", "det")) return userView(me);
            if (at(p, "user", "*", "points")) return points(known(userById(number(p[1]))));
            if (at(p, "user", "notification", "count")) return notificationCount(me);
            if (at(p, "user", "notifications")) return notifications(me);
            if (at(p, "user", "transactionHistory")) return transactions(me);
            if (at(p, "user", "payoutReport")) return payouts(me);
            if (at(p, "state")) return array(list("states"));
            if (at(p, "district", "state", "*")) return where("districts", "stateId", p[2], null, null);
            if (at(p, "city", "state", "*", "district", "*")) return where("cities", "stateId", p[2], "districtId", p[4]);
            if (at(p, "mis", "pointsRate", "*")) return misReport(p[2], false);
            if (at(p, "mis", "partsRate", "*")) return misReport(p[2], true);
            if (at(p, "downloadcentre", "get", "*")) return documents(p[2]);
            if (at(p, "dreamGift", "getProductList")) return products(me);
            if (at(p, "dreamGift", "getPointDetails", "*")) return dreamGift(me, p[2], false);
            if (at(p, "dreamGift", "updateDreamGift", "*")) return dreamGift(me, p[2], true);
            if (at(p, "geoAddress", "get")) return geoAddress(me);
            throw new Http(404);
        }
        if (at(p, "file")) return upload(ex, raw);
        JsonObject b = json(raw);
        if (at(p, "user")) return loadUsers(b, me);
        if (at(p, "user", "changePswd")) return changePassword(b, me);
        if (at(p, "dashboard", "filter")) return dashboard(b, me);
        if (at(p, "user", "mechanic")) return listing(b, me, "RET");
        if (at(p, "user", "retailer")) return listing(b, me, "RETAILER");
        if (at(p, "user", "*", "geoTag")) return geoTag(p[1], b);
        if (at(p, "visit", "checkIn")) return checkIn(b, me);
        if (at(p, "visit", "*", "checkOut")) return checkOut(p[1], b, me);
        if (at(p, "user", "sale")) return sale(b, me);
        if (at(p, "user", "coupon", "verify")) return verify(b);
        if (at(p, "redemption")) return redemptions(b, me);
        if (at(p, "user", "nearby")) return nearby(b, me);
        if (at(p, "mis", "addRemarks")) return addRemarks(b, me);
        if (at(p, "user", "checkMobileOrRetailerCode")) return checkMobiles(b, true);
        if (at(p, "user", "validateMobileMechanic")) return checkMobiles(b, false);
        if (at(p, "user", "addRetailer")) return addRetailer(b, me);
        if (at(p, "user", "addMechanic")) return addMechanic(b, me);
        if (at(p, "user", "oneTimeService")) return oneTimeService(b, me);
        if (at(p, "downloadcentre", "log")) return downloadLog(b, me);
        if (at(p, "user", "galleryData")) return where("gallery", "screen", s(b, "screen"), null, null);
        if (at(p, "geoAddress", "update")) return updateGeoAddress(b, me);
        throw new Http(404);
    }

    private static boolean at(String[] path, String... pattern) {
        if (path.length != pattern.length) return false;
        for (int i = 0; i < path.length; i++) {
            if (!pattern[i].equals("*") && !pattern[i].equals(path[i])) return false;
        }
        return true;
    }

    private JsonObject authenticate(String header) {
        if (header == null || !header.startsWith("Basic ")) return null;
        String[] credentials;
        try {
            credentials = new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8).split(":", 2);
        } catch (IllegalArgumentException e) {
            return null;
        }
        JsonObject user = userByUserId(credentials[0]);
        return user != null && credentials.length == 2 && credentials[1].equals(s(user, "password")) ? user : null;
    }

    private JsonObject json(byte[] raw) {
        JsonObject o = raw.length == 0 ? null : gson.fromJson(new String(raw, StandardCharsets.UTF_8), JsonObject.class);
        return o == null ? new JsonObject() : o;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    // ---------------------------------------------------------------- small helpers

    private List<JsonObject> list(String name) {
        return list(state, name);
    }

    private static List<JsonObject> list(JsonObject o, String name) {
        List<JsonObject> result = new ArrayList<>();
        for (JsonElement e : o.getAsJsonArray(name)) result.add(e.getAsJsonObject());
        return result;
    }

    private static JsonArray array(List<JsonObject> objects) {
        JsonArray a = new JsonArray();
        for (JsonObject o : objects) a.add(o);
        return a;
    }

    private static String s(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() || !e.isJsonPrimitive() ? null : e.getAsString();
    }

    private static boolean has(JsonObject o, String key) {
        String v = s(o, key);
        return v != null && !v.trim().isEmpty();
    }

    private static long l(JsonObject o, String key) {
        return number(s(o, key));
    }

    private static long number(String v) {
        try {
            return v == null ? 0 : (long) Double.parseDouble(v.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static double d(JsonObject o, String key) {
        try {
            return Double.parseDouble(s(o, key));
        } catch (RuntimeException e) {
            return Double.NaN;
        }
    }

    /** Copies a non-empty value of from[fromKey] to to[toKey]. */
    private static void copy(JsonObject from, String fromKey, JsonObject to, String toKey) {
        if (has(from, fromKey)) to.add(toKey, from.get(fromKey));
    }

    private static JsonObject known(JsonObject o) {
        if (o == null) throw new Http(404);
        return o;
    }

    private static JsonObject status(String code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("message", message);
        return o;
    }

    private static JsonObject status1(int code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("message", message);
        return o;
    }

    private String day(long time) {
        return dayFormat.format(new Date(time));
    }

    private static String yearOf(long time) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        return String.valueOf(c.get(Calendar.YEAR));
    }

    private JsonArray where(String name, String key, String value, String key2, String value2) {
        JsonArray a = new JsonArray();
        for (JsonObject o : list(name)) {
            if ((value == null || value.equalsIgnoreCase(s(o, key))) && (value2 == null || value2.equalsIgnoreCase(s(o, key2)))) {
                a.add(o);
            }
        }
        return a;
    }

    private JsonObject config() {
        return state.getAsJsonObject("config");
    }

    // ---------------------------------------------------------------- users and hierarchy

    private JsonObject userById(long id) {
        for (JsonObject u : list("users")) if (l(u, "id") == id) return u;
        return null;
    }

    private JsonObject userByUserId(String userId) {
        for (JsonObject u : list("users")) if (userId != null && userId.equals(s(u, "userId"))) return u;
        return null;
    }

    private JsonObject userByMobile(String mobile) {
        if (mobile == null || mobile.trim().isEmpty()) return null;
        for (JsonObject u : list("users")) {
            if (mobile.trim().equals(s(u, "mobileNo1")) || mobile.trim().equals(s(u, "mobileNo2"))) return u;
        }
        return null;
    }

    private JsonObject parent(JsonObject u) {
        return has(u, "intParentId") ? userById(l(u, "intParentId")) : null;
    }

    private JsonObject above(JsonObject u, String type) {
        for (JsonObject p = parent(u); p != null; p = parent(p)) if (type.equals(s(p, "userType"))) return p;
        return null;
    }

    private boolean below(JsonObject u, long ancestor) {
        for (JsonObject p = parent(u); p != null; p = parent(p)) if (l(p, "id") == ancestor) return true;
        return false;
    }

    /** Users of the type (any type when null) below the given user in the hierarchy. */
    private List<JsonObject> usersBelow(long ancestor, String type) {
        List<JsonObject> result = new ArrayList<>();
        for (JsonObject u : list("users")) {
            if ((type == null || type.equalsIgnoreCase(s(u, "userType"))) && below(u, ancestor)) result.add(u);
        }
        return result;
    }

    /** The filter's user (loginUserId), or the signed-in user. */
    private static long filterUser(JsonObject filter, JsonObject me) {
        return has(filter, "loginUserId") ? l(filter, "loginUserId") : l(me, "id");
    }

    private boolean isMechanic(JsonObject u) {
        return u != null && "RET".equalsIgnoreCase(s(u, "userType"));
    }

    private boolean mobileTaken(String mobile) {
        return userByMobile(mobile) != null;
    }

    private static String lastSix(String mobile) {
        return mobile.length() > 6 ? mobile.substring(mobile.length() - 6) : mobile;
    }

    /** A user as GET user answers it: stored fields without the password, points computed. */
    private JsonObject userView(JsonObject u) {
        JsonObject v = u.deepCopy();
        v.remove("password");
        v.remove("registration");
        JsonObject points = points(u);
        v.addProperty("pointsAccumlated", l(points, "total"));
        v.addProperty("pointsRedeemed", l(points, "redeemed"));
        v.addProperty("finalLapsedPoints", l(points, "lapsed"));
        v.addProperty("totalCurrentBalance", s(points, "balance"));
        JsonObject parent = parent(u);
        if (parent != null) {
            v.addProperty("parentId", s(parent, "id"));
            v.addProperty("parentUserType", s(parent, "userType"));
        }
        if (has(u, "createdAt")) v.addProperty("createdOn", day(l(u, "createdAt")));
        v.add("appVersion", config().get("appVersion"));
        return v;
    }

    /** A user as the lists answer it (Mechanic). */
    private JsonObject row(JsonObject u, JsonObject me) {
        JsonObject m = new JsonObject();
        m.addProperty("id", s(u, "id"));
        for (String key : new String[]{"geoAddress", "longitude", "photo", "name", "mobileNo2", "garageName", "address"}) {
            copy(u, key, m, key);
        }
        m.addProperty("latitude", has(u, "latitude") ? s(u, "latitude") : "");
        copy(u, "mobileNo1", m, "mobileNo");
        copy(u, "stateName", m, "state");
        copy(u, "districtName", m, "district");
        copy(u, "cityName", m, "city");
        m.addProperty("totalPoints", s(points(u), "total"));
        JsonObject ro = above(u, "RO"), ao = above(u, "AO"), dis = above(u, "DIS");
        if (ro != null) { m.addProperty("roId", s(ro, "id")); m.addProperty("roName", s(ro, "name")); }
        if (ao != null) { m.addProperty("aoId", s(ao, "id")); m.addProperty("asmName", s(ao, "name")); }
        if (dis != null) { m.addProperty("disId", s(dis, "id")); m.addProperty("disName", s(dis, "name")); }
        JsonObject visit = openVisit(me, u);
        if (visit != null) m.addProperty("visitUid", s(visit, "uuid"));
        return m;
    }

    private JsonElement forgotPassword(JsonObject b) {
        String id = s(b, "userId");
        JsonObject u = userByUserId(id);
        if (u == null) return status("400", "User id " + id + " is not registered");
        String mobile = has(u, "mobileNo1") ? s(u, "mobileNo1") : "";
        return status("200", "The password of " + id + " has been sent by SMS to the registered mobile number ******"
                + mobile.substring(Math.max(0, mobile.length() - 4)));
    }

    private JsonElement changePassword(JsonObject b, JsonObject me) {
        if (has(b, "userName") && !s(b, "userName").equals(s(me, "userId"))) return status("400", "User name does not match the signed-in user");
        if (!s(me, "password").equals(s(b, "currentPassword"))) return status("400", "Current password is wrong");
        if (!has(b, "newPassword")) return status("400", "Enter a new password");
        me.addProperty("password", s(b, "newPassword"));
        return status("200", "Password changed successfully");
    }

    private JsonElement loadUsers(JsonObject f, JsonObject me) {
        JsonArray a = new JsonArray();
        for (JsonObject u : usersBelow(filterUser(f, me), s(f, "userType"))) a.add(userView(u));
        return a;
    }

    /** Mechanics or retailers under the filter's user; active null lists all, 0 the inactive, else the active. */
    private JsonElement listing(JsonObject f, JsonObject me, String type) {
        JsonArray a = new JsonArray();
        for (JsonObject u : usersBelow(filterUser(f, me), type)) {
            if (!has(f, "active") || (l(f, "active") == 0) != active(u)) a.add(row(u, me));
        }
        return a;
    }

    private JsonElement geoTag(String id, JsonObject b) {
        JsonObject u = userById(number(id));
        if (u == null) return status1(400, "No user with id " + id);
        if (!has(b, "latitude") || !has(b, "longitude")) return status1(400, "Location is missing");
        copy(b, "latitude", u, "latitude");
        copy(b, "longitude", u, "longitude");
        copy(b, "geoAddress", u, "geoAddress");
        return status1(200, "Location of " + s(u, "name") + " updated");
    }

    // ---------------------------------------------------------------- visits

    private JsonObject openVisit(JsonObject by, JsonObject to) {
        for (JsonObject v : list("visits")) {
            if (l(v, "visitBy") == l(by, "id") && l(v, "visitTo") == l(to, "id") && !has(v, "checkOutAt")) return v;
        }
        return null;
    }

    private JsonElement checkIn(JsonObject b, JsonObject me) {
        JsonObject to = userById(l(b, "visitTo"));
        if (to == null) return status1(400, "No user with id " + s(b, "visitTo"));
        if (openVisit(me, to) != null) return status1(400, "Already checked in to " + s(to, "name"));
        JsonObject v = b.deepCopy();
        v.addProperty("uuid", UUID.randomUUID().toString());
        v.addProperty("visitBy", l(me, "id"));
        v.addProperty("checkInAt", System.currentTimeMillis());
        state.getAsJsonArray("visits").add(v);
        return status1(200, "Checked in to " + s(to, "name") + " at " + timeFormat.format(new Date()));
    }

    private JsonElement checkOut(String uuid, JsonObject b, JsonObject me) {
        JsonObject visit = null;
        for (JsonObject v : list("visits")) if (uuid.equals(s(v, "uuid")) && !has(v, "checkOutAt")) visit = v;
        if (visit == null || l(visit, "visitBy") != l(me, "id")) return status1(400, "No open visit " + uuid);
        copy(b, "checkoutLatitude", visit, "checkoutLatitude");
        copy(b, "checkoutLongitude", visit, "checkoutLongitude");
        copy(b, "checkoutAddress", visit, "checkoutAddress");
        long now = System.currentTimeMillis();
        visit.addProperty("checkOutAt", now);
        long minutes = (now - l(visit, "checkInAt")) / 60000;
        return status1(200, "Checked out from " + s(userById(l(visit, "visitTo")), "name") + " after " + minutes + " min");
    }

    // ---------------------------------------------------------------- coupons and points

    private JsonObject coupon(String code) {
        for (JsonObject c : list("coupons")) if (code != null && code.trim().equalsIgnoreCase(s(c, "code"))) return c;
        return null;
    }

    /** Coupons credited to the user at or after since. */
    private List<JsonObject> credited(JsonObject u, long since) {
        List<JsonObject> result = new ArrayList<>();
        for (JsonObject c : list("coupons")) {
            if (has(c, "usedBy") && l(c, "usedBy") == l(u, "id") && l(c, "usedAt") >= since) result.add(c);
        }
        return result;
    }

    private static long sum(List<JsonObject> objects, String key) {
        long total = 0;
        for (JsonObject o : objects) total += l(o, key);
        return total;
    }

    private boolean active(JsonObject u) {
        return !credited(u, System.currentTimeMillis() - l(config(), "activeDays") * DAY).isEmpty();
    }

    private JsonObject points(JsonObject u) {
        long total = sum(credited(u, 0), "points");
        long redeemed = 0;
        for (JsonObject r : list("redemptions")) if (l(r, "userId") == l(u, "id")) redeemed += l(r, "points");
        long lapsed = l(u, "lapsedPoints");
        JsonObject p = new JsonObject();
        p.addProperty("total", String.valueOf(total));
        p.addProperty("redeemed", String.valueOf(redeemed));
        p.addProperty("balance", String.valueOf(total - redeemed - lapsed));
        p.addProperty("lapsed", String.valueOf(lapsed));
        return p;
    }

    private JsonObject transaction(JsonObject coupon) {
        JsonObject t = new JsonObject();
        t.addProperty("id", nextId++);
        t.addProperty("userId", l(coupon, "usedBy"));
        t.addProperty("couponCode", s(coupon, "code"));
        t.addProperty("partNo", s(coupon, "partNo"));
        t.addProperty("points", l(coupon, "points"));
        t.addProperty("at", l(coupon, "usedAt"));
        return t;
    }

    private JsonElement sale(JsonObject b, JsonObject me) {
        JsonObject given = b.has("user") && b.get("user").isJsonObject() ? b.getAsJsonObject("user") : new JsonObject();
        JsonObject mechanic = has(given, "id") ? userById(l(given, "id")) : null;
        if (mechanic == null) mechanic = userByMobile(s(given, "mobileNo1"));
        if (mechanic == null) mechanic = userByUserId(s(given, "userId"));
        if (!isMechanic(mechanic)) mechanic = isMechanic(me) ? me : null;
        JsonArray answers = new JsonArray();
        if (!b.has("barcodes") || !b.get("barcodes").isJsonArray()) return answers;
        for (JsonElement e : b.getAsJsonArray("barcodes")) {
            String code = e.getAsString().trim();
            JsonObject c = coupon(code);
            JsonObject r = new JsonObject();
            r.addProperty("barcode", code);
            if (mechanic == null) {
                r.addProperty("message", "Unknown Mechanic");
                r.addProperty("desc", "No mechanic with mobile number " + s(given, "mobileNo1"));
                r.addProperty("value", 3);
            } else if (c == null) {
                r.addProperty("message", "Invalid");
                r.addProperty("desc", "Coupon code " + code + " does not exist");
                r.addProperty("value", 2);
            } else if (has(c, "usedBy")) {
                r.addProperty("message", "Already Used");
                r.addProperty("desc", "Coupon code " + code + " was already used on " + day(l(c, "usedAt")));
                r.addProperty("value", 1);
            } else {
                long now = System.currentTimeMillis();
                c.addProperty("usedBy", l(mechanic, "id"));
                c.addProperty("usedAt", now);
                c.addProperty("creditedBy", l(me, "id"));
                copy(b, "reportedThrough", c, "reportedThrough");
                state.getAsJsonArray("transactions").add(transaction(c));
                JsonObject n = new JsonObject();
                n.addProperty("id", nextId++);
                n.addProperty("userId", l(mechanic, "id"));
                n.addProperty("title", "Points credited");
                n.addProperty("message", l(c, "points") + " points credited for coupon " + code + " (part " + s(c, "partNo") + ")");
                n.addProperty("read", false);
                n.addProperty("at", now);
                state.getAsJsonArray("notifications").add(n);
                r.addProperty("message", "Valid");
                r.addProperty("value", 0);
                r.addProperty("pointsRedeemed", l(c, "points"));
            }
            answers.add(r);
        }
        return answers;
    }

    private JsonElement verify(JsonObject b) {
        String code = has(b, "coupon") ? s(b, "coupon") : s(b, "couponOrTextMsg");
        JsonObject c = coupon(code);
        JsonObject r = new JsonObject();
        r.addProperty("upiCode", code);
        if (c == null) {
            r.addProperty("status", "Invalid");
            r.addProperty("points", "0");
            r.addProperty("message", "Coupon code " + code + " does not exist");
        } else if (has(c, "usedBy")) {
            r.addProperty("status", "Already Used");
            r.addProperty("points", s(c, "points"));
            r.addProperty("message", "Coupon code " + code + " was already used on " + day(l(c, "usedAt")));
        } else {
            r.addProperty("status", "Genuine Part");
            r.addProperty("points", s(c, "points"));
            r.addProperty("message", "Genuine part " + s(c, "partNo") + ", " + s(c, "points") + " points");
        }
        return r;
    }

    private JsonElement redemptions(JsonObject f, JsonObject me) {
        long userId = has(f, "userId") ? l(f, "userId") : l(me, "id");
        // A mechanic's own redemptions, or a staff user's: those of the mechanics below that user.
        Set<Long> ids = new HashSet<>(Arrays.asList(userId));
        for (JsonObject m : usersBelow(userId, "RET")) ids.add(l(m, "id"));
        JsonArray a = new JsonArray();
        for (JsonObject r : newestFirst(list("redemptions"), "requestedAt")) {
            if (!ids.contains(l(r, "userId"))) continue;
            JsonObject o = r.deepCopy();
            o.addProperty("redemptionDate", day(l(r, "requestedAt")));
            a.add(o);
        }
        return a;
    }

    private static List<JsonObject> newestFirst(List<JsonObject> objects, String timeKey) {
        objects.sort((x, y) -> Long.compare(l(y, timeKey), l(x, timeKey)));
        return objects;
    }

    // ---------------------------------------------------------------- dashboard and reports

    private JsonElement dashboard(JsonObject f, JsonObject me) {
        String year = has(f, "year") && !"0".equals(s(f, "year")) ? s(f, "year") : null;
        List<JsonObject> mechanics = usersBelow(filterUser(f, me), "RET");
        int activeCount = 0;
        Map<String, long[]> states = new LinkedHashMap<>(); // registered, points
        Map<String, long[]> parts = new LinkedHashMap<>(); // points, transactions
        for (JsonObject m : mechanics) {
            if (active(m)) activeCount++;
            String stateName = has(m, "stateName") ? s(m, "stateName") : "Unknown";
            if (year == null || (has(m, "createdAt") && year.equals(yearOf(l(m, "createdAt"))))) {
                states.computeIfAbsent(stateName, k -> new long[2])[0]++;
            }
            for (JsonObject c : credited(m, 0)) {
                if (year != null && !year.equals(yearOf(l(c, "usedAt")))) continue;
                states.computeIfAbsent(stateName, k -> new long[2])[1] += l(c, "points");
                long[] part = parts.computeIfAbsent(s(c, "partNo"), k -> new long[2]);
                part[0] += l(c, "points");
                part[1]++;
            }
        }
        JsonArray stateWise = new JsonArray();
        for (Map.Entry<String, long[]> e : states.entrySet()) {
            JsonObject o = new JsonObject();
            o.addProperty("stateName", e.getKey());
            o.addProperty("registeredCount", String.valueOf(e.getValue()[0]));
            o.addProperty("points", String.valueOf(e.getValue()[1]));
            stateWise.add(o);
        }
        JsonArray partWise = new JsonArray();
        for (Map.Entry<String, long[]> e : parts.entrySet()) {
            JsonObject o = new JsonObject();
            o.addProperty("partNumber", e.getKey());
            o.addProperty("points", String.valueOf(e.getValue()[0]));
            o.addProperty("transactionCount", String.valueOf(e.getValue()[1]));
            partWise.add(o);
        }
        JsonObject d = new JsonObject();
        d.addProperty("activeCount", activeCount);
        d.addProperty("inActiveCount", mechanics.size() - activeCount);
        d.add("stateWiseData", stateWise);
        d.add("partWiseData", partWise);
        d.add("appVersion", config().get("appVersion"));
        return d;
    }

    private static int growth(long current, long previous) {
        if (previous == 0) return current > 0 ? 100 : 0;
        return Math.round((current - previous) * 100f / previous);
    }

    /** Points (or distinct parts) credited to the mechanic over the last 8 and 4 weeks. */
    private JsonElement misReport(String mobile, boolean parts) {
        JsonObject u = userByMobile(mobile);
        JsonObject r = new JsonObject();
        if (!isMechanic(u)) {
            r.add("status", status("400", "No mechanic with mobile number " + mobile));
            return r;
        }
        long now = System.currentTimeMillis();
        long[] weekPoints = new long[8];
        List<Set<String>> weekParts = new ArrayList<>();
        for (int i = 0; i < 8; i++) weekParts.add(new HashSet<String>());
        Set<String> parts8 = new HashSet<>(), parts4 = new HashSet<>(), partsBefore = new HashSet<>();
        for (JsonObject c : credited(u, now - 56 * DAY)) {
            int week = (int) Math.min(7, (now - l(c, "usedAt")) / (7 * DAY));
            weekPoints[week] += l(c, "points");
            weekParts.get(week).add(s(c, "partNo"));
            parts8.add(s(c, "partNo"));
            (week < 4 ? parts4 : partsBefore).add(s(c, "partNo"));
        }
        long points4 = 0, points8 = 0, weeklyParts4 = 0, weeklyParts8 = 0;
        for (int i = 0; i < 8; i++) {
            points8 += weekPoints[i];
            weeklyParts8 += weekParts.get(i).size();
            if (i < 4) { points4 += weekPoints[i]; weeklyParts4 += weekParts.get(i).size(); }
        }
        r.addProperty("mechanicID", s(u, "id"));
        r.addProperty("mechanicName", s(u, "name"));
        r.addProperty("pilotTag", l(u, "pilotTag") == 1 ? "Pilot" : "Non-pilot");
        if (parts) {
            r.addProperty("totalPartsScannedIn8Weeks", parts8.size());
            r.addProperty("totalPartsScannedIn4Weeks", parts4.size());
            r.addProperty("movingAveragePartIn8Weeks", Math.round(weeklyParts8 / 8f));
            r.addProperty("movingAveragePartIn4Weeks", Math.round(weeklyParts4 / 4f));
            r.addProperty("pointsGrowth", growth(parts4.size(), partsBefore.size()));
        } else {
            r.addProperty("totalPointsIn8Weeks", points8);
            r.addProperty("totalPointsIn4Weeks", points4);
            r.addProperty("movingAverageIn8Weeks", Math.round(points8 / 8f));
            r.addProperty("movingAverageIn4Weeks", Math.round(points4 / 4f));
            r.addProperty("pointsGrowth", growth(points4, points8 - points4));
        }
        r.addProperty("currentDate", day(now));
        r.addProperty("fromDate4week", day(now - 28 * DAY));
        r.addProperty("fromDate8week", day(now - 56 * DAY));
        r.add("status", status("200", "OK"));
        return r;
    }

    private JsonElement addRemarks(JsonObject b, JsonObject me) {
        String mechanicId = s(b, "mechanicUserID");
        JsonObject u = userByMobile(mechanicId);
        if (u == null) u = userById(number(mechanicId));
        if (!isMechanic(u)) return status("400", "No mechanic " + mechanicId);
        if (!has(b, "remarks")) return status("400", "No remarks entered");
        JsonObject remark = new JsonObject();
        remark.addProperty("mechanicId", l(u, "id"));
        remark.addProperty("by", l(me, "id"));
        remark.addProperty("remarks", s(b, "remarks").trim());
        remark.addProperty("at", System.currentTimeMillis());
        state.getAsJsonArray("remarks").add(remark);
        return status("200", "Remarks saved for " + s(u, "name"));
    }

    private JsonElement nearby(JsonObject f, JsonObject me) {
        double lat = d(f, "latitude"), lng = d(f, "longitude");
        if (Double.isNaN(lat) || Double.isNaN(lng)) throw new Http(400);
        double radius = l(config(), "nearbyRadiusKm");
        List<JsonObject> found = new ArrayList<>();
        Map<JsonObject, Double> distance = new HashMap<>();
        for (JsonObject u : list("users")) {
            if (!String.valueOf(s(f, "userType")).equalsIgnoreCase(s(u, "userType"))) continue;
            double km = km(lat, lng, d(u, "latitude"), d(u, "longitude"));
            if (km <= radius) { found.add(u); distance.put(u, km); }
        }
        found.sort((x, y) -> Double.compare(distance.get(x), distance.get(y)));
        JsonArray a = new JsonArray();
        for (JsonObject u : found) a.add(row(u, me));
        return a;
    }

    /** Great-circle distance; NaN (never near) when a coordinate is missing. */
    private static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371 * Math.asin(Math.sqrt(h));
    }

    // ---------------------------------------------------------------- registration

    private JsonObject checkMobiles(JsonObject b, boolean retailerCode) {
        for (String key : new String[]{"mobileNo1", "mobileNo2"}) {
            if (mobileTaken(s(b, key))) return status("400", "Mobile number " + s(b, key) + " is already registered");
        }
        if (retailerCode && has(b, "retailerCode")) {
            for (JsonObject u : list("users")) {
                if (s(b, "retailerCode").trim().equalsIgnoreCase(s(u, "retailerCode"))) {
                    return status("400", "Retailer code " + s(b, "retailerCode") + " is already registered");
                }
            }
        }
        return status("200", retailerCode ? "Mobile number and retailer code are available" : "Mobile number is available");
    }

    private JsonObject newUser(String type, String mobile, JsonObject parent, JsonObject me, JsonObject request) {
        JsonObject u = new JsonObject();
        u.addProperty("id", nextId++);
        u.addProperty("userId", mobile);
        u.addProperty("password", lastSix(mobile));
        u.addProperty("userType", type);
        u.addProperty("intParentId", l(parent, "id"));
        u.addProperty("addedBY", l(me, "id"));
        u.addProperty("addedByType", s(me, "userType"));
        u.addProperty("createdAt", System.currentTimeMillis());
        u.add("registration", request);
        state.getAsJsonArray("users").add(u);
        return u;
    }

    private JsonElement addRetailer(JsonObject b, JsonObject me) {
        String mobile = s(b, "retMobileNo1");
        if (!has(b, "retMobileNo1")) return status1(400, "Mobile number is required");
        JsonObject check = checkMobiles(mobilesOf(b, "retMobileNo1", "retMobileNo2", "retailerCode"), true);
        if (!"200".equals(s(check, "code"))) return status1(400, s(check, "message"));
        JsonObject u = newUser("RETAILER", mobile.trim(), me, me, b);
        copy(b, "strUserId", u, "userId");
        String[][] fields = {{"retName", "name"}, {"retFirmName", "garageName"}, {"retailerCode", "retailerCode"},
                {"retMobileNo1", "mobileNo1"}, {"retMobileNo2", "mobileNo2"}, {"retMailId", "mailId"}, {"retDob", "dob"},
                {"retFirmAddress", "address"}, {"retCompleteAddress", "communicationAddress"}, {"retFirmPincode", "pincode"},
                {"retFirmLandmark", "landmark"}, {"retFirmStateId", "stateId"}, {"retFirmStateName", "stateName"},
                {"retFirmDistrictId", "districtId"}, {"retFirmDistrictName", "districtName"}, {"retShopLat", "latitude"},
                {"retShopLng", "longitude"}, {"retShopAddress", "geoAddress"}, {"retailerOwnerPhoto", "photo"},
                {"retailerShopFrontPhoto", "shopPhoto"}, {"retailerIdProofFrontPhoto", "addressProofPhoto"},
                {"retailerIdProofBackPhoto", "addressProofPhoto2"}};
        for (String[] f : fields) copy(b, f[0], u, f[1]);
        return status1(200, "Retailer " + s(u, "name") + " added");
    }

    private JsonElement addMechanic(JsonObject b, JsonObject me) {
        String mobile = s(b, "mobileNo1");
        if (!has(b, "mobileNo1")) return status("400", "Mobile number is required");
        JsonObject check = checkMobiles(mobilesOf(b, "mobileNo1", "mobileNo2", null), false);
        if (!"200".equals(s(check, "code"))) return check;
        JsonObject distributor = has(b, "distributorId") ? userById(l(b, "distributorId")) : me;
        if (distributor == null || !"DIS".equals(s(distributor, "userType"))) return status("400", "Select a distributor");
        JsonObject u = newUser("RET", mobile.trim(), distributor, me, b);
        String[][] fields = {{"mechanicName", "name"}, {"garageName", "garageName"}, {"mobileNo1", "mobileNo1"},
                {"mobileNo2", "mobileNo2"}, {"emailId", "mailId"}, {"dob", "dob"}, {"garageAddress", "address"},
                {"garageLandmark", "landmark"}, {"garageCity", "cityName"}, {"garagePinCode", "pincode"},
                {"garageStateId", "stateId"}, {"garageStateName", "stateName"}, {"garageDistrictId", "districtId"},
                {"garageDistrictName", "districtName"}, {"residenceAddress", "communicationAddress"}, {"photo", "photo"},
                {"garageFrontPhoto", "shopPhoto"}, {"garageInsidePhoto", "shopInsidePhoto"},
                {"addressProofPhoto1", "addressProofPhoto"}, {"addressProofPhoto2", "addressProofPhoto2"},
                {"shopLatitude", "latitude"}, {"shopLongitude", "longitude"}, {"currentLocation", "geoAddress"},
                {"mechanicType", "tagType"}};
        for (String[] f : fields) copy(b, f[0], u, f[1]);
        u.addProperty("ots", 0);
        u.addProperty("tier", "Silver");
        u.addProperty("pilotTag", 0);
        u.add("mechanicTagType", state.getAsJsonArray("tagTypes").deepCopy());
        return status("200", "Mechanic " + s(u, "name") + " registered under " + s(distributor, "name")
                + "; user id " + s(u, "userId") + ", password sent by SMS");
    }

    private static JsonObject mobilesOf(JsonObject b, String mobile1, String mobile2, String code) {
        JsonObject o = new JsonObject();
        copy(b, mobile1, o, "mobileNo1");
        copy(b, mobile2, o, "mobileNo2");
        if (code != null) copy(b, code, o, "retailerCode");
        return o;
    }

    private JsonElement oneTimeService(JsonObject b, JsonObject me) {
        JsonObject u = l(b, "intUserId") > 0 ? userById(l(b, "intUserId")) : me;
        if (u == null) return status("400", "No user with id " + s(b, "intUserId"));
        String[][] fields = {{"strPhoto", "photo"}, {"shopPhoto", "shopPhoto"}, {"shopInsidePhoto", "shopInsidePhoto"},
                {"shopProofPhoto1", "addressProofPhoto"}, {"shopProofPhoto2", "addressProofPhoto2"}, {"tagType", "tagType"},
                {"shopAddress", "geoAddress"}, {"shopLat", "latitude"}, {"shopLng", "longitude"}};
        for (String[] f : fields) copy(b, f[0], u, f[1]);
        u.addProperty("ots", 1);
        return status("200", "One time service of " + s(u, "name") + " completed");
    }

    // ---------------------------------------------------------------- the mechanic's own screens

    private List<JsonObject> mine(String name, JsonObject me) {
        List<JsonObject> result = new ArrayList<>();
        for (JsonObject o : list(name)) if (l(o, "userId") == l(me, "id")) result.add(o);
        return result;
    }

    private JsonElement notificationCount(JsonObject me) {
        int count = 0;
        for (JsonObject n : mine("notifications", me)) if (!"true".equals(s(n, "read"))) count++;
        JsonObject o = new JsonObject();
        o.addProperty("count", count);
        return o;
    }

    /** The user's notifications, newest first; listing them marks them read. */
    private JsonElement notifications(JsonObject me) {
        JsonArray a = new JsonArray();
        for (JsonObject n : newestFirst(mine("notifications", me), "at")) {
            JsonObject o = n.deepCopy();
            o.addProperty("date", day(l(n, "at")));
            a.add(o);
            n.addProperty("read", true);
        }
        return a;
    }

    private JsonElement transactions(JsonObject me) {
        JsonArray a = new JsonArray();
        for (JsonObject t : newestFirst(mine("transactions", me), "at")) {
            JsonObject o = t.deepCopy();
            o.addProperty("date", day(l(t, "at")));
            a.add(o);
        }
        return a;
    }

    private JsonElement payouts(JsonObject me) {
        JsonArray a = new JsonArray();
        for (JsonObject p : mine("payouts", me)) a.add(p);
        return a;
    }

    private JsonElement documents(String lastModified) {
        JsonArray a = new JsonArray();
        for (JsonObject doc : list("documents")) {
            if (l(doc, "modifiedAt") > number(lastModified)) a.add(doc);
        }
        return a;
    }

    private JsonElement downloadLog(JsonObject b, JsonObject me) {
        JsonObject doc = null;
        for (JsonObject o : list("documents")) if (l(o, "id") == l(b, "downloadCenterId")) doc = o;
        if (doc == null) return status("400", "No document " + s(b, "downloadCenterId"));
        JsonObject log = new JsonObject();
        log.addProperty("downloadCenterId", l(doc, "id"));
        log.addProperty("userId", has(b, "userId") ? l(b, "userId") : l(me, "id"));
        log.addProperty("at", System.currentTimeMillis());
        state.getAsJsonArray("downloadLogs").add(log);
        return status("200", "Download of " + s(doc, "shortDesc") + " logged");
    }

    private JsonObject product(String code) {
        for (JsonObject p : list("products")) if (code.equals(s(p, "productCode"))) return p;
        return null;
    }

    /** All products, or only the one the user has chosen. */
    private JsonElement products(JsonObject me) {
        return has(me, "dreamGift") ? array(Arrays.asList(product(s(me, "dreamGift")))) : array(list("products"));
    }

    private JsonElement dreamGift(JsonObject me, String code, boolean choose) {
        JsonObject product = known(product(code));
        if (choose) {
            if (has(me, "dreamGift") && !code.equals(s(me, "dreamGift"))) throw new Http(409);
            me.addProperty("dreamGift", code);
        }
        long balance = l(points(me), "balance");
        long earned = sum(credited(me, System.currentTimeMillis() - 90 * DAY), "points");
        long monthAverage = Math.round(earned / 3.0);
        long due = Math.max(0, l(product, "productPoints") - balance);
        JsonObject d = new JsonObject();
        d.addProperty("dreamGiftPoints", s(product, "productPoints"));
        d.addProperty("pointsEarnedIn3months", String.valueOf(earned));
        d.addProperty("monthAvgPoints", String.valueOf(monthAverage));
        d.addProperty("pointBalanceToday", String.valueOf(balance));
        d.addProperty("duePoints", String.valueOf(due));
        String name = s(product, "productName");
        d.addProperty("dreamMessage", due == 0 ? "You have enough points for the " + name
                : "Earn " + due + " more points for the " + name
                + (monthAverage > 0 ? ", about " + (due + monthAverage - 1) / monthAverage + " month(s) at your average" : ""));
        return d;
    }

    /** The shop address; an empty body when the user has none. */
    private JsonElement geoAddress(JsonObject me) {
        if (!has(me, "geoAddress") || !has(me, "latitude") || !has(me, "longitude")) return null;
        JsonObject g = new JsonObject();
        copy(me, "geoAddress", g, "address");
        copy(me, "latitude", g, "latitude");
        copy(me, "longitude", g, "longitude");
        return g;
    }

    private JsonElement updateGeoAddress(JsonObject b, JsonObject me) {
        if (!has(b, "address") || !has(b, "latitude") || !has(b, "longitude")) return status("400", "Address or location is missing");
        copy(b, "address", me, "geoAddress");
        copy(b, "latitude", me, "latitude");
        copy(b, "longitude", me, "longitude");
        return status("200", "Shop address updated");
    }

    // ---------------------------------------------------------------- upload

    /** Stores the multipart file under a new name in its category (image_related) and answers that name. */
    private JsonElement upload(HttpExchange ex, byte[] raw) throws IOException {
        String category = null;
        String query = ex.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith("image_related=")) category = URLDecoder.decode(pair.substring(14), "UTF-8");
        }
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(type == null ? "" : type);
        if (category == null || category.isEmpty() || !boundary.find()) return status("400", "No category or file");
        byte[] delimiter = ("--" + boundary.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(raw, delimiter, 0);
        int headersEnd = start < 0 ? -1 : indexOf(raw, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
        int end = headersEnd < 0 ? -1 : indexOf(raw, ("\r\n--" + boundary.group(1)).getBytes(StandardCharsets.ISO_8859_1), headersEnd);
        if (end < 0) return status("400", "No file");
        String headers = new String(raw, start, headersEnd - start, StandardCharsets.ISO_8859_1);
        Matcher fileName = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
        String original = fileName.find() ? fileName.group(1) : "";
        String extension = original.contains(".") ? original.substring(original.lastIndexOf('.')) : ".jpg";
        int count = 1;
        for (JsonObject u : list("uploads")) if (category.equals(s(u, "category"))) count++;
        String name = category.toLowerCase() + "_" + count + extension;
        files.put(name, Arrays.copyOfRange(raw, headersEnd + 4, end));
        JsonObject stored = new JsonObject();
        stored.addProperty("name", name);
        stored.addProperty("category", category);
        stored.addProperty("originalName", original);
        stored.addProperty("size", end - headersEnd - 4);
        state.getAsJsonArray("uploads").add(stored);
        return status("200", name);
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) if (data[i + j] != pattern[j]) continue outer;
            return i;
        }
        return -1;
    }
}
