/*
 * Hosts the shop's main screen: it applies the chosen language before the layout is inflated,
 * wires the shared header (search box, barcode scanner, cart, wishlist, overflow menu, delivery
 * tabs) and the category drawer, and swaps screens into R.id.content_frame. Most header views are
 * static fields bound in onCreate, so fragments reshape the header through the static helpers near
 * the end, and those helpers only work once an activity has been created. Typed searches,
 * suggestion picks, barcode scans and view-intent links all build parameter maps and open a
 * product list, product detail or multi-search screen through navigateTo. Search and list state is
 * shared with other screens through the FilterState singleton. The stored delivery choice gates
 * everything: unless it reads "false", the activity hands over to DeliveryActivity.
 */
package com.teltefen.sultancenter;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.teltefen.sultancenter.adapter.autocomplete.AutoCompleteAdapter;
import com.teltefen.sultancenter.api.SearchApi;
import com.teltefen.sultancenter.application_controller.AppController;
import com.teltefen.sultancenter.custom_library_fragment_tx_lib.FragmentNavigator;
import com.teltefen.sultancenter.data_model.menu.MenuCategory;
import com.teltefen.sultancenter.data_model.category2.CategoryListResponse;
import com.teltefen.sultancenter.data_model.search.SearchTerm;
import com.teltefen.sultancenter.data_model.search.SearchTermsResponse;
import com.teltefen.sultancenter.fragment.account.AccountFragment;
import com.teltefen.sultancenter.fragment.acknowledge.OrderAcknowledgeFragment;
import com.teltefen.sultancenter.fragment.address.AddAddressFragment;
import com.teltefen.sultancenter.fragment.cart.CartFragment;
import com.teltefen.sultancenter.fragment.cms.CmsFragment;
import com.teltefen.sultancenter.fragment.home.AppVersionInfo;
import com.teltefen.sultancenter.fragment.home.HomeFragment;
import com.teltefen.sultancenter.fragment.home.SessionState;
import com.teltefen.sultancenter.fragment.multisearch_fragment.MultiSearchFragment;
import com.teltefen.sultancenter.fragment.multisearch_fragment.MultiSearchFragment2;
import com.teltefen.sultancenter.fragment.product.ProductDetailFragment;
import com.teltefen.sultancenter.fragment.productlist.ProductListFragment;
import com.teltefen.sultancenter.fragment.wishlist.WishListFragment;
import com.teltefen.sultancenter.loyalty.loyalty_main_activity.LoyaltyMainActivity;
import com.teltefen.sultancenter.a.api.ApiService;
import com.teltefen.sultancenter.a.api.Logger;
import com.teltefen.sultancenter.a.api.RetrofitClient;
import com.teltefen.sultancenter.pushnotification.fcm_notification.PushTokenRegistrar;
import com.teltefen.sultancenter.utilities.NetworkChecker;
import com.teltefen.sultancenter.utilities.custom_lib_model.Base64Helper;
import com.teltefen.sultancenter.utilities.custom_lib_model.Constants;
import com.teltefen.sultancenter.utilities.custom_lib_model.CustomeExpandablelListView;
import com.teltefen.sultancenter.utilities.custom_lib_model.DialogHelper;
import com.teltefen.sultancenter.utilities.custom_lib_model.KeyboardUtils;
import com.teltefen.sultancenter.utilities.custom_lib_model.LocaleManager;
import com.teltefen.sultancenter.utilities.dialog.ProgressDialogFactory;
import com.teltefen.sultancenter.utilities.filter.FilterState;
import com.teltefen.sultancenter.utilities.helper.AppConfig;
import com.teltefen.sultancenter.utilities.session.AppPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.barcode.scanner.BarcodeCaptureActivity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements View.OnClickListener only for the cart layout, which bindViews registers with this;
 * onClick forwards the view id to handleViewClick.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Set at the start of onCreate; static helpers, listeners and dialogs reach the activity
     * through it, so it always points at the most recently created MainActivity.
     */
    public static MainActivity instance;

    private TextView changeLabel;
    /**
     * The public static views are bound in bindViews and changed directly by other screens;
     * touching them before onCreate has run throws a NullPointerException.
     */
    public static TextView areaLabel;
    public static TextView homeDeliveryLabel;
    public static TextView homeDeliveryAreaLabel;
    public static TextView ctcLabel;
    public static TextView ctcAreaLabel;
    private RelativeLayout areaLayout;
    public static LinearLayout homeDeliveryLayout;
    public static LinearLayout ctcLayout;
    public static RelativeLayout homeDeliveryTitleLayout;
    public static RelativeLayout ctcTitleLayout;
    public static LinearLayout headerLayout;
    public static View headerLine;
    public static TextView titleLabel;

    public static LinearLayout toolAreaLayout;
    public static TextView titleText;
    /**
     * Static so the static onSearchButtonClick can focus it; assigned in bindViews and again in
     * initSearchAutoComplete, both times to the same view id.
     */
    private static AutoCompleteTextView searchAutoComplete;
    private ImageView clearIcon;
    private static ImageView barcodeImage;
    private static View menuAnchorView;
    private static View overflowIcon;
    private ImageView multiSearchIcon;
    float density;

    private List<SearchTerm> searchTerms = null;
    /**
     * Gates the autocomplete request in afterTextChanged; onTextChanged resets it to true only
     * when the box becomes empty, and sets it false if a current suggestion matches that text.
     */
    private boolean shouldSearch = true;
    public static ImageView wishListIcon;
    public static ImageView backIcon;
    public static ImageView appLogo;
    private HashMap<String, List<MenuCategory>> menuChildrenMap;
    private List<MenuCategory> menuCategories;
    public static CustomeExpandablelListView navList;
    private ImageView cartIcon;

    private String productId = "";
    private LocaleManager localeManager = null;

    private static List<Object> pendingList;
    public static String lastSearchText;

    /**
     * A view id to replay once in onRestart through handleViewClick; zero means nothing is
     * pending.
     */
    private static int pendingAction;
    /**
     * Language captured in onCreate; onResume compares it with the stored language and restarts
     * the activity when they differ.
     */
    private String currentLanguage;

    /**
     * Marks the first back press on the home screen; resetBackPressed clears it 2000 ms later, so
     * two presses inside that window exit.
     */
    private boolean backPressedOnce = false;
    public static RelativeLayout cartLayout;
    public static TextView cartCountBadge;
    private Typeface boldFont, regularFont;
    private Dialog progressDialog;

    public static boolean isLoggedIn;
    private static RelativeLayout searchViewLayout;

    private Fragment currentFragment;
    public static ImageView menuButton;
    private ImageView overflowButton;
    public static PopupMenu overflowMenu;
    /**
     * The search bar height, 40 dp converted to pixels in bindViews; setSearchLayoutWeight reads
     * it, so a call before bindViews would give a height of 0.
     */
    private static int searchHeightPx;

    public static DrawerLayout drawerLayout;
    public static boolean sesssionChecked;
    private NetworkChecker networkChecker;
    private AppPreferences prefs;
    /**
     * Store id written into prefs, AppConfig and Constants.defaultValue when the overflow menu
     * switches the language to Arabic.
     */
    public static String emptyValue = "";

    /**
     * Store id written into prefs, AppConfig and Constants.defaultValue when the overflow menu
     * switches the language back to English.
     */
    public static String defaultValue = "1";
    public static String pendingSearch = "";
    /**
     * Base64 of AppVersionInfo.buildVersionInfo, computed once in onCreate; searchMultiSearch
     * builds its own copy for its request.
     */
    private String versionInfo;
    /**
     * apiEndpoint, sortType, sortOrder and filtersEndpoint hold the values last chosen by
     * performSearch, applyFilterSearch or applyCategoryFilter, which pass them into the new
     * ProductListFragment.
     */
    private String apiEndpoint;
    private String sortType;
    private String sortOrder;
    private String filtersEndpoint;

    public static RelativeLayout searchLayout;

    /**
     * The last term searched, set from either a tapped suggestion or the keyboard search action,
     * and copied into FilterState.brandFilter.
     */
    private String selectedQuery;
    /**
     * These intent extras are read by readIntentExtras and stay null when the launching intent
     * does not carry them.
     */
    private String storeIdExtra;
    private String currencyExtra;
    private String languageExtra;

    public static String lastBarcode;
    /** The group of header action icons (wishlist, barcode, overflow) at the end of the header. */
    public static LinearLayout headerIcons;
    /** Search icon shown in the header while the search bar is hidden; a tap brings the bar back. */
    public static ImageView searchButton;
    /** True while the home screen is shown; screens that replace it clear it. */
    public static boolean isHomeScreen;

    /**
     * Start-up order matters: instance is set first because the progress dialog and later calls
     * use it; the intent extras and locale are applied before setContentView so the layout
     * inflates in the chosen language and direction; fonts load before bindViews applies them; and
     * initOverflowMenu creates networkChecker before the push block uses it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        localeManager = LocaleManager.getInstance(MainActivity.this);
        progressDialog = new ProgressDialogFactory().createProgressDialog(instance);

        // Created before handleLaunchIntent, which writes a language extra into these preferences.
        prefs = new AppPreferences(getApplicationContext());

        handleLaunchIntent();
        applyLocale();
        // Read after handleLaunchIntent so a Language extra on the intent is already stored;
        // onResume compares against this value.
        currentLanguage = prefs.getLanguage();
        setContentView(R.layout.activity_main);

        // Sends one Google Analytics screen view for this activity on each creation, using the
        // tracker held by the AppController application.
        AppController application = (AppController) getApplication();
        Tracker analytics = application.getTracker();
        analytics.setAppName(getResources().getString(R.string.app_name));
        analytics.setScreenName("MainActivity");
        analytics.send(new HitBuilders.ScreenViewBuilder().build());

        // initTypefaces must run before bindViews, otherwise setTypeface would receive null fonts
        // and the labels would keep the default face.
        initTypefaces();
        bindViews();
        initOverflowMenu();

        // For Arabic the same cart drawable is mirrored with a 180-degree Y rotation so it faces
        // the right-to-left reading direction.
        if (prefs.getLanguage() != null && !TextUtils.isEmpty(prefs.getLanguage()) && prefs.getLanguage().equalsIgnoreCase("ar")) {
            cartIcon.setImageResource(R.drawable.ic_shopping_cart);
            cartIcon.setRotationY(180);
        } else {
            cartIcon.setImageResource(R.drawable.ic_shopping_cart);
            cartIcon.setRotation(0);
        }
        // Push registration happens only when the RegisterForPush extra equals "register",
        // ignoring case, and a user id is stored; when offline, a dialog reports the missing
        // connection instead.
        if (getIntent().getStringExtra("RegisterForPush") != null && getIntent().getStringExtra("RegisterForPush").equalsIgnoreCase("register")) {
            if (networkChecker.isConnected()) {
                if (prefs.getUserId() != null && !TextUtils.isEmpty(prefs.getUserId()))
                    new PushTokenRegistrar(MainActivity.this).registerToken(prefs.getUserId());
            } else {
                new DialogHelper().showMessageDialog(instance, getResourceString(R.string.internet_connection),
                        getResources().getString(R.string.internet_not_available));
            }
        }

        menuButton.setOnClickListener(hamburgerListener);
        // Gets and encodes the version info
        versionInfo = Base64Helper.encodeBase64(AppVersionInfo.buildVersionInfo(instance));

        initDrawer();

        // The delivery flag is stored as text; only "false" lets the home screen load here,
        // passing an IsFromCheckout extra on to HomeFragment when it is present. Any other value
        // sends the user to DeliveryActivity in a fresh task.
        if (prefs.getDeliverySelected().equals("false")) {
            if (getIntent().getStringExtra("IsFromCheckout") != null && !TextUtils.isEmpty(getIntent().getStringExtra("IsFromCheckout"))) {

                Bundle args = new Bundle();

                args.putString("IsFromCheckout", getIntent().getStringExtra("IsFromCheckout"));

                HomeFragment fragment2 = new HomeFragment();
                fragment2.setArguments(args);
                getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment2).commit();

            } else {
                getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, new HomeFragment()).commit();
            }
        } else {
            Intent intent = new Intent(MainActivity.this, DeliveryActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }

        // The back arrow starts hidden; showBackButton reveals it, and popFragmentOrExit hides it
        // again when the last back stack entry is popped.
        backIcon.setVisibility(View.GONE);
        backIcon.setOnClickListener(MainActivity.this::onBackIconClick);

        // Tapping the title or the logo pops every back stack entry, returning to the screen first
        // placed in content_frame.
        BackClickListener backClickListener = new BackClickListener();
        titleText.setOnClickListener(backClickListener);
        appLogo.setOnClickListener(backClickListener);
    }

    /**
     * Routes the header arrow through onBackPressed so it follows the same per-screen rules as the
     * system back key.
     */
    private void onBackIconClick(View view) {
        onBackPressed();
    }

    /**
     * Pops one back stack entry, or finishes the activity when the stack is empty. Example: with 1
     * entry it pops and hides the back arrow because the root screen is next; with 3 entries it
     * pops to 2 and the arrow stays.
     */
    private void popFragmentOrExit() {
        KeyboardUtils.hideKeyboard(instance);
        FragmentManager fm = getSupportFragmentManager();
        int count = fm.getBackStackEntryCount();
        if (count > 0) {
            fm.popBackStackImmediate();
        } else if (count == 0) {
            finish();
        }
        // Uses the count taken before the pop, so a count of 1 means the stack is now empty.
        if (count == 1) {
            backIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Both Open Sans faces are read from the app's assets; a missing file makes createFromAsset
     * throw at start-up.
     */
    private void initTypefaces() {
        boldFont = Typeface.createFromAsset(instance.getAssets(), "fonts/open-sans/OpenSans-Bold.ttf");
        regularFont = Typeface.createFromAsset(instance.getAssets(), "fonts/open-sans/OpenSans-Regular.ttf");
    }

    /**
     * The popup menu is anchored to menuAnchorView rather than the overflow button and is inflated
     * once here; MenuClickListener sets its item listener and item visibility each time it opens.
     */
    private void initOverflowMenu() {
        searchTerms = new ArrayList<>();
        overflowButton = findViewById(R.id.overflow);
        overflowButton.setOnClickListener(new MenuClickListener());
        overflowIcon = findViewById(R.id.shoOverFlowIcon);
        menuAnchorView = findViewById(R.id.menuView);
        overflowMenu = new PopupMenu(instance, menuAnchorView);
        overflowMenu.inflate(R.menu.overflow_menu);
        networkChecker = new NetworkChecker(instance);
        menuChildrenMap = new HashMap<>();
        menuCategories = new ArrayList<>();
        pendingList = new ArrayList<Object>();
    }

    /**
     * Each press first closes the drawer, then acts according to the screen in content_frame. Home
     * needs two presses inside 2000 ms to exit, the order acknowledgement screen clears the whole
     * stack so back cannot return into checkout, and a product list resets the shared FilterState
     * before popping.
     */
    @Override
    public void onBackPressed() {
        closeDrawer();
        Fragment fragment = instance.getSupportFragmentManager().findFragmentById(R.id.content_frame);

        if (fragment instanceof HomeFragment) {
            if (backPressedOnce) {
                finish();
                return;
            } else {
                backPressedOnce = true;
                Toast.makeText(instance, getResourceString(R.string.back_to_exit), Toast.LENGTH_SHORT).show();
                // Example: a press at 0 ms sets the flag and shows the toast; a second press
                // before 2000 ms finishes the activity, while a press after the delayed reset
                // starts the cycle again.
                new Handler().postDelayed(MainActivity.this::resetBackPressed, 2000);
            }
        } else if (fragment instanceof OrderAcknowledgeFragment) {
            // Popping with a null name and POP_BACK_STACK_INCLUSIVE removes every entry, not just
            // the top one.
            getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        } else if (fragment instanceof ProductListFragment) {
            // Clears the filter flag and calls the three FilterState resets so the next list opens
            // without the old filters, sorting or search; the log lines print the values left
            // after the reset.
            if (FilterState.getInstance().filterApplied) {
                FilterState.getInstance().filterApplied = false;
            }
            FilterState.getInstance().resetFilters();
            FilterState.getInstance().resetSearch();
            FilterState.getInstance().reset();
            Log.d("check", "isFilterApplied = " + FilterState.getInstance().filterApplied);
            Log.d("check", "sort order = " + FilterState.getInstance().sortOrder);
            Log.d("check", "sort type = " + FilterState.getInstance().sortBy);
            Log.d("check", "filter type = " + FilterState.getInstance().selectedFilterType);
            Log.d("check", "attribute id = " + FilterState.getInstance().selectedIds);

            // popBackStackImmediate throws IllegalStateException if it runs after the activity has
            // saved its state; the exception is caught so a late back press is ignored instead of
            // crashing.
            try {
                popFragmentOrExit();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }

        } else {
            try {
                popFragmentOrExit();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }


        // A press during a barcode or multi-search request dismisses the progress dialog that
        // request opened.
        if (instance.progressDialog != null) {
            if (instance.progressDialog.isShowing()) {
                instance.progressDialog.dismiss();
            }
        }

    }

    private void resetBackPressed() {
        backPressedOnce = false;
    }

    /**
     * Initialize views and initialize listeners (if required).
     */
    private void bindViews() {
        // Binds the header views and sets their fonts and listeners; it reads prefs and AppConfig,
        // so both must be ready before it runs.
        cartIcon = findViewById(R.id.imgMyCart);
        titleText = findViewById(R.id.product_name);
        titleText.setTypeface(boldFont);
        titleText.setVisibility(View.INVISIBLE);
        menuButton = findViewById(R.id.home);
        backIcon = findViewById(R.id.ivBackMenu);
        // The back arrow drawable is chosen from the app language so the arrow points the correct
        // way in Arabic.
        if (AppConfig.getInstance().getAppLanguage().equalsIgnoreCase("ar")) {
            backIcon.setImageResource(R.drawable.ic_back_ar);
        } else {
            backIcon.setImageResource(R.drawable.ic_back_menu);
        }
        appLogo = findViewById(R.id.ivAppLogo);
        headerLayout = findViewById(R.id.ll_header);
        headerLine = findViewById(R.id.header_line);
        cartLayout = findViewById(R.id.rl_my_cart);
        cartLayout.setOnClickListener(this);

        cartCountBadge = findViewById(R.id.txtV_item_counter);
        barcodeImage = findViewById(R.id.img_barcode);
        searchAutoComplete = findViewById(R.id.autoCompleteTextView1);
        // Clearing focus at start-up keeps the soft keyboard from opening over the home screen.
        searchAutoComplete.clearFocus();


        // The scanner opens at once only if the camera permission is already granted; otherwise it
        // opens from onRequestPermissionsResult.
        barcodeImage.setOnClickListener(MainActivity.this::onBarcodeClick);

        // Sets up the suggestion adapter, the text watcher and the clear icon for the search box
        // bound just above.
        initSearchAutoComplete();

        wishListIcon = instance.findViewById(R.id.imgWishList);
        showWishListIcon();
        wishListIcon.setOnClickListener(MainActivity.this::onWishListClick);
        searchViewLayout = instance.findViewById(R.id.rlSearchView);

        multiSearchIcon = findViewById(R.id.img_multi_search);
        multiSearchIcon.setOnClickListener(MainActivity::onMultiSearchClick);

        changeLabel = findViewById(R.id.txtVChange);
        areaLabel = findViewById(R.id.txtVArea);
        titleLabel = findViewById(R.id.txtVTitle);

        areaLayout = findViewById(R.id.rlArea);
        toolAreaLayout = findViewById(R.id.toolArea);
        homeDeliveryLayout = findViewById(R.id.llHomeDelivery);
        ctcLayout = findViewById(R.id.llCtc);

        homeDeliveryLabel = findViewById(R.id.txtVHomeDelivery);
        homeDeliveryAreaLabel = findViewById(R.id.txtVAreaHd);
        ctcLabel = findViewById(R.id.txtVCtc);
        ctcAreaLabel = findViewById(R.id.txtVAreaCtc);
        ctcTitleLayout = findViewById(R.id.rlCtcTitle);
        homeDeliveryTitleLayout = findViewById(R.id.rlHdTitle);

        homeDeliveryLabel.setTypeface(boldFont);
        ctcLabel.setTypeface(boldFont);
        homeDeliveryAreaLabel.setTypeface(regularFont);
        ctcAreaLabel.setTypeface(regularFont);
        changeLabel.setTypeface(boldFont);
        areaLabel.setTypeface(regularFont);
        titleLabel.setTypeface(boldFont);

        // The saved area and governorate are shown only for guests, and only when both are stored,
        // joined by a comma.
        if (!prefs.isLoggedIn()) {
            if ((prefs.getAreaName() != null) && (prefs.getGovernorate() != null))
                areaLabel.setText(prefs.getAreaName() + "," + prefs.getGovernorate());
        }

        // On the cart screen this tab leads to adding an address, or to login with IsFromCheckout
        // when signed out; on any other screen it opens DeliveryActivity with the homePage extra.
        homeDeliveryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment fragment = instance.getSupportFragmentManager().findFragmentById(R.id.content_frame);
                if (fragment instanceof CartFragment) {
                    if (prefs.isLoggedIn()) {
                        AddAddressFragment addNewAddFragment = new AddAddressFragment();
                        navigateTo(addNewAddFragment, "AccountAddressFragment");
                    } else {
                        Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                        intent.putExtra("ShowClose", "yes");
                        intent.putExtra("IsFromCheckout", "yes");
                        startActivity(intent);
                    }
                } else {
                    KeyboardUtils.hideKeyboard(instance, v);
                    startActivity(new Intent(MainActivity.this, DeliveryActivity.class)
                            .putExtra("homePage", "homePage"));
                }
            }
        });

        // The second delivery tab always opens DeliveryActivity with the homePage extra, whatever
        // the current screen.
        ctcLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyboardUtils.hideKeyboard(instance, v);
                startActivity(new Intent(MainActivity.this, DeliveryActivity.class)
                        .putExtra("homePage", "homePage"));
            }
        });

        density = getResources().getDisplayMetrics().density;
        // Converts 40 dp to pixels with rounding; at density 3.0 this is 120.5, truncated to 120.
        searchHeightPx = (int) (40 * density  + 0.5f);

        searchLayout  = findViewById(R.id.rlsearch);
        // Starts the search bar at weight 2; adjustSearchLayout later switches between 2 and 3.
        setSearchLayoutWeight(2);

        headerIcons = findViewById(R.id.llHeaderIcons);
        searchButton = findViewById(R.id.img_search);
        searchButton.setOnClickListener(MainActivity::onSearchButtonClick);

    }

    /**
     * Checks the camera permission first; a false result means either a request or an explanation
     * dialog is now on screen.
     */
    private void onBarcodeClick(View view) {
        if (checkCameraPermission())
            openBarcodeScanner();
    }

    /**
     * Signed-in users get the wishlist screen; guests go to LoginActivity with ShowClose set to
     * "yes".
     */
    private void onWishListClick(View view) {
        KeyboardUtils.hideKeyboard(instance, view);
        if (prefs.isLoggedIn()) {
            WishListFragment fragment2 = new WishListFragment();
            navigateTo(fragment2, fragment2.getClass().getSimpleName());
        } else {
            Intent intent = new Intent(MainActivity.this, LoginActivity.class);
            intent.putExtra("ShowClose", "yes");
            startActivity(intent);
        }
    }

    /**
     * Shows the multi-search dialog fragment under the tag "dialog". Any previous one is removed
     * in the same transaction so only one is shown, and the back stack entry lets back dismiss it;
     * show commits the transaction.
     */
    private static void onMultiSearchClick(View view) {
        FragmentTransaction ft = instance.getSupportFragmentManager().beginTransaction();
        MultiSearchFragment2 mSearchFragment2;

        Fragment prev = instance.getSupportFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        // Create and show the dialog.
        mSearchFragment2 = new MultiSearchFragment2();
        mSearchFragment2.show(ft, "dialog");
    }

    /**
     * The suggestions list is shared by the adapter and the search callback: each result clears it
     * and refills it only when the response holds terms. Requests start from afterTextChanged,
     * results land in the list, and the list feeds the dropdown.
     */
    private void initSearchAutoComplete() {
        final List<SearchTerm> suggestions = new ArrayList<>();
        final AutoCompleteAdapter adapter = new AutoCompleteAdapter(this, R.layout.row_autocomplete, suggestions);
        clearIcon = findViewById(R.id.imgClear);
        clearIcon.setVisibility(View.GONE);
        final SearchApi.SearchCallback searchCallback = new SearchApi.SearchCallback() {
            @Override
            public boolean onResult(boolean success, SearchTermsResponse obj) {
                suggestions.clear();
                if (obj != null && obj.getTerms() != null && obj.getTerms().size() > 0) {
                    suggestions.addAll(obj.getTerms());
                    adapter.notifyDataSetChanged();
                }
                return success;
            }

            @Override
            public boolean onResult(boolean success, String responseStr) {
                // Failed suggestion requests show the raw response text in a toast and leave the
                // dropdown as it was.
                Toast.makeText(getApplicationContext(), "Autocomplete Error:- " + responseStr, Toast.LENGTH_SHORT).show();
                return success;
            }
        };
        final SearchApi searchApi = new SearchApi(MainActivity.this, searchCallback);
        searchAutoComplete = findViewById(R.id.autoCompleteTextView1);

        // The dropdown appears from the second character, matching the trimmed length check in
        // afterTextChanged.
        searchAutoComplete.setThreshold(2);

        searchAutoComplete.setAdapter(adapter);

        searchAutoComplete.setOnItemClickListener(MainActivity.this::onSuggestionSelected);

        // Only the keyboard's search action starts a search; see onSearchEditorAction.
        searchAutoComplete.setOnEditorActionListener((v, actionId, event) -> onSearchEditorAction(suggestions, adapter, v, actionId, event));

        searchAutoComplete.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear icon shows while there is text; emptying the box hides it and
                // re-enables suggestion requests, unless a current suggestion matches the text.
                if (searchAutoComplete.getText().toString().length() > 0) {
                    clearIcon.setVisibility(View.VISIBLE);
                } else {
                    clearIcon.setVisibility(View.GONE);
                    shouldSearch = true;
                    for (int i = 0; i < adapter.getCount(); i++) {
                        if (Objects.requireNonNull(adapter.getSuggestion(i)).getSearchTerm().equalsIgnoreCase(s.toString())) {
                            shouldSearch = false;
                            break;
                        }
                    }
                }
            }

            @Override
            public void afterTextChanged(final Editable editable) {

                // Every qualifying edit posts its own request, and the text is read when the
                // Runnable runs 1 ms later. Example: typing "m", "mi", "mil" skips "m" and
                // requests for "mi" and for "mil"; "  m " trims to length 1 and is skipped.
                if (shouldSearch) {
                    if (editable.toString().trim().length() > 1) {
                        new Handler().postDelayed(new Runnable() {
                            boolean ready = true;

                            @Override
                            public void run() {
                                searchApi.search(editable.toString());
                            }
                        }, 1);
                    }
                }

            }
        });

        // Emptying the text triggers onTextChanged, which hides the icon and resets shouldSearch.
        clearIcon.setOnClickListener(this::onClearSearchClick);
    }

    /**
     * A tapped suggestion's term becomes the brand filter and is searched at once; the dropdown is
     * dismissed so it does not cover the results.
     */
    private void onSuggestionSelected(AdapterView<?> adapterView, View view, int i, long l) {
        SearchTerm query = (SearchTerm) adapterView.getAdapter().getItem(i); //get clicked item from the list adapter
        selectedQuery = query.getSearchTerm();
        FilterState.getInstance().brandFilter = selectedQuery;
        KeyboardUtils.hideKeyboard(instance, view);
        performSearch(selectedQuery);
        searchAutoComplete.dismissDropDown();
    }

    /**
     * Returns true only for IME_ACTION_SEARCH so the key is consumed; other actions return false
     * and get their default handling. The suggestions are cleared so the dropdown does not reopen
     * with stale terms.
     */
    private boolean onSearchEditorAction(List<SearchTerm> suggestions, AutoCompleteAdapter adapter, TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            selectedQuery = v.getText().toString();
            FilterState.getInstance().brandFilter = selectedQuery;
            KeyboardUtils.hideKeyboard(instance, v);
            performSearch(selectedQuery);
            suggestions.clear();
            adapter.notifyDataSetChanged();
            searchAutoComplete.dismissDropDown();
            return true;
        }
        return false;
    }

    private void onClearSearchClick(View view) {
        searchAutoComplete.setText("");
        KeyboardUtils.hideKeyboard(MainActivity.this, view);
    }

    //For Child Menu
    private static boolean onChildClicked(ExpandableListView expandableListView, View view, int i, int i1, long l) {

        return false;
    }

    //For Parent Menu
    private static boolean onGroupClicked(ExpandableListView expandableListView, View view, int i, long l) {
        return false;
    }

    /**
     * Every screen opened this way gets a back stack entry named by title, which popFragmentOrExit
     * later pops. FragmentNavigator receives the transaction, a new HomeFragment, the destination
     * and the container, and performs the navigation.
     */
    private void navigateTo(Fragment destination, String title) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        FragmentNavigator manager = new FragmentNavigator(
                instance, transaction, new HomeFragment(), destination, R.id.content_frame);
        manager.setTransition(7);
        transaction.addToBackStack(title);
        manager.navigate();
    }

    private static void onGroupCollapsed(int groupPosition) {
    }

    /**
     * Popping with a null name and POP_BACK_STACK_INCLUSIVE clears every back stack entry.
     */
    private class BackClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    /**
     * Binds the drawer and its expandable category list, closes the drawer and attaches the click,
     * expand and collapse listeners.
     */
    private void initDrawer() {
        drawerLayout = findViewById(R.id.drawer_layout);
        drawerLayout.addDrawerListener(drawerListener);

        navList = findViewById(R.id.lvExp);

        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

        // Indicator bounds are relative, so they mirror in right-to-left layouts. At density 2.0
        // they run from 500 − 60 = 440 px to 500 − 10 = 490 px.
        navList.setIndicatorBoundsRelative(dpToPx(250) - dpToPx(30), dpToPx(250) - dpToPx(5));

        drawerLayout.closeDrawer(navList);


        navList.setOnChildClickListener(MainActivity::onChildClicked);

        navList.setOnGroupClickListener(MainActivity::onGroupClicked);

        // Keeps only one group expanded at a time.
        navList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            // Example: expanding group 0 and then group 2 collapses 0; expanding 2 again when it
            // is already the last one collapses nothing.
            private int lastExpandedGroup = -1;

            @Override
            public void onGroupExpand(int i) {
                if (lastExpandedGroup != -1 && i != lastExpandedGroup) {
                    navList.collapseGroup(lastExpandedGroup);
                }
                lastExpandedGroup = i;
            }
        });

        navList.setOnGroupCollapseListener(MainActivity::onGroupCollapsed);
    }

    /**
     * Adds 0.5 before truncating to round to the nearest pixel: 30 dp at density 1.5 gives 45.5,
     * which becomes 45.
     */
    private int dpToPx(float dp) {
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Hides the soft keyboard whenever the drawer slides, opens or closes, so it never stays over
     * the category list.
     */
    private final DrawerLayout.DrawerListener drawerListener = new DrawerLayout.DrawerListener() {
        @Override
        public void onDrawerSlide(@NonNull View view, float v) {
            KeyboardUtils.hideKeyboard(MainActivity.this, view);
            boolean isDrawerOpen = drawerLayout.isDrawerOpen(navList);
        }

        @Override
        public void onDrawerOpened(@NonNull View view) {
            KeyboardUtils.hideKeyboard(MainActivity.this, view);
        }

        @Override
        public void onDrawerClosed(@NonNull View view) {
            KeyboardUtils.hideKeyboard(MainActivity.this, view);
        }

        @Override
        public void onDrawerStateChanged(int i) {

        }
    };


    /**
     * Toggles the drawer only while a network connection exists; offline taps just hide the
     * keyboard.
     */
    private final View.OnClickListener hamburgerListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            KeyboardUtils.hideKeyboard(MainActivity.this, view);
            if (networkChecker.isConnected()) {
                if (drawerLayout.isDrawerOpen(navList)) {
                    drawerLayout.closeDrawer(navList);
                } else {
                    drawerLayout.openDrawer(navList);
                }
            }
        }
    };

    /**
     * Replays a pending view id once; pendingAction is cleared before the call, so the action runs
     * only on this restart.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (pendingAction > 0) {
            int action = pendingAction;
            pendingAction = 0;
            handleViewClick(action);
        }
    }

    /**
     * The keyboard is hidden at start, pause, stop and resume so it does not reappear when the
     * activity returns.
     */
    @Override
    protected void onStart() {
        super.onStart();
        localeManager.hideKeyboard();
    }

    @Override
    protected void onPause() {
        super.onPause();

        localeManager.hideKeyboard();
    }

    @Override
    protected void onStop() {
        super.onStop();
        localeManager.hideKeyboard();
    }

    /**
     * If another screen stored a new language, the activity updates its copy first, then finishes
     * and starts itself again with the same intent, so onCreate reapplies the locale.
     */
    @Override
    protected void onResume() {
        super.onResume();
        localeManager.hideKeyboard();
        // Restart to apply a language changed elsewhere.
        if (!currentLanguage.equals(prefs.getLanguage())) {
            currentLanguage = prefs.getLanguage();
            Intent intent = getIntent();
            finish();
            startActivity(intent);
        }
    }

    private String getResourceString(int resId) {
        return getResources().getString(resId);
    }


    /**
     * Hides the keyboard first, then dispatches on the clicked view's id.
     */
    @Override
    public void onClick(View v) {
        KeyboardUtils.hideKeyboard(instance, v);
        handleViewClick(v.getId());
    }

    /**
     * Only the cart id acts: on the cart screen the items reload in place, otherwise a new cart
     * screen opens; any other id does nothing.
     */
    private void handleViewClick(int viewId) {
        Fragment fragment = instance.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        if (viewId == R.id.rl_my_cart) {
            closeDrawer();
            if (fragment instanceof CartFragment) {
                ((CartFragment) fragment).loadCartItems();
            } else {
                navigateTo(new CartFragment(), "MyCartFragment");
            }
        }
    }

    /**
     * The null check covers static helpers that may run before initDrawer has bound the drawer.
     */
    private void closeDrawer() {
        if (drawerLayout != null && drawerLayout.isDrawerOpen(navList)) {
            drawerLayout.closeDrawer(navList);
        }
    }

    /**
     * Both barcode helpers leave the overflow icon visible; only the barcode icon changes.
     */
    public static void showBarcodeIcon() {

        barcodeImage.setVisibility(View.VISIBLE);
        overflowIcon.setVisibility(View.VISIBLE);
    }

    public static void hideBarcodeIcon() {

        barcodeImage.setVisibility(View.GONE);
        overflowIcon.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Returns true only when permission is already granted or the API level is below 23. Otherwise
     * it asks and returns false, and the scanner opens later from onRequestPermissionsResult.
     */
    private boolean checkCameraPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(instance, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                // When Android says a rationale is due, the dialog's OK button sends the request
                // through requestCameraPermission and false is returned now.
                if (ActivityCompat.shouldShowRequestPermissionRationale(instance, Manifest.permission.CAMERA)) {
                    // Explain why the camera is needed; the dialog button requests the permission.
                    final AlertDialog.Builder builder = new AlertDialog.Builder(instance);
                    builder.setCancelable(true);
                    builder.setTitle(getResources().getString(R.string.permission_necessary));
                    builder.setMessage(getResources().getString(R.string.camera_permission_necessary));
                    builder.setPositiveButton(R.string.ok, MainActivity::requestCameraPermission);
                    builder.create().show();
                    return false;
                } else {
                    // No explanation needed, we can request the permission.
                    ActivityCompat.requestPermissions(instance, new String[]{Manifest.permission.CAMERA}, 9002);
                }
            } else {
                return true;
            }
        } else {
            return true;
        }

        // Reached after a direct request, so the scanner waits for the permission result.
        return false;
    }

    /**
     * OK button handler of the rationale dialog; it asks for the camera with the same request code
     * 9002.
     */
    private static void requestCameraPermission(DialogInterface dialog, int which) {
        ActivityCompat.requestPermissions(instance, new String[]{Manifest.permission.CAMERA}, 9002);
    }

    /**
     * Only one permission is requested, so only the first result is checked; a denial or an empty
     * result does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == 9002) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openBarcodeScanner();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Toast.makeText(getApplicationContext(), "text", Toast.LENGTH_SHORT).show();
    }

    /**
     * Each field stays null when the launching intent lacks that extra, and handleLaunchIntent
     * skips it in that case.
     */
    private void readIntentExtras() {
        productId = getIntent().getStringExtra("productid");
        storeIdExtra = getIntent().getStringExtra("StoreID");
        currencyExtra = getIntent().getStringExtra("Currency");
        languageExtra = getIntent().getStringExtra("Language");
    }

    /**
     * Metadata loads first so the StoreID, Currency and Language extras can override it; only "en"
     * and "ar" change the language, and other values are ignored. After that, a view-intent link
     * is handled if delivery is already chosen; otherwise DeliveryActivity starts in a new task.
     */
    private void handleLaunchIntent() {
        readIntentExtras();

        AppConfig.getInstance().loadMetaData(MainActivity.this);
        if (storeIdExtra != null) {
            AppConfig.getInstance().setStoreId(storeIdExtra);
        }
        if (currencyExtra != null) {
            AppConfig.getInstance().setCurrencyCode(currencyExtra);
        }
        if (languageExtra != null) {
            if (languageExtra.equals("en")) {
                AppConfig.getInstance().setAppLanguage(languageExtra);
                prefs.setLanguage("en");
            } else if (languageExtra.equals("ar")) {
                AppConfig.getInstance().setAppLanguage(languageExtra);
                prefs.setLanguage("ar");
            }
        }
        if (getIntent() != null) {
            Intent intent = getIntent();
            if (prefs.getDeliverySelected().equals("false")) {
                handleIntentUrl(intent);
            } else {
                startActivity(new Intent(MainActivity.this, DeliveryActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            }
        }
    }

    /**
     * A stored "en" or "ar" sets AppConfig, the layout direction and Constants.emptyValue. The
     * locale is then built from AppConfig's language, which may have come from metadata or an
     * extra, and applied to the resources. Example: stored "ar" gives right-to-left layout and
     * Arabic resources; an empty stored value leaves the direction untouched.
     */
    private void applyLocale() {
        String language = prefs.getLanguage();
        if (language != null && !TextUtils.isEmpty(language)) {
            if (language.equals("en")) {
                AppConfig.getInstance().setAppLanguage(language);
                getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
                Constants.emptyValue = "en";
            } else if (language.equals("ar")) {
                AppConfig.getInstance().setAppLanguage(language);
                getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                Constants.emptyValue = "ar";
            }
        }
        String lang = AppConfig.getInstance().getAppLanguage();
        Locale locale = new Locale(lang);
        Locale.setDefault(locale);
        Resources resources = getResources();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, displayMetrics);
    }

    /**
     * Rejects empty and one-character queries with a toast: "a" is refused, "tv" goes through. It
     * resets sorting to ascending by position and builds two maps. The first, for the search
     * endpoint, adds sorting and page 1 of 24. The second, for searchfilters, has no sorting or
     * paging.
     */
    private void performSearch(String query) {
        if (!query.isEmpty() && ((query.length()) != 1)) {
            FilterState.getInstance().sortCheckBox = null;
            FilterState.getInstance().colorFilter = query;
            FilterState.getInstance().sizeFilter = query;
            FilterState.getInstance().sortOrder = "asc";
            sortOrder = "asc";
            FilterState.getInstance().sortBy = "position";
            sortType = "position";
            LinkedHashMap<String, String> apiParams = new LinkedHashMap<>();
            // Store falls back to "1" and customer_id to blank; substore_id is sent only for
            // guests with a stored substore, otherwise it is blank. LinkedHashMap keeps the
            // parameters in insertion order.
            if (prefs.getStoreId() != null && !TextUtils.isEmpty(prefs.getStoreId())) {
                apiParams.put("store", prefs.getStoreId());
            } else {
                apiParams.put("store", "1");
            }
            if (prefs.getUserId() != null && !TextUtils.isEmpty(prefs.getUserId())) {
                apiParams.put("customer_id", prefs.getUserId());
            } else {
                apiParams.put("customer_id", "");
            }
            if (!prefs.isLoggedIn() && prefs.getSubstoreId() != null && !TextUtils.isEmpty(prefs.getSubstoreId())) {
                apiParams.put("substore_id", prefs.getSubstoreId());
            } else {
                apiParams.put("substore_id", "");
            }
            apiParams.put("currency", "KWD");
            apiParams.put("sortType", sortType);
            apiParams.put("sortorder", sortOrder);
            apiParams.put("search_data", query);
            // The literal "filter_type" and a single space as attribute_id are what the unfiltered
            // search sends; applyFilterSearch sends the same pair when it has no filter.
            apiParams.put("filter_type", "filter_type");
            apiParams.put("attribute_id", " ");
            apiParams.put("currentpage", "1");
            apiParams.put("pagesize", "24");
            apiParams.put("version", "1");
            apiEndpoint = "search";

            LinkedHashMap<String, String> allFilterParams = new LinkedHashMap<>();
            if (prefs.getStoreId() != null && !TextUtils.isEmpty(prefs.getStoreId())) {
                allFilterParams.put("store", prefs.getStoreId());
            } else {
                allFilterParams.put("store", "1");
            }
            if (prefs.getUserId() != null && !TextUtils.isEmpty(prefs.getUserId())) {
                allFilterParams.put("customer_id", prefs.getUserId());
            } else {
                allFilterParams.put("customer_id", "");
            }
            if (!prefs.isLoggedIn() && prefs.getSubstoreId() != null && !TextUtils.isEmpty(prefs.getSubstoreId())) {
                allFilterParams.put("substore_id", prefs.getSubstoreId());
            } else {
                allFilterParams.put("substore_id", "");
            }
            allFilterParams.put("currency", "KWD");
            allFilterParams.put("search_data", query);
            allFilterParams.put("filter_type", "filter_type");
            allFilterParams.put("attribute_id", " ");
            filtersEndpoint = "searchfilters";

            Bundle args = new Bundle();
            args.putString("KEY_SEARCH", query);
            FilterState.getInstance().categoryOrQuery = query;
            FilterState.getInstance().vendorFilter = query;
            FilterState.getInstance().extraFilter = query;
            FilterState.getInstance().selectedIndex = 0;
            // The first constructor argument is false for search lists here and in
            // applyFilterSearch, and true for category lists in applyCategoryFilter.
            ProductListFragment productListFragment = new ProductListFragment(false, apiEndpoint, filtersEndpoint, apiParams, allFilterParams);
            productListFragment.setArguments(args);
            navigateTo(productListFragment, "ProductListFragment");
        } else {
            Toast.makeText(instance, R.string.enter_string_for_search, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Replaces the logo with the title; a null name or the literal text "null" keeps the title
     * text it had.
     */
    public static void showSearchTitle(String name) {
        appLogo.setVisibility(View.INVISIBLE);
        titleText.setVisibility(View.VISIBLE);
        if (name != null && !name.equalsIgnoreCase("null")) {
            titleText.setText(name);
        }
    }

    /**
     * Sends one analytics event with the given category, action and label through the
     * application's tracker.
     */
    private void trackEvent(String category, String action, String label) {
        AppController application = (AppController) getApplicationContext();
        Tracker analytics = application.getTracker();
        analytics.send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).setLabel(label).build());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Request code 9001 ties the scanner result to onActivityResult; the AutoFocus extra is passed
     * to the capture screen.
     */
    private void openBarcodeScanner() {
        Intent intent = new Intent(getApplicationContext(), BarcodeCaptureActivity.class);
        intent.putExtra("AutoFocus", true);

        startActivityForResult(intent, 9001);
    }

    /**
     * A success code with data reads the Barcode parcel's display value and looks it up. Success
     * without data shows a failure toast, and any other code shows an error toast with the status
     * code's name.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 9001) {
            if (resultCode == CommonStatusCodes.SUCCESS) {
                if (data != null) {
                    Barcode barcode = data.getParcelableExtra("Barcode");
                    String barcodeValue = barcode.displayValue;
                    searchByBarcode(barcodeValue);
                } else Toast.makeText(getApplicationContext(), R.string.barcode_failure, Toast.LENGTH_SHORT).show();
            } else Toast.makeText(getApplicationContext(), "" + String.format(getString(R.string.barcode_error), CommonStatusCodes.getStatusCodeString(resultCode)), Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * Looks up the code with the getproductsbybarcode service and opens a screen based on the
     * returned entity_type. Links from handleIntentUrl come through here too. The Retrofit call
     * runs asynchronously and its callbacks arrive on the main thread, where each path dismisses
     * the progress dialog.
     */
    private void searchByBarcode(String barcode) {
        LinkedHashMap<String, String> queries = new LinkedHashMap<>();
        if (prefs.getStoreId() != null && !TextUtils.isEmpty(prefs.getStoreId())) {
            queries.put("store", prefs.getStoreId());
        } else {
            queries.put("store", "1");
        }
        if (prefs.getUserId() != null && !TextUtils.isEmpty(prefs.getUserId())) {
            queries.put("customer_id", prefs.getUserId());
        } else {
            queries.put("customer_id", "");
        }
        queries.put("currency", "KWD");
        queries.put("service", "getproductsbybarcode");
        queries.put("barcode", barcode);
        progressDialog.show();
        Call<JsonObject> result = RetrofitClient.getClient().create(ApiService.class).getProductsByBarcode(queries);
        Logger.log(result.request().url().toString());
        result.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.isSuccessful()) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    Gson gson = new Gson();
                    try {
                        // The Gson body is written back to a string and parsed with org.json; a
                        // missing getProductsByBarcode or status key throws and is caught at the
                        // end, so nothing opens.
                        String jsonStr = gson.toJson(response.body());

                        JSONObject root = new JSONObject(jsonStr);
                        JSONObject result = root.getJSONObject("getProductsByBarcode");
                        if (result.getString("status").equals("success")) {
                            // product opens the detail screen; "Advance Search" runs a
                            // multi-search on search_Key; category and Search open a list using
                            // only the first entry of filters. Other types do nothing.
                            switch (result.getString("entity_type")) {
                                case "product":
                                    try {
                                        String productId = result.getString("product_id");
                                        // Open Product details page with Product ID
                                        if (productId != null && !TextUtils.isEmpty(productId)) {
                                            Bundle args = new Bundle();
                                            args.putString("pid", productId);
                                            ProductDetailFragment fragment2 = new ProductDetailFragment();
                                            fragment2.setArguments(args);
                                            navigateTo(fragment2, "ProductDetailPageFragment");
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    break;
                                case "Advance Search":
                                    try {
                                        // status is already "success" here, so search_Key goes to
                                        // searchMultiSearch.
                                        if (result.getString("status") != null && !result.getString("status").equals("") && result.getString("status").equals("success")) {
                                            searchMultiSearch(result.getString("search_Key"));
                                        } else if (result.getString("status") != null && !result.getString("status").equals("") && result.getString("status").equals("failure")) {
                                            Toast.makeText(MainActivity.this, result.getString("message"), Toast.LENGTH_SHORT).show();
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    break;

                                case "category":
                                    try {
                                        // A missing filters array throws and nothing opens. Here
                                        // product_id is passed as the category id. Example:
                                        // filters [{attribute_name "color", attribute_id "5"}]
                                        // gives applyCategoryFilter("color", "5", product_id); an
                                        // empty array gives the unfiltered category list.
                                        JSONArray filters = result.getJSONArray("filters");
                                        String productId = result.getString("product_id");
                                        if (productId != null && !productId.equals("")) {
                                            if (filters != null && filters.length() > 0) {
                                                String attributeName = filters.getJSONObject(0).getString("attribute_name");
                                                String attributeIds = filters.getJSONObject(0).getString("attribute_id");
                                                String option_name = filters.getJSONObject(0).getString("option_name");
                                                String option_id = filters.getJSONObject(0).getString("option_id");
                                                applyCategoryFilter(attributeName, attributeIds, productId);

                                            } else {
                                                applyCategoryFilter("", "", productId);
                                            }
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    break;
                                case "Search":
                                    try {
                                        // Same as the category case, but keyed by search_Key: the
                                        // first filter, if any, goes to applyFilterSearch with
                                        // that key as the search text.
                                        JSONArray filters = result.getJSONArray("filters");
                                        String search_Key = result.getString("search_Key");
                                        if (search_Key != null && !search_Key.equals("")) {
                                            if (filters != null && filters.length() > 0) {
                                                String attributeName = filters.getJSONObject(0).getString("attribute_name");
                                                String attributeIds = filters.getJSONObject(0).getString("attribute_id");
                                                String option_name = filters.getJSONObject(0).getString("option_name");
                                                String option_id = filters.getJSONObject(0).getString("option_id");
                                                applyFilterSearch(attributeName, attributeIds, search_Key);
                                            } else {
                                                applyFilterSearch("", "", search_Key);
                                            }
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    break;
                                default:
                                    break;
                            }
                        } else {
                            Toast.makeText(getApplicationContext(), result.getString("message"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    Toast.makeText(MainActivity.this, R.string.something_went_wrong_please_try_again, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                progressDialog.dismiss();
                // A failure on a live call shows a connection hint; a canceled call shows the
                // generic retry message.
                if (!call.isCanceled()) {
                    Toast.makeText(getApplicationContext(), R.string.something_went_wrong_check_internet, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(MainActivity.this, getResources().getString(R.string.something_went_wrong_please_try_again), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Runs the multisearch service with the given key and the encoded version info. A non-empty
     * result opens MultiSearchFragment through a plain replace with a back stack entry, without
     * navigateTo's FragmentNavigator. An empty result shows a no-products toast.
     */
    private void searchMultiSearch(String multiSearch_Key) {
        String versionInfo = Base64Helper.encodeBase64(AppVersionInfo.buildVersionInfo(MainActivity.this));
        LinkedHashMap<String, String> queries = new LinkedHashMap<>();
        if (prefs.getStoreId() != null && !TextUtils.isEmpty(prefs.getStoreId())) {
            queries.put("store", prefs.getStoreId());
        } else {
            queries.put("store", "1");
        }
        queries.put("currency", "KWD");
        queries.put("customer_id", prefs.getUserId());
        queries.put("service", "multisearch");
        queries.put("multi_search_data", multiSearch_Key);
        queries.put("version", versionInfo);

        progressDialog.show();
        Call<JsonObject> result = RetrofitClient.getClient().create(ApiService.class).multiSearch(queries);
        Logger.log(result.request().url().toString());
        result.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.isSuccessful()) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    Gson gson = new Gson();
                    try {
                        // Gson maps the response body straight onto CategoryListResponse; a parse
                        // or data error is caught below and leaves the current screen as it is.
                        CategoryListResponse responseArticle = gson.fromJson(response.body(), CategoryListResponse.class);
                        if (responseArticle.getData().size() > 0) {
                            MultiSearchFragment multiSearchFragment = new MultiSearchFragment(responseArticle);
                            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                            ft.replace(R.id.content_frame, multiSearchFragment);
                            ft.addToBackStack(null);
                            ft.commit();
                        } else {
                            Toast.makeText(MainActivity.this, getResources().getString(R.string.no_products_found), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    Toast.makeText(MainActivity.this, R.string.something_went_wrong_please_try_again, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                progressDialog.dismiss();
                Toast.makeText(MainActivity.this, getResources().getString(R.string.something_went_wrong_please_try_again), Toast.LENGTH_LONG).show();

            }
        });
    }

    /**
     * Opens the search results, filtered by the given attribute when both filter values are present.
     */
    private void applyFilterSearch(String filterType, String attributeId, String sSearchText) {
        // Both branches build the same pair of maps for search and searchfilters. The filtered
        // branch sends the given type and id, stores them in FilterState and sets filterApplied;
        // the other branch sends the placeholder pair like performSearch. Example: ("", "",
        // "milk") takes the unfiltered branch.
        if (attributeId != null && !attributeId.equals("") && filterType != null && !filterType.equals("")) {
            FilterState.getInstance().sortCheckBox = null;
            FilterState.getInstance().colorFilter = sSearchText;
            FilterState.getInstance().sizeFilter = sSearchText;
            FilterState.getInstance().sortOrder = "asc";
            sortOrder = "asc";
            FilterState.getInstance().sortBy = "position";
            sortType = "position";
            FilterState.getInstance().selectedIds = attributeId;
            FilterState.getInstance().selectedFilterType = filterType;

            LinkedHashMap<String, String> currentListFilterParams = new LinkedHashMap<>();
            if (prefs.getStoreId() != null && !TextUtils.isEmpty(prefs.getStoreId())) {
                currentListFilterParams.put("store", prefs.getStoreId());
            } else {
                currentListFilterParams.put("store", "1");
            }
            if (prefs.getUserId() != null && !TextUtils.isEmpty(prefs.getUserId())) {
                currentListFilterParams.put("customer_id", prefs.getUserId());
            } else {
                currentListFilterParams.put("customer_id", "");
            }
            if (!prefs.isLoggedIn() && prefs.getSubstoreId() != null && !TextUtils.isEmpty(prefs.getSubstoreId())) {
                currentListFilterParams.put("substore_id", prefs.getSubstoreId());
            } else {
                currentListFilterParams.put("substore_id", "");
            }
            currentListFilterParams.put("currency", "KWD");
            currentListFilterParams.put("sortType", sortType);
            currentListFilterParams.put("sortorder", sortOrder);
            currentListFilterParams.put("search_data", sSearchText);
            currentListFilterParams.put("filter_type", filterType);
            currentListFilterParams.put("attribute_id", attributeId);
            currentListFilterParams.put("currentpage", "1");
            currentListFilterParams.put("pagesize", "24");
            currentListFilterParams.put("version", "1");

            apiEndpoint = "search";

            LinkedHashMap<String, String> allFilterParams = new LinkedHashMap<>();
            if (prefs.getStoreId() != null && !TextUtils.isEmpty(prefs.getStoreId())) {
                allFilterParams.put("store", prefs.getStoreId());
            } else {
                allFilterParams.put("store", "1");
            }
            if (prefs.getUserId() != null && !TextUtils.isEmpty(prefs.getUserId())) {
                allFilterParams.put("customer_id", prefs.getUserId());
            } else {
                allFilterParams.put("customer_id", "");
            }
            if (!prefs.isLoggedIn() && prefs.getSubstoreId() != null && !TextUtils.isEmpty(prefs.getSubstoreId())) {
                allFilterParams.put("substore_id", prefs.getSubstoreId());
            } else {
                allFilterParams.put("substore_id", "");
            }
            allFilterParams.put("currency", "KWD");
            allFilterParams.put("search_data", sSearchText);
            allFilterParams.put("filter_type", filterType);
            allFilterParams.put("attribute_id", attributeId);
            filtersEndpoint = "searchfilters";

            Bundle args = new Bundle();
            args.putString("KEY_SEARCH", sSearchText);
            FilterState.getInstance().categoryOrQuery = sSearchText;
            FilterState.getInstance().vendorFilter = sSearchText;
            FilterState.getInstance().extraFilter = sSearchText;
            // Marks the list as filtered so the list screen starts with the selection stored just
            // above.
            FilterState.getInstance().filterApplied = true;
            FilterState.getInstance().selectedIndex = 0;

            ProductListFragment productListFragment = new ProductListFragment(false, apiEndpoint, filtersEndpoint, currentListFilterParams, allFilterParams);
            productListFragment.setArguments(args);
            navigateTo(productListFragment, "ProductListFragment");
        } else {
            FilterState.getInstance().sortCheckBox = null;
            FilterState.getInstance().colorFilter = sSearchText;
            FilterState.getInstance().sizeFilter = sSearchText;
            FilterState.getInstance().sortOrder = "asc";
            sortOrder = "asc";
            FilterState.getInstance().sortBy = "position";
            sortType = "position";

            LinkedHashMap<String, String> currentListFilterParams = new LinkedHashMap<>();
            if (prefs.getStoreId() != null && !TextUtils.isEmpty(prefs.getStoreId())) {
                currentListFilterParams.put("store", prefs.getStoreId());
            } else {
                currentListFilterParams.put("store", "1");
            }
            if (prefs.getUserId() != null && !TextUtils.isEmpty(prefs.getUserId())) {
                currentListFilterParams.put("customer_id", prefs.getUserId());
            } else {
                currentListFilterParams.put("customer_id", "");
            }
            if (!prefs.isLoggedIn() && prefs.getSubstoreId() != null && !TextUtils.isEmpty(prefs.getSubstoreId())) {
                currentListFilterParams.put("substore_id", prefs.getSubstoreId());
            } else {
                currentListFilterParams.put("substore_id", "");
            }
            currentListFilterParams.put("currency", "KWD");
            currentListFilterParams.put("sortType", sortType);
            currentListFilterParams.put("sortorder", sortOrder);
            currentListFilterParams.put("search_data", sSearchText);
            currentListFilterParams.put("filter_type", "filter_type");
            currentListFilterParams.put("attribute_id", " ");
            currentListFilterParams.put("currentpage", "1");
            currentListFilterParams.put("pagesize", "24");
            currentListFilterParams.put("version", "1");

            apiEndpoint = "search";

            LinkedHashMap<String, String> allFilterParams = new LinkedHashMap<>();
            if (prefs.getStoreId() != null && !TextUtils.isEmpty(prefs.getStoreId())) {
                allFilterParams.put("store", prefs.getStoreId());
            } else {
                allFilterParams.put("store", "1");
            }
            if (prefs.getUserId() != null && !TextUtils.isEmpty(prefs.getUserId())) {
                allFilterParams.put("customer_id", prefs.getUserId());
            } else {
                allFilterParams.put("customer_id", "");
            }
            if (!prefs.isLoggedIn() && prefs.getSubstoreId() != null && !TextUtils.isEmpty(prefs.getSubstoreId())) {
                allFilterParams.put("substore_id", prefs.getSubstoreId());
            } else {
                allFilterParams.put("substore_id", "");
            }
            allFilterParams.put("currency", "KWD");
            allFilterParams.put("search_data", sSearchText);
            allFilterParams.put("filter_type", "filter_type");
            allFilterParams.put("attribute_id", " ");
            filtersEndpoint = "searchfilters";

            Bundle args = new Bundle();
            args.putString("KEY_SEARCH", sSearchText);
            FilterState.getInstance().categoryOrQuery = sSearchText;
            FilterState.getInstance().vendorFilter = sSearchText;
            FilterState.getInstance().extraFilter = sSearchText;
            FilterState.getInstance().filterApplied = false;
            FilterState.getInstance().selectedIndex = 0;

            ProductListFragment productListFragment = new ProductListFragment(false, apiEndpoint, filtersEndpoint, currentListFilterParams, allFilterParams);
            productListFragment.setArguments(args);
            navigateTo(productListFragment, "ProductListFragment");
        }
    }

    /**
     * Opens the category's product list, filtered by the given attribute when both filter values are present.
     */
    private void applyCategoryFilter(String filterType, String attributeId, String categoryId) {
        // Filtered categories load from filtercollection with the given type and id. Unfiltered
        // ones load from products and send category_id as the filter type for the filter list.
        // Both use productfilters for filters, pass the id under KEY_CATEGORY_ID and clear
        // FilterState.selectedNames. The list always starts at page 1 of 24, sorted ascending by
        // position.
        if (attributeId != null && !attributeId.equals("") && filterType != null && !filterType.equals("")) {
            FilterState.getInstance().sortCheckBox = null;
            FilterState.getInstance().sortOrder = "asc";
            sortOrder = "asc";
            FilterState.getInstance().sortBy = "position";
            sortType = "position";
            FilterState.getInstance().selectedIds = attributeId;
            FilterState.getInstance().selectedFilterType = filterType;

            LinkedHashMap<String, String> currentListFilterParams = new LinkedHashMap<>();
            if (prefs.getStoreId() != null && !TextUtils.isEmpty(prefs.getStoreId())) {
                currentListFilterParams.put("store", prefs.getStoreId());
            } else {
                currentListFilterParams.put("store", "1");
            }
            if (prefs.getUserId() != null && !TextUtils.isEmpty(prefs.getUserId())) {
                currentListFilterParams.put("customer_id", prefs.getUserId());
            } else {
                currentListFilterParams.put("customer_id", "");
            }
            if (!prefs.isLoggedIn() && prefs.getSubstoreId() != null && !TextUtils.isEmpty(prefs.getSubstoreId())) {
                currentListFilterParams.put("substore_id", prefs.getSubstoreId());
            } else {
                currentListFilterParams.put("substore_id", "");
            }
            currentListFilterParams.put("currency", "KWD");
            currentListFilterParams.put("sortType", sortType);
            currentListFilterParams.put("sortorder", sortOrder);
            currentListFilterParams.put("categoryid", categoryId);
            currentListFilterParams.put("filter_type", filterType);
            currentListFilterParams.put("attribute_id", attributeId);
            currentListFilterParams.put("currentpage", "1");
            currentListFilterParams.put("pagesize", "24");
            currentListFilterParams.put("version", "1");

            apiEndpoint = "filtercollection";

            LinkedHashMap<String, String> allFilterParams = new LinkedHashMap<>();
            if (prefs.getStoreId() != null && !TextUtils.isEmpty(prefs.getStoreId())) {
                allFilterParams.put("store", prefs.getStoreId());
            } else {
                allFilterParams.put("store", "1");
            }
            if (prefs.getUserId() != null && !TextUtils.isEmpty(prefs.getUserId())) {
                allFilterParams.put("customer_id", prefs.getUserId());
            } else {
                allFilterParams.put("customer_id", "");
            }
            if (!prefs.isLoggedIn() && prefs.getSubstoreId() != null && !TextUtils.isEmpty(prefs.getSubstoreId())) {
                allFilterParams.put("substore_id", prefs.getSubstoreId());
            } else {
                allFilterParams.put("substore_id", "");
            }
            allFilterParams.put("currency", "KWD");
            allFilterParams.put("cat_id", categoryId);
            allFilterParams.put("filter_type", filterType);
            allFilterParams.put("attribute_id", attributeId);
            filtersEndpoint = "productfilters";

            Bundle args = new Bundle();
            args.putString("KEY_CATEGORY_ID", categoryId);
            FilterState.getInstance().categoryOrQuery = categoryId;
            FilterState.getInstance().selectedNames = "";
            FilterState.getInstance().filterApplied = true;
            FilterState.getInstance().selectedIndex = 0;

            ProductListFragment productListFragment = new ProductListFragment(true, apiEndpoint, filtersEndpoint, currentListFilterParams, allFilterParams);
            productListFragment.setArguments(args);
            navigateTo(productListFragment, "ProductListFragment");
        } else {
            FilterState.getInstance().sortCheckBox = null;
            FilterState.getInstance().sortOrder = "asc";
            sortOrder = "asc";
            FilterState.getInstance().sortBy = "position";
            sortType = "position";

            LinkedHashMap<String, String> currentListFilterParams = new LinkedHashMap<>();
            if (prefs.getStoreId() != null && !TextUtils.isEmpty(prefs.getStoreId())) {
                currentListFilterParams.put("store", prefs.getStoreId());
            } else {
                currentListFilterParams.put("store", "1");
            }
            if (prefs.getUserId() != null && !TextUtils.isEmpty(prefs.getUserId())) {
                currentListFilterParams.put("customer_id", prefs.getUserId());
            } else {
                currentListFilterParams.put("customer_id", "");
            }
            if (!prefs.isLoggedIn() && prefs.getSubstoreId() != null && !TextUtils.isEmpty(prefs.getSubstoreId())) {
                currentListFilterParams.put("substore_id", prefs.getSubstoreId());
            } else {
                currentListFilterParams.put("substore_id", "");
            }
            currentListFilterParams.put("currency", "KWD");
            currentListFilterParams.put("sortType", sortType);
            currentListFilterParams.put("sortorder", sortOrder);
            currentListFilterParams.put("categoryid", categoryId);
            currentListFilterParams.put("currentpage", "1");
            currentListFilterParams.put("pagesize", "24");
            currentListFilterParams.put("version", "1");

            apiEndpoint = "products";

            LinkedHashMap<String, String> allFilterParams = new LinkedHashMap<>();
            if (prefs.getStoreId() != null && !TextUtils.isEmpty(prefs.getStoreId())) {
                allFilterParams.put("store", prefs.getStoreId());
            } else {
                allFilterParams.put("store", "1");
            }
            if (prefs.getUserId() != null && !TextUtils.isEmpty(prefs.getUserId())) {
                allFilterParams.put("customer_id", prefs.getUserId());
            } else {
                allFilterParams.put("customer_id", "");
            }
            if (!prefs.isLoggedIn() && prefs.getSubstoreId() != null && !TextUtils.isEmpty(prefs.getSubstoreId())) {
                allFilterParams.put("substore_id", prefs.getSubstoreId());
            } else {
                allFilterParams.put("substore_id", "");
            }
            allFilterParams.put("currency", "KWD");
            allFilterParams.put("cat_id", categoryId);
            allFilterParams.put("filter_type", "category_id");
            allFilterParams.put("attribute_id", " ");
            filtersEndpoint = "productfilters";

            Bundle args = new Bundle();
            args.putString("KEY_CATEGORY_ID", categoryId);
            FilterState.getInstance().categoryOrQuery = categoryId;
            FilterState.getInstance().selectedNames = "";
            FilterState.getInstance().filterApplied = false;
            FilterState.getInstance().selectedIndex = 0;
            ProductListFragment productListFragment = new ProductListFragment(true, apiEndpoint, filtersEndpoint, currentListFilterParams, allFilterParams);
            productListFragment.setArguments(args);
            navigateTo(productListFragment, "ProductListFragment");
        }
    }

    /**
     * Brings back the search bar hidden by another screen and focuses the box.
     */
    private static void onSearchButtonClick(View view) {
        searchLayout.setVisibility(View.VISIBLE);
        searchAutoComplete.requestFocus();
    }

    /**
     * Shows the count on the cart badge; an empty or zero count hides the badge.
     */
    public static void updateCartCount(String count) {
        // The count is trimmed before checking and display: " 3 " shows "3"; null, blank or "0"
        // hides the badge.
        if (count == null || TextUtils.isEmpty(count.trim()) || count.trim().equals("0")) {
            cartCountBadge.setVisibility(View.INVISIBLE);
        } else {
            cartCountBadge.setText(count.trim());
            cartCountBadge.setVisibility(View.VISIBLE);
        }
    }

    /** Shows the badge again for the count it already holds; a badge hidden for an empty cart stays hidden. */
    public static void refreshCartCount() {
        // Example: a visible badge reading "5" is re-shown with "5"; an invisible badge is treated
        // as "0" and stays hidden.
        updateCartCount(cartCountBadge.getVisibility() == View.VISIBLE ? cartCountBadge.getText().toString() : "0");
    }

    /**
     * Applies the header after a screen has set which of its views show: the header is shown,
     * the drawer closed and the cart badge matched to its count.
     */
    public static void updateToolbar() {
        // Runs through instance, so it needs a created activity; screens call it after choosing
        // which header views to show.
        headerLayout.setVisibility(View.VISIBLE);
        instance.closeDrawer();
        refreshCartCount();
    }

    /** The home header: logo area, search bar and delivery tabs, no screen title. */
    public static void showHomeToolbar() {
        // Sets the home flag, hides the screen title and shows the search bar and delivery tabs
        // before applying the common header steps.
        isHomeScreen = true;
        titleText.setVisibility(View.INVISIBLE);
        searchLayout.setVisibility(View.VISIBLE);
        toolAreaLayout.setVisibility(View.VISIBLE);
        updateToolbar();
    }

    public static void showBackButton() {
        backIcon.setVisibility(View.VISIBLE);
    }

    /** Keeps the category drawer closed while a checkout screen is shown. */
    public static void lockDrawer() {
        // LOCKED_CLOSED stops the user from swiping the drawer open; DrawerLayout still opens it
        // if openDrawer is called.
        instance.closeDrawer();
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    /** The delivery tabs bar under the header. */
    public static void hideBottomNavigation() {
        toolAreaLayout.setVisibility(View.GONE);
    }

    /**
     * Shows the delivery tabs bar again after hideBottomNavigation.
     */
    public static void refreshBottomNavigation() {
        toolAreaLayout.setVisibility(View.VISIBLE);
    }

    public static void showWishListIcon() {
        wishListIcon.setVisibility(View.VISIBLE);
    }

    public static void hideWishListIcon() {
        wishListIcon.setVisibility(View.GONE);
    }

    /**
     * Links that arrive while the activity is running follow the same delivery check as at launch.
     * getIntent still returns the original intent, so an onResume restart reuses that one.
     */
    @Override
    protected void onNewIntent(Intent newIntent) {
        super.onNewIntent(newIntent);
        if (prefs.getDeliverySelected().equals("false")) {
            handleIntentUrl(newIntent);
        } else {
            startActivity(new Intent(MainActivity.this, DeliveryActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        }
    }

    /**
     * Acts only on ACTION_VIEW intents with an intentUrl extra; the extra's text goes to
     * searchByBarcode as the code to look up.
     */
    private void handleIntentUrl(Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            String data = intent.getStringExtra("intentUrl");
            if (Intent.ACTION_VIEW.equals(action) && data != null) {
                searchByBarcode(data);
            }
        }
    }

    /**
     * Example: "ab" gives weight 2 and "abc" gives weight 3; an empty text leaves the current
     * weight.
     */
    public static void adjustSearchLayout(String text){
        if (text.length()>0){
            if (text.length()>2){
                setSearchLayoutWeight(3);
            } else {
                setSearchLayoutWeight(2);
            }
        }
    }

    /**
     * Builds new layout params each call, full width and searchHeightPx high. setMarginStart takes
     * pixels, so the start margin is 16 px at any density.
     */
    private static void setSearchLayoutWeight(int weight){
        int searchHeightPx  = MainActivity.searchHeightPx;
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, searchHeightPx);
        layoutParams.weight = weight;
        layoutParams.setMarginStart(16);
        searchLayout.setLayoutParams(layoutParams);
    }


    /**
     * Each opening hides the keyboard, closes the drawer, rebinds the item handler and shows the
     * logout item only to signed-in users.
     */
    class MenuClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            KeyboardUtils.hideKeyboard(MainActivity.instance, view);
            closeDrawer();

            overflowMenu.setOnMenuItemClickListener(this::handleMenuItem);

            Menu menu = overflowMenu.getMenu();
            MenuItem aboutUs = menu.findItem(R.id.about_us);
            MenuItem termCondition = menu.findItem(R.id.term_conditions);
            MenuItem privacyPolicy = menu.findItem(R.id.privacy_policy);
            MenuItem returnPrivacyPolicy = menu.findItem(R.id.return_privacy_policy);
            MenuItem logOut = menu.findItem(R.id.logout);
            MenuItem loyaltyCard = menu.findItem(R.id.rewards_card_program);

            if (Integer.parseInt("0") != 0) {
                aboutUs.setVisible(true);
            }
            if (Integer.parseInt("0") != 0) {
                termCondition.setVisible(true);
            }
            if (Integer.parseInt("0") != 0) {
                privacyPolicy.setVisible(true);
            }
            if (Integer.parseInt("0") != 0) {
                returnPrivacyPolicy.setVisible(true);
            }
            if (prefs.isLoggedIn()) {
                logOut.setVisible(true);
            } else logOut.setVisible(false);

            overflowMenu.show();
        }

        /**
         * Handled items return true. Account, address, shopping list and rewards need a signed-in
         * user; guests are sent to LoginActivity with ShowClose set to "yes".
         */
        private boolean handleMenuItem(MenuItem item) {

            switch (item.getItemId()) {
                case R.id.account: {
                    String userId = prefs.getUserId();
                    if (prefs.isLoggedIn()) {
                        closeDrawer();
                        currentFragment = new AccountFragment();
                        navigateTo(currentFragment, "Account Fragment");
                    } else {
                        Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                        intent.putExtra("ShowClose", "yes");
                        startActivity(intent);
                    }
                    return true;
                }
                case R.id.address:
                    if (prefs.isLoggedIn()) {
                        AddAddressFragment addNewAddFragment = new AddAddressFragment();
                        navigateTo(addNewAddFragment, "");
                    } else {
                        Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                        intent.putExtra("ShowClose", "yes");
                        startActivity(intent);
                    }
                    return true;
                case R.id.shopping_list:
                    if (prefs.isLoggedIn()) {
                        WishListFragment fragment2 = new WishListFragment();

                        // Swaps the logo for the title text before the wishlist screen opens.
                        appLogo.setVisibility(View.GONE);
                        titleText.setVisibility(View.VISIBLE);
                        navigateTo(fragment2, fragment2.getClass().getSimpleName());
                    } else {
                        Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                        intent.putExtra("ShowClose", "yes");
                        startActivity(intent);
                    }
                    return true;
                case R.id.return_privacy_policy:
                // Both the return policy and delivery info items open the same content screen,
                // CmsFragment("19").
                case R.id.delivery_info: {
                    CmsFragment cmsFragment = new CmsFragment("19");
                    navigateTo(cmsFragment, cmsFragment.getClass().getSimpleName());
                    return true;
                }
                case R.id.term_conditions:
                    return true;
                case R.id.privacy_policy:
                    return true;
                case R.id.about_us:
                    return true;
                case R.id.help_support: {
                    CmsFragment fAQFragment = new CmsFragment("18");
                    navigateTo(fAQFragment, fAQFragment.getClass().getSimpleName());
                    return true;
                }
                // Logs the event, keeps only the language and store id across prefs.clearAll,
                // drops the checkout session, and restarts in DeliveryActivity in a fresh task so
                // no signed-in screen stays on the back stack.
                case R.id.logout: {
                    trackEvent("UiAction", "ButtonPressed", "LogOut");
                    isLoggedIn = false;
                    // Keep language and store across the logout.
                    String prefsLang = prefs.getLanguage();
                    String storeId = prefs.getStoreId();
                    prefs.clearAll();
                    prefs.setLanguage(prefsLang);
                    prefs.setStoreId(storeId);
                    new SessionState().setCheckoutSession(null);
                    finish();
                    Intent intent = new Intent(MainActivity.this, DeliveryActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    return true;
                }
                case R.id.language:

                    // An app language of "en" or "0" switches to Arabic, and "ar" switches to
                    // English; each stores the matching store id, clears the cached home data and
                    // restarts with a Language extra. On restart handleLaunchIntent and
                    // applyLocale apply it. Example: from "en" the new activity gets Language "ar"
                    // and opens right-to-left.
                    if (AppConfig.getInstance().getAppLanguage().equals("en") || AppConfig.getInstance().getAppLanguage().equals("0")) {
                        prefs.setLanguage("ar");
                        prefs.setStoreId(emptyValue);
                        Constants.emptyValue = "ar";
                        Constants.defaultValue = emptyValue;
                        AppConfig.getInstance().setAppLanguage("ar");
                        AppConfig.getInstance().setStoreId(emptyValue);
                        Locale.setDefault(new Locale("ar"));
                        prefs.setHomeData(null);
                        MainActivity.this.finish();
                        Intent lanIntent = MainActivity.this.getIntent();
                        lanIntent.putExtra("Language", "ar");
                        // A blank IsFromCheckout fails the TextUtils.isEmpty check in onCreate, so
                        // the restarted home screen opens without the checkout flag.
                        lanIntent.putExtra("IsFromCheckout", "");
                        startActivity(lanIntent);
                    } else if (AppConfig.getInstance().getAppLanguage().equals("ar")) {
                        prefs.setLanguage("en");
                        prefs.setStoreId(defaultValue);
                        Constants.emptyValue = "en";
                        Constants.defaultValue = defaultValue;
                        AppConfig.getInstance().setAppLanguage("en");
                        AppConfig.getInstance().setStoreId(defaultValue);
                        Locale.setDefault(new Locale("en"));
                        prefs.setHomeData(null);
                        MainActivity.this.finish();
                        Intent lanIntent = MainActivity.this.getIntent();
                        lanIntent.putExtra("Language", "en");
                        lanIntent.putExtra("IsFromCheckout", "");
                        startActivity(lanIntent);

                    }
                    return true;
                case R.id.rewards_card_program:
                    // The loyalty flag is stored before the login check, so it is set even when a
                    // guest is sent to LoginActivity.
                    prefs.setLoyalty(true);
                    if (prefs.isLoggedIn()) {
                        MainActivity.this.startActivity(new Intent(MainActivity.this, LoyaltyMainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                    } else {
                        Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                        intent.putExtra("ShowClose", "yes");
                        startActivity(intent);
                    }
                default:
                    break;
            }
            return false;
        }
    }


}
