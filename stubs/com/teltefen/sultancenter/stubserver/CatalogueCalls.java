/*
 * Part of the stand-in for the store's backend server, which can't be had: the catalogue calls
 * (api.md section 3) - products, filtercollection, search, productfilters, searchfilters,
 * GetFrequentlyBought, GetFrequentlyBoughtFilteredProducts, GetFrequentlyBoughtFilterList, autocomplete, productdetails, getrelatedproducts, getproductsbybarcode, multisearch - and the
 * cart calls the product cards and the product page make (section 4): addcartitem, the minus
 * button's request (registerpush with a product, routed here as "removeoneunit"),
 * getSubstitutionProducts, setSubstitutionProducts and UpdateSubstitutionOptions.
 *
 * Cart lines are CartCalls' (StoreState.carts); a line's substitution choice is kept on it as
 * "substitutes" (the chosen skus), "best_choice" ("1"/"0") and "substitution" ("0" = none).
 */
package com.teltefen.sultancenter.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import static com.teltefen.sultancenter.stubserver.StoreState.arr;
import static com.teltefen.sultancenter.stubserver.StoreState.d;
import static com.teltefen.sultancenter.stubserver.StoreState.intParam;
import static com.teltefen.sultancenter.stubserver.StoreState.money;
import static com.teltefen.sultancenter.stubserver.StoreState.obj;
import static com.teltefen.sultancenter.stubserver.StoreState.param;
import static com.teltefen.sultancenter.stubserver.StoreState.s;

final class CatalogueCalls {

    /** The filter groups the lists offer: attribute codes of the data file. */
    static final String[] FILTERS = {"brand", "diet"};

    private CatalogueCalls() {
    }

    static void register() {
        for (String path : new String[]{"products", "filtercollection", "search"}) StoreServer.register(path, CatalogueCalls::products);
        StoreServer.register("productfilters", (p, s) -> filters(scope(s, p), p, s));
        StoreServer.register("searchfilters", (p, s) -> filters(scope(s, p), p, s));
        StoreServer.register("GetFrequentlyBought", CatalogueCalls::frequentlyBought);
        StoreServer.register("GetFrequentlyBoughtFilteredProducts", CatalogueCalls::frequentlyBought);
        StoreServer.register("GetFrequentlyBoughtFilterList", (p, s) -> filters(HomeCalls.frequent(s), p, s));
        StoreServer.register("autocomplete", CatalogueCalls::autocomplete);
        StoreServer.register("productdetails", CatalogueCalls::details);
        StoreServer.register("getrelatedproducts", CatalogueCalls::related);
        StoreServer.register("getproductsbybarcode", CatalogueCalls::barcode);
        StoreServer.register("multisearch", CatalogueCalls::multiSearch);
        StoreServer.register("addcartitem", CatalogueCalls::addItem);
        StoreServer.register("removeoneunit", CatalogueCalls::removeOne);
        StoreServer.register("getSubstitutionProducts", CatalogueCalls::substitutes);
        StoreServer.register("setSubstitutionProducts", CatalogueCalls::saveSubstitutes);
        StoreServer.register("UpdateSubstitutionOptions", CatalogueCalls::saveSubstitutes);
    }

    // ---- matching ----

    /** The words a product is found by: names, sku, barcode, brand, diets and its categories' names. */
    static String words(StoreState s, JsonObject pr) {
        StringBuilder b = new StringBuilder();
        for (String k : new String[]{"name", "name_ar", "sku", "barcode", "measurement"}) b.append(' ').append(s(pr, k));
        for (String code : FILTERS) {
            JsonObject attr = s.attribute(code);
            for (JsonElement e : attr.getAsJsonArray("options")) {
                JsonObject o = e.getAsJsonObject();
                if (StoreState.hasOption(pr, code, s(o, "id"))) b.append(' ').append(s(o, "label")).append(' ').append(s(o, "label_ar"));
            }
        }
        for (JsonElement e : pr.getAsJsonArray("categories")) {
            for (JsonObject c = s.category(e.getAsString()); c != null; c = s.category(s(c, "parent"))) b.append(' ').append(s(c, "name")).append(' ').append(s(c, "name_ar"));
        }
        return b.toString().toLowerCase(Locale.ROOT);
    }

    /** True when every word of the text (a plural's "s"/"es" dropped) is found in the product's words. */
    static boolean matches(StoreState s, JsonObject pr, String text) {
        String all = words(s, pr);
        boolean any = false;
        for (String w : text.toLowerCase(Locale.ROOT).split("[\\s,]+")) {
            if (w.isEmpty()) continue;
            any = true;
            String stem = w.length() > 4 && w.endsWith("es") ? w.substring(0, w.length() - 2) : w.length() > 3 && w.endsWith("s") ? w.substring(0, w.length() - 1) : w;
            if (!all.contains(stem)) return false;
        }
        return any;
    }

    /** The attribute filter of a request: filter_type (an attribute code or category_id) and attribute_id (comma list). */
    static boolean passesFilter(StoreState s, JsonObject pr, Map<String, String> p) {
        String type = param(p, "filter_type", "filterType"), ids = param(p, "attribute_id", "attributeId");
        if (ids.isEmpty()) return true;
        boolean category = type.equals("category_id");
        if (!category && s.attribute(type) == null) return true;
        for (String id : ids.split(",")) {
            if (id.trim().isEmpty()) continue;
            if (category ? s.inCategory(pr, id.trim()) : StoreState.hasOption(pr, type, id.trim())) return true;
        }
        return false;
    }

    /** The products of a list request (category or search text), before the attribute filter. */
    static List<JsonObject> scope(StoreState s, Map<String, String> p) {
        String cat = param(p, "categoryid", "cat_id"), text = param(p, "search_data");
        if (!cat.isEmpty()) return s.products(pr -> s.inCategory(pr, cat));
        return s.products(pr -> matches(s, pr, text));
    }

    // ---- lists ----

    /** A list page: {products:{total, category_name, product_list}}, sorted by sortType/sortorder. */
    static Object products(Map<String, String> p, StoreState s) {
        List<JsonObject> all = sorted(scope(s, p), s, p);
        JsonArray list = new JsonArray();
        for (JsonObject pr : StoreState.page(all, intParam(p, "currentpage", 1), intParam(p, "pagesize", 24))) list.add(item(s, pr, p));
        JsonObject cat = s.category(param(p, "categoryid", "cat_id"));
        String title = cat != null ? s.tr(cat, "name", p) : param(p, "search_data");
        return obj("products", obj("total", all.size(), "category_name", title, "product_list", list));
    }

    /** A frequently-bought page: {products:[ProductModel], totalCount}, paged by pageNo and pageSize. */
    static Object frequentlyBought(Map<String, String> p, StoreState s) {
        List<JsonObject> all = sorted(HomeCalls.frequent(s), s, p);
        JsonArray list = new JsonArray();
        for (JsonObject pr : StoreState.page(all, intParam(p, "pageNo", 1), intParam(p, "pageSize", 24))) {
            JsonObject c = s.card(pr, p);
            c.addProperty("productId", Integer.parseInt(s(pr, "id")));
            c.addProperty("productName", s.tr(pr, "name", p));
            c.addProperty("product_code", s(pr, "sku"));
            c.addProperty("running_low", String.valueOf((int) d(pr, "running_low")));
            list.add(c);
        }
        return obj("products", list, "totalCount", all.size());
    }

    /** The products of a list that pass the attribute filter, sorted by sortType/sortorder. */
    static List<JsonObject> sorted(List<JsonObject> all, StoreState s, Map<String, String> p) {
        all.removeIf(pr -> !passesFilter(s, pr, p));
        String sort = param(p, "sortType", "sort_type");
        Comparator<JsonObject> by = null;
        if (sort.equalsIgnoreCase("name")) by = Comparator.comparing((JsonObject pr) -> s.tr(pr, "name", p).toLowerCase(Locale.ROOT));
        else if (sort.equalsIgnoreCase("price")) by = Comparator.comparingDouble(StoreState::unitPrice);
        if (by != null) all.sort(by);
        if (param(p, "sortorder", "sortOrder").equalsIgnoreCase("desc")) java.util.Collections.reverse(all);
        return all;
    }

    /** A list card: the shared card plus the options of a configurable product and the cart quantity. */
    static JsonObject item(StoreState s, JsonObject pr, Map<String, String> p) {
        JsonObject c = s.card(pr, p);
        c.addProperty("isShowAddToCart", "1");
        c.addProperty("running_low", String.valueOf((int) d(pr, "running_low")));
        c.addProperty("store_stock", String.valueOf(StoreState.stock(pr)));
        c.add("product_config_attributes", options(pr, p, s));
        c.add("product_custom_options", new JsonArray());
        c.addProperty("itemCount", String.valueOf(inCart(s, p, s(pr, "id"), "")));
        return c;
    }

    /** The option rows of a configurable product: a "choose" row first, then one per option; empty for a simple one. */
    static JsonArray options(JsonObject pr, Map<String, String> p, StoreState s) {
        JsonArray out = new JsonArray();
        if (!pr.has("options")) return out;
        String label = s(pr, "option_label"), key = label.toLowerCase(Locale.ROOT), name = s.tr(pr, "name", p);
        out.add(obj("id", "", "sku", "", "label", label, "name", name, "data_label", "Choose " + key, "selected_value", "",
                "product_attribute_id", key, "price", "", "spclprice", "", "stock_quantity", ""));
        for (JsonObject o : StoreState.options(pr)) {
            double price = d(o, "price"), special = d(o, "special_price");
            out.add(obj("id", s(o, "id"), "sku", s(o, "sku"), "label", label, "name", name, "data_label", s(o, "label"),
                    "selected_value", s(o, "id"), "product_attribute_id", key, "price", money(price),
                    "spclprice", special > 0 && special < price ? money(special) : "0.000", "stock_quantity", String.valueOf((int) d(o, "stock"))));
        }
        return out;
    }

    /** Filter groups for the products of a list, each option with its count: [{Name, id, child:[{value, id, count}]}]. */
    static Object filters(List<JsonObject> all, Map<String, String> p, StoreState s) {
        JsonArray out = new JsonArray();
        for (String code : FILTERS) {
            JsonObject attr = s.attribute(code);
            JsonArray child = new JsonArray();
            for (JsonElement e : attr.getAsJsonArray("options")) {
                JsonObject o = e.getAsJsonObject();
                long n = all.stream().filter(pr -> StoreState.hasOption(pr, code, s(o, "id"))).count();
                if (n > 0) child.add(obj("value", s.tr(o, "label", p), "id", s(o, "id"), "count", String.valueOf(n)));
            }
            if (child.size() > 0) out.add(obj("Name", s.tr(attr, "label", p), "id", code, "child", child));
        }
        return out;
    }

    /** Suggestions for the typed text: product names, categories and brands that match, with their result counts. */
    static Object autocomplete(Map<String, String> p, StoreState s) {
        String text = param(p, "searchtext").trim().toLowerCase(Locale.ROOT);
        Map<String, Integer> terms = new TreeMap<>();
        if (text.length() >= 2) {
            for (JsonObject pr : s.list("products")) {
                String name = s.tr(pr, "name", p);
                if (name.toLowerCase(Locale.ROOT).contains(text)) terms.put(name, s.products(x -> matches(s, x, name)).size());
            }
            for (JsonObject c : s.list("categories")) {
                String name = s.tr(c, "name", p);
                int n = s.products(x -> s.inCategory(x, s(c, "id"))).size();
                if (name.toLowerCase(Locale.ROOT).contains(text) && n > 0) terms.put(name, s.products(x -> matches(s, x, name)).size());
            }
        }
        JsonArray out = new JsonArray();
        terms.forEach((t, n) -> {
            if (n > 0) out.add(obj("search_term", t, "results", String.valueOf(n)));
        });
        return obj("terms", out);
    }

    // ---- product page ----

    static Object details(Map<String, String> p, StoreState s) {
        JsonObject pr = s.product(param(p, "productid", "product_id"));
        if (pr == null) return obj("product_description", obj("product_status", "0", "message", "This product is no longer available"));
        double[] price = StoreState.prices(pr);
        boolean special = price[1] > 0 && price[1] < price[0];
        int stock = StoreState.stock(pr);
        List<String> images = new ArrayList<>();
        if (pr.has("images")) for (JsonElement e : pr.getAsJsonArray("images")) images.add(s.image(e.getAsString()));
        else images.add(s.image(s(pr, "image")));
        JsonArray life = new JsonArray();
        JsonObject diet = s.attribute("diet");
        for (JsonElement e : diet.getAsJsonArray("options")) {
            JsonObject o = e.getAsJsonObject();
            if (StoreState.hasOption(pr, "diet", s(o, "id"))) life.add(obj("image", s.image(s(o, "image")), "title", s.tr(o, "label", p)));
        }
        JsonObject line = line(s, p, s(pr, "id"), "");
        JsonArray opts = options(pr, p, s);
        return obj("product_description", obj("product_status", "1", "message", "", "id", s(pr, "id"), "sku", s(pr, "sku"),
                "name", s.tr(pr, "name", p), "price", money(price[0]), "spclprice", special ? money(price[1]) : "0.000",
                "shortdes", s(pr, "shortdes"), "description", s(pr, "description"), "quantity", String.valueOf(stock),
                "is_in_stock", stock > 0 ? "1" : "0", "type", pr.has("options") ? "configurable" : "simple", "has_custom_option", 0,
                "product_images", arr(images), "product_measurement", s(pr, "measurement"),
                "share_url", s.root + "product/" + s(pr, "id") + "/" + s(pr, "sku").toLowerCase(Locale.ROOT),
                "lifestyle_icons", life, "product_specifications", pr.has("specifications") ? pr.get("specifications") : new JsonArray(),
                "product_config_attributes", opts, "custom_option", new JsonArray(),
                "vendorcode", s(pr, "vendor"), "vendorlogo", s.image(s(pr, "vendor_logo")), "leadtimeofdelivery", s(pr, "lead_time"), "warranty", s(pr, "warranty"),
                "running_low", String.valueOf((int) d(pr, "running_low")), "max_qty", String.valueOf((int) d(pr, "max_qty")),
                "itemCount", line == null ? "" : String.valueOf((int) d(line, "qty")), "is_in_cart", line == null ? 0 : 1,
                "quote_item_id", line == null ? "" : s(line, "quote_item_id")));
    }

    static Object related(Map<String, String> p, StoreState s) {
        JsonObject pr = s.product(param(p, "product_id", "productid"));
        JsonArray list = new JsonArray();
        if (pr != null && pr.has("related")) {
            for (JsonElement e : pr.getAsJsonArray("related")) {
                JsonObject r = s.product(e.getAsString());
                if (r != null) list.add(item(s, r, p));
            }
        }
        return obj("product_list", list);
    }

    // ---- barcode and multi-search ----

    /**
     * A code from the product barcodes opens that product; a code from the data's "barcode_links"
     * ({code, entity_type, id, key, filters}) opens a category, a search or a multi-search.
     */
    static Object barcode(Map<String, String> p, StoreState s) {
        String code = param(p, "barcode");
        JsonObject pr = s.find("products", "barcode", code);
        if (pr != null) return obj("getProductsByBarcode", obj("status", "success", "message", "", "entity_type", "product", "product_id", s(pr, "id"), "search_Key", "", "filters", new JsonArray()));
        JsonObject link = s.find("barcode_links", "code", code);
        if (link == null) return obj("getProductsByBarcode", obj("status", "failure", "message", "No product found for barcode " + code, "entity_type", "", "product_id", "", "search_Key", "", "filters", new JsonArray()));
        JsonArray filters = new JsonArray();
        if (link.has("filters")) {
            for (JsonElement e : link.getAsJsonArray("filters")) {
                String[] f = e.getAsString().split(":");
                JsonObject attr = s.attribute(f[0]);
                String name = "";
                for (JsonElement o : attr.getAsJsonArray("options")) if (s(o.getAsJsonObject(), "id").equals(f[1])) name = s(o.getAsJsonObject(), "label");
                filters.add(obj("attribute_name", f[0], "attribute_id", f[1], "option_name", name, "option_id", f[1]));
            }
        }
        return obj("getProductsByBarcode", obj("status", "success", "message", "", "entity_type", s(link, "entity_type"),
                "product_id", s(link, "id"), "search_Key", s(link, "key"), "filters", filters));
    }

    /** One row per comma-separated term: the term and its matching products (status 0 when none). */
    static Object multiSearch(Map<String, String> p, StoreState s) {
        JsonArray data = new JsonArray();
        for (String term : param(p, "multi_search_data").split(",")) {
            String t = term.trim();
            if (t.isEmpty()) continue;
            JsonArray list = new JsonArray();
            for (JsonObject pr : s.products(x -> matches(s, x, t))) list.add(item(s, pr, p));
            data.add(obj("title", t, "status", list.size() > 0 ? 1 : 0, "products", list));
        }
        return obj("data", data);
    }

    // ---- cart from the cards and the product page ----

    /** The request's cart line for a product (and option), or null. */
    static JsonObject line(StoreState s, Map<String, String> p, String productId, String optionId) {
        String key = s.cartKey(p);
        if (key == null || !s.carts.containsKey(key)) return null;
        for (JsonObject l : s.carts.get(key)) {
            if (s(l, "product_id").equals(productId) && (optionId.isEmpty() || s(l, "option_id").equals(optionId))) return l;
        }
        return null;
    }

    static int inCart(StoreState s, Map<String, String> p, String productId, String optionId) {
        JsonObject l = line(s, p, productId, optionId);
        return l == null ? 0 : (int) d(l, "qty");
    }

    /** The option chosen in _productDetails ([{childId, key, value, qty}]), or "". */
    static String chosenOption(Map<String, String> p) {
        String details = param(p, "_productDetails");
        if (!details.startsWith("[")) return "";
        for (JsonElement e : JsonParser.parseString(details).getAsJsonArray()) {
            String id = param(Map.of("a", s(e.getAsJsonObject(), "childId"), "b", s(e.getAsJsonObject(), "value")), "a", "b");
            if (!id.isEmpty()) return id;
        }
        return "";
    }

    /** Adds globalQty units of a product (its chosen option for a configurable one) to the request's cart. */
    static Object addItem(Map<String, String> p, StoreState s) {
        JsonObject pr = s.product(param(p, "productId", "product_id"));
        String quote = param(p, "quoteId", "quote_id");
        if (s.user(p) == null && quote.isEmpty()) {
            quote = String.valueOf(500000 + s.carts.size() + 1);
            p.put("quoteId", quote);
        }
        JsonArray none = new JsonArray();
        none.add(obj("value", ""));
        JsonObject fail = obj("status", "0", "product_id", param(p, "productId", "product_id"), "cartCount", s.cartCount(p), "itemCount", "0", "quote_id", s.user(p) == null ? quote : "", "quote_item_id", "", "customOption", none);
        if (pr == null) return with(fail, "message", "This product is no longer available");
        String optionId = chosenOption(p);
        JsonObject option = null;
        for (JsonObject o : StoreState.options(pr)) if (s(o, "id").equals(optionId)) option = o;
        if (pr.has("options") && option == null) return with(fail, "message", "Please choose an option");
        int add = Math.max(1, intParam(p, "globalQty", 1));
        JsonObject l = line(s, p, s(pr, "id"), option == null ? "" : optionId);
        int now = l == null ? 0 : (int) d(l, "qty");
        fail.addProperty("itemCount", String.valueOf(now));
        int stock = option != null ? (int) d(option, "stock") : StoreState.stock(pr), max = (int) d(pr, "max_qty");
        if (stock <= 0) return with(fail, "message", s.tr(pr, "name", p) + " is out of stock");
        if (now + add > stock) return with(fail, "message", "Only " + stock + " of " + s.tr(pr, "name", p) + " left in stock");
        if (max > 0 && now + add > max) return with(fail, "message", "You can add at most " + max + " of " + s.tr(pr, "name", p));
        if (l == null) {
            l = obj("quote_item_id", String.valueOf(CartCalls.nextQuoteItemId(s)), "product_id", s(pr, "id"), "qty", 0, "note", "",
                    "substitution", s(CartCalls.meta(p, s), "substitution"));
            if (option != null) l.addProperty("option_id", optionId);
            CartCalls.lines(p, s).add(l);
        }
        l.addProperty("qty", now + add);
        if (!param(p, "note").isEmpty()) l.addProperty("note", param(p, "note"));
        JsonArray custom = new JsonArray();
        custom.add(obj("value", option != null ? optionId : ""));
        return obj("status", "1", "message", s.tr(pr, "name", p) + " added to your cart", "product_id", s(pr, "id"), "cartCount", s.cartCount(p),
                "itemCount", String.valueOf(now + add), "quote_id", s.user(p) == null ? quote : "", "quote_item_id", s(l, "quote_item_id"), "customOption", custom);
    }

    private static JsonObject with(JsonObject o, String k, String v) {
        o.addProperty(k, v);
        return o;
    }

    /** The minus button: qty units less of the line (quoteItemId, else the product's line); "2" when the line goes. */
    static Object removeOne(Map<String, String> p, StoreState s) {
        String pid = param(p, "productId"), qi = param(p, "quoteItemId", "quote_item_id");
        List<JsonObject> lines = CartCalls.lines(p, s);
        JsonObject l = qi.isEmpty() ? line(s, p, pid, "") : CartCalls.find(lines, qi);
        if (l == null) return obj("status", "0", "message", "This product is not in your cart", "productId", pid, "pdp_qty", "", "cart_count", s.cartCount(p), "quote_id", param(p, "quoteId"));
        int left = (int) d(l, "qty") - Math.max(1, intParam(p, "qty", 1));
        String name = s.tr(s.product(s(l, "product_id")), "name", p);
        if (left <= 0) lines.remove(l);
        else l.addProperty("qty", left);
        return obj("status", left > 0 ? "1" : "2", "message", left > 0 ? "Quantity of " + name + " updated" : name + " removed from your cart",
                "productId", s(l, "product_id"), "pdp_qty", left > 0 ? String.valueOf(left) : "", "cart_count", s.cartCount(p), "quote_id", param(p, "quoteId"));
    }

    // ---- substitution ----

    /** Products that may stand in for one: in stock, sharing its lowest category, the saved choice marked. */
    static Object substitutes(Map<String, String> p, StoreState s) {
        JsonObject pr = s.product(param(p, "product_id", "productId"));
        if (pr == null) return obj("status", "0", "message", "This product is no longer available", "bestChoice", "0", "products", new JsonArray());
        JsonObject l = line(s, p, s(pr, "id"), "");
        List<String> chosen = new ArrayList<>();
        if (l != null && l.has("substitutes")) for (JsonElement e : l.getAsJsonArray("substitutes")) chosen.add(e.getAsString());
        String cat = pr.getAsJsonArray("categories").get(0).getAsString();
        JsonObject parent = s.category(s(s.category(cat), "parent"));
        String scope = parent != null && s.products(x -> s.inCategory(x, cat)).size() < 2 ? s(parent, "id") : cat;
        JsonArray list = new JsonArray();
        for (JsonObject x : s.products(x -> s.inCategory(x, scope) && !s(x, "id").equals(s(pr, "id")) && StoreState.stock(x) > 0)) {
            JsonObject c = s.card(x, p);
            list.add(obj("id", s(x, "id"), "sku", s(x, "sku"), "name", s(c, "name"), "image_url", s(c, "image_url"),
                    "product_measurement", s(x, "measurement"), "price", s(c, "price"), "spclprice", s(c, "spclprice"),
                    "isSelected", chosen.contains(s(x, "sku")) ? "1" : "0"));
        }
        return obj("status", "1", "message", list.size() > 0 ? "" : "No substitutes for this product", "bestChoice",
                l != null && "1".equals(s(l, "best_choice")) ? "1" : "0", "products", list);
    }

    /**
     * Saves a line's substitution choice from substitutionOptions [{productSku, isSelected}] (the
     * sku "sultan_picker_best_choice" is the picker's-best-choice flag) and no_substitution ("2" = none).
     */
    static Object saveSubstitutes(Map<String, String> p, StoreState s) {
        String pid = param(p, "product_id", "productId"), qi = param(p, "quote_item_id");
        JsonObject l = qi.isEmpty() ? line(s, p, pid, "") : CartCalls.find(CartCalls.lines(p, s), qi);
        if (l == null) l = line(s, p, pid, "");
        if (l == null) return obj("status", "0", "message", "Add the product to your cart first");
        JsonArray chosen = new JsonArray();
        String best = "0", opts = param(p, "substitutionOptions");
        if (opts.startsWith("[")) {
            for (JsonElement e : JsonParser.parseString(opts).getAsJsonArray()) {
                JsonObject o = e.getAsJsonObject();
                if (!"1".equals(s(o, "isSelected"))) continue;
                if (s(o, "productSku").equals("sultan_picker_best_choice")) best = "1";
                else if (!s(o, "productSku").isEmpty()) chosen.add(s(o, "productSku"));
            }
        }
        boolean none = "2".equals(param(p, "no_substitution"));
        l.add("substitutes", none ? new JsonArray() : chosen);
        l.addProperty("best_choice", none ? "0" : best);
        l.addProperty("substitution", none ? "0" : "1");
        return obj("status", "1", "message", none ? "This item will not be substituted" : "Your substitution preferences have been saved");
    }
}
