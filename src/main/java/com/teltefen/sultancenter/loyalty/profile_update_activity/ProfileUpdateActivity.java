/*
 * Runs a two-step edit of the profile of the customer whose id is in the session. Step 1 shows the
 * editable form and step 2 asks for a one-time code. On start, loadInterests fetches the option
 * lists for the five spinners and then calls loadCustomerDetails, which fills the form; this order
 * puts the option arrays in place before saved values are matched to spinner positions. Saving in
 * step 1 validates the form, copies it into identifyData and customerInfo, and posts it through
 * submitProfileUpdate; a status of 1 stores the sent code and moves currentStep to 2 with a
 * three-minute countdown. Saving in step 2 posts the same data plus the typed and sent codes, and
 * a status of 1 writes the returned customer into the session and finishes with RESULT_OK.
 */
package com.teltefen.sultancenter.loyalty.profile_update_activity;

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
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.analytics.Tracker;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.teltefen.sultancenter.MainActivity;
import com.teltefen.sultancenter.R;
import com.teltefen.sultancenter.a.api.ApiService;
import com.teltefen.sultancenter.a.api.Logger;
import com.teltefen.sultancenter.a.api.RetrofitClient;
import com.teltefen.sultancenter.application_controller.AppController;
import com.teltefen.sultancenter.data_model.login.LoginSubStoreResponse;
import com.teltefen.sultancenter.data_model.loyalty_model.customer.CustomerProfileModel;
import com.teltefen.sultancenter.data_model.loyalty_model.customer.UpdateCustomerModel;
import com.teltefen.sultancenter.data_model.loyalty_model.customer.VerifyCustomerModel;
import com.teltefen.sultancenter.utilities.NetworkChecker;
import com.teltefen.sultancenter.utilities.custom_lib_model.Base64Helper;
import com.teltefen.sultancenter.utilities.custom_lib_model.KeyboardUtils;
import com.teltefen.sultancenter.utilities.dialog.ProgressDialogFactory;
import com.teltefen.sultancenter.utilities.session.AppPreferences;
import com.mukesh.OtpView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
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
 * The activity is its own click listener, so onClick compares the tapped view against fields to
 * decide what to do. currentStep, which only takes the values 1 and 2, selects the branch taken by
 * save, back and the response handler. All network work is done with enqueued Retrofit calls whose
 * callbacks update these same fields, so every view field must be set by initViews before any call
 * is made.
 */
public class ProfileUpdateActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * HTML fragment appended to a hint or placeholder label and passed through Html.fromHtml, so
     * that required fields show a coloured asterisk. Marital status and number of kids are shown
     * without it, which matches validateStepOne not requiring them.
     */
    private final String requiredMarker="<font color='#EE0000'>*</font>";
    /**
     * Holds the single running OTP countdown, so that startCountdown can cancel the previous one
     * before starting another, clearStepFields can stop it when leaving step 2, and onDestroy can
     * stop it before the activity goes away.
     */
    private CountDownTimer countDownTimer;
    /**
     * emptyView covers the form when loading fails or the server reports no profile; it is
     * clickable, and a tap reruns loadInterests as a retry.
     */
    private View emptyView;
    private AppCompatImageView emptyImageView;
    private TextView emptyTextView, emptyTitleTextView;
    /**
     * Consulted only in the interests failure callback, to choose between the no-connection
     * message and the generic technical-issue message.
     */
    private NetworkChecker connectivityChecker;
    private Typeface semiboldFont, regularFont, boldFont;
    /**
     * Five spinners, each backed by a label list whose index 0 is a placeholder heading rather
     * than a real option.
     */
    private Spinner lifeStyleSpinner, maritalStatusSpinner, nationalitySpinner, genderSpinner, incomeLevelSpinner;
    private Toolbar toolbar;
    /**
     * Toolbar sections found inside the toolbar view, not the activity root; onCreate shows back
     * and logo and hides the menu.
     */
    private LinearLayout backLayout, menuLayout, logoLayout, messageLayout;
    /**
     * The toolbar title is hidden in onCreate, but it is still wired to onBackPressed in case it
     * is shown.
     */
    private TextView titleTextView, loyaltyMessageTextView;
    // Layouts
    private TextInputLayout loyaltyCardLayout, civilIdLayout, mobileLayout, emailLayout;
    /**
     * Password layouts receive errors only when a new password is typed, because validateStepOne
     * skips every password rule while the new password field is empty.
     */
    private TextInputLayout oldPasswordLayout,passwordLayout, repeatPasswordLayout, firstNameLayout, lastNameLayout;
    /**
     * The spinner layouts carry error text while their surrounding containers carry the red or
     * grey border, so both have to be updated together.
     */
    private TextInputLayout nationalityLayout, genderLayout, dateOfBirthLayout, maritalStatusLayout, numberOfKidsLayout, incomeLevelLayout, lifeStyleLayout;
    /**
     * editTextLayout holds the step-1 form and otpCodeLayout holds the step-2 code entry;
     * updateStepVisibility shows one and hides the other according to currentStep.
     */
    private RelativeLayout editTextLayout, otpCodeLayout;
    /**
     * Wrappers around the four required spinners, whose backgrounds validateStepOne resets to the
     * grey border and switches to the red error drawable. resendCodeLayout stays hidden until the
     * countdown finishes.
     */
    private LinearLayout nationalityContainer, genderContainer, incomeLevelContainer, lifeStyleContainer, resendCodeLayout;

    // EditText
    private TextInputEditText loyaltyCardEditText, civilIdEditText, mobileEditText, emailEditText,oldPasswordEditText ,passwordEditText, repeatPasswordEditText, firstNameEditText, lastNameEditText;
    /**
     * A plain EditText that acts as a button: taps open a date picker in onClick, which writes the
     * chosen date back as text.
     */
    private EditText dateOfBirthEditText;
    /**
     * The typed code is read from otpView, not otpEditText; otpEditText is only hinted, styled and
     * cleared.
     */
    private TextInputEditText numberOfKidsEditText, otpEditText;
    private AppCompatImageView barcodeImageView;

    // Button
    private Button saveButton;

    // Dialog
    private Dialog progressDialog;

    // Activity variables
    private int currentStep;
    /**
     * Read from the isMandatoryToSave intent extra, which defaults to false when absent. When it
     * is true, backing out of step 1 relaunches MainActivity on a fresh task instead of finishing
     * with a cancelled result.
     */
    private boolean mandatorySave;
    /**
     * Snapshot of the form taken by readAllFields each time step 1 is saved. The label fields hold
     * the selected spinner text, and buildInterestOptions fills the matching value fields from the
     * option arrays. sentOtp and otpCode hold the server-issued code and the typed code.
     */
    private String loyaltyCardNumber, civilId, mobileNumber, email, oldPassword, newPassword, repeatPassword, firstName, lastName, nationalityLabel, nationalityValue, genderLabel, genderValue, dateOfBirth, maritalStatusLabel, maritalStatusValue, incomeLevelLabel, incomeLevelValue, lifeStyleLabel, lifeStyleValue, otpCode, sentOtp, numberOfKids;

    // Arraylist
    private ArrayList<CharSequence> interestLabels, nationalityLabels, incomeLevelLabels, genderLabels, maritalStatusLabels;

    // Arrayadapters
    private ArrayAdapter<CharSequence> lifeStyleAdapter;
    /**
     * The adapters wrap the label lists, so option i of a server option array appears at spinner
     * position i + 1. For example, the second nationality in the response is at position 2, with
     * position 0 holding the placeholder.
     */
    private ArrayAdapter<CharSequence> nationalityAdapter, genderAdapter, maritalStatusAdapter, incomeLevelAdapter;

    // JSONArrays
    private JSONArray lifeStyleOptions = null, nationalityOptions = null, incomeLevelOptions = null, genderOptions = null, maritalStatusOptions = null;

    // Sessionmanager
    private AppPreferences sessionManager;

    // Retrofit Objects
    private Call<JsonObject> interestsCall, customerCall;

    // Models
    private UpdateCustomerModel identifyData;
    /**
     * Request models created once in initViews and filled in onClick; buildProfilePayload reads
     * them back for both steps, so step 2 resends exactly what step 1 collected.
     */
    private CustomerProfileModel customerInfo;
    /**
     * Keeps the code returned by the step-1 response or by resendOtp, plus the code typed in step
     * 2; both go into the verify_customer block.
     */
    private VerifyCustomerModel otpData;

    /**
     * Fetched in validateStepOne just before it is used to reopen the keyboard on the first field
     * that failed.
     */
    private InputMethodManager inputMethodManager;

    // Google Analytics tracker
    private Tracker tracker;

    //code for otp
    private OtpView otpView;
    /**
     * Cleared in both clearErrors and clearStepFields, although step 2 actually reports code
     * problems through otpErrorTextView.
     */
    private TextInputLayout otpLayout;
    private TextView timerTextView;
    private TextView headerNameTextView;
    private TextView alertMessageTextView;
    /**
     * Shows local validation text from validateOtp and the server message when step 2 returns
     * status 0.
     */
    private TextView otpErrorTextView;
    /**
     * Shows the number the code was sent to, set in handleProfileUpdateResponse as "+965 "
     * followed by the eight-digit number.
     */
    private TextView phoneTextView;
    /**
     * Content type used by submitProfileUpdate, which sends the JSON text as a raw request body
     * rather than as form or query fields.
     */
    private static final MediaType mediaTypeOctetStream = MediaType.parse("application/octet-stream");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be inflated before initViews, because every findViewById call there
        // depends on it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_update);

        // Reports a screen view named ProfileUpdate to the analytics tracker kept by the
        // application object each time the activity is created.
        AppController application = (AppController) getApplication();
        tracker = application.getTracker();
        tracker.setAppName(getResources().getString(R.string.app_name));
        tracker.setScreenName("ProfileUpdate");
        tracker.send( new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());

        // Whether the profile must be saved before leaving is chosen by the caller; see
        // goToPreviousStep.
        mandatorySave = getIntent().getBooleanExtra("isMandatoryToSave", false);
        // Calling the Widgets
        toolbar = findViewById(R.id.toolbar);
        // The toolbar is assigned before initViews runs, because initViews looks up the back,
        // menu, logo, title and barcode views inside it.
        setSupportActionBar(toolbar);

        // The activity always starts on the form step; currentStep only moves to 2 after a
        // successful step-1 response.
        currentStep = 1;
        sessionManager = new AppPreferences(this);

        // Assigning the widgets
        initViews();
        // setHints and updateStepVisibility both touch views, so they must come after initViews.
        setHints();
        updateStepVisibility();
        // Starts the load chain, which shows the progress dialog and ends with the form filled in
        // or the empty view showing an error.
        loadInterests();

        // Toolbar Actions
        backLayout.setVisibility(View.VISIBLE);
        menuLayout.setVisibility(View.GONE);
        logoLayout.setVisibility(View.VISIBLE);
        titleTextView.setVisibility(View.GONE);
        titleTextView.setText(getResources().getString(R.string.back_));
        barcodeImageView.setVisibility(View.GONE);


        // Setting Listener

        backLayout.setOnClickListener(this);
        titleTextView.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        dateOfBirthEditText.setOnClickListener(this);

        resendCodeLayout.setOnClickListener(this);
    }


    /**
     * Looks up every view, loads the three fonts from assets, and creates the request models and
     * progress dialog. Later methods assume none of these fields is null, so this method must
     * finish before any other method runs.
     */
    private void initViews() {
        connectivityChecker = new NetworkChecker(this);
        // Font files are read from the app's assets; a missing file makes createFromAsset fail,
        // and onCreate never finishes.
        semiboldFont = Typeface.createFromAsset(Objects.requireNonNull(getApplicationContext()).getAssets(), "fonts/open-sans/OpenSans-Semibold.ttf");
        regularFont = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/open-sans/OpenSans-Regular.ttf");
        boldFont = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/open-sans/OpenSans-Bold.ttf");
        // Initial Toolbar Views
        AppBarLayout appBarLayout = findViewById(R.id.appBarLayout);

        // State-list animators on views exist from API 21, so older devices keep the app bar's
        // default elevation.
        if (Build.VERSION.SDK_INT >= 21) {
            appBarLayout.setStateListAnimator(AnimatorInflater.loadStateListAnimator(this,
                    R.animator.appbar_elevation));
        }
        // Created once here and then mutated by onClick; a back-and-forth between steps reuses the
        // same instances rather than starting fresh ones.
        identifyData = new UpdateCustomerModel();
        customerInfo = new CustomerProfileModel();
        otpData = new VerifyCustomerModel();
        messageLayout = findViewById(R.id.messageLayout);
        loyaltyMessageTextView = findViewById(R.id.loyaltyNumberMessageTextView);
        loyaltyMessageTextView.setTypeface(regularFont);
        // Toolbar Layout

        barcodeImageView = toolbar.findViewById(R.id.barcodeImageView);
        backLayout = toolbar.findViewById(R.id.backLinearLayout);
        menuLayout = toolbar.findViewById(R.id.menuLinearLayout);
        logoLayout = toolbar.findViewById(R.id.logoLinearLayout);
        titleTextView = toolbar.findViewById(R.id.titleTextView);

        // Text Input layouts

        loyaltyCardLayout = findViewById(R.id.textInputLayoutLoyaltyCardNumber);
        loyaltyCardEditText = findViewById(R.id.editTextLoyaltyCardNumber);
        loyaltyCardEditText.setTypeface(regularFont);

        civilIdLayout = findViewById(R.id.textInputLayoutCivilIdNumber);
        civilIdEditText = findViewById(R.id.editTextCivilIdNumber);
        civilIdEditText.setTypeface(regularFont);

        mobileLayout = findViewById(R.id.textInputLayoutMobileNumber);
        mobileEditText = findViewById(R.id.editTextMobileNumber);
        mobileEditText.setTypeface(regularFont);

        emailLayout = findViewById(R.id.textInputLayoutEmail);
        emailEditText = findViewById(R.id.editTextEmail);
        emailEditText.setTypeface(regularFont);

        oldPasswordLayout= findViewById(R.id.textInputLayoutOldPassword);
        oldPasswordEditText=findViewById(R.id.editTextOldPassword);
        oldPasswordEditText.setTypeface(regularFont);


        passwordLayout = findViewById(R.id.textInputLayoutPassword);
        passwordEditText = findViewById(R.id.editTextPassword);
        passwordEditText.setTypeface(regularFont);

        repeatPasswordLayout = findViewById(R.id.textInputLayoutRepeatPassword);
        repeatPasswordEditText = findViewById(R.id.editTextRepeatPassword);
        repeatPasswordEditText.setTypeface(regularFont);

        firstNameLayout = findViewById(R.id.textInputLayoutFirstName);
        firstNameEditText = findViewById(R.id.editTextFirstName);
        firstNameEditText.setTypeface(regularFont);

        lastNameLayout = findViewById(R.id.textInputLayoutLastName);
        lastNameEditText = findViewById(R.id.editTextLastName);
        lastNameEditText.setTypeface(regularFont);

        // Spinners

        nationalityLayout = findViewById(R.id.textInputLayoutNationality);
        nationalitySpinner = findViewById(R.id.spinnerNationality);

        genderLayout = findViewById(R.id.textInputLayoutGender);
        genderSpinner = findViewById(R.id.spinnerGender);

        dateOfBirthLayout = findViewById(R.id.textInputLayoutDateOfBirth);
        dateOfBirthEditText = findViewById(R.id.editTextDateOfBirth);
        dateOfBirthEditText.setTypeface(regularFont);

        maritalStatusLayout = findViewById(R.id.textInputLayoutMartialStatus);
        maritalStatusSpinner = findViewById(R.id.spinnerMaritalStatus);

        numberOfKidsLayout = findViewById(R.id.textInputLayoutNumberOfKids);
        numberOfKidsEditText = findViewById(R.id.editTextNumberOfKids);
        numberOfKidsEditText.setTypeface(regularFont);

        // Spinners

        incomeLevelLayout = findViewById(R.id.textInputLayoutIncomeLevel);
        incomeLevelSpinner = findViewById(R.id.spinnerIncomeLevel);

        lifeStyleLayout = findViewById(R.id.textInputLayoutLifeStyle);
        lifeStyleSpinner = findViewById(R.id.spinnerLifeStyle);


        // Progress Dialog

        progressDialog = new ProgressDialogFactory().createProgressDialog(this);

        // Button
        saveButton = findViewById(R.id.buttonSave);
        saveButton.setTypeface(boldFont);

        // Linear Layout
        nationalityContainer = findViewById(R.id.linearLayoutNationality);
        genderContainer = findViewById(R.id.linearLayoutGender);
        incomeLevelContainer = findViewById(R.id.linearLayoutIncomeLevel);
        lifeStyleContainer = findViewById(R.id.linearLayoutLifeStyle);

        // Relative Layout
        editTextLayout = findViewById(R.id.editTextRelativeLayout);
        otpCodeLayout = findViewById(R.id.otpCodeRelativeLayout);
        resendCodeLayout = findViewById(R.id.resendCodeLinearLayout);

        timerTextView = findViewById(R.id.textViewTimer);
        timerTextView.setTypeface(semiboldFont);


        otpEditText = findViewById(R.id.editTextOTPCode);
        otpEditText.setTypeface(regularFont);

        otpLayout = findViewById(R.id.textInputLayoutOTPCode);
        otpLayout.setTypeface(regularFont);


        headerNameTextView = findViewById(R.id.textViewHeaderName);
        headerNameTextView.setTypeface(semiboldFont);

        alertMessageTextView = findViewById(R.id.alertMessageTextView);
        alertMessageTextView.setTypeface(regularFont);

        emptyView = findViewById(R.id.emptyViewLayout);
        emptyImageView = findViewById(R.id.emptyImageview);
        emptyTextView = findViewById(R.id.emptyTextView);
        emptyTitleTextView = findViewById(R.id.emptyTittleTextView);
        emptyTextView.setTypeface(regularFont);
        emptyTitleTextView.setTypeface(regularFont);
        // Tapping the error overlay calls loadInterests again, which retries the whole load chain.
        emptyView.setOnClickListener(this);
        otpErrorTextView = findViewById(R.id.otpErrorTextView);

        phoneTextView = findViewById(R.id.textViewPhone);

        otpView = findViewById(R.id.otpView);

        phoneTextView.setTypeface(boldFont);
        otpErrorTextView.setTypeface(regularFont);
        otpView.setTypeface(regularFont);


    }


    /**
     * Sets the placeholder text for each input. Fields with requiredMarker get an HTML-rendered
     * asterisk, and those hints match the fields that validateStepOne rejects when empty.
     */
    private void setHints() {

        loyaltyCardEditText.setHintTextColor(getResources().getColor(R.color.font_black_color));
        loyaltyCardEditText.setHint(getResources().getString(R.string.loyalty_card_numbers));

        civilIdEditText.setHintTextColor(getResources().getColor(R.color.font_black_color));
        civilIdEditText.setHint(getResources().getString(R.string.hint_civil_id_number));

        mobileEditText.setHintTextColor(getResources().getColor(R.color.font_black_color));


        // Html.fromHtml turns the font tag into a span, so only the asterisk is coloured and the
        // rest of the hint keeps the hint colour.
        mobileEditText.setHint(Html.fromHtml(getResources().getString(R.string.phone_number_)+ requiredMarker));

        emailEditText.setHintTextColor(getResources().getColor(R.color.font_black_color));
        emailEditText.setHint(Html.fromHtml(getResources().getString(R.string.email_id)+ requiredMarker));

        oldPasswordEditText.setHintTextColor(getResources().getColor(R.color.font_black_color));
        oldPasswordEditText.setHint(Html.fromHtml(getResources().getString(R.string.old_password)));

        passwordEditText.setHintTextColor(getResources().getColor(R.color.font_black_color));
        passwordEditText.setHint(Html.fromHtml(getResources().getString(R.string.hint_password)));

        repeatPasswordEditText.setHintTextColor(getResources().getColor(R.color.font_black_color));
        repeatPasswordEditText.setHint(Html.fromHtml(getResources().getString(R.string.confirm_password)));

        firstNameEditText.setHintTextColor(getResources().getColor(R.color.font_black_color));
        firstNameEditText.setHint(Html.fromHtml(getResources().getString(R.string.hint_fname) + requiredMarker));

        lastNameEditText.setHintTextColor(getResources().getColor(R.color.font_black_color));
        lastNameEditText.setHint(Html.fromHtml(getResources().getString(R.string.hint_last)+ requiredMarker));
        dateOfBirthEditText.setHintTextColor(getResources().getColor(R.color.font_black_color));
        dateOfBirthEditText.setHint(Html.fromHtml(getResources().getString(R.string.date_of_birth)+ requiredMarker));
        // Marked clickable so that taps reach onClick, which opens the date picker instead of
        // relying on typed text.
        dateOfBirthEditText.setClickable(true);

        numberOfKidsEditText.setHintTextColor(getResources().getColor(R.color.font_black_color));
        numberOfKidsEditText.setHint(getResources().getString(R.string.number_of_kids));

        otpEditText.setHint(getResources().getString(R.string.hint_enter_code));
    }

    /**
     * Switches the screen between the form (step 1) and the code entry (step 2) and relabels the
     * save button. Any other value of currentStep leaves the views unchanged.
     */
    private void updateStepVisibility() {
        switch (currentStep) {
            case 1:
                saveButton.setText(getResources().getString(R.string.save));
                editTextLayout.setVisibility(View.VISIBLE);
                otpCodeLayout.setVisibility(View.GONE);
                resendCodeLayout.setVisibility(View.GONE);
                break;

            case 2:
                // Entering step 2 restarts a 180000 ms countdown, which is 180 seconds or three
                // minutes; resend stays hidden until it finishes.
                startCountdown(180000);
                editTextLayout.setVisibility(View.GONE);
                otpCodeLayout.setVisibility(View.VISIBLE);
                resendCodeLayout.setVisibility(View.GONE);
                saveButton.setText(getResources().getString(R.string.next));
                break;
        }
    }

    @Override
    public void onBackPressed() {
        goToPreviousStep();
    }

    /**
     * Handles both the toolbar back and the system back. Step 1 leaves the screen, and step 2
     * returns to the form with its code, error and timer reset.
     */
    private void goToPreviousStep() {
        switch (currentStep) {

            case 1:
                // When saving is mandatory, the user is sent to a fresh MainActivity task and the
                // current task is cleared, instead of returning to whichever screen opened this
                // one.
                if (mandatorySave) {
                    Intent myIntent = new Intent(this, MainActivity.class);
                    myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(myIntent);
                } else {
                    // 0 is the value of RESULT_CANCELED, so the caller sees a cancelled result;
                    // only a step-2 success sets RESULT_OK.
                    setResult(0);
                    finish();
                }
                break;

            case 2:
                // Must run while currentStep is still 2, because clearStepFields only acts in step
                // 2; decrementing first would skip the reset.
                clearStepFields();
                clearFocus();
                currentStep = currentStep - 1;
                updateStepVisibility();
                break;

            default:
                break;
        }
    }

    /**
     * Stops the timer and empties the code inputs and error. It is tied to currentStep == 2, so it
     * has no effect when called from step 1.
     */
    private void clearStepFields() {
        if (currentStep == 2) {
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
            otpEditText.setText(null);
            otpView.setText(null);
            otpLayout.setErrorEnabled(false);
            otpLayout.setError(null);
        }
    }

    /**
     * Replaces any running countdown with a new one of the given length, ticking once per second.
     * Cancelling first keeps a resend from leaving two timers writing to timerTextView.
     */
    private void startCountdown(long millisInFuture) {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        countDownTimer = new CountDownTimer(millisInFuture, 1000) {
            public void onTick(long millisUntilFinished) {
                // Shows hours as a fixed 00, then minutes and leftover seconds. For example,
                // 125000 ms gives 2 minutes and 125 - 120 = 5 seconds, which is printed as
                // "00:02:05". The English locale keeps the digits Western whatever the app
                // language is.
                timerTextView.setText("" + String.format(new Locale("en"), "00:%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished), TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished))));
            }

            // At zero the device vibrates for 500 ms, the display is pinned to "00:00:00", and the
            // resend link appears; this is the only place that link is made visible.
            public void onFinish() {
                Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                vibrator.vibrate(500);
                timerTextView.setText("00:00:00");
                resendCodeLayout.setVisibility(View.VISIBLE);
            }
        }.start();
    }

    /**
     * Fetches the option lists for all five spinners and rebuilds their adapters, then calls
     * loadCustomerDetails only on a fully parsed response. Any failure hides the form and the save
     * button and shows the empty view, whose tap calls this method again.
     */
    private void loadInterests() {
        // Store id "1" is used whenever the session has no store id or an empty one; the other
        // requests here use the same rule.
        String storeId = "1";

        if (sessionManager.getStoreId() != null && !TextUtils.isEmpty(sessionManager.getStoreId())) {
            storeId = sessionManager.getStoreId();
        }

        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        map.put("store", storeId);
        map.put("service", "getinterests");

        // The call is kept in interestsCall so onDestroy can cancel it; the URL is logged before
        // the request is sent.
        interestsCall = RetrofitClient.getClient().create(ApiService.class).getInterests(map);
        Logger.log(interestsCall.request().url().toString());

        progressDialog.show();

        interestsCall.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {

                // Only an HTTP success is parsed; any other status code goes to the error screen
                // at the else branch.
                if (response.isSuccessful()) {
                    try {
                        progressDialog.dismiss();
                        emptyView.setVisibility(View.GONE);
                        emptyTitleTextView.setVisibility(View.GONE);

                        // The Gson tree is serialised back to text and reparsed with org.json, so
                        // the code below uses org.json's throwing getters.
                        Gson gson = new Gson();
                        String jsonString = gson.toJson(response.body());
                        JSONObject jsonObject = new JSONObject(jsonString);

                        // getJSONObject throws JSONException when a key is missing or is not an
                        // object. Any absent section therefore jumps to the catch below, which
                        // shows the error screen, and no spinner is rebuilt.
                        JSONObject interestProfileObj = jsonObject.getJSONObject("interestprofile");
                        JSONObject nationalityObj = jsonObject.getJSONObject("nationality");
                        JSONObject incomeLevelObj = jsonObject.getJSONObject("incomelevel");
                        JSONObject genderObj = jsonObject.getJSONObject("gender");
                        JSONObject martialObj = jsonObject.getJSONObject("maritalstatus");

                        interestLabels = new ArrayList<>();
                        nationalityLabels = new ArrayList<>();
                        incomeLevelLabels = new ArrayList<>();
                        genderLabels = new ArrayList<>();
                        maritalStatusLabels = new ArrayList<>();

                        // Each list starts with a placeholder heading at index 0. validateStepOne
                        // treats position 0 as "nothing chosen", and fillCustomerInfo offsets
                        // matches by one to skip it.
                        interestLabels.add(0, Html.fromHtml(getResources().getString(R.string.interest)+ requiredMarker));
                        nationalityLabels.add(0, Html.fromHtml(getResources().getString(R.string.nationality)+ requiredMarker));
                        incomeLevelLabels.add(0, Html.fromHtml(getResources().getString(R.string.income_level)+ requiredMarker));
                        genderLabels.add(0, Html.fromHtml(getResources().getString(R.string.gender)+ requiredMarker));
                        maritalStatusLabels.add(0, Html.fromHtml(getResources().getString(R.string.marital_status)));

                        if (interestProfileObj != null) {
                            lifeStyleOptions = interestProfileObj.getJSONArray("options");
                        } else {
                            Toast.makeText(ProfileUpdateActivity.this, R.string.something_went_wrong_please_try_again, Toast.LENGTH_SHORT).show();
                        }

                        if (nationalityObj != null) {
                            nationalityOptions = nationalityObj.getJSONArray("options");
                        } else {
                            Toast.makeText(ProfileUpdateActivity.this, R.string.something_went_wrong_please_try_again, Toast.LENGTH_SHORT).show();
                        }

                        if (incomeLevelObj != null) {
                            incomeLevelOptions = incomeLevelObj.getJSONArray("options");
                        } else {
                            Toast.makeText(ProfileUpdateActivity.this, R.string.something_went_wrong_please_try_again, Toast.LENGTH_SHORT).show();
                        }

                        if (genderObj != null) {
                            genderOptions = genderObj.getJSONArray("options");
                        } else {
                            Toast.makeText(ProfileUpdateActivity.this, R.string.something_went_wrong_please_try_again, Toast.LENGTH_SHORT).show();
                        }

                        if (martialObj != null) {
                            maritalStatusOptions = martialObj.getJSONArray("options");
                        } else {
                            Toast.makeText(ProfileUpdateActivity.this, R.string.something_went_wrong_please_try_again, Toast.LENGTH_SHORT).show();
                        }

                        // Only the label of each option is shown. The value is looked up again
                        // later by matching labels in buildInterestOptions, so two options with
                        // the same label, ignoring case, would resolve to the first one.
                        if (lifeStyleOptions.length() > 0) {
                            for (int i = 0; i < lifeStyleOptions.length(); i++) {
                                JSONObject passRemoved = lifeStyleOptions.getJSONObject(i);
                                String label = passRemoved.getString("label");
                                String value = passRemoved.getString("value");

                                interestLabels.add(label);
                            }
                        }

                        if (nationalityOptions.length() > 0) {
                            for (int i = 0; i < nationalityOptions.length(); i++) {
                                JSONObject passRemoved = nationalityOptions.getJSONObject(i);
                                String label = passRemoved.getString("label");
                                String value = passRemoved.getString("value");
                                nationalityLabels.add(label);
                            }
                        }
                        if (incomeLevelOptions.length() > 0) {
                            for (int i = 0; i < incomeLevelOptions.length(); i++) {
                                JSONObject passRemoved = incomeLevelOptions.getJSONObject(i);
                                String label = passRemoved.getString("label");
                                String value = passRemoved.getString("value");
                                incomeLevelLabels.add(label);
                            }
                        }

                        if (genderOptions.length() > 0) {
                            for (int i = 0; i < genderOptions.length(); i++) {
                                JSONObject passRemoved = genderOptions.getJSONObject(i);
                                String label = passRemoved.getString("label");
                                String value = passRemoved.getString("value");
                                genderLabels.add(label);
                            }
                        }
                        if (maritalStatusOptions.length() > 0) {
                            for (int i = 0; i < maritalStatusOptions.length(); i++) {
                                JSONObject passRemoved = maritalStatusOptions.getJSONObject(i);
                                String label = passRemoved.getString("label");
                                String value = passRemoved.getString("value");
                                maritalStatusLabels.add(label);
                            }
                        }

                        // Adding the labels to the spinners


                        if (interestLabels.size() > 0) {
                            // Every list holds at least its placeholder, so each size check passes
                            // and a new adapter is always installed.
                            lifeStyleAdapter = new ArrayAdapter<>(ProfileUpdateActivity.this, android.R.layout.simple_spinner_item, interestLabels);
                            lifeStyleAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            // The adapter is cleared before the new one is set, so a retry through
                            // the empty view replaces the old options instead of keeping them.
                            lifeStyleSpinner.setAdapter(null);
                            lifeStyleSpinner.setAdapter(lifeStyleAdapter);
                        }

                        if (nationalityLabels.size() > 0) {
                            nationalityAdapter = new ArrayAdapter<>(ProfileUpdateActivity.this, android.R.layout.simple_spinner_item, nationalityLabels);
                            nationalityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            nationalitySpinner.setAdapter(null);
                            nationalitySpinner.setAdapter(nationalityAdapter);
                        }
                        if (incomeLevelLabels.size() > 0) {
                            incomeLevelAdapter = new ArrayAdapter<>(ProfileUpdateActivity.this, android.R.layout.simple_spinner_item, incomeLevelLabels);
                            incomeLevelAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            incomeLevelSpinner.setAdapter(null);
                            incomeLevelSpinner.setAdapter(incomeLevelAdapter);
                        }

                        if (genderLabels.size() > 0) {
                            genderAdapter = new ArrayAdapter<>(ProfileUpdateActivity.this, android.R.layout.simple_spinner_item, genderLabels);
                            genderAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            genderSpinner.setAdapter(null);
                            genderSpinner.setAdapter(genderAdapter);
                        }

                        if (maritalStatusLabels.size() > 0) {
                            maritalStatusAdapter = new ArrayAdapter<>(ProfileUpdateActivity.this, android.R.layout.simple_spinner_item, maritalStatusLabels);
                            maritalStatusAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            maritalStatusSpinner.setAdapter(null);
                            maritalStatusSpinner.setAdapter(maritalStatusAdapter);
                        }
                        // Customer details are loaded only after the option arrays are set,
                        // because fillCustomerInfo walks those arrays to pick spinner positions.
                        loadCustomerDetails();

                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A parse failure hides both step layouts and the save button, so the form
                        // cannot be submitted with incomplete option lists.
                        editTextLayout.setVisibility(View.GONE);
                        otpCodeLayout.setVisibility(View.GONE);
                        saveButton.setVisibility(View.GONE);
                        progressDialog.dismiss();
                        emptyView.setVisibility(View.VISIBLE);
                        emptyTitleTextView.setVisibility(View.VISIBLE);
                        emptyImageView.setImageResource(R.drawable.error);
                        emptyTitleTextView.setText(getResources().getString(R.string.something_went_wrong_here));
                        emptyTextView.setText(getResources().getString(R.string.sorry_we_re_having_some_technical_issues_try_to_refresh_the_page_after_sometime));

                    }
                } else {
                    // A non-success HTTP response shows the same technical-issue screen as a parse
                    // failure.
                    editTextLayout.setVisibility(View.GONE);
                    otpCodeLayout.setVisibility(View.GONE);
                    saveButton.setVisibility(View.GONE);
                    progressDialog.dismiss();
                    emptyView.setVisibility(View.VISIBLE);
                    emptyTitleTextView.setVisibility(View.VISIBLE);
                    emptyImageView.setImageResource(R.drawable.error);
                    emptyTitleTextView.setText(getResources().getString(R.string.something_went_wrong_here));
                    emptyTextView.setText(getResources().getString(R.string.sorry_we_re_having_some_technical_issues_try_to_refresh_the_page_after_sometime));
                }

            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // The dialog is dismissed before any branch, so it closes even when the call was
                // cancelled.
                try {
                    progressDialog.dismiss();

                    // No connection shows the no-internet message; a failure while connected shows
                    // the generic technical-issue message.
                    if (!connectivityChecker.isConnected()) {
                        // A cancelled call comes from onDestroy, so the views are left untouched.
                        if (!call.isCanceled()) {
                            editTextLayout.setVisibility(View.GONE);
                            otpCodeLayout.setVisibility(View.GONE);
                            saveButton.setVisibility(View.GONE);

                            progressDialog.dismiss();
                            emptyView.setVisibility(View.VISIBLE);
                            emptyTitleTextView.setVisibility(View.VISIBLE);
                            emptyImageView.setImageResource(R.drawable.error);
                            emptyTitleTextView.setText(getResources().getString(R.string.whoops));
                            emptyTextView.setText(getResources().getString(R.string.no_internet_connection_found_please_check_your_internet_settings));
                        }
                    } else {
                        if (!call.isCanceled()) {
                            editTextLayout.setVisibility(View.GONE);
                            otpCodeLayout.setVisibility(View.GONE);
                            saveButton.setVisibility(View.GONE);

                            progressDialog.dismiss();
                            emptyView.setVisibility(View.VISIBLE);
                            emptyTitleTextView.setVisibility(View.VISIBLE);
                            emptyImageView.setImageResource(R.drawable.error);
                            emptyTitleTextView.setText(getResources().getString(R.string.something_went_wrong_here));
                            emptyTextView.setText(getResources().getString(R.string.sorry_we_re_having_some_technical_issues_try_to_refresh_the_page_after_sometime));
                        }
                    }
                } catch (Resources.NotFoundException e) {
                    // Only a missing resource is caught here; the dialog is still dismissed.
                    e.printStackTrace();
                    progressDialog.dismiss();
                }

            }
        });

    }

    /**
     * Fetches the saved profile for the session's customer id and shows the form only when status
     * is "1". Status "0" replaces the form with the server's message, any other status leaves the
     * screen as it was, and errors show a technical-issue or no-internet screen.
     */
    private void loadCustomerDetails() {
        String storeId = "1";
        if (sessionManager.getStoreId() != null && !TextUtils.isEmpty(sessionManager.getStoreId())) {
            storeId = sessionManager.getStoreId();
        }

        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        map.put("store", storeId);
        // The customer id comes straight from the session; this screen does not check it before
        // sending.
        map.put("customer_id", sessionManager.getUserId());

        // Shown again here because loadInterests dismissed it just before this call.
        progressDialog.show();

        customerCall = RetrofitClient.getClient().create(ApiService.class).getCustomerDetail(map);
        Logger.log(customerCall.request().url().toString());

        customerCall.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // The dialog is dismissed before parsing, so a parse error below does not leave it
                // showing.
                if (response.isSuccessful()) {
                    progressDialog.dismiss();
                    try {
                        Gson gson = new Gson();
                        String jsonString = gson.toJson(response.body());
                        JSONObject jsonObject = new JSONObject(jsonString);
                        // getString throws when "status" is missing, which lands in the catch and
                        // shows the technical-issue screen.
                        String status = jsonObject.getString("status");

                        // Status "1" reveals the form and the save button that loadInterests may
                        // have hidden, then fills the fields.
                        if (status != null && !status.equals("") && status.equals("1")) {
                            JSONObject customerInfoObject = jsonObject.getJSONObject("customer_info");

                            editTextLayout.setVisibility(View.VISIBLE);
                            saveButton.setVisibility(View.VISIBLE);
                            emptyView.setVisibility(View.GONE);
                            emptyTitleTextView.setVisibility(View.GONE);

                            fillCustomerInfo(customerInfoObject);
                        } else if (status != null && !status.equals("") && status.equals("0")) {
                            // Status "0" hides the form and uses the server's message as the only
                            // text, with no title; an empty message falls back to the generic
                            // retry string.
                            editTextLayout.setVisibility(View.GONE);
                            saveButton.setVisibility(View.GONE);
                            emptyView.setVisibility(View.VISIBLE);
                            emptyTitleTextView.setVisibility(View.GONE);
                            emptyImageView.setImageResource(R.drawable.default_teltefen1);
                            if (jsonObject.getString("message") != null && !TextUtils.isEmpty(jsonObject.getString("message"))) {
                                String message = jsonObject.getString("message");
                                emptyTextView.setText(message);
                            } else {
                                emptyTextView.setText(getApplicationContext().getResources().getString(R.string.something_went_wrong_please_try_again));
                            }

                        }

                    } catch (Exception e) {
                        // Any exception while reading the response, not only a JSON error, shows
                        // the technical-issue screen.
                        e.printStackTrace();
                        editTextLayout.setVisibility(View.GONE);
                        saveButton.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                        emptyTitleTextView.setVisibility(View.VISIBLE);
                        emptyImageView.setImageResource(R.drawable.default_teltefen1);
                        emptyTitleTextView.setText(getResources().getString(R.string.something_went_wrong_here));
                        emptyTextView.setText(getResources().getString(R.string.sorry_we_re_having_some_technical_issues_try_to_refresh_the_page_after_sometime));
                        progressDialog.dismiss();
                    }
                } else {
                    // A non-success HTTP status is treated like a parse failure.
                    progressDialog.dismiss();
                    editTextLayout.setVisibility(View.GONE);
                    saveButton.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                    emptyTitleTextView.setVisibility(View.VISIBLE);
                    emptyImageView.setImageResource(R.drawable.default_teltefen1);
                    emptyTitleTextView.setText(getResources().getString(R.string.something_went_wrong_here));
                    emptyTextView.setText(getResources().getString(R.string.sorry_we_re_having_some_technical_issues_try_to_refresh_the_page_after_sometime));
                }

            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // A transport failure always shows the no-internet message here, unlike
                // loadInterests, which first checks connectivity. Cancelled calls from onDestroy
                // are ignored.
                progressDialog.dismiss();
                if (!call.isCanceled()) {
                    editTextLayout.setVisibility(View.GONE);
                    saveButton.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                    emptyTitleTextView.setVisibility(View.VISIBLE);
                    emptyImageView.setImageResource(R.drawable.default_teltefen1);
                    emptyTitleTextView.setText(getResources().getString(R.string.whoops));
                    emptyTextView.setText(getResources().getString(R.string.no_internet_connection_found_please_check_your_internet_settings));
                }
            }
        });

    }


    /**
     * Copies the server profile into the inputs and selects each spinner option whose value equals
     * the stored value. getString throws on a missing key, so fields after the first missing key
     * keep their previous content, while the fields before it stay filled.
     */
    private void fillCustomerInfo(JSONObject customerInfoObject) {
        try {
            // Every text field is set from a getString call; a JSON null arrives here as the text
            // "null".
            loyaltyCardEditText.setText(customerInfoObject.getString("loyalty_card_number"));

            civilIdEditText.setText(customerInfoObject.getString("civil_id"));

            // Strip the 965 country code prefix from the stored number
            if (customerInfoObject.getString("phone_number") != null && !customerInfoObject.getString("phone_number").equals("") && customerInfoObject.getString("phone_number").length() > 8 && customerInfoObject.getString("phone_number").startsWith("965")) {
                // Only the first "965" is removed. For example, "96512345678" has length 11 > 8
                // and starts with 965, so it becomes "12345678". A number of eight or fewer digits
                // is shown as stored, and buildProfilePayload adds the prefix back on save.
                String mobNum = customerInfoObject.getString("phone_number").replaceFirst("965", "");
                mobileEditText.setText(mobNum);
            } else {
                // Numbers without the prefix, or of eight or fewer characters, are put in the
                // field unchanged.
                mobileEditText.setText(customerInfoObject.getString("phone_number"));
            }
            emailEditText.setText(customerInfoObject.getString("email"));
            firstNameEditText.setText(customerInfoObject.getString("first_name"));
            lastNameEditText.setText(customerInfoObject.getString("last_name"));
            dateOfBirthEditText.setText(customerInfoObject.getString("date_of_birth"));
            numberOfKidsEditText.setText(customerInfoObject.getString("number_of_kids"));

            // An empty stored value leaves the spinner on its placeholder, which validateStepOne
            // later rejects.
            String receivedNationality = customerInfoObject.getString("nationality");
            if (receivedNationality != null && !receivedNationality.equals("")) {
                for (int j = 0; j < nationalityOptions.length(); j++) {
                    if (nationalityOptions.length() > 0) {
                        JSONObject passRemoved = nationalityOptions.getJSONObject(j);
                        String label = passRemoved.getString("label");
                        String value = passRemoved.getString("value");
                        if (value.equals(receivedNationality)) {
                            // The adapter index is j + 1 because of the placeholder. For example,
                            // a match at j = 0, the first option, selects position 1.
                            nationalitySpinner.setSelection(j + 1);
                            break;
                        }
                    }
                }
            }

            String receivedGender = customerInfoObject.getString("gender");
            if (receivedGender != null && !receivedGender.equals("")) {
                for (int j = 0; j < genderOptions.length(); j++) {
                    if (genderOptions.length() > 0) {
                        JSONObject passRemoved = genderOptions.getJSONObject(j);
                        String label = passRemoved.getString("label");
                        String value = passRemoved.getString("value");
                        if (value.equals(receivedGender)) {
                            genderSpinner.setSelection(j + 1);
                            break;
                        }
                    }
                }
            }

            String receivedMarrital = customerInfoObject.getString("marital_status");
            if (receivedMarrital != null && !receivedMarrital.equals("")) {
                for (int j = 0; j < maritalStatusOptions.length(); j++) {
                    if (maritalStatusOptions.length() > 0) {
                        JSONObject passRemoved = maritalStatusOptions.getJSONObject(j);
                        String label = passRemoved.getString("label");
                        String value = passRemoved.getString("value");
                        if (value.equals(receivedMarrital)) {
                            maritalStatusSpinner.setSelection(j + 1);
                            break;
                        }
                    }
                }
            }

            String receivedIncome = customerInfoObject.getString("income_level");
            if (receivedIncome != null && !receivedIncome.equals("")) {
                for (int j = 0; j < incomeLevelOptions.length(); j++) {
                    if (incomeLevelOptions.length() > 0) {
                        JSONObject passRemoved = incomeLevelOptions.getJSONObject(j);
                        String label = passRemoved.getString("label");
                        String value = passRemoved.getString("value");
                        if (value.equals(receivedIncome)) {
                            incomeLevelSpinner.setSelection(j + 1);
                            break;
                        }
                    }
                }
            }

            // The key read here is "lifeStyle", while buildProfilePayload sends the selection as
            // "interests"; both go to the same lifestyle spinner.
            String receivedLifeStype = customerInfoObject.getString("lifeStyle");
            if (receivedLifeStype != null && !receivedLifeStype.equals("")) {
                for (int j = 0; j < lifeStyleOptions.length(); j++) {
                    if (lifeStyleOptions.length() > 0) {
                        JSONObject passRemoved = lifeStyleOptions.getJSONObject(j);
                        String label = passRemoved.getString("label");
                        String value = passRemoved.getString("value");
                        if (value.equals(receivedLifeStype)) {
                            lifeStyleSpinner.setSelection(j + 1);
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Exceptions are only logged, so a partial fill is left on screen with no message.
            e.printStackTrace();
        }
    }

    /**
     * Builds the request body from the current step's payload and posts it. The response goes to
     * handleProfileUpdateResponse, which reads currentStep again, so currentStep must not change
     * while the call is in flight. Every failure path re-enables the save button that onClick
     * disabled.
     */
    private void submitProfileUpdate() {
        try {
            String storeId = "1";
            if (sessionManager.getStoreId() != null && !TextUtils.isEmpty(sessionManager.getStoreId())) {
                storeId = sessionManager.getStoreId();
            }

            // The payload depends on currentStep: step 1 leaves verify_customer empty, and step 2
            // fills it with the two codes.
            JSONObject profileInfoObject = buildProfilePayload();

            ApiService apiService = RetrofitClient.getClient().create(ApiService.class);

            // Final body shape: {"store", "customer_id", "data": {identify_customer,
            // customer_info, verify_customer}}, because buildProfilePayload returns the inner data
            // object and it is wrapped here.
            JSONObject object = new JSONObject();
            object.put("store", storeId);
            object.put("customer_id", sessionManager.getUserId());
            object.put("data", profileInfoObject);

            // The JSON text is sent as a raw octet-stream body; this call is not kept in a field,
            // so onDestroy does not cancel it.
            Call<JsonObject> call = apiService.updateCustomerDetail(RequestBody.create(mediaTypeOctetStream, object.toString()));

            Logger.log(call.request().url().toString());

            // The dialog is shown after the call object is built, so a JSONException from the puts
            // above exits before it appears.
            progressDialog.show();

            call.enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    // Only HTTP success reaches the step logic; the save button is re-enabled
                    // inside handleProfileUpdateResponse where appropriate.
                    if (response.isSuccessful()) {

                        progressDialog.dismiss();
                        handleProfileUpdateResponse(response.body());
                    } else {
                        // On an HTTP error the button is re-enabled so the user can try the same
                        // step again.
                        saveButton.setEnabled(true);
                        progressDialog.dismiss();
                        Toast.makeText(ProfileUpdateActivity.this, getString(R.string.something_went_wrong_please_try_again), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    // The toast is skipped for a cancelled call, but the button and dialog are
                    // reset either way.
                    if (!call.isCanceled()) {
                        Toast.makeText(ProfileUpdateActivity.this, getString(R.string.something_went_wrong_check_internet), Toast.LENGTH_SHORT).show();
                    }
                    saveButton.setEnabled(true);
                    progressDialog.dismiss();
                }
            });
        } catch (JSONException e) {
            // Reaching here means the request was never sent, so only the button needs restoring.
            saveButton.setEnabled(true);
            e.printStackTrace();
        }
    }

    /**
     * Interprets the update response according to the current step. In step 1, status "1" stores
     * the sent code and advances to step 2, and status "0" maps each field error onto the form. In
     * step 2, status "1" saves the returned customer into the session and finishes, and status "0"
     * shows the server message. A missing key throws, which re-enables the save button.
     */
    private void handleProfileUpdateResponse(JsonObject response) {
        try {
            // Response from both Identify Customer and Submit Customer Info
            Gson gson = new Gson();
            // The Gson body is converted to org.json the same way as in the load calls, so missing
            // keys surface as JSONException.
            String jsonString = gson.toJson(response);
            JSONObject jsonObject = new JSONObject(jsonString);

            // The branch is chosen by the step that sent the request, since currentStep only
            // changes inside this method.
            switch (currentStep) {
                case 1:
                    // Step 1 where response is from Identify Customer
                    if (jsonObject.getString("status").equals("1")) {
                        Toast.makeText(this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                        // The code the server issued is kept in both sentOtp and otpData; step 2
                        // sends it back as "sentotp" alongside the typed code.
                        sentOtp = jsonObject.getString("otp");
                        otpData.setSentOtp(jsonObject.getString("otp"));
                        // The optional loyalty message is shown above the code entry only when it
                        // is non-empty; otherwise the message area is hidden and cleared.
                        if (jsonObject.getString("loyalty_message") != null && !jsonObject.getString("loyalty_message").equals("")) {
                            messageLayout.setVisibility(View.VISIBLE);
                            loyaltyMessageTextView.setText(jsonObject.getString("loyalty_message"));
                        } else {
                            messageLayout.setVisibility(View.GONE);
                            loyaltyMessageTextView.setText(null);
                        }
                        // Caps the step at 3, but this branch only runs with currentStep == 1, so
                        // it always moves to 2.
                        if (currentStep < 3) {
                            currentStep++;
                        }
                        // Shows the number without the prefix that was sent, for example "+965
                        // 12345678".
                        phoneTextView.setText(String.format("+965 %s", identifyData.getPhoneNumber()));
                        // Switching to step 2 here hides the form and starts the three-minute
                        // countdown.
                        updateStepVisibility();
                        saveButton.setEnabled(true);
                    } else if ((jsonObject.getString("status").equals("0"))) {
                        // Field errors arrive as an "error" array of {id, message}; each one is
                        // routed by its id, so several fields can be flagged from one response.
                        JSONArray errorArray = jsonObject.getJSONArray("error");
                        for (int i = 0; i < errorArray.length(); i++) {
                            JSONObject errorObject = errorArray.getJSONObject(i);
                            showServerFieldError(errorObject.getString("id"), errorObject.getString("message"));
                        }
                        // Any status other than "1" or "0" reaches neither branch, so the save
                        // button stays disabled.
                        saveButton.setEnabled(true);
                    }
                    break;

                case 2:
                    // Step 2 where response is from Submit Customer Info and Verify Customer
                    if (jsonObject.getString("status").equals("1")) {
                        // The returned email is stored separately before the full customer record,
                        // and the record's username is also set from "email".
                        sessionManager.setUserEmail(jsonObject.getString("email"));
                        LoginSubStoreResponse signInResponse = new LoginSubStoreResponse();
                        signInResponse.setFirstname(jsonObject.getString("firstname"));
                        signInResponse.setId(jsonObject.getString("id"));
                        signInResponse.setLastname(jsonObject.getString("lastname"));
                        signInResponse.setPassword(jsonObject.getString("password"));
                        signInResponse.setUsername(jsonObject.getString("email"));
                        signInResponse.setLoyaltyCard(jsonObject.getString("loyalty_card_number"));
                        signInResponse.setOwner(jsonObject.getString("is_owner"));
                        signInResponse.setVerified(jsonObject.getString("is_verified"));
                        // The session's customer detail is replaced with the record built from
                        // this response, including the returned password value and the owner and
                        // verified flags.
                        sessionManager.setCustomerDetail(signInResponse);
                        Toast.makeText(this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                        // RESULT_OK is set only on this path, telling the caller the profile was
                        // saved.
                        setResult(RESULT_OK);
                        finish();
                    } else if (jsonObject.getString("status").equals("0")) {
                        // In step 2 the server reports a single message rather than a field array;
                        // it is shown under the code entry and as a toast.
                        String errorMessage = jsonObject.getString("message");
                        otpErrorTextView.setText(errorMessage);
                        Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT).show();
                        saveButton.setEnabled(true);
                    }
                    break;

                default:
                    break;
            }
        } catch (JSONException e) {
            saveButton.setEnabled(true);
            e.printStackTrace();
        }
    }

    /**
     * Shows a server error under the input whose id matches; ids not listed here, for example
     * "civil_id", appear as a toast instead of as field text.
     */
    private void showServerFieldError(String responseId, String message) {
        switch (responseId) {
            case "loyalty_card_number":
                loyaltyCardLayout.setError(message);
                break;

            case "phone_number":
                mobileLayout.setError(message);
                break;

            case "email":
                emailLayout.setError(message);
                break;
            case "old_password":
                oldPasswordLayout.setError(message);
                break;


            case "firstname":
                firstNameLayout.setError(message);
                break;

            case "lastname":
                lastNameLayout.setError(message);
                break;

            case "nationality":
                nationalityLayout.setError(message);
                break;

            case "gender":
                genderLayout.setError(message);
                break;

            case "dob":
                dateOfBirthLayout.setError(message);
                break;

            case "marital_status":
                maritalStatusLayout.setError(message);
                break;

            case "incomelevel":
                incomeLevelLayout.setError(message);
                break;

            case "interests":
                lifeStyleLayout.setError(message);
                break;

            default:
                // The toast fallback keeps an error from being dropped when its id has no matching
                // field.
                Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * Returns the "data" object holding identify_customer, customer_info and verify_customer,
     * taken from identifyData, customerInfo and otpData. The phone gets the 965 prefix, and
     * verify_customer stays empty in step 1. The outer jsonObject is built but not returned;
     * submitProfileUpdate does its own wrapping.
     */
    private JSONObject buildProfilePayload() {

        JSONObject jsonObject = new JSONObject();
        JSONObject dataObject = new JSONObject();
        JSONObject identifyCustomerObject = new JSONObject();
        JSONObject verifyCustomer = new JSONObject();
        JSONObject customerInfoObject = new JSONObject();

        // Passes the newPassword field through Base64Helper.encodeBase64 on every call. The body
        // reads passwords from identifyData, which onClick already set, and readAllFields refills
        // this field from the form on the next save.
        newPassword= Base64Helper.encodeBase64(newPassword);
        try {

            // Both branches write identical identify_customer and customer_info blocks; only step
            // 2 adds the code pair.
            if (currentStep == 1) {

                identifyCustomerObject.put("loyalty_card_number", identifyData.getLoyaltyCardNumber());
                identifyCustomerObject.put("civil_id", identifyData.getCivilId());
                // The number is stored without its prefix and prefixed here, so "12345678" is sent
                // as "96512345678".
                identifyCustomerObject.put("phone_number", "965" + identifyData.getPhoneNumber());
                identifyCustomerObject.put("email", identifyData.getEmail());
                // Both password entries are empty strings when no new password was typed; onClick
                // sets them that way.
                identifyCustomerObject.put("new_password", identifyData.getPassword());
                identifyCustomerObject.put("old_password", identifyData.getOldPassword());

                customerInfoObject.put("firstname", customerInfo.getFirstName());
                customerInfoObject.put("lastname", customerInfo.getLastName());
                customerInfoObject.put("nationality", customerInfo.getNationality());
                customerInfoObject.put("nationality_label", customerInfo.getNationalityLabel());
                customerInfoObject.put("gender", customerInfo.getGender());
                customerInfoObject.put("gender_label", customerInfo.getGenderLabel());
                customerInfoObject.put("dob", customerInfo.getDateOfBirth());
                customerInfoObject.put("marital_status", customerInfo.getMaritalStatus());
                customerInfoObject.put("marital_status_label", customerInfo.getMaritalStatusLabel());
                customerInfoObject.put("number_of_kids", customerInfo.getNumberOfKids());
                customerInfoObject.put("incomelevel", customerInfo.getIncomeLevel());
                customerInfoObject.put("incomelevel_label", customerInfo.getIncomeLevelLabel());
                customerInfoObject.put("interests", customerInfo.getInterests());
                customerInfoObject.put("interests_label", customerInfo.getInterestsLabel());

            } else if (currentStep == 2) {

                identifyCustomerObject.put("loyalty_card_number", identifyData.getLoyaltyCardNumber());
                identifyCustomerObject.put("civil_id", identifyData.getCivilId());
                identifyCustomerObject.put("phone_number", "965" + identifyData.getPhoneNumber());
                identifyCustomerObject.put("email", identifyData.getEmail());
                identifyCustomerObject.put("new_password", identifyData.getPassword());
                identifyCustomerObject.put("old_password", identifyData.getOldPassword());

                customerInfoObject.put("firstname", customerInfo.getFirstName());
                customerInfoObject.put("lastname", customerInfo.getLastName());
                customerInfoObject.put("nationality", customerInfo.getNationality());
                customerInfoObject.put("nationality_label", customerInfo.getNationalityLabel());
                customerInfoObject.put("gender", customerInfo.getGender());
                customerInfoObject.put("gender_label", customerInfo.getGenderLabel());
                customerInfoObject.put("dob", customerInfo.getDateOfBirth());
                customerInfoObject.put("marital_status", customerInfo.getMaritalStatus());
                customerInfoObject.put("marital_status_label", customerInfo.getMaritalStatusLabel());
                customerInfoObject.put("number_of_kids", customerInfo.getNumberOfKids());
                customerInfoObject.put("incomelevel", customerInfo.getIncomeLevel());
                customerInfoObject.put("incomelevel_label", customerInfo.getIncomeLevelLabel());
                customerInfoObject.put("interests", customerInfo.getInterests());
                customerInfoObject.put("interests_label", customerInfo.getInterestsLabel());

                // "otp" is the code typed in step 2 and "sentotp" is the code from the last step-1
                // or resend response.
                verifyCustomer.put("otp", otpData.getOtp());
                verifyCustomer.put("sentotp", otpData.getSentOtp());
            }

            // verify_customer is always present, as an empty object in step 1, so the server
            // receives the same three keys from both steps.
            dataObject.put("identify_customer", identifyCustomerObject);
            dataObject.put("customer_info", customerInfoObject);
            dataObject.put("verify_customer", verifyCustomer);

            jsonObject.put("data", dataObject);
        } catch (Exception e) {
            // A failed put is only logged and the partly built object is still returned.
            e.printStackTrace();
        }

        return dataObject;
    }

    /**
     * Turns the spinner labels captured by readAllFields into server values by matching labels
     * against the option arrays, ignoring case. When nothing matches, the value field keeps what
     * it held before, which is null on the first save.
     */
    private void buildInterestOptions() {
        try {
            if (nationalityOptions.length() > 0) {
                for (int i = 0; i < nationalityOptions.length(); i++) {
                    JSONObject passRemoved = nationalityOptions.getJSONObject(i);
                    String label = passRemoved.getString("label");
                    String value = passRemoved.getString("value");

                    // The matched label replaces the captured one, so the stored label takes the
                    // server's exact casing.
                    if (label.equalsIgnoreCase(nationalityLabel)) {
                        nationalityLabel = label;
                        nationalityValue = value;
                        break;
                    }
                }
            }

            if (genderOptions.length() > 0) {
                for (int i = 0; i < genderOptions.length(); i++) {
                    JSONObject passRemoved = genderOptions.getJSONObject(i);
                    String label = passRemoved.getString("label");
                    String value = passRemoved.getString("value");

                    if (label.equalsIgnoreCase(genderLabel)) {
                        genderLabel = label;
                        genderValue = value;
                        break;
                    }
                }
            }

            if (maritalStatusOptions.length() > 0) {
                for (int i = 0; i < maritalStatusOptions.length(); i++) {
                    JSONObject passRemoved = maritalStatusOptions.getJSONObject(i);
                    String label = passRemoved.getString("label");
                    String value = passRemoved.getString("value");

                    // The placeholder entry means no marital status was chosen
                    if (label.equalsIgnoreCase(maritalStatusLabel)) {
                        // Marital status is optional, so the placeholder label, which has no
                        // asterisk and so equals the resource string, is turned into empty label
                        // and value rather than an error.
                        if (maritalStatusLabel.equalsIgnoreCase(getResources().getString(R.string.marital_status))) {
                            maritalStatusLabel = "";
                            maritalStatusValue = "";
                            break;
                        }
                        maritalStatusLabel = label;
                        maritalStatusValue = value;
                        break;
                    } else if (maritalStatusLabel.equalsIgnoreCase(getResources().getString(R.string.marital_status))) {
                        // When the placeholder is selected, it matches no option label, and the
                        // first pass through this else branch clears both values. Later passes
                        // compare against "" and change nothing, so the result stays empty.
                        maritalStatusLabel = "";
                        maritalStatusValue = "";
                    }
                }
            }

            if (incomeLevelOptions.length() > 0) {
                for (int i = 0; i < incomeLevelOptions.length(); i++) {
                    JSONObject passRemoved = incomeLevelOptions.getJSONObject(i);
                    String label = passRemoved.getString("label");
                    String value = passRemoved.getString("value");

                    // Required spinners cannot be on their placeholder after validateStepOne, so a
                    // match is expected whenever the list came from the same response.
                    if (label.equalsIgnoreCase(incomeLevelLabel)) {
                        incomeLevelLabel = label;
                        incomeLevelValue = value;
                        break;
                    }
                }
            }

            if (lifeStyleOptions.length() > 0) {
                for (int i = 0; i < lifeStyleOptions.length(); i++) {
                    JSONObject passRemoved = lifeStyleOptions.getJSONObject(i);
                    String label = passRemoved.getString("label");
                    String value = passRemoved.getString("value");

                    if (label.equalsIgnoreCase(lifeStyleLabel)) {
                        lifeStyleLabel = label;
                        lifeStyleValue = value;
                        break;
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks the typed code read from otpView and writes the reason to otpErrorTextView. An empty
     * code or one shorter than four characters fails; for example, "123" is rejected and "1234"
     * passes.
     */
    private boolean validateOtp() {
        if (TextUtils.isEmpty(otpCode)) {
            otpErrorTextView.setText(getResources().getString(R.string.please_enter_otp_code));
            return false;
        } else if (otpCode.length() < 4) {
            otpErrorTextView.setText(getResources().getString(R.string.enter_valid_otp));
            return false;
        } else {
            otpErrorTextView.setText("");
            return true;
        }
    }

    /**
     * Reads the form, resets all error states, then checks fields in a fixed order and stops at
     * the first failure, focusing that field and reopening the keyboard for text inputs. The order
     * is mobile, email, the password rules, names, nationality, gender, date of birth, income
     * level and interest.
     */
    private boolean validateStepOne() {

        // The fields must be read before any check, because every check below compares the String
        // fields rather than the views.
        readAllFields();
        clearErrors();
        clearFocus();

        // Borders are reset to grey before validation, so only the spinner that fails on this pass
        // shows red.
        nationalityContainer.setBackground(getResources().getDrawable(R.drawable.signup_background_grey_border));
        genderContainer.setBackground(getResources().getDrawable(R.drawable.signup_background_grey_border));
        incomeLevelContainer.setBackground(getResources().getDrawable(R.drawable.signup_background_grey_border));
        lifeStyleContainer.setBackground(getResources().getDrawable(R.drawable.signup_background_grey_border));
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden first; a failing text field then asks for it again with
        // showSoftInput.
        KeyboardUtils.hideKeyboard(this);
        if (mobileNumber.equalsIgnoreCase("")) {
            mobileLayout.setError(getResources().getString(R.string.please_enter_phone));
            mobileEditText.requestFocus();
            inputMethodManager.showSoftInput(mobileEditText, InputMethodManager.SHOW_IMPLICIT);
            return false;
        } else if (mobileNumber.length() <= 7) {
            mobileLayout.setError(getResources().getString(R.string.please_enter_valid_phone));
            mobileEditText.requestFocus();
            inputMethodManager.showSoftInput(mobileEditText, InputMethodManager.SHOW_IMPLICIT);
            return false;
        } else if(mobileNumber.length()>8){
            mobileLayout.setError("Please Enter Mobile Number should be 8 digit");
            mobileEditText.requestFocus();
            inputMethodManager.showSoftInput(mobileEditText, InputMethodManager.SHOW_IMPLICIT);
            return false;
        }else if (email.equalsIgnoreCase("")) {
            emailLayout.setError(getResources().getString(R.string.please_enter_email));
            emailEditText.requestFocus();
            inputMethodManager.showSoftInput(emailEditText, InputMethodManager.SHOW_IMPLICIT);
            return false;
        } else if (!isValidEmail(email)) {
            emailLayout.setError(getResources().getString(R.string.please_enter_valid_email));
            emailEditText.requestFocus();
            inputMethodManager.showSoftInput(emailEditText, InputMethodManager.SHOW_IMPLICIT);
            return false;
        } else if((!newPassword.equals("")) && (newPassword.length()< 6)){
            passwordLayout.setError(getResources().getString(R.string.pass_length_must_be_more_than_six));
            passwordEditText.requestFocus();
            inputMethodManager.showSoftInput(passwordEditText, InputMethodManager.SHOW_IMPLICIT);
            return false;
        } else if((!newPassword.equals("")) && (!repeatPassword.equals(newPassword))){
            repeatPasswordLayout.setError(getResources().getString(R.string.botth_pass_must_be_same));
            repeatPasswordEditText.requestFocus();
            inputMethodManager.showSoftInput(repeatPasswordEditText, InputMethodManager.SHOW_IMPLICIT);
            return false;
        } else if((!newPassword.equals("")) && (oldPassword.equals(""))){
            oldPasswordLayout .setError(getResources().getString(R.string.please_enter_old_password));
            oldPasswordEditText.requestFocus();
            inputMethodManager.showSoftInput(oldPasswordEditText, InputMethodManager.SHOW_IMPLICIT);
            return false;
        } else if((!newPassword.equals("")) && !oldPassword.equals("") && oldPassword.length()<6){
            oldPasswordLayout .setError(getResources().getString(R.string.pass_length_must_be_more_than_six));
            oldPasswordEditText.requestFocus();
            inputMethodManager.showSoftInput(oldPasswordEditText, InputMethodManager.SHOW_IMPLICIT);
            return false;
        } else if (firstName.equalsIgnoreCase("")) {
            firstNameLayout.setError(getResources().getString(R.string.enter_first_name));
            firstNameEditText.requestFocus();
            inputMethodManager.showSoftInput(firstNameEditText, InputMethodManager.SHOW_IMPLICIT);
            return false;
        } else if (lastName.equalsIgnoreCase("")) {
            lastNameLayout.setError(getResources().getString(R.string.enter_last_name));
            lastNameEditText.requestFocus();
            inputMethodManager.showSoftInput(lastNameEditText, InputMethodManager.SHOW_IMPLICIT);
            return false;
        } else if (nationalitySpinner.getSelectedItemPosition() <= 0) {
            nationalityLayout.setError(getResources().getString(R.string.please_select_nationality));
            nationalityContainer.setBackground(getResources().getDrawable(R.drawable.spinner_background_error_red));
            return false;
        } else if (genderSpinner.getSelectedItemPosition() <= 0) {
            genderLayout.setError(getResources().getString(R.string.please_select_gender));
            genderContainer.setBackground(getResources().getDrawable(R.drawable.spinner_background_error_red));
            return false;
        } else if (dateOfBirth.equalsIgnoreCase("")) {
            dateOfBirthLayout.setError(getResources().getString(R.string.enter_dob));
            return false;
        } else if (incomeLevelSpinner.getSelectedItemPosition() <= 0) {
            incomeLevelLayout.setError(getResources().getString(R.string.please_select_incomelevel));
            incomeLevelContainer.setBackground(getResources().getDrawable(R.drawable.spinner_background_error_red));
            return false;
        } else if (lifeStyleSpinner.getSelectedItemPosition() <= 0) {
            lifeStyleLayout.setError(getResources().getString(R.string.please_select_interest));
            lifeStyleSpinner.requestFocus();
            lifeStyleContainer.setBackground(getResources().getDrawable(R.drawable.spinner_background_error_red));
            return false;
        } else {
            // All checks passed; errors are cleared once more before the step is submitted.
            civilIdLayout.setError(null);
            mobileLayout.setError(null);
            emailLayout.setError(null);
            passwordLayout.setError(null);
            repeatPasswordLayout.setError(null);
            firstNameLayout.setError(null);
            lastNameLayout.setError(null);
            dateOfBirthLayout.setError(null);
        }

        return true;
    }


    /**
     * Captures the trimmed text of every input and the selected spinner text into the String
     * fields. When a spinner has no selected item, the empty string is stored instead of null.
     */
    private void readAllFields() {

        loyaltyCardNumber = loyaltyCardEditText.getText().toString().trim();
        civilId = civilIdEditText.getText().toString().trim();

        mobileNumber = mobileEditText.getText().toString().trim();
        email = emailEditText.getText().toString().trim();
        oldPassword=oldPasswordEditText.getText().toString().trim();
        newPassword = passwordEditText.getText().toString().trim();
        repeatPassword = repeatPasswordEditText.getText().toString().trim();

        firstName = firstNameEditText.getText().toString().trim();
        lastName = lastNameEditText.getText().toString().trim();
        numberOfKids = numberOfKidsEditText.getText().toString().trim();
        dateOfBirth = dateOfBirthEditText.getText().toString().trim();
        // toString of the selected item gives plain text without the HTML marker span, which is
        // the form that buildInterestOptions compares against option labels.
        if (nationalitySpinner.getSelectedItem() != null) {
            nationalityLabel = nationalitySpinner.getSelectedItem().toString();
        } else {
            nationalityLabel = "";
        }
        if (genderSpinner.getSelectedItem() != null) {
            genderLabel = genderSpinner.getSelectedItem().toString();
        } else {
            genderLabel = "";
        }
        if (maritalStatusSpinner.getSelectedItem() != null) {
            maritalStatusLabel = maritalStatusSpinner.getSelectedItem().toString();
        } else {
            maritalStatusLabel = "";
        }
        if (incomeLevelSpinner.getSelectedItem() != null) {
            incomeLevelLabel = incomeLevelSpinner.getSelectedItem().toString();
        } else {
            incomeLevelLabel = "";
        }
        if (lifeStyleSpinner.getSelectedItem() != null) {
            lifeStyleLabel = lifeStyleSpinner.getSelectedItem().toString();
        } else {
            lifeStyleLabel = "";
        }
    }

    /**
     * Clears error text and then disables error space on the layouts listed here, so an earlier
     * failure does not stay visible after the next save.
     */
    private void clearErrors() {
        civilIdLayout.setError(null);
        mobileLayout.setError(null);
        emailLayout.setError(null);
        passwordLayout.setError(null);
        repeatPasswordLayout.setError(null);
        firstNameLayout.setError(null);
        lastNameLayout.setError(null);
        oldPasswordLayout.setError(null);
        nationalityLayout.setError(null);
        genderLayout.setError(null);
        dateOfBirthLayout.setError(null);
        incomeLevelLayout.setError(null);
        lifeStyleLayout.setError(null);
        otpLayout.setError(null);

        // Disabling error mode after clearing the text also removes the reserved space under each
        // field.
        civilIdLayout.setErrorEnabled(false);
        mobileLayout.setErrorEnabled(false);
        emailLayout.setErrorEnabled(false);
        passwordLayout.setErrorEnabled(false);
        repeatPasswordLayout.setErrorEnabled(false);
        firstNameLayout.setErrorEnabled(false);
        lastNameLayout.setErrorEnabled(false);
        nationalityLayout.setErrorEnabled(false);
        genderLayout.setErrorEnabled(false);
        dateOfBirthLayout.setErrorEnabled(false);
        incomeLevelLayout.setErrorEnabled(false);
        lifeStyleLayout.setErrorEnabled(false);
        otpLayout.setErrorEnabled(false);
    }

    /**
     * Drops focus from each text input so that a stale cursor does not stay on a field the user
     * has moved past.
     */
    private void clearFocus() {
        civilIdEditText.clearFocus();
        mobileEditText.clearFocus();
        emailEditText.clearFocus();
        passwordEditText.clearFocus();
        repeatPasswordEditText.clearFocus();
        firstNameEditText.clearFocus();
        lastNameEditText.clearFocus();
        dateOfBirthEditText.clearFocus();
        numberOfKidsEditText.clearFocus();
        otpEditText.clearFocus();
    }


    /**
     * Matches the whole string against the platform email pattern; validateStepOne has already
     * rejected empty input.
     */
    private static boolean isValidEmail(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    @Override
    public void onClick(View v) {

        // Opens a date picker that starts on today's date. The whole app's default locale is
        // switched to English while the picker is open, and the session language is restored when
        // it is dismissed.
        if (v == dateOfBirthEditText) {
            Calendar calendar = Calendar.getInstance();
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DAY_OF_MONTH);

            // Show the date picker in English, restore the app language on dismiss
            Locale locale = new Locale("en");
            // This changes the process-wide default and the activity's resources, not just the
            // dialog, so the form's labels follow it until the dismiss listener runs.
            Locale.setDefault(locale);
            Resources resources = getResources();
            DisplayMetrics displayMetrics = resources.getDisplayMetrics();
            Configuration configuration = resources.getConfiguration();
            configuration.setLocale(locale);
            resources.updateConfiguration(configuration, displayMetrics);
            DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    // The month is zero-based, hence the +1; the text is day-month-year without
                    // padding, so 5 March 1990 becomes "5-3-1990".
                    dateOfBirthEditText.setText(dayOfMonth + "-" + (monthOfYear + 1) + "-" + year);
                }
            };

            DialogInterface.OnDismissListener dialogDismissListener = new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // When the session has no language stored, English stays in effect after the
                    // picker closes.
                    if (!TextUtils.isEmpty(sessionManager.getLanguage())) {
                        Locale locale = new Locale(sessionManager.getLanguage());
                        Locale.setDefault(locale);
                        Resources resources = getResources();
                        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
                        Configuration configuration = resources.getConfiguration();
                        configuration.setLocale(locale);
                        resources.updateConfiguration(configuration, displayMetrics);
                    }
                }
            };

            DatePickerDialog datePickerDialog = new DatePickerDialog(this, R.style.CalenderStyle, dateSetListener, year, month, day);
            datePickerDialog.setOnDismissListener(dialogDismissListener);
            // Dates after the current moment cannot be picked.
            datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
            datePickerDialog.show();

        } else if (v == saveButton) {
            switch (currentStep) {

                case 1:

                    // Step 1 submits only after validation; the button is disabled until a
                    // response or failure re-enables it, which blocks duplicate requests.
                    if (validateStepOne()) {
                        saveButton.setEnabled(false);
                        // Must run after validateStepOne, which calls readAllFields, because the
                        // label fields it matches are captured there.
                        buildInterestOptions();
                        identifyData.setCivilId(civilId);
                        identifyData.setLoyaltyCardNumber(loyaltyCardNumber);
                        identifyData.setPhoneNumber(mobileNumber);
                        identifyData.setEmail(email);
                        // When a new password is given, both old and new are passed through
                        // Base64Helper.encodeBase64 before they are stored; otherwise both are
                        // sent as empty strings.
                        if (newPassword != null &&
                                !newPassword.equals("")) {
                            oldPassword=Base64Helper.encodeBase64(oldPassword);
                            newPassword=Base64Helper.encodeBase64(newPassword);
                            identifyData.setPassword(newPassword);
                            identifyData.setOldPassword(oldPassword);
                        } else {
                            identifyData.setOldPassword("");
                            identifyData.setPassword("");
                        }
                        customerInfo.setDateOfBirth(dateOfBirth);
                        customerInfo.setFirstName(firstName);
                        customerInfo.setLastName(lastName);
                        customerInfo.setGender(genderValue);
                        customerInfo.setGenderLabel(genderLabel);
                        customerInfo.setIncomeLevel(incomeLevelValue);
                        customerInfo.setIncomeLevelLabel(incomeLevelLabel);
                        customerInfo.setInterests(lifeStyleValue);
                        customerInfo.setInterestsLabel(lifeStyleLabel);
                        customerInfo.setMaritalStatus(maritalStatusValue);
                        customerInfo.setMaritalStatusLabel(maritalStatusLabel);
                        customerInfo.setNationality(nationalityValue);
                        customerInfo.setNationalityLabel(nationalityLabel);
                        customerInfo.setNumberOfKids(numberOfKids);
                        submitProfileUpdate();
                    }
                    break;

                case 2:
                    // Step 2 reads the code from otpView, trims it, and validates it before
                    // submitting along with the step-1 data.
                    otpCode = otpView.getText().toString().trim();
                    if (validateOtp()) {
                        otpData.setOtp(otpCode);
                        // Unlike step 1, the button is not disabled here, so repeated taps can
                        // send more than one verification request.
                        submitProfileUpdate();
                    }
                    break;

                default:
                    break;
            }
        } else if (v == resendCodeLayout) {
            // Visible only after the countdown has finished, so a resend follows either an expired
            // timer or a tap on the link.
            resendOtp();
        } else if (v == backLayout) {
            onBackPressed();
        } else if (v == titleTextView) {
            onBackPressed();
        } else if (v == emptyView) {
            // Retry from the error overlay restarts the full load chain, interests first, then
            // customer details.
            loadInterests();
        }
    }

    /**
     * Asks the server to send a new code to the prefixed number from step 1. On status "1" it
     * stores the new sent code, hides the resend link and restarts the three-minute countdown; on
     * status "0" it shows the server message, and the link stays visible.
     */
    private void resendOtp() {
        String storeId = "1";
        if (sessionManager.getStoreId() != null && !TextUtils.isEmpty(sessionManager.getStoreId())) {
            storeId = sessionManager.getStoreId();
        }

        String mobileNumber = "";

        // When no number was captured, the request goes out with an empty mobile_number rather
        // than a bare prefix.
        if (identifyData.getPhoneNumber() != null && !TextUtils.isEmpty(identifyData.getPhoneNumber())) {
            mobileNumber = "965" + identifyData.getPhoneNumber();
        }

        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        map.put("store", storeId);
        map.put("mobile_number", mobileNumber);

        progressDialog.show();

        // This call is not stored, so onDestroy cannot cancel it, and its failure callback does
        // not check for cancellation.
        Call<JsonObject> call = RetrofitClient.getClient().create(ApiService.class).resendOtp(map);
        Logger.log(call.request().url().toString());

        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.isSuccessful()) {
                    progressDialog.dismiss();
                    Gson gson = new Gson();
                    String jsonString = null;
                    try {
                        jsonString = gson.toJson(response.body());
                        JSONObject jsonObject = new JSONObject(jsonString);

                        String status = jsonObject.getString("status");
                        // Replacing the sent code matters because step 2 returns otpData's sent
                        // code as "sentotp" for verification.
                        if (status.equals("1")) {
                            String message = jsonObject.getString("message");
                            Toast.makeText(ProfileUpdateActivity.this, message, Toast.LENGTH_SHORT).show();
                            sentOtp = jsonObject.getString("otp");
                            otpData.setSentOtp(jsonObject.getString("otp"));
                            resendCodeLayout.setVisibility(View.GONE);
                            // The timer is restarted at 180000 ms, which also cancels any timer
                            // that is still running.
                            startCountdown(180000);
                        } else if (status.equalsIgnoreCase("0")) {
                            String message = jsonObject.getString("message");
                            Toast.makeText(ProfileUpdateActivity.this, message, Toast.LENGTH_SHORT).show();
                        }


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    progressDialog.dismiss();
                    Toast.makeText(ProfileUpdateActivity.this, getString(R.string.something_went_wrong_please_try_again), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                progressDialog.dismiss();
                Toast.makeText(ProfileUpdateActivity.this, getString(R.string.something_went_wrong_check_internet), Toast.LENGTH_LONG).show();
            }
        });

    }

    @Override
    protected void onDestroy() {

        // Cancelled calls go to onFailure, where the isCanceled checks keep them from touching
        // views that are being destroyed.
        if (customerCall != null) {
            customerCall.cancel();
        }

        if (interestsCall != null) {
            interestsCall.cancel();
        }

        // Stops the countdown so that onTick and onFinish do not update views or vibrate after the
        // screen is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        super.onDestroy();

    }
}
