/*
 * Stand-in for the news site's servers (the TNCMS webservice v1, the feed files and the site's images and
 * files), on the JDK alone. It listens on 127.0.0.1:443 (property stubserver.port) over TLS with the certificate
 * in stubs/server/server.p12 (property stubserver.keystore), made for news-site.example, news.example,
 * newsportal.example, newsroom.example, publisher.example, newspaper.example, localhost and 127.0.0.1. The JVM
 * finds it through -Djdk.net.hosts.file=stubs/server/hosts and trusts it through
 * -Djavax.net.ssl.trustStore=stubs/server/truststore.p12 (password changeit). Every host name gets the same
 * answers. Each answer is computed from the request and the data folder (property stubserver.data, default
 * stubs/server/data). Sessions, login keys, users made or changed, device topic subscriptions, bookmarks, video
 * markers and verified purchases live in memory while it runs. Errors come back as {"message": "..."} with
 * status 400 (bad input), 401 (bad password, token or key), 403, 404 (unknown id) or 409 (conflict).
 *
 * W = /tncms/webservice/v1/. Parameters come from the query string or a form-encoded POST body.
 *   W/app/profile?id[&version]          profile.json "profile", package.version set to the version asked
 *                                        (default the newest)
 *   W/app/profile_versions?id           {"page","total","results":[{version,summary,active}]}
 *   W/app/notification?action&profile   register&token | token_refresh&old_token&new_token |
 *                                        subscribe&token&topic | unsubscribe&token&topic
 *                                        -> {success,action,topics_subscribed[],topics_errors[]};
 *                                        topics&token -> {"topics":[profile notification topics with userSegment]}
 *   W/app/purchase                      action=verify, profile_id, platform=google, payload, product_id,
 *                                        user_email, authtoken -> {success,valid}. Only a purchase this server
 *                                        holds (data/purchases.json [{token,product_id}] or recordPurchase) passes.
 *   W/editorial/get?id                  the asset from articles.json, authors expanded from authors.json
 *   W/editorial/search                  q (all words), t (types, comma), c[] (section, its subsections or
 *                                        keyword), a (author id), d1/d2 (MM/dd/yyyy or yyyy-MM-dd), s (title |
 *                                        start_time, absent = relevance), sd (asc|desc, default desc), o (offset),
 *                                        l (limit, default 10), recommend -> {total, items[SearchItem]}
 *   W/weather/forecast?type=hourly|daily&zipcode[&period][&vendor]   bare array, rows of weather.json repeated
 *                                        up to period, from the current hour / today
 *   W/user/authenticate                 user+password, or key (from send_instant_login_email) ->
 *                                        {id,screen_name,authtoken{value,expires(s),httponly},auth_assertion_url,
 *                                        cookies.leefalcon_membership.value,services}
 *   W/user/create                       email, password[, return_auth=true] -> {id,screen_name,email,status[,authtoken]}
 *   W/user/send_instant_login_email?user -> true (key kept, see loginKey) or false for an unknown user
 *   W/user/get, W/user/check            authtoken -> {id,email,screen_name,first_name,last_name,custom.leefalcon_membership}
 *   W/user/logout?authtoken             true
 *   W/user/change_screen_name           authtoken, screen_name -> {original_screen_name,new_screen_name}
 *   W/user/change_password              authtoken, password -> true
 *   W/subscription/get_services/        services.json (object keyed by service id)
 *   W/subscription/get_user_services/?authtoken   the user's service ids, a JSON array
 *   W/dmp/audiences/?provider=segment&user_id|anonymous_id   [{"id"}]
 *   W/video/get_recent_markers?authtoken   bare array of markers (resource_url, resource_update_time, asset_id,
 *                                        video_provider, duration, seconds, asset_title, asset_summary, preview_url)
 *   W/election/get?id                   {uuid,type,title,description,preview_image{url,width,height}} (elections.json)
 *   /tncms/auth/federated/?return       HTML sign-in form; a good POST sets cookie tncms-auth and redirects to return
 *   /tncms/auth/assert?token            the auth_assertion_url page
 *   /images/NAME                        data/images/NAME
 *   any other path, e.g. /zallerio/index.json   data/feeds/PATH; in .json files a block's "query" {c,t,a,l,...}
 *                                        becomes "assets" (cards of the matching assets, newest first) and a
 *                                        block's "race" (elections.json uuid) becomes one card with the candidates
 *                                        and their vote totals as "children"
 *
 * For the loopj services.APIService (base https://news-site.example/tncms/webservice/v1):
 *   getArticle(id)               GET  W/editorial/get?id=ID
 *   search(rp)                   GET  W/editorial/search with rp's q, s, sd, o, t, d1, d2 (l defaults to 10)
 *   getForYouItem(topic, o, l)   GET  W/editorial/search?c[]=TOPIC&o=O&l=L; for "recommended": recommend=true&o=O&l=L
 *   getAssetsForAuthor(id)       GET  W/editorial/search?a=ID&l=50
 *   getUPublicUserInfo(id)       GET  W/user/get_public?id=ID -> [{id,screen_name,first_name,last_name,avatar_url,byline}]
 *   getListPublications()        GET  W/eedition/publications -> [{id,name}]
 *   getListEditions(pid)         GET  W/eedition/editions?publication=PID -> [{id,title,url,edition_date,
 *                                     pdf_download_url,preview}], newest first
 *   getPDFData(id)               GET  W/eedition/pdf?id=EDITION_ID -> {status,file,fraction}
 *   getPageList(editionId)       GET  W/eedition/pages?edition=EDITION_ID -> {"pages":[{id,json_url,page,preview,section[],url}]}
 *   getPageData(pageId)          GET  W/eedition/page?id=PAGE_ID -> {resources{image_url,pdf_url,width,height},
 *                                     segments[{uuid,type,regions[{left,top,width,height}]}],
 *                                     page_assets[{id,title,byline,url}]}
 *   updateBookmarks(h)           GET  W/user/bookmarks?authtoken=T -> {total, bookmarks[{id,title,date,type,preview_url}]}
 *   addBookmark(bookmark, h)     POST W/user/bookmarks/add: authtoken, id, title, date -> {"success":true}
 *   removeBookmark(bookmark)     POST W/user/bookmarks/remove: authtoken, id -> {"success":true}
 *   setVideoMarker(videoId, s)   POST W/video/set_marker: authtoken, id, seconds -> {"success":true}
 *
 * Start: NewsServer.start() (idempotent), stop(), useData(dir) (switches the folder and clears the memory),
 * recordPurchase(productId, purchaseToken), loginKey(email); or `java stubs/server/stubserver/NewsServer.java`.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.time.Instant;
import java.time.LocalDate;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.time.temporal.ChronoUnit;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import static java.nio.charset.StandardCharsets.UTF_8;

public final class NewsServer {
    static final String SITE = "https://news-site.example", W = "/tncms/webservice/v1/";
    static final DateTimeFormatter RFC = DateTimeFormatter.ofPattern("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US);
    private static HttpsServer server;
    private static Path data = Path.of(System.getProperty("stubserver.data", "stubs/server/data"));
    private static List<Map<String, Object>> users;
    /**
     * Sessions live only in this map: a token stays valid until logout, reset or restart, whatever
     * expiry the login reply reports.
     */
    private static final Map<String, Map<String, Object>> sessions = new HashMap<>(); // authtoken -> user
    /**
     * A key is removed when used, and a new send for the same address drops the old one; keys have
     * no time limit.
     */
    private static final Map<String, String> loginKeys = new HashMap<>(); // key -> email
    private static final Map<String, Set<String>> devices = new HashMap<>(); // device token -> topic ids
    private static final Map<Object, Map<String, Map<String, Object>>> bookmarks = new HashMap<>(); // user id -> id -> bookmark
    private static final Map<Object, Map<String, Object[]>> markers = new HashMap<>(); // user id -> video id -> {seconds, time}
    /**
     * The user id is filled in by the first successful verify; verify asks no app store and only
     * looks here.
     */
    private static final Map<String, String[]> purchases = new HashMap<>(); // purchase token -> {product id, user id}

    record Reply(int status, String type, byte[] body) {}

    static final class Fail extends RuntimeException {
        final int status;
        Fail(int status, String message) { super(message, null, false, false); this.status = status; }
    }

    public static synchronized void start() {
        if (server != null) return;
        try {
            char[] pw = "changeit".toCharArray();
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (InputStream in = Files.newInputStream(Path.of(System.getProperty("stubserver.keystore", "stubs/server/server.p12")))) {
                ks.load(in, pw);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
            kmf.init(ks, pw);
            SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
            ssl.init(kmf.getKeyManagers(), null, null);
            HttpsServer s = HttpsServer.create(new InetSocketAddress(InetAddress.getByName(System.getProperty("stubserver.address", "127.0.0.1")),
                    Integer.getInteger("stubserver.port", 443)), 50);
            s.setHttpsConfigurator(new HttpsConfigurator(ssl));
            s.createContext("/", NewsServer::handle);
            s.setExecutor(Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "stubserver"); t.setDaemon(true); return t; }));
            // This loads users.json and purchases.json into memory. Every other data file is
            // reread on each request, so edits to those show at once, but edits to users.json show
            // only after reset or useData.
            reset();
            s.start();
            server = s;
        } catch (Exception e) {
            throw new IllegalStateException("stub server did not start: " + e, e);
        }
    }

    public static synchronized void stop() {
        if (server != null) server.stop(0);
        server = null;
    }

    /** Serves from another data folder from now on, with the in-memory state cleared. */
    public static synchronized void useData(Path dir) { data = dir; reset(); }

    public static synchronized void reset() {
        users = list(read("users.json"));
        sessions.clear(); loginKeys.clear(); devices.clear(); bookmarks.clear(); markers.clear(); purchases.clear();
        for (Map<String, Object> p : NewsServer.<Map<String, Object>>list(read("purchases.json")))
            purchases.put(str(p, "token"), new String[]{str(p, "product_id"), null});
    }

    /** A store purchase the server will accept in app/purchase verify: a test's own record. */
    public static synchronized void recordPurchase(String productId, String purchaseToken) {
        purchases.put(purchaseToken, new String[]{productId, null});
    }

    /** The login key the last send_instant_login_email "mailed" to this address, or null once used. */
    public static synchronized String loginKey(String email) {
        return loginKeys.entrySet().stream().filter(e -> e.getValue().equalsIgnoreCase(email)).map(Map.Entry::getKey).findFirst().orElse(null);
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("stub server on https://127.0.0.1:" + server.getAddress().getPort() + ", data " + data.toAbsolutePath());
        Thread.currentThread().join();
    }

    private static void handle(HttpExchange ex) throws IOException {
        Object body;
        try {
            // Every request runs under the class lock, so requests are answered one at a time even
            // though the executor has many threads.
            synchronized (NewsServer.class) {
                body = route(ex, ex.getRequestURI().getPath(), params(ex));
            }
        } catch (Fail f) {
            body = new Reply(f.status, "application/json", json(obj("message", f.getMessage())).getBytes(UTF_8));
        } catch (Exception e) {
            // Any other exception, such as a malformed data file, becomes a 500 whose message is
            // the exception's text.
            body = new Reply(500, "application/json", json(obj("message", String.valueOf(e))).getBytes(UTF_8));
        }
        Reply r = body instanceof Reply rr ? rr : new Reply(200, "application/json", json(body).getBytes(UTF_8));
        ex.getResponseHeaders().set("Content-Type", r.type.startsWith("text/") || r.type.endsWith("json") ? r.type + "; charset=utf-8" : r.type);
        ex.sendResponseHeaders(r.status, r.body.length == 0 ? -1 : r.body.length);
        try (var out = ex.getResponseBody()) { out.write(r.body); }
    }

    private static Map<String, List<String>> params(HttpExchange ex) throws IOException {
        Map<String, List<String>> p = new LinkedHashMap<>();
        String form = ex.getRequestURI().getRawQuery();
        // A POST body is read as form data whatever its Content-Type, and its pairs follow the
        // query's, so p() sees the query value first when a name is in both.
        if (ex.getRequestMethod().equals("POST")) form = (form == null ? "" : form + "&") + new String(ex.getRequestBody().readAllBytes(), UTF_8);
        if (form != null) for (String kv : form.split("&")) {
            if (kv.isEmpty()) continue;
            int i = kv.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), UTF_8), v = i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), UTF_8);
            p.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
        }
        return p;
    }

    private static Object route(HttpExchange ex, String path, Map<String, List<String>> q) throws IOException {
        if (path.startsWith("/tncms/auth/")) return auth(ex, path, q);
        if (!path.startsWith(W)) return file(path);
        // Trailing slashes are dropped, so subscription/get_services/ and
        // subscription/get_services reach the same case.
        switch (path.substring(W.length()).replaceAll("/+$", "")) {
            case "app/profile": return profile(q, false);
            case "app/profile_versions": return profile(q, true);
            case "app/notification": return notification(q);
            case "app/purchase": return purchase(q);
            case "editorial/get": return article(asset(req(q, "id")));
            case "editorial/search": {
                List<Map<String, Object>> hits = find(q);
                int o = intParam(q, "o", 0), l = intParam(q, "l", 10);
                if (o < 0 || l < 0) throw new Fail(400, "Bad offset or limit");
                // The limit is capped at 100 whatever l asks; total is the count before offset and
                // limit.
                return obj("total", hits.size(), "items", hits.stream().skip(o).limit(Math.min(l, 100)).map(NewsServer::item).collect(Collectors.toList()));
            }
            case "weather/forecast": return weather(q);
            case "user/authenticate": {
                // A key login wins over user and password; the key is removed before the check, so
                // it works once.
                if (!p(q, "key").isEmpty()) {
                    String email = loginKeys.remove(p(q, "key"));
                    if (email == null || userByEmail(email) == null) throw new Fail(401, "This login link is invalid or has expired.");
                    return login(userByEmail(email));
                }
                Map<String, Object> u = userByEmail(req(q, "user"));
                if (u == null || !req(q, "password").equals(u.get("password"))) throw new Fail(401, "Invalid email or password.");
                return login(u);
            }
            case "user/create": return createUser(q);
            case "user/send_instant_login_email": {
                Map<String, Object> u = userByEmail(req(q, "user"));
                if (u == null) return false;
                loginKeys.values().remove(str(u, "email"));
                loginKeys.put(UUID.randomUUID().toString(), str(u, "email"));
                return true;
            }
            case "user/get": case "user/check": {
                Map<String, Object> u = session(q);
                return obj("id", u.get("id"), "email", u.get("email"), "screen_name", u.get("screen_name"), "first_name", u.get("first_name"),
                        "last_name", u.get("last_name"), "avatar_url", "", "status", "active", "custom", obj("leefalcon_membership", u.get("membership")));
            }
            // session(q) runs first, so an unknown token gets 401 rather than true.
            case "user/logout": session(q); sessions.remove(p(q, "authtoken")); return true;
            case "user/change_screen_name": {
                Map<String, Object> u = session(q);
                String name = req(q, "screen_name").trim(), old = str(u, "screen_name");
                if (users.stream().anyMatch(o -> o != u && name.equalsIgnoreCase(str(o, "screen_name")))) throw new Fail(409, "That screen name is taken.");
                u.put("screen_name", name);
                return obj("original_screen_name", old, "new_screen_name", name);
            }
            case "user/change_password": {
                Map<String, Object> u = session(q);
                u.put("password", password(q));
                return true;
            }
            case "user/get_public": {
                Map<String, Object> a = byKey(list(read("authors.json")), "id", req(q, "id"), "Unknown user");
                return List.of(pick(a, "id", "screen_name", "first_name", "last_name", "avatar_url", "byline"));
            }
            case "user/bookmarks": {
                Map<String, Map<String, Object>> b = bookmarks(session(q));
                return obj("total", b.size(), "bookmarks", new ArrayList<>(b.values()));
            }
            case "user/bookmarks/add": {
                Map<String, Map<String, Object>> b = bookmarks(session(q));
                Map<String, Object> a = asset(req(q, "id"));
                b.put(str(a, "id"), obj("id", a.get("id"), "title", p(q, "title").isEmpty() ? a.get("title") : p(q, "title"), "date", p(q, "date"),
                        "type", a.get("type"), "preview_url", preview(a)));
                return obj("success", true);
            }
            case "user/bookmarks/remove": {
                if (bookmarks(session(q)).remove(req(q, "id")) == null) throw new Fail(404, "Bookmark not found");
                return obj("success", true);
            }
            case "subscription/get_services": return read("services.json");
            case "subscription/get_user_services": return session(q).get("services");
            case "dmp/audiences": {
                if (!"segment".equals(p(q, "provider"))) throw new Fail(400, "Unknown provider");
                if (!p(q, "anonymous_id").isEmpty()) return List.of();
                Map<String, Object> u = byKey(users, "id", req(q, "user_id"), "Unknown user");
                return list(u.get("audiences")).stream().map(id -> obj("id", id)).collect(Collectors.toList());
            }
            case "video/get_recent_markers": {
                Map<String, Object[]> m = markers.getOrDefault(session(q).get("id"), Map.of());
                // Newest marker first, by the time it was set, not by the asset's date.
                return m.entrySet().stream().sorted((x, y) -> ((Instant) y.getValue()[1]).compareTo((Instant) x.getValue()[1])).map(e -> {
                    Map<String, Object> a = asset(e.getKey());
                    return obj("resource_url", str(a, "resource_url"), "resource_update_time", RFC.format(((Instant) e.getValue()[1]).atOffset(ZoneOffset.UTC)),
                            "asset_id", a.get("id"), "video_provider", "blox", "duration", num(a.get("duration")), "seconds", e.getValue()[0],
                            "asset_title", a.get("title"), "asset_summary", a.get("summary"), "preview_url", preview(a));
                }).collect(Collectors.toList());
            }
            case "video/set_marker": {
                Map<String, Object> u = session(q), a = asset(req(q, "id"));
                int s = intParam(q, "seconds", -1);
                if (!"video".equals(a.get("type")) || s < 0) throw new Fail(400, "Not a video, or bad seconds");
                markers.computeIfAbsent(u.get("id"), k -> new HashMap<>()).put(str(a, "id"), new Object[]{s, Instant.now()});
                return obj("success", true);
            }
            case "election/get": return pick(byKey(list(read("elections.json")), "uuid", req(q, "id"), "Unknown race"), "uuid", "type", "title", "description", "preview_image");
            case "eedition/publications":
                return NewsServer.<Map<String, Object>>list(map(read("eedition.json")).get("publications")).stream().map(p -> pick(p, "id", "name")).collect(Collectors.toList());
            case "eedition/editions": {
                List<Map<String, Object>> eds = new ArrayList<>(list(byKey(list(map(read("eedition.json")).get("publications")), "id", req(q, "publication"), "Unknown publication").get("editions")));
                eds.sort(Comparator.comparing((Map<String, Object> e) -> str(e, "date")).reversed());
                return eds.stream().map(e -> obj("id", e.get("id"), "title", e.get("title"), "url", SITE + "/eedition/?edition=" + e.get("id"), "edition_date", e.get("date"),
                        "pdf_download_url", img(e.get("pdf")), "preview", img(map(list(e.get("pages")).get(0)).get("image")))).collect(Collectors.toList());
            }
            case "eedition/pdf": return obj("status", "complete", "file", img(edition(req(q, "id")).get("pdf")), "fraction", 100);
            case "eedition/pages":
                return obj("pages", NewsServer.<Map<String, Object>>list(edition(req(q, "edition")).get("pages")).stream().map(pg -> obj("id", pg.get("id"),
                        "json_url", SITE + W + "eedition/page?id=" + pg.get("id"), "page", pg.get("page"), "preview", img(pg.get("image")),
                        "section", pg.get("section"), "url", img(pg.get("image")))).collect(Collectors.toList()));
            case "eedition/page": {
                String id = req(q, "id");
                for (Map<String, Object> e : editions())
                    for (Map<String, Object> pg : NewsServer.<Map<String, Object>>list(e.get("pages")))
                        if (id.equals(pg.get("id")))
                            return obj("resources", obj("image_url", img(pg.get("image")), "pdf_url", img(e.get("pdf")), "width", pg.get("width"), "height", pg.get("height")),
                                    "segments", pg.get("segments"), "page_assets", NewsServer.<Map<String, Object>>list(pg.get("assets")).stream()
                                            .map(a -> { Map<String, Object> m = new LinkedHashMap<>(a); m.put("url", img(pg.get("image"))); return m; }).collect(Collectors.toList()));
                throw new Fail(404, "Unknown page");
            }
            default: throw new Fail(404, "Unknown endpoint " + path);
        }
    }

    private static Object profile(Map<String, List<String>> q, boolean versions) {
        Map<String, Object> f = map(read("profile.json"));
        if (!req(q, "id").equals(f.get("id"))) throw new Fail(404, "Unknown app profile");
        List<Map<String, Object>> vs = list(f.get("versions"));
        // The newest version is the largest number, or 1 when none are listed; for example,
        // versions 3, 7 and 5 make 7 current and the only active one.
        long current = vs.stream().mapToLong(v -> num(v.get("version"))).max().orElse(1);
        if (versions)
            return obj("page", 1, "total", vs.size(), "results", vs.stream().map(v -> obj("version", v.get("version"), "summary", v.get("summary"),
                    "active", num(v.get("version")) == current)).collect(Collectors.toList()));
        long want = p(q, "version").isEmpty() ? current : intParam(q, "version", 0);
        if (vs.stream().noneMatch(v -> num(v.get("version")) == want)) throw new Fail(404, "Unknown profile version " + want);
        Map<String, Object> profile = map(f.get("profile"));
        // This writes into the freshly parsed profile, not shared state, since read parses
        // profile.json anew on each call.
        map(profile.get("package")).put("version", want);
        return profile;
    }

    private static Object notification(Map<String, List<String>> q) {
        Map<String, Object> f = map(read("profile.json"));
        if (!req(q, "profile").equals(f.get("notification_profile"))) throw new Fail(400, "Unknown notification profile");
        String action = req(q, "action"), token = p(q, "token");
        List<Map<String, Object>> topics = list(map(map(f.get("profile")).get("notification")).get("topics"));
        if (action.equals("register")) {
            // register keeps an existing token's topics.
            devices.putIfAbsent(req(q, "token"), new LinkedHashSet<>());
        } else if (action.equals("token_refresh")) {
            Set<String> subs = devices.remove(req(q, "old_token"));
            if (subs == null) throw new Fail(404, "Unknown token");
            devices.put(token = req(q, "new_token"), subs);
        } else {
            Set<String> subs = devices.get(req(q, "token"));
            if (subs == null) throw new Fail(404, "Unknown token");
            if (action.equals("topics"))
                return obj("topics", topics.stream().filter(t -> subs.contains(str(t, "id"))).map(t -> {
                    Map<String, Object> m = new LinkedHashMap<>(t); m.put("userSegment", num(t.get("user_segment"))); return m;
                }).collect(Collectors.toList()));
            if (!action.equals("subscribe") && !action.equals("unsubscribe")) throw new Fail(400, "Unknown action " + action);
            String topic = byKey(topics, "id", req(q, "topic"), "Unknown topic").get("id").toString();
            if (action.equals("subscribe")) subs.add(topic); else subs.remove(topic);
        }
        return obj("success", true, "action", action, "topics_subscribed", new ArrayList<>(devices.get(token)), "topics_errors", List.of());
    }

    private static Object purchase(Map<String, List<String>> q) {
        if (!"verify".equals(req(q, "action"))) throw new Fail(400, "Unknown action");
        if (!req(q, "profile_id").equals(map(read("profile.json")).get("purchase_profile"))) throw new Fail(400, "Unknown purchase profile");
        if (!"google".equals(req(q, "platform"))) throw new Fail(400, "Unsupported platform");
        Map<String, Object> u = session(q);
        if (!req(q, "user_email").equalsIgnoreCase(str(u, "email"))) throw new Fail(403, "The purchase email does not match the signed-in account.");
        String product = req(q, "product_id");
        String service = map(read("services.json")).entrySet().stream().filter(e -> product.equals(str(map(map(e.getValue()).get("config")), "android_product_id")))
                .map(Map.Entry::getKey).findFirst().orElseThrow(() -> new Fail(404, "Unknown product " + product));
        String[] rec = purchases.get(req(q, "payload"));
        if (rec == null || !rec[0].equals(product)) throw new Fail(400, "No such purchase of " + product);
        // A token is bound to the first account that verifies it; the same account may verify it
        // again.
        if (rec[1] != null && !rec[1].equals(str(u, "id"))) throw new Fail(409, "This purchase belongs to another account.");
        rec[1] = str(u, "id");
        List<Object> services = list(u.get("services"));
        if (!services.contains(service)) services.add(service);
        // Only a product id containing adfree changes membership; other products only add their
        // service.
        if (product.contains("adfree")) u.put("membership", "iap-adfree");
        return obj("success", true, "valid", true);
    }

    private static Object createUser(Map<String, List<String>> q) {
        String email = req(q, "email").trim(), pw = password(q);
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new Fail(400, "Please enter a valid email address.");
        if (userByEmail(email) != null) throw new Fail(409, "An account with this email address already exists.");
        // The screen name is the part before @, and it is not checked against other users as
        // change_screen_name does.
        Map<String, Object> u = obj("id", "u" + UUID.randomUUID().toString().substring(0, 8), "email", email, "password", pw,
                "screen_name", email.substring(0, email.indexOf('@')), "first_name", "", "last_name", "", "membership", "false",
                "services", new ArrayList<>(), "audiences", new ArrayList<>());
        users.add(u);
        Map<String, Object> out = pick(u, "id", "screen_name", "email");
        out.put("status", "active");
        if ("true".equals(p(q, "return_auth"))) out.put("authtoken", map(login(u)).get("authtoken"));
        return out;
    }

    private static Map<String, Object> login(Map<String, Object> u) {
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, u);
        return obj("id", u.get("id"), "screen_name", u.get("screen_name"), "avatar_url", "",
                "authtoken", obj("value", token, "expires", Instant.now().plus(30, ChronoUnit.DAYS).getEpochSecond(), "httponly", true),
                "auth_assertion_url", "https://news.example/tncms/auth/assert?token=" + token,
                "cookies", obj("leefalcon_membership", obj("value", u.get("membership"))), "services", u.get("services"));
    }

    private static Object weather(Map<String, List<String>> q) {
        Map<String, Object> z = map(map(read("weather.json")).get(req(q, "zipcode")));
        if (z.isEmpty()) throw new Fail(404, "Unknown zipcode " + p(q, "zipcode"));
        String type = req(q, "type");
        boolean hourly = type.equals("hourly");
        if (!hourly && !type.equals("daily")) throw new Fail(400, "Unknown forecast type " + type);
        List<Map<String, Object>> rows = list(z.get(type));
        int n = intParam(q, "period", hourly ? 48 : 7);
        // Rows repeat when period exceeds the file's rows: 3 daily rows and period 7 give rows
        // 0,1,2,0,1,2,0.
        if (n < 1 || rows.isEmpty()) throw new Fail(400, "Bad period");
        // Hourly timestamps count from the start of the current UTC hour, while day names use the
        // JVM's default zone through LocalDate.now().
        OffsetDateTime hour = OffsetDateTime.now(ZoneOffset.UTC).truncatedTo(ChronoUnit.HOURS);
        List<Object> out = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            Map<String, Object> r = new LinkedHashMap<>(rows.get(i % rows.size()));
            r.put("city", z.get("city"));
            r.put("state", z.get("state"));
            if (hourly) { r.put("hour_index", String.valueOf(i)); r.put("timestamp", hour.plusHours(i).toEpochSecond()); }
            else r.put("day_name", LocalDate.now().plusDays(i).getDayOfWeek().getDisplayName(TextStyle.FULL, Locale.US));
            out.add(r);
        }
        return out;
    }

    private static Object auth(HttpExchange ex, String path, Map<String, List<String>> q) {
        if (path.startsWith("/tncms/auth/assert")) {
            if (!sessions.containsKey(p(q, "token"))) throw new Fail(401, "Invalid token");
            return new Reply(200, "text/html", "<html><body>Signed in.</body></html>".getBytes(UTF_8));
        }
        if (!path.startsWith("/tncms/auth/federated")) throw new Fail(404, "Unknown endpoint " + path);
        String ret = p(q, "return"), note = "";
        if (ex.getRequestMethod().equals("POST")) {
            Map<String, Object> u = userByEmail(p(q, "user"));
            if (u != null && p(q, "password").equals(u.get("password"))) {
                // The cookie holds the same token as authtoken, so a client can pass that value as
                // authtoken on webservice calls.
                ex.getResponseHeaders().add("Set-Cookie", "tncms-auth=" + map(login(u).get("authtoken")).get("value") + "; Path=/; Secure");
                ex.getResponseHeaders().add("Location", ret);
                return new Reply(302, "text/html", new byte[0]);
            }
            note = "<p>Invalid email or password.</p>";
        }
        String html = "<html><body>" + note + "<form method=\"post\"><input type=\"hidden\" name=\"return\" value=\""
                + ret.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;")
                + "\"><input name=\"user\" type=\"email\"><input name=\"password\" type=\"password\"><button>Sign in</button></form></body></html>";
        return new Reply(note.isEmpty() ? 200 : 401, "text/html", html.getBytes(UTF_8));
    }

    private static Object file(String path) throws IOException {
        boolean image = path.startsWith("/images/");
        Path base = data.resolve(image ? "images" : "feeds").toAbsolutePath().normalize();
        Path f = base.resolve(path.substring(image ? 8 : 1)).normalize();
        // A path that normalizes to a place outside the images or feeds folder gets 404, like a
        // missing file.
        if (!f.startsWith(base) || !Files.isRegularFile(f)) throw new Fail(404, "Not found: " + path);
        // A name without a dot gives the whole name as ext and is served as octet-stream.
        String name = f.getFileName().toString(), ext = name.substring(name.lastIndexOf('.') + 1);
        if (ext.equals("json")) return expand(Json.parse(Files.readString(f)));
        String type = Map.of("png", "image/png", "jpg", "image/jpeg", "pdf", "application/pdf", "xml", "text/xml", "html", "text/html",
                "m3u8", "application/vnd.apple.mpegurl").getOrDefault(ext, "application/octet-stream");
        return new Reply(200, type, Files.readAllBytes(f));
    }

    /** Fills feed blocks: "query" becomes "assets" (cards), "race" becomes one election card. */
    private static Object expand(Object o) {
        // Lists are expanded in place and returned as they are; maps are expanded depth first, so
        // nested blocks are filled before their parent's own query or race.
        if (o instanceof List<?> l) l.forEach(NewsServer::expand);
        if (!(o instanceof Map<?, ?>)) return o;
        Map<String, Object> m = map(o);
        m.values().forEach(NewsServer::expand);
        if (m.get("query") instanceof Map<?, ?> query) {
            Map<String, List<String>> q = new HashMap<>();
            // Feed queries name the category c, turned into c[] for find; each value becomes one
            // string, so a number 5 reads as "5".
            map(query).forEach((k, v) -> q.put(k.equals("c") ? "c[]" : k, List.of(String.valueOf(v))));
            m.put("assets", find(q).stream().limit(intParam(q, "l", 10)).map(NewsServer::card).collect(Collectors.toList()));
            m.remove("query");
        }
        if (m.get("race") instanceof String race) {
            Map<String, Object> r = byKey(list(read("elections.json")), "uuid", race, "Unknown race");
            List<Map<String, Object>> cs = list(r.get("candidates"));
            long total = cs.stream().mapToLong(c -> num(c.get("votes"))).sum();
            m.put("assets", List.of(obj("title", r.get("title"), "uuid", race, "asset_type", "race", "type", "election",
                    "url", SITE + "/elections/" + race, "summary", r.get("description"), "thumbnail", map(r.get("preview_image")).get("url"),
                    "children", cs.stream().map(c -> obj("uuid", c.get("uuid"), "title", c.get("title"), "candidate_image", c.get("candidate_image"),
                            "vote_totals", obj("incumbent", c.get("incumbent"), "votes_tot", c.get("votes"),
                                    "votes_pct", total == 0 ? 0.0 : Math.round(num(c.get("votes")) * 1000.0 / total) / 10.0))).collect(Collectors.toList()))));
            m.remove("race");
        }
        return m;
    }

    /** The assets that match a search's terms, newest first unless sorted otherwise. */
    private static List<Map<String, Object>> find(Map<String, List<String>> q) {
        // Search words are split on anything but letters and digits and matched as lowercase
        // substrings, so "run" also matches "running".
        List<String> terms = Arrays.stream(p(q, "q").toLowerCase().split("[^\\p{L}\\p{N}]+")).filter(s -> !s.isEmpty()).collect(Collectors.toList());
        Set<String> types = new HashSet<>(csv(p(q, "t")));
        List<String> cats = q.getOrDefault("c[]", List.of()).stream().flatMap(c -> csv(c).stream()).collect(Collectors.toList());
        String author = p(q, "a"), sort = p(q, "s"), dir = p(q, "sd").isEmpty() ? "desc" : p(q, "sd");
        LocalDate d1 = date(p(q, "d1")), d2 = date(p(q, "d2"));
        if (!List.of("", "start_time", "title").contains(sort)) throw new Fail(400, "Unknown sort " + sort);
        if (!List.of("asc", "desc").contains(dir)) throw new Fail(400, "Unknown sort direction " + dir);
        Map<Object, Integer> score = new HashMap<>();
        List<Map<String, Object>> hits = new ArrayList<>();
        for (Map<String, Object> a : assets()) {
            LocalDate day = time(a).toLocalDate();
            if (Boolean.FALSE.equals(a.get("published")) || !types.isEmpty() && !types.contains(str(a, "type"))
                    || !cats.isEmpty() && cats.stream().noneMatch(c -> inCategory(a, c)) || !author.isEmpty() && !list(a.get("authors")).contains(author)
                    || d1 != null && day.isBefore(d1) || d2 != null && day.isAfter(d2)) continue;
            String title = str(a, "title").toLowerCase(), text = (str(a, "summary") + " " + text(a.get("content"))).toLowerCase();
            int s = 0;
            boolean all = true;
            for (String t : terms) {
                // A term in the title counts three times: one title hit and two body hits score 5.
                // An asset must hit every term.
                int n = count(title, t) * 3 + count(text, t);
                all &= n > 0;
                s += n;
            }
            if (!all) continue;
            score.put(a.get("id"), s);
            hits.add(a);
        }
        Comparator<Map<String, Object>> byTime = Comparator.comparing(NewsServer::time);
        // With words and no s, order is by score, then start time; desc, the default, puts the
        // highest score first.
        Comparator<Map<String, Object>> c = sort.equals("title") ? Comparator.comparing(a -> str(a, "title").toLowerCase())
                : sort.isEmpty() && !terms.isEmpty() ? Comparator.<Map<String, Object>>comparingInt(a -> score.get(a.get("id"))).thenComparing(byTime) : byTime;
        hits.sort(dir.equals("asc") ? c : c.reversed());
        return hits;
    }

    private static boolean inCategory(Map<String, Object> a, String c) {
        Map<String, Object> tags = map(a.get("tags"));
        // A section matches itself or any subsection below it: c=news matches news and news/local,
        // but not newsroom.
        return list(tags.get("section")).stream().anyMatch(s -> s.toString().equalsIgnoreCase(c) || s.toString().startsWith(c.toLowerCase() + "/"))
                || list(tags.get("keyword")).stream().anyMatch(k -> k.toString().equalsIgnoreCase(c));
    }

    private static Map<String, Object> article(Map<String, Object> a) {
        Map<String, Object> out = new LinkedHashMap<>(a);
        List<Map<String, Object>> authors = list(read("authors.json"));
        out.put("url", url(a));
        out.put("canonical_url", url(a));
        out.putIfAbsent("update_time", a.get("start_time"));
        out.put("authors", list(a.get("authors")).stream().map(id -> pick(byKey(authors, "id", id.toString(), "Unknown author"),
                "id", "screen_name", "first_name", "last_name", "email", "title", "avatar_url")).collect(Collectors.toList()));
        return out;
    }

    private static Map<String, Object> item(Map<String, Object> a) {
        return obj("id", a.get("id"), "title", a.get("title"), "type", a.get("type"), "start_time", a.get("start_time"), "summary", a.get("summary"),
                "published", true, "update_time", RFC.format(time(a)), "preview_url", preview(a));
    }

    private static Map<String, Object> card(Map<String, Object> a) {
        List<Object> keywords = list(map(a.get("tags")).get("keyword"));
        return obj("title", a.get("title"), "uuid", a.get("id"), "asset_type", a.get("type"), "type", a.get("type"), "source", a.get("source"),
                "pubDate", RFC.format(time(a)), "url", url(a), "keywords", keywords.stream().map(String::valueOf).collect(Collectors.joining(", ")),
                "flags", list(a.get("flags")).isEmpty() ? "" : list(a.get("flags")).get(0), "thumbnail", preview(a), "thumb_orientation", "landscape",
                "resource_url", str(a, "resource_url"), "summary", a.get("summary"),
                "related_content", assets().stream().filter(b -> b != a && list(map(b.get("tags")).get("keyword")).stream().anyMatch(keywords::contains))
                        .limit(2).map(b -> obj("title", b.get("title"), "url", url(b), "uuid", b.get("id"))).collect(Collectors.toList()));
    }

    private static String url(Map<String, Object> a) {
        List<Object> sec = list(map(a.get("tags")).get("section"));
        return SITE + "/" + (sec.isEmpty() ? "news" : sec.get(0)) + "/" + a.get("type") + "_" + a.get("id") + ".html";
    }

    private static String text(Object o) {
        if (o instanceof String s) return s.replaceAll("<[^>]*>", " ");
        if (o instanceof List<?> l) return l.stream().map(NewsServer::text).collect(Collectors.joining(" "));
        return o instanceof Map<?, ?> m ? text(m.get("content")) : "";
    }

    private static int count(String hay, String needle) {
        int n = 0;
        // Overlapping hits count: "aa" is found twice in "aaa".
        for (int i = hay.indexOf(needle); i >= 0; i = hay.indexOf(needle, i + 1)) n++;
        return n;
    }

    private static LocalDate date(String s) {
        if (s.isEmpty()) return null;
        // The US month-first form is tried before ISO; a date fitting neither gives 400.
        for (String f : List.of("MM/dd/yyyy", "yyyy-MM-dd"))
            try { return LocalDate.parse(s, DateTimeFormatter.ofPattern(f)); } catch (RuntimeException ignored) { }
        throw new Fail(400, "Bad date " + s);
    }

    private static OffsetDateTime time(Map<String, Object> a) { return OffsetDateTime.parse(str(a, "start_time")); }
    private static String preview(Map<String, Object> a) { return str(map(a.get("preview_image")), "url"); }
    private static String img(Object name) { return SITE + "/images/" + name; }
    private static List<Map<String, Object>> assets() { return list(read("articles.json")); }
    private static List<Map<String, Object>> editions() {
        return NewsServer.<Map<String, Object>>list(map(read("eedition.json")).get("publications")).stream()
                .flatMap(p -> NewsServer.<Map<String, Object>>list(p.get("editions")).stream()).collect(Collectors.toList());
    }
    private static Map<String, Object> edition(String id) { return byKey(editions(), "id", id, "Unknown edition"); }
    private static Map<String, Object> asset(String id) { return byKey(assets(), "id", id, "Asset not found: " + id); }
    private static Map<String, Map<String, Object>> bookmarks(Map<String, Object> u) { return bookmarks.computeIfAbsent(u.get("id"), k -> new LinkedHashMap<>()); }

    private static Map<String, Object> userByEmail(String email) {
        // Emails match case-insensitively after trimming the asked address, not the stored one.
        return users.stream().filter(u -> str(u, "email").equalsIgnoreCase(email.trim())).findFirst().orElse(null);
    }

    private static Map<String, Object> session(Map<String, List<String>> q) {
        Map<String, Object> u = sessions.get(p(q, "authtoken"));
        if (u == null) throw new Fail(401, "Invalid or expired auth token");
        return u;
    }

    private static String password(Map<String, List<String>> q) {
        String pw = req(q, "password");
        if (pw.length() < 6) throw new Fail(400, "The password must have at least 6 characters.");
        return pw;
    }

    private static Map<String, Object> byKey(List<Map<String, Object>> l, String key, String value, String missing) {
        return l.stream().filter(m -> value.equals(str(m, key))).findFirst().orElseThrow(() -> new Fail(404, missing));
    }

    private static Map<String, Object> pick(Map<String, Object> m, String... keys) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (String k : keys) out.put(k, m.get(k));
        return out;
    }

    private static List<String> csv(String s) {
        return Arrays.stream(s.split(",")).map(String::trim).filter(x -> !x.isEmpty()).collect(Collectors.toList());
    }

    private static String p(Map<String, List<String>> q, String k) { return q.getOrDefault(k, List.of("")).get(0); }

    private static String req(Map<String, List<String>> q, String k) {
        if (p(q, k).isBlank()) throw new Fail(400, "Missing " + k);
        return p(q, k);
    }

    private static int intParam(Map<String, List<String>> q, String k, int dflt) {
        try { return p(q, k).isEmpty() ? dflt : Integer.parseInt(p(q, k)); } catch (NumberFormatException e) { throw new Fail(400, "Bad " + k); }
    }

    private static Object read(String name) {
        try {
            Path f = data.resolve(name);
            return Files.exists(f) ? Json.parse(Files.readString(f)) : null;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> map(Object o) { return o instanceof Map ? (Map<String, Object>) o : new LinkedHashMap<>(); }
    @SuppressWarnings("unchecked")
    static <T> List<T> list(Object o) { return o instanceof List ? (List<T>) o : new ArrayList<>(); }
    static String str(Map<String, Object> m, String k) { return m.get(k) == null ? "" : String.valueOf(m.get(k)); }
    /**
     * Only a Number counts; a numeric string such as "5" gives 0.
     */
    static long num(Object o) { return o instanceof Number n ? n.longValue() : 0; }

    static String json(Object o) {
        StringBuilder b = new StringBuilder();
        Json.write(b, o);
        return b.toString();
    }

    /** A small JSON reader (objects as LinkedHashMap, arrays as ArrayList, whole numbers as Long) and writer. */
    static final class Json {
        private final String s;
        private int i;

        private Json(String s) { this.s = s; }

        /**
         * This is looser than RFC 8259. Text after the first value is ignored, and a number is any
         * run of sign, digit, dot and e characters. Truncated input fails with
         * StringIndexOutOfBoundsException, and a whole number beyond long's range fails with
         * NumberFormatException.
         */
        static Object parse(String s) { return new Json(s).value(); }

        private char next() {
            while (Character.isWhitespace(s.charAt(i))) i++;
            return s.charAt(i);
        }

        private Object value() {
            char c = next();
            if (c == '{' || c == '[') {
                boolean isMap = c == '{';
                Map<String, Object> m = new LinkedHashMap<>();
                List<Object> l = new ArrayList<>();
                i++;
                if (next() == (isMap ? '}' : ']')) { i++; return isMap ? m : l; }
                do {
                    if (isMap) {
                        next();
                        String k = string();
                        next();
                        i++;
                        m.put(k, value());
                    } else l.add(value());
                } while (next() == ',' && i++ >= 0);
                i++;
                return isMap ? m : l;
            }
            if (c == '"') return string();
            for (String w : List.of("true", "false", "null"))
                if (s.startsWith(w, i)) { i += w.length(); return w.equals("null") ? null : (Object) w.equals("true"); }
            int st = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
            String n = s.substring(st, i);
            if (n.isEmpty()) throw new IllegalArgumentException("bad JSON at " + i);
            // Only an optional minus and digits give a Long; 1.5, 1e3 and -0.0 give a Double.
            return n.matches("-?\\d+") ? (Object) Long.parseLong(n) : Double.parseDouble(n);
        }

        private String string() {
            StringBuilder b = new StringBuilder();
            i++;
            for (char c; (c = s.charAt(i++)) != '"'; ) {
                if (c == '\\') {
                    c = s.charAt(i++);
                    if (c == 'u') { c = (char) Integer.parseInt(s.substring(i, i + 4), 16); i += 4; }
                    else c = switch (c) { case 'n' -> '\n'; case 't' -> '\t'; case 'r' -> '\r'; case 'b' -> '\b'; case 'f' -> '\f'; default -> c; };
                }
                b.append(c);
            }
            return b.toString();
        }

        static void write(StringBuilder b, Object o) {
            if (o instanceof Map<?, ?> m) {
                b.append('{');
                String sep = "";
                for (Map.Entry<?, ?> e : m.entrySet()) {
                    b.append(sep);
                    write(b, String.valueOf(e.getKey()));
                    b.append(':');
                    write(b, e.getValue());
                    sep = ",";
                }
                b.append('}');
            } else if (o instanceof Collection<?> l) {
                b.append('[');
                String sep = "";
                for (Object v : l) { b.append(sep); write(b, v); sep = ","; }
                b.append(']');
            } else if (o instanceof String str) {
                b.append('"');
                for (char c : str.toCharArray())
                    if (c == '"' || c == '\\') b.append('\\').append(c);
                    else if (c < ' ') b.append(String.format("\\u%04x", (int) c));
                    else b.append(c);
                b.append('"');
            } else b.append(o);
        }
    }
}
