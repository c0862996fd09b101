/*
 * Shows the sign-in screen with email and password fields, a language spinner, and links to
 * password reset and registration. onCreateView builds helpers and fonts in initDependencies,
 * binds the views, then reads the launch arguments and the stored store id. Picking another
 * language in the spinner rewrites the stored language and store id and restarts the host
 * activity. Tapping login validates the inputs, checks connectivity, and posts the credentials
 * together with the session's cart and delivery fields. A successful reply saves the customer in
 * preferences and replaces the task with the loyalty activity or the main activity.
 */
package com.teltefen.sultancenter.fragment.signup;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.teltefen.sultancenter.MainActivity;
import com.teltefen.sultancenter.R;
import com.teltefen.sultancenter.a.api.ApiService;

import com.teltefen.sultancenter.a.api.RetrofitClient;
import com.teltefen.sultancenter.base_class.BaseFragment;
import com.teltefen.sultancenter.data_model.login.LoginSubStoreResponse;
import com.teltefen.sultancenter.data_model.store.StoreItem;
import com.teltefen.sultancenter.fragment.forgotpassword.ForgotPasswordFragment;
import com.teltefen.sultancenter.fragment.home.SessionState;
import com.teltefen.sultancenter.loyalty.loyalty_main_activity.LoyaltyMainActivity;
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
import java.util.Map;
import java.util.Objects;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SignInFragment extends BaseFragment implements View.OnClickListener {

    private NetworkChecker connectionDetector;
    private TextInputLayout emailLayout;
    private TextInputLayout passwordLayout;
    private EditText emailInput;
    private EditText passwordInput;
    private Button loginButton;
    /**
     * Holds the raw IsFromCheckout argument, or null when it is absent; it is passed on to
     * registration and to the main activity.
     */
    private String fromCheckout;
    private Activity hostActivity;
    private Typeface regularTypeface;
    private Typeface semiBoldTypeface;
    private Typeface boldTypeface;
    /**
     * Shared by performLogin and onDestroy; onDestroy dismisses it so the dialog does not outlive
     * the fragment.
     */
    private Dialog progressDialog = null;
    private BaseFragment currentFragment = null;
    private ImageView closeButton;
    private String showClose;
    private TextInputLayout languageLayout;
    private Spinner languageSpinner;
    /**
     * Its size decides how position 0 of the spinner is read. It starts empty in initDependencies.
     */
    private List<StoreItem> languageOptions;
    private DialogHelper alertHelper;
    /**
     * Holds the code of the current spinner choice. It is null when the placeholder is picked and
     * there are several options.
     */
    private String selectedLanguageType;
    private String selectedLanguageId;
    private String signInLanguage = "";
    /**
     * The store sent with sign-in. It stays "1" unless preferences hold a non-empty store id.
     */
    private String storeId = "1";
    private AppPreferences sessionPrefs;
    private EditText emailEdit;
    private EditText passwordEdit;
    private Spinner countrySpinner;
    private LinearLayout languageContainer;
    private TextView welcomeView;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_sign_in_sign_up, container, false);
        // initDependencies must run first, because bindViews uses its typefaces and sessionPrefs
        // is read below.
        this.initDependencies();
        bindViews(rootView);

        // getArguments() is null when the fragment was created without a bundle, and every
        // argument then keeps its default.
        if (getArguments() != null) {
            Bundle bundle = getArguments();
            if (bundle != null) {
                signInLanguage = bundle.getString("SignInLanguage");
                // Close-button visibility is set only when ShowClose is given. "yes" in any case
                // shows the button, any other value hides it, and a missing value keeps the
                // layout's default.
                if (bundle.getString("ShowClose") != null && !TextUtils.isEmpty(bundle.getString("ShowClose"))) {
                    showClose = bundle.getString("ShowClose");
                    if (showClose != null && !TextUtils.isEmpty(showClose) && showClose.equalsIgnoreCase("yes")) {
                        closeButton.setVisibility(View.VISIBLE);
                    } else {
                        closeButton.setVisibility(View.GONE);
                    }
                }
                if (bundle.getString("IsFromCheckout") != null && !TextUtils.isEmpty(bundle.getString("IsFromCheckout"))) {
                    fromCheckout = bundle.getString("IsFromCheckout");
                }

            }
        }
        if (sessionPrefs.getStoreId() != null && !TextUtils.isEmpty(sessionPrefs.getStoreId())) {
            storeId = sessionPrefs.getStoreId();
        }

        return rootView;
    }

    private void initDependencies() {
        tag = this.getClass().getSimpleName();
        connectionDetector = new NetworkChecker(getActivity());
        hostActivity = getActivity();
        progressDialog = new ProgressDialogFactory().createProgressDialog(getActivity());
        // hostActivity is used here without a null check, so this method must run while the
        // fragment is attached.
        semiBoldTypeface = Typeface.createFromAsset(hostActivity.getAssets(), "fonts/open-sans/OpenSans-Semibold.ttf");
        regularTypeface = Typeface.createFromAsset(Objects.requireNonNull(getActivity()).getAssets(), "fonts/open-sans/OpenSans-Regular.ttf");
        boldTypeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/open-sans/OpenSans-Bold.ttf");
        alertHelper = new DialogHelper();
        sessionPrefs = new AppPreferences(getActivity());
        languageOptions = new ArrayList<>();
    }

    private void bindViews(View rootView) {
        closeButton = rootView.findViewById(R.id.imgVClose);
        closeButton.setOnClickListener(this);
        emailLayout = rootView.findViewById(R.id.input_layout_email);
        passwordLayout = rootView.findViewById(R.id.input_layout_password);
        emailInput = rootView.findViewById(R.id.input_email);
        passwordInput = rootView.findViewById(R.id.input_password);
        loginButton = rootView.findViewById(R.id.btn_Login);
        languageLayout = rootView.findViewById(R.id.input_layout_language);
        languageSpinner = rootView.findViewById(R.id.spinnerLanguage);
        languageContainer = rootView.findViewById(R.id.llLanguage);
        TextView forgetPwdView = rootView.findViewById(R.id.txt_forgot_password);
        TextView signUpView = rootView.findViewById(R.id.txt_create_an_account);
        forgetPwdView.setTypeface(semiBoldTypeface);
        signUpView.setTypeface(semiBoldTypeface);
        forgetPwdView.setOnClickListener(this);
        signUpView.setOnClickListener(this);
        loginButton.setOnClickListener(this);

        emailInput.setTypeface(regularTypeface);
        passwordInput.setTypeface(regularTypeface);
        // These calls override the semi-bold typefaces set a few lines above, so both links end up
        // regular.
        forgetPwdView.setTypeface(regularTypeface);
        signUpView.setTypeface(regularTypeface);
        loginButton.setTypeface(semiBoldTypeface);

        emailEdit = rootView.findViewById(R.id.edtEmail);
        emailEdit.setTypeface(regularTypeface);
        String email = getString(R.string.hint_email);
        emailEdit.setHint(Html.fromHtml(email + "<font color='#EE0000'>*</font>"));

        passwordEdit = rootView.findViewById(R.id.edtPassword);
        passwordEdit.setTypeface(regularTypeface);
        String password = getString(R.string.hint_password);
        passwordEdit.setHint(Html.fromHtml(password + "<font color='#EE0000'>*</font>"));


        countrySpinner = rootView.findViewById(R.id.spinner_Language);
        welcomeView = rootView.findViewById(R.id.txtWelcome);
        welcomeView.setTypeface(boldTypeface);

        // Only an English display language keeps the asterisk after the password hint; any other
        // language puts it first. The email hint is not adjusted this way.
        if (Locale.getDefault().getDisplayLanguage().equalsIgnoreCase("English")) {
            passwordEdit.setHint(Html.fromHtml(password + "<font color='#EE0000'>*</font>"));
        } else {
            passwordEdit.setHint(Html.fromHtml("<font color='#EE0000'>*</font>" + password));

        }

        countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // Position 0 counts as a choice only when it is the only option, and only later
                // positions can switch the language.
                if (arg2 > 0) {
                    StoreItem countries = (StoreItem) arg0.getSelectedItem();
                    selectedLanguageType = countries.getCode();
                    selectedLanguageId = countries.getStoreId();
                    // English is applied only when Arabic is stored, so picking the language
                    // already in use does not restart the activity again.
                    if (selectedLanguageType.equalsIgnoreCase("default")) {

                        if (sessionPrefs.getLanguage() != null && sessionPrefs.getLanguage()
                                .equalsIgnoreCase("ar")) {
                            // The new language and store id are written to preferences, to the
                            // Constants statics and to the AppConfig singleton, and the JVM
                            // default locale is changed, so every reader sees the same values
                            // after the restart.
                            sessionPrefs.setLanguage("en");
                            sessionPrefs.setStoreId(selectedLanguageId);

                            Constants.emptyValue = "en";
                            Constants.defaultValue = selectedLanguageId;
                            AppConfig.getInstance().setAppLanguage("en");
                            AppConfig.getInstance().setStoreId(selectedLanguageId);

                            Locale locale = new Locale("en");
                            Locale.setDefault(locale);

                            // Restart the host activity so the new language takes effect
                            Intent intent = Objects.requireNonNull(getActivity()).getIntent();
                            // Reusing the activity's own intent restarts the same screen, and the
                            // chosen language is carried in the SignInLanguage extra.
                            intent.putExtra("SignInLanguage", "en");
                            Objects.requireNonNull(getActivity()).finish();
                            startActivity(intent);


                        }
                    } else if (selectedLanguageType.equalsIgnoreCase("arabic")) {
                        // Arabic is applied when no language is stored yet or when English is
                        // stored; a stored "ar" or any other value leaves everything as it is.
                        if (TextUtils.isEmpty(sessionPrefs.getLanguage()) || (sessionPrefs.getLanguage() != null && sessionPrefs.getLanguage().equalsIgnoreCase("en"))) {
                            sessionPrefs.setLanguage("ar");
                            sessionPrefs.setStoreId(selectedLanguageId);

                            Constants.emptyValue = "ar";
                            Constants.defaultValue = selectedLanguageId;
                            AppConfig.getInstance().setAppLanguage("ar");
                            AppConfig.getInstance().setStoreId(selectedLanguageId);


                            Locale locale = new Locale("ar");
                            Locale.setDefault(locale);

                            Intent intent = Objects.requireNonNull(getActivity()).getIntent();
                            intent.putExtra("SignInLanguage", "ar");
                            Objects.requireNonNull(getActivity()).finish();
                            startActivity(intent);
                        }

                    }
                } else {
                    // With a single option, position 0 is a real choice and its code is kept.
                    // Otherwise position 0 is the placeholder and clears the selection.
                    if (languageOptions.size() == 1) {
                        StoreItem countries = (StoreItem) arg0.getSelectedItem();
                        selectedLanguageType = countries.getCode();
                    } else
                        selectedLanguageType = null;
                }
                // Restyles the label of the selected item inside the spinner, if the row layout
                // has one.
                final TextView textView = arg0.findViewById(R.id.txtV_country_name);
                if (textView != null) {
                    textView.setTextColor(Color.BLACK);
                    textView.setGravity(Gravity.LEFT);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txt_forgot_password:
                currentFragment = new ForgotPasswordFragment();
                openFragment(currentFragment);
                break;
            case R.id.txt_create_an_account:
                // The checkout flag is forwarded unchanged, including when it is null.
                startActivity(new Intent(getActivity(), RegistrationActivity.class).putExtra("IsFromCheckout", fromCheckout));
                break;
            case R.id.btn_Login:
                KeyboardUtils.hideKeyboard(getActivity(), loginButton);
                String emailText = emailEdit.getText().toString();
                // The password is Base64-encoded before validation runs; validation still reads
                // the plain text from passwordEdit.
                String enPassword = Base64Helper.encodeBase64(passwordEdit.getText().toString());
                // Unlike the reset screen, this screen validates the inputs before it checks
                // connectivity.
                if (validateInputs()) {
                    if (connectionDetector.isConnected()) {
                        performLogin(emailText, enPassword);
                    } else {
                        FragmentActivity activity = getActivity();
                        if (isAdded() && activity != null) {
                            alertHelper.showMessageDialog(getActivity(),
                                    getActivity().getResources().getString(R.string.app_name),
                                    getActivity().getResources().getString(R.string.internet_not_available));
                        }
                    }
                }
                break;
            case R.id.imgVClose:
                // Closing finishes the whole host activity, not only this fragment.
                Objects.requireNonNull(getActivity()).finish();
                break;
        }
    }

    /**
     * The email and the password are checked separately, so both toasts can appear. A true result
     * needs a valid email and a password that is not blank. For example, an empty email with an
     * empty password gives two toasts and false. When the fragment is not attached, no check is
     * made and the method returns true.
     */
    private boolean validateInputs() {
        boolean valid = false;
        boolean emailValid = true;
        FragmentActivity activity = getActivity();
        if (!isAdded() || activity == null) {
            valid = true;
        } else {
            if (TextUtils.isEmpty(emailEdit.getText().toString())) {
                Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.please_enter_email), Toast.LENGTH_SHORT).show();
                emailValid = false;
            } else if (!isValidEmail(emailEdit.getText().toString())) {
                Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.correct_email), Toast.LENGTH_SHORT).show();
                emailValid = false;
            } else {
                emailValid = true;
            }

            // trim() makes a password of only spaces count as empty, although the untrimmed text
            // is what gets encoded and sent.
            if (passwordEdit.getText().toString().trim().length() <= 0) {
                Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.please_enter_password), Toast.LENGTH_SHORT).show();
            } else {
                if (emailValid)
                    valid = true;
                else
                    valid = false;
            }
        }

        return valid;
    }

    /**
     * Posts a signin request with a fixed KWD currency, the chosen store and the encoded password,
     * plus fields from the session. The reply handlers below decide which screen the user sees
     * next.
     */
    private void performLogin(String emailText, String enPassword) {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("store", storeId);
        params.put("currency", "KWD");
        params.put("service", "signin");
        params.put("username", emailText);
        params.put("password", enPassword);

        // Each optional session field is sent as an empty string when it is missing, so the server
        // always receives every key.
        if (sessionPrefs.getSubstoreId() != null && !TextUtils.isEmpty(sessionPrefs.getSubstoreId())) {
            params.put("substore_id", sessionPrefs.getSubstoreId());
        } else {
            params.put("substore_id", "");
        }
        if (sessionPrefs.getQuoteId() != null && !TextUtils.isEmpty(sessionPrefs.getQuoteId())) {
            params.put("quote_id", sessionPrefs.getQuoteId());
        } else {
            params.put("quote_id", "");
        }

        if (sessionPrefs.getAreaCode() != null && !TextUtils.isEmpty(sessionPrefs.getAreaCode())) {
            params.put("home_delivery_area", sessionPrefs.getAreaCode());
        } else {
            params.put("home_delivery_area", "");
        }

        if (sessionPrefs.getGovernorate() != null && !TextUtils.isEmpty(sessionPrefs.getGovernorate())) {
            params.put("home_delivery_governorate", sessionPrefs.getGovernorate());
        } else {
            params.put("home_delivery_governorate", "");
        }

        if (sessionPrefs.getDeliveryMethod() != null && !TextUtils.isEmpty(sessionPrefs.getDeliveryMethod())) {
            params.put("delivery_method", sessionPrefs.getDeliveryMethod());
        } else {
            params.put("delivery_method", "");
        }

        if (sessionPrefs.getCtcStoreName() != null && !TextUtils.isEmpty(sessionPrefs.getCtcStoreName())) {
            params.put("ctc_store_name", sessionPrefs.getCtcStoreName());
        } else {
            params.put("ctc_store_name", "");
        }

        // ANDROID_ID identifies the device, and requireNonNull throws if the fragment has been
        // detached.
        params.put("device_id", Settings.Secure.getString(Objects.requireNonNull(getActivity())
                .getContentResolver(), Settings.Secure.ANDROID_ID));
        progressDialog.show();

        ApiService apiInterface = RetrofitClient.getClient().create(ApiService.class);
        Call<JsonObject> call = apiInterface.signIn(params);

        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.isSuccessful()) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    Gson gson = new Gson();
                    try {
                        String json = gson.toJson((JsonObject) response.body());
                        JSONObject jsonObject = new JSONObject(json);

                        // login_status is compared as the string "1". A missing key throws and is
                        // only logged.
                        if (jsonObject.getString("login_status").equals("1")) {

                            // A returned quote id replaces the stored one only when it is present
                            // and non-empty; otherwise the old id is kept.
                            if (jsonObject.has("quote_id") && jsonObject.getString("quote_id") != null && !TextUtils.isEmpty(jsonObject.getString("quote_id"))) {
                                sessionPrefs.setQuoteId(jsonObject.getString("quote_id"));
                            }

                            // The same body is also mapped onto LoginSubStoreResponse so the
                            // customer record can be stored.
                            LoginSubStoreResponse signInBase = gson.fromJson(response.body(), LoginSubStoreResponse.class);

                            // A showPopup value of "0" stores deliverySelected as "false", and any
                            // other value stores "true".
                            if (signInBase.getShowPopup().equals("0")) {
                                sessionPrefs.setDeliverySelected("false");
                            } else {
                                sessionPrefs.setDeliverySelected("true");
                            }
                            sessionPrefs.setCustomerDetail(signInBase);

                            sessionPrefs.setLoggedIn(true);
                            sessionPrefs.setUserEmail(signInBase.getUsername());
                            sessionPrefs.setUserId(signInBase.getId());

                            // Sets the static SessionState flag as well as preferences, so both
                            // records of the login agree.
                            SessionState sessionState = new SessionState();
                            sessionState.setLoggedIn(true);

                            sessionPrefs.setHomeData(null);
                            // The host activity finishes before the next one starts. The new-task
                            // and clear-task flags make the started activity the only one in its
                            // task.
                            Objects.requireNonNull(getActivity()).finish();
                            if (sessionPrefs.isLoyalty()) {
                                // A loyalty user whose is_loyalty_verified is "1" goes straight to
                                // the loyalty home. Any other value opens it with
                                // redirectToProfile set to true.
                                String verifiedStatus = jsonObject.getString("is_loyalty_verified");
                                if (verifiedStatus != null && !verifiedStatus.equals("") && verifiedStatus.equals("1")) {

                                    Intent intent = new Intent(getActivity(), LoyaltyMainActivity.class);
                                    intent.putExtra("RegisterForPush", "register");
                                    intent.putExtra("redirectToProfile", false);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startActivity(intent);
                                } else {
                                    Intent intent = new Intent(getActivity(), LoyaltyMainActivity.class);
                                    intent.putExtra("RegisterForPush", "register");
                                    intent.putExtra("redirectToProfile", true);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startActivity(intent);
                                }
                            } else {
                                Intent intent = new Intent(getActivity(), MainActivity.class);
                                intent.putExtra("RegisterForPush", "register");
                                intent.putExtra("IsFromCheckout", fromCheckout);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                            }
                        } else {

                            // A status other than "1" shows the server's message, and the progress
                            // dialog has already been dismissed above.
                            alertHelper.showDialogWithoutTitle(getActivity(), jsonObject.getString("message"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // A non-success HTTP status gets a generic toast, shown only while the
                    // fragment is attached.
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), R.string.something_went_wrong_please_try_again, Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // Transport failures get a longer toast than bad status codes, and the dialog is
                // dismissed without checking whether it is showing.
                progressDialog.dismiss();
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), R.string.something_went_wrong_please_try_again, Toast.LENGTH_LONG).show();
                }
            }
        });

    }

    /**
     * Uses the platform email pattern and requires the whole string to match; null is rejected up
     * front.
     */
    private boolean isValidEmail(String email) {
        if (email == null) {
            return false;
        } else {
            return Patterns.EMAIL_ADDRESS.matcher(email).matches();
        }
    }

    @Override
    public void onDestroy() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }
}
