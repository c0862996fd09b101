/*
 * Part of the stand-in for the store's backend server, which can't be had: the in-memory state
 * (seeded from store-data.json) and the catalogue helpers that the call handlers share.
 */
package com.teltefen.sultancenter.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;

import static java.nio.charset.StandardCharsets.UTF_8;

public class StoreState {

    /** The server's root URL, e.g. http://127.0.0.1:PORT/ (images live under images/). */
    public final String root;
    /** The seed data; handlers may change it (it is the catalogue, users, addresses, lists...). */
    public final JsonObject data;
    /** Delivery choice per customer id, or per "quote:ID" for a guest: {type "1" home / "2" ctc, store, area_code, address_id}. */
    public final Map<String, JsonObject> delivery = new HashMap<>();
    /** Push registrations by device id (or token). */
    public final Map<String, JsonObject> pushTokens = new HashMap<>();
    /** Cart lines by cartKey(p); each line has at least "qty". */
    public final Map<String, List<JsonObject>> carts = new HashMap<>();

    StoreState(String root) {
        this.root = root;
        try (InputStream in = StoreState.class.getResourceAsStream("store-data.json")) {
            if (in == null) throw new IllegalStateException("store-data.json is not on the classpath");
            data = JsonParser.parseReader(new InputStreamReader(in, UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        for (JsonObject u : list("users")) {
            if (u.has("delivery")) delivery.put(s(u, "id"), u.getAsJsonObject("delivery"));
        }
    }

    // ---- JSON helpers ----

    /** An object from key/value pairs; values may be strings, numbers, booleans, JSON or null (""). */
    public static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], json(kv[i + 1]));
        return o;
    }

    public static JsonElement json(Object v) {
        if (v == null) return new JsonPrimitive("");
        if (v instanceof JsonElement) return (JsonElement) v;
        if (v instanceof String) return new JsonPrimitive((String) v);
        if (v instanceof Number) return new JsonPrimitive((Number) v);
        if (v instanceof Boolean) return new JsonPrimitive((Boolean) v);
        return StoreServer.GSON.toJsonTree(v);
    }

    public static JsonArray arr(Iterable<?> items) {
        JsonArray a = new JsonArray();
        for (Object o : items) a.add(json(o));
        return a;
    }

    /** A field as text, "" when absent or null. */
    public static String s(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e instanceof JsonNull ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    public static double d(JsonObject o, String key) {
        String v = s(o, key);
        return v.isEmpty() ? 0 : Double.parseDouble(v);
    }

    /** The first non-empty param among the given names (callers spell ids several ways), else "". */
    public static String param(Map<String, String> p, String... names) {
        for (String n : names) {
            String v = p.get(n);
            if (v != null && !v.trim().isEmpty()) return v.trim();
        }
        return "";
    }

    public static int intParam(Map<String, String> p, String name, int fallback) {
        try {
            return Integer.parseInt(param(p, name));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /** Page n (from 1) of size items; an empty list past the end. */
    public static <T> List<T> page(List<T> all, int n, int size) {
        int from = Math.max(0, (n - 1) * size);
        return from >= all.size() || size <= 0 ? new ArrayList<>() : new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
    }

    /** Money as the app shows it: three decimals. */
    public static String money(double v) {
        return String.format(Locale.ROOT, "%.3f", v);
    }

    // ---- data access ----

    /** The objects of a top-level array of the data file (live: changes stick). */
    public List<JsonObject> list(String key) {
        List<JsonObject> out = new ArrayList<>();
        JsonElement e = data.get(key);
        if (e != null && e.isJsonArray()) for (JsonElement x : e.getAsJsonArray()) out.add(x.getAsJsonObject());
        return out;
    }

    /** The first object of a top-level array whose field equals value (ignoring case), or null. */
    public JsonObject find(String key, String field, String value) {
        for (JsonObject o : list(key)) if (!value.isEmpty() && s(o, field).equalsIgnoreCase(value)) return o;
        return null;
    }

    public JsonObject settings() {
        return data.getAsJsonObject("settings");
    }

    /** True when the request's store is the Arabic one. */
    public boolean ar(Map<String, String> p) {
        JsonObject st = find("stores", "store_id", param(p, "store", "storeId", "store_id"));
        return st != null && "ar".equals(s(st, "lang"));
    }

    /** key_ar for Arabic requests when present, else key. */
    public String tr(JsonObject o, String key, Map<String, String> p) {
        String a = s(o, key + "_ar");
        return ar(p) && !a.isEmpty() ? a : s(o, key);
    }

    /** Absolute URL of the placeholder image for an image name ("" for none). */
    public String image(String name) {
        return name == null || name.isEmpty() ? "" : root + "images/" + name + ".png";
    }

    /** The signed-in customer named by customer_id / customerId, or null for a guest. */
    public JsonObject user(Map<String, String> p) {
        return find("users", "id", param(p, "customer_id", "customerId"));
    }

    public JsonObject product(String id) {
        return find("products", "id", id);
    }

    public JsonObject category(String id) {
        return find("categories", "id", id);
    }

    public List<JsonObject> products(Predicate<JsonObject> keep) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject pr : list("products")) if (keep.test(pr)) out.add(pr);
        return out;
    }

    /** Categories under a parent ("" = roots), in data order. */
    public List<JsonObject> children(String parent) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject c : list("categories")) if (s(c, "parent").equals(parent)) out.add(c);
        return out;
    }

    /** Menu depth of a category: 1 for a root. */
    public int level(JsonObject cat) {
        int n = 1;
        for (JsonObject c = category(s(cat, "parent")); c != null; c = category(s(c, "parent"))) n++;
        return n;
    }

    /** True when the product sits in the category or in one below it. */
    public boolean inCategory(JsonObject product, String catId) {
        for (JsonElement e : product.getAsJsonArray("categories")) {
            for (JsonObject c = category(e.getAsString()); c != null; c = category(s(c, "parent"))) {
                if (s(c, "id").equals(catId)) return true;
            }
        }
        return false;
    }

    /** True when the product has option optionId of an attribute (e.g. "brand", "diet"); the field is one id or an array. */
    public static boolean hasOption(JsonObject product, String attribute, String optionId) {
        JsonElement v = product.get(attribute);
        if (v == null) return false;
        if (v.isJsonArray()) {
            for (JsonElement e : v.getAsJsonArray()) if (e.getAsString().equals(optionId)) return true;
            return false;
        }
        return v.getAsString().equals(optionId);
    }

    public JsonObject attribute(String code) {
        return find("attributes", "code", code);
    }

    // ---- products ----

    /** Options of a configurable product (empty for a simple one). */
    public static List<JsonObject> options(JsonObject product) {
        List<JsonObject> out = new ArrayList<>();
        if (product.has("options")) for (JsonElement e : product.getAsJsonArray("options")) out.add(e.getAsJsonObject());
        return out;
    }

    /** Price and special price of a product; a configurable one takes its cheapest option. */
    public static double[] prices(JsonObject product) {
        JsonObject src = product;
        for (JsonObject o : options(product)) if (src == product || d(o, "price") < d(src, "price")) src = o;
        return new double[]{d(src, "price"), d(src, "special_price")};
    }

    /** What a buyer pays for one unit. */
    public static double unitPrice(JsonObject product) {
        double[] pr = prices(product);
        return pr[1] > 0 && pr[1] < pr[0] ? pr[1] : pr[0];
    }

    public static int stock(JsonObject product) {
        if (!product.has("options")) return (int) d(product, "stock");
        int n = 0;
        for (JsonObject o : options(product)) n += (int) d(o, "stock");
        return n;
    }

    /** A product card (ProductInfo / ProductSummary / ProductItem keys) for lists and widgets. */
    public JsonObject card(JsonObject pr, Map<String, String> p) {
        double[] price = prices(pr);
        boolean special = price[1] > 0 && price[1] < price[0];
        String label = s(pr, "offer_label");
        if (label.isEmpty() && special) label = Math.round(100 * (1 - price[1] / price[0])) + "% OFF";
        int stock = stock(pr);
        return obj("id", s(pr, "id"), "sku", s(pr, "sku"), "name", tr(pr, "name", p),
                "price", money(price[0]), "special_price", special ? money(price[1]) : "",
                "spclprice", special ? money(price[1]) : "", "image_url", image(s(pr, "image")),
                "product_measurement", s(pr, "measurement"), "stock_quantity", String.valueOf(stock),
                "is_in_stock", stock > 0 ? "1" : "0", "hasoptions", pr.has("options") ? 1 : 0,
                "type", pr.has("options") ? "configurable" : "simple", "offer_label", label);
    }

    // ---- carts ----

    /** The cart of the request: the customer's, else the guest quote's; null when neither is known. */
    public String cartKey(Map<String, String> p) {
        JsonObject u = user(p);
        if (u != null) return customerCart(u);
        String quote = param(p, "quote_id", "quoteId");
        return quote.isEmpty() ? null : "quote:" + quote;
    }

    /** The cart key of a signed-in customer. */
    public static String customerCart(JsonObject user) {
        return "customer:" + s(user, "id");
    }

    /** Units in the request's cart. */
    public int cartCount(Map<String, String> p) {
        String key = cartKey(p);
        int n = 0;
        if (key != null && carts.containsKey(key)) for (JsonObject line : carts.get(key)) n += (int) d(line, "qty");
        return n;
    }
}
