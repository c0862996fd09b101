/*
 * Part of the stand-in for the store's backend server, which can't be had: the cart and checkout
 * calls (api.md sections 4 and 5): getcartitems, updatecartitem, removecartitem, removeallcartitem,
 * removeoutofstockproducts, editproductnote, setsubstitutioncart, SetCartItemSubstitution,
 * getcheckoutaddress, setctccustomercontactnumber, quote, setcoupon, getdeliverydate,
 * getpaymentmethod, placeorder, transactionstatus.
 *
 * A cart line (StoreState.carts, written by addcartitem too): {"quote_item_id": "N", "product_id":
 * "1001", ["option_id": "10172" for a configurable product], "qty": n, "note": "", "substitution":
 * "1"/"0"}. Per-cart settings (coupon, cart-wide substitution) live in data "cart_meta" by cart key.
 * An order placed here is added to data "orders" in the seed's shape (lines [{id, option_id, qty,
 * price, note}]), where the order history reads it.
 */
package com.teltefen.sultancenter.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static com.teltefen.sultancenter.stubserver.StoreState.d;
import static com.teltefen.sultancenter.stubserver.StoreState.money;
import static com.teltefen.sultancenter.stubserver.StoreState.obj;
import static com.teltefen.sultancenter.stubserver.StoreState.param;
import static com.teltefen.sultancenter.stubserver.StoreState.s;
import static java.nio.charset.StandardCharsets.UTF_8;

final class CartCalls {

    static final DateTimeFormatter SLOT_DATE = DateTimeFormatter.ofPattern("dd/MMM/yyyy EEEE", Locale.ENGLISH);

    private CartCalls() {
    }

    static void register() {
        StoreServer.register("getcartitems", CartCalls::cartItems);
        StoreServer.register("updatecartitem", CartCalls::updateItem);
        StoreServer.register("removecartitem", CartCalls::removeItem);
        StoreServer.register("removeallcartitem", CartCalls::clear);
        StoreServer.register("removeoutofstockproducts", CartCalls::removeOutOfStock);
        StoreServer.register("editproductnote", CartCalls::note);
        StoreServer.register("setsubstitutioncart", CartCalls::cartSubstitution);
        StoreServer.register("SetCartItemSubstitution", CartCalls::itemSubstitution);
        StoreServer.register("getcheckoutaddress", CartCalls::checkoutAddress);
        StoreServer.register("setctccustomercontactnumber", CartCalls::ctcNumber);
        StoreServer.register("quote", CartCalls::quote);
        StoreServer.register("setcoupon", CartCalls::coupon);
        StoreServer.register("getdeliverydate", CartCalls::deliveryDates);
        StoreServer.register("getpaymentmethod", CartCalls::paymentMethods);
        StoreServer.register("placeorder", CartCalls::placeOrder);
        StoreServer.register("transactionstatus", CartCalls::transactionStatus);
    }

    // ---- lines ----

    static List<JsonObject> lines(Map<String, String> p, StoreState s) {
        String key = s.cartKey(p);
        return key == null ? new ArrayList<>() : s.carts.computeIfAbsent(key, k -> new ArrayList<>());
    }

    static JsonObject product(StoreState s, JsonObject line) {
        return s.product(param(asMap(line), "product_id", "productId", "id"));
    }

    /** The chosen option of a configurable line, or null. */
    static JsonObject option(JsonObject pr, JsonObject line) {
        String id = param(asMap(line), "option_id", "child_id", "childId");
        for (JsonObject o : StoreState.options(pr)) if (s(o, "id").equals(id)) return o;
        return null;
    }

    private static Map<String, String> asMap(JsonObject o) {
        Map<String, String> m = new java.util.HashMap<>();
        for (String k : o.keySet()) m.put(k, s(o, k));
        return m;
    }

    static int qty(JsonObject line) {
        return (int) d(line, "qty");
    }

    /** Unit price, regular price and stock of a line (its option's for a configurable product). */
    static double[] priceOf(StoreState s, JsonObject line) {
        JsonObject pr = product(s, line), o = pr == null ? null : option(pr, line);
        JsonObject src = o != null ? o : pr;
        if (src == null) return new double[]{0, 0, 0};
        double price = d(src, "price"), special = d(src, "special_price");
        int stock = o != null ? (int) d(o, "stock") : StoreState.stock(pr);
        return new double[]{special > 0 && special < price ? special : price, price, stock};
    }

    /** Why a line can't be ordered as it is ("" when it can). */
    static String error(StoreState s, JsonObject line) {
        double[] pr = priceOf(s, line);
        if (pr[2] <= 0) return "This product is out of stock";
        if (qty(line) > pr[2]) return "Only " + (int) pr[2] + " left in stock";
        return "";
    }

    static JsonObject find(List<JsonObject> lines, String quoteItemId) {
        for (JsonObject l : lines) if (s(l, "quote_item_id").equals(quoteItemId)) return l;
        return null;
    }

    static double subtotal(StoreState s, List<JsonObject> lines) {
        double t = 0;
        for (JsonObject l : lines) t += qty(l) * priceOf(s, l)[0];
        return t;
    }

    static int units(List<JsonObject> lines) {
        int n = 0;
        for (JsonObject l : lines) n += qty(l);
        return n;
    }

    /** The cart's settings (coupon, substitution), created on first use. */
    static JsonObject meta(Map<String, String> p, StoreState s) {
        if (!s.data.has("cart_meta")) s.data.add("cart_meta", new JsonObject());
        JsonObject all = s.data.getAsJsonObject("cart_meta");
        String key = String.valueOf(s.cartKey(p));
        if (!all.has(key)) {
            JsonObject u = s.user(p);
            all.add(key, obj("coupon", "", "substitution", u != null && s(u, "substitution").equals("0") ? "0" : "1"));
        }
        return all.getAsJsonObject(key);
    }

    // ---- money ----

    static boolean home(Map<String, String> p, StoreState s) {
        JsonObject c = HomeCalls.choiceOf(p, s, s.user(p));
        return c == null || !"2".equals(s(c, "type"));
    }

    static double shipping(Map<String, String> p, StoreState s, double subtotal) {
        JsonObject dl = s.data.getAsJsonObject("delivery");
        return !home(p, s) || subtotal >= d(dl, "free_above") ? 0 : d(dl, "slot_price");
    }

    static double discount(StoreState s, String code, double subtotal) {
        JsonObject c = code.isEmpty() ? null : s.find("coupons", "code", code);
        if (c == null) return 0;
        double off = "percent".equals(s(c, "type")) ? subtotal * d(c, "value") / 100 : d(c, "value");
        return Math.min(off, subtotal);
    }

    /** The warning that blocks home delivery of a small order ("" when none). */
    static String warning(Map<String, String> p, StoreState s, double subtotal) {
        double min = d(s.data.getAsJsonObject("delivery"), "min_order");
        return home(p, s) && subtotal > 0 && subtotal < min ? "The minimum order for home delivery is " + money(min) + " KWD" : "";
    }

    /** The totals every cart-changing reply carries. */
    static JsonObject totals(Map<String, String> p, StoreState s, JsonObject reply) {
        List<JsonObject> lines = lines(p, s);
        double sub = subtotal(s, lines);
        boolean update = false;
        for (JsonObject l : lines) update |= !error(s, l).isEmpty();
        reply.addProperty("sub_total", money(sub));
        reply.addProperty("base_grand_total", money(sub - discount(s, s(meta(p, s), "coupon"), sub)));
        reply.addProperty("home_delivery_warning", warning(p, s, sub));
        reply.addProperty("is_in_stock", update ? "1" : "0");
        reply.addProperty("cart_count", units(lines));
        reply.addProperty("cart_item_count", String.valueOf(units(lines)));
        reply.addProperty("total", lines.size());
        return reply;
    }

    // ---- cart ----

    static Object cartItems(Map<String, String> p, StoreState s) {
        JsonObject user = s.user(p);
        List<JsonObject> lines = lines(p, s);
        JsonArray data = new JsonArray();
        for (JsonObject l : StoreState.page(lines, StoreState.intParam(p, "currentPage", 1), StoreState.intParam(p, "pageSize", 24))) {
            JsonObject pr = product(s, l), o = pr == null ? null : option(pr, l);
            if (pr == null) continue;
            double[] price = priceOf(s, l);
            String err = error(s, l);
            data.add(obj("id", s(pr, "id"), "quote_item_id", (int) d(l, "quote_item_id"), "sku", o != null ? s(o, "sku") : s(pr, "sku"),
                    "name", s.tr(pr, "name", p), "imageurl", s.image(s(pr, "image")), "price", money(price[1]),
                    "spclprice", price[0] < price[1] ? money(price[0]) : "0.000", "quantity", qty(l),
                    "max_allowed_quantity", (int) d(pr, "max_qty"), "stock_quantity", String.valueOf((int) price[2]),
                    "is_in_stock", price[2] > 0 ? "1" : "0", "error", err, "type", o != null ? "configurable" : "simple",
                    "child_id", o != null ? s(o, "id") : "", "productAttributeId", o != null ? s(pr, "option_label") : "",
                    "selected_value", o != null ? s(o, "id") : "", "attribute_label", o != null ? s(pr, "option_label") : "",
                    "attribute_value", o != null ? s(o, "label") : "", "item_note", s(l, "note"),
                    "item_substitution", s(l, "substitution").isEmpty() ? "1" : s(l, "substitution"),
                    "isSubstitutionSelected", l.has("substitutes") && l.getAsJsonArray("substitutes").size() > 0 ? "1" : "0", "manage_stock", "1", "product_measurement", s(pr, "measurement")));
        }
        JsonObject t = totals(p, s, new JsonObject());
        JsonObject address = null;
        if (user != null) for (JsonElement e : user.getAsJsonArray("addresses")) if (address == null || "1".equals(s(e.getAsJsonObject(), "default"))) address = e.getAsJsonObject();
        String status = user == null ? "" : s(user, "status");
        JsonObject cart = obj("data", data, "total", lines.size(), "cartCount", units(lines), "subtotal", t.get("sub_total"),
                "base_grand_total", t.get("base_grand_total"), "home_delivery_warning", t.get("home_delivery_warning"),
                "quote_id", user == null ? param(p, "quote_id") : "", "allowCustomerToCheckout", user != null && !status.equalsIgnoreCase("black listed"),
                "isDefaultAddress", address == null ? "0" : "1", "ShippingAddress", address == null ? "" : addressText(s, address, p),
                "englishmsg", "", "arabicmsg", "", "customer_selected_substitution", s(meta(p, s), "substitution"),
                "is_in_stock", t.get("is_in_stock"));
        return obj("cartitems", cart);
    }

    static String addressText(StoreState s, JsonObject a, Map<String, String> p) {
        JsonObject area = s.find("areas", "area_code", s(a, "area"));
        return String.join(", ", "Block " + s(a, "block_number"), s(a, "street"), "Building " + s(a, "building"), s.tr(area, "area_name", p));
    }

    static Object updateItem(Map<String, String> p, StoreState s) {
        List<JsonObject> lines = lines(p, s);
        JsonObject l = find(lines, param(p, "quoteItemId", "quote_item_id"));
        int q = StoreState.intParam(p, "qty", -1);
        String msg;
        if (l == null) msg = "This item is no longer in your cart";
        else if (q < 1) msg = "Please enter a valid quantity";
        else {
            JsonObject pr = product(s, l);
            int stock = (int) priceOf(s, l)[2], max = (int) d(pr, "max_qty");
            if (q > stock) msg = "The requested quantity is not available";
            else if (max > 0 && q > max) msg = "The maximum quantity allowed for " + s(pr, "name") + " is " + max;
            else {
                l.addProperty("qty", q);
                return totals(p, s, obj("status", "1", "message", "Your cart has been updated"));
            }
        }
        return totals(p, s, obj("status", "0", "message", msg));
    }

    static Object removeItem(Map<String, String> p, StoreState s) {
        List<JsonObject> lines = lines(p, s);
        JsonObject l = find(lines, param(p, "quote_item_id"));
        if (l == null || !s(product(s, l), "id").equals(param(p, "product_id"))) return totals(p, s, obj("status", "0", "message", "This item is no longer in your cart"));
        lines.remove(l);
        return totals(p, s, obj("status", "1", "message", "The item has been removed from your cart"));
    }

    static Object clear(Map<String, String> p, StoreState s) {
        List<JsonObject> lines = lines(p, s);
        if (lines.isEmpty()) return obj("status", "0", "message", "Your cart is already empty", "cart_item_count", "0");
        lines.clear();
        meta(p, s).addProperty("coupon", "");
        return obj("status", "1", "message", "Your cart has been cleared", "cart_item_count", "0");
    }

    static Object removeOutOfStock(Map<String, String> p, StoreState s) {
        List<JsonObject> lines = lines(p, s);
        int before = lines.size();
        lines.removeIf(l -> priceOf(s, l)[2] <= 0);
        int n = before - lines.size();
        return obj("status", "1", "message", n == 0 ? "No out of stock items in your cart" : n + " out of stock item(s) removed from your cart");
    }

    static Object note(Map<String, String> p, StoreState s) {
        JsonObject l = find(lines(p, s), param(p, "item_id"));
        if (l == null) return obj("status", "0", "message", "This item is no longer in your cart");
        l.addProperty("note", param(p, "note"));
        return obj("status", "1", "message", "Note saved");
    }

    static Object cartSubstitution(Map<String, String> p, StoreState s) {
        String flag = param(p, "dflag");
        if (!flag.equals("0") && !flag.equals("1")) return obj("status", "0", "message", "Unknown substitution choice");
        meta(p, s).addProperty("substitution", flag);
        for (JsonObject l : lines(p, s)) l.addProperty("substitution", flag);
        return obj("status", "1", "message", flag.equals("1") ? "Items may be substituted" : "Items will not be substituted");
    }

    static Object itemSubstitution(Map<String, String> p, StoreState s) {
        JsonObject l = find(lines(p, s), param(p, "quote_item_id"));
        String flag = param(p, "sflag");
        if (l == null) return obj("status", "0", "message", "This item is no longer in your cart");
        l.addProperty("substitution", flag.equals("1") ? "1" : "0");
        return obj("status", "1", "message", flag.equals("1") ? "This item may be substituted" : "This item will not be substituted");
    }

    // ---- checkout ----

    /** The customer's addresses (home delivery) or the collection store (click and collect). */
    static Object checkoutAddress(Map<String, String> p, StoreState s) {
        JsonObject user = s.user(p);
        if (user == null) return obj("status", "0", "message", "Please sign in", "addressList", new JsonArray(), "customerInfo", obj("delivery_type", ""));
        JsonArray list = new JsonArray();
        JsonObject choice = s.delivery.get(s(user, "id"));
        boolean ctc = choice != null && "2".equals(s(choice, "type"));
        if (ctc) {
            JsonObject st = s.find("ctc_stores", "store_id", s(choice, "store"));
            JsonObject area = s.find("areas", "area_code", s(st, "area_code"));
            list.add(obj("id", s(st, "store_id"), "firstname", s(user, "firstname"), "lastname", s(user, "lastname"),
                    "street", s.tr(st, "store_name", p), "city", s.tr(area, "area_name", p), "area", s.tr(area, "area_name", p),
                    "governorate", s.tr(s.find("governorates", "governorate_id", s(area, "governorate_id")), "governorate_name", p),
                    "countryid", "KW", "block_number", "", "building", "", "floor", "", "flat", "", "landmark", "",
                    "contactno", s.tr(st, "store_name", p), "paci", "", "loyalty", s(user, "loyaltycard"),
                    "ctc_customer_contact_number", s(user, "ctc_contact_number")));
        } else {
            for (String first : new String[]{"1", ""}) {
                for (JsonElement e : user.getAsJsonArray("addresses")) {
                    JsonObject a = e.getAsJsonObject(), area = s.find("areas", "area_code", s(a, "area"));
                    if (first.equals("1") != "1".equals(s(a, "default"))) continue;
                    JsonObject o = a.deepCopy();
                    o.addProperty("area", s.tr(area, "area_name", p));
                    o.addProperty("governorate", s.tr(s.find("governorates", "governorate_id", s(a, "governorate")), "governorate_name", p));
                    list.add(o);
                }
            }
        }
        return obj("addressList", list, "customerInfo", obj("delivery_type", ctc ? "click to collect" : "home delivery"));
    }

    static Object ctcNumber(Map<String, String> p, StoreState s) {
        JsonObject user = s.user(p);
        String n = param(p, "number");
        if (user == null) return obj("status", "0", "message", "Please sign in");
        if (!n.matches("[0-9]{8}") || n.equals("12345678")) return obj("status", "0", "message", "Please enter a valid 8 digit phone number");
        user.addProperty("ctc_contact_number", n);
        return obj("status", "1", "message", "Your contact number has been saved");
    }

    static JsonObject decodeJson(String b64) {
        try {
            return JsonParser.parseString(new String(Base64.getMimeDecoder().decode(b64), UTF_8)).getAsJsonObject();
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Checks the Base64 {"billing":A,"shipping":A}: "" when it is usable, else why not. */
    static String addressProblem(Map<String, String> p, StoreState s, JsonObject address) {
        JsonObject ship = address == null || !address.has("shipping") ? null : address.getAsJsonObject("shipping");
        if (ship == null) return "Please choose a delivery address";
        if (s(ship, "area").isEmpty()) return "Please choose a delivery area";
        return "";
    }

    /** The checkout summary of the cart for an address: lines, shipping, total. */
    static Object quote(Map<String, String> p, StoreState s) {
        JsonObject user = s.user(p);
        List<JsonObject> lines = lines(p, s);
        String problem = user == null ? "Please sign in to check out" : lines.isEmpty() ? "Your cart is empty"
                : addressProblem(p, s, decodeJson(param(p, "address")));
        JsonArray products = new JsonArray();
        for (JsonObject l : lines) {
            JsonObject pr = product(s, l), o = pr == null ? null : option(pr, l);
            if (pr == null) continue;
            String err = error(s, l);
            products.add(obj("id", Integer.parseInt(s(pr, "id")), "sku", o != null ? s(o, "sku") : s(pr, "sku"),
                    "name", s.tr(pr, "name", p) + (o != null ? " " + s(o, "label") : ""), "price", money(priceOf(s, l)[0]),
                    "quantity", String.valueOf(qty(l)), "imageurl", s.image(s(pr, "image")), "type", o != null ? "configurable" : "simple",
                    "status", err.isEmpty() ? "success" : "error", "message", err, "is_in_stock_option", priceOf(s, l)[2] > 0 ? "1" : "0"));
        }
        double sub = subtotal(s, lines), ship = shipping(p, s, sub);
        double total = sub - discount(s, s(meta(p, s), "coupon"), sub) + ship;
        JsonArray methods = new JsonArray();
        methods.add(obj("code", home(p, s) ? "flatrate_flatrate" : "freeshipping_freeshipping"));
        return obj("status", problem.isEmpty() ? "success" : "error", "message", problem,
                "delivery_type", home(p, s) ? "home delivery" : "click to collect",
                "total_amount", money(total), "shipping_amount", ship, "shipping_method", methods, "product", products);
    }

    static Object coupon(Map<String, String> p, StoreState s) {
        List<JsonObject> lines = lines(p, s);
        JsonObject meta = meta(p, s);
        double sub = subtotal(s, lines), ship = shipping(p, s, sub);
        String message;
        if (s.user(p) == null) return obj("status", 0, "message", "Please sign in to use a coupon");
        if ("true".equals(param(p, "cancel_coupon"))) {
            if (s(meta, "coupon").isEmpty()) return obj("status", 0, "message", "No coupon is applied");
            meta.addProperty("coupon", "");
            message = "The coupon has been cancelled";
        } else {
            String code = param(p, "couponCode");
            JsonObject c = s.find("coupons", "code", code);
            if (c == null) return obj("status", 0, "message", "The coupon code \"" + code + "\" is not valid");
            if (!c.get("active").getAsBoolean()) return obj("status", 0, "message", s(c, "message"));
            if (sub < d(c, "min_total")) return obj("status", 0, "message", "This coupon needs an order of " + money(d(c, "min_total")) + " KWD or more");
            meta.addProperty("coupon", s(c, "code"));
            message = "Coupon " + s(c, "code") + " applied: " + s(c, "message");
        }
        double total = sub - discount(s, s(meta, "coupon"), sub) + ship;
        return obj("status", 1, "message", message, "shipping_charge", money(ship), "grand_total", money(total));
    }

    /** Orders already booked in a slot (date as the app sends it, start time). */
    static int booked(StoreState s, String date, String start) {
        int n = 0;
        for (JsonObject o : s.list("orders")) {
            JsonObject slot = o.getAsJsonObject("slot");
            if (slot != null && s(slot, "date").equals(date) && s(slot, "start").equals(start) && !"canceled".equals(s(o, "status"))) n++;
        }
        return n;
    }

    /** Scheduled dates with their time slots (full ones closed), and express for home delivery. */
    static Object deliveryDates(Map<String, String> p, StoreState s) {
        JsonObject dl = s.data.getAsJsonObject("delivery");
        if (s.user(p) == null) return obj("status", "0", "message", "Please sign in", "timeslot", new JsonArray());
        double sub = subtotal(s, lines(p, s));
        String price = money(shipping(p, s, sub));
        JsonArray dates = new JsonArray();
        LocalDate day = LocalDate.now().plusDays((long) d(dl, "first_day_offset"));
        for (int i = 0; i < (int) d(dl, "days"); i++, day = day.plusDays(1)) {
            String date = day.format(SLOT_DATE);
            JsonArray times = new JsonArray();
            for (JsonElement e : dl.getAsJsonArray("slots")) {
                JsonObject sl = e.getAsJsonObject();
                boolean open = booked(s, date, s(sl, "start")) < d(sl, "capacity");
                times.add(obj("startTime", s(sl, "start"), "endTime", s(sl, "end"), "displayTime", s(sl, "start") + " - " + s(sl, "end"),
                        "orderPrice", price, "limitStatus", open ? 1 : 0, "message", open ? "" : "This slot is full"));
            }
            dates.add(obj("dateValue", date, "code", day.toString(), "orderType", 0, "slotType", "", "time", times));
        }
        JsonArray slots = new JsonArray();
        slots.add(obj("orderType", 0, "status", 1, "orderTypeName", "Scheduled delivery", "hours", "", "errorMessage", "", "data", dates));
        JsonObject ex = dl.getAsJsonObject("express");
        boolean express = home(p, s) && "1".equals(s(ex, "enabled"));
        JsonArray exData = new JsonArray();
        if (express) {
            LocalDateTime now = LocalDateTime.now().withSecond(0).withNano(0);
            DateTimeFormatter hm = DateTimeFormatter.ofPattern("HH:mm");
            JsonArray t = new JsonArray();
            t.add(obj("startTime", now.format(hm), "endTime", now.plusHours((long) d(ex, "hours")).format(hm), "displayTime", s(ex, "message"),
                    "orderPrice", money(d(ex, "price")), "limitStatus", 1, "message", s(ex, "message")));
            exData.add(obj("dateValue", now.toLocalDate().format(SLOT_DATE), "code", now.toLocalDate().toString(), "orderType", 4, "slotType", "", "time", t));
        }
        slots.add(obj("orderType", 4, "status", express ? 1 : 0, "orderTypeName", s(ex, "name"), "hours", s(ex, "hours") + " hours",
                "errorMessage", express ? "" : "Express delivery is only for home delivery", "data", exData));
        return obj("vendorProductFlag", 0, "message", "", "timeslot", slots);
    }

    static Object paymentMethods(Map<String, String> p, StoreState s) {
        JsonArray out = new JsonArray();
        for (JsonObject m : s.list("payment_methods")) out.add(m.deepCopy());
        return out;
    }

    /** Turns the cart into an order (checked against the products and slot the app sends) and empties it. */
    static Object placeOrder(Map<String, String> p, StoreState s) {
        JsonObject user = s.user(p);
        List<JsonObject> lines = lines(p, s);
        if (user == null) return obj("status", "0", "message", "Please sign in to place your order");
        if ("black listed".equalsIgnoreCase(s(user, "status"))) return obj("status", "0", "message", "You are not allowed to place an order");
        if (lines.isEmpty()) return obj("status", "0", "message", "Your cart is empty");
        for (JsonObject l : lines) if (!error(s, l).isEmpty()) return obj("status", "0", "message", s(product(s, l), "name") + ": " + error(s, l));
        JsonArray sent;
        try {
            sent = JsonParser.parseString(new String(Base64.getMimeDecoder().decode(param(p, "products")), UTF_8)).getAsJsonArray();
        } catch (RuntimeException e) {
            return obj("status", "0", "message", "Please update your cart");
        }
        int sentUnits = 0;
        for (JsonElement e : sent) sentUnits += Integer.parseInt(s(e.getAsJsonObject(), "quantity"));
        if (sent.size() != lines.size() || sentUnits != units(lines)) return obj("status", "0", "message", "Your cart has changed, please review it");
        JsonObject address = decodeJson(param(p, "address"));
        String problem = addressProblem(p, s, address);
        if (!problem.isEmpty()) return obj("status", "0", "message", problem);
        String method = param(p, "paymentmethod");
        JsonObject pm = s.find("payment_methods", "payment_method_order_code", method);
        if (pm == null || method.equals("free")) return obj("status", "0", "message", "Please choose a payment method");
        JsonObject slot = param(p, "time_slot").isEmpty() ? new JsonObject() : decodeJson(param(p, "time_slot"));
        if (slot == null || (!slot.has("date") && home(p, s))) return obj("status", "0", "message", "Please choose a delivery time");
        if ("0".equals(s(slot, "order_type")) && !slotOpen(s, s(slot, "date"), s(slot, "start_time")))
            return obj("status", "0", "message", "The chosen delivery slot is full, please choose another");
        double sub = subtotal(s, lines);
        String code = s(meta(p, s), "coupon");
        double disc = discount(s, code, sub), ship = slot.has("price") && !s(slot, "price").isEmpty() ? Double.parseDouble(s(slot, "price")) : shipping(p, s, sub);
        long next = 100000001;
        for (JsonObject o : s.list("orders")) next = Math.max(next, Long.parseLong(s(o, "order_id")) + 1);
        JsonArray orderLines = new JsonArray();
        for (JsonObject l : lines) {
            JsonObject pr = product(s, l), o = option(pr, l);
            orderLines.add(obj("id", s(pr, "id"), "option_id", o == null ? "" : s(o, "id"), "qty", qty(l), "price", priceOf(s, l)[0], "note", s(l, "note")));
        }
        JsonObject ship2 = address.getAsJsonObject("shipping");
        boolean card = !method.equals("cashondelivery");
        JsonObject order = obj("order_id", String.valueOf(next), "customer_id", s(user, "id"),
                "order_date", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")),
                "status", card ? "pending_payment" : "pending", "payment_method", method, "shipping_amount", ship,
                "discount_amount", disc, "coupon", code, "address_id", s(ship2, "addressid"), "address", ship2,
                "delivery_type", home(p, s) ? "home delivery" : "click to collect", "comments", param(p, "messages"),
                "slot", obj("date", s(slot, "date"), "start", s(slot, "start_time"), "end", s(slot, "end_time"), "order_type", s(slot, "order_type")),
                "lines", orderLines);
        s.data.getAsJsonArray("orders").add(order);
        lines.clear();
        meta(p, s).addProperty("coupon", "");
        JsonObject reply = obj("status", "1", "orderid", String.valueOf(next), "payment_method", method, "payment_method_title", s(pm, "payment_method_title"));
        if (!home(p, s)) {
            JsonObject st = s.find("ctc_stores", "store_id", s(s.delivery.get(s(user, "id")), "store"));
            reply.addProperty("store_details", s(st, "store_name") + ", " + s(st, "phone"));
            reply.addProperty("pickup_noteEn", "Please bring your order number when you collect your order");
            reply.addProperty("pickup_noteAr", "يرجى إحضار رقم طلبك عند الاستلام");
            reply.addProperty("ctc_success_msg", "Your order will be ready for collection at " + s(st, "store_name"));
            reply.addProperty("ctc_success_msg_ar", "سيكون طلبك جاهزا للاستلام من " + s(st, "store_name_ar"));
        }
        if (card) {
            reply.add("online_payment_details", obj("order_id", String.valueOf(next), "amount", money(sub - disc + ship), "currency", "KWD",
                    "customer_email", s(user, "email"), "customer_name", s(user, "firstname") + " " + s(user, "lastname")));
        }
        return reply;
    }

    static boolean slotOpen(StoreState s, String date, String start) {
        for (JsonElement e : s.data.getAsJsonObject("delivery").getAsJsonArray("slots")) {
            JsonObject sl = e.getAsJsonObject();
            if (s(sl, "start").equals(start)) return booked(s, date, start) < d(sl, "capacity");
        }
        return false;
    }

    /**
     * The card payment's outcome for an order awaiting payment: a CAPTURED charge confirms the
     * order; anything else (an unpaid charge, or a payment error) cancels it and puts its lines
     * back into the customer's cart.
     */
    static Object transactionStatus(Map<String, String> p, StoreState s) {
        JsonObject user = s.user(p);
        JsonObject order = null;
        if (user != null) for (JsonObject o : s.list("orders")) if (s(o, "customer_id").equals(s(user, "id")) && "pending_payment".equals(s(o, "status"))) order = o;
        if (order == null) return obj("status", "0", "orderid", "", "message", "No order is awaiting payment", "payment_method", "", "transid", "", "order_status", "");
        String chargeText = p.getOrDefault("charges", "");
        JsonObject charge = chargeText.startsWith("{") ? JsonParser.parseString(chargeText).getAsJsonObject() : null;
        boolean paid = "1".equals(param(p, "is_payment_error")) ? false : charge != null && "CAPTURED".equalsIgnoreCase(s(charge, "status"));
        String id = s(order, "order_id");
        if (paid) {
            order.addProperty("status", "processing");
            return obj("status", "1", "orderid", id, "payment_method", s(order, "payment_method"), "transid", s(charge, "id"),
                    "message", "Your payment was received", "order_status", "processing");
        }
        order.addProperty("status", "canceled");
        List<JsonObject> cart = s.carts.computeIfAbsent(StoreState.customerCart(user), k -> new ArrayList<>());
        for (JsonElement e : order.getAsJsonArray("lines")) {
            JsonObject ol = e.getAsJsonObject();
            JsonObject line = obj("quote_item_id", String.valueOf(nextQuoteItemId(s)), "product_id", s(ol, "id"), "qty", (int) d(ol, "qty"), "note", s(ol, "note"), "substitution", "1");
            if (!s(ol, "option_id").isEmpty()) line.addProperty("option_id", s(ol, "option_id"));
            cart.add(line);
        }
        String why = charge != null ? s(charge, "message") : "";
        if (why.isEmpty() && p.containsKey("payment_error") && p.get("payment_error").startsWith("{")) why = s(JsonParser.parseString(p.get("payment_error")).getAsJsonObject(), "error_message");
        return obj("status", "0", "orderid", id, "payment_method", s(order, "payment_method"), "transid", charge == null ? "" : s(charge, "id"),
                "message", "Payment failed for order " + id + (why.isEmpty() ? "" : ": " + why) + ". Your items are back in your cart.", "order_status", "canceled");
    }

    /** A quote item id not used by any cart line. */
    static int nextQuoteItemId(StoreState s) {
        int max = 0;
        for (List<JsonObject> c : s.carts.values()) for (JsonObject l : c) max = Math.max(max, (int) d(l, "quote_item_id"));
        return max + 1;
    }
}
