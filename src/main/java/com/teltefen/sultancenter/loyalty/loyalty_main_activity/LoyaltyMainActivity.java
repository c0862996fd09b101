/*
 * Hosts the loyalty area: one activity whose container shows a landing screen and, on top of it,
 * the screens picked from a two-column grid menu in a side drawer, while a custom toolbar switches
 * between a logo and a title and shows or hides a back button. The language is read from
 * preferences and applied to the resources before the layout is inflated. Switching language,
 * changing the profile or finishing the first-time profile form restarts the activity, so onCreate
 * applies the new settings again. Screens are added through showFragment, keyed by class name, so
 * each screen sits in the back stack at most once. Fragments drive the toolbar through the
 * ToolbarHost methods, and a back-stack listener re-runs the visible fragment's onResume after
 * each pop.
 */
package com.teltefen.sultancenter.loyalty.loyalty_main_activity;

import android.animation.AnimatorInflater;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.LayoutDirection;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.core.view.ViewCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.navigation.NavigationView;
import com.teltefen.sultancenter.DeliveryActivity;
import com.teltefen.sultancenter.MainActivity;
import com.teltefen.sultancenter.R;
import com.teltefen.sultancenter.adapter.loyalty.LoyaltyMenuAdapter;
import com.teltefen.sultancenter.application_controller.AppController;
import com.teltefen.sultancenter.data_model.loyalty_model.menu.LoyaltyMenuModel;
import com.teltefen.sultancenter.loyalty.ToolbarHost;
import com.teltefen.sultancenter.loyalty.barcode.BarcodeFragment;
import com.teltefen.sultancenter.loyalty.benefit.BenefitFragment;
import com.teltefen.sultancenter.loyalty.landing.LandingScreenFragment;
import com.teltefen.sultancenter.loyalty.leaflets.LoyaltyLeafletsFragment;
import com.teltefen.sultancenter.loyalty.offers.LoyaltyOffersFragment;
import com.teltefen.sultancenter.loyalty.partnerbenefit.LoyaltyPartnerBenefitFragment;
import com.teltefen.sultancenter.loyalty.profile_update_activity.ProfileUpdateActivity;
import com.teltefen.sultancenter.loyalty.redeem.RedeemHistoryFragment;
import com.teltefen.sultancenter.loyalty.transaction_fragment.LoyaltyTransactionFragment;
import com.teltefen.sultancenter.pushnotification.fcm_notification.PushTokenRegistrar;
import com.teltefen.sultancenter.utilities.CardDrawerLayout;
import com.teltefen.sultancenter.utilities.NetworkChecker;
import com.teltefen.sultancenter.utilities.custom_lib_model.Constants;
import com.teltefen.sultancenter.utilities.custom_lib_model.DialogHelper;
import com.teltefen.sultancenter.utilities.helper.AppConfig;
import com.teltefen.sultancenter.utilities.session.AppPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The ToolbarHost methods let fragments in loyalty_container change the toolbar. The
 * NavigationView callback only closes the drawer, because the grid menu handles its own clicks
 * through menuClickListener.
 */
public class LoyaltyMainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, ToolbarHost {
    private LinearLayout backButton;
    private LinearLayout menuButton;
    private LinearLayout logoButton;
    private TextView titleText;
    private View footerView;
    private Context context;
    private Toolbar toolbar;
    private AppPreferences preferences;
    private String currentLanguage;
    private FragmentManager fragmentManager;
    private CardDrawerLayout drawerLayout;
    private AppCompatImageView barcodeImage;
    /**
     * populateMenuItems fills this once in onCreate. It reaches the drawer grid only when
     * handleBack gives it to the adapter and attaches the adapter.
     */
    private final List<LoyaltyMenuModel> menuItems = new ArrayList<>();
    private LoyaltyMenuAdapter menuAdapter;
    private RecyclerView menuRecycler;
    /**
     * True only during the two-second window after a first back press at the root screen;
     * resetExitFlag clears it.
     */
    private boolean exitPending = false;
    private NetworkChecker networkChecker;
    private AppController appController;
    private Tracker analyticsTracker;
    /**
     * A final non-empty value, so menu entry "8" always puts it in the IsFromCheckout extra.
     */
    private final CharSequence isFromCheckout = "no";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferences = new AppPreferences(this);
        // Must run before setContentView so that the layout is inflated with the chosen locale's
        // strings, drawables and direction.
        applyLanguage();
        // A snapshot of the language taken at creation; onResume compares it with preferences to
        // notice a change made on another screen.
        currentLanguage = preferences.getLanguage();
        setContentView(R.layout.activity_loyalty_main);
        // Assigns every view field used by the listener wiring below, so it must come first.
        initViews();

        networkChecker = new NetworkChecker(this.getApplicationContext());
        appController = (AppController) getApplication();
        analyticsTracker = appController.getTracker();
        analyticsTracker.setAppName(getResources().getString(R.string.app_name));
        analyticsTracker.setScreenName("LoyaltyMainActivity");
        analyticsTracker.send( new HitBuilders.ScreenViewBuilder().build());

        // Chooses between the mandatory profile form and the landing screen further down.
        boolean redirectToProfile = getIntent().getBooleanExtra("redirectToProfile", false);

        // Registers the push token only when the extra equals "register" (ignoring case), the
        // device is online and a user id is stored. If the device is online but no user id is
        // stored, nothing happens. If it is offline, a dialog is shown instead.
        if (getIntent().getStringExtra("RegisterForPush") != null && getIntent().getStringExtra("RegisterForPush").equalsIgnoreCase("register")) {
            if (networkChecker.isConnected()) {
                if (preferences.getUserId() != null && !TextUtils.isEmpty(preferences.getUserId())) {
                    PushTokenRegistrar pushTokenRegistrar = new PushTokenRegistrar(this);
                    pushTokenRegistrar.registerToken(preferences.getUserId());
                }
            } else {
                DialogHelper dialogHelper = new DialogHelper();
                dialogHelper.showMessageDialog(getApplicationContext(), getConnectionMessage()
                        , getResources().getString(R.string.internet_not_available));
            }
        }
        footerView.setOnClickListener(this::onFooterClick);
        backButton.setOnClickListener(this::onBackClick);
        menuButton.setOnClickListener(this::onMenuClick);
        barcodeImage.setOnClickListener(this::onLogoClick);
        // Both the logo and the title lead back to the landing screen by clearing the whole back
        // stack.
        logoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnToHome();
            }
        });
        titleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                returnToHome();
            }
        });

        // Fills the menu list before any fragment is shown. Calling it twice would add duplicate
        // entries, because the list is never cleared.
        populateMenuItems();
        if (redirectToProfile) {
            // Request code 6 is handled in onActivityResult. A RESULT_OK result relaunches this
            // activity with the flag set to false, so the landing screen appears next.
            Intent intent = new Intent(LoyaltyMainActivity.this, ProfileUpdateActivity.class).putExtra("isMandatoryToSave", true);
            startActivityForResult(intent, 6);
        } else {
            // The landing fragment is added without a back-stack entry, so it stays at the bottom
            // under every other screen.
            showFragment(LandingScreenFragment.newInstance());
        }
        // Registered after the first fragment is added, so the listener fires only for later
        // changes to the back stack.
        getSupportFragmentManager().addOnBackStackChangedListener(createBackStackListener());
    }

    private void onFooterClick(View view) {
        toggleLanguage();
    }

    private void onBackClick(View view) {
        onBackPressed();
    }

    private void onMenuClick(View view) {
        if (drawerLayout != null) {
            if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                drawerLayout.closeDrawer(GravityCompat.START);
            } else {
                drawerLayout.openDrawer(GravityCompat.START);
            }
        }
    }

    /**
     * If BarcodeFragment is already in the back stack, showFragment pops back to it instead of
     * adding a new one.
     */
    private void onLogoClick(View view) {
        showFragment(BarcodeFragment.newInstance());
    }

    private FragmentManager.OnBackStackChangedListener createBackStackListener() {
        return this::refreshCurrentFragment;
    }

    /**
     * Screens are added on top of one another rather than replaced, so the fragment uncovered by a
     * pop gets no lifecycle callback of its own. Calling onResume directly lets it run its resume
     * logic again. findFragmentById returns the fragment most recently added to the container.
     */
    private void refreshCurrentFragment() {
        Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.loyalty_container);
        if (currentFragment != null) {
            currentFragment.onResume();
        }
    }

    /**
     * Only "en" and "ar" update AppConfig, the window direction and Constants.emptyValue. For any
     * other stored value, AppConfig's previous language is kept and used for the locale. Example:
     * the preference "ar" gives an RTL decor view and Locale("ar").
     */
    private void applyLanguage() {
        String lang = preferences.getLanguage();
        if (lang != null && !TextUtils.isEmpty(lang)) {
            if (lang.equals("en")) {
                AppConfig.getInstance().setAppLanguage(lang);
                getWindow().getDecorView().setLayoutDirection(LayoutDirection.LTR);
                Constants.emptyValue = "en";
            } else if (lang.equals("ar")) {
                AppConfig.getInstance().setAppLanguage(lang);
                getWindow().getDecorView().setLayoutDirection(LayoutDirection.RTL);
                Constants.emptyValue = "ar";
            }
        }

        // Changes the process default locale and this activity's Resources configuration, so
        // strings loaded afterwards come from the matching language folder.
        String langCode = AppConfig.getInstance().getAppLanguage();
        Locale locale = new Locale(langCode);
        Locale.setDefault(locale);
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.setLocale(locale);
        res.updateConfiguration(conf, dm);
    }

    /**
     * "en" or "0" switches to Arabic with store "2", and "ar" switches to English with store "1";
     * any other value does nothing. Preferences, the Constants fields and AppConfig are all
     * updated before the restart, so the new onCreate reads them consistently.
     */
    private void toggleLanguage() {
        if (AppConfig.getInstance().getAppLanguage().equals("en") || AppConfig.getInstance().getAppLanguage().equals("0")) {
            preferences.setLanguage("ar");
            preferences.setStoreId("2");
            Constants.emptyValue = "ar";
            Constants.defaultValue = "2";
            AppConfig.getInstance().setAppLanguage("ar");
            AppConfig.getInstance().setStoreId("2");
            Locale locale = new Locale("ar");
            Locale.setDefault(locale);
            // Restarts with the same intent, so its extras, such as RegisterForPush, are processed
            // again.
            finish();
            startActivity(getIntent());
        } else if (AppConfig.getInstance().getAppLanguage().equals("ar")) {
            preferences.setLanguage("en");
            preferences.setStoreId("1");
            Constants.emptyValue = "en";
            Constants.defaultValue = "1";
            AppConfig.getInstance().setAppLanguage("en");
            AppConfig.getInstance().setStoreId("1");
            Locale locale = new Locale("en");
            Locale.setDefault(locale);
            finish();
            startActivity(getIntent());
        }
    }

    private void initViews() {
        // Reads preferences, so onCreate must assign them before calling this.
        context = this;
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        fragmentManager = getSupportFragmentManager();
        drawerLayout = findViewById(R.id.drawer_layout);
        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // Every branch sets the same scale of 1, radius of 0 and elevation of 10 on the drawer.
        // Only "ar" also forces the drawer's layout direction to RTL.
        String lang = preferences.getLanguage();
        if (lang != null && !TextUtils.isEmpty(lang)) {

            if (lang.equals("en")) {
                drawerLayout.setViewScale(Gravity.START, 1f);
                drawerLayout.setRadius(Gravity.START, 0);
                drawerLayout.setViewElevation(Gravity.START, 10);
            } else if (lang.equals("ar")) {
                ViewCompat.setLayoutDirection(drawerLayout, LayoutDirection.RTL);
                drawerLayout.setViewScale(Gravity.START, 1f);
                drawerLayout.setRadius(Gravity.START, 0);
                drawerLayout.setViewElevation(Gravity.START, 10);
            }
        } else {
            drawerLayout.setViewScale(Gravity.START, 1f);
            drawerLayout.setRadius(Gravity.START, 0);
            drawerLayout.setViewElevation(Gravity.START, 10);
        }

        AppBarLayout appBarLayout = findViewById(R.id.appBarLayout);
        // State list animators exist only from API 21, so older devices keep the default app bar
        // elevation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            appBarLayout.setStateListAnimator(AnimatorInflater.loadStateListAnimator(context, R.animator.appbar_elevation));
        }

        backButton = toolbar.findViewById(R.id.backLinearLayout);
        menuButton = toolbar.findViewById(R.id.menuLinearLayout);
        logoButton = toolbar.findViewById(R.id.logoLinearLayout);
        titleText = toolbar.findViewById(R.id.titleTextView);
        barcodeImage = toolbar.findViewById(R.id.barcodeImageView);

        menuRecycler = navigationView.findViewById(R.id.menuRecyclerView);
        // menuClickListener is a field initializer, so it is already set when the activity object
        // is constructed, before onCreate runs.
        menuAdapter = new LoyaltyMenuAdapter(context, menuClickListener);
        menuRecycler.setHasFixedSize(true);

        // Two columns: with the blank tenth entry, the nine real items and the blank one fill five
        // full rows.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        menuRecycler.setLayoutManager(layoutManager);
        menuRecycler.setNestedScrollingEnabled(false);

        footerView = navigationView.findViewById(R.id.footerLayout);
        preferences.getLanguage().equalsIgnoreCase("ar");

        AppCompatImageView backArrow = findViewById(R.id.imgVBack);

        // Picks the back-arrow drawable to match the reading direction of the current language.
        if (preferences.getLanguage().equalsIgnoreCase("ar")) {
            backArrow.setImageDrawable(getResources().getDrawable(R.drawable.ic_back_ar));
        } else {
            backArrow.setImageDrawable(getResources().getDrawable(R.drawable.ic_back_menu));
        }

    }

    @Override
    public void handleBack() {
        menuAdapter.setMenuItems(menuItems);
        menuRecycler.setAdapter(menuAdapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar home button toggles the drawer, the same way onMenuClick does.
        if (id == android.R.id.home) {
            if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                drawerLayout.closeDrawer(GravityCompat.START);
            } else {
                drawerLayout.openDrawer(GravityCompat.START);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        drawerLayout.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public void onBackPressed() {
        try {
            // Looks up the drawer again as a plain DrawerLayout; this local variable shadows the
            // field.
            DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
            if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                drawerLayout.closeDrawer(GravityCompat.START);
            } else {
                if (fragmentManager.getBackStackEntryCount() > 0) {
                    // popBackStack is asynchronous, so the count read next still includes the
                    // entry being popped. A count of 1 means the stack will be empty, so the
                    // toolbar is reset to its root state. Example: only Offers is on the stack; a
                    // back press pops it, the count still reads 1, and resetToolbar runs.
                    fragmentManager.popBackStack();

                    if (fragmentManager.getBackStackEntryCount() == 1) {
                        resetToolbar();
                    }
                } else {
                    // A second back press within two seconds closes the screen
                    if (exitPending) {
                        finish();
                    } else {
                        exitPending = true;
                        Toast.makeText(context, R.string.back_to_exit, Toast.LENGTH_SHORT).show();
                        // The Handler is created on the main thread, so resetExitFlag runs there
                        // after 2000 ms.
                        new Handler().postDelayed(this::resetExitFlag, 2000);
                    }
                }
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    private void resetExitFlag() {
        exitPending = false;
    }

    /**
     * Uses the class name as both tag and back-stack name. popBackStackImmediate(tag, 0) removes
     * the entries above the named one and returns true if anything was popped. Example: with
     * Transaction and then Offers on the stack, showing Transaction pops Offers and adds nothing.
     * If the fragment is already on top, nothing is popped, but the tag lookup finds it, so
     * nothing is added either.
     */
    private void showFragment(Fragment fragment) {
        String fragmentTag = fragment.getClass().getName();
        boolean fragmentPopped = getSupportFragmentManager().popBackStackImmediate(fragmentTag, 0);

        if (!fragmentPopped && getSupportFragmentManager().findFragmentByTag(fragmentTag) == null) {
            // Every screen except the landing one goes on the back stack, so back presses peel
            // screens off until the landing screen remains. At that point the count is zero and
            // the exit logic applies.
            if (!(fragment instanceof LandingScreenFragment)) {
                getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                        .add(R.id.loyalty_container, fragment, fragmentTag)
                        .addToBackStack(fragmentTag)
                        .commit();
            } else {
                getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                        .add(R.id.loyalty_container, fragment, fragmentTag)
                        .commit();
            }
        }
    }

    @Override
    public void resetToolbar() {
        backButton.setVisibility(View.GONE);
        menuButton.setVisibility(View.VISIBLE);
        logoButton.setVisibility(View.VISIBLE);
        titleText.setVisibility(View.GONE);
    }

    @Override
    public void setBackEnabled(boolean enabled) {
        if (enabled) {
            backButton.setVisibility(View.VISIBLE);
        } else {
            backButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void setTitle(String title) {
        logoButton.setVisibility(View.GONE);
        titleText.setText(title);
        titleText.setVisibility(View.VISIBLE);
    }

    @Override
    public void setToolbarVisible(boolean visible) {
        if (visible) {
            logoButton.setVisibility(View.VISIBLE);
            titleText.setVisibility(View.GONE);
        } else {
            logoButton.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The language can be changed on another screen while this one is paused. Restarting with
        // the same intent runs onCreate again with the new language.
        if (!currentLanguage.equals(preferences.getLanguage())) {
            currentLanguage = preferences.getLanguage();
            Intent intent = getIntent();
            finish();
            startActivity(intent);
        }
    }

    /**
     * Ids match those given in populateMenuItems. The drawer is closed before acting on any of
     * them.
     */
    private final LoyaltyMenuAdapter.MenuClickListener menuClickListener = new LoyaltyMenuAdapter.MenuClickListener() {
        @Override
        public void onMenuItemClick(String title, String menuItemId) {
            drawerLayout.closeDrawer(GravityCompat.START);
            switch (menuItemId) {
                case "1":
                    // Request code 5: a RESULT_OK result relaunches this activity so that profile
                    // changes are shown.
                    startActivityForResult(new Intent(LoyaltyMainActivity.this, ProfileUpdateActivity.class), 5);
                    break;
                case "2":
                    showFragment(LoyaltyTransactionFragment.newInstance());
                    break;
                case "3":
                    showFragment(BenefitFragment.newInstance());
                    break;
                case "4":
                    showFragment(LoyaltyOffersFragment.newInstance());
                    break;
                case "5":
                    showFragment(LoyaltyPartnerBenefitFragment.newInstance());
                    break;
                case "6":
                    showFragment(LoyaltyLeafletsFragment.newInstance());
                    break;
                case "7":
                    showFragment(RedeemHistoryFragment.newInstance());
                    break;
                case "8":
                    // Leaves the loyalty area: the flag is stored first, then MainActivity is
                    // started in a cleared task so that no loyalty screen remains behind it.
                    preferences.setLoyalty(false);
                    Intent intent = new Intent(LoyaltyMainActivity.this, MainActivity.class);
                    intent.putExtra("RegisterForPush", "register");
                    if (isFromCheckout != null && !TextUtils.isEmpty(isFromCheckout)) {
                        intent.putExtra("IsFromCheckout", isFromCheckout);
                    }
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    break;
                case "9":
                    // Log out but keep the chosen language and store
                    String language = preferences.getLanguage();
                    String storeId = preferences.getStoreId();
                    // clearAll wipes every preference, so the two values read just before it are
                    // written back immediately.
                    preferences.clearAll();
                    preferences.setLanguage(language);
                    preferences.setStoreId(storeId);
                    finish();
                    Intent intentLogout = new Intent(LoyaltyMainActivity.this, DeliveryActivity.class);
                    // CLEAR_TASK with NEW_TASK removes the whole current task, so back from
                    // DeliveryActivity cannot return to loyalty screens.
                    intentLogout.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intentLogout);
                    break;
                // Reached by the blank entry "10" and any unknown id. Clearing the back stack
                // leaves the landing fragment, so showFragment finds its tag and adds nothing.
                default:
                    returnToHome();
                    showFragment(LandingScreenFragment.newInstance());
                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Other request codes, and results other than RESULT_OK, are ignored.
        switch (requestCode) {
            case 5:
                if (resultCode == RESULT_OK) {
                    Intent intent = getIntent();
                    // Reuses this activity's own intent in a cleared task, which replaces the
                    // current instance with a fresh one.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
                break;

            case 6:
                if (resultCode == RESULT_OK) {
                    Intent intent = getIntent();
                    // Changes the intent so that the relaunched onCreate shows the landing screen
                    // instead of opening the profile form again.
                    intent.putExtra("redirectToProfile", false);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
                break;
        }
    }

    private void populateMenuItems() {
        // Adding order sets the order in the grid. The string ids are what the switch in
        // menuClickListener matches.
        LoyaltyMenuModel profile = new LoyaltyMenuModel("1", getResources().getDrawable(R.drawable.loyalty_profile), getResources().getString(R.string.profile));
        menuItems.add(profile);

        LoyaltyMenuModel transaction = new LoyaltyMenuModel("2", getResources().getDrawable(R.drawable.loyalty_transactions), getResources().getString(R.string.transaction));
        menuItems.add(transaction);

        LoyaltyMenuModel cardBenefit = new LoyaltyMenuModel("3", getResources().getDrawable(R.drawable.loyalty_card_benefits), getResources().getString(R.string.card_benefits));
        menuItems.add(cardBenefit);

        LoyaltyMenuModel gifts = new LoyaltyMenuModel("4", getResources().getDrawable(R.drawable.loyalty_gifts), getResources().getString(R.string.loyalty_gifts));
        menuItems.add(gifts);

        LoyaltyMenuModel customerPartnerBenefits = new LoyaltyMenuModel("5", getResources().getDrawable(R.drawable.loyalty_customer_services), getResources().getString(R.string.partner_benefits));
        menuItems.add(customerPartnerBenefits);

        LoyaltyMenuModel leaflets = new LoyaltyMenuModel("6", getResources().getDrawable(R.drawable.loyalty_leaflets), getResources().getString(R.string.leaflets));
        menuItems.add(leaflets);

        LoyaltyMenuModel redeemHistory = new LoyaltyMenuModel("7", getResources().getDrawable(R.drawable.loyalty_rewards_cards), getResources().getString(R.string.redeem_history));
        menuItems.add(redeemHistory);

        LoyaltyMenuModel shopOnline = new LoyaltyMenuModel("8", getResources().getDrawable(R.drawable.loyalty_shop_online), getResources().getString(R.string.shop_online));
        menuItems.add(shopOnline);

        LoyaltyMenuModel loyaltyLogout = new LoyaltyMenuModel("9", getResources().getDrawable(R.drawable.ic_logout), getResources().getString(R.string.loyalty_logout));
        menuItems.add(loyaltyLogout);

        // Blank entry without icon or title
        LoyaltyMenuModel emptyData = new LoyaltyMenuModel("10", null, "");
        menuItems.add(emptyData);
    }

    private String getConnectionMessage() {
        return getResources().getString(R.string.internet_connection);
    }

    private void returnToHome() {
        // Clearing the back stack is asynchronous, so the toolbar is set to its root state
        // beforehand. With a null name and POP_BACK_STACK_INCLUSIVE, every entry is popped,
        // leaving only the landing fragment, which was never on the stack.
        resetToolbar();
        
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);        
    }
}
