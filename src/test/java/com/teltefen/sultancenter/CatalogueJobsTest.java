package com.teltefen.sultancenter;

import static com.teltefen.sultancenter.AppRun.screen;
import static com.teltefen.sultancenter.AppRun.clickable;
import static com.teltefen.sultancenter.AppRun.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.teltefen.sultancenter.fragment.multisearch_fragment.MultiSearchFragment;
import com.teltefen.sultancenter.fragment.product.ProductDetailFragment;
import com.teltefen.sultancenter.fragment.productlist.ProductListFragment;

import org.barcode.scanner.BarcodeCaptureActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Catalogue jobs from the app's start against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CatalogueJobsTest {

    // ---- text search ----

    @Test
    public void typedTextShowsSuggestionsAndAPickedOneOpensItsResults() throws Exception {
        AppRun run = AppRun.home();
        focusWindow(run.current);
        AutoCompleteTextView box = run.current.findViewById(R.id.autoCompleteTextView1);
        box.requestFocus();
        box.setText("gran");
        assertTrue(run.runUntil(() -> box.isPopupShowing() && box.getAdapter().getCount() > 0, Duration.ofSeconds(10)));
        ListView list = ((ListPopupWindow) ReflectionHelpers.getField(box, "mPopup")).getListView();
        assertEquals("Honey Oat Granola", ((TextView) list.getChildAt(0).findViewById(R.id.txtVSuggetionName)).getText().toString());
        list.performItemClick(list.getChildAt(0), 0, 0);
        RecyclerView grid = results(run);
        assertEquals(Arrays.asList("Honey Oat Granola"), names(grid));
        assertEquals("Honey Oat Granola", MainActivity.titleText.getText().toString());
    }

    // ---- barcode and deep link ----

    @Test
    public void scannedBarcodeOpensItsProductPage() throws Exception {
        AppRun run = AppRun.home();
        scan(run, "6281000050048");
        assertTrue(run.runUntil(() -> run.fragment() instanceof ProductDetailFragment && title(run).equals("Arabic Coffee"), Duration.ofSeconds(10)));
    }

    @Test
    public void unknownCodeShowsTheServersFailureMessage() throws Exception {
        AppRun run = AppRun.home();
        scan(run, "1234567890123");
        assertTrue(run.runUntil(() -> "No product found for barcode 1234567890123".equals(ShadowToast.getTextOfLatestToast()), Duration.ofSeconds(10)));
        assertTrue(run.homeFragment() != null);
    }

    @Test
    public void deepLinksOpenACategoryWithItsFilterASearchAndAMultiSearch() throws Exception {
        AppRun run = AppRun.home();
        deepLink(run, "2900000000011");
        assertTrue(run.runUntil(() -> run.fragment() instanceof ProductListFragment, Duration.ofSeconds(10)));
        assertEquals(Arrays.asList("Red Apples"), names(results(run)));
        deepLink(run, "2900000000029");
        assertTrue(run.runUntil(() -> names(shownList(run)).equals(Arrays.asList("Orange Juice")), Duration.ofSeconds(10)));
        deepLink(run, "2900000000036");
        assertTrue(run.runUntil(() -> run.fragment() instanceof MultiSearchFragment && find(screen(run), "Coffee") != null, Duration.ofSeconds(10)));
        assertNotNull(find(screen(run), "Milk"));
        assertNotNull(find(screen(run), "Rice"));
    }

    // ---- multi-item search ----

    @Test
    public void multiSearchShowsARowPerLineAndViewAllOpensThatTerm() throws Exception {
        AppRun run = AppRun.home();
        multiSearch(run, "granola\nwater", "Water");
        assertNotNull(find(screen(run), "Honey Oat Granola"));
        assertNotNull(find(screen(run), "Mineral Water 6 x 1.5 L"));
        clickable(find(screen(run), "View all")).performClick();
        assertTrue(run.runUntil(() -> run.fragment() instanceof ProductListFragment, Duration.ofSeconds(10)));
        assertEquals(Arrays.asList("Honey Oat Granola"), names(results(run)));
    }

    // ---- product list ----

    @Test
    public void categoryListTogglesToListSortsByPositionAndFiltersByLifestyle() throws Exception {
        AppRun run = AppRun.home();
        assertTrue(run.runUntil(() -> find(screen(run), "Dairy & Eggs") != null, Duration.ofSeconds(10)));
        clickable(find(screen(run), "Dairy & Eggs")).performClick();
        assertTrue(run.runUntil(() -> run.fragment() instanceof ProductListFragment, Duration.ofSeconds(10)));
        assertEquals(Arrays.asList("Fresh Milk Full Fat", "Low Fat Milk", "Cheddar Cheese Slices", "White Eggs 30 pcs"), names(results(run)));

        run.current.findViewById(R.id.rlView).performClick();
        RecyclerView list = run.current.findViewById(R.id.products_in_lisView);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, run.current.findViewById(R.id.products_in_gridView).getVisibility());

        run.current.findViewById(R.id.rlSort).performClick();
        View descending = ShadowDialog.getLatestDialog().findViewById(R.id.decendingPosition);
        assertTrue(descending.isShown());
        descending.performClick();
        assertTrue(run.runUntil(() -> names(run.current.findViewById(R.id.products_in_lisView)).size() > 2
                && names(run.current.findViewById(R.id.products_in_lisView)).get(0).equals("White Eggs 30 pcs"), Duration.ofSeconds(10)));
        assertEquals(Arrays.asList("White Eggs 30 pcs", "Cheddar Cheese Slices", "Low Fat Milk"),
                names(run.current.findViewById(R.id.products_in_lisView)).subList(0, 3));

        assertTrue(run.runUntil(() -> {
            run.current.findViewById(R.id.rlFilter).performClick();
            return ShadowDialog.getLatestDialog().findViewById(R.id.btn_filter_apply) != null;
        }, Duration.ofSeconds(10)));
        Dialog filter = ShadowDialog.getLatestDialog();
        run.runUntil(() -> find(filter.getWindow().getDecorView(), "Lifestyle") != null, Duration.ofSeconds(2));
        clickable(find(filter.getWindow().getDecorView(), "Lifestyle")).performClick();
        run.runUntil(() -> true, Duration.ZERO);
        find(filter.getWindow().getDecorView(), "Low Fat").performClick();
        filter.findViewById(R.id.btn_filter_apply).performClick();
        assertTrue(run.runUntil(() -> names(run.current.findViewById(R.id.products_in_lisView)).equals(Arrays.asList("Low Fat Milk")), Duration.ofSeconds(10)));
    }

    @Test
    public void backAfterSortingACategoryListReturnsToTheListBeforeIt() throws Exception {
        AppRun run = AppRun.home();
        assertTrue(run.runUntil(() -> find(screen(run), "Dairy & Eggs") != null, Duration.ofSeconds(10)));
        clickable(find(screen(run), "Dairy & Eggs")).performClick();
        assertTrue(run.runUntil(() -> run.fragment() instanceof ProductListFragment && !names(shownList(run)).isEmpty(), Duration.ofSeconds(10)));
        run.current.findViewById(R.id.rlSort).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.decendingPosition).performClick();
        assertTrue(run.runUntil(() -> !names(shownList(run)).isEmpty() && names(shownList(run)).get(0).equals("White Eggs 30 pcs"), Duration.ofSeconds(10)));
        run.current.onBackPressed();
        assertTrue(run.runUntil(() -> run.fragment() instanceof ProductListFragment && !names(shownList(run)).isEmpty()
                && names(shownList(run)).get(0).equals("Fresh Milk Full Fat"), Duration.ofSeconds(10)));
        assertEquals(1, ((ViewGroup) run.current.findViewById(R.id.content_frame)).getChildCount());
    }

    @Test
    public void nextPageLoadsAtTheEndOfTheListAndPagingStopsAtTheLast() throws Exception {
        AppRun run = AppRun.home();
        search(run, "rice");
        RecyclerView grid = results(run);
        assertEquals(24, grid.getAdapter().getItemCount());
        grid.scrollBy(0, 100000);
        assertTrue(run.runUntil(() -> grid.getAdapter().getItemCount() == 25, Duration.ofSeconds(10)));
        assertEquals(run.current.getString(R.string.txt_no_product_found), ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        grid.scrollBy(0, 100000);
        run.runUntil(() -> false, Duration.ofSeconds(1));
        assertEquals(25, grid.getAdapter().getItemCount());
        assertEquals(null, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pagingGoesOnAfterAFilterResetAndAfterAnEmptyPage() throws Exception {
        AppRun run = AppRun.home();
        assertTrue(run.runUntil(() -> find(screen(run), "Rice & Pasta") != null, Duration.ofSeconds(10)));
        clickable(find(screen(run), "Rice & Pasta")).performClick();
        RecyclerView grid = results(run);
        scrollToEnd(grid);
        assertTrue(run.runUntil(() -> grid.getAdapter().getItemCount() == 25, Duration.ofSeconds(10)));
        // a reset reloads page 1, and the end of the list loads page 2 again
        resetFilters(run);
        assertTrue(run.runUntil(() -> grid.getAdapter().getItemCount() == 24, Duration.ofSeconds(10)));
        scrollToEnd(grid);
        assertTrue(run.runUntil(() -> grid.getAdapter().getItemCount() == 25, Duration.ofSeconds(10)));

        // page 2 comes back empty once; after the next reset it loads
        com.teltefen.sultancenter.stubserver.StoreServer.Handler real = com.teltefen.sultancenter.stubserver.StoreServer.handler("products");
        com.teltefen.sultancenter.stubserver.StoreServer.register("products", (q, st) -> {
            JsonObject reply = (JsonObject) real.handle(q, st);
            if ("2".equals(q.get("currentpage"))) reply.getAsJsonObject("products").add("product_list", new com.google.gson.JsonArray());
            return reply;
        });
        try {
            resetFilters(run);
            assertTrue(run.runUntil(() -> grid.getAdapter().getItemCount() == 24, Duration.ofSeconds(10)));
            ShadowToast.reset();
            scrollToEnd(grid);
            assertTrue(run.runUntil(() -> run.current.getString(R.string.txt_no_product_found).equals(ShadowToast.getTextOfLatestToast()), Duration.ofSeconds(10)));
        } finally {
            com.teltefen.sultancenter.stubserver.StoreServer.register("products", real);
        }
        resetFilters(run);
        assertTrue(run.runUntil(() -> grid.getAdapter().getItemCount() == 24, Duration.ofSeconds(10)));
        scrollToEnd(grid);
        assertTrue(run.runUntil(() -> grid.getAdapter().getItemCount() == 25, Duration.ofSeconds(10)));
    }

    @Test
    public void leavingAListBeforeItsReplyArrivesCrashesNothingAndPagingGoesOn() throws Exception {
        AppRun run = AppRun.home();
        assertTrue(run.runUntil(() -> find(screen(run), "Dairy & Eggs") != null, Duration.ofSeconds(10)));
        com.teltefen.sultancenter.stubserver.StoreServer.Handler real = com.teltefen.sultancenter.stubserver.StoreServer.handler("products");
        CountDownLatch left = new CountDownLatch(1);
        com.teltefen.sultancenter.stubserver.StoreServer.register("products", (q, st) -> {
            left.await(10, TimeUnit.SECONDS);
            throw new IllegalStateException("store offline");
        });
        try {
            clickable(find(screen(run), "Dairy & Eggs")).performClick();
            assertTrue(run.runUntil(() -> run.fragment() instanceof ProductListFragment, Duration.ofSeconds(10)));
            run.current.onBackPressed();
            assertTrue(run.runUntil(() -> run.homeFragment() != null, Duration.ofSeconds(10)));
        } finally {
            left.countDown();
            com.teltefen.sultancenter.stubserver.StoreServer.register("products", real);
        }
        // the list's error reply comes after the screen is gone
        run.runUntil(() -> false, Duration.ofSeconds(2));
        assertTrue(run.homeFragment().isResumed());

        // page 2 comes while a product is open; back on the list, its end loads page 2 again
        clickable(find(screen(run), "Rice & Pasta")).performClick();
        RecyclerView grid = results(run);
        CountDownLatch opened = new CountDownLatch(1);
        com.teltefen.sultancenter.stubserver.StoreServer.register("products", (q, st) -> {
            if ("2".equals(q.get("currentpage"))) opened.await(10, TimeUnit.SECONDS);
            return real.handle(q, st);
        });
        try {
            scrollToEnd(grid);
            run.runUntil(() -> false, Duration.ofMillis(500));
            clickable(find(grid, names(grid).get(0))).performClick();
            assertTrue(run.runUntil(() -> run.fragment() instanceof ProductDetailFragment, Duration.ofSeconds(10)));
        } finally {
            opened.countDown();
            com.teltefen.sultancenter.stubserver.StoreServer.register("products", real);
        }
        run.runUntil(() -> false, Duration.ofSeconds(2));
        run.current.onBackPressed();
        RecyclerView again = results(run);
        scrollToEnd(again);
        assertTrue(run.runUntil(() -> again.getAdapter().getItemCount() == 25, Duration.ofSeconds(10)));
    }

    @Test
    public void frequentlyBoughtListRetriedAfterAFailedLoadShowsTheList() throws Exception {
        AppRun run = AppRun.home();
        ViewGroup scroller = run.current.findViewById(R.id.scrollView);
        for (int i = 0; i < 12; i++) {
            RecyclerView row = run.current.findViewById(R.id.rvFrequentlyBought);
            if (row != null && row.getAdapter() != null && row.getAdapter().getItemCount() > 0) break;
            run.scrollToEnd(scroller);
            run.runUntil(() -> false, Duration.ofMillis(700));
        }
        com.teltefen.sultancenter.stubserver.StoreServer.Handler real = com.teltefen.sultancenter.stubserver.StoreServer.handler("GetFrequentlyBought");
        com.teltefen.sultancenter.stubserver.StoreServer.register("GetFrequentlyBought", (q, st) -> { throw new IllegalStateException("store offline"); });
        try {
            run.current.findViewById(R.id.tvFrequentlyBoughtViewAll).performClick();
            assertTrue(run.runUntil(() -> run.fragment() instanceof ProductListFragment
                    && run.fragment().getView().findViewById(R.id.emptyViewLayout).getVisibility() == View.VISIBLE, Duration.ofSeconds(10)));
        } finally {
            com.teltefen.sultancenter.stubserver.StoreServer.register("GetFrequentlyBought", real);
        }
        run.fragment().getView().findViewById(R.id.emptyViewLayout).performClick();
        assertTrue(run.runUntil(() -> shownList(run) != null, Duration.ofSeconds(10)));
        // all 18 products the stand-in's data has sold
        assertEquals(18, shownList(run).getAdapter().getItemCount());
    }

    /** Scrolls a list back to its top and then to its end, as a finger would. */
    static void scrollToEnd(RecyclerView list) {
        list.scrollBy(0, -100000);
        list.scrollBy(0, 100000);
    }

    /** Opens the filter dialog of the shown product list and taps Reset. */
    static void resetFilters(AppRun run) throws Exception {
        assertTrue(run.runUntil(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            if (d == null || !d.isShowing() || d.findViewById(R.id.btnRest) == null) run.current.findViewById(R.id.rlFilter).performClick();
            d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && d.findViewById(R.id.btnRest) != null;
        }, Duration.ofSeconds(10)));
        ShadowDialog.getLatestDialog().findViewById(R.id.btnRest).performClick();
    }

    @Test
    public void backAfterPagingACategoryListShowsItsFirstPageInTheChosenLayoutAlone() throws Exception {
        AppRun run = AppRun.home();
        assertTrue(run.runUntil(() -> find(screen(run), "Rice & Pasta") != null, Duration.ofSeconds(10)));
        clickable(find(screen(run), "Rice & Pasta")).performClick();
        String first = names(results(run)).get(0);
        run.current.findViewById(R.id.rlView).performClick();
        RecyclerView rows = results(run);
        rows.scrollBy(0, 100000);
        assertTrue(run.runUntil(() -> rows.getAdapter().getItemCount() > 24, Duration.ofSeconds(10)));
        rows.scrollBy(0, 100000);
        run.runUntil(() -> false, Duration.ofMillis(300));
        clickable(rows.getChildAt(rows.getChildCount() - 1).findViewById(R.id.txt_product_name)).performClick();
        assertTrue(run.runUntil(() -> run.fragment() instanceof ProductDetailFragment, Duration.ofSeconds(10)));
        run.current.onBackPressed();
        // the list comes back at its scrolled place: page 1 is found at the top
        assertTrue(run.runUntil(() -> shownList(run) != null && shownList(run).getAdapter().getItemCount() >= 24, Duration.ofSeconds(10)));
        assertEquals(R.id.products_in_lisView, shownList(run).getId());
        assertEquals(View.GONE, run.current.findViewById(R.id.products_in_gridView).getVisibility());
        shownList(run).scrollToPosition(0);
        assertTrue(run.runUntil(() -> names(shownList(run)).get(0).equals(first), Duration.ofSeconds(10)));
    }

    @Test
    public void sortsByNameBothWaysAndByPositionDescending() throws Exception {
        AppRun run = AppRun.home();
        search(run, "rice");
        String[][] cases = {{"tvNameAZ", "Arborio Rice 1 kg"}, {"tvNameZA", "Wild Rice 500 g"}, {"decendingPosition", "Long Grain Rice 2 kg"}, {"ascendingPosition", "Basmati Rice"}};
        for (String[] c : cases) {
            run.current.findViewById(R.id.rlSort).performClick();
            ShadowDialog.getLatestDialog().findViewById(run.current.getResources().getIdentifier(c[0], "id", run.current.getPackageName())).performClick();
            assertTrue(c[0], run.runUntil(() -> !names(shownList(run)).isEmpty() && names(shownList(run)).get(0).equals(c[1]), Duration.ofSeconds(10)));
        }
    }

    @Test
    public void productGoneFromTheCatalogueShowsTheServersMessageOnItsPage() throws Exception {
        AppRun run = AppRun.home();
        RecyclerView grid = search(run, "jam");
        com.google.gson.JsonArray products = AppRun.server().state().data.getAsJsonArray("products");
        JsonObject jam = AppRun.server().state().product("1014");
        synchronized (AppRun.server().state()) {
            products.remove(jam);
        }
        try {
            clickable(find(grid, "Strawberry Jam")).performClick();
            assertTrue(run.runUntil(() -> "This product is no longer available".equals(ShadowToast.getTextOfLatestToast()), Duration.ofSeconds(10)));
            assertTrue(run.fragment() instanceof ProductDetailFragment);
        } finally {
            synchronized (AppRun.server().state()) {
                products.add(jam);
            }
        }
    }

    // ---- product page ----

    @Test
    public void productPageShowsGalleryDescriptionLifestyleSpecsRelatedDialogsAndShares() throws Exception {
        AppRun run = AppRun.home();
        View page = openProduct(run, "bananas", "Bananas");
        androidx.viewpager.widget.ViewPager gallery = page.findViewById(R.id.viewPageImages);
        assertEquals(2, gallery.getAdapter().getCount());
        assertEquals("Sweet ripe bananas, sold by the kilo.", ((TextView) page.findViewById(R.id.txtVDescription)).getText().toString().trim());
        assertEquals(1, ((RecyclerView) page.findViewById(R.id.rvLifestyle)).getAdapter().getItemCount());
        RecyclerView related = page.findViewById(R.id.rvRelatedProducts);
        assertEquals(2, related.getAdapter().getItemCount());
        assertEquals("Red Apples", names(related).get(0));

        gallery.getChildAt(0).performClick();
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.viewPagerImages));
        ShadowDialog.getLatestDialog().dismiss();
        page.findViewById(R.id.llViewShippingDetails).performClick();
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.link_know_more_about_shopping));
        ShadowDialog.getLatestDialog().dismiss();
        page.findViewById(R.id.llViewPaymentDetails).performClick();
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.link_know_more_about_payment));
        ShadowDialog.getLatestDialog().dismiss();

        page.findViewById(R.id.imgShare).performClick();
        Intent chooser = shadowOf(run.current).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(AppRun.server().state().root + "product/1001/gv-ban-1kg", share.getStringExtra(Intent.EXTRA_TEXT));

        page.findViewById(R.id.rlSpecifications).performClick();
        assertTrue(run.runUntil(() -> run.fragment() instanceof com.teltefen.sultancenter.fragment.product.ProductSpecificationsFragment
                && find(screen(run), "Ecuador") != null, Duration.ofSeconds(5)));
    }

    @Test
    public void configurableProductNeedsAnOptionAndAddsTheChosenOne() throws Exception {
        AppRun run = AppRun.home();
        View page = openProduct(run, "coffee", "Arabic Coffee");
        page.findViewById(R.id.btnAddToCartPdp).performClick();
        assertEquals(run.current.getString(R.string.please_choose_an_option), ShadowToast.getTextOfLatestToast());
        page.findViewById(R.id.llConfigurable).performClick();
        clickable(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "500 g")).performClick();
        run.runUntil(() -> true, Duration.ZERO);
        assertEquals("KWD 4.200", ((TextView) page.findViewById(R.id.txtVSpecialPrice)).getText().toString());
        page.findViewById(R.id.btnAddToCartPdp).performClick();
        assertTrue(run.runUntil(() -> "1".equals(((TextView) page.findViewById(R.id.txtVStockQunPdp)).getText().toString()), Duration.ofSeconds(10)));
        JsonObject line = cartLine(run, "1017");
        assertEquals("10172", line.get("option_id").getAsString());
    }

    @Test
    public void vendorProductShowsItsVendorAndDeliveryDialog() throws Exception {
        AppRun run = AppRun.home();
        View page = openProduct(run, "detergent", "Laundry Detergent");
        assertEquals(View.VISIBLE, page.findViewById(R.id.relativeLayoutVendorLogo).getVisibility());
        assertEquals("Clean home trading", ((TextView) page.findViewById(R.id.textViewVendorName)).getText().toString());
        page.findViewById(R.id.relativeLayoutVendorLogo).performClick();
        Dialog vendor = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) vendor.findViewById(R.id.textViewDiliveryDescription)).getText().toString().contains("Delivered by the vendor in 2 to 3 days"));
    }

    // ---- add to cart and quantity ----

    @Test
    public void cardAddPlusAndMinusFollowTheServersCartAndBadge() throws Exception {
        AppRun run = AppRun.home();
        RecyclerView grid = search(run, "corn flakes");
        grid.getChildAt(0).findViewById(R.id.btnAddToCart).performClick();
        assertTrue(run.runUntil(() -> "1".equals(cardQty(grid)) && "1".equals(MainActivity.cartCountBadge.getText().toString()), Duration.ofSeconds(10)));
        grid.getChildAt(0).findViewById(R.id.imgPlus).performClick();
        assertTrue(run.runUntil(() -> "2".equals(cardQty(grid)) && "2".equals(MainActivity.cartCountBadge.getText().toString()), Duration.ofSeconds(10)));
        assertEquals(2, cartLine(run, "1012").get("qty").getAsInt());
        grid.getChildAt(0).findViewById(R.id.imgMinus).performClick();
        assertTrue(run.runUntil(() -> "1".equals(cardQty(grid)) && "1".equals(MainActivity.cartCountBadge.getText().toString()), Duration.ofSeconds(10)));
        grid.getChildAt(0).findViewById(R.id.imgMinus).performClick();
        assertTrue(run.runUntil(() -> grid.getChildAt(0).findViewById(R.id.llQuantity).getVisibility() != View.VISIBLE
                && MainActivity.cartCountBadge.getVisibility() != View.VISIBLE, Duration.ofSeconds(10)));
        assertEquals(null, cartLine(run, "1012"));
    }

    @Test
    public void productPageAddsAndRemovesUnits() throws Exception {
        AppRun run = AppRun.home();
        View page = openProduct(run, "spaghetti", "Spaghetti");
        TextView qty = page.findViewById(R.id.txtVStockQunPdp);
        page.findViewById(R.id.btnAddToCartPdp).performClick();
        assertTrue(run.runUntil(() -> "1".equals(qty.getText().toString()) && "1".equals(MainActivity.cartCountBadge.getText().toString()), Duration.ofSeconds(10)));
        page.findViewById(R.id.frmtxtVqty).performClick();
        assertTrue(run.runUntil(() -> "2".equals(qty.getText().toString()) && "2".equals(MainActivity.cartCountBadge.getText().toString()), Duration.ofSeconds(10)));
        page.findViewById(R.id.imgVMinusPdp).performClick();
        assertTrue(run.runUntil(() -> "1".equals(qty.getText().toString()), Duration.ofSeconds(10)));
        assertEquals(1, cartLine(run, "1010").get("qty").getAsInt());
        page.findViewById(R.id.imgVMinusPdp).performClick();
        assertTrue(run.runUntil(() -> page.findViewById(R.id.btnAddToCartPdp).getVisibility() == View.VISIBLE, Duration.ofSeconds(10)));
        assertEquals(null, cartLine(run, "1010"));
        // The emptied cart hides the badge.
        assertTrue(run.runUntil(() -> MainActivity.cartCountBadge.getVisibility() != View.VISIBLE, Duration.ofSeconds(2)));
    }

    @Test
    public void outOfStockCardIsRefusedAndTheServerRefusesPastTheMaximum() throws Exception {
        AppRun run = AppRun.home();
        RecyclerView grid = search(run, "cucumbers");
        grid.getChildAt(0).findViewById(R.id.btnAddToCart).performClick();
        assertEquals("This product is out of stock", ShadowToast.getTextOfLatestToast());
        View page = openProduct(run, "granola", "Honey Oat Granola");
        page.findViewById(R.id.btnAddToCartPdp).performClick();
        run.dialogWith(R.id.recyclerSubstitution).dismiss();
        for (int i = 2; i <= 6; i++) {
            String want = String.valueOf(i);
            page.findViewById(R.id.frmtxtVqty).performClick();
            assertTrue(run.runUntil(() -> want.equals(((TextView) page.findViewById(R.id.txtVStockQunPdp)).getText().toString()), Duration.ofSeconds(10)));
        }
        page.findViewById(R.id.frmtxtVqty).performClick();
        assertTrue(run.runUntil(() -> "You can add at most 6 of Honey Oat Granola".equals(ShadowToast.getTextOfLatestToast()), Duration.ofSeconds(10)));
        assertEquals(6, cartLine(run, "1013").get("qty").getAsInt());
        assertEquals("6", ((TextView) page.findViewById(R.id.txtVStockQunPdp)).getText().toString());
        assertEquals(View.GONE, page.findViewById(R.id.btnAddToCartPdp).getVisibility());
    }

    @Test
    public void listRowRelatedAndMultiSearchCardsAddToTheServersCart() throws Exception {
        AppRun run = AppRun.home();
        search(run, "jam");
        run.current.findViewById(R.id.rlView).performClick();
        RecyclerView list = run.current.findViewById(R.id.products_in_lisView);
        assertTrue(run.runUntil(() -> list.getChildCount() > 0, Duration.ofSeconds(5)));
        list.getChildAt(0).findViewById(R.id.imgPlus).performClick();
        list.getChildAt(0).findViewById(R.id.imgPlus).performClick();
        list.getChildAt(0).findViewById(R.id.imgMinus).performClick();
        list.getChildAt(0).findViewById(R.id.btnAddToCart).performClick();
        assertTrue(run.runUntil(() -> "2".equals(MainActivity.cartCountBadge.getText().toString()), Duration.ofSeconds(10)));
        assertEquals(2, cartLine(run, "1014").get("qty").getAsInt());
        // the add closed the progress dialog it showed
        for (Dialog d : ShadowDialog.getShownDialogs()) assertFalse(d.isShowing());

        View page = openProduct(run, "bananas", "Bananas");
        ((RecyclerView) page.findViewById(R.id.rvRelatedProducts)).getChildAt(0).findViewById(R.id.btnAddToCart).performClick();
        assertTrue(run.runUntil(() -> "3".equals(MainActivity.cartCountBadge.getText().toString()), Duration.ofSeconds(10)));
        assertEquals(1, cartLine(run, "1002").get("qty").getAsInt());

        multiSearch(run, "water", "Add to cart");
        clickable(find(screen(run), "Add to cart")).performClick();
        assertTrue(run.runUntil(() -> "4".equals(MainActivity.cartCountBadge.getText().toString()), Duration.ofSeconds(10)));
        assertEquals(1, cartLine(run, "1015").get("qty").getAsInt());
    }

    // ---- substitution ----

    @Test
    public void substitutionChoiceIsSavedAndReadBack() throws Exception {
        AppRun run = AppRun.signIn("sara@example.com", "Secret123");
        View page = openProduct(run, "granola", "Honey Oat Granola");
        page.findViewById(R.id.btnAddToCartPdp).performClick();
        assertTrue(run.runUntil(() -> popupRows() == 1, Duration.ofSeconds(10)));
        Dialog popup = ShadowDialog.getLatestDialog();
        RecyclerView rows = popup.findViewById(R.id.recyclerSubstitution);
        assertNotNull(find(rows, "Corn Flakes"));
        ((CheckBox) popup.findViewById(R.id.checkBoxBestChoice)).setChecked(false);
        popup.findViewById(R.id.btnApprove).performClick();
        assertTrue(run.runUntil(() -> !popup.isShowing(), Duration.ofSeconds(10)));
        JsonObject line = cartLine(run, "1013");
        assertEquals("MS-CRF-500", line.getAsJsonArray("substitutes").get(0).getAsString());
        assertEquals("0", line.get("best_choice").getAsString());

        page.findViewById(R.id.rlSubstitution).performClick();
        assertTrue(run.runUntil(() -> ShadowDialog.getLatestDialog() != popup && popupRows() == 1, Duration.ofSeconds(10)));
        Dialog again = ShadowDialog.getLatestDialog();
        assertTrue(((CheckBox) ((RecyclerView) again.findViewById(R.id.recyclerSubstitution)).getChildAt(0).findViewById(R.id.checkBoxSubstitution)).isChecked());
        assertTrue(!((CheckBox) again.findViewById(R.id.checkBoxBestChoice)).isChecked());
        again.findViewById(R.id.btnNoSubstitution).performClick();
        assertTrue(run.runUntil(() -> "0".equals(cartLine(run, "1013").get("substitution").getAsString()), Duration.ofSeconds(10)));
        assertEquals(0, cartLine(run, "1013").getAsJsonArray("substitutes").size());
    }

    @Test
    public void cardPopupSavesTheChoiceAndTheCardShowsIt() throws Exception {
        AppRun run = AppRun.home();
        RecyclerView grid = search(run, "granola");
        grid.getChildAt(0).findViewById(R.id.btnAddToCart).performClick();
        assertTrue(run.runUntil(() -> popupRows() == 1, Duration.ofSeconds(10)));
        Dialog popup = ShadowDialog.getLatestDialog();
        popup.findViewById(R.id.btnApprove).performClick();
        assertTrue(run.runUntil(() -> !popup.isShowing(), Duration.ofSeconds(10)));
        assertEquals("MS-CRF-500", cartLine(run, "1013").getAsJsonArray("substitutes").get(0).getAsString());
        assertEquals("1", cartLine(run, "1013").get("best_choice").getAsString());
        assertTrue(run.runUntil(() -> run.current.getString(R.string.substitution_saved).equals(
                ((TextView) grid.getChildAt(0).findViewById(R.id.txtSubstitution)).getText().toString()), Duration.ofSeconds(5)));
    }

    // ---- helpers ----

    /** Gives the activity's window the focus a resumed activity has on a device (the search dropdown needs it). */
    static void focusWindow(Activity activity) {
        ReflectionHelpers.callInstanceMethod(activity.getWindow().getDecorView().getViewRootImpl(), "windowFocusChanged",
                ReflectionHelpers.ClassParameter.from(boolean.class, true));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the multi-search dialog from the header, submits the lines and waits for the rows (a row showing the given text). */
    static void multiSearch(AppRun run, String lines, String shown) throws Exception {
        run.current.findViewById(R.id.img_multi_search).performClick();
        run.runUntil(() -> true, Duration.ZERO);
        Dialog dialog = ((androidx.fragment.app.DialogFragment) ((MainActivity) run.current).getSupportFragmentManager().findFragmentByTag("dialog")).getDialog();
        ((EditText) dialog.findViewById(R.id.edit_search_text)).setText(lines);
        dialog.findViewById(R.id.btnsearch).performClick();
        assertTrue(run.runUntil(() -> run.fragment() instanceof MultiSearchFragment && find(screen(run), shown) != null, Duration.ofSeconds(10)));
    }

    /** Searches from the header's box (the search key) and waits for the first results. */
    static RecyclerView search(AppRun run, String text) throws Exception {
        AutoCompleteTextView box = run.current.findViewById(R.id.autoCompleteTextView1);
        box.setText(text);
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(run.runUntil(() -> run.fragment() instanceof ProductListFragment, Duration.ofSeconds(10)));
        return results(run);
    }

    /** The shown results recycler (grid or list) once it has rows. */
    static RecyclerView results(AppRun run) throws Exception {
        assertTrue(run.runUntil(() -> shownList(run) != null, Duration.ofSeconds(10)));
        return shownList(run);
    }

    static RecyclerView shownList(AppRun run) {
        if (!(run.fragment() instanceof ProductListFragment) || run.fragment().getView() == null) return null;
        for (int id : new int[]{R.id.products_in_gridView, R.id.products_in_lisView}) {
            RecyclerView r = run.fragment().getView().findViewById(id);
            if (r.getVisibility() == View.VISIBLE && r.getAdapter() != null && r.getChildCount() > 0) return r;
        }
        return null;
    }

    /** Searches, taps the product's card and waits for its page; returns the page's view. */
    static View openProduct(AppRun run, String query, String name) throws Exception {
        RecyclerView grid = search(run, query);
        clickable(find(grid, name)).performClick();
        assertTrue(run.runUntil(() -> run.fragment() instanceof ProductDetailFragment && title(run).equals(name), Duration.ofSeconds(10)));
        RecyclerView related = run.fragment().getView().findViewById(R.id.rvRelatedProducts);
        assertTrue(run.runUntil(() -> related.getAdapter() != null && related.getChildCount() > 0, Duration.ofSeconds(10)));
        return run.fragment().getView();
    }

    static String title(AppRun run) {
        return ((TextView) run.current.findViewById(R.id.txtVProductName)).getText().toString();
    }

    /** Taps the barcode icon, types the code into the scanner stand-in and hands its result back to the main screen. */
    static void scan(AppRun run, String code) throws Exception {
        Activity main = run.current;
        shadowOf(main.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        main.findViewById(R.id.img_barcode).performClick();
        ShadowActivity.IntentForResult started = shadowOf(main).peekNextStartedActivityForResult();
        assertEquals(9001, started.requestCode);
        assertTrue(run.runUntil(() -> run.current instanceof BarcodeCaptureActivity, Duration.ofSeconds(5)));
        Activity scanner = run.current;
        findFirst(screen(run), EditText.class).setText(code);
        findFirst(screen(run), android.widget.Button.class).performClick();
        assertTrue(scanner.isFinishing());
        run.current = main;
        shadowOf(main).receiveResult(started.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
    }

    /** Opens the main screen as a link would: ACTION_VIEW with the intentUrl extra. */
    static void deepLink(AppRun run, String code) throws Exception {
        run.open(new Intent(Intent.ACTION_VIEW).setClass(run.current, MainActivity.class).putExtra("intentUrl", code));
    }

    static String cardQty(RecyclerView grid) {
        View card = grid.getChildAt(0);
        return card.findViewById(R.id.llQuantity).getVisibility() == View.VISIBLE ? ((TextView) card.findViewById(R.id.imgPlus)).getText().toString() : "";
    }

    static int popupRows() {
        Dialog d = ShadowDialog.getLatestDialog();
        RecyclerView r = d == null || !d.isShowing() ? null : d.findViewById(R.id.recyclerSubstitution);
        return r == null || r.getAdapter() == null ? -1 : r.getChildCount();
    }

    /** The stand-in's cart line of a product in the app's cart (the signed-in customer's or the guest quote's), or null. */
    static JsonObject cartLine(AppRun run, String productId) {
        com.teltefen.sultancenter.utilities.session.AppPreferences prefs = new com.teltefen.sultancenter.utilities.session.AppPreferences(run.current);
        String key = prefs.isLoggedIn() ? "customer:" + prefs.getUserId() : "quote:" + prefs.getQuoteId();
        synchronized (AppRun.server().state()) {
            List<JsonObject> lines = AppRun.server().state().carts.get(key);
            if (lines != null) for (JsonObject l : lines) if (l.get("product_id").getAsString().equals(productId)) return l;
        }
        return null;
    }

    static <T extends View> T findFirst(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = findFirst(((ViewGroup) v).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The product names a recycler shows, in order. */
    static List<String> names(RecyclerView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            View name = list.getChildAt(i).findViewById(R.id.txt_product_name);
            if (name instanceof TextView) out.add(((TextView) name).getText().toString());
        }
        return out;
    }
}
