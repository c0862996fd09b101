package com.teltefen.sultancenter;

import static com.teltefen.sultancenter.AppRun.screen;
import static com.teltefen.sultancenter.AppRun.clickable;
import static com.teltefen.sultancenter.AppRun.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.teltefen.sultancenter.fragment.productlist.ProductListFragment;
import com.teltefen.sultancenter.utilities.session.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.List;

/** The home jobs from the app's start, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class HomeJobsTest {

    private static AppPreferences prefs(AppRun run) {
        return new AppPreferences(run.current);
    }

    /** Loads widgets the way a user does: scrolling to the end until the page stops growing. */
    private static void scrollAll(AppRun run) throws Exception {
        ViewGroup scroller = run.current.findViewById(R.id.scrollView);
        for (int i = 0, last = -1; i < 12; i++) {
            run.scrollToEnd(scroller);
            run.runUntil(() -> false, Duration.ofMillis(700));
            int h = scroller.getChildAt(0).getHeight();
            if (h == last) return;
            last = h;
        }
    }

    /** Home with every widget loaded: the first card of the frequently-bought row. */
    private static View firstFrequentlyBoughtCard(AppRun run) throws Exception {
        scrollAll(run);
        RecyclerView frequent = run.current.findViewById(R.id.rvFrequentlyBought);
        return frequent.findViewHolderForAdapterPosition(0).itemView;
    }

    @Test
    public void startGoesFromSplashThroughAdvertisementToTheMainScreen() throws Exception {
        AppRun run = AppRun.launch();
        assertTrue(run.current instanceof SplashActivity);
        assertTrue(run.runUntil(() -> run.current instanceof AdvertisementActivity, Duration.ofSeconds(10)));
        assertEquals("en", prefs(run).getLanguage());
        // the splash pre-loaded the home data (version check newhomestore) while it showed
        assertTrue(run.runUntil(() -> prefs(run).getHomeData() != null, Duration.ofSeconds(10)));
        assertTrue(run.runUntil(() -> run.current instanceof DeliveryActivity, Duration.ofSeconds(20)));
        assertTrue(run.screens.stream().anyMatch(a -> a instanceof MainActivity));
    }

    @Test
    public void guestChoosesAHomeDeliveryAreaBySearching() throws Exception {
        AppRun run = AppRun.launch();
        assertTrue(run.runUntil(() -> run.current instanceof DeliveryActivity, Duration.ofSeconds(20)));
        run.runUntil(() -> false, Duration.ofMillis(500));
        run.current.findViewById(R.id.llMainHd).performClick();
        assertTrue(run.runUntil(() -> run.current instanceof HomeDeliveryActivity, Duration.ofSeconds(5)));
        RecyclerView areas = run.current.findViewById(R.id.rvArea);
        assertEquals(5, areas.getAdapter().getItemCount());
        ((EditText) run.current.findViewById(R.id.edtSearch)).setText("jab");
        run.runUntil(() -> areas.getAdapter().getItemCount() == 1, Duration.ofSeconds(5));
        assertEquals(1, areas.getAdapter().getItemCount());
        find(screen(run), "Jabriya").performClick();
        assertTrue(run.current.isFinishing());
        run.back();
        assertEquals("Jabriya", ((TextView) run.current.findViewById(R.id.search_box)).getText().toString());
        run.current.findViewById(R.id.llStartShopping).performClick();
        assertTrue(run.runUntil(() -> run.homeFragment() != null && run.homeFragment().isResumed(), Duration.ofSeconds(20)));
        assertEquals("home_delivery", prefs(run).getDeliveryMethod());
        assertEquals("202", prefs(run).getSubstoreId());
        run.runUntil(() -> MainActivity.homeDeliveryAreaLabel.getText().toString().contains("Jabriya"), Duration.ofSeconds(10));
        assertEquals("Jabriya,Hawalli Governorate", MainActivity.homeDeliveryAreaLabel.getText().toString());
    }

    @Test
    public void signedInChoiceIsSentToTheServer() throws Exception {
        // lina (103) has no delivery choice: after signing in she is asked for one
        AppRun run = AppRun.signInScreen(R.id.account);
        run.submitSignIn("lina@example.com", "Secret123");
        try {
            assertTrue(run.runUntil(() -> run.current instanceof DeliveryActivity, Duration.ofSeconds(20)));
            assertTrue(prefs(run).isLoggedIn());
            run.runUntil(() -> false, Duration.ofMillis(500));
            run.current.findViewById(R.id.llctc).performClick();
            ((android.widget.Spinner) run.current.findViewById(R.id.spinnerStore)).setSelection(2);
            run.runUntil(() -> true, Duration.ZERO);
            run.current.findViewById(R.id.llStartShopping).performClick();
            assertTrue(run.runUntil(() -> run.homeFragment() != null && run.homeFragment().isResumed(), Duration.ofSeconds(20)));
            com.google.gson.JsonObject saved = AppRun.server().state().delivery.get("103");
            assertNotNull(saved);
            assertEquals("302", saved.get("store").getAsString());
            assertTrue(run.runUntil(() -> MainActivity.ctcAreaLabel.getText().toString().equals("Sharq Branch"), Duration.ofSeconds(10)));
        } finally {
            AppRun.server().state().delivery.remove("103");
        }
    }

    @Test
    public void languageSwitchesToArabicRightToLeftAndBack() throws Exception {
        AppRun run = AppRun.home();
        MainActivity english = (MainActivity) run.current;
        run.overflow(R.id.language);
        assertTrue(run.runUntil(() -> run.current != english && run.homeFragment() != null && run.homeFragment().isResumed(), Duration.ofSeconds(20)));
        assertEquals("ar", prefs(run).getLanguage());
        assertEquals("2", prefs(run).getStoreId());
        assertEquals(View.LAYOUT_DIRECTION_RTL, screen(run).getLayoutDirection());
        assertTrue(run.runUntil(() -> find(screen(run), "أغذية طازجة") != null || find(screen(run), "فواكه وخضروات") != null, Duration.ofSeconds(10)));
        MainActivity arabic = (MainActivity) run.current;
        run.overflow(R.id.language);
        assertTrue(run.runUntil(() -> run.current != arabic && run.homeFragment() != null && run.homeFragment().isResumed(), Duration.ofSeconds(20)));
        assertEquals("en", prefs(run).getLanguage());
        assertEquals("1", prefs(run).getStoreId());
        assertEquals(View.LAYOUT_DIRECTION_LTR, screen(run).getLayoutDirection());
        assertTrue(run.runUntil(() -> find(screen(run), "Fruits & Vegetables") != null, Duration.ofSeconds(10)));
    }

    @Test
    public void homeShowsBannersCategoriesAndEveryWidgetOnScroll() throws Exception {
        AppRun run = AppRun.home();
        run.runUntil(() -> find(screen(run), "Fruits & Vegetables") != null, Duration.ofSeconds(10));
        androidx.viewpager.widget.ViewPager banners = run.current.findViewById(R.id.viewPageImages);
        assertEquals(3, banners.getAdapter().getCount()); // the disabled fourth is left out
        scrollAll(run);
        List<String> texts = run.visibleTexts();
        for (String t : new String[]{"Cleaning", "Discover", "Shop by diet", "Organic", "Discover brands", "Frequently bought",
                "Dairy & Eggs", "Breakfast", "Juices", "Popular brands"}) {
            assertTrue(t + " in " + texts, texts.contains(t));
        }
        RecyclerView special = run.current.findViewById(R.id.rvSpecialBlock);
        assertNotNull(special);
        assertTrue(special.getAdapter().getItemCount() > 0);
    }

    @Test
    public void widgetsPageSidewaysWhenScrolledToTheirEnd() throws Exception {
        AppRun run = AppRun.home();
        scrollAll(run);
        RecyclerView discover = run.current.findViewById(R.id.rvDiscover);
        assertEquals(3, discover.getAdapter().getItemCount());
        discover.smoothScrollToPosition(2);
        assertTrue(run.runUntil(() -> discover.getAdapter().getItemCount() == 5, Duration.ofSeconds(10)));
        RecyclerView frequent = run.current.findViewById(R.id.rvFrequentlyBought);
        assertEquals(4, frequent.getAdapter().getItemCount());
        frequent.smoothScrollToPosition(3);
        assertTrue(run.runUntil(() -> frequent.getAdapter().getItemCount() == 8, Duration.ofSeconds(10)));
    }

    @Test
    public void cartBadgeCountsWhatWasAddedAndSurvivesPullToRefresh() throws Exception {
        AppRun run = AppRun.home();
        firstFrequentlyBoughtCard(run).findViewById(R.id.btnAddToCart).performClick();
        assertTrue(run.runUntil(() -> MainActivity.cartCountBadge.getVisibility() == View.VISIBLE, Duration.ofSeconds(10)));
        assertEquals("1", MainActivity.cartCountBadge.getText().toString());
        // pull the page down from the top: the home data is asked again and the badge comes from the server's cart
        run.current.findViewById(R.id.scrollView).scrollTo(0, 0);
        androidx.swiperefreshlayout.widget.SwipeRefreshLayout swipe = run.current.findViewById(R.id.swipeRefreshLayout);
        MainActivity.cartCountBadge.setText("");
        run.pullToRefresh(swipe);
        assertTrue(run.runUntil(() -> !swipe.isRefreshing(), Duration.ofSeconds(10)));
        assertEquals("1", MainActivity.cartCountBadge.getText().toString());
    }

    @Test
    public void backFromAProductPageOpenedAtHomeShowsTheHomeHeader() throws Exception {
        AppRun run = AppRun.home();
        firstFrequentlyBoughtCard(run).findViewById(R.id.rlRow).performClick();
        assertTrue(run.runUntil(() -> run.fragment() instanceof com.teltefen.sultancenter.fragment.product.ProductDetailFragment
                && MainActivity.titleText.getVisibility() == View.VISIBLE, Duration.ofSeconds(10)));
        run.current.onBackPressed();
        assertTrue(run.runUntil(() -> run.homeFragment() != null && run.homeFragment().isResumed(), Duration.ofSeconds(10)));
        assertEquals(View.INVISIBLE, MainActivity.titleText.getVisibility());
        assertEquals(View.VISIBLE, MainActivity.searchLayout.getVisibility());
    }

    @Test
    public void frequentlyBoughtViewAllListsTheRowsProducts() throws Exception {
        AppRun run = AppRun.home();
        firstFrequentlyBoughtCard(run);
        List<String> row = CatalogueJobsTest.names(run.current.findViewById(R.id.rvFrequentlyBought));
        run.current.findViewById(R.id.tvFrequentlyBoughtViewAll).performClick();
        assertTrue(run.runUntil(() -> CatalogueJobsTest.shownList(run) != null, Duration.ofSeconds(10)));
        RecyclerView all = CatalogueJobsTest.shownList(run);
        assertEquals(row.subList(0, 2), CatalogueJobsTest.names(all).subList(0, 2));
        assertTrue(all.getAdapter().getItemCount() > 4);
        run.fragment().getView().findViewById(R.id.rlView).performClick();
        assertTrue(run.runUntil(() -> CatalogueJobsTest.shownList(run) != null && CatalogueJobsTest.shownList(run).getId() == R.id.products_in_lisView, Duration.ofSeconds(10)));
        assertEquals(row.subList(0, 2), CatalogueJobsTest.names(CatalogueJobsTest.shownList(run)).subList(0, 2));
    }

    @Test
    public void drawerOpensTheProductListOfAThirdLevelCategory() throws Exception {
        AppRun run = AppRun.home();
        ExpandableListView nav = run.current.findViewById(R.id.lvExp);
        assertTrue(run.runUntil(() -> nav.getExpandableListAdapter() != null, Duration.ofSeconds(10)));
        run.current.findViewById(R.id.home).performClick();
        run.drawFrames();
        assertTrue(MainActivity.drawerLayout.isDrawerOpen(nav));
        View fresh = find(nav, "Fresh Food");
        nav.performItemClick(fresh, nav.getPositionForView(fresh), 0);
        run.drawFrames();
        View fruitsVeg = find(nav, "Fruits & Vegetables");
        ExpandableListView second = (ExpandableListView) parentList(fruitsVeg);
        second.performItemClick(groupRow(fruitsVeg, second), 0, 0);
        run.drawFrames();
        clickable(find(nav, "Fruits")).performClick();
        assertTrue(run.runUntil(() -> run.fragment() instanceof ProductListFragment, Duration.ofSeconds(10)));
        assertEquals("111", run.fragment().getArguments().getString("KEY_CATEGORY_ID"));
    }

    @Test
    public void oldVersionOpensTheUpdateScreen() throws Exception {
        AppRun.server();
        com.google.gson.JsonObject settings = AppRun.server().state().settings();
        int before = settings.get("min_version_code").getAsInt();
        settings.addProperty("min_version_code", 999999);
        try {
            AppRun run = AppRun.launch();
            assertTrue(run.runUntil(() -> run.current instanceof DeliveryActivity, Duration.ofSeconds(20)));
            run.current.findViewById(R.id.llctc).performClick();
            ((android.widget.Spinner) run.current.findViewById(R.id.spinnerStore)).setSelection(1);
            run.runUntil(() -> true, Duration.ZERO);
            run.current.findViewById(R.id.llStartShopping).performClick();
            assertTrue(run.runUntil(() -> run.current instanceof UpdateActivity, Duration.ofSeconds(20)));
            run.current.findViewById(R.id.btnok).performClick();
            android.content.Intent opened = org.robolectric.Shadows.shadowOf(run.current).getNextStartedActivity();
            assertEquals(settings.get("redirect_url").getAsString(), opened.getDataString());
        } finally {
            settings.addProperty("min_version_code", before);
        }
    }

    @Test
    public void oldVersionOpensTheUpdateScreenOverACurrentCachedHome() throws Exception {
        AppPreferences p = returningGuest();
        p.setCacheVersion("1");
        p.setHomeData(cachedHome("1"));
        com.google.gson.JsonObject settings = AppRun.server().state().settings();
        int before = settings.get("min_version_code").getAsInt();
        settings.addProperty("min_version_code", 999999);
        try {
            AppRun run = AppRun.launch();
            assertTrue(run.runUntil(() -> run.current instanceof UpdateActivity, Duration.ofSeconds(20)));
        } finally {
            settings.addProperty("min_version_code", before);
        }
    }

    @Test
    public void guestOverflowEntriesGoToSignIn() throws Exception {
        AppRun run = AppRun.home();
        MainActivity main = (MainActivity) run.current;
        run.overflow(R.id.shopping_list);
        assertFalse(MainActivity.overflowMenu.getMenu().findItem(R.id.logout).isVisible());
        assertTrue(run.runUntil(() -> run.current instanceof LoginActivity, Duration.ofSeconds(5)));
        run.current = main;
        run.overflow(R.id.help_support);
        assertTrue(run.runUntil(() -> run.fragment() instanceof com.teltefen.sultancenter.fragment.cms.CmsFragment, Duration.ofSeconds(5)));
    }

    @Test
    public void logOutKeepsLanguageAndStoreAndReturnsToDelivery() throws Exception {
        AppRun run = AppRun.signIn("sara@example.com", "Secret123");
        prefs(run).setLanguage("en");
        run.overflow(R.id.logout);
        assertTrue(run.runUntil(() -> run.current instanceof DeliveryActivity, Duration.ofSeconds(10)));
        assertFalse(prefs(run).isLoggedIn());
        assertEquals("en", prefs(run).getLanguage());
        assertEquals("1", prefs(run).getStoreId());
    }

    // ---- branches the home jobs rest on ----

    /** A guest whose click-and-collect choice (Salmiya Branch) is already saved, as after an earlier run. */
    private static AppPreferences returningGuest() {
        AppPreferences p = new AppPreferences(org.robolectric.RuntimeEnvironment.getApplication());
        p.setDeliverySelected("false");
        p.setDeliveryMethod("ctc");
        p.setSubstoreId("301");
        p.setCtcStoreId("301");
        p.setCtcStoreName("Salmiya Branch");
        return p;
    }

    /** The stand-in's current home data with the given cache version and only its first banner. */
    private static com.teltefen.sultancenter.data_model.store2.StoreInfo cachedHome(String cacheVersion) throws Exception {
        java.util.Map<String, String> q = new java.util.HashMap<>();
        q.put("store", "1");
        q.put("substore_id", "301");
        com.teltefen.sultancenter.stubserver.StoreServer server = AppRun.server();
        Object reply = com.teltefen.sultancenter.stubserver.StoreServer.handler("newhomestore").handle(q, server.state());
        com.teltefen.sultancenter.data_model.store2.StoreInfo info = new com.google.gson.Gson().fromJson(reply.toString(), com.teltefen.sultancenter.data_model.store2.StoreInfo.class);
        info.setCacheVersion(cacheVersion);
        List<?> banners = info.getStoreDetails().getBanner().getImages();
        while (banners.size() > 1) banners.remove(1);
        return info;
    }

    private static int bannersShown(AppRun run) {
        return ((androidx.viewpager.widget.ViewPager) run.current.findViewById(R.id.viewPageImages)).getAdapter().getCount();
    }

    @Test
    public void cachedHomeOfTheSameCacheVersionIsShownAsKept() throws Exception {
        AppPreferences p = returningGuest();
        p.setCacheVersion("1");
        p.setHomeData(cachedHome("1"));
        AppRun run = AppRun.home();
        assertEquals(1, bannersShown(run));
        assertEquals("1", p.getCacheVersion());
    }

    @Test
    public void cachedHomeOfAnOlderCacheVersionIsReplacedAtStart() throws Exception {
        AppPreferences p = returningGuest();
        p.setCacheVersion("0");
        p.setHomeData(cachedHome("0"));
        AppRun run = AppRun.home();
        assertEquals("1", p.getCacheVersion());
        assertEquals(3, bannersShown(run));
    }

    @Test
    public void failedHomeCallShowsTheErrorScreenAndATapRetries() throws Exception {
        returningGuest();
        com.teltefen.sultancenter.stubserver.StoreServer.Handler real = com.teltefen.sultancenter.stubserver.StoreServer.handler("newhomestore");
        com.teltefen.sultancenter.stubserver.StoreServer.register("newhomestore", (q, st) -> { throw new IllegalStateException("store offline"); });
        AppRun run;
        try {
            run = AppRun.launch();
            assertTrue(run.runUntil(() -> run.homeFragment() != null
                    && run.current.findViewById(R.id.emptyViewLayout).getVisibility() == View.VISIBLE, Duration.ofSeconds(20)));
            assertNotNull(find(screen(run), "Something went wrong here"));
        } finally {
            com.teltefen.sultancenter.stubserver.StoreServer.register("newhomestore", real);
        }
        run.current.findViewById(R.id.emptyViewLayout).performClick();
        assertTrue(run.runUntil(() -> find(screen(run), "Fruits & Vegetables") != null, Duration.ofSeconds(10)));
        assertEquals(View.GONE, run.current.findViewById(R.id.emptyViewLayout).getVisibility());
    }

    @Test
    public void anEmptyWidgetIsLeftOutAndTheNextOnesStillLoad() throws Exception {
        com.google.gson.JsonObject w4 = AppRun.server().state().find("widgets", "widgetCode", "W4");
        com.google.gson.JsonElement only = w4.remove("only");
        w4.add("only", com.google.gson.JsonParser.parseString("[\"999\"]"));
        try {
            AppRun run = AppRun.home();
            scrollAll(run);
            List<String> texts = run.visibleTexts();
            assertFalse(texts.contains("Discover brands"));
            assertTrue(texts.contains("Shop by diet"));
            assertTrue(texts.contains("Frequently bought"));
            assertTrue(texts.contains("Popular brands"));
        } finally {
            w4.add("only", only);
        }
    }

    @Test
    public void aBlackListedCustomerIsSignedOutAtHomeKeepingTheLanguage() throws Exception {
        AppRun run = AppRun.signInScreen(R.id.account);
        run.submitSignIn("omar@example.com", "Secret123");
        try {
            // omar has no delivery choice yet: he makes one, and the home then finds him black listed
            assertTrue(run.runUntil(() -> run.current instanceof DeliveryActivity, Duration.ofSeconds(20)));
            run.runUntil(() -> false, Duration.ofMillis(500));
            run.current.findViewById(R.id.llctc).performClick();
            ((android.widget.Spinner) run.current.findViewById(R.id.spinnerStore)).setSelection(1);
            run.runUntil(() -> true, Duration.ZERO);
            run.current.findViewById(R.id.llStartShopping).performClick();
            assertTrue(run.runUntil(() -> run.current instanceof LoginActivity, Duration.ofSeconds(20)));
            assertFalse(prefs(run).isLoggedIn());
            assertEquals("en", prefs(run).getLanguage());
            assertEquals("1", prefs(run).getStoreId());
        } finally {
            AppRun.server().state().delivery.remove("102");
        }
    }

    @Test
    public void signedInOverflowEntriesOpenTheirScreens() throws Exception {
        AppRun run = AppRun.signIn("sara@example.com", "Secret123");
        run.overflow(R.id.account);
        assertTrue(MainActivity.overflowMenu.getMenu().findItem(R.id.logout).isVisible());
        assertTrue(run.runUntil(() -> run.fragment() instanceof com.teltefen.sultancenter.fragment.account.AccountFragment, Duration.ofSeconds(5)));
        run.overflow(R.id.shopping_list);
        assertTrue(run.runUntil(() -> run.fragment() instanceof com.teltefen.sultancenter.fragment.wishlist.WishListFragment, Duration.ofSeconds(5)));
    }

    @Test
    public void deliveryScreenLanguageSwitchRestartsItInArabic() throws Exception {
        AppRun run = AppRun.launch();
        assertTrue(run.runUntil(() -> run.current instanceof DeliveryActivity, Duration.ofSeconds(20)));
        DeliveryActivity english = (DeliveryActivity) run.current;
        java.util.Locale locale = java.util.Locale.getDefault();
        try {
            run.current.findViewById(R.id.llLanguage).performClick();
            assertTrue(run.runUntil(() -> run.current instanceof DeliveryActivity && run.current != english, Duration.ofSeconds(5)));
            assertEquals("ar", prefs(run).getLanguage());
            assertEquals(View.LAYOUT_DIRECTION_RTL, screen(run).getLayoutDirection());
            assertNotNull(find(screen(run), "ابدأ التسوق"));
        } finally {
            // the app's language lives on in the process (AppConfig, default locale): back to English for later tests
            com.teltefen.sultancenter.utilities.helper.AppConfig.getInstance().setAppLanguage("en");
            java.util.Locale.setDefault(locale);
        }
    }

    private static View parentList(View v) {
        for (View p = (View) v.getParent(); p != null; p = (View) p.getParent()) if (p instanceof ExpandableListView) return p;
        return null;
    }

    private static View groupRow(View v, View list) {
        View row = v;
        while (row.getParent() != list) row = (View) row.getParent();
        return row;
    }
}
