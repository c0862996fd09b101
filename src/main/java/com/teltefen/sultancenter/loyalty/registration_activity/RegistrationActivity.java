/*
 * Drives a three-screen sign-up flow: contact details, a one-time code, then a delivery address,
 * each posted to one registration endpoint by submitRegistration. currentStep picks the screen
 * that updateStepVisibility shows, the payload that collectInterestsAndOptions builds and how
 * handleRegistrationResponse reads the reply, which advances the step only on status "1". Spinner
 * lists come from remote lookups, and the address spinners cascade: a governorate choice loads
 * areas, and an area choice loads blocks. A PACI lookup can prefill the address, with
 * addressPrefilled steering that cascade. The final success saves the session to preferences and
 * opens a main screen.
 */
package com.teltefen.sultancenter.loyalty.registration_activity;

import android.animation.AnimatorInflater;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;

import com.google.android.gms.analytics.Tracker;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.teltefen.sultancenter.MainActivity;
import com.teltefen.sultancenter.R;
import com.teltefen.sultancenter.application_controller.AppController;
import com.teltefen.sultancenter.data_model.interest.InterestOption;
import com.teltefen.sultancenter.data_model.login.LoginSubStoreResponse;
import com.teltefen.sultancenter.data_model.loyalty_model.customer.CustomerInfoModel;
import com.teltefen.sultancenter.data_model.loyalty_model.customer.IdentifyCustomerModel;
import com.teltefen.sultancenter.data_model.loyalty_model.customer.UserDataModel;
import com.teltefen.sultancenter.data_model.loyalty_model.customer.VerifyCustomerModel;
import com.teltefen.sultancenter.data_model.paci.PaciAddressResponse;
import com.teltefen.sultancenter.fragment.home.SessionState;
import com.teltefen.sultancenter.loyalty.loyalty_main_activity.LoyaltyMainActivity;
import com.teltefen.sultancenter.loyalty.terms_and_condition_cmspage.TermsAndConditionCMSPageActivity;
import com.teltefen.sultancenter.a.api.ApiService;
import com.teltefen.sultancenter.a.api.Logger;
import com.teltefen.sultancenter.a.api.RetrofitClient;
import com.teltefen.sultancenter.utilities.NetworkChecker;
import com.teltefen.sultancenter.utilities.custom_lib_model.Base64Helper;
import com.teltefen.sultancenter.utilities.custom_lib_model.KeyboardUtils;
import com.teltefen.sultancenter.utilities.dialog.ProgressDialogFactory;
import com.teltefen.sultancenter.utilities.helper.StringUtils;
import com.teltefen.sultancenter.utilities.session.AppPreferences;
import com.mukesh.OtpView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Holds all form state in fields shared across the screens. customerData, otpData and addressData
 * gather what each step collected, and collectInterestsAndOptions rereads them on every
 * submission, so later steps resend the earlier identification data alongside their own.
 */
public class RegistrationActivity extends AppCompatActivity implements View.OnClickListener {

    // Media type for the raw JSON registration body.
    private static final MediaType octetStreamType =
            MediaType.parse("application/octet-stream");

    // Step 1 input values (basic user/contact info)
    private String loyaltyCardNumber, civilId, phoneNumber, email, password, confirmPassword;
    private NestedScrollView step1ScrollView; // Scroll container for step one UI
    /**
     * Appended to hint and placeholder text and passed through Html.fromHtml. A spinner
     * placeholder's text therefore reads as its label followed by an asterisk, and that text is
     * what selectedText returns while position 0 is chosen.
     */
    private final String requiredMarkerHtml = "<font color='#EE0000'>*</font>"; // Displayed for mandatory fields via HTML
    private RadioGroup rewardsCardRadioGroup; // Yes/No selector for rewards membership
    private RadioButton noRadioButton, yesRadioButton; // Options within rewardsCardRadioGroup
    private View screen2View; // OTP verification screen wrapper view
    private View screen3View; // Profile screen wrapper view
    private View screen4View; // Address screen wrapper view
    private TextView timerTextView, phoneTextView, enterTextView, otpErrorTextView; // OTP countdown, phone display, labels, validation messages
    private TextInputLayout otpLayout; // Material layout holding the OTP input
    private TextInputEditText otpEditText; // Raw OTP input field
    private LinearLayout resendCodeLayout; // Container allowing user to trigger OTP resend
    private TextView resendCodeTextView; // Clickable text for resend action
    private TextView otpHeaderTextView, otpMessageTextView; // Headers and instructions related to OTP step
    /**
     * onNextClicked reads this from otpView on step 2, and validateOtp then requires it to be
     * non-empty and at least four characters long.
     */
    private String otpCode; // Cached local copy of entered OTP
    /**
     * Set from the "otp" field of the step-1 reply and of a resend reply. The same value also goes
     * into otpData as the sent code, which the step-2 payload echoes back as sentotp.
     */
    private String otp; // OTP returned by the server

    private OtpView otpView; // OTP entry widget
    private TextInputLayout firstNameLayout, lastNameLayout,
            nationalityLayout, genderLayout,
            dateOfBirthLayout; // Error display layouts

    private String lifeStyle; // selected interest / lifestyle label
    private NestedScrollView step3ScrollView; // Scroll for profile screen
    private TextInputLayout paciLayout, governorateLayout, areaLayout,
            blockLayout, streetLayout, buildingLayout,
            floorLayout, apartmentLayout, alternateMobileLayout,
            landmarkLayout;
    private TextInputEditText paciEditText, streetEditText, buildingEditText,
            floorEditText, apartmentEditText, alternateMobileEditText,
            landmarkEditText;
    private LinearLayout governorateContainer, areaContainer, blockContainer;
    private Spinner governorateSpinner, areaSpinner, blockSpinner;
    private Button getPaciDataButton; // looks up the address by PACI number
    private TextInputLayout maritalStatusLayout, numberOfKidsLayout,
            incomeLevelLayout, lifeStyleLayout;
    private TextInputEditText firstNameEditText, lastNameEditText, dateOfBirthEditText,
            numberOfKidsEditText;
    private LinearLayout nationalityContainer, genderContainer, maritalStatusContainer,
            incomeLevelContainer, lifeStyleContainer;
    private Spinner nationalitySpinner, genderSpinner, maritalStatusSpinner,
            incomeLevelSpinner, lifeStyleSpinner; // lifeStyleSpinner holds the interest choice
    private String firstName, lastName, nationality, gender,
            dateOfBirth, maritalStatus, numberOfKids,
            incomeLevel;
    /**
     * Set to 1 in onCreate. handleRegistrationResponse raises it after a status-1 reply and
     * goToPreviousStep lowers it. updateStepVisibility, onNextClicked, collectInterestsAndOptions
     * and handleRegistrationResponse all branch on its value.
     */
    private int currentStep; // 1..3 (tracks which screen is visible)
    private View screen1View;
    private Typeface openSansSemibold, openSansRegular, openSansBold; // Typography helpers for consistent styling
    private ArrayAdapter<CharSequence> areaAdapter, governorateAdapter, blockAdapter,
            interestAdapter, nationalityAdapter, incomeLevelAdapter,
            genderAdapter, maritalStatusAdapter; // Spinner adapters filled from server lookups
    /**
     * acceptCheckBox must be checked for validateAddress to pass. newsletterCheckBox only decides
     * the newsletter flag in submitRegistration.
     */
    private CheckBox acceptCheckBox, newsletterCheckBox; // 'accept' box
    private TextView acceptTextView, termsTextView, substitutionTextView, newsletterTextView;
    /**
     * Filled by readAllFields from the trimmed PACI field and copied into addressData on the final
     * step. An empty value is allowed.
     */
    private String paciNumber; // Raw typed PACI entry
    private String selectedGovernorate, street, building, floor, apartment, landmark; // Address scalar fields
    /**
     * selectedArea starts as the shown area name. areaListener replaces it with the area_code when
     * the name matches the server entry. selectedBlock is always the shown block text.
     */
    private String selectedArea, selectedBlock; // Area code and block chosen in the spinners
    /**
     * Written just before the lookup call and written again with the same number when the reply
     * has status 1.
     */
    private String lookupPaciNumber; // PACI number used for the last lookup
    private PaciAddressResponse addressDetails; // Last PACI lookup result
    /**
     * Each loader overwrites these once per list entry, so after a load they hold the values of
     * the last entry in the list.
     */
    private String serverGovernorateName, areaDefaultName, areaCode, blockEnglish; // Last values read from lookup lists
    private NestedScrollView step4ScrollView; // Scroll for address screen
    private JSONArray interestOptions = null; // Interest options fetched by loadInterests()
    private InterestOption interests; // Selected interest (label/value)
    /**
     * Set by buildInterestOptions and read when customer_info is built. A null option means no
     * label matched, and in that case empty strings are sent for both the value and the label.
     */
    private InterestOption nationalityOption; // Final chosen option objects used when building payload (label+value)
    private InterestOption incomeLevelOption;
    private InterestOption genderOption;
    private InterestOption maritalStatusOption;
    /**
     * Kept so buildInterestOptions can map a chosen spinner label back to its value. Spinner
     * position p corresponds to array entry p - 1, because every spinner list starts with a
     * placeholder.
     */
    private JSONArray
            nationalityOptions = null, // Raw JSON arrays returned from backend for each list
            genderOptions = null,
            maritalStatusOptions = null,
            incomeLevelOptions = null;
    /**
     * While true, loadAreas and loadBlocks select the entries that match addressDetails once their
     * lists arrive. The governorate and area listeners clear it when the selection differs from
     * the lookup result.
     */
    private boolean addressPrefilled = false; // set after a PACI lookup; cleared when the user picks a different value
    /**
     * languageListener sets this: position 1 gives en and position 2 gives ar. The value is passed
     * to the CMS pages and stays null until the listener assigns it.
     */
    private String language; // language chosen in the language spinner (en/ar)
    private AppPreferences preferences; // Shared preferences / session models (stored user & selected language)
    /**
     * The three step models are attached to this object again before every submission, while the
     * payload itself is built from customerData, otpData and addressData directly.
     */
    private UserDataModel registrationRequest; // Aggregated registration data
    private IdentifyCustomerModel customerData; // Step 1 data
    private VerifyCustomerModel otpData; // Step 2 data
    private CustomerInfoModel addressData; // Step 3 data
    /**
     * startCountdown replaces this timer and cancels any running instance first. It is also
     * cancelled when the flow returns to step 1, after a step-2 success, on a final success and in
     * onDestroy.
     */
    private CountDownTimer countDownTimer; // OTP 3-minute countdown object
    private Toolbar toolbar; // Custom toolbar appearance (title, logo, barcode)
    private LinearLayout backLayout, menuLayout, logoLayout;
    private TextView titleTextView; // Toolbar title
    private AppCompatImageView barcodeImageView;
    /**
     * Consulted once in onCreate to decide whether to start the interest and governorate lookups.
     */
    private NetworkChecker session; // Network connectivity helper
    /**
     * Stays null unless the launching intent carries a non-empty IsFromCheckout extra.
     */
    private String isFromCheckout; // Optional flag if user arrived from checkout flow; passed on to MainActivity
    private TextView headerNameTextView, paciIntoTextView; // Dynamic heading lines (header name / paci intro prompt)
    /**
     * Read from the launching intent's lang extra. languageListener writes that extra before it
     * restarts the activity.
     */
    private String intentLanguage = ""; // language provided from previous activity
    private JSONArray areaOptions = null; // Raw area array
    private JSONArray governorateOptions = null; // Raw governorate array
    private JSONArray blockOptions = null; // Raw block array
    private LinearLayout messageLayout; // container for dynamic message block
    private TextView loyaltyMessageTextView; // Shows the server's loyalty message
    private AppController appController;
    private Tracker tracker; // Analytics tracker
    /**
     * governorateLabels feeds the spinner adapter. governorateItems keeps the server names behind
     * the same placeholder.
     */
    private List<CharSequence> governorateItems, governorateLabels; // Server names and localized labels for the governorate spinner
    /**
     * A single dialog is shared by every network call in this class. Each response or failure path
     * dismisses it, so when two calls overlap, the first one to finish hides it.
     */
    private Dialog progressDialog; // Progress indicator
    private InputMethodManager inputMethodManager; // Shows the keyboard on the field in error
    private Button nextButton; // Primary advance action
    private TextView titleMemberTextView, titleAfterSignupTextView, titleCivilTextView;
    private TextInputLayout selectLanguageLayout, loyaltyCardLayout, civilIdLayout,
            mobileLayout, emailLayout, passwordLayout, repeatPasswordLayout;
    private TextInputEditText loyaltyCardEditText, civilIdEditText, mobileEditText,
            emailEditText, passwordEditText, repeatPasswordEditText;
    private LinearLayout selectLanguageContainer;
    private Spinner languageSpinner; // Language spinner (EN / AR)
    private Context context; // Convenience reference


    // Validates simple email pattern.
    private static boolean isValidEmail(String email) {
        // Matches the whole string against the platform email pattern. validateStepOne checks for
        // emptiness first, so an empty value gets the empty-email message instead of this one.
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    // Returns the selected spinner text, or an empty string when nothing is selected.
    private static String selectedText(Spinner spinner) {
        // getSelectedItem returns null when the spinner has no adapter, for example when onCreate
        // skipped the lookups for lack of a connection. Returning an empty string keeps the fields
        // that readAllFields fills non-null.
        Object item = spinner.getSelectedItem();
        return item != null ? item.toString() : "";
    }

    // ------------------------------------------------------------------
    // Activity lifecycle
    // ------------------------------------------------------------------
    @Override
    protected void onCreate(Bundle pSavedInstanceState) {
        super.onCreate(pSavedInstanceState);
        setContentView(R.layout.activity_registration);
        // ------------------ Google Analytics setup ------------------
        appController = (AppController) getApplication();
        tracker = appController.getTracker();
        tracker.setAppName(getResources().getString(R.string.app_name));
        tracker.setScreenName("Registration");
        tracker.send( new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());

        // context must be set before the font loading, initViews and setHints, because all of them
        // read it.
        context = this;

        // Optional language passed by previous activity (ar/en)
        if (getIntent() != null) {
            // getStringExtra returns null when the extra is absent, so intentLanguage can become
            // null even though it starts as an empty string.
            intentLanguage = getIntent().getStringExtra("lang");
        }

        // ---------------- Toolbar ----------------
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // ---------------- Data + helper initialization ----------------
        registrationRequest = new UserDataModel();
        customerData = new IdentifyCustomerModel();
        otpData = new VerifyCustomerModel();
        addressData = new CustomerInfoModel();
        ProgressDialogFactory progressDialogFactory = new ProgressDialogFactory();
        // Created before any loader runs, because loadInterests and loadGovernorates show it as
        // soon as they start.
        progressDialog = progressDialogFactory.createProgressDialog(this);

        // Load custom font assets.
        openSansSemibold = Typeface.createFromAsset(Objects.requireNonNull(context).getAssets(),
                "fonts/open-sans/OpenSans-Semibold.ttf");
        openSansRegular = Typeface.createFromAsset(context.getAssets(),
                "fonts/open-sans/OpenSans-Regular.ttf");
        openSansBold = Typeface.createFromAsset(context.getAssets(),
                "fonts/open-sans/OpenSans-Bold.ttf");

        // Network session + prefs
        session = new NetworkChecker(getApplicationContext());
        // preferences must exist before initViews, which reads the stored language to choose the
        // back arrow.
        preferences = new AppPreferences(this);

        // Views are bound first, because setHints, clearFocus and applyTypefaces all use the bound
        // fields.
        initViews();
        setHints();
        clearFocus();
        KeyboardUtils.hideKeyboard(this);
        applyTypefaces();

        // Load dynamic data if online
        if (session.isConnected()) {
            loadInterests();
            loadGovernorates();
        }

        // ---------------- From checkout? ----------------
        if (getIntent().getStringExtra("IsFromCheckout") != null
                && !TextUtils.isEmpty(getIntent().getStringExtra("IsFromCheckout"))) {
            isFromCheckout = getIntent().getStringExtra("IsFromCheckout");
        }

        // ---------------- Initial screen state ----------------
        // Only step 1 is visible at start.
        screen1View.setVisibility(View.VISIBLE);
        currentStep = 1;
        screen2View.setVisibility(View.GONE);
        screen3View.setVisibility(View.GONE);
        screen4View.setVisibility(View.GONE);

        // ---------------- Listeners ----------------
        languageSpinner.setOnItemSelectedListener(languageListener); // trigger locale reload logic
        // These three listeners form the address cascade. governorateListener loads areas or
        // resets the lower spinners, and areaListener does the same for blocks.
        governorateSpinner.setOnItemSelectedListener(governorateListener); // cascade loading of areas -> blocks
        areaSpinner.setOnItemSelectedListener(areaListener); // triggers block load
        blockSpinner.setOnItemSelectedListener(blockListener); // record selection
        dateOfBirthEditText.setOnClickListener(this); // open calendar
        nextButton.setOnClickListener(this); // state machine advancement
        termsTextView.setOnClickListener(this); // link -> terms CMS
        substitutionTextView.setOnClickListener(this); // link -> consent CMS
        getPaciDataButton.setOnClickListener(this); // PACI address lookup
        resendCodeTextView.setOnClickListener(this); // request new OTP

        // ---------------- Toolbar visibility ----------------
        backLayout.setVisibility(View.VISIBLE);
        menuLayout.setVisibility(View.GONE);
        logoLayout.setVisibility(View.VISIBLE);
        titleTextView.setVisibility(View.GONE); // Title hidden
        titleTextView.setText(getResources().getString(R.string.back_));
        barcodeImageView.setVisibility(View.GONE);
        backLayout.setOnClickListener(this);
        titleTextView.setOnClickListener(this);

        RegistrationActivity activity = this;

        // ---------------- Listener for radios ----------------
        rewardsCardRadioGroup.setOnCheckedChangeListener(
                (group, checkedId) -> activity.onRadioChanged(group, checkedId));
    }

    // ------------------------------------------------------------------
    // Rewards card Yes/No radio behavior.
    // ------------------------------------------------------------------
    private void onRadioChanged(RadioGroup pRadioGroup, int checkedId) {

        int selectedId = pRadioGroup.getCheckedRadioButtonId();
        RadioButton radioButton = findViewById(selectedId);

        // The choice is recognised by comparing the button text with the localized no_ string. Any
        // other text is treated as Yes.
        if (radioButton.getText().equals(getResources().getString(R.string.no_))) {
            // "No" means user does NOT have loyalty card
            titleAfterSignupTextView.setVisibility(View.VISIBLE);
            loyaltyCardLayout.setVisibility(View.GONE);
            civilIdLayout.setVisibility(View.GONE);
            titleCivilTextView.setVisibility(View.GONE);

            // Clearing the values and the model means the next submission sends empty card and
            // civil ID entries. validateStepOne also skips the card check while Yes is unchecked.
            loyaltyCardNumber = "";
            civilId = "";

            // Reset fields
            loyaltyCardEditText.setText("");
            customerData.setLoyaltyCardNumber("");
            loyaltyCardLayout.setError("");

            civilIdLayout.setError("");
            civilIdEditText.setText("");
            customerData.setCivilId("");

        } else {
            // "Yes" means user HAS card -> show input fields
            titleCivilTextView.setVisibility(View.VISIBLE);
            loyaltyCardLayout.setVisibility(View.VISIBLE);
            civilIdLayout.setVisibility(View.VISIBLE);
            titleAfterSignupTextView.setVisibility(View.GONE);
        }
    }

    // ------------------------------------------------------------------
    // Back navigation logic / confirmation dialog
    // ------------------------------------------------------------------
    @Override
    public void onBackPressed() {
        // Only the OTP step goes back without asking. On steps 1 and 3 a dialog warns that data
        // will be erased, and confirming runs goToPreviousStep, which leaves the activity when on
        // step 1.
        if (currentStep == 2) {
            goToPreviousStep();
        } else {
            showClearDataDialog();
        }
    }

    private void showClearDataDialog() {
        // Builds a new warning dialog on each call. Because it is not cancelable, back presses and
        // outside touches do nothing, and only its two buttons close it.
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        WindowManager.LayoutParams wmlp =
                Objects.requireNonNull(dialog.getWindow()).getAttributes();

        AppPreferences AppPreferences = new AppPreferences(context);
        wmlp.gravity = Gravity.CENTER;

        dialog.setContentView(R.layout.dialog_warning_layout);

        // Layout direction follows the stored language: en gives left-to-right, ar gives
        // right-to-left, and any other or empty value keeps the window default.
        String lang = AppPreferences.getLanguage();
        if (lang != null && !TextUtils.isEmpty(lang)) {
            if (lang.equals("en")) {
                dialog.getWindow().getDecorView()
                        .setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            } else if (lang.equals("ar")) {
                dialog.getWindow().getDecorView()
                        .setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            }
        }

        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

        Button btnDialog = dialog.findViewById(R.id.btnDialog);
        Button cancel = dialog.findViewById(R.id.cancelDialog);
        TextView tvMessage = dialog.findViewById(R.id.tvMessage);

        tvMessage.setText(getResources().getString(R.string.all_your_data_will_erased));
        dialog.setCancelable(false);

        RegistrationActivity activity = this;

        // Confirm closes the dialog and then steps back. Cancel only closes the dialog and leaves
        // every field as it was.
        btnDialog.setOnClickListener(view -> activity.onConfirmClear(dialog, view));
        cancel.setOnClickListener(view -> dismissDialog(dialog, view));

        dialog.show();
    }

    private void onConfirmClear(Dialog dialog, View view) {
        dialog.cancel();
        goToPreviousStep();
    }

    private static void dismissDialog(Dialog dialog, View view) {
        dialog.cancel();
    }

    /**
     * clearStepFields runs while currentStep still names the screen being left, so it wipes that
     * screen's inputs before the step number drops.
     */
    private void goToPreviousStep() {
        switch (currentStep) {

            case 1: {
                // Going back from step 1 ends the activity instead of changing screens.
                finish();
                break;
            }

            case 2: {
                clearStepFields();
                clearFocus();
                currentStep = currentStep - 1;
                updateStepVisibility();
                break;
            }

            case 3: {
                clearStepFields();
                clearFocus();
                // Two decrements take currentStep from 3 straight to 1, so backing out of the
                // address screen returns to the contact screen and skips the OTP screen.
                // updateStepVisibility then cancels any running countdown.
                currentStep = currentStep - 1;
                currentStep = currentStep - 1;
                updateStepVisibility();
                break;
            }
        }
    }

    // ------------------------------------------------------------------
    // View binding
    // ------------------------------------------------------------------
    private void initViews() {
        // App bar elevation animator for API 21+
        AppBarLayout appBarLayout = findViewById(R.id.appBarLayout);
        // The elevation animator is applied only on API 21 and later, where setStateListAnimator
        // is available.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            appBarLayout.setStateListAnimator(AnimatorInflater.loadStateListAnimator(context,
                    R.animator.appbar_elevation));
        }

        AppCompatImageView imgVBack = findViewById(R.id.imgVBack);

        // Uses the mirrored back arrow when the stored language is ar, compared without regard to
        // case. Every other value gets the standard arrow.
        if (preferences.getLanguage().equalsIgnoreCase("ar")) {

            imgVBack.setImageDrawable(getResources()
                    .getDrawable(R.drawable.ic_back_ar));
        } else {
            imgVBack.setImageDrawable(getResources()
                    .getDrawable(R.drawable.ic_back_menu));
        }

        messageLayout = findViewById(R.id.messageLayout);
        loyaltyMessageTextView = findViewById(R.id.loyaltyNumberMessageTextView);
        loyaltyMessageTextView.setTypeface(openSansRegular);

        // Toolbar children are looked up inside the toolbar, which setSupportActionBar already
        // attached in onCreate.
        barcodeImageView = toolbar.findViewById(R.id.barcodeImageView);
        backLayout = toolbar.findViewById(R.id.backLinearLayout);
        menuLayout = toolbar.findViewById(R.id.menuLinearLayout);
        logoLayout = toolbar.findViewById(R.id.logoLinearLayout);
        titleTextView = toolbar.findViewById(R.id.titleTextView);

        // The four included screen wrappers scope the lookups that follow. Each field is searched
        // only inside the wrapper it belongs to.
        screen1View = findViewById(R.id.includeRegistrationScreen1);
        screen2View = findViewById(R.id.includeRegistrationScreen2);
        screen3View = findViewById(R.id.includeRegistrationScreen3);
        screen4View = findViewById(R.id.includeRegistrationScreen4);
        nextButton = findViewById(R.id.buttonNext);

        // ---------------- Screen 1: Basic data ----------------
        step1ScrollView = screen1View.findViewById(R.id.step1ScrollView);
        titleMemberTextView = screen1View.findViewById(R.id.textViewTitleMember);
        titleAfterSignupTextView = screen1View.findViewById(R.id.textViewTitleAfterSignup);
        rewardsCardRadioGroup = screen1View.findViewById(R.id.radioGroup);
        noRadioButton = screen1View.findViewById(R.id.radioButtonNo);
        yesRadioButton = screen1View.findViewById(R.id.radioButtonYes);
        titleCivilTextView = screen1View.findViewById(R.id.textViewTitleCivil);
        selectLanguageContainer = screen1View.findViewById(R.id.linearLayoutSelectLanguage);
        selectLanguageLayout = screen1View.findViewById(R.id.textInputLayoutSelectLanguage);
        languageSpinner = screen1View.findViewById(R.id.spinnerSelectLanguage);
        loyaltyCardLayout = screen1View.findViewById(R.id.textInputLayoutLoyaltyCardNumber);
        loyaltyCardEditText = screen1View.findViewById(R.id.editTextLoyaltyCardNumber);
        civilIdLayout = screen1View.findViewById(R.id.textInputLayoutCivilIdNumber);
        civilIdEditText = screen1View.findViewById(R.id.editTextCivilIdNumber);
        mobileLayout = screen1View.findViewById(R.id.textInputLayoutMobileNumber);
        mobileEditText = screen1View.findViewById(R.id.editTextMobileNumber);
        emailLayout = screen1View.findViewById(R.id.textInputLayoutEmail);
        emailEditText = screen1View.findViewById(R.id.editTextEmail);
        passwordLayout = screen1View.findViewById(R.id.textInputLayoutPassword);
        passwordEditText = screen1View.findViewById(R.id.editTextPassword);
        repeatPasswordLayout = screen1View.findViewById(R.id.textInputLayoutRepeatPassword);
        repeatPasswordEditText = screen1View.findViewById(R.id.editTextRepeatPassword);
        // The name fields are bound from the step-1 wrapper, which is why validateStepOne checks
        // them before the contact fields.
        firstNameLayout = screen1View.findViewById(R.id.textInputLayoutFirstName);
        firstNameEditText = screen1View.findViewById(R.id.editTextFirstName);
        lastNameLayout = screen1View.findViewById(R.id.textInputLayoutLastName);
        lastNameEditText = screen1View.findViewById(R.id.editTextLastName);

        // ---------------- Screen 2: OTP ----------------
        otpLayout = screen2View.findViewById(R.id.textInputLayoutOTPCode);
        otpEditText = screen2View.findViewById(R.id.editTextOTPCode);
        resendCodeTextView = screen2View.findViewById(R.id.textViewResendCode);
        otpHeaderTextView = screen2View.findViewById(R.id.otpHeaderTextView);
        otpMessageTextView = screen2View.findViewById(R.id.otpMessageTextView);
        resendCodeLayout = screen2View.findViewById(R.id.resendCodeLinearLayout);
        timerTextView = screen2View.findViewById(R.id.textViewTimer);
        phoneTextView = screen2View.findViewById(R.id.textViewPhone);
        enterTextView = screen2View.findViewById(R.id.enterTextView);
        otpErrorTextView = screen2View.findViewById(R.id.otpErrorTextView);
        otpView = screen2View.findViewById(R.id.otpView);

        // ---------------- Screen 3: Profile / demographics ----------------
        step3ScrollView = screen3View.findViewById(R.id.step3NestedScrollView);
        nationalityContainer = screen3View.findViewById(R.id.linearLayoutNationality);
        genderContainer = screen3View.findViewById(R.id.linearLayoutGender);
        incomeLevelContainer = screen3View.findViewById(R.id.linearLayoutIncomeLevel);
        lifeStyleContainer = screen3View.findViewById(R.id.linearLayoutLifeStyle);
        nationalityLayout = screen3View.findViewById(R.id.textInputLayoutNationality);
        nationalitySpinner = screen3View.findViewById(R.id.spinnerNationality);

        genderLayout = screen3View.findViewById(R.id.textInputLayoutGender);
        genderSpinner = screen3View.findViewById(R.id.spinnerGender);
        dateOfBirthLayout = screen3View.findViewById(R.id.textInputLayoutDateOfBirth);
        dateOfBirthEditText = screen3View.findViewById(R.id.editTextDateOfBirth);

        maritalStatusContainer = screen3View.findViewById(R.id.linearLayoutMaritalStatus);
        maritalStatusLayout = screen3View.findViewById(R.id.textInputLayoutMartialStatus);
        maritalStatusSpinner = screen3View.findViewById(R.id.spinnerMaritalStatus);

        numberOfKidsLayout = screen3View.findViewById(R.id.textInputLayoutNumberOfKids);
        numberOfKidsEditText = screen3View.findViewById(R.id.editTextNumberOfKids);
        incomeLevelLayout = screen3View.findViewById(R.id.textInputLayoutIncomeLevel);
        incomeLevelSpinner = screen3View.findViewById(R.id.spinnerIncomeLevel);
        lifeStyleLayout = screen3View.findViewById(R.id.textInputLayoutLifeStyle);
        lifeStyleSpinner = screen3View.findViewById(R.id.spinnerLifeStyle);

        // ---------------- Screen 4: Address & consents ----------------
        step4ScrollView = screen4View.findViewById(R.id.step4ScrollView);
        paciLayout = screen4View.findViewById(R.id.textInputLayoutPaciNumber);
        paciEditText = screen4View.findViewById(R.id.editTextPaciNumber);
        getPaciDataButton = screen4View.findViewById(R.id.buttonGetPaciData);
        governorateContainer = screen4View.findViewById(R.id.linearLayoutGovernorate);
        governorateLayout = screen4View.findViewById(R.id.textInputLayoutGovernorate);
        governorateSpinner = screen4View.findViewById(R.id.spinnerGovernorate);
        areaContainer = screen4View.findViewById(R.id.linearLayoutArea);
        areaLayout = screen4View.findViewById(R.id.textInputLayoutArea);
        areaSpinner = screen4View.findViewById(R.id.spinnerArea);
        blockContainer = screen4View.findViewById(R.id.linearLayoutBloackNumber);
        blockLayout = screen4View.findViewById(R.id.textInputLayoutBlockNumber);
        blockSpinner = screen4View.findViewById(R.id.spinnerBlockNumber);

        streetLayout = screen4View.findViewById(R.id.textInputLayoutStreetAvenue);
        streetEditText = screen4View.findViewById(R.id.editTextStreetAvenue);

        buildingLayout = screen4View.findViewById(R.id.textInputLayoutBuildingNumberName);
        buildingEditText = screen4View.findViewById(R.id.editTextBuildingNumberName);

        floorLayout = screen4View.findViewById(R.id.textInputLayoutFloorNumber);
        floorEditText = screen4View.findViewById(R.id.editTextFloorNumber);

        apartmentLayout = screen4View.findViewById(R.id.textInputLayoutApartmentNumber);
        apartmentEditText = screen4View.findViewById(R.id.editTextApartmentNumber);
        alternateMobileLayout = screen4View.findViewById(R.id.textInputLayoutAlternateMobileNumber);
        alternateMobileEditText = screen4View.findViewById(R.id.editTextAlternateMobileNumber);
        landmarkLayout = screen4View.findViewById(R.id.textInputLayoutLandmark);
        landmarkEditText = screen4View.findViewById(R.id.editTextLandmark);
        acceptTextView = screen4View.findViewById(R.id.textViewIAccept);
        acceptTextView.setTypeface(openSansRegular);
        termsTextView = screen4View.findViewById(R.id.textViewTerms);
        termsTextView.setTypeface(openSansRegular);
        substitutionTextView = screen4View.findViewById(R.id.textViewSubstitution);
        substitutionTextView.setTypeface(openSansRegular);
        acceptCheckBox = screen4View.findViewById(R.id.ch_box_i_accept);
        newsletterCheckBox = screen4View.findViewById(R.id.ch_box_newsletter);
        headerNameTextView = screen4View.findViewById(R.id.textViewHeaderName);
        paciIntoTextView = screen4View.findViewById(R.id.textViewPaciNumberInto);
        newsletterTextView = screen4View.findViewById(R.id.txtVNewsletter);
    }

    // ------------------------------------------------------------------
    // Hint / placeholder styling helper
    // ------------------------------------------------------------------
    private void setHints() {
        // Mandatory fields get the red asterisk through Html.fromHtml. Civil ID, number of kids,
        // PACI number, alternate mobile and landmark get plain hint text.
        loyaltyCardEditText.setHintTextColor(context.getResources().getColor(R.color.font_black_color));
        loyaltyCardEditText.setHint(Html.fromHtml(getResources()
                .getString(R.string.hint_rewards_card_number) + requiredMarkerHtml));
        civilIdEditText.setHintTextColor(context.getResources().getColor(R.color.font_black_color));
        civilIdEditText.setHint(Html.fromHtml(getResources().
                getString(R.string.hint_civil_id_number)));
        mobileEditText.setHintTextColor(context.getResources().getColor(R.color.font_black_color));
        mobileEditText.setHint(Html.fromHtml(getResources()
                .getString(R.string.phone_number_)
                + requiredMarkerHtml));
        emailEditText.setHintTextColor(context.getResources().getColor(R.color.font_black_color));
        emailEditText.setHint(Html.fromHtml(getResources().
                getString(R.string.email_id) + requiredMarkerHtml));
        passwordEditText.setHintTextColor(context.getResources().getColor(R.color.font_black_color));
        passwordEditText.setHint(Html.fromHtml(getResources()
                .getString(R.string.hint_password)
                + requiredMarkerHtml));
        repeatPasswordEditText.setHintTextColor(context.getResources().getColor(R.color.font_black_color));
        repeatPasswordEditText.setHint(Html.fromHtml(getResources()
                .getString(R.string.hint_confirm_password)
                + requiredMarkerHtml));
        otpEditText.setHint(getResources().getString(R.string.hint_enter_code));
        firstNameEditText.setHintTextColor(context.getResources().getColor(R.color.font_black_color));
        firstNameEditText.setHint(Html.fromHtml(getResources()
                .getString(R.string.hint_fname)
                + requiredMarkerHtml));
        lastNameEditText.setHintTextColor(context.getResources().getColor(R.color.font_black_color));
        lastNameEditText.setHint(Html.fromHtml(getResources()
                .getString(R.string.hint_last)
                + requiredMarkerHtml));
        dateOfBirthEditText.setHintTextColor(context.getResources().getColor(R.color.font_black_color));
        dateOfBirthEditText.setHint(Html.fromHtml(getResources()
                .getString(R.string.date_of_birth)
                + requiredMarkerHtml));
        dateOfBirthEditText.setClickable(true);

        numberOfKidsEditText.setHintTextColor(context.getResources().getColor(R.color.font_black_color));
        numberOfKidsEditText.setHint(getResources().getString(R.string.number_of_kids));
        paciEditText.setHintTextColor(context.getResources().getColor(R.color.font_black_color));
        paciEditText.setHint(getResources().getString(R.string.paci_number_signup));

        streetEditText.setHintTextColor(context.getResources().getColor(R.color.font_black_color));
        streetEditText.setHint(Html.fromHtml(getResources()
                .getString(R.string.street_avenue_hint)
                + requiredMarkerHtml));
        buildingEditText.setHintTextColor(context.getResources().getColor(R.color.font_black_color));
        buildingEditText.setHint(Html.fromHtml(getResources().
                getString(R.string.building_hint)
                + requiredMarkerHtml));
        floorEditText.setHintTextColor(context.getResources().getColor(R.color.font_black_color));
        floorEditText.setHint(Html.fromHtml(
                getResources().getString(R.string.floor_number) + requiredMarkerHtml));
        apartmentEditText.setHintTextColor(context.getResources().getColor(R.color.font_black_color));
        apartmentEditText.setHint(Html.fromHtml(getResources().getString(R.string.apartment_number) + requiredMarkerHtml));
        alternateMobileEditText.setHintTextColor(context.getResources().getColor(R.color.font_black_color));
        alternateMobileEditText.setHint(getResources().getString(R.string.phone_number_));
        landmarkEditText.setHintTextColor(context.getResources().getColor(R.color.font_black_color));
        landmarkEditText.setHint(getResources().getString(R.string.landmark_));
    }

    // ------------------------------------------------------------------
    // Click listener dispatch (toolbar back, PACI lookup, next, date picker, resend, CMS links)
    // ------------------------------------------------------------------
    @Override
    public void onClick(View pView) {
        final Calendar calendar;
        final int year, month, day;
        // Dispatches on view id. Every id handled here belongs to a view that onCreate registered
        // with this listener.
        switch (pView.getId()) {
            case R.id.backLinearLayout:
            case R.id.titleTextView:
                // pressing back text navigates same way hardware back would.
                onBackPressed();
                break;


            case R.id.buttonGetPaciData:
                // validatePaciNumber returns text only when the field fails its length check. That
                // returned text is not shown; a fixed error string is shown instead.
                if (validatePaciNumber() != null) {
                    paciLayout.setErrorEnabled(true);
                    paciLayout.setError(getResources().getString(R.string.error_enter_valid_pacinumber));
                } else {
                    paciLayout.setErrorEnabled(false);
                    paciLayout.setError(null);
                    KeyboardUtils.hideKeyboard(this);
                    // The number is recorded before the call, and lookupAddressByPaci writes it
                    // again after a status-1 reply.
                    lookupPaciNumber = Objects.requireNonNull(paciEditText.getText()).toString();
                    lookupAddressByPaci(lookupPaciNumber);
                }
                break;


            case R.id.buttonNext:
                onNextClicked();
                break;

            case R.id.editTextDateOfBirth:
                // date of birth picker shown with an English locale, restored on dismiss
                calendar = Calendar.getInstance();
                year = calendar.get(Calendar.YEAR);
                month = calendar.get(Calendar.MONTH);
                day = calendar.get(Calendar.DAY_OF_MONTH);
                // The default locale and the resource configuration switch to English before the
                // dialog is created, so the picker shows English names and digits. The dismiss
                // listener restores the stored language afterwards.
                final Locale locale = new Locale("en");
                Locale.setDefault(locale);
                final Resources resources = getResources();
                final DisplayMetrics displayMetrics = resources.getDisplayMetrics();
                final Configuration configuration = resources.getConfiguration();
                configuration.setLocale(locale);
                resources.updateConfiguration(configuration, displayMetrics);
                DatePickerDialog.OnDateSetListener datePickerDialogListener = new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                        // Writes day-month-year without zero padding and adds one to the
                        // zero-based month. Picking 5 March 1990 gives monthOfYear 2 and the text
                        // 5-3-1990.
                        dateOfBirthEditText.setText(dayOfMonth + "-" + (monthOfYear + 1) + "-" + year);
                    }

                };
                DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // The language is restored only when one is stored. Otherwise the English
                        // configuration stays in effect after the dialog closes.
                        if (!TextUtils.isEmpty(preferences.getLanguage())) {
                            Locale locale = new Locale(preferences.getLanguage());
                            Locale.setDefault(locale);
                            Resources resources = getResources();
                            DisplayMetrics displayMetrics = resources.getDisplayMetrics();
                            Configuration configuration = resources.getConfiguration();
                            configuration.setLocale(locale);
                            resources.updateConfiguration(configuration, displayMetrics);
                        }
                    }
                };

                DatePickerDialog datePickerDialog =
                        new DatePickerDialog(this, R.style.CalenderStyle, datePickerDialogListener,
                                year, month, day);
                datePickerDialog.setOnDismissListener(dismissListener);
                // Caps the selectable date at the current moment, so no future birth date can be
                // picked.
                datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());


                datePickerDialog.show();
                break;


            case R.id.textViewResendCode:
                resendOtp();
                break;

            case R.id.textViewSubstitution:
                // open substitution consent page
                try {
                    // Both CMS links start the same page activity and differ only in the pageId
                    // extra. language may still be null at this point, and any exception from
                    // starting the activity is caught and printed.
                    Intent intent = new Intent(context, TermsAndConditionCMSPageActivity.class);
                    intent.putExtra("pageId", "38");
                    intent.putExtra("language", language);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case R.id.textViewTerms:
                // open terms and conditions page
                try {
                    Intent intent = new Intent(context, TermsAndConditionCMSPageActivity.class);
                    intent.putExtra("pageId", "12");
                    intent.putExtra("language", language);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    // ------------------------------------------------------------------
    // Aggregate input capture (profile and address screens)
    // ------------------------------------------------------------------
    private void readAllFields() {
        // Copies every profile and address input into fields, trimming text. validateOtp and
        // validateAddress call this first, so their checks and the step-3 copy in onNextClicked
        // see current values. Spinner values are the shown labels.
        firstName = firstNameEditText.getText().toString().trim();
        lastName = lastNameEditText.getText().toString().trim();
        nationality = selectedText(nationalitySpinner);
        gender = selectedText(genderSpinner);
        maritalStatus = selectedText(maritalStatusSpinner);
        incomeLevel = selectedText(incomeLevelSpinner);
        lifeStyle = selectedText(lifeStyleSpinner);
        dateOfBirth = dateOfBirthEditText.getText().toString().trim();
        numberOfKids = numberOfKidsEditText.getText().toString().trim();
        paciNumber = paciEditText.getText().toString().trim();
        street = streetEditText.getText().toString().trim();
        building = buildingEditText.getText().toString().trim();
        floor = floorEditText.getText().toString().trim();
        apartment = apartmentEditText.getText().toString().trim();
        landmark = landmarkEditText.getText().toString().trim();
    }

    // ------------------------------------------------------------------
    // Error layer reset helpers - call before revalidating a step to prevent stale messages.
    // ------------------------------------------------------------------
    private void clearErrors() {
        // Clears the error text on every listed layout, then disables each error area. Everything
        // sits in one try, so an exception on any call skips the calls after it.
        try {
            loyaltyCardLayout.setError(null);
            mobileLayout.setError(null);
            emailLayout.setError(null);
            passwordLayout.setError(null);
            repeatPasswordLayout.setError(null);
            otpLayout.setError(null);
            firstNameLayout.setError(null);
            lastNameLayout.setError(null);
            nationalityLayout.setError(null);
            genderLayout.setError(null);
            dateOfBirthLayout.setError(null);
            incomeLevelLayout.setError(null);
            lifeStyleLayout.setError(null);
            paciLayout.setError(null);
            governorateLayout.setError(null);
            areaLayout.setError(null);
            blockLayout.setError(null);
            streetLayout.setError(null);
            buildingLayout.setError(null);
            floorLayout.setError(null);
            apartmentLayout.setError(null);
            alternateMobileLayout.setError(null);
            landmarkLayout.setError(null);

            loyaltyCardLayout.setErrorEnabled(false);
            mobileLayout.setErrorEnabled(false);
            emailLayout.setErrorEnabled(false);
            passwordLayout.setErrorEnabled(false);
            repeatPasswordLayout.setErrorEnabled(false);
            otpLayout.setErrorEnabled(false);
            firstNameLayout.setErrorEnabled(false);
            lastNameLayout.setErrorEnabled(false);
            nationalityLayout.setErrorEnabled(false);
            genderLayout.setErrorEnabled(false);
            dateOfBirthLayout.setErrorEnabled(false);
            incomeLevelLayout.setErrorEnabled(false);
            lifeStyleLayout.setErrorEnabled(false);
            paciLayout.setErrorEnabled(false);
            governorateLayout.setErrorEnabled(false);
            areaLayout.setErrorEnabled(false);
            blockLayout.setErrorEnabled(false);
            streetLayout.setErrorEnabled(false);
            buildingLayout.setErrorEnabled(false);
            floorLayout.setErrorEnabled(false);
            apartmentLayout.setErrorEnabled(false);
            alternateMobileLayout.setErrorEnabled(false);
            landmarkLayout.setErrorEnabled(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ------------------------------------------------------------------
    // Clears focus from all input fields.
    // ------------------------------------------------------------------
    private void clearFocus() {
        // Drops focus from the listed text fields, so no field keeps the cursor when screens
        // switch or when validation starts.
        loyaltyCardEditText.clearFocus();
        civilIdEditText.clearFocus();
        mobileEditText.clearFocus();
        emailEditText.clearFocus();
        passwordEditText.clearFocus();
        repeatPasswordEditText.clearFocus();
        otpEditText.clearFocus();
        firstNameEditText.clearFocus();
        lastNameEditText.clearFocus();
        dateOfBirthEditText.clearFocus();
        numberOfKidsEditText.clearFocus();
        paciEditText.clearFocus();
        streetEditText.clearFocus();
        buildingEditText.clearFocus();
        floorEditText.clearFocus();
        apartmentEditText.clearFocus();
    }

    // ------------------------------------------------------------------
    // Helper to wipe current visible step's data when user navigates back.
    // ------------------------------------------------------------------
    private void clearStepFields() {
        // Branches on currentStep, which goToPreviousStep has not yet decremented, so each branch
        // empties the screen being left.
        if (currentStep == 1) {
            loyaltyCardEditText.setText(null);
            civilIdEditText.setText(null);
            mobileEditText.setText(null);
            emailEditText.setText(null);
            passwordEditText.setText(null);
            repeatPasswordEditText.setText(null);
        } else if (currentStep == 2) {
            otpEditText.setText(null);
            otpView.setText(null);
        } else if (currentStep == 3) {
            paciEditText.setText(null);
            otpView.setText(null);
            // Putting the governorate spinner back on its placeholder makes governorateListener
            // swap in placeholder-only area and block lists. The next two calls then select those
            // placeholders.
            governorateSpinner.setSelection(0);
            areaSpinner.setSelection(0);
            blockSpinner.setSelection(0);
            streetEditText.setText(null);
            buildingEditText.setText(null);
            floorEditText.setText(null);
            apartmentEditText.setText(null);
            landmarkEditText.setText(null);
            acceptCheckBox.setChecked(false);
            // Borders go back to grey in case validateAddress had turned one of them red.
            governorateContainer.setBackground(context.getResources()
                    .getDrawable(R.drawable.signup_background_grey_border));
            areaContainer.setBackground(context.getResources()
                    .getDrawable(R.drawable.signup_background_grey_border));
            blockContainer.setBackground(context.getResources()
                    .getDrawable(R.drawable.signup_background_grey_border));
        }
    }

    // ------------------------------------------------------------------
    // Flip visibility and update next button text per step.
    // ------------------------------------------------------------------
    private void updateStepVisibility() {
        // Shows one screen wrapper per step with a slide-in and hides the others. Step 3 uses
        // screen4View, the address screen.
        switch (currentStep) {
            case 1: {
                nextButton.setText(getResources().getString(R.string.next));
                showWithAnimation(screen1View);
                step1ScrollView.scrollTo(0, 0); // reset scroll.
                screen2View.setVisibility(View.GONE);
                screen3View.setVisibility(View.GONE);
                screen4View.setVisibility(View.GONE);
                // Returning to step 1 stops the OTP countdown, so its onFinish cannot later
                // vibrate and show the resend link.
                if (countDownTimer != null)
                    countDownTimer.cancel();
                break;
            }


            case 2: {
                // OTP step
                final long otpTimerMillis = 180000; // 3 minutes
                // Every entry to step 2 restarts a three-minute countdown. The resend link stays
                // hidden until the countdown finishes.
                startCountdown(otpTimerMillis);
                nextButton.setText(getResources().getString(R.string.validate_your_otp));
                showWithAnimation(screen2View);
                resendCodeLayout.setVisibility(View.GONE);
                screen1View.setVisibility(View.GONE);
                screen3View.setVisibility(View.GONE);
                screen4View.setVisibility(View.GONE);
                break;
            }

            case 3: {
                // Address step
                nextButton.setText(getResources().getString(R.string.radio_btn_create_account));
                showWithAnimation(screen4View);
                step4ScrollView.scrollTo(0, 0);
                // Prefills the alternate mobile field with the step-1 number. The payload's
                // phone_number still comes from customerData, not from this field.
                alternateMobileEditText.setText(customerData.getPhoneNumber());

                screen1View.setVisibility(View.GONE);
                screen2View.setVisibility(View.GONE);
                screen3View.setVisibility(View.GONE);
                break;
            }
        }
    }

    // ------------------------------------------------------------------
    // Remote data loaders
    // ------------------------------------------------------------------
    private void loadGovernorates() {
        // Loads governorates; labels are localized from resources, items keep the server names.
        final String store;
        final LinkedHashMap<String, String> parameters = new LinkedHashMap<>();
        // The store falls back to 1 when none is stored. Every request in this class uses the same
        // default.
        if (preferences.getStoreId() != null && !TextUtils.isEmpty(preferences.getStoreId())) {
            store = preferences.getStoreId();
        } else {
            store = "1";
        }
        parameters.put("store", store);
        parameters.put("currency", "KWD");
        parameters.put("country", "KW");
        parameters.put("customer_id", "");
        parameters.put("is_check_out", "false");

        ApiService service = RetrofitClient.getClient().create(ApiService.class);

        Call<JsonObject> call = service.getGovernorate(parameters);
        Logger.log(call.request().url().toString());
        progressDialog.show();
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(@NonNull Call<JsonObject> call,
                                   @NonNull Response<JsonObject> response) {

                if (response.isSuccessful()) {
                    try {
                        Gson gson = new Gson();
                        // The Gson body is serialized back to text and reparsed with org.json, so
                        // the code below can use JSONObject and JSONArray accessors.
                        String resData = gson.toJson(response.body());

                        JSONObject resObject = new JSONObject(resData);

                        governorateItems = new ArrayList<>();
                        governorateLabels = new ArrayList<>();

                        // Both lists start with the placeholder at index 0, so spinner position p
                        // maps to governorateOptions entry p - 1.
                        governorateItems.add(0, Html.fromHtml(getResources().
                                getString(R.string.governorate_) + requiredMarkerHtml));
                        governorateLabels.add(0, Html.fromHtml(getResources().
                                getString(R.string.governorate_) + requiredMarkerHtml));

                        governorateOptions = resObject.getJSONArray("governorate");

                        for (int index = 0; index < governorateOptions.length(); index++) {
                            JSONObject object = governorateOptions.
                                    getJSONObject(index);

                            serverGovernorateName = object.getString("governorate_name");

                            // Server names are compared without regard to case against six known
                            // names to pick a localized label. The server name itself goes into
                            // governorateItems and is later sent as the governorate value.
                            if (serverGovernorateName.equalsIgnoreCase("Ahmadi Governorate")) {

                                governorateLabels.add(getResources().
                                        getString(R.string.ahmadi_governorate));

                            } else if (serverGovernorateName.equalsIgnoreCase("Asma Governorate")) {

                                governorateLabels.add(getResources().
                                        getString(R.string.asma_governorate));

                            } else if (serverGovernorateName.equalsIgnoreCase("Farwaniya Governorate"))
                                governorateLabels.add(getResources()
                                        .getString(R.string.farwaniya_governorate));
                            else if (serverGovernorateName.equalsIgnoreCase("Hawalli Governorate"))
                                governorateLabels.add(getResources()
                                        .getString(R.string.hawalli_governorate));
                            else if (serverGovernorateName.equalsIgnoreCase("Jahra Governorate"))
                                governorateLabels.add(getResources()
                                        .getString(R.string.jahra_governorate));
                            else if (serverGovernorateName.equalsIgnoreCase("Mubarak Al Kabeer Governorate"))
                                governorateLabels.add(getResources()
                                        .getString(R.string.mubarak_al_kabeer_governorate));
                            // Items keep the server's governorate_name
                            governorateItems.add(serverGovernorateName);
                        }
                        // The adapter shows the localized labels, while governorateListener reads
                        // the server name back from governorateOptions by position.
                        governorateAdapter = new ArrayAdapter<CharSequence>(context,
                                android.R.layout.simple_spinner_item, governorateLabels);
                        governorateAdapter.setDropDownViewResource
                                (android.R.layout.simple_spinner_dropdown_item);
                        governorateSpinner.setAdapter(governorateAdapter);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    progressDialog.dismiss();

                } else {
                    progressDialog.dismiss();
                    Toast.makeText(context, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(@NonNull Call<JsonObject> call, @NonNull Throwable t) {

                progressDialog.dismiss();
                // A cancelled call dismisses the dialog without showing any message.
                if (!call.isCanceled()) {
                    Toast.makeText(context, getString(R.string.something_went_wrong_check_internet), Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    // ------------------------------------------------------------------
    // Area and block lookups driven by the spinner choices.
    // ------------------------------------------------------------------
    private void loadAreas() {
        // Requests the areas of selectedGovernorate, which governorateListener has already
        // converted to the server's governorate_name.
        final String store;
        final LinkedHashMap<String, String> parameters = new LinkedHashMap<>();
        if (preferences.getStoreId() != null && !TextUtils.isEmpty(preferences.getStoreId())) {
            store = preferences.getStoreId();
        } else {
            store = "1";
        }
        parameters.put("store", store);
        parameters.put("currency", "KWD");
        parameters.put("governorate", selectedGovernorate);
        parameters.put("customer_id", "");
        parameters.put("is_check_out", "false");

        ApiService service = RetrofitClient.getClient().create(ApiService.class);

        Call<JsonObject> call = service.getArea(parameters);
        Logger.log(call.request().url().toString());
        progressDialog.show();

        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(@NonNull Call<JsonObject> call,
                                   @NonNull Response<JsonObject> response) {

                if (response.isSuccessful()) {
                    try {
                        Gson gson = new Gson();

                        String resData = gson.toJson(response.body());

                        JSONObject resObject = new JSONObject(resData);

                        List<CharSequence> areaitems = new ArrayList<>();

                        areaitems.add(0, Html.fromHtml(getResources()
                                .getString(R.string.area_) + requiredMarkerHtml));

                        // Each area entry carries a default_name, which the spinner shows, and an
                        // area_code, which areaListener substitutes as the value to send.
                        areaOptions = resObject.getJSONArray("area");

                        for (int index = 0; index < areaOptions.length(); index++) {
                            JSONObject object = areaOptions.getJSONObject(index);
                            areaDefaultName = object.getString("default_name");
                            areaCode = object.getString("area_code");
                            areaitems.add(areaDefaultName);
                        }
                        areaAdapter = new ArrayAdapter<CharSequence>(context,
                                android.R.layout.simple_spinner_item, areaitems);

                        areaAdapter.setDropDownViewResource
                                (android.R.layout.simple_spinner_dropdown_item);
                        // Detaching the old adapter and attaching the new one puts the selection
                        // back on the placeholder at position 0.
                        areaSpinner.setAdapter(null);
                        areaSpinner.setAdapter(areaAdapter);

                        // After a PACI lookup, the area whose area_code matches the lookup result
                        // is selected, ignoring case, at index + 1 to skip the placeholder. A
                        // match at entry 4 selects position 5, which in turn makes areaListener
                        // run loadBlocks.
                        if (addressPrefilled && addressDetails != null) {

                            for (int index = 0; index < areaOptions.length(); index++) {
                                String ad = areaOptions.getJSONObject(index).
                                        getString("area_code");
                                if (ad.equalsIgnoreCase(addressDetails.getPaciData().getAreaCode())) {
                                    areaSpinner.setSelection(index + 1);
                                    break;
                                }

                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    progressDialog.dismiss();

                } else {
                    progressDialog.dismiss();
                    Toast.makeText(context, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(@NonNull Call<JsonObject> call, @NonNull Throwable t) {

                progressDialog.dismiss();
                if (!call.isCanceled()) {
                    Toast.makeText(context, getString(R.string.something_went_wrong_check_internet), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Sends both the governorate name and selectedArea. areaListener has already turned
     * selectedArea into an area_code when the shown name matched.
     */
    private void loadBlocks() {
        final String store;
        final LinkedHashMap<String, String> parameters = new LinkedHashMap<>();
        if (preferences.getStoreId() != null && !TextUtils.isEmpty(preferences.getStoreId())) {
            store = preferences.getStoreId();
        } else {
            store = "1";
        }
        parameters.put("store", store);
        parameters.put("currency", "KWD");
        parameters.put("governorate", selectedGovernorate);
        parameters.put("area", selectedArea);
        parameters.put("customer_id", "");
        parameters.put("is_check_out", "false");

        ApiService service = RetrofitClient.getClient().create(ApiService.class);

        Call<JsonObject> call = service.getBlock(parameters);
        Logger.log(call.request().url().toString());
        progressDialog.show();

        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(@NonNull Call<JsonObject> call,
                                   @NonNull Response<JsonObject> response) {

                if (response.isSuccessful()) {
                    try {
                        Gson gson = new Gson();
                        String resData = gson.toJson(response.body());

                        JSONObject resObject = new JSONObject(resData);
                        List<CharSequence> blockitems = new ArrayList<>();
                        blockitems.add(0, Html.fromHtml
                                (getResources().getString(R.string.block_number)
                                        + requiredMarkerHtml));

                        // Only block_english is shown, and blockListener records the shown text,
                        // so that string is also the value sent.
                        blockOptions = resObject.getJSONArray("block");

                        for (int index = 0; index < blockOptions.length(); index++) {
                            JSONObject object = blockOptions.getJSONObject(index);
                            blockEnglish = object.getString("block_english");
                            blockitems.add(blockEnglish);
                        }

                        blockAdapter = new ArrayAdapter<>(context,
                                android.R.layout.simple_spinner_item, blockitems);

                        blockAdapter.setDropDownViewResource
                                (android.R.layout.simple_spinner_dropdown_item);
                        blockSpinner.setAdapter(null);
                        blockSpinner.setAdapter(blockAdapter);

                        // Works like the area prefill: the block equal to the lookup's block,
                        // ignoring case, is selected at index + 1.
                        if (addressPrefilled && addressDetails != null) {
                            for (int index = 0; index < blockOptions.length(); index++) {
                                String ad = blockOptions.getJSONObject(index).
                                        getString("block_english");
                                if (ad.equalsIgnoreCase(addressDetails.getPaciData().getBlock())) {
                                    blockSpinner.setSelection(index + 1);
                                    break;
                                }

                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    progressDialog.dismiss();

                } else {
                    progressDialog.dismiss();
                    Toast.makeText(context, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();

                }
            }

            @Override
            public void onFailure(@NonNull Call<JsonObject> call, @NonNull Throwable t) {

                if (!call.isCanceled()) {
                    Toast.makeText(context, getString(R.string.something_went_wrong_check_internet), Toast.LENGTH_SHORT).show();
                }
                progressDialog.dismiss();
            }
        });

    }

    /**
     * Fetches the five profile option lists in one call and builds one spinner adapter per list,
     * each starting with a placeholder.
     */
    private void loadInterests() {
        final String store;
        if (preferences.getStoreId() != null && !TextUtils.isEmpty(preferences.getStoreId()))
            store = preferences.getStoreId();
        else
            store = "1";

        final LinkedHashMap<String, String> parameters = new LinkedHashMap<>();

        parameters.put("store", store);
        parameters.put("service", "getinterests");

        ApiService service = RetrofitClient.getClient().create(ApiService.class);

        Call<JsonObject> call = service.getInterests(parameters);
        Logger.log(call.request().url().toString());
        progressDialog.show();

        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(@NonNull Call<JsonObject> call,
                                   @NonNull Response<JsonObject> response) {

                if (response.isSuccessful()) {
                    try {
                        Gson
                                gson = new Gson();
                        String resData = gson.toJson(response.body());

                        JSONObject resObject = new JSONObject(resData);

                        // getJSONObject throws when a section is absent, so a reply missing any of
                        // the five objects jumps to the catch, and no adapter from that reply is
                        // set.
                        final JSONObject interestsObj =
                                resObject.getJSONObject("interestprofile");
                        final JSONObject nationalityObj =
                                resObject.getJSONObject("nationality");
                        final JSONObject incomelevelObj =
                                resObject.getJSONObject("incomelevel");
                        final JSONObject genderObj =
                                resObject.getJSONObject("gender");
                        final JSONObject maritalStatusObj =
                                resObject.getJSONObject("maritalstatus");

                        List<CharSequence> interestItems = new ArrayList<>();

                        List<CharSequence> nationalityItems = new ArrayList<>();

                        List<CharSequence> levelItems = new ArrayList<>();

                        List<CharSequence> genderItems = new ArrayList<>();
                        List<CharSequence> maritalStatusItems = new ArrayList<>();

                        interestItems.add
                                (0, Html.fromHtml(getResources()
                                        .getString(R.string.interest) + requiredMarkerHtml));

                        nationalityItems.add
                                (0, Html.fromHtml(getResources()
                                        .getString(R.string.nationality) + requiredMarkerHtml));

                        levelItems.add
                                (0, Html.fromHtml(getResources()
                                        .getString(R.string.income_level) + requiredMarkerHtml));

                        genderItems.add
                                (0, Html.fromHtml(getResources()
                                        .getString(R.string.gender) + requiredMarkerHtml));

                        // The marital-status placeholder has no asterisk, while the other four
                        // placeholders do.
                        maritalStatusItems.add(0,
                                Html.fromHtml(getResources()
                                        .getString(R.string.marital_status)));

                        // Option arrays are stored in fields so buildInterestOptions can later map
                        // a chosen label back to its value.
                        if (interestsObj != null) {
                            interestOptions = interestsObj.getJSONArray("options");
                        } else {
                            Toast.makeText(context, R.string.something_went_wrong_please_try_again,
                                    Toast.LENGTH_SHORT).show();
                        }
                        if (nationalityObj != null) {
                            nationalityOptions = nationalityObj.getJSONArray("options");
                        } else {
                            Toast.makeText(context, R.string.something_went_wrong_please_try_again,
                                    Toast.LENGTH_SHORT).show();
                        }
                        if (incomelevelObj != null) {
                            incomeLevelOptions = incomelevelObj.getJSONArray("options");
                        } else {
                            Toast.makeText(context, R.string.something_went_wrong_please_try_again,
                                    Toast.LENGTH_SHORT).show();
                        }
                        if (genderObj != null) {
                            genderOptions = genderObj.getJSONArray("options");
                        } else {
                            Toast.makeText(context, R.string.something_went_wrong_please_try_again,
                                    Toast.LENGTH_SHORT).show();
                        }
                        if (maritalStatusObj != null) {
                            maritalStatusOptions = maritalStatusObj.getJSONArray("options");
                        } else {
                            Toast.makeText(context, R.string.something_went_wrong_please_try_again,
                                    Toast.LENGTH_SHORT).show();
                        }

                        // Only labels reach the spinners. The value read next to each label stays
                        // in the stored array for buildInterestOptions.
                        if (interestOptions != null && interestOptions.length() > 0) {
                            for (int i = 0; i < interestOptions.length(); i++) {
                                JSONObject object = interestOptions.getJSONObject(i);
                                String label = object.getString("label");
                                String value = object.getString("value");

                                interestItems.add(label);
                            }
                        }
                        if (nationalityOptions != null && nationalityOptions.length() > 0) {
                            for (int i = 0; i < nationalityOptions.length(); i++) {
                                JSONObject object = nationalityOptions.getJSONObject(i);
                                String label = object.getString("label");
                                String value = object.getString("value");
                                nationalityItems.add(label);
                            }
                        }

                        if (incomeLevelOptions != null && incomeLevelOptions.length() > 0) {
                            for (int i = 0; i < incomeLevelOptions.length(); i++) {
                                JSONObject incomelevelObject = incomeLevelOptions.getJSONObject(i);
                                String label = incomelevelObject.getString("label");
                                String value = incomelevelObject.getString("value");
                                levelItems.add(label);
                            }
                        }

                        if (genderOptions != null && genderOptions.length() > 0) {
                            for (int i = 0; i < genderOptions.length(); i++) {
                                JSONObject incomelevelObject = genderOptions.getJSONObject(i);
                                String label = incomelevelObject.getString("label");
                                String value = incomelevelObject.getString("value");
                                genderItems.add(label);
                            }
                        }

                        if (maritalStatusOptions != null && maritalStatusOptions.length() > 0) {
                            for (int i = 0; i < maritalStatusOptions.length(); i++) {
                                JSONObject incomelevelObject = maritalStatusOptions.getJSONObject(i);
                                String label = incomelevelObject.getString("label");
                                String value = incomelevelObject.getString("value");
                                maritalStatusItems.add(label);
                            }
                        }

                        if (interestItems.size() > 0) {
                            interestAdapter = new ArrayAdapter<>(context,
                                    android.R.layout.simple_spinner_item, interestItems);

                            interestAdapter.setDropDownViewResource
                                    (android.R.layout.simple_spinner_dropdown_item);
                            // Detaching first and then attaching replaces any list that an earlier
                            // load installed.
                            lifeStyleSpinner.setAdapter(null);
                            lifeStyleSpinner.setAdapter(interestAdapter);

                        }

                        if (nationalityItems.size() > 0) {
                            nationalityAdapter = new ArrayAdapter<>(context,
                                    android.R.layout.simple_spinner_item, nationalityItems);

                            nationalityAdapter.setDropDownViewResource
                                    (android.R.layout.simple_spinner_dropdown_item);
                            nationalitySpinner.setAdapter(null);
                            nationalitySpinner.setAdapter(nationalityAdapter);
                        }

                        if (levelItems.size() > 0) {

                            incomeLevelAdapter = new ArrayAdapter<>(context,
                                    android.R.layout.simple_spinner_item, levelItems);

                            incomeLevelAdapter.setDropDownViewResource
                                    (android.R.layout.simple_spinner_dropdown_item);
                            incomeLevelSpinner.setAdapter(null);
                            incomeLevelSpinner.setAdapter(incomeLevelAdapter);
                        }

                        if (genderItems.size() > 0) {
                            genderAdapter = new ArrayAdapter<>(context,
                                    android.R.layout.simple_spinner_item, genderItems);

                            genderAdapter.setDropDownViewResource
                                    (android.R.layout.simple_spinner_dropdown_item);
                            genderSpinner.setAdapter(null);
                            genderSpinner.setAdapter(genderAdapter);
                        }

                        if (maritalStatusItems.size() > 0) {
                            maritalStatusAdapter = new ArrayAdapter<>(context,
                                    android.R.layout.simple_spinner_item, maritalStatusItems);

                            maritalStatusAdapter.setDropDownViewResource
                                    (android.R.layout.simple_spinner_dropdown_item);
                            maritalStatusSpinner.setAdapter(null);
                            maritalStatusSpinner.setAdapter(maritalStatusAdapter);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    progressDialog.dismiss();

                } else {
                    progressDialog.dismiss();
                    Toast.makeText(context, R.string.something_went_wrong_please_try_again,
                            Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(@NonNull Call<JsonObject> call, @NonNull Throwable t) {

                if (!call.isCanceled()) {
                    Toast.makeText(context, R.string.something_went_wrong_check_internet,
                            Toast.LENGTH_SHORT).show();
                }
                progressDialog.dismiss();
            }

        });
    }

    // ------------------------------------------------------------------
    // Step-specific synchronous validations (fail fast; direct UX feedback).
    // ------------------------------------------------------------------
    private boolean validateStepOne() {
        // Checks fields in a fixed order and stops at the first failure, showing its error,
        // focusing the field and raising the keyboard. Names are read here, while phone, email,
        // passwords and card number must already be read by onNextClicked.
        firstName = Objects.requireNonNull(firstNameEditText.getText()).toString().trim();
        lastName = Objects.requireNonNull(lastNameEditText.getText()).toString().trim();

        // Errors, focus and the language border from an earlier attempt are reset before any check
        // runs.
        clearErrors();
        clearFocus();
        selectLanguageContainer.setBackground(context.getResources()
                .getDrawable(R.drawable.signup_background_grey_border));

        // Kept in a field because every failing branch uses it to show the keyboard on the field
        // in error.
        inputMethodManager = (InputMethodManager) context.getSystemService
                (Context.INPUT_METHOD_SERVICE);
        KeyboardUtils.hideKeyboard(this);

        if (firstName.equalsIgnoreCase("")) {
            firstNameLayout.setError(getResources().getString(R.string.enter_first_name));
            firstNameEditText.requestFocus();
            inputMethodManager.showSoftInput(firstNameEditText, 1);
            return false;
        } else if (lastName.equalsIgnoreCase("")) {
            lastNameLayout.setError(getResources().getString(R.string.enter_last_name));
            lastNameEditText.requestFocus();
            inputMethodManager.showSoftInput(lastNameEditText, 1);
            return false;
        } else if (TextUtils.isEmpty(phoneNumber)) {
            mobileLayout.setError(getResources().getString(R.string.please_enter_phone));
            mobileEditText.requestFocus();
            inputMethodManager.showSoftInput(mobileEditText, 1);
            return false;
        } else if (phoneNumber.length() <= 7) {
            mobileLayout.setError(getResources().getString(R.string.please_enter_valid_phone));
            mobileEditText.requestFocus();
            inputMethodManager.showSoftInput(mobileEditText, 1);
            return false;
        } else if (phoneNumber.length() > 8) {
            mobileLayout.setError("Mobile Number should be of 8 digits");
            mobileEditText.requestFocus();
            inputMethodManager.showSoftInput(mobileEditText, 1);
            return false;
        } else if (TextUtils.isEmpty(email)) {
            emailLayout.setError(getResources().getString(R.string.please_enter_email));
            emailEditText.requestFocus();
            inputMethodManager.showSoftInput(emailEditText, 1);
            return false;
        } else if (!isValidEmail(email)) {
            emailLayout.setError(getResources().getString(R.string.please_enter_valid_email));
            emailEditText.requestFocus();
            inputMethodManager.showSoftInput(emailEditText, 1);
            return false;
        } else if (TextUtils.isEmpty(password)) {
            passwordLayout.setError(getResources().getString(R.string.please_enter_password));
            passwordEditText.requestFocus();
            inputMethodManager.showSoftInput(passwordEditText, 1);
            return false;
        } else if (password.length() < 6) {
            passwordLayout.setError(getResources().getString
                    (R.string.pass_length_must_be_more_than_six));
            passwordEditText.requestFocus();
            inputMethodManager.showSoftInput(passwordEditText, 1);
            return false;
        } else if (TextUtils.isEmpty(confirmPassword)) {
            repeatPasswordLayout.setError(getResources()
                    .getString(R.string.please_enter_confirm_password));
            repeatPasswordEditText.requestFocus();
            inputMethodManager.showSoftInput(repeatPasswordEditText, 1);
            return false;
        } else if (!confirmPassword.equals(password)) {
            repeatPasswordLayout.setError(getResources().getString(R.string.botth_pass_must_be_same));
            repeatPasswordEditText.requestFocus();
            inputMethodManager.showSoftInput(repeatPasswordEditText, 1);
            return false;
        } else if (yesRadioButton.isChecked() && TextUtils.isEmpty(loyaltyCardNumber)) {
            loyaltyCardLayout.setError(getResources().getString(R.string.enter_rewards_card_number));
            loyaltyCardEditText.requestFocus();
            inputMethodManager.showSoftInput(loyaltyCardEditText, 1);
            return false;
        }

        // Errors are cleared again on success, so no message stays visible while the request is
        // sent.
        clearErrors();
        return true;
    }

    private boolean validateOtp() {
        // readAllFields refreshes the stored field values. otpCode itself was already read from
        // otpView by onNextClicked.
        readAllFields();
        clearErrors();
        clearFocus();
        inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        KeyboardUtils.hideKeyboard(this);
        // Errors go to otpErrorTextView instead of a layout. An empty code and a code under four
        // characters get different messages, and success empties the text.
        if (TextUtils.isEmpty(otpCode)) {
            otpErrorTextView.setText(getResources().getString(R.string.please_enter_otp_code));
            return false;
        } else if (otpCode.length() < 4) {
            otpErrorTextView.setText(getResources().getString(R.string.enter_valid_otp));
            return false;
        }
        otpErrorTextView.setText("");
        return true;
    }

    // ------------------------------------------------------------------
    // Final step validations before submit (spinner combos + terms acceptance).
    // ------------------------------------------------------------------
    private boolean validateAddress() {
        // The PACI number is optional: an empty field passes, and a non-empty one must pass
        // validatePaciNumber. After that, the spinners, the street, building, floor and apartment
        // fields, and the terms box are checked in order, and the first failure returns false.
        readAllFields();
        clearErrors();
        clearFocus();
        // All three spinner borders go back to grey, so only the failing spinner turns red below.
        governorateContainer.setBackground(this.context.getResources()
                .getDrawable(R.drawable.signup_background_grey_border));
        areaContainer.setBackground(this.context.getResources()
                .getDrawable(R.drawable.signup_background_grey_border));
        blockContainer.setBackground(this.context.getResources()
                .getDrawable(R.drawable.signup_background_grey_border));
        inputMethodManager = (InputMethodManager) this.context.getSystemService(Context.INPUT_METHOD_SERVICE);
        KeyboardUtils.hideKeyboard(this);
        if (paciEditText.getText().toString().length() == 0) {
            paciLayout.setErrorEnabled(false);
            paciLayout.setError(null);
        } else if (paciEditText.getText().toString().length() > 0) {
            if (validatePaciNumber() != null) {
                paciLayout.setErrorEnabled(true);
                paciLayout.setError(getResources()
                        .getString(R.string.error_enter_valid_pacinumber));
                return false;
            } else {
                paciLayout.setErrorEnabled(false);
                paciLayout.setError(null);
                paciEditText.clearFocus();
                KeyboardUtils.hideKeyboard(this);
            }
        }
        final int governorateSelectedItemPosition = governorateSpinner.getSelectedItemPosition();

        // Position 0 is the placeholder and -1 means there is no adapter or selection, so both
        // fail.
        if (governorateSelectedItemPosition <= 0) {
            governorateLayout.setError(getResources().getString(R.string.select_gov));
            governorateContainer.setBackground(this.context.getResources()
                    .getDrawable(R.drawable.spinner_background_error_red));
            return false;
        } else if (areaSpinner.getSelectedItemPosition() <= 0) {
            areaLayout.setError(getResources().getString(R.string.please_select_area));
            areaContainer.setBackground(this.context.getResources()
                    .getDrawable(R.drawable.spinner_background_error_red));
            return false;
        } else if (blockSpinner.getSelectedItemPosition() <= 0) {
            blockLayout.setError(getResources().getString(R.string.please_select_block));
            blockContainer.setBackground(this.context.getResources()
                    .getDrawable(R.drawable.spinner_background_error_red));
            return false;
        } else if (street.equalsIgnoreCase("")) {
            streetLayout.setError(getResources().getString(R.string.please_enter_street));
            streetEditText.requestFocus();
            inputMethodManager.showSoftInput(streetEditText, 1);
            return false;
        } else if (building.equalsIgnoreCase("")) {
            buildingLayout.setError(getResources().getString(R.string.please_enter_building));
            buildingEditText.requestFocus();
            inputMethodManager.showSoftInput(buildingEditText, 1);
            return false;
        } else if (floor.equalsIgnoreCase("")) {
            floorLayout.setError(getResources().getString(R.string.please_enter_flr));
            floorEditText.requestFocus();
            inputMethodManager.showSoftInput(floorEditText, 1);
            return false;
        } else if (apartment.equalsIgnoreCase("")) {

            apartmentLayout.setError(getResources().getString(R.string.please_enter_apt));
            apartmentEditText.requestFocus();
            inputMethodManager.showSoftInput(apartmentEditText, 1);
            return false;
        } else if (!acceptCheckBox.isChecked()) {
            Toast.makeText(this.context,
                    this.context.getResources().getString(
                            R.string.check_the_term_and_condition_box),
                    Toast.LENGTH_LONG).show();
            return false;
        }
        clearErrors();
        KeyboardUtils.hideKeyboard(this);
        return true;
    }

    // ------------------------------------------------------------------
    // OTP countdown; shows the resend option when it finishes.
    // ------------------------------------------------------------------
    private void startCountdown(final long timerMilliseconds) {
        // Cancelling the previous timer first stops a resend from running two countdowns that
        // would both write the timer text.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        countDownTimer = new CountDownTimer(timerMilliseconds, 1000) {
            @Override
            public void onTick(long milliseconds) {
                // Formats the remaining time as 00:MM:SS in an English locale. With 125000 ms
                // left, minutes are 2 and seconds are 125 - 120 = 5, giving 00:02:05.
                timerTextView.setText("" + String.format(new Locale("en"), "00:%02d:%02d",
                        TimeUnit.MILLISECONDS.toMinutes
                                (milliseconds),
                        TimeUnit.MILLISECONDS.toSeconds
                                (milliseconds) - TimeUnit.MINUTES.toSeconds
                                (TimeUnit.MILLISECONDS.toMinutes(milliseconds))));
            }

            @Override
            public void onFinish() {
                // On expiry the device vibrates for 500 ms, the timer shows zero and the resend
                // link appears.
                final Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                final int timeUnitInMilliseconds = 500;
                vibrator.vibrate(timeUnitInMilliseconds);
                timerTextView.setText("00:00:00");
                resendCodeLayout.setVisibility(View.VISIBLE);
            }
        }.start();
    }

    private void cancelTimer() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the countdown so it does not keep ticking against views of a destroyed activity.
        cancelTimer();
        super.onDestroy();
    }

    // ------------------------------------------------------------------
    // Locale/language helper (used by language spinner listener).
    // ------------------------------------------------------------------
    private void setAppLocale(final String language) {
        // Changes the locale of the shared resources in place. Views that are already inflated
        // keep their text, so languageListener restarts the activity after a switch.
        final Resources resources = context.getResources();
        final DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        final Configuration configuration = resources.getConfiguration();
        configuration.setLocale(new Locale(language.toLowerCase()));
        resources.updateConfiguration(configuration, displayMetrics);
    }

    // Listener tree
    // Listeners encapsulate spinner reaction logic (cascade resets when earlier spinner changes).
    private final AdapterView.OnItemSelectedListener areaListener
            = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView
                                           <?> adapterView, View view,
                                   int position, long id) {
            // selectedArea first takes the shown text, which covers the placeholder at position 0.
            // It becomes the area_code only for a real entry whose default_name equals that text.
            Object item = adapterView.getItemAtPosition(position);
            selectedArea = item.toString();

            // Index 0 is the placeholder item; real areas map to position - 1.
            if (areaOptions != null && areaOptions.length() > 0) {
                if (position > 0) {
                    try {
                        // Position 3, for example, reads areaOptions entry 2, because position 0
                        // is the placeholder.
                        JSONObject selectedAreaEn = areaOptions.getJSONObject(position - 1);
                        String label = selectedAreaEn.getString("default_name");
                        String value = selectedAreaEn.getString("area_code");

                        // Send the area code when the shown name matches the server entry.
                        if (label.equalsIgnoreCase(selectedArea)) {
                            selectedArea = value;
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            // A manual choice that differs from the lookup's area code ends the prefill, so later
            // block loads stop auto-selecting the lookup's block.
            if (addressPrefilled && addressDetails != null) {
                if (!selectedArea.equals(addressDetails.getPaciData().getAreaCode())) {
                    addressPrefilled = false;
                }
            }
            // When the placeholder is chosen, the block list shrinks to its own placeholder and
            // blockOptions is dropped. Otherwise the blocks of the chosen area are requested.
            if (areaSpinner.getSelectedItemPosition() <= 0) {
                blockOptions = null;

                List<CharSequence> blockitems = new ArrayList<>();
                blockitems.add(0, Html.fromHtml
                        (getResources().getString(R.string.block_number)
                                + requiredMarkerHtml));
                ArrayAdapter<CharSequence> blockAdapter1 =
                        new ArrayAdapter<>(context,
                                android.R.layout.simple_spinner_item, blockitems);

                blockAdapter1.setDropDownViewResource
                        (android.R.layout.simple_spinner_dropdown_item);
                blockSpinner.setAdapter(blockAdapter1);
            } else {
                loadBlocks();
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    };

    private final AdapterView.OnItemSelectedListener governorateListener
            = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?>
                                           adapterView, View view,
                                   int position, long id) {
            Object item = adapterView.getItemAtPosition(position);
            // selectedGovernorate becomes the server's governorate_name for a real entry, even
            // though the spinner shows a localized label.
            selectedGovernorate = item.toString();

            if (governorateOptions != null && governorateOptions.length() > 0) {
                if (position > 0) {
                    try {
                        JSONObject selectedGovernorateEn = governorateOptions.
                                getJSONObject(position - 1);

                        String value = selectedGovernorateEn.
                                getString("governorate_name");

                        selectedGovernorate = value;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            // A manual choice that differs from the lookup's governorate ends the prefill for the
            // area and block loads that follow.
            if (addressPrefilled && addressDetails != null) {
                if (!selectedGovernorate.equals(addressDetails.getPaciData().getGovernorate())) {
                    addressPrefilled = false;
                }
            }

            // Choosing the placeholder empties both lower spinners down to their placeholders and
            // drops their option arrays. Any real choice loads the areas of that governorate.
            if (governorateSpinner.getSelectedItemPosition() <= 0) {
                areaOptions = null;
                blockOptions = null;

                List<CharSequence> areaitems = new ArrayList<>();
                areaitems.add(0, Html.fromHtml(getResources()
                        .getString(R.string.area_) + requiredMarkerHtml));
                ArrayAdapter<CharSequence> areaAdapter1 =
                        new ArrayAdapter<>(context,
                                android.R.layout.simple_spinner_item, areaitems);

                areaAdapter1.setDropDownViewResource
                        (android.R.layout.simple_spinner_dropdown_item);
                areaSpinner.setAdapter(areaAdapter1);

                List<CharSequence> blockitems = new ArrayList<>();
                blockitems.add(0, Html.fromHtml
                        (getResources().getString(R.string.block_number)
                                + requiredMarkerHtml));
                ArrayAdapter<CharSequence> blockAdapter1 =
                        new ArrayAdapter<>(context,
                                android.R.layout.simple_spinner_item, blockitems);

                blockAdapter1.setDropDownViewResource
                        (android.R.layout.simple_spinner_dropdown_item);
                blockSpinner.setAdapter(blockAdapter1);
            } else {
                loadAreas();
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    };

    private final AdapterView.OnItemSelectedListener languageListener
            = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?>
                                           adapterView, View view,
                                   int position, long id) {
            view.setTextDirection(View.TEXT_DIRECTION_RTL);
            // Position 0 leaves language as it was, so on the first selection it is still null and
            // the default branch below applies.
            if (position == 1) {
                language = "en";
            } else if (position == 2) {
                language = "ar";
            }
            // The stored language or store id picks the branch. Stored en or store 1 handles a
            // switch to ar, and stored ar or store 2 handles a switch to en. Choosing the language
            // already in effect changes nothing.
            if (preferences.getLanguage().equalsIgnoreCase("En")
                    || preferences.getStoreId().equalsIgnoreCase("1")) {

                {

                    // With no choice made yet, the stored state is set to en with store 1.
                    if (language == null) {

                        setAppLocale("en");
                        language = "en";
                        preferences.setLanguage(language);
                        preferences.setStoreId("1");
                    } else if (language.equalsIgnoreCase("Ar")) {
                        setAppLocale("ar");
                        preferences.setLanguage(language);
                        preferences.setStoreId("2");
                        // A switch saves the new language and its store id, puts it in the
                        // intent's lang extra and restarts this activity in the new locale.
                        // Anything already entered is lost.
                        Intent intent = getIntent();
                        intent.putExtra("lang", "ar");
                        finish();
                        startActivity(intent);
                    }
                }
            } else if (preferences.getLanguage().equalsIgnoreCase("Ar") ||
                    preferences.getStoreId().equalsIgnoreCase("2")) {
                // With no choice made yet, the stored state is set to ar with store 2.
                if (language == null) {
                    setAppLocale("ar");
                    language = "ar";
                    preferences.setLanguage(language);
                    preferences.setStoreId("2");
                } else if (language.equalsIgnoreCase("En")) {
                    setAppLocale("en");
                    preferences.setLanguage(language);
                    preferences.setStoreId("1");
                    Intent intent = getIntent();
                    intent.putExtra("lang", "en");
                    finish();
                    startActivity(intent);
                }
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {
        }
    };

    private final AdapterView.OnItemSelectedListener blockListener
            = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?>
                                           adapterView, View view,
                                   int position, long id) {
            Object item = adapterView.getItemAtPosition(position);
            // Records the shown text, so the block value sent is block_english, or the placeholder
            // text while position 0 is selected. validateAddress rejects the placeholder.
            selectedBlock = item.toString();

        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {
        }
    };

    // ------------------------------------------------------------------
    // PACI number check and address lookup.
    // ------------------------------------------------------------------
    private String validatePaciNumber() {
        // Returns a message when StringUtils reports an invalid length, and null otherwise.
        // Callers only test whether the result is null.
        if (StringUtils.isNotValidLength(paciEditText.getText().toString())) {
            return getResources().getString(R.string.display_paci_number);
        }
        return null;
    }

    /**
     * Requests the address for the given PACI number. A reply with status 1 is mapped onto
     * PaciAddressResponse and fills the form, and any other status shows the server's message.
     */
    private void lookupAddressByPaci(final String pPaciNumber) {
        final String store;
        final String service = "getaddressfrompacinumber";
        final LinkedHashMap<String, String> parameters = new LinkedHashMap<>();
        if (preferences.getStoreId() != null && !TextUtils.isEmpty(preferences.getStoreId())) {
            store = preferences.getStoreId();
        } else {
            store = "1";
        }
        parameters.put("store", store);
        final String currency = "KWD";
        parameters.put("currency", currency);
        parameters.put("service", service);
        parameters.put("pacinumber", pPaciNumber);
        parameters.put("customer_id", "");
        parameters.put("is_check_out", "false");
        progressDialog.show();

        ApiService service1 = RetrofitClient.getClient().create(ApiService.class);

        Call<JsonObject> call = service1.getAddressFromPaciNumber(parameters);
        Logger.log(call.request().url().toString());
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(@NonNull Call<JsonObject> call,
                                   @NonNull Response<JsonObject> response) {

                if (response.isSuccessful()) {
                    Gson gson = new Gson();
                    try {
                        String resData = gson.toJson(response.body());
                        JSONObject resObject = new JSONObject(resData);
                        String status = resObject.getString("status");
                        if (status.equals("1")) {
                            PaciAddressResponse paciAddressResponse = gson.fromJson(response.body(),
                                    PaciAddressResponse.class);
                            if (paciAddressResponse != null) {
                                // addressPrefilled is set after the fill, so area and block lists
                                // that arrive from this point on select the lookup's values.
                                fillFromPaciAddress(paciAddressResponse);
                                lookupPaciNumber = pPaciNumber;
                                addressPrefilled = true;
                            }
                        } else {
                            Toast.makeText(context, resObject.getString
                                            ("message"),
                                    Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        // A malformed reply is only printed. The dialog is still dismissed right
                        // after.
                        e.printStackTrace();
                    }
                    progressDialog.dismiss();
                } else {
                    progressDialog.dismiss();
                    Toast.makeText(context, R.string.something_went_wrong_please_try_again,
                            Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(@NonNull Call<JsonObject> call, @NonNull Throwable t) {
                progressDialog.dismiss();
                Toast.makeText(context, R.string.something_went_wrong_please_try_again,
                        Toast.LENGTH_LONG).show();


            }
        });
    }

    // ------------------------------------------------------------------
    // Fill the form from a PACI lookup response.
    // ------------------------------------------------------------------
    private void fillFromPaciAddress(final PaciAddressResponse pAddress) {
        try {
            // Stores the response first, because the three select helpers and the area and block
            // loaders compare against addressDetails. If an exception stops the fill later on,
            // addressDetails stays set.
            addressDetails = pAddress;
            List<CharSequence> areaItems = new ArrayList<>();
            List<CharSequence> blockItems = new ArrayList<>();
            List<CharSequence> areaLabels = new ArrayList<>();
            PaciAddressResponse pacinumberResponse = new PaciAddressResponse();
            String streetAddress = pAddress.getPaciData().getStreet();
            String buildingNumber = pAddress.getPaciData().getHouse();
            String selectedGovernorate = pAddress.getPaciData().getGovernorate();
            String areaCode = pAddress.getPaciData().getAreaCode();
            String blockEnglish = pAddress.getPaciData().getBlock();
            String apartment = pAddress.getPaciData().getApartment();
            String floor = pAddress.getPaciData().getFloor();

            String selectedArea = pAddress.getPaciData().getArea();
            String landmark = pAddress.getPaciData().getLandmark();


            // Spinners are selected top-down. Area and block matching here uses the arrays
            // currently loaded, which may belong to the previous governorate, and the loaders
            // repeat the match once the new lists arrive.
            selectGovernorateFromPaci();
            selectAreaFromPaci();
            selectBlockFromPaci();
            fillAddressFields(streetAddress, buildingNumber, apartment, floor);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ------------------------------------------------------------------
    // Select the PACI values in the spinners (governorate / area / block)
    // ------------------------------------------------------------------
    private void selectGovernorateFromPaci() {
        try {
            // Selects position j + 1 for an entry whose governorate_name equals the lookup's
            // governorate exactly. The loop does not stop early, so the last match wins, and no
            // match leaves the selection unchanged.
            if (governorateOptions != null && governorateOptions.length() > 0) {
                for (int j = 0; j < governorateOptions.length(); j++) {
                    JSONObject object = governorateOptions.getJSONObject(j);
                    String governorateName = object.getString("governorate_name");
                    if (governorateName.equals(addressDetails.getPaciData().getGovernorate())) {
                        governorateSpinner.setSelection(j + 1);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void selectAreaFromPaci() {
        try {
            // Compares area_code exactly, while the later match in loadAreas ignores case.
            if (areaOptions != null && areaOptions.length() > 0) {
                for (int i = 0; i < areaOptions.length(); i++) {
                    JSONObject object = areaOptions.getJSONObject(i);
                    String label = object.getString("default_name");
                    String value = object.getString("area_code");
                    if (value.equals(addressDetails.getPaciData().getAreaCode())) {
                        areaSpinner.setSelection(i + 1);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void selectBlockFromPaci() {
        try {
            // Compares block_english exactly with the lookup's block and selects index + 1 on a
            // match.
            if (blockOptions != null && blockOptions.length() > 0) {
                for (int i = 0; i < blockOptions.length(); i++) {
                    JSONObject object = blockOptions.getJSONObject(i);
                    String blockEnglish = object.getString("block_english");
                    if (blockEnglish.equals(addressDetails.getPaciData().getBlock())) {
                        blockSpinner.setSelection(i + 1);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // ------------------------------------------------------------------
    // Text address fields population
    // ------------------------------------------------------------------
    private void fillAddressFields(String streetAddress, String buildingNumber, String apartment, String floor) {
        // Landmark is cleared instead of filled. All of these fields stay editable after the fill.
        streetEditText.setText(streetAddress);
        buildingEditText.setText(buildingNumber);
        apartmentEditText.setText(apartment);
        floorEditText.setText(floor);
        landmarkEditText.setText("");
    }

    // ------------------------------------------------------------------
    // Registration submission
    // ------------------------------------------------------------------
    private void submitRegistration() {
        try {
            // Wraps the current step's data with store, consent, basket and device fields and
            // posts it. The next button, disabled by onNextClicked, is re-enabled on every error
            // path except a cancelled call.
            final String substoreId, quoteId, storeId, saleConsentFlag;

            // The newsletter flag is 1 only when the newsletter box is checked. Substitution
            // consent is always sent as 1.
            if (newsletterCheckBox.isChecked() || newsletterCheckBox.isChecked())
                saleConsentFlag = "1";
            else
                saleConsentFlag = "0";

            // Substore and quote ids fall back to empty strings, and the store id falls back to 1.
            if (preferences.getSubstoreId() != null && !TextUtils.isEmpty(preferences.getSubstoreId()))
                substoreId = preferences.getSubstoreId();
            else substoreId = "";

            if (preferences.getQuoteId() != null && !TextUtils.isEmpty(preferences.getQuoteId()))
                quoteId = preferences.getQuoteId();
            else quoteId = "";

            if (preferences.getStoreId() != null && !TextUtils.isEmpty(preferences.getStoreId()))
                storeId = preferences.getStoreId();
            else storeId = "1";

            // Build nested payload
            JSONObject objectData = collectInterestsAndOptions();
            ApiService service = RetrofitClient.getClient().create(ApiService.class);

            JSONObject object = new JSONObject();
            object.put("store", storeId);
            object.put("substitutionconsent", "1");
            object.put("newslettersubscription", saleConsentFlag);
            object.put("substore_id", substoreId);
            object.put("quote_id", quoteId);
            // The device id is the platform's ANDROID_ID secure setting.
            object.put("device_id",
                    Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
            object.put("data", objectData);

            // Send raw JSON (octet-stream)
            Call<JsonObject> call =
                    service.registerUser(RequestBody.create(octetStreamType, object.toString()));
            Logger.log(call.request().url().toString());
            progressDialog.show();
            call.enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(@NonNull Call<JsonObject> call,
                                       @NonNull Response<JsonObject> response) {

                    if (response.isSuccessful()) {
                        progressDialog.dismiss();
                        JsonObject jsonElement = response.body();

                        // The reply is handled per step, so this one call serves identification,
                        // OTP verification and final registration.
                        handleRegistrationResponse(jsonElement);
                    } else {
                        nextButton.setEnabled(true);
                        progressDialog.dismiss();
                        Toast.makeText(context, getString(R.string.something_went_wrong_please_try_again), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(@NonNull Call<JsonObject> call, @NonNull Throwable t) {
                    if (!call.isCanceled()) {
                        nextButton.setEnabled(true);
                        Toast.makeText(context, getString(R.string.something_went_wrong_check_internet), Toast.LENGTH_SHORT).show();
                    }
                    progressDialog.dismiss();
                }
            });
        } catch (Exception e) {
            nextButton.setEnabled(true);
            e.printStackTrace();
        }
    }

    private void handleRegistrationResponse(JsonObject pJsonElement) {
        try {

            Gson gson = new Gson();
            String resData = gson.toJson(pJsonElement);

            JSONObject resObject = new JSONObject(resData);

            // Branches on the step that produced the request. Status 1 advances or finishes, and
            // status 0 shows errors with the next button re-enabled.
            switch (currentStep) {
                case 1: {
                    if (resObject.getString("status").equals("1")) {
                        final String message = resObject.getString("message");
                        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                        // The code returned here becomes the sent OTP, which the step-2 payload
                        // includes as sentotp.
                        otp = resObject.getString("otp");
                        otpData.setSentOtp(resObject.getString("otp"));

                        // getString throws when loyalty_message is absent, so such a reply lands
                        // in the catch with the step unchanged and the button re-enabled.
                        if (resObject.getString("loyalty_message") != null
                                && !resObject.getString("loyalty_message").equals("")) {
                            messageLayout.setVisibility(View.VISIBLE);
                            loyaltyMessageTextView.setText(resObject.getString("loyalty_message"));
                        } else {
                            messageLayout.setVisibility(View.GONE);
                            loyaltyMessageTextView.setText(null);
                        }

                        // The step moves from 1 to 2, and updateStepVisibility then starts the
                        // countdown.
                        if (currentStep < 4) {
                            currentStep = currentStep + 1;
                        }
                        updateStepVisibility();

                        nextButton.setEnabled(true);


                    } else if (resObject.getString("status").equals("0")) {
                        // Each error entry carries an id naming a field and a message to show on
                        // it. Ids without a matching layout are ignored.
                        JSONArray error = resObject.getJSONArray("error");

                        for (int i = 0; i < error.length(); i++) {
                            JSONObject errorObject = error.getJSONObject(i);
                            showServerFieldError(errorObject.getString("id"),
                                    errorObject.getString("message"));

                        }
                        nextButton.setEnabled(true);
                    }
                }
                break;

                case 2: {
                    if (resObject.getString("status").equals("1")) {
                        final String message = resObject.getString("message");
                        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();

                        // The countdown stops before the address screen appears.
                        cancelTimer();

                        if (currentStep < 4) {
                            currentStep = currentStep + 1;
                        }
                        if (countDownTimer != null) {
                            countDownTimer.cancel();
                        }

                        updateStepVisibility();

                        nextButton.setEnabled(true);


                    } else if (resObject.getString("status").equals("0")) {
                        final String message = resObject.getString("message");
                        // A rejected code keeps the user on step 2 and shows the server's message
                        // under the code.
                        otpErrorTextView.setText(message);
                        nextButton.setEnabled(true);
                    }
                }
                break;
                case 3:
                    if (resObject.getString("status").equals("1")) {


                        if (countDownTimer != null) {
                            countDownTimer.cancel();
                        }
                        // The whole reply is mapped onto LoginSubStoreResponse, whose id and
                        // username become the stored user id and email.
                        LoginSubStoreResponse customerDetail = gson.fromJson(pJsonElement,
                                LoginSubStoreResponse.class);


                        preferences.setUserId(customerDetail.getId());
                        preferences.setUserEmail(customerDetail.getUsername());
                        preferences.setLoggedIn(true);
                        preferences.setDeliverySelected("false");
                        // A second object copies a subset of fields: names, id, password,
                        // username, loyalty card, owner and verified state. It is saved as the
                        // login detail, while the full reply is saved as the customer detail.
                        final LoginSubStoreResponse loginDetail = new LoginSubStoreResponse();
                        loginDetail.setFirstname(customerDetail.getFirstname());
                        loginDetail.setId(customerDetail.getId());
                        loginDetail.setLastname(customerDetail.getLastname());
                        loginDetail.setPassword(customerDetail.getPassword());
                        loginDetail.setUsername(customerDetail.getUsername());
                        loginDetail.setLoyaltyCard(customerDetail.getLoyaltyCard());
                        loginDetail.setOwner(customerDetail.getOwner());
                        loginDetail.setVerified(customerDetail.getVerified());
                        preferences.setLoginDetail(loginDetail);
                        preferences.setCustomerDetail(customerDetail);
                        new SessionState().setLoggedIn(true);

                        // The destination depends on preferences.isLoyalty(). Both paths clear the
                        // task, so back cannot return to registration, and only MainActivity
                        // receives the checkout extra.
                        if (preferences.isLoyalty()) {
                            Intent intent = new Intent(context, LoyaltyMainActivity.class);
                            intent.putExtra("RegisterForPush", "register");
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(context, MainActivity.class);
                            intent.putExtra("RegisterForPush", "register");
                            intent.putExtra("IsFromCheckout", isFromCheckout);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                        }


                    } else if (resObject.getString("status").equals("0")) {
                        final String message = resObject.getString("message");
                        // Falls back to a generic message when the server's message is empty.
                        if (message != null && !message.equals(""))
                            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                        else
                            Toast.makeText(context, getString(R.string.something_went_wrong_please_try_again),
                                    Toast.LENGTH_SHORT).show();
                        nextButton.setEnabled(true);
                    }

                default:
                    break;
            }
        } catch (JSONException e) {
            // A parse failure re-enables the button so the user can try again.
            nextButton.setEnabled(true);
            e.printStackTrace();
        }
    }

    // ------------------------------------------------------------------
    // Shows server field errors on the matching input layouts.
    // ------------------------------------------------------------------
    private void showServerFieldError(final String pErrorId, final String pErrorMessage) {
        // Maps three server field ids to their step-1 layouts. Any other id is ignored.
        switch (pErrorId) {
            case "loyalty_card_number":
                loyaltyCardLayout.setError(pErrorMessage);
                break;
            case "phone_number":
                mobileLayout.setError(pErrorMessage);
                break;
            case "email":
                emailLayout.setError(pErrorMessage);
                break;
            default:
                break;
        }
    }

    // ------------------------------------------------------------------
    // Resend OTP
    // ------------------------------------------------------------------
    private void resendOtp() {
        // Requests a new code for the step-1 number with 965 in front. When no number is stored,
        // an empty mobile_number is sent.
        final String storeId, phoneNumber;

        if (preferences.getStoreId() != null && !TextUtils.isEmpty(preferences.getStoreId()))
            storeId = preferences.getStoreId();
        else storeId = "1";
        if (customerData.getPhoneNumber() != null && !TextUtils.isEmpty(customerData.getPhoneNumber()))
            phoneNumber = "965" + customerData.getPhoneNumber();
        else phoneNumber = "";

        final LinkedHashMap<String, String>
                parameters = new LinkedHashMap<>();
        parameters.put("store", storeId);
        parameters.put("mobile_number", phoneNumber);

        progressDialog.show();

        ApiService service = RetrofitClient.getClient().create(ApiService.class);

        Call<JsonObject> call = service.resendOtp(parameters);
        Logger.log(call.request().url().toString());
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(@NonNull Call<JsonObject> call,
                                   @NonNull Response<JsonObject> response) {

                if (response.isSuccessful()) {
                    Gson gson = new Gson();
                    try {
                        String resData = gson.toJson(response.body());
                        JSONObject resObject = new JSONObject(resData);
                        String status = resObject.getString("status");
                        // On status 1 the new code replaces the sent OTP, the resend link hides
                        // and the three-minute countdown restarts. Status 0 shows the server's
                        // message and leaves the expired timer alone.
                        if (status.equals("1")) {
                            final String message = resObject.getString("message");
                            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                            resendCodeLayout.setVisibility(View.GONE);

                            otp = resObject.getString("otp");
                            otpData.setSentOtp(resObject.getString("otp"));
                            final long timerTime = 180000; //3 minutes
                            startCountdown(timerTime);
                        } else if (status.equalsIgnoreCase("0")) {
                            final String message = resObject.getString("message");
                            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    progressDialog.dismiss();
                } else {
                    progressDialog.dismiss();
                    Toast.makeText(context, getString(R.string.something_went_wrong_please_try_again),
                            Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(@NonNull Call<JsonObject> call, @NonNull Throwable t) {
                progressDialog.dismiss();
                if (!call.isCanceled()) {
                    Toast.makeText(context, getString(R.string.something_went_wrong_check_internet),
                            Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    // ------------------------------------------------------------------
    // Next button handling per step
    // ------------------------------------------------------------------
    private void onNextClicked() {
        // Validates the current step, disables the button against repeated taps, copies inputs
        // into the step models and submits. The step advances only in handleRegistrationResponse.
        switch (currentStep) {
            case 1:
                // These reads must happen before validateStepOne, which checks the stored fields
                // rather than the views.
                loyaltyCardNumber = loyaltyCardEditText.getText().toString().trim();
                civilId = civilIdEditText.getText().toString().trim();
                phoneNumber = this.mobileEditText.getText().toString().trim();
                email = emailEditText.getText().toString().trim();
                password = passwordEditText.getText().toString().trim();
                confirmPassword = repeatPasswordEditText.getText().toString().trim();
                if (validateStepOne()) {
                    nextButton.setEnabled(false);
                    customerData.setCivilId(civilId);
                    customerData.setLoyaltyCardNumber(loyaltyCardNumber);
                    customerData.setPhoneNumber(phoneNumber);
                    customerData.setEmail(email);
                    // The password is replaced by its Base64Helper encoding before it is stored,
                    // so the payload carries the encoded form.
                    final String apiPass = Base64Helper.encodeBase64(password);
                    password = apiPass;
                    customerData.setPassword(password);
                    registrationRequest.setIdentifyCustomer(customerData);
                    registrationRequest.setVerifyCustomer(otpData);
                    registrationRequest.setCustomerInfo(addressData);

                    // Shows the number on the OTP screen with the 965 prefix, before the reply
                    // arrives.
                    phoneTextView.setText("+965" + " " + phoneNumber);
                    submitRegistration();
                }
                break;

            case 2: {
                // The code comes from otpView. otpEditText is not read here.
                otpCode = otpView.getText().toString().trim();
                if (validateOtp()) {
                    nextButton.setEnabled(false);
                    otpData.setOtp(otpCode);
                    registrationRequest.setIdentifyCustomer(customerData);
                    registrationRequest.setVerifyCustomer(otpData);
                    registrationRequest.setCustomerInfo(addressData);
                    submitRegistration();
                }
            }
            break;


            case 3:
                if (validateAddress()) {
                    nextButton.setEnabled(false);
                    addressData.setFirstName(firstName);
                    addressData.setLastName(lastName);
                    addressData.setNationality(nationality);
                    addressData.setGender(gender);
                    addressData.setDateOfBirth(dateOfBirth);
                    addressData.setMaritalStatus(maritalStatus);
                    addressData.setNumberOfKids(numberOfKids);
                    addressData.setIncomeLevel(incomeLevel);
                    addressData.setLifeStyle(lifeStyle);
                    addressData.setPaciNumber(paciNumber);
                    addressData.setGovernorate(selectedGovernorate);
                    addressData.setArea(selectedArea);
                    addressData.setBlock(selectedBlock);
                    addressData.setStreet(street);
                    addressData.setBuildingNumber(building);
                    addressData.setFloor(floor);
                    addressData.setApartment(apartment);
                    // The address phone is the step-1 number, not the alternate mobile field.
                    addressData.setPhoneNumber(customerData.getPhoneNumber());
                    addressData.setLandmark(landmark);
                    registrationRequest.setIdentifyCustomer(customerData);
                    registrationRequest.setVerifyCustomer(otpData);
                    registrationRequest.setCustomerInfo(addressData);
                    submitRegistration();
                }
                break;

            default:
                break;
        }
    }

    // ------------------------------------------------------------------
    // Builds the step-specific registration data payload.
    // ------------------------------------------------------------------
    private JSONObject collectInterestsAndOptions() {
        // Payload containers
        JSONObject dataObject = new JSONObject();
        JSONObject data = new JSONObject();
        JSONObject identifyObject = new JSONObject();
        JSONObject otpObject = new JSONObject();
        JSONObject customerInfoObject = new JSONObject();

        try {
            // Step 1 payload: identification/contact data
            if (currentStep == 1) {
                identifyObject.put
                        ("loyalty_card_number", customerData.getLoyaltyCardNumber());

                identifyObject.put("civil_id", customerData.getCivilId());
                // Phone numbers get the 965 prefix here, while customerData stores the digits
                // without it.
                identifyObject.put
                        ("phone_number", "965" + customerData.getPhoneNumber());

                identifyObject.put("email", customerData.getEmail());
                identifyObject.put("password", customerData.getPassword());
            }
            // Step 2 payload (adds OTP)
            else if (currentStep == 2) {
                identifyObject.put
                        ("loyalty_card_number", customerData.getLoyaltyCardNumber());

                identifyObject.put("civil_id", customerData.getCivilId());
                identifyObject.put
                        ("phone_number", "965" + customerData.getPhoneNumber());

                identifyObject.put("email", customerData.getEmail());
                identifyObject.put("password", customerData.getPassword());

                otpObject.put("otp", otpData.getOtp());
                otpObject.put("sentotp", otpData.getSentOtp());
            }

            // Step 3 payload adds profile and address fields
            else if (currentStep == 3) {
                // Turns the chosen spinner labels into option objects before the blocks below read
                // them.
                buildInterestOptions();

                identifyObject.put
                        ("loyalty_card_number", customerData.getLoyaltyCardNumber());

                identifyObject.put("civil_id", customerData.getCivilId());
                identifyObject.put
                        ("phone_number", "965" + customerData.getPhoneNumber());

                identifyObject.put("email", customerData.getEmail());
                identifyObject.put("password", customerData.getPassword());

                otpObject.put("otp", otpData.getOtp());
                otpObject.put("sentotp", otpData.getSentOtp());

                customerInfoObject.put("firstname", addressData.getFirstName());
                customerInfoObject.put("lastname", addressData.getLastName());
                // Unselected options are sent as empty strings.
                if (nationalityOption != null) {
                    customerInfoObject.put("nationality",
                            nationalityOption.getValue());
                    customerInfoObject.put("nationality_label",
                            nationalityOption.getLabel());
                } else {
                    customerInfoObject.put
                            ("nationality", "");
                    customerInfoObject.put
                            ("nationality_label", "");
                }
                if (genderOption != null) {
                    customerInfoObject.put
                            ("gender",
                                    genderOption.getValue());
                    customerInfoObject.put("gender_label",
                            genderOption.getLabel());
                } else {
                    customerInfoObject.put
                            ("gender", "");
                    customerInfoObject.put
                            ("gender_label", "");
                }

                customerInfoObject.put
                        ("dob", addressData.getDateOfBirth());
                if (maritalStatusOption != null) {
                    customerInfoObject.put
                            ("marital_status",
                                    maritalStatusOption.getValue());
                    customerInfoObject.put
                            ("marital_status_label",
                                    maritalStatusOption.getLabel());
                } else {
                    customerInfoObject.put
                            ("marital_status", "");
                    customerInfoObject.put
                            ("marital_status_label", "");
                }
                customerInfoObject.put
                        ("number_of_kids",
                                addressData.getNumberOfKids());

                if (incomeLevelOption != null) {
                    customerInfoObject.put
                            ("incomelevel",
                                    incomeLevelOption.getValue());
                    customerInfoObject.put
                            ("incomelevel_label",
                                    incomeLevelOption.getLabel());
                } else {
                    customerInfoObject.put
                            ("incomelevel", "");
                    customerInfoObject.put
                            ("incomelevel_label", "");
                }
                if (interests != null) {
                    customerInfoObject.put
                            ("interests", interests.getValue());
                    customerInfoObject.put
                            ("interests_label", interests.getLabel());
                } else {
                    customerInfoObject.put
                            ("interests", "");
                    customerInfoObject.put
                            ("interests_label", "");
                }

                customerInfoObject.put
                        ("paci_number",
                                addressData.getPaciNumber());
                customerInfoObject.put
                        ("governorate",
                                addressData.getGovernorate());
                customerInfoObject.put
                        ("area", addressData.getArea());
                customerInfoObject.put
                        ("block", addressData.getBlock());
                customerInfoObject.put
                        ("street", addressData.getStreet());
                customerInfoObject.put
                        ("building_number",
                                addressData.getBuildingNumber());
                customerInfoObject.put
                        ("floor", addressData.getFloor());
                customerInfoObject.put
                        ("apartment",
                                addressData.getApartment());
                customerInfoObject.put
                        ("phone_number",
                                "965" + addressData.getPhoneNumber());
                customerInfoObject.put
                        ("landmark", addressData.getLandmark());
            }

            // Assemble nested structure.
            dataObject.put
                    ("identify_customer", identifyObject);

            dataObject.put
                    ("verify_customer", otpObject);
            dataObject.put
                    ("customer_info", customerInfoObject);
            data.put
                    ("data", dataObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns the object holding the three sections, which submitRegistration places under
        // data.
        return dataObject;
    }

    private void showWithAnimation(View pView) {
        // Makes the view visible first, then starts the platform's slide-in-from-left animation on
        // it.
        pView.setVisibility(View.VISIBLE);
        pView.startAnimation(AnimationUtils.loadAnimation(context,
                android.R.anim.slide_in_left));
    }

    private void buildInterestOptions() {
        // Performs linear scans over option arrays to locate object whose label matches currently selected spinner option.
        // Build interest payload from chosen spinners
        try {
            // Requires loadInterests to have stored every option array. A null array throws a
            // NullPointerException that this catch does not handle, so only the caller's catch
            // stops it.
            if (interestOptions.length() > 0) {
                for (int i = 0; i < interestOptions.length(); i++) {
                    JSONObject object = interestOptions.getJSONObject(i);
                    String label = object.getString("label");
                    String value = object.getString("value");
                    // Each chosen label is compared with the option labels without regard to case,
                    // and the first match becomes the option with its value. A placeholder or
                    // empty choice matches nothing, so the option keeps its earlier value or stays
                    // null.
                    if (label.equalsIgnoreCase(lifeStyle)) {
                        interests = new InterestOption();
                        interests.setValue(value);
                        interests.setLabel(label);
                        break;
                    }
                }
            }
            if (nationalityOptions.length() > 0) {
                for (int i = 0; i < nationalityOptions.length(); i++) {
                    JSONObject object = nationalityOptions.getJSONObject(i);
                    String label = object.getString("label");
                    String value = object.getString("value");
                    if (label.equalsIgnoreCase(nationality)) {
                        nationalityOption = new InterestOption();
                        nationalityOption.setLabel(label);
                        nationalityOption.setValue(value);
                        break;
                    }
                }
            }
            if (genderOptions.length() > 0) {
                for (int i = 0; i < genderOptions.length(); i++) {
                    JSONObject object = genderOptions.getJSONObject(i);
                    String label = object.getString("label");
                    String value = object.getString("value");
                    if (label.equalsIgnoreCase(gender)) {
                        genderOption = new InterestOption();
                        genderOption.setLabel(label);
                        genderOption.setValue(value);
                        break;
                    }
                }
            }
            if (maritalStatusOptions.length() > 0) {
                for (int i = 0; i < maritalStatusOptions.length(); i++) {
                    JSONObject object = maritalStatusOptions.getJSONObject(i);
                    String label = object.getString("label");
                    String value = object.getString("value");

                    // Marital status differs: every non-matching entry before a match sets an
                    // empty option, so no match gives an empty label and value instead of null. If
                    // the choice equals entry 2, entries 0 and 1 set empty options, then entry 2
                    // wins and stops the loop.
                    if (maritalStatus != null && !maritalStatus.equals("") &&
                            label.equalsIgnoreCase(maritalStatus)) {
                        maritalStatusOption = new InterestOption();
                        maritalStatusOption.setLabel(label);
                        maritalStatusOption.setValue(value);
                        break;
                    } else {
                        if (maritalStatus != null && !maritalStatus.equals("") &&
                                maritalStatus.equalsIgnoreCase(getResources()
                                        .getString(R.string.marital_status))) {
                            maritalStatusOption = new InterestOption();
                            maritalStatusOption.setLabel("");
                            maritalStatusOption.setValue("");
                        } else {
                            maritalStatusOption = new InterestOption();
                            maritalStatusOption.setLabel("");
                            maritalStatusOption.setValue("");
                        }
                    }


                }
            }
            if (incomeLevelOptions.length() > 0) {
                for (int i = 0; i < incomeLevelOptions.length(); i++) {
                    JSONObject object = incomeLevelOptions.
                            getJSONObject(i);
                    String label = object.getString("label");
                    String value = object.getString("value");

                    if (label.equalsIgnoreCase(incomeLevel)) {
                        incomeLevelOption = new InterestOption();
                        incomeLevelOption.setLabel(label);
                        incomeLevelOption.setValue(value);
                        break;
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // ------------------------------------------------------------------
    // Apply fonts globally (centralized styling helper).
    // ------------------------------------------------------------------
    private void applyTypefaces() {
        // Regular weight goes to inputs and body text, semibold to buttons, timer and headings,
        // and bold to titles and the phone display.
        loyaltyCardEditText.setTypeface(openSansRegular);
        civilIdEditText.setTypeface(openSansRegular);
        mobileEditText.setTypeface(openSansRegular);
        emailEditText.setTypeface(openSansRegular);
        passwordEditText.setTypeface(openSansRegular);
        repeatPasswordEditText.setTypeface(openSansRegular);
        otpEditText.setTypeface(openSansRegular);
        firstNameEditText.setTypeface(openSansRegular);
        lastNameEditText.setTypeface(openSansRegular);
        dateOfBirthEditText.setTypeface(openSansRegular);
        numberOfKidsEditText.setTypeface(openSansRegular);
        paciEditText.setTypeface(openSansRegular);
        streetEditText.setTypeface(openSansRegular);
        buildingEditText.setTypeface(openSansRegular);
        alternateMobileEditText.setTypeface(openSansRegular);
        apartmentEditText.setTypeface(openSansRegular);
        floorEditText.setTypeface(openSansRegular);
        landmarkEditText.setTypeface(openSansRegular);
        nextButton.setTypeface(openSansSemibold);
        getPaciDataButton.setTypeface(openSansSemibold);
        titleTextView.setTypeface(openSansBold);
        headerNameTextView.setTypeface(openSansBold);
        paciIntoTextView.setTypeface(openSansRegular);
        newsletterTextView.setTypeface(openSansRegular);
        timerTextView.setTypeface(openSansSemibold);
        resendCodeTextView.setTypeface(openSansSemibold);
        titleMemberTextView.setTypeface(openSansRegular);
        titleAfterSignupTextView.setTypeface(openSansSemibold);
        titleCivilTextView.setTypeface(openSansSemibold);
        yesRadioButton.setTypeface(openSansRegular);
        noRadioButton.setTypeface(openSansRegular);
        phoneTextView.setTypeface(openSansBold);
        enterTextView.setTypeface(openSansRegular);
        otpErrorTextView.setTypeface(openSansRegular);
        otpView.setTypeface(openSansRegular);
    }
}
