/*
 * Shows a billing-address form whose governorate, area and block spinners are filled by chained
 * network requests, then validates the entries and saves them as the customer's billing address.
 * Loading governorates fills the first spinner. Each governorate selection requests areas, and
 * each real area selection requests blocks, so the spinners fill in that order. Each list put into
 * a spinner starts with a placeholder at position 0, and the shared areas list is read at spinner
 * position minus one. On submit, the form becomes a BillingAddress that is turned into JSON,
 * Base64-encoded and posted; a successful save pops this fragment and, for home delivery,
 * refreshes the header's store information.
 */
package com.teltefen.sultancenter.fragment.address;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.teltefen.sultancenter.MainActivity;
import com.teltefen.sultancenter.R;
import com.teltefen.sultancenter.adapter.country.CountryAdapter;
import com.teltefen.sultancenter.adapter.governorate.GovernorateAdapter;
import com.teltefen.sultancenter.adapter.localizedgovernorate.LocalizedGovernorateAdapter;
import com.teltefen.sultancenter.base_class.BaseFragment;
import com.teltefen.sultancenter.data_model.address2.BillingAddress;
import com.teltefen.sultancenter.data_model.area.Area;
import com.teltefen.sultancenter.data_model.area.AreaResponse;
import com.teltefen.sultancenter.data_model.block.BlockItem;
import com.teltefen.sultancenter.data_model.block.BlockResponse;
import com.teltefen.sultancenter.data_model.governorate.Governorate;
import com.teltefen.sultancenter.data_model.governorate.GovernorateResponse;
import com.teltefen.sultancenter.data_model.store2.StoreInfo;
import com.teltefen.sultancenter.fragment.home.AppVersionInfo;
import com.teltefen.sultancenter.a.api.ApiService;
import com.teltefen.sultancenter.a.api.Logger;
import com.teltefen.sultancenter.a.api.RetrofitClient;
import com.teltefen.sultancenter.utilities.NetworkChecker;
import com.teltefen.sultancenter.utilities.custom_lib_model.KeyboardUtils;
import com.teltefen.sultancenter.utilities.custom_lib_model.Base64Helper;
import com.teltefen.sultancenter.utilities.custom_lib_model.DialogHelper;
import com.teltefen.sultancenter.utilities.dialog.ProgressDialogFactory;
import com.teltefen.sultancenter.utilities.session.AppPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Objects;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import static com.teltefen.sultancenter.utilities.helper.StringUtils.isNotBlank;

/**
 * Used to manage the form based functionalities
 */
public class AddressFormFragment extends BaseFragment implements View.OnClickListener {

    private ScrollView scrollView;
    private View rootView;
    private Activity activity;
    /**
     * One progress dialog serves every request here. Each load shows it before enqueueing, and
     * each response or failure dismisses it, so requests that overlap share one visible dialog.
     */
    private Dialog progressDialog;

    private AppPreferences appPreferences;
    /**
     * Areas from the latest area response, in server order. Area spinner position p maps to
     * areas.get(p - 1), because position 0 holds the placeholder. Each area load replaces the
     * list, and it becomes empty when the response has no areas.
     */
    private List<Area> areas;
    private NetworkChecker networkChecker;
    private Button submitButton;

    private LinearLayout governorateLayout, areaLayout, blockLayout;

    private Spinner governorateSpinner, areaSpinner, blockSpinner;

    /**
     * Holds the latest store-information call started by updateHeader.
     */
    private Call<StoreInfo> storeInfoCall;

    /**
     * Text of the current item in each spinner. When position 0 is chosen this is the placeholder
     * text, which validateForm compares against the matching placeholder string.
     */
    private String selectedGovernorate, selectedArea, selectedBlock;


    private Typeface semiboldTypeface = null;
    private Typeface regularTypeface = null;
    private TextView billingAddressLabel, governorateLabel, areaLabel, blockLabel, streetLabel, buildingLabel, floorLabel, apartmentLabel, contactLabel, landmarkLabel;
    private EditText streetEdit, buildingEdit, floorEdit, apartmentEdit, landmarkEdit, contactOneEdit, contactTwoEdit;
    /**
     * billingAddress is created in initServices and is only checked for null in buildAddresses.
     * addressDetails is rebuilt from the form on each valid submit, and it is the object that gets
     * serialized and sent.
     */
    private BillingAddress billingAddress, addressDetails;


    /**
     * Sets up the shared header, inflates the form and wires the spinners so that each selection
     * drives the next request. initServices must run before bindViews, because bindViews reads the
     * language from appPreferences. applyTypefaces needs both the loaded typefaces and the bound
     * views.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The header views are static fields of MainActivity, so these calls change the activity's
        // toolbar for as long as this form is shown.
        MainActivity.headerLayout.setVisibility(View.VISIBLE);
        MainActivity.headerLayout.setVisibility(View.VISIBLE);
        MainActivity.menuButton.setVisibility(View.VISIBLE);
        MainActivity.cartLayout.setVisibility(View.VISIBLE);
        MainActivity.appLogo.setVisibility(View.INVISIBLE);
        MainActivity.updateToolbar();
        MainActivity.refreshCartCount();
        rootView = inflater.inflate(R.layout.fragment_account_i_dont_have_paci, container, false);
        initServices();
        bindViews(rootView);
        applyTypefaces();

        // The governorate request is asynchronous. Retrofit delivers its callback on the main
        // thread after onCreateView returns, so the listeners attached below are in place before
        // the spinner gets its adapter.
        if (networkChecker.isConnected()) {
            loadGovernorates();
        } else {
            new DialogHelper().showMessageDialog(getActivity(), getString(R.string.internet_connection),
                    getResources().getString(R.string.internet_not_available));
        }

        // Runs for every position, including the placeholder at 0, so selecting the placeholder
        // also requests areas with the placeholder text as the governorate. The spinner's text is
        // sent, not a governorate id.
        governorateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                selectedGovernorate = governorateSpinner.getSelectedItem().toString();
                if (networkChecker.isConnected()) {
                    loadAreas(selectedGovernorate);
                } else {
                    new DialogHelper().showMessageDialog(getActivity(), getString(R.string.internet_connection),
                            getResources().getString(R.string.internet_not_available));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


        // Position 0 is the placeholder, and an empty areas list means there are no real entries,
        // so neither case loads blocks. For areas [A, B], choosing position 2 sends the id of
        // areas.get(1).
        areaSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                selectedArea = areaSpinner.getSelectedItem().toString();
                if (areas.size() > 0 && i > 0) {
                    if (networkChecker.isConnected()) {
                        if (areaSpinner.getSelectedItemPosition() > 0) {
                            loadBlocks(areas.get(areaSpinner.getSelectedItemPosition() - 1).getAreaId(), selectedGovernorate);
                        }
                    } else {
                        new DialogHelper().showMessageDialog(getActivity(), getString(R.string.internet_connection),
                                getResources().getString(R.string.internet_not_available));
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Only records the text; choosing a block starts no request.
        blockSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                selectedBlock = blockSpinner.getSelectedItem().toString();

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        submitButton.setOnClickListener(this);
        return rootView;
    }

    /**
     * Looks up every view the form uses. appPreferences must already be set, because an "ar"
     * language setting switches the three spinners to right-to-left layout.
     */
    private void bindViews(View rootView) {
        governorateSpinner = rootView.findViewById(R.id.spinner_governrate);
        areaSpinner = rootView.findViewById(R.id.spinner_area);
        blockSpinner = rootView.findViewById(R.id.spinner_block);
        if (appPreferences.getLanguage().equalsIgnoreCase("ar")) {
            governorateSpinner.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            areaSpinner.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            blockSpinner.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
        governorateLayout = rootView.findViewById(R.id.ll_governrate);
        areaLayout = rootView.findViewById(R.id.ll_area);
        blockLayout = rootView.findViewById(R.id.ll_block);
        billingAddressLabel = rootView.findViewById(R.id.txt_billing_address);
        governorateLabel = rootView.findViewById(R.id.txt_governrate);
        areaLabel = rootView.findViewById(R.id.txt_area);
        blockLabel = rootView.findViewById(R.id.txt_block_number);
        streetLabel = rootView.findViewById(R.id.txt_street);
        buildingLabel = rootView.findViewById(R.id.txt_building_number);
        apartmentLabel = rootView.findViewById(R.id.txt_apartment_number);
        floorLabel = rootView.findViewById(R.id.txt_floor);
        landmarkLabel = rootView.findViewById(R.id.txt_landmark);
        contactLabel = rootView.findViewById(R.id.txt_contact_number);
        submitButton = rootView.findViewById(R.id.submit_billing_button);
        scrollView = rootView.findViewById(R.id.scrollview);
        streetEdit = rootView.findViewById(R.id.edt_street);
        buildingEdit = rootView.findViewById(R.id.edt_building_number);
        floorEdit = rootView.findViewById(R.id.edt_floor);
        apartmentEdit = rootView.findViewById(R.id.edt_apartment_number);
        landmarkEdit = rootView.findViewById(R.id.edt_landmark);
        contactOneEdit = rootView.findViewById(R.id.edt_contact_number_one);
        contactTwoEdit = rootView.findViewById(R.id.edt_contact_number_two);
        activity = getActivity();
    }

    /**
     * Creates the helpers the rest of the fragment uses and loads both typefaces from bundled font
     * assets. Objects.requireNonNull throws if the fragment is not attached to an activity.
     */
    private void initServices() {

        activity = getActivity();
        billingAddress = new BillingAddress();
        appPreferences = new AppPreferences(getActivity());
        progressDialog = new ProgressDialogFactory().createProgressDialog(getActivity());
        networkChecker = new NetworkChecker(getActivity());
        semiboldTypeface = Typeface.createFromAsset(Objects.requireNonNull(getActivity()).getAssets(), "fonts/open-sans/OpenSans-Semibold.ttf");
        regularTypeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/open-sans/OpenSans-Regular.ttf");
        areas = new ArrayList<>();

    }

    /**
     * Labels get the semibold face and the input fields get the regular face.
     */
    private void applyTypefaces() {
        billingAddressLabel.setTypeface(semiboldTypeface);
        governorateLabel.setTypeface(semiboldTypeface);
        areaLabel.setTypeface(semiboldTypeface);
        blockLabel.setTypeface(semiboldTypeface);
        streetLabel.setTypeface(semiboldTypeface);
        buildingLabel.setTypeface(semiboldTypeface);
        apartmentLabel.setTypeface(semiboldTypeface);
        floorLabel.setTypeface(semiboldTypeface);
        landmarkLabel.setTypeface(semiboldTypeface);
        contactLabel.setTypeface(semiboldTypeface);
        streetEdit.setTypeface(regularTypeface);
        buildingEdit.setTypeface(regularTypeface);
        floorEdit.setTypeface(regularTypeface);
        apartmentEdit.setTypeface(regularTypeface);
        landmarkEdit.setTypeface(regularTypeface);
        contactOneEdit.setTypeface(regularTypeface);
        contactTwoEdit.setTypeface(regularTypeface);

    }

    /**
     * Returns the name of the first missing or invalid field, or null when the form is valid.
     */
    private String validateForm() {
        // Reads the fields by id from rootView. In the locals, contactNumberOne holds the second
        // contact field, contactNumberTwo the street, contactNumberthree the building number,
        // firstName the floor and lastName the apartment. The landmark is read and discarded, and
        // the first contact field is not read.
        String errorMsg = null;
        String contactNumberOne = getTextById(rootView, R.id.edt_contact_number_two);
        String contactNumberTwo = getTextById(rootView, R.id.edt_street);
        String contactNumberthree = getTextById(rootView, R.id.edt_building_number);
        String firstName = getTextById(rootView, R.id.edt_floor);
        String lastName = getTextById(rootView, R.id.edt_apartment_number);
        getTextById(rootView, R.id.edt_landmark);


        // A spinner check fails when the selection fails isNotBlank or still equals its
        // placeholder string, so leaving any spinner on position 0 reports that field. The checks
        // run in form order and only the first failure is reported.
        if (!isNotBlank(selectedGovernorate) || selectedGovernorate.equals(Objects.requireNonNull(getActivity()).getResources().getString(R.string.select_governorate))) {
            errorMsg = activity.getResources().getString(R.string.display_governrate);
        } else if (!isNotBlank(selectedArea) || selectedArea.equals(getActivity().getResources().getString(R.string.select_area))) {
            errorMsg = activity.getResources().getString(R.string.display_area);
        } else if (!isNotBlank(selectedBlock) || selectedBlock.equals(getActivity().getResources().getString(R.string.select_block))) {
            errorMsg = activity.getResources().getString(R.string.display_block);
        } else if (!isNotBlank(contactNumberTwo)) {
            errorMsg = activity.getResources().getString(R.string.display_street);
            scrollView.smoothScrollTo(0, blockSpinner.getBottom());
            streetEdit.requestFocus();
        } else if (!isNotBlank(contactNumberthree)) {
            errorMsg = activity.getResources().getString(R.string.display_building_number);
            scrollView.smoothScrollTo(0, streetEdit.getBottom());
            buildingEdit.requestFocus();
        } else if (!isNotBlank(firstName)) {
            errorMsg = activity.getResources().getString(R.string.display_floor);
            scrollView.smoothScrollTo(0, apartmentEdit.getBottom());
            floorEdit.requestFocus();
        } else if (!isNotBlank(lastName)) {
            errorMsg = activity.getResources().getString(R.string.display_apartment);
            scrollView.smoothScrollTo(0, buildingEdit.getBottom());
            apartmentEdit.requestFocus();
        } else if (!isNotBlank(contactNumberOne)) {
            errorMsg = activity.getResources().getString(R.string.display_contact_no);
            scrollView.smoothScrollTo(0, floorEdit.getBottom());
            contactTwoEdit.requestFocus();
        } else {
            // Reached only when contactNumberOne is non-blank, so the length and digit test
            // decides the result. For example, "1234567" (7 characters) or "1234a567" gives the
            // eight-digit message, while "12345678" passes and leaves errorMsg null.
            if (!isNotBlank(contactNumberOne) || contactNumberOne.length() < 8 || !TextUtils.isDigitsOnly(contactNumberOne)) {
                if (!isNotBlank(contactNumberOne)) {
                    errorMsg = activity.getResources().getString(R.string.phone_number_);
                    scrollView.smoothScrollTo(0, floorEdit.getBottom());
                    contactTwoEdit.requestFocus();
                } else {
                    errorMsg = activity.getResources().getString(R.string.plz_enter_eight_degits);
                    scrollView.smoothScrollTo(0, floorEdit.getBottom());
                    contactTwoEdit.requestFocus();
                }
            }
        }


        return errorMsg;
    }

    /**
     * Returns the view's text, or an empty string when no TextView with that id exists under v, so
     * callers never receive null from it.
     */
    private static String getTextById(View v, int strfield) {
        String value = "";
        TextView textView = v.findViewById(strfield);
        if (textView != null) {
            value = textView.getText().toString();
        }
        return value;
    }

    /**
     * Both arguments are expected to be already passed through Base64Helper by the caller. The
     * request also sends the saved delivery method and a fixed currency.
     */
    private void updateProfile(String addressDetails, String profile) {

        // LinkedHashMap keeps the parameters in insertion order. The store falls back to "1" when
        // no store id is saved, and every request builder in this class uses the same fallback.
        LinkedHashMap<String, String> hashMap = new LinkedHashMap<>();
        if (appPreferences.getStoreId() != null && !TextUtils.isEmpty(appPreferences.getStoreId())) {
            hashMap.put("store", appPreferences.getStoreId());
        } else {
            hashMap.put("store", "1");
        }
        hashMap.put("currency", "KWD");
        hashMap.put("service", "customerprofileupdate");
        hashMap.put("customer_id", appPreferences.getUserId());
        // The shipping address is sent empty and the choice field names the billing address, so
        // only the billing part carries data.
        hashMap.put("shippaddress", "");
        hashMap.put("shipbillchoice", "billingaddress");
        hashMap.put("billaddress", addressDetails);
        hashMap.put("profile", profile);
        hashMap.put("delivery_method", appPreferences.getDeliveryMethod());

        // Shown before enqueueing. Both the success and error branches dismiss it before doing
        // anything else.
        progressDialog.show();

        Call<JsonObject> call = RetrofitClient.getClient().create(ApiService.class).updateCustomerProfile(hashMap);
        Logger.log(call.request().url().toString());
        call.enqueue(new Callback<JsonObject>() {

            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {

                if (response.isSuccessful()) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }

                    Gson gson = new Gson();
                    try {

                        // The Gson JsonObject body is written back to text and parsed with
                        // org.json to read "status" and "message". A missing key or a null body
                        // throws, and the exception is only printed; the dialog is already
                        // dismissed by then.
                        String responseStr = gson.toJson(response.body());
                        JSONObject jsonObject = new JSONObject(responseStr);
                        // Status "1" means the address was saved. The header is refreshed only for
                        // home delivery. The fragment in content_frame is then removed and the
                        // back stack popped, which returns to the previous screen.
                        if (jsonObject.getString("status").equals("1")) {

                            if (appPreferences.getDeliveryMethod().equalsIgnoreCase("home_delivery")) {
                                updateHeader();
                            }
                            FragmentManager manager = Objects.requireNonNull(getActivity()).getSupportFragmentManager();
                            FragmentTransaction trans = manager.beginTransaction();
                            trans.remove(Objects.requireNonNull(manager.findFragmentById(R.id.content_frame)));
                            trans.commit();
                            manager.popBackStack();

                        } else {

                            Toast.makeText(getActivity(), jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    Toast.makeText(getActivity(), R.string.something_went_wrong_please_try_again, Toast.LENGTH_SHORT).show();

                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // Dismissed here without the isShowing check that the response branches use.
                progressDialog.dismiss();
                Toast.makeText(getActivity(), R.string.something_went_wrong_please_try_again, Toast.LENGTH_LONG).show();
            }
        });

    }

    /**
     * Requests the governorate list for country code KW and fills the first spinner. When the list
     * is missing or empty the spinner gets no adapter, so no area request can follow.
     */
    private void loadGovernorates() {
        LinkedHashMap<String, String> hashMap = new LinkedHashMap<>();
        if (appPreferences.getStoreId() != null && !TextUtils.isEmpty(appPreferences.getStoreId())) {
            hashMap.put("store", appPreferences.getStoreId());
        } else {
            hashMap.put("store", "1");
        }
        hashMap.put("currency", "KWD");
        hashMap.put("service", "getgovernorate");
        hashMap.put("country", "KW");
        hashMap.put("customer_id", appPreferences.getUserId());
        hashMap.put("is_check_out", "false");

        progressDialog.show();
        Call<JsonObject> call = RetrofitClient.getClient().create(ApiService.class).getGovernorate(hashMap);
        Logger.log(call.request().url().toString());

        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {


                if (response.isSuccessful()) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    Gson gson = new Gson();
                    try {
                        GovernorateResponse governorateResponse = gson.fromJson(response.body(), GovernorateResponse.class);
                        if (governorateResponse.getGovernorates() != null && governorateResponse.getGovernorates().size() > 0) {
                            ArrayList<Governorate> governorates = new ArrayList<>();
                            // The cast expects an ArrayList, which Gson produces for List fields
                            // by default; any other list type would throw ClassCastException,
                            // which the catch below prints.
                            governorates = (ArrayList<Governorate>) governorateResponse.getGovernorates();

                            // A placeholder with an empty id goes at index 0, so the spinner opens
                            // on the prompt and validateForm can detect it by its text.
                            Governorate governorate = new Governorate();
                            governorate.setGovernorateId("");
                            governorate.setGovernorateName(getString(R.string.select_governorate));
                            governorates.add(0, governorate);

                            populateGovernorates(governorates);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    Toast.makeText(getActivity(), R.string.something_went_wrong_please_try_again, Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                progressDialog.dismiss();
                Toast.makeText(getActivity(), R.string.something_went_wrong_please_try_again, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Only names reach the adapter and the governorate ids are dropped, so later requests and the
     * saved address identify the governorate by its displayed name.
     */
    private void populateGovernorates(ArrayList<Governorate> governorates) {
        ArrayList<String> govData = new ArrayList<>();
        for (Governorate governorate : governorates) {
            govData.add(governorate.getGovernorateName());
        }

        LocalizedGovernorateAdapter rulesAdapter = new LocalizedGovernorateAdapter(getActivity(), govData);
        governorateSpinner.setAdapter(rulesAdapter);

    }

    /**
     * Requests the areas of the given governorate, sent as its spinner text, and refills the area
     * spinner. govData is final so the callback can add to it.
     */
    private void loadAreas(String selectedGovernorate) {
        final ArrayList<String> govData = new ArrayList<>();
        LinkedHashMap<String, String> hashMap = new LinkedHashMap<>();
        if (appPreferences.getStoreId() != null && !TextUtils.isEmpty(appPreferences.getStoreId())) {
            hashMap.put("store", appPreferences.getStoreId());
        } else {
            hashMap.put("store", "1");
        }
        hashMap.put("currency", "KWD");
        hashMap.put("service", "getgovernorate");
        hashMap.put("governorate", selectedGovernorate);
        hashMap.put("customer_id", appPreferences.getUserId());
        hashMap.put("is_check_out", "false");

        progressDialog.show();
        Call<JsonObject> call = RetrofitClient.getClient().create(ApiService.class).getArea(hashMap);
        Logger.log(call.request().url().toString());
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {

                if (response.isSuccessful()) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    Gson gson = new Gson();
                    try {
                        AreaResponse areaResponse = gson.fromJson(response.body(), AreaResponse.class);
                        // The shared list is replaced before the names are built, so spinner
                        // positions and list indexes stay aligned. A null area list becomes an
                        // empty one, which the area listener treats as having no real entries.
                        areas = areaResponse.getAreas() != null ? areaResponse.getAreas() : new ArrayList<Area>();
                        if (areaResponse.getAreas() != null && areaResponse.getAreas().size() > 0) {

                            for (int i = 0; i < areaResponse.getAreas().size(); i++) {

                                govData.add(areaResponse.getAreas().get(i).getAreaName());
                            }
                            // The placeholder is inserted after the names, shifting each name up
                            // one place: for areas [A, B] the spinner reads [placeholder, A, B].
                            govData.add(0, getActivity().getResources().getString(R.string.select_area));
                            populateAreas(govData);

                        } else {
                            // With no areas the spinner holds only the placeholder, so no block
                            // request can follow.
                            govData.add(0, getActivity().getResources().getString(R.string.select_area));
                            populateAreas(govData);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    Toast.makeText(getActivity(), R.string.something_went_wrong_please_try_again, Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                progressDialog.dismiss();
                Toast.makeText(getActivity(), R.string.something_went_wrong_please_try_again, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Makes the area row visible and gives the spinner a new adapter built from the names.
     */
    private void populateAreas(ArrayList<String> areas) {

        GovernorateAdapter adapter = new GovernorateAdapter(getActivity(), areas);
        areaLayout.setVisibility(View.VISIBLE);
        areaSpinner.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }


    /**
     * areaId comes from the areas list, and governorateId receives the governorate spinner text.
     * Fills the block spinner with a placeholder followed by the server's blocks.
     */
    private void loadBlocks(String areaId, String governorateId) {
        ArrayList<BlockItem> govData = new ArrayList<>();
        LinkedHashMap<String, String> hashMap = new LinkedHashMap<>();
        if (appPreferences.getStoreId() != null && !TextUtils.isEmpty(appPreferences.getStoreId())) {
            hashMap.put("store", appPreferences.getStoreId());
        } else {
            hashMap.put("store", "1");
        }
        hashMap.put("currency", "KWD");
        hashMap.put("service", "getblock");
        hashMap.put("governorate", governorateId);
        hashMap.put("area", areaId);

        progressDialog.show();
        Call<JsonObject> call = RetrofitClient.getClient().create(ApiService.class).getBlock(hashMap);
        Logger.log(call.request().url().toString());
        call.enqueue(new Callback<JsonObject>() {

            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {

                if (response.isSuccessful()) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    Gson gson = new Gson();
                    try {

                        BlockResponse areaResponse = gson.fromJson(response.body(), BlockResponse.class);
                        if (areaResponse.getBlocks() != null && areaResponse.getBlocks().size() > 0) {
                            govData.addAll(areaResponse.getBlocks());
                            // The placeholder block has empty fields and the select_block text as
                            // its number, which is the only field the spinner shows. Both branches
                            // put it at index 0, so an empty response leaves a spinner that holds
                            // only the placeholder.
                            BlockItem blockItem = new BlockItem();
                            blockItem.setBlockArabic("");
                            blockItem.setBlockEnglish("");
                            blockItem.setBlockId("");
                            blockItem.setStoreId(0);
                            blockItem.setBlockNumber(getString(R.string.select_block));
                            govData.add(0, blockItem);
                            populateBlocks(govData);
                        } else {

                            BlockItem blockItem = new BlockItem();
                            blockItem.setBlockArabic("");
                            blockItem.setBlockEnglish("");
                            blockItem.setBlockId("");
                            blockItem.setStoreId(0);
                            blockItem.setBlockNumber(getString(R.string.select_block));
                            govData.add(0, blockItem);
                            populateBlocks(govData);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    Toast.makeText(getActivity(), R.string.something_went_wrong_please_try_again, Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                progressDialog.dismiss();
                Toast.makeText(getActivity(), R.string.something_went_wrong_please_try_again, Toast.LENGTH_LONG).show();
            }
        });

    }

    /**
     * The spinner shows block numbers only. The chosen text becomes selectedBlock, which
     * buildAddresses stores as the address block number.
     */
    private void populateBlocks(ArrayList<BlockItem> countryList) {

        ArrayList<String> govData = new ArrayList<>();
        for (BlockItem blockItem : countryList) {
            govData.add(blockItem.getBlockNumber());
        }

        CountryAdapter adapter = new CountryAdapter(activity, govData);
        adapter.notifyDataSetChanged();
        blockLayout.setVisibility(View.VISIBLE);
        blockSpinner.setAdapter(adapter);

    }

    /**
     * Only the submit button is registered with this listener. It hides the keyboard and
     * validates. On failure it shows please_enter, a space and the field name, for example the
     * please_enter text followed by display_street when the street is empty. On success it builds,
     * encodes and posts the address if the device is connected.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.submit_billing_button:
                KeyboardUtils.hideKeyboard(getActivity(), v);
                String error = validateForm();
                if (error != null) {
                    new DialogHelper().showDialogWithoutTitle(getActivity(), getActivity().getResources().getString(R.string.please_enter) + " " + error);
                } else {

                    buildAddresses();
                    // The profile parameter is the saved email, sent back unchanged with the new billing address.
                    String profile = Base64Helper.encodeBase64(appPreferences.getUserEmail());
                    // The address JSON is Base64-encoded here and sent as billaddress by
                    // updateProfile.
                    String addressBill = Base64Helper.encodeBase64(buildAddressJson(addressDetails));
                    if (networkChecker.isConnected()) {
                        updateProfile(addressBill, profile);
                    } else {
                        new DialogHelper().showMessageDialog(getActivity(), getString(R.string.internet_connection),
                                getResources().getString(R.string.internet_not_available));
                    }
                }
                break;
        }
    }

    /**
     * Reads the text fields again instead of reusing validateForm's values. In the locals,
     * contactNumberTwo holds the second contact field, contactNumberthree the street,
     * contactNumberfour the building, firstName the floor, lastName the apartment and address1 the
     * landmark.
     */
    private void buildAddresses() {

        if (billingAddress != null) {

            String contactNumberTwo = getTextById(rootView, R.id.edt_contact_number_two);
            String contactNumberthree = getTextById(rootView, R.id.edt_street);
            String contactNumberfour = getTextById(rootView, R.id.edt_building_number);
            String firstName = getTextById(rootView, R.id.edt_floor);
            String lastName = getTextById(rootView, R.id.edt_apartment_number);
            String address1 = getTextById(rootView, R.id.edt_landmark);

            // Kuwait dialling code prefix
            String companyName = "965" + contactNumberTwo;
            String countryName = selectedGovernorate;
            // validateForm has already rejected the placeholder text, so the position is at least
            // 1 and position - 1 indexes areas; for example, position 3 gives the id of
            // areas.get(2). The area id is stored, not its name.
            String cityName = areas.get(areaSpinner.getSelectedItemPosition() - 1).getAreaId();
            String postalCode = selectedBlock;
            // The first and last names come from the saved login details, not from the form.
            String profileFirstName = appPreferences.getLoginDetail().getFirstname();
            String profileLastName = appPreferences.getLoginDetail().getLastname();


            // A new object is built on each submit, with city and company left empty.
            addressDetails = new BillingAddress();
            addressDetails.setArea(cityName);
            addressDetails.setBlockNumber(postalCode);
            addressDetails.setBuilding(contactNumberfour);
            addressDetails.setCity("");
            addressDetails.setCompany("");
            addressDetails.setContactNo(companyName);
            addressDetails.setStreet(contactNumberthree);
            addressDetails.setFloor(firstName);
            addressDetails.setFlat(lastName);
            addressDetails.setLandmark(address1);
            addressDetails.setGovernorate(countryName);
            addressDetails.setFirstName(profileFirstName);
            addressDetails.setLastName(profileLastName);

        }
    }

    /**
     * Returns "{}" when address is null; otherwise returns the JSON text of buildAddressObject.
     */
    private String buildAddressJson(BillingAddress address) {
        JSONObject addressJson = new JSONObject();

        if (address != null) {
            addressJson = buildAddressObject(address);
        }
        return addressJson.toString();
    }

    /**
     * HashMap keeps no insertion order, so the key order in the JSON is unspecified. The postcode
     * is fixed to "N/A" and default_address to "1". Country id, address id, loyalty and PACI
     * number are not set by buildAddresses, so they carry whatever a new BillingAddress holds.
     */
    private JSONObject buildAddressObject(BillingAddress address) {
        JSONObject addressSingleObject = null;

        HashMap<String, String> addressMap = new HashMap<>();
        addressMap.put("billfname", address.getFirstName());
        addressMap.put("billlname", address.getLastName());
        addressMap.put("billstreet1", address.getStreet());
        addressMap.put("billcity", address.getCity());
        addressMap.put("billpostcode", "N/A");
        addressMap.put("billphone", address.getContactNo());
        addressMap.put("billgovernorate", address.getGovernorate());
        addressMap.put("billcountry", address.getCountryId());
        addressMap.put("billarea", address.getArea());
        addressMap.put("billblock_number", address.getBlockNumber());
        addressMap.put("billbuilding", address.getBuilding());
        addressMap.put("billfloor", address.getFloor());
        addressMap.put("billflat", address.getFlat());
        addressMap.put("billlandmark", address.getLandmark());
        addressMap.put("billid", address.getAddressId());
        addressMap.put("billloyalty", address.getLoyalty());
        addressMap.put("billpaci", address.getPaciNumber());
        addressMap.put("default_address", "1");

        addressSingleObject = new JSONObject(addressMap);
        return addressSingleObject;
    }

    /**
     * Requests store information after a home-delivery address is saved, and updates
     * MainActivity's header labels and the saved delivery method from the reply. No progress
     * dialog is shown, and a failure shows no message.
     */
    private void updateHeader() {

        // The version parameter is the app version information, Base64-encoded.
        String deviceInfo = Base64Helper.encodeBase64(AppVersionInfo.buildVersionInfo(Objects.requireNonNull(getActivity())));
        LinkedHashMap<String, String> hashMap = new LinkedHashMap<>();
        if (appPreferences.getStoreId() != null && !TextUtils.isEmpty(appPreferences.getStoreId())) {
            hashMap.put("store", appPreferences.getStoreId());
        } else {
            hashMap.put("store", "1");
        }
        if (appPreferences.getUserId() != null && !TextUtils.isEmpty(appPreferences.getUserId())) {
            hashMap.put("customer_id", appPreferences.getUserId());
        } else {
            hashMap.put("customer_id", "");
        }
        hashMap.put("flag", "0");
        // The sub-store and quote ids are sent only for a logged-in user with a saved value;
        // otherwise each goes out as an empty string.
        if (appPreferences.isLoggedIn() && appPreferences.getSubstoreId() != null && !TextUtils.isEmpty(appPreferences.getSubstoreId())) {
            hashMap.put("substore_id", appPreferences.getSubstoreId());
        } else {
            hashMap.put("substore_id", "");
        }
        if (appPreferences.isLoggedIn() && appPreferences.getQuoteId() != null && !TextUtils.isEmpty(appPreferences.getQuoteId())) {
            hashMap.put("quote_id", appPreferences.getQuoteId());
        } else {
            hashMap.put("quote_id", "");
        }
        hashMap.put("version", deviceInfo);
        if (appPreferences.getCacheVersion() != null && !TextUtils.isEmpty(appPreferences.getCacheVersion())) {
            hashMap.put("cacheVersion", appPreferences.getCacheVersion());
        } else {
            hashMap.put("cacheVersion", "");
        }

        storeInfoCall = RetrofitClient.getClient().create(ApiService.class).getNewHomeStore(hashMap);
        Logger.log(storeInfoCall.request().url().toString());
        storeInfoCall.enqueue(new Callback<StoreInfo>() {
            @Override
            public void onResponse(Call<StoreInfo> call, Response<StoreInfo> response) {

                if (response.isSuccessful()) {
                    StoreInfo storeInfo = response.body();

                    // A non-empty store name means click-and-collect ("ctc"). Otherwise a sub-store
                    // with English area and governorate switches the saved method to home delivery.
                    if (storeInfo.getStoreName() != null && !TextUtils.isEmpty(storeInfo.getStoreName())) {
                        MainActivity.ctcAreaLabel.setText(storeInfo.getStoreName());
                        appPreferences.setDeliveryMethod("ctc");
                        MainActivity.ctcAreaLabel.setText(storeInfo.getStoreName());

                    } else if (storeInfo.getStoreDetails().getSubStoreDetails() != null
                            && !TextUtils.isEmpty(storeInfo.getStoreDetails().getSubStoreDetails().getGovernorate())
                            && !TextUtils.isEmpty(storeInfo.getStoreDetails().getSubStoreDetails().getArea())) {
                        if (TextUtils.isEmpty(storeInfo.getStoreName())) {
                            // The area and governorate are joined with a comma and no space, for
                            // example "Area,Governorate".
                            MainActivity.areaLabel.setText(String.format("%s,%s", storeInfo.getStoreDetails().getSubStoreDetails().getArea(), storeInfo.getStoreDetails().getSubStoreDetails().getGovernorate()));
                            appPreferences.setDeliveryMethod("home_delivery");
                            // In Arabic, the home-delivery label changes only when both Arabic
                            // names are non-empty; otherwise it keeps its previous text. Other
                            // languages use the English area and governorate.
                            if (appPreferences.getLanguage().equalsIgnoreCase("ar")) {
                                if (!TextUtils.isEmpty(storeInfo.getStoreDetails().getSubStoreDetails().getGovernorateAr()) && !TextUtils.isEmpty(storeInfo.getStoreDetails().getSubStoreDetails().getAreaAr())) {
                                    MainActivity.homeDeliveryAreaLabel.setText(String.format("%s,%s", storeInfo.getStoreDetails().getSubStoreDetails().getAreaAr(), storeInfo.getStoreDetails().getSubStoreDetails().getGovernorateAr()));
                                }
                            } else {
                                MainActivity.homeDeliveryAreaLabel.setText(String.format("%s,%s", storeInfo.getStoreDetails().getSubStoreDetails().getArea(), storeInfo.getStoreDetails().getSubStoreDetails().getGovernorate()));
                            }
                        } else {
                            MainActivity.ctcAreaLabel.setText(storeInfo.getStoreName());
                            MainActivity.ctcAreaLabel.setText(storeInfo.getStoreName());
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<StoreInfo> call, Throwable t) {

                // A failure only cancels the call; no message is shown and no label changes.
                call.cancel();
            }
        });

    }


}
