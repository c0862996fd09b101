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
        List<JsonObject> mine = s.carts.computeIfAbsent("customer:" + s(user, "id"), k -> new ArrayList<>());
        for (JsonObject line : guest) {
            JsonObject same = null;
            for (JsonObject m : mine) if (sameLine(m, line)) same = m;
            if (same == null) mine.add(line);
            else same.addProperty("qty", (int) (StoreState.d(same, "qty") + StoreState.d(line, "qty")));
        }
    }

    private static boolean sameLine(JsonObject a, JsonObject b) {
        JsonObject x = a.deepCopy(), y = b.deepCopy();
        for (String k : new String[]{"qty", "quote_item_id", "item_id", "note"}) {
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
}
