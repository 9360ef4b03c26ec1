/*
 * Stand-in for the app's backend: the server behind the paths /platform-web/... of the Retrofit
 * services in com.bradedor.net.pension.net.service (HomeService, LoginService, CommonService,
 * UserSettingService, UploadImageService). That server can't be had here, so this small working
 * replacement answers on loopback with the JSON the models read (code 1 = success, 2 = not logged
 * in). Its data lives in memory, seeded from seed.json; the SMS gateway is stood in for by the log
 * (and lastSmsCode); payments never settle, so every order stays unpaid.
 */
package com.welmerex.lxy.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.imageio.ImageIO;

public class BackendStub {

    private static final Logger LOG = Logger.getLogger("BackendStub");
    private static final String ROOT = "/platform-web";
    private static final String[] USER_FIELDS = {"guid", "userName", "nickName", "mobilePhone", "userAvatar", "idNumber", "userSex", "birthday"};
    private static final String[] ORDER_FIELDS = {"guid", "proGuid", "proTitle", "picUrl", "startDate", "tripGuid", "price", "peoNum",
            "amount", "status", "stewardId", "stewardName", "stewardPhone", "highRate", "evaluateScore"};

    /** Handles one request; answers the whole JSON reply. */
    public interface Route {
        JsonObject handle(Req q) throws Exception;
    }

    /** One request: query, form and JSON-body values in one map, the uploaded files, the signed-in user. */
    public static class Req {
        final Map<String, String> p = new HashMap<>();
        final Map<String, byte[]> files = new HashMap<>();
        final Map<String, String> client = new HashMap<>();
        JsonObject body = new JsonObject();
        JsonObject user;
        String token;

        String s(String... keys) {
            for (String k : keys) {
                String v = p.get(k);
                if (v != null && !v.isEmpty()) return v;
            }
            return "";
        }

        int i(String key, int def) {
            try {
                return Integer.parseInt(s(key).trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }
    }

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final JsonObject seed;
    private final Map<String, List<JsonObject>> db = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, Route> routes = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final KeyPair keyPair;
    private HttpServer server;
    private int nextId = 100;

    public BackendStub() {
        try (InputStream in = BackendStub.class.getResourceAsStream("/seed.json")) {
            seed = new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(1024);
            keyPair = generator.generateKeyPair();
        } catch (Exception e) {
            throw new IllegalStateException("seed.json not readable", e);
        }
        for (Map.Entry<String, JsonElement> e : seed.entrySet()) {
            if (e.getValue().isJsonArray()) {
                List<JsonObject> rows = new ArrayList<>();
                for (JsonElement row : e.getValue().getAsJsonArray()) rows.add(row.getAsJsonObject());
                db.put(e.getKey(), rows);
            }
        }
        routesLogin();
        routesContent();
        routesUser();
        routesOrders();
    }

    // ---- API for tests and the start command ----

    /** Starts on 127.0.0.1; port 0 picks a free one. */
    public BackendStub start(int port) throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::serve);
        server.start();
        LOG.info("backend stand-in at " + url());
        return this;
    }

    /** Base address, e.g. http://127.0.0.1:PORT/ (the value for the system property api.base.url). */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        if (server != null) server.stop(0);
    }

    /** The last SMS code sent to this phone (what the SMS gateway would have delivered), or null. */
    public synchronized String lastSmsCode(String phone) {
        return smsCodes.get(phone);
    }

    /** The rows of one table of the store (users, orders, likes, contacts, relations, messages...). */
    public synchronized List<JsonObject> table(String name) {
        return t(name);
    }

    // ---- HTTP plumbing ----

    private void serve(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] out;
            String type = "application/json; charset=utf-8";
            if (path.startsWith("/files/")) {
                String name = path.substring(7);
                out = file(name);
                type = name.endsWith(".png") ? "image/png" : "application/octet-stream";
            } else {
                Route route = routes.get(path);
                JsonObject reply;
                if (route == null) {
                    reply = fail(404, "没有这个接口: " + path);
                } else {
                    Req q = request(ex);
                    synchronized (this) {
                        resolveUser(q, ex);
                        reply = route.handle(q);
                    }
                }
                out = gson.toJson(reply).replace("{base}", url().substring(0, url().length() - 1)).getBytes(StandardCharsets.UTF_8);
            }
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(out == null ? 404 : 200, out == null ? -1 : out.length);
            if (out != null) try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        } catch (Exception e) {
            LOG.warning("request failed: " + e);
            try {
                byte[] out = gson.toJson(fail(500, "服务器错误")).getBytes(StandardCharsets.UTF_8);
                ex.sendResponseHeaders(200, out.length);
                ex.getResponseBody().write(out);
            } catch (Exception ignored) {
            }
        } finally {
            ex.close();
        }
    }

    private Req request(HttpExchange ex) throws Exception {
        Req q = new Req();
        parseForm(ex.getRequestURI().getRawQuery(), q.p);
        byte[] raw = readAll(ex.getRequestBody());
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (raw.length == 0) return q;
        if (type.startsWith("multipart/")) {
            parseMultipart(raw, type.substring(type.indexOf("boundary=") + 9), q);
        } else if (type.startsWith("application/x-www-form-urlencoded")) {
            parseForm(new String(raw, StandardCharsets.UTF_8), q.p);
        } else {
            JsonElement json = new JsonParser().parse(new String(raw, StandardCharsets.UTF_8));
            if (json.isJsonObject()) {
                q.body = json.getAsJsonObject();
                for (Map.Entry<String, JsonElement> e : q.body.entrySet())
                    if (e.getValue().isJsonPrimitive()) q.p.put(e.getKey(), e.getValue().getAsString());
            }
        }
        return q;
    }

    private static void parseForm(String query, Map<String, String> into) throws Exception {
        if (query == null) return;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) into.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    /** Parts are split on the boundary; a part with a filename is a file, the others are fields. */
    private static void parseMultipart(byte[] raw, String boundary, Req q) {
        String all = new String(raw, StandardCharsets.ISO_8859_1);
        for (String part : all.split("--" + Pattern.quote(boundary.replace("\"", "")))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) continue;
            String head = part.substring(0, split);
            String content = part.substring(split + 4, Math.max(split + 4, part.length() - 2));
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(head);
            if (!name.find()) continue;
            if (head.contains("filename=")) {
                q.files.put(name.group(1), content.getBytes(StandardCharsets.ISO_8859_1));
            } else {
                q.p.put(name.group(1), new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }

    private static byte[] readAll(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /**
     * The app sends "CUSTOM_ID=<userId>;ACCESS_TOKEN=<token>;..." (HeadUtils) in the X-App-Client
     * header. The token must be one this server issued, and the user id must be that token's user.
     */
    private void resolveUser(Req q, HttpExchange ex) {
        Map<String, String> sent = q.client;
        String header = ex.getRequestHeaders().getFirst("X-App-Client");
        for (String item : header == null ? new String[0] : header.split(";")) {
            int eq = item.indexOf('=');
            if (eq > 0) sent.put(item.substring(0, eq).trim(), item.substring(eq + 1).trim());
        }
        String token = sent.get("ACCESS_TOKEN");
        String userId = tokens.get(token);
        if (userId != null && userId.equals(sent.get("CUSTOM_ID"))) {
            q.user = find("users", "guid", userId);
            q.token = token;
        }
    }

    private void on(String path, Route route) {
        routes.put(ROOT + path, route);
    }

    /** A route for signed-in users only: others get code 2. */
    private void user(String path, Route route) {
        on(path, q -> q.user == null ? fail(2, "请先登录") : route.handle(q));
    }

    // ---- replies and store helpers ----

    private JsonObject reply(int code, String msg, Object data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        if (data != null) o.add("data", data instanceof JsonElement ? (JsonElement) data : gson.toJsonTree(data));
        return o;
    }

    private JsonObject ok(Object data) {
        return reply(1, "成功", data);
    }

    private JsonObject ok() {
        return reply(1, "成功", null);
    }

    private JsonObject fail(int code, String msg) {
        return reply(code, msg, null);
    }

    private List<JsonObject> t(String table) {
        return db.computeIfAbsent(table, k -> new ArrayList<>());
    }

    private List<JsonObject> where(String table, Predicate<JsonObject> test) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject row : t(table)) if (test.test(row)) rows.add(row);
        return rows;
    }

    private JsonObject find(String table, String key, String value) {
        for (JsonObject row : t(table)) if (value != null && value.equals(str(row, key))) return row;
        return null;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static JsonObject rec(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            if (v instanceof Number) o.addProperty((String) kv[i], (Number) v);
            else if (v instanceof JsonElement) o.add((String) kv[i], (JsonElement) v);
            else o.addProperty((String) kv[i], v == null ? "" : v.toString());
        }
        return o;
    }

    private static JsonObject pick(JsonObject from, String... keys) {
        JsonObject o = new JsonObject();
        for (String k : keys) if (from.has(k)) o.add(k, from.get(k));
        return o;
    }

    /** Copies the fields the request names onto the row (only those sent). */
    private static void copy(Req q, JsonObject row, String... keys) {
        for (String k : keys) if (q.p.containsKey(k)) row.addProperty(k, q.p.get(k));
    }

    private JsonObject insert(String table, JsonObject row) {
        if (!row.has("guid")) row.addProperty("guid", table.substring(0, 2) + (nextId++));
        row.addProperty("createTime", now());
        t(table).add(row);
        return row;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** The page the request asks for (pageNum from 1, pageSize; page/rows also understood). */
    private static JsonArray page(List<JsonObject> rows, Req q) {
        int num = Math.max(1, q.i("pageNum", q.i("page", 1)));
        int size = Math.max(1, q.i("pageSize", q.i("rows", 10)));
        JsonArray out = new JsonArray();
        for (int i = (num - 1) * size; i < Math.min(rows.size(), num * size); i++) out.add(rows.get(i));
        return out;
    }

    private static List<JsonObject> newestFirst(List<JsonObject> rows) {
        List<JsonObject> copy = new ArrayList<>(rows);
        Collections.reverse(copy);
        return copy;
    }

    private static boolean isPhone(String phone) {
        return phone.matches("1\\d{10}");
    }

    private String uid(Req q) {
        return q.user == null ? "" : str(q.user, "guid");
    }

    // ---- SMS codes, tokens, users ----

    private boolean checkCode(String phone, String code) {
        if (code.isEmpty() || !code.equals(smsCodes.get(phone))) return false;
        smsCodes.remove(phone);
        return true;
    }

    private JsonObject userInfo(JsonObject user, String token) {
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            tokens.put(token, str(user, "guid"));
        }
        return rec("ACCESS_TOKEN", token, "user", pick(user, USER_FIELDS));
    }

    private JsonObject userByPhone(String phone, boolean create) {
        JsonObject user = find("users", "mobilePhone", phone);
        if (user == null && create) {
            user = insert("users", rec("userName", "", "nickName", "用户" + phone.substring(7), "mobilePhone", phone,
                    "userAvatar", "{base}/files/avatar-default.png", "idNumber", "", "userSex", 0));
        }
        return user;
    }

    private static String sha256(String text) throws Exception {
        return Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8)));
    }

    /** Reverses RSAUtils.encryptByPublicKey: Base64, then PKCS#1 blocks of the key's size. */
    private String decrypt(String base64) throws Exception {
        byte[] data = Base64.getMimeDecoder().decode(base64);
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, keyPair.getPrivate());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int off = 0; off < data.length; off += 128) out.write(cipher.doFinal(data, off, Math.min(128, data.length - off)));
        return out.toString("UTF-8");
    }

    private void routesLogin() {
        on("/app/initCode", q -> {
            String phone = q.s("phone", "mobilePhone");
            if (!isPhone(phone)) return fail(0, "手机号格式不正确");
            String code = String.format("%06d", random.nextInt(1000000));
            smsCodes.put(phone, code);
            LOG.info("SMS to " + phone + ": verification code " + code);
            return ok();
        });
        on("/app/validateCode", q -> checkCode(q.s("phone"), q.s("code")) ? ok() : fail(0, "验证码错误"));
        on("/users/phoneLogin", q -> {
            String phone = q.s("phone", "phoneNumber", "mobilePhone");
            if (!isPhone(phone)) return fail(0, "手机号格式不正确");
            if (!checkCode(phone, q.s("code"))) return fail(0, "验证码错误");
            return ok(userInfo(userByPhone(phone, true), null));
        });
        on("/app/publickey", q -> ok(rec("publickey", Base64.getEncoder().encodeToString(keyPair.getPublic().getEncoded()))));
        on("/users/register", q -> {
            String plain;
            try {
                plain = decrypt(q.s("data"));
            } catch (Exception e) {
                return fail(0, "注册信息无法解密");
            }
            int amp = plain.indexOf('&');
            String phone = amp < 0 ? plain : plain.substring(0, amp);
            String password = amp < 0 ? "" : plain.substring(amp + 1);
            if (!isPhone(phone)) return fail(0, "手机号格式不正确");
            if (password.length() < 6) return fail(0, "密码至少6位");
            if (userByPhone(phone, false) != null) return fail(0, "该手机号已注册");
            if (!checkCode(phone, q.s("code"))) return fail(0, "验证码错误");
            JsonObject user = userByPhone(phone, true);
            user.addProperty("password", sha256(password));
            user.addProperty("registering", 1);
            return ok(userInfo(user, null));
        });
        on("/users/thirdLogin", q -> {
            JsonObject user = find("users", "openid" + q.s("type"), q.s("openid"));
            if (q.s("openid").isEmpty() || user == null) return fail(14, "请绑定手机号");
            return ok(userInfo(user, null));
        });
        on("/users/thirdRegister", q -> {
            String phone = q.s("mobilePhone");
            if (q.s("openid").isEmpty()) return fail(0, "缺少第三方账号");
            if (!checkCode(phone, q.s("code"))) return fail(0, "验证码错误");
            JsonObject user = userByPhone(phone, true);
            user.addProperty("openid" + q.s("type"), q.s("openid"));
            if (str(user, "userName").isEmpty()) user.addProperty("userName", q.s("userName"));
            if (!q.s("userAvatar").isEmpty()) user.addProperty("userAvatar", q.s("userAvatar"));
            return ok(userInfo(user, null));
        });
        user("/users/logout", q -> {
            tokens.remove(q.token);
            return ok();
        });
        user("/users/modifyPhone", q -> {
            String phone = q.s("mobilePhone");
            if (!isPhone(phone)) return fail(0, "手机号格式不正确");
            JsonObject other = userByPhone(phone, false);
            if (other != null && other != q.user) return fail(0, "该手机号已被使用");
            if (!checkCode(phone, q.s("code"))) return fail(0, "验证码错误");
            q.user.addProperty("mobilePhone", phone);
            return ok(userInfo(q.user, q.token));
        });
        // The profile screen sends the whole user; registration step two sends guid, realName and
        // userSex before the new token is stored, so a just-registered user is found by guid.
        on("/users/modifyUser", q -> {
            JsonObject user = q.user;
            if (user == null) {
                JsonObject fresh = find("users", "guid", q.s("guid"));
                if (fresh != null && fresh.has("registering")) user = fresh;
            }
            if (user == null) return fail(2, "请先登录");
            if (q.p.containsKey("realName")) q.p.put("userName", q.p.get("realName"));
            copy(q, user, "userName", "nickName", "userAvatar", "idNumber", "birthday");
            if (q.p.containsKey("userSex")) user.addProperty("userSex", q.i("userSex", 0));
            user.remove("registering");
            return ok(pick(user, USER_FIELDS));
        });
        user("/users/modifyUserAvatar", q -> {
            byte[] image = q.files.get("Filedata");
            if (image == null || image.length == 0) return fail(0, "没有收到图片");
            String name = "avatar-" + uid(q) + "-" + (nextId++) + ".png";
            files.put(name, image);
            q.user.addProperty("userAvatar", "{base}/files/" + name);
            return reply(1, "成功", str(q.user, "userAvatar"));
        });
    }

    // ---- articles, projects, cities, tags ----

    private boolean liked(Req q, String type, String id) {
        return !where("likes", l -> str(l, "userId").equals(uid(q)) && str(l, "type").equals(type) && str(l, "id").equals(id)).isEmpty();
    }

    private int likes(String type, String id) {
        return where("likes", l -> str(l, "type").equals(type) && str(l, "id").equals(id)).size();
    }

    private JsonObject article(JsonObject a, Req q, boolean detail) {
        JsonObject o = pick(a, "guid", "title", "introduce", "picUrl", "widthHeight", "authorName", "avatar", "city", "createTime");
        String id = str(a, "guid");
        o.addProperty("shareUrl", "{base}/files/share-" + id + ".html");
        o.addProperty("likeCount", a.get("likeCount").getAsInt() + likes("3", id));
        o.addProperty("isLike", liked(q, "3", id) ? 1 : 0);
        o.addProperty("commentCount", where("comments", c -> str(c, "articleId").equals(id)).size());
        JsonArray tags = new JsonArray();
        for (JsonElement tag : a.getAsJsonArray("tags")) tags.add(find("tags", "guid", tag.getAsString()));
        o.add("tagList", tags);
        if (detail) {
            o.add("contentDetail", a.get("contentDetail"));
            JsonArray projects = new JsonArray(), comments = new JsonArray();
            for (JsonElement p : a.getAsJsonArray("projects")) projects.add(project(find("projects", "guid", p.getAsString()), q));
            for (JsonObject c : newestFirst(where("comments", c -> str(c, "articleId").equals(id)))) {
                if (comments.size() < 3) comments.add(comment(c));
            }
            o.add("projects", projects);
            o.add("comments", comments);
        }
        return o;
    }

    private JsonObject project(JsonObject p, Req q) {
        JsonObject o = pick(p, "guid", "proTitle", "proDesc", "picUrl", "standardPrice", "proDays", "introduce", "item", "createTime", "groups");
        o.addProperty("cityName", str(find("cities", "guid", str(p, "cityId")), "cityName"));
        o.addProperty("isWish", liked(q, "4", str(p, "guid")) ? 1 : 0);
        return o;
    }

    private JsonObject comment(JsonObject c) {
        JsonObject author = find("users", "guid", str(c, "userId"));
        String name = str(author, "nickName").isEmpty() ? str(author, "userName") : str(author, "nickName");
        JsonObject o = rec("guid", str(c, "guid"), "userName", name, "avatar", str(author, "userAvatar"),
                "comment", str(c, "comment"), "createTime", str(c, "createTime"));
        JsonObject parent = find("comments", "guid", str(c, "parentId"));
        if (parent != null) o.add("atComment", comment(parent));
        return o;
    }

    private JsonArray articles(List<JsonObject> rows, Req q) {
        List<JsonObject> views = new ArrayList<>();
        for (JsonObject a : rows) views.add(article(a, q, false));
        return page(views, q);
    }

    private JsonArray projects(List<JsonObject> rows, Req q, boolean paged) {
        List<JsonObject> views = new ArrayList<>();
        for (JsonObject p : rows) views.add(project(p, q));
        if (paged) return page(views, q);
        JsonArray all = new JsonArray();
        for (JsonObject v : views) all.add(v);
        return all;
    }

    private static boolean has(JsonObject row, String key, String want) {
        return want.isEmpty() || str(row, key).equals(want);
    }

    private static boolean mentions(JsonObject row, String words, String... keys) {
        if (words.isEmpty()) return true;
        for (String k : keys) if (str(row, k).contains(words)) return true;
        return false;
    }

    private Predicate<JsonObject> articleFilter(Req q, String keyword) {
        String tag = q.s("tagId");
        return a -> has(a, "cityId", q.s("cityId")) && has(a, "categoryId", q.s("categoryId"))
                && (tag.isEmpty() || a.getAsJsonArray("tags").toString().contains("\"" + tag + "\""))
                && mentions(a, keyword, "title", "introduce", "city");
    }

    private Predicate<JsonObject> projectFilter(Req q, String keyword) {
        return p -> has(p, "cityId", q.s("cityId")) && has(p, "categoryId", q.s("categoryId")) && has(p, "isBoutique", q.s("isBoutique"))
                && mentions(p, keyword, "proTitle", "proDesc", "introduce")
                || !keyword.isEmpty() && has(p, "cityId", q.s("cityId")) && str(find("cities", "guid", str(p, "cityId")), "cityName").contains(keyword);
    }

    private List<String> subscribedTags(Req q) {
        List<String> ids = new ArrayList<>();
        for (JsonObject l : where("likes", l -> str(l, "userId").equals(uid(q)) && str(l, "type").equals("2"))) {
            if (find("tags", "guid", str(l, "id")) != null) ids.add(str(l, "id"));
        }
        return ids;
    }

    private JsonArray all(String table) {
        return gson.toJsonTree(t(table)).getAsJsonArray();
    }

    private void routesContent() {
        on("/app/config", q -> ok(seed.get("config")));
        // the app sends its version name (VERSON); the one it already runs is not offered again
        on("/app/checkVersion", q -> {
            JsonObject version = seed.getAsJsonObject("version").deepCopy();
            if (str(version, "versionName").equals(q.client.get("VERSON"))) version.addProperty("tipOn", 0);
            return ok(version);
        });
        on("/app/listCities", q -> ok(all("cities")));
        on("/app/listTags", q -> ok(rec("flag", subscribedTags(q).isEmpty() ? 0 : 1, "tags", all("tags"))));
        on("/app/listCategories", q -> {
            JsonArray out = new JsonArray();
            for (JsonObject c : t("categories")) {
                JsonObject o = c.deepCopy();
                o.addProperty("likeCount", c.get("likeCount").getAsInt() + likes("2", str(c, "guid")));
                out.add(o);
            }
            return ok(out);
        });
        on("/app/recommend", q -> ok(rec("tags", all("tags"), "banners", all("banners"),
                "articles", articles(newestFirst(t("articles")), q))));
        on("/app/listArticles", q -> {
            String topic = q.s("categoryId", "tagId");
            return ok(rec("isLike", !topic.isEmpty() && liked(q, "2", topic) ? 1 : 0,
                    "articles", articles(where("articles", articleFilter(q, q.s("title"))), q)));
        });
        on("/app/detailArticle", q -> {
            JsonObject a = find("articles", "guid", q.s("guid"));
            return a == null ? fail(0, "文章不存在") : ok(article(a, q, true));
        });
        on("/app/listComments", q -> {
            List<JsonObject> views = new ArrayList<>();
            for (JsonObject c : newestFirst(where("comments", c -> str(c, "articleId").equals(q.s("articleId"))))) views.add(comment(c));
            return ok(page(views, q));
        });
        user("/app/commentArticle", q -> {
            if (find("articles", "guid", q.s("articleId")) == null) return fail(0, "文章不存在");
            if (q.s("comment").trim().isEmpty()) return fail(0, "评论内容不能为空");
            insert("comments", rec("articleId", q.s("articleId"), "userId", uid(q), "comment", q.s("comment").trim(), "parentId", q.s("parentId")));
            return ok();
        });
        on("/app/listProjects", q -> ok(projects(where("projects", projectFilter(q, q.s("title"))), q, true)));
        on("/app/elder/getProjectsByCategory", q -> ok(projects(where("projects", projectFilter(q, "")), q, true)));
        on("/app/elder/searchProject", q -> ok(projects(where("projects", projectFilter(q, q.s("keyword"))), q, true)));
        on("/app/detailProject", q -> {
            JsonObject p = find("projects", "guid", q.s("guid"));
            return p == null ? fail(0, "项目不存在") : ok(project(p, q));
        });
        on("/app/search", q -> {
            List<JsonObject> arts = where("articles", articleFilter(q, q.s("key")));
            List<JsonObject> pros = where("projects", projectFilter(q, q.s("key")));
            return ok(rec("articleNum", arts.size(), "projectNum", pros.size(),
                    "articles", articles(arts, q), "projects", projects(pros, q, false)));
        });
        on("/app/detailSteward", q -> {
            JsonObject s = find("stewards", "stewardId", q.s("guid"));
            return s == null ? fail(0, "管家不存在") : ok(s);
        });
        // type: 2 topic (category or tag), 3 article, 4 project; ids may list several, comma separated
        user("/app/like", q -> {
            if (q.s("type").isEmpty() || q.s("ids").isEmpty()) return fail(0, "参数错误");
            for (String id : q.s("ids").split(",")) {
                if (!liked(q, q.s("type"), id)) insert("likes", rec("userId", uid(q), "type", q.s("type"), "id", id));
            }
            return ok();
        });
        user("/app/unLike", q -> {
            List<String> ids = Arrays.asList(q.s("ids").split(","));
            t("likes").removeIf(l -> str(l, "userId").equals(uid(q)) && str(l, "type").equals(q.s("type")) && ids.contains(str(l, "id")));
            return ok();
        });
        user("/users/myLikes", q -> {
            String type = q.s("type");
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject l : newestFirst(where("likes", l -> str(l, "userId").equals(uid(q)) && str(l, "type").equals(type)))) {
                JsonObject item = find(type.equals("4") ? "projects" : "articles", "guid", str(l, "id"));
                if (item != null) rows.add(type.equals("4") ? project(item, q) : article(item, q, false));
            }
            return ok(page(rows, q));
        });
        user("/app/likeTag", q -> {
            List<String> wanted = Arrays.asList(q.s("tagIds").split(","));
            for (String id : wanted) if (find("tags", "guid", id) == null) return fail(0, "订阅内容不存在");
            t("likes").removeIf(l -> str(l, "userId").equals(uid(q)) && str(l, "type").equals("2") && find("tags", "guid", str(l, "id")) != null);
            for (String id : wanted) insert("likes", rec("userId", uid(q), "type", "2", "id", id));
            return ok();
        });
        user("/app/subscribe", q -> {
            List<String> tags = subscribedTags(q);
            return ok(articles(newestFirst(where("articles", a -> {
                for (JsonElement tag : a.getAsJsonArray("tags")) if (tags.contains(tag.getAsString())) return true;
                return false;
            })), q));
        });
    }

    // ---- the user's own things: contacts, travellers, relatives, devices, messages ----

    private List<JsonObject> mine(String table, Req q) {
        return where(table, r -> str(r, "userId").equals(uid(q)));
    }

    private JsonObject myRow(String table, Req q, String guid) {
        JsonObject row = find(table, "guid", guid);
        return row != null && str(row, "userId").equals(uid(q)) ? row : null;
    }

    /** 1 = accepted relation, 2 = asked and waiting, 0 = none (or refused). */
    private int relation(String a, String b) {
        for (JsonObject r : t("relations")) {
            boolean pair = str(r, "fromId").equals(a) && str(r, "toId").equals(b) || str(r, "fromId").equals(b) && str(r, "toId").equals(a);
            if (pair && !str(r, "status").equals("3")) return r.get("status").getAsInt();
        }
        return 0;
    }

    private void message(String userId, String title, int type, String resourceId) {
        insert("messages", rec("userId", userId, "title", title, "resourceType", type, "resourceId", resourceId, "handleResult", 0, "read", 0));
    }

    private static String nameOf(JsonObject user) {
        return str(user, "nickName").isEmpty() ? str(user, "userName") : str(user, "nickName");
    }

    private void routesUser() {
        user("/users/personPage", q -> ok(rec("msgNum", where("messages", m -> str(m, "userId").equals(uid(q)) && str(m, "read").equals("0")).size())));
        on("/app/suggest", q -> {
            if (q.s("content").trim().isEmpty()) return fail(0, "请填写反馈内容");
            insert("feedback", rec("userId", uid(q), "content", q.s("content").trim()));
            return ok();
        });
        // isEmergent=1 (queryEmergencyContact) asks for the emergency contacts only
        user("/users/listContact", q -> ok(gson.toJsonTree(where("contacts", r -> str(r, "userId").equals(uid(q))
                && (q.s("isEmergent").isEmpty() || str(r, "isEmergent").equals(q.s("isEmergent")))))));
        user("/users/addContact", q -> {
            if (q.s("userName").isEmpty() || !isPhone(q.s("mobilePhone"))) return fail(0, "请填写姓名和正确的手机号");
            JsonObject row = rec("userId", uid(q), "isEmergent", "0");
            copy(q, row, "userName", "nickName", "mobilePhone", "isEmergent");
            insert("contacts", row);
            return ok();
        });
        user("/users/modifyContact", q -> {
            JsonObject row = myRow("contacts", q, q.s("guid"));
            if (row == null) return fail(0, "联系人不存在");
            if (q.p.containsKey("mobilePhone") && !isPhone(q.s("mobilePhone"))) return fail(0, "手机号格式不正确");
            row.addProperty("isEmergent", "0");
            copy(q, row, "userName", "nickName", "mobilePhone", "isEmergent");
            return ok();
        });
        user("/users/deleteContact", q -> t("contacts").remove(myRow("contacts", q, q.s("guid"))) ? ok() : fail(0, "联系人不存在"));
        user("/app/listProMem", q -> ok(gson.toJsonTree(mine("customers", q))));
        user("/app/addProMem", q -> {
            if (q.s("contactName").isEmpty()) return fail(0, "请填写旅客姓名");
            String idNumber = q.s("contactIdNumber");
            JsonObject same = idNumber.isEmpty() ? null
                    : where("customers", c -> str(c, "userId").equals(uid(q)) && str(c, "contactIdNumber").equals(idNumber)).stream().findFirst().orElse(null);
            if (same != null) {
                if (q.s("isOverride").isEmpty()) return fail(300, "旅客已存在");
                if (q.s("isOverride").equals("1")) copy(q, same, "contactName", "contactPhone");
                return ok(same);
            }
            JsonObject row = rec("userId", uid(q));
            copy(q, row, "contactName", "contactPhone", "contactIdNumber");
            return ok(insert("customers", row));
        });
        user("/app/modifyProMem", q -> {
            JsonObject row = myRow("customers", q, q.s("guid"));
            if (row == null) return fail(0, "旅客不存在");
            copy(q, row, "contactName", "contactPhone", "contactIdNumber");
            return ok(row);
        });
        user("/users/searchUser", q -> {
            JsonObject other = userByPhone(q.s("mobilePhone"), false);
            if (other == null) return fail(0, "该用户不存在");
            if (other == q.user) return fail(0, "不能添加自己");
            return ok(rec("status", relation(uid(q), str(other, "guid")), "user", pick(other, USER_FIELDS)));
        });
        user("/users/buildRelation", q -> {
            JsonObject other = find("users", "guid", q.s("guid"));
            if (other == null || other == q.user) return fail(0, "该用户不存在");
            int now = relation(uid(q), str(other, "guid"));
            if (now != 0) return fail(0, now == 1 ? "已添加" : "等待对方通过");
            JsonObject r = insert("relations", rec("fromId", uid(q), "toId", str(other, "guid"), "status", 2));
            message(str(other, "guid"), nameOf(q.user) + "(" + str(q.user, "mobilePhone") + ")请求与您绑定亲密关系", 1, str(r, "guid"));
            return ok();
        });
        // guid names the bind-request message; flag 1 agrees, 0 refuses
        user("/users/handleRelation", q -> {
            JsonObject m = myRow("messages", q, q.s("guid"));
            if (m == null || !str(m, "resourceType").equals("1")) return fail(0, "消息不存在");
            if (!str(m, "handleResult").equals("0")) return fail(0, "已处理");
            boolean agree = q.s("flag").equals("1");
            JsonObject r = find("relations", "guid", str(m, "resourceId"));
            if (r != null) r.addProperty("status", agree ? 1 : 3);
            m.addProperty("handleResult", agree ? 1 : 2);
            m.addProperty("read", 1);
            return ok();
        });
        user("/users/getRelaUser", q -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject r : t("relations")) {
                String other = str(r, "fromId").equals(uid(q)) ? str(r, "toId") : str(r, "toId").equals(uid(q)) ? str(r, "fromId") : null;
                int status = r.get("status").getAsInt();
                if (other != null && (status == 1 || status == 2 && str(r, "fromId").equals(uid(q)))) {
                    rows.add(rec("status", status, "user", pick(find("users", "guid", other), USER_FIELDS)));
                }
            }
            return ok(page(rows, q));
        });
        user("/users/getMyMessage", q -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject m : newestFirst(mine("messages", q))) rows.add(pick(m, "guid", "title", "createTime", "resourceType", "resourceId", "handleResult"));
            return ok(page(rows, q));
        });
        user("/users/readMsg", q -> {
            JsonObject m = myRow("messages", q, q.s("guid"));
            if (m == null) return fail(0, "消息不存在");
            m.addProperty("read", 1);
            return ok();
        });
        user("/users/listDevice", q -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject d : mine("devices", q)) rows.add(pick(d, "deviceId", "deviceName"));
            return ok(page(rows, q));
        });
        // type 1 binds, 0 unbinds
        user("/users/manageDevice", q -> {
            String id = q.s("deviceId");
            if (id.isEmpty()) return fail(0, "设备编号为空");
            JsonObject device = find("devices", "deviceId", id);
            if (q.s("type").equals("0")) {
                if (device == null || !str(device, "userId").equals(uid(q))) return fail(0, "设备未绑定");
                t("devices").remove(device);
                return ok();
            }
            if (device != null && !str(device, "userId").equals(uid(q))) return fail(0, "设备已被他人绑定");
            if (device == null) device = insert("devices", rec("userId", uid(q), "deviceId", id));
            device.addProperty("deviceName", q.s("deviceName").isEmpty() ? id : q.s("deviceName"));
            return ok();
        });
        user("/app/elder/updateHealthData", q -> {
            JsonObject row = rec("userId", uid(q));
            copy(q, row, "daySteps", "heartRate", "latitude", "longitude");
            insert("health", row);
            return ok();
        });
    }

    // ---- orders, trips, payment, evaluation ----

    /** Whose orders/trips a request may see: the user's own, or an accepted relative's (userId). */
    private String owner(Req q) {
        String who = q.s("userId");
        return who.isEmpty() || who.equals(uid(q)) ? uid(q) : relation(uid(q), who) == 1 ? who : null;
    }

    private void routesOrders() {
        // proGuid + the chosen group's startDate + the travellers (guids of listProMem rows, as a
        // JSON array or comma separated, or their count as peoNum); amount = group price x travellers
        user("/app/createOrder", q -> {
            JsonObject p = find("projects", "guid", q.s("proGuid", "projectId", "guid"));
            if (p == null) return fail(0, "项目不存在");
            JsonObject group = null;
            for (JsonElement g : p.getAsJsonArray("groups")) {
                if (str(g.getAsJsonObject(), "startDate").equals(q.s("startDate", "groupDate"))) group = g.getAsJsonObject();
            }
            if (group == null) return fail(0, "请选择出发团期");
            JsonArray members = new JsonArray();
            JsonElement sent = q.body.has("members") ? q.body.get("members") : q.body.get("customers");
            List<String> ids = new ArrayList<>();
            if (sent != null && sent.isJsonArray()) {
                for (JsonElement m : sent.getAsJsonArray()) ids.add(m.isJsonObject() ? str(m.getAsJsonObject(), "guid") : m.getAsString());
            } else if (!q.s("memGuids", "customerIds").isEmpty()) {
                ids.addAll(Arrays.asList(q.s("memGuids", "customerIds").split(",")));
            }
            for (String id : ids) {
                JsonObject c = myRow("customers", q, id);
                if (c == null) return fail(0, "旅客不存在");
                members.add(c);
            }
            int people = members.size() > 0 ? members.size() : q.i("peoNum", 0);
            if (people <= 0) return fail(0, "请添加出行旅客");
            double price = group.get("proPrice").getAsDouble();
            JsonObject steward = find("stewards", "stewardId", str(p, "stewardId"));
            JsonObject order = insert("orders", rec("userId", uid(q), "proGuid", str(p, "guid"), "proTitle", str(p, "proTitle"),
                    "picUrl", str(p, "picUrl"), "startDate", new SimpleDateFormat("yyyy-MM-dd").format(new Date(group.get("startDate").getAsLong())),
                    "tripGuid", "", "price", price, "peoNum", people, "amount", price * people, "status", 1,
                    "stewardId", str(steward, "stewardId"), "stewardName", str(steward, "stewardName"), "stewardPhone", str(steward, "stewardPhone"),
                    "highRate", steward == null ? 0 : Math.round(steward.get("stewardAvgScore").getAsFloat() * 20), "evaluateScore", 0, "members", members));
            message(uid(q), "订单已提交，请尽快支付：" + str(p, "proTitle"), 2, str(order, "guid"));
            return ok(pick(order, ORDER_FIELDS));
        });
        user("/app/listOrders", q -> {
            String who = owner(q);
            if (who == null) return fail(0, "无权查看");
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject o : newestFirst(where("orders", o -> str(o, "userId").equals(who) && !str(o, "status").equals("0")))) rows.add(pick(o, ORDER_FIELDS));
            return ok(page(rows, q));
        });
        user("/app/cancleOrder", q -> {
            JsonObject o = myRow("orders", q, q.s("guid"));
            if (o == null) return fail(0, "订单不存在");
            if (!str(o, "status").equals("1")) return fail(0, "该订单不能取消");
            o.addProperty("status", 0);
            return ok();
        });
        user("/app/notifyPayer", q -> {
            JsonObject o = myRow("orders", q, q.s("orderId"));
            if (o == null || !str(o, "status").equals("1")) return fail(0, "订单不存在或无需支付");
            if (relation(uid(q), q.s("userGuid")) != 1) return fail(0, "对方不是您的亲密账号");
            message(q.s("userGuid"), nameOf(q.user) + "请您代付订单：" + str(o, "proTitle"), 2, str(o, "guid"));
            return ok();
        });
        // payWay 1 UnionPay (tn), 2 Alipay (orderInfo); the owner or an accepted relative may pay
        user("/pay/payOrder", q -> {
            JsonObject o = find("orders", "guid", q.s("orderGuid"));
            if (o == null || !(str(o, "userId").equals(uid(q)) || relation(uid(q), str(o, "userId")) == 1)) return fail(0, "订单不存在");
            if (!str(o, "status").equals("1")) return fail(0, "该订单无需支付");
            String way = q.s("payWay");
            if (!way.equals("1") && !way.equals("2")) return fail(0, "不支持的支付方式");
            String txnTime = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
            String tn = String.valueOf(100000000000L + random.nextInt(900000000));
            insert("payments", rec("orderGuid", str(o, "guid"), "payWay", way, "tn", tn, "txnTime", txnTime, "paid", 0, "payer", uid(q)));
            JsonObject bean = rec("txnTime", txnTime);
            bean.addProperty(way.equals("1") ? "tn" : "orderInfo", way.equals("1") ? tn
                    : "out_trade_no=" + str(o, "guid") + "&total_amount=" + str(o, "amount") + "&subject=" + str(o, "proTitle"));
            return ok(bean);
        });
        // No payment ever settles here: the result is read from the order, which stays unpaid.
        user("/pay/orderQuery", q -> {
            JsonObject o = find("orders", "guid", q.s("orderId"));
            if (o == null) return fail(0, "订单不存在");
            return ok(rec("result", o.get("status").getAsInt() >= 2 ? "true" : "false"));
        });
        user("/pay/verifyAppData", q -> ok(rec("result", "false")));
        user("/app/listTrips", q -> {
            String who = owner(q);
            if (who == null) return fail(0, "无权查看");
            List<JsonObject> trips = newestFirst(where("trips", r -> str(r, "userId").equals(who)));
            return reply(1, "成功", rec("totalNum", trips.size(), "trips", page(trips, q)));
        });
        user("/app/evaluate", q -> {
            String trip = q.s("tripGuid");
            JsonObject o = where("orders", r -> str(r, "userId").equals(uid(q)) && (str(r, "tripGuid").equals(trip) || str(r, "guid").equals(trip)))
                    .stream().findFirst().orElse(null);
            if (o == null) return fail(0, "行程不存在");
            if (!str(o, "status").equals("4")) return fail(0, "该行程暂不能评价");
            int score = q.i("steScore", 0);
            if (score < 1 || score > 5 || q.i("proScore", 0) < 1) return fail(0, "请打分");
            JsonObject row = rec("userId", uid(q), "orderGuid", str(o, "guid"));
            copy(q, row, "proGuid", "tripGuid", "stewardGuid", "proScore", "steScore", "advice", "anonymous");
            insert("evaluations", row);
            o.addProperty("status", 5);
            o.addProperty("evaluateScore", score);
            JsonObject tripRow = find("trips", "guid", str(o, "tripGuid"));
            if (tripRow != null) tripRow.addProperty("evaluateStatus", 1);
            return ok();
        });
    }

    // ---- files: uploaded avatars, placeholder pictures, the upgrade package ----

    private byte[] file(String name) throws Exception {
        synchronized (this) {
            if (files.containsKey(name)) return files.get(name);
        }
        if (name.equals(str(seed.getAsJsonObject("version"), "apkFileName"))) {
            return ("stand-in package " + str(seed.getAsJsonObject("version"), "versionName")).getBytes(StandardCharsets.UTF_8);
        }
        if (!name.endsWith(".png")) return null;
        BufferedImage image = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.35f, 0.9f);
        for (int x = 0; x < 32; x++) for (int y = 0; y < 32; y++) image.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** Runs the stand-in alone: java ... BackendStub [port]. */
    public static void main(String[] args) throws Exception {
        new BackendStub().start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
    }
}
