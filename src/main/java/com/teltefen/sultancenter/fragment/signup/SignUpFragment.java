/*
 * Runs the first sign-up step. It collects a language, name, birth date, interest and a delivery
 * address, checks them, and passes them to SignUpNextFragment; the address travels as
 * Base64-encoded JSON. On creation it starts three Retrofit requests for stores, interests and
 * governorates. Choosing a governorate requests its areas, and choosing an area requests its
 * blocks, so the address spinners fill in a chain driven by their selection listeners. A PACI
 * lookup instead refills all three spinners from the lookup response and fills the street fields.
 * The savedAddress and paciFound fields stop the governorate listener from wiping what the lookup
 * just filled.
 */
package com.teltefen.sultancenter.fragment.signup;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.teltefen.sultancenter.LoginActivity;
import com.teltefen.sultancenter.R;
import com.teltefen.sultancenter.base_class.BaseFragment;
import com.teltefen.sultancenter.data_model.paci.PaciAddressResponse;
import com.teltefen.sultancenter.utilities.helper.StringUtils;
import com.teltefen.sultancenter.utilities.custom_lib_model.KeyboardUtils;
import com.teltefen.sultancenter.utilities.custom_lib_model.DialogHelper;
import com.teltefen.sultancenter.utilities.custom_lib_model.Constants;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

/**
 * Listens for clicks on the Get Address, Next, close and birth-date views through one onClick. It
 * keeps the form's selections as display strings in fields that the spinner listeners fill and
 * validateForm and fillAddress read.
 */
public class SignUpFragment extends BaseFragment implements View.OnClickListener {
    private com.teltefen.sultancenter.utilities.NetworkChecker networkChecker;
    private EditText firstNameField,lastNameField,loyaltyField,streetField,buildingField,apartmentField,floorField,phoneField,landmarkField,paciField;
    private Activity activity;
    private com.teltefen.sultancenter.utilities.session.AppPreferences sessionPrefs;
    /**
     * Sent as the "store" parameter by the interest, governorate, area, block and PACI requests.
     * It starts as "1" and is replaced in onCreateView by the stored store id when that is
     * non-empty. The language request does not use it.
     */
    private String storeId = "1";
    private Spinner languageSpinner,interestSpinner,governorateSpinner,areaSpinner,blockSpinner;
    private EditText birthDateField;
    private LinearLayout languageLayout;
    private Button nextButton,getAddressButton;
    /**
     * Read from the loyalty field when Next passes validation and sent as the "loyalty" argument.
     */
    private String loyaltyValue = "";
    /**
     * Set from the PACI field when Get Address is tapped and set again when the lookup succeeds.
     * The governorate listener resets it to empty unless the selection came from a lookup.
     * fillAddress copies it into the address.
     */
    private String paciNumber = "";
    private ScrollView scrollView;
    /**
     * True only when the "IsFromDelivery" argument equals "yes" in any case. It makes the close
     * button finish the activity instead of going back.
     */
    private boolean fromDelivery = false;
    private ImageView closeButton;
    /**
     * One progress dialog shared by every request in this screen. The three requests started
     * together in onCreateView all show it, so the first response to arrive dismisses it for all
     * of them.
     */
    private Dialog loadingDialog = null;
    private View rootView;
    /**
     * A second preferences object for the same activity. The language spinner listener writes
     * through this one, while the Next button writes through sessionPrefs.
     */
    private com.teltefen.sultancenter.utilities.session.AppPreferences prefs;
    /**
     * languageCode stays null until a real store is chosen, and it is compared with "default" and
     * "arabic". The other fields hold the display text of the current spinner choices,
     * placeholders included, which validateForm rejects.
     */
    private String languageId,languageCode,interest,governorateName,areaName,blockName;
    private com.teltefen.sultancenter.adapter.LanguageAdapter languageAdapter;
    /**
     * The stores returned by the language request. With two stores a placeholder is inserted at
     * index 0, so the list grows to three and spinner positions 1 and 2 are the real stores.
     */
    private List<com.teltefen.sultancenter.data_model.store.StoreItem> languageItems;
    /**
     * Kept in the same order as the interest spinner's adapter, placeholder first, because the
     * interest listener indexes this list by spinner position.
     */
    private List<com.teltefen.sultancenter.data_model.interest.InterestOption> interests;
    /**
     * Replaced on every area response and on every PACI fill.
     */
    private List<com.teltefen.sultancenter.data_model.area.Area> areaList;
    private String streetValue,buildingValue,apartmentValue,floorValue,phoneValue,landmarkValue;
    private String firstNameValue,lastNameValue;
    private TextView signUpTitle,languageTitle,personalInfoTitle,addressTitle,paciDescription;
    private Typeface semiboldTypeface,regularTypeface,boldTypeface;
    private DialogHelper alertHelper;
    /**
     * Rebuilt by fillAddress each time Next passes validation, then serialized for the next step.
     */
    private com.teltefen.sultancenter.data_model.address2.BillingAddress address;
    /**
     * Copied unchanged into the next fragment's arguments when non-empty.
     */
    private String checkoutSource;
    private String screenName;
    /**
     * The last successful PACI response. While it is non-null, populateAreas and populateBlocks
     * preselect the entries whose names match it. The governorate listener sets it back to null on
     * any selection not caused by a lookup.
     */
    private PaciAddressResponse savedAddress;
    /**
     * Taken from the "Language" argument. Once the two-store list loads, "ar" selects spinner
     * position 2 and "en" selects position 1.
     */
    private String language = "";
    /**
     * A one-shot flag raised after a PACI fill. The next governorate selection consumes it and
     * resets it instead of clearing the address fields.
     */
    private boolean paciFound = false;

    /**
     * initFields has to run before bindViews, because bindViews applies the typefaces and uses the
     * helpers it creates. The arguments are read after both, and only then do the three loads
     * start.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_signup, container, false);
        initFields();
        bindViews(rootView);
        if (getArguments() != null) {
            Bundle args = getArguments();
            language = args.getString("Language");
            // Any other value, or a missing argument, leaves fromDelivery false.
            if (args.getString("IsFromDelivery") != null && Objects.requireNonNull(args.getString("IsFromDelivery")).equalsIgnoreCase("yes")) {
                fromDelivery = true;
            }
            // An empty value is ignored, so checkoutSource stays null and is not forwarded by
            // Next.
            if (args.getString("IsFromCheckout") != null && !TextUtils.isEmpty(args.getString("IsFromCheckout"))) {
                checkoutSource = args.getString("IsFromCheckout");
            }
        }

        screenName = getClass().getSimpleName();
        // A null or empty stored id keeps the default "1".
        if (sessionPrefs.getStoreId() != null && !TextUtils.isEmpty(sessionPrefs.getStoreId())) {
            storeId = sessionPrefs.getStoreId();
        }
        // Connectivity is checked once here. If it is missing, only a dialog is shown and the
        // spinners stay without adapters until the screen is recreated.
        if (networkChecker.isConnected()) {
            loadLanguages();
            loadInterests();
            loadGovernorates();
        } else {
            new DialogHelper().showMessageDialog(getActivity(), getString(R.string.internet_connection), getResources().getString(R.string.internet_not_available));

        }
        return rootView;
    }

    /**
     * Creates the dialogs, fonts, preferences and empty lists that the rest of the fragment uses.
     * It needs an attached activity, because every helper is built from getActivity().
     */
    private void initFields() {
        networkChecker = new com.teltefen.sultancenter.utilities.NetworkChecker(getActivity());
        activity = getActivity();
        loadingDialog = new com.teltefen.sultancenter.utilities.dialog.ProgressDialogFactory().createProgressDialog(getActivity());
        semiboldTypeface = Typeface.createFromAsset(activity.getAssets(), "fonts/open-sans/OpenSans-Semibold.ttf");
        regularTypeface = Typeface.createFromAsset(Objects.requireNonNull(getActivity()).getAssets(), "fonts/open-sans/OpenSans-Regular.ttf");
        boldTypeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/open-sans/OpenSans-Bold.ttf");
        alertHelper = new DialogHelper();
        sessionPrefs = new com.teltefen.sultancenter.utilities.session.AppPreferences(getActivity());
        interests = new ArrayList<>();
        languageItems = new ArrayList<>();
        areaList = new ArrayList<>();
        prefs = new com.teltefen.sultancenter.utilities.session.AppPreferences(getActivity());
    }

    /**
     * Looks up each view, applies a font, builds the hint text, and registers the click and
     * selection listeners that drive the address chain.
     */
    private void bindViews(View view) {

        signUpTitle = view.findViewById(R.id.txtVSignUpTitle);
        signUpTitle.setTypeface(boldTypeface);
        languageTitle = view.findViewById(R.id.txtVLanguageTitle);
        languageTitle.setTypeface(regularTypeface);
        personalInfoTitle = view.findViewById(R.id.txtVPersonalInfoTitle);
        personalInfoTitle.setTypeface(regularTypeface);
        firstNameField = view.findViewById(R.id.edtFirstName);
        firstNameField.setTypeface(regularTypeface);
        String text = getString(R.string.hint_fname);
        // Html.fromHtml appends a red asterisk to mark a required field. The same pattern marks
        // last name, street, building, apartment, floor, phone and birth date, each of which
        // validateForm checks.
        firstNameField.setHint(Html.fromHtml(text + "<font color='#EE0000'>*</font>"));

        lastNameField = view.findViewById(R.id.edtLastName);
        lastNameField.setTypeface(regularTypeface);
        String text1 = getString(R.string.hint_last);
        lastNameField.setHint(Html.fromHtml(text1 + "<font color='#EE0000'>*</font>"));

        loyaltyField = view.findViewById(R.id.edtLoyalty);
        loyaltyField.setTypeface(regularTypeface);

        addressTitle = view.findViewById(R.id.txtVAddressTitle);
        addressTitle.setTypeface(regularTypeface);
        languageSpinner = view.findViewById(R.id.spinnerLanguage);
        interestSpinner = view.findViewById(R.id.spinnerInterest);
        governorateSpinner = view.findViewById(R.id.spinnerGovernorate);
        areaSpinner = view.findViewById(R.id.spinnerArea);
        blockSpinner = view.findViewById(R.id.spinnerBlock);
        streetField = view.findViewById(R.id.edtStreet);
        streetField.setTypeface(regularTypeface);
        String text2 = getString(R.string.street_avenue_hint);
        streetField.setHint(Html.fromHtml(text2 + "<font color='#EE0000'>*</font>"));

        buildingField = view.findViewById(R.id.edtBuilding);
        buildingField.setTypeface(regularTypeface);
        String text3 = getString(R.string.building_hint);
        buildingField.setHint(Html.fromHtml(text3 + "<font color='#EE0000'>*</font>"));

        apartmentField = view.findViewById(R.id.edtApartment);
        apartmentField.setTypeface(regularTypeface);
        String text4 = getString(R.string.apartment_number);
        apartmentField.setHint(Html.fromHtml(text4 + "<font color='#EE0000'>*</font>"));

        floorField = view.findViewById(R.id.edtFloor);
        floorField.setTypeface(regularTypeface);
        String text5 = getString(R.string.floor_number);
        floorField.setHint(Html.fromHtml(text5 + "<font color='#EE0000'>*</font>"));

        phoneField = view.findViewById(R.id.edtPhone);
        phoneField.setTypeface(regularTypeface);
        String text6 = getString(R.string.phone_number_);
        phoneField.setHint(Html.fromHtml(text6 + "<font color='#EE0000'>*</font>"));

        landmarkField = view.findViewById(R.id.edtLandmark);
        landmarkField.setTypeface(regularTypeface);
        String text7 = getString(R.string.landmark_);
        // Landmark gets no asterisk, and validateForm never checks it.
        landmarkField.setHint(Html.fromHtml(text7));
        paciField = view.findViewById(R.id.edtPaci);
        paciField.setTypeface(regularTypeface);

        // The PACI hint is the label followed by the "optional" text in grey.
        String text8 = "<font color='#8e8d8d'>"+getString(R.string.optional)+"</font>";
        String text9 = getString(R.string.paci_number_signup);

        paciField.setHint(Html.fromHtml(text9+text8));
        paciField.setTypeface(regularTypeface);
        paciDescription = view.findViewById(R.id.txtVPaciDesc); paciDescription.setTypeface(regularTypeface);
        nextButton = view.findViewById(R.id.btnNext); nextButton.setTypeface(semiboldTypeface);
        getAddressButton = view.findViewById(R.id.btnGetAddress); getAddressButton.setTypeface(semiboldTypeface);
        // Both buttons route to this fragment's onClick, which branches on the view id.
        getAddressButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        scrollView = view.findViewById(R.id.scrollView);

        closeButton = view.findViewById(R.id.imgVClose);
        closeButton.setOnClickListener(this);
        languageLayout = view.findViewById(R.id.llLanguage);

        birthDateField = view.findViewById(R.id.edtBirthDate);
        birthDateField.setTypeface(regularTypeface);
        String text10 = getString(R.string.date_of_birth);
        birthDateField.setHint(Html.fromHtml(text10 + "<font color='#EE0000'>*</font>"));
        // The birth-date field is filled only through the date picker opened from onClick.
        birthDateField.setOnClickListener(this);
        // Position 0 is the placeholder when two stores loaded, but it is the only real store when
        // one loaded. The branches below tell these cases apart by position and by list size.
        languageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // A real store was chosen. Its code and store id are recorded, and the login
                // screen restarts only when the choice differs from the language stored in prefs.
                // For example, with prefs at "en", choosing the "default" store changes nothing
                // else, while choosing "arabic" stores "ar" and restarts. The selection that
                // loadLanguages sets from the Language argument also arrives here, so it restarts
                // nothing when it matches prefs.
                if (i > 0) {
                    com.teltefen.sultancenter.data_model.store.StoreItem store = (com.teltefen.sultancenter.data_model.store.StoreItem) adapterView.getSelectedItem();
                    languageCode = store.getCode();
                    languageId = store.getStoreId();
                    // Switching the language restarts the login screen in the chosen locale
                    if (languageCode.equalsIgnoreCase("default")) {
                        if (prefs.getLanguage() != null && prefs.getLanguage().equalsIgnoreCase("ar")) {
                            prefs.setLanguage("en");
                            prefs.setStoreId(languageId);
                            Constants.emptyValue = "en";
                            Constants.defaultValue = languageId;
                            com.teltefen.sultancenter.utilities.helper.AppConfig.getInstance().setAppLanguage("en");
                            com.teltefen.sultancenter.utilities.helper.AppConfig.getInstance().setStoreId(languageId);
                            Locale locale = new Locale("en");
                            Locale.setDefault(locale);
                            // The current activity is finished before LoginActivity starts again
                            // with the "Signup" extra and the new language code.
                            Objects.requireNonNull(getActivity()).finish();
                            Intent intent = new Intent(getActivity(), LoginActivity.class);
                            intent.putExtra("Signup", "signup");
                            intent.putExtra("Language", "en");
                            startActivity(intent);
                        }
                    } else if (languageCode.equalsIgnoreCase("arabic")) {
                        if (prefs.getLanguage() != null && prefs.getLanguage().equalsIgnoreCase("en")) {
                            prefs.setLanguage("ar");
                            prefs.setStoreId(languageId);
                            Constants.emptyValue = "ar";
                            Constants.defaultValue = languageId;
                            com.teltefen.sultancenter.utilities.helper.AppConfig.getInstance().setAppLanguage("ar");
                            com.teltefen.sultancenter.utilities.helper.AppConfig.getInstance().setStoreId(languageId);
                            Locale locale = new Locale("ar");
                            Locale.setDefault(locale);
                            Objects.requireNonNull(getActivity()).finish();
                            Intent intent = new Intent(getActivity(), LoginActivity.class);
                            intent.putExtra("Signup", "signup");
                            intent.putExtra("Language", "ar");
                            startActivity(intent);
                        }
                    }
                } else if (languageItems.size() == 1) {
                    com.teltefen.sultancenter.data_model.store.StoreItem store = (com.teltefen.sultancenter.data_model.store.StoreItem) adapterView.getSelectedItem();
                    languageCode = store.getCode();
                    languageId = store.getStoreId();
                } else {
                    languageCode = null;
                }
                // Restyles the text of the selected entry, when the spinner view has it, as black
                // and left-aligned.
                TextView selectedText = adapterView.findViewById(R.id.txtV_country_name);
                if (selectedText != null) {
                    selectedText.setTextColor(Color.BLACK);
                    selectedText.setGravity(Gravity.LEFT);
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Takes the label at the selected position from interests, which includes the placeholder
        // at 0. Selecting the placeholder therefore stores the placeholder label, which
        // validateForm treats as no choice.
        interestSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Before the interest list loads, the list is empty and selections are ignored.
                if (interests != null && interests.size() > 0) {
                    com.teltefen.sultancenter.data_model.interest.InterestOption interest = interests.get(interestSpinner.getSelectedItemPosition());
                    SignUpFragment.this.interest = interest.getLabel();
                    TextView selectedText = adapterView.findViewById(R.id.txtV_country_name);
                    if (selectedText != null) {
                        selectedText.setTextColor(Color.BLACK);
                        selectedText.setGravity(Gravity.LEFT);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Every governorate selection, including the placeholder selected when an adapter is first
        // set, requests the areas for that name. The request runs even for the placeholder text,
        // and the response resets the area spinner.
        governorateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The governorate adapters hold plain strings, so toString gives the display name
                // that the later requests and the address use.
                governorateName = governorateSpinner.getSelectedItem().toString();
                if (networkChecker.isConnected()) {
                    loadAreas(governorateName);
                } else {
                    new DialogHelper().showMessageDialog(getActivity(), getString(R.string.internet_connection), getResources().getString(R.string.internet_not_available));
                }
                // The selection made by a PACI lookup keeps its filled fields; any other change clears them
                if (paciFound){
                    paciFound = false;
                } else if (!paciFound){
                    // Only the PACI link and the street, building, apartment and floor texts are
                    // cleared. Landmark and phone keep their text.
                    savedAddress = null;
                    paciNumber = "";
                    paciField.setText("");
                    paciField.clearFocus();
                    streetField.setText("");
                    buildingField.setText("");
                    apartmentField.setText("");
                    floorField.setText("");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // The area adapter and areaList must stay in the same order, because positions here index
        // into areaList.
        areaSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // areaName is updated on every selection, the placeholder included.
                com.teltefen.sultancenter.data_model.area.Area area = (com.teltefen.sultancenter.data_model.area.Area) adapterView.getSelectedItem();
                areaName = area.getName();
                // Position 0 is the placeholder, so only a real area with a loaded list fetches
                // blocks behind a connectivity check.
                if (areaList.size() > 0 && i > 0) {
                    if (networkChecker.isConnected()) {
                        loadBlocks(areaList.get(areaSpinner.getSelectedItemPosition()).getName(), governorateName);
                    } else {
                        new DialogHelper().showMessageDialog(getActivity(), getString(R.string.internet_connection), getResources().getString(R.string.internet_not_available));
                    }
                } else {
                    // A placeholder or empty list still requests blocks, without a connectivity
                    // check. A successful response always leaves the block spinner holding at
                    // least its placeholder.
                    loadBlocks(areaName,governorateName);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Block adapters hold plain strings, so blockName is the displayed block number or the
        // placeholder text.
        blockSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                blockName = blockSpinner.getSelectedItem().toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

    }

    /**
     * Dispatches on the clicked view's id.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnGetAddress:
                // validatePaci returns null when the number is accepted. Otherwise it returns a
                // text that is shown after the "please enter" prefix.
                String invalidPaci = validatePaci();
                if (invalidPaci != null) {
                    Toast.makeText(getActivity(), Objects.requireNonNull(getActivity()).getResources().getString(R.string.please_enter) + " " + invalidPaci, Toast.LENGTH_SHORT).show();
                } else {
                    KeyboardUtils.hideKeyboard(activity);
                    // The number is stored before the request, so it reaches the address even
                    // though the lookup runs asynchronously. A successful lookup writes it again.
                    paciNumber = paciField.getText().toString();
                    if (networkChecker.isConnected()) {
                        lookupPaci(paciNumber);
                    } else {
                        new DialogHelper().showMessageDialog(getActivity(), getString(R.string.internet_connection), getResources().getString(R.string.internet_not_available));
                    }
                }
                break;

            case R.id.btnNext:
                // validateForm returns the first failing check's message, or null when everything
                // passes, and it scrolls the form to the failing field.
                if (validateForm() != null) {
                    Toast.makeText(getActivity(), validateForm(), Toast.LENGTH_SHORT).show();
                } else {
                    // Persists the chosen language and store id before leaving the screen, without
                    // restarting. A null code, or a code other than "default" or "arabic", leaves
                    // the stored values as they are.
                    if (languageCode != null && languageCode.equalsIgnoreCase("default")) {
                        com.teltefen.sultancenter.utilities.helper.AppConfig.getInstance().setAppLanguage("en");
                        sessionPrefs.setLanguage("en");
                        sessionPrefs.setStoreId(languageId);
                        Constants.defaultValue = languageId;
                        com.teltefen.sultancenter.utilities.helper.AppConfig.getInstance().setStoreId(languageId);

                    } else if (languageCode != null && languageCode.equalsIgnoreCase("arabic")) {
                        com.teltefen.sultancenter.utilities.helper.AppConfig.getInstance().setAppLanguage("ar");
                        sessionPrefs.setLanguage("ar");
                        sessionPrefs.setStoreId(languageId);
                        Constants.defaultValue = languageId;
                        com.teltefen.sultancenter.utilities.helper.AppConfig.getInstance().setStoreId(languageId);

                    }

                    // The texts have to be copied into the fields before fillAddress runs, because
                    // fillAddress reads these fields and not the views.
                    firstNameValue = firstNameField.getText().toString();
                    lastNameValue = lastNameField.getText().toString();
                    streetValue = streetField.getText().toString();
                    buildingValue = buildingField.getText().toString();
                    apartmentValue = apartmentField.getText().toString();
                    floorValue = floorField.getText().toString();
                    phoneValue = phoneField.getText().toString();
                    landmarkValue = landmarkField.getText().toString();
                    loyaltyValue = loyaltyField.getText().toString();
                    fillAddress();

                    // The address becomes JSON through toJsonString and buildAddressJson, and the
                    // JSON is then Base64-encoded so the address travels as one string argument.
                    String encodedAddress = com.teltefen.sultancenter.utilities.custom_lib_model.Base64Helper.encodeBase64(toJsonString(address));

                    Bundle args = new Bundle();
                    args.putString("fname", firstNameValue);
                    args.putString("lname", lastNameValue);
                    args.putString("language", languageCode);
                    args.putString("loyalty", loyaltyValue);
                    args.putString("interest", interest);
                    args.putString("address", encodedAddress);
                    // The birth date is passed as displayed, in dd/MM/yyyy as written by
                    // updateBirthDate.
                    args.putString("dob", birthDateField.getText().toString());
                    if (checkoutSource != null && !TextUtils.isEmpty(checkoutSource)) {
                        args.putString("IsFromCheckout", checkoutSource);
                    }
                    SignUpNextFragment signUpNextFragment = new SignUpNextFragment();
                    signUpNextFragment.setArguments(args);
                    replaceFragment(signUpNextFragment);
                }
                break;

            case R.id.edtBirthDate:
                // The picker always opens on today's date, not on a date chosen earlier. The same
                // Calendar is handed to the listener, which overwrites its fields.
                final Calendar newCalender = Calendar.getInstance();
                final Date currentDate = new Date();

                final DatePickerDialog.OnDateSetListener listener = (datePicker, year, month, day) -> updateBirthDate(newCalender,datePicker, year, month, day);
                // Calendar.MONTH is zero-based, which matches what DatePickerDialog expects, so no
                // adjustment is needed.
                final DatePickerDialog dialog = new DatePickerDialog(getActivity(), R.style.TimePickerTheme, listener, newCalender.get(Calendar.YEAR), newCalender.get(Calendar.MONTH), newCalender.get(Calendar.DAY_OF_MONTH));

                final SimpleDateFormat fm = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
                final String formattedDate = fm.format(currentDate);

                // No birth date in the future
                dialog.getDatePicker().setMaxDate(currentDate.getTime());
                dialog.show();
                break;
            case R.id.imgVClose:
                // Outside the delivery flow, the close button acts as a normal back press. From
                // delivery it closes the whole activity.
                if (!fromDelivery) {
                    Objects.requireNonNull(getActivity()).onBackPressed();
                } else {
                    Objects.requireNonNull(getActivity()).finish();
                }
                break;
        }
    }
    /**
     * The picker reports the month zero-based, and Calendar.MONTH is also zero-based, so the value
     * is stored unchanged. For example, picking 5 March 1990 gives month 2, and the field shows
     * "05/03/1990". Locale.US keeps Western digits and the fixed pattern even when the default
     * locale is Arabic.
     */
    private void updateBirthDate(Calendar newCalendar, DatePicker datePicker, int year, int month, int day) {
        newCalendar.set(Calendar.YEAR, year);
        newCalendar.set(Calendar.MONTH, month);
        newCalendar.set(Calendar.DATE, day);

        final SimpleDateFormat fm = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        final String formattedDate = fm.format(newCalendar.getTime());
        birthDateField.setText(formattedDate);
    }

    /**
     * Requests the store list that feeds the language spinner. Its "store" parameter comes from
     * Constants.defaultValue, falling back to "1" when that is null or empty, and not from
     * storeId. The query keeps the insertion order of the LinkedHashMap, and "version" carries
     * Base64-encoded version information.
     */
    private void loadLanguages() {
        String storeValue = Constants.defaultValue;
        String flag = "1";
        String service = "homestore";
        String verInfo = com.teltefen.sultancenter.fragment.home.AppVersionInfo.buildVersionInfo(Objects.requireNonNull(getActivity()));
        String customerId = "";
        String version = com.teltefen.sultancenter.utilities.custom_lib_model.Base64Helper.encodeBase64(verInfo);
        LinkedHashMap<String, String> builder = new LinkedHashMap<>();
        if (storeValue != null && !TextUtils.isEmpty(storeValue)) {
            builder.put("store", storeValue);
        } else {
            builder.put("store", "1");
        }
        builder.put("customer_id", customerId);
        builder.put("flag", flag);
        builder.put("service", service);
        builder.put("version", version);
        loadingDialog.show();
        com.teltefen.sultancenter.a.api.ApiService calls = com.teltefen.sultancenter.a.api.RetrofitClient.getClient().create(com.teltefen.sultancenter.a.api.ApiService.class);
        retrofit2.Call<com.teltefen.sultancenter.data_model.store.StoreResponse> responseCall = calls.getHomeStore(builder);
        // The full request URL is logged before the call is queued.
        com.teltefen.sultancenter.a.api.Logger.log(responseCall.request().url().toString());
        responseCall.enqueue(new retrofit2.Callback<com.teltefen.sultancenter.data_model.store.StoreResponse>() {
            @Override
            public void onResponse(retrofit2.Call<com.teltefen.sultancenter.data_model.store.StoreResponse> call, Response<com.teltefen.sultancenter.data_model.store.StoreResponse> response) {
                // On an HTTP success the dialog is dismissed first. Any exception while reading
                // the body or setting the adapter is caught and printed, which leaves the spinner
                // as it was.
                if (response.isSuccessful()) {
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    try {
                        com.teltefen.sultancenter.data_model.store.StoreResponse storeResponse = response.body();
                        if (storeResponse != null) {
                            languageItems = storeResponse.getStoreDetails().getStores();
                            if (languageItems.size() > 0) {
                                // With one store the language row is hidden, but the spinner still
                                // gets an adapter. Its selection listener can then record that
                                // store's code and id, which Next and validateForm use.
                                if (languageItems.size() == 1) {
                                    languageLayout.setVisibility(View.GONE);
                                    languageAdapter = new com.teltefen.sultancenter.adapter.LanguageAdapter(Objects.requireNonNull(getActivity()), languageItems);
                                    languageSpinner.setAdapter(languageAdapter);
                                } else if (languageItems.size() == 2) {
                                    languageLayout.setVisibility(View.VISIBLE);
                                    // Placeholder shown as the first spinner entry
                                    com.teltefen.sultancenter.data_model.store.StoreItem store = new com.teltefen.sultancenter.data_model.store.StoreItem();
                                    store.setName(Objects.requireNonNull(getActivity()).getResources().getString(R.string.select_language));
                                    store.setCode(getActivity().getResources().getString(R.string.select_language));
                                    store.setStoreId(null);
                                    languageItems.add(0, store);
                                    languageAdapter = new com.teltefen.sultancenter.adapter.LanguageAdapter(getActivity(), languageItems);
                                    languageSpinner.setAdapter(languageAdapter);
                                    if (language != null && language.equalsIgnoreCase("ar")) {
                                        languageSpinner.setSelection(2);
                                    } else if (language != null && language.equalsIgnoreCase("en")) {
                                        languageSpinner.setSelection(1);
                                    }
                                }
                            }
                        }
                    } catch (Exception exp) {
                        exp.printStackTrace();
                    }
                } else {
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    // A non-2xx response shows a short generic error toast.
                    Toast.makeText(getActivity(), R.string.something_went_wrong_please_try_again, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(retrofit2.Call<com.teltefen.sultancenter.data_model.store.StoreResponse> call, Throwable t) {
                // Network failures and conversion errors end here with a long generic toast.
                loadingDialog.dismiss();
                Toast.makeText(getActivity(), R.string.something_went_wrong_please_try_again, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Requests the interest options for the current store, with currency fixed to "KWD".
     */
    private void loadInterests() {
        String service = "getinterests";
        String currency = "KWD";
        LinkedHashMap<String, String> builder = new LinkedHashMap<>();
        builder.put("store", storeId);
        builder.put("currency", currency);
        builder.put("service", service);
        loadingDialog.show();
        com.teltefen.sultancenter.a.api.ApiService calls = com.teltefen.sultancenter.a.api.RetrofitClient.getClient().create(com.teltefen.sultancenter.a.api.ApiService.class);
        retrofit2.Call<com.teltefen.sultancenter.data_model.interest.InterestProfileResponse> responseCall = calls.getInterestsDetail(builder);
        com.teltefen.sultancenter.a.api.Logger.log(responseCall.request().url().toString());
        responseCall.enqueue(new retrofit2.Callback<com.teltefen.sultancenter.data_model.interest.InterestProfileResponse>() {
            @Override
            public void onResponse(retrofit2.Call<com.teltefen.sultancenter.data_model.interest.InterestProfileResponse> call, Response<com.teltefen.sultancenter.data_model.interest.InterestProfileResponse> response) {
                if (response.isSuccessful()) {
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    try {
                        com.teltefen.sultancenter.data_model.interest.InterestProfileResponse interestProfileResponse = response.body();
                        // The placeholder is inserted into the response's own list, marked
                        // selected with a null value. That same list then becomes both the adapter
                        // data and the interests field, so the interest listener's positions line
                        // up.
                        if (interestProfileResponse != null && interestProfileResponse.getInterestProfile().getOptions() != null) {
                            // Placeholder shown as the first spinner entry
                            com.teltefen.sultancenter.data_model.interest.InterestOption option = new com.teltefen.sultancenter.data_model.interest.InterestOption();
                            option.setLabel(getString(R.string.select_interest));
                            option.setValue(null);
                            option.setSelected(true);
                            interestProfileResponse.getInterestProfile().getOptions().add(0, option);
                            com.teltefen.sultancenter.adapter.interest.InterestAdapter adapter = new com.teltefen.sultancenter.adapter.interest.InterestAdapter(Objects.requireNonNull(getActivity()), interestProfileResponse.getInterestProfile().getOptions());
                            interestSpinner.setAdapter(adapter);
                            adapter.notifyDataSetChanged();
                            interestSpinner.setSelection(0);
                            interests = interestProfileResponse.getInterestProfile().getOptions();
                            int interestCount = interestProfileResponse.getInterestProfile().getOptions().size();
                        }

                    } catch (Exception exp) {
                        exp.printStackTrace();
                    }
                } else {
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    Toast.makeText(getActivity(), R.string.something_went_wrong_please_try_again, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(retrofit2.Call<com.teltefen.sultancenter.data_model.interest.InterestProfileResponse> call, Throwable t) {
                loadingDialog.dismiss();
                Toast.makeText(getActivity(), R.string.something_went_wrong_please_try_again, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Requests the governorate names for country "KW". The raw JsonObject body is converted with
     * Gson into a GovernorateResponse.
     */
    private void loadGovernorates() {
        String store = storeId;
        String service = "getgovernorate";
        String currency = "KWD";
        String country = "KW";
        String customerId = "";
        LinkedHashMap<String, String> builder = new LinkedHashMap<>();
        builder.put("store", store);
        builder.put("currency", currency);
        builder.put("service", service);
        builder.put("country", country);
        builder.put("customer_id", customerId);
        builder.put("is_check_out", "false");

        loadingDialog.show();
        com.teltefen.sultancenter.a.api.ApiService calls = com.teltefen.sultancenter.a.api.RetrofitClient.getClient().create(com.teltefen.sultancenter.a.api.ApiService.class);
        retrofit2.Call<JsonObject> responseCall = calls.getGovernorate(builder);
        com.teltefen.sultancenter.a.api.Logger.log(responseCall.request().url().toString());
        responseCall.enqueue(new retrofit2.Callback<JsonObject>() {
            @Override
            public void onResponse(retrofit2.Call<JsonObject> call, Response<JsonObject> response) {
                if (response.isSuccessful()) {
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    com.google.gson.Gson gson = new com.google.gson.Gson();
                    com.teltefen.sultancenter.data_model.governorate.GovernorateResponse governorateResponse;
                    try {
                        governorateResponse = gson.fromJson(response.body(), com.teltefen.sultancenter.data_model.governorate.GovernorateResponse.class);
                        // A null or empty list leaves the governorate spinner as it was, so no
                        // area request is triggered.
                        if (governorateResponse.getGovernorates() != null && governorateResponse.getGovernorates().size()>0) {
                            List<com.teltefen.sultancenter.data_model.governorate.Governorate> governorates = new ArrayList<>();
                            governorates = governorateResponse.getGovernorates();
                            // Placeholder shown as the first spinner entry
                            com.teltefen.sultancenter.data_model.governorate.Governorate governorate = new com.teltefen.sultancenter.data_model.governorate.Governorate();
                            governorate.setGovernorateId("");
                            governorate.setGovernorateName(getString(R.string.select_governorate));
                            governorates.add(0, governorate);
                            // The cast depends on Gson building List fields as ArrayList.
                            populateGovernorates((ArrayList<com.teltefen.sultancenter.data_model.governorate.Governorate>) governorates);
                        }
                    } catch (Exception exp) {
                        exp.printStackTrace();
                    }
                } else {
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    Toast.makeText(getActivity(), R.string.something_went_wrong_please_try_again, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(retrofit2.Call<JsonObject> call, Throwable t) {
                loadingDialog.dismiss();
                Toast.makeText(getActivity(), R.string.something_went_wrong_please_try_again, Toast.LENGTH_LONG).show();
            }
        });


    }

    /**
     * Only the names go into the adapter, so from here on a governorate is identified by its
     * display name. Setting the adapter selects position 0, the placeholder, which fires the
     * governorate listener and so an area request for the placeholder text.
     */
    private void populateGovernorates(ArrayList<com.teltefen.sultancenter.data_model.governorate.Governorate> governorateList) {
        ArrayList<String> governorateArray = new ArrayList<>();

        for (com.teltefen.sultancenter.data_model.governorate.Governorate governorate : governorateList) {
            governorateArray.add(governorate.getGovernorateName());
        }

        com.teltefen.sultancenter.adapter.address2.GovernorateAdapter adapter = new com.teltefen.sultancenter.adapter.address2.GovernorateAdapter(Objects.requireNonNull(getActivity()), governorateArray);
        governorateSpinner.setAdapter(adapter);
    }

    /**
     * Requests the areas of the named governorate through the area endpoint. The service parameter
     * is "getgovernorate", and the governorate is identified by its display name.
     */
    private void loadAreas(final String governorateName) {
        String store = storeId;
        String service = "getgovernorate";
        String currency = "KWD";
        String governorate = governorateName;
        String customerId = "";
        LinkedHashMap<String,String> builder = new LinkedHashMap<>();
        builder.put("store", store);
        builder.put("currency", currency);
        builder.put("service", service);
        builder.put("governorate", governorate);
        builder.put("customer_id", customerId);
        builder.put("is_check_out", "false");

        loadingDialog.show();
        com.teltefen.sultancenter.a.api.ApiService calls = com.teltefen.sultancenter.a.api.RetrofitClient.getClient().create(com.teltefen.sultancenter.a.api.ApiService.class);
        retrofit2.Call<JsonObject> responseCall = calls.getArea(builder);
        com.teltefen.sultancenter.a.api.Logger.log(responseCall.request().url().toString());
        responseCall.enqueue(new retrofit2.Callback<JsonObject>() {
            @Override
            public void onResponse(retrofit2.Call<JsonObject> call, Response<JsonObject> response) {
                if (response.isSuccessful()) {
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    com.google.gson.Gson gson = new com.google.gson.Gson();
                    com.teltefen.sultancenter.data_model.area.AreaResponse areaResponse;
                    try {
                        areaResponse = gson.fromJson(response.body(), com.teltefen.sultancenter.data_model.area.AreaResponse.class);
                        // A non-empty list gets the placeholder at index 0. An empty or missing
                        // list is replaced by a list holding only the placeholder. Either way the
                        // area spinner is rebuilt, and areaList matches the adapter's order.
                        if (areaResponse.getAreas() != null && areaResponse.getAreas().size() > 0) {
                            areaList = areaResponse.getAreas();
                            com.teltefen.sultancenter.data_model.area.Area area = new com.teltefen.sultancenter.data_model.area.Area();
                            area.setName(Objects.requireNonNull(getActivity()).getResources().getString(R.string.select_area));
                            area.setId("");
                            area.setValue("");
                            area.setCode("");
                            areaList.add(0, area);
                            populateAreas(areaList);
                        } else {
                            areaList = new ArrayList<>();
                            com.teltefen.sultancenter.data_model.area.Area area = new com.teltefen.sultancenter.data_model.area.Area();
                            area.setName(Objects.requireNonNull(getActivity()).getResources().getString(R.string.select_area));
                            area.setId("");
                            area.setValue("");
                            area.setCode("");
                            areaList.add(0, area);
                            populateAreas(areaList);
                        }
                    } catch (Exception exp) {
                        exp.printStackTrace();
                    }
                } else {
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    Toast.makeText(getActivity(), R.string.something_went_wrong_please_try_again, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(retrofit2.Call<JsonObject> call, Throwable t) {
                loadingDialog.dismiss();
                Toast.makeText(getActivity(), R.string.something_went_wrong_please_try_again, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Setting the adapter selects position 0, which fires the area listener and requests blocks
     * for the placeholder. When a PACI result is held, the entry whose name equals its area is
     * selected instead.
     */
    private void populateAreas(List<com.teltefen.sultancenter.data_model.area.Area> areaList) {
        com.teltefen.sultancenter.adapter.address2.AreaAdapter areaAdapter = new com.teltefen.sultancenter.adapter.address2.AreaAdapter(Objects.requireNonNull(getActivity()), areaList);
        areaSpinner.setAdapter(areaAdapter);
        areaAdapter.notifyDataSetChanged();

        if (savedAddress != null){
            if (savedAddress.getPaciData() != null){
                if (savedAddress.getPaciData().getArea() != null){
                    // The loop does not stop at a match, so the last entry with an equal name is
                    // the one selected.
                    for (int i = 0; i < areaList.size(); i++) {
                        if(areaList.get(i).getName().equals(savedAddress.getPaciData().getArea())){
                            areaSpinner.setSelection(i);
                        }
                    }
                }
            }
        }

    }
    /**
     * Requests the blocks of the named area and governorate. Each call starts its own list, so
     * results from earlier areas never mix in.
     */
    private void loadBlocks(final String areaName,final String governorateName) {
        ArrayList<com.teltefen.sultancenter.data_model.block.BlockItem> blocksArr = new ArrayList<>();
        String store = storeId;
        String service = "getblock";
        String currency = "KWD";
        String governorate = governorateName;
        LinkedHashMap<String,String> builder = new LinkedHashMap<>();
        builder.put("store", store);
        builder.put("currency", currency);
        builder.put("service", service);
        builder.put("governorate", governorate);
        builder.put("area", areaName);
        loadingDialog.show();
        com.teltefen.sultancenter.a.api.ApiService calls = com.teltefen.sultancenter.a.api.RetrofitClient.getClient().create(com.teltefen.sultancenter.a.api.ApiService.class);
        retrofit2.Call<JsonObject> responseCall = calls.getBlock(builder);
        com.teltefen.sultancenter.a.api.Logger.log(responseCall.request().url().toString());
        responseCall.enqueue(new retrofit2.Callback<JsonObject>() {
            @Override
            public void onResponse(retrofit2.Call<JsonObject> call, Response<JsonObject> response) {
                if (response.isSuccessful()) {
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    com.google.gson.Gson gson = new com.google.gson.Gson();
                    com.teltefen.sultancenter.data_model.block.BlockResponse blockResponse;
                    try {
                        blockResponse = gson.fromJson(response.body(), com.teltefen.sultancenter.data_model.block.BlockResponse.class);
                        // Uses the same placeholder rule as areas: a non-empty list gets the
                        // placeholder in front, and an empty one becomes the placeholder alone.
                        if (blockResponse.getBlocks() != null && blockResponse.getBlocks().size() > 0) {
                            blocksArr.addAll(blockResponse.getBlocks());
                            com.teltefen.sultancenter.data_model.block.BlockItem block = new com.teltefen.sultancenter.data_model.block.BlockItem();
                            block.setBlockId("");
                            block.setBlockEnglish("");
                            block.setBlockArabic("");
                            block.setStoreId(0);
                            block.setBlockNumber(getString(R.string.select_block));
                            blocksArr.add(0, block);
                            populateBlocks(blocksArr);
                        } else {
                            com.teltefen.sultancenter.data_model.block.BlockItem block = new com.teltefen.sultancenter.data_model.block.BlockItem();
                            block.setBlockId("");
                            block.setBlockEnglish("");
                            block.setBlockArabic("");
                            block.setStoreId(0);
                            block.setBlockNumber(getString(R.string.select_block));
                            blocksArr.add(0, block);
                            populateBlocks(blocksArr);
                        }
                    } catch (Exception exp) {
                        exp.printStackTrace();
                    }
                } else {
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    Toast.makeText(getActivity(), R.string.something_went_wrong_please_try_again, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(retrofit2.Call<JsonObject> call, Throwable t) {
                loadingDialog.dismiss();
                Toast.makeText(getActivity(), R.string.something_went_wrong_please_try_again, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Only the block numbers reach the adapter, and the block listener reads them back as strings.
     * A held PACI result preselects the block whose number equals its block, with the last match
     * winning.
     */
    private void populateBlocks(ArrayList<com.teltefen.sultancenter.data_model.block.BlockItem> blocksArr) {
        ArrayList<String> blocksName = new ArrayList<>();
        for (com.teltefen.sultancenter.data_model.block.BlockItem block : blocksArr) {
            blocksName.add(block.getBlockNumber());
        }
        com.teltefen.sultancenter.adapter.address2.BlockAdapter blockAdapter = new com.teltefen.sultancenter.adapter.address2.BlockAdapter(activity, blocksName);
        blockAdapter.notifyDataSetChanged();
        blockSpinner.setAdapter(blockAdapter);

        if (savedAddress != null){
            if (savedAddress.getPaciData() != null){
                if (savedAddress.getPaciData().getBlock() != null){
                    for (int i = 0; i < blocksArr.size(); i++) {
                        if(blocksArr.get(i).getBlockNumber().equals(savedAddress.getPaciData().getBlock())){
                            blockSpinner.setSelection(i);
                        }
                    }
                }
            }
        }

    }

    /**
     * Runs the checks in a fixed order, and only the first failure produces a message and a scroll
     * to the bottom of its view. The order is language, names, birth date, interest, governorate,
     * area, block, street, building, floor, apartment, then phone. A null result means every check
     * passed.
     */
    private String validateForm(){
        String errorMsg = null;
        try {
            // Catches a language code equal to the "select language" text, which is the code given
            // to the placeholder store.
            if(languageCode != null && languageCode.equals(Objects.requireNonNull(getActivity()).getResources().getString(R.string.select_language))){
                errorMsg = getString(R.string.please_select_language);
                scrollView.scrollTo(0, languageSpinner.getBottom());
            }else if(languageLayout.getVisibility() == View.VISIBLE && languageCode == null) {
                scrollView.scrollTo(0, languageSpinner.getBottom());
                errorMsg = getString(R.string.please_select_language);
            }else if(TextUtils.isEmpty(firstNameField.getText().toString())){
                errorMsg = getString(R.string.enter_first_name);
                scrollView.scrollTo(0, firstNameField.getBottom());
            }else if(TextUtils.isEmpty(lastNameField.getText().toString())){
                errorMsg = getString(R.string.enter_last_name);
                scrollView.scrollTo(0, lastNameField.getBottom());
            }else if(TextUtils.isEmpty(birthDateField.getText().toString())){
                errorMsg = getString(R.string.enter_dob);
                scrollView.scrollTo(0, birthDateField.getBottom());
            }else if(interest == null || interest.equalsIgnoreCase(getString(R.string.select_interest))){
                errorMsg  = getString(R.string.please_select_interest);
                scrollView.scrollTo(0, interestSpinner.getBottom());
            }else if(governorateName == null || governorateName.equals(getString(R.string.select_governorate))){
                errorMsg = getString(R.string.select_gov);
                scrollView.scrollTo(0, governorateSpinner.getBottom());
            }else if(areaName == null || areaName.equals(getString(R.string.select_area))){
                errorMsg= getString(R.string.please_select_area);
                scrollView.scrollTo(0, areaSpinner.getBottom());
            }else if(blockName == null || blockName.equals(getString(R.string.select_block))){
                errorMsg = getString(R.string.please_select_block);
                scrollView.scrollTo(0, blockSpinner.getBottom());
            }else if(TextUtils.isEmpty(streetField.getText().toString())){
                errorMsg = getString(R.string.please_enter_street);
                scrollView.scrollTo(0, streetField.getBottom());
            }else if(TextUtils.isEmpty(buildingField.getText().toString())){
                errorMsg = getString(R.string.please_enter_building);
                scrollView.scrollTo(0, buildingField.getBottom());
            }else if(TextUtils.isEmpty(floorField.getText().toString())){
                errorMsg = getString(R.string.please_enter_flr);
                scrollView.scrollTo(0, floorField.getBottom());
            }else if(TextUtils.isEmpty(apartmentField.getText().toString())){
                errorMsg = getString(R.string.please_enter_apt);
                scrollView.scrollTo(0, apartmentField.getBottom());
            }else if(TextUtils.isEmpty(phoneField.getText().toString())){
                errorMsg = getString(R.string.please_enter_phone);
                scrollView.scrollTo(0, phoneField.getBottom());
            }else if (phoneField.getText().toString().trim().length() != 8){
                errorMsg = getString(R.string.please_enter_valid_phone);
                scrollView.scrollTo(0, phoneField.getBottom());
            }
        }catch (Exception exp){
            exp.printStackTrace();
        }
        return errorMsg;
    }

    /**
     * Builds a BillingAddress from the values Next copied out of the views, together with the
     * spinner names. City and company are always blank.
     */
    private void fillAddress(){
        // Phone numbers are stored with the Kuwait country code
        String phoneNumber = "965" + phoneValue;

        address = new com.teltefen.sultancenter.data_model.address2.BillingAddress();
        // Uses the name of the area last selected in the area spinner.
        address.setArea(areaName);
        address.setBlockNumber(blockName);
        address.setBuilding(buildingValue);
        address.setCity("");
        address.setCompany("");
        address.setContactNo(phoneNumber);
        address.setStreet(streetValue);
        address.setFloor(floorValue);
        address.setFlat(apartmentValue);
        address.setLandmark(landmarkValue);
        address.setGovernorate(governorateName);
        address.setFirstName(firstNameValue);
        address.setLastName(lastNameValue);
        // Holds an empty string unless Get Address set a number that no later governorate change
        // cleared.
        address.setPaciNumber(paciNumber);
    }

    /**
     * A null address yields "{}"; otherwise the map built by buildAddressJson is serialized.
     */
    private String toJsonString(com.teltefen.sultancenter.data_model.address2.BillingAddress addressModel) {
        JSONObject jsonObject = new JSONObject();
        if (addressModel != null) {
            jsonObject = buildAddressJson(addressModel);
        } else {
            return jsonObject.toString();
        }

        return jsonObject.toString();
    }

    /**
     * Maps the address onto the "bill"-prefixed keys the next step sends. The postcode is fixed to
     * "N/A", the country to "KW", the id to blank and default_address to "1". Because the source
     * is a HashMap, the key order in the JSON is not fixed.
     */
    private JSONObject buildAddressJson(com.teltefen.sultancenter.data_model.address2.BillingAddress addressModel) {
        HashMap<String, String> jsonObjectMap = new HashMap<>();
        jsonObjectMap.put("billfname", addressModel.getFirstName());
        jsonObjectMap.put("billlname", addressModel.getLastName());
        jsonObjectMap.put("billstreet1", addressModel.getStreet());
        jsonObjectMap.put("billcity", addressModel.getCity());
        jsonObjectMap.put("billpostcode", "N/A");
        jsonObjectMap.put("billphone", addressModel.getContactNo());
        jsonObjectMap.put("billgovernorate", addressModel.getGovernorate());
        jsonObjectMap.put("billcountry", "KW");
        jsonObjectMap.put("billarea", addressModel.getArea());
        jsonObjectMap.put("billblock_number", addressModel.getBlockNumber());
        jsonObjectMap.put("billbuilding", addressModel.getBuilding());
        jsonObjectMap.put("billfloor", addressModel.getFloor());
        jsonObjectMap.put("billflat", addressModel.getFlat());
        jsonObjectMap.put("billlandmark", addressModel.getLandmark());
        jsonObjectMap.put("billid", "");
        jsonObjectMap.put("billloyalty", addressModel.getLoyalty());
        jsonObjectMap.put("billpaci", addressModel.getPaciNumber());
        jsonObjectMap.put("default_address", "1");


        return new JSONObject(jsonObjectMap);
    }

    /**
     * Returns the message text when StringUtils.isNotValidLength rejects the typed number, and
     * null otherwise.
     */
    private String validatePaci(){
        String errorMessage = null;
        if(StringUtils.isNotValidLength(paciField.getText().toString())){
            errorMessage = activity.getResources().getString(R.string.display_paci_number);
        }
        return errorMessage;
    }

    /**
     * Asks the server for the address registered under a PACI number and, on success, refills the
     * address part of the form from the answer.
     */
    private void lookupPaci(String paciNumber) {

        String service = "getaddressfrompacinumber";
        String currency = "KWD";

        LinkedHashMap<String,String> builder = new LinkedHashMap<>();
        builder.put("store", storeId);
        builder.put("currency", currency);
        builder.put("service", service);
        builder.put("pacinumber", paciNumber);
        builder.put("customer_id", "");
        builder.put("is_check_out", "false");


        loadingDialog.show();
        com.teltefen.sultancenter.a.api.ApiService calls = com.teltefen.sultancenter.a.api.RetrofitClient.getClient().create(com.teltefen.sultancenter.a.api.ApiService.class);
        retrofit2.Call<JsonObject> responseCall = calls.getAddressFromPaciNumber(builder);
        com.teltefen.sultancenter.a.api.Logger.log(responseCall.request().url().toString());
        responseCall.enqueue(new retrofit2.Callback<JsonObject>() {
            @Override
            public void onResponse(retrofit2.Call<JsonObject> call, Response<JsonObject> response) {
                if (response.isSuccessful()) {
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    com.google.gson.Gson gson = new com.google.gson.Gson();
                    try {
                        // The body is turned back into text so org.json can read "status". Only
                        // "1" counts as found; otherwise the server's "message" is toasted. A
                        // missing key throws JSONException, which is caught and printed.
                        String jsonData = gson.toJson(response.body());
                        JSONObject jsonObject = new JSONObject(jsonData);
                        if (jsonObject.getString("status").equals("1")) {
                            PaciAddressResponse paciAddressResponse = gson.fromJson(response.body(), PaciAddressResponse.class);
                            if (paciAddressResponse != null) {
                                fillFromSavedAddress(paciAddressResponse);
                                // The parameter shadows the field, so the field is assigned
                                // through the outer instance.
                                SignUpFragment.this.paciNumber = paciNumber;
                                // The flag is raised after the spinners are refilled. The
                                // governorate listener resets it when the lookup's selection is
                                // reported, which keeps the freshly filled fields from being
                                // cleared.
                                paciFound = true;
                            }
                        } else {
                            Toast.makeText(getActivity(), jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException exp) {
                        exp.printStackTrace();
                    }
                } else {
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    Toast.makeText(getActivity(), R.string.something_went_wrong_please_try_again, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(retrofit2.Call<JsonObject> call, Throwable t) {
                loadingDialog.dismiss();
                Toast.makeText(getActivity(), R.string.something_went_wrong_please_try_again, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Stores the response in savedAddress first, because every populate method matches spinner
     * entries against it. Setting the new adapters fires the spinner listeners, so the governorate
     * listener requests areas and the area listener requests blocks. populateAreas and
     * populateBlocks then reselect the looked-up names from those server lists.
     */
    private void fillFromSavedAddress(PaciAddressResponse paciAddressResponse) {
        savedAddress = paciAddressResponse;
        ArrayList<String> governorateNames = new ArrayList<>();
        ArrayList<String> blockNames = new ArrayList<>();
        String street = paciAddressResponse.getPaciData().getStreet();
        String building = paciAddressResponse.getPaciData().getHouse();

        String Governorate = paciAddressResponse.getPaciData().getGovernorate();
        String country = paciAddressResponse.getPaciData().getCountry();
        String block = paciAddressResponse.getPaciData().getBlock();
        String flat = paciAddressResponse.getPaciData().getApartment();
        String floor = paciAddressResponse.getPaciData().getFloor();
        String city = paciAddressResponse.getPaciData().getCity();
        String landmark = paciAddressResponse.getPaciData().getLandmark();

        governorateNames.add(Governorate);
        governorateNames.addAll(paciAddressResponse.getAdditionalAddressData().getGovernorates());
        Set<String> govSet = new HashSet<>(governorateNames);
        governorateNames.clear();
        governorateNames.addAll(govSet);

        // The governorate spinner is fed from the response's governorate list, with a placeholder
        // added in front.
        ArrayList<String> governorates = new ArrayList<>(paciAddressResponse.getAdditionalAddressData().getGovernorates());
        List<com.teltefen.sultancenter.data_model.area.Area> areas = paciAddressResponse.getAdditionalAddressData().getAreas();

        ArrayList<String> paciBlockNames = new ArrayList<>();
        for (com.teltefen.sultancenter.data_model.paci.PaciBlock paciBlock : paciAddressResponse.getAdditionalAddressData().getPaciBlocks()) {
            paciBlockNames.add(paciBlock.getBlockNumber());
        }
        // The looked-up block plus the offered ones, without duplicates
        blockNames.add(block);
        blockNames.addAll(paciBlockNames);
        Set<String> blockSet = new HashSet<>();
        blockSet.addAll(blockNames);
        blockNames.clear();
        blockNames.addAll(blockSet);
        // areaList is emptied, so the area listener's size check fails and it requests blocks for
        // the selected area name through its fallback branch.
        areaList = new ArrayList<>();
        populateGovernorateNames(governorates);
        populateAreaList(areas);
        populateBlockNames(blockNames);
        // The text fields are filled last, after the spinners are reset.
        fillAddressFields(street, building, flat, floor);
    }
    /**
     * Adds the placeholder at index 0 of the given list, then selects the entry equal to the
     * looked-up governorate, with the last match winning.
     */
    private void populateGovernorateNames(ArrayList<String> governorates) {
        governorates.add(0,getString(R.string.select_governorate));
        com.teltefen.sultancenter.adapter.address2.GovernorateAdapter adapter = new com.teltefen.sultancenter.adapter.address2.GovernorateAdapter(Objects.requireNonNull(getActivity()), governorates);
        governorateSpinner.setAdapter(adapter);
        for (int i = 0; i < governorates.size(); i++) {
            if(governorates.get(i).equals(savedAddress.getPaciData().getGovernorate())){
                governorateSpinner.setSelection(i);
            }
        }
    }
    /**
     * Uses the response's areas as they are, with no placeholder, and selects the one named like
     * the looked-up area.
     */
    private void populateAreaList(List<com.teltefen.sultancenter.data_model.area.Area> areaItems) {
        com.teltefen.sultancenter.adapter.address2.AreaAdapter areaAdapter = new com.teltefen.sultancenter.adapter.address2.AreaAdapter(Objects.requireNonNull(getActivity()), areaItems);
        areaSpinner.setAdapter(areaAdapter);
        for (int i = 0; i < areaItems.size(); i++) {
            if(areaItems.get(i).getName().equals(savedAddress.getPaciData().getArea())){
                areaSpinner.setSelection(i);
            }
        }
    }
    /**
     * The block names arrive deduplicated but in HashSet order, with no placeholder. The looked-up
     * block is selected by equal text.
     */
    private void populateBlockNames(ArrayList<String> blockNumbers) {
        com.teltefen.sultancenter.adapter.address2.BlockAdapter adapter = new com.teltefen.sultancenter.adapter.address2.BlockAdapter(Objects.requireNonNull(getActivity()), blockNumbers);
        blockSpinner.setAdapter(adapter);
        for (int i = 0; i < blockNumbers.size(); i++) {
            if(blockNumbers.get(i).equals(savedAddress.getPaciData().getBlock())){
                blockSpinner.setSelection(i);
            }
        }
    }
    private void fillAddressFields(String street, String building, String flat, String floor) {
        streetField.setText(street);
        buildingField.setText(building);
        apartmentField.setText(flat);
        floorField.setText(floor);
        // Landmark is cleared rather than filled, so a landmark typed before the lookup is lost.
        landmarkField.setText("");
    }
}
