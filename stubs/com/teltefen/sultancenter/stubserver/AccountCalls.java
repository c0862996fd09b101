/*
 * Part of the stand-in for the store's backend server, which can't be had: the account calls
 * (api.md sections 6, 7, 9): sign in / up, forgot password, registration and profile OTP steps,
 * interests, customer detail, orders and reorder, shopping lists, CMS pages.
 */
package com.teltefen.sultancenter.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import static com.teltefen.sultancenter.stubserver.StoreState.obj;
import static com.teltefen.sultancenter.stubserver.StoreState.param;
import static com.teltefen.sultancenter.stubserver.StoreState.s;

final class AccountCalls {

    private AccountCalls() {
    }

    static void register() {
        StoreServer.register("signin", AccountCalls::signIn);
        StoreServer.register("forgotpassword", AccountCalls::forgotPassword);
        StoreServer.register("getallcmspages", AccountCalls::cmsPage);
        StoreServer.register("signup", AccountCalls::signUp);
        StoreServer.register("registerUser", AccountCalls::registerUser);
        StoreServer.register("ResendOtp", AccountCalls::resendOtp);
        StoreServer.register("getinterests", AccountCalls::interests);
        StoreServer.register("getCustomerDetail", AccountCalls::customerDetail);
        StoreServer.register("updateCustomerDetail", AccountCalls::updateCustomer);
        StoreServer.register("customerorders", AccountCalls::orders);
        StoreServer.register("mofluidreorder", AccountCalls::reorder);
        StoreServer.register("addallitemstocart", AccountCalls::allToCart);
        StoreServer.register("getwishlists", AccountCalls::lists);
        StoreServer.register("getwishlistitems", AccountCalls::listItems);
        StoreServer.register("additemtowishlist", AccountCalls::addToList);
        StoreServer.register("addallitemstowishlist", AccountCalls::addAllToList);
        StoreServer.register("removeitemfromwishlist", AccountCalls::removeFromList);
        StoreServer.register("renamewishlist", AccountCalls::renameList);
        StoreServer.register("deletewishlist", AccountCalls::deleteList);
    }

    /** Base64 text (with or without line breaks) decoded; the text itself when it isn't Base64. */
    static String unbase64(String v) {
        try {
            return new String(Base64.getMimeDecoder().decode(v.trim()), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return v;
        }
    }

    /** Moves the guest quote's cart lines into the customer's cart (same line = same fields but qty: qty added). */
    static void mergeCart(Map<String, String> p, StoreState s, JsonObject user) {
        String quote = param(p, "quote_id", "quoteId");
        List<JsonObject> guest = quote.isEmpty() ? null : s.carts.remove("quote:" + quote);
        if (guest == null) return;
        List<JsonObject> mine = s.carts.computeIfAbsent(StoreState.customerCart(user), k -> new ArrayList<>());
        for (JsonObject line : guest) {
            JsonObject same = null;
            for (JsonObject m : mine) if (sameLine(m, line)) same = m;
            if (same == null) mine.add(line);
            else same.addProperty("qty", (int) (StoreState.d(same, "qty") + StoreState.d(line, "qty")));
        }
    }

    private static boolean sameLine(JsonObject a, JsonObject b) {
        JsonObject x = a.deepCopy(), y = b.deepCopy();
        for (String k : new String[]{"qty", "quote_item_id", "item_id", "note", "substitution"}) {
            x.remove(k);
            y.remove(k);
        }
        return x.equals(y);
    }

    /** The keys SignInFragment stores (LoginSubStoreResponse) for a user. */
    static JsonObject userKeys(StoreState s, JsonObject u) {
        return obj("id", s(u, "id"), "username", s(u, "email"), "firstname", s(u, "firstname"), "lastname", s(u, "lastname"),
                "password", s(u, "password"), "loyaltycard", s(u, "loyaltycard"), "phone", s(u, "phone"),
                "show_popup", s.delivery.containsKey(s(u, "id")) ? "0" : "1",
                "is_loyalty_verified", s(u, "loyaltycard").isEmpty() ? "0" : "1", "is_owner", s(u, "loyaltycard").isEmpty() ? "0" : "1",
                "is_verified", s(u, "is_verified"));
    }

    // ---- signin / forgotpassword ----

    static Object signIn(Map<String, String> p, StoreState s) {
        JsonObject u = s.find("users", "email", param(p, "username", "email"));
        if (u == null || !s(u, "password").equals(unbase64(param(p, "password")))) {
            return obj("login_status", "0", "message", "Invalid login or password.");
        }
        mergeCart(p, s, u);
        JsonObject reply = userKeys(s, u);
        reply.addProperty("login_status", "1");
        reply.addProperty("quote_id", "");
        return reply;
    }

    static Object forgotPassword(Map<String, String> p, StoreState s) {
        String email = param(p, "email");
        JsonObject u = s.find("users", "email", email);
        if (u == null) return obj("status", "0", "response", "There is no account with the email " + email + ".");
        return obj("status", "1", "response", "A link to reset your password has been sent to " + email + ".");
    }

    // ---- CMS ----

    static Object cmsPage(Map<String, String> p, StoreState s) {
        JsonObject page = s.find("cms_pages", "id", param(p, "pageId", "page_id"));
        if (page == null) return obj("status", "0", "title", "", "content", "", "message", "Page not found");
        return obj("status", "1", "title", s.tr(page, "title", p), "content", s.tr(page, "content", p));
    }

    // ---- orders ----

    /** The order's state for the app's tracker: a card order awaiting payment reads as pending. */
    static String orderState(JsonObject o) {
        String st = s(o, "status");
        return st.equals("pending_payment") ? "pending" : st;
    }

    static Object orders(Map<String, String> p, StoreState s) {
        JsonObject user = s.user(p);
        JsonArray data = new JsonArray();
        if (user == null) return obj("total", 0, "data", data, "message", "Please sign in");
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject o : s.list("orders")) if (s(o, "customer_id").equals(s(user, "id"))) mine.add(0, o);
        for (JsonObject o : mine) data.add(orderDetails(s, p, user, o));
        return obj("total", data.size(), "data", data);
    }

    static JsonObject orderDetails(StoreState s, Map<String, String> p, JsonObject user, JsonObject o) {
        JsonArray products = new JsonArray();
        double sub = 0;
        for (JsonElement e : o.getAsJsonArray("lines")) {
            JsonObject l = e.getAsJsonObject(), pr = s.product(s(l, "id"));
            JsonObject opt = null;
            if (pr != null) for (JsonObject x : StoreState.options(pr)) if (s(x, "id").equals(s(l, "option_id"))) opt = x;
            sub += StoreState.d(l, "qty") * StoreState.d(l, "price");
            products.add(obj("id", s(l, "id"), "name", s.tr(pr, "name", p), "image", s.image(s(pr, "image")),
                    "quantity", String.valueOf((int) StoreState.d(l, "qty")), "unitprice", StoreState.money(StoreState.d(l, "price")),
                    "child_label", opt == null ? "" : s(pr, "option_label"), "child_value", opt == null ? "" : s(opt, "label"),
                    "item_notes", s(l, "note")));
        }
        double ship = StoreState.d(o, "shipping_amount"), disc = StoreState.d(o, "discount_amount");
        JsonObject a = o.has("address") && o.get("address").isJsonObject() ? o.getAsJsonObject("address") : null;
        if (a == null) for (JsonElement e : user.getAsJsonArray("addresses")) if (s(e.getAsJsonObject(), "id").equals(s(o, "address_id"))) a = e.getAsJsonObject();
        JsonObject area = a == null ? null : s.find("areas", "area_code", s(a, "area"));
        JsonObject gov = area == null ? null : s.find("governorates", "governorate_id", s(area, "governorate_id"));
        JsonObject addr = obj("firstname", s(a, "firstname"), "lastname", s(a, "lastname").isEmpty() ? s(a, "lastName") : s(a, "lastname"),
                "street", String.join(", ", s(a, "street"), area == null ? s(a, "area") : s.tr(area, "area_name", p)),
                "governorate", gov == null ? s(a, "region") : s.tr(gov, "governorate_name", p),
                "contactno", s(a, "contactno").isEmpty() ? s(a, "phone") : s(a, "contactno"), "countryid", "Kuwait");
        JsonObject pm = s.find("payment_methods", "payment_method_order_code", s(o, "payment_method"));
        JsonObject slot = o.has("slot") ? o.getAsJsonObject("slot") : new JsonObject();
        String slotText = s(slot, "start").isEmpty() ? "" : s(slot, "start") + " - " + s(slot, "end");
        String state = orderState(o);
        return obj("order_id", s(o, "order_id"), "order_date", s(o, "order_date"), "order_state", state,
                "status", state.substring(0, 1).toUpperCase() + state.substring(1).replace('_', ' '),
                "grand_total", StoreState.money(sub - disc + ship), "sub_total", StoreState.money(sub), "tax_amount", StoreState.money(0),
                "discount_amount", StoreState.money(disc), "shipping_amount", StoreState.money(ship), "delivery_charge", StoreState.money(ship),
                "shipping_method", "click to collect".equals(s(o, "delivery_type")) ? "Click and collect" : "Home delivery",
                "shipping_arrival_date", s(slot, "date"), "shipping_arrival_slot", slotText, "deliveryComments", s(o, "comments"),
                "payment_method", obj("payment_method_title", pm == null ? s(o, "payment_method") : s(pm, "payment_method_title")),
                "shipping_address", addr, "product", products);
    }

    /** A JSON array sent Base64-encoded (pid), or an empty one. */
    static JsonArray pidArray(Map<String, String> p) {
        try {
            return com.google.gson.JsonParser.parseString(unbase64(param(p, "pid"))).getAsJsonArray();
        } catch (RuntimeException e) {
            return new JsonArray();
        }
    }

    /**
     * Puts qty of a product (or of its option) into the customer's cart; returns the out-of-stock
     * entry instead when the stock can't cover the cart's quantity plus qty.
     */
    static JsonObject putInCart(StoreState s, Map<String, String> p, String cartKey, JsonObject pr, JsonObject opt, int qty) {
        List<JsonObject> cart = s.carts.computeIfAbsent(cartKey, k -> new ArrayList<>());
        JsonObject same = null;
        for (JsonObject l : cart) {
            if (s(l, "product_id").equals(s(pr, "id")) && s(l, "option_id").equals(opt == null ? "" : s(opt, "id"))) same = l;
        }
        int stock = opt != null ? (int) StoreState.d(opt, "stock") : StoreState.stock(pr);
        int have = same == null ? 0 : (int) StoreState.d(same, "qty");
        if (stock < have + qty || (pr.has("options") && opt == null)) {
            return obj("name", s.tr(pr, "name", p) + (opt == null ? "" : " " + s(opt, "label")), "qty", String.valueOf(qty),
                    "qty_label", "Qty", "message", stock <= 0 ? "Out of stock" : "Only " + stock + " left in stock",
                    "image_url", s.image(s(pr, "image")));
        }
        if (same != null) {
            same.addProperty("qty", have + qty);
        } else {
            JsonObject line = obj("quote_item_id", String.valueOf(CartCalls.nextQuoteItemId(s)), "product_id", s(pr, "id"), "qty", qty, "note", "", "substitution", "1");
            if (opt != null) line.addProperty("option_id", s(opt, "id"));
            cart.add(line);
        }
        return null;
    }

    static JsonObject optionOf(JsonObject pr, String id, String sku) {
        if (pr == null) return null;
        for (JsonObject o : StoreState.options(pr)) if ((!id.isEmpty() && s(o, "id").equals(id)) || (!sku.isEmpty() && s(o, "sku").equals(sku))) return o;
        return null;
    }

    /** Reorder: the chosen products of a past order go back into the cart; those short of stock are listed. */
    static Object reorder(Map<String, String> p, StoreState s) {
        JsonObject user = s.user(p);
        JsonObject order = s.find("orders", "order_id", param(p, "orderid"));
        if (user == null || order == null || !s(order, "customer_id").equals(s(user, "id"))) {
            return obj("status", "0", "message", "Order not found", "out_of_stock", new JsonArray());
        }
        java.util.Set<String> ids = new java.util.HashSet<>();
        for (String id : unbase64(param(p, "pid")).replaceAll("[\\[\\]\\s]", "").split(",")) if (!id.isEmpty()) ids.add(id);
        JsonArray out = new JsonArray();
        for (JsonElement e : order.getAsJsonArray("lines")) {
            JsonObject l = e.getAsJsonObject(), pr = s.product(s(l, "id"));
            if (pr == null || (!ids.isEmpty() && !ids.contains(s(l, "id")))) continue;
            JsonObject miss = putInCart(s, p, StoreState.customerCart(user), pr, optionOf(pr, s(l, "option_id"), ""), (int) StoreState.d(l, "qty"));
            if (miss != null) out.add(miss);
        }
        return obj("status", "1", "out_of_stock", out, "cart_count", s.cartCount(p));
    }

    /** The items of a shopping list (or anything sent as pid) into the cart: [{id, quantity, sku, childid, key, value}]. */
    static Object allToCart(Map<String, String> p, StoreState s) {
        String key = s.cartKey(p);
        if (key == null) return obj("status", "0", "message", "Please sign in", "out_of_stock", new JsonArray());
        JsonArray out = new JsonArray();
        for (JsonElement e : pidArray(p)) {
            JsonObject it = e.getAsJsonObject(), pr = s.product(s(it, "id"));
            if (pr == null) continue;
            int qty = Math.max(1, (int) StoreState.d(it, "quantity"));
            JsonObject miss = putInCart(s, p, key, pr, optionOf(pr, s(it, "childid"), pr.has("options") ? s(it, "sku") : ""), qty);
            if (miss != null) out.add(miss);
        }
        return obj("status", "1", "out_of_stock", out, "cart_count", s.cartCount(p));
    }

    // ---- shopping lists ----

    /** The customer's lists, the main list "0" first (made when missing). */
    static List<JsonObject> listsOf(StoreState s, JsonObject user) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject w : s.list("wishlists")) if (s(w, "customer_id").equals(s(user, "id"))) out.add(w);
        boolean main = false;
        for (JsonObject w : out) main |= s(w, "id").equals("0");
        if (!main) {
            JsonObject w = obj("id", "0", "customer_id", s(user, "id"), "name", "Main", "items", new JsonArray());
            s.data.getAsJsonArray("wishlists").add(w);
            out.add(0, w);
        }
        return out;
    }

    static JsonObject listOf(StoreState s, JsonObject user, String id) {
        for (JsonObject w : listsOf(s, user)) if (s(w, "id").equals(id)) return w;
        return null;
    }

    static int nextId(StoreState s, String field) {
        int max = 0;
        for (JsonObject w : s.list("wishlists")) {
            if (field.equals("id")) max = Math.max(max, (int) StoreState.d(w, "id"));
            else for (JsonElement e : w.getAsJsonArray("items")) max = Math.max(max, (int) StoreState.d(e.getAsJsonObject(), field));
        }
        return max + 1;
    }

    static Object lists(Map<String, String> p, StoreState s) {
        JsonObject user = s.user(p);
        JsonArray out = new JsonArray();
        if (user != null) for (JsonObject w : listsOf(s, user)) out.add(obj("id", s(w, "id"), "name", s(w, "name"), "count", w.getAsJsonArray("items").size()));
        return obj("status", user == null ? "0" : "1", "wishlists", out);
    }

    static Object listItems(Map<String, String> p, StoreState s) {
        JsonObject user = s.user(p);
        JsonObject w = user == null ? null : listOf(s, user, param(p, "wishlist_id", "mwishlist_id"));
        if (w == null) return obj("status", "0", "message", "Shopping list not found");
        JsonArray data = new JsonArray();
        for (JsonElement e : w.getAsJsonArray("items")) {
            JsonObject it = e.getAsJsonObject(), pr = s.product(s(it, "product_id"));
            if (pr == null) continue;
            JsonObject c = s.card(pr, p);
            c.addProperty("wishlist_item_id", s(it, "wishlist_item_id"));
            c.addProperty("qty", (int) StoreState.d(it, "qty"));
            JsonArray options = CatalogueCalls.options(pr, p, s);
            c.add("product_config_attributes", options);
            c.add("product_custom_options", new JsonArray());
            // the option saved with the item, as the row reads a chosen one: checked, at its place in the options
            for (int i = 1; i < options.size(); i++) {
                if (s(options.get(i).getAsJsonObject(), "id").equals(s(it, "option_id"))) {
                    c.addProperty("isChecked", true);
                    c.addProperty("position", i);
                }
            }
            data.add(c);
        }
        return obj("status", "1", "message", data.size() == 0 ? "There are no items in this list" : "", "data", data);
    }

    /** The list an add goes to: "-1" (or an unknown id) with a name = a new list, or the one of that name; "0" = the main list. */
    static JsonObject targetList(StoreState s, JsonObject user, String id, String name) {
        JsonObject w = id.equals("-1") || id.isEmpty() ? null : listOf(s, user, id);
        if (w != null) return w;
        if (name.isEmpty()) return null;
        for (JsonObject x : listsOf(s, user)) if (s(x, "name").equalsIgnoreCase(name)) return x;
        w = obj("id", String.valueOf(nextId(s, "id")), "customer_id", s(user, "id"), "name", name, "items", new JsonArray());
        s.data.getAsJsonArray("wishlists").add(w);
        return w;
    }

    static void addItem(StoreState s, JsonObject w, JsonObject pr, String optionId, int qty) {
        for (JsonElement e : w.getAsJsonArray("items")) {
            JsonObject it = e.getAsJsonObject();
            if (s(it, "product_id").equals(s(pr, "id")) && s(it, "option_id").equals(optionId)) {
                it.addProperty("qty", (int) StoreState.d(it, "qty") + qty);
                return;
            }
        }
        JsonObject it = obj("wishlist_item_id", String.valueOf(nextId(s, "wishlist_item_id")), "product_id", s(pr, "id"), "qty", qty);
        if (!optionId.isEmpty()) it.addProperty("option_id", optionId);
        w.getAsJsonArray("items").add(it);
    }

    static Object addToList(Map<String, String> p, StoreState s) {
        JsonObject user = s.user(p), pr = s.product(param(p, "product_id"));
        if (user == null) return obj("status", "0", "message", "Please sign in to use shopping lists");
        if (pr == null) return obj("status", "0", "message", "Product not found");
        JsonObject w = targetList(s, user, param(p, "mwishlist_id"), param(p, "mwishlist_name"));
        if (w == null) return obj("status", "0", "message", "Please enter a name for the new list");
        JsonObject opt = optionOf(pr, param(p, "child_id"), "");
        addItem(s, w, pr, opt == null ? "" : s(opt, "id"), Math.max(1, StoreState.intParam(p, "qty", 1)));
        return obj("status", "1", "message", s.tr(pr, "name", p) + " was added to " + s(w, "name"), "wishlist_id", s(w, "id"));
    }

    static Object addAllToList(Map<String, String> p, StoreState s) {
        JsonObject user = s.user(p);
        if (user == null) return obj("status", "0", "message", "Please sign in to use shopping lists");
        JsonArray items = pidArray(p);
        if (items.size() == 0) return obj("status", "0", "message", "There is nothing to add");
        JsonObject w = targetList(s, user, param(p, "mwishlist_id"), param(p, "mwishlist_name"));
        if (w == null) return obj("status", "0", "message", "Please enter a name for the new list");
        int n = 0;
        for (JsonElement e : items) {
            JsonObject it = e.getAsJsonObject(), pr = s.product(s(it, "id"));
            if (pr == null) continue;
            JsonObject opt = optionOf(pr, s(it, "childid"), pr.has("options") ? s(it, "sku") : "");
            addItem(s, w, pr, opt == null ? "" : s(opt, "id"), Math.max(1, (int) StoreState.d(it, "quantity")));
            n++;
        }
        return obj("status", "1", "message", n + " items were added to " + s(w, "name"), "wishlist_id", s(w, "id"));
    }

    static Object removeFromList(Map<String, String> p, StoreState s) {
        JsonObject user = s.user(p);
        String id = param(p, "wishlist_item_id");
        if (user != null) {
            for (JsonObject w : listsOf(s, user)) {
                JsonArray items = w.getAsJsonArray("items");
                for (int i = 0; i < items.size(); i++) {
                    if (s(items.get(i).getAsJsonObject(), "wishlist_item_id").equals(id)) {
                        items.remove(i);
                        return obj("success", "1", "status", "1", "message", "The item was removed from " + s(w, "name"));
                    }
                }
            }
        }
        return obj("success", "0", "status", "0", "message", "Item not found");
    }

    static Object renameList(Map<String, String> p, StoreState s) {
        JsonObject user = s.user(p);
        JsonObject w = user == null ? null : listOf(s, user, param(p, "mwishlist_id"));
        String name = param(p, "wishlist_new_name");
        if (w == null) return obj("status", "0", "message", "Shopping list not found");
        if (name.isEmpty()) return obj("status", "0", "message", "Please enter a name");
        w.addProperty("name", name);
        return obj("status", "1", "message", "The list was renamed to " + name);
    }

    static Object deleteList(Map<String, String> p, StoreState s) {
        JsonObject user = s.user(p);
        JsonObject w = user == null ? null : listOf(s, user, param(p, "mwishlist_id"));
        if (w == null) return obj("status", "0", "message", "Shopping list not found");
        if (s(w, "id").equals("0")) return obj("status", "0", "message", "The main list can't be removed");
        JsonArray all = s.data.getAsJsonArray("wishlists");
        all.remove(w);
        return obj("status", "1", "message", s(w, "name") + " was removed");
    }

    // ---- sign up, registration, OTP, profile ----

    static final java.security.SecureRandom RANDOM = new java.security.SecureRandom();

    /** OTPs sent, by phone number (965 + 8 digits), kept in the data as "otps". */
    static JsonObject otps(StoreState s) {
        if (!s.data.has("otps")) s.data.add("otps", new JsonObject());
        return s.data.getAsJsonObject("otps");
    }

    /** Sends (records) a new 4-digit code to a phone and returns it. */
    static String sendOtp(StoreState s, String phone) {
        String code = String.format("%04d", RANDOM.nextInt(10000));
        otps(s).addProperty(phone, code);
        return code;
    }

    static String nextUserId(StoreState s) {
        int max = 100;
        for (JsonObject u : s.list("users")) max = Math.max(max, (int) StoreState.d(u, "id"));
        return String.valueOf(max + 1);
    }

    /** The object holding identify_customer in a JSON body (at any "data" depth), or an empty one. */
    static JsonObject steps(Map<String, String> p) {
        JsonElement e;
        try {
            e = com.google.gson.JsonParser.parseString(p.getOrDefault("_body", "{}"));
        } catch (RuntimeException x) {
            return new JsonObject();
        }
        while (e != null && e.isJsonObject()) {
            JsonObject o = e.getAsJsonObject();
            if (o.has("identify_customer")) return o;
            e = o.get("data");
        }
        return new JsonObject();
    }

    static JsonObject part(JsonObject steps, String name) {
        JsonElement e = steps.get(name);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    /** Field errors of the identify step against other customers than self: [{id, message}]. */
    static JsonArray identifyErrors(StoreState s, JsonObject id, JsonObject self) {
        JsonArray errors = new JsonArray();
        String selfId = s(self, "id");
        JsonObject byEmail = s.find("users", "email", s(id, "email"));
        if (byEmail != null && !s(byEmail, "id").equals(selfId)) errors.add(obj("id", "email", "message", "This email is already registered"));
        String phone = s(id, "phone_number");
        for (JsonObject u : s.list("users")) {
            if (!s(u, "id").equals(selfId) && !phone.isEmpty() && s(u, "phone").equals(phone)) errors.add(obj("id", "phone_number", "message", "This mobile number is already registered"));
        }
        String card = s(id, "loyalty_card_number");
        if (!card.isEmpty()) {
            JsonObject holder = s.find("users", "loyaltycard", card);
            if (holder != null && !s(holder, "id").equals(selfId)) errors.add(obj("id", "loyalty_card_number", "message", "This rewards card belongs to another customer"));
        }
        return errors;
    }

    static boolean otpOk(StoreState s, JsonObject id, JsonObject verify) {
        String sent = s(otps(s), s(id, "phone_number"));
        return !sent.isEmpty() && sent.equals(s(verify, "otp"));
    }

    /** An address of a user from the registration's customer_info (governorate/area/block by name or code). */
    static JsonObject addressFrom(StoreState s, JsonObject user, JsonObject info) {
        JsonObject gov = AddressCalls.governorate(s, s(info, "governorate")), area = AddressCalls.area(s, s(info, "area"));
        return obj("id", "1", "firstname", s(user, "firstname"), "lastname", s(user, "lastname"), "street", s(info, "street"),
                "city", area == null ? s(info, "area") : s(area, "area_name"), "area", area == null ? "" : s(area, "area_code"),
                "governorate", gov == null ? "" : s(gov, "governorate_id"), "countryid", "KW", "block_number", s(info, "block"),
                "building", s(info, "building_number"), "floor", s(info, "floor"), "flat", s(info, "apartment"),
                "landmark", s(info, "landmark"), "contactno", s(info, "phone_number"), "paci", s(info, "paci_number"),
                "loyalty", s(user, "loyaltycard"), "default", "1");
    }

    /** The three registration steps: identify (OTP sent), verify the OTP, then the customer is made from the profile and address. */
    static Object registerUser(Map<String, String> p, StoreState s) {
        JsonObject st = steps(p), id = part(st, "identify_customer"), verify = part(st, "verify_customer"), info = part(st, "customer_info");
        JsonArray errors = identifyErrors(s, id, null);
        if (errors.size() > 0) return obj("status", "0", "message", "Please check your details", "error", errors);
        if (!s(verify, "otp").isEmpty() && !otpOk(s, id, verify)) return obj("status", "0", "message", "The code you entered is incorrect");
        if (info.size() > 0) {
            if (s(verify, "otp").isEmpty()) return obj("status", "0", "message", "Please verify your mobile number first");
            JsonObject u = obj("id", nextUserId(s), "email", s(id, "email"), "password", unbase64(s(id, "password")),
                    "firstname", s(info, "firstname"), "lastname", s(info, "lastname"), "phone", s(id, "phone_number"),
                    "civil_id", s(id, "civil_id"), "dob", s(info, "dob"), "gender", s(info, "gender"), "nationality", s(info, "nationality"),
                    "marital_status", s(info, "marital_status"), "number_of_kids", s(info, "number_of_kids"), "income_level", s(info, "incomelevel"),
                    "interests", s(info, "interests"), "loyaltycard", s(id, "loyalty_card_number"), "group", "General", "status", "active",
                    "is_verified", "1", "substitution", param(p, "substitutionconsent"), "newsletter", param(p, "newslettersubscription"),
                    "addresses", new JsonArray());
            u.getAsJsonArray("addresses").add(addressFrom(s, u, info));
            s.data.getAsJsonArray("users").add(u);
            otps(s).remove(s(id, "phone_number"));
            mergeCart(p, s, u);
            JsonObject reply = userKeys(s, u);
            reply.addProperty("status", "1");
            reply.addProperty("message", "Welcome " + s(u, "firstname") + ", your account has been created");
            return reply;
        }
        if (!s(verify, "otp").isEmpty()) return obj("status", "1", "message", "Your mobile number is verified");
        String code = sendOtp(s, s(id, "phone_number"));
        JsonObject holder = s(id, "loyalty_card_number").isEmpty() ? null : s.find("users", "loyaltycard", s(id, "loyalty_card_number"));
        return obj("status", "1", "message", "A verification code was sent to +" + s(id, "phone_number"), "otp", code,
                "loyalty_message", s(id, "loyalty_card_number").isEmpty() || holder != null ? "" : "Your rewards card will be linked to your account");
    }

    static Object resendOtp(Map<String, String> p, StoreState s) {
        String phone = param(p, "mobile_number");
        if (phone.length() < 11) return obj("status", "0", "message", "Please enter a valid mobile number");
        return obj("status", "1", "message", "A new code was sent to +" + phone, "otp", sendOtp(s, phone));
    }

    /** The older sign-up form: one call makes the customer (status 0 = the email is taken). */
    static Object signUp(Map<String, String> p, StoreState s) {
        String email = param(p, "email");
        if (email.isEmpty() || s.find("users", "email", email) != null) return obj("status", 0, "message", "This email is already registered");
        JsonObject u = obj("id", nextUserId(s), "email", email, "password", unbase64(param(p, "password")),
                "firstname", param(p, "firstname"), "lastname", param(p, "lastname"), "phone", "", "civil_id", "", "dob", param(p, "dob"),
                "gender", "", "nationality", "", "interests", param(p, "interests"), "loyaltycard", param(p, "loyalty_card_number"),
                "group", "General", "status", "active", "is_verified", "1", "newsletter", param(p, "newsLetterSubscription"), "addresses", new JsonArray());
        JsonObject bill = null;
        try {
            bill = com.google.gson.JsonParser.parseString(unbase64(param(p, "address"))).getAsJsonObject();
        } catch (RuntimeException e) {
            // no address sent
        }
        if (bill != null) {
            JsonObject area = AddressCalls.area(s, s(bill, "billarea")), gov = AddressCalls.governorate(s, s(bill, "billgovernorate"));
            u.getAsJsonArray("addresses").add(obj("id", "1", "firstname", s(bill, "billfname"), "lastname", s(bill, "billlname"),
                    "street", s(bill, "billstreet1"), "city", s(bill, "billcity"), "area", area == null ? "" : s(area, "area_code"),
                    "governorate", gov == null ? "" : s(gov, "governorate_id"), "countryid", "KW", "block_number", s(bill, "billblock_number"),
                    "building", s(bill, "billbuilding"), "floor", s(bill, "billfloor"), "flat", s(bill, "billflat"),
                    "landmark", s(bill, "billlandmark"), "contactno", s(bill, "billphone"), "paci", "", "loyalty", "", "default", "1"));
            u.addProperty("phone", s(bill, "billphone"));
        }
        s.data.getAsJsonArray("users").add(u);
        mergeCart(p, s, u);
        return obj("status", 1, "customer_id", s(u, "id"), "email", email, "firstname", s(u, "firstname"), "lastname", s(u, "lastname"), "phone", s(u, "phone"));
    }

    /** The profile form's choices, from the data's "profile_options". */
    static Object interests(Map<String, String> p, StoreState s) {
        JsonObject out = new JsonObject();
        JsonObject src = s.data.getAsJsonObject("profile_options");
        for (String k : src.keySet()) {
            JsonArray opts = new JsonArray();
            for (JsonElement e : src.getAsJsonArray(k)) {
                JsonObject o = e.getAsJsonObject();
                opts.add(obj("label", s.tr(o, "label", p), "value", s(o, "value")));
            }
            out.add(k, obj("options", opts));
        }
        out.addProperty("status", "1");
        return out;
    }

    static Object customerDetail(Map<String, String> p, StoreState s) {
        JsonObject u = s.user(p);
        if (u == null) return obj("status", "0", "message", "Please sign in");
        return obj("status", "1", "message", "", "customer_info", obj("loyalty_card_number", s(u, "loyaltycard"), "civil_id", s(u, "civil_id"),
                "phone_number", s(u, "phone"), "email", s(u, "email"), "first_name", s(u, "firstname"), "last_name", s(u, "lastname"),
                "date_of_birth", s(u, "dob"), "number_of_kids", s(u, "number_of_kids"), "nationality", s(u, "nationality"),
                "gender", s(u, "gender"), "marital_status", s(u, "marital_status"), "income_level", s(u, "income_level"), "lifeStyle", s(u, "interests")));
    }

    /** Profile update in two steps: the details checked and an OTP sent to the (new) phone; then, with the code, saved. */
    static Object updateCustomer(Map<String, String> p, StoreState s) {
        JsonObject u = s.user(p);
        if (u == null) return obj("status", "0", "message", "Please sign in", "error", new JsonArray());
        JsonObject st = steps(p), id = part(st, "identify_customer"), verify = part(st, "verify_customer"), info = part(st, "customer_info");
        JsonArray errors = identifyErrors(s, id, u);
        String newPass = unbase64(s(id, "new_password")), oldPass = unbase64(s(id, "old_password"));
        if (!newPass.isEmpty() && !s(u, "password").equals(oldPass)) errors.add(obj("id", "old_password", "message", "Your current password is not correct"));
        if (errors.size() > 0) return obj("status", "0", "message", "Please check your details", "error", errors);
        if (s(verify, "otp").isEmpty()) {
            return obj("status", "1", "message", "A verification code was sent to +" + s(id, "phone_number"), "otp", sendOtp(s, s(id, "phone_number")), "loyalty_message", "");
        }
        if (!otpOk(s, id, verify)) return obj("status", "0", "message", "The code you entered is incorrect");
        otps(s).remove(s(id, "phone_number"));
        String[][] map = {{"email", "email"}, {"phone", "phone_number"}, {"civil_id", "civil_id"}, {"loyaltycard", "loyalty_card_number"}};
        for (String[] m : map) if (!s(id, m[1]).isEmpty()) u.addProperty(m[0], s(id, m[1]));
        String[][] infoMap = {{"firstname", "firstname"}, {"lastname", "lastname"}, {"dob", "dob"}, {"gender", "gender"}, {"nationality", "nationality"},
                {"marital_status", "marital_status"}, {"number_of_kids", "number_of_kids"}, {"income_level", "incomelevel"}, {"interests", "interests"}};
        for (String[] m : infoMap) if (info.has(m[1])) u.addProperty(m[0], s(info, m[1]));
        if (!newPass.isEmpty()) u.addProperty("password", newPass);
        JsonObject reply = userKeys(s, u);
        reply.addProperty("status", "1");
        reply.addProperty("email", s(u, "email"));
        reply.addProperty("loyalty_card_number", s(u, "loyaltycard"));
        reply.addProperty("message", "Your profile has been updated");
        return reply;
    }
}
