/*
 * Part of the stand-in for the store's backend server, which can't be had: the loyalty calls
 * (api.md section 8). On the main base URL: the check-in verifyLoyalty (which enrols a card for a
 * customer without one once the profile is complete), loyaltyCardBenefits,
 * loyaltyCatalogue, loyaltyCatalogueProducts, partners, leaflets. The check-in hands out the LMS
 * base URL, which is this server's root + "lms/"; there: landingScreenDetails, transactionList,
 * loyaltyRedeemHistory, loyaltyFilters, each checked against the card's key and current token.
 * The LMS clock is loyalty.today of the data file, so the figures follow the seeded history.
 */
package com.teltefen.sultancenter.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import static com.teltefen.sultancenter.stubserver.StoreState.arr;
import static com.teltefen.sultancenter.stubserver.StoreState.d;
import static com.teltefen.sultancenter.stubserver.StoreState.intParam;
import static com.teltefen.sultancenter.stubserver.StoreState.money;
import static com.teltefen.sultancenter.stubserver.StoreState.obj;
import static com.teltefen.sultancenter.stubserver.StoreState.page;
import static com.teltefen.sultancenter.stubserver.StoreState.param;
import static com.teltefen.sultancenter.stubserver.StoreState.s;

final class LoyaltyCalls {

    private LoyaltyCalls() {
    }

    private static int tokens;

    static void register() {
        StoreServer.register("verifyLoyalty", LoyaltyCalls::verify);
        StoreServer.register("loyaltyCardBenefits", LoyaltyCalls::benefits);
        StoreServer.register("loyaltyCatalogue", LoyaltyCalls::catalogue);
        StoreServer.register("loyaltyCatalogueProducts", LoyaltyCalls::catalogueProducts);
        StoreServer.register("partners", (p, s) -> pictures(s, "partners", "partner_name", "loyalty_partner", p));
        StoreServer.register("leaflets", (p, s) -> pictures(s, "leaflets", "title", "loyalty_leaflets", p));
        StoreServer.register("landingScreenDetails", lms(LoyaltyCalls::landing));
        StoreServer.register("transactionList", lms(LoyaltyCalls::transactions));
        StoreServer.register("loyaltyRedeemHistory", lms(LoyaltyCalls::redeems));
        StoreServer.register("loyaltyFilters", lms(LoyaltyCalls::filters));
    }

    // ---- data ----

    static JsonObject loyalty(StoreState s) {
        return s.data.getAsJsonObject("loyalty");
    }

    static List<JsonObject> list(StoreState s, String key) {
        List<JsonObject> out = new ArrayList<>();
        JsonElement e = loyalty(s).get(key);
        if (e != null && e.isJsonArray()) for (JsonElement x : e.getAsJsonArray()) out.add(x.getAsJsonObject());
        return out;
    }

    static JsonObject find(StoreState s, String key, String field, String value) {
        for (JsonObject o : list(s, key)) if (!value.isEmpty() && s(o, field).equals(value)) return o;
        return null;
    }

    static LocalDate today(StoreState s) {
        return LocalDate.parse(s(loyalty(s), "today"));
    }

    /** A card's history rows (transactions or redeems), newest first. */
    static List<JsonObject> history(StoreState s, String key, JsonObject card) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : list(s, key)) if (s(o, "loyalty_number").equals(s(card, "loyalty_number"))) out.add(o);
        out.sort(Comparator.comparing((JsonObject o) -> s(o, "date")).reversed());
        return out;
    }

    static double sum(List<JsonObject> rows, String field, Predicate<LocalDate> when) {
        double n = 0;
        for (JsonObject o : rows) if (when.test(LocalDate.parse(s(o, "date")))) n += d(o, field);
        return n;
    }

    static String storeName(StoreState s, String code) {
        JsonObject st = find(s, "stores", "store_code", code);
        return st == null ? code : s(st, "store_name");
    }

    // ---- check-in (main base URL) ----

    /** The profile fields the loyalty profile form (ProfileUpdateActivity) requires. */
    static final String[] PROFILE_FIELDS = {"phone", "email", "firstname", "lastname", "nationality", "gender", "dob", "income_level", "interests"};

    static boolean profileFilled(JsonObject user) {
        for (String field : PROFILE_FIELDS) if (s(user, field).isEmpty()) return false;
        return true;
    }

    /** A new card for the customer: the next card number, the entry tier, 0 points; it becomes the user's loyaltycard. */
    static JsonObject enrol(StoreState s, JsonObject user) {
        long last = 0;
        for (JsonObject c : list(s, "cards")) last = Math.max(last, Long.parseLong(s(c, "loyalty_number")));
        String number = String.valueOf(last + 1);
        JsonObject card = obj("loyalty_number", number, "customer_id", s(user, "id"), "key", "k" + number, "token", "t" + number,
                "opening_points", 0, "is_owner", "1", "card_image", "loyaltycard", "tier", s(list(s, "tiers").get(0), "name"),
                "customer_name", s(user, "firstname") + " " + s(user, "lastname"));
        loyalty(s).getAsJsonArray("cards").add(card);
        user.addProperty("loyaltycard", number);
        return card;
    }

    /**
     * status "1": the card is the customer's and usable (a fresh token is issued); "0": the profile
     * misses what the profile form requires (PROFILE_FIELDS), so the form must be filled; a customer
     * without a card whose profile holds it is enrolled first (enrol); "2": not signed in, a card
     * that isn't the customer's, or a card on hold (its message).
     */
    static Object verify(Map<String, String> p, StoreState s) {
        JsonObject user = s.user(p);
        if (user == null) return obj("status", "2", "message", "Please sign in to use your rewards card.");
        String number = param(p, "loyalty_number");
        JsonObject card = find(s, "cards", "customer_id", s(user, "id"));
        if (!number.isEmpty() && (card == null || !s(card, "loyalty_number").equals(number))) {
            return obj("status", "2", "message", "The card " + number + " is not linked to your account.");
        }
        String base = s.root + "lms/";
        if (card == null && profileFilled(user)) card = enrol(s, user);
        if (card == null || !profileFilled(user)) {
            // a profile session: the form (ProfileUpdateActivity) links or completes the card
            String token = "p" + s(user, "id") + "-" + (++tokens);
            user.addProperty("lms_token", token);
            return obj("status", "0", "message", "Please complete your rewards card profile.",
                    "key", "c" + s(user, "id"), "token", token, "base_url", base);
        }
        if ("blocked".equals(s(card, "status"))) return obj("status", "2", "message", s(card, "message"));
        card.addProperty("token", "t" + s(card, "loyalty_number") + "-" + (++tokens));
        return obj("status", "1", "message", "", "key", s(card, "key"), "token", s(card, "token"), "base_url", base,
                "loyalty_number", s(card, "loyalty_number"), "is_owner", s(card, "is_owner"));
    }

    // ---- LMS calls (base_url of the check-in) ----

    interface CardCall {
        Object handle(Map<String, String> p, StoreState s, JsonObject card);
    }

    /** An LMS call: the key and token must be those of a card's current check-in, else status "0". */
    static StoreServer.Handler lms(CardCall call) {
        return (p, s) -> {
            JsonObject card = find(s, "cards", "key", param(p, "key"));
            if (card == null || !s(card, "token").equals(param(p, "token"))) {
                return obj("status", "0", "message", "Your rewards card session has expired. Please try again.");
            }
            return call.handle(p, s, card);
        };
    }

    static Object landing(Map<String, String> p, StoreState s, JsonObject card) {
        LocalDate today = today(s);
        YearMonth month = YearMonth.from(today);
        List<JsonObject> tx = history(s, "transactions", card), rd = history(s, "redeems", card);
        int balance = (int) (d(card, "opening_points") + sum(tx, "points", x -> true) - sum(rd, "points", x -> true));
        // points earned in this month a year ago expire at the end of this month
        YearMonth lastYear = month.minusYears(1);
        int expiring = (int) sum(tx, "points", x -> YearMonth.from(x).equals(lastYear));
        // tier: spend over the last three months against the card tier's thresholds
        JsonObject tier = find(s, "tiers", "name", s(card, "tier"));
        List<JsonObject> tiers = list(s, "tiers");
        JsonObject next = tiers.indexOf(tier) + 1 < tiers.size() ? tiers.get(tiers.indexOf(tier) + 1) : null;
        LocalDate quarterEnd = month.plusMonths(2 - (month.getMonthValue() - 1) % 3).atEndOfMonth();
        double spend = sum(tx, "total_amount", x -> x.isAfter(today.minusMonths(3)) && !x.isAfter(today));
        String days = String.valueOf(quarterEnd.toEpochDay() - today.toEpochDay());
        JsonObject monthly = obj("loyalty_balance", String.valueOf(balance), "loyalty_card_img", s(card, "card_image") + ".png",
                "expire_point_details", obj("expire_point_current_month", month.getMonth().getDisplayName(TextStyle.FULL, Locale.ENGLISH)
                        + " " + month.atEndOfMonth().format(DateTimeFormatter.ofPattern("dd-MM-yyyy")), "total_points", String.valueOf(expiring)),
                "loyalty_date_wise_details", obj("date_title", month.format(DateTimeFormatter.ofPattern("MMMM yyyy", Locale.ENGLISH)),
                        "total_earned_points", String.valueOf((int) sum(tx, "points", x -> YearMonth.from(x).equals(month))),
                        "total_redeemed_points", String.valueOf((int) sum(rd, "points", x -> YearMonth.from(x).equals(month)))),
                "status_chart", obj("min_spend_value", String.valueOf((int) d(tier, "min_spend")), "maintain_membership", String.valueOf((int) d(tier, "maintain")),
                        "maintain_membership_days", days, "min_spend_days", days, "total_spend", money(spend)));
        // the upgrade: spending in the next tier's range (its min_spend to maintain); the top tier has none
        if (next != null) monthly.add("loyalty_upgrade_card_details", obj("upgrade_tier", s(next, "name"),
                "lower_limit", String.valueOf((int) d(next, "min_spend")), "upper_limit", String.valueOf((int) d(next, "maintain"))));
        JsonArray yearly = new JsonArray();
        for (YearMonth m = YearMonth.of(today.getYear(), 1); !m.isAfter(month); m = m.plusMonths(1)) {
            YearMonth at = m;
            double earned = sum(tx, "points", x -> YearMonth.from(x).equals(at)), redeemed = sum(rd, "points", x -> YearMonth.from(x).equals(at));
            // the balance at the month's end: today's balance less what came after it
            double after = sum(tx, "points", x -> YearMonth.from(x).isAfter(at)) - sum(rd, "points", x -> YearMonth.from(x).isAfter(at));
            yearly.add(obj("year", String.valueOf(m.getYear()), "month_name", m.getMonth().getDisplayName(TextStyle.FULL, Locale.ENGLISH),
                    "total_spend", money(sum(tx, "total_amount", x -> YearMonth.from(x).equals(at))),
                    "earned_points", String.valueOf((int) earned), "redeem_points", String.valueOf((int) redeemed),
                    "total_point_balance", String.valueOf((int) (balance - after))));
        }
        return obj("status", "1", "customer_name", s(card, "customer_name"), "monthly_loyalty_details", monthly, "yearly_loyalty_details", yearly);
    }

    /** The filters both lists take: stores as "[A, B]", dates d-M-yyyy (inclusive). */
    static Predicate<JsonObject> filter(Map<String, String> p) {
        Set<String> stores = new HashSet<>();
        for (String code : param(p, "tsc_store_code").replaceAll("[\\[\\]\"]", "").split(",")) if (!code.trim().isEmpty()) stores.add(code.trim());
        DateTimeFormatter f = DateTimeFormatter.ofPattern("d-M-yyyy");
        LocalDate from = param(p, "from_date").isEmpty() ? LocalDate.MIN : LocalDate.parse(param(p, "from_date"), f);
        LocalDate to = param(p, "to_date").isEmpty() ? LocalDate.MAX : LocalDate.parse(param(p, "to_date"), f);
        return o -> {
            LocalDate at = LocalDate.parse(s(o, "date"));
            return (stores.isEmpty() || stores.contains(s(o, "store_code"))) && !at.isBefore(from) && !at.isAfter(to);
        };
    }

    static String appDate(JsonObject o) {
        return LocalDate.parse(s(o, "date")).format(DateTimeFormatter.ofPattern("dd-MM-yyyy"));
    }

    static Object transactions(Map<String, String> p, StoreState s, JsonObject card) {
        Predicate<JsonObject> keep = filter(p);
        String invoice = param(p, "invoice_number").toLowerCase(Locale.ROOT);
        String min = param(p, "min_total_amt"), max = param(p, "max_total_amt");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject o : history(s, "transactions", card)) {
            double amount = d(o, "total_amount");
            if (keep.test(o) && s(o, "invoice_number").toLowerCase(Locale.ROOT).contains(invoice)
                    && (min.isEmpty() || amount >= Double.parseDouble(min)) && (max.isEmpty() || amount <= Double.parseDouble(max))) rows.add(o);
        }
        JsonArray out = new JsonArray();
        for (JsonObject o : page(rows, intParam(p, "current_page", 1), intParam(p, "page_size", 10))) {
            out.add(obj("trans_date", appDate(o), "invoice_number", s(o, "invoice_number"), "trans_total", money(d(o, "total_amount")),
                    "points_earned", String.valueOf((int) d(o, "points")), "store_name", storeName(s, s(o, "store_code"))));
        }
        return obj("status", "1", "total_record", rows.size(), "loyalty_transaction_details", out);
    }

    static Object redeems(Map<String, String> p, StoreState s, JsonObject card) {
        Predicate<JsonObject> keep = filter(p);
        String type = param(p, "type_title");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject o : history(s, "redeems", card)) {
            JsonObject t = find(s, "redeem_types", "type_code", s(o, "type_code"));
            if (keep.test(o) && (type.isEmpty() || type.equalsIgnoreCase(s(t, "type_title")))) rows.add(o);
        }
        JsonArray out = new JsonArray();
        for (JsonObject o : page(rows, intParam(p, "current_page", 1), intParam(p, "page_size", 10))) {
            JsonObject t = find(s, "redeem_types", "type_code", s(o, "type_code"));
            out.add(obj("type_title", s(t, "type_title"), "description", s(o, "description") + " (" + (int) d(o, "points") + " points)",
                    "redeem_date", appDate(o), "store_name", storeName(s, s(o, "store_code"))));
        }
        return obj("status", "1", "total_record", rows.size(), "loyalty_redeem_history", out);
    }

    static Object filters(Map<String, String> p, StoreState s, JsonObject card) {
        return obj("status", "1", "loyalty_store_detail", arr(list(s, "stores")), "loyalty_filter_type", arr(list(s, "redeem_types")));
    }

    // ---- main base URL ----

    static Object benefits(Map<String, String> p, StoreState s) {
        JsonArray out = new JsonArray();
        for (JsonObject b : list(s, "benefits")) {
            out.add(obj("card_benefit_id", s(b, "card_benefit_id"), "card_benefit_name", s(b, "card_benefit_name"),
                    "card_benefit_image", s.image(s(b, "card_benefit_image")),
                    "card_benefit_url", "<h3>" + s(b, "card_benefit_name") + "</h3><p>" + s(b, "details") + "</p>"));
        }
        return obj("status", "1", "message", "", "loyalty_card_beneifts", out);
    }

    static Object catalogue(Map<String, String> p, StoreState s) {
        JsonArray out = new JsonArray();
        for (JsonObject g : list(s, "gift_categories")) {
            out.add(obj("category_id", s(g, "category_id"), "loyalty_label", s(g, "loyalty_label"), "loyalty_img", s.image(s(g, "loyalty_img"))));
        }
        return obj("status", "1", "message", "", "loyalty_gifts", out);
    }

    static Object catalogueProducts(Map<String, String> p, StoreState s) {
        String category = param(p, "category_id");
        if (find(s, "gift_categories", "category_id", category) == null) return obj("status", "0", "message", "no data found");
        List<JsonObject> all = new ArrayList<>();
        for (JsonObject g : list(s, "gift_products")) if (s(g, "category_id").equals(category)) all.add(g);
        JsonArray out = new JsonArray();
        for (JsonObject g : page(all, intParam(p, "currentpage", 1), intParam(p, "pagesize", 24))) {
            out.add(obj("product_name", s(g, "product_name"), "product_img", s.image(s(g, "product_img")), "points", s(g, "points"),
                    "price_kd", s(g, "price_kd"), "loyalty_points_only", s(g, "loyalty_points_only")));
        }
        return obj("status", "1", "message", "", "total_items", all.size(), "loyalty_gift_products", out);
    }

    /** Partners / leaflets: a title (tab) and the URLs of its images each. */
    static Object pictures(StoreState s, String key, String titleField, String replyKey, Map<String, String> p) {
        JsonArray out = new JsonArray();
        for (JsonObject o : list(s, key)) {
            List<String> urls = new ArrayList<>();
            for (JsonElement e : o.getAsJsonArray("images")) urls.add(s.image(e.getAsString()));
            out.add(obj("title", s.tr(o, titleField, p), "images", arr(urls)));
        }
        return obj("status", "1", "message", "", replyKey, out);
    }
}
