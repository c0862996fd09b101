/*
 * Lets the user choose how orders are fulfilled, either home delivery to an area or collection
 * from a store, then saves that choice and opens MainActivity. On create it applies the saved
 * language, binds the views and asks the server for the delivery options. The reply fills the
 * store spinner, the home delivery list and any earlier choice. The area itself is picked in
 * HomeDeliveryActivity and comes back through onActivityResult and onResume. The listeners keep
 * the two radio buttons mutually exclusive by hand, and the continue button posts a signed-in
 * user's choice to the server or writes a guest's to AppPreferences, ending in navigateToMain.
 */
package com.teltefen.sultancenter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.teltefen.sultancenter.adapter.StoreAdapter;
import com.teltefen.sultancenter.a.api.ApiService;
import com.teltefen.sultancenter.a.api.Logger;
import com.teltefen.sultancenter.a.api.RetrofitClient;
import com.teltefen.sultancenter.application_controller.AppController;
import com.teltefen.sultancenter.data_model.delivery_model.AddressItem;
import com.teltefen.sultancenter.data_model.delivery_model.ClickToCollectStore;
import com.teltefen.sultancenter.data_model.delivery_model.DeliveryConfig;
import com.teltefen.sultancenter.data_model.delivery_model.HomeDeliveryItem;
import com.teltefen.sultancenter.data_model.delivery_model.StoreItem;
import com.teltefen.sultancenter.data_model.store2.StoreInfo;
import com.teltefen.sultancenter.fragment.home.AppVersionInfo;
import com.teltefen.sultancenter.fragment.home.SessionState;
import com.teltefen.sultancenter.loyalty.registration_activity.RegistrationActivity;
import com.teltefen.sultancenter.utilities.NetworkChecker;
import com.teltefen.sultancenter.utilities.custom_lib_model.Base64Helper;
import com.teltefen.sultancenter.utilities.custom_lib_model.Constants;
import com.teltefen.sultancenter.utilities.custom_lib_model.DialogHelper;
import com.teltefen.sultancenter.utilities.custom_lib_model.KeyboardUtils;
import com.teltefen.sultancenter.utilities.dialog.ProgressDialogFactory;
import com.teltefen.sultancenter.utilities.helper.AppConfig;
import com.teltefen.sultancenter.utilities.session.AppPreferences;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DeliveryActivity extends AppCompatActivity {

    private TextView placeOrderText, selectAreaText, registeredText, signInText, newUserText, newUserText2, languageText;
    private LinearLayout signInLayout, signUpLayout, languageLayout;
    private RelativeLayout mainLayout;
    private Context context;
    private EditText searchBox;
    private RadioButton homeDeliveryRadio, clickAndCollectRadio;
    private Spinner storeSpinner;
    private LinearLayout startShoppingLayout, homeDeliveryLayout, clickAndCollectLayout, comingSoonLayout, ctcStoreLayout, areaLayout, mainCtcLayout, mainHdLayout;
    /**
     * selectedStoreCode holds the chosen spinner store's name, not an id, and is null while the
     * placeholder at position 0 is selected; substoreId, storeName and deliveryMethod are the
     * values onContinueClick sends or saves.
     */
    private String selectedStoreCode, substoreId, storeName, deliveryMethod;
    /**
     * area and governorate are what onContinueClick sends; selectedArea is set only from an area
     * code and is what guests save as the area code; pendingArea carries an area name from
     * onActivityResult to onResume.
     */
    private String area, governorate, selectedArea, pendingArea;
    /**
     * The spinner's list; once the server reply has stores, a placeholder entry sits at index 0,
     * so spinner position i is entry i of this list.
     */
    private List<ClickToCollectStore> stores;
    private List<HomeDeliveryItem> allDeliveryItems, homeDeliveryItems;
    private List<AddressItem> addressItems;
    /**
     * Starts empty in initFields and is filled only by onActivityResult; onContinueClick reads it,
     * and its null fields leave the values restored from the server in place.
     */
    private HomeDeliveryItem homeDeliveryItem;
    private RecyclerView areaRecyclerView;
    private ClickToCollectStore selectedStore;
    /**
     * Non-null only when the starting intent carried the "homePage" extra; it shows the close
     * button, decides whether loadDeliveryOptions sends the user's id and email, and is passed on
     * when toggleLanguage restarts the screen.
     */
    private String homePageExtra;
    private Typeface semiboldFont, regularFont;
    private ImageView closeButton, homeDeliveryImage, languageImage;
    /**
     * One dialog shared by both network calls: created in initFields, shown before each request,
     * dismissed in the callbacks and cancelled in onDestroy.
     */
    private Dialog progressDialog = null;
    private NetworkChecker connectivityHelper;
    private AppPreferences prefs;
    private String currentLanguage;
    private Locale locale;
    private AppController appController;
    private Tracker tracker;
    /**
     * Request code for HomeDeliveryActivity; onActivityResult ignores results carrying any other
     * code.
     */
    private final int requestCode = 1;
    /**
     * Sent as is_customer_address; it stays "0" until a HomeDeliveryActivity result replaces it
     * with that result's extra, which is null if the extra is absent.
     */
    private String isCustomerAddress = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = new AppPreferences(this);
        // The language captured here is compared in onResume, so a change made while this screen
        // was hidden restarts it.
        currentLanguage = prefs.getLanguage();
        // The locale is applied before setContentView so the layout inflates with the chosen
        // language's strings and layout direction; prefs must exist first because applyLocale
        // reads it.
        applyLocale();
        setContentView(R.layout.activity_select_delivery);
        appController = (AppController) getApplication();
        // A screen view is recorded with Google Analytics on every creation, including the
        // restarts done by toggleLanguage and onResume.
        tracker = appController.getTracker();
        tracker.setAppName(getResources().getString(R.string.app_name));
        tracker.setScreenName("DeliveryPopup");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());

        try {
            // initFields must run first: bindViews reads the context and fonts it sets, and the
            // listeners below use the lists it creates.
            initFields();
            bindViews();
            // The close button is made visible only when the caller passed "homePage"; otherwise
            // it keeps the layout's visibility, since the else branch runs only when getIntent
            // returns null.
            if (getIntent() != null) {
                homePageExtra = getIntent().getStringExtra("homePage");
                if (homePageExtra != null) {
                    closeButton.setVisibility(View.VISIBLE);
                }
            } else {
                closeButton.setVisibility(View.GONE);
            }
            // With no connection the options are never requested, so stores and homeDeliveryItems
            // stay as the empty lists from initFields until the screen is created again.
            if (connectivityHelper.isConnected()) {
                loadDeliveryOptions();
            } else {
                DialogHelper dialogHelper = new DialogHelper();
                dialogHelper.showMessageDialog(context, getString(R.string.internet_connection),
                        getResources().getString(R.string.internet_not_available));
            }
            // The listeners are registered after the request is enqueued, but its callback runs
            // later on the main thread, so setChecked calls made while handling the reply still
            // reach onHomeDeliveryChecked and onClickAndCollectChecked.
            searchBox.setOnClickListener(view -> selectHomeDeliveryFromSearch(view));
            areaLayout.setOnClickListener(view -> selectHomeDeliveryFromArea(view));
            homeDeliveryRadio.setOnCheckedChangeListener((compoundButton, isChecked) -> onHomeDeliveryChecked(compoundButton, isChecked));
            clickAndCollectRadio.setOnCheckedChangeListener((compoundButton, isChecked) -> onClickAndCollectChecked(compoundButton, isChecked));
            // Tapping the click-and-collect card checks that radio, unchecks home delivery, clears
            // the area text and opens the store dropdown at once; the null check covers a spinner
            // that has no items yet.
            mainCtcLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clickAndCollectRadio.setChecked(true);
                    storeSpinner.setEnabled(true);
                    TextView tv = (TextView) storeSpinner.getSelectedView();
                    if (null != tv) {
                        tv.setTextColor(ContextCompat.getColor(Objects.requireNonNull(context), R.color.bg_black));
                    }
                    searchBox.setHintTextColor(ContextCompat.getColor(Objects.requireNonNull(context), R.color.bg_filter_dark_color));
                    homeDeliveryRadio.setChecked(false);
                    searchBox.setText("");
                    storeSpinner.performClick();
                }
            });

            // Tapping the home delivery card switches modes, gives the spinner a fresh adapter
            // that drops any picked store, and opens HomeDeliveryActivity with the loaded area
            // list.
            mainHdLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    homeDeliveryRadio.setChecked(true);
                    searchBox.setEnabled(true);
                    TextView tv = (TextView) storeSpinner.getSelectedView();
                    if (null != tv) {
                        tv.setTextColor(ContextCompat.getColor(Objects.requireNonNull(context), R.color.bg_filter_dark_color));
                    }
                    searchBox.setHintTextColor(ContextCompat.getColor(Objects.requireNonNull(context), R.color.bg_black));
                    clickAndCollectRadio.setChecked(false);
                    clickAndCollectRadio.setBackground(getResources().getDrawable(R.drawable.radio_normal));
                    homeDeliveryRadio.setBackground(getResources().getDrawable(R.drawable.radio_selected));
                    setStoreAdapter(stores);
                    openHomeDeliveryScreen(homeDeliveryItems);


                }
            });
            // Runs for each touch event the spinner receives, not once per tap; returning false
            // lets the spinner go on with its own touch handling.
            storeSpinner.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {

                    clickAndCollectRadio.setChecked(true);
                    storeSpinner.setEnabled(true);
                    TextView tv = (TextView) storeSpinner.getSelectedView();
                    if (null != tv) {
                        tv.setTextColor(ContextCompat.getColor(Objects.requireNonNull(context), R.color.bg_black));
                    }
                    searchBox.setHintTextColor(ContextCompat.getColor(Objects.requireNonNull(context), R.color.bg_filter_dark_color));
                    homeDeliveryRadio.setChecked(false);
                    searchBox.setText("");
                    storeSpinner.performClick();
                    return false;
                }


            });
            storeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long l) {
                    // Position 0 is the placeholder inserted by loadDeliveryOptions; it is drawn
                    // in the dimmed hint colour and leaves selectedStoreCode null, so
                    // onContinueClick asks for a store.
                    if (position == 0) {
                        TextView tv = (TextView) storeSpinner.getSelectedView();
                        tv.setTextColor(ContextCompat.getColor(Objects.requireNonNull(context), R.color.bg_filter_dark_color));
                    }
                    if (position > 0) {
                        // For a real store the whole item is kept so onContinueClick can read its
                        // id and Arabic name; selectedStoreCode takes its name, which
                        // onContinueClick also compares with the choose_store text.
                        selectedStore = (ClickToCollectStore) parent.getSelectedItem();
                        selectedStoreCode = selectedStore.getStoreName();
                    } else {
                        selectedStoreCode = null;
                    }
                    if (prefs.getLanguage().equals("ar")) {
                        ((TextView) storeSpinner.getSelectedView()).setGravity(Gravity.LEFT);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            startShoppingLayout.setOnClickListener(view -> onContinueClick(view));
            closeButton.setOnClickListener(view -> onCloseClick(view));
            homeDeliveryLayout.setOnClickListener(view -> selectHomeDelivery(view));
            clickAndCollectLayout.setOnClickListener(view -> selectClickAndCollect(view));
            // Same steps as the main click-and-collect card, so tapping the store row also
            // switches mode and opens the dropdown.
            ctcStoreLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    clickAndCollectRadio.setChecked(true);
                    storeSpinner.setEnabled(true);
                    TextView tv = (TextView) storeSpinner.getSelectedView();
                    if (null != tv) {
                        tv.setTextColor(ContextCompat.getColor(Objects.requireNonNull(context), R.color.bg_black));
                    }
                    searchBox.setHintTextColor(ContextCompat.getColor(Objects.requireNonNull(context), R.color.bg_filter_dark_color));
                    homeDeliveryRadio.setChecked(false);
                    searchBox.setText("");
                    storeSpinner.performClick();
                }
            });
            signInLayout.setOnClickListener(view -> openLogin(view));

            signUpLayout.setOnClickListener(view -> openRegistration(view));
            // Any touch on the root layout hides the soft keyboard; hideKeyboard returns false so
            // the touch is not consumed and reaches the views below.
            mainLayout.setOnTouchListener((view, motionEvent) -> hideKeyboard(view, motionEvent));
            languageLayout.setOnClickListener(view -> toggleLanguage(view));

        } catch (Exception ex) {
            // An exception during view setup is printed and swallowed, so the screen stays open
            // with only the listeners registered before the failure.
            ex.getMessage();
            ex.printStackTrace();
        }
    }


    /**
     * Same steps as the home delivery card; the search box works as a button that opens the area
     * picker rather than as a place to type.
     */
    private void selectHomeDeliveryFromSearch(View v) {

        homeDeliveryRadio.setChecked(true);
        searchBox.setEnabled(true);
        TextView tv = (TextView) storeSpinner.getSelectedView();
        if (null != tv) {
            tv.setTextColor(ContextCompat.getColor(Objects.requireNonNull(context), R.color.bg_filter_dark_color));
        }
        searchBox.setHintTextColor(ContextCompat.getColor(Objects.requireNonNull(context), R.color.bg_black));
        clickAndCollectRadio.setChecked(false);
        clickAndCollectRadio.setBackground(getResources().getDrawable(R.drawable.radio_normal));
        homeDeliveryRadio.setBackground(getResources().getDrawable(R.drawable.radio_selected));
        setStoreAdapter(stores);
        openHomeDeliveryScreen(homeDeliveryItems);
    }


    /**
     * Tapping the area row does exactly what tapping the search box does.
     */
    private void selectHomeDeliveryFromArea(View v) {
        homeDeliveryRadio.setChecked(true);
        searchBox.setEnabled(true);
        TextView tv = (TextView) storeSpinner.getSelectedView();
        if (null != tv) {
            tv.setTextColor(ContextCompat.getColor(Objects.requireNonNull(context), R.color.bg_filter_dark_color));
        }
        searchBox.setHintTextColor(ContextCompat.getColor(Objects.requireNonNull(context), R.color.bg_black));
        clickAndCollectRadio.setChecked(false);
        clickAndCollectRadio.setBackground(getResources().getDrawable(R.drawable.radio_normal));
        homeDeliveryRadio.setBackground(getResources().getDrawable(R.drawable.radio_selected));
        setStoreAdapter(stores);
        openHomeDeliveryScreen(homeDeliveryItems);
    }

    /**
     * Mutual exclusion of the two radios is kept by hand: checking home delivery unchecks
     * click-and-collect, whose listener then does nothing because isChecked is false, swaps the
     * radio backgrounds and resets the spinner. Unchecking does nothing here.
     */
    private void onHomeDeliveryChecked(CompoundButton compoundButton, boolean isChecked) {
        if (isChecked) {
            searchBox.setEnabled(true);
            TextView tv = (TextView) storeSpinner.getSelectedView();
            if (null != tv) {
                tv.setTextColor(ContextCompat.getColor(Objects.requireNonNull(context), R.color.bg_filter_dark_color));
            }
            searchBox.setHintTextColor(ContextCompat.getColor(Objects.requireNonNull(context), R.color.bg_black));
            clickAndCollectRadio.setChecked(false);
            clickAndCollectRadio.setBackground(getResources().getDrawable(R.drawable.radio_normal));
            homeDeliveryRadio.setBackground(getResources().getDrawable(R.drawable.radio_selected));
            // A fresh adapter drops any store picked earlier, so switching back to
            // click-and-collect starts again from the placeholder.
            setStoreAdapter(stores);
        }
    }

    /**
     * Mirror of onHomeDeliveryChecked; it also clears the area text, so returning to home delivery
     * makes onContinueClick ask for an area again even though homeDeliveryItem still holds the
     * last result.
     */
    private void onClickAndCollectChecked(CompoundButton compoundButton, boolean isChecked) {
        if (isChecked) {
            storeSpinner.setEnabled(true);
            TextView tv = (TextView) storeSpinner.getSelectedView();
            if (null != tv) {
                tv.setTextColor(ContextCompat.getColor(Objects.requireNonNull(context), R.color.bg_black));
            }
            searchBox.setHintTextColor(ContextCompat.getColor(Objects.requireNonNull(context), R.color.bg_filter_dark_color));
            homeDeliveryRadio.setChecked(false);
            homeDeliveryRadio.setBackground(getResources().getDrawable(R.drawable.radio_normal));
            clickAndCollectRadio.setBackground(getResources().getDrawable(R.drawable.radio_selected));
            searchBox.setText("");
        }
    }

    /**
     * Validates the current mode, fills substoreId, area, governorate and deliveryMethod, then
     * either posts them for a signed-in user or saves them for a guest and opens MainActivity.
     * With neither radio checked it only shows a message.
     */
    private void onContinueClick(View v) {
        if (homeDeliveryRadio.isChecked()) {
            // The area counts as chosen when the search box holds any text other than the
            // choose_area prompt; the text itself is not read further.
            if (searchBox.getText().toString().equals(Objects.requireNonNull(context).getString(R.string.choose_area))
                    || TextUtils.isEmpty(searchBox.getText().toString())) {
                Toast.makeText(context, context.getString(R.string.please_choose_area), Toast.LENGTH_SHORT).show();
            } else {
                // Each field is copied only when the result supplied it, so values restored by
                // loadDeliveryOptions remain when no new area was picked in this session.
                if (null != homeDeliveryItem.getId())
                    substoreId = homeDeliveryItem.getId();
                // The area code wins over the area name: with code "A1" both area and selectedArea
                // become "A1"; with only the name "North", area becomes "North" and selectedArea
                // keeps its earlier value.
                if (null != homeDeliveryItem.getAreaCode()) {
                    area = homeDeliveryItem.getAreaCode();
                    selectedArea = homeDeliveryItem.getAreaCode();
                } else if (null != homeDeliveryItem.getArea()) {
                    area = homeDeliveryItem.getArea();
                }
                if (null != homeDeliveryItem.getGovernorate())
                    governorate = homeDeliveryItem.getGovernorate();
                deliveryMethod = "home_delivery";
                // A signed-in user's choice goes to the server, and only substoreId is saved
                // locally on success; the guest branch writes each non-empty value to prefs
                // instead.
                if (prefs.isLoggedIn()) {
                    postSubstoreConfiguration(deliveryMethod, governorate, area, substoreId);
                } else {
                    if (null != homeDeliveryItem.getAreaAr()) {
                        if (!TextUtils.isEmpty(homeDeliveryItem.getAreaAr())) {
                            prefs.setAreaNameAr(homeDeliveryItem.getAreaAr());
                        }
                    }
                    if (null != deliveryMethod) {
                        if (!TextUtils.isEmpty(deliveryMethod)) {
                            prefs.setDeliveryMethod(deliveryMethod);
                        }
                    }
                    if (null != substoreId) {
                        if (!TextUtils.isEmpty(substoreId)) {
                            prefs.setSubstoreId(substoreId);
                        }
                    }
                    if (null != selectedArea) {
                        if (!TextUtils.isEmpty(selectedArea)) {
                            prefs.setAreaCode(selectedArea);
                        }
                    }
                    if (null != area) {
                        if (!TextUtils.isEmpty(area)) {
                            prefs.setAreaName(area);
                        }
                    }
                    if (null != governorate) {
                        if (!TextUtils.isEmpty(governorate)) {
                            prefs.setGovernorate(governorate);
                        }
                    }
                    // Guests choosing home delivery have the saved click-and-collect store
                    // blanked, so no store from an earlier click-and-collect choice remains in
                    // prefs.
                    prefs.setCtcStoreId("");
                    prefs.setCtcStoreName("");
                    prefs.setCtcStoreNameAr("");
                    navigateToMain();
                }
            }

        } else if (clickAndCollectRadio.isChecked()) {

            // selectedStoreCode is null while the placeholder is selected, which covers the case
            // of no store chosen.
            if (selectedStoreCode == null || selectedStoreCode.equals(getString(R.string.choose_store))) {
                Toast.makeText(context, Objects.requireNonNull(context).getString(R.string.please_choose_store), Toast.LENGTH_SHORT).show();
            } else {
                // The store name is copied only together with the id, so a store without an id
                // keeps the previous substoreId and storeName.
                if (selectedStore.getStoreId() != null) {
                    substoreId = selectedStore.getStoreId();
                    storeName = selectedStore.getStoreName();
                }
                // Click-and-collect has no area, so empty strings are sent for area and
                // governorate.
                area = "";
                governorate = "";
                deliveryMethod = "ctc";
                if (prefs.isLoggedIn()) {
                    postSubstoreConfiguration(deliveryMethod, governorate, area, substoreId);
                } else {
                    if (null != deliveryMethod & !TextUtils.isEmpty(deliveryMethod)) {
                        prefs.setDeliveryMethod(deliveryMethod);
                    }
                    // The id is saved both as the substore and as the click-and-collect store; the
                    // second is what loadDeliveryOptions matches to restore the spinner for a
                    // guest.
                    if (null != substoreId) {
                        if (!TextUtils.isEmpty(substoreId)) {
                            prefs.setSubstoreId(substoreId);
                            prefs.setCtcStoreId(substoreId);
                        }
                    }
                    if (null != storeName) {
                        if (!TextUtils.isEmpty(storeName)) {
                            prefs.setCtcStoreName(storeName);
                        }
                    }
                    if (null != selectedStore.getStoreNameAr()) {
                        if (!TextUtils.isEmpty(selectedStore.getStoreNameAr())) {
                            prefs.setCtcStoreNameAr(selectedStore.getStoreNameAr());
                        }
                    }
                    // Area values left from an earlier home delivery choice are blanked.
                    prefs.setAreaCode("");
                    prefs.setAreaName("");
                    prefs.setGovernorate("");
                    prefs.setAreaNameAr("");
                    navigateToMain();
                }

            }

        } else if (!clickAndCollectRadio.isChecked() && !homeDeliveryRadio.isChecked()) {
            // Reached when neither radio is checked, as happens when the server reports
            // click-and-collect enabled and no earlier choice is restored.
            Toast.makeText(context, Objects.requireNonNull(context).getString(R.string.please_select_delivery_type), Toast.LENGTH_SHORT).show();
        }
    }


    private void onCloseClick(View v) {
        finish();
    }

    /**
     * Unlike the other home delivery handlers, this one leaves the radio backgrounds to
     * onHomeDeliveryChecked, which setChecked(true) fires only if the radio was not already
     * checked.
     */
    private void selectHomeDelivery(View v) {
        homeDeliveryRadio.setChecked(true);
        searchBox.setEnabled(true);
        TextView tv = (TextView) storeSpinner.getSelectedView();
        if (null != tv) {
            tv.setTextColor(ContextCompat.getColor(Objects.requireNonNull(context), R.color.bg_filter_dark_color));
        }
        searchBox.setHintTextColor(ContextCompat.getColor(Objects.requireNonNull(context), R.color.bg_black));
        clickAndCollectRadio.setChecked(false);
        setStoreAdapter(stores);
        openHomeDeliveryScreen(homeDeliveryItems);
    }

    /**
     * Switches to click-and-collect and opens the store dropdown right away.
     */
    private void selectClickAndCollect(View v) {

        clickAndCollectRadio.setChecked(true);
        storeSpinner.setEnabled(true);
        TextView tv = (TextView) storeSpinner.getSelectedView();
        if (null != tv) {
            tv.setTextColor(ContextCompat.getColor(Objects.requireNonNull(context), R.color.bg_black));
        }
        searchBox.setHintTextColor(ContextCompat.getColor(Objects.requireNonNull(context), R.color.bg_filter_dark_color));
        homeDeliveryRadio.setChecked(false);
        searchBox.setText("");
        storeSpinner.performClick();
    }

    private void openLogin(View view) {
        Intent sign_in = new Intent(context, LoginActivity.class);
        sign_in.putExtra("ShowClose", "yes");
        // The fromDelivery flag is set and "ShowClose" passed before LoginActivity starts; this
        // screen stays on the back stack, and onResume restarts it if the language changed
        // meanwhile.
        prefs.setFromDelivery(true);
        startActivity(sign_in);
    }

    private void openRegistration(View v) {
        // Sets the same fromDelivery flag as openLogin before opening registration.
        prefs.setFromDelivery(true);
        Intent registration = new Intent(this, RegistrationActivity.class);
        startActivity(registration);
    }

    private boolean hideKeyboard(View view, MotionEvent motionEvent) {
        KeyboardUtils.hideKeyboard(this);
        return false;
    }

    /**
     * Switches between English and Arabic by updating prefs, the static values in Constants and
     * MainActivity, AppConfig and the default locale, then closes this screen and starts a fresh
     * one, whose onCreate reapplies the locale. An app language of "0" is handled as English; any
     * value other than "en", "0" or "ar" leaves everything unchanged.
     */
    private void toggleLanguage(View view) {
        if (AppConfig.getInstance().getAppLanguage().equals("en") || AppConfig.getInstance().getAppLanguage().equals("0")) {
            prefs.setLanguage("ar");
            // The store id follows the language: MainActivity.emptyValue is set by
            // loadDeliveryOptions from the store whose code is "arabic", MainActivity.defaultValue
            // from the "default" store.
            prefs.setStoreId(MainActivity.emptyValue);
            Constants.emptyValue = "ar";
            Constants.defaultValue = MainActivity.emptyValue;
            AppConfig.getInstance().setAppLanguage("ar");
            AppConfig.getInstance().setStoreId(MainActivity.emptyValue);
            Locale.setDefault(new Locale("ar"));
            // The new instance gets the same homePage extra, so the close button and the
            // user-specific request survive the restart.
            finish();

            Intent intent = new Intent(context, DeliveryActivity.class);
            if (null != homePageExtra) {
                if (!TextUtils.isEmpty(homePageExtra))
                    intent.putExtra("homePage", homePageExtra);
            }
            intent.putExtra("Language", "ar");
            startActivity(intent);
        } else if (AppConfig.getInstance().getAppLanguage().equals("ar")) {
            // Mirror of the branch above for going back to English, using the "default" store's
            // id.
            prefs.setLanguage("en");
            prefs.setStoreId(MainActivity.defaultValue);
            Constants.emptyValue = "en";
            Constants.defaultValue = MainActivity.defaultValue;
            AppConfig.getInstance().setAppLanguage("en");
            AppConfig.getInstance().setStoreId(MainActivity.defaultValue);
            Locale.setDefault(new Locale("en"));
            finish();

            Intent intent = new Intent(context, DeliveryActivity.class);
            if (null != homePageExtra) {
                if (!TextUtils.isEmpty(homePageExtra))
                    intent.putExtra("homePage", homePageExtra);
            }
            intent.putExtra("Language", "en");
            startActivity(intent);
        }
    }

    /**
     * Takes the language from prefs, sets the layout direction and Constants.emptyValue to match,
     * and pushes the locale into the resources' configuration. A null or empty saved language
     * becomes "en" and is saved; a saved value other than "en" or "ar" changes neither direction
     * nor Constants, and the locale then comes from whatever AppConfig already holds.
     */
    private void applyLocale() {
        String language = prefs.getLanguage();
        if (null != language && !TextUtils.isEmpty(language)) {
            if (language.equals("en")) {
                AppConfig.getInstance().setAppLanguage(language);
                this.getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
                Constants.emptyValue = "en";
            } else if (language.equals("ar")) {
                AppConfig.getInstance().setAppLanguage(language);
                this.getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                Constants.emptyValue = "ar";
            }
        } else {
            AppConfig.getInstance().setAppLanguage("en");
            prefs.setLanguage("en");
            String appLanguage = prefs.getLanguage();
            AppConfig.getInstance().setAppLanguage(appLanguage);
            this.getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            Constants.emptyValue = "en";
        }
        // The locale is read back from AppConfig, so each branch above ends here with the value it
        // stored.
        String lang = AppConfig.getInstance().getAppLanguage();
        locale = new Locale(lang);
        Locale.setDefault(locale);
        Resources res = getResources();
        DisplayMetrics metrics = res.getDisplayMetrics();
        Configuration config = res.getConfiguration();
        config.setLocale(locale);
        // Updating the Resources configuration makes later string lookups on this activity use the
        // new locale.
        res.updateConfiguration(config, metrics);

    }

    /**
     * Clears the delivery-selected flag, the checkout session and cached home data, then starts
     * MainActivity in a new task with the old task cleared, so this screen and everything below it
     * are gone and Back cannot return here.
     */
    private void navigateToMain() {
        prefs.setDeliverySelected("false");
        new SessionState().setCheckoutSession(null);
        prefs.setHomeData((StoreInfo) null);
        Intent mainActivity = new Intent(context, MainActivity.class);
        mainActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(mainActivity);
    }


    private void openHomeDeliveryScreen(List<HomeDeliveryItem> list) {


        Bundle bundle = new Bundle();
        // The lists are cast to ArrayList to go into the Bundle; a list of another List type would
        // fail here with ClassCastException.
        bundle.putParcelableArrayList("homeDeliveryItems", (ArrayList<? extends Parcelable>) list);
        // The current area field goes along as "homeDeliveryArea"; it is null until an area has
        // been chosen or restored.
        bundle.putString("homeDeliveryArea", area);
        bundle.putParcelableArrayList("addressItems", (ArrayList<? extends Parcelable>) addressItems);


        Intent i = new Intent(DeliveryActivity.this, HomeDeliveryActivity.class);
        i.putExtras(bundle);
        // The picked area returns through onActivityResult under this request code.
        startActivityForResult(i, requestCode);
    }

    /**
     * Looks up the views, applies the two fonts and sets the language- and login-dependent
     * visuals; it relies on initFields having set context and the fonts.
     */
    private void bindViews() {
        placeOrderText = findViewById(R.id.txtVPlaceOrder);
        selectAreaText = findViewById(R.id.txtVSelectArea);
        registeredText = findViewById(R.id.txtVRegistered);
        signInText = findViewById(R.id.txtVSignIn);
        newUserText = findViewById(R.id.txtVNewUser);
        newUserText2 = findViewById(R.id.txtVSignUp);
        languageText = findViewById(R.id.txtVLang);
        languageImage = findViewById(R.id.imgLang);

        registeredText.setTypeface(regularFont);
        newUserText.setTypeface(regularFont);
        signInText.setTypeface(semiboldFont);
        newUserText2.setTypeface(semiboldFont);
        languageText.setTypeface(regularFont);

        signInLayout = findViewById(R.id.llSignIn);
        signUpLayout = findViewById(R.id.llSignUp);
        languageLayout = findViewById(R.id.llLanguage);

        mainLayout = findViewById(R.id.delivery_fragment_main_layout);

        homeDeliveryRadio = findViewById(R.id.rbHomeDelivery);
        clickAndCollectRadio = findViewById(R.id.rbClickAndCollect);
        storeSpinner = findViewById(R.id.spinnerStore);
        startShoppingLayout = findViewById(R.id.llStartShopping);
        searchBox = findViewById(R.id.search_box);
        areaRecyclerView = findViewById(R.id.rvArea);
        areaRecyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setReverseLayout(true);
        layoutManager.setStackFromEnd(true);
        areaRecyclerView.setLayoutManager(layoutManager);
        DividerItemDecoration mDividerItemDecoration = new DividerItemDecoration(Objects.requireNonNull(context),
                DividerItemDecoration.VERTICAL);
        areaRecyclerView.addItemDecoration(mDividerItemDecoration);
        areaRecyclerView.setNestedScrollingEnabled(false);

        TextView tvSelectDelivery = findViewById(R.id.tvTitle);
        TextView tvHomeDelivery = findViewById(R.id.tvHomeDelivery);
        TextView tvSubTitleHomeDelivery = findViewById(R.id.tvSubTitleHomeDelivery);
        TextView tvClickAndCollect = findViewById(R.id.tvClickAndCollect);
        TextView tvSubTitleClickAndCollect = findViewById(R.id.tvSubTitleClickAndCollect);
        TextView txtStartShopping = findViewById(R.id.txtStartShopping);
        TextView txtV_coming_soon = findViewById(R.id.txtV_coming_soon);
        comingSoonLayout = findViewById(R.id.llComingSoon);

        tvHomeDelivery.setTypeface(regularFont);
        tvSubTitleHomeDelivery.setTypeface(regularFont);
        tvClickAndCollect.setTypeface(regularFont);
        tvSubTitleClickAndCollect.setTypeface(regularFont);
        searchBox.setTypeface(regularFont);
        txtStartShopping.setTypeface(semiboldFont);
        txtV_coming_soon.setTypeface(semiboldFont);
        closeButton = findViewById(R.id.imgclose);
        homeDeliveryImage = findViewById(R.id.imghd);
        homeDeliveryLayout = findViewById(R.id.llhd);
        clickAndCollectLayout = findViewById(R.id.llctc);
        ctcStoreLayout = findViewById(R.id.llCtcStore);
        areaLayout = findViewById(R.id.llArea);
        mainCtcLayout = findViewById(R.id.llMainCtc);
        mainHdLayout = findViewById(R.id.llMainHd);

        placeOrderText.setTypeface(regularFont);
        selectAreaText.setTypeface(regularFont);

        // A different home delivery picture is used in Arabic than in any other language.
        if(prefs.getLanguage().equals("ar")){
            homeDeliveryImage.setImageDrawable(context.getResources().getDrawable(R.drawable.home_delivery_right));
        }else{
            homeDeliveryImage.setImageDrawable(context.getResources().getDrawable(R.drawable.home_delivery_left));
        }

        // Signed-in users get no sign-in or sign-up links; this runs once per creation, so a
        // sign-in done elsewhere shows only after the screen is created again.
        if (prefs.isLoggedIn()) {
            signInLayout.setVisibility(View.GONE);
            signUpLayout.setVisibility(View.GONE);
        } else {
            signInLayout.setVisibility(View.VISIBLE);
            signUpLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sets up the state everything else uses: context, empty selection objects so onContinueClick
     * has something to read before any choice, the connectivity helper, the shared progress
     * dialog, empty lists and the two fonts from assets.
     */
    private void initFields() {
        context = this;
        selectedStore = new ClickToCollectStore();
        homeDeliveryItem = new HomeDeliveryItem();
        connectivityHelper = new NetworkChecker(context);
        ProgressDialogFactory progressDialogFactory = new ProgressDialogFactory();
        progressDialog = progressDialogFactory.createProgressDialog(this);
        stores = new ArrayList<>();
        allDeliveryItems = new ArrayList<>();
        homeDeliveryItems = new ArrayList<>();
        semiboldFont = Typeface.createFromAsset(Objects.requireNonNull(context).getAssets(), "fonts/open-sans/OpenSans-Semibold.ttf");
        regularFont = Typeface.createFromAsset(context.getAssets(), "fonts/open-sans/OpenSans-Regular.ttf");
        addressItems = new ArrayList<>();
    }


    /**
     * Sends the chosen delivery setup for the signed-in user; on a status of "1" it saves
     * substoreId and opens MainActivity, and any other status keeps the user here with the
     * server's message.
     */
    private void postSubstoreConfiguration(String deliveryMethod, String governorate,
                                           String area, String substoreId) {
        if (null != governorate && null != area && !TextUtils.isEmpty(governorate)
                && !TextUtils.isEmpty(area)) ;

        LinkedHashMap<String, String> params = new LinkedHashMap<>();

        // Falls back to store "1" when no store id is saved, the same rule loadDeliveryOptions
        // uses.
        if (null != prefs.getStoreId()) {
            if (!TextUtils.isEmpty(prefs.getStoreId())) {
                params.put("store", prefs.getStoreId());
            } else {
                params.put("store", "1");
            }
        } else {
            params.put("store", "1");
        }
        // A missing user id is sent as an empty string; the email is sent as prefs return it.
        if (null != prefs.getUserId()) {
            if (!TextUtils.isEmpty(prefs.getUserId())) {
                params.put("customer_id", prefs.getUserId());
            } else {
                params.put("customer_id", "");
            }
        } else {
            params.put("customer_id", "");
        }
        params.put("email", prefs.getUserEmail());
        params.put("delivery_method", deliveryMethod);
        params.put("home_delivery_governorate", governorate);
        params.put("home_delivery_area", area);
        params.put("substore_id", substoreId);
        params.put("service", "setsubstoreconfigurations");
        params.put("currency", "KWD");
        // Carries the flag from the last HomeDeliveryActivity result, or "0" if none has come
        // back.
        params.put("is_customer_address", isCustomerAddress);


        // The dialog is dismissed on each callback path: success, HTTP error or failure.
        progressDialog.show();


        // The call is enqueued, so this method returns at once and the outcome is handled in the
        // callback.
        Call<JsonObject> call = RetrofitClient.getClient()
                .create(ApiService.class).setSubStoreConfigurations(params);
        Logger.log(call.request().url().toString());
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {

                if (response.isSuccessful()) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }

                    // The body is turned back into JSON text with Gson and parsed with org.json to
                    // read "status" and "message"; a missing key throws JSONException, which is
                    // caught and printed, leaving the user on this screen with no message.
                    Gson gson = new Gson();
                    try {
                        String json = gson.toJson(response.body());

                        JSONObject jsonObject = new JSONObject(json);
                        // Only status "1" counts as success; other values show the server's
                        // message and change nothing locally.
                        if (jsonObject.getString("status").equals("1")) {
                            Toast.makeText(context, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                            prefs.setSubstoreId(substoreId);
                            navigateToMain();
                        } else {
                            Toast.makeText(context, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    // An HTTP error shows a generic message; the user can tap continue again.
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    Toast.makeText(context, R.string.something_went_wrong_please_try_again, Toast.LENGTH_SHORT).show();

                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // On a failed call nothing is saved locally, so the signed-in user's previous
                // setup stays as it was.
                progressDialog.dismiss();
                Toast.makeText(context, R.string.something_went_wrong_please_try_again, Toast.LENGTH_LONG).show();
            }
        });


    }

    /**
     * Fetches the delivery setup and applies it: which modes are offered, the store list, the home
     * delivery areas, saved addresses, the user's earlier choice and the language toggle. All of
     * it happens in the callback, after onCreate has registered the listeners.
     */
    private void loadDeliveryOptions() {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        if (null != prefs.getStoreId()) {
            if (!TextUtils.isEmpty(prefs.getStoreId())) {
                params.put("store", prefs.getStoreId());
            } else {
                params.put("store", "1");
            }
        } else {
            params.put("store", "1");
        }
        // The user's id and email are sent only when this screen was opened with a non-empty
        // "homePage" extra; otherwise both go blank.
        if (null != homePageExtra) {
            if (!TextUtils.isEmpty(homePageExtra)) {
                params.put("customer_id", prefs.getUserId());
                params.put("email", prefs.getUserEmail());
            } else {
                params.put("customer_id", "");
                params.put("email", "");
            }
        } else {
            params.put("customer_id", "");
            params.put("email", "");
        }
        // The app's build details are sent Base64-encoded in "version".
        params.put("version", Base64Helper.encodeBase64(AppVersionInfo.buildVersionInfo(this)));
        progressDialog.show();
        Call<DeliveryConfig> call = RetrofitClient
                .getClient()
                .create(ApiService.class)
                .getSubStoreDetails(params);
        Logger.log(call.request().url().toString());
        call.enqueue(new Callback<DeliveryConfig>() {
            @Override
            public void onResponse(Call<DeliveryConfig> call, Response<DeliveryConfig> response) {
                if (response.isSuccessful()) {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    try {
                        DeliveryConfig responseData = response.body();
                        if (responseData != null) {
                            // ctcEnabled "0" forces home delivery: checking the radio fires
                            // onHomeDeliveryChecked, the click-and-collect views are hidden and
                            // the saved store is cleared. A value other than "0" or "1" changes no
                            // visibility, and a null value throws inside the try so the rest of
                            // the reply is skipped.
                            if (responseData.getCtcEnabled().equalsIgnoreCase("0")) {
                                homeDeliveryRadio.setSelected(true);
                                homeDeliveryRadio.setChecked(true);
                                ctcStoreLayout.setVisibility(View.GONE);
                                clickAndCollectLayout.setVisibility(View.GONE);
                                clickAndCollectRadio.setVisibility(View.INVISIBLE);
                                prefs.setCtcStoreName("");
                                prefs.setCtcStoreId("");

                            } else if (responseData.getCtcEnabled().equalsIgnoreCase("1")) {
                                clickAndCollectLayout.setVisibility(View.VISIBLE);
                                ctcStoreLayout.setVisibility(View.VISIBLE);
                                clickAndCollectRadio.setVisibility(View.VISIBLE);
                                clickAndCollectLayout.setEnabled(true);
                            }
                            // The placeholder is inserted at index 0 before the adapter is built,
                            // so spinner position 0 is the choose_store prompt and real stores
                            // start at 1; an empty store list leaves stores as it was.
                            if (responseData.getClickToCollect().size() > 0) {
                                stores = responseData.getClickToCollect();
                                ClickToCollectStore firstStore = new ClickToCollectStore();
                                firstStore.setStoreName(Objects.requireNonNull(context).getString(R.string.choose_store));
                                firstStore.setStoreId("");
                                stores.add(0, firstStore);
                                setStoreAdapter(stores);
                            }
                            // Lists are replaced only when non-empty, so an empty reply keeps the
                            // empty lists from initFields.
                            if (responseData.getHomeDelivery().size() > 0) {
                                homeDeliveryItems = responseData.getHomeDelivery();
                            }
                            if (null != responseData.getAddress() && responseData.getAddress().size() > 0) {
                                addressItems = responseData.getAddress();
                            }
                            // A server-side configuration for the user takes priority: type code
                            // "2" restores click-and-collect and "1" restores home delivery. When
                            // the configuration exists without a type code, a guest's choice is
                            // restored from prefs; when it is missing altogether nothing is
                            // restored.
                            if (null != responseData.getUserSubstoreConfigurations()) {
                                    if(null != responseData.getUserSubstoreConfigurations().getDeliveryTypeCode()){
                                        if (responseData.getUserSubstoreConfigurations().getDeliveryTypeCode().equals("2")) {
                                            clickAndCollectRadio.setSelected(true);
                                            clickAndCollectRadio.setChecked(true);
                                            // The saved store id is matched against the
                                            // click-to-collect list and the spinner moves to the
                                            // matching index; with several matches the last one
                                            // wins.
                                            for (int i = 0; i < responseData.getClickToCollect().size(); i++) {
                                                if (responseData.getUserSubstoreConfigurations().getDeliveryStore()
                                                        .equals(responseData.getClickToCollect().get(i).getStoreId())) {
                                                    storeSpinner.setSelection(i);
                                                }
                                            }
                                            substoreId = responseData.getUserSubstoreConfigurations().getDeliveryStore();
                                            area = "";
                                            governorate = "";
                                            deliveryMethod = "ctc";
                                            prefs.setDeliveryMethod("ctc");

                                        } else if (responseData.getUserSubstoreConfigurations().getDeliveryTypeCode().equals("1")) {
                                            homeDeliveryRadio.setSelected(true);
                                            homeDeliveryRadio.setChecked(true);
                                            // Spaces in the area may arrive encoded:
                                            // "North%20Area" is shown as "North Area".
                                            if (responseData.getUserSubstoreConfigurations().getDeliveryArea().contains("%20")) {
                                                searchBox.setText(responseData.getUserSubstoreConfigurations().getDeliveryArea().replaceAll("%20", " "));
                                            } else {
                                                searchBox.setText(responseData.getUserSubstoreConfigurations().getDeliveryArea());
                                            }
                                            // These restored values are what onContinueClick sends
                                            // if the user continues without picking a new area,
                                            // since homeDeliveryItem is still empty then.
                                            substoreId = responseData.getUserSubstoreConfigurations().getDeliveryStore();
                                            area = responseData.getUserSubstoreConfigurations().getDeliveryAreaCode();
                                            governorate = responseData.getUserSubstoreConfigurations().getDeliveryGovernorate();
                                            deliveryMethod = "home_delivery";
                                            prefs.setDeliveryMethod("home_delivery");
                                        }
                                    }else{
                                        // Guest restore from prefs: the saved method checks a
                                        // radio, with home delivery used whenever
                                        // click-and-collect is off; the saved store id moves the
                                        // spinner, and area, governorate and area code are
                                        // reloaded.
                                        if(!prefs.isLoggedIn()) {
                                            if (null != prefs.getDeliveryMethod() && !TextUtils.isEmpty(prefs.getDeliveryMethod()))
                                                deliveryMethod = prefs.getDeliveryMethod();

                                            if (null != deliveryMethod && !TextUtils.isEmpty(deliveryMethod)) {
                                                if (responseData.getCtcEnabled().equalsIgnoreCase("1")) {
                                                    if (deliveryMethod.equalsIgnoreCase("ctc")) {
                                                        clickAndCollectRadio.setSelected(true);
                                                        clickAndCollectRadio.setChecked(true);
                                                    } else {
                                                        homeDeliveryRadio.setSelected(true);
                                                        homeDeliveryRadio.setChecked(true);
                                                    }
                                                } else {
                                                    homeDeliveryRadio.setSelected(true);
                                                    homeDeliveryRadio.setChecked(true);
                                                }
                                            }
                                            if (responseData.getCtcEnabled().equalsIgnoreCase("1")) {
                                                if (null != prefs.getCtcStoreId() && !TextUtils.isEmpty(prefs.getCtcStoreId()) && stores.size() > 0) {
                                                    // stores already has the placeholder at index 0, so
                                                    // loop index i is the matching spinner position; the
                                                    // placeholder's empty id never equals the non-empty
                                                    // saved id.
                                                    for (int i = 0; i < stores.size(); i++) {
                                                        if (prefs.getCtcStoreId().equalsIgnoreCase(stores.get(i).getStoreId())) {
                                                            storeSpinner.setSelection(i);
                                                        }
                                                    }
                                                }
                                                if (null != prefs.getSubstoreId() && !TextUtils.isEmpty(prefs.getSubstoreId()))
                                                    substoreId = prefs.getSubstoreId();
                                            }

                                            if (null != prefs.getAreaName() && !TextUtils.isEmpty(prefs.getAreaName()))
                                                area = prefs.getAreaName();
                                            if (null != prefs.getGovernorate() && !TextUtils.isEmpty(prefs.getGovernorate()))
                                                governorate = prefs.getGovernorate();
                                            // The search box shows the saved Arabic area name when
                                            // the language is Arabic and one exists; otherwise it
                                            // shows the area code with "%20" turned into spaces.
                                            if (null != prefs.getAreaCode() && !TextUtils.isEmpty(prefs.getAreaCode())) {
                                                selectedArea = prefs.getAreaCode();
                                                if (prefs.getLanguage().equalsIgnoreCase("ar")) {
                                                    if (null != prefs.getAreaNameAr() && !TextUtils.isEmpty(prefs.getAreaNameAr())) {
                                                        searchBox.setText(prefs.getAreaNameAr());
                                                    } else {
                                                        if (prefs.getAreaCode().contains("%20")) {
                                                            searchBox.setText(prefs.getAreaCode().replaceAll("%20", " "));
                                                        } else {
                                                            searchBox.setText(prefs.getAreaCode());
                                                        }
                                                    }
                                                } else {
                                                    if (prefs.getAreaCode().contains("%20")) {
                                                        searchBox.setText(prefs.getAreaCode().replaceAll("%20", " "));
                                                    } else {
                                                        searchBox.setText(prefs.getAreaCode());
                                                    }
                                                }
                                            }
                                        }

                                    }



                            }


                            // The store list fills MainActivity.defaultValue and
                            // MainActivity.emptyValue, which toggleLanguage reads. It also
                            // supplies the image shown on the language toggle.
                            if (null != responseData.getStore() && responseData.getStore().size() > 0) {
                                // Each entry is converted into the store StoreItem type kept in
                                // prefs, while the ids and image URLs of the "default" and
                                // "arabic" stores are picked out; codes are compared ignoring
                                // case.
                                List<com.teltefen.sultancenter.data_model.store.StoreItem> storeItems = new ArrayList<>();
                                String urlDefault = "", urlArabic = "";
                                for (StoreItem item :
                                        responseData.getStore()) {
                                    if (item.getCode().equalsIgnoreCase("default")) {
                                        MainActivity.defaultValue = item.getStoreId();
                                        urlDefault = item.getImageUrl();
                                    } else if (item.getCode().equalsIgnoreCase("arabic")) {
                                        MainActivity.emptyValue = item.getStoreId();
                                        urlArabic = item.getImageUrl();
                                    }
                                    storeItems.add(new com.teltefen.sultancenter.data_model.store.StoreItem(item.getStoreId(), item.getCode(), item.getName()));
                                }
                                if (storeItems.size() > 0) {
                                    prefs.setHomeStoreLoaded(true);
                                    prefs.setHomeStoreResponse(storeItems);
                                }

                                // The toggle offers the other language: in English, or with an
                                // empty saved language, it shows the Arabic label and the "arabic"
                                // store's image; in Arabic, the English label and the "default"
                                // store's image. A bundled drawable stands in when no image URL
                                // came back.
                                if (prefs.getLanguage().equalsIgnoreCase("en") || prefs.getLanguage().equalsIgnoreCase("")) {
                                    languageText.setText(R.string.arabic);
                                    if (urlArabic != null && !TextUtils.isEmpty(urlArabic)) {
                                        ((RequestBuilder) Glide.with(context)
                                                .load(urlArabic)
                                                .apply(new RequestOptions()
                                                        .placeholder(R.drawable.default_teltefen1))
                                                .error(R.drawable.default_teltefen1))
                                                .into(languageImage);
                                    } else {
                                        languageImage.setBackgroundResource(R.drawable.ic_kuwait);
                                    }
                                } else if (prefs.getLanguage().equalsIgnoreCase("ar")) {
                                    languageText.setText(R.string.english);
                                    if (urlDefault != null && !TextUtils.isEmpty(urlDefault)) {
                                        ((RequestBuilder) Glide.with(context)
                                                .load(urlDefault)
                                                .apply(new RequestOptions()
                                                        .placeholder(R.drawable.default_teltefen1))
                                                .error(R.drawable.default_teltefen1))
                                                .into(languageImage);
                                    } else {
                                        languageImage.setBackgroundResource(R.drawable.ic_united_states_of_america);
                                    }
                                }
                                // The language toggle is made visible only when more than one
                                // store exists and no delivery method has been saved yet.
                                if (responseData.getStore().size() > 1 && TextUtils.isEmpty(prefs.getDeliveryMethod())) {
                                    languageLayout.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    } catch (Exception e) {
                        // Any exception while applying the reply is printed, and the parts after
                        // it are skipped; the dialog is already dismissed by then.
                        e.printStackTrace();
                    }

                } else {
                    // An HTTP error shows only the generic message; the screen keeps the defaults
                    // from initFields.
                    if (progressDialog.isShowing()) progressDialog.dismiss();
                    Toast.makeText(context, R.string.something_went_wrong_please_try_again, Toast.LENGTH_SHORT).show();

                }
            }

            @Override
            public void onFailure(Call<DeliveryConfig> call, Throwable t) {
                // With no reply at all the lists stay empty, so home delivery opens with no areas
                // and the spinner has no stores.
                progressDialog.dismiss();
                Toast.makeText(context, R.string.something_went_wrong_please_try_again, Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // On return from HomeDeliveryActivity, onActivityResult runs before onResume, so the area
        // picked there is shown here. pendingArea is cleared once shown, so later resumes leave
        // the search box as it is.
        if (pendingArea != null) {
            searchBox.setText(pendingArea);
            area = pendingArea;
            pendingArea = null;
        }
        // If another screen changed the language while this one was in the background, it restarts
        // with its original intent so onCreate applies the new locale.
        if (!currentLanguage.equals(prefs.getLanguage())) {
            currentLanguage = prefs.getLanguage();
            Intent refresh = getIntent();
            finish();
            startActivity(refresh);
        }
    }


    /**
     * Builds a new StoreAdapter over the given list on every call; callers use it both to load
     * stores and to reset the spinner to its first entry.
     */
    private void setStoreAdapter(List<ClickToCollectStore> stores) {
        StoreAdapter storeAdapter = new StoreAdapter(Objects.requireNonNull(context), stores);
        storeSpinner.setAdapter(storeAdapter);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results with another request code, a cancelled result or no data are ignored.
        if (requestCode == this.requestCode && resultCode == RESULT_OK && null != data) {
            // These locals shadow the fields area, governorate and substoreId, so only
            // homeDeliveryItem, pendingArea and isCustomerAddress change here; onContinueClick
            // copies the rest later.
            String area, area_ar, governorate, substoreId, areaCode;
            area = data.getStringExtra("area");
            area_ar = data.getStringExtra("area_ar");
            governorate = data.getStringExtra("governorate");
            substoreId = data.getStringExtra("substoreid");
            areaCode = data.getStringExtra("area_code");
            // isCustomerAddress is replaced even when no area came back.
            isCustomerAddress = data.getStringExtra("is_customer_address");

            // Without an area nothing else is stored, so an earlier pick stays in
            // homeDeliveryItem.
            if (null != area) {
                pendingArea = area;

                if (areaCode != null && !TextUtils.isEmpty(areaCode)) {
                    // the area code is kept as the area
                    homeDeliveryItem.setArea(areaCode);
                    homeDeliveryItem.setAreaCode(areaCode);
                    homeDeliveryItem.setAreaAr(area_ar);
                } else {
                    // without an area code the area name is kept
                    homeDeliveryItem.setArea(pendingArea);
                }

                // Governorate and id are set even when null, and onContinueClick then keeps its
                // current values for those fields.
                homeDeliveryItem.setGovernorate(governorate);
                homeDeliveryItem.setId(substoreId);


            }
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels the shared dialog so it is not left showing over a destroyed activity while a
        // request is still pending.
        if (progressDialog != null) {
            progressDialog.cancel();
        }
        super.onDestroy();
    }
}
