package com.teltefen.sultancenter.fragment.home;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.widget.NestedScrollView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.teltefen.sultancenter.DeliveryActivity;
import com.teltefen.sultancenter.LoginActivity;
import com.teltefen.sultancenter.MainActivity;
import com.teltefen.sultancenter.R;
import com.teltefen.sultancenter.UpdateActivity;
import com.teltefen.sultancenter.a.api.ApiService;
import com.teltefen.sultancenter.a.api.Logger;
import com.teltefen.sultancenter.a.api.RetrofitClient;
import com.teltefen.sultancenter.adapter.banner.BannerPagerAdapter;
import com.teltefen.sultancenter.adapter.banner.BannerRecyclerAdapter;
import com.teltefen.sultancenter.adapter.discover.BrandAdapter;
import com.teltefen.sultancenter.adapter.discover.CategoryAdapter;
import com.teltefen.sultancenter.adapter.discover.DiscoverAdapter;
import com.teltefen.sultancenter.adapter.discover.DiscoverBrandsAdapter;
import com.teltefen.sultancenter.adapter.discover.DiscoverBrandsAdapter2;
import com.teltefen.sultancenter.adapter.discover.FrequentlyBoughtAdapter;
import com.teltefen.sultancenter.adapter.discover.ProductCartAdapter;
import com.teltefen.sultancenter.adapter.discover.ShopByDietAdapter;
import com.teltefen.sultancenter.adapter.menu_adapter.SlideMenuAdapter;
import com.teltefen.sultancenter.adapter.product2.ProductAdapter;
import com.teltefen.sultancenter.api.AddToCartApi;
import com.teltefen.sultancenter.application_controller.AppController;
import com.teltefen.sultancenter.base_class.BaseFragment;
import com.teltefen.sultancenter.data_model.homewidget.HomeWidgetResponse;
import com.teltefen.sultancenter.data_model.store2.Banner;
import com.teltefen.sultancenter.data_model.store2.CategoryProducts;
import com.teltefen.sultancenter.data_model.store2.ProductInfo;
import com.teltefen.sultancenter.data_model.store2.StoreEntry;
import com.teltefen.sultancenter.data_model.store2.StoreInfo;
import com.teltefen.sultancenter.data_model.store2.WidgetData;
import com.teltefen.sultancenter.data_model.store2.WidgetElement;
import com.teltefen.sultancenter.data_model.menu.MenuCategory;
import com.teltefen.sultancenter.data_model.widget.WidgetListResponse;
import com.teltefen.sultancenter.fragment.cart.CartFragment;
import com.teltefen.sultancenter.fragment.home.model.FormParams;
import com.teltefen.sultancenter.fragment.home.model.IntHolder;
import com.teltefen.sultancenter.fragment.productlist.ProductListFragment;
import com.teltefen.sultancenter.fragment.product.ProductDetailFragment;
import com.teltefen.sultancenter.fragment.wishlist.AddToWishlistFragment;
import com.teltefen.sultancenter.utilities.custom_lib_model.Base64Helper;
import com.teltefen.sultancenter.utilities.custom_lib_model.LocaleManager;
import com.teltefen.sultancenter.utilities.dialog.ProgressDialogFactory;
import com.teltefen.sultancenter.utilities.filter.FilterState;
import com.teltefen.sultancenter.utilities.helper.AppConfig;
import com.teltefen.sultancenter.utilities.NetworkChecker;
import com.teltefen.sultancenter.utilities.session.AppPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The fragment keeps its inflated rootView across onCreateView calls, so every field below
 * outlives a trip through the back stack and is cleared only by refreshHome or by a new instance.
 * Many fields are paging cursors that work in groups of three: a page number, a page count and an
 * idle flag, changed together by a row's scroll listener and its request callbacks.
 */
public class HomeFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Placeholder animation shown over the category area. bindViews makes it visible, onResume and
     * onPause start and stop it, and bindHomeSections stops and hides it for good once home data
     * has been bound.
     */
    private ShimmerFrameLayout homeShimmer;

    /**
     * Static so that the static nested BannerTimerTask can reach the pager without holding a
     * reference to the fragment. onDestroy sets it back to null only when it still points at this
     * instance's view, so a newer HomeFragment's pager is left alone.
     */
    private static ViewPager bannerPager;
    private static TabLayout bannerTabs;
    /**
     * At most one timer per fragment: bindBanners cancels any previous timer before scheduling a
     * new one, and onDestroy cancels the current one.
     */
    private Timer bannerTimer;
    /**
     * Static for the same reason as bannerPager: BannerTimerTask reads its size to know when to
     * wrap back to the first banner. initDependencies resets it to an empty list, and bindBanners
     * replaces it with the enabled banners.
     */
    private static List<Banner> bannerItems;
    private static int screenWidth;
    private static int screenHeight;
    private RelativeLayout bannerLayout;
    private Dialog progressDialog;
    private LinearLayout widgetContainer;
    private CategoryAdapter categoryAdapter;
    private Call<HomeWidgetResponse> widgetContentCall;
    private Call<WidgetListResponse> widgetListCall;
    private ProgressBar progressBar;
    private RecyclerView categoryRecycler;
    private LinearLayout promoProductLayout, newProductLayout;
    private RecyclerView newProductRecycler, promoRecycler, bannerRecycler;
    private AppController appController;
    private Tracker tracker;
    private NestedScrollView scrollView;
    private LinearLayout homeContainer;
    private SwipeRefreshLayout swipeRefresh;
    private Call<StoreInfo> homeCall;

    private Typeface semiboldFont, regularFont, boldFont;
    private LocaleManager languageManager = null;
    private NetworkChecker networkChecker;
    private AppPreferences userSession;
    private int currentHomePage = 0;
    private LayoutInflater inflater;
    /**
     * Starts as the code of the W1 category widget, which loadNextPage passes to loadWidgetPage.
     * Each section bound later appends ",code" to it, so after widgets load it holds a
     * comma-joined list of codes.
     */
    public static String widgetCode;
    private View emptyView;
    private ImageView emptyImageView;
    private TextView emptyTextView, emptyTitleTextView;
    /**
     * Number of pages in the W1 category widget, worked out in bindBanners by rounding total
     * elements divided by page size up. Page 1 comes with the home payload itself.
     */
    private int totalHomePages = 0;
    /**
     * Page size of the W1 category widget, parsed from its content limit; it is also sent as
     * widgetContentLimit for the following pages.
     */
    private int widgetPageSize;
    /**
     * Last category page requested. It is raised before the request is sent and lowered again when
     * the request fails, so a later scroll retries the same page.
     */
    private int currentWidgetPage = 1;
    private final int maxItemsPerWidget = 10;
    /**
     * Switches bottom-of-scroll handling from category paging to loading more widget sections. It
     * becomes true once the last category page arrives, or at once when there is only one page or
     * none.
     */
    private boolean widgetsExhausted = false;
    /**
     * Guard that keeps at most one category-page request in flight; cleared in every outcome of
     * loadWidgetPage's callback.
     */
    private boolean widgetPageIdle = true;
    /**
     * Kept as a field so that onDestroy can remove the same listener instance that bindViews
     * registered.
     */
    private ViewTreeObserver.OnScrollChangedListener scrollChangedListener;
    private int widgetCount = 0;
    /**
     * Widget codes already shown or known to be empty. They are sent as excludeList so the server
     * skips them, and the list's size is compared with widgetCounter to decide whether any
     * sections are left to fetch.
     */
    private List<String> loadedWidgetCodes = new ArrayList<>();

    private SlideMenuAdapter slideMenuAdapter;

    private List<MenuCategory> menuCategories;

    /**
     * Side-menu children, keyed by top-level category title. It stays empty until loadMenu
     * succeeds, and bindBanners uses that emptiness, together with a null menuCall, to request the
     * menu only once.
     */
    private HashMap<String, List<MenuCategory>> menuChildrenMap;
    private List<MenuCategory> menuSubcategories;
    /**
     * Third menu level, keyed by the id of the child category the items belong to.
     */
    private HashMap<String, List<MenuCategory>> menuGrandchildMap;


    /**
     * Category ids of every sub-block already shown from the W7 widget, sent comma-joined as
     * excludeSubWidgetId so that a follow-up W7 request returns only blocks not yet shown.
     */
    private List<String> excludedSubWidgetIds = new ArrayList<>();
    /**
     * Total element count reported for the W7 widget. When it equals the number of excluded
     * sub-block ids, every W7 block has been shown and loadMoreOnScroll stops asking for more of
     * them.
     */
    private int totalWidgetItems = 0;
    /**
     * Code of the last widget type handled by bindWidgets; a value of W7 sends the next
     * bottom-of-scroll load down the loadWidgets path, which can continue that widget.
     */
    private String currentWidgetCode = "";
    /**
     * Guard shared by loadWidgets and loadNextWidgets so that only one widget-list request runs at
     * a time; their callbacks reset it.
     */
    private boolean widgetRequestIdle = true;
    private DiscoverAdapter discoverAdapter;
    private ShopByDietAdapter shopByDietAdapter;
    private ProductCartAdapter productRowAdapter;
    private BrandAdapter popularBrandsAdapter;
    /**
     * lastProductName is copied from the add-to-cart call so that the success toast in
     * addToCartListener can name the product.
     */
    private String lastProductName, sortOrder;
    private int promotableLimit = 0;
    /**
     * Per-row paging for the W2, W3, W8 and W6 rows: each page starts at 1 because the first page
     * arrives with the widget itself, each count comes from calcPageCount, and each idle flag
     * blocks a second request while one is pending.
     */
    private int discoverPage = 1;
    private final String fragmentTag = "HomeFragment";
    private int discoverPageCount = 0;
    private boolean discoverIdle = true;
    private int shopByDietPage = 1;
    private String sortType;
    private int shopByDietPageCount = 0;
    private boolean shopByDietIdle = true;
    private int popularBrandsPage = 1;
    private int popularBrandsPageCount = 0;
    private boolean popularBrandsIdle = true;
    private int frequentlyBoughtPage = 1;
    private int frequentlyBoughtPageCount = 0;
    private boolean frequentlyBoughtIdle = true;
    /**
     * Inflated once and returned again on later onCreateView calls, so sections already built are
     * not rebuilt when the user comes back to this fragment.
     */
    private View rootView;
    private boolean homeLoading = false;
    private String listType, filterListType;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // These are static views owned by MainActivity, so another screen may have changed them;
        // putting them back into their home state here makes returning from a pushed fragment show
        // the home toolbar again.
        MainActivity.backIcon.setVisibility(View.GONE);
        MainActivity.menuButton.setVisibility(View.VISIBLE);
        MainActivity.appLogo.setVisibility(View.INVISIBLE);
        MainActivity.searchLayout.setVisibility(View.VISIBLE);
        MainActivity.toolAreaLayout.setVisibility(View.VISIBLE);
        MainActivity.showHomeToolbar();
        MainActivity.updateToolbar();
        MainActivity.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        if (rootView == null) {
            try {
                rootView = inflater.inflate(R.layout.fragment_home, container, false);
                initDependencies();
                bindViews(rootView);
                new SessionState();
                // Cached home data is preferred to the network. When a cache exists, no request is
                // made until the user pulls to refresh or taps the error view, and it is
                // loadHomeData's success path that stores a newer cache.
                if (userSession.getHomeData() != null) {
                    handleHomeResponse(userSession.getHomeData());
                } else if (networkChecker.isConnected()) {
                    loadHomeData();
                } else {
                    homeContainer.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                    emptyTitleTextView.setVisibility(View.VISIBLE);
                    emptyImageView.setImageResource(R.drawable.error);
                    emptyTitleTextView.setText(getResources()
                            .getString(R.string.something_went_wrong_here));
                    emptyTextView.setText(getResources()
                            .getString(R.string.no_internet_connection_found_please_check_your_internet_settings));
                }
                // When the caller passes IsFromCheckout set to "yes", the cart fragment is pushed
                // straight on top of the home screen. Any other value, or no arguments at all,
                // leaves the home screen showing.
                if (getArguments() != null && getArguments().getString("IsFromCheckout") != null && !TextUtils.isEmpty(getArguments().getString("IsFromCheckout"))) {
                    if (Objects.requireNonNull(getArguments().getString("IsFromCheckout")).equals("yes")) {
                        CartFragment checkoutFragment = new CartFragment();
                        addFragment(checkoutFragment, "MyCartFragment");
                    }
                }

            } catch (Exception e) {
                e.getMessage();
                // Any exception while setting up is only printed; the method still returns
                // rootView, which can then be only partly bound.
                e.printStackTrace();
            }
        }
        return rootView;
    }

    /**
     * Must run before bindViews, which uses the fonts, the session and the tracker created here.
     * It ends by forcing the fragment's Resources into the stored language, so every later
     * getString call in this class returns text in that language.
     */
    private void initDependencies() {
        inflater = (LayoutInflater) Objects.requireNonNull(getActivity()).getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // widgetCounter holds the total widget count the server reports; loadMoreOnScroll compares
        // it with loadedWidgetCodes.size() to tell whether more sections remain.
        widgetCounter = new IntHolder();
        menuChildrenMap = new HashMap<String, List<MenuCategory>>();
        menuSubcategories = new ArrayList<MenuCategory>();
        menuCategories = new ArrayList<MenuCategory>();
        menuGrandchildMap = new HashMap<String, List<MenuCategory>>();
        languageManager = LocaleManager.getInstance(getActivity());
        networkChecker = new NetworkChecker(getActivity());
        // One shared progress dialog, shown while an add-to-cart request runs and dismissed by its
        // callback, by loadMenu's error paths and by onDestroy.
        progressDialog = new ProgressDialogFactory().createProgressDialog(getActivity());
        appController = (AppController) Objects.requireNonNull(getActivity()).getApplication();
        tracker = appController.getTracker();
        semiboldFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/open-sans/OpenSans-Semibold.ttf");
        regularFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/open-sans/OpenSans-Regular.ttf");
        boldFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/open-sans/OpenSans-Bold.ttf");
        userSession = new AppPreferences(getActivity());
        // Reset to an empty list rather than null, so that a banner timer firing before
        // bindBanners has run finds a valid size.
        bannerItems = new ArrayList<>();
        String currentLanguage = userSession.getLanguage();
        // The language code stored in the session is used as the locale, and both the deprecated
        // locale field and setLocale are set before the configuration is pushed back into
        // Resources.
        Locale locale = new Locale(currentLanguage);
        Resources resources = getResources();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        Configuration configuration = resources.getConfiguration();
        configuration.locale = locale;
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, displayMetrics);
    }


    /**
     * Looks up every view and sets its layout manager, fonts and listeners. It registers the
     * scroll listener that drives all vertical paging, so it must run exactly once per inflated
     * rootView, which onCreateView ensures.
     */
    private void bindViews(View rootView) {
        widgetContainer = rootView.findViewById(R.id.mainContainer);
        progressBar = rootView.findViewById(R.id.progressBar);
        progressBar.getIndeterminateDrawable().setColorFilter(
                new PorterDuffColorFilter(Objects.requireNonNull(getActivity()).getResources().getColor(R.color.yellow_color),
                        PorterDuff.Mode.SRC_IN));
        swipeRefresh = rootView.findViewById(R.id.swipeRefreshLayout);
        swipeRefresh.setColorSchemeResources(R.color.yellow_color, android.R.color.holo_blue_dark,
                android.R.color.holo_green_dark,
                android.R.color.holo_red_dark);
        // Pull-to-refresh resets every paging counter in refreshHome and then reloads from the
        // network, ignoring the cache.
        swipeRefresh.setOnRefreshListener(this::refreshHome);
        bannerLayout = rootView.findViewById(R.id.rl_banner_layout);
        bannerTabs = rootView.findViewById(R.id.banner_image_indicator);
        bannerPager = rootView.findViewById(R.id.viewPageImages);
        TextView newProductTitle = rootView.findViewById(R.id.tvNewProduct);
        TextView promoTitle = rootView.findViewById(R.id.tvPromationalProduct);
        newProductLayout = rootView.findViewById(R.id.llNewProduct);
        promoProductLayout = rootView.findViewById(R.id.llPromotionalProduct);
        newProductLayout.setVisibility(View.GONE);
        promoProductLayout.setVisibility(View.GONE);
        bannerRecycler = rootView.findViewById(R.id.rvBanner);
        bannerRecycler.setHasFixedSize(true);
        // The third argument turns on reverse layout, so the banner list is laid out from the
        // bottom up.
        LinearLayoutManager bannerLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, true);
        bannerRecycler.setLayoutManager(bannerLayoutManager);
        categoryRecycler = rootView.findViewById(R.id.rvCategory);
        categoryRecycler.setVisibility(View.VISIBLE);
        categoryRecycler.setHasFixedSize(true);
        // Three categories per row. Nested scrolling is turned off so that the outer
        // NestedScrollView handles the whole gesture and its height measurement in
        // loadMoreOnScroll covers the full grid.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 3);
        categoryRecycler.setLayoutManager(layoutManager);
        categoryRecycler.setNestedScrollingEnabled(false);
        newProductRecycler = rootView.findViewById(R.id.rvNewProduct);
        newProductRecycler.setHasFixedSize(true);
        LinearLayoutManager newProductLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        newProductRecycler.setLayoutManager(newProductLayoutManager);
        promoRecycler = rootView.findViewById(R.id.rvPromotionalProduct);
        promoRecycler.setHasFixedSize(true);
        LinearLayoutManager promoLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        promoRecycler.setLayoutManager(promoLayoutManager);
        // Vertical divider between rows of the promotional product list.
        DividerItemDecoration divider = new DividerItemDecoration(Objects.requireNonNull(getActivity()), DividerItemDecoration.VERTICAL);
        promoRecycler.addItemDecoration(divider);
        bannerRecycler.setNestedScrollingEnabled(false);
        newProductRecycler.setNestedScrollingEnabled(false);
        promoRecycler.setNestedScrollingEnabled(false);
        newProductTitle.setTypeface(semiboldFont);
        promoTitle.setTypeface(semiboldFont);
        appController = (AppController) getActivity().getApplication();
        tracker = appController.getTracker();
        // Reports the screen view to the analytics tracker from the application object, then also
        // through the base class's trackScreen.
        tracker.setScreenName("HomeScreen");
        tracker.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());
        trackScreen("Homescreen");
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        int width = point.x;
        int height = point.y;
        height = (width * 500) / 1150;
        float scaleFactor = getResources().getDisplayMetrics().density;
        // The banner pager height is fixed from the screen width at a 500:1150 ratio; for example,
        // a 1080-pixel-wide screen gives 1080*500/1150 = 469 with integer division.
        height = getWidgetHeight("banner");
        bannerPager.getLayoutParams().height = height;
        bannerPager.requestLayout();
        homeShimmer = rootView.findViewById(R.id.shimmer_view_homeCategory);
        homeShimmer.setVisibility(View.VISIBLE);
        //Empty View init start
        emptyView = rootView.findViewById(R.id.emptyViewLayout);
        // Tapping the error view retries the home request. Because loadHomeData returns at once
        // and answers later, the category paging reset after it takes effect before the response
        // is bound.
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadHomeData();
                currentWidgetPage = 1;
                widgetsExhausted = false;
            }
        });
        emptyImageView = rootView.findViewById(R.id.emptyImageview);
        emptyTextView = rootView.findViewById(R.id.emptyTextView);
        emptyTextView.setTypeface(regularFont);
        emptyTitleTextView = rootView.findViewById(R.id.emptyTittleTextView);
        emptyTitleTextView.setTypeface(regularFont);
        homeContainer = rootView.findViewById(R.id.llMainHomeScreen);
        scrollView = rootView.findViewById(R.id.scrollView);
        // Registered on the scroll view's tree observer, so it fires on every scroll change
        // anywhere in that view tree; loadMoreOnScroll itself checks whether the bottom has been
        // reached.
        scrollChangedListener = () -> loadMoreOnScroll();
        scrollView.getViewTreeObserver().addOnScrollChangedListener(scrollChangedListener);
    }

    /**
     * Puts every paging cursor, guard and exclusion list back to its starting value so that the
     * fresh response is bound as if it were the first; loadHomeData's success path also empties
     * widgetContainer. The menu is not reloaded, because menuCall stays set after the first menu
     * request.
     */
    private void refreshHome() {
        loadedWidgetCodes.clear();
        widgetCount = 0;
        totalHomePages = 0;
        discoverPage = 1;
        discoverPageCount = 0;
        discoverIdle = true;
        shopByDietPage = 1;
        shopByDietPageCount = 0;
        shopByDietIdle = true;
        popularBrandsPage = 1;
        popularBrandsPageCount = 0;
        popularBrandsIdle = true;
        frequentlyBoughtPage = 1;
        frequentlyBoughtPageCount = 0;
        frequentlyBoughtIdle = true;
        excludedSubWidgetIds.clear();
        totalWidgetItems = 0;
        currentWidgetCode = "";
        widgetRequestIdle = true;
        promotableLimit = 0;
        currentWidgetPage = 1;
        widgetsExhausted = false;
        swipeRefresh.setRefreshing(true);
        homeLoading = false;
        loadHomeData();
    }

    /**
     * Runs on every scroll change and acts only at the bottom: scrollY plus the viewport height
     * must reach the child's height. For example, content 3000 tall in an 1800-tall viewport
     * triggers at scrollY 1200.
     */
    private void loadMoreOnScroll() {
        if (scrollView.getScrollY() + scrollView.getHeight() >= scrollView.getChildAt(0).getHeight()) {
            // Category paging is tried first; loadNextPage does nothing when a page request is
            // pending or the pages are used up.
            loadNextPage();
            if (widgetsExhausted) {
                // More sections are fetched only while the server's widget count is larger than
                // the number of codes already shown or skipped.
                if (widgetCounter.getValue() > loadedWidgetCodes.size()) {
                    String codes = "";
                    // While the last widget handled is W7 and some of its sub-blocks are still
                    // unshown, W7 is left out of the exclude list and loadWidgets is used, which
                    // also sends the excluded sub-block ids. For example, with codes [W1, W6, W7],
                    // 5 W7 items and 3 excluded ids, the request goes out with excludeList
                    // "W1,W6".
                    if (!TextUtils.isEmpty(currentWidgetCode) && currentWidgetCode.equalsIgnoreCase("W7")) {
                        if (totalWidgetItems != excludedSubWidgetIds.size()) {
                            for (String code : loadedWidgetCodes) {
                                if (!code.equalsIgnoreCase("W7")) {
                                    if (!TextUtils.isEmpty(codes)) {
                                        codes = codes + "," + code;
                                    } else {
                                        codes = code;
                                    }
                                }
                            }
                            if (widgetRequestIdle) {
                                widgetRequestIdle = false;
                                // The second argument is sent as nextWidgetLimit, asking for at
                                // most three further widgets per request.
                                loadWidgets(codes, "3");
                            }
                        } else {
                            for (String code : loadedWidgetCodes) {
                                if (!TextUtils.isEmpty(codes)) {
                                    codes = codes + "," + code;
                                } else {
                                    codes = code;
                                }
                            }
                            if (widgetRequestIdle) {
                                widgetRequestIdle = false;
                                loadNextWidgets(codes, "3");
                            }
                        }
                    } else {
                        // For any other last widget, every known code is excluded and the next
                        // batch of widgets is requested.
                        for (String code : loadedWidgetCodes) {
                            if (!TextUtils.isEmpty(codes)) {
                                codes = codes + "," + code;
                            } else {
                                codes = code;
                            }
                        }
                        if (widgetRequestIdle) {
                            widgetRequestIdle = false;
                            loadNextWidgets(codes, "3");
                        }
                    }
                }
            }
        }
    }

    /**
     * Height in pixels for a widget type, worked out from the display width: banners use a
     * 500:1150 ratio and W2 rows two thirds of the width, so a 1080-wide screen gives 469 and 720.
     * Any other type gets 0.
     */
    private int getWidgetHeight(String type) {
        int downHeight = 0;
        Display display = Objects.requireNonNull(getActivity()).getWindowManager().getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        int width = point.x;
        int height = point.y;
        if (type.equals("banner")) {
            return (width * 500) / 1150;
        } else if (type.equals("W2")) {
            return (width * 2) / 3;
        } else {
            return downHeight;
        }

    }

    /**
     * Requests further widgets while continuing the W7 widget: besides the usual exclude list it
     * sends the sub-block ids already shown and the current widget code, so the server can return
     * W7 blocks not yet shown.
     */
    private void loadWidgets(String codes, String widgetPageSize) {
        LinkedHashMap<String, String> parameters = new LinkedHashMap<>();
        // Guests, with no user id, are sent as customerId "1". Sub-store and quote ids are sent
        // only for guests, and logged-in users get empty values.
        if (userSession.getStoreId() != null && !TextUtils.isEmpty(userSession.getStoreId())) {
            parameters.put("store", userSession.getStoreId());
        } else {
            parameters.put("store", "1");
        }
        if (userSession.getUserId() != null && !TextUtils.isEmpty(userSession.getUserId())) {
            parameters.put("customerId", userSession.getUserId());
        } else {
            parameters.put("customerId", "1");
        }
        if (!userSession.isLoggedIn() && (userSession.getSubstoreId() != null && !TextUtils.isEmpty(userSession.getSubstoreId()))) {
            parameters.put("subStoreId", userSession.getSubstoreId());
        } else {
            parameters.put("subStoreId", "");
        }
        if (!userSession.isLoggedIn() && (userSession.getQuoteId() != null && !TextUtils.isEmpty(userSession.getQuoteId()))) {
            parameters.put("quote_id", userSession.getQuoteId());
        } else {
            parameters.put("quote_id", "");
        }
        parameters.put("excludeList", codes);
        parameters.put("nextWidgetLimit", widgetPageSize);
        String excludedIds = "";
        for (String id : excludedSubWidgetIds) {
            if (!TextUtils.isEmpty(excludedIds)) {
                excludedIds = excludedIds + "," + id;
            } else {
                excludedIds = id;
            }
        }
        parameters.put("excludeSubWidgetId", excludedIds);
        parameters.put("currentWidgetId", currentWidgetCode);
        showLoading();
        ApiService client = RetrofitClient.getClient().create(ApiService.class);
        widgetListCall = client.getWidgetList(parameters);
        Logger.log(widgetListCall.request().url().toString());
        widgetListCall.enqueue(new Callback<WidgetListResponse>() {
            @Override
            public void onResponse(Call<WidgetListResponse> call, Response<WidgetListResponse> response) {
                if (response.isSuccessful()) {
                    WidgetListResponse widgetResponse = response.body();
                    // The batch is bound only when the first widget in it has promotable products;
                    // any other reply is dropped apart from resetting the guard and the loader, so
                    // bindWidgets here mostly continues W7.
                    if (widgetResponse != null && !widgetResponse.getWidgetList().isEmpty()
                            && widgetResponse.getWidgetList().get(0).getPromotableProducts() != null
                            && widgetResponse.getWidgetList().get(0).getPromotableProducts().size() > 0) {
                        if (widgetResponse.getStatus() == 1) {
                            // The true flag tells bindPromotable this is a continuation: W7 is
                            // already recorded in loadedWidgetCodes, so the code is not added
                            // again and the item count is not reset.
                            bindWidgets(widgetResponse, true);
                        }
                        hideLoading();
                        emptyView.setVisibility(View.GONE);
                        homeContainer.setVisibility(View.VISIBLE);
                    }
                    // The guard is reset for every successful HTTP reply, bound or not, so the
                    // next bottom-of-scroll can ask again.
                    widgetRequestIdle = true;
                    hideLoading();
                } else {
                    // An HTTP error replaces the whole home content with the error view; the guard
                    // is reset first so a later scroll can retry.
                    widgetRequestIdle = true;
                    if (isAdded()) {
                        homeContainer.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                        emptyTitleTextView.setVisibility(View.VISIBLE);
                        emptyImageView.setImageResource(R.drawable.error);
                        emptyTitleTextView.setText(getResources()
                                .getString(R.string.something_went_wrong_here));
                        emptyTextView.setText(getResources()
                                .getString(R.string.sorry_we_re_having_some_technical_issues_try_to_refresh_the_page_after_sometime));
                        hideLoading();
                    }
                }
            }

            @Override
            public void onFailure(Call<WidgetListResponse> call, Throwable t) {
                // The guard is reset only while the fragment is attached, but the loader is hidden
                // in every case. A cancelled call shows no toast.
                if (isAdded()) {
                    widgetRequestIdle = true;
                    if (!call.isCanceled()) {
                        Toast.makeText(getActivity(), R.string.something_went_wrong_please_try_again, Toast.LENGTH_LONG).show();
                    }
                }
                hideLoading();
            }
        });
    }

    /**
     * Moves to the next category page only while pages remain and no page request is pending. The
     * counter is raised before the request; loadWidgetPage lowers it again on failure. For
     * example, with 3 pages and page 1 shown, page 2 is requested, and widgetsExhausted becomes
     * true only when page 3 arrives.
     */
    private void loadNextPage() {
        if (currentWidgetPage < totalHomePages && widgetPageIdle) {
            currentWidgetPage++;
            if (!widgetsExhausted) {
                widgetPageIdle = false;
                loadWidgetPage(widgetCode, String.valueOf(currentWidgetPage), String.valueOf(widgetPageSize));
            }
        }
    }

    /**
     * Despite its name, binds most of the top of the home screen from the home payload: the
     * timeslot popup, the one-time menu request, banners and their timer, the W1 category grid and
     * its paging, the exclude list, and the delivery header in MainActivity.
     */
    private void bindBanners(StoreInfo response) {
        if (response != null) {
            // The popup is shown when the payload's flag is "1" and no popup from an earlier bind
            // is still open, so repeated binds such as refreshes do not stack dialogs.
            if (response.getTimeslotData() != null && response.getTimeslotData().getShowPopup() != null && response.getTimeslotData().getShowPopup().equalsIgnoreCase("1")) {
                if (!timeslotShowing) {
                    showTimeslotDialog(response.getTimeslotData().getTitle(), response.getTimeslotData().getMessage());
                }
            }
            // The menu is requested only while no menu has been parsed and no menu request has
            // been made.
            if (menuChildrenMap.size() == 0 && menuCall == null) {
                loadMenu();
            }

            List<Banner> customBanners;

            // Only banners whose enabled flag is 1 are kept; when none are enabled, the pager,
            // indicator and banner layout are hidden.
            if (response.getStoreDetails().getBanner() != null && response.getStoreDetails().getBanner().getImages().size() > 0) {
                customBanners = new ArrayList<>();
                int i = 0;
                for (Banner banner : response.getStoreDetails().getBanner().getImages()) {
                    if (response.getStoreDetails().getBanner().getImages().get(i).getEnabled() == 1) {
                        customBanners.add(response.getStoreDetails().getBanner().getImages().get(i));
                    }
                    i++;
                }
                if (customBanners.size() > 0) {
                    BannerPagerAdapter bannerPagerAdapter = new BannerPagerAdapter(getActivity(),
                            customBanners, bannerListener);
                    bannerItems = customBanners;
                    bannerLayout.setVisibility(View.VISIBLE);
                    bannerPager.setVisibility(View.VISIBLE);
                    bannerTabs.setVisibility(View.VISIBLE);
                    bannerPager.setAdapter(bannerPagerAdapter);
                    // Linking the tab indicator to the pager gives one dot per enabled banner.
                    bannerTabs.setupWithViewPager(bannerPager);
                    customBanners.size();
                    // With the timer flag "1" and a non-zero duration, the banner auto-advances
                    // every duration seconds, starting after one period; for example, a duration
                    // of 5 gives 5000 ms for both. Otherwise a default schedule is used: first
                    // advance after 4 s, then every 6 s.
                    if (response.getStoreDetails().getBanner().getTimerAvailable() != null && response.getStoreDetails().getBanner().getTimerAvailable().equals("1") && response.getStoreDetails().getBanner().getDuration() != 0) {
                        int time = response.getStoreDetails().getBanner().getDuration() * 1000;
                        if (bannerTimer != null) {
                            bannerTimer.cancel();
                        }
                        bannerTimer = new Timer();
                        BannerTimerTask homeSliderTask = new BannerTimerTask();
                        bannerTimer.scheduleAtFixedRate(homeSliderTask, time, time);
                    } else {
                        if (bannerTimer != null) {
                            bannerTimer.cancel();
                        }
                        bannerTimer = new Timer();
                        bannerTimer.scheduleAtFixedRate(new BannerTimerTask(), 4000, 6000);
                    }
                } else {
                    bannerPager.setVisibility(View.GONE);
                    bannerTabs.setVisibility(View.GONE);
                    bannerLayout.setVisibility(View.GONE);
                }
            } else {
                bannerLayout.setVisibility(View.GONE);
                bannerRecycler.setVisibility(View.GONE);
            }
            // A count of zero or less leaves widgetCounter at its earlier value.
            if (response.getWidgetCount() > 0) {
                widgetCounter.setValue(response.getWidgetCount());
            }
            // Only the W1 widget is bound here; its code is recorded so it is excluded from later
            // widget requests.
            if (response.getWidgets().getWidgetCode().equalsIgnoreCase("W1")) {
                loadedWidgetCodes.add(response.getWidgets().getWidgetCode());
                widgetCount++;
                categoryRecycler.setVisibility(View.VISIBLE);
                FormParams formParams = new FormParams();
                formParams.setPosition(Integer.parseInt(response.getWidgets().getWidgetContentLimit()));
                formParams.setWeight(response.getWidgets().getTotalElementCount());
                formParams.setTitle(response.getWidgets().getWidgetCode());
                formParams.setCode(response.getWidgets().getWidgetTitle());
                // The content limit must be a positive integer string. Pages are total divided by
                // limit, rounded up: 25 items with a limit of 10 give 2 with a remainder, so 3
                // pages, while 20 items give exactly 2.
                widgetPageSize = Integer.parseInt(response.getWidgets().getWidgetContentLimit());
                int totalItems = response.getWidgets().getTotalElementCount();
                if (totalItems % widgetPageSize == 0) {
                    formParams.setFlags(totalItems / widgetPageSize);
                    totalHomePages = totalItems / widgetPageSize;
                } else {
                    formParams.setFlags(totalItems / widgetPageSize);
                    totalHomePages = totalItems / widgetPageSize;
                    totalHomePages++;
                }
                // widgetCode restarts from W1's code, and later sections append to it.
                widgetCode = response.getWidgets().getWidgetCode();
                if (response.getWidgets() != null && response.getWidgets().getWidgetContent() != null && response.getWidgets().getWidgetContent().size() > 0) {
                    List<WidgetElement> categories = new ArrayList<>();
                    int i = 0;
                    for (WidgetElement category : response.getWidgets().getWidgetContent()) {
                        // Only categories whose enabled flag is 1 go to the grid; the same filter
                        // is applied to later pages in loadWidgetPage.
                        if (category.getEnabled() == 1) {
                            categories.add(response.getWidgets().getWidgetContent().get(i));
                        }
                        i++;
                    }
                    categoryAdapter = new CategoryAdapter(getActivity(), categories, response.getWidgets().getWidgetCode(), categoryListener);
                    categoryRecycler.setAdapter(categoryAdapter);
                }
            }
            // With one page or fewer (also the case when the payload has no W1 widget on a first
            // load), category paging is over at once, and the first bottom-of-scroll goes straight
            // to widget loading.
            if (totalHomePages <= 1) {
                widgetsExhausted = true;
            }
            // Codes the server says to exclude are merged into loadedWidgetCodes, skipping
            // duplicates, so they count towards the remaining-widget check and go out in the next
            // excludeList.
            if ((response.getExcludeList() != null) && (!TextUtils.isEmpty(response.getExcludeList()))) {
                String[] widgetIds;
                widgetIds = response.getExcludeList().split(",");
                for (String id : widgetIds) {
                    if (loadedWidgetCodes.contains(id)) {
                    } else {
                        loadedWidgetCodes.add(id);
                    }
                }
            }
            // A store name in the payload selects the "ctc" header, shown through
            // setHeaderMode("1"), and is stored as the delivery method.
            if ((response.getStoreName() != null) && (!TextUtils.isEmpty(response.getStoreName()))) {
                // Hide the Delivery layout
                MainActivity.areaLabel.setText(response.getStoreName());
                userSession.setDeliveryMethod("ctc");
                setHeaderMode("1");
                MainActivity.ctcAreaLabel.setText(response.getStoreName());
            } else if (response.getStoreDetails().getSubStoreDetails() != null && !TextUtils.isEmpty(response.getStoreDetails().getSubStoreDetails().getGovernorate()) && !TextUtils.isEmpty(response.getStoreDetails().getSubStoreDetails().getArea())) {
                if (TextUtils.isEmpty(response.getStoreName())) {
                    if (userSession.getLanguage().equalsIgnoreCase("ar")) {
                        if (!TextUtils.isEmpty(response.getStoreDetails().getSubStoreDetails().getGovernorateAr()) && !TextUtils.isEmpty(response.getStoreDetails().getSubStoreDetails().getAreaAr())) {
                            MainActivity.homeDeliveryAreaLabel.setText(String.format("%s,%s", response.getStoreDetails().getSubStoreDetails().getAreaAr(), response.getStoreDetails().getSubStoreDetails().getGovernorateAr()));
                        }
                    } else {
                        MainActivity.homeDeliveryAreaLabel.setText(String.format("%s,%s", response.getStoreDetails().getSubStoreDetails().getArea(), response.getStoreDetails().getSubStoreDetails().getGovernorate()));
                    }
                    // The main area label always uses the non-Arabic area and governorate,
                    // whatever the language.
                    MainActivity.areaLabel.setText(String.format("%s,%s", response.getStoreDetails().getSubStoreDetails().getArea(), response.getStoreDetails().getSubStoreDetails().getGovernorate()));
                    userSession.setDeliveryMethod("home_delivery");
                    setHeaderMode("0");
                } else {
                    setHeaderMode("1");
                    MainActivity.areaLabel.setText(response.getStoreName());
                    MainActivity.ctcAreaLabel.setText(response.getStoreName());
                }
            } else {
                // Without store data in the payload, the header is rebuilt from the delivery
                // method already stored in the session. A method other than the two handled here
                // leaves the header as it was.
                if (userSession.getDeliveryMethod().equalsIgnoreCase("home_delivery")
                        && userSession.getAreaName() != null
                        && userSession.getGovernorate() != null) {
                    MainActivity.areaLabel.setText(String.format("%s,%s", userSession.getAreaName(), userSession.getGovernorate()));
                    setHeaderMode("0");
                    if (userSession.getLanguage().equalsIgnoreCase("ar")) {
                        if (userSession.getAreaNameAr() != null && !TextUtils.isEmpty(userSession.getAreaNameAr())) {
                            // A non-empty Arabic area name replaces the whole "area,governorate"
                            // text in the home-delivery label; otherwise the English pair is
                            // shown.
                            MainActivity.homeDeliveryAreaLabel.setText(userSession.getAreaNameAr());
                        } else {
                            MainActivity.homeDeliveryAreaLabel.setText(String.format("%s,%s", userSession.getAreaName(), userSession.getGovernorate()));
                        }
                    } else {
                        MainActivity.homeDeliveryAreaLabel.setText(String.format("%s,%s", userSession.getAreaName(), userSession.getGovernorate()));
                    }
                } else if (userSession.getDeliveryMethod().equalsIgnoreCase("ctc")) {
                    // The "ctc" header is shown only when a store name is stored, preferring the
                    // Arabic name in Arabic when it is present.
                    if (userSession.getCtcStoreName() != null) {
                        MainActivity.areaLabel.setText(userSession.getCtcStoreName());
                        setHeaderMode("1");
                        if (userSession.getLanguage().equalsIgnoreCase("ar")) {
                            if (userSession.getCtcStoreNameAr() != null && !TextUtils.isEmpty(userSession.getCtcStoreNameAr())) {
                                MainActivity.ctcAreaLabel.setText(userSession.getCtcStoreNameAr());
                            } else {
                                MainActivity.ctcAreaLabel.setText(userSession.getCtcStoreName());
                            }
                        } else {
                            MainActivity.ctcAreaLabel.setText(userSession.getCtcStoreName());
                        }
                    }
                }
            }
        }
    }

    /**
     * Switches the header in MainActivity between its two tabs: "1" shows the ctc layout and any
     * other value shows the home-delivery layout. The chosen tab gets white, start-aligned text on
     * the orange rounded background, and the other gets primary-colour, centred text on the plain
     * border.
     */
    private void setHeaderMode(String type) {
        if (type.equalsIgnoreCase("1")) {
            MainActivity.homeDeliveryLayout.setVisibility(View.GONE);
            MainActivity.ctcLayout.setVisibility(View.VISIBLE);
            MainActivity.ctcAreaLabel.setTextColor(getActivity().getResources().getColor(R.color.white));
            MainActivity.ctcAreaLabel.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
            MainActivity.ctcLabel.setTextColor(getActivity().getResources().getColor(R.color.white));
            MainActivity.ctcLabel.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
            MainActivity.homeDeliveryLabel.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            MainActivity.homeDeliveryLabel.setTextColor(getActivity().getResources().getColor(R.color.primary_color));
            MainActivity.homeDeliveryTitleLayout.setBackground(getActivity().getResources().getDrawable(R.drawable.search_area_border));
            MainActivity.ctcTitleLayout.setBackground(getActivity().getResources().getDrawable(R.drawable.rounded_header_orange));
        } else {
            MainActivity.homeDeliveryLayout.setVisibility(View.VISIBLE);
            MainActivity.ctcLayout.setVisibility(View.GONE);
            MainActivity.homeDeliveryLabel.setTextColor(getActivity().getResources().getColor(R.color.white));
            MainActivity.homeDeliveryLabel.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
            MainActivity.homeDeliveryAreaLabel.setTextColor(getActivity().getResources().getColor(R.color.white));
            MainActivity.homeDeliveryAreaLabel.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
            MainActivity.ctcLabel.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            MainActivity.ctcLabel.setTextColor(getActivity().getResources().getColor(R.color.primary_color));
            MainActivity.ctcTitleLayout.setBackground(getActivity().getResources().getDrawable(R.drawable.search_area_border));
            MainActivity.homeDeliveryTitleLayout.setBackground(getActivity().getResources().getDrawable(R.drawable.rounded_header_orange));
        }
    }


    /**
     * Banner taps pass the full item descriptor (type, id, names, filter type, attribute id) to
     * handleItemClick, the same path used by every other widget.
     */
    private final BannerPagerAdapter.OnBannerSelectedListener bannerListener =
            new BannerPagerAdapter.OnBannerSelectedListener() {
                @Override
                public void onBannerSelected(String type, String id, String nameEn,
                                             String nameAr, String filterType, String attributeId) {
                    handleItemClick(type, id, nameEn, nameAr, filterType, attributeId);
                }
            };
    /**
     * Opens a category from the banner list. Before building the request it resets the shared
     * FilterState to the default sort (position, ascending) with no filter applied, so the product
     * list does not inherit an earlier search's sort or filters.
     */
    private final BannerRecyclerAdapter.OnBannerActionListener bannerRecyclerListener =
            new BannerRecyclerAdapter.OnBannerActionListener() {
                @Override
                public void onCategorySelected(String categoryId) {
                    FilterState.getInstance().sortCheckBox = null;
                    sortOrder = "asc";
                    FilterState.getInstance().sortOrder = sortOrder;
                    sortType = "position";
                    FilterState.getInstance().sortBy = sortType;

                    LinkedHashMap<String, String> parameters = new LinkedHashMap<>();
                    if (userSession.getStoreId() != null && !TextUtils.isEmpty(userSession.getStoreId())) {
                        parameters.put("store", userSession.getStoreId());
                    } else {
                        parameters.put("store", "1");
                    }
                    // The product-list request asks for page 1 with 24 items in a fixed currency;
                    // the filter request names the same category with filter type category_id and
                    // a single space as the attribute id.
                    parameters.put("currency", "KWD");
                    parameters.put("sortType", sortType);
                    parameters.put("sortorder", sortOrder);
                    parameters.put("categoryid", categoryId);
                    if (userSession.getUserId() != null && !TextUtils.isEmpty(userSession.getUserId())) {
                        parameters.put("customer_id", userSession.getUserId());
                    } else {
                        parameters.put("customer_id", "");
                    }
                    if (!userSession.isLoggedIn() && (userSession.getSubstoreId() != null && !TextUtils.isEmpty(userSession.getSubstoreId()))) {
                        parameters.put("substore_id", userSession.getSubstoreId());
                    } else {
                        parameters.put("substore_id", "");
                    }
                    parameters.put("currentpage", "1");
                    parameters.put("pagesize", "24");
                    parameters.put("version", "1");
                    listType = "products";
                    LinkedHashMap<String, String> filterParams = new LinkedHashMap<>();
                    if (userSession.getStoreId() != null && !TextUtils.isEmpty(userSession.getStoreId())) {
                        filterParams.put("store", userSession.getStoreId());
                    } else {
                        filterParams.put("store", "1");
                    }
                    filterParams.put("currency", "KWD");
                    filterParams.put("cat_id", categoryId);
                    filterParams.put("filter_type", "category_id");
                    if (userSession.getUserId() != null && !TextUtils.isEmpty(userSession.getUserId())) {
                        filterParams.put("customer_id", userSession.getUserId());
                    } else {
                        filterParams.put("customer_id", "");
                    }
                    if (!userSession.isLoggedIn() && (userSession.getSubstoreId() != null && !TextUtils.isEmpty(userSession.getSubstoreId()))) {
                        filterParams.put("substore_id", userSession.getSubstoreId());
                    } else {
                        filterParams.put("substore_id", "");
                    }
                    filterParams.put("attribute_id", " ");
                    filterListType = "productfilters";
                    Bundle args = new Bundle();
                    args.putString("KEY_CATEGORY_ID", categoryId);
                    FilterState.getInstance().categoryOrQuery = categoryId;
                    // Unlike the side-menu path, which stores the category title, this path stores
                    // the category id as the selected name.
                    FilterState.getInstance().selectedNames = categoryId;
                    FilterState.getInstance().filterApplied = false;
                    FilterState.getInstance().selectedIndex = 0;
                    ProductListFragment listFragment = new ProductListFragment(true, listType, filterListType, parameters, filterParams);
                    listFragment.setArguments(args);
                    addFragment(listFragment, "ProductListFragment");
                }

                @Override
                public void onProductSelected(String productName, String productId) {
                    Bundle bundle = new Bundle();
                    bundle.putString("pid", productId);
                    bundle.putString("pname", productName);
                    ProductDetailFragment _fragment = new ProductDetailFragment();
                    _fragment.setArguments(bundle);
                    addFragment(_fragment, "ProductDetailPageFragment");
                }
            };
    /**
     * Stays set once loadMenu has run, which bindBanners uses to avoid a second menu request;
     * onDestroy cancels it.
     */
    private Call<Object> menuCall;
    private IntHolder widgetCounter;

    //Initial load start
    private void loadHomeData() {
        String info = AppVersionInfo.buildVersionInfo(Objects.requireNonNull(getActivity()));
        // The version string from AppVersionInfo goes out Base64-encoded, and the server's reply
        // can send the app to UpdateActivity (see bindHomeSections).
        String encodedVersion = Base64Helper.encodeBase64(info);
        LinkedHashMap<String, String> parameters = new LinkedHashMap<>();
        if (userSession.getStoreId() != null && !TextUtils.isEmpty(userSession.getStoreId())) {
            parameters.put("store", userSession.getStoreId());
        } else {
            parameters.put("store", "1");
        }
        if (userSession.getUserId() != null && !TextUtils.isEmpty(userSession.getUserId())) {
            parameters.put("customer_id", userSession.getUserId());
        } else {
            parameters.put("customer_id", "");
        }
        parameters.put("flag", "0");
        if (!userSession.isLoggedIn() && (userSession.getSubstoreId() != null && !TextUtils.isEmpty(userSession.getSubstoreId()))) {
            parameters.put("substore_id", userSession.getSubstoreId());
        } else {
            parameters.put("substore_id", "");
        }
        if (!userSession.isLoggedIn() && (userSession.getQuoteId() != null && !TextUtils.isEmpty(userSession.getQuoteId()))) {
            parameters.put("quote_id", userSession.getQuoteId());
        } else {
            parameters.put("quote_id", "");
        }
        parameters.put("version", encodedVersion);
        parameters.put("cacheVersion", "");
        if (!userSession.isLoggedIn() && (userSession.getDeliveryMethod() != null && !TextUtils.isEmpty(userSession.getDeliveryMethod()))) {
            parameters.put("delivery_type", userSession.getDeliveryMethod());
        } else {
            parameters.put("delivery_type", "");
        }
        // The refresh spinner doubles as the loading indicator for the first load; every outcome
        // below turns it off.
        swipeRefresh.setRefreshing(true);
        ApiService client = RetrofitClient.getClient().create(ApiService.class);
        homeCall = client.getNewHomeStore(parameters);
        Logger.log(homeCall.request().url().toString());
        homeCall.enqueue(new Callback<StoreInfo>() {
            @Override
            public void onResponse(Call<StoreInfo> call, Response<StoreInfo> response) {
                if (response.isSuccessful()) {
                    emptyView.setVisibility(View.GONE);
                    homeContainer.setVisibility(View.VISIBLE);
                    // Existing sections are removed before binding so that a refresh does not add
                    // duplicates below the old ones.
                    widgetContainer.removeAllViews();
                    StoreInfo storeResponse = response.body();
                    // The reply is bound first and then cached with its cache version, so the next
                    // onCreateView of a new instance can replay it without a request.
                    handleHomeResponse(storeResponse);
                    userSession.setHomeData(storeResponse);
                    assert storeResponse != null;
                    userSession.setCacheVersion(storeResponse.getCacheVersion());
                    swipeRefresh.setRefreshing(false);
                } else {
                    // An HTTP error while attached swaps the home content for the error view with
                    // a technical-issue message.
                    if (isAdded()) {
                        swipeRefresh.setRefreshing(false);
                        homeContainer.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                        emptyTitleTextView.setVisibility(View.VISIBLE);
                        emptyImageView.setImageResource(R.drawable.error);
                        emptyTitleTextView.setText(getResources()
                                .getString(R.string.something_went_wrong_here));
                        emptyTextView.setText(getResources()
                                .getString(R.string.sorry_we_re_having_some_technical_issues_try_to_refresh_the_page_after_sometime));
                    }
                }
            }

            @Override
            public void onFailure(Call<StoreInfo> call, Throwable t) {
                // A cancelled call, as made by onDestroy, shows neither the error view nor a
                // toast; the spinner is stopped in every case.
                if (isAdded()) {
                    if (!call.isCanceled()) {
                        swipeRefresh.setRefreshing(false);
                        homeContainer.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                        emptyTitleTextView.setVisibility(View.VISIBLE);
                        emptyImageView.setImageResource(R.drawable.error);
                        emptyTitleTextView.setText(getResources().getString(R.string.something_went_wrong_here));
                        emptyTextView.setText(getResources().getString(R.string.sorry_we_re_having_some_technical_issues_try_to_refresh_the_page_after_sometime));
                        Toast.makeText(getActivity(), R.string.something_went_wrong_please_try_again, Toast.LENGTH_LONG).show();
                    }
                }
                swipeRefresh.setRefreshing(false);
            }
        });
    }

    //Binds the dynamic section of the home screen
    private void bindHomeSections(StoreInfo response) {
        homeShimmer.stopShimmerAnimation();
        homeShimmer.setVisibility(View.GONE);
        // A positive count shows it in the badge and passes the text to MainActivity. With zero,
        // the badge's old text is passed on and the badge is hidden.
        if (response.getCartCount() > 0) {
            MainActivity.cartCountBadge.setVisibility(View.VISIBLE);
            MainActivity.cartCountBadge.setText(String.valueOf(response.getCartCount()));
            MainActivity.updateCartCount(MainActivity.cartCountBadge.getText().toString());
        } else {
            MainActivity.updateCartCount(MainActivity.cartCountBadge.getText().toString());
            MainActivity.cartCountBadge.setVisibility(View.INVISIBLE);
        }
        if (response.getStoreDetails().getStatus().equals("1")) {
            // For a logged-in user, a popup flag of "1" opens DeliveryActivity unless the
            // session's delivery-selected value is exactly "false".
            if (userSession.isLoggedIn() && response.getStoreDetails().getShowPopup() != null && !TextUtils.isEmpty(response.getStoreDetails().getShowPopup()) &&
                    response.getStoreDetails().getShowPopup().equalsIgnoreCase("1")) {
                if (!userSession.getDeliverySelected().equals("false")) {
                    Intent deliveryIntent = new Intent(getActivity(), DeliveryActivity.class);
                    startActivity(deliveryIntent);
                }
            }
            if (response.getStoreDetails().getStores().size() > 0) {
                // Store entries named "default" and "arabic" (in any case) give the two store
                // codes that LocaleManager uses for language switching; other names are ignored.
                for (StoreEntry storeEntry : response.getStoreDetails().getStores()) {
                    if (storeEntry.getName().equalsIgnoreCase("default")) {
                        MainActivity.defaultValue = storeEntry.getCode();
                    } else if (storeEntry.getName().equalsIgnoreCase("arabic")) {
                        MainActivity.emptyValue = storeEntry.getCode();
                    }
                }
            }
            // The current currency code becomes the app-wide currency symbol in the AppConfig
            // singleton.
            AppConfig.getInstance().setCurrencySymbol(response.getStoreDetails().getCurrency().getCurrent().getCode());
            languageManager.setLanguage(MainActivity.defaultValue, MainActivity.emptyValue);
            updateLanguageMenuItem();
            bindBanners(response);
        } else if (response.getStoreDetails().getStatus().equals("0")) {
            String updateVersionUrl = response.getStoreDetails().getRedirectUrl();
            // Status "0" finishes the host activity and opens UpdateActivity with the redirect URL
            // from the payload.
            openUpdateActivity(updateVersionUrl);
        }
    }

    /**
     * The language item stays hidden unless an Arabic store code was found. Its title offers the
     * other language: Arabic when the stored language is empty, "en" or "0", and English when it
     * is "ar".
     */
    private void updateLanguageMenuItem() {
        MenuItem language = MainActivity.overflowMenu.getMenu().findItem(R.id.language);
        if (Objects.equals(MainActivity.emptyValue, "")) {
            language.setVisible(false);
        } else {
            language.setVisible(true);
        }
        if (!TextUtils.isEmpty(userSession.getLanguage())) {
            if (userSession.getLanguage().equals("en") || userSession.getLanguage().equals("0")) {
                language.setTitle(getResources().getString(R.string.arabic));
            } else if (userSession.getLanguage().equals("ar")) {
                language.setTitle(getResources().getString(R.string.english));
            }
        } else {
            language.setTitle(getResources().getString(R.string.arabic));
        }

    }

    /**
     * Fetches the side-menu tree once and fills the three menu structures. The response is typed
     * as Object, so it is turned back into JSON text with Gson and read with org.json.
     */
    private void loadMenu() {
        LinkedHashMap<String, String> parameters = new LinkedHashMap<>();
        if (userSession.getStoreId() != null && !TextUtils.isEmpty(userSession.getStoreId())) {
            parameters.put("store", userSession.getStoreId());
        } else {
            parameters.put("store", "1");
        }
        parameters.put("service", "menu");
        if (userSession.getUserId() != null && !TextUtils.isEmpty(userSession.getUserId())) {
            parameters.put("customer_id", userSession.getUserId());
        } else {
            parameters.put("customer_id", "");
        }
        ApiService client = RetrofitClient.getClient().create(ApiService.class);
        menuCall = client.getMenu(parameters);
        Logger.log(menuCall.request().url().toString());
        menuCall.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                if (response.isSuccessful()) {
                    Gson gson = new Gson();
                    Object responseBody;
                    String json;
                    JSONObject jsonObj;
                    try {
                        responseBody = response.body();
                        json = gson.toJson(responseBody);
                        jsonObj = new JSONObject(json);
                        // The categories array sits under the "menu" object; if either is missing,
                        // the JSONException is caught below and no adapter is set unless
                        // categories were already added.
                        JSONArray categoryList = jsonObj.getJSONObject("menu").getJSONArray("categories");
                        if (categoryList != null) {
                            int i = 0;
                            for (int j = 0; j < categoryList.length(); j++) {
                                JSONObject category = categoryList.getJSONObject(j);
                                // These four keys are read outside the inner try, so a category
                                // without one of them ends the whole loop; categories parsed
                                // before it still reach the adapter.
                                String id = category.getString("id");
                                String name = category.getString("name");
                                String menu = category.getString("menu");
                                String thumbnail = category.getString("thumbnail");
                                // Each top-level category gets its own new child list, so map
                                // entries never share a list.
                                menuSubcategories = new ArrayList<MenuCategory>();
                                // Only categories whose menu flag is "1" are kept; "0" or any
                                // other value is skipped.
                                if (menu != null && !menu.equalsIgnoreCase("0")) {
                                    if (menu.equalsIgnoreCase("1")) {
                                        try {
                                            if (category.has("children")) {
                                                // A "children" value that is not an array skips the
                                                // category entirely; it is not even added without
                                                // children.
                                                if (!(category.get("children") instanceof JSONArray)) {
                                                    continue;
                                                }
                                                JSONArray childrenList = category.getJSONArray("children");
                                                if (childrenList.length() > 0) {
                                                    int k = 0;
                                                    for (k = 0; k < childrenList.length(); k++) {
                                                        JSONObject childElement = childrenList.getJSONObject(k);
                                                        String childId = childElement.getString("id");
                                                        String childName = childElement.getString("name");
                                                        String thumb = childElement.getString("thumbnail");
                                                        String subMenu = childElement.getString("menu");
                                                        // A child is kept only when its own menu flag is
                                                        // "1", and only kept children have their
                                                        // grandchildren parsed and stored under the child's
                                                        // id.
                                                        if (subMenu != null && subMenu.equalsIgnoreCase("1")) {
                                                            menuSubcategories.add(new MenuCategory(childName, childId, thumb));
                                                            if (childElement.has("children")) {
                                                                JSONArray grandchildArray = childElement.getJSONArray("children");
                                                                if (grandchildArray != null && grandchildArray.length() > 0) {
                                                                    List<MenuCategory> grandchildList = new ArrayList<>();
                                                                    grandchildList = parseGrandchildren(grandchildArray);
                                                                    menuGrandchildMap.put(childId, grandchildList);
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                                menuCategories.add(new MenuCategory(name, id, thumbnail));
                                                // The position advances once the category is added, even if the map update fails
                                                i++;
                                                menuChildrenMap.put(menuCategories.get(i - 1).getTitle(), menuSubcategories);
                                            } else {
                                                menuCategories.add(new MenuCategory(name, id, thumbnail));
                                                i++;
                                                menuChildrenMap.put(menuCategories.get(i - 1).getTitle(), new ArrayList<>());
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    } else {
                                        continue;
                                    }
                                } else {
                                    continue;
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The drawer adapter is created only when at least one category was added, and
                    // it is set on the shared drawer list in MainActivity.
                    if (menuCategories != null) {
                        if (menuCategories.size() > 0) {
                            slideMenuAdapter = new SlideMenuAdapter(Objects.requireNonNull(getActivity()), menuCategories, menuChildrenMap, menuGrandchildMap, menuListener);
                            MainActivity.navList.setAdapter(slideMenuAdapter);
                        }
                    }
                } else {
                    // HTTP errors and network failures dismiss the shared progress dialog while
                    // attached; a cancelled call shows no toast.
                    if (isAdded()) {
                        progressDialog.dismiss();
                        Toast.makeText(getActivity(), R.string.something_went_wrong_please_try_again, Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                if (isAdded()) {
                    progressDialog.dismiss();
                    if (!call.isCanceled()) {
                        Toast.makeText(getActivity(), R.string.something_went_wrong_check_internet, Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
    }

    /**
     * Turns one array of grandchild categories into menu items, keeping only those whose menu flag
     * is "1". An element that fails to parse is printed and skipped, so the result can be empty
     * but never null.
     */
    private List<MenuCategory> parseGrandchildren(JSONArray grandchildArray) {
        List<MenuCategory> grandsubMenu = new ArrayList<>();
        for (int k = 0; k < grandchildArray.length(); k++) {
            try {
                JSONObject grandChildElement = grandchildArray.getJSONObject(k);
                String grandChildId = grandChildElement.getString("id");
                String grandChildName = grandChildElement.getString("name");
                String grandChildThumbnail = grandChildElement.getString("thumbnail");
                String menu = grandChildElement.getString("menu");
                if (menu != null && menu.equalsIgnoreCase("1")) {
                    grandsubMenu.add(new MenuCategory(grandChildName, grandChildId, grandChildThumbnail));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return grandsubMenu;
    }

    /**
     * Drawer selections log a "Visiting" event, reset the shared FilterState to default sort, and
     * open the category's product list; the filter request uses filter type category_id and a
     * single-space attribute id.
     */
    private final SlideMenuAdapter.MenuItemClickListener menuListener = new SlideMenuAdapter.MenuItemClickListener() {
        @Override
        public void onMenuItemSelected(String title, String catalogId) {
            trackEvent(catalogId, "Visiting", title);
            FilterState.getInstance().sortCheckBox = null;
            sortOrder = "asc";
            FilterState.getInstance().sortOrder = sortOrder;
            sortType = "position";
            FilterState.getInstance().sortBy = sortType;

            LinkedHashMap<String, String> parameters = new LinkedHashMap<>();
            if (userSession.getStoreId() != null && !TextUtils.isEmpty(userSession.getStoreId())) {
                parameters.put("store", userSession.getStoreId());
            } else {
                parameters.put("store", "1");
            }
            parameters.put("currency", "KWD");
            parameters.put("sortType", sortType);
            parameters.put("sortorder", sortOrder);
            parameters.put("categoryid", catalogId);
            if (userSession.getUserId() != null && !TextUtils.isEmpty(userSession.getUserId())) {
                parameters.put("customer_id", userSession.getUserId());
            } else {
                parameters.put("customer_id", "");
            }
            if (!userSession.isLoggedIn() && (userSession.getSubstoreId() != null && !TextUtils.isEmpty(userSession.getSubstoreId()))) {
                parameters.put("substore_id", userSession.getSubstoreId());
            } else {
                parameters.put("substore_id", "");
            }
            parameters.put("currentpage", "1");
            parameters.put("pagesize", "24");
            parameters.put("version", "1");
            listType = "products";
            LinkedHashMap<String, String> filterParams = new LinkedHashMap<>();
            if (userSession.getStoreId() != null && !TextUtils.isEmpty(userSession.getStoreId())) {
                filterParams.put("store", userSession.getStoreId());
            } else {
                filterParams.put("store", "1");
            }
            if (userSession.getUserId() != null && !TextUtils.isEmpty(userSession.getUserId())) {
                filterParams.put("customer_id", userSession.getUserId());
            } else {
                filterParams.put("customer_id", "");
            }
            if (!userSession.isLoggedIn() && (userSession.getSubstoreId() != null && !TextUtils.isEmpty(userSession.getSubstoreId()))) {
                filterParams.put("substore_id", userSession.getSubstoreId());
            } else {
                filterParams.put("substore_id", "");
            }
            filterParams.put("currency", "KWD");
            filterParams.put("cat_id", catalogId);
            filterParams.put("filter_type", "category_id");
            filterParams.put("attribute_id", " ");
            filterListType = "productfilters";
            Bundle args = new Bundle();
            args.putString("KEY_CATEGORY_ID", catalogId);
            FilterState.getInstance().categoryOrQuery = catalogId;
            // The drawer path records the tapped title as the selected name, which the product
            // list can show as its heading.
            FilterState.getInstance().selectedNames = title;
            FilterState.getInstance().filterApplied = false;
            FilterState.getInstance().selectedIndex = 0;
            ProductListFragment listFragment = new ProductListFragment(true, listType, filterListType, parameters, filterParams);
            listFragment.setArguments(args);
            addFragment(listFragment, "ProductListFragment");
        }
    };
    /**
     * Cart and wishlist callbacks for product rows. Each add-to-cart builds the request body with
     * buildAddToCartJson and shows the progress dialog, which addToCartListener dismisses whatever
     * the outcome.
     */
    private final ProductAdapter.OnCartActionListener rowProductListener =
            new ProductAdapter.OnCartActionListener() {
                @Override
                public void addToCart(String proId, String proQty, String option_name, String option_id, String option_key,
                                      String notes, String has_customOption, String product_name) {
                    lastProductName = product_name;
                    // When the custom-option flag is "1", or it is "0" but an option name was
                    // given, the chosen option goes in as one detail object (childId, key, value,
                    // blank qty). Otherwise the details array is empty. The gift array is always
                    // empty from here.
                    if (has_customOption.equalsIgnoreCase("1")) {
                        JSONArray customOptionIdArray = new JSONArray();
                        JSONObject customOptionObj = new JSONObject();
                        try {
                            customOptionObj.put("childId", option_id);
                            customOptionObj.put("key", option_key);
                            customOptionObj.put("value", option_name);
                            customOptionObj.put("qty", "");
                            customOptionIdArray.put(customOptionObj);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        AddToCartApi addToCartApi = new AddToCartApi(getActivity(), addToCartListener);
                        addToCartApi.addToCart(buildAddToCartJson(proId, proQty, has_customOption,
                                customOptionIdArray,
                                new JSONArray(), notes), "", "", "", "");
                        progressDialog.show();
                    } else if (option_name != null && !TextUtils.isEmpty(option_name) &&
                            has_customOption.equalsIgnoreCase("0")) {
                        JSONArray customOptionIdArray = new JSONArray();
                        JSONObject customOptionObj = new JSONObject();
                        try {
                            customOptionObj.put("childId", option_id);
                            customOptionObj.put("key", option_key);
                            customOptionObj.put("value", option_name);
                            customOptionObj.put("qty", "");
                            customOptionIdArray.put(customOptionObj);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        AddToCartApi addToCartApi = new AddToCartApi(getActivity(), addToCartListener);
                        addToCartApi.addToCart(buildAddToCartJson(proId, proQty, has_customOption,
                                customOptionIdArray,
                                new JSONArray(), notes), "", "", "", "");
                        progressDialog.show();
                    } else {
                        AddToCartApi addToCartApi = new AddToCartApi(getActivity(), addToCartListener);
                        addToCartApi.addToCart(buildAddToCartJson(proId, proQty, has_customOption,
                                new JSONArray(),
                                new JSONArray(), notes), "", "", "", "");
                        progressDialog.show();
                    }
                }

                @Override
                public void addToWishlist(String proId, String proName, String price) {
                    // Logged-in users get the wishlist dialog; a dialog already shown under the
                    // same tag is removed in the same transaction so only one is open. Guests are
                    // sent to LoginActivity with ShowClose set to "yes".
                    if (userSession.isLoggedIn()) {
                        FragmentTransaction transaction = Objects.requireNonNull(getActivity())
                                .getSupportFragmentManager().beginTransaction();
                        Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag("MultiWishListFragment");
                        if (prev != null) {
                            transaction.remove(prev);
                        }
                        transaction.addToBackStack(null);
                        AddToWishlistFragment dialogFragment = new AddToWishlistFragment(proId, price, proName);
                        dialogFragment.show(transaction, "MultiWishListFragment");
                    } else {
                        Intent intent = new Intent(getActivity(), LoginActivity.class);
                        intent.putExtra("ShowClose", "yes");
                        startActivity(intent);
                    }
                }

                @Override
                public void openProduct(String productName, String productId) {
                    Bundle bundle = new Bundle();
                    bundle.putString("pid", productId);
                    bundle.putString("pname", productName);
                    ProductDetailFragment _fragment = new ProductDetailFragment();
                    _fragment.setArguments(bundle);
                    addFragment(_fragment, "ProductDetailPageFragment");
                }
            };
    /**
     * Handles the add-to-cart reply. The dialog is dismissed before parsing, so a malformed reply
     * still closes it; a missing key throws a JSONException that is only printed, leaving whatever
     * the toast and badge already showed.
     */
    private final AddToCartApi.ResponseCallback addToCartListener =
            new AddToCartApi.ResponseCallback() {
                @Override
                public void onSuccess(JsonObject response) {
                    Gson gson = new Gson();
                    String json;
                    JSONObject jsonObj;
                    String cartProductMessage;
                    progressDialog.dismiss();
                    try {
                        json = gson.toJson(response);
                        jsonObj = new JSONObject(json);
                        // Status "1" shows the product name kept in lastProductName; any other
                        // status shows the server's message.
                        if (jsonObj.getString("status").equalsIgnoreCase("1")) {
                            cartProductMessage = String.format(getResources().getString(R.string.added_to_cart), lastProductName);
                            Toast.makeText(getActivity(), cartProductMessage, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getActivity(), jsonObj.getString("message"), Toast.LENGTH_SHORT).show();
                        }
                        // A positive cartCount updates the badge and MainActivity's count;
                        // otherwise the previous badge text is passed on and the badge is hidden.
                        if (jsonObj.getInt("cartCount") > 0) {
                            MainActivity.cartCountBadge.setVisibility(View.VISIBLE);
                            MainActivity.cartCountBadge.setText(String.valueOf(jsonObj.getInt("cartCount")));
                            MainActivity.updateCartCount(MainActivity.cartCountBadge.getText().toString());
                        } else {
                            MainActivity.updateCartCount(MainActivity.cartCountBadge.getText().toString());
                            MainActivity.cartCountBadge.setVisibility(View.INVISIBLE);
                        }
                        //Set Quote Id
                        if (jsonObj.has("quote_id") && jsonObj.getString("quote_id") != null && !TextUtils.isEmpty(jsonObj.getString("quote_id"))) {
                            userSession.setQuoteId(jsonObj.getString("quote_id"));
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(String t) {
                    // Failures show the raw error text in a toast and close the progress dialog.
                    Toast.makeText(getActivity(), "Add to cart Error:- " + t, Toast.LENGTH_SHORT).show();
                    progressDialog.dismiss();
                }
            };
    /**
     * Binds a W6 widget as a horizontal product row and counts it as shown. Further pages load
     * when the row can no longer scroll towards its end, and the "see all" link opens a full list
     * built from customer and store JSON.
     */
    private void bindFrequentlyBought(WidgetData widgetData) {
        widgetCount++;
        widgetCode = widgetCode + "," + widgetData.getWidgetCode();
        loadedWidgetCodes.add(widgetData.getWidgetCode());
        View view = inflater.inflate(R.layout.frequently_bought, null);
        TextView title = view.findViewById(R.id.tvFrequentlyBought);
        title.setTypeface(boldFont);
        title.setText(widgetData.getWidgetTitle());
        RecyclerView rvFrequentlyBought = view.findViewById(R.id.rvFrequentlyBought);
        TextView seeAll = view.findViewById(R.id.tvFrequentlyBoughtViewAll);
        rvFrequentlyBought.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        rvFrequentlyBought.setHasFixedSize(true);
        productRowAdapter = new ProductCartAdapter(getActivity(), productCardListener);
        productRowAdapter.setItems(widgetData.getFrequentlyBought());
        rvFrequentlyBought.setAdapter(productRowAdapter);
        widgetContainer.addView(view);
        // Rows load at most 10 items in total; see calcPageCount.
        frequentlyBoughtPageCount = calcPageCount(Integer.parseInt(widgetData.getWidgetContentLimit()), widgetData.getTotalElementCount());
        rvFrequentlyBought.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newScrollState) {
                super.onScrollStateChanged(recyclerView, newScrollState);
                // In Arabic the row runs right to left, so its end is in the negative direction;
                // canScrollHorizontally(-1) false means the user has reached the last item there.
                int scrollDirection = userSession.getLanguage().equals("ar") ? -1 : 1;
                if (!rvFrequentlyBought.canScrollHorizontally(scrollDirection)) {
                    // Another page is requested only when pages remain and none is pending. The
                    // page number goes up first and is rolled back by loadFrequentlyBought on
                    // failure.
                    if (frequentlyBoughtPage < frequentlyBoughtPageCount && frequentlyBoughtIdle) {
                        frequentlyBoughtIdle = false;
                        frequentlyBoughtPage++;
                        LinkedHashMap<String, String> params = buildWidgetParams(widgetData.getWidgetCode(), String.valueOf(frequentlyBoughtPage), widgetData.getWidgetContentLimit());
                        loadFrequentlyBought(params);
                    }
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        seeAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list request carries paged JSON (24 items, page 1) and the filter request
                // the same JSON without paging, each under the reqData key.
                LinkedHashMap<String, String> parameters = new LinkedHashMap<>();
                String jsonString = buildPagedCustomerJson();
                parameters.put("reqData", jsonString);
                LinkedHashMap<String, String> filterParams = new LinkedHashMap<>();
                String filterJson = buildCustomerJson();
                filterParams.put("reqData", filterJson);
                ProductListFragment listFragment = new ProductListFragment(true, "GetFrequentlyBought",
                        "GetFrequentlyBoughtFilterList", parameters, filterParams, "");
                addFragment(listFragment, "ProductListFragment");
            }
        });
    }

    /**
     * Filter-request body: the customer id, empty for guests, and the store id, defaulting to "1";
     * for a guest in the default store this gives {"customerId":"","storeId":"1"}.
     */
    private String buildCustomerJson() {

        JSONObject reqData = new JSONObject();
        try {
            if (userSession.getUserId() != null && !TextUtils.isEmpty(userSession.getUserId())) {
                reqData.put("customerId", userSession.getUserId());
            } else {
                reqData.put("customerId", "");
            }
            if (userSession.getStoreId() != null && !TextUtils.isEmpty(userSession.getStoreId())) {
                reqData.put("storeId", userSession.getStoreId());
            } else {
                reqData.put("storeId", "1");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String filterJson = reqData.toString();
        return filterJson;
    }

    /**
     * Same body as buildCustomerJson plus fixed paging, pageSize "24" and pageNo "1", for the
     * first page of the full list.
     */
    private String buildPagedCustomerJson() {

        JSONObject reqData = new JSONObject();
        try {
            if (userSession.getUserId() != null && !TextUtils.isEmpty(userSession.getUserId())) {
                reqData.put("customerId", userSession.getUserId());
            } else {
                reqData.put("customerId", "");
            }
            if (userSession.getStoreId() != null && !TextUtils.isEmpty(userSession.getStoreId())) {
                reqData.put("storeId", userSession.getStoreId());
            } else {
                reqData.put("storeId", "1");
            }
            reqData.put("pageSize", "24");
            reqData.put("pageNo", "1");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String jsonString = reqData.toString();
        return jsonString;
    }

    /**
     * Fetches one more page of the W6 row. Success clears the guard and appends any products; HTTP
     * errors and failures also roll the page back so the next scroll retries it. A reply whose
     * status is not 1 keeps the page number raised.
     */
    private void loadFrequentlyBought(LinkedHashMap<String, String> params) {
        ApiService frequentlyBoughtClient = RetrofitClient.getClient().create(ApiService.class);
        Call<HomeWidgetResponse> frequentlyBoughtCall = frequentlyBoughtClient.getWidgetElementList(params);
        Logger.log(frequentlyBoughtCall.request().url().toString());
        frequentlyBoughtCall.enqueue(new Callback<HomeWidgetResponse>() {
            @Override
            public void onResponse(Call<HomeWidgetResponse> call, Response<HomeWidgetResponse> response) {
                if (response.isSuccessful()) {
                    frequentlyBoughtIdle = true;
                    HomeWidgetResponse body = response.body();
                    assert body != null;
                    if (body.getStatus() == 1) {
                        List<ProductInfo> products = body.getFrequentlyBought();
                        if (products != null && products.size() > 0) {
                            appendFrequentlyBought(products);
                        }
                    }
                } else {
                    frequentlyBoughtPage--;
                    frequentlyBoughtIdle = true;
                }
            }

            @Override
            public void onFailure(Call<HomeWidgetResponse> call, Throwable t) {
                frequentlyBoughtIdle = true;
                frequentlyBoughtPage--;
            }
        });
    }

    /**
     * Items are added one at a time to the row's adapter; before the row is bound there is no
     * adapter and nothing is added.
     */
    private void appendFrequentlyBought(List<ProductInfo> products) {
        if (productRowAdapter != null) {
            for (ProductInfo item : products) {
                productRowAdapter.addItem(item);
            }
        }
    }

    @Override
    public void onClick(View view) {

    }

    /**
     * Static, so the timer does not hold the fragment; it reaches the pager through the static
     * fields. run() is called on the Timer's own thread, so the page change is posted to the main
     * looper, where views may be touched.
     */
    private static class BannerTimerTask extends TimerTask {
        @Override
        public void run() {
            new Handler(Looper.getMainLooper()).post(() -> advanceBanner());
        }

        /**
         * Moves to the next banner and wraps to the first after the last: with 3 banners the pages
         * go 0, 1, 2, 0. The null check covers a runnable that runs after onDestroy has cleared
         * the pager.
         */
        private static void advanceBanner() {
            if (bannerPager == null) {
                return;
            }
            if (bannerPager.getCurrentItem() < bannerItems.size() - 1) {
                bannerPager.setCurrentItem(bannerPager.getCurrentItem() + 1);
            } else {
                bannerPager.setCurrentItem(0);
            }
        }
    }

    @Override
    public void onDestroy() {
        if (bannerTimer != null) {
            bannerTimer.cancel();
        }
        // The static pager is cleared only if it is this fragment's own view; another instance
        // created since then may have replaced it, and clearing that would stop its banners.
        if (rootView != null && bannerPager == rootView.findViewById(R.id.viewPageImages)) {
            bannerPager = null;
            bannerTabs = null;
        }
        if (menuCall != null) {
            menuCall.cancel();
        }
        if (homeCall != null) {
            homeCall.cancel();
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        // The view is kept for a return from the back stack, so its scroll listener goes only
        // with the fragment. It sits on the window's observer, where it was merged when the view
        // was attached.
        if (scrollChangedListener != null && getActivity() != null) {
            getActivity().getWindow().getDecorView().getViewTreeObserver().removeOnScrollChangedListener(scrollChangedListener);
        }
        super.onDestroy();
    }

    /**
     * finish() only schedules the activity's end, so getActivity() still returns it when the
     * update intent is built and started right after.
     */
    private void openUpdateActivity(String updateVersionUrl) {
        Objects.requireNonNull(getActivity()).finish();
        Intent intent = new Intent(getActivity(), UpdateActivity.class);
        intent.putExtra("redirect_url", updateVersionUrl);
        startActivity(intent);
    }

    /**
     * Builds the add-to-cart body as {"data":{...}}. Guests also send sub-store, quote, device
     * ANDROID_ID and delivery details, each blank when missing, and logged-in users send all of
     * these blank. A JSON error is printed, and whatever was built so far is returned.
     */
    private String buildAddToCartJson(String proId, String proQty, String has_customOption, JSONArray detailsArray, JSONArray giftDetailsArray, String notes) {
        JSONObject requiredData = new JSONObject();
        try {
            JSONObject data = new JSONObject();
            if (userSession.getStoreId() != null && !TextUtils.isEmpty(userSession.getStoreId())) {
                data.put("store", userSession.getStoreId());
            } else {
                data.put("store", "1");
            }
            data.put("productId", proId);
            data.put("service", "addcartitem");
            data.put("currency", "KWD");
            data.put("customerId", userSession.getUserId());
            data.put("globalQty", proQty);
            data.put("note", notes);
            data.put("hasCustomOption", has_customOption);
            data.put("_productDetails", detailsArray);
            data.put("_productGiftDetails", giftDetailsArray);
            data.put("isFromCart", "false");
            if (!userSession.isLoggedIn()) {
                data.put("substoreId", userSession.getSubstoreId());
                if (userSession.getQuoteId() != null && !TextUtils.isEmpty(userSession.getQuoteId())) {
                    data.put("quoteId", userSession.getQuoteId());
                } else {
                    data.put("quoteId", "");
                }
                data.put("deviceId", Settings.Secure.getString(Objects.requireNonNull(getActivity()).getContentResolver(),
                        Settings.Secure.ANDROID_ID));
                if (userSession.getDeliveryMethod() != null && !TextUtils.isEmpty(userSession.getDeliveryMethod())) {
                    data.put("deliveryMethod", userSession.getDeliveryMethod());
                } else {
                    data.put("deliveryMethod", "");
                }
                if (userSession.getGovernorate() != null && !TextUtils.isEmpty(userSession.getGovernorate())) {
                    data.put("homeDeliveryGovernorate", userSession.getGovernorate());
                } else {
                    data.put("homeDeliveryGovernorate", "");
                }
                if (userSession.getAreaCode() != null && !TextUtils.isEmpty(userSession.getAreaCode())) {
                    data.put("homeDeliveryArea", userSession.getAreaCode());
                } else {
                    data.put("homeDeliveryArea", "");
                }
            } else {
                data.put("substoreId", "");
                data.put("quoteId", "");
                data.put("deviceId", "");
                data.put("deliveryMethod", "");
                data.put("homeDeliveryGovernorate", "");
                data.put("homeDeliveryArea", "");
            }
            requiredData.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return requiredData.toString();
    }


    //Sets the Home information
    private void handleHomeResponse(StoreInfo response) {
        if (response != null) {
            homeContainer.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            // On a "black listed" status (any case) the session is wiped but the language and
            // store id are kept, so the login screen opens in the same language and store;
            // CLEAR_TOP is set on the login intent.
            if (response.getCustomerStatus() != null && !TextUtils.isEmpty(response.getCustomerStatus()) &&
                    response.getCustomerStatus().equalsIgnoreCase("black listed")) {
                MainActivity.isLoggedIn = false;
                String selectedLanguage = userSession.getLanguage();
                String storeId = userSession.getStoreId();
                userSession.clearAll();
                userSession.setLanguage(selectedLanguage);
                userSession.setStoreId(storeId);
                MainActivity.cartCountBadge.setVisibility(View.INVISIBLE);
                Objects.requireNonNull(getActivity()).finish();
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            } else {
                bindHomeSections(response);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The shimmer is started on every resume; once bindHomeSections has hidden it, this only
        // animates a hidden view.
        homeShimmer.startShimmerAnimation();
        homeShimmer.startShimmerAnimation();
    }

    @Override
    public void onPause() {
        homeShimmer.stopShimmerAnimation();
        homeShimmer.stopShimmerAnimation();
        super.onPause();
    }

    /**
     * Requests one more page of the W1 category widget and appends its enabled items to the
     * existing grid adapter. Reaching the last page sets widgetsExhausted, which hands
     * bottom-of-scroll handling over to widget loading.
     */
    private void loadWidgetPage(String widgetCode, String page, String limit) {
        LinkedHashMap<String, String> parameters = new LinkedHashMap<>();
        if (userSession.getStoreId() != null && !TextUtils.isEmpty(userSession.getStoreId())) {
            parameters.put("store", userSession.getStoreId());
        } else {
            parameters.put("store", "1");
        }
        if (userSession.getUserId() != null && !TextUtils.isEmpty(userSession.getUserId())) {
            parameters.put("customerId", userSession.getUserId());
        } else {
            parameters.put("customerId", "");
        }
        parameters.put("widgetCode", widgetCode);
        if (!userSession.isLoggedIn() && (userSession.getSubstoreId() != null && !TextUtils.isEmpty(userSession.getSubstoreId()))) {
            parameters.put("subStoreId", userSession.getSubstoreId());
        } else {
            parameters.put("subStoreId", "");
        }
        if (!userSession.isLoggedIn() && (userSession.getQuoteId() != null && !TextUtils.isEmpty(userSession.getQuoteId()))) {
            parameters.put("quote_id", userSession.getQuoteId());
        } else {
            parameters.put("quote_id", "");
        }
        // pageNumber is the already-raised currentWidgetPage, and widgetContentLimit the page size
        // parsed from the home payload.
        parameters.put("pageNumber", page);
        parameters.put("widgetContentLimit", limit);
        showLoading();
        ApiService homeWidgetClient = RetrofitClient.getClient().create(ApiService.class);
        widgetContentCall = homeWidgetClient.getWidgetElementList(parameters);
        Logger.log(widgetContentCall.request().url().toString());
        widgetContentCall.enqueue(new Callback<HomeWidgetResponse>() {
            @Override
            public void onResponse(Call<HomeWidgetResponse> call, Response<HomeWidgetResponse> secondResponse) {
                if (secondResponse.isSuccessful()) {
                    HomeWidgetResponse widgetResponse;
                    emptyView.setVisibility(View.GONE);
                    homeContainer.setVisibility(View.VISIBLE);
                    widgetPageIdle = true;
                    // The check compares with the raised page number, so with 3 pages the flag
                    // turns on when page 3 succeeds.
                    if (currentWidgetPage == totalHomePages) {
                        widgetsExhausted = true;
                    }

                    widgetResponse = secondResponse.body();
                    assert widgetResponse != null;
                    if (widgetResponse.getStatus() == 1) {
                        if (widgetResponse.getWidgetContent() != null) {
                            if (widgetResponse.getWidgetContent().size() > 0) {
                                List<WidgetElement> categories = new ArrayList<>();
                                int i = 0;
                                for (WidgetElement element : widgetResponse.getWidgetContent()) {
                                    if (element.getEnabled() == 1) {
                                        categories.add(widgetResponse.getWidgetContent().get(i));
                                    }
                                    i++;
                                }
                                categoryAdapter.addItems(categories);
                            }
                        }
                    }
                    hideLoading();
                } else {
                    // An HTTP error rolls the page back and replaces the home content with the
                    // error view.
                    currentWidgetPage--;
                    widgetPageIdle = true;
                    if (isAdded()) {
                        homeContainer.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                        emptyTitleTextView.setVisibility(View.VISIBLE);
                        emptyImageView.setImageResource(R.drawable.error);
                        emptyTitleTextView.setText(getResources()
                                .getString(R.string.something_went_wrong_here));
                        emptyTextView.setText(getResources()
                                .getString(R.string.sorry_we_re_having_some_technical_issues_try_to_refresh_the_page_after_sometime));
                    }
                    hideLoading();
                }
            }

            @Override
            public void onFailure(Call<HomeWidgetResponse> call, Throwable t) {
                // A network failure also rolls the page back, but only shows a toast, and none for
                // a cancelled call.
                currentWidgetPage--;
                widgetPageIdle = true;
                if (isAdded()) {
                    if (!call.isCanceled()) {
                        Toast.makeText(getActivity(), R.string.something_went_wrong_please_try_again, Toast.LENGTH_LONG).show();
                    }
                    hideLoading();
                }
            }
        });
    }

    /**
     * Opens search results for a term. When both a filter type and an attribute id are given, the
     * search is narrowed to that attribute and FilterState is marked as filtered. Otherwise a
     * generic search is sent with filter_type "filter_type" and a single-space attribute id, and
     * marked unfiltered.
     */
    private void openSearchResults(String filterType, String attributeId, String trimmedSearch) {
        if (attributeId != null && !attributeId.equals("") &&
                filterType != null && !filterType.equals("")) {
            // The term is copied into several FilterState fields, and the sort is reset to
            // position, ascending, so the result list opens in its default order.
            FilterState.getInstance().sortCheckBox = null;
            FilterState.getInstance().searchText = trimmedSearch;
            FilterState.getInstance().sizeFilter = trimmedSearch;
            //Reset to Default Sorting
            sortOrder = "asc";
            FilterState.getInstance().sortOrder = sortOrder;
            sortType = "position";
            FilterState.getInstance().sortBy = sortType;

            FilterState.getInstance().selectedIds = attributeId;
            FilterState.getInstance().selectedFilterType = filterType;
            LinkedHashMap<String, String> parameters = new LinkedHashMap<>();
            if (userSession.getStoreId() != null && !TextUtils.isEmpty(userSession.getStoreId())) {
                parameters.put("store", userSession.getStoreId());
            } else {
                parameters.put("store", "1");
            }
            if (userSession.getUserId() != null && !TextUtils.isEmpty(userSession.getUserId())) {
                parameters.put("customer_id", userSession.getUserId());
            } else {
                parameters.put("customer_id", "");
            }
            if (!userSession.isLoggedIn() && (userSession.getSubstoreId() != null && !TextUtils.isEmpty(userSession.getSubstoreId()))) {
                parameters.put("substore_id", userSession.getSubstoreId());
            } else {
                parameters.put("substore_id", "");
            }
            parameters.put("currency", "KWD");
            parameters.put("sortType", sortType);
            parameters.put("sortorder", sortOrder);
            parameters.put("search_data", trimmedSearch);
            parameters.put("filter_type", filterType);
            parameters.put("attribute_id", attributeId);
            parameters.put("currentpage", "1");
            parameters.put("pagesize", "24");
            parameters.put("version", "1");
            listType = "search";
            LinkedHashMap<String, String> filterParams = new LinkedHashMap<>();
            if (userSession.getStoreId() != null && !TextUtils.isEmpty(userSession.getStoreId())) {
                filterParams.put("store", userSession.getStoreId());
            } else {
                filterParams.put("store", "1");
            }
            if (userSession.getUserId() != null && !TextUtils.isEmpty(userSession.getUserId())) {
                filterParams.put("customer_id", userSession.getUserId());
            } else {
                filterParams.put("customer_id", "");
            }
            if (!userSession.isLoggedIn() && (userSession.getSubstoreId() != null && !TextUtils.isEmpty(userSession.getSubstoreId()))) {
                filterParams.put("substore_id", userSession.getSubstoreId());
            } else {
                filterParams.put("substore_id", "");
            }
            filterParams.put("currency", "KWD");
            filterParams.put("search_data", trimmedSearch);
            filterParams.put("filter_type", filterType);
            filterParams.put("attribute_id", attributeId);
            filterListType = "searchfilters";
            Bundle args = new Bundle();
            args.putString("KEY_SEARCH", trimmedSearch);
            FilterState.getInstance().categoryOrQuery = trimmedSearch;
            FilterState.getInstance().vendorFilter = trimmedSearch;
            FilterState.getInstance().extraFilter = trimmedSearch;
            FilterState.getInstance().filterApplied = true;
            FilterState.getInstance().selectedIndex = 0;
            // The first constructor argument is false for searches, while category lists pass
            // true.
            ProductListFragment listFragment = new ProductListFragment(false, listType, filterListType, parameters, filterParams);
            listFragment.setArguments(args);
            addFragment(listFragment, "ProductListFragment");
        } else {
            FilterState.getInstance().sortCheckBox = null;
            FilterState.getInstance().searchText = trimmedSearch;
            FilterState.getInstance().sizeFilter = trimmedSearch;
            //Reset to Default Sorting
            sortOrder = "asc";
            FilterState.getInstance().sortOrder = sortOrder;
            sortType = "position";
            FilterState.getInstance().sortBy = sortType;
            LinkedHashMap<String, String> parameters = new LinkedHashMap<>();
            if (userSession.getStoreId() != null && !TextUtils.isEmpty(userSession.getStoreId())) {
                parameters.put("store", userSession.getStoreId());
            } else {
                parameters.put("store", "1");
            }
            if (userSession.getUserId() != null && !TextUtils.isEmpty(userSession.getUserId())) {
                parameters.put("customer_id", userSession.getUserId());
            } else {
                parameters.put("customer_id", "");
            }
            if (!userSession.isLoggedIn() && (userSession.getSubstoreId() != null && !TextUtils.isEmpty(userSession.getSubstoreId()))) {
                parameters.put("substore_id", userSession.getSubstoreId());
            } else {
                parameters.put("substore_id", "");
            }
            parameters.put("currency", "KWD");
            parameters.put("sortType", sortType);
            parameters.put("sortorder", sortOrder);
            parameters.put("search_data", trimmedSearch);
            parameters.put("filter_type", "filter_type");
            parameters.put("attribute_id", " ");
            parameters.put("currentpage", "1");
            parameters.put("pagesize", "24");
            parameters.put("version", "1");
            listType = "search";
            LinkedHashMap<String, String> filterParams = new LinkedHashMap<>();
            if (userSession.getStoreId() != null && !TextUtils.isEmpty(userSession.getStoreId())) {
                filterParams.put("store", userSession.getStoreId());
            } else {
                filterParams.put("store", "1");
            }
            if (userSession.getUserId() != null && !TextUtils.isEmpty(userSession.getUserId())) {
                filterParams.put("customer_id", userSession.getUserId());
            } else {
                filterParams.put("customer_id", "");
            }
            if (!userSession.isLoggedIn() && (userSession.getSubstoreId() != null && !TextUtils.isEmpty(userSession.getSubstoreId()))) {
                filterParams.put("substore_id", userSession.getSubstoreId());
            } else {
                filterParams.put("substore_id", "");
            }
            filterParams.put("currency", "KWD");
            filterParams.put("search_data", trimmedSearch);
            filterParams.put("filter_type", "filter_type");
            filterParams.put("attribute_id", " ");
            filterListType = "searchfilters";
            Bundle args = new Bundle();
            args.putString("KEY_SEARCH", trimmedSearch);
            FilterState.getInstance().categoryOrQuery = trimmedSearch;
            FilterState.getInstance().vendorFilter = trimmedSearch;
            FilterState.getInstance().extraFilter = trimmedSearch;
            FilterState.getInstance().filterApplied = false;
            FilterState.getInstance().selectedIndex = 0;
            ProductListFragment listFragment = new ProductListFragment(false, listType, filterListType, parameters, filterParams);
            listFragment.setArguments(args);
            addFragment(listFragment, "ProductListFragment");
        }

    }

    /**
     * Opens a category's products. With both a filter type and an attribute id, the list type is
     * "filtercollection" and carries that filter. Otherwise the plain "products" list is used,
     * with filter type category_id and a single-space attribute id. Both paths reset the sort and
     * clear the selected names.
     */
    private void openCategoryProducts(String filterType, String attributeId, String categoryId) {
        if (attributeId != null && !attributeId.equals("") &&
                filterType != null && !filterType.equals("")) {
            FilterState.getInstance().sortCheckBox = null;
            //Reset to Default Sorting
            sortOrder = "asc";
            FilterState.getInstance().sortOrder = sortOrder;
            sortType = "position";
            FilterState.getInstance().sortBy = sortType;

            FilterState.getInstance().selectedIds = attributeId;
            FilterState.getInstance().selectedFilterType = filterType;
            LinkedHashMap<String, String> parameters = new LinkedHashMap<>();
            if (userSession.getStoreId() != null && !TextUtils.isEmpty(userSession.getStoreId())) {
                parameters.put("store", userSession.getStoreId());
            } else {
                parameters.put("store", "1");
            }
            if (userSession.getUserId() != null && !TextUtils.isEmpty(userSession.getUserId())) {
                parameters.put("customer_id", userSession.getUserId());
            } else {
                parameters.put("customer_id", "");
            }
            if (!userSession.isLoggedIn() && (userSession.getSubstoreId() != null && !TextUtils.isEmpty(userSession.getSubstoreId()))) {
                parameters.put("substore_id", userSession.getSubstoreId());
            } else {
                parameters.put("substore_id", "");
            }
            parameters.put("currency", "KWD");
            parameters.put("sortType", sortType);
            parameters.put("sortorder", sortOrder);
            parameters.put("categoryid", categoryId);
            parameters.put("filter_type", filterType);
            parameters.put("attribute_id", attributeId);
            parameters.put("currentpage", "1");
            parameters.put("pagesize", "24");
            parameters.put("version", "1");
            listType = "filtercollection";
            LinkedHashMap<String, String> filterParams = new LinkedHashMap<>();
            if (userSession.getStoreId() != null && !TextUtils.isEmpty(userSession.getStoreId())) {
                filterParams.put("store", userSession.getStoreId());
            } else {
                filterParams.put("store", "1");
            }
            if (userSession.getUserId() != null && !TextUtils.isEmpty(userSession.getUserId())) {
                filterParams.put("customer_id", userSession.getUserId());
            } else {
                filterParams.put("customer_id", "");
            }
            if (!userSession.isLoggedIn() && (userSession.getSubstoreId() != null && !TextUtils.isEmpty(userSession.getSubstoreId()))) {
                filterParams.put("substore_id", userSession.getSubstoreId());
            } else {
                filterParams.put("substore_id", "");
            }
            filterParams.put("currency", "KWD");
            filterParams.put("cat_id", categoryId);
            filterParams.put("filter_type", filterType);
            filterParams.put("attribute_id", attributeId);
            filterListType = "productfilters";
            Bundle args = new Bundle();
            args.putString("KEY_CATEGORY_ID", categoryId);
            FilterState.getInstance().categoryOrQuery = categoryId;
            FilterState.getInstance().selectedNames = "";
            FilterState.getInstance().filterApplied = true;
            FilterState.getInstance().selectedIndex = 0;
            ProductListFragment listFragment = new ProductListFragment(true, listType, filterListType, parameters, filterParams);
            listFragment.setArguments(args);
            addFragment(listFragment, "ProductListFragment");
        } else {
            FilterState.getInstance().sortCheckBox = null;
            //Reset to Default Sorting
            sortOrder = "asc";
            FilterState.getInstance().sortOrder = sortOrder;
            sortType = "position";
            FilterState.getInstance().sortBy = sortType;

            LinkedHashMap<String, String> parameters = new LinkedHashMap<>();
            if (userSession.getStoreId() != null && !TextUtils.isEmpty(userSession.getStoreId())) {
                parameters.put("store", userSession.getStoreId());
            } else {
                parameters.put("store", "1");
            }
            if (userSession.getUserId() != null && !TextUtils.isEmpty(userSession.getUserId())) {
                parameters.put("customer_id", userSession.getUserId());
            } else {
                parameters.put("customer_id", "");
            }
            if (!userSession.isLoggedIn() && (userSession.getSubstoreId() != null && !TextUtils.isEmpty(userSession.getSubstoreId()))) {
                parameters.put("substore_id", userSession.getSubstoreId());
            } else {
                parameters.put("substore_id", "");
            }
            parameters.put("currency", "KWD");
            parameters.put("sortType", sortType);
            parameters.put("sortorder", sortOrder);
            parameters.put("categoryid", categoryId);
            parameters.put("currentpage", "1");
            parameters.put("pagesize", "24");
            parameters.put("version", "1");
            listType = "products";
            LinkedHashMap<String, String> filterParams = new LinkedHashMap<>();
            if (userSession.getStoreId() != null && !TextUtils.isEmpty(userSession.getStoreId())) {
                filterParams.put("store", userSession.getStoreId());
            } else {
                filterParams.put("store", "1");
            }
            if (userSession.getUserId() != null && !TextUtils.isEmpty(userSession.getUserId())) {
                filterParams.put("customer_id", userSession.getUserId());
            } else {
                filterParams.put("customer_id", "");
            }
            if (!userSession.isLoggedIn() && (userSession.getSubstoreId() != null && !TextUtils.isEmpty(userSession.getSubstoreId()))) {
                filterParams.put("substore_id", userSession.getSubstoreId());
            } else {
                filterParams.put("substore_id", "");
            }
            filterParams.put("currency", "KWD");
            filterParams.put("cat_id", categoryId);
            filterParams.put("filter_type", "category_id");
            filterParams.put("attribute_id", " ");
            filterListType = "productfilters";
            Bundle args = new Bundle();
            args.putString("KEY_CATEGORY_ID", categoryId);
            FilterState.getInstance().categoryOrQuery = categoryId;
            FilterState.getInstance().selectedNames = "";
            FilterState.getInstance().filterApplied = false;
            FilterState.getInstance().selectedIndex = 0;

            ProductListFragment listFragment = new ProductListFragment(true, listType, filterListType, parameters, filterParams);
            listFragment.setArguments(args);
            addFragment(listFragment, "ProductListFragment");
        }
    }

    /**
     * Routes a tap from any widget by its type: "search" opens search results, "product" opens the
     * detail page by id (without a name), and any other type opens a category's products. An empty
     * term or id does nothing.
     */
    private void handleItemClick(String type, String id, String nameEn,
                                 String nameAr, String filterType, String attributeId) {
        if (!type.equals("") && type.equalsIgnoreCase("search")) {
            // Handle language
            if (userSession.getLanguage().equalsIgnoreCase("ar")) {
                if (nameAr != null && !TextUtils.isEmpty(nameAr)) {
                    openSearchResults(filterType, attributeId, nameAr);
                } else if (nameEn != null && !TextUtils.isEmpty(nameEn)) {
                    openSearchResults(filterType, attributeId, nameEn);
                }
            } else {
                if (nameEn != null && !TextUtils.isEmpty(nameEn)) {
                    openSearchResults(filterType, attributeId, nameEn);
                }
            }
        } else if (!type.equals("") && type.equalsIgnoreCase("product")) {
            if (!TextUtils.isEmpty(id)) {
                Bundle bundle = new Bundle();
                bundle.putString("pid", id);
                ProductDetailFragment _fragment = new ProductDetailFragment();
                _fragment.setArguments(bundle);
                addFragment(_fragment, "ProductDetailPageFragment");
            }
        } else {
            if (!TextUtils.isEmpty(id)) {
                openCategoryProducts(filterType, attributeId, id);
            }
        }
    }

    /**
     * One progress bar is shared by category paging and both widget-list requests, so whichever
     * finishes first hides it even if another is still running.
     */
    private void showLoading() {
        progressBar.setVisibility(View.VISIBLE);
    }
    private void hideLoading() {
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Requests the next batch of widgets, excluding every code passed in; it is used whenever the
     * W7 widget has nothing left to continue. Guests are sent as customerId "1", and sub-store and
     * quote ids only for guests.
     */
    private void loadNextWidgets(String widgetCode, String limit) {
        LinkedHashMap<String, String> parameters = new LinkedHashMap<>();
        if (userSession.getStoreId() != null && !TextUtils.isEmpty(userSession.getStoreId())) {
            parameters.put("store", userSession.getStoreId());
        } else {
            parameters.put("store", "1");
        }
        if (userSession.getUserId() != null && !TextUtils.isEmpty(userSession.getUserId())) {
            parameters.put("customerId", userSession.getUserId());
        } else {
            parameters.put("customerId", "1");
        }
        if (!userSession.isLoggedIn() && (userSession.getSubstoreId() != null && !TextUtils.isEmpty(userSession.getSubstoreId()))) {
            parameters.put("subStoreId", userSession.getSubstoreId());
        } else {
            parameters.put("subStoreId", "");
        }
        if (!userSession.isLoggedIn() && (userSession.getQuoteId() != null && !TextUtils.isEmpty(userSession.getQuoteId()))) {
            parameters.put("quote_id", userSession.getQuoteId());
        } else {
            parameters.put("quote_id", "");
        }
        parameters.put("excludeList", widgetCode);
        parameters.put("nextWidgetLimit", limit);
        showLoading();
        ApiService client = RetrofitClient.getClient().create(ApiService.class);
        widgetListCall = client.getWidgetList(parameters);
        Logger.log(widgetListCall.request().url().toString());
        widgetListCall.enqueue(new Callback<WidgetListResponse>() {
            @Override
            public void onResponse(Call<WidgetListResponse> call, Response<WidgetListResponse> response) {
                new Gson();
                if (response.isSuccessful()) {
                    WidgetListResponse widgetListResponse = response.body();
                    if (widgetListResponse.getStatus() == 1) {
                        // The false flag makes a W7 widget in this batch record its code and item
                        // count as a newly shown widget.
                        bindWidgets(widgetListResponse, false);
                        widgetListResponse.getWidgetList().size();
                    }
                    hideLoading();
                    emptyView.setVisibility(View.GONE);
                    homeContainer.setVisibility(View.VISIBLE);
                    // On success the guard is reset after binding, so a bottom-of-scroll during
                    // binding cannot start a second request.
                    widgetRequestIdle = true;
                } else {
                    if (isAdded()) {
                        // An HTTP error resets the guard only while attached, then shows the error
                        // view in place of the home content.
                        widgetRequestIdle = true;
                        homeContainer.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                        emptyTitleTextView.setVisibility(View.VISIBLE);
                        emptyImageView.setImageResource(R.drawable.error);
                        emptyTitleTextView.setText(getResources()
                                .getString(R.string.something_went_wrong_here));
                        emptyTextView.setText(getResources()
                                .getString(R.string.sorry_we_re_having_some_technical_issues_try_to_refresh_the_page_after_sometime));
                        hideLoading();
                    }
                }
            }

            @Override
            public void onFailure(Call<WidgetListResponse> call, Throwable t) {
                if (isAdded()) {
                    widgetRequestIdle = true;
                    if (!call.isCanceled()) {
                        Toast.makeText(getActivity(), R.string.something_went_wrong_please_try_again, Toast.LENGTH_LONG).show();
                    }
                }
                hideLoading();
            }
        });
    }

    /**
     * Goes through the batch in order and binds each known code with a non-empty payload. A known
     * code with an empty payload is still recorded, so it is excluded from the next request.
     * Unknown codes are neither bound nor recorded.
     */
    private void bindWidgets(WidgetListResponse widgetList, boolean onLoad) {
        //Load and Set to a loop to go through the widget list
        if (widgetList != null && widgetList.getWidgetList().size() > 0) {
            for (WidgetData data : widgetList.getWidgetList()) {
                // A W7 widget ends the loop, so widgets after it in the same batch are not bound.
                // For example, [W6 empty, W2 with items, W7 with items, W3] records W6, binds W2
                // and W7, and skips W3.
                if (data.getWidgetCode().equalsIgnoreCase("W7")) {
                    currentWidgetCode = "W7";
                    if (data.getPromotableProducts() != null && data.getPromotableProducts().size() > 0) {
                        bindPromotable(data, onLoad);
                        return;
                    } else {
                        // An empty W7 is recorded only on a fresh load; on a continuation it is
                        // already in the list.
                        if (!onLoad) {
                            widgetCode = widgetCode + "," + data.getWidgetCode();
                            loadedWidgetCodes.add(data.getWidgetCode());
                        }
                        return;
                    }
                } else if (data.getWidgetCode().equalsIgnoreCase("W6")) {
                    currentWidgetCode = "W6";
                    if (data.getFrequentlyBought() != null && data.getFrequentlyBought().size() > 0) {
                        bindFrequentlyBought(data);
                    } else {
                        widgetCode = widgetCode + "," + data.getWidgetCode();
                        loadedWidgetCodes.add(data.getWidgetCode());
                    }
                } else if (data.getWidgetCode().equalsIgnoreCase("W2")) {
                    currentWidgetCode = "W2";
                    if (data.getWidgetContent() != null && data.getWidgetContent().size() > 0) {
                        bindDiscover(data);
                    } else {
                        widgetCode = widgetCode + "," + data.getWidgetCode();
                        loadedWidgetCodes.add(data.getWidgetCode());
                    }
                } else if (data.getWidgetCode().equalsIgnoreCase("W3")) {
                    currentWidgetCode = "W3";
                    if (data.getWidgetContent() != null && data.getWidgetContent().size() > 0) {
                        bindShopByDiet(data);
                    } else {
                        widgetCode = widgetCode + "," + data.getWidgetCode();
                        loadedWidgetCodes.add(data.getWidgetCode());
                    }
                } else if (data.getWidgetCode().equalsIgnoreCase("W8")) {
                    currentWidgetCode = "W8";
                    if (data.getWidgetContent() != null && data.getWidgetContent().size() > 0) {
                        bindPopularBrands(data);
                    } else {
                        widgetCode = widgetCode + "," + data.getWidgetCode();
                        loadedWidgetCodes.add(data.getWidgetCode());
                    }
                } else if (data.getWidgetCode().equalsIgnoreCase("W4")) {
                    currentWidgetCode = "W4";
                    if (data.getWidgetContent() != null && data.getWidgetContent().size() > 0) {
                        bindDiscoverBrands(data);
                    } else {
                        widgetCode = widgetCode + "," + data.getWidgetCode();
                        loadedWidgetCodes.add(data.getWidgetCode());
                    }
                } else if (data.getWidgetCode().equalsIgnoreCase("W5")) {
                    currentWidgetCode = "W5";
                    if (data.getWidgetContent() != null && data.getWidgetContent().size() > 0) {
                        bindSpecialBlock(data);
                    } else {
                        widgetCode = widgetCode + "," + data.getWidgetCode();
                        loadedWidgetCodes.add(data.getWidgetCode());
                    }
                }
            }
        }
    }

    /**
     * Adds one block of W7 promotable categories. Every call adds a new view, so continuation
     * batches show up as further blocks below. The category id of each block is added to the
     * excluded sub-block list for the next continuation.
     */
    private void bindPromotable(WidgetData data, boolean onLoad) {
        if (data != null) {
            widgetCode = widgetCode + "," + data.getWidgetCode();
            // Only a fresh W7 counts as a new widget and sets totalWidgetItems; a continuation
            // leaves both as they are, so loadMoreOnScroll keeps comparing against the first
            // total.
            if (!onLoad) {
                widgetCount++;
                loadedWidgetCodes.add(data.getWidgetCode());
                totalWidgetItems = data.getTotalElementCount();
            }
            // The content limit, parsed as an integer, goes to the adapter as promotableLimit.
            promotableLimit = Integer.parseInt(data.getWidgetContentLimit());
            if (data.getPromotableProducts().size() > 0) {
                for (CategoryProducts subWidget : data.getPromotableProducts()) {
                    excludedSubWidgetIds.add(subWidget.getCategoryId());
                }
                View view = inflater.inflate(R.layout.promotable_products, null);
                RecyclerView rvPromotable = view.findViewById(R.id.rvPromotable);
                rvPromotable.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
                rvPromotable.setHasFixedSize(true);
                rvPromotable.setNestedScrollingEnabled(false);
                if (data.getPromotableProducts().size() > 0) {
                    FrequentlyBoughtAdapter promotableAdapter = new FrequentlyBoughtAdapter(promotableLimit, getActivity(), data.getPromotableProducts(), promotableListener);
                    rvPromotable.setAdapter(promotableAdapter);
                }
                widgetContainer.addView(view);
            }
        }
    }

    /**
     * Binds a W2 widget as a horizontal row whose height is two thirds of the screen width.
     * PagerSnapHelper stops it on one item per swipe, and more pages load when the row can no
     * longer scroll towards its end.
     */
    private void bindDiscover(WidgetData data) {
        widgetCount++;
        widgetCode = widgetCode + "," + data.getWidgetCode();
        loadedWidgetCodes.add(data.getWidgetCode());
        View view = inflater.inflate(R.layout.discover, null);
        TextView title = view.findViewById(R.id.tvDiscover);
        title.setTypeface(boldFont);
        title.setText(data.getWidgetTitle());
        int height = getWidgetHeight("W2");
        RecyclerView rvDiscover = view.findViewById(R.id.rvDiscover);
        rvDiscover.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        rvDiscover.setHasFixedSize(true);
        rvDiscover.getLayoutParams().height = height;
        rvDiscover.requestLayout();
        SnapHelper snapHelper = new PagerSnapHelper();
        snapHelper.attachToRecyclerView(rvDiscover);
        discoverAdapter = new DiscoverAdapter(getActivity(), data.getWidgetContent(), new DiscoverAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(String type, String id, String nameEn, String nameAr, String filterType, String attributeId) {
                handleItemClick(type, id, nameEn, nameAr, filterType, attributeId);
            }
        });
        rvDiscover.setAdapter(discoverAdapter);
        widgetContainer.addView(view);
        int pageSize = data.getTotalElementCount();
        discoverPageCount = calcPageCount(Integer.parseInt(data.getWidgetContentLimit()), data.getTotalElementCount());
        rvDiscover.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newScrollState) {
                super.onScrollStateChanged(recyclerView, newScrollState);
                // The end direction flips for Arabic, where the row is right to left; see the W6
                // row for the same check.
                int scrollDirection = userSession.getLanguage().equals("ar") ? -1 : 1;
                if (!rvDiscover.canScrollHorizontally(scrollDirection)) {
                    if (discoverPage < discoverPageCount && discoverIdle) {
                        discoverIdle = false;
                        discoverPage++;
                        LinkedHashMap<String, String> params = buildWidgetParams(data.getWidgetCode(), String.valueOf(discoverPage), data.getWidgetContentLimit());
                        loadDiscover(params);
                    }
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

    }

    /**
     * Number of pages for a widget row, where the first argument is the page size and the second
     * the total item count. The total is capped at 10 and then divided with rounding up: size 4
     * and total 25 give 10/4 rounded up, so 3; size 5 and total 8 give 2. The page size must not
     * be zero.
     */
    private int calcPageCount(int i, int i1) {
        int pageCount = i1;
        if (pageCount >= 10) {
            pageCount = 10;
        }
        if (pageCount % i == 0) {
            return pageCount / i;
        } else {
            return (pageCount / i) + 1;
        }
    }

    /**
     * Shared parameters for one page of a widget: store (default "1"), customerId (default "1" for
     * guests), the widget code, guest-only sub-store and quote ids, the page number and the page
     * size.
     */
    private LinkedHashMap<String, String> buildWidgetParams(String widgetCode, String pageNumber, String size) {
        LinkedHashMap<String, String> parameters = new LinkedHashMap<>();
        if (userSession.getStoreId() != null && !TextUtils.isEmpty(userSession.getStoreId())) {
            parameters.put("store", userSession.getStoreId());
        } else {
            parameters.put("store", "1");
        }
        if (userSession.getUserId() != null && !TextUtils.isEmpty(userSession.getUserId())) {
            parameters.put("customerId", userSession.getUserId());
        } else {
            parameters.put("customerId", "1");
        }
        parameters.put("widgetCode", widgetCode);
        if (!userSession.isLoggedIn() && (userSession.getSubstoreId() != null && !TextUtils.isEmpty(userSession.getSubstoreId()))) {
            parameters.put("subStoreId", userSession.getSubstoreId());
        } else {
            parameters.put("subStoreId", "");
        }
        if (!userSession.isLoggedIn() && (userSession.getQuoteId() != null && !TextUtils.isEmpty(userSession.getQuoteId()))) {
            parameters.put("quote_id", userSession.getQuoteId());
        } else {
            parameters.put("quote_id", "");
        }
        parameters.put("pageNumber", pageNumber);
        parameters.put("widgetContentLimit", size);
        return parameters;
    }

    /**
     * Loads one more W2 page. Success clears the guard and appends any items. HTTP errors and
     * failures roll the page back so the next end-of-row scroll retries it; a reply whose status
     * is not 1 keeps the page raised.
     */
    private void loadDiscover(LinkedHashMap<String, String> params) {
        ApiService client = RetrofitClient.getClient().create(ApiService.class);
        Call<HomeWidgetResponse> discoverCall = client.getWidgetElementList(params);
        Logger.log(discoverCall.request().url().toString());
        discoverCall.enqueue(new Callback<HomeWidgetResponse>() {
            @Override
            public void onResponse(Call<HomeWidgetResponse> call, Response<HomeWidgetResponse> secondResponse) {
                if (secondResponse.isSuccessful()) {
                    discoverIdle = true;
                    HomeWidgetResponse widgetResponse = secondResponse.body();
                    assert widgetResponse != null;
                    if (widgetResponse.getStatus() == 1) {
                        List<WidgetElement> categories = widgetResponse.getWidgetContent();
                        if (categories != null && categories.size() > 0) {
                            appendDiscover(categories);
                        }
                    }
                } else {
                    discoverPage--;
                    discoverIdle = true;
                }
            }

            @Override
            public void onFailure(Call<HomeWidgetResponse> call, Throwable t) {
                discoverIdle = true;
                discoverPage--;
            }
        });
    }

    /**
     * Appends item by item to the W2 adapter, and does nothing before that row has been bound.
     */
    private void appendDiscover(List<WidgetElement> categories) {
        if (discoverAdapter != null) {
            for (WidgetElement item : categories) {
                discoverAdapter.addItem(item);
            }
        }
    }

    /**
     * Binds a W3 widget as a horizontal row, paged the same way as W2 but without snapping or a
     * fixed height.
     */
    private void bindShopByDiet(WidgetData data) {
        widgetCount++;
        widgetCode = widgetCode + "," + data.getWidgetCode();
        loadedWidgetCodes.add(data.getWidgetCode());
        View view = inflater.inflate(R.layout.shop_by_diet, null);
        TextView title = view.findViewById(R.id.tvShopbyDiet);
        title.setTypeface(boldFont);
        title.setText(data.getWidgetTitle());
        RecyclerView rvShopbyDiet = view.findViewById(R.id.rvShopbyDiet);
        rvShopbyDiet.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        rvShopbyDiet.setHasFixedSize(true);
        shopByDietAdapter = new ShopByDietAdapter(Objects.requireNonNull(getActivity()), data.getWidgetContent(), new ShopByDietAdapter.CategoryClickListener() {
            @Override
            public void onCategorySelected(String type, String id, String nameEn, String nameAr, String filterType, String attributeId) {
                handleItemClick(type, id, nameEn, nameAr, filterType, attributeId);
            }
        });
        rvShopbyDiet.setAdapter(shopByDietAdapter);
        //End of binding
        widgetContainer.addView(view);
        shopByDietPageCount = calcPageCount(Integer.parseInt(data.getWidgetContentLimit()), data.getTotalElementCount());
        rvShopbyDiet.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newScrollState) {
                super.onScrollStateChanged(recyclerView, newScrollState);
                int scrollDirection = userSession.getLanguage().equals("ar") ? -1 : 1;
                if (!rvShopbyDiet.canScrollHorizontally(scrollDirection)) {
                    if (shopByDietPage < shopByDietPageCount && shopByDietIdle) {
                        shopByDietIdle = false;
                        shopByDietPage++;
                        LinkedHashMap<String, String> params = buildWidgetParams(data.getWidgetCode(), String.valueOf(shopByDietPage), data.getWidgetContentLimit());
                        loadShopByDiet(params);
                    }
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    /**
     * Same page, guard and rollback handling as loadDiscover, for the W3 row.
     */
    private void loadShopByDiet(LinkedHashMap<String, String> params) {
        ApiService client = RetrofitClient.getClient().create(ApiService.class);
        Call<HomeWidgetResponse> shopByDietCall = client.getWidgetElementList(params);
        Logger.log(shopByDietCall.request().url().toString());
        shopByDietCall.enqueue(new Callback<HomeWidgetResponse>() {
            @Override
            public void onResponse(Call<HomeWidgetResponse> call, Response<HomeWidgetResponse> secondResponse) {
                if (secondResponse.isSuccessful()) {
                    shopByDietIdle = true;
                    HomeWidgetResponse widgetResponse = secondResponse.body();
                    assert widgetResponse != null;
                    if (widgetResponse.getStatus() == 1) {
                        List<WidgetElement> categories = widgetResponse.getWidgetContent();
                        if (categories != null && categories.size() > 0) {
                            appendShopByDiet(categories);
                        }
                    }
                } else {
                    shopByDietPage--;
                    shopByDietIdle = true;
                }
            }

            @Override
            public void onFailure(Call<HomeWidgetResponse> call, Throwable t) {
                shopByDietIdle = true;
                shopByDietPage--;
            }
        });
    }

    /**
     * Appends loaded W3 items to the row's adapter, and does nothing before the row exists.
     */
    private void appendShopByDiet(List<WidgetElement> categories) {
        if (shopByDietAdapter != null) {
            for (WidgetElement item : categories) {
                shopByDietAdapter.addItem(item);
            }
        }
    }

    /**
     * Binds a W8 widget as a horizontal brand row, paged through loadPopularBrands in the same way
     * as the other rows.
     */
    private void bindPopularBrands(WidgetData data) {
        widgetCount++;
        widgetCode = widgetCode + "," + data.getWidgetCode();
        loadedWidgetCodes.add(data.getWidgetCode());
        View view = inflater.inflate(R.layout.popular_brands, null);
        TextView title = view.findViewById(R.id.tvPopularBrands);
        title.setText(data.getWidgetTitle());
        RecyclerView rvPopularBrands = view.findViewById(R.id.rvPopularBrands);
        rvPopularBrands.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        rvPopularBrands.setHasFixedSize(true);
        popularBrandsAdapter = new BrandAdapter(getActivity(), data.getWidgetContent(), new BrandAdapter.OnBrandSelectedListener() {
            @Override
            public void onBrandSelected(String type, String id, String nameEn, String nameAr, String filterType, String attributeId) {
                handleItemClick(type, id, nameEn, nameAr, filterType, attributeId);
            }
        });
        rvPopularBrands.setAdapter(popularBrandsAdapter);
        //End of binding
        widgetContainer.addView(view);
        popularBrandsPageCount = calcPageCount(Integer.parseInt(data.getWidgetContentLimit()), data.getTotalElementCount());
        rvPopularBrands.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newScrollState) {
                super.onScrollStateChanged(recyclerView, newScrollState);
                int scrollDirection = userSession.getLanguage().equals("ar") ? -1 : 1;
                if (!rvPopularBrands.canScrollHorizontally(scrollDirection)) {
                    if (popularBrandsPage < popularBrandsPageCount && popularBrandsIdle) {
                        popularBrandsIdle = false;
                        popularBrandsPage++;
                        LinkedHashMap<String, String> params = buildWidgetParams(data.getWidgetCode(), String.valueOf(popularBrandsPage), data.getWidgetContentLimit());
                        loadPopularBrands(params);
                    }
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    /**
     * Same page, guard and rollback handling as loadDiscover, for the W8 row.
     */
    private void loadPopularBrands(LinkedHashMap<String, String> params) {
        ApiService client = RetrofitClient.getClient().create(ApiService.class);
        Call<HomeWidgetResponse> popularBrandsCall = client.getWidgetElementList(params);
        Logger.log(popularBrandsCall.request().url().toString());
        popularBrandsCall.enqueue(new Callback<HomeWidgetResponse>() {
            @Override
            public void onResponse(Call<HomeWidgetResponse> call, Response<HomeWidgetResponse> secondResponse) {
                if (secondResponse.isSuccessful()) {
                    popularBrandsIdle = true;
                    HomeWidgetResponse widgetResponse = secondResponse.body();
                    assert widgetResponse != null;
                    if (widgetResponse.getStatus() == 1) {
                        List<WidgetElement> categories = widgetResponse.getWidgetContent();
                        if (categories != null && categories.size() > 0) {
                            appendPopularBrands(categories);
                        }
                    }
                } else {
                    popularBrandsPage--;
                    popularBrandsIdle = true;
                }
            }

            @Override
            public void onFailure(Call<HomeWidgetResponse> call, Throwable t) {
                popularBrandsIdle = true;
                popularBrandsPage--;
            }
        });
    }

    /**
     * Appends loaded brands through the adapter's addBrand, and does nothing before the row
     * exists.
     */
    private void appendPopularBrands(List<WidgetElement> categories) {
        if (popularBrandsAdapter != null) {
            for (WidgetElement item : categories) {
                popularBrandsAdapter.addBrand(item);
            }
        }
    }

    /**
     * Binds a W4 widget as a vertical list that shows only the items delivered with the widget; it
     * has no paging.
     */
    private void bindDiscoverBrands(WidgetData data) {
        widgetCount++;
        widgetCode = widgetCode + "," + data.getWidgetCode();
        loadedWidgetCodes.add(data.getWidgetCode());
        View view = inflater.inflate(R.layout.discover_brands, null);
        TextView title = view.findViewById(R.id.tvDiscoverBrands);
        title.setTypeface(boldFont);
        title.setText(data.getWidgetTitle());
        RecyclerView rvDiscoverBrands = view.findViewById(R.id.rvDiscoverBrands);
        rvDiscoverBrands.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        rvDiscoverBrands.setHasFixedSize(true);
        DiscoverBrandsAdapter discoverBrandsAdapter = new DiscoverBrandsAdapter(getActivity(), data.getWidgetContent(), new DiscoverBrandsAdapter.OnBrandClickListener() {
            @Override
            public void onBrandClick(String type, String id, String nameEn, String nameAr, String filterType, String attributeId) {
                handleItemClick(type, id, nameEn, nameAr, filterType, attributeId);
            }
        });
        rvDiscoverBrands.setAdapter(discoverBrandsAdapter);
        widgetContainer.addView(view);
    }

    /**
     * Binds a W5 widget as a vertical list with no title and no paging, using the second
     * brand-list adapter.
     */
    private void bindSpecialBlock(WidgetData data) {
        widgetCount++;
        widgetCode = widgetCode + "," + data.getWidgetCode();
        loadedWidgetCodes.add(data.getWidgetCode());
        View view = inflater.inflate(R.layout.special_block, null);
        RecyclerView rvSpecialBlock = view.findViewById(R.id.rvSpecialBlock);
        rvSpecialBlock.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        rvSpecialBlock.setHasFixedSize(true);
        DiscoverBrandsAdapter2 specialBlockAdapter = new DiscoverBrandsAdapter2(Objects.requireNonNull(getActivity()), data.getWidgetContent(), new DiscoverBrandsAdapter2.BrandClickListener() {
            @Override
            public void onBrandSelected(String type, String id, String nameEn, String nameAr, String filterType, String attributeId) {
                handleItemClick(type, id, nameEn, nameAr, filterType, attributeId);
            }
        });
        rvSpecialBlock.setAdapter(specialBlockAdapter);
        widgetContainer.addView(view);
    }

    /**
     * Category grid taps go through the same type-based routing as the other widgets.
     */
    private final CategoryAdapter.OnCategorySelectedListener categoryListener = new CategoryAdapter.OnCategorySelectedListener() {
        @Override
        public void onCategorySelected(String type, String id, String nameEn, String nameAr, String filterType, String attributeId) {
            handleItemClick(type, id, nameEn, nameAr, filterType, attributeId);
        }
    };
    /**
     * Product-card taps in the W6 row open the detail page with id and title.
     */
    private final ProductCartAdapter.ProductDetailsListener productCardListener = (title, id) -> openProductDetailById(title, id);
    private void openProductDetailById(String title, String id) {
        Bundle bundle = new Bundle();
        bundle.putString("pid", id);
        bundle.putString("pname", title);
        showProductDetail(bundle);
    }

    private void showProductDetail(Bundle bundle) {
        ProductDetailFragment productFragment = new ProductDetailFragment();
        productFragment.setArguments(bundle);
        addFragment(productFragment, "ProductDetailPageFragment");
    }

    /**
     * Promotable product taps open the detail page. "View all" opens the category's products with
     * an empty filter, which takes the plain products path of openCategoryProducts.
     */
    private final FrequentlyBoughtAdapter.OnProductActionListener promotableListener = new FrequentlyBoughtAdapter.OnProductActionListener() {
        @Override
        public void onProductClicked(String title, String id) {
            Bundle bundle = new Bundle();
            bundle.putString("pid", id);
            bundle.putString("pname", title);
            showProductDetail(bundle);
        }

        @Override
        public void onViewAllClicked(String catalogId) {
            try {
                openCategoryProducts("", "", catalogId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    Dialog timeslotDialog;
    /**
     * Set while the timeslot popup is open and cleared only by its close button; the dialog cannot
     * be cancelled with back, so the flag cannot be left set by a dismissal it does not see.
     */
    boolean timeslotShowing = false;
    /**
     * Shows a full-screen, non-cancelable popup centred on the screen. Its layout direction
     * follows the stored language: left to right for "en", right to left for "ar", and unchanged
     * otherwise. An empty title or message keeps the layout's own text.
     */
    private void showTimeslotDialog(String title, String message) {
        timeslotDialog = new Dialog(getActivity(), R.style.FullScreenDialogStyle);
        timeslotDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Objects.requireNonNull(timeslotDialog.getWindow()).getAttributes().gravity = Gravity.CENTER;
        timeslotDialog.setContentView(R.layout.no_timeslot_popup);
        timeslotShowing = true;
        if (userSession.getLanguage().equals("en")) {
            timeslotDialog.getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        } else if (userSession.getLanguage().equals("ar")) {
            timeslotDialog.getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
        timeslotDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        ImageView imgClose = timeslotDialog.findViewById(R.id.imgClose);
        TextView txtTitle = timeslotDialog.findViewById(R.id.txtVTitle);
        TextView txtMssg = timeslotDialog.findViewById(R.id.txtVMessage);
        txtMssg.setTypeface(regularFont);
        txtTitle.setTypeface(semiboldFont);
        if (!TextUtils.isEmpty(title)) {
            txtTitle.setText(title);
        }
        if (!TextUtils.isEmpty(message)) {
            txtMssg.setText(message);
        }

        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                timeslotDialog.dismiss();
                timeslotShowing = false;
            }
        });
        timeslotDialog.getWindow().setBackgroundDrawableResource(R.color.background_dialog);
        timeslotDialog.setCancelable(false);
        timeslotDialog.show();
    }
}
