// Stand-in for the shop's REST backend, for tests and the start command.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

/**
 * POST /rest/V1/&lt;path&gt; answers every path of the app's APIServices with {status, msg, data};
 * GET serves placeholder images (/media/...), PDFs (*.pdf), TVC files (/tvc/...) and small HTML
 * pages (anything else). Shop data comes from stubs/shop-data.json (relative to the working
 * directory); users, OTPs, wishlist, compare list, quotes, recently viewed and the signed-in
 * user live in memory until reset(). Seeded user: asha@example.com / secret123.
 * Lists page by "page" (10 per page, all items when no page is sent). Price by pincode: the
 * base price plus 2% per step of the pincode's first digit above 1. The tile calculator takes
 * the room in feet and the tile size in mm.
 */
public final class ShopServer {
    private static final String API = "/rest/V1/";
    private static final int PAGE = 10;
    private static final Pattern RANGE = Pattern.compile("(\\d+(?:\\.\\d+)?)-(\\d+(?:\\.\\d+)?)");
    private static final Pattern SIZE = Pattern.compile("(\\d+)x(\\d+)");
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final String WRONG_OTP = "The OTP you entered is incorrect";

    private final HttpServer http;
    private final ExecutorService pool;
    private final JsonObject data;
    private final Map<String, JsonObject> products = new HashMap<>();
    private final Map<String, JsonObject> categories = new LinkedHashMap<>();
    private final Map<String, String> parents = new HashMap<>();
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();

    private final List<JsonObject> users = new ArrayList<>();
    private final Map<String, String[]> otps = new HashMap<>();
    private final Set<String> wishlist = new LinkedHashSet<>();
    private final Set<String> compare = new LinkedHashSet<>();
    private final LinkedList<String> recent = new LinkedList<>();
    private final List<JsonObject> quotes = new ArrayList<>();
    private JsonObject session;
    private int quoteSeq;

    private ShopServer(int port) throws IOException {
        try (Reader r = Files.newBufferedReader(Paths.get("stubs", "shop-data.json"), StandardCharsets.UTF_8)) {
            data = new JsonParser().parse(r).getAsJsonObject();
        }
        for (JsonElement p : data.getAsJsonArray("products")) products.put(s(p, "id"), p.getAsJsonObject());
        index(data.getAsJsonArray("categories"), "");
        reset();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        pool = Executors.newCachedThreadPool(task -> {
            Thread t = new Thread(task, "shop-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
    }

    public static ShopServer start(int port) {
        try {
            return new ShopServer(port);
        } catch (IOException e) {
            throw new IllegalStateException("backend replacement did not start", e);
        }
    }

    public static void main(String[] args) throws InterruptedException {
        ShopServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Shop backend at " + server.baseUrl() + " (API " + server.baseUrl() + "rest/V1/)");
        Thread.currentThread().join(); // serves until the process is stopped
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** The OTP last issued for this email (what the user would receive by SMS), or null once it verified a mobile. */
    public synchronized String otp(String email) {
        String[] otp = otps.get(email.toLowerCase(Locale.ROOT));
        return otp == null ? null : otp[0];
    }

    /** Restores the state the data file describes: its users, nothing else. */
    public synchronized void reset() {
        users.clear();
        for (JsonElement u : data.getAsJsonArray("users")) users.add(u.getAsJsonObject().deepCopy());
        otps.clear();
        wishlist.clear();
        compare.clear();
        recent.clear();
        quotes.clear();
        session = null;
        quoteSeq = 1000;
    }

    private void index(JsonArray tree, String parent) {
        for (JsonElement e : tree) {
            categories.put(s(e, "id"), e.getAsJsonObject());
            parents.put(s(e, "id"), parent);
            index(arr(e, "children"), s(e, "id"));
        }
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if ("POST".equals(ex.getRequestMethod()) && path.startsWith(API)) {
                JsonObject reply;
                int code = 200;
                try (Reader r = new InputStreamReader(ex.getRequestBody(), StandardCharsets.UTF_8)) {
                    JsonElement body = new JsonParser().parse(r);
                    synchronized (this) {
                        JsonElement result = call(path.substring(API.length()), body.isJsonObject() ? body.getAsJsonObject() : new JsonObject());
                        if (result == null) {
                            code = 404;
                            reply = o("status", "error", "msg", "Unknown service " + path);
                        } else {
                            reply = o("status", "ok", "msg", "", "data", result);
                        }
                    }
                } catch (Fail f) {
                    reply = o("status", "error", "msg", f.getMessage());
                }
                String json = GSON.toJson(reply).replaceAll("(?<=[\\[:,])\"/", Matcher.quoteReplacement("\"" + baseUrl()));
                send(ex, code, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/media/")) {
                send(ex, 200, "image/png", files.computeIfAbsent(path, ShopServer::png));
            } else if (path.endsWith(".pdf")) {
                send(ex, 200, "application/pdf", files.computeIfAbsent(path, ShopServer::pdf));
            } else if (path.startsWith("/tvc/")) {
                // The smallest valid MP4: one ftyp box.
                send(ex, 200, "video/mp4", new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0, 'i', 's', 'o', 'm', 'm', 'p', '4', '1'});
            } else {
                String title = title(path);
                send(ex, 200, "text/html; charset=utf-8", ("<!DOCTYPE html><html><head><title>" + title + "</title></head><body><h1>"
                        + title + "</h1><p>" + path + "</p></body></html>").getBytes(StandardCharsets.UTF_8));
            }
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** "/pages/about-us" gives "About Us". */
    private static String title(String path) {
        String name = path.substring(path.lastIndexOf('/') + 1).replaceAll("\\.[a-z]+$", "").replaceAll("[-_]+", " ").trim();
        StringBuilder sb = new StringBuilder();
        for (String w : (name.isEmpty() ? "shop" : name).split(" "))
            sb.append(sb.length() > 0 ? " " : "").append(Character.toUpperCase(w.charAt(0))).append(w.substring(1));
        return sb.toString();
    }

    /** A solid square whose colour follows the path, so each image looks different. */
    private static byte[] png(String path) {
        BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        int[] pixels = new int[96 * 96];
        Arrays.fill(pixels, Color.HSBtoRGB((path.hashCode() & 0xffff) / 65535f, 0.45f, 0.85f));
        img.setRGB(0, 0, 96, 96, pixels, 0, 96);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /** A one-page PDF titled after the file name. */
    private static byte[] pdf(String path) {
        String text = "BT /F1 24 Tf 72 760 Td (" + title(path).replaceAll("[^A-Za-z0-9 ]", "") + ") Tj ET";
        String[] objects = {"<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream", "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder sb = new StringBuilder("%PDF-1.4\n");
        StringBuilder xref = new StringBuilder("xref\n0 6\n0000000000 65535 f \n");
        for (int i = 0; i < objects.length; i++) {
            xref.append(String.format("%010d 00000 n \n", sb.length()));
            sb.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int start = sb.length();
        sb.append(xref).append("trailer\n<< /Size 6 /Root 1 0 R >>\nstartxref\n").append(start).append("\n%%EOF\n");
        return sb.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    // ---------------------------------------------------------------- services

    private JsonElement call(String path, JsonObject b) {
        switch (path) {
            case "home": return home();
            case "navigation": return navigation();
            case "catgories":
            case "subcatgories":
                if (!s(b, "category_id").isEmpty()) return map(list(arr(category(s(b, "category_id")), "children")), this::categoryTree);
                // no category named: the whole tree
            case "categorylist": return map(items("categories"), this::categoryTree);
            case "productslist": return productList(b);
            case "product/search": return productPage(s(b, "search"), search(s(b, "search")), b);
            case "product/suggest": return suggest(s(b, "query"));
            case "recent_products": return productPage("Recently Viewed", ids(recent), b);
            case "new_launches": return productPage("New Launches", newLaunches(), b);
            case "product/details": return productDetails(b);
            case "product/getprice": return price(b);
            case "product/addToWishlist": return add(wishlist, b, "Product added to your wishlist");
            case "product/removeWishlist": return remove(wishlist, b, "Product removed from your wishlist", "This product is not in your wishlist");
            case "product/getWishlist": return productPage("Wishlist", ids(wishlist), b);
            case "product/clearWishlist":
                wishlist.clear();
                return str("Your wishlist has been cleared");
            case "product/addToCompare": return add(compare, b, "Product added to your compare list");
            case "product/removeFromCompare": return remove(compare, b, "Product removed from your compare list", "This product is not in your compare list");
            case "product/comparelist": return compareList();
            case "requestquote": return requestQuote();
            case "myquotes": return paged(quotes, b, "total_records", "myquotes", this::quote);
            case "catalogues": {
                List<JsonObject> all = items("catalogues");
                JsonObject r = paged(sort(filter(all, obj(b, "filter")), obj(b, "sortby")), b, "total_records", "items", c -> o("id", s(c, "id"),
                        "title", s(c, "title"), "l_image", s(c, "image"), "m_image", s(c, "image"), "date", s(c, "date"), "file", s(c, "file"),
                        "is_new", s(c, "is_new"), "type", s(c, "type")));
                r.add("filters", filters("catalogues", all));
                return r;
            }
            case "tvc": return paged(sort(items("tvc"), obj(b, "sortby")), b, "total_records", "items", t -> t);
            case "dealers": return paged(sort(filter(items("dealers"), obj(b, "filter")), obj(b, "sortby")), b, "total_dealer", "dealer", d -> d);
            case "dealer_filter":
            case "locations": return data.getAsJsonArray("locations");
            case "news": return data.getAsJsonArray("news");
            case "blogs": return data.getAsJsonArray("blogs");
            case "notification": return paged(items("notifications"), b, "total_records", "items",
                    n -> put(n.deepCopy(), "dp_type", s(find("deeplinks", "id", s(n, "dp_id")), "type")));
            case "deeplinkdata": return deeplinkData(s(b, "deeplink_id"));
            case "offlinedata": {
                JsonObject c = category(s(b, "category_id"));
                return o("category", map(list(arr(c, "children")), k -> o("id", s(k, "id"), "name", s(k, "name"))),
                        "products", map(productsIn(s(c, "id")), this::full));
            }
            case "calcProductlist": return map(products(p -> !s(p, "per_box").isEmpty()),
                    p -> o("id", s(p, "id"), "name", s(p, "name") + " (" + s(p, "tile_size") + ")"));
            case "calculate": return calculate(b);
            case "customer/login": return login(b);
            case "customer/sendotp": return sendOtp(b);
            case "customer/create": return createUser(b);
            case "customer/resetpassword": {
                JsonObject u = found(user(s(b, "email")), "No account is registered with this email address");
                return str("A link to reset your password has been sent to " + s(u, "email"));
            }
            case "customer/updateprofileotp": {
                found(user(s(b, "email")), "Customer not found");
                if (!b.has("otp")) {
                    issueOtp(s(b, "email"), s(b, "mobile"));
                    return o("mobile", s(b, "mobile"));
                }
                // The code the user typed: the right one verifies the mobile for updateprofile.
                String[] otp = otps.get(s(b, "email").toLowerCase(Locale.ROOT));
                if (otp == null || !otp[1].equals(s(b, "mobile")) || !s(b, "otp").equals(otp[0])) throw new Fail(WRONG_OTP);
                otp[0] = null;
                return o("mobile", s(b, "mobile"));
            }
            case "customer/updateprofile": return updateProfile(b);
            case "customer/subscribe": {
                if (session == null) throw new Fail("Please sign in to subscribe to our newsletter");
                boolean on = "1".equals(s(b, "status"));
                session.addProperty("is_subscribed", on ? "1" : "0");
                return str(on ? "You have subscribed to our newsletter" : "You have unsubscribed from our newsletter");
            }
            default: return null;
        }
    }

    private JsonElement home() {
        JsonObject home = data.getAsJsonObject("home");
        JsonArray sections = new JsonArray();
        for (JsonElement e : arr(home, "sections")) {
            String type = s(e, "type"), cat = s(e, "category"), source = s(e, "source");
            JsonObject section = o("id", cat.isEmpty() ? "0" : cat, "type", type, "title", s(e, "title"));
            if (type.equals("category")) {
                List<JsonObject> all = new ArrayList<>();
                for (JsonObject top : items("categories")) {
                    all.add(top);
                    all.addAll(list(arr(top, "children")));
                }
                section.add("items", map(all, this::categoryItem));
            } else if (type.equals("grid")) {
                List<JsonObject> picks = source.equals("launch") ? newLaunches() : source.equals("recent") ? ids(recent) : productsIn(cat);
                section.add("items", map(picks.subList(0, Math.min(4, picks.size())), this::mini));
            } else {
                section.add("items", arr(e, "items"));
            }
            sections.add(section);
        }
        return o("banners", arr(home, "banners"), "catalog", map(items("catalogues"),
                c -> o("id", s(c, "id"), "title", s(c, "title"), "icon", s(c, "image"), "file", s(c, "file"))), "sections", sections,
                "tile_id", s(home, "tile_id"), "bathware_id", s(home, "bathware_id"));
    }

    private JsonElement navigation() {
        JsonArray sections = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("navigation")) {
            JsonObject section = e.getAsJsonObject().deepCopy();
            if (s(e, "type").equals("category"))
                section.add("items", map(items("categories"), c -> o("id", s(c, "id"), "name", s(c, "name"))));
            sections.add(section);
        }
        return o("sections", sections);
    }

    private JsonElement productList(JsonObject b) {
        JsonObject c = category(s(b, "category_id"));
        List<JsonObject> all = productsIn(s(c, "id"));
        JsonObject r = productPage(s(c, "name"), sort(filter(all, obj(b, "filter")), obj(b, "sortby")), b);
        r.add("filter", filters("products", all));
        // A category with children offers them as tabs; a leaf offers itself and its siblings.
        JsonArray tabs = arr(c, "children");
        if (tabs.size() == 0 && !parents.get(s(c, "id")).isEmpty()) tabs = arr(categories.get(parents.get(s(c, "id"))), "children");
        r.add("category", map(list(tabs), this::categoryTree));
        return r;
    }

    private JsonElement productDetails(JsonObject b) {
        JsonObject p = product(s(b, "product_id"));
        JsonElement info = b.get("attribute_info");
        if (info != null && info.isJsonArray() && info.getAsJsonArray().size() > 0 && !s(p, "parent_id").isEmpty()) {
            for (JsonObject member : family(p)) {
                boolean all = true;
                for (JsonElement sel : info.getAsJsonArray()) {
                    JsonObject attr = find("variant_attributes", "attribute_id", s(sel, "attribute_id"));
                    all &= attr != null && s(member, s(attr, "code")).equals(s(sel, "option_id"));
                }
                if (all) {
                    p = member;
                    break;
                }
            }
        }
        recent.remove(s(p, "id"));
        recent.addFirst(s(p, "id"));
        if (recent.size() > 10) recent.removeLast();
        return detail(p);
    }

    private JsonObject detail(JsonObject p) {
        JsonObject d = full(p);
        List<JsonObject> related = products(x -> s(x, "category").equals(s(p, "category")) && x != p);
        d.add("relatedproduct", map(related.subList(0, Math.min(4, related.size())), this::mini));
        d.add("recently_viewed", map(ids(recent).stream().filter(x -> x != p).collect(Collectors.toList()), this::mini));
        return d;
    }

    private JsonElement price(JsonObject b) {
        JsonObject p = product(s(b, "product_id"));
        String pin = s(b, "pincode").trim();
        if (!pin.matches("[1-9]\\d{5}")) throw new Fail("Please enter a valid 6 digit pincode");
        long price = Math.round(num(s(p, "price")) * (100 + 2 * (pin.charAt(0) - '1')) / 100.0);
        return o("product_id", s(p, "id"), "pincode", pin, "price", "₹ " + price);
    }

    private JsonElement add(Set<String> set, JsonObject b, String message) {
        set.add(s(product(s(b, "product_id")), "id"));
        return str(message);
    }

    private JsonElement remove(Set<String> set, JsonObject b, String message, String missing) {
        if (!set.remove(s(b, "product_id"))) throw new Fail(missing);
        return str(message);
    }

    private JsonElement compareList() {
        List<JsonObject> items = ids(compare);
        JsonObject r = new JsonObject();
        for (String key : new String[]{"id", "name", "image", "sku", "is_new"}) r.add(key, map(items, p -> new JsonPrimitive(s(p, key))));
        r.add("price", map(items, p -> new JsonPrimitive(rupees(p))));
        Set<String> labels = new LinkedHashSet<>();
        for (JsonObject p : items) for (JsonElement sp : spec(p)) labels.add(s(sp, "label"));
        JsonArray specs = new JsonArray();
        for (String label : labels) {
            JsonArray values = new JsonArray();
            for (JsonObject p : items) {
                String v = "";
                for (JsonElement sp : spec(p)) if (s(sp, "label").equals(label)) v = s(sp, "value");
                values.add(v);
            }
            specs.add(o("key", label, "name", label, "type", "text", "value", values));
        }
        r.add("specification", specs);
        return r;
    }

    private JsonElement requestQuote() {
        if (wishlist.isEmpty()) throw new Fail("Add products to your wishlist to request a quote");
        String id = String.valueOf(++quoteSeq);
        JsonArray items = new JsonArray();
        wishlist.forEach(items::add);
        quotes.add(0, o("request_id", id, "request_date", new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH).format(new Date()), "items", items));
        return str("Your quote request " + id + " for " + items.size() + " products has been received");
    }

    private JsonElement quote(JsonObject q) {
        List<String> ids = new ArrayList<>();
        for (JsonElement e : arr(q, "items")) ids.add(e.getAsString());
        return o("request_id", s(q, "request_id"), "request_date", s(q, "request_date"), "items", map(ids(ids), this::mini));
    }

    private JsonElement suggest(String query) {
        String term = query.trim().toLowerCase(Locale.ROOT);
        Set<String> titles = new LinkedHashSet<>();
        if (!term.isEmpty()) {
            for (JsonObject c : categories.values()) if (s(c, "name").toLowerCase(Locale.ROOT).contains(term)) titles.add(s(c, "name"));
            for (JsonObject p : items("products"))
                if (s(p, "name").toLowerCase(Locale.ROOT).contains(term)) titles.add(s(p, "name"));
        }
        return map(titles.stream().limit(10).collect(Collectors.toList()), t -> o("title", t, "num_result", search(t).size()));
    }

    private JsonElement deeplinkData(String id) {
        JsonObject link = find("deeplinks", "id", id);
        if (link == null) throw new Fail("This link is no longer available");
        String title = s(link, "title");
        switch (s(link, "type")) {
            case "category":
                return o("title", title, "category", categoryTree(category(s(link, "category_id"))));
            case "product_detail":
                return o("title", title, "productsdetail", detail(product(s(link, "product_id"))));
            default:
                List<String> ids = new ArrayList<>();
                for (JsonElement e : arr(link, "products")) ids.add(e.getAsString());
                List<JsonObject> items = ids(ids);
                return o("title", title, "total_records", items.size(), "products", map(items, this::mini), "filter", filters("products", items));
        }
    }

    private JsonElement calculate(JsonObject b) {
        double length = num(s(b, "room_length")), width = num(s(b, "room_width"));
        if (!(length > 0) || !(width > 0)) throw new Fail("Please enter the room length and breadth in feet");
        JsonObject p = product(s(b, "product_id"));
        Matcher size = SIZE.matcher(s(p, "tile_size"));
        int perBox = (int) num(s(p, "per_box"));
        if (!size.find() || perBox <= 0) throw new Fail("The tile calculator does not cover " + s(p, "name"));
        double area = length * width;
        double tileArea = Integer.parseInt(size.group(1)) * Integer.parseInt(size.group(2)) / (304.8 * 304.8);
        long tiles = (long) Math.ceil(area / tileArea - 1e-9);
        return o("room_area", String.format(Locale.ROOT, "%.2f sq.ft", area), "no_of_tiles", tiles, "tile_per_box", perBox,
                "total_boxes", (tiles + perBox - 1) / perBox);
    }

    // ---------------------------------------------------------------- customers

    private JsonElement login(JsonObject b) {
        JsonObject u = user(s(b, "email"));
        if (u == null || !s(u, "password").equals(s(b, "password"))) throw new Fail("Invalid email or password");
        session = u;
        return customer(u);
    }

    private JsonElement sendOtp(JsonObject b) {
        if (user(s(b, "email")) != null) throw new Fail("An account with this email address already exists");
        if (s(b, "mobile").isEmpty()) throw new Fail("Please enter your mobile number");
        issueOtp(s(b, "email"), s(b, "mobile"));
        return o("mobile", s(b, "mobile"));
    }

    private JsonElement createUser(JsonObject b) {
        String email = s(b, "email");
        if (user(email) != null) throw new Fail("An account with this email address already exists");
        String[] otp = otps.get(email.toLowerCase(Locale.ROOT));
        if (otp == null || !otp[1].equals(s(b, "mobile"))) throw new Fail("Please verify your mobile number with the OTP first");
        if (!s(b, "otp").equals(otp[0])) throw new Fail(WRONG_OTP);
        otps.remove(email.toLowerCase(Locale.ROOT));
        int id = users.stream().mapToInt(u -> Integer.parseInt(s(u, "customer_id"))).max().orElse(0) + 1;
        JsonObject u = o("customer_id", id, "firstname", s(b, "firstname"), "lastname", s(b, "lastname"), "email", email,
                "password", s(b, "password"), "mobile", s(b, "mobile"), "is_subscribed", "1".equals(s(b, "is_subscribed")) ? "1" : "0");
        users.add(u);
        session = u;
        return customer(u);
    }

    private JsonElement updateProfile(JsonObject b) {
        JsonObject u = found(user(s(b, "email")), "Customer not found");
        String mobile = s(b, "mobile");
        if (!mobile.equals(s(u, "mobile"))) {
            String[] otp = otps.get(s(u, "email").toLowerCase(Locale.ROOT));
            if (otp == null || otp[0] != null || !otp[1].equals(mobile)) throw new Fail("Please verify your new mobile number with the OTP first");
            otps.remove(s(u, "email").toLowerCase(Locale.ROOT));
        }
        JsonObject a = obj(b, "address");
        u.addProperty("firstname", s(b, "firstname"));
        u.addProperty("lastname", s(b, "lastname"));
        u.addProperty("mobile", mobile);
        u.add("address", o("street", s(a, "street"), "city", s(a, "city"), "region", s(a, "region"), "country", s(a, "country"), "pincode", s(a, "pincode")));
        session = u;
        return customer(u);
    }

    private String issueOtp(String email, String mobile) {
        String otp = String.format("%06d", random.nextInt(1_000_000));
        otps.put(email.toLowerCase(Locale.ROOT), new String[]{otp, mobile});
        return otp;
    }

    private JsonObject user(String email) {
        for (JsonObject u : users) if (s(u, "email").equalsIgnoreCase(email.trim())) return u;
        return null;
    }

    private static JsonObject customer(JsonObject u) {
        JsonObject r = o("customer_id", s(u, "customer_id"), "firstname", s(u, "firstname"), "lastname", s(u, "lastname"),
                "email", s(u, "email"), "mobile", s(u, "mobile"), "is_subscribed", s(u, "is_subscribed"));
        JsonObject a = obj(u, "address");
        if (a.size() > 0) {
            JsonArray street = new JsonArray();
            street.add(s(a, "street"));
            r.add("address", o("street", street, "city", s(a, "city"), "region", s(a, "region"), "country", s(a, "country"), "pincode", s(a, "pincode")));
        }
        return r;
    }

    // ---------------------------------------------------------------- products and categories

    private JsonObject product(String id) {
        return found(products.get(id), "Product not found");
    }

    private JsonObject category(String id) {
        return found(categories.get(id), "Category not found");
    }

    private static JsonObject found(JsonObject o, String missing) {
        if (o == null) throw new Fail(missing);
        return o;
    }

    /** The entry of a data list whose idKey equals id, or null. */
    private JsonObject find(String list, String idKey, String id) {
        for (JsonObject o : items(list)) if (s(o, idKey).equals(id)) return o;
        return null;
    }

    private List<JsonObject> products(Predicate<JsonObject> test) {
        return items("products").stream().filter(test).collect(Collectors.toList());
    }

    private List<JsonObject> ids(Collection<String> ids) {
        return ids.stream().map(products::get).collect(Collectors.toList());
    }

    private List<JsonObject> newLaunches() {
        return products(p -> s(p, "is_new").equals("true"));
    }

    private List<JsonObject> family(JsonObject p) {
        return products(x -> s(x, "parent_id").equals(s(p, "parent_id")));
    }

    /** Products of the category and of every category under it. */
    private List<JsonObject> productsIn(String categoryId) {
        return products(p -> {
            for (String c = s(p, "category"); !c.isEmpty(); c = parents.getOrDefault(c, "")) if (c.equals(categoryId)) return true;
            return false;
        });
    }

    /** Every word of the term must appear in the product's name, sku, category, colour, finish or description. */
    private List<JsonObject> search(String term) {
        List<String> words = Arrays.asList(term.trim().toLowerCase(Locale.ROOT).split("\\s+"));
        return products(p -> {
            String text = String.join(" ", s(p, "name"), s(p, "sku"), s(categories.get(s(p, "category")), "name"),
                    s(categories.get(parents.get(s(p, "category"))), "name"), s(p, "color"), s(p, "finish"), s(p, "description")).toLowerCase(Locale.ROOT);
            return words.stream().allMatch(text::contains);
        });
    }

    private JsonObject categoryItem(JsonObject c) {
        return o("id", s(c, "id"), "name", s(c, "name"), "image", s(c, "image"), "l_image", s(c, "image"), "m_image", s(c, "image"), "s_image", s(c, "image"));
    }

    private JsonObject categoryTree(JsonObject c) {
        return put(categoryItem(c), "banners", arr(c, "banners"), "children", map(list(arr(c, "children")), this::categoryTree));
    }

    private JsonObject productPage(String title, List<JsonObject> items, JsonObject b) {
        return put(paged(items, b, "total_records", "products", this::mini), "title", title);
    }

    private static String rupees(JsonObject p) {
        return "₹ " + s(p, "price");
    }

    private JsonObject mini(JsonObject p) {
        String id = s(p, "id"), img = s(p, "image");
        return o("id", id, "name", s(p, "name"), "sku", s(p, "sku"), "price", rupees(p), "image", img, "l_image", img, "m_image", img, "tile_size", s(p, "tile_size"),
                "finish", s(p, "finish"), "is_new", s(p, "is_new"), "parent_id", s(p, "parent_id"), "product_url", "/products/" + id,
                "in_wishlist", wishlist.contains(id) ? "true" : "false", "specification", spec(p));
    }

    /** Everything the detail screen and the offline download read. */
    private JsonObject full(JsonObject p) {
        JsonArray features = new JsonArray(), images = new JsonArray();
        for (JsonElement e : arr(p, "features")) features.add(o("description", e.getAsString()));
        for (JsonElement e : arr(p, "images")) images.add(o("image", e.getAsString(), "zoom_image", e.getAsString()));
        return put(mini(p), "short_description", s(p, "description"), "pdf_url", s(p, "pdf"), "video_url", s(p, "video"),
                "color", s(p, "color"), "subcategory_id", s(p, "category"), "show", "true", "features", features, "relatedimage", images,
                "variant", variants(p));
    }

    private JsonArray spec(JsonObject p) {
        JsonArray r = new JsonArray();
        for (JsonObject a : items("variant_attributes"))
            if (!s(p, s(a, "code")).isEmpty()) r.add(o("label", s(a, "label"), "value", s(p, s(a, "code"))));
        for (Map.Entry<String, JsonElement> e : obj(p, "spec").entrySet()) r.add(o("label", e.getKey(), "value", e.getValue().getAsString()));
        return r;
    }

    /** The attributes in which the product's family differ; each option names the products that have it. */
    private JsonArray variants(JsonObject p) {
        JsonArray r = new JsonArray();
        if (s(p, "parent_id").isEmpty()) return r;
        for (JsonObject a : items("variant_attributes")) {
            String code = s(a, "code");
            Map<String, JsonArray> options = new TreeMap<>();
            for (JsonObject m : family(p)) if (!s(m, code).isEmpty()) options.computeIfAbsent(s(m, code), k -> new JsonArray()).add(s(m, "id"));
            if (options.size() < 2) continue;
            JsonArray opts = new JsonArray();
            options.forEach((value, ids) -> opts.add(o("option_id", value, "option_label", value,
                    "hex_code", code.equals("color") ? s(data.getAsJsonObject("colors"), value) : "",
                    "selected", value.equals(s(p, code)), "available", true, "products", ids)));
            r.add(o("attribute_id", s(a, "attribute_id"), "attribute_code", code, "attribute_label", s(a, "label"), "attribute_options", opts));
        }
        return r;
    }

    // ---------------------------------------------------------------- lists: filter, sort, page

    /** Filter values are comma-separated choices, or "min-max" for a numeric range, keyed by the field they test. */
    private static List<JsonObject> filter(List<JsonObject> items, JsonObject filter) {
        List<JsonObject> r = items;
        for (String code : filter.keySet()) {
            String value = s(filter, code);
            if (value.isEmpty()) continue;
            Matcher m = RANGE.matcher(value);
            Predicate<JsonObject> test;
            if (m.matches()) {
                double lo = Double.parseDouble(m.group(1)), hi = Double.parseDouble(m.group(2));
                test = x -> num(s(x, code)) >= lo && num(s(x, code)) <= hi;
            } else {
                Set<String> wanted = new HashSet<>();
                for (String v : value.split(",")) wanted.add(v.trim().toLowerCase(Locale.ROOT));
                test = x -> wanted.contains(s(x, code).toLowerCase(Locale.ROOT));
            }
            r = r.stream().filter(test).collect(Collectors.toList());
        }
        return r;
    }

    private static List<JsonObject> sort(List<JsonObject> items, JsonObject sortby) {
        Comparator<JsonObject> order = (x, y) -> 0;
        for (String key : sortby.keySet()) {
            Comparator<JsonObject> c = (x, y) -> {
                String a = s(x, key), b = s(y, key);
                return isNum(a) && isNum(b) ? Double.compare(num(a), num(b)) : a.compareToIgnoreCase(b);
            };
            order = order.thenComparing(s(sortby, key).equalsIgnoreCase("desc") ? c.reversed() : c);
        }
        List<JsonObject> r = new ArrayList<>(items);
        r.sort(order);
        return r;
    }

    private JsonArray filters(String kind, List<JsonObject> items) {
        JsonArray r = new JsonArray();
        for (JsonObject def : list(data.getAsJsonObject("filters").getAsJsonArray(kind))) {
            String code = s(def, "code");
            JsonObject f = o("name", s(def, "name"), "code", code, "type", s(def, "type"), "values", new JsonArray());
            if (s(def, "type").equals("range")) {
                if (items.isEmpty()) continue;
                f.addProperty("min", String.valueOf((long) Math.floor(items.stream().mapToDouble(x -> num(s(x, code))).min().getAsDouble())));
                f.addProperty("max", String.valueOf((long) Math.ceil(items.stream().mapToDouble(x -> num(s(x, code))).max().getAsDouble())));
            } else {
                Set<String> values = new TreeSet<>();
                for (JsonObject x : items) if (!s(x, code).isEmpty()) values.add(s(x, code));
                if (values.isEmpty()) continue;
                for (String v : values) f.getAsJsonArray("values").add(o("label", v, "value", v));
            }
            r.add(f);
        }
        return r;
    }

    /** One page of 10 when the body names a page, else every item. */
    private static <T> JsonObject paged(List<T> items, JsonObject b, String totalKey, String itemsKey, Function<T, JsonElement> f) {
        List<T> page = items;
        if (!s(b, "page").isEmpty()) {
            int n = Math.max(1, (int) num(s(b, "page")));
            page = items.subList(Math.min(items.size(), (n - 1) * PAGE), Math.min(items.size(), n * PAGE));
        }
        return o(totalKey, items.size(), itemsKey, map(page, f));
    }

    // ---------------------------------------------------------------- JSON helpers

    private static final class Fail extends RuntimeException {
        Fail(String msg) {
            super(msg);
        }
    }

    /** A JSON object from key/value pairs; numbers and other values become strings, booleans stay booleans. */
    private static JsonObject o(Object... kv) {
        return put(new JsonObject(), kv);
    }

    private static JsonObject put(JsonObject r, Object... kv) {
        for (int i = 0; i < kv.length; i += 2) {
            String key = (String) kv[i];
            Object value = kv[i + 1];
            if (value instanceof JsonElement) r.add(key, (JsonElement) value);
            else if (value instanceof Boolean) r.addProperty(key, (Boolean) value);
            else r.addProperty(key, String.valueOf(value));
        }
        return r;
    }

    private static JsonElement str(String s) {
        return new JsonPrimitive(s);
    }

    private static <T> JsonArray map(Collection<T> items, Function<T, ? extends JsonElement> f) {
        JsonArray r = new JsonArray();
        for (T t : items) r.add(f.apply(t));
        return r;
    }

    private List<JsonObject> items(String key) {
        return list(data.getAsJsonArray(key));
    }

    private static List<JsonObject> list(JsonArray a) {
        List<JsonObject> r = new ArrayList<>();
        for (JsonElement e : a) r.add(e.getAsJsonObject());
        return r;
    }

    private static String s(JsonElement o, String key) {
        JsonElement e = o != null && o.isJsonObject() ? o.getAsJsonObject().get(key) : null;
        return e != null && e.isJsonPrimitive() ? e.getAsString() : "";
    }

    private static JsonObject obj(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    private static JsonArray arr(JsonElement o, String key) {
        JsonElement e = o.getAsJsonObject().get(key);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    private static boolean isNum(String s) {
        return s.matches("-?\\d+(\\.\\d+)?");
    }

    private static double num(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }
}
