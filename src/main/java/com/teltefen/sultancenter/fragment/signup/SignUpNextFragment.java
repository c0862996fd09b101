/*
 * Collects the second sign-up step: email, password, confirmation and consent boxes, combined with
 * profile values passed in the fragment arguments from the previous step. onCreateView inflates
 * the layout once and runs initServices, which loads helpers and fonts, before bindViews, which
 * applies them; it then copies the arguments into fields. A tap on the create button runs
 * validateForm, and only when that returns null and the device is online are the text fields read
 * and submitSignUp called. submitSignUp builds the request map and posts it with Retrofit. On a
 * nonzero status it saves the session in AppPreferences and launches the next screen.
 */
package com.teltefen.sultancenter.fragment.signup;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.teltefen.sultancenter.MainActivity;
import com.teltefen.sultancenter.R;
import com.teltefen.sultancenter.a.api.ApiService;
import com.teltefen.sultancenter.a.api.Logger;
import com.teltefen.sultancenter.a.api.RetrofitClient;
import com.teltefen.sultancenter.base_class.BaseFragment;
import com.teltefen.sultancenter.data_model.signup.SignUpResponse;
import com.teltefen.sultancenter.data_model.login.LoginSubStoreResponse;
import com.teltefen.sultancenter.fragment.terms.TermsConditionFragment;
import com.teltefen.sultancenter.loyalty.intro_activity.IntroScreenActivity;
import com.teltefen.sultancenter.loyalty.loyalty_main_activity.LoyaltyMainActivity;
import com.teltefen.sultancenter.utilities.NetworkChecker;
import com.teltefen.sultancenter.utilities.custom_lib_model.Base64Helper;
import com.teltefen.sultancenter.utilities.custom_lib_model.DialogHelper;
import com.teltefen.sultancenter.utilities.dialog.ProgressDialogFactory;
import com.teltefen.sultancenter.utilities.session.AppPreferences;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The fragment is its own click listener; onClick dispatches on the view id for the create button,
 * the close image and the two terms links.
 */
public class SignUpNextFragment extends BaseFragment implements View.OnClickListener {
    private ImageView closeImage;
    private AppCompatCheckBox termsBox,acceptBox,newsletterBox;
    private EditText emailField,passwordField,confirmPasswordField;
    private TextView termsText,acceptText,signUpTitle,signInInfoTitle,iAcceptText,substitutionText,newsletterText;
    private Button createAccountButton;
    /**
     * email is filled only from the text field at submit time; fromCheckout stays null unless the
     * arguments carry a non-empty "IsFromCheckout" value.
     */
    private String email,loyaltyCardNumber,fromCheckout;

    /**
     * storeId starts at "1" and is replaced in onCreateView when a stored store id exists; the
     * other profile values come from the arguments and are sent unchanged in the request.
     */
    private String firstName,lastName,language,interests,address,dateOfBirth,storeId = "1",password,confirmPassword;
    private Typeface semiboldFont, regularFont, boldFont;
    /**
     * Created in initServices and shown just before the network call; both callbacks dismiss it.
     */
    private Dialog progressDialog=null;
    /**
     * Captured in initServices so onFailure can build its toast from this reference instead of
     * calling getActivity inside the callback.
     */
    private Activity activity;
    private NetworkChecker connectivity;
    private DialogHelper alertHelper;
    private View rootView;
    private  AppPreferences preferences;

    @Override
    public View onCreateView(LayoutInflater inflator,
                             ViewGroup container, Bundle savedInstanceState) {
        // The view is cached, so when the fragment's view is recreated, e.g. on returning from the
        // terms page, the same view with its typed text is returned and setup and argument parsing
        // are not repeated.
        if (rootView == null) {
            try {
                rootView = inflator.inflate(R.layout.fragment_signup_next, container, false);
                // Must run before bindViews, which applies the fonts loaded here; in reverse order
                // the typefaces would still be null when set on the views.
                initServices();
                bindViews(rootView);

                Bundle bundle = getArguments();
                if (bundle != null) {

                    firstName = bundle.getString("fname");
                    lastName = bundle.getString("lname");
                    language = bundle.getString("language");
                    loyaltyCardNumber = bundle.getString("loyalty");
                    interests = bundle.getString("interest");
                    address = bundle.getString("address");
                    dateOfBirth = bundle.getString("dob");
                    // The null and empty checks together mean an empty string leaves fromCheckout
                    // null.
                    if(bundle.getString("IsFromCheckout")!=null&&!TextUtils.isEmpty(bundle.getString("IsFromCheckout"))){
                        fromCheckout=bundle.getString("IsFromCheckout");
                    }
                }
                // A missing or empty stored store id keeps the default "1".
                if(preferences.getStoreId()!=null&&!TextUtils.isEmpty(preferences.getStoreId())){
                    storeId = preferences.getStoreId();
                }
                // Only warns; the form stays usable and connectivity is checked again when the
                // create button is tapped.
                if (!connectivity.isConnected()) {
                    new DialogHelper().showMessageDialog(getActivity(),getString(R.string.internet_connection),getResources().getString(R.string.internet_not_available));
                }

            } catch (Resources.NotFoundException e) {
                // Only a missing resource is caught here; initServices and bindViews each catch
                // their own exceptions.
                e.printStackTrace();
            }
        }
        return rootView;
    }

    /*
     * Getting services.
     */
    private void initServices() {
        try {
            connectivity = new NetworkChecker(getActivity());
            activity = getActivity();
            progressDialog = new ProgressDialogFactory().createProgressDialog(getActivity());
            // requireNonNull throws if the fragment is not attached, and the catch below then
            // skips the remaining setup, including preferences and alertHelper.
            semiboldFont = Typeface.createFromAsset(Objects.requireNonNull(getActivity()).getAssets(), "fonts/open-sans/OpenSans-Semibold.ttf");
            regularFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/open-sans/OpenSans-Regular.ttf");
            boldFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/open-sans/OpenSans-Bold.ttf");
            preferences = new AppPreferences(getActivity());
            alertHelper = new DialogHelper();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
     * Binding views.
     */
    private void bindViews(View view) {
        try {

            signUpTitle = view.findViewById(R.id.txtVSignUpTitle);
            signInInfoTitle= view.findViewById(R.id.txtVSignInInfoTitle);
            emailField= view.findViewById(R.id.edtEmail);
            passwordField= view.findViewById(R.id.edtPassword);
            confirmPasswordField= view.findViewById(R.id.edtConfirmPassword);

            signUpTitle.setTypeface(boldFont);
            signInInfoTitle.setTypeface(regularFont);
            emailField.setTypeface(regularFont);
            passwordField.setTypeface(regularFont);
            confirmPasswordField.setTypeface(regularFont);
            // termsBox is the box validateForm requires to be checked before submission.
            termsBox= view.findViewById(R.id.ch_box_show_password);
            termsText= view.findViewById(R.id.txtTerms);
            acceptText= view.findViewById(R.id.txtIAccept);
            acceptText.setTypeface(regularFont);
            termsText.setTypeface(regularFont);

            String emailRequiredValue = getString(R.string.hint_email);
            // The hint is parsed as HTML so the appended asterisk renders in its own color,
            // marking the field as required.
            emailField.setHint(Html.fromHtml(emailRequiredValue + "<font color='#EE0000'>*</font>"));

            String passwordRequiredValue = getString(R.string.hint_password);
            // When the default locale's language name, as displayed in that locale, is not
            // "English", the asterisk goes before the hint text; otherwise it goes after. Under a
            // French locale, for example, the name is "français", so the asterisk is prepended.
            if(!Locale.getDefault().getDisplayLanguage().equalsIgnoreCase("English")){
                passwordField.setHint(Html.fromHtml("<font color='#EE0000'>*</font>"+passwordRequiredValue));

            }else{
                passwordField.setHint(Html.fromHtml(passwordRequiredValue + "<font color='#EE0000'>*</font>"));
            }

            String confirmPasswordRequiredValue = getString(R.string.hint_confirm_password);
            if(!Locale.getDefault().getDisplayLanguage().equalsIgnoreCase("English")){
                confirmPasswordField.setHint(Html.fromHtml("<font color='#EE0000'>*</font>"+confirmPasswordRequiredValue));

            }else{
                confirmPasswordField.setHint(Html.fromHtml(confirmPasswordRequiredValue + "<font color='#EE0000'>*</font>"));
            }
            createAccountButton = view.findViewById(R.id.btnCreateAccount);
            createAccountButton.setTypeface(semiboldFont);

            // Only the terms text, create button, close image and substitution text get this
            // listener; the check boxes are read directly at submit time.
            termsText.setOnClickListener(this);
            createAccountButton.setOnClickListener(this);

            closeImage = view.findViewById(R.id.imgVClose);
            closeImage.setOnClickListener(this);
            acceptBox= view.findViewById(R.id.ch_box_accept);
            iAcceptText= view.findViewById(R.id.txtVIAccept);
            iAcceptText.setTypeface(regularFont);
            substitutionText= view.findViewById(R.id.txtSubstitution);
            substitutionText.setTypeface(regularFont);
            substitutionText.setOnClickListener(this);
            newsletterBox= view.findViewById(R.id.ch_box_newsletter);
            newsletterText= view.findViewById(R.id.txtVNewsletter);
            newsletterText.setTypeface(regularFont);



        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnCreateAccount:
                // validateForm returns the first error message or null; on failure it is called
                // again to get the message for the toast, which also repeats its focus request.
                if (validateForm()==null) {
                    if(connectivity.isConnected()) {
                        // Values are read only after validation and the connectivity check pass,
                        // so submitSignUp works on the latest text.
                        email = emailField.getText().toString();
                        password = passwordField.getText().toString();
                        confirmPassword = confirmPasswordField.getText().toString();
                        submitSignUp();
                    }else{
                        new DialogHelper().showMessageDialog(getActivity(),getString(R.string.internet_connection),getResources().getString(R.string.internet_not_available));
                    }
                } else {
                    Toast.makeText(getActivity(), validateForm(), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.imgVClose:
                // Returns to the previous step by popping the fragment back stack.
                Objects.requireNonNull(getActivity()).getSupportFragmentManager().popBackStack();
                break;
            case R.id.txtSubstitution:
                BaseFragment termsFragment = new TermsConditionFragment();
                Bundle substitutionBundle=new Bundle();
                // Both links open the same terms fragment and differ only in the pageId argument
                // it receives.
                substitutionBundle.putString("pageId","34");
                termsFragment.setArguments(substitutionBundle);
                addFragment(termsFragment);
                break;
            case R.id.txtTerms:
                BaseFragment subscribeFragment = new TermsConditionFragment();
                Bundle termsBundle=new Bundle();
                termsBundle.putString("pageId","12");
                subscribeFragment.setArguments(termsBundle);
                addFragment(subscribeFragment);
                break;
        }
    }

    /*
      Validate sign up form.
     */
    private String validateForm() {

        String errorMessage;

        if (TextUtils.isEmpty(emailField.getText().toString())) {
            errorMessage = getString(R.string.please_enter_email);
            emailField.requestFocus();
        } else if (!isValidEmail(emailField.getText().toString())) {
            errorMessage = getString(R.string.please_enter_valid_email);
            emailField.requestFocus();
        } else if (TextUtils.isEmpty(passwordField.getText().toString())) {
            errorMessage = getString(R.string.please_enter_password);
            passwordField.requestFocus();
        } else if (passwordField.getText().toString().trim().length() < 6) {
            errorMessage = Objects.requireNonNull(getActivity()).getResources().getString(R.string.password_length);
            passwordField.requestFocus();
        } else if (TextUtils.isEmpty(confirmPasswordField.getText().toString())) {
            errorMessage = getString(R.string.please_enter_confirm_password);
            confirmPasswordField.requestFocus();
        } else if (!confirmPasswordField.getText().toString().equals(passwordField.getText().toString())) {
            errorMessage = Objects.requireNonNull(getActivity()).getResources().getString(R.string.both_password_same);
            confirmPasswordField.requestFocus();
        } else if (!termsBox.isChecked()) {
            // This last check moves no focus, since the error concerns a check box.
            errorMessage = Objects.requireNonNull(getActivity()).getResources().getString(R.string.check_the_term_and_condition_box);
        } else {
            errorMessage = null;
        }
        return errorMessage;
    }

    private static boolean isValidEmail(String email) {
        // The null check ensures the pattern matcher only receives a real string.
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    private void submitSignUp() {
        // The password field is overwritten with its encoded form; a later submission starts again
        // from the text field, because onClick re-reads it before calling here.
        password= Base64Helper.encodeBase64(password);

        // LinkedHashMap keeps insertion order, so the parameters go out in the order they are
        // added.
        final Map<String, String> hashMap = new LinkedHashMap<>();
         hashMap.put("store", storeId);
         hashMap.put("currency", "KWD");
         hashMap.put("service", "signup");
         hashMap.put("firstname",firstName);
         hashMap.put("lastname", lastName);
         hashMap.put("email", email);
         hashMap.put("password", password);
         hashMap.put("loyalty_card_number", loyaltyCardNumber);
         hashMap.put("interests", interests);
         // substitution is always sent empty and substitutionConsent always "1", regardless of any
         // box on screen.
         hashMap.put("substitution", "");
         hashMap.put("address", address);
         hashMap.put("dob", dateOfBirth);
         hashMap.put("substitutionConsent", "1");

        // The newsletter box maps to "1" or "0"; unlike the terms box, it is not required by
        // validation.
        if(newsletterBox.isChecked()){
             hashMap.put("newsLetterSubscription", "1");
        }else{
             hashMap.put("newsLetterSubscription", "0");
        }
        // Absent or empty substore and quote ids are sent as empty strings, so both keys are
        // always present.
        if (preferences.getSubstoreId() != null && !TextUtils.isEmpty(preferences.getSubstoreId())) {
             hashMap.put("substore_id",preferences.getSubstoreId());
        }else{
              hashMap.put("substore_id","");

        }
        if (preferences.getQuoteId() != null && !TextUtils.isEmpty(preferences.getQuoteId())) {
              hashMap.put("quote_id", preferences.getQuoteId());
        }else{
             hashMap.put("quote_id","");
        }
        // Adds the device's Settings.Secure.ANDROID_ID; requireNonNull throws here if the fragment
        // was detached before the request is built.
        hashMap.put("device_id",Settings.Secure.getString(Objects.requireNonNull(getActivity()).getContentResolver(),Settings.Secure.ANDROID_ID));

        progressDialog.show();

        Call<SignUpResponse> call = RetrofitClient
                .getClient().create(ApiService.class).signUp(hashMap);
        // Logs only scheme, host and path, because the query string is cleared on a rebuilt copy
        // of the request URL.
        Logger.log(call.request().url().newBuilder().query(null).build().toString());
        // enqueue runs the call asynchronously and delivers the callbacks on the Android main
        // thread, so the UI updates below run there.
        call.enqueue(new Callback<SignUpResponse>() {
            @Override
            public void onResponse(Call<SignUpResponse> call, Response<SignUpResponse> response) {
                // A successful HTTP code still needs the body's status check: 0 means the email is
                // already registered, and any other value is treated as a completed sign-up.
                if (response.isSuccessful()) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    try {
                        SignUpResponse signUp = response.body();

                        // A null body ends the flow with only the dialog dismissed.
                        if (signUp != null) {
                            if(signUp.getStatus()==0)
                            {
                                alertHelper.showDialogWithoutTitle(getActivity(),Objects.requireNonNull(getActivity()).getResources().getString(R.string.already_registered_with_this_email_id));
                            }
                            else {

                                // The session is built from the response rather than the form:
                                // customer id, email, the logged-in flag, and a
                                // LoginSubStoreResponse holding name, phone and username.
                                preferences.setUserId(signUp.getCustomerId());
                                preferences.setUserEmail(signUp.getEmail());
                                preferences.setLoggedIn(true);
                                LoginSubStoreResponse login = new LoginSubStoreResponse();
                                login.setFirstname(signUp.getFirstName());
                                login.setId(signUp.getCustomerId());
                                login.setFirstname(signUp.getFirstName());
                                login.setPhone(signUp.getPhone());
                                login.setLastname(signUp.getLastName());
                                login.setUsername(signUp.getEmail());

                                preferences.setLoginDetail(login);
                                preferences.setGuestUser("false");
                                // The host activity is finished, and the next screen is started
                                // with NEW_TASK and CLEAR_TASK, so the sign-up screens are not
                                // left in the new task.
                                Objects.requireNonNull(getActivity()).finish();

                                // The intro screen takes priority when shouldShowIntro is true.
                                // Otherwise the loyalty flag picks LoyaltyMainActivity or
                                // MainActivity, and either one receives the "RegisterForPush"
                                // extra.
                                if (preferences.shouldShowIntro()) {
                                    Intent welcomeIntent = new Intent(getActivity(), IntroScreenActivity.class);
                                    welcomeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(welcomeIntent);
                                } else {

                                    if (preferences.isLoyalty()) {
                                        Intent loyaltyIntent = new Intent(getActivity(), LoyaltyMainActivity.class);
                                        loyaltyIntent.putExtra("RegisterForPush", "register");
                                        loyaltyIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        startActivity(loyaltyIntent);
                                    } else {
                                        Intent intent = new Intent(getActivity(), MainActivity.class);
                                        intent.putExtra("RegisterForPush", "register");
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        startActivity(intent);
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        // Any exception while reading the body or saving the session is only
                        // printed; the dialog was already dismissed above.
                        e.printStackTrace();
                    }

                } else {
                    // Non-2xx responses only dismiss the dialog and show a generic retry toast;
                    // the form keeps its values.
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    Toast.makeText(getActivity(), R.string.something_went_wrong_please_try_again, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<SignUpResponse> call, Throwable t) {
                // Called for network or conversion errors; the toast uses the activity reference
                // saved in initServices.
                progressDialog.dismiss();
                Toast.makeText(activity, activity.getResources().getString(R.string.something_went_wrong_please_try_again), Toast.LENGTH_SHORT).show();
            }

        });
    }
}
