/*
 * Part of the stand-in for the store's backend server, which can't be had: the store / home calls
 * (api.md section 2): newhomestore, homestore, widgetList, widgetElementList, menu,
 * substoredetails, setsubstoreconfigurations, registerpush.
 */
package com.teltefen.sultancenter.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static com.teltefen.sultancenter.stubserver.StoreState.arr;
import static com.teltefen.sultancenter.stubserver.StoreState.d;
import static com.teltefen.sultancenter.stubserver.StoreState.intParam;
import static com.teltefen.sultancenter.stubserver.StoreState.obj;
import static com.teltefen.sultancenter.stubserver.StoreState.page;
import static com.teltefen.sultancenter.stubserver.StoreState.param;
import static com.teltefen.sultancenter.stubserver.StoreState.s;

final class HomeCalls {

    private HomeCalls() {
    }

    static void register() {
        StoreServer.register("newhomestore", HomeCalls::newHomeStore);
        StoreServer.register("homestore", HomeCalls::homeStore);
        StoreServer.register("widgetList", HomeCalls::widgetList);
        StoreServer.register("widgetElementList", HomeCalls::widgetElementList);
        StoreServer.register("menu", HomeCalls::menu);
        StoreServer.register("substoredetails", HomeCalls::subStoreDetails);
        StoreServer.register("setsubstoreconfigurations", HomeCalls::setSubStoreConfigurations);
        StoreServer.register("registerpush", HomeCalls::registerPush);
    }

    // ---- newhomestore / homestore ----

    /** Start-up and home data: version check, stores, banners, the first widget, delivery header, cart count. */
    static Object newHomeStore(Map<String, String> p, StoreState s) {
        JsonObject set = s.settings(), user = s.user(p);
        JsonObject choice = choiceOf(p, s, user);
        JsonObject area = choice == null ? null : s.find("areas", "area_code", s(choice, "area_code"));
        JsonObject gov = area == null ? null : s.find("governorates", "governorate_id", s(area, "governorate_id"));
        JsonObject ctc = choice != null && "2".equals(s(choice, "type")) ? s.find("ctc_stores", "store_id", s(choice, "store")) : null;
        JsonArray stores = new JsonArray();
        // newhomestore names stores "default"/"arabic" and gives the store id as their code
        for (JsonObject st : s.list("stores")) stores.add(obj("store_id", s(st, "store_id"), "code", s(st, "store_id"), "name", s(st, "code")));
        JsonArray banners = new JsonArray();
        for (JsonObject b : s.list("banners")) {
            JsonObject o = b.deepCopy();
            o.remove("image");
            o.addProperty("banner_img_android", s.image(s(b, "image")));
            banners.add(o);
        }
        String currency = s(set, "currency");
        String status = versionOk(p.get("version"), set) ? "1" : "0";
        JsonObject details = obj("status", status,
                "show_popup", user != null && choice == null ? "1" : "0",
                "redirect_url", s(set, "redirect_url"),
                "currency", obj("current", obj("code", currency, "symbol", currency)),
                "store", stores,
                "banner", obj("isTimerAvailable", s(set, "banner_timer"), "duration", (int) d(set, "banner_duration"), "image", banners),
                "subStoreDetails", obj("area", s(area, "area_name"), "governorate", s(gov, "governorate_name"),
                        "area_ar", s(area, "area_name_ar"), "governorate_ar", s(gov, "governorate_name_ar")));
        List<JsonObject> widgets = s.list("widgets");
        JsonObject first = widgets.get(0);
        // the cache version changes with the version's status, so a cached home of a supported version is replaced
        return obj("cacheVersion", s(set, "cache_version") + ("1".equals(status) ? "" : "-update"), "cart_count", s.cartCount(p),
                "widgetCount", widgets.size(), "customerGroup", user == null ? "NOT LOGGED IN" : s(user, "group"),
                "customer_status", user == null ? "" : s(user, "status"), "excludeList", s(first, "widgetCode"),
                "store_name", ctc == null ? "" : s.tr(ctc, "store_name", p), "timeslotdata", set.get("timeslot_popup"),
                "widgetList", widget(s, p, first, 1, 0, new HashSet<>()), "store_details", details);
    }

    /** The store languages for the sign-up form: code "default"/"arabic", name shown. */
    static Object homeStore(Map<String, String> p, StoreState s) {
        JsonArray stores = new JsonArray();
        for (JsonObject st : s.list("stores")) stores.add(obj("store_id", s(st, "store_id"), "code", s(st, "code"), "name", s(st, "name")));
        return obj("store_details", obj("status", versionOk(p.get("version"), s.settings()) ? "1" : "0", "store", stores));
    }

    /** version is "1" (current) or Base64 of {"platform", "version_code", "version_name"}; below settings.min_version_code = update. */
    static boolean versionOk(String version, JsonObject set) {
        if (version == null || version.trim().isEmpty() || version.trim().equals("1")) return true;
        try {
            String json = new String(Base64.getMimeDecoder().decode(version.trim()), java.nio.charset.StandardCharsets.UTF_8);
            JsonObject v = JsonParser.parseString(json).getAsJsonObject();
            return d(v, "version_code") >= d(set, "min_version_code");
        } catch (RuntimeException e) {
            return true;
        }
    }

    // ---- widgets ----

    /** The next widgets not in excludeList (nextWidgetLimit of them); W7 leaves out excludeSubWidgetId. */
    static Object widgetList(Map<String, String> p, StoreState s) {
        Set<String> loaded = csv(param(p, "excludeList"));
        Set<String> shownSubs = csv(param(p, "excludeSubWidgetId"));
        int limit = intParam(p, "nextWidgetLimit", 3);
        JsonArray out = new JsonArray();
        for (JsonObject w : s.list("widgets")) {
            if (out.size() >= limit) break;
            if (!loaded.contains(s(w, "widgetCode").toUpperCase())) out.add(widget(s, p, w, 1, 0, shownSubs));
        }
        return obj("status", 1, "message", out.size() > 0 ? "" : "No more widgets", "widgetList", out);
    }

    /** One page of a widget's content; for W7 with subwidgetid, one page of that sub-widget's products. */
    static Object widgetElementList(Map<String, String> p, StoreState s) {
        JsonObject w = s.find("widgets", "widgetCode", param(p, "widgetCode"));
        if (w == null) return obj("status", 0, "message", "Unknown widget");
        int page = intParam(p, "pageNumber", 1), limit = intParam(p, "widgetContentLimit", 0);
        String sub = param(p, "subwidgetid");
        JsonObject out = obj("status", 1, "message", "", "widgetContent", new JsonArray(), "frequentlybought", new JsonArray(), "promotableproduct", new JsonArray());
        if (!sub.isEmpty()) {
            JsonObject cat = s.category(sub);
            if (cat == null) return obj("status", 0, "message", "Unknown sub-widget");
            out.getAsJsonArray("promotableproduct").add(subWidget(s, p, cat, page, limit > 0 ? limit : (int) d(w, "widgetContentLimit")));
            return out;
        }
        JsonObject data = widget(s, p, w, page, limit, new HashSet<>());
        for (String k : Arrays.asList("widgetContent", "frequentlybought", "promotableproduct")) out.add(k, data.get(k));
        out.addProperty("totatElementCount", data.get("totatElementCount").getAsInt());
        return out;
    }

    /** WidgetData for one widget of the data file, with one page of its content built from the catalogue. */
    static JsonObject widget(StoreState s, Map<String, String> p, JsonObject w, int page, int limit, Set<String> skipSubs) {
        int lim = limit > 0 ? limit : (int) d(w, "widgetContentLimit");
        JsonArray content = new JsonArray(), frequent = new JsonArray(), promotable = new JsonArray();
        int total;
        String source = s(w, "source");
        if (source.equals("promotable")) {
            List<JsonObject> subs = new ArrayList<>();
            for (JsonElement e : w.getAsJsonArray("categories")) {
                JsonObject cat = s.category(e.getAsString());
                if (cat != null && !s.products(pr -> s.inCategory(pr, e.getAsString())).isEmpty()) subs.add(cat);
            }
            total = subs.size();
            subs.removeIf(c -> skipSubs.contains(s(c, "id")));
            for (JsonObject cat : page(subs, page, (int) d(s.settings(), "sub_widget_batch"))) promotable.add(subWidget(s, p, cat, 1, lim));
        } else if (source.equals("frequent")) {
            List<JsonObject> all = frequent(s);
            total = all.size();
            for (JsonObject pr : page(all, page, lim)) frequent.add(s.card(pr, p));
        } else {
            List<JsonObject> all = elements(s, p, w);
            total = all.size();
            content = arr(page(all, page, lim));
        }
        return obj("widgetCode", s(w, "widgetCode"), "widgetType", s(w, "widgetType"),
                "widgetTitle", s.tr(w, "title", p), "widgetTitleAr", s(w, "title_ar"),
                "widgetContentLimit", String.valueOf(lim), "totatElementCount", total,
                "widgetContent", content, "frequentlybought", frequent, "promotableproduct", promotable);
    }

    /** The frequently bought products: those sold, the most sold first. */
    static List<JsonObject> frequent(StoreState s) {
        List<JsonObject> all = s.products(pr -> d(pr, "sold") > 0);
        all.sort(Comparator.comparingDouble((JsonObject pr) -> -d(pr, "sold")));
        return all;
    }

    /** A W7 sub-widget: one category with a page of its products. */
    static JsonObject subWidget(StoreState s, Map<String, String> p, JsonObject cat, int page, int limit) {
        String id = s(cat, "id");
        List<JsonObject> all = s.products(pr -> s.inCategory(pr, id));
        JsonArray list = new JsonArray();
        for (JsonObject pr : page(all, page, limit)) list.add(s.card(pr, p));
        return obj("category_id", id, "category_name", s.tr(cat, "name", p), "product_list", list, "total", all.size());
    }

    /** All elements of a non-product widget, per its source in the data file. */
    static List<JsonObject> elements(StoreState s, Map<String, String> p, JsonObject w) {
        List<JsonObject> out = new ArrayList<>();
        switch (s(w, "source")) {
            case "categories":
                for (JsonObject c : s.list("categories")) {
                    if ("1".equals(s(c, "menu")) && s.level(c) == (int) d(w, "level")) out.add(categoryElement(s, c));
                }
                break;
            case "refs":
                for (JsonElement e : w.getAsJsonArray("refs")) {
                    JsonObject ref = e.getAsJsonObject();
                    String type = s(ref, "type");
                    if (type.equals("product") && s.product(s(ref, "id")) != null) out.add(productElement(s, s.product(s(ref, "id"))));
                    else if (type.equals("category") && s.category(s(ref, "id")) != null) out.add(categoryElement(s, s.category(s(ref, "id"))));
                    else if (type.equals("search")) out.add(element("search", "", s(ref, "title"), s(ref, "title_ar"), s.image(s(ref, "image")), s(ref, "key"), s(ref, "key_ar"), new JsonArray()));
                }
                break;
            case "attribute":
                String code = s(w, "attribute");
                JsonObject attr = s.attribute(code);
                List<JsonObject> opts = new ArrayList<>();
                for (JsonElement e : attr.getAsJsonArray("options")) {
                    JsonObject o = e.getAsJsonObject();
                    if (w.has("only") && !w.getAsJsonArray("only").contains(o.get("id"))) continue;
                    int n = s.products(pr -> StoreState.hasOption(pr, code, s(o, "id"))).size();
                    if (n > 0) opts.add(obj("option", o, "count", n));
                }
                if ("popular".equals(s(w, "sort"))) opts.sort(Comparator.comparingInt((JsonObject o) -> -o.get("count").getAsInt()));
                for (JsonObject x : opts) {
                    JsonObject o = x.getAsJsonObject("option");
                    JsonArray filters = new JsonArray();
                    filters.add(obj("attributeId", s(o, "id"), "attributeName", code));
                    out.add(element("search", "", s(o, "label"), s(o, "label_ar"), s.image(s(o, "image")), s(o, "label"), s(o, "label_ar"), filters));
                }
                break;
            case "specials":
                for (JsonObject pr : s.products(pr -> StoreState.unitPrice(pr) < StoreState.prices(pr)[0])) out.add(productElement(s, pr));
                break;
            default:
                break;
        }
        return out;
    }

    static JsonObject categoryElement(StoreState s, JsonObject c) {
        return element("category", s(c, "id"), s(c, "name"), s(c, "name_ar"), s.image(s(c, "image")), "", "", new JsonArray());
    }

    static JsonObject productElement(StoreState s, JsonObject pr) {
        return element("product", s(pr, "id"), s(pr, "name"), s(pr, "name_ar"), s.image(s(pr, "image")), "", "", new JsonArray());
    }

    /** A WidgetElement; categoryId holds the category or product id the element opens. */
    static JsonObject element(String type, String id, String title, String titleAr, String image, String key, String keyAr, JsonArray filters) {
        return obj("isEnabled", 1, "entityType", type, "categoryId", id, "elementTitle", title, "elementTitleAr", titleAr,
                "elementImageAndroid", image, "searchKey", key, "searchKeyAr", keyAr, "filters", filters);
    }

    static Set<String> csv(String v) {
        Set<String> out = new HashSet<>();
        for (String x : v.split(",")) if (!x.trim().isEmpty()) out.add(x.trim().toUpperCase());
        return out;
    }

    // ---- menu ----

    /** The category drawer: roots with children and grandchildren. */
    static Object menu(Map<String, String> p, StoreState s) {
        return obj("menu", obj("categories", tree(s, p, "")));
    }

    static JsonArray tree(StoreState s, Map<String, String> p, String parent) {
        JsonArray out = new JsonArray();
        for (JsonObject c : s.children(parent)) {
            out.add(obj("id", s(c, "id"), "name", s.tr(c, "name", p), "thumbnail", s.image(s(c, "image")),
                    "menu", s(c, "menu"), "children", tree(s, p, s(c, "id"))));
        }
        return out;
    }

    // ---- delivery choice ----

    /** The delivery choice in force: the customer's saved one, else the guest's params (or saved one). */
    static JsonObject choiceOf(Map<String, String> p, StoreState s, JsonObject user) {
        if (user != null) return s.delivery.get(s(user, "id"));
        String sub = param(p, "substore_id", "substoreId", "subStoreId");
        JsonObject c = sub.isEmpty() ? null : resolve(s, null, param(p, "delivery_type", "deliveryMethod"), sub, "", false);
        String quote = param(p, "quote_id", "quoteId");
        return c != null || quote.isEmpty() ? c : s.delivery.get("quote:" + quote);
    }

    /**
     * A delivery choice from a method ("ctc"/"2" or home), a sub-store id (ctc store id, area
     * sub-store id, or with customerAddress the customer's address id) and an area code or name.
     */
    static JsonObject resolve(StoreState s, JsonObject user, String method, String substore, String areaKey, boolean customerAddress) {
        JsonObject ctc = s.find("ctc_stores", "store_id", substore);
        if (method.equalsIgnoreCase("ctc") || method.equals("2") || (method.isEmpty() && ctc != null)) {
            return ctc == null ? null : obj("type", "2", "store", substore, "area_code", "");
        }
        JsonObject area = null;
        String addressId = "";
        if (customerAddress && user != null) {
            for (JsonElement e : user.getAsJsonArray("addresses")) {
                if (s(e.getAsJsonObject(), "id").equals(substore)) area = s.find("areas", "area_code", s(e.getAsJsonObject(), "area"));
            }
            addressId = substore;
        }
        if (area == null) area = s.find("areas", "substore_id", substore);
        if (area == null) area = s.find("areas", "area_code", areaKey);
        if (area == null) area = s.find("areas", "area_name", areaKey.replace("%20", " "));
        return area == null ? null : obj("type", "1", "store", s(area, "substore_id"), "area_code", s(area, "area_code"), "address_id", addressId);
    }

    /** Delivery options: click-and-collect stores, home-delivery areas, the customer's addresses and saved choice. */
    static Object subStoreDetails(Map<String, String> p, StoreState s) {
        JsonObject user = s.user(p);
        if (user == null) user = s.find("users", "email", param(p, "email"));
        JsonArray ctc = new JsonArray(), home = new JsonArray(), addresses = new JsonArray(), stores = new JsonArray();
        for (JsonObject c : s.list("ctc_stores")) ctc.add(obj("store_id", s(c, "store_id"), "store_name", s.tr(c, "store_name", p), "store_name_ar", s(c, "store_name_ar")));
        for (JsonObject a : s.list("areas")) {
            JsonObject gov = s.find("governorates", "governorate_id", s(a, "governorate_id"));
            home.add(obj("id", s(a, "substore_id"), "area", s.tr(a, "area_name", p), "area_code", s(a, "area_code"),
                    "area_ar", s(a, "area_name_ar"), "governorate", s.tr(gov, "governorate_name", p)));
        }
        if (user != null) {
            for (JsonElement e : user.getAsJsonArray("addresses")) {
                JsonObject a = e.getAsJsonObject(), area = s.find("areas", "area_code", s(a, "area"));
                String areaName = s.tr(area, "area_name", p);
                addresses.add(obj("address_id", s(a, "id"), "address_set_value", areaName, "address_value",
                        String.join(", ", "Block " + s(a, "block_number"), s(a, "street"), "Building " + s(a, "building"), areaName)));
            }
        }
        for (JsonObject st : s.list("stores")) stores.add(obj("store_id", s(st, "store_id"), "code", s(st, "code"), "name", s(st, "name"), "image_url", ""));
        JsonObject config = new JsonObject();
        JsonObject choice = user == null ? null : s.delivery.get(s(user, "id"));
        if (choice != null) {
            JsonObject area = s.find("areas", "area_code", s(choice, "area_code"));
            JsonObject gov = area == null ? null : s.find("governorates", "governorate_id", s(area, "governorate_id"));
            config = obj("delivery_type_code", s(choice, "type"), "delivery_store", s(choice, "store"),
                    "delivery_area", s.tr(area, "area_name", p), "delivery_area_code", s(choice, "area_code"),
                    "delivery_governorate", s.tr(gov, "governorate_name", p));
        }
        return obj("is_ctc_enabled", s(s.settings(), "ctc_enabled"), "click_to_collect", ctc, "home_delivery", home,
                "address", addresses, "user_substore_configurations", config, "store", stores);
    }

    /** Saves the delivery choice of a customer (or of a guest quote). */
    static Object setSubStoreConfigurations(Map<String, String> p, StoreState s) {
        JsonObject user = s.user(p);
        if (user == null) user = s.find("users", "email", param(p, "email"));
        String quote = param(p, "quote_id", "quoteId");
        if (user == null && quote.isEmpty()) return obj("status", "0", "message", "Please sign in to save your delivery choice");
        JsonObject choice = resolve(s, user, param(p, "delivery_method"), param(p, "substore_id"),
                param(p, "home_delivery_area"), "1".equals(param(p, "is_customer_address")));
        if (choice == null) return obj("status", "0", "message", "Please choose a valid area or store");
        s.delivery.put(user != null ? s(user, "id") : "quote:" + quote, choice);
        return obj("status", "1", "message", "Your delivery preference has been saved");
    }

    // ---- registerpush ----

    /**
     * Registers a push token. The same path also carries the product "minus" request (reqData with
     * productId/quoteItemId): that goes to the handler registered as "removeoneunit".
     */
    static Object registerPush(Map<String, String> p, StoreState s) throws Exception {
        if (!param(p, "productId", "quoteItemId").isEmpty()) {
            StoreServer.Handler minus = StoreServer.handler("removeoneunit");
            return minus != null ? minus.handle(p, s) : obj("status", "0", "message", "unknown call");
        }
        String token = param(p, "pushtoken");
        if (token.isEmpty()) return obj("status", "0", "message", "pushtoken is missing");
        String device = param(p, "deviceid");
        s.pushTokens.put(device.isEmpty() ? token : device, obj("pushtoken", token, "customer_id", param(p, "customer_id"),
                "platform", param(p, "platform"), "deviceid", device, "appname", param(p, "appname"), "store", param(p, "store")));
        return obj("status", "1", "message", "Device registered for push notifications");
    }
}
