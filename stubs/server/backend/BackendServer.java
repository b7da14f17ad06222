/*
 * Stands in for the app's backend server (https://api.sluzby.cz/v2 and the firm-app API), which cannot be
 * reached. A small HTTP server on the JDK's com.sun.net.httpserver with Gson, serving every endpoint the app
 * calls under /v2/. Starting data comes from the JSON files in the directory named by the system property
 * "backend.data" (default stubs/server/backend/data); what clients change (accounts, tokens, ratings,
 * favourites, form submissions, uploads, firms) is kept in memory for the life of the server.
 * Rules kept from the app's RestClient: every body is a JSON object, void answers are 204, 401 = not logged in,
 * 403 = "new app version needed" only, 422 = {message, violations:[{path,message}]}.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class BackendServer {

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final int PAGE_SIZE = 5;
    private static final long TOKEN_SECONDS = 3600;

    private final HttpServer server;
    private final Path dataDir;
    private final SecureRandom random = new SecureRandom();

    // data loaded from the files (changed in memory)
    private JsonArray users, firms, aresRecords, categories, localities, commissions;
    private JsonObject apps, forms, catalogue;
    private long catalogueModified;

    // state created by clients
    private final Map<String, Session> tokens = new HashMap<>();
    private final Map<Integer, Set<Integer>> favourites = new HashMap<>();
    private final Map<String, Integer> firmKeys = new HashMap<>();
    private final Map<String, String> commissionKeys = new HashMap<>();
    private final Map<String, JsonObject> firmDrafts = new HashMap<>();
    private final Map<Integer, byte[]> uploads = new HashMap<>();
    private final Map<Integer, String> uploadNames = new HashMap<>();
    private final List<JsonObject> inquiries = new ArrayList<>();
    private final List<JsonObject> testSubmissions = new ArrayList<>();
    private int nextUploadId = 1;

    private static class Session {
        int userId;
        long validity;
    }

    /** Ends a request with the given status and {message} (plus violations for 422). */
    private static class HttpError extends RuntimeException {
        final int status;
        final Map<String, String> violations;

        HttpError(int status, String message) {
            this(status, message, null);
        }

        HttpError(int status, String message, Map<String, String> violations) {
            super(message);
            this.status = status;
            this.violations = violations;
        }
    }

    private static class Req {
        String method, path, base;
        Map<String, String> query = new HashMap<>();
        byte[] body;
        HttpExchange ex;
        Integer userId;
    }

    private static class Resp {
        int status;
        byte[] body;
        String contentType = "application/json; charset=utf-8";
        Map<String, String> headers = new HashMap<>();

        Resp(int status, byte[] body) {
            this.status = status;
            this.body = body;
        }
    }

    //~ start / stop ---------------------------------------------------------------------------------------------

    private BackendServer(int port) throws IOException {
        dataDir = Paths.get(System.getProperty("backend.data", "stubs/server/backend/data"));
        loadData();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::exchange);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    public static BackendServer start(int port) {
        try {
            return new BackendServer(port);
        } catch (IOException e) {
            throw new IllegalStateException("Backend server did not start: " + e.getMessage(), e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        ((java.util.concurrent.ExecutorService) server.getExecutor()).shutdownNow();
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        BackendServer s = start(port);
        System.out.println("http://127.0.0.1:" + s.port() + "/v2");
    }

    private void loadData() throws IOException {
        JsonObject u = read("users.json"), f = read("firms.json"), c = read("commissions.json");
        catalogue = read("catalogue.json");
        apps = read("apps.json").getAsJsonObject("apps");
        forms = read("forms.json");
        users = u.getAsJsonArray("users");
        firms = f.getAsJsonArray("firms");
        aresRecords = f.getAsJsonArray("aresRecords");
        commissions = c.getAsJsonArray("commissions");
        categories = catalogue.getAsJsonArray("categories");
        localities = catalogue.getAsJsonArray("localities");
        catalogueModified = Files.getLastModifiedTime(dataDir.resolve("catalogue.json")).toMillis() / 1000 * 1000;
        for (JsonElement e : users) {
            Set<Integer> set = new LinkedHashSet<>();
            if (e.getAsJsonObject().has("favourites")) {
                for (JsonElement id : e.getAsJsonObject().getAsJsonArray("favourites")) set.add(id.getAsInt());
            }
            favourites.put(e.getAsJsonObject().get("id").getAsInt(), set);
        }
    }

    private JsonObject read(String name) throws IOException {
        try (Reader r = Files.newBufferedReader(dataDir.resolve(name), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(r).getAsJsonObject();
        }
    }

    //~ HTTP plumbing -------------------------------------------------------------------------------------------

    private void exchange(HttpExchange ex) throws IOException {
        Resp resp;
        Req r = new Req();
        try {
            r.ex = ex;
            r.method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
            r.path = ex.getRequestURI().getPath();
            String host = ex.getRequestHeaders().getFirst("Host");
            if (host == null) host = "127.0.0.1:" + port();
            r.base = "http://" + host + "/v2";
            r.query = parseForm(ex.getRequestURI().getRawQuery());
            try (InputStream in = ex.getRequestBody()) {
                r.body = readAll(in);
            }
            synchronized (this) {
                resp = handle(r);
            }
        } catch (HttpError e) {
            JsonObject o = new JsonObject();
            o.addProperty("message", e.getMessage());
            if (e.violations != null) {
                JsonArray v = new JsonArray();
                for (Map.Entry<String, String> en : e.violations.entrySet()) {
                    JsonObject one = new JsonObject();
                    one.addProperty("path", en.getKey());
                    one.addProperty("message", en.getValue());
                    v.add(one);
                }
                o.add("violations", v);
            }
            resp = json(e.status, o, r);
            if (e.status == 401 && r.path.endsWith("/description/editor")) {
                // the editor page is opened in a WebView, which logs in by answering a Basic challenge
                resp.headers.put("WWW-Authenticate", "Basic realm=\"sluzby\"");
            }
        } catch (Exception e) {
            e.printStackTrace();
            JsonObject o = new JsonObject();
            o.addProperty("message", "Chyba serveru: " + e);
            resp = json(500, o, r);
        }
        for (Map.Entry<String, String> h : resp.headers.entrySet()) ex.getResponseHeaders().set(h.getKey(), h.getValue());
        if (resp.body == null) {
            ex.sendResponseHeaders(resp.status, -1);
        } else {
            ex.getResponseHeaders().set("Content-Type", resp.contentType);
            ex.sendResponseHeaders(resp.status, resp.body.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(resp.body);
            }
        }
        ex.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static Map<String, String> parseForm(String raw) {
        Map<String, String> map = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return map;
        for (String pair : raw.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            try {
                map.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            } catch (Exception e) {
                map.put(k, v);
            }
        }
        return map;
    }

    /** JSON answer; "{base}" in the data becomes the address the client used. */
    private static Resp json(int status, JsonElement body, Req r) {
        String s = GSON.toJson(body);
        if (r != null && r.base != null) s = s.replace("{base}", r.base);
        return new Resp(status, s.getBytes(StandardCharsets.UTF_8));
    }

    private static Resp ok(JsonElement body, Req r) {
        return json(200, body, r);
    }

    private static Resp message(int status, String message, Req r) {
        JsonObject o = new JsonObject();
        o.addProperty("message", message);
        return json(status, o, r);
    }

    private static Resp noContent() {
        return new Resp(204, null);
    }

    private static Resp html(String title, String body, String script, Req r) {
        String page = "<!DOCTYPE html><html lang=\"cs\"><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title>"
                + "<meta name=\"viewport\" content=\"width=device-width\"></head><body><h1>" + esc(title) + "</h1>"
                + body + "<script>" + script + "</script></body></html>";
        Resp resp = new Resp(200, page.replace("{base}", r.base).getBytes(StandardCharsets.UTF_8));
        resp.contentType = "text/html; charset=utf-8";
        return resp;
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** Request body as a JSON object: a JSON body as it is, a form-encoded one turned into string fields. */
    private static JsonObject body(Req r) {
        String s = new String(r.body, StandardCharsets.UTF_8).trim();
        if (s.startsWith("{")) {
            try {
                return JsonParser.parseString(s).getAsJsonObject();
            } catch (Exception e) {
                throw new HttpError(400, "Neplatný JSON.");
            }
        }
        JsonObject o = new JsonObject();
        for (Map.Entry<String, String> e : parseForm(s).entrySet()) o.addProperty(e.getKey(), e.getValue());
        return o;
    }

    private static String[] match(Req r, String method, String pathRegex) {
        if (!r.method.equals(method) && !(method.equals("PUT|POST") && (r.method.equals("PUT") || r.method.equals("POST")))) {
            return null;
        }
        Matcher m = Pattern.compile("/v2" + pathRegex + "/?").matcher(r.path);
        if (!m.matches()) return null;
        String[] g = new String[m.groupCount() + 1];
        for (int i = 0; i <= m.groupCount(); i++) g[i] = m.group(i);
        return g;
    }

    //~ routing ---------------------------------------------------------------------------------------------------

    private Resp handle(Req r) throws IOException {
        String min = System.getProperty("backend.minAppVersion");
        String version = r.ex.getRequestHeaders().getFirst("X-Dorverex-App-Version");
        if (min != null && version != null && toInt(version, 0) < toInt(min, 0)) {
            throw new HttpError(403, "Je nutné nainstalovat aktuální verzi aplikace.");
        }
        r.userId = authenticatedUser(r);
        String[] m;

        // firm app (smartfilip)
        if ((m = match(r, "GET", "/firms/(\\d+)/mobile-app/config")) != null) return ok(app(m[1]).get("config"), r);
        if ((m = match(r, "GET", "/firms/(\\d+)/mobile-app/messages")) != null) return messages(r, m[1]);
        if ((m = match(r, "GET", "/firms/(\\d+)/news")) != null) return newsList(r, m[1]);
        if ((m = match(r, "GET", "/firms/(\\d+)/news/(\\d+)")) != null) return article(r, m[1], toInt(m[2], 0));
        if ((m = match(r, "GET", "/firms/(\\d+)/contact")) != null) return ok(app(m[1]).get("contact"), r);
        if ((m = match(r, "GET", "/firms/(\\d+)/opening-time")) != null) return ok(app(m[1]).get("openingTime"), r);
        if ((m = match(r, "GET", "/firms/(\\d+)/price-list")) != null) return ok(app(m[1]).get("priceList"), r);
        if ((m = match(r, "GET", "/firms/(\\d+)/photo-gallery")) != null) return ok(app(m[1]).get("photoGallery"), r);

        // account
        if (match(r, "POST", "/account/token") != null) return token(r);
        if (match(r, "GET", "/account/info") != null) return accountInfo(r);
        if (match(r, "GET", "/account/firms") != null) return accountFirms(r);
        if (match(r, "GET", "/account/favourites") != null) return favouriteList(r);
        if ((m = match(r, "PUT|POST", "/account/favourites/(\\d+)")) != null) return favourite(r, toInt(m[1], 0), true);
        if ((m = match(r, "DELETE", "/account/favourites/(\\d+)")) != null) return favourite(r, toInt(m[1], 0), false);
        if (match(r, "GET", "/account/form") != null) return ok(form("account", "", "", ""), r);
        if (match(r, "POST", "/account") != null) return createAccount(r);
        if (match(r, "GET", "/account/password/form") != null) return ok(form("password", "", "", ""), r);
        if (match(r, "POST", "/account/password") != null) return forgottenPassword(r);

        // catalogue
        if (match(r, "GET", "/suggestions/categories") != null) return suggestions(r, categories, "category");
        if (match(r, "GET", "/suggestions/localities") != null) return suggestions(r, localities, null);
        if (match(r, "GET", "/localities/nearby") != null) return nearbyLocality(r);
        if (match(r, "GET", "/mobile-app/config") != null) return ok(catalogue.get("appConfig"), r);
        if (match(r, "GET", "/firms") != null) return search(r);
        if (match(r, "GET", "/firms/form") != null) return firmFormStep1(r);
        if (match(r, "POST", "/firms") != null) return registerFirm(r);
        if ((m = match(r, "GET", "/firms/(\\d+)")) != null) return ok(firmDetail(firm(m[1]), r), r);
        if ((m = match(r, "GET", "/firms/(\\d+)/ratings/form")) != null) return ok(form("rating", firm(m[1]).get("id").getAsString(), "", ""), r);
        if ((m = match(r, "POST", "/firms/(\\d+)/ratings")) != null) return addRating(r, firm(m[1]));
        if ((m = match(r, "GET", "/firms/(\\d+)/contact/form")) != null) return ok(form("contact", firm(m[1]).get("id").getAsString(), "", ""), r);
        if ((m = match(r, "POST", "/firms/(\\d+)/contact")) != null) return contactFirm(r, firm(m[1]));
        if ((m = match(r, "POST", "/firms/(\\d+)/login")) != null) return firmLogin(r, firm(m[1]));
        if ((m = match(r, "POST", "/firms/(\\d+)/password/reset")) != null) return firmPasswordReset(r, firm(m[1]));
        if ((m = match(r, "GET", "/firms/(\\d+)/edit-menu")) != null) return editMenu(r, editable(r, m[1]));
        if ((m = match(r, "GET", "/firms/(\\d+)/forms/basic")) != null) return basicForm(r, editable(r, m[1]));
        if ((m = match(r, "PUT|POST", "/firms/(\\d+)/forms/basic")) != null) return saveBasic(r, editable(r, m[1]));
        if ((m = match(r, "GET", "/firms/(\\d+)/description/editor")) != null) return descriptionEditor(r, editable(r, m[1]));
        if ((m = match(r, "PUT", "/firms/(\\d+)/description")) != null) return saveDescription(r, editable(r, m[1]));
        if ((m = match(r, "GET", "/firms/(\\d+)/images")) != null) return imageSet(r, editable(r, m[1]));
        if ((m = match(r, "GET", "/firms/(\\d+)/images/form")) != null) {
            return ok(form("imageAdd", editable(r, m[1]).get("id").getAsString(), keySuffix(r), ""), r);
        }
        if ((m = match(r, "POST", "/firms/(\\d+)/images")) != null) return addImage(r, editable(r, m[1]));
        if ((m = match(r, "DELETE", "/firms/(\\d+)/images/(\\d+)")) != null) return deleteImage(r, editable(r, m[1]), toInt(m[2], -1));
        if ((m = match(r, "GET", "/firms/(\\d+)/commissions")) != null) return commissionList(r, firm(m[1]).get("id").getAsInt());
        if ((m = match(r, "GET", "/firms/(\\d+)/web")) != null) {
            JsonObject f = firm(m[1]);
            return html(str(f, "name"), "<p>" + esc(str(f, "description")) + "</p>", "", r);
        }
        if ((m = match(r, "GET", "/ares/(\\w+)")) != null) return ares(r, m[1]);

        // commissions
        if (match(r, "GET", "/commissions") != null) return commissionList(r, null);
        if ((m = match(r, "GET", "/commissions/(\\w+)")) != null) return ok(job(commission(m[1]), r, true), r);
        if ((m = match(r, "GET", "/commissions/(\\w+)/key/form")) != null) return ok(form("commissionKey", commission(m[1]).get("id").getAsString(), "", ""), r);
        if ((m = match(r, "POST", "/commissions/(\\w+)/key")) != null) return commissionKey(r, commission(m[1]));

        // forms, files, pages
        if ((m = match(r, "GET", "/choices/(\\w+)")) != null) {
            JsonElement c = catalogue.getAsJsonObject("choices").get(m[1]);
            if (c == null) throw new HttpError(404, "Číselník neexistuje.");
            return ok(c, r);
        }
        if (match(r, "GET", "/dev/test-form") != null) return ok(form("test", "", "", ""), r);
        if (match(r, "POST", "/dev/test-form") != null) return testFormSubmit(r);
        if (match(r, "POST", "/uploads") != null) return upload(r);
        if ((m = match(r, "GET", "/uploads/(\\d+)")) != null) return uploaded(toInt(m[1], 0));
        if ((m = match(r, "GET", "/images/([\\w.-]+)\\.png")) != null) return placeholderPng(m[1], r.query.containsKey("thumb"));
        if ((m = match(r, "GET", "/web/([\\w-]+)\\.html")) != null) return webPage(r, m[1]);

        throw new HttpError(404, "Nenalezeno: " + r.method + " " + r.path);
    }

    //~ firm app content ------------------------------------------------------------------------------------------

    private JsonObject app(String firmId) {
        JsonElement a = apps.get(String.valueOf(toInt(firmId, -1)));
        if (a == null) throw new HttpError(404, "Aplikace firmy " + firmId + " neexistuje.");
        return a.getAsJsonObject();
    }

    private Resp messages(Req r, String firmId) {
        List<JsonObject> list = objects(app(firmId).getAsJsonArray("messages"));
        list.sort((a, b) -> str(b, "date").compareTo(str(a, "date")));
        JsonObject o = new JsonObject();
        o.add("messages", GSON.toJsonTree(list));
        return ok(o, r);
    }

    private Resp newsList(Req r, String firmId) {
        List<JsonObject> news = objects(app(firmId).getAsJsonArray("news"));
        news.sort((a, b) -> str(b, "date").compareTo(str(a, "date")));
        int page = Math.max(1, toInt(r.query.get("page"), 1));
        JsonArray articles = new JsonArray();
        for (JsonObject n : page(news, page)) {
            JsonObject a = new JsonObject();
            for (String k : new String[]{"id", "title", "description", "image", "date"}) a.add(k, n.get(k));
            a.addProperty("detailUrl", "{base}/firms/" + toInt(firmId, 0) + "/news/" + n.get("id").getAsInt());
            articles.add(a);
        }
        JsonObject o = new JsonObject();
        o.add("cursor", cursor(news.size(), page, "{base}/firms/" + toInt(firmId, 0) + "/news?page="));
        o.add("articles", articles);
        return ok(o, r);
    }

    private Resp article(Req r, String firmId, int id) {
        for (JsonObject n : objects(app(firmId).getAsJsonArray("news"))) {
            if (n.get("id").getAsInt() == id) {
                JsonObject a = new JsonObject();
                for (String k : new String[]{"title", "body", "image", "galleryImages", "date"}) a.add(k, n.get(k));
                return ok(a, r);
            }
        }
        throw new HttpError(404, "Článek neexistuje.");
    }

    //~ account ---------------------------------------------------------------------------------------------------

    private Integer authenticatedUser(Req r) {
        String auth = r.ex.getRequestHeaders().getFirst("Authorization");
        if (auth == null || !auth.startsWith("Basic ")) return null;
        try {
            String[] idToken = new String(Base64.getDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8).split(":", 2);
            Session s = tokens.get(idToken[1]);
            if (s != null && String.valueOf(s.userId).equals(idToken[0]) && s.validity > System.currentTimeMillis() / 1000) {
                return s.userId;
            }
        } catch (Exception ignored) {
            // a malformed header counts as no login
        }
        return null;
    }

    private JsonObject requireUser(Req r) {
        if (r.userId == null) throw new HttpError(401, "Nejste přihlášen.");
        return user(r.userId);
    }

    private JsonObject user(int id) {
        for (JsonObject u : objects(users)) if (u.get("id").getAsInt() == id) return u;
        return null;
    }

    private JsonObject userByEmail(String email) {
        for (JsonObject u : objects(users)) if (str(u, "email").equalsIgnoreCase(email.trim())) return u;
        return null;
    }

    private Resp token(Req r) {
        JsonObject b = body(r);
        String name = b.has("username") ? str(b, "username") : str(b, "email");
        JsonObject u = userByEmail(name);
        if (u == null || !str(u, "password").equals(str(b, "password"))) {
            throw new HttpError(401, "Nesprávný e-mail nebo heslo.");
        }
        byte[] bytes = new byte[32];
        random.nextBytes(bytes);
        StringBuilder t = new StringBuilder();
        for (byte x : bytes) t.append(String.format("%02x", x));
        Session s = new Session();
        s.userId = u.get("id").getAsInt();
        s.validity = System.currentTimeMillis() / 1000 + TOKEN_SECONDS;
        tokens.put(t.toString(), s);
        JsonObject o = new JsonObject();
        o.addProperty("id", s.userId);
        o.addProperty("token", t.toString());
        o.addProperty("validity", s.validity);
        return ok(o, r);
    }

    private Resp accountInfo(Req r) {
        JsonObject u = requireUser(r);
        JsonObject o = new JsonObject();
        o.add("firstName", u.get("firstName"));
        o.add("lastName", u.get("lastName"));
        return ok(o, r);
    }

    private Resp accountFirms(Req r) {
        requireUser(r);
        JsonArray list = new JsonArray();
        for (JsonObject f : objects(firms)) {
            if (toInt(str(f, "ownerId"), 0) == r.userId) list.add(simpleFirm(f, "{base}/firms/" + f.get("id").getAsInt() + "/edit-menu"));
        }
        JsonObject o = new JsonObject();
        o.add("firms", list);
        return ok(o, r);
    }

    private Resp favouriteList(Req r) {
        requireUser(r);
        JsonArray list = new JsonArray();
        for (int id : favourites.get(r.userId)) {
            JsonObject f = findFirm(id);
            if (f != null) list.add(simpleFirm(f, "{base}/firms/" + id));
        }
        JsonObject o = new JsonObject();
        o.add("firms", list);
        return ok(o, r);
    }

    private Resp favourite(Req r, int firmId, boolean add) {
        requireUser(r);
        if (findFirm(firmId) == null) throw new HttpError(404, "Firma neexistuje.");
        if (add) favourites.get(r.userId).add(firmId);
        else favourites.get(r.userId).remove(firmId);
        return noContent();
    }

    private static JsonObject simpleFirm(JsonObject f, String url) {
        JsonObject o = new JsonObject();
        o.add("id", f.get("id"));
        o.add("name", f.get("name"));
        o.addProperty("url", url);
        return o;
    }

    private Resp createAccount(Req r) {
        JsonObject values = body(r);
        Map<String, String> v = validate(form("account", "", "", ""), values);
        if (!v.containsKey("email") && userByEmail(str(values, "email")) != null) v.put("email", "Účet s tímto e-mailem už existuje.");
        failOn(v);
        JsonObject u = new JsonObject();
        int id = 1;
        for (JsonObject x : objects(users)) id = Math.max(id, x.get("id").getAsInt() + 1);
        u.addProperty("id", id);
        for (String k : new String[]{"email", "password", "firstName", "lastName"}) u.addProperty(k, str(values, k).trim());
        users.add(u);
        favourites.put(id, new LinkedHashSet<>());
        return message(200, "Účet byl vytvořen. Nyní se můžete přihlásit.", r);
    }

    private Resp forgottenPassword(Req r) {
        JsonObject values = body(r);
        Map<String, String> v = validate(form("password", "", "", ""), values);
        if (!v.containsKey("email") && userByEmail(str(values, "email")) == null) v.put("email", "Účet s tímto e-mailem neexistuje.");
        failOn(v);
        return message(200, "Nové heslo bylo odesláno na " + str(values, "email").trim() + ".", r);
    }

    //~ catalogue -------------------------------------------------------------------------------------------------

    private Resp suggestions(Req r, JsonArray source, String type) {
        String since = r.ex.getRequestHeaders().getFirst("If-Modified-Since");
        if (since != null) {
            try {
                long t = ZonedDateTime.parse(since, DateTimeFormatter.RFC_1123_DATE_TIME).toInstant().toEpochMilli();
                if (t >= catalogueModified) return new Resp(304, null);
            } catch (Exception ignored) {
                // an unreadable date sends the list again
            }
        }
        JsonArray list = new JsonArray();
        for (JsonObject s : objects(source)) {
            JsonObject o = new JsonObject();
            o.add("title", s.get("title"));
            o.add("value", s.get("value"));
            o.addProperty("type", type != null ? type : str(s, "type"));
            o.add("alternatives", s.has("alternatives") ? s.get("alternatives") : new JsonArray());
            list.add(o);
        }
        JsonObject o = new JsonObject();
        o.add("suggestions", list);
        Resp resp = ok(o, r);
        resp.headers.put("Last-Modified", DateTimeFormatter.RFC_1123_DATE_TIME.format(
                ZonedDateTime.ofInstant(new Date(catalogueModified).toInstant(), ZoneOffset.UTC)));
        return resp;
    }

    private double[] callerGps(Req r) {
        String gps = r.ex.getRequestHeaders().getFirst("X-Dorverex-App-Gps");
        if (gps == null || !gps.contains(",")) return null;
        try {
            String[] p = gps.split(",");
            return new double[]{Double.parseDouble(p[0].trim()), Double.parseDouble(p[1].trim())};
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private Resp nearbyLocality(Req r) {
        double[] gps = callerGps(r);
        if (gps == null) throw new HttpError(404, "Poloha není známa.");
        JsonObject best = null;
        double bestDist = Double.MAX_VALUE;
        for (JsonObject l : objects(localities)) {
            if (!l.has("gps")) continue;
            double d = distance(gps, l.getAsJsonObject("gps"));
            if (d < bestDist) {
                bestDist = d;
                best = l;
            }
        }
        JsonObject o = new JsonObject();
        o.add("uid", best.get("value"));
        o.add("name", best.get("value"));
        o.add("title", best.get("title"));
        return ok(o, r);
    }

    private Resp search(Req r) {
        String what = r.query.getOrDefault("what", "").trim();
        String where = r.query.getOrDefault("where", "").trim();
        int page = Math.max(1, toInt(r.query.get("page"), 1));
        boolean ares = "1".equals(r.query.get("ares")) || "true".equalsIgnoreCase(r.query.get("ares"));
        JsonObject o = new JsonObject();
        if (what.isEmpty() && where.isEmpty()) {
            o.addProperty("resultType", "message");
            o.addProperty("message", "Zadejte, co nebo kde hledáte.");
            o.add("firms", new JsonArray());
            return ok(o, r);
        }
        double[] gps = callerGps(r);
        List<JsonObject> found = new ArrayList<>();
        if (ares) {
            for (JsonObject a : objects(aresRecords)) {
                if (what.isEmpty() || str(a, "idNumber").equals(what) || containsAll(norm(str(a, "name")), norm(what))) found.add(aresResult(a));
            }
        } else {
            String category = null;
            for (JsonObject c : objects(categories)) {
                if (str(c, "value").equals(what) || norm(str(c, "title")).equals(norm(what))) category = str(c, "value");
            }
            boolean nearby = "nearby".equals(where);
            for (JsonObject f : objects(firms)) {
                if (!what.isEmpty()) {
                    if (category != null ? !has(f.getAsJsonArray("categories"), category) : !containsAll(searchText(f), norm(what))) continue;
                }
                if (!where.isEmpty() && !nearby && !inLocality(f, where)) continue;
                found.add(f);
            }
            if (nearby && gps != null) {
                found.sort((a, b) -> Double.compare(distance(gps, a.getAsJsonObject("gps")), distance(gps, b.getAsJsonObject("gps"))));
            } else {
                found.sort((a, b) -> a.get("isRecommended").getAsBoolean() != b.get("isRecommended").getAsBoolean()
                        ? (a.get("isRecommended").getAsBoolean() ? -1 : 1) : str(a, "name").compareTo(str(b, "name")));
            }
        }
        if (found.isEmpty()) {
            o.addProperty("resultType", "message");
            o.addProperty("message", "Nenašli jsme žádnou firmu. Zkuste hledání upravit.");
            o.add("firms", new JsonArray());
            return ok(o, r);
        }
        JsonArray list = new JsonArray();
        int recommended = 0;
        for (JsonObject f : page(found, page)) {
            if (ares) {
                list.add(f);
            } else {
                JsonObject s = searchResult(f, r, gps);
                if (s.get("isRecommended").getAsBoolean()) recommended++;
                list.add(s);
            }
        }
        JsonArray sections = new JsonArray();
        if (recommended > 0) sections.add(section("Doporučené firmy", "recommended", 0, recommended));
        if (list.size() > recommended) sections.add(section(ares ? "Obchodní rejstřík" : "Další firmy", "", recommended, list.size() - recommended));
        String next = "{base}/firms?what=" + enc(what) + "&where=" + enc(where) + "&ares=" + (ares ? 1 : 0) + "&page=";
        o.addProperty("resultType", "firms");
        o.add("cursor", cursor(found.size(), page, next));
        o.add("sections", sections);
        o.add("firms", list);
        return ok(o, r);
    }

    private static JsonObject section(String title, String icon, int position, int count) {
        JsonObject s = new JsonObject();
        s.addProperty("title", title);
        s.addProperty("icon", icon);
        s.addProperty("position", position);
        s.addProperty("itemsCount", count);
        return s;
    }

    private String searchText(JsonObject f) {
        StringBuilder sb = new StringBuilder(str(f, "name")).append(' ').append(str(f, "description"));
        for (JsonObject c : objects(categories)) {
            if (has(f.getAsJsonArray("categories"), str(c, "value"))) {
                sb.append(' ').append(str(c, "title"));
                for (JsonElement a : c.getAsJsonArray("alternatives")) sb.append(' ').append(a.getAsString());
            }
        }
        return norm(sb.toString());
    }

    private boolean inLocality(JsonObject f, String where) {
        if (has(f.getAsJsonArray("localities"), where)) return true;
        String w = norm(where);
        for (JsonObject l : objects(localities)) {
            if (norm(str(l, "title")).equals(w) && has(f.getAsJsonArray("localities"), str(l, "value"))) return true;
        }
        return norm(str(f.getAsJsonObject("address"), "city")).equals(w);
    }

    private JsonObject aresResult(JsonObject a) {
        JsonObject o = new JsonObject();
        o.addProperty("id", 0);
        o.add("idNumber", a.get("idNumber"));
        o.add("name", a.get("name"));
        o.add("description", a.get("legalForm"));
        o.add("categoryNames", new JsonArray());
        o.add("ratings", new JsonArray());
        o.add("address", a.get("seat"));
        o.add("simpleAddress", a.get("seat"));
        o.addProperty("hasBasicData", true);
        o.addProperty("hasDetailData", false);
        return o;
    }

    /** Fields shared by a search result and a firm detail. */
    private JsonObject firmFields(JsonObject f, Req r) {
        int id = f.get("id").getAsInt();
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.add("idNumber", f.get("idNumber"));
        o.add("name", f.get("name"));
        o.add("description", f.get("description"));
        JsonArray names = new JsonArray();
        for (JsonObject c : objects(categories)) if (has(f.getAsJsonArray("categories"), str(c, "value"))) names.add(c.get("title"));
        o.add("categoryNames", names);
        JsonArray ratings = f.getAsJsonArray("ratings");
        int sum = 0;
        for (JsonElement x : ratings) sum += x.getAsJsonObject().get("percentage").getAsInt();
        o.addProperty("ratingPercentage", ratings.size() == 0 ? 0 : Math.round((float) sum / ratings.size()));
        o.add("ratings", ratings);
        JsonObject a = f.getAsJsonObject("address");
        o.addProperty("simpleAddress", str(a, "city") + (str(a, "cityPart").isEmpty() ? "" : ", " + str(a, "cityPart")));
        for (String k : new String[]{"phone", "phone2", "email", "web", "isRecommended", "payerInfo"}) if (f.has(k)) o.add(k, f.get(k));
        if (!str(f, "web").isEmpty()) o.addProperty("webUrl", "http://" + str(f, "web"));
        o.addProperty("isFavourite", r.userId != null && favourites.get(r.userId).contains(id));
        o.addProperty("isOwned", r.userId != null && toInt(str(f, "ownerId"), 0) == r.userId);
        o.addProperty("contactFormUrl", "{base}/firms/" + id + "/contact/form");
        o.addProperty("formUrl", "{base}/firms/" + id + "/contact/form");
        o.addProperty("infoUrl", "{base}/firms/" + id + "/web");
        return o;
    }

    private JsonObject searchResult(JsonObject f, Req r, double[] gps) {
        JsonObject o = firmFields(f, r);
        JsonObject a = f.getAsJsonObject("address");
        o.addProperty("ratingsCount", f.getAsJsonArray("ratings").size());
        o.add("gps", f.get("gps"));
        o.add("fullAddress", addressWithGps(f));
        o.addProperty("address", str(a, "street") + ", " + str(a, "city"));
        o.add("addressCity", a.get("city"));
        if (gps != null) o.addProperty("distance", Math.round(distance(gps, f.getAsJsonObject("gps"))));
        o.addProperty("detailUrl", "{base}/firms/" + f.get("id").getAsInt());
        o.addProperty("hasBasicData", true);
        o.addProperty("hasDetailData", false);
        return o;
    }

    private JsonObject firmDetail(JsonObject f, Req r) {
        JsonObject o = firmFields(f, r);
        o.add("address", addressWithGps(f));
        double[] gps = callerGps(r);
        if (gps != null) o.addProperty("distance", Math.round(distance(gps, f.getAsJsonObject("gps"))));
        return o;
    }

    private static JsonObject addressWithGps(JsonObject f) {
        JsonObject a = f.getAsJsonObject("address").deepCopy();
        a.addProperty("name", str(f, "name"));
        a.add("gps", f.get("gps"));
        return a;
    }

    private JsonObject findFirm(int id) {
        for (JsonObject f : objects(firms)) if (f.get("id").getAsInt() == id) return f;
        return null;
    }

    private JsonObject firm(String id) {
        JsonObject f = findFirm(toInt(id, -1));
        if (f == null) throw new HttpError(404, "Firma neexistuje.");
        return f;
    }

    private Resp addRating(Req r, JsonObject f) {
        JsonObject values = body(r);
        failOn(validate(form("rating", "", "", ""), values));
        float avg = (toInt(str(values, "price"), 0) + toInt(str(values, "quality"), 0) + toInt(str(values, "impression"), 0)) / 3f;
        JsonObject rating = new JsonObject();
        rating.addProperty("authorName", str(values, "name").trim());
        rating.addProperty("text", str(values, "text").trim());
        rating.addProperty("percentage", Math.round(avg * 20));
        rating.addProperty("date", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
        f.getAsJsonArray("ratings").add(rating);
        return message(201, "Děkujeme za hodnocení.", r);
    }

    private Resp contactFirm(Req r, JsonObject f) {
        JsonObject values = body(r);
        failOn(validate(form("contact", "", "", ""), values));
        values.add("firmId", f.get("id"));
        inquiries.add(values);
        return message(200, "Zpráva pro firmu " + str(f, "name") + " byla odeslána.", r);
    }

    private Resp firmLogin(Req r, JsonObject f) {
        String password = str(body(r), "password");
        if (password.isEmpty() || !password.equals(str(f, "adminPassword"))) {
            Map<String, String> v = new LinkedHashMap<>();
            v.put("password", password.isEmpty() ? "Zadejte heslo." : "Nesprávné heslo.");
            throw new HttpError(422, "Přihlášení se nezdařilo.", v);
        }
        String key = newKey();
        firmKeys.put(key, f.get("id").getAsInt());
        JsonObject o = new JsonObject();
        o.addProperty("url", "{base}/firms/" + f.get("id").getAsInt() + "/edit-menu?key=" + key);
        return ok(o, r);
    }

    private Resp firmPasswordReset(Req r, JsonObject f) {
        String email = str(f, "email");
        int at = email.indexOf('@');
        String masked = at > 1 ? email.charAt(0) + "***" + email.substring(at) : email;
        return message(200, "Heslo bylo odesláno na " + masked + ".", r);
    }

    private Resp firmFormStep1(Req r) {
        JsonObject def = form("firmStep1", "", "", "");
        item(def, "params").addProperty("value", r.query.getOrDefault("params", ""));
        return ok(def, r);
    }

    private Resp registerFirm(Req r) {
        JsonObject values = body(r);
        String draftId = str(values, "draftId");
        if (draftId.isEmpty()) {
            Map<String, String> v = validate(form("firmStep1", "", "", ""), values);
            if (!str(values, "idNumber").isEmpty() && !str(values, "idNumber").matches("\\d{8}")) v.put("idNumber", "IČ má 8 číslic.");
            boolean known = false;
            for (JsonObject c : objects(categories)) known |= str(c, "value").equals(str(values, "category")) || str(c, "title").equals(str(values, "category"));
            if (!v.containsKey("category") && !known) v.put("category", "Neznámý obor.");
            failOn(v);
            String id = newKey();
            firmDrafts.put(id, values);
            return ok(form("firmStep2", "", "", id), r);
        }
        JsonObject draft = firmDrafts.get(draftId);
        if (draft == null) throw new HttpError(404, "Registrace vypršela, začněte znovu.");
        failOn(validate(form("firmStep2", "", "", draftId), values));
        int id = 101;
        for (JsonObject x : objects(firms)) id = Math.max(id, x.get("id").getAsInt() + 1);
        String category = str(draft, "category");
        for (JsonObject c : objects(categories)) if (str(c, "title").equals(category)) category = str(c, "value");
        JsonObject loc = null;
        for (JsonObject l : objects(localities)) if (str(l, "value").equals(str(values, "locality"))) loc = l;
        JsonObject f = new JsonObject();
        f.addProperty("id", id);
        f.addProperty("idNumber", str(draft, "idNumber"));
        f.addProperty("name", str(draft, "name").trim());
        f.addProperty("description", str(draft, "description"));
        f.add("categories", GSON.toJsonTree(new String[]{category}));
        f.add("localities", GSON.toJsonTree(new String[]{str(values, "locality")}));
        JsonObject a = new JsonObject();
        a.addProperty("street", str(values, "street"));
        a.addProperty("city", str(loc, "title"));
        a.addProperty("cityPart", "");
        a.addProperty("postcode", "");
        f.add("address", a);
        f.add("gps", loc != null && loc.has("gps") ? loc.get("gps").deepCopy() : JsonParser.parseString("{\"lat\":0,\"lon\":0}"));
        f.addProperty("phone", str(values, "phone"));
        f.addProperty("email", str(values, "email"));
        f.addProperty("web", "");
        f.addProperty("isRecommended", false);
        f.addProperty("ownerId", r.userId == null ? 0 : r.userId);
        f.addProperty("adminPassword", str(values, "adminPassword"));
        f.add("ratings", new JsonArray());
        f.add("images", new JsonArray());
        firms.add(f);
        firmDrafts.remove(draftId);
        return message(200, "Firma " + str(f, "name") + " byla zaregistrována.", r);
    }

    /** The firm, when the caller owns it or brings a key from the firm login; 401 otherwise. */
    private JsonObject editable(Req r, String id) {
        JsonObject f = firm(id);
        int firmId = f.get("id").getAsInt();
        Integer keyFirm = firmKeys.get(r.query.getOrDefault("key", ""));
        boolean owner = r.userId != null && toInt(str(f, "ownerId"), 0) == r.userId;
        if (!owner && (keyFirm == null || keyFirm != firmId)) throw new HttpError(401, "Pro úpravy firmy se přihlaste.");
        return f;
    }

    private static String keySuffix(Req r) {
        String key = r.query.get("key");
        return key == null || key.isEmpty() ? "" : "?key=" + enc(key);
    }

    private Resp editMenu(Req r, JsonObject f) {
        String b = "{base}/firms/" + f.get("id").getAsInt(), k = keySuffix(r);
        JsonArray items = new JsonArray();
        items.add(menuItem("Základní údaje", "form", "Název, kontakty, adresa", "formUrl", b + "/forms/basic" + k));
        JsonObject wysiwyg = menuItem("Popis firmy", "wysiwyg", "Text prezentace", "wysiwygUrl", b + "/description/editor" + k);
        wysiwyg.addProperty("submitUrl", b + "/description" + k);
        wysiwyg.addProperty("submitMethod", "PUT");
        items.add(wysiwyg);
        items.add(menuItem("Fotografie", "image_list", f.getAsJsonArray("images").size() + " fotografií", "listUrl", b + "/images" + k));
        JsonObject show = menuItem("Zobrazit firmu", "api", "", "url", b);
        show.addProperty("action", "show_firm");
        items.add(show);
        JsonObject jobs = menuItem("Poptávky", "api", "", "url", b + "/commissions");
        jobs.addProperty("action", "list_commissions");
        items.add(jobs);
        JsonArray langItems = new JsonArray();
        langItems.add(menuItem("Webová prezentace", "url", "", "url", b + "/web"));
        JsonObject lang = new JsonObject();
        lang.addProperty("name", "Čeština");
        lang.addProperty("isDefault", true);
        lang.add("items", langItems);
        JsonArray langs = new JsonArray();
        langs.add(lang);
        JsonObject o = new JsonObject();
        o.add("langMenus", langs);
        o.add("menuItems", items);
        return ok(o, r);
    }

    private static JsonObject menuItem(String title, String type, String subtitle, String urlField, String url) {
        JsonObject o = new JsonObject();
        o.addProperty("title", title);
        o.addProperty("type", type);
        o.addProperty("subtitle", subtitle);
        o.addProperty(urlField, url);
        o.addProperty("icon", type);
        return o;
    }

    private Resp basicForm(Req r, JsonObject f) {
        JsonObject def = form("basic", f.get("id").getAsString(), keySuffix(r), "");
        for (String k : new String[]{"name", "description", "phone", "email", "web"}) item(def, k).add("value", f.get(k));
        item(def, "street").add("value", f.getAsJsonObject("address").get("street"));
        JsonObject gps = f.getAsJsonObject("gps");
        item(def, "gps").addProperty("value", gps.get("lat").getAsString() + "," + gps.get("lon").getAsString());
        return ok(def, r);
    }

    private Resp saveBasic(Req r, JsonObject f) {
        JsonObject values = body(r);
        Map<String, String> v = validate(form("basic", "", "", ""), values);
        String gps = str(values, "gps");
        double[] latLon = null;
        if (!gps.isEmpty()) {
            try {
                String[] p = gps.split(",");
                latLon = new double[]{Double.parseDouble(p[0].trim()), Double.parseDouble(p[1].trim())};
            } catch (Exception e) {
                v.put("gps", "Neplatná poloha.");
            }
        }
        failOn(v);
        for (String k : new String[]{"name", "description", "phone", "email", "web"}) f.addProperty(k, str(values, k).trim());
        f.getAsJsonObject("address").addProperty("street", str(values, "street").trim());
        if (latLon != null) {
            f.getAsJsonObject("gps").addProperty("lat", latLon[0]);
            f.getAsJsonObject("gps").addProperty("lon", latLon[1]);
        }
        return message(200, "Údaje byly uloženy.", r);
    }

    private Resp descriptionEditor(Req r, JsonObject f) {
        String body = "<div id=\"editor\" contenteditable=\"true\" style=\"min-height:200px;border:1px solid #ccc\">"
                + str(f, "description") + "</div>";
        return html("Popis firmy " + str(f, "name"), body,
                "function getWysiwygContent(){return document.getElementById('editor').innerHTML;}", r);
    }

    private Resp saveDescription(Req r, JsonObject f) {
        JsonObject b = body(r);
        if (!b.has("value")) {
            Map<String, String> v = new LinkedHashMap<>();
            v.put("value", "Toto pole je povinné.");
            failOn(v);
        }
        f.addProperty("description", str(b, "value"));
        return noContent();
    }

    private Resp imageSet(Req r, JsonObject f) {
        String b = "{base}/firms/" + f.get("id").getAsInt(), k = keySuffix(r);
        JsonArray items = new JsonArray();
        for (JsonObject img : objects(f.getAsJsonArray("images"))) {
            JsonObject o = new JsonObject();
            o.add("title", img.get("title"));
            o.add("url", img.get("url"));
            o.add("thumbnailUrl", img.get("url"));
            o.addProperty("deleteUrl", b + "/images/" + img.get("id").getAsInt() + k);
            items.add(o);
        }
        JsonObject o = new JsonObject();
        o.addProperty("addUrl", b + "/images/form" + k);
        o.add("items", items);
        return ok(o, r);
    }

    private Resp addImage(Req r, JsonObject f) {
        JsonObject values = body(r);
        Map<String, String> v = validate(form("imageAdd", "", "", ""), values);
        int uploadId = -1;
        JsonElement image = values.get("image");
        if (image != null && image.isJsonObject() && image.getAsJsonObject().has("id")) uploadId = image.getAsJsonObject().get("id").getAsInt();
        else if (image != null && image.isJsonPrimitive()) uploadId = toInt(image.getAsString(), -1);
        if (!v.containsKey("image") && !uploads.containsKey(uploadId)) v.put("image", "Obrázek nebyl nahrán.");
        failOn(v);
        int id = 1;
        for (JsonObject x : objects(f.getAsJsonArray("images"))) id = Math.max(id, x.get("id").getAsInt() + 1);
        JsonObject img = new JsonObject();
        img.addProperty("id", id);
        img.addProperty("title", str(values, "title").isEmpty() ? uploadNames.get(uploadId) : str(values, "title"));
        img.addProperty("url", "{base}/uploads/" + uploadId);
        f.getAsJsonArray("images").add(img);
        return message(200, "Fotografie byla přidána.", r);
    }

    private Resp deleteImage(Req r, JsonObject f, int id) {
        JsonArray images = f.getAsJsonArray("images");
        for (int i = 0; i < images.size(); i++) {
            if (images.get(i).getAsJsonObject().get("id").getAsInt() == id) {
                images.remove(i);
                return noContent();
            }
        }
        throw new HttpError(404, "Fotografie neexistuje.");
    }

    private Resp ares(Req r, String ico) {
        for (JsonObject a : objects(aresRecords)) {
            if (!str(a, "idNumber").equals(ico)) continue;
            JsonArray basic = new JsonArray();
            basic.add(aresItem("name_value", "Obchodní firma", str(a, "name")));
            basic.add(aresItem("name_value", "IČ", str(a, "idNumber")));
            if (!str(a, "vatIdNumber").isEmpty()) basic.add(aresItem("name_value", "DIČ", str(a, "vatIdNumber")));
            basic.add(aresItem("name_value", "Právní forma", str(a, "legalForm")));
            basic.add(aresItem("name_value", "Sídlo", str(a, "seat")));
            basic.add(aresItem("name_value", "Datum vzniku", str(a, "founded")));
            JsonArray activities = new JsonArray();
            for (JsonElement e : a.getAsJsonArray("activities")) activities.add(aresItem("value", null, e.getAsString()));
            JsonArray groups = new JsonArray();
            groups.add(aresGroup("Základní údaje", basic));
            groups.add(aresGroup("Předmět podnikání", activities));
            JsonObject o = new JsonObject();
            o.add("groups", groups);
            return ok(o, r);
        }
        throw new HttpError(404, "Subjekt s IČ " + ico + " nebyl v rejstříku nalezen.");
    }

    private static JsonObject aresItem(String type, String name, String value) {
        JsonObject o = new JsonObject();
        o.addProperty("type", type);
        if (name != null) o.addProperty("name", name);
        o.addProperty("value", value);
        return o;
    }

    private static JsonObject aresGroup(String title, JsonArray items) {
        JsonObject o = new JsonObject();
        o.addProperty("title", title);
        o.add("items", items);
        return o;
    }

    //~ commissions -----------------------------------------------------------------------------------------------

    private JsonObject commission(String id) {
        for (JsonObject c : objects(commissions)) if (str(c, "id").equals(id)) return c;
        throw new HttpError(404, "Poptávka neexistuje.");
    }

    private Resp commissionList(Req r, Integer firmId) {
        String category = r.query.getOrDefault("category", ""), locality = r.query.getOrDefault("locality", "");
        int page = Math.max(1, toInt(r.query.get("page"), 1));
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject c : objects(commissions)) {
            if (firmId != null && toInt(str(c, "firmId"), 0) != firmId) continue;
            if (!category.isEmpty() && !has(c.getAsJsonArray("categories"), category)) continue;
            if (!locality.isEmpty() && !has(c.getAsJsonArray("localities"), locality)) continue;
            found.add(c);
        }
        JsonArray list = new JsonArray();
        for (JsonObject c : page(found, page)) list.add(job(c, r, false));
        String next = firmId != null ? "{base}/firms/" + firmId + "/commissions?page="
                : "{base}/commissions?category=" + enc(category) + "&locality=" + enc(locality) + "&page=";
        JsonObject o = new JsonObject();
        o.add("cursor", cursor(found.size(), page, next));
        o.add("commissions", list);
        return ok(o, r);
    }

    private JsonObject job(JsonObject c, Req r, boolean detail) {
        String id = str(c, "id");
        JsonObject o = new JsonObject();
        for (String k : new String[]{"id", "title", "description", "isActive", "advertiserName"}) o.add(k, c.get(k));
        o.add("categoryNames", titles(categories, c.getAsJsonArray("categories")));
        o.add("localityNames", titles(localities, c.getAsJsonArray("localities")));
        o.addProperty("detailUrl", "{base}/commissions/" + id);
        o.addProperty("keyFormUrl", "{base}/commissions/" + id + "/key/form");
        boolean unlocked = detail && (r.userId != null || id.equals(commissionKeys.get(r.query.getOrDefault("key", ""))));
        JsonObject contact = new JsonObject();
        if (unlocked) {
            contact = c.getAsJsonObject("contact").deepCopy();
        } else {
            contact.add("name", c.getAsJsonObject("contact").get("name"));
        }
        contact.addProperty("isFull", unlocked);
        o.add("contact", contact);
        return o;
    }

    private Resp commissionKey(Req r, JsonObject c) {
        JsonObject values = body(r);
        failOn(validate(form("commissionKey", "", "", ""), values));
        String key = newKey().substring(0, 8).toUpperCase(Locale.ROOT);
        commissionKeys.put(key, str(c, "id"));
        JsonObject o = new JsonObject();
        o.addProperty("message", "Klíč " + key + " zpřístupňuje kontakt na zadavatele.");
        o.addProperty("key", key);
        return ok(o, r);
    }

    //~ forms, uploads, images, pages -----------------------------------------------------------------------------

    /** A form definition from forms.json with {id}, {key} and {draft} filled in ({base} is filled on output). */
    private JsonObject form(String name, String id, String key, String draft) {
        String s = GSON.toJson(forms.get(name)).replace("{id}", id).replace("{key}", key).replace("{draft}", draft);
        return JsonParser.parseString(s).getAsJsonObject();
    }

    private static JsonObject item(JsonObject def, String name) {
        for (JsonElement g : def.getAsJsonArray("groups")) {
            for (JsonElement i : g.getAsJsonObject().getAsJsonArray("items")) {
                if (str(i.getAsJsonObject(), "name").equals(name)) return i.getAsJsonObject();
            }
        }
        throw new IllegalArgumentException("No form item " + name);
    }

    /** Checks posted values against a form definition: required items, e-mail, phone, numbers, choices. */
    private static Map<String, String> validate(JsonObject def, JsonObject values) {
        Map<String, String> v = new LinkedHashMap<>();
        for (JsonElement g : def.getAsJsonArray("groups")) {
            for (JsonElement ie : g.getAsJsonObject().getAsJsonArray("items")) {
                JsonObject item = ie.getAsJsonObject();
                String name = str(item, "name"), type = str(item, "type");
                boolean required = item.has("isRequired") && item.get("isRequired").getAsBoolean();
                String value = str(values, name).trim();
                boolean empty = value.isEmpty() || value.equals("[]") || value.equals("false")
                        || (type.equals("checkbox_list") && value.replaceAll("[\\[\\]' ,]", "").isEmpty());
                if (empty) {
                    if (required) v.put(name, type.equals("checkbox") ? "Toto políčko je nutné zaškrtnout." : "Toto pole je povinné.");
                    continue;
                }
                switch (type) {
                    case "email":
                        if (!value.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) v.put(name, "Neplatná e-mailová adresa.");
                        break;
                    case "phone":
                        if (!value.matches("[+0-9 ()/-]+") || value.replaceAll("\\D", "").length() < 9) v.put(name, "Neplatné telefonní číslo.");
                        break;
                    case "password":
                        if (value.length() < 6) v.put(name, "Heslo musí mít alespoň 6 znaků.");
                        break;
                    case "int":
                        if (!value.matches("-?\\d+")) v.put(name, "Zadejte celé číslo.");
                        break;
                    case "float":
                        if (!value.replace(',', '.').matches("-?\\d+(\\.\\d+)?")) v.put(name, "Zadejte číslo.");
                        break;
                    case "select":
                    case "radio":
                    case "color_select":
                        if (item.has("choices") && !choiceKeys(item.getAsJsonArray("choices")).contains(value)) v.put(name, "Neplatná volba.");
                        break;
                    default:
                        break;
                }
            }
        }
        return v;
    }

    private static Set<String> choiceKeys(JsonArray choices) {
        Set<String> keys = new HashSet<>();
        for (JsonElement c : choices) keys.add(str(c.getAsJsonObject(), "k"));
        return keys;
    }

    private static void failOn(Map<String, String> violations) {
        if (!violations.isEmpty()) throw new HttpError(422, "Formulář obsahuje chyby.", violations);
    }

    private Resp testFormSubmit(Req r) {
        JsonObject values = body(r);
        failOn(validate(form("test", "", "", ""), values));
        testSubmissions.add(values);
        return message(200, "Formulář byl přijat (" + values.size() + " hodnot).", r);
    }

    private Resp upload(Req r) {
        if (r.body.length == 0) throw new HttpError(422, "Prázdný soubor.", java.util.Collections.singletonMap("null", "Soubor je prázdný."));
        int id = nextUploadId++;
        uploads.put(id, r.body);
        String name = r.ex.getRequestHeaders().getFirst("X-Dorverex-Filename");
        uploadNames.put(id, name == null ? "soubor-" + id : name);
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        return json(201, o, r);
    }

    private Resp uploaded(int id) {
        byte[] data = uploads.get(id);
        if (data == null) throw new HttpError(404, "Soubor neexistuje.");
        Resp resp = new Resp(200, data);
        String head = new String(data, 0, Math.min(4, data.length), StandardCharsets.ISO_8859_1);
        resp.contentType = head.startsWith("\u0089PNG") ? "image/png" : head.startsWith("%PDF") ? "application/pdf" : "image/jpeg";
        return resp;
    }

    /** A one-colour PNG; the colour follows from the image name, so each picture looks different. */
    private static Resp placeholderPng(String name, boolean thumb) throws IOException {
        int w = thumb ? 120 : 640, h = thumb ? 120 : 400;
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((name.hashCode() & 0xffff) / 65536f, 0.45f, 0.85f);
        for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        Resp resp = new Resp(200, out.toByteArray());
        resp.contentType = "image/png";
        return resp;
    }

    private Resp webPage(Req r, String name) {
        if (name.equals("form-item")) {
            return html("Webová položka", "<input id=\"value\" type=\"text\">",
                    "var formItem={getValue:function(){return document.getElementById('value').value;},"
                            + "setValue:function(v){document.getElementById('value').value=v;}};", r);
        }
        JsonElement p = catalogue.getAsJsonObject("pages").get(name);
        if (p == null) throw new HttpError(404, "Stránka neexistuje.");
        JsonObject page = p.getAsJsonObject();
        JsonObject meta = chosenActive(page.getAsJsonObject("metadata").deepCopy(), r);
        String script = "var mobileApp={getMetadata:function(){return " + GSON.toJson(GSON.toJson(meta)) + ";},"
                + "getGalleries:function(){return " + GSON.toJson(GSON.toJson(page.get("galleries"))) + ";}};";
        return html(str(page, "title"), str(page, "body"), script, r);
    }

    /** Marks what the page's query chose (category, sort, filter values) as active in the shop metadata. */
    private static JsonObject chosenActive(JsonObject meta, Req r) {
        Set<String> chosen = new HashSet<>();
        String raw = r.ex.getRequestURI().getRawQuery();
        if (raw != null) for (String pair : raw.split("&")) chosen.add(URLDecoder.decode(pair, StandardCharsets.UTF_8));
        if (r.query.containsKey("kategorie")) meta.addProperty("activeCategoryUid", r.query.get("kategorie"));
        if (r.query.containsKey("sort") && meta.has("sort")) {
            for (JsonObject i : objects(meta.getAsJsonObject("sort").getAsJsonArray("items"))) {
                i.addProperty("isActive", chosen.contains(str(i, "url").substring(str(i, "url").indexOf('?') + 1)));
            }
        }
        if (meta.has("filters")) {
            for (JsonObject g : objects(meta.getAsJsonObject("filters").getAsJsonArray("groups"))) {
                if (!r.query.containsKey(str(g, "name"))) continue;
                for (JsonObject i : objects(g.getAsJsonArray("items"))) i.addProperty("isActive", chosen.contains(str(g, "name") + "=" + str(i, "name")));
            }
        }
        return meta;
    }

    //~ small helpers ---------------------------------------------------------------------------------------------

    private static <T> List<T> page(List<T> all, int page) {
        int from = Math.min(all.size(), (page - 1) * PAGE_SIZE);
        return all.subList(from, Math.min(all.size(), from + PAGE_SIZE));
    }

    private static JsonObject cursor(int total, int page, String pageUrlPrefix) {
        boolean hasNext = page * PAGE_SIZE < total;
        JsonObject c = new JsonObject();
        c.addProperty("itemsCount", total);
        c.addProperty("page", page);
        c.add("nextPage", hasNext ? new JsonPrimitive(page + 1) : JsonNull.INSTANCE);
        c.add("previousPage", page > 1 ? new JsonPrimitive(page - 1) : JsonNull.INSTANCE);
        if (hasNext) c.addProperty("nextPageUrl", pageUrlPrefix + (page + 1));
        return c;
    }

    private static List<JsonObject> objects(JsonArray a) {
        List<JsonObject> list = new ArrayList<>();
        if (a != null) for (JsonElement e : a) list.add(e.getAsJsonObject()); // a missing list is an empty one
        return list;
    }

    private static JsonArray titles(JsonArray source, JsonArray values) {
        JsonArray out = new JsonArray();
        for (JsonObject s : objects(source)) if (has(values, str(s, "value"))) out.add(s.get("title"));
        return out;
    }

    private static boolean has(JsonArray a, String value) {
        for (JsonElement e : a) if (e.getAsString().equals(value)) return true;
        return false;
    }

    /** String value of a field: strings as they are, other JSON as text, missing or null as "". */
    private static String str(JsonObject o, String key) {
        if (o == null || !o.has(key) || o.get(key).isJsonNull()) return "";
        JsonElement e = o.get(key);
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static int toInt(String s, int fallback) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return fallback;
        }
    }

    private static String enc(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    /** Lower case without diacritics, for search. */
    private static String norm(String s) {
        return Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT);
    }

    private static boolean containsAll(String text, String words) {
        for (String w : words.split("\\s+")) if (!w.isEmpty() && !text.contains(w)) return false;
        return true;
    }

    /** Metres between a lat/lon pair and a {lat,lon} object. */
    private static double distance(double[] from, JsonObject to) {
        double lat1 = Math.toRadians(from[0]), lat2 = Math.toRadians(to.get("lat").getAsDouble());
        double dLat = lat2 - lat1, dLon = Math.toRadians(to.get("lon").getAsDouble() - from[1]);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private String newKey() {
        byte[] b = new byte[12];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }
}
