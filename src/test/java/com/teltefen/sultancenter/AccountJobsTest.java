package com.teltefen.sultancenter;

import static com.teltefen.sultancenter.AppRun.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.teltefen.sultancenter.fragment.account.AccountFragment;
import com.teltefen.sultancenter.fragment.order.OrderStatusFragment;
import com.teltefen.sultancenter.fragment.order.OrderStatusFragment2;
import com.teltefen.sultancenter.stubserver.StoreState;
import com.teltefen.sultancenter.utilities.session.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Account jobs from the app's start against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AccountJobsTest {

    @Test
    public void signInReachesHomeSignedIn() throws Exception {
        AppRun run = AppRun.signIn("sara@example.com", "Secret123");
        AppPreferences prefs = new AppPreferences(run.current);
        assertEquals("101", prefs.getUserId());
        assertEquals("sara@example.com", prefs.getUserEmail());
        assertEquals("Sara", prefs.getLoginDetail().getFirstname());
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() throws Exception {
        AppRun run = AppRun.signInScreen(R.id.account);
        run.submitSignIn("sara@example.com", "wrong");
        Dialog d = run.dialogWith(R.id.tvMessage);
        assertEquals("Invalid login or password.", ((TextView) d.findViewById(R.id.tvMessage)).getText().toString());
        assertTrue(run.current instanceof LoginActivity);
        assertFalse(new AppPreferences(run.current).isLoggedIn());
    }

    @Test
    public void forgotPasswordShowsTheServersMessageForKnownAndUnknownEmails() throws Exception {
        AppRun run = AppRun.signInScreen(R.id.account);
        run.current.findViewById(R.id.txt_forgot_password).performClick();
        run.runUntil(() -> run.current.findViewById(R.id.btn_retrive_pasword) != null, Duration.ofSeconds(5));
        type(run, R.id.edtEmail, "sara@example.com");
        run.current.findViewById(R.id.btn_retrive_pasword).performClick();
        assertTrue(run.runUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("has been sent"), Duration.ofSeconds(10)));
        type(run, R.id.edtEmail, "nobody@example.com");
        run.current.findViewById(R.id.btn_retrive_pasword).performClick();
        assertTrue(run.runUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("no account with the email nobody@example.com"), Duration.ofSeconds(10)));
    }

    /**
     * An order of sara's in the record placeorder writes (CartCalls): Red Apples x2 and the
     * out-of-stock Cucumbers, in the given state.
     */
    static String ownOrder(String status) {
        StoreState s = AppRun.server().state();
        synchronized (s) {
            long next = 100000001;
            for (JsonObject o : s.list("orders")) next = Math.max(next, Long.parseLong(o.get("order_id").getAsString()) + 1);
            JsonArray lines = new JsonArray();
            lines.add(StoreState.obj("id", "1002", "option_id", "", "qty", 2, "price", 0.85, "note", ""));
            lines.add(StoreState.obj("id", "1004", "option_id", "", "qty", 1, "price", 0.3, "note", "Firm ones"));
            s.data.getAsJsonArray("orders").add(StoreState.obj("order_id", String.valueOf(next), "customer_id", "101",
                    "order_date", "2024-05-02 09:30:00", "status", status, "payment_method", "cashondelivery", "shipping_amount", 0.5,
                    "discount_amount", 0, "coupon", "", "address_id", "1",
                    "address", StoreState.obj("firstname", "Sara", "lastName", "Ali", "street", "Salem Al Mubarak St", "phone", "96550000001", "area", "Salmiya"),
                    "delivery_type", "home delivery", "comments", "Ring twice",
                    "slot", StoreState.obj("date", "03/May/2024", "start", "09:00", "end", "12:00", "order_type", "0"), "lines", lines));
            return String.valueOf(next);
        }
    }

    /** Signed in as sara, the account hub's "My orders" list showing the order. */
    static android.view.View orderRow(AppRun run, String orderId) throws Exception {
        run.overflow(R.id.account);
        assertTrue(run.runUntil(() -> run.fragment() instanceof AccountFragment, Duration.ofSeconds(10)));
        run.current.findViewById(R.id.rl_my_order).performClick();
        assertTrue(run.runUntil(() -> run.fragment() instanceof OrderStatusFragment
                && ((androidx.recyclerview.widget.RecyclerView) run.current.findViewById(R.id.recyclerViewOrder)).getChildCount() > 0, Duration.ofSeconds(10)));
        androidx.recyclerview.widget.RecyclerView list = run.current.findViewById(R.id.recyclerViewOrder);
        for (int i = 0; i < list.getAdapter().getItemCount() && AppRun.find(list, orderId) == null; i++) {
            list.scrollToPosition(i);
            run.runUntil(() -> true, Duration.ZERO);
        }
        return ListsJobsTest.row(AppRun.find(AppRun.screen(run), orderId));
    }

    static int colour(android.view.View v) {
        return ((TextView) v).getCurrentTextColor();
    }

    @Test
    public void orderHistoryShowsTheOrderAndItsDetailsWithTheStatusTracker() throws Exception {
        String id = ownOrder("on_our_way");
        AppRun run = AppRun.signIn("sara@example.com", "Secret123");
        android.view.View row = orderRow(run, id);
        assertEquals("On our way", ((TextView) row.findViewById(R.id.textViewOrderStatus)).getText().toString());
        assertEquals("09:00 - 12:00", ((TextView) row.findViewById(R.id.textViewOrderExpectedTime)).getText().toString());
        row.findViewById(R.id.linearLayoutViewOrder).performClick();
        assertTrue(run.runUntil(() -> run.fragment() instanceof OrderStatusFragment2, Duration.ofSeconds(10)));
        android.view.View root = run.fragment().getView();
        run.runUntil(() -> false, Duration.ofMillis(300));
        assertEquals(id, ((TextView) root.findViewById(R.id.textViewOrderId)).getText().toString());
        assertEquals("2.500", ((TextView) root.findViewById(R.id.txt_grand_Total_details)).getText().toString().replaceAll("[^0-9.]", ""));
        // four of the five steps lit: placed, preparing, ready, on our way; delivered grey
        int lit = run.current.getResources().getColor(R.color.add_to_cart_btn_color);
        assertEquals(lit, colour(root.findViewById(R.id.textViewStatusNameFour)));
        assertFalse(lit == colour(root.findViewById(R.id.textViewStatusNameFive)));
        assertTrue(AppRun.find(root, "Red Apples") != null || run.visibleTexts().toString().contains("Red Apples"));
    }

    @Test
    public void reorderPutsTheInStockItemsInTheCartAndListsTheRest() throws Exception {
        String id = ownOrder("complete");
        AppRun run = AppRun.signIn("sara@example.com", "Secret123");
        int before = ListsJobsTest.inCart("1002");
        orderRow(run, id).findViewById(R.id.linearLayoutReorder).performClick();
        Dialog oos = run.dialogWith(R.id.rvOutOfStock);
        assertTrue(AppRun.find(oos.getWindow().getDecorView(), "Cucumbers") != null);
        assertEquals(before + 2, ListsJobsTest.inCart("1002"));
        assertEquals(0, ListsJobsTest.inCart("1004"));
    }

    static String webData(android.webkit.WebView web) {
        org.robolectric.shadows.ShadowWebView.LoadDataWithBaseURL d = org.robolectric.Shadows.shadowOf(web).getLastLoadDataWithBaseURL();
        return d == null ? "" : d.data;
    }

    @Test
    public void overflowInformationPagesShowTheServersPages() throws Exception {
        AppRun run = AppRun.home();
        run.overflow(R.id.delivery_info);
        assertTrue(run.runUntil(() -> run.fragment() instanceof com.teltefen.sultancenter.fragment.cms.CmsFragment
                && webData(run.fragment().getView().findViewById(R.id.webView)).contains("free above 15.000 KWD"), Duration.ofSeconds(10)));
        assertEquals("Delivery information", MainActivity.titleText.getText().toString());
        run.overflow(R.id.help_support);
        assertTrue(run.runUntil(() -> run.fragment() instanceof com.teltefen.sultancenter.fragment.cms.CmsFragment
                && webData(run.fragment().getView().findViewById(R.id.webView)).contains("help@example.com"), Duration.ofSeconds(10)));
        androidx.fragment.app.Fragment again = AppRun.recreated(run.fragment());
        ((MainActivity) run.current).getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, again).commit();
        assertTrue(run.runUntil(() -> again.getView() != null && webData(again.getView().findViewById(R.id.webView)).contains("help@example.com"), Duration.ofSeconds(10)));
    }

    static String otpSentTo(String phone) {
        StoreState s = AppRun.server().state();
        synchronized (s) {
            JsonObject otps = s.data.getAsJsonObject("otps");
            return otps == null || !otps.has(phone) ? null : otps.get(phone).getAsString();
        }
    }

    @Test
    public void registrationTakesIdentityThenTheSentCodeThenTheAddress() throws Exception {
        String n = String.valueOf(10000000 + (int) (System.nanoTime() % 9000000)).substring(0, 8);
        String email = "reg" + n + "@example.com", phone = "965" + n;
        AppRun run = AppRun.signInScreen(R.id.account);
        run.current.findViewById(R.id.txt_create_an_account).performClick();
        assertTrue(run.runUntil(() -> run.current instanceof com.teltefen.sultancenter.loyalty.registration_activity.RegistrationActivity, Duration.ofSeconds(10)));
        run.current.findViewById(R.id.radioButtonNo).performClick();
        type(run, R.id.editTextFirstName, "Rima");
        type(run, R.id.editTextLastName, "Nasser");
        type(run, R.id.editTextMobileNumber, n);
        type(run, R.id.editTextEmail, email);
        type(run, R.id.editTextPassword, "Secret123");
        // a repeat that differs only in case is refused and no code is sent
        type(run, R.id.editTextRepeatPassword, "secret123");
        run.current.findViewById(R.id.buttonNext).performClick();
        run.runUntil(() -> false, Duration.ofSeconds(1));
        assertEquals(null, otpSentTo(phone));
        assertEquals(run.current.getString(R.string.botth_pass_must_be_same), String.valueOf(
                ((com.google.android.material.textfield.TextInputLayout) run.current.findViewById(R.id.textInputLayoutRepeatPassword)).getError()));
        type(run, R.id.editTextRepeatPassword, "Secret123");
        run.current.findViewById(R.id.buttonNext).performClick();
        assertTrue("step 2: " + ShadowToast.getTextOfLatestToast(), run.runUntil(() -> otpSentTo(phone) != null
                && run.current.findViewById(R.id.otpView).isShown(), Duration.ofSeconds(10)));

        // a wrong code is refused with the server's message
        String code = otpSentTo(phone);
        type(run, R.id.otpView, code.equals("1234") ? "4321" : "1234");
        run.current.findViewById(R.id.buttonNext).performClick();
        assertTrue(run.runUntil(() -> ((TextView) run.current.findViewById(R.id.otpErrorTextView)).getText().toString()
                .equals("The code you entered is incorrect"), Duration.ofSeconds(10)));

        // after the countdown a new code can be asked for; the old one no longer counts
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
        assertTrue(run.current.findViewById(R.id.textViewResendCode).isShown());
        run.current.findViewById(R.id.textViewResendCode).performClick();
        assertTrue(run.runUntil(() -> !code.equals(otpSentTo(phone)) && String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("A new code"), Duration.ofSeconds(10)));
        type(run, R.id.otpView, otpSentTo(phone));
        run.current.findViewById(R.id.buttonNext).performClick();
        assertTrue(run.runUntil(() -> run.current.findViewById(R.id.spinnerGovernorate).isShown(), Duration.ofSeconds(10)));

        // the terms open in their own screen with the stand-in's page
        android.app.Activity registration = run.current;
        run.current.findViewById(R.id.textViewTerms).performClick();
        assertTrue(run.runUntil(() -> run.current instanceof com.teltefen.sultancenter.loyalty.terms_and_condition_cmspage.TermsAndConditionCMSPageActivity
                && webData(run.current.findViewById(R.id.webView)).contains("Orders are subject to availability"), Duration.ofSeconds(10)));
        assertEquals("Terms and conditions", ((TextView) run.current.findViewById(R.id.content_view)).getText().toString());
        run.current.finish();
        run.current = registration;
        android.view.View form = run.current.getWindow().getDecorView();
        choose(run, form, R.id.spinnerGovernorate, "Hawalli Governorate");
        choose(run, form, R.id.spinnerArea, "Salmiya");
        choose(run, form, R.id.spinnerBlockNumber, "Block 2");
        assertEquals("Salmiya", String.valueOf(((android.widget.Spinner) run.current.findViewById(R.id.spinnerArea)).getSelectedItem()));
        type(run, R.id.editTextStreetAvenue, "Gulf Road");
        type(run, R.id.editTextBuildingNumberName, "7");
        type(run, R.id.editTextFloorNumber, "1");
        type(run, R.id.editTextApartmentNumber, "3");
        ((android.widget.CheckBox) run.current.findViewById(R.id.ch_box_i_accept)).setChecked(true);
        run.current.findViewById(R.id.buttonNext).performClick();
        assertTrue("signed up: " + ShadowToast.getTextOfLatestToast() + run.current + run.visibleTexts(), run.runUntil(() -> run.current instanceof MainActivity
                && new AppPreferences(run.current).isLoggedIn(), Duration.ofSeconds(10)));
        StoreState s = AppRun.server().state();
        JsonObject user = s.find("users", "email", email);
        assertEquals(user.get("id").getAsString(), new AppPreferences(run.current).getUserId());
        assertEquals(phone, user.get("phone").getAsString());
        assertEquals("Gulf Road", user.getAsJsonArray("addresses").get(0).getAsJsonObject().get("street").getAsString());
    }

    /** A customer of this test's own in the stand-in's data (email, password Secret123), with a saved delivery choice. */
    static String ownUser(String first) {
        StoreState s = AppRun.server().state();
        synchronized (s) {
            int id = 100;
            for (JsonObject u : s.list("users")) id = Math.max(id, Integer.parseInt(u.get("id").getAsString()));
            String n = String.valueOf(id + 1), email = first.toLowerCase() + n + "@example.com";
            s.data.getAsJsonArray("users").add(StoreState.obj("id", n, "email", email, "password", "Secret123", "firstname", first,
                    "lastname", "Haddad", "phone", "9656" + (1000000 + id), "civil_id", "", "dob", "1991-03-04", "gender", "female",
                    "nationality", "KW", "marital_status", "married", "number_of_kids", "1", "income_level", "2", "interests", "1",
                    "loyaltycard", "", "group", "General", "status", "active", "is_verified", "1", "addresses", new JsonArray()));
            s.delivery.put(n, StoreState.obj("type", "2", "store", s.list("ctc_stores").get(0).get("store_id").getAsString(), "area_code", ""));
            return email;
        }
    }

    static AppRun accountHub(String email) throws Exception {
        AppRun run = AppRun.signIn(email, "Secret123");
        run.overflow(R.id.account);
        assertTrue(run.runUntil(() -> run.fragment() instanceof AccountFragment, Duration.ofSeconds(10)));
        return run;
    }

    @Test
    public void accountHubEditsTheProfileAfterTheCodeSentToThePhone() throws Exception {
        String email = ownUser("Maya");
        AppRun run = accountHub(email);
        assertEquals("Maya Haddad", ((TextView) run.current.findViewById(R.id.txtv_user_profile_name)).getText().toString());
        run.current.findViewById(R.id.rl_account_information).performClick();
        assertTrue(run.runUntil(() -> run.current instanceof com.teltefen.sultancenter.loyalty.profile_update_activity.ProfileUpdateActivity
                && ((TextView) run.current.findViewById(R.id.editTextFirstName)).getText().toString().equals("Maya"), Duration.ofSeconds(10)));
        android.app.Activity profile = run.current;
        type(run, R.id.editTextFirstName, "Mayar");
        run.current.findViewById(R.id.buttonSave).performClick();
        StoreState s = AppRun.server().state();
        String phone = s.find("users", "email", email).get("phone").getAsString();
        assertTrue("code: " + ShadowToast.getTextOfLatestToast(), run.runUntil(() -> otpSentTo(phone) != null && run.current.findViewById(R.id.otpView).isShown(), Duration.ofSeconds(10)));
        assertEquals("Maya", s.find("users", "email", email).get("firstname").getAsString());
        type(run, R.id.otpView, otpSentTo(phone));
        run.current.findViewById(R.id.buttonSave).performClick();
        assertTrue(run.runUntil(profile::isFinishing, Duration.ofSeconds(10)));
        assertEquals("Mayar", s.find("users", "email", email).get("firstname").getAsString());
        assertEquals("Mayar", new AppPreferences(profile).getLoginDetail().getFirstname());
    }

    @Test
    public void logOutFromTheAccountHubClearsTheSession() throws Exception {
        AppRun run = accountHub(ownUser("Layal"));
        run.current.findViewById(R.id.ll_logout).performClick();
        assertTrue(run.runUntil(() -> run.current instanceof LoginActivity, Duration.ofSeconds(10)));
        AppPreferences prefs = new AppPreferences(run.current);
        assertFalse(prefs.isLoggedIn());
        assertEquals(null, prefs.getLoginDetail());
        assertTrue(prefs.getUserId() == null || prefs.getUserId().isEmpty());
    }

    /**
     * Hands the app's messaging service a message as the Firebase host does (the bundle is the wire
     * form: data keys, or gcm.n.* for a notification) and returns the posted notification with that text.
     */
    static android.app.Notification push(android.os.Bundle wire, String text) {
        AppRun.server();
        com.teltefen.sultancenter.pushnotification.fcm_notification.MyFirebaseMessagingService service =
                org.robolectric.Robolectric.buildService(com.teltefen.sultancenter.pushnotification.fcm_notification.MyFirebaseMessagingService.class).create().get();
        service.onMessageReceived(new com.google.firebase.messaging.RemoteMessage(wire));
        android.app.NotificationManager nm = (android.app.NotificationManager) service.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        for (android.app.Notification n : org.robolectric.Shadows.shadowOf(nm).getAllNotifications()) {
            if (text.equals(String.valueOf(n.extras.getCharSequence(android.app.Notification.EXTRA_TEXT)))) return n;
        }
        throw new AssertionError("no notification showing " + text);
    }

    @Test
    public void pushMessagesAreShownAndOpenTheApp() throws Exception {
        android.os.Bundle data = new android.os.Bundle();
        data.putString("message", "Fresh bananas are in");
        data.putString("product_id", "1001");
        push(data, "Fresh bananas are in");

        android.os.Bundle note = new android.os.Bundle();
        note.putString("gcm.n.body", "Your order is on its way");
        note.putString("gcm.n.title", "Order");
        note.putString("gcm.n.e", "1");
        android.app.Notification n = push(note, "Your order is on its way");

        n.contentIntent.send();
        AppRun run = new AppRun();
        assertTrue(run.followStartedActivity());
        assertTrue(run.current instanceof MainActivity);
    }

    @Test
    public void signInTakesTheGuestCartIntoTheCustomersCart() throws Exception {
        String email = ownUser("Noha");
        AppRun guest = AppRun.home();
        CatalogueJobsTest.search(guest, "tomatoes");
        assertTrue(ListsJobsTest.waitText(guest, "Tomatoes") != null);
        ListsJobsTest.row(AppRun.find(AppRun.screen(guest), "Tomatoes")).findViewById(R.id.btnAddToCart).performClick();
        AppPreferences prefs = new AppPreferences(guest.current);
        assertTrue(guest.runUntil(() -> prefs.getQuoteId() != null && !prefs.getQuoteId().isEmpty(), Duration.ofSeconds(10)));
        String quote = prefs.getQuoteId();

        AppRun run = AppRun.signIn(email, "Secret123");
        StoreState s = AppRun.server().state();
        String id = s.find("users", "email", email).get("id").getAsString();
        synchronized (s) {
            assertEquals(null, s.carts.get("quote:" + quote));
            JsonObject line = s.carts.get("customer:" + id).get(0);
            assertEquals("1003", line.get("product_id").getAsString());
            assertEquals(1, line.get("qty").getAsInt());
        }
        assertEquals("1", MainActivity.cartCountBadge.getText().toString());
    }

    /** Picks the first choice whose text (toString) contains the given text. */
    static void choose(AppRun run, android.view.View root, int spinnerId, String text) throws Exception {
        android.widget.Spinner sp = root.findViewById(spinnerId);
        java.util.function.IntSupplier at = () -> {
            for (int i = 0; sp.getAdapter() != null && i < sp.getAdapter().getCount(); i++) {
                Object item = sp.getAdapter().getItem(i);
                String shown = String.valueOf(item);
                for (String getter : new String[]{"getCode", "getLabel", "getName", "getBlockNumber"}) {
                    try {
                        shown = String.valueOf(item.getClass().getMethod(getter).invoke(item));
                        break;
                    } catch (ReflectiveOperationException e) {
                        // not this kind of item
                    }
                }
                if (shown.contains(text)) return i;
            }
            return -1;
        };
        assertTrue("no " + text + " in " + run.current.getResources().getResourceEntryName(spinnerId), run.runUntil(() -> at.getAsInt() >= 0, Duration.ofSeconds(10)));
        sp.setSelection(at.getAsInt());
        // a list still loading may replace the choices once more: choose again then
        run.runUntil(() -> false, Duration.ofMillis(700));
        if (sp.getSelectedItemPosition() != at.getAsInt()) {
            sp.setSelection(at.getAsInt());
            run.runUntil(() -> false, Duration.ofMillis(700));
        }
    }

    @Test
    public void olderSignUpFormMakesTheAccountAndShowsTheIntro() throws Exception {
        String email = "older" + System.nanoTime() % 1000000 + "@example.com";
        AppRun run = AppRun.home();
        run.open(new android.content.Intent(run.current, LoginActivity.class).putExtra("Signup", "signup"));
        run.runUntil(() -> true, Duration.ofSeconds(1));
        android.view.View root = run.current.getWindow().getDecorView();
        if (root.findViewById(R.id.llLanguage).isShown()) choose(run, root, R.id.spinnerLanguage, "default");
        type(run, R.id.edtFirstName, "Hala");
        type(run, R.id.edtLastName, "Sabah");
        type(run, R.id.edtBirthDate, "04-03-1991");
        choose(run, root, R.id.spinnerInterest, "Cooking");
        choose(run, root, R.id.spinnerGovernorate, "Hawalli Governorate");
        choose(run, root, R.id.spinnerArea, "Salmiya");
        choose(run, root, R.id.spinnerBlock, "2");
        type(run, R.id.edtStreet, "Baghdad St");
        type(run, R.id.edtBuilding, "12");
        type(run, R.id.edtFloor, "2");
        type(run, R.id.edtApartment, "4");
        type(run, R.id.edtPhone, "55512345");
        run.current.findViewById(R.id.btnNext).performClick();
        assertTrue("next: " + ShadowToast.getTextOfLatestToast(), run.runUntil(() -> run.current.findViewById(R.id.btnCreateAccount) != null, Duration.ofSeconds(10)));
        type(run, R.id.edtEmail, email);
        type(run, R.id.edtPassword, "Secret123");
        type(run, R.id.edtConfirmPassword, "Secret123");
        // the terms page opens over the form and closes back to it
        run.current.findViewById(R.id.txtTerms).performClick();
        assertTrue(run.runUntil(() -> run.current.findViewById(R.id.imgclose) != null
                && webData(run.current.findViewById(R.id.webView)).contains("Orders are subject to availability"), Duration.ofSeconds(10)));
        run.current.findViewById(R.id.imgclose).performClick();
        assertTrue(run.runUntil(() -> run.current.findViewById(R.id.imgclose) == null, Duration.ofSeconds(5)));
        ((android.widget.CheckBox) run.current.findViewById(R.id.ch_box_show_password)).setChecked(true);
        run.current.findViewById(R.id.btnCreateAccount).performClick();
        assertTrue("created: " + ShadowToast.getTextOfLatestToast(), run.runUntil(() -> run.current instanceof com.teltefen.sultancenter.loyalty.intro_activity.IntroScreenActivity, Duration.ofSeconds(10)));
        JsonObject user = AppRun.server().state().find("users", "email", email);
        assertEquals("Hala", user.get("firstname").getAsString());
        assertEquals("Baghdad St", user.getAsJsonArray("addresses").get(0).getAsJsonObject().get("street").getAsString());
        assertEquals(user.get("id").getAsString(), new AppPreferences(run.current).getUserId());
        run.current.findViewById(R.id.shopOnlineLinearLayout).performClick();
        assertTrue(run.runUntil(() -> run.homeFragment() != null && run.homeFragment().isResumed(), Duration.ofSeconds(10)));
    }

    /** Steps lit in the order page's tracker (their labels take the lit colour). */
    static int litSteps(AppRun run) {
        int lit = run.current.getResources().getColor(R.color.add_to_cart_btn_color), n = 0;
        android.view.View root = run.fragment().getView();
        for (int id : new int[]{R.id.textViewStatusNameOne, R.id.textViewStatusNameTwo, R.id.textViewStatusNameThree,
                R.id.textViewStatusNameFour, R.id.textViewStatusNameFive}) {
            if (colour(root.findViewById(id)) == lit) n++;
        }
        return n;
    }

    @Test
    public void trackerLightsTheStepsOfEachOrderState() throws Exception {
        String[] states = {"pending", "preparing_order", "ready_to_deliver", "complete", "canceled"};
        int[] steps = {1, 2, 3, 5, 0};
        String[] ids = new String[states.length];
        for (int i = 0; i < states.length; i++) ids[i] = ownOrder(states[i]);
        AppRun run = AppRun.signIn("sara@example.com", "Secret123");
        for (int i = 0; i < states.length; i++) {
            orderRow(run, ids[i]).findViewById(R.id.linearLayoutViewOrder).performClick();
            String id = ids[i];
            assertTrue(run.runUntil(() -> run.fragment() instanceof OrderStatusFragment2
                    && id.equals(((TextView) run.fragment().getView().findViewById(R.id.textViewOrderId)).getText().toString()), Duration.ofSeconds(10)));
            assertEquals(states[i], steps[i], litSteps(run));
        }
    }
}
