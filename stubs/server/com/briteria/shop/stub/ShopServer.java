/*
 * Stand-in for the shop app's HTTP back end (the API of com.briteria.shop.http.ApiService, which no one
 * hands us), written from its callers: HttpPresenter, the view models, SignInterceptor and SignUtils.
 * It keeps users, tokens, shops, goods, pictures, barcodes, orders, reports and one APK in memory and
 * computes every answer from what it was sent. JDK only (com.sun.net.httpserver), Java 8 APIs.
 *
 * Start:  java stubs/server/com/briteria/shop/stub/ShopServer.java [host] [port] [--apk=/path/app.apk
 *         --apk.version=1.0.0.2 --apk.force=0 --apk.desc=...]
 * (defaults 127.0.0.1 and 80; -Dhost, -Dport, -Dapk, -Dapk.version, -Dapk.force, -Dapk.desc work too).
 * With stubs/hosts given as -Djdk.net.hosts.file, http://app.example/ and http://collector.example/
 * reach it on port 80. Tests in the same JVM: ShopServer.start("127.0.0.1", 0), port(), stop().
 */
package com.briteria.shop.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ShopServer {

    /** SignInterceptor.KEY: the sign is md5(KEY + "&k=v" for every field but sign, keys sorted). */
    public static final String SIGN_KEY = "YOUR_SIGN_KEY";
    private static final String UPLOAD = "system/imgupload.do";
    private static final int KEPT_REQUESTS = 50;

    /** The paths served, with the fields each is called with. */
    private static final Map<String, List<String>> FIELDS = new HashMap<String, List<String>>();

    static {
        fields("user/reg.do", "name", "psw");
        fields("user/login.do", "name", "psw");
        fields("user/psw.do", "name", "token", "psw");
        fields("shop/get.do", "userid");
        fields("shop/add.do", "name", "userid", "addr", "phone");
        fields("shop/update.do", "name", "userid", "addr", "phone", "id");
        fields("goods/addgoods.do", "sid", "gid", "name", "num", "inprice", "outprice", "pic", "comment");
        fields("goods/updategoods.do", "sid", "gid", "name", "num", "inprice", "outprice", "pic", "comment");
        fields("goods/getgoods.do", "sid", "gid");
        fields("goods/listgoods.do", "sid", "userid", "name", "page", "row");
        fields("goods/getbarcode.do", "sid");
        fields("goods/getseachcache.do", "sid", "time");
        fields("order/create.do", "sid", "userid", "gids");
        fields("order/detail.do", "sid", "userid", "orderid");
        fields("order/list.do", "sid", "userid", "time", "page", "row");
        fields("system/checkversion.do");
        fields(UPLOAD);
        fields("report/common.do", "_biz", "opertime", "userid", "did", "placeid", "appid", "mid");
    }

    private static void fields(String path, String... names) {
        FIELDS.put(path, Arrays.asList(names));
    }

    /** One request as it arrived: fields from the query and the form (for uploads: imgFile = file name). */
    public static final class Request {
        public final String method;
        public final String path;
        public final Map<String, String> fields;
        public final Map<String, List<String>> headers;

        Request(String method, String path, Map<String, String> fields, Map<String, List<String>> headers) {
            this.method = method;
            this.path = path;
            this.fields = Collections.unmodifiableMap(fields);
            this.headers = Collections.unmodifiableMap(headers);
        }

        /** The field's value, "" when it was not sent. */
        public String field(String name) {
            String v = fields.get(name);
            return v == null ? "" : v;
        }

        /** The header's first value (names ignore case), "" when it was not sent. */
        public String header(String name) {
            List<String> v = headers.get(name);
            return v == null || v.isEmpty() ? "" : v.get(0);
        }
    }

    private static final class User {
        String id, name, pwd;
        final Set<String> tokens = new HashSet<String>();
    }

    private static final class ShopRec {
        String id, owner, name, phone, addr;
    }

    private static final class GoodsRec {
        String sid, gid, name, pic, comment, time;
        int num;
        BigDecimal inprice, outprice;
    }

    private static final class OrderRec {
        String orderid, sid, createtime;
        int num;
        BigDecimal total = BigDecimal.ZERO;
        final List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
    }

    private static final class Apk {
        String name, version, desc;
        boolean force;
        byte[] bytes;
    }

    private static final class Answer {
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] body;
        final Map<String, String> headers = new LinkedHashMap<String, String>();
    }

    private static final Object LOCK = new Object();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Map<String, User> usersByName = new HashMap<String, User>();
    private static final Map<String, User> usersById = new HashMap<String, User>();
    private static final Map<String, ShopRec> shops = new LinkedHashMap<String, ShopRec>();
    private static final Map<String, Map<String, GoodsRec>> goods = new HashMap<String, Map<String, GoodsRec>>();
    private static final Map<String, OrderRec> orders = new LinkedHashMap<String, OrderRec>();
    private static final Map<String, byte[]> images = new HashMap<String, byte[]>();
    private static final Set<String> barcodes = new HashSet<String>();
    private static final List<Map<String, String>> reports = new ArrayList<Map<String, String>>();
    private static final LinkedList<Request> requests = new LinkedList<Request>();
    private static long lastId = 1000, lastStamp, lastBarcodeSec;
    private static Apk apk = apkFromProperties();

    private final HttpServer server;
    private final ExecutorService threads = Executors.newCachedThreadPool();

    private ShopServer(HttpServer server) {
        this.server = server;
    }

    // ---- public API -------------------------------------------------------------------------

    /** Starts a server on host:port (port 0: any free port) and returns it running. */
    public static ShopServer start(String host, int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(host, port), 0);
        final ShopServer s = new ShopServer(http);
        http.createContext("/", ex -> s.handle(ex));
        http.setExecutor(s.threads);
        http.start();
        return s;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        threads.shutdown();
    }

    /** Forgets all data and recorded requests; the held APK goes back to what the system properties name. */
    public static void reset() {
        synchronized (LOCK) {
            usersByName.clear();
            usersById.clear();
            shops.clear();
            goods.clear();
            orders.clear();
            images.clear();
            barcodes.clear();
            reports.clear();
            requests.clear();
            apk = apkFromProperties();
        }
    }

    /** Holds an APK of the given version for system/checkversion.do and /apk/; null bytes: none. */
    public static void setApk(byte[] bytes, String version, boolean force, String desc) {
        synchronized (LOCK) {
            apk = bytes == null ? null : apk("shop-" + version + ".apk", bytes, version, force, desc);
        }
    }

    /** Test-only: restamps an order's createtime (order/create.do stamps the current time). */
    public static void setOrderTime(String orderid, Date createtime) {
        synchronized (LOCK) {
            orders.get(orderid).createtime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(createtime);
        }
    }

    /** The newest recorded request to path ("user/login.do" or "/user/login.do"), or null. */
    public static Request lastRequest(String path) {
        String p = path.startsWith("/") ? path.substring(1) : path;
        synchronized (LOCK) {
            for (int i = requests.size() - 1; i >= 0; i--) {
                if (requests.get(i).path.equals(p)) {
                    return requests.get(i);
                }
            }
            return null;
        }
    }

    /** The last recorded requests, oldest first. */
    public static List<Request> requests() {
        synchronized (LOCK) {
            return new ArrayList<Request>(requests);
        }
    }

    /** Every report received (fields _biz, opertime, userid, did, placeid, appid, mid), oldest first. */
    public static List<Map<String, String>> reports() {
        synchronized (LOCK) {
            return new ArrayList<Map<String, String>>(reports);
        }
    }

    /** The sign SignUtils.tosignUrl computes for these fields (a "sign" entry is left out). */
    public static String sign(Map<String, String> fields) {
        StringBuilder sb = new StringBuilder(SIGN_KEY);
        for (Map.Entry<String, String> e : new TreeMap<String, String>(fields).entrySet()) {
            if (!"sign".equals(e.getKey())) {
                sb.append('&').append(e.getKey()).append('=').append(e.getValue());
            }
        }
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(sb.toString().getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static void main(String[] args) throws IOException {
        List<String> plain = new ArrayList<String>();
        for (String a : args) {
            if (a.startsWith("--") && a.contains("=")) {
                System.setProperty(a.substring(2, a.indexOf('=')), a.substring(a.indexOf('=') + 1));
            } else {
                plain.add(a);
            }
        }
        String host = plain.size() > 0 ? plain.get(0) : System.getProperty("host", "127.0.0.1");
        int port = Integer.parseInt(plain.size() > 1 ? plain.get(1) : System.getProperty("port", "80"));
        reset();
        ShopServer s = start(host, port);
        System.out.println("ShopServer listening on http://" + host + ":" + s.port() + "/");
    }

    // ---- HTTP plumbing ----------------------------------------------------------------------

    private void handle(HttpExchange ex) throws IOException {
        try {
            Answer a;
            try {
                byte[] body = readAll(ex.getRequestBody());
                Map<String, List<String>> headers = new TreeMap<String, List<String>>(String.CASE_INSENSITIVE_ORDER);
                headers.putAll(ex.getRequestHeaders());
                String host = ex.getRequestHeaders().getFirst("Host");
                if (host == null) {
                    host = ex.getLocalAddress().getHostString() + ":" + port();
                }
                synchronized (LOCK) {
                    a = route(ex.getRequestMethod(), ex.getRequestURI().getPath(), ex.getRequestURI().getRawQuery(),
                            headers, body, host);
                }
            } catch (RuntimeException e) {
                a = json(400, "bad request: " + e.getMessage(), null);
                a.status = 400;
            }
            for (Map.Entry<String, String> h : a.headers.entrySet()) {
                ex.getResponseHeaders().set(h.getKey(), h.getValue());
            }
            ex.getResponseHeaders().set("Content-Type", a.type);
            boolean noBody = a.body.length == 0 || "HEAD".equals(ex.getRequestMethod());
            ex.sendResponseHeaders(a.status, noBody ? -1 : a.body.length);
            if (!noBody) {
                OutputStream out = ex.getResponseBody();
                out.write(a.body);
                out.flush();
            }
        } finally {
            ex.close();
        }
    }

    private static Answer route(String method, String rawPath, String query, Map<String, List<String>> headers,
                                byte[] body, String host) {
        String path = rawPath.startsWith("/") ? rawPath.substring(1) : rawPath;
        Map<String, String> fields = new TreeMap<String, String>();
        parseForm(query, fields);
        String contentType = first(headers, "Content-Type");
        List<String[]> files = new ArrayList<String[]>();
        List<byte[]> fileBytes = new ArrayList<byte[]>();
        Map<String, String> recorded = new TreeMap<String, String>(fields);
        if (contentType.startsWith("multipart/")) {
            parseMultipart(body, contentType, files, fileBytes);
            for (String[] f : files) {
                recorded.put(f[0], f[1]); // parts are not signed: only the query is
            }
        } else if (contentType.startsWith("application/x-www-form-urlencoded")) {
            parseForm(new String(body, StandardCharsets.UTF_8), fields);
            recorded.putAll(fields);
        }
        Request r = new Request(method, path, recorded, headers);
        requests.add(r);
        if (requests.size() > KEPT_REQUESTS) {
            requests.removeFirst();
        }
        if (path.startsWith("img/") && images.containsKey(path.substring(4))) {
            return bytes(200, "image/jpeg", images.get(path.substring(4)));
        }
        if (path.startsWith("apk/") && apk != null && apk.name.equals(path.substring(4))) {
            return apkAnswer(r.header("Range"));
        }
        List<String> expected = FIELDS.get(path);
        if (expected == null) {
            Answer a = json(404, "no such path: /" + path, null);
            a.status = 404;
            return a;
        }
        if (!path.equals(UPLOAD) || fields.containsKey("sign")) {
            if (r.field("sign").isEmpty()) {
                return json(401, "missing sign", null);
            }
            if (!sign(fields).equals(fields.get("sign"))) {
                return json(401, "wrong sign", null);
            }
        }
        if (path.equals(UPLOAD)) {
            return upload(files, fileBytes, host);
        }
        if (path.equals("system/checkversion.do")) {
            return checkVersion(r.header("version"), host);
        }
        if (path.equals("report/common.do")) {
            Map<String, String> report = new LinkedHashMap<String, String>();
            for (String k : expected) {
                report.put(k, r.field(k));
            }
            reports.add(Collections.unmodifiableMap(report));
            return json(0, "reported", null);
        }
        if (path.startsWith("user/")) {
            return user(path, r);
        }
        String uid = r.field("userid").isEmpty() ? r.header("userid") : r.field("userid");
        User user = usersById.get(uid);
        if (user == null || !user.tokens.contains(r.header("token"))) {
            return json(401, "not logged in or token expired", null);
        }
        if (path.startsWith("shop/")) {
            return shop(path, r, user);
        }
        ShopRec shop = shops.get(r.field("sid"));
        if (shop == null || !shop.owner.equals(user.id)) {
            return json(1, "no such shop of this user: " + r.field("sid"), null);
        }
        return path.startsWith("goods/") ? goods(path, r, shop) : order(path, r, shop);
    }

    // ---- the API ----------------------------------------------------------------------------

    private static Answer user(String path, Request r) {
        String name = r.field("name");
        String psw = r.field("psw");
        User u = usersByName.get(name);
        if (path.equals("user/reg.do")) {
            if (name.isEmpty() || psw.isEmpty()) {
                return json(1, "name and password are required", null);
            }
            if (u != null) {
                return json(1, "the name " + name + " is taken", null);
            }
            u = new User();
            u.id = nextId();
            u.name = name;
            u.pwd = psw;
            usersByName.put(name, u);
            usersById.put(u.id, u);
            return json(0, "registered", null);
        }
        if (path.equals("user/login.do")) {
            if (u == null || !u.pwd.equals(psw)) {
                return json(1, "wrong name or password", null);
            }
            byte[] t = new byte[16];
            RANDOM.nextBytes(t);
            String token = String.format("%032x", new BigInteger(1, t));
            u.tokens.add(token);
            return json(0, "logged in", userJson(u, token));
        }
        // user/psw.do
        if (u == null || !u.tokens.contains(r.field("token"))) {
            return json(401, "not logged in or token expired", null);
        }
        if (psw.isEmpty()) {
            return json(1, "the new password is empty", null);
        }
        u.pwd = psw;
        return json(0, "password changed", userJson(u, r.field("token")));
    }

    private static Answer shop(String path, Request r, User user) {
        if (path.equals("shop/get.do")) {
            List<Object> list = new ArrayList<Object>();
            for (ShopRec s : shops.values()) {
                if (s.owner.equals(user.id)) {
                    list.add(shopJson(s));
                }
            }
            return json(0, "ok", obj("list", list));
        }
        ShopRec s;
        if (path.equals("shop/add.do")) {
            s = new ShopRec();
            s.id = nextId();
            s.owner = user.id;
        } else {
            s = shops.get(r.field("id"));
            if (s == null || !s.owner.equals(user.id)) {
                return json(1, "no such shop of this user: " + r.field("id"), null);
            }
        }
        if (r.field("name").isEmpty()) {
            return json(1, "the shop name is empty", null);
        }
        s.name = r.field("name");
        s.phone = r.field("phone");
        s.addr = r.field("addr");
        shops.put(s.id, s);
        return json(0, "saved", shopJson(s));
    }

    private static Answer goods(String path, Request r, ShopRec shop) {
        Map<String, GoodsRec> held = goods.get(shop.id);
        if (held == null) {
            held = new LinkedHashMap<String, GoodsRec>();
            goods.put(shop.id, held);
        }
        String gid = r.field("gid");
        if (path.equals("goods/getgoods.do")) {
            GoodsRec g = held.get(gid);
            return g == null ? json(201, "no goods " + gid, null) : json(0, "ok", goodsJson(g));
        }
        if (path.equals("goods/addgoods.do") || path.equals("goods/updategoods.do")) {
            boolean add = path.equals("goods/addgoods.do");
            if (gid.isEmpty() || r.field("name").isEmpty()) {
                return json(1, "gid and name are required", null);
            }
            if (add && held.containsKey(gid)) {
                return json(1, "goods " + gid + " already exists", null);
            }
            if (!add && !held.containsKey(gid)) {
                return json(201, "no goods " + gid, null);
            }
            GoodsRec g = new GoodsRec();
            try {
                g.num = r.field("num").isEmpty() ? 0 : Integer.parseInt(r.field("num").trim());
                g.inprice = r.field("inprice").isEmpty() ? BigDecimal.ZERO : new BigDecimal(r.field("inprice").trim());
                g.outprice = r.field("outprice").isEmpty() ? BigDecimal.ZERO : new BigDecimal(r.field("outprice").trim());
            } catch (NumberFormatException e) {
                return json(1, "num, inprice and outprice must be numbers", null);
            }
            g.sid = shop.id;
            g.gid = gid;
            g.name = r.field("name");
            g.pic = r.field("pic");
            g.comment = r.field("comment");
            g.time = stamp();
            held.remove(gid);
            held.put(gid, g);
            return json(0, "saved", goodsJson(g));
        }
        if (path.equals("goods/getbarcode.do")) {
            long sec = Math.max(System.currentTimeMillis() / 1000, lastBarcodeSec + 1);
            String code = barcode("100" + sec);
            while (barcodes.contains(code) || held.containsKey(code)) {
                code = barcode("100" + ++sec);
            }
            lastBarcodeSec = sec;
            barcodes.add(code);
            return json(0, "ok", obj("barcode", code));
        }
        List<GoodsRec> list = new ArrayList<GoodsRec>(held.values());
        Collections.reverse(list); // newest change first: held keeps the order of changes
        List<Object> out = new ArrayList<Object>();
        if (path.equals("goods/getseachcache.do")) {
            String cut = r.field("time");
            for (GoodsRec g : list) {
                if (cut.isEmpty() || g.time.compareTo(cut) > 0) {
                    out.add(goodsJson(g));
                }
            }
            return json(0, "ok", obj("list", out));
        }
        // goods/listgoods.do
        String name = r.field("name");
        for (GoodsRec g : list) {
            if (g.name.contains(name)) {
                out.add(goodsJson(g));
            }
        }
        return json(0, "ok", obj("list", page(out, r)));
    }

    private static Answer order(String path, Request r, ShopRec shop) {
        if (path.equals("order/create.do")) {
            List<String[]> wanted = parseGids(r.field("gids"));
            if (wanted == null || wanted.isEmpty()) {
                return json(1, "gids must be a non-empty [{\"gid\":..,\"num\":n},...]", null);
            }
            Map<String, GoodsRec> held = goods.get(shop.id);
            OrderRec o = new OrderRec();
            o.orderid = nextId();
            o.sid = shop.id;
            o.createtime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
            for (String[] w : wanted) {
                GoodsRec g = held == null ? null : held.get(w[0]);
                int num = Integer.parseInt(w[1]);
                if (g == null) {
                    return json(1, "no goods " + w[0], null);
                }
                if (num < 0) {
                    return json(1, "the count of " + w[0] + " must not be negative", null);
                }
                o.num += num;
                o.total = o.total.add(g.outprice.multiply(BigDecimal.valueOf(num)));
                o.items.add(obj("id", Long.parseLong(nextId()), "orderId", o.orderid, "sid", g.sid, "gid", g.gid,
                        "name", g.name, "num", num, "inprice", g.inprice, "outprice", g.outprice, "pic", g.pic,
                        "comment", g.comment));
            }
            orders.put(o.orderid, o);
            return json(0, "created", orderJson(o));
        }
        if (path.equals("order/detail.do")) {
            OrderRec o = orders.get(r.field("orderid"));
            if (o == null || !o.sid.equals(shop.id)) {
                return json(1, "no order " + r.field("orderid"), null);
            }
            return json(0, "ok", orderJson(o));
        }
        // order/list.do
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        f.setLenient(false);
        long from;
        try {
            from = r.field("time").isEmpty() ? Long.MIN_VALUE : f.parse(r.field("time")).getTime();
        } catch (ParseException e) {
            return json(1, "time must be yyyy-MM-dd HH:mm:ss", null);
        }
        List<Object> out = new ArrayList<Object>();
        List<OrderRec> all = new ArrayList<OrderRec>(orders.values());
        Collections.reverse(all); // newest first: orders keeps the order of creation
        for (OrderRec o : all) {
            try {
                if (o.sid.equals(shop.id) && f.parse(o.createtime).getTime() >= from) {
                    out.add(orderJson(o));
                }
            } catch (ParseException e) {
                throw new IllegalStateException(e);
            }
        }
        return json(0, "ok", obj("list", page(out, r)));
    }

    private static Answer upload(List<String[]> files, List<byte[]> fileBytes, String host) {
        List<Object> urls = new ArrayList<Object>();
        for (int i = 0; i < files.size(); i++) {
            if (files.get(i)[0].equals("imgFile")) {
                String name = nextId() + ".jpg";
                images.put(name, fileBytes.get(i));
                urls.add("http://" + host + "/img/" + name);
            }
        }
        return urls.isEmpty() ? json(1, "no imgFile part", null) : json(0, "uploaded", obj("url", urls));
    }

    private static Answer checkVersion(String version, String host) {
        if (apk == null || compareVersions(apk.version, version) <= 0) {
            return json(0, "up to date", obj("update", "0", "force", "", "version", "", "url", "", "desc", ""));
        }
        return json(0, "update available", obj("update", "1", "force", apk.force ? "1" : "0", "version", apk.version,
                "url", "http://" + host + "/apk/" + apk.name, "desc", apk.desc));
    }

    private static Answer apkAnswer(String range) {
        int len = apk.bytes.length;
        Matcher m = Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(range.trim());
        Answer a;
        if (!m.matches()) {
            a = bytes(200, "application/vnd.android.package-archive", apk.bytes);
        } else if (Long.parseLong(m.group(1)) >= len) {
            a = bytes(416, "application/vnd.android.package-archive", new byte[0]);
            a.headers.put("Content-Range", "bytes */" + len);
        } else {
            int start = Integer.parseInt(m.group(1));
            int end = m.group(2).isEmpty() ? len - 1 : (int) Math.min(Long.parseLong(m.group(2)), len - 1);
            a = bytes(206, "application/vnd.android.package-archive", Arrays.copyOfRange(apk.bytes, start, end + 1));
            a.headers.put("Content-Range", "bytes " + start + "-" + end + "/" + len);
        }
        a.headers.put("Accept-Ranges", "bytes");
        return a;
    }

    // ---- helpers ----------------------------------------------------------------------------

    private static String nextId() {
        return String.valueOf(++lastId);
    }

    /** A sortable time (yyyyMMddHHmmssSSS) that grows with every call, even within one millisecond. */
    private static String stamp() {
        lastStamp = Math.max(System.currentTimeMillis(), lastStamp + 1);
        return new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date(lastStamp));
    }

    /** The digits plus the check digit Utils.createBarCode appends (even indices weigh 3). */
    private static String barcode(String digits) {
        int sum = 0;
        for (int i = 0; i < digits.length(); i++) {
            sum += (digits.charAt(i) - '0') * (i % 2 == 0 ? 3 : 1);
        }
        return digits + (10 - sum % 10) % 10;
    }

    /** Compares dotted versions number by number ("v1.0.0.2" > "1.0.0.1"); missing parts count as 0. */
    static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int c = Long.compare(versionPart(x, i), versionPart(y, i));
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    private static long versionPart(String[] parts, int i) {
        String digits = i < parts.length ? parts[i].replaceAll("\\D", "") : "";
        return digits.isEmpty() ? 0 : Long.parseLong(digits);
    }

    private static List<Object> page(List<Object> all, Request r) {
        int page = Math.max(1, intOr(r.field("page"), 1));
        int row = intOr(r.field("row"), 10);
        row = row < 1 ? 10 : row;
        long from = (long) (page - 1) * row;
        return from >= all.size() ? new ArrayList<Object>()
                : new ArrayList<Object>(all.subList((int) from, (int) Math.min(all.size(), from + row)));
    }

    private static int intOr(String s, int dflt) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return dflt;
        }
    }

    /** [{"gid":"..","num":n},...] as {gid, num} pairs, or null when it is not that shape. */
    private static List<String[]> parseGids(String s) {
        String t = s.trim();
        if (!t.startsWith("[") || !t.endsWith("]")) {
            return null;
        }
        String inner = t.substring(1, t.length() - 1).trim();
        List<String[]> out = new ArrayList<String[]>();
        Matcher item = Pattern.compile("\\G\\s*\\{([^{}]*)\\}\\s*(,|$)").matcher(inner);
        Pattern gid = Pattern.compile("\"gid\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"");
        Pattern num = Pattern.compile("\"num\"\\s*:\\s*(-?\\d{1,9})(?![\\d.])");
        int end = 0;
        while (end < inner.length() && item.find()) {
            Matcher g = gid.matcher(item.group(1));
            Matcher n = num.matcher(item.group(1));
            if (!g.find() || !n.find()) {
                return null;
            }
            out.add(new String[]{g.group(1).replaceAll("\\\\(.)", "$1"), n.group(1)});
            end = item.end();
        }
        return end == inner.length() ? out : null;
    }

    private static void parseForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            if (!pair.isEmpty()) {
                into.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Adds {part name, file name} and the part's bytes for every part of a multipart body. */
    private static void parseMultipart(byte[] body, String contentType, List<String[]> parts, List<byte[]> data) {
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType);
        if (!b.find()) {
            throw new IllegalArgumentException("multipart without boundary");
        }
        byte[] dash = ("--" + b.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        byte[] delim = ("\r\n--" + b.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, dash, 0);
        if (pos < 0) {
            return;
        }
        for (pos += dash.length; ; pos += delim.length) {
            if (pos + 1 >= body.length || body[pos] == '-' && body[pos + 1] == '-') {
                return;
            }
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), pos);
            int next = headEnd < 0 ? -1 : indexOf(body, delim, headEnd + 4);
            if (next < 0) {
                throw new IllegalArgumentException("truncated multipart body");
            }
            String head = new String(body, pos + 2, headEnd - pos - 2, StandardCharsets.UTF_8);
            Matcher name = Pattern.compile("(?i)(?:^|;)\\s*name=\"([^\"]*)\"").matcher(head.replace("\r\n", ";"));
            Matcher file = Pattern.compile("(?i)filename=\"([^\"]*)\"").matcher(head);
            parts.add(new String[]{name.find() ? name.group(1) : "", file.find() ? file.group(1) : ""});
            data.add(Arrays.copyOfRange(body, headEnd + 4, next));
            pos = next;
        }
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static String first(Map<String, List<String>> headers, String name) {
        List<String> v = headers.get(name);
        return v == null || v.isEmpty() ? "" : v.get(0);
    }

    private static Apk apkFromProperties() {
        String path = System.getProperty("apk");
        if (path == null || path.isEmpty()) {
            return null;
        }
        try {
            File f = new File(path);
            String force = System.getProperty("apk.force", "0");
            return apk(f.getName(), Files.readAllBytes(f.toPath()), System.getProperty("apk.version", "0"),
                    force.equals("1") || force.equalsIgnoreCase("true"), System.getProperty("apk.desc", ""));
        } catch (IOException e) {
            throw new IllegalStateException("cannot read apk " + path, e);
        }
    }

    private static Apk apk(String name, byte[] bytes, String version, boolean force, String desc) {
        Apk a = new Apk();
        a.name = name;
        a.bytes = bytes;
        a.version = version;
        a.force = force;
        a.desc = desc == null ? "" : desc;
        return a;
    }

    // ---- JSON -------------------------------------------------------------------------------

    private static Map<String, Object> userJson(User u, String token) {
        return obj("name", u.name, "pwd", "", "userid", u.id, "token", token);
    }

    private static Map<String, Object> shopJson(ShopRec s) {
        return obj("name", s.name, "phone", s.phone, "id", s.id, "addr", s.addr);
    }

    private static Map<String, Object> goodsJson(GoodsRec g) {
        return obj("sid", g.sid, "gid", g.gid, "name", g.name, "num", g.num, "inprice", g.inprice,
                "outprice", g.outprice, "pic", g.pic, "comment", g.comment, "time", g.time);
    }

    private static Map<String, Object> orderJson(OrderRec o) {
        return obj("orderid", o.orderid, "num", o.num, "total", o.total, "createtime", o.createtime, "state", 0,
                "sid", o.sid, "list", o.items);
    }

    private static Map<String, Object> obj(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return m;
    }

    private static Answer json(int code, String message, Object data) {
        StringBuilder sb = new StringBuilder();
        write(sb, obj("code", code, "message", message, "data", data));
        return bytes(200, "application/json; charset=utf-8", sb.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static Answer bytes(int status, String type, byte[] body) {
        Answer a = new Answer();
        a.status = status;
        a.type = type;
        a.body = body;
        return a;
    }

    private static void write(StringBuilder sb, Object v) {
        if (v == null) {
            sb.append("null");
        } else if (v instanceof BigDecimal) {
            sb.append(((BigDecimal) v).toPlainString());
        } else if (v instanceof Number || v instanceof Boolean) {
            sb.append(v);
        } else if (v instanceof Map) {
            String sep = "{";
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                sb.append(sep);
                write(sb, String.valueOf(e.getKey()));
                sb.append(':');
                write(sb, e.getValue());
                sep = ",";
            }
            sb.append(sep.equals("{") ? "{}" : "}");
        } else if (v instanceof Collection) {
            String sep = "[";
            for (Object o : (Collection<?>) v) {
                sb.append(sep);
                write(sb, o);
                sep = ",";
            }
            sb.append(sep.equals("[") ? "[]" : "]");
        } else {
            String s = v.toString();
            sb.append('"');
            for (int i = 0; i < s.length(); i++) {
                char c = s.charAt(i);
                if (c == '"' || c == '\\') {
                    sb.append('\\').append(c);
                } else if (c == '\n') {
                    sb.append("\\n");
                } else if (c == '\r') {
                    sb.append("\\r");
                } else if (c == '\t') {
                    sb.append("\\t");
                } else if (c < 0x20 || c == '\u2028' || c == '\u2029') {
                    sb.append(String.format("\\u%04x", (int) c));
                } else {
                    sb.append(c);
                }
            }
            sb.append('"');
        }
    }
}
