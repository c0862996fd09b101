/*
 * Runs a PACI-number address screen inside MainActivity. onCreateView prepares state, binds views
 * and wires listeners, and the get-address button sends the number to the getaddressfrompacinumber
 * service. A successful reply goes through showAddress, which fills the governorate, area and
 * block spinners and the text fields; later spinner selections chain loadAreas and loadBlocks to
 * re-request areas and blocks from the server. The submit button validates the form, builds a
 * BillingAddress, turns it into Base64-encoded JSON and posts it with customerprofileupdate, after
 * which the fragment removes itself on success. The static PACI number and coordinates of the last
 * successful lookup are shared by all instances and are read when submitting and by the map link.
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
import android.widget.ImageView;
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
import com.teltefen.sultancenter.adapter.address2.AreaAdapter;
import com.teltefen.sultancenter.adapter.address2.BlockAdapter;
import com.teltefen.sultancenter.adapter.localizedgovernorate.LocalizedGovernorateAdapter;
import com.teltefen.sultancenter.base_class.BaseFragment;
import com.teltefen.sultancenter.data_model.address2.BillingAddress;
import com.teltefen.sultancenter.data_model.area.Area;
import com.teltefen.sultancenter.data_model.area.AreaResponse;
import com.teltefen.sultancenter.data_model.block.BlockItem;
import com.teltefen.sultancenter.data_model.block.BlockResponse;
import com.teltefen.sultancenter.data_model.governorate2.Governorate;
import com.teltefen.sultancenter.data_model.login.LoginSubStoreResponse;
import com.teltefen.sultancenter.data_model.paci.PaciAddressResponse;
import com.teltefen.sultancenter.data_model.paci.PaciBlock;
import com.teltefen.sultancenter.data_model.store2.StoreInfo;
import com.teltefen.sultancenter.fragment.home.AppVersionInfo;
import com.teltefen.sultancenter.a.api.Logger;
import com.teltefen.sultancenter.a.api.ApiService;
import com.teltefen.sultancenter.a.api.RetrofitClient;
import com.teltefen.sultancenter.utilities.NetworkChecker;
import com.teltefen.sultancenter.utilities.custom_lib_model.Base64Helper;
import com.teltefen.sultancenter.utilities.custom_lib_model.DialogHelper;
import com.teltefen.sultancenter.utilities.custom_lib_model.KeyboardUtils;
import com.teltefen.sultancenter.utilities.dialog.ProgressDialogFactory;
import com.teltefen.sultancenter.utilities.session.AppPreferences;
import com.teltefen.sultancenter.utilities.helper.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Address form driven by a PACI number: the address matching the entered
 * number is fetched from the server, pre-fills the form, and can then be
 * completed and saved as the customer's billing address.
 */
public class PaciAddressFragment extends BaseFragment {

    /**
     * Spinner state written only by the three selection listeners and by the empty-area branch of
     * loadAreas. The governorate and block hold the selected item's text, the area holds the
     * Area's id, and validateAddressForm rejects the form while any of them is blank.
     */
    private String selectedGovernorate;
    private String selectedArea;
    private String selectedBlock;

    private Spinner areaSpinner;
    private Spinner blockSpinner;
    private EditText streetInput;
    private EditText buildingInput;
    private EditText apartmentInput;
    private EditText floorInput;
    private EditText contactInput;
    private EditText alternateContactInput;
    private EditText landmarkInput;
    private Button getAddressButton;
    private Button submitButton;
    private EditText paciInput;
    private View rootView;
    private Activity hostActivity;
    private NetworkChecker networkUtils;
    private AppPreferences preferences;
    private Dialog progressDialog;
    /**
     * Last successful PACI reply, set by showAddress. The spinner helpers compare their rows
     * against its PACI governorate, area and block to pick the initial selection.
     */
    private PaciAddressResponse addressResponse;
    private List<Area> areaList;
    private ScrollView scrollView;
    private BillingAddress billingAddress;
    private LinearLayout addressLayout;
    private LinearLayout paciImageLayout;
    private TextView showMapLabel;
    private Typeface semiBoldFont = null;
    private Typeface regularFont = null;
    /**
     * Static, so it is shared by every instance of the fragment. It is set only after a successful
     * lookup, so buildBillingModel saves the number that was fetched, not whatever is typed in the
     * PACI field at submit time; before any success it is null.
     */
    private static String lastPaciNumber;
    private TextView governorateLabel;
    private TextView areaLabel;
    private TextView blockLabel;
    private TextView streetLabel;
    private TextView buildingLabel;
    private TextView apartmentLabel;
    private TextView floorLabel;
    private TextView contactLabel;
    private TextView landmarkLabel;
    private List<Governorate> optionList;
    private TextView paciNumberLabel;
    private TextView paciDescLabel;
    /**
     * Static coordinates of the last successful lookup, read by the map link; they stay 0.0 until
     * a lookup succeeds.
     */
    private static double latitude;
    private static double longitude;
    private Spinner governorateSpinner;

    /**
     * Latest header refresh request started by refreshHeaderAddress; each call replaces it.
     */
    private Call<StoreInfo> versionCall;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            {
                // The toolbar views are static members of MainActivity shared by every screen, so
                // this screen sets the header, title, back icon and cart visible and the menu
                // button invisible before refreshing the toolbar.
                MainActivity.headerLayout.setVisibility(View.VISIBLE);
                MainActivity.titleText.setVisibility(View.VISIBLE);
                MainActivity.backIcon.setVisibility(View.VISIBLE);
                MainActivity.cartLayout.setVisibility(View.VISIBLE);
                MainActivity.menuButton.setVisibility(View.INVISIBLE);
                MainActivity.updateToolbar();
                MainActivity.updateToolbar();
            }
            rootView = inflater.inflate(R.layout.fragment_account_i_have_paci, container, false);
            {
                // initState must run before bindViews, which reads the language from preferences,
                // and applyTypefaces needs both the fonts from initState and the views from
                // bindViews.
                initState();
                bindViews(rootView);
                applyTypefaces();
            }
            // Any governorate selection requests that governorate's areas; offline, a dialog is
            // shown and the area spinner keeps its old rows.
            governorateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                    // The governorate adapter is built from plain strings, so this is the
                    // governorate text as listed; it is sent to getarea and later saved.
                    selectedGovernorate = governorateSpinner.getSelectedItem().toString();
                    if (networkUtils.isConnected()) {
                        loadAreas(selectedGovernorate);
                    } else {
                        final DialogHelper dialog = new DialogHelper();
                        dialog.showMessageDialog(getActivity(), getString(R.string.internet_connection), getResources().getString(R.string.internet_not_available));
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
            // Stores the chosen area's id, then loads its blocks. The block request takes the id
            // from the areaList field at the same position, so this depends on areaList matching
            // the spinner's adapter; with an empty list nothing is requested.
            areaSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    Area areaitem = (Area) parent.getSelectedItem();
                    selectedArea = areaitem.getAreaId();
                    if (networkUtils.isConnected()) {
                        if (areaList.size() > 0) {
                            loadBlocks(areaList.get(position).getAreaId(), selectedGovernorate);
                        }
                    } else {
                        final DialogHelper dialog = new DialogHelper();
                        dialog.showMessageDialog(getActivity(), getString(R.string.internet_connection), getResources().getString(R.string.internet_not_available));
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
            // Only records the block; nothing below the block level is loaded.
            blockSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    selectedBlock = blockSpinner.getSelectedItem().toString();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
            getAddressButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onGetAddressClick(v);
                }
            });
            submitButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    onSubmitClick(view);
                }
            });
            showMapLabel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    onShowMapClick(view);
                }
            });
            return rootView;
        } catch (Exception e) {
            // Any exception during setup is printed and the view is still returned; it is null if
            // inflation itself failed.
            e.printStackTrace();
        }
        return rootView;
    }

    /**
     * Validates the PACI field first; an invalid value shows "please enter" followed by the field
     * label and sends nothing. Otherwise the keyboard is hidden and, when online, the lookup
     * starts with the raw text of the field.
     */
    private void onGetAddressClick(View v) {
        String fieldName = validatePaciNumber();
        if (fieldName != null) {
            new DialogHelper().showDialogWithoutTitle(getActivity(), getActivity().getResources().getString(R.string.please_enter) + " " + fieldName);
        } else {
            KeyboardUtils.hideKeyboard(hostActivity);
            final String paciNumber = paciInput.getText().toString();
            if (networkUtils.isConnected()) {
                fetchAddressByPaci(paciNumber);
            } else {
                new DialogHelper().showMessageDialog(getActivity(), getString(R.string.internet_connection), getResources().getString(R.string.internet_not_available));
            }
        }
    }

    /**
     * On an invalid form the model is still built and the prompt for the first failing field is
     * shown, but nothing is sent. On a valid form the billing JSON and the user's email are each
     * Base64-encoded and passed to saveBillingProfile, which also needs a network connection.
     */
    private void onSubmitClick(View v) {
        KeyboardUtils.hideKeyboard(getActivity(), v);
        String fieldName2 = validateAddressForm();
        if (fieldName2 != null) {
            buildBillingModel();
            new DialogHelper().showDialogWithoutTitle(getActivity(), getActivity().getResources().getString(R.string.please_enter) + " " + fieldName2);
        } else {
            buildBillingModel();
            // buildBillingModel must run first: billingJsonString serializes the billingAddress
            // field it assigns and would give "{}" without it.
            final String encodedBilling = Base64Helper.encodeBase64(billingJsonString());
            final String encodedEmail = Base64Helper.encodeBase64(preferences.getUserEmail());
            if (networkUtils.isConnected()) {
                saveBillingProfile(encodedBilling, encodedEmail);
            } else {
                new DialogHelper().showMessageDialog(getActivity(), getString(R.string.internet_connection), getResources().getString(R.string.internet_not_available));
            }
        }
    }

    /**
     * Uses the static coordinates of the last successful lookup; before one they are 0.0, 0.0.
     */
    private void onShowMapClick(View view) {
        MapFragment mapfragment = new MapFragment(latitude, longitude);
        openFragment(mapfragment);
    }

    /**
     * Loads the two Open Sans faces from assets and creates the helpers every request relies on:
     * preferences for store, user and language, one progress dialog shared by all requests, and
     * the network checker. Both lists start empty, so size checks made before any reply see zero.
     */
    private void initState() {
        semiBoldFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/open-sans/OpenSans-Semibold.ttf");
        regularFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/open-sans/OpenSans-Regular.ttf");
        hostActivity = getActivity();
        {
            preferences = new AppPreferences(getActivity());
            progressDialog = new ProgressDialogFactory().createProgressDialog(getActivity());
            networkUtils = new NetworkChecker(getActivity());
            preferences = new AppPreferences(getActivity());
            areaList = new ArrayList<>();
            optionList = new ArrayList<>();
        }
    }

    /**
     * Looks every view up on the rootView field, not the parameter, so rootView must be inflated
     * first. In Arabic the PACI hint image is swapped to paci_image_right. An exception is printed
     * and stops the binding, so views after that point stay null.
     */
    private void bindViews(View view) {
        try {
            {
                paciDescLabel = rootView.findViewById(R.id.txtVPaciDesc);
                paciNumberLabel = rootView.findViewById(R.id.txtVPaciNumber);
                showMapLabel = rootView.findViewById(R.id.txtVShowMap);
                governorateSpinner = rootView.findViewById(R.id.spinnerGovernorate);
                areaSpinner = rootView.findViewById(R.id.spinnerArea);
                blockSpinner = rootView.findViewById(R.id.spinnerBlock);
                streetInput = rootView.findViewById(R.id.edtStreet);
                buildingInput = rootView.findViewById(R.id.edtBuilding);
                apartmentInput = rootView.findViewById(R.id.edtApartment);
                floorInput = rootView.findViewById(R.id.edtFloor);
                contactInput = rootView.findViewById(R.id.edtContact);
                alternateContactInput = rootView.findViewById(R.id.edtContactTwo);
                landmarkInput = rootView.findViewById(R.id.edtLandmark);
                paciInput = rootView.findViewById(R.id.edtPaciNumber);
                getAddressButton = rootView.findViewById(R.id.btn_get_address);
                submitButton = rootView.findViewById(R.id.btn_submit_billing_button);
                addressLayout = rootView.findViewById(R.id.layout_address);
                scrollView = rootView.findViewById(R.id.scrollview);
                paciImageLayout = rootView.findViewById(R.id.layout_paci_image);
                ImageView imgPaciNumber = rootView.findViewById(R.id.img_paci_number);
                governorateLabel = rootView.findViewById(R.id.txtVGovernorate);
                areaLabel = rootView.findViewById(R.id.txtVArea);
                blockLabel = rootView.findViewById(R.id.txtVBlock);
                streetLabel = rootView.findViewById(R.id.txtVStreet);
                buildingLabel = rootView.findViewById(R.id.txtVBuilding);
                apartmentLabel = rootView.findViewById(R.id.txtVApartment);
                floorLabel = rootView.findViewById(R.id.txtVFloor);
                contactLabel = rootView.findViewById(R.id.txtVContact);
                landmarkLabel = rootView.findViewById(R.id.txtVLandmark);
                if (preferences.getLanguage().equals("ar")) {
                    imgPaciNumber.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.paci_image_right));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Labels and buttons get the semi-bold face and editable fields the regular face.
     */
    private void applyTypefaces() {
        paciNumberLabel.setTypeface(semiBoldFont);
        paciInput.setTypeface(regularFont);
        getAddressButton.setTypeface(semiBoldFont);
        paciDescLabel.setTypeface(regularFont);
        submitButton.setTypeface(semiBoldFont);
        governorateLabel.setTypeface(semiBoldFont);
        areaLabel.setTypeface(semiBoldFont);
        blockLabel.setTypeface(semiBoldFont);
        streetLabel.setTypeface(semiBoldFont);
        streetInput.setTypeface(regularFont);
        buildingLabel.setTypeface(semiBoldFont);
        buildingInput.setTypeface(regularFont);
        apartmentLabel.setTypeface(semiBoldFont);
        apartmentInput.setTypeface(regularFont);
        floorLabel.setTypeface(semiBoldFont);
        floorInput.setTypeface(regularFont);
        contactLabel.setTypeface(semiBoldFont);
        contactInput.setTypeface(regularFont);
        alternateContactInput.setTypeface(regularFont);
        landmarkLabel.setTypeface(semiBoldFont);
        landmarkInput.setTypeface(regularFont);
    }

    /**
     * Request parameters: store and user come from preferences, the currency is fixed to KWD and
     * is_check_out is "false". The progress dialog is shown before the call is queued, and both
     * callbacks dismiss it.
     */
    private void fetchAddressByPaci(String paciText) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        {
            params.put("store", preferences.getStoreId());
            params.put("currency", "KWD");
            params.put("service", "getaddressfrompacinumber");
            params.put("pacinumber", paciText);
            params.put("customer_id", preferences.getUserId());
            params.put("is_check_out", "false");
        }
        progressDialog.show();
        Call<JsonObject> apiCall = RetrofitClient.getClient().create(ApiService.class).getAddressFromPaciNumber(params);
        Logger.log(apiCall.request().url().toString());
        apiCall.enqueue(new Callback<JsonObject>() {

            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (progressDialog.isShowing())
                    progressDialog.dismiss();
                Gson gson = new Gson();
                try {
                    // The body is re-serialized with Gson and parsed with org.json only to read
                    // status and message. A null body becomes the text "null", which JSONObject
                    // rejects; that JSONException, like a missing status, is printed and leaves
                    // the form as it was.
                    String json = gson.toJson(response.body());
                    JSONObject jsonObj = new JSONObject(json);
                    // Status "1" shows the address section and submit button and hides the PACI
                    // hint image. Any other status hides the address section and submit again and
                    // toasts the server's message, so a failed lookup also hides a form shown by
                    // an earlier lookup.
                    if (jsonObj.getString("status").equals("1")) {
                        final PaciAddressResponse resp = gson.fromJson(response.body(), PaciAddressResponse.class);
                        // Once the user has left the screen there is no activity to fill it in.
                        if (resp != null && getActivity() != null) {
                            addressLayout.setVisibility(View.VISIBLE);
                            paciImageLayout.setVisibility(View.GONE);
                            submitButton.setVisibility(View.VISIBLE);
                            showAddress(resp);
                            lastPaciNumber = paciText;
                        }
                    } else {
                        addressLayout.setVisibility(View.GONE);
                        paciImageLayout.setVisibility(View.VISIBLE);
                        submitButton.setVisibility(View.GONE);
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), jsonObj.getString("message"), Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                progressDialog.dismiss();
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), R.string.something_went_wrong_please_try_again, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Returns the field label used in the "please enter" prompt when StringUtils.isNotValidLength
     * rejects the text, and null when the number may be sent.
     */
    private String validatePaciNumber() {
        final String data = paciInput.getText().toString();
        return StringUtils.isNotValidLength(data) ? hostActivity.getResources().getString(R.string.display_paci_number) : null;
    }

    /**
     * Governorates start with the PACI one and add the reply's other governorates; blocks likewise
     * start with the PACI block followed by the reply's block numbers. Both lists are
     * de-duplicated through a HashSet, whose iteration order decides the spinner order, so the
     * PACI value need not come first. Example: governorate "X" plus additional ["Y", "X"] leaves
     * two rows, X and Y, in hash order. The area list is used as the reply gives it.
     */
    private void showAddress(PaciAddressResponse item) {
        addressResponse = item;
        ArrayList<String> governorateList = new ArrayList<>();
        List<Area> areaList = new ArrayList<>();
        ArrayList<String> additionalBlocks = new ArrayList<>();
        new PaciAddressResponse();
        final String street = item.getPaciData().getStreet();
        final String building = item.getPaciData().getHouse();
        final String governorate = item.getPaciData().getGovernorate();
        final String neighborhood = item.getPaciData().getArea();
        final String block = item.getPaciData().getBlock();
        final String apartment = item.getPaciData().getApartment();
        final String floor = item.getPaciData().getFloor();
        // These locals shadow the static fields, which is why the assignments below use the class
        // name.
        final double latitude = item.getPaciData().getLatitude();
        final double longitude = item.getPaciData().getLongitude();
        PaciAddressFragment.latitude = latitude;
        PaciAddressFragment.longitude = longitude;
        governorateList.add(governorate);
        for (String governorates : item.getAdditionalAddressData().getGovernorates()) {
            governorateList.add(governorates);
        }
        // drop duplicate entries
        Set<String> governorateSet = new HashSet<>();
        governorateSet.addAll(governorateList);
        governorateList.clear();
        governorateList.addAll(governorateSet);
        List<String> gov = new ArrayList<String>();
        List<String> ar = new ArrayList<String>();
        // This assigns the local list, which shadows the field. The field follows the area
        // spinner's rows, which the area listener and buildBillingModel index.
        areaList = item.getAdditionalAddressData().getAreas();
        this.areaList = areaList;
        ArrayList<String> paciBlockNumbers = new ArrayList<>();
        for (PaciBlock block1 : item.getAdditionalAddressData().getPaciBlocks()) {
            paciBlockNumbers.add(block1.getBlockNumber());
        }
        additionalBlocks.add(block);
        additionalBlocks.addAll(paciBlockNumbers);
        // drop duplicate entries
        Set<String> blockSet = new HashSet<>();
        blockSet.addAll(additionalBlocks);
        additionalBlocks.clear();
        additionalBlocks.addAll(blockSet);
        // A selection on the governorate spinner runs its listener, which requests areas for that
        // governorate; that reply rebuilds the area spinner and, through the area listener, the
        // block spinner. The lists set here are therefore replaced once those replies arrive.
        setGovernorateSpinner(governorateList);
        setAreaSpinner(areaList);
        setBlockSpinner(additionalBlocks);
        fillAddressFields(street, building, apartment, floor, latitude, longitude);
    }

    /**
     * Selects the row equal to the PACI governorate; after de-duplication at most one row matches.
     * If none does, the spinner keeps the position the new adapter starts with.
     */
    private void setGovernorateSpinner(ArrayList<String> governorateList) {
        LocalizedGovernorateAdapter adapter = new LocalizedGovernorateAdapter(getActivity(), governorateList);
        {
            governorateSpinner.setAdapter(adapter);
            for (int pos = 0; pos < governorateList.size(); pos++) {
                if (governorateList.get(pos).equals(addressResponse.getPaciData().getGovernorate())) {
                    governorateSpinner.setSelection(pos);
                }
            }
        }
    }

    /**
     * Matches each Area's id against the PACI area string; when no id matches, no explicit
     * selection is made.
     */
    private void setAreaSpinner(List<Area> areaList) {
        final AreaAdapter areaAdapter = new AreaAdapter(Objects.requireNonNull(getActivity()), areaList);
        areaSpinner.setAdapter(areaAdapter);
        for (int index = 0; index < areaList.size(); index++) {
            if (areaList.get(index).getAreaId().equals(addressResponse.getPaciData().getArea())) {
                areaSpinner.setSelection(index);
            }
        }
    }

    /**
     * Same selection rule, applied to the de-duplicated block strings.
     */
    private void setBlockSpinner(ArrayList<String> blocks) {
        BlockAdapter blockAdapter = new BlockAdapter(getActivity(), blocks);
        {
            blockSpinner.setAdapter(blockAdapter);
            for (int pos = 0; pos < blocks.size(); pos++) {
                if (blocks.get(pos).equals(addressResponse.getPaciData().getBlock())) {
                    blockSpinner.setSelection(pos);
                }
            }
        }
    }

    private void fillAddressFields(String street, String building, String apartment, String floor, double latitude, double longitude) {
        streetInput.setText(street);
        buildingInput.setText(building);
        apartmentInput.setText(apartment);
        floorInput.setText(floor);
        // Prefills "+965" here and clears landmark and alternate contact, so values typed for an
        // earlier lookup are dropped. Validation and saving read the alternate contact field,
        // edtContactTwo, not this one.
        contactInput.setText("+965");
        landmarkInput.setText("");
        alternateContactInput.setText("");
        submitButton.setVisibility(View.VISIBLE);
    }

    /**
     * Returns "" when the view is missing, never null, so callers can test blankness without null
     * checks.
     */
    private static String getTextById(View root, int viewId) {
        String extractedText = "";
        TextView textView = ((TextView) root.findViewById(viewId));
        if (textView != null) {
            extractedText = textView.getText().toString();
        }
        return extractedText;
    }

    /**
     * Checks in a fixed order and reports only the first failure: street, governorate, area,
     * block, building, floor, apartment, then phone. Text-field failures also scroll toward the
     * field and focus it. Returns the label to append to "please enter", or null when everything
     * passes.
     */
    private String validateAddressForm() {
        String errorMessage = null;
        // The phone is read from the alternate contact field (edtContactTwo); the prefilled "+965"
        // field is neither validated nor saved.
        final String contact = getTextById(rootView, R.id.edtContactTwo);
        final String street = getTextById(rootView, R.id.edtStreet);
        final String building = getTextById(rootView, R.id.edtBuilding);
        final String floor = getTextById(rootView, R.id.edtFloor);
        final String apartment = getTextById(rootView, R.id.edtApartment);
        final String landmark = getTextById(rootView, R.id.edtLandmark);
        if (!StringUtils.isNotBlank(street)) {
            errorMessage = hostActivity.getResources().getString(R.string.display_street);
            // Each scroll target is the bottom of a neighbouring view, here the block spinner for
            // the street field, so the failing field comes into view.
            scrollView.smoothScrollTo(0, blockSpinner.getBottom());
            streetInput.requestFocus();
        } else if (!StringUtils.isNotBlank(selectedGovernorate)) {
            errorMessage = hostActivity.getResources().getString(R.string.display_governrate);
        } else if (!StringUtils.isNotBlank(selectedArea)) {
            errorMessage = hostActivity.getResources().getString(R.string.display_area);
        } else if (!StringUtils.isNotBlank(selectedBlock)) {
            errorMessage = hostActivity.getResources().getString(R.string.display_block);
        } else if (!StringUtils.isNotBlank(building)) {
            errorMessage = hostActivity.getResources().getString(R.string.display_building_number);
            scrollView.smoothScrollTo(0, streetInput.getBottom());
            buildingInput.requestFocus();
        } else if (!StringUtils.isNotBlank(floor)) {
            errorMessage = hostActivity.getResources().getString(R.string.display_floor);
            scrollView.smoothScrollTo(0, apartmentInput.getBottom());
            floorInput.requestFocus();
        } else if (!StringUtils.isNotBlank(apartment)) {
            errorMessage = hostActivity.getResources().getString(R.string.display_apartment);
            scrollView.smoothScrollTo(0, buildingInput.getBottom());
            apartmentInput.requestFocus();
        } else if (!StringUtils.isNotBlank(contact) || contact.length() < 8 || !TextUtils.isDigitsOnly(contact)) {
            if (!StringUtils.isNotBlank(contact)) {
                errorMessage = hostActivity.getResources().getString(R.string.phone_number_);
                scrollView.smoothScrollTo(0, floorInput.getBottom());
                alternateContactInput.requestFocus();
            } else {
                errorMessage = hostActivity.getResources().getString(R.string.plz_enter_eight_degits);
                scrollView.smoothScrollTo(0, floorInput.getBottom());
                alternateContactInput.requestFocus();
            }
        } else if (!StringUtils.isNotBlank(contact)) {
            errorMessage = hostActivity.getResources().getString(R.string.display_contact_no);
            scrollView.smoothScrollTo(0, floorInput.getBottom());
            alternateContactInput.requestFocus();
        }
        return errorMessage;
    }

    /**
     * Sends the billing address as Base64-encoded JSON and the profile as the Base64-encoded
     * email, with an empty shipping address, the billingaddress choice and the stored delivery
     * method. The shared progress dialog is shown first and dismissed in both callbacks.
     */
    private void saveBillingProfile(String billingDetail, String email) {
        LinkedHashMap<String, String> data = new LinkedHashMap<>();
        {
            data.put("store", preferences.getStoreId());
            data.put("currency", "KWD");
            data.put("service", "customerprofileupdate");
            data.put("customer_id", preferences.getUserId());
            data.put("shippaddress", "");
            data.put("shipbillchoice", "billingaddress");
            data.put("billaddress", billingDetail);
            data.put("profile", email);
            data.put("delivery_method", preferences.getDeliveryMethod());
        }
        progressDialog.show();
        Call<JsonObject> saveProfileCall = RetrofitClient.getClient().create(ApiService.class).updateCustomerProfile(data);
        Logger.log(saveProfileCall.request().url().toString());
        saveProfileCall.enqueue(new Callback<JsonObject>() {

            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (progressDialog.isShowing())
                    progressDialog.dismiss();
                Gson gson = new Gson();
                try {
                    String json = gson.toJson(response.body());
                    JSONObject jsonobject = new JSONObject(json);
                    // On status "1" the header refresh is started first, while getActivity is
                    // still non-null for its requireNonNull, and only then is the fragment in
                    // content_frame removed and the back stack popped. The refresh callback writes
                    // only to preferences and MainActivity statics, so it can still complete after
                    // the removal. Any other status toasts the server's message.
                    if (jsonobject.getString("status").equals("1")) {
                        if (preferences.getDeliveryMethod().equalsIgnoreCase("home_delivery")) {
                            refreshHeaderAddress();
                        }
                        FragmentManager fragmentManager = Objects.requireNonNull(getActivity()).getSupportFragmentManager();
                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                        fragmentTransaction.remove(Objects.requireNonNull(fragmentManager.findFragmentById(R.id.content_frame)));
                        fragmentTransaction.commit();
                        fragmentManager.popBackStack();
                    } else {
                        Toast.makeText(getActivity(), jsonobject.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    // A null body, a missing status or a detached fragment lands here; it is
                    // printed and the screen stays open.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                progressDialog.dismiss();
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), R.string.something_went_wrong_please_try_again, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Reads the current form and overwrites billingAddress with a fresh BillingAddress on each
     * call. The phone gets a "965" prefix: "12345678" becomes "96512345678". First and last name
     * come from the stored login detail, the city is empty and the country is fixed to KW.
     */
    private void buildBillingModel() {
        final String contact = getTextById(rootView, R.id.edtContactTwo);
        final String street = getTextById(rootView, R.id.edtStreet);
        final String building = getTextById(rootView, R.id.edtBuilding);
        final String floor = getTextById(rootView, R.id.edtFloor);
        final String apartment = getTextById(rootView, R.id.edtApartment);
        final String landmark = getTextById(rootView, R.id.edtLandmark);
        final String countryCode = "965";
        final String contactNumber = countryCode + contact;
        final String governorate = selectedGovernorate;
        // The area is read by spinner position from the field areaList, so that list must hold the
        // same items, in the same order, as the area spinner's adapter; an empty one gives no area.
        final String area = areaList.isEmpty() ? null : areaList.get(areaSpinner.getSelectedItemPosition()).getAreaId();
        final String block = selectedBlock;
        final LoginSubStoreResponse loginDetail = preferences.getLoginDetail();
        final String firstName = loginDetail.getFirstname();
        final String lastName = loginDetail.getLastname();
        billingAddress = new BillingAddress();
        {
            billingAddress.setFirstName(firstName);
            billingAddress.setLastName(lastName);
            billingAddress.setContactNo(contactNumber);
            billingAddress.setStreet(street);
            billingAddress.setCity("");
            billingAddress.setGovernorate(governorate);
            billingAddress.setCountryId("KW");
            billingAddress.setArea(area);
            billingAddress.setBlockNumber(block);
            billingAddress.setBuilding(building);
            billingAddress.setFloor(floor);
            billingAddress.setFlat(apartment);
            // Takes the static lastPaciNumber, so a number typed after the last successful lookup
            // is not saved; it is null if no lookup has succeeded yet.
            billingAddress.setPaciNumber(lastPaciNumber);
            billingAddress.setLandmark(landmark);
        }
    }

    /**
     * Returns "{}" when no model has been built; onSubmitClick always builds one before calling
     * this.
     */
    private String billingJsonString() {
        JSONObject jsonobject = new JSONObject();
        if (billingAddress != null) {
            jsonobject = billingToJson(billingAddress);
        }
        return jsonobject.toString();
    }

    /**
     * Maps the model onto the server's bill* keys, adding a fixed "N/A" postcode and marking the
     * address as default with "1". billid and billloyalty come from getters this class never sets,
     * so they carry whatever a new BillingAddress holds.
     */
    private JSONObject billingToJson(BillingAddress billingAddress) {
        Map<String, String> billingMap = new HashMap<>();
        {
            billingMap.put("billfname", billingAddress.getFirstName());
            billingMap.put("billlname", billingAddress.getLastName());
            billingMap.put("billstreet1", billingAddress.getStreet());
            billingMap.put("billcity", billingAddress.getCity());
            billingMap.put("billpostcode", "N/A");
            billingMap.put("billphone", billingAddress.getContactNo());
            billingMap.put("billgovernorate", billingAddress.getGovernorate());
            billingMap.put("billcountry", billingAddress.getCountryId());
            billingMap.put("billarea", billingAddress.getArea());
            billingMap.put("billblock_number", billingAddress.getBlockNumber());
            billingMap.put("billbuilding", billingAddress.getBuilding());
            billingMap.put("billfloor", billingAddress.getFloor());
            billingMap.put("billflat", billingAddress.getFlat());
            billingMap.put("billlandmark", billingAddress.getLandmark());
            billingMap.put("billid", billingAddress.getAddressId());
            billingMap.put("billloyalty", billingAddress.getLoyalty());
            billingMap.put("billpaci", billingAddress.getPaciNumber());
            billingMap.put("default_address", "1");
        }
        return new JSONObject(billingMap);
    }

    /**
     * Requests the areas of a governorate and rebuilds the area spinner. A non-empty result, through
     * the area listener, leads to loadBlocks.
     */
    private void loadAreas(String selectedGovernorate) {
        List<Area> filteredAreas = new ArrayList<>();
        List<String> governorateAreas = new ArrayList<>();
        LinkedHashMap<String, String> requestData = new LinkedHashMap<>();
        {
            requestData.put("store", preferences.getStoreId());
            requestData.put("currency", "KWD");
            requestData.put("service", "getarea");
            requestData.put("governorate", selectedGovernorate);
            requestData.put("customer_id", preferences.getUserId());
            requestData.put("is_check_out", "false");
        }
        progressDialog.show();
        Call<JsonObject> areaCall = RetrofitClient.getClient().create(ApiService.class).getArea(requestData);
        Logger.log(areaCall.request().url().toString());
        areaCall.enqueue(new Callback<JsonObject>() {

            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.isSuccessful()) {
                    if (progressDialog.isShowing())
                        progressDialog.dismiss();
                    Gson gson = new Gson();
                    try {
                        // A null body, or one Gson cannot map, makes this block throw before
                        // areaList is replaced; the exception is printed and the old areas stay.
                        final AreaResponse areaResponse = gson.fromJson(response.body(), AreaResponse.class);
                        // The field and the spinner are both replaced for every reply, an empty
                        // one too, so position-based reads of areaList get the shown area. With
                        // no areas no area is selected.
                        areaList = areaResponse.getAreas() != null ? areaResponse.getAreas() : new ArrayList<Area>();
                        if (areaResponse.getAreas() != null && areaResponse.getAreas().size() > 0) {
                            refreshAreaSpinner(areaList);
                        } else {
                            selectedArea = null;
                            refreshAreaSpinner(areaList);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    if (progressDialog.isShowing())
                        progressDialog.dismiss();
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), R.string.something_went_wrong_please_try_again, Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                progressDialog.dismiss();
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), R.string.something_went_wrong_please_try_again, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Swaps in a new adapter for the given list, then selects the area whose id equals the PACI
     * area when the last PACI reply holds one. An empty list leaves the spinner with no rows, so
     * the area listener loads no blocks and the block spinner keeps its rows.
     */
    private void refreshAreaSpinner(List<Area> someareaList) {
        AreaAdapter adapter = new AreaAdapter(Objects.requireNonNull(getActivity()), someareaList);
        areaSpinner.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        if (addressResponse != null && addressResponse.getPaciData() != null && addressResponse.getPaciData().getArea() != null) {
            for (int index = 0; index < someareaList.size(); index++) {
                if (someareaList.get(index).getAreaId().equals(addressResponse.getPaciData().getArea())) {
                    areaSpinner.setSelection(index);
                }
            }
        }
    }

    /**
     * Unlike the other requests it sends neither customer_id nor is_check_out. The block list is
     * created fresh for each call and filled only from this reply.
     */
    private void loadBlocks(String selectedArea, String selectedGovernorate) {
        final ArrayList<BlockItem> blockList = new ArrayList<>();
        LinkedHashMap<String, String> dataPairs = new LinkedHashMap<>();
        {
            dataPairs.put("store", preferences.getStoreId());
            dataPairs.put("currency", "KWD");
            dataPairs.put("service", "getblock");
            dataPairs.put("governorate", selectedGovernorate);
            dataPairs.put("area", selectedArea);
        }
        progressDialog.show();
        Call<JsonObject> blockRequest = RetrofitClient.getClient().create(ApiService.class).getBlock(dataPairs);
        Logger.log(blockRequest.request().url().toString());
        blockRequest.enqueue(new Callback<JsonObject>() {

            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (progressDialog.isShowing())
                    progressDialog.dismiss();
                Gson gson = new Gson();
                try {
                    final BlockResponse blockResponse = gson.fromJson(response.body(), BlockResponse.class);
                    // Only a non-empty reply replaces the block spinner; an empty or unparsable
                    // one leaves the previous blocks and selectedBlock in place.
                    if (blockResponse.getBlocks() != null && blockResponse.getBlocks().size() > 0) {
                        blockList.addAll(blockResponse.getBlocks());
                        populateBlocks(blockList);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                progressDialog.dismiss();
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), R.string.something_went_wrong_please_try_again, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Turns the items into block-number strings for the adapter and selects the row equal to the
     * PACI block. addressResponse is already set here, because the spinners that start this chain
     * get their adapters only from showAddress or from the loads it triggers.
     */
    private void populateBlocks(ArrayList<BlockItem> blockitems) {
        ArrayList<String> blocks = new ArrayList<>();
        for (BlockItem item : blockitems) {
            blocks.add(item.getBlockNumber());
        }
        BlockAdapter blockAdapter = new BlockAdapter(hostActivity, blocks);
        blockAdapter.notifyDataSetChanged();
        blockSpinner.setAdapter(blockAdapter);
        for (int pos = 0; pos < blockitems.size(); pos++) {
            if (blockitems.get(pos).getBlockNumber().equals(addressResponse.getPaciData().getBlock())) {
                blockSpinner.setSelection(pos);
            }
        }
    }

    /**
     * Builds the getNewHomeStore parameters with fallbacks: store "1" when none is stored, empty
     * customer_id and cacheVersion when missing, and substore_id and quote_id filled only for a
     * user who is not logged in. The version is the Base64 of AppVersionInfo.buildVersionInfo,
     * whose requireNonNull needs the fragment still attached.
     */
    private void refreshHeaderAddress() {
        final String version = Base64Helper.encodeBase64(AppVersionInfo.buildVersionInfo(Objects.requireNonNull(getActivity())));
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        {
            if (preferences.getStoreId() != null && !TextUtils.isEmpty(preferences.getStoreId())) {
                params.put("store", preferences.getStoreId());
            } else {
                params.put("store", "1");
            }
            if (preferences.getUserId() != null && !TextUtils.isEmpty(preferences.getUserId())) {
                params.put("customer_id", preferences.getUserId());
            } else {
                params.put("customer_id", "");
            }
            params.put("flag", "0");
            if (!preferences.isLoggedIn() && preferences.getSubstoreId() != null && !TextUtils.isEmpty(preferences.getSubstoreId())) {
                params.put("substore_id", preferences.getSubstoreId());
            } else {
                params.put("substore_id", "");
            }
            if (!preferences.isLoggedIn() && preferences.getQuoteId() != null && !TextUtils.isEmpty(preferences.getQuoteId())) {
                params.put("quote_id", preferences.getQuoteId());
            } else {
                params.put("quote_id", "");
            }
            params.put("version", version);
            if (preferences.getCacheVersion() != null && !TextUtils.isEmpty(preferences.getCacheVersion())) {
                params.put("cacheVersion", preferences.getCacheVersion());
            } else {
                params.put("cacheVersion", "");
            }
        }
        versionCall = RetrofitClient.getClient().create(ApiService.class).getNewHomeStore(params);
        Logger.log(versionCall.request().url().toString());
        versionCall.enqueue(new Callback<StoreInfo>() {

            @Override
            public void onResponse(Call<StoreInfo> call, Response<StoreInfo> response) {
                // An unsuccessful HTTP reply changes nothing, and a failure only cancels the call,
                // so the header and delivery method stay as they were.
                if (response.isSuccessful()) {
                    StoreInfo storeInfo = response.body();
                    // A non-empty store name switches the delivery method to "ctc". Otherwise,
                    // when the sub-store has both an area and a governorate, the method becomes
                    // "home_delivery" and the header shows them as "area,governorate".
                    if (storeInfo.getStoreName() != null && !TextUtils.isEmpty(storeInfo.getStoreName())) {
                        MainActivity.areaLabel.setText(storeInfo.getStoreName());
                        preferences.setDeliveryMethod("ctc");
                        MainActivity.ctcAreaLabel.setText(storeInfo.getStoreName());
                    } else if (storeInfo.getStoreDetails().getSubStoreDetails() != null && !TextUtils.isEmpty(storeInfo.getStoreDetails().getSubStoreDetails().getGovernorate()) && !TextUtils.isEmpty(storeInfo.getStoreDetails().getSubStoreDetails().getArea())) {
                        if (TextUtils.isEmpty(storeInfo.getStoreName())) {
                            MainActivity.areaLabel.setText(String.format("%s,%s", storeInfo.getStoreDetails().getSubStoreDetails().getArea(), storeInfo.getStoreDetails().getSubStoreDetails().getGovernorate()));
                            preferences.setDeliveryMethod("home_delivery");
                            // In Arabic the area line is set only when both Arabic names exist.
                            // Other languages show the English area and governorate instead.
                            if (preferences.getLanguage().equalsIgnoreCase("ar")) {
                                if (!TextUtils.isEmpty(storeInfo.getStoreDetails().getSubStoreDetails().getGovernorateAr()) && !TextUtils.isEmpty(storeInfo.getStoreDetails().getSubStoreDetails().getAreaAr())) {
                                    MainActivity.homeDeliveryAreaLabel.setText(String.format("%s,%s", storeInfo.getStoreDetails().getSubStoreDetails().getAreaAr(), storeInfo.getStoreDetails().getSubStoreDetails().getGovernorateAr()));
                                }
                            } else {
                                MainActivity.homeDeliveryAreaLabel.setText(String.format("%s,%s", storeInfo.getStoreDetails().getSubStoreDetails().getArea(), storeInfo.getStoreDetails().getSubStoreDetails().getGovernorate()));
                            }
                        } else {
                            MainActivity.areaLabel.setText(storeInfo.getStoreName());
                            MainActivity.ctcAreaLabel.setText(storeInfo.getStoreName());
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<StoreInfo> call, Throwable t) {
                call.cancel();
            }
        });
    }
}
