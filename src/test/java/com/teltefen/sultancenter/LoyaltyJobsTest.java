package com.teltefen.sultancenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.github.mikephil.charting.charts.BarChart;
import com.google.android.material.tabs.TabLayout;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.oned.Code128Reader;
import com.teltefen.sultancenter.loyalty.barcode.BarcodeFragment;
import com.teltefen.sultancenter.loyalty.offers.LoyaltyOfferProductsFragment;
import com.teltefen.sultancenter.loyalty.profile_update_activity.ProfileUpdateActivity;
import com.teltefen.sultancenter.loyalty.redeem.RedeemFilterFragment;
import com.teltefen.sultancenter.loyalty.utils.FullImageViewActivity;
import com.teltefen.sultancenter.loyalty.transaction_fragment.LoyaltyTransactionFilterFragment;
import com.teltefen.sultancenter.loyalty.transaction_fragment.MultiSelectionStoreSpinner;
import com.teltefen.sultancenter.utilities.session.AppPreferences;
import com.teltefen.sultancenter.loyalty.loyalty_main_activity.LoyaltyMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Loyalty jobs from the app's start against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LoyaltyJobsTest {

    // ---- dashboard ----

    @Test
    public void dashboardShowsMonthAndYearlyBarOpensItsMonth() throws Exception {
        AppRun run = dashboard("sara@example.com");
        List<String> texts = run.visibleTexts();
        assertTrue(texts.toString(), texts.contains("Hello Sara Ali") && texts.contains("1250") && texts.contains("May 2024"));

        ((TabLayout) run.current.findViewById(R.id.tabLayout)).getTabAt(1).select();
        BarChart chart = find(run.current.findViewById(R.id.viewPager), BarChart.class);
        run.runUntil(() -> chart.getWidth() > 0 && chart.isShown(), Duration.ofSeconds(5));
        tap(chart, chart.getWidth() * 2.5f / 5, chart.getHeight() / 2f); // third of five bars: March
        Dialog month = ShadowDialog.getLatestDialog();
        assertEquals("March 2024", text(month.findViewById(R.id.yearTextView)));
        assertEquals("450 Points", text(month.findViewById(R.id.earnedPointsTextView)));
        assertEquals("45.000 KD", text(month.findViewById(R.id.totalSpendTextView)));
    }

    // ---- card barcode ----

    @Test
    public void cardBarcodeIsTheLoyaltyNumberInCode128() throws Exception {
        AppRun run = dashboard("sara@example.com");
        run.current.findViewById(R.id.barcodeImageView).performClick();
        assertTrue(run.runUntil(() -> top(run) instanceof BarcodeFragment
                && ((android.widget.ImageView) run.current.findViewById(R.id.imageViewResult)).getDrawable() != null, Duration.ofSeconds(20)));
        assertEquals("7000000001", text(run.current.findViewById(R.id.textViewLoyaltyNumber)));
        Bitmap bmp = ((BitmapDrawable) ((android.widget.ImageView) run.current.findViewById(R.id.imageViewResult)).getDrawable()).getBitmap();
        int[] px = new int[bmp.getWidth() * bmp.getHeight()];
        bmp.getPixels(px, 0, bmp.getWidth(), 0, 0, bmp.getWidth(), bmp.getHeight());
        String read = new Code128Reader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bmp.getWidth(), bmp.getHeight(), px)))).getText();
        assertEquals("7000000001", read);
    }

    // ---- drawer, language, check-in statuses ----

    @Test
    public void drawerMenuSwitchesBackToTheShop() throws Exception {
        AppRun run = dashboard("sara@example.com");
        menu(run, R.string.shop_online);
        assertTrue(run.runUntil(() -> run.homeFragment() != null && run.homeFragment().isResumed(), Duration.ofSeconds(20)));
        assertEquals(false, new AppPreferences(run.current).isLoyalty());
    }

    @Test
    public void guestRewardsEntrySignsInStraightToTheDashboard() throws Exception {
        AppRun run = AppRun.signInScreen(R.id.rewards_card_program);
        run.submitSignIn("sara@example.com", "Secret123");
        assertTrue(run.runUntil(() -> run.current instanceof LoyaltyMainActivity && run.visibleTexts().contains("Hello Sara Ali"), Duration.ofSeconds(20)));
        assertTrue(new AppPreferences(run.current).isLoyalty());
    }

    @Test
    public void drawerFooterSwitchesTheLanguage() throws Exception {
        AppRun run = dashboard("sara@example.com");
        Activity before = run.current;
        run.current.findViewById(R.id.menuLinearLayout).performClick();
        run.current.findViewById(R.id.footerLayout).performClick();
        assertTrue(run.runUntil(() -> run.current != before && run.current instanceof LoyaltyMainActivity, Duration.ofSeconds(10)));
        assertEquals("ar", new AppPreferences(run.current).getLanguage());
        assertEquals("2", new AppPreferences(run.current).getStoreId());
        assertEquals(View.LAYOUT_DIRECTION_RTL, run.current.getWindow().getDecorView().getLayoutDirection());
    }

    @Test
    public void checkInWithoutCardOpensTheProfileFormThenEnrolsACard() throws Exception {
        AppRun run = loyalty("dana@example.com");
        assertTrue(run.runUntil(() -> run.current instanceof ProfileUpdateActivity, Duration.ofSeconds(15)));
        assertTrue(run.current.getIntent().getBooleanExtra("isMandatoryToSave", false));
        assertEquals("Please complete your rewards card profile.", ShadowToast.getTextOfLatestToast());
        assertTrue(new AppPreferences(run.current).getLoyaltyToken().startsWith("p106-"));

        // what the form requires and Dana's profile lacks: nationality, birth date, income level, interests
        Activity form = run.current;
        assertTrue(run.runUntil(() -> text(form.findViewById(R.id.editTextEmail)).equals("dana@example.com"), Duration.ofSeconds(10)));
        for (int id : new int[] {R.id.spinnerNationality, R.id.spinnerIncomeLevel, R.id.spinnerLifeStyle}) ((Spinner) form.findViewById(id)).setSelection(1);
        pickDate(run, form.findViewById(R.id.editTextDateOfBirth), 1991, 3, 4);
        form.findViewById(R.id.buttonSave).performClick();
        assertTrue(run.runUntil(() -> AccountJobsTest.otpSentTo("96550000006") != null && form.findViewById(R.id.otpView).isShown(), Duration.ofSeconds(10)));
        AppRun.type(run, R.id.otpView, AccountJobsTest.otpSentTo("96550000006"));
        form.findViewById(R.id.buttonSave).performClick();
        assertTrue(run.runUntil(form::isFinishing, Duration.ofSeconds(10)));
        assertEquals("Your profile has been updated", ShadowToast.getTextOfLatestToast());
        run.back();
        assertTrue(run.runUntil(() -> run.visibleTexts().contains("Hello Dana Fahad"), Duration.ofSeconds(15)));
        String number = AppRun.server().state().find("users", "id", "106").get("loyaltycard").getAsString();
        assertEquals("Silver", card(number).get("tier").getAsString());
        assertEquals(number, new AppPreferences(run.current).getLoginDetail().getLoyaltyCard());
    }

    @Test
    public void checkInOfACardOnHoldShowsTheMessage() throws Exception {
        AppRun run = loyalty("nour@example.com");
        String message = "Your rewards card is on hold. Please visit the customer service desk.";
        assertTrue(run.runUntil(() -> run.visibleTexts().contains(message), Duration.ofSeconds(15)));
        assertTrue(new AppPreferences(run.current).getLoyaltyToken().isEmpty());
    }

    @Test
    public void checkInSavesKeyTokenAndTheLmsAddress() throws Exception {
        AppRun run = dashboard("sara@example.com");
        AppPreferences prefs = new AppPreferences(run.current);
        assertEquals("k7000000001", prefs.getLoyaltyKey());
        assertEquals(card("7000000001").get("token").getAsString(), prefs.getLoyaltyToken());
        assertEquals(AppRun.server().state().root + "lms/", prefs.getLmsBaseUrl());
    }

    // ---- transactions ----

    @Test
    public void transactionsFilterByStoreAndAmountNarrowsTheList() throws Exception {
        AppRun run = transactions();
        assertEquals("INV-1007", rowText(run.current.findViewById(R.id.transactionRecyclerView), 0, R.id.invoiceTextView));

        View form = filterForm(run, LoyaltyTransactionFilterFragment.class);
        MultiSelectionStoreSpinner stores = form.findViewById(R.id.storeSpinner);
        assertTrue(run.runUntil(() -> stores.getCount() > 0 && run.current.getString(R.string.select_multiple_stores).equals(stores.getSelectedItem()), Duration.ofSeconds(10)));
        pickStores(run, stores, 1); // Sharq Branch
        ((EditText) form.findViewById(R.id.fromKdEditText)).setText("10");
        ((EditText) form.findViewById(R.id.toKdEditText)).setText("30");
        form.findViewById(R.id.searchButton).performClick();
        RecyclerView filtered = run.current.findViewById(R.id.transactionRecyclerView);
        assertTrue(run.runUntil(() -> count(filtered) == 1, Duration.ofSeconds(10)));
        assertEquals("INV-1005", rowText(filtered, 0, R.id.invoiceTextView));
        assertEquals("Sharq Branch", rowText(filtered, 0, R.id.storeTextView));
    }

    @Test
    public void transactionsPageInOnScrollToTheEnd() throws Exception {
        AppRun run = transactions();
        RecyclerView rows = run.current.findViewById(R.id.transactionRecyclerView);
        NestedScrollView scroll = top(run).getView().findViewById(R.id.nestedScrollView);
        for (int i = 0; i < 3; i++) scrollToEnd(run, scroll); // the last pass finds no further page
        assertEquals(12, count(rows));
        assertEquals("INV-0901", rowText(rows, 11, R.id.invoiceTextView));
    }

    @Test
    public void transactionFilterChecksItsFieldsAndTakesADateRange() throws Exception {
        AppRun run = transactions();
        View form = filterForm(run, LoyaltyTransactionFilterFragment.class);
        TextView error = form.findViewById(R.id.errorMessageTextView);
        form.findViewById(R.id.searchButton).performClick();
        assertEquals(run.current.getString(R.string.please_enter_atleast_one_field), error.getText().toString());
        ((EditText) form.findViewById(R.id.fromKdEditText)).setText("30");
        ((EditText) form.findViewById(R.id.toKdEditText)).setText("10");
        form.findViewById(R.id.searchButton).performClick();
        assertEquals(run.current.getString(R.string.minimum_total_amount_should_be_less_than_maximum_total_amount), error.getText().toString());
        ((EditText) form.findViewById(R.id.fromKdEditText)).setText("");
        ((EditText) form.findViewById(R.id.toKdEditText)).setText("");
        pickDate(run, form.findViewById(R.id.fromDateEditText), 2024, 3, 1);
        form.findViewById(R.id.searchButton).performClick();
        assertEquals(run.current.getString(R.string.please_select_the_end_date), error.getText().toString());
        pickDate(run, form.findViewById(R.id.toDateEditText), 2024, 4, 30);
        form.findViewById(R.id.searchButton).performClick();
        RecyclerView filtered = run.current.findViewById(R.id.transactionRecyclerView);
        assertTrue(run.runUntil(() -> count(filtered) == 2, Duration.ofSeconds(10)));
        assertEquals("INV-1005", rowText(filtered, 0, R.id.invoiceTextView));
        assertEquals("INV-1004", rowText(filtered, 1, R.id.invoiceTextView));
    }

    @Test
    public void anExpiredLmsSessionShowsTheServersMessage() throws Exception {
        AppRun run = transactions();
        synchronized (AppRun.server().state()) {
            card("7000000001").addProperty("token", "checked-in-elsewhere");
        }
        run.current.findViewById(R.id.searchLinearLayout).performClick();
        assertTrue(run.runUntil(() -> "Your rewards card session has expired. Please try again.".equals(ShadowToast.getTextOfLatestToast()), Duration.ofSeconds(10)));
    }

    // ---- redeem history ----

    @Test
    public void redeemHistoryFilterByTypeNarrowsTheList() throws Exception {
        AppRun run = dashboard("sara@example.com");
        menu(run, R.string.redeem_history);
        RecyclerView rows = run.current.findViewById(R.id.redeemRecyclerView);
        assertTrue(run.runUntil(() -> count(rows) == 3, Duration.ofSeconds(15)));
        assertEquals("1 KWD Voucher (100 points)", rowText(rows, 0, R.id.descTextView));
        View form = filterForm(run, RedeemFilterFragment.class);
        Spinner type = form.findViewById(R.id.typeSpinner);
        assertTrue(run.runUntil(() -> type.getCount() == 3, Duration.ofSeconds(10)));
        type.setSelection(2);
        assertEquals("Gift", type.getSelectedItem().toString());
        form.findViewById(R.id.searchButton).performClick();
        RecyclerView filtered = run.current.findViewById(R.id.redeemRecyclerView);
        assertTrue(run.runUntil(() -> count(filtered) == 1, Duration.ofSeconds(10)));
        assertEquals("Mixing Bowls (900 points)", rowText(filtered, 0, R.id.descTextView));
        assertEquals("Sharq Branch", rowText(filtered, 0, R.id.storeTextView));
    }

    // ---- card benefits ----

    @Test
    public void cardBenefitsShowTheFirstAndTheTappedOne() throws Exception {
        AppRun run = dashboard("sara@example.com");
        menu(run, R.string.card_benefits);
        RecyclerView list = run.current.findViewById(R.id.cardRecyclerView);
        WebView page = run.current.findViewById(R.id.cardBenefitWebView);
        assertTrue(run.runUntil(() -> list.getChildCount() == 3, Duration.ofSeconds(15)));
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("Double points on Fridays"));
        tapRow(list, "Birthday gift");
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("A gift voucher in your birthday month."));
    }

    // ---- gifts ----

    @Test
    public void giftCatalogueOpensACategorysProducts() throws Exception {
        AppRun run = dashboard("sara@example.com");
        menu(run, R.string.loyalty_gifts);
        RecyclerView categories = run.current.findViewById(R.id.rvOffers);
        assertTrue(run.runUntil(() -> withText(categories, "Kitchen") != null, Duration.ofSeconds(15)));
        withText(categories, "Kitchen").performClick();
        assertTrue(run.runUntil(() -> top(run) instanceof LoyaltyOfferProductsFragment
                && count(top(run).getView().findViewById(R.id.rvOffersProduct)) == 3, Duration.ofSeconds(15)));
        RecyclerView products = top(run).getView().findViewById(R.id.rvOffersProduct);
        assertEquals("Electric Kettle", rowText(products, 0, R.id.txtVProductName));
        assertEquals("", rowText(products, 0, R.id.txtVProductPoints)); // no points-only price
        assertEquals("900 points", rowText(products, 2, R.id.txtVProductPoints));
        assertTrue(run.visibleTexts().contains("Kitchen"));
    }

    @Test
    public void giftProductsPageInOnScrollAndStopAtTheEnd() throws Exception {
        com.google.gson.JsonObject loyalty = AppRun.server().state().data.getAsJsonObject("loyalty");
        synchronized (AppRun.server().state()) {
            if (!loyalty.toString().contains("\"gpaging\"")) {
                loyalty.getAsJsonArray("gift_categories").add(com.google.gson.JsonParser.parseString(
                        "{\"category_id\": \"gpaging\", \"loyalty_label\": \"Many gifts\", \"loyalty_img\": \"many\"}"));
                for (int i = 1; i <= 30; i++) {
                    loyalty.getAsJsonArray("gift_products").add(com.google.gson.JsonParser.parseString("{\"id\": \"gm" + i
                            + "\", \"category_id\": \"gpaging\", \"product_name\": \"Gift " + i + "\", \"product_img\": \"gm\", \"loyalty_points_only\": " + (100 * i) + "}"));
                }
            }
        }
        AppRun run = dashboard("sara@example.com");
        menu(run, R.string.loyalty_gifts);
        RecyclerView categories = run.current.findViewById(R.id.rvOffers);
        assertTrue(run.runUntil(() -> withText(categories, "Many gifts") != null, Duration.ofSeconds(15)));
        withText(categories, "Many gifts").performClick();
        assertTrue(run.runUntil(() -> top(run) instanceof LoyaltyOfferProductsFragment
                && count(top(run).getView().findViewById(R.id.rvOffersProduct)) == 24, Duration.ofSeconds(15)));
        RecyclerView products = top(run).getView().findViewById(R.id.rvOffersProduct);
        NestedScrollView scroll = top(run).getView().findViewById(R.id.nestedScrollView);
        for (int i = 0; i < 3; i++) scrollToEnd(run, scroll); // the last pass finds no further page
        assertEquals(30, count(products));
        assertEquals("Gift 30", rowText(products, 29, R.id.txtVProductName));
    }

    // ---- partner benefits ----

    @Test
    public void partnerBenefitsStepThroughImagesAndOpenOneFull() throws Exception {
        AppRun run = dashboard("sara@example.com");
        menu(run, R.string.partner_benefits);
        ViewPager pager = run.current.findViewById(R.id.imageViewPager);
        assertTrue(run.runUntil(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 3, Duration.ofSeconds(15)));
        View next = run.current.findViewById(R.id.linearLayoutNextButton);
        next.performClick();
        next.performClick();
        assertEquals(2, pager.getCurrentItem());
        next.performClick();
        assertEquals(run.current.getString(R.string.no_more_images), ShadowToast.getTextOfLatestToast());

        RecyclerView titles = run.current.findViewById(R.id.partnerTitleRecyclerView);
        tapRow(titles, "Quick Fuel");
        run.runUntil(() -> pager.getAdapter().getCount() == 1 && pager.getChildCount() == 1, Duration.ofSeconds(5));
        assertEquals(View.INVISIBLE, next.getVisibility());
        pager.getChildAt(0).findViewById(R.id.partnerImageView).performClick();
        assertTrue(run.runUntil(() -> run.current instanceof FullImageViewActivity, Duration.ofSeconds(5)));
        assertTrue(run.current.getIntent().getStringExtra("imageUrl").endsWith("/images/partner2a.png"));
    }

    // ---- leaflets ----

    @Test
    public void leafletsStepThroughPagesAndSwitchLeaflet() throws Exception {
        AppRun run = dashboard("sara@example.com");
        menu(run, R.string.leaflets);
        RecyclerView images = run.current.findViewById(R.id.leafletImagesRecyclerView);
        assertTrue(run.runUntil(() -> count(images) == 3, Duration.ofSeconds(15)));
        View next = run.current.findViewById(R.id.linearLayoutNextButton), previous = run.current.findViewById(R.id.linearLayoutPreviousButton);
        previous.performClick();
        assertEquals(run.current.getString(R.string.no_more_images), ShadowToast.getTextOfLatestToast());
        next.performClick();
        next.performClick();
        run.runUntil(() -> false, Duration.ofMillis(300));
        androidx.recyclerview.widget.LinearLayoutManager pages = (androidx.recyclerview.widget.LinearLayoutManager) images.getLayoutManager();
        assertEquals(2, pages.findFirstVisibleItemPosition());

        RecyclerView titles = run.current.findViewById(R.id.leafletTitleRecyclerView);
        tapRow(titles, "Ramadan offers");
        RecyclerView shown = run.current.findViewById(R.id.leafletImagesRecyclerView);
        assertTrue(run.runUntil(() -> count(shown) == 2 && shown.getChildCount() > 0, Duration.ofSeconds(5)));
        shown.getChildAt(0).findViewById(R.id.leafletImageView).performClick();
        assertTrue(run.runUntil(() -> run.current instanceof FullImageViewActivity, Duration.ofSeconds(5)));
        assertTrue(run.current.getIntent().getStringExtra("imageUrl").endsWith("/images/leaflet2p1.png"));
    }

    // ---- helpers ----

    /** Signs in, opens the overflow's "rewards card program" and waits for the monthly figures. */
    static AppRun dashboard(String email) throws Exception {
        AppRun run = loyalty(email);
        if (!run.runUntil(() -> run.visibleTexts().contains("This month") || run.visibleTexts().contains("THIS MONTH"), Duration.ofSeconds(15))) {
            throw new AssertionError("no dashboard: " + run.visibleTexts());
        }
        return run;
    }

    static AppRun loyalty(String email) throws Exception {
        AppRun run = AppRun.signIn(email, "Secret123");
        run.overflow(R.id.rewards_card_program);
        if (!run.runUntil(() -> run.current instanceof LoyaltyMainActivity, Duration.ofSeconds(10))) {
            throw new AssertionError("no loyalty screen: " + run.current);
        }
        return run;
    }

    /** Sara's transactions screen with its first page of ten rows. */
    static AppRun transactions() throws Exception {
        AppRun run = dashboard("sara@example.com");
        menu(run, R.string.transaction);
        assertTrue(run.runUntil(() -> count(run.current.findViewById(R.id.transactionRecyclerView)) == 10, Duration.ofSeconds(15)));
        return run;
    }

    /** Taps the shown list's search bar and returns the filter form it opens (a fragment of that type). */
    static View filterForm(AppRun run, Class<? extends Fragment> type) throws Exception {
        run.current.findViewById(R.id.searchLinearLayout).performClick();
        run.runUntil(() -> type.isInstance(top(run)), Duration.ofSeconds(5));
        return top(run).getView();
    }

    /** The top fragment of the loyalty container. */
    static Fragment top(AppRun run) {
        return ((LoyaltyMainActivity) run.current).getSupportFragmentManager().findFragmentById(R.id.loyalty_container);
    }

    /** Opens the drawer and taps the menu entry with that title. */
    static void menu(AppRun run, int title) throws Exception {
        run.current.findViewById(R.id.menuLinearLayout).performClick();
        RecyclerView list = run.current.findViewById(R.id.menuRecyclerView);
        String text = run.current.getString(title);
        if (!run.runUntil(() -> withText(list, text) != null, Duration.ofSeconds(5))) throw new AssertionError("no menu entry " + text);
        withText(list, text).performClick();
        run.runUntil(() -> true, Duration.ZERO);
    }

    /** The child of a list that shows the given text, or null. */
    static View withText(ViewGroup list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) if (AppRun.find(list.getChildAt(i), text) != null) return list.getChildAt(i);
        return null;
    }

    /** Taps the row of a list that shows the given text (its clickable container, R.id.linearLayout, where it has one). */
    static void tapRow(ViewGroup list, String text) {
        View row = withText(list, text);
        View container = row.findViewById(R.id.linearLayout);
        (container != null ? container : row).performClick();
    }

    static int count(RecyclerView list) {
        return list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }

    /** A row's text view, bound by the list's adapter. */
    static String rowText(RecyclerView list, int position, int id) {
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return text(holder.itemView.findViewById(id));
    }

    /** Opens a store spinner's dialog, ticks the stores at the given positions and closes it. */
    static void pickStores(AppRun run, MultiSelectionStoreSpinner spinner, int... positions) throws Exception {
        spinner.performClick();
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        for (int p : positions) dialog.getListView().performItemClick(null, p, p);
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        run.runUntil(() -> true, Duration.ZERO);
    }

    /** Scrolls to the bottom (AppRun.scrollToEnd) and gives the next page's request time to answer. */
    static void scrollToEnd(AppRun run, NestedScrollView scroll) throws Exception {
        run.scrollToEnd(scroll);
        run.runUntil(() -> false, Duration.ofMillis(800));
    }

    /** Taps a date field and sets the date on the picker it opens (month from 1). */
    static void pickDate(AppRun run, View field, int year, int month, int day) throws Exception {
        field.performClick();
        android.app.DatePickerDialog picker = (android.app.DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month - 1, day);
        picker.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        run.runUntil(() -> true, Duration.ZERO);
    }

    /** A card of the stand-in's loyalty data. */
    static com.google.gson.JsonObject card(String number) {
        for (com.google.gson.JsonElement c : AppRun.server().state().data.getAsJsonObject("loyalty").getAsJsonArray("cards")) {
            if (c.getAsJsonObject().get("loyalty_number").getAsString().equals(number)) return c.getAsJsonObject();
        }
        return null;
    }

    static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    static void tap(View v, float x, float y) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
