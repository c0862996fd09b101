/*
 * Collects a billing address through three chained spinners (governorate, area, block) and
 * free-text fields, then submits it and moves on to the coupon step. Choosing a governorate
 * requests its areas, and choosing an area requests its blocks; each response refills the next
 * spinner. The lists `governorates` and `areas` are kept in the same order as their spinner
 * entries, so a spinner position indexes straight into them when codes or names are needed. On
 * submit, the fields are checked in a fixed order, and the same form data is built into a billing
 * JSON and a shipping JSON. The billing JSON is Base64-encoded and sent with a profile update;
 * when the server returns status "1", the shipping JSON is handed to a new `CouponFragment`.
 */
package com.teltefen.sultancenter.fragment.billing;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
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

import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;
import com.teltefen.sultancenter.MainActivity;
import com.teltefen.sultancenter.R;
import com.teltefen.sultancenter.a.api.ApiService;
import com.teltefen.sultancenter.a.api.Logger;
import com.teltefen.sultancenter.a.api.RetrofitClient;
import com.teltefen.sultancenter.adapter.name_list.GovernorateListAdapter;
import com.teltefen.sultancenter.adapter.name_list.NameListAdapter;
import com.teltefen.sultancenter.adapter.name_list.StringListAdapter;
import com.teltefen.sultancenter.base_class.BaseFragment;
import com.teltefen.sultancenter.data_model.address.Address;
import com.teltefen.sultancenter.data_model.area.Area;
import com.teltefen.sultancenter.data_model.area.AreaResponse;
import com.teltefen.sultancenter.data_model.block2.BlockItem;
import com.teltefen.sultancenter.data_model.block2.BlockResponse;
import com.teltefen.sultancenter.data_model.governorate2.Governorate;
import com.teltefen.sultancenter.data_model.governorate2.GovernorateList;
import com.teltefen.sultancenter.data_model.billing.ApiStatus;
import com.teltefen.sultancenter.data_model.billing.BillingAddress;
import com.teltefen.sultancenter.data_model.login.LoginSubStoreResponse;
import com.teltefen.sultancenter.fragment.address2.CouponFragment;
import com.teltefen.sultancenter.utilities.NetworkChecker;
import com.teltefen.sultancenter.utilities.dialog.ProgressDialogFactory;
import com.teltefen.sultancenter.utilities.helper.StringUtils;
import com.teltefen.sultancenter.utilities.helper.ViewUtils;
import com.teltefen.sultancenter.utilities.custom_lib_model.Base64Helper;
import com.teltefen.sultancenter.utilities.custom_lib_model.DialogHelper;
import com.teltefen.sultancenter.utilities.custom_lib_model.FontManager;
import com.teltefen.sultancenter.utilities.custom_lib_model.KeyboardUtils;
import com.teltefen.sultancenter.utilities.session.AppPreferences;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Holds all form state in fields, and the async callbacks write back into them. A response that
 * arrives after the user changes a spinner replaces the lists and spinner contents with whatever
 * that response carried.
 */
public class BillingAddressFragment extends BaseFragment implements View.OnClickListener {

    /*
     *fetch Area api
     */
    private String areaEndpoint;
    /**
     * Endpoint names are assigned just before each request is made, so they hold the last value
     * used, not a configuration set in advance.
     */
    private String governorateEndpoint;
    private String blockEndpoint;
    /**
     * Regular-weight font loaded in `initObjects`; `applyTypeface` reads this field, so it must be
     * set before `bindViews` runs.
     */
    private Typeface typeface;
    private Activity activity;
    private String headerTitle;
    private View rootView;
    private AppPreferences session;
    /**
     * One progress dialog shared by all four requests; each request shows it, and each response or
     * failure closes it.
     */
    private Dialog progressDialog;
    private NetworkChecker networkChecker;

    private EditText streetInput;
    private EditText buildingNumberInput;
    private EditText floorInput;
    private EditText apartmentNumberInput;
    private EditText landmarkInput;
    private EditText contactNumberOneInput;
    private EditText contactNumberTwoInput;
    private Button submitButton;

    /**
     * Area records in the same order as the area spinner's names, so `areas.get(position)` gives
     * the selected area's code. The list is replaced on each area response and reset to empty when
     * the body can't be read.
     */
    private List<Area> areas;
    /**
     * Governorate records in the same order as the governorate spinner's names; it is replaced
     * wholesale by each governorate response.
     */
    private List<Governorate> governorates;
    private ScrollView scrollView;
    /**
     * Display text of the current spinner choices. `validateFields` compares these against
     * placeholder prompts to decide whether a real choice was made.
     */
    private String selectedGovernorate;
    private String selectedArea;
    private String selectedBlock;
    private Spinner governorateSpinner;
    private Spinner areaSpinner;
    private Spinner blockSpinner;

    private TextView billingAddressLabel;
    private TextView governorateLabel;
    private TextView areaLabel;
    private TextView blockNumberLabel;
    private TextView streetLabel;
    private TextView buildingNumberLabel;
    private TextView floorLabel;
    private TextView apartmentNumberLabel;
    private TextView contactNumberLabel;
    private TextView landmarkLabel;
    private LinearLayout governorateLayout;
    private LinearLayout areaLayout;
    private LinearLayout blockLayout;
    private Gson gson = null;
    /**
     * Used wherever the requests need a blank value: the placeholder block's fields, the address
     * ids, the city and the `shippaddress` parameter.
     */
    private String emptyText = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Shows the header, cart and search controls, hides the logo, and switches the shared
        // activity chrome to back-button mode without the bottom navigation.
        MainActivity.headerLayout.setVisibility(View.VISIBLE);
        MainActivity.cartLayout.setVisibility(View.VISIBLE);
        MainActivity.searchButton.setVisibility(View.VISIBLE);

        MainActivity.appLogo.setVisibility(View.INVISIBLE);

        MainActivity.showBackButton();
        MainActivity.hideBottomNavigation();

        rootView = inflater.inflate(R.layout.fragment_i_do_not_have_paci, container, false);

        KeyboardUtils.hideKeyboard(getActivity(), rootView);
        MainActivity.searchButton.setVisibility(View.VISIBLE);
        MainActivity.headerLayout.setVisibility(View.VISIBLE);
        MainActivity.titleText.setVisibility(View.VISIBLE);

        // `initObjects` must run first: `bindViews` reads `session` for the language and calls
        // `applyTypeface`, which uses the `typeface` field.
        initObjects();
        bindViews(rootView);

        applyFont();

        // The chain starts here. Without a connection only a message dialog is shown, and the
        // spinners stay empty because no later step runs until a governorate list arrives.
        if (networkChecker.isConnected()) {
            fetchGovernorates();
        } else {
            new DialogHelper().showMessageDialog(getActivity(), getString(R.string.internet_connection), getResources().getString(R.string.internet_not_available));
        }

        // Setting an adapter on a spinner selects its first entry and fires this listener. Filling
        // the governorate spinner therefore requests areas for the first governorate straight
        // away, without waiting for the user.
        governorateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedGovernorate = governorateSpinner.getSelectedItem().toString();
                // The governorate is sent by display name, which is also what the area request
                // expects as its `governorate` parameter.
                fetchAreas(selectedGovernorate);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        areaSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedArea = areaSpinner.getSelectedItem().toString();
                // When area records are held, the block request uses the record's area code and
                // the governorate record's name, both looked up by spinner position. This relies
                // on both lists matching their spinners' order.
                if (areas.size() > 0) {
                    if (networkChecker.isConnected()) {
                        fetchBlocks(areas.get(areaSpinner.getSelectedItemPosition()).getAreaCode(), governorates.get(governorateSpinner.getSelectedItemPosition()).getGovernorateName());
                    } else {
                        new DialogHelper().showMessageDialog(getActivity(), getString(R.string.internet_connection), getResources().getString(R.string.internet_not_available));
                    }
                } else {
                    // With no area records, the area's display text stands in as the area id and
                    // the stored governorate name is used; no connection check is made on this
                    // path.
                    fetchBlocks(selectedArea, selectedGovernorate);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        blockSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedBlock = blockSpinner.getSelectedItem().toString();
                // Looks for a `txt_name` view inside the spinner and left-aligns it if one is
                // found; a layout without that id is left unchanged.
                TextView textView = parent.findViewById(R.id.txt_name);
                if (textView != null) {
                    textView.setGravity(Gravity.LEFT);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // The fragment is its own click handler; `onClick` acts only on the submit button's id.
        submitButton.setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onResume() {
        FragmentActivity activity = getActivity();
        if (isAdded() && activity != null) {
            // The header title is set only while the fragment is attached to an activity, so a
            // resume that happens after detaching does not touch resources.
            headerTitle = getActivity().getResources().getString(R.string.edit_paci_header);
            MainActivity.showSearchTitle(headerTitle);
        }
        super.onResume();
    }


    /**
     * Method to bind views to object
     */
    private void bindViews(View rootView) {

        governorateSpinner = rootView.findViewById(R.id.spinner_governrate);

        areaSpinner = rootView.findViewById(R.id.spinner_area);

        blockSpinner = rootView.findViewById(R.id.spinner_block);
        // For the Arabic language setting, the three spinners are laid out right to left; other
        // languages keep the default direction.
        if (session.getLanguage().equals("ar")) {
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
        blockNumberLabel = rootView.findViewById(R.id.txt_block_number);
        streetLabel = rootView.findViewById(R.id.txt_street);
        buildingNumberLabel = rootView.findViewById(R.id.txt_building_number);
        apartmentNumberLabel = rootView.findViewById(R.id.txt_apartment_number);
        floorLabel = rootView.findViewById(R.id.txt_floor);
        landmarkLabel = rootView.findViewById(R.id.txt_landmark);
        contactNumberLabel = rootView.findViewById(R.id.txt_contact_number);

        submitButton = rootView.findViewById(R.id.submit_billing_button);
        scrollView = rootView.findViewById(R.id.scrollview);

        // Bold is applied to each field label one by one; the later call to `applyFont` sets a
        // typeface on the whole view tree.
        FontManager.getInstance().applyBold(billingAddressLabel);
        FontManager.getInstance().applyBold(governorateLabel);
        FontManager.getInstance().applyBold(areaLabel);
        FontManager.getInstance().applyBold(blockNumberLabel);
        FontManager.getInstance().applyBold(streetLabel);
        FontManager.getInstance().applyBold(buildingNumberLabel);
        FontManager.getInstance().applyBold(apartmentNumberLabel);
        FontManager.getInstance().applyBold(floorLabel);
        FontManager.getInstance().applyBold(landmarkLabel);
        FontManager.getInstance().applyBold(contactNumberLabel);

        streetInput = rootView.findViewById(R.id.edt_street);
        buildingNumberInput = rootView.findViewById(R.id.edt_building_number);
        floorInput = rootView.findViewById(R.id.edt_floor);
        apartmentNumberInput = rootView.findViewById(R.id.edt_apartment_number);
        landmarkInput = rootView.findViewById(R.id.edt_landmark);
        contactNumberOneInput = rootView.findViewById(R.id.edt_contact_number_one);
        contactNumberTwoInput = rootView.findViewById(R.id.edt_contact_number_two);

        // Each input gets the regular font held in the `typeface` field, which is why
        // `initObjects` has to run before this method.
        applyTypeface(streetInput);
        applyTypeface(buildingNumberInput);
        applyTypeface(floorInput);
        applyTypeface(apartmentNumberInput);
        applyTypeface(landmarkInput);
        applyTypeface(contactNumberOneInput);
        applyTypeface(contactNumberTwoInput);

        activity = getActivity();
    }

    /**
     * Method to apply font to main layout
     */
    private void applyFont() {
        // Loads the regular font again from the hosting activity's assets and applies it to every
        // view under `rootView`. It throws if the fragment has no activity.
        Typeface typeface = Typeface.createFromAsset(Objects.requireNonNull(getActivity()).getAssets(), "fonts/open-sans/OpenSans-Regular.ttf");
        ViewUtils.applyTypeface(rootView, typeface);
    }

    /**
     * Method to apply text fonts
     */
    private void applyTypeface(EditText editText) {
        editText.setTypeface(typeface);
    }

    /**
     * Initialize objects
     */
    private void initObjects() {
        gson = new Gson();
        session = new AppPreferences(getActivity());
        // The font is read through the static activity instance, not `getActivity()`, so it loads
        // only when that instance is set.
        typeface = Typeface.createFromAsset(MainActivity.instance.getAssets(), "fonts/open-sans/OpenSans-Regular.ttf");
        activity = getActivity();

        progressDialog = new ProgressDialogFactory().createProgressDialog(getActivity());
        networkChecker = new NetworkChecker(getActivity());

        // Empty lists let the area listener's `areas.size()` check run safely before any response
        // arrives.
        areas = new ArrayList<>();
        governorates = new ArrayList<>();

    }


    /**
     * Method to validate all the fields
     *
     * @return the name of the first missing field, or null when all fields are valid
     */
    private String validateFields() {
        String contactNumberTwo = ViewUtils.getTextViewString(rootView, R.id.edt_contact_number_two);
        String street = ViewUtils.getTextViewString(rootView, R.id.edt_street);
        String buildingNo = ViewUtils.getTextViewString(rootView, R.id.edt_building_number);
        String floor = ViewUtils.getTextViewString(rootView, R.id.edt_floor);
        String flat = ViewUtils.getTextViewString(rootView, R.id.edt_apartment_number);
        String landmark = ViewUtils.getTextViewString(rootView, R.id.edt_landmark);

        String message = null;

        // Checks the fields one at a time in this order: governorate, area, block, street,
        // building, floor, flat, contact number. It returns the first message that applies, or
        // null when all pass. For the text fields, it also scrolls the form and focuses the
        // missing input. The caller puts `please_enter` in front of the message.
        if (StringUtils.isNotBlank(selectedGovernorate) && !selectedGovernorate.equals("Select Governorate")) {
            if (StringUtils.isNotBlank(selectedArea) && !selectedArea.equals("Select Area")) {
                // The block prompt is the `select_block` string, which is the same text
                // `fetchBlocks` gives the placeholder entry at index 0, so leaving the prompt
                // selected fails here.
                if (StringUtils.isNotBlank(selectedBlock) && !selectedBlock.equals(Objects.requireNonNull(getActivity()).getResources().getString(R.string.select_block))) {
                    if (!StringUtils.isNotBlank(street)) {
                        message = activity.getResources().getString(R.string.display_street);
                        scrollView.smoothScrollTo(0, blockSpinner.getBottom());
                        streetInput.requestFocus();
                    } else if (!StringUtils.isNotBlank(buildingNo)) {
                        message = activity.getResources().getString(R.string.display_building_number);
                        scrollView.smoothScrollTo(0, streetInput.getBottom());
                        buildingNumberInput.requestFocus();
                    } else if (!StringUtils.isNotBlank(floor)) {
                        message = activity.getResources().getString(R.string.display_floor);
                        scrollView.smoothScrollTo(0, apartmentNumberInput.getBottom());
                        floorInput.requestFocus();
                    } else if (!StringUtils.isNotBlank(flat)) {
                        message = activity.getResources().getString(R.string.display_apartment);
                        scrollView.smoothScrollTo(0, buildingNumberInput.getBottom());
                        apartmentNumberInput.requestFocus();
                    } else if (!StringUtils.isNotBlank(contactNumberTwo)) {
                        message = activity.getResources().getString(R.string.display_contact_no);
                        scrollView.smoothScrollTo(0, floorInput.getBottom());
                        contactNumberTwoInput.requestFocus();
                    } else if (StringUtils.isNotBlank(contactNumberTwo) && contactNumberTwo.length() >= 8) {
                        message = null;
                    } else if (!StringUtils.isNotBlank(contactNumberTwo)) {
                        message = activity.getResources().getString(R.string.phone_number_);
                        scrollView.smoothScrollTo(0, floorInput.getBottom());
                        contactNumberTwoInput.requestFocus();
                    } else {
                        message = activity.getResources().getString(R.string.plz_enter_eight_degits);
                        scrollView.smoothScrollTo(0, floorInput.getBottom());
                        contactNumberTwoInput.requestFocus();
                    }
                } else {
                    message = activity.getResources().getString(R.string.display_block);
                }
            } else {
                message = activity.getResources().getString(R.string.display_area);
            }
        } else {
            message = activity.getResources().getString(R.string.display_governrate);
        }

        return message;
    }

    /**
     * Method to fetch all the governorates
     */
    private void fetchGovernorates() {
        // The dialog is shown before the request and closed in every callback branch.
        progressDialog.show();

        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        // The store, currency, customer id, country and checkout flag are sent as request
        // parameters; `LinkedHashMap` keeps them in insertion order.
        map.put("store", session.getStoreId());
        map.put("currency", "KWD");
        map.put("customer_id", session.getUserId());
        map.put("country", "KW");
        map.put("is_check_out", "true");

        governorateEndpoint = "getgovernorate";

        Call<GovernorateList> call = RetrofitClient.getClient().create(ApiService.class).fetchGovernorates(governorateEndpoint, map);
        // Logs the full request URL before the call is queued.
        Logger.log(call.request().url().toString());
        call.enqueue(new Callback<GovernorateList>() {
            @Override
            public void onResponse(Call<GovernorateList> call, Response<GovernorateList> response) {
                if (response.isSuccessful()) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    List<String> governorateNames = new ArrayList<>();
                    GovernorateList governorateList = response.body();

                    // The records list is kept, and names are taken from it in the same loop
                    // order, so spinner position i matches `governorates.get(i)`.
                    governorates = governorateList.getGovernorates();

                    for (Governorate item : governorateList.getGovernorates()) {
                        governorateNames.add(item.getGovernorateName());
                    }

                    // Filling the spinner starts the area request through the governorate
                    // listener.
                    showGovernorates(governorateNames);
                } else {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    Toast.makeText(getActivity(), R.string.something_went_wrong_please_try_again, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<GovernorateList> call, Throwable t) {
                progressDialog.cancel();
                Toast.makeText(getActivity(), R.string.something_went_wrong_please_try_again, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Method to fetch all the areas of the selected governorate
     */
    private void fetchAreas(String selectedGovernorate) {
        progressDialog.show();

        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        map.put("store", session.getStoreId());
        map.put("currency", "KWD");
        map.put("customer_id", session.getUserId());
        // The governorate is passed by its display name, as taken from the spinner.
        map.put("governorate", selectedGovernorate);
        map.put("is_check_out", "true");

        areaEndpoint = "getarea";

        Call<AreaResponse> call = RetrofitClient.getClient().create(ApiService.class).fetchAreas(areaEndpoint, map);
        Logger.log(call.request().url().toString());
        call.enqueue(new Callback<AreaResponse>() {
            @Override
            public void onResponse(Call<AreaResponse> call, Response<AreaResponse> response) {
                if (response.isSuccessful()) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    List<String> areaNames = new ArrayList<>();
                    try {
                        // A null body or list ends in an exception. The dialog has already been
                        // dismissed, and the catch below clears the area spinner and its records.
                        AreaResponse model = response.body();
                        assert model != null;

                        areas = model.getAreas();

                        for (Area items : model.getAreas()) {
                            areaNames.add(items.getAreaName());
                        }

                        // Showing the areas makes the area row visible and triggers the block
                        // request through the area listener.
                        showAreas(areaNames);
                    } catch (Exception e) {
                        e.printStackTrace();
                        areas = new ArrayList<>();
                        selectedArea = null;
                        showAreas(new ArrayList<>());
                        Toast.makeText(getActivity(), R.string.something_went_wrong_please_try_again, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    Toast.makeText(getActivity(), R.string.something_went_wrong_please_try_again, Toast.LENGTH_SHORT).show();
                }
            }


            @Override
            public void onFailure(Call<AreaResponse> call, Throwable t) {
                progressDialog.cancel();
                Toast.makeText(getActivity(), R.string.something_went_wrong_please_try_again, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Method to fetch the blocks of the selected area
     */
    private void fetchBlocks(String selectedAreaId, String selectedGovernorate) {
        // The area id is the area code when records are held; it is the area's display text on the
        // area listener's fallback path.
        progressDialog.show();

        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        map.put("store", session.getStoreId());
        map.put("currency", "KWD");
        map.put("customer_id", session.getUserId());
        map.put("governorate", selectedGovernorate);
        map.put("area", selectedAreaId);
        map.put("is_check_out", "true");

        blockEndpoint = "getblock";

        Call<BlockResponse> call = RetrofitClient.getClient().create(ApiService.class).fetchBlocks(blockEndpoint, map);
        Logger.log(call.request().url().toString());
        call.enqueue(new Callback<BlockResponse>() {
            @Override
            public void onResponse(Call<BlockResponse> call, Response<BlockResponse> response) {
                if (response.isSuccessful()) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    List<String> blockNames = new ArrayList<>();
                    try {
                        BlockResponse model = response.body();
                        assert model != null;
                        // Placeholder entry shown first in the block list
                        BlockItem blockItem = new BlockItem();
                        blockItem.setBlockArabic(emptyText);
                        blockItem.setBlockEnglish(emptyText);
                        blockItem.setBlockId(emptyText);
                        blockItem.setStoreId(0);
                        blockItem.setBlocknumber(getString(R.string.select_block));

                        // The prompt goes in at index 0, so the block spinner opens on it and the
                        // user has to pick a real block. For example, blocks "1" and "2" from the
                        // server produce the entries [select_block, "1", "2"].
                        model.getBlocks().add(0, blockItem);

                        for (BlockItem item : model.getBlocks()) {
                            blockNames.add(item.getBlocknumber());
                        }

                        if (blockNames.size() == 0) {
                            Toast.makeText(getActivity(), "No block found", Toast.LENGTH_LONG).show();
                        } else {
                            showBlocks(blockNames);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        // A response that can't be read clears the choice and shows an empty
                        // spinner, so `validateFields` then reports a missing block.
                        selectedBlock = null;
                        showBlocks(new ArrayList<>());
                        Toast.makeText(getActivity(), R.string.something_went_wrong_please_try_again, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    Toast.makeText(getActivity(), R.string.something_went_wrong_please_try_again, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<BlockResponse> call, Throwable t) {
                progressDialog.cancel();
                Toast.makeText(getActivity(), R.string.something_went_wrong_please_try_again, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Method to display governorate in adapter
     */
    private void showGovernorates(List<String> governorateNames) {
        GovernorateListAdapter adapter
                = new GovernorateListAdapter(getActivity(), governorateNames);
        // A new adapter replaces the old list entirely; no earlier entries are kept.
        governorateSpinner.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * Method to display list of areas
     */
    private void showAreas(List<String> areaNames) {
        NameListAdapter adapter
                = new NameListAdapter(getActivity(), areaNames);
        // The area row is made visible only once there is a list to show, even an empty one from
        // the failure path.
        areaLayout.setVisibility(View.VISIBLE);
        areaSpinner.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * Method to display blocks list
     */
    private void showBlocks(List<String> blockNames) {

        StringListAdapter adapter
                = new StringListAdapter(activity, blockNames);
        adapter.notifyDataSetChanged();
        // As with areas, the block row appears only when `fetchBlocks` supplies a list.
        blockLayout.setVisibility(View.VISIBLE);
        blockSpinner.setAdapter(adapter);
    }


    @Override
    public void onClick(View v) {
        // Validation runs first; a message opens a dialog and nothing is sent. When validation
        // passes, both request bodies are built from the same form values and the same spinner
        // positions.
        if (v.getId() == R.id.submit_billing_button) {
            KeyboardUtils.hideKeyboard(MainActivity.instance, v);
            String errorMessage = validateFields();
            if (errorMessage != null) {
                new DialogHelper().showDialogWithoutTitle(getActivity(), getActivity().getResources().getString(R.string.please_enter) + " " + errorMessage);
            } else {
                // Only the billing JSON is Base64-encoded for the request. The shipping JSON stays
                // plain and is passed on to the next screen.
                String encodedBillingRequest = Base64Helper.encodeBase64(buildBillingRequest());
                String shippingRequest = buildShippingRequest();

                saveBillingAddress(encodedBillingRequest, shippingRequest);
            }
        }
    }

    /**
     * Method to build billing address request
     *
     * @return the billing address as JSON
     */
    private String buildBillingRequest() {
        // The name comes from the stored login details, and the fields are read again from the
        // views rather than taken from `validateFields`.
        LoginSubStoreResponse account = session.getLoginDetail();
        BillingAddress billingAddress = new BillingAddress();

        String contactNumberTwo = ViewUtils.getTextViewString(rootView, R.id.edt_contact_number_two);
        String street = ViewUtils.getTextViewString(rootView, R.id.edt_street);
        String buildingNo = ViewUtils.getTextViewString(rootView, R.id.edt_building_number);
        String floor = ViewUtils.getTextViewString(rootView, R.id.edt_floor);
        String flat = ViewUtils.getTextViewString(rootView, R.id.edt_apartment_number);
        String landmark = ViewUtils.getTextViewString(rootView, R.id.edt_landmark);

        // The contact number gets a 965 prefix. For example, "12345678" becomes "96512345678".
        String phoneNumber = "965" + contactNumberTwo;

        String userId = session.getUserId();

        String firstName = account.getFirstname();
        String lastName = account.getLastname();
        // The governorate name and area code are found by spinner position, which relies on
        // `governorates` and `areas` matching the spinner order. The area must come from a record,
        // not from the display-text fallback.
        String governrate = governorates.get(governorateSpinner.getSelectedItemPosition()).getGovernorateName();
        String areaId = areas.get(areaSpinner.getSelectedItemPosition()).getAreaCode();

        // The block is sent as the selected display text, the block number, not a separate id.
        String blockId = blockSpinner.getSelectedItem().toString();

        billingAddress.setBillFirstName(firstName);
        billingAddress.setBillLastName(lastName);
        billingAddress.setBillId(emptyText);
        billingAddress.setBillCountry("KW");
        billingAddress.setBillGovernorate(governrate);
        billingAddress.setBillArea(areaId);
        billingAddress.setBillBlockNumber(blockId);
        billingAddress.setBillBuilding(buildingNo);
        billingAddress.setBillPhone(phoneNumber);
        billingAddress.setBillFlat(flat);
        billingAddress.setBillFloor(floor);
        billingAddress.setBillLandmark(landmark);
        // PACI and loyalty are sent as a single space, the postcode as "NA", and the comment as
        // "1".
        billingAddress.setBillPaci(" ");
        billingAddress.setBillLoyalty(" ");
        billingAddress.setBillStreet(street);

        billingAddress.setBillPostcode("NA");
        billingAddress.setBillCity(emptyText);
        billingAddress.setComment("1");

        // Gson turns the filled `BillingAddress` into the JSON that `onClick` Base64-encodes.
        String billingRequest = gson.toJson(billingAddress);
        return billingRequest;
    }

    /**
     * Method to save the billing address and open the next step
     */
    private void saveBillingAddress(String data, String shippingRequest) {
        // The user's email is Base64-encoded and sent as the `profile` parameter.
        String encrypt = Base64Helper.encodeBase64(session.getUserEmail());

        progressDialog.show();

        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        map.put("store", session.getStoreId());
        map.put("currency", "KWD");
        map.put("customer_id", session.getUserId());
        // The shipping address is left blank and `shipbillchoice` names the billing address, so
        // this update carries billing data only.
        map.put("shippaddress", emptyText);
        map.put("shipbillchoice", "billingaddress");
        map.put("service", "customerprofileupdate");
        map.put("billaddress", data);
        map.put("profile", encrypt);
        // The delivery method is read from the session, not from this form.
        map.put("delivery_method", session.getDeliveryMethod());

        Call<ApiStatus> call = RetrofitClient.getClient().create(ApiService.class).fetchApiStatus("customerprofileupdate", map);
        Logger.log(call.request().url().toString());
        call.enqueue(new Callback<ApiStatus>() {
            @Override
            public void onResponse(Call<ApiStatus> call, Response<ApiStatus> response) {
                // The progress dialog is dismissed before the body is read, so a failure while
                // reading it shows an error message and the form stays usable.
                if (response.isSuccessful()) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    KeyboardUtils.hideKeyboard(getActivity(), rootView);
                    try {
                        ApiStatus model = response.body();
                        assert model != null;
                        // Status "1" moves on to the coupon step, and "0" shows the server's
                        // message. Any other status does nothing visible, and the form stays as it
                        // is.
                        if (model.getStatus().equals("1")) {
                            // The coupon step receives the plain shipping JSON built before this
                            // request was sent.
                            CouponFragment couponFragment = new CouponFragment(shippingRequest);
                            replaceFragment(couponFragment);
                        } else if (model.getStatus().equals("0")) {
                            Toast.makeText(getActivity(), model.getMessage(), Toast.LENGTH_LONG).show();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        // Any failure while reading the body, such as a null status, ends here
                        // with a generic message.
                        Toast.makeText(getActivity(), R.string.something_went_wrong_please_try_again, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    Toast.makeText(getActivity(), R.string.something_went_wrong_please_try_again, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ApiStatus> call, Throwable t) {
                // A network or conversion failure closes the dialog and shows a longer generic
                // message; nothing moves on.
                progressDialog.dismiss();
                Toast.makeText(getActivity(), R.string.something_went_wrong_please_try_again, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Method to build shipping address request
     *
     * @return the shipping address as JSON
     */
    private String buildShippingRequest() {
        // Mirrors `buildBillingRequest` for the `Address` model: the same inputs, spinner lookups
        // and 965-prefixed contact number, but with no postcode set.
        LoginSubStoreResponse account = session.getLoginDetail();
        Address address = new Address();

        String contactNumberTwo = ViewUtils.getTextViewString(rootView, R.id.edt_contact_number_two);
        String street = ViewUtils.getTextViewString(rootView, R.id.edt_street);
        String buildingNo = ViewUtils.getTextViewString(rootView, R.id.edt_building_number);
        String floor = ViewUtils.getTextViewString(rootView, R.id.edt_floor);
        String flat = ViewUtils.getTextViewString(rootView, R.id.edt_apartment_number);
        String landmark = ViewUtils.getTextViewString(rootView, R.id.edt_landmark);

        String phoneNumber = "965" + contactNumberTwo;

        String userId = session.getUserId();

        String firstName = account.getFirstname();
        String lastName = account.getLastname();
        // As in the billing request, these lookups depend on the lists matching the spinner order.
        String governrate = governorates.get(governorateSpinner.getSelectedItemPosition()).getGovernorateName();
        String areaId = areas.get(areaSpinner.getSelectedItemPosition()).getAreaCode();

        String blockId = blockSpinner.getSelectedItem().toString();


        address.setFirstname(firstName);
        address.setLastname(lastName);
        address.setId(emptyText);
        address.setCountryId("KW");
        address.setGovernorate(governrate);
        address.setArea(areaId);
        address.setBlockNumber(blockId);
        address.setBuilding(buildingNo);
        address.setContactNo(phoneNumber);
        address.setFlat(flat);
        address.setFloor(floor);
        address.setLandmark(landmark);
        // PACI and loyalty are a single space and the comment is "1", matching the billing
        // request.
        address.setPaci(" ");
        address.setLoyalty(" ");
        address.setStreet(street);

        address.setCity(emptyText);
        address.setComment("1");

        // Returned as plain JSON; `onClick` passes it on without encoding.
        String shippingRequest = gson.toJson(address);
        return shippingRequest;
    }
}
