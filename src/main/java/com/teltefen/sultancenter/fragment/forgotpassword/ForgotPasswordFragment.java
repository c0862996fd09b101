/*
 * Shows a password-reset screen that takes an email address and asks the server to send reset
 * instructions. onCreateView loads the preferences, runs initialize to build the progress dialog,
 * fonts and helpers, and then runs bindViews, which styles the views and wires the two click
 * handlers. A tap on the retrieve button checks connectivity, then validates the email, and only
 * then calls requestPasswordReset. That method posts the store id, email and service name through
 * Retrofit and shows the server's reply in a toast. The back link pops the fragment back stack to
 * return to the previous screen.
 */
package com.teltefen.sultancenter.fragment.forgotpassword;

import android.app.Dialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.teltefen.sultancenter.R;
import com.teltefen.sultancenter.a.api.ApiService;
import com.teltefen.sultancenter.a.api.RetrofitClient;
import com.teltefen.sultancenter.base_class.BaseFragment;
import com.teltefen.sultancenter.utilities.NetworkChecker;
import com.teltefen.sultancenter.utilities.custom_lib_model.DialogHelper;
import com.teltefen.sultancenter.utilities.custom_lib_model.KeyboardUtils;
import com.teltefen.sultancenter.utilities.dialog.ProgressDialogFactory;
import com.teltefen.sultancenter.utilities.session.AppPreferences;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Pattern;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ForgotPasswordFragment extends BaseFragment {

    /**
     * Read for the store id sent with the reset request; it is created in onCreateView before any
     * click can happen.
     */
    private AppPreferences sessionPrefs;
    private TextInputLayout emailLayout;
    private TextView titleView;
    private TextView descriptionView;
    private TextView backToLoginView;
    private EditText emailInput;
    private Button retrieveButton;
    private Typeface semiBoldTypeface;
    private Typeface regularTypeface;
    private Typeface boldTypeface;
    private NetworkChecker connectionDetector;
    /**
     * Created in initialize, shown just before the request is queued and dismissed in each
     * callback.
     */
    private Dialog progressDialog;
    private static final Pattern emailPattern = Pattern.compile(
            "^[A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,6}$", Pattern.CASE_INSENSITIVE);
    private DialogHelper alertHelper;
    /**
     * This is the field the reset flow reads and clears; emailInput is only styled.
     */
    private EditText emailEdit;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        sessionPrefs = new AppPreferences(getActivity());
        View rootView = inflater.inflate(R.layout.fragment_forgot_password, container, false);
        // initialize must run before bindViews, because bindViews applies the typefaces that
        // initialize creates.
        initialize();
        bindViews(rootView);
        return rootView;
    }

    private void initialize() {
        progressDialog = new ProgressDialogFactory().createProgressDialog(getActivity());
        tag = this.getClass().getSimpleName();
        // requireNonNull throws at once if the fragment has no host activity, since the fonts are
        // loaded from its assets.
        semiBoldTypeface = Typeface.createFromAsset(Objects.requireNonNull(getActivity()).getAssets(), "fonts/open-sans/OpenSans-Semibold.ttf");
        regularTypeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/open-sans/OpenSans-Regular.ttf");
        boldTypeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/open-sans/OpenSans-Bold.ttf");
        connectionDetector = new NetworkChecker(getActivity());
        alertHelper = new DialogHelper();
    }

    private void bindViews(View rootView) {
        titleView = rootView.findViewById(R.id.txtTitle);
        backToLoginView = rootView.findViewById(R.id.txt_back_to_login);
        descriptionView = rootView.findViewById(R.id.txtVDescription);
        emailInput = rootView.findViewById(R.id.input_email);
        retrieveButton = rootView.findViewById(R.id.btn_retrive_pasword);
        emailLayout = rootView.findViewById(R.id.input_layout_email);

        titleView.setTypeface(boldTypeface);
        backToLoginView.setTypeface(regularTypeface);
        descriptionView.setTypeface(regularTypeface);
        emailInput.setTypeface(regularTypeface);
        retrieveButton.setTypeface(semiBoldTypeface);

        emailEdit = rootView.findViewById(R.id.edtEmail);
        emailEdit.setTypeface(regularTypeface);
        String email = getString(R.string.hint_email);
        // Appends a red asterisk to the hint to mark the field as required.
        emailEdit.setHint(Html.fromHtml(email + "<font color='#EE0000'>*</font>"));

        retrieveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Connectivity is checked before validation, so an offline user sees the
                // no-internet dialog even when the email is empty or malformed.
                KeyboardUtils.hideKeyboard(getActivity(), retrieveButton);
                if (connectionDetector.isConnected()) {
                    if (validateEmail()) {
                        requestPasswordReset();
                    }
                } else {
                    alertHelper.showMessageDialog(getActivity(),
                            Objects.requireNonNull(getActivity()).getResources().getString(R.string.app_name),
                            getActivity().getResources().getString(R.string.internet_not_available));
                }
            }
        });

        backToLoginView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes this screen from the host's back stack, returning to the fragment
                // beneath it.
                Objects.requireNonNull(getActivity()).getSupportFragmentManager().popBackStack();
            }
        });

    }

    /**
     * Builds the form in insertion order, shows the progress dialog and queues the call. The
     * callbacks run later, so the dialog stays up until one of them dismisses it.
     */
    private void requestPasswordReset() {
        String storeId2 = sessionPrefs.getStoreId();
        Map<String, String> params = new LinkedHashMap<>();
        // A missing or empty stored store id falls back to store "1".
        if (storeId2 != null && !TextUtils.isEmpty(storeId2)) {
            params.put("store", storeId2);
        } else {
            params.put("store", "1");
        }

        params.put("email", emailEdit.getText().toString());

        params.put("service", "forgotpassword");

        progressDialog.show();

        ApiService apiInterface = RetrofitClient.getClient().create(ApiService.class);
        Call<JsonObject> call = apiInterface.forgotPassword(params);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.isSuccessful()) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    Gson gson = new Gson();
                    try {
                        // The Gson body is written back to a string and parsed with org.json so
                        // the "response" text can be read. A missing key or an unparsable body
                        // throws and is only logged, and the email field is then left unchanged.
                        String json = gson.toJson(response.body());
                        JSONObject jsonObject = new JSONObject(json);
                        Toast.makeText(getActivity(), jsonObject.getString("response"), Toast.LENGTH_SHORT).show();
                        // The field is cleared only after the server message has been shown.
                        emailEdit.setText("");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // An unsuccessful status code gets a generic message, and the toast is skipped
                    // once the fragment is detached.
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
                // Network and conversion failures land here, and the dialog is dismissed without
                // the isShowing check used in onResponse.
                progressDialog.dismiss();
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), R.string.something_went_wrong_please_try_again, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Returns true only for a non-empty email that fits emailPattern. The empty case and the
     * malformed case show the same toast and both return false.
     */
    private boolean validateEmail() {
        boolean isValidated = false;

        if (TextUtils.isEmpty(emailEdit.getText().toString())) {
            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.please_enter_valid_email_id),
                    Toast.LENGTH_SHORT).show();
        } else if (!isValidEmail(emailEdit.getText().toString())) {
            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.please_enter_valid_email_id),
                    Toast.LENGTH_SHORT).show();
        } else {
            isValidated = true;
        }
        return isValidated;
    }

    private static boolean isValidEmail(String email) {
        return emailPattern.matcher(email).find();
    }
}
