/*
 * Part of the stand-in for the store's backend server, which can't be had: the saved-address calls
 * (api.md section 5): customerprofile, customerprofileupdate, getgovernorate, getarea, getblock,
 * getaddressfrompacinumber. A customer's addresses live in the user's "addresses" array of the data
 * (governorate by id, area by code, "default" "1" on the default one), where the checkout reads them.
 */
package com.teltefen.sultancenter.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;

import static com.teltefen.sultancenter.stubserver.StoreState.d;
import static com.teltefen.sultancenter.stubserver.StoreState.obj;
import static com.teltefen.sultancenter.stubserver.StoreState.param;
import static com.teltefen.sultancenter.stubserver.StoreState.s;

final class AddressCalls {

    private AddressCalls() {
    }

    static void register() {
        StoreServer.register("customerprofile", AddressCalls::customerProfile);
        StoreServer.register("customerprofileupdate", AddressCalls::customerProfileUpdate);
        StoreServer.register("getgovernorate", AddressCalls::governorates);
        StoreServer.register("getarea", AddressCalls::areas);
        StoreServer.register("getblock", AddressCalls::blocks);
        StoreServer.register("getaddressfrompacinumber", AddressCalls::paciAddress);
    }

    // ---- lookups: governorate by id or name (either language), area by code or name ----

    static JsonObject governorate(StoreState s, String key) {
        for (JsonObject g : s.list("governorates")) {
            if (!key.isEmpty() && (key.equals(s(g, "governorate_id")) || key.equalsIgnoreCase(s(g, "governorate_name"))
                    || key.equals(s(g, "governorate_name_ar")))) return g;
        }
        return null;
    }

    static JsonObject area(StoreState s, String key) {
        for (JsonObject a : s.list("areas")) {
            if (!key.isEmpty() && (key.equalsIgnoreCase(s(a, "area_code")) || key.equalsIgnoreCase(s(a, "area_name"))
                    || key.equals(s(a, "area_name_ar")))) return a;
        }
        return null;
    }

    /**
     * A saved address as the app reads it (Address / CustomerAddress / BillingAddress keys): the
     * governorate by its name in the request's language, the area by its code.
     */
    static JsonObject address(StoreState s, Map<String, String> p, JsonObject a) {
        JsonObject gov = governorate(s, s(a, "governorate"));
        return obj("id", s(a, "id"), "firstname", s(a, "firstname"), "lastname", s(a, "lastname"), "street", s(a, "street"),
                "city", s(a, "city"), "area", s(a, "area"), "governorate", gov == null ? s(a, "governorate") : s.tr(gov, "governorate_name", p),
                "countryid", s(a, "countryid"), "block_number", s(a, "block_number"), "building", s(a, "building"),
                "floor", s(a, "floor"), "flat", s(a, "flat"), "landmark", s(a, "landmark"), "contactno", local(s(a, "contactno")),
                "paci", s(a, "paci"), "loyalty", s(a, "loyalty"), "default_address", s(a, "default"));
    }

    /** The phone as the forms show it: the local 8 digits, without the 965 country code they add. */
    static String local(String phone) {
        return phone.startsWith("965") && phone.length() > 8 ? phone.substring(3) : phone;
    }

    static JsonArray addressesOf(JsonObject user) {
        if (!user.has("addresses")) user.add("addresses", new JsonArray());
        return user.getAsJsonArray("addresses");
    }

    // ---- customerprofile ----

    /** The customer's default address (billing and shipping) and the other saved ones. */
    static Object customerProfile(Map<String, String> p, StoreState s) {
        JsonObject user = s.user(p);
        if (user == null) return obj("status", "0", "message", "Please sign in to see your addresses");
        JsonArray others = new JsonArray();
        JsonObject def = new JsonObject();
        for (JsonElement e : addressesOf(user)) {
            JsonObject a = address(s, p, e.getAsJsonObject());
            if ("1".equals(s(e.getAsJsonObject(), "default")) && def.size() == 0) {
                def = obj("BillingAddress", a, "ShippingAddress", a.deepCopy());
            } else {
                others.add(a);
            }
        }
        return obj("CustomerInfo", obj("customer_id", s(user, "id"), "firstname", s(user, "firstname"),
                "lastname", s(user, "lastname"), "email", s(user, "email"), "phone", s(user, "phone")),
                "additionalAddress", others, "defaultAddress", def, "message", "");
    }

    // ---- customerprofileupdate ----

    /** Address field <- billaddress key. */
    private static final String[][] FIELDS = {{"firstname", "billfname"}, {"lastname", "billlname"}, {"street", "billstreet1"},
            {"city", "billcity"}, {"block_number", "billblock_number"}, {"building", "billbuilding"}, {"floor", "billfloor"},
            {"flat", "billflat"}, {"landmark", "billlandmark"}, {"contactno", "billphone"}, {"paci", "billpaci"}, {"loyalty", "billloyalty"}};

    /**
     * Adds (empty billid) or changes (billid of one of the customer's addresses) an address from the
     * Base64 JSON billaddress; default_address "1" makes it the default, and for a customer on home
     * delivery the delivery choice follows the default address's area.
     */
    static Object customerProfileUpdate(Map<String, String> p, StoreState s) {
        JsonObject user = s.user(p);
        if (user == null) return obj("status", "0", "message", "Please sign in to save an address");
        JsonObject bill;
        try {
            bill = JsonParser.parseString(new String(Base64.getMimeDecoder().decode(param(p, "billaddress")), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (RuntimeException e) {
            return obj("status", "0", "message", "The address could not be read");
        }
        JsonObject gov = governorate(s, s(bill, "billgovernorate"));
        JsonObject area = area(s, s(bill, "billarea"));
        if (gov == null) return obj("status", "0", "message", "Please choose a valid governorate");
        if (area == null || !s(area, "governorate_id").equals(s(gov, "governorate_id"))) {
            return obj("status", "0", "message", "Please choose a valid area");
        }
        String block = s(bill, "billblock_number");
        boolean blockKnown = false;
        for (JsonObject b : s.list("blocks")) blockKnown |= s(b, "area_code").equals(s(area, "area_code")) && s(b, "blocknumber").equals(block);
        if (!blockKnown) return obj("status", "0", "message", "Please choose a valid block");
        if (s(bill, "billstreet1").trim().isEmpty() || s(bill, "billbuilding").trim().isEmpty()) {
            return obj("status", "0", "message", "Please enter the street and building");
        }
        JsonArray list = addressesOf(user);
        String id = s(bill, "billid");
        JsonObject target = null;
        if (id.isEmpty()) {
            int max = 0;
            for (JsonObject u : s.list("users")) {
                for (JsonElement e : addressesOf(u)) max = Math.max(max, (int) d(e.getAsJsonObject(), "id"));
            }
            target = obj("id", String.valueOf(max + 1), "countryid", "KW", "default", list.size() == 0 ? "1" : "0");
            for (String[] f : FIELDS) target.addProperty(f[0], "");
            list.add(target);
        } else {
            for (JsonElement e : list) if (s(e.getAsJsonObject(), "id").equals(id)) target = e.getAsJsonObject();
            if (target == null) return obj("status", "0", "message", "This address is not one of yours");
        }
        for (String[] f : FIELDS) if (bill.has(f[1]) && !bill.get(f[1]).isJsonNull()) target.addProperty(f[0], s(bill, f[1]));
        String phone = s(target, "contactno");
        if (phone.length() == 8) target.addProperty("contactno", "965" + phone);
        if (s(target, "firstname").isEmpty()) target.addProperty("firstname", s(user, "firstname"));
        if (s(target, "lastname").isEmpty()) target.addProperty("lastname", s(user, "lastname"));
        target.addProperty("governorate", s(gov, "governorate_id"));
        target.addProperty("area", s(area, "area_code"));
        if ("1".equals(s(bill, "default_address"))) {
            for (JsonElement e : list) e.getAsJsonObject().addProperty("default", e.getAsJsonObject() == target ? "1" : "0");
        }
        if ("1".equals(s(target, "default")) && param(p, "delivery_method").equalsIgnoreCase("home_delivery")) {
            s.delivery.put(s(user, "id"), obj("type", "1", "store", s(area, "substore_id"), "area_code", s(area, "area_code"), "address_id", s(target, "id")));
        }
        return obj("status", "1", "message", id.isEmpty() ? "The address has been saved" : "The address has been updated");
    }

    // ---- getgovernorate / getarea / getblock ----

    static Object governorates(Map<String, String> p, StoreState s) {
        JsonArray out = new JsonArray();
        for (JsonObject g : s.list("governorates")) out.add(obj("governorate_id", s(g, "governorate_id"), "governorate_name", s.tr(g, "governorate_name", p)));
        return obj("governorate", out);
    }

    static Object areas(Map<String, String> p, StoreState s) {
        JsonObject gov = governorate(s, param(p, "governorate"));
        return obj("area", areasOf(s, p, gov));
    }

    static JsonArray areasOf(StoreState s, Map<String, String> p, JsonObject gov) {
        JsonArray out = new JsonArray();
        for (JsonObject a : s.list("areas")) {
            if (gov != null && s(a, "governorate_id").equals(s(gov, "governorate_id"))) {
                out.add(obj("area_code", s(a, "area_code"), "area_name", s.tr(a, "area_name", p), "default_name", s(a, "area_name")));
            }
        }
        return out;
    }

    static Object blocks(Map<String, String> p, StoreState s) {
        JsonObject area = area(s, param(p, "area"));
        JsonArray out = new JsonArray();
        for (JsonObject b : s.list("blocks")) {
            if (area != null && s(b, "area_code").equals(s(area, "area_code"))) {
                out.add(obj("block_id", s(b, "block_id"), "blocknumber", s(b, "blocknumber"), "block_english", "Block " + s(b, "blocknumber"),
                        "block_arabic", "قطعة " + s(b, "blocknumber"), "store_id", (int) d(area, "substore_id")));
            }
        }
        return obj("block", out);
    }

    // ---- getaddressfrompacinumber ----

    /** The place a PACI number stands for, with the governorates, areas and blocks to choose among. */
    static Object paciAddress(Map<String, String> p, StoreState s) {
        JsonObject paci = s.find("paci", "pacinumber", param(p, "pacinumber"));
        if (paci == null) return obj("status", "0", "message", "No address was found for this PACI number");
        JsonObject gov = governorate(s, s(paci, "governorate"));
        JsonObject area = area(s, s(paci, "area_code"));
        JsonArray govs = new JsonArray(), blocks = new JsonArray();
        for (JsonObject g : s.list("governorates")) govs.add(s.tr(g, "governorate_name", p));
        for (JsonObject b : s.list("blocks")) if (s(b, "area_code").equals(s(area, "area_code"))) blocks.add(obj("blocknumber", s(b, "blocknumber")));
        JsonObject data = obj("governorate", s.tr(gov, "governorate_name", p), "area", s(area, "area_code"), "area_code", s(area, "area_code"),
                "block", s(paci, "block"), "street", s(paci, "street"), "house", s(paci, "house"), "floor", s(paci, "floor"),
                "apartment", s(paci, "apartment"), "latitude", d(paci, "latitude"), "longitude", d(paci, "longitude"),
                "country", "KW", "city", "", "landmark", "");
        return obj("status", "1", "message", "", "paci_data", data,
                "additional_address_data", obj("governorate", govs, "area", areasOf(s, p, gov), "block", blocks));
    }
}
