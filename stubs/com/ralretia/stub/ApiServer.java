// Stand-in for the app's own backend (CommonTools.BASE_URL) and for Qiniu's upload service, in memory.
package com.ralretia.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves every call of ../shared/API.md under /api with the {code, data, error} envelope and the
 * stored files at /f/KEY. Qiniu's form upload is taken on a second port by a plain socket, as the
 * SDK wants the reply header spelt "X-Reqid", which com.sun.net.httpserver would write "X-reqid".
 * All state lives in memory.
 */
public class ApiServer implements HttpHandler {
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final String[] COMPANY_FIELDS = {"name", "description", "phone", "province", "city", "address",
            "oprs", "industrys", "advantages", "product_types", "manufactures", "headcount", "material_req", "remark",
            "product_field", "products", "images"};
    private static final String[] SEARCH_FIELDS = {"name", "product_types", "province", "city", "industrys",
            "advantages", "oprs", "headcount", "manufactures"};

    private final HttpServer http;
    private final ServerSocket up = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
    private final File data = new File(System.getProperty("cc.stub_data", "stubs/data"));
    private final Random rnd = new Random();
    private final Map<String, String> sms = new ConcurrentHashMap<>();
    private final Map<String, Long> tokens = new HashMap<>(), upTokens = new HashMap<>(), cleared = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<Long, Set<Long>> companyVisitors = new HashMap<>();
    private final List<User> users = new ArrayList<>();
    private final List<Company> companies = new ArrayList<>();
    private final List<Status> statuses = new ArrayList<>();
    private final List<Order> orders = new ArrayList<>();
    private final List<Like> likes = new ArrayList<>();
    private final List<Visit> visits = new ArrayList<>();
    private final List<Message> messages = new ArrayList<>();
    private final List<Map<String, String>> feedbacks = new ArrayList<>();
    private long seq;

    // Rows: field names are those of the app's beans; transient ones stay on the server.
    static class Row { long id; String created_at = now(), updated_at = created_at; }
    static class User extends Row { String phonenumber, name, sex = "0", avatar, department, contact; boolean share_contact;
        long company_id; transient String password, platform, sid, channel_id, industrys, province, city; }
    static class Company extends Row { long creator_id; transient Map<String, String> f = new LinkedHashMap<>(); }
    static class Status extends Row { int type, status = 1; long user_id, company_id, order_id; String title, content, images;
        JsonObject purchase, sales; transient boolean deleted; }
    static class Order extends Row { int type, status = 1, progress, acl; long target_id, creator_id, purchase_company_id,
        purchase_user_id, sales_company_id, sales_user_id; String req_remark, reject_remark, confirm_remark,
        progress_remark, qty, target_date, images, purchase_evalution, sales_evalution, end_date;
        transient long creator_company_id; transient List<Remark> remarks = new ArrayList<>(); }
    static class Remark extends Row { transient long creator_id; String remark; }
    static class Like extends Row { int type; long target_id, user_id; }
    static class Visit extends Row { transient long user_id; long visitor_id; }
    static class Message extends Row { String type, content, image; long order_id; transient long from, to; }

    /** A refusal: sent as {code, error}. */
    static class Refuse extends RuntimeException {
        final int code;
        Refuse(int code, String msg) { super(msg); this.code = code; }
    }

    /** One API call: method, path segments, query and form fields, the logged-in caller. */
    static class Req {
        String method; String[] seg; User me;
        Map<String, String> q = new HashMap<>(), f = new HashMap<>();
        long[] id = new long[2];
        String q(String k) { String v = q.get(k); return v == null || v.isEmpty() ? null : v; }
        String f(String k) { return f.get(k); }
        long num(String k, long d) { try { return Long.parseLong(q.get(k).trim()); } catch (Exception e) { return d; } }
    }

    private ApiServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this);
    }

    /** Starts a server on port (0 = a free one). */
    public static ApiServer start(int port) throws IOException {
        final ApiServer s = new ApiServer(port);
        s.http.start();
        Thread t = new Thread(() -> {
            while (!s.up.isClosed()) {
                try {
                    Socket c = s.up.accept();
                    new Thread(() -> s.upload(c)).start();
                } catch (IOException e) {
                    // closed by stop()
                }
            }
        }, "upload-stand-in");
        t.setDaemon(true);
        t.start();
        return s;
    }

    public void stop() {
        http.stop(0);
        try {
            up.close();
        } catch (IOException ignored) {
        }
    }

    public String root() { return "http://127.0.0.1:" + http.getAddress().getPort(); }

    /** The value for the setting cc.base_url. */
    public String baseUrl() { return root() + "/api"; }

    /** The value for the setting cc.upload_host. */
    public String uploadHost() { return "http://127.0.0.1:" + up.getLocalPort(); }

    /** The last SMS code sent to phone, as the phone would show it (null if none). */
    public String lastSmsCode(String phone) { return sms.get(phone); }

    public static void main(String[] args) throws IOException {
        ApiServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("ApiServer: " + s.baseUrl() + "  (-Dcc.base_url=" + s.baseUrl() + " -Dcc.upload_host="
                + s.uploadHost() + ")");
    }

    @Override
    public synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            if (path.startsWith("/api/")) api(ex, path.substring(5));
            else if (path.startsWith("/f/")) file(ex, dec(path.substring(3), true));
            else send(ex, 404, "text/plain", bytes("not found"));
        } catch (Exception e) {
            e.printStackTrace();
            try {
                send(ex, 500, "text/plain", bytes(String.valueOf(e)));
            } catch (IOException ignored) {
                // the reply had started
            }
        } finally {
            ex.close();
        }
    }

    private void api(HttpExchange ex, String path) throws IOException {
        Req r = new Req();
        r.method = ex.getRequestMethod();
        r.seg = path.replaceAll("/+$", "").split("/");
        parse(ex.getRequestURI().getRawQuery(), r.q, true);
        if (r.method.equals("POST") || r.method.equals("PUT")) parse(text(read(ex.getRequestBody())), r.f, false);
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        Long uid = auth != null && auth.startsWith("Bearer ") ? tokens.get(auth.substring(7)) : null;
        if (uid != null) r.me = find(users, uid);
        JsonObject env = new JsonObject();
        try {
            JsonElement d = route(r);
            env.addProperty("code", 0);
            env.add("data", d == null ? new JsonObject() : d);
        } catch (Refuse e) {
            env.addProperty("code", e.code);
            env.addProperty("error", e.getMessage());
        }
        send(ex, 200, "application/json; charset=utf-8", bytes(GSON.toJson(env)));
    }

    private JsonElement route(Req r) throws IOException {
        final User me = r.me;
        final long[] id = r.id;
        // account
        if (on(r, "POST", "account/login")) {
            User u = byPhone(r.f("phonenumber"));
            if (u == null) throw new Refuse(404, "该手机号未注册");
            if (!Objects.equals(u.password, r.f("password"))) throw new Refuse(403, "密码错误");
            return withToken(u);
        }
        if (on(r, "GET", "account/request-verify-code")) {
            String p = r.q("phonenumber");
            if (p == null) throw new Refuse(400, "手机号不能为空");
            String c = String.format("%06d", rnd.nextInt(1000000));
            sms.put(p, c);
            System.out.println("[SMS " + p + "] 您的验证码是 " + c);
            return null;
        }
        if (on(r, "POST", "account/register")) {
            String p = need(r, "phonenumber", "手机号不能为空");
            if (byPhone(p) != null) throw new Refuse(409, "该手机号已注册");
            User u = new User();
            u.password = need(r, "password", "密码不能为空");
            code(p, r.f("code"));
            u.phonenumber = p;
            u.name = p;
            return withToken(add(users, u));
        }
        if (on(r, "POST", "account/reset-password")) {
            User u = byPhone(r.f("phonenumber"));
            if (u == null) throw new Refuse(404, "该手机号未注册");
            String pw = need(r, "password", "密码不能为空");
            code(u.phonenumber, r.f("code"));
            u.password = pw;
            return null;
        }
        if (on(r, "POST", "account/social/register")) {
            String pf = r.f("platform"), sid = need(r, "sid", "第三方账号不能为空");
            User u = null;
            for (User x : users) if (sid.equals(x.sid) && Objects.equals(pf, x.platform)) u = x;
            if (u == null) {
                u = new User();
                u.platform = pf;
                u.sid = sid;
                u.name = r.f("username") == null ? "" : r.f("username");
                u.avatar = r.f("avatar");
                set(u, r.f, "sex");
                add(users, u);
            }
            return withToken(u);
        }
        if (on(r, "POST", "account/update-phonenumber")) {
            User u = self(r, num(r.f("user_id")));
            String p = need(r, "phonenumber", "手机号不能为空");
            User o = byPhone(p);
            if (o != null && o != u) throw new Refuse(409, "该手机号已被其他账号使用");
            code(p, r.f("code"));
            u.phonenumber = p;
            return user(u, me);
        }
        // users
        if (on(r, "GET", "users/#")) {
            User u = get(users, id[0], "用户");
            if (me != null && me != u) {
                visits.removeIf(v -> v.user_id == u.id && v.visitor_id == me.id);
                Visit v = new Visit();
                v.user_id = u.id;
                v.visitor_id = me.id;
                add(visits, v);
            }
            return user(u, me);
        }
        if (on(r, "PUT", "users/#")) {
            User u = self(r, id[0]);
            set(u, r.f, "name", "sex", "avatar", "department", "contact", "share_contact");
            u.updated_at = now();
            return user(u, me);
        }
        if (on(r, "POST", "users/#/feedback")) {
            self(r, id[0]);
            feedbacks.add(r.f);
            System.out.println("[feedback " + id[0] + "] " + r.f);
            return null;
        }
        if (on(r, "POST", "users/#/channel")) {
            self(r, id[0]).channel_id = r.f("channel_id");
            return null;
        }
        if (on(r, "GET", "users/#/likes")) return page(r, likes, l -> l.user_id == id[0], l -> like(l, me));
        if (on(r, "POST", "users/#/likes")) {
            User u = self(r, id[0]);
            int type = (int) num(r.f("type"));
            long t = num(r.f("target_id"));
            if (type == 1) get(companies, t, "公司");
            else if (type == 2) get(users, t, "用户");
            else if (type >= 3 && type <= 5) status(t);
            else throw new Refuse(400, "收藏类型错误");
            for (Like l : likes) if (l.user_id == u.id && kind(l.type) == kind(type) && l.target_id == t) return like(l, me);
            Like l = new Like();
            l.type = type;
            l.target_id = t;
            l.user_id = u.id;
            return like(add(likes, l), me);
        }
        if (on(r, "DELETE", "users/#/likes/#")) {
            User u = self(r, id[0]);
            Like l = get(likes, id[1], "收藏");
            if (l.user_id != u.id) throw new Refuse(403, "无权操作");
            likes.remove(l);
            return null;
        }
        if (on(r, "GET", "users/#/fans")) return page(r, likes, l -> l.type == 2 && l.target_id == id[0], l -> like(l, me));
        if (on(r, "GET", "users/#/visitors")) return page(r, visits, v -> v.user_id == id[0], v -> {
            JsonObject j = GSON.toJsonTree(v).getAsJsonObject();
            j.add("visitor", user(find(users, v.visitor_id), me));
            return j;
        });
        if (on(r, "GET", "users/#/follows") || on(r, "POST", "users/#/follows")) {
            User u = self(r, id[0]);
            set(u, r.f, "industrys", "province", "city");
            JsonObject j = new JsonObject();
            j.addProperty("industrys", u.industrys);
            j.addProperty("province", u.province);
            j.addProperty("city", u.city);
            return j;
        }
        if (on(r, "GET", "users/#/statuses")) return page(r, statuses, s -> s.user_id == id[0] && typeOk(r, s), s -> status(s, me, true));
        // company
        if (on(r, "GET", "company")) return page(r, companies, c -> found(r, c), c -> company(c, me));
        if (on(r, "GET", "company/#")) {
            Company c = get(companies, id[0], "公司");
            if (me != null && me.company_id != c.id) {
                if (!companyVisitors.containsKey(c.id)) companyVisitors.put(c.id, new HashSet<Long>());
                companyVisitors.get(c.id).add(me.id);
            }
            return company(c, me);
        }
        if (on(r, "POST", "company")) {
            User u = login(r);
            boolean join = !"false".equals(r.f("set_to_creator"));
            if (join && u.company_id != 0) throw new Refuse(409, "请先退出当前公司");
            String name = need(r, "name", "公司名称不能为空");
            for (Company c : companies) if (name.equals(c.f.get("name"))) throw new Refuse(409, "该公司已存在，请直接加入");
            Company c = new Company();
            c.creator_id = u.id;
            fields(c, r.f);
            add(companies, c);
            if (join) u.company_id = c.id;
            Status s = new Status(); // the company's card on the home feed
            s.type = 4;
            s.user_id = u.id;
            s.company_id = c.id;
            add(statuses, s);
            return company(c, me);
        }
        if (on(r, "PUT", "company/#")) {
            User u = login(r);
            Company c = get(companies, id[0], "公司");
            if (c.creator_id != u.id) throw new Refuse(403, "只有创建人才有权限修改公司信息");
            fields(c, r.f);
            c.updated_at = now();
            for (Status s : statuses) if (s.type == 4 && s.company_id == c.id) s.updated_at = c.updated_at;
            return company(c, me);
        }
        if (on(r, "GET", "company/#/users")) {
            final boolean withoutMe = "true".equals(r.q("withoutme"));
            return page(r, users, u -> u.company_id == id[0] && !(withoutMe && u == me), u -> user(u, me));
        }
        if (on(r, "POST", "company/#/users")) {
            User u = login(r);
            Company c = get(companies, id[0], "公司");
            User t = get(users, num(r.f("user_id")), "用户");
            if (t != u && c.creator_id != u.id) throw new Refuse(403, "不是公司创建人，无权操作");
            if (t.company_id != 0 && t.company_id != c.id) throw new Refuse(409, "请先退出当前公司");
            t.company_id = c.id;
            return user(t, me);
        }
        if (on(r, "DELETE", "company/#/users/#")) {
            User u = login(r);
            Company c = get(companies, id[0], "公司");
            User t = get(users, id[1], "用户");
            if (t != u && c.creator_id != u.id) throw new Refuse(403, "不是公司创建人，无权操作");
            if (t.company_id != c.id) throw new Refuse(404, "该用户不在此公司");
            t.company_id = 0;
            for (Status s : statuses) if (s.company_id == c.id && s.user_id == t.id) s.user_id = 0; // left: posted by no one
            return null;
        }
        if (on(r, "GET", "company/#/partners")) {
            final Set<Long> p = partners(id[0]);
            return page(r, companies, c -> p.contains(c.id), c -> company(c, me));
        }
        if (on(r, "GET", "company/#/statuses")) return page(r, statuses, s -> s.company_id == id[0] && typeOk(r, s), s -> status(s, me, true));
        if (on(r, "POST", "company/#/purchase") || on(r, "POST", "company/#/sales") || on(r, "POST", "company/#/statuses")) {
            User u = login(r);
            if (u.company_id != id[0]) throw new Refuse(403, "请先加入该公司");
            Status s = new Status();
            s.user_id = u.id;
            s.company_id = id[0];
            JsonObject d = new JsonObject();
            if (r.seg[2].equals("statuses")) {
                s.type = 1;
                s.title = need(r, "title", "请先输入动态标题");
                s.content = r.f("content");
                s.images = r.f("images");
            } else {
                for (Map.Entry<String, String> e : r.f.entrySet()) d.addProperty(e.getKey(), e.getValue());
                s.type = r.seg[2].equals("purchase") ? 2 : 3;
                if (s.type == 2) s.purchase = d; else s.sales = d;
            }
            add(statuses, s);
            d.addProperty("id", s.id);
            d.addProperty("company_id", s.company_id);
            d.addProperty("creator_id", u.id);
            d.addProperty("created_at", s.created_at);
            return status(s, me, true);
        }
        // statuses
        if (on(r, "GET", "statuses/home")) return page(r, statuses, s -> !s.deleted, s -> status(s, me, true));
        if (on(r, "GET", "statuses/status")) {
            final String k = r.q("keyword");
            return page(r, statuses, s -> !s.deleted && s.type != 4 && (k == null || words(s).contains(k)), s -> status(s, me, true));
        }
        if (on(r, "GET", "statuses/d/#")) return status(status(id[0]), me, true);
        if (on(r, "DELETE", "statuses/d/#")) {
            User u = login(r);
            final Status s = status(id[0]);
            Company c = find(companies, s.company_id);
            if (s.user_id != u.id && (c == null || c.creator_id != u.id)) throw new Refuse(403, "无权删除该动态");
            s.deleted = true; // orders keep showing it
            likes.removeIf(l -> kind(l.type) == 5 && l.target_id == s.id);
            return null;
        }
        // read-only data, upload tokens
        if (on(r, "GET", "news")) {
            JsonArray all = readJson("news.json").getAsJsonArray(), a = new JsonArray();
            for (JsonElement e : all) if (a.size() < r.num("pagesize", Integer.MAX_VALUE)) a.add(e);
            return JsonParser.parseString(a.toString().replace("{root}", root()));
        }
        if (on(r, "GET", "dict/*")) {
            if (!r.seg[1].matches("[a-z_-]+") || !new File(data, "dict/" + r.seg[1] + ".json").isFile()) throw new Refuse(404, "字典不存在");
            return readJson("dict/" + r.seg[1] + ".json");
        }
        if (on(r, "GET", "files/token")) {
            long deadline = System.currentTimeMillis() / 1000 + 3600;
            String policy = Base64.getUrlEncoder().encodeToString(bytes("{\"scope\":\"cc\",\"deadline\":" + deadline + "}"));
            String token = "stub:" + UUID.randomUUID().toString().replace("-", "") + ":" + policy;
            upTokens.put(token, deadline);
            JsonObject j = new JsonObject();
            j.addProperty("token", token);
            j.addProperty("url_prefix", root() + "/f");
            return j;
        }
        // orders
        if (on(r, "POST", "orders")) return order(request(login(r), status(num(r.f("statuses_id"))), null, r.f("req_remark")), me, true);
        if (on(r, "GET", "orders")) {
            final long cid = r.num("company_id", -1), st = r.num("status", -1), type = r.num("type", 0);
            return page(r, orders, o -> (type != 1 && o.sales_company_id == cid || type != 2 && o.purchase_company_id == cid)
                    && (st < 0 || o.status == st) && visible(o, me), o -> order(o, me, true));
        }
        if (on(r, "GET", "orders/#")) {
            Order o = get(orders, id[0], "订单");
            if (!visible(o, me)) throw new Refuse(403, "该交易未公开");
            return order(o, me, true);
        }
        if (on(r, "POST", "orders/#/*") || on(r, "POST", "orders/#/*/evalution")) return orderAction(r, login(r), get(orders, id[0], "订单"));
        // messages
        if (on(r, "POST", "messages")) {
            User u = login(r);
            User to = get(users, num(r.f("friend_id")), "用户");
            Message m = new Message();
            m.from = u.id;
            m.to = to.id;
            m.type = r.f("type");
            if ("text".equals(m.type)) m.content = need(r, "content", "消息内容不能为空");
            else if ("image".equals(m.type)) m.image = need(r, "image", "图片不能为空");
            else if ("order".equals(m.type)) m.order_id = request(u, status(num(r.f("statuses_id"))), to, "").id;
            else throw new Refuse(400, "消息类型错误");
            return message(add(messages, m), u);
        }
        if (on(r, "GET", "messages/users/#/conversations")) {
            final User u = self(r, id[0]);
            Map<Long, Message> last = new LinkedHashMap<>();
            for (int i = messages.size() - 1; i >= 0; i--) {
                Message m = messages.get(i);
                long f = friend(m, u);
                if (f != 0 && !last.containsKey(f) && !hidden(m, u, f)) last.put(f, m);
            }
            List<Message> rows = new ArrayList<>(last.values());
            Collections.reverse(rows);
            return page(r, rows, m -> true, m -> message(m, u));
        }
        if (on(r, "GET", "messages/users/#/conversations/#")) {
            User u = self(r, id[0]);
            boolean asc = "asc".equals(r.q("order_type"));
            long lastId = r.num("last_id", asc ? 0 : Long.MAX_VALUE), size = r.num("pagesize", Integer.MAX_VALUE);
            List<JsonElement> rows = new ArrayList<>();
            for (int i = 0; i < messages.size(); i++) {
                Message m = messages.get(asc ? i : messages.size() - 1 - i);
                if (rows.size() < size && friend(m, u) == id[1] && !hidden(m, u, id[1]) && (asc ? m.id > lastId : m.id < lastId)) rows.add(message(m, u));
            }
            if ("true".equals(r.q("reverse"))) Collections.reverse(rows); // the newest page, oldest first
            JsonArray a = new JsonArray();
            for (JsonElement e : rows) a.add(e);
            return a;
        }
        if (on(r, "GET", "messages/delete/#")) {
            cleared.put(login(r).id + ":" + id[0], seq);
            return null;
        }
        throw new Refuse(404, "接口不存在");
    }

    /** A trade request on status s by u; other is the counterpart (chat), or null for the status's poster. */
    private Order request(User u, Status s, User other, String remark) {
        long oc = other == null ? u.company_id : other.company_id, ou = other == null ? u.id : other.id;
        if (u.company_id == 0) throw new Refuse(403, "请先加入公司");
        if (s.type != 2 && s.type != 3) throw new Refuse(400, "普通动态无法交易");
        if (s.user_id == 0) throw new Refuse(409, "该动态发布人已经退出公司无法交易");
        if (oc == 0) throw new Refuse(409, "对方还没有加入公司，无法交易");
        if (oc == s.company_id) throw new Refuse(409, "同一个公司的人无法进行交易");
        if (s.status >= 2) throw new Refuse(409, "该动态已在交易中");
        for (Order o : orders) {
            if (o.target_id == s.id && o.status == 1 && o.creator_company_id == u.company_id) throw new Refuse(409, "已发送过交易请求，等待对方确认");
        }
        boolean buy = s.type == 2; // the poster's company buys
        Order o = new Order();
        o.type = buy ? 1 : 2;
        o.target_id = s.id;
        o.creator_id = u.id;
        o.creator_company_id = u.company_id;
        o.req_remark = remark;
        o.purchase_company_id = buy ? s.company_id : oc;
        o.purchase_user_id = buy ? s.user_id : ou;
        o.sales_company_id = buy ? oc : s.company_id;
        o.sales_user_id = buy ? ou : s.user_id;
        JsonObject d = buy ? s.purchase : s.sales;
        o.qty = d.has("qty") ? d.get("qty").getAsString() : null;
        o.end_date = d.has("end_date") ? d.get("end_date").getAsString() : null;
        return add(orders, o);
    }

    private JsonElement orderAction(Req r, User u, Order o) {
        Status s = find(statuses, o.target_id);
        String act = r.seg[2], remark = r.f("remark");
        if (u.company_id == 0 || u.company_id != o.purchase_company_id && u.company_id != o.sales_company_id) {
            throw new Refuse(403, "无权操作该交易");
        }
        switch (act) {
            case "approve":
            case "reject":
                if (o.status != 1) throw new Refuse(409, "该交易请求已处理");
                if (u.company_id == o.creator_company_id) throw new Refuse(403, "请等待对方确认");
                if (act.equals("reject")) {
                    o.status = 0;
                    o.reject_remark = remark;
                } else {
                    o.status = 2;
                    o.confirm_remark = remark;
                    s.status = 2;
                    s.order_id = o.id;
                }
                break;
            case "cancel":
                if (o.status != 1 && o.status != 2) throw new Refuse(409, "该交易已结束，无法取消");
                o.status = 4;
                if (s.order_id == o.id) s.status = 0;
                break;
            case "done":
            case "progress":
                // Finishing posts /progress 100 and /done at once: a 100 that lands after /done is taken too.
                boolean finishing = o.status == 3 && act.equals("progress") && "100".equals(r.f("progress"));
                if (o.status != 2 && !finishing) throw new Refuse(409, "该交易不在进行中");
                if (act.equals("done")) {
                    o.status = 3;
                    o.progress = 100;
                    s.status = 3;
                } else {
                    int p = (int) num(r.f("progress"));
                    if (p < 0 || p > 100) throw new Refuse(400, "进度应在0到100之间");
                    o.progress = p;
                    o.progress_remark = remark;
                }
                if (remark != null && !remark.isEmpty()) remark(o, u, remark);
                break;
            case "remark":
                remark(o, u, need(r, "remark", "描述不能为空"));
                break;
            case "purchase":
                o.purchase_evalution = r.f("evalution");
                break;
            case "sales":
                o.sales_evalution = r.f("evalution");
                break;
            case "images":
                // each upload batch posts only its own links: they are added after the order's photos
                String added = r.f("images");
                if (added != null && !added.isEmpty()) {
                    o.images = o.images == null || o.images.isEmpty() ? added : o.images + "," + added;
                }
                break;
            case "target_date":
            case "qty":
            case "acl":
                set(o, r.f, act);
                break;
            default:
                throw new Refuse(404, "接口不存在");
        }
        o.updated_at = s.updated_at = now();
        return order(o, u, true);
    }

    private void remark(Order o, User u, String text) {
        Remark m = new Remark();
        m.id = ++seq;
        m.creator_id = u.id;
        m.remark = text;
        o.remarks.add(m);
    }

    // ---- JSON as the app's beans read it
    private JsonObject withToken(User u) {
        String t = UUID.randomUUID().toString().replace("-", "");
        tokens.put(t, u.id);
        JsonObject j = user(u, u);
        j.addProperty("token", t);
        return j;
    }

    private JsonObject user(User u, User me) {
        if (u == null) return null;
        JsonObject j = GSON.toJsonTree(u).getAsJsonObject();
        Company c = find(companies, u.company_id);
        if (c != null) j.add("company", company(c, me));
        j.addProperty("like_id", likeId(me, 2, u.id));
        int n = 0;
        for (Visit v : visits) if (v.user_id == u.id) n++;
        j.addProperty("visitor_count", n);
        j.addProperty("partner_count", c == null ? 0 : partners(c.id).size());
        n = 0;
        for (Status s : statuses) if (!s.deleted && (c == null ? s.user_id == u.id : s.company_id == c.id)) n++;
        j.addProperty("status_count", n);
        return j;
    }

    private JsonObject company(Company c, User me) {
        if (c == null) return null;
        JsonObject j = GSON.toJsonTree(c).getAsJsonObject();
        for (Map.Entry<String, String> e : c.f.entrySet()) j.addProperty(e.getKey(), e.getValue());
        String images = c.f.get("images");
        if (images != null && !images.isEmpty()) j.addProperty("logo", images.split(",")[0]);
        j.addProperty("like_id", likeId(me, 1, c.id));
        Set<Long> v = companyVisitors.get(c.id);
        j.addProperty("visitor_count", v == null ? 0 : v.size());
        j.addProperty("partner_count", partners(c.id).size());
        int n = 0;
        for (Status s : statuses) if (!s.deleted && s.company_id == c.id) n++;
        j.addProperty("status_count", n);
        return j;
    }

    private JsonObject status(Status s, User me, boolean withOrder) {
        JsonObject j = GSON.toJsonTree(s).getAsJsonObject();
        j.add("user", user(find(users, s.user_id), me));
        j.add("company", company(find(companies, s.company_id), me));
        j.addProperty("like_id", likeId(me, 5, s.id));
        Order o = find(orders, s.order_id);
        if (withOrder && o != null && visible(o, me)) j.add("order", order(o, me, false));
        return j;
    }

    private JsonObject order(Order o, User me, boolean withStatus) {
        JsonObject j = GSON.toJsonTree(o).getAsJsonObject();
        j.add("purchase_company", company(find(companies, o.purchase_company_id), me));
        j.add("sales_company", company(find(companies, o.sales_company_id), me));
        j.add("purchase_user", user(find(users, o.purchase_user_id), me));
        j.add("sales_user", user(find(users, o.sales_user_id), me));
        j.add("creator", user(find(users, o.creator_id), me));
        Status s = find(statuses, o.target_id);
        j.add("purchase", s.purchase);
        j.add("sales", s.sales);
        if (withStatus) j.add("statuses", status(s, me, false));
        JsonArray a = new JsonArray();
        for (Remark m : o.remarks) {
            JsonObject r = GSON.toJsonTree(m).getAsJsonObject();
            r.add("creator", user(find(users, m.creator_id), me));
            a.add(r);
        }
        j.add("remarks", a);
        return j;
    }

    private JsonObject like(Like l, User me) {
        JsonObject j = GSON.toJsonTree(l).getAsJsonObject();
        j.add("creator", user(find(users, l.user_id), me));
        if (l.type == 1) j.add("company", company(find(companies, l.target_id), me));
        if (l.type == 2) j.add("user", user(find(users, l.target_id), me));
        if (kind(l.type) == 5) j.add("statuses", status(find(statuses, l.target_id), me, true));
        return j;
    }

    /** A message as seen by me: user_id is me, friend the other side, sender who wrote it. */
    private JsonObject message(Message m, User me) {
        JsonObject j = GSON.toJsonTree(m).getAsJsonObject();
        long f = friend(m, me);
        j.addProperty("user_id", me.id);
        j.addProperty("friend_id", f);
        j.add("friend", user(find(users, f), me));
        j.add("sender", user(find(users, m.from), me));
        return j;
    }

    // ---- helpers
    private <T extends Row> JsonArray page(Req r, List<T> rows, Predicate<T> keep, Function<T, JsonElement> out) {
        long last = r.num("last_id", Long.MAX_VALUE), size = r.num("pagesize", Integer.MAX_VALUE);
        JsonArray a = new JsonArray();
        for (int i = rows.size() - 1; i >= 0 && a.size() < size; i--) {
            T t = rows.get(i);
            if (t.id < last && keep.test(t)) a.add(out.apply(t));
        }
        return a;
    }

    private static boolean on(Req r, String method, String pattern) {
        String[] p = pattern.split("/");
        if (!r.method.equals(method) || p.length != r.seg.length) return false;
        for (int i = 0, n = 0; i < p.length; i++) {
            if (p[i].equals("#")) {
                try {
                    r.id[n++] = Long.parseLong(r.seg[i]);
                } catch (NumberFormatException e) {
                    return false;
                }
            } else if (!p[i].equals("*") && !p[i].equals(r.seg[i])) {
                return false;
            }
        }
        return true;
    }

    private <T extends Row> T add(List<T> rows, T t) {
        t.id = ++seq;
        rows.add(t);
        return t;
    }

    private static <T extends Row> T find(List<T> rows, long id) {
        for (T t : rows) if (t.id == id) return t;
        return null;
    }

    private static <T extends Row> T get(List<T> rows, long id, String what) {
        T t = find(rows, id);
        if (t == null) throw new Refuse(404, what + "不存在");
        return t;
    }

    private Status status(long id) {
        Status s = find(statuses, id);
        if (s == null || s.deleted) throw new Refuse(404, "动态不存在");
        return s;
    }

    private User byPhone(String phone) {
        for (User u : users) if (phone != null && phone.equals(u.phonenumber)) return u;
        return null;
    }

    private static User login(Req r) {
        if (r.me == null) throw new Refuse(401, "请先登录");
        return r.me;
    }

    private static User self(Req r, long id) {
        if (login(r).id != id) throw new Refuse(403, "无权操作");
        return r.me;
    }

    private static String need(Req r, String k, String msg) {
        String v = r.f(k);
        if (v == null || v.trim().isEmpty()) throw new Refuse(400, msg);
        return v;
    }

    private void code(String phone, String code) {
        if (code == null || !code.equals(sms.get(phone))) throw new Refuse(400, "验证码错误");
        sms.remove(phone);
    }

    private long likeId(User me, int type, long target) {
        if (me != null) for (Like l : likes) if (l.user_id == me.id && kind(l.type) == type && l.target_id == target) return l.id;
        return 0;
    }

    /** Like types 3 (a purchase) and 4 (a sale) collect a status, as 5 does. */
    private static int kind(int type) {
        return type == 3 || type == 4 ? 5 : type;
    }

    /** Companies that traded (in progress or done) with company cid. */
    private Set<Long> partners(long cid) {
        Set<Long> p = new HashSet<>();
        for (Order o : orders) {
            if (o.status != 2 && o.status != 3) continue;
            if (o.purchase_company_id == cid) p.add(o.sales_company_id);
            if (o.sales_company_id == cid) p.add(o.purchase_company_id);
        }
        return p;
    }

    /** Parties always see an order; others only while its acl is 0 (everyone). */
    private static boolean visible(Order o, User me) {
        return o.acl == 0 || me != null && me.company_id != 0 && (me.company_id == o.purchase_company_id || me.company_id == o.sales_company_id);
    }

    private static long friend(Message m, User me) {
        return m.from == me.id ? m.to : m.to == me.id ? m.from : 0;
    }

    private boolean hidden(Message m, User me, long friend) {
        Long upTo = cleared.get(me.id + ":" + friend);
        return upTo != null && m.id <= upTo;
    }

    private static boolean typeOk(Req r, Status s) {
        String t = r.q("type");
        return !s.deleted && (t == null || Arrays.asList(t.split(",")).contains(String.valueOf(s.type)));
    }

    /** Company search: each filter matches when one of its comma parts is in the field. */
    private static boolean found(Req r, Company c) {
        for (String k : SEARCH_FIELDS) {
            String v = r.q(k), field = c.f.get(k);
            if (v == null) continue;
            boolean any = false;
            for (String part : v.split(",")) any |= field != null && field.contains(part.trim());
            if (!any) return false;
        }
        String kw = r.q("keyword");
        return kw == null || (c.f.get("name") + c.f.get("products") + c.f.get("product_types") + c.f.get("description")).contains(kw);
    }

    private String words(Status s) {
        StringBuilder b = new StringBuilder().append(s.title).append(s.content);
        for (JsonObject d : new JsonObject[]{s.purchase, s.sales}) {
            if (d != null) for (Map.Entry<String, JsonElement> e : d.entrySet()) b.append(e.getValue().getAsString()).append(' ');
        }
        Company c = find(companies, s.company_id);
        return b.append(c == null ? "" : c.f.get("name")).toString();
    }

    private static void fields(Company c, Map<String, String> f) {
        for (String k : COMPANY_FIELDS) if (f.containsKey(k)) c.f.put(k, f.get(k));
    }

    /** Copies form fields onto the row's fields of the same names. */
    private static void set(Object o, Map<String, String> f, String... keys) {
        for (String k : keys) {
            if (!f.containsKey(k)) continue;
            try {
                Field fd = o.getClass().getDeclaredField(k);
                String v = f.get(k);
                fd.set(o, fd.getType() == boolean.class ? (Object) Boolean.parseBoolean(v) : fd.getType() == int.class ? (Object) Integer.parseInt(v.trim()) : v);
            } catch (NumberFormatException e) {
                throw new Refuse(400, k + "格式错误");
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private static long num(String v) {
        try {
            return Long.parseLong(v.trim());
        } catch (Exception e) {
            throw new Refuse(400, "参数错误");
        }
    }

    private JsonElement readJson(String name) throws IOException {
        return JsonParser.parseString(text(Files.readAllBytes(new File(data, name).toPath()))); // lenient: skips the // line
    }

    // ---- the upload service (what Qiniu SDK 7.0.9's form upload sends) and the stored files
    private void upload(Socket c) {
        try (Socket sock = c) {
            InputStream in = new BufferedInputStream(sock.getInputStream());
            Map<String, String> h = new HashMap<>();
            line(in); // POST / HTTP/1.1
            for (String l; !(l = line(in)).isEmpty(); ) {
                if (l.indexOf(':') > 0) h.put(l.substring(0, l.indexOf(':')).trim().toLowerCase(), l.substring(l.indexOf(':') + 1).trim());
            }
            OutputStream out = sock.getOutputStream();
            if (String.valueOf(h.get("expect")).contains("100")) out.write(bytes("HTTP/1.1 100 Continue\r\n\r\n"));
            byte[] body = new byte[h.containsKey("content-length") ? Integer.parseInt(h.get("content-length")) : 0];
            new DataInputStream(in).readFully(body);
            Object[] reply = upload(multipart(body, h.get("content-type")));
            byte[] b = bytes(reply[1].toString());
            out.write(bytes("HTTP/1.1 " + reply[0] + (reply[0].equals(200) ? " OK" : " Error") + "\r\nContent-Type: application/json\r\n"
                    + "Content-Length: " + b.length + "\r\nX-Reqid: stub" + System.nanoTime() + "\r\nX-Log: stub\r\nConnection: close\r\n\r\n"));
            out.write(b);
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Checks the token, stores the file; {status, reply} as Qiniu answers. */
    private synchronized Object[] upload(Map<String, byte[]> parts) {
        String token = parts.containsKey("token") ? text(parts.get("token")) : null;
        byte[] file = parts.get("file");
        Long deadline = upTokens.get(token);
        String err = null;
        int code = 200;
        if (deadline == null) { code = 401; err = "bad token"; }
        else if (deadline < System.currentTimeMillis() / 1000) { code = 401; err = "expired token"; }
        else if (file == null) { code = 400; err = "file is empty"; }
        JsonObject j = new JsonObject();
        if (err != null) {
            j.addProperty("error", err);
        } else {
            String hash = etag(file), key = parts.containsKey("key") ? text(parts.get("key")) : hash;
            files.put(key, file);
            j.addProperty("key", key);
            j.addProperty("hash", hash);
        }
        return new Object[]{code, j};
    }

    private void file(HttpExchange ex, String key) throws IOException {
        byte[] b = files.get(key);
        File f = new File(data, "files/" + key);
        if (b == null && !key.contains("..") && f.isFile()) b = Files.readAllBytes(f.toPath());
        if (b == null) {
            send(ex, 404, "text/plain", bytes("not found"));
            return;
        }
        String type = URLConnection.guessContentTypeFromName(key);
        send(ex, 200, type == null ? "application/octet-stream" : type.startsWith("text/") ? type + "; charset=utf-8" : type, b);
    }

    private static Map<String, byte[]> multipart(byte[] body, String contentType) {
        Map<String, byte[]> m = new HashMap<>();
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(contentType == null ? "" : contentType);
        if (!b.find()) return m;
        String s = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : s.split(Pattern.quote("--" + b.group(1)))) {
            int h = part.indexOf("\r\n\r\n");
            Matcher n = Pattern.compile("name=\"([^\"]*)\"").matcher(h < 0 ? "" : part.substring(0, h));
            if (!n.find()) continue;
            String v = part.substring(h + 4);
            if (v.endsWith("\r\n")) v = v.substring(0, v.length() - 2);
            m.put(n.group(1), v.getBytes(StandardCharsets.ISO_8859_1));
        }
        return m;
    }

    /** Qiniu's hash of a small file: 0x16 then SHA-1, URL-safe Base64. */
    private static String etag(byte[] b) {
        try {
            byte[] sha = MessageDigest.getInstance("SHA-1").digest(b), e = new byte[21];
            e[0] = 0x16;
            System.arraycopy(sha, 0, e, 1, 20);
            return Base64.getUrlEncoder().encodeToString(e);
        } catch (Exception x) {
            throw new IllegalStateException(x);
        }
    }

    // ---- HTTP plumbing
    private static void parse(String s, Map<String, String> m, boolean query) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            m.put(dec(i < 0 ? kv : kv.substring(0, i), query), dec(i < 0 ? "" : kv.substring(i + 1), query));
        }
    }

    /** Form values decode as sent; query values, which the app appends unencoded, keep a '+' and a stray '%'. */
    private static String dec(String s, boolean lenient) {
        try {
            return URLDecoder.decode(lenient ? s.replace("+", "%2B") : s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) ex.getResponseBody().write(body);
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static String line(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int c; (c = in.read()) != '\n'; ) {
            if (c < 0) throw new IOException("connection closed");
            if (c != '\r') b.write(c);
        }
        return new String(b.toByteArray(), StandardCharsets.ISO_8859_1);
    }

    private static byte[] bytes(String s) { return s.getBytes(StandardCharsets.UTF_8); }

    private static String text(byte[] b) { return new String(b, StandardCharsets.UTF_8); }

    private static String now() { return Instant.now().truncatedTo(ChronoUnit.SECONDS).toString(); }
}
