package com.teltefen.sultancenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.teltefen.sultancenter.fragment.cart.CartFragment;
import com.teltefen.sultancenter.stubserver.StoreState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Cart and checkout jobs from the app's start, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h1000dp-xhdpi")
public class CartJobsTest {

    static final String HUDA = "huda@example.com", DANA = "dana@example.com", PASSWORD = "Secret123";

    /** Puts lines straight into the stand-in's cart of a customer (until the UI's add-to-cart path is joined). */
    static void seedCart(String customerId, Object... productQty) {
        StoreState st = AppRun.server().state();
        synchronized (st) {
            List<JsonObject> lines = new ArrayList<>();
            for (int i = 0; i < productQty.length; i += 2) {
                lines.add(StoreState.obj("quote_item_id", String.valueOf(900 + i), "product_id", productQty[i], "qty", productQty[i + 1], "note", "", "substitution", "1"));
            }
            st.carts.put("customer:" + customerId, lines);
        }
    }

    /** Adds the first result of a text search to the cart from its card, qty times (the catalogue's add-to-cart path). */
    static void addFromSearch(AppRun run, String text, int qty) throws Exception {
        RecyclerView grid = CatalogueJobsTest.search(run, text);
        grid.getChildAt(0).findViewById(R.id.btnAddToCart).performClick();
        for (int i = 1; i <= qty; i++) {
            String want = String.valueOf(i);
            assertTrue(run.runUntil(() -> want.equals(CatalogueJobsTest.cardQty(grid)), Duration.ofSeconds(10)));
            if (i < qty) grid.getChildAt(0).findViewById(R.id.imgPlus).performClick();
        }
    }

    /** Removes a customer's saved addresses on the stand-in (a customer who has none yet). */
    static void clearAddresses(String customerId) {
        StoreState st = AppRun.server().state();
        synchronized (st) {
            st.find("users", "id", customerId).add("addresses", new com.google.gson.JsonArray());
        }
    }

    static CartFragment openCart(AppRun run) throws Exception {
        run.current.findViewById(R.id.rl_my_cart).performClick();
        assertTrue(run.runUntil(() -> run.fragment() instanceof CartFragment && rows(run) != null && rows(run).getChildCount() > 0, Duration.ofSeconds(10)));
        return (CartFragment) run.fragment();
    }

    static RecyclerView rows(AppRun run) {
        return run.fragment() == null || run.fragment().getView() == null ? null : run.fragment().getView().findViewById(R.id.rvCart);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static View root(AppRun run) {
        return run.fragment().getView();
    }

    static View row(RecyclerView list, int i) {
        return list.findViewHolderForAdapterPosition(i).itemView;
    }

    static JsonObject line(String customerId, String productId) {
        for (JsonObject l : AppRun.server().state().carts.get("customer:" + customerId)) if (StoreState.s(l, "product_id").equals(productId)) return l;
        return null;
    }

    static boolean waitFor(AppRun run, Class<?> fragment) throws Exception {
        return run.runUntil(() -> fragment.isInstance(run.fragment()) && run.fragment().isResumed(), Duration.ofSeconds(10));
    }

    static void settle(AppRun run) throws Exception {
        run.runUntil(() -> false, Duration.ofMillis(1500));
    }

    /** The latest dialog's button with that id, clicked. */
    static void dialogClick(int id) {
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        d.findViewById(id).performClick();
    }

    /** From the cart through the saved address to the order review (CouponFragment). */
    static void toReview(AppRun run) throws Exception {
        openCart(run);
        root(run).findViewById(R.id.txtV_Proceed).performClick();
        assertTrue(waitFor(run, com.teltefen.sultancenter.fragment.address2.AddressListFragment.class));
        root(run).findViewById(R.id.submit_address).performClick();
        assertTrue(waitFor(run, com.teltefen.sultancenter.fragment.address2.CouponFragment.class));
        assertTrue(run.runUntil(() -> root(run).findViewById(R.id.ll_coupon_parent_layout).getVisibility() == View.VISIBLE, Duration.ofSeconds(10)));
    }

    /** From the order review to the slot screen, with its dates loaded. */
    static void toSlots(AppRun run) throws Exception {
        root(run).findViewById(R.id.txt_proceed).performClick();
        assertTrue(waitFor(run, com.teltefen.sultancenter.fragment.timeslot.TimeSlotFragment.class));
        assertTrue(run.runUntil(() -> ((RecyclerView) root(run).findViewById(R.id.deliveryDateRecyclerView)).getChildCount() > 0, Duration.ofSeconds(10)));
    }

    /** Scheduled delivery, the given time of the first date. */
    static void chooseScheduled(AppRun run, int time) throws Exception {
        root(run).findViewById(R.id.scheduleLinearLayout).performClick();
        settle(run);
        RecyclerView times = root(run).findViewById(R.id.deliveryDateRecyclerView);
        row(times, time).findViewById(R.id.llRow).performClick();
        settle(run);
    }

    static void toPayment(AppRun run) throws Exception {
        root(run).findViewById(R.id.submitButton).performClick();
        assertTrue(waitFor(run, com.teltefen.sultancenter.fragment.address2.OrderSummaryFragment.class));
        assertTrue(run.runUntil(() -> ((RecyclerView) root(run).findViewById(R.id.rvPaymentMethod)).getChildCount() > 0, Duration.ofSeconds(10)));
    }

    static void pay(AppRun run, String title) throws Exception {
        RecyclerView methods = root(run).findViewById(R.id.rvPaymentMethod);
        for (int i = 0; i < methods.getChildCount(); i++) {
            TextView b = methods.getChildAt(i).findViewById(R.id.txtV_method_title);
            if (b.getText().toString().equals(title)) b.performClick();
        }
        root(run).findViewById(R.id.txt_submit).performClick();
        assertTrue(waitFor(run, com.teltefen.sultancenter.fragment.acknowledge.OrderAcknowledgeFragment.class));
    }

    static String dialogText() {
        return ((TextView) org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.tvMessage)).getText().toString();
    }

    static List<JsonObject> serverCart(String customerId) {
        return AppRun.server().state().carts.get("customer:" + customerId);
    }

    static List<JsonObject> ordersOf(String customerId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : AppRun.server().state().list("orders")) if (StoreState.s(o, "customer_id").equals(customerId)) out.add(o);
        return out;
    }

    /** The cart's lines, quantity up and down, a note, removing a line, clearing, continue shopping. */
    @Test
    public void cartJob() throws Exception {
        seedCart("105");
        AppRun run = AppRun.signIn(HUDA, PASSWORD);
        addFromSearch(run, "bananas", 2);
        addFromSearch(run, "basmati", 1);
        openCart(run);
        assertEquals(2, rows(run).getAdapter().getItemCount());
        assertEquals("KWD 4.030", text(root(run), R.id.txtV_subtotal_price));

        row(rows(run), 0).findViewById(R.id.imgPlus).performClick();
        assertTrue(run.runUntil(() -> text(root(run), R.id.txtV_subtotal_price).equals("KWD 4.420"), Duration.ofSeconds(10)));
        assertEquals(3, StoreState.d(line("105", "1001"), "qty"), 0);
        row(rows(run), 0).findViewById(R.id.imgMinus).performClick();
        assertTrue(run.runUntil(() -> text(root(run), R.id.txtV_subtotal_price).equals("KWD 4.030"), Duration.ofSeconds(10)));

        View r0 = row(rows(run), 0);
        r0.findViewById(R.id.rlAddNote).performClick();
        ((TextView) r0.findViewById(R.id.edtNote)).setText("Ripe ones please");
        r0.findViewById(R.id.btnAddNote).performClick();
        assertTrue(run.runUntil(() -> "Ripe ones please".equals(StoreState.s(line("105", "1001"), "note")), Duration.ofSeconds(10)));

        row(rows(run), 1).findViewById(R.id.imgV_delete_item).performClick();
        dialogClick(R.id.btnYes);
        assertTrue(run.runUntil(() -> rows(run).getAdapter().getItemCount() == 1 && text(root(run), R.id.txtV_subtotal_price).equals("KWD 0.780"), Duration.ofSeconds(10)));
        assertEquals(1, serverCart("105").size());

        root(run).findViewById(R.id.txtEmptyCart).performClick();
        dialogClick(R.id.btnYes);
        assertTrue(run.runUntil(() -> root(run).findViewById(R.id.rl_no_item_in_my_cart).getVisibility() == View.VISIBLE, Duration.ofSeconds(10)));
        assertTrue(serverCart("105").isEmpty());
        root(run).findViewById(R.id.btn_shop_to_cotinue).performClick();
        assertTrue(run.runUntil(() -> run.homeFragment() != null, Duration.ofSeconds(10)));
    }

    /** Checkout checks: a small home-delivery order is warned and held; a line past its stock needs updating; out-of-stock lines are removed. */
    @Test
    public void checkoutChecks() throws Exception {
        seedCart("105", "1003", 1);
        AppRun run = AppRun.signIn(HUDA, PASSWORD);
        openCart(run);
        String warning = "The minimum order for home delivery is 3.000 KWD";
        assertEquals(warning, text(root(run), R.id.txtVWarning));
        root(run).findViewById(R.id.txtV_Proceed).performClick();
        settle(run);
        assertEquals(warning, ShadowToast.getTextOfLatestToast());
        assertTrue(run.fragment() instanceof CartFragment);

        seedCart("105", "1009", 4, "1004", 1);
        root(run).findViewById(R.id.btnRemoveOosItems).performClick();
        settle(run);
        assertEquals("1 out of stock item(s) removed from your cart", ShadowToast.getTextOfLatestToast());
        assertTrue(run.runUntil(() -> rows(run).getAdapter().getItemCount() == 1, Duration.ofSeconds(10)));
        assertEquals("1009", StoreState.s(serverCart("105").get(0), "product_id"));

        seedCart("105", "1009", 60);
        run.current.findViewById(R.id.rl_my_cart).performClick();
        assertTrue(run.runUntil(() -> "60".equals(((TextView) row(rows(run), 0).findViewById(R.id.txtVStockQun)).getText().toString()), Duration.ofSeconds(10)));
        root(run).findViewById(R.id.txtV_Proceed).performClick();
        settle(run);
        assertEquals(run.current.getString(R.string.plz_update_requied_cart_item), ShadowToast.getTextOfLatestToast());
        assertTrue(run.fragment() instanceof CartFragment);
    }

    /** A guest's cart keeps the guest's lines; checkout sends the guest to sign in. */
    @Test
    public void guestCheckoutNeedsSignIn() throws Exception {
        AppRun run = AppRun.home();
        addFromSearch(run, "corn flakes", 1);
        openCart(run);
        assertEquals("KWD 0.990", text(root(run), R.id.txtV_subtotal_price));
        root(run).findViewById(R.id.txtV_Proceed).performClick();
        assertTrue(run.runUntil(() -> run.current instanceof LoginActivity, Duration.ofSeconds(10)));
        assertEquals("yes", run.current.getIntent().getStringExtra("IsFromCheckout"));
    }

    /** A quantity past the product's limit is refused with the server's message. */
    @Test
    public void quantityPastLimitRefused() throws Exception {
        seedCart("105", "1009", 5);
        AppRun run = AppRun.signIn(HUDA, PASSWORD);
        openCart(run);
        row(rows(run), 0).findViewById(R.id.imgPlus).performClick();
        assertTrue(run.runUntil(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().contains("maximum"), Duration.ofSeconds(10)));
        assertEquals("The maximum quantity allowed for Basmati Rice is 5", ShadowToast.getTextOfLatestToast());
        assertEquals(5, StoreState.d(line("105", "1009"), "qty"), 0);
    }

    /** Click and collect: the store is the address; a wrong phone is refused, an 8-digit one is saved; the order shows its pickup store. */
    @Test
    public void collectPhoneJob() throws Exception {
        seedCart("106", "1009", 1, "1012", 2);
        AppRun run = AppRun.signIn(DANA, PASSWORD);
        openCart(run);
        root(run).findViewById(R.id.txtV_Proceed).performClick();
        assertTrue(waitFor(run, com.teltefen.sultancenter.fragment.address2.AddressListFragment.class));
        assertTrue(run.visibleTexts().toString().contains("Salmiya Branch"));
        TextView phone = root(run).findViewById(R.id.edt_contact_number);
        phone.setText("5551");
        root(run).findViewById(R.id.submit_address).performClick();
        settle(run);
        assertEquals("Please enter 8 digits", dialogText());
        assertEquals("", StoreState.s(AppRun.server().state().find("users", "id", "106"), "ctc_contact_number"));

        phone.setText("55512345");
        root(run).findViewById(R.id.submit_address).performClick();
        assertTrue(waitFor(run, com.teltefen.sultancenter.fragment.address2.CouponFragment.class));
        assertEquals("55512345", StoreState.s(AppRun.server().state().find("users", "id", "106"), "ctc_contact_number"));
        assertTrue(run.runUntil(() -> root(run).findViewById(R.id.ll_coupon_parent_layout).getVisibility() == View.VISIBLE, Duration.ofSeconds(10)));
        assertEquals("KWD 0.000", text(root(run), R.id.txtV_ship_charge));
        assertEquals("KWD 5.230", text(root(run), R.id.txtV_grnd_total));

        toSlots(run);
        chooseScheduled(run, 0);
        toPayment(run);
        pay(run, "Cash on delivery");
        List<JsonObject> orders = ordersOf("106");
        JsonObject order = orders.get(orders.size() - 1);
        assertTrue(run.runUntil(() -> text(root(run), R.id.txtV_order_id_value_ctc).equals(StoreState.s(order, "order_id")), Duration.ofSeconds(5)));
        assertEquals("Salmiya Branch, 22220001", text(root(run), R.id.txtVStoreLocation));
        assertEquals("click to collect", StoreState.s(order, "delivery_type"));
    }

    /** The review lists the quote's lines, shipping and total; a coupon changes the total, a wrong code is refused, cancelling restores it. */
    @Test
    public void reviewAndCouponJob() throws Exception {
        seedCart("105", "1001", 2, "1009", 1, "1012", 2);
        AppRun run = AppRun.signIn(HUDA, PASSWORD);
        toReview(run);
        List<String> texts = run.visibleTexts();
        assertTrue(texts.contains("Bananas") && texts.contains("Basmati Rice") && texts.contains("Corn Flakes"));
        assertEquals("KWD 0.500", text(root(run), R.id.txtV_ship_charge));
        assertEquals("KWD 6.510", text(root(run), R.id.txtV_grnd_total));

        TextView code = root(run).findViewById(R.id.edt_coupan_code);
        code.setText("NOPE5");
        root(run).findViewById(R.id.btn_apply_coupan).performClick();
        run.dialogWith(R.id.tvMessage);
        assertEquals("The coupon code \"NOPE5\" is not valid", dialogText());
        assertEquals("KWD 6.510", text(root(run), R.id.txtV_grnd_total));

        code.setText("SAVE10");
        root(run).findViewById(R.id.btn_apply_coupan).performClick();
        assertTrue(run.runUntil(() -> text(root(run), R.id.txtV_grnd_total).equals("KWD 5.909"), Duration.ofSeconds(10)));
        assertEquals(View.VISIBLE, root(run).findViewById(R.id.btn_cancel_coupan).getVisibility());

        root(run).findViewById(R.id.btn_cancel_coupan).performClick();
        assertTrue(run.runUntil(() -> text(root(run), R.id.txtV_grnd_total).equals("KWD 6.510"), Duration.ofSeconds(10)));
        assertEquals("", StoreState.s(AppRun.server().state().data.getAsJsonObject("cart_meta").getAsJsonObject("customer:105"), "coupon"));
    }

    /** A full slot can't be chosen; express delivery is; cash on delivery places the order, empties the cart and shows its number. */
    @Test
    public void slotAndCashOrderJob() throws Exception {
        seedCart("105", "1001", 2, "1009", 1);
        int before = ordersOf("105").size();
        AppRun run = AppRun.signIn(HUDA, PASSWORD);
        toReview(run);
        toSlots(run);
        chooseScheduled(run, 3);
        RecyclerView times = root(run).findViewById(R.id.deliveryDateRecyclerView);
        run.screenshot("cart-slots");
        assertEquals(View.VISIBLE, row(times, 3).findViewById(R.id.txtVNotAvailable).getVisibility());
        assertTrue(!((android.widget.CheckBox) row(times, 3).findViewById(R.id.chBox)).isChecked());

        root(run).findViewById(R.id.expressLinearLayout).performClick();
        settle(run);
        assertEquals(View.VISIBLE, root(run).findViewById(R.id.ExpressTimeSlotLinearLayout).getVisibility());
        assertTrue(text(root(run), R.id.priceTextView).startsWith("(1.5 "));
        run.screenshot("cart-express");
        toPayment(run);
        List<String> methods = run.visibleTexts();
        assertTrue(methods.contains("Cash on delivery") && methods.contains("KNET / Credit card") && !methods.contains("No payment information required"));
        pay(run, "Cash on delivery");

        List<JsonObject> orders = ordersOf("105");
        assertEquals(before + 1, orders.size());
        JsonObject order = orders.get(orders.size() - 1);
        assertTrue(run.runUntil(() -> text(root(run), R.id.txtV_order_id_value).equals(StoreState.s(order, "order_id")), Duration.ofSeconds(5)));
        assertEquals("4", StoreState.s(order.getAsJsonObject("slot"), "order_type"));
        assertEquals(1.5, StoreState.d(order, "shipping_amount"), 1e-9);
        assertEquals(2, order.getAsJsonArray("lines").size());
        assertTrue(serverCart("105").isEmpty());
        assertTrue(MainActivity.cartCountBadge.getVisibility() != View.VISIBLE);
    }

    /** A time picked on a later date is dropped when the scheduled tab is tapped again (back to the first date): submit asks for a time; the order goes for the first date and the time then picked. */
    @Test
    public void scheduledTabAgainDropsLaterDateTime() throws Exception {
        seedCart("105", "1001", 2, "1009", 1);
        AppRun run = AppRun.signIn(HUDA, PASSWORD);
        toReview(run);
        toSlots(run);
        row(root(run).findViewById(R.id.scheduleDeliveryRecyclerView), 1).findViewById(R.id.llRow).performClick();
        settle(run);
        row(root(run).findViewById(R.id.deliveryDateRecyclerView), 1).findViewById(R.id.llRow).performClick();
        settle(run);
        root(run).findViewById(R.id.scheduleLinearLayout).performClick();
        settle(run);
        root(run).findViewById(R.id.submitButton).performClick();
        settle(run);
        assertEquals(run.current.getString(R.string.please_above_option), ShadowToast.getTextOfLatestToast());
        assertTrue(run.fragment() instanceof com.teltefen.sultancenter.fragment.timeslot.TimeSlotFragment);

        chooseScheduled(run, 2);
        toPayment(run);
        pay(run, "Cash on delivery");
        JsonObject slot = ordersOf("105").get(ordersOf("105").size() - 1).getAsJsonObject("slot");
        assertEquals(java.time.LocalDate.now().format(java.time.format.DateTimeFormatter.ofPattern("dd/MMM/yyyy EEEE", java.util.Locale.ENGLISH)), StoreState.s(slot, "date"));
        assertEquals("15:00", StoreState.s(slot, "start"));
    }

    /** The order is checked against the products the app sends: a cart changed meanwhile is refused and the app goes back to the cart. */
    @Test
    public void changedCartIsRefusedAtOrder() throws Exception {
        seedCart("105", "1016", 6);
        int before = ordersOf("105").size();
        AppRun run = AppRun.signIn(HUDA, PASSWORD);
        toReview(run);
        toSlots(run);
        chooseScheduled(run, 1);
        toPayment(run);
        synchronized (AppRun.server().state()) {
            serverCart("105").add(StoreState.obj("quote_item_id", "990", "product_id", "1015", "qty", 1, "note", "", "substitution", "1"));
        }
        RecyclerView methods = root(run).findViewById(R.id.rvPaymentMethod);
        ((TextView) methods.getChildAt(0).findViewById(R.id.txtV_method_title)).performClick();
        root(run).findViewById(R.id.txt_submit).performClick();
        assertTrue(waitFor(run, CartFragment.class));
        assertEquals("Your cart has changed, please review it", ShadowToast.getTextOfLatestToast());
        assertEquals(before, ordersOf("105").size());
        assertTrue(run.runUntil(() -> rows(run) != null && rows(run).getAdapter() != null && rows(run).getAdapter().getItemCount() == 2, Duration.ofSeconds(10)));
    }

    /** The preselected slot goes on as it is; card payment goes through the payment stand-in, which answers unpaid: the app shows the payment error; the order is cancelled and the cart comes back. */
    @Test
    public void cardPaymentUnpaidJob() throws Exception {
        seedCart("105", "1012", 3, "1009", 1);
        AppRun run = AppRun.signIn(HUDA, PASSWORD);
        toReview(run);
        toSlots(run);
        toPayment(run);
        pay(run, "KNET / Credit card");
        JsonObject order = ordersOf("105").get(ordersOf("105").size() - 1);
        assertTrue(run.runUntil(() -> root(run).findViewById(R.id.errorLinearLayout).getVisibility() == View.VISIBLE, Duration.ofSeconds(10)));
        String message = text(root(run), R.id.errorMessageTextView);
        run.screenshot("cart-payment-error");
        assertTrue(message, message.startsWith("Payment failed for order " + StoreState.s(order, "order_id") + ": Card payment is not available"));
        assertEquals("canceled", StoreState.s(order, "status"));
        assertEquals("09:00", StoreState.s(order.getAsJsonObject("slot"), "start"));
        assertEquals(2, serverCart("105").size());
    }

    static void select(AppRun run, int spinnerId, int position) throws Exception {
        android.widget.Spinner sp = root(run).findViewById(spinnerId);
        sp.setSelection(position);
        settle(run);
    }

    /** A customer with no saved address adds one in the checkout form (governorate, area, block) and goes on to the review. */
    @Test
    public void addAddressInCheckoutJob() throws Exception {
        seedCart("110", "1009", 2);
        clearAddresses("110");
        AppRun run = AppRun.signIn("rana@example.com", PASSWORD);
        openCart(run);
        root(run).findViewById(R.id.txtV_Proceed).performClick();
        assertTrue(waitFor(run, com.teltefen.sultancenter.fragment.address2.AddressTabsFragment.class));
        android.widget.Spinner governorates = root(run).findViewById(R.id.spinner_governrate);
        assertTrue(run.runUntil(() -> governorates.getAdapter() != null && governorates.getAdapter().getCount() > 2, Duration.ofSeconds(10)));
        settle(run);
        select(run, R.id.spinner_governrate, 2);
        assertTrue(run.runUntil(() -> run.visibleTexts().contains("Khaitan"), Duration.ofSeconds(10)));
        select(run, R.id.spinner_area, 0);
        select(run, R.id.spinner_block, 1);
        ((TextView) root(run).findViewById(R.id.edt_street)).setText("Street 12");
        ((TextView) root(run).findViewById(R.id.edt_building_number)).setText("27");
        ((TextView) root(run).findViewById(R.id.edt_floor)).setText("1");
        ((TextView) root(run).findViewById(R.id.edt_apartment_number)).setText("2");
        ((TextView) root(run).findViewById(R.id.edt_contact_number_two)).setText("55510000");
        root(run).findViewById(R.id.submit_billing_button).performClick();
        assertTrue(waitFor(run, com.teltefen.sultancenter.fragment.address2.CouponFragment.class));
        JsonObject saved = AppRun.server().state().find("users", "id", "110").getAsJsonArray("addresses").get(0).getAsJsonObject();
        assertEquals("Khaitan", StoreState.s(saved, "area"));
        assertEquals("Street 12", StoreState.s(saved, "street"));
        assertTrue(run.runUntil(() -> text(root(run), R.id.txtV_grnd_total).equals("KWD 7.000"), Duration.ofSeconds(10)));
        assertTrue(run.visibleTexts().contains("Basmati Rice"));
    }

    /** The PACI tab looks the number up, shows the address and its place on the map stand-in, and saves it for the order. */
    @Test
    public void paciAddressInCheckoutJob() throws Exception {
        seedCart("110", "1012", 4);
        clearAddresses("110");
        AppRun run = AppRun.signIn("rana@example.com", PASSWORD);
        openCart(run);
        root(run).findViewById(R.id.txtV_Proceed).performClick();
        assertTrue(waitFor(run, com.teltefen.sultancenter.fragment.address2.AddressTabsFragment.class));
        View page = paciLookUp(run, "10000001", "Salem Al Mubarak St");
        assertEquals("14", text(page, R.id.edt_building_number));

        page.findViewById(R.id.link_to_show_map).performClick();
        assertTrue(waitFor(run, com.teltefen.sultancenter.fragment.map.LocationMapFragment.class));
        com.google.android.gms.maps.model.LatLng[] shown = new com.google.android.gms.maps.model.LatLng[1];
        ((com.google.android.gms.maps.MapView) root(run).findViewById(R.id.map_view_layout)).getMapAsync(map -> shown[0] = map.getCameraPosition().target);
        settle(run);
        assertEquals(new com.google.android.gms.maps.model.LatLng(29.335, 48.076), shown[0]);
        root(run).findViewById(R.id.close_map_btn).performClick();
        assertTrue(waitFor(run, com.teltefen.sultancenter.fragment.address2.AddressTabsFragment.class));

        // the address tabs are created anew: the number is looked up again
        View form = paciLookUp(run, "10000001", "Salem Al Mubarak St");
        ((TextView) form.findViewById(R.id.edt_contact_number_two)).setText("55520000");
        form.findViewById(R.id.submit_billing_button).performClick();
        assertTrue(waitFor(run, com.teltefen.sultancenter.fragment.address2.CouponFragment.class));
        JsonObject saved = AppRun.server().state().find("users", "id", "110").getAsJsonArray("addresses").get(0).getAsJsonObject();
        assertEquals("Salmiya", StoreState.s(saved, "area"));
        assertEquals("Salem Al Mubarak St", StoreState.s(saved, "street"));
        // the look-up's block, not the first of the area's block list [1, 2]
        assertEquals("2", StoreState.s(saved, "block_number"));
        assertTrue(run.runUntil(() -> text(root(run), R.id.txtV_grnd_total).equals("KWD 4.460"), Duration.ofSeconds(10)));
    }

    /** On the checkout's address tabs: the PACI tab, the number looked up until the form shows street and its area lists are loaded; returns the tab's view. */
    static View paciLookUp(AppRun run, String number, String street) throws Exception {
        com.google.android.material.tabs.TabLayout tabs = root(run).findViewById(R.id.tab_layout);
        tabs.getTabAt(1).select();
        settle(run);
        androidx.fragment.app.Fragment paci = null;
        for (androidx.fragment.app.Fragment f : run.fragment().getChildFragmentManager().getFragments()) if (f instanceof com.teltefen.sultancenter.fragment.billing.IHavePaciFragment) paci = f;
        View page = paci.getView();
        ((TextView) page.findViewById(R.id.edtPaciNumber)).setText(number);
        page.findViewById(R.id.paci_submit_button).performClick();
        assertTrue(run.runUntil(() -> text(page, R.id.edt_street).equals(street), Duration.ofSeconds(10)));
        // the governorate's areas and then the area's blocks load after it, each under the progress dialog
        settle(run);
        assertTrue(run.runUntil(() -> !org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing(), Duration.ofSeconds(10)));
        return page;
    }
}
