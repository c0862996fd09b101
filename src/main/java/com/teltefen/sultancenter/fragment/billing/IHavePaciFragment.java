/*
 * Lets a signed-in user fill a billing address from a looked-up PACI number, correct it through
 * dependent governorate, area and block spinners, and submit it to the store's backend. Tapping
 * the PACI button validates the number and requests the matching address. A status "1" reply fills
 * the spinners and text inputs. Choosing a governorate requests its areas, and choosing an area
 * requests its blocks; each reply refills the next spinner and reselects the looked-up value.
 * Submitting validates the form, sends a Base64-encoded billing JSON and, on success, opens the
 * coupon screen with a second, unencoded profile JSON built from the same inputs.
 */
package com.teltefen.sultancenter.fragment.billing;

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

import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;
import com.teltefen.sultancenter.MainActivity;
import com.teltefen.sultancenter.R;
import com.teltefen.sultancenter.adapter.name_list.GovernorateListAdapter;
import com.teltefen.sultancenter.adapter.name_list.NameListAdapter;
import com.teltefen.sultancenter.adapter.name_list.StringListAdapter;
import com.teltefen.sultancenter.base_class.BaseFragment;
import com.teltefen.sultancenter.data_model.address.Address;
import com.teltefen.sultancenter.data_model.area.Area;
import com.teltefen.sultancenter.data_model.area.AreaResponse;
import com.teltefen.sultancenter.data_model.block2.BlockItem;
import com.teltefen.sultancenter.data_model.block2.BlockResponse;
import com.teltefen.sultancenter.data_model.billing.ApiStatus;
import com.teltefen.sultancenter.data_model.billing.BillingAddress;
import com.teltefen.sultancenter.data_model.governorate2.Governorate;
import com.teltefen.sultancenter.data_model.login.LoginSubStoreResponse;
import com.teltefen.sultancenter.data_model.address3.PaciAddressResponse;
import com.teltefen.sultancenter.data_model.address3.BlockData;
import com.teltefen.sultancenter.fragment.address2.CouponFragment;
import com.teltefen.sultancenter.fragment.map.LocationMapFragment;
import com.teltefen.sultancenter.a.api.ApiService;
import com.teltefen.sultancenter.a.api.Logger;
import com.teltefen.sultancenter.a.api.RetrofitClient;
import com.teltefen.sultancenter.utilities.custom_lib_model.Base64Helper;
import com.teltefen.sultancenter.utilities.custom_lib_model.DialogHelper;
import com.teltefen.sultancenter.utilities.custom_lib_model.KeyboardUtils;
import com.teltefen.sultancenter.utilities.dialog.ProgressDialogFactory;
import com.teltefen.sultancenter.utilities.helper.AppNames;
import com.teltefen.sultancenter.utilities.helper.StringUtils;
import com.teltefen.sultancenter.utilities.helper.ViewUtils;
import com.teltefen.sultancenter.utilities.custom_lib_model.FontManager;
import com.teltefen.sultancenter.utilities.session.AppPreferences;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class IHavePaciFragment extends BaseFragment implements View.OnClickListener {

    /**
     * The inflated layout. The validation and JSON builders read input text through it by view id,
     * so it must be set before either of them runs.
     */
    private View rootView;
    /**
     * Activity captured when the views are bound; its resources supply every validation message.
     */
    private Activity hostActivity;
    /**
     * Preferences that supply the store id, user id, language, email, delivery method and saved
     * login details used by each request and JSON builder.
     */
    private AppPreferences session;
    private String userId;
    /**
     * Text of the selected area, and on the next line of the selected block. Only their spinner
     * listeners write them, and validateAddress requires both to be non-blank.
     */
    private String area;
    private String block;
    /** The look-up's area and block, selected again whenever their lists are refilled. */
    private String paciArea, paciBlock;
    /**
     * Text of the selected governorate. It is sent with both the area and block requests and must
     * be non-blank for the address to pass validation.
     */
    private String governorate;
    private Spinner governorateSpinner, areaSpinner, blockSpinner;
    private Dialog progressDialog;
    private EditText paciNumberEdit, streetEdit, buildingNumberEdit, floorEdit, apartmentNumberEdit, landmarkEdit, contactNumberOneEdit, contactNumberTwoEdit;
    /**
     * Regular font loaded in initialize and set on each address input by applyFont, so it must
     * exist before bindViews runs.
     */
    private Typeface typeface;
    private TextView showMapLink;
    /**
     * Area records from the latest area reply, in the same order as the area spinner's names, so a
     * spinner position indexes the record that holds its area code. showAddressDetails empties it,
     * and it stays empty until the next area reply arrives.
     */
    private List<Area> areas;
    private List<Governorate> governorates;
    private LinearLayout customPaciLayout, governorateLayout, areaLayout, blockLayout;
    private LinearLayout paciImageLayout;
    private Button submitBillingButton,paciSubmitButton;
    private TextView billingAddressText, governorateText, areaText, blockNumberText, streetText, buildingNumberText,
            floorText, apartmentNumberText, contactNumberText, landmarkText;
    /**
     * Serializer shared by both JSON builders; it is created in initialize.
     */
    private Gson gson = null;
    private String areaServiceName, blockServiceName, addressServiceName, headerTitle;
    /**
     * Coordinates of the last successful lookup. Before any lookup they keep Java's default of
     * 0.0, and the map link opens with those values.
     */
    private double latitude, longitude;
    private ScrollView scrollView;

    /**
     * Sets the shared toolbar state, inflates the layout, prepares state and views, and wires the
     * click and spinner listeners. initialize must run before bindViews, because bindViews reads
     * the session language and calls applyFont, which uses the typeface that initialize loads.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Toolbar state is held in static views on MainActivity: the header, back icon and cart
        // are shown and the menu button is hidden.
        MainActivity.headerLayout.setVisibility(View.VISIBLE);
        MainActivity.backIcon.setVisibility(View.VISIBLE);
        MainActivity.cartLayout.setVisibility(View.VISIBLE);
        MainActivity.menuButton.setVisibility(View.INVISIBLE);
        MainActivity.updateToolbar();

        rootView = inflater.inflate(R.layout.fragment_i_have_paci, container, false);
        KeyboardUtils.hideKeyboard(getActivity(), rootView);

        // The tag is the class's simple name, IHavePaciFragment.
        fragmentTag = this.getClass().getSimpleName();

        MainActivity.cartLayout.setVisibility(View.VISIBLE);
        MainActivity.headerLayout.setVisibility(View.VISIBLE);
        MainActivity.titleText.setVisibility(View.VISIBLE);
        MainActivity.updateToolbar();
        initialize();
        bindViews(rootView);
        applyTypeface();

        submitBillingButton.setOnClickListener(this);
        showMapLink.setOnClickListener(this);
        paciSubmitButton.setOnClickListener(this);

        governorateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(android.widget.AdapterView<?> arg0, View view, int position, long id) {
                // Each governorate selection requests that governorate's areas. The area reply
                // then refills the area spinner.
                governorate = governorateSpinner.getSelectedItem().toString();
                loadAreas(governorate);
            }

            @Override
            public void onNothingSelected(android.widget.AdapterView<?> arg0) {
            }
        });
        areaSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(android.widget.AdapterView<?> arg0, View arg1, int position, long arg3) {
                area = areaSpinner.getSelectedItem().toString();
                // The size check skips the block request while areas is empty, as it is between a
                // lookup and the next area reply. Otherwise position is used directly as an index
                // into areas, which relies on the spinner names and the records sharing one order.
                if (areas.size() > 0) {
                    Area area = areas.get(position);
                    String areacode = area.getAreaCode();
                    loadBlocks(areacode, governorate);
                }
            }

            @Override
            public void onNothingSelected(android.widget.AdapterView<?> arg0) {
            }
        });
        blockSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(android.widget.AdapterView<?> arg0, View arg1, int position, long arg3) {
                // Only the block text is kept here; both JSON builders read the block spinner
                // again instead of this field.
                block = blockSpinner.getSelectedItem().toString();
            }

            @Override
            public void onNothingSelected(android.widget.AdapterView<?> arg0) {
            }
        });
        return rootView;
    }

    /**
     * Looks up every view, makes the spinners right-to-left for Arabic, bolds the labels and sets
     * the regular font on the inputs. The address panel starts hidden and is shown only by a
     * successful lookup.
     */
    private void bindViews(View inflate) {
        paciNumberEdit = inflate.findViewById(R.id.edtPaciNumber);
        governorateSpinner = inflate.findViewById(R.id.spinner_governrate);
        areaSpinner = inflate.findViewById(R.id.spinner_area);
        blockSpinner = inflate.findViewById(R.id.spinner_block);
        paciImageLayout = inflate.findViewById(R.id.layout_paci_image);
        // session comes from initialize, so this check fails if bindViews runs first. The value
        // "ar" switches all three spinners to right-to-left layout.
        if (session.getLanguage().equals("ar")) {
            governorateSpinner.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            areaSpinner.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            blockSpinner.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
        paciSubmitButton = inflate.findViewById(R.id.paci_submit_button);
        governorateLayout = inflate.findViewById(R.id.ll_governrate);
        areaLayout = inflate.findViewById(R.id.ll_area);
        blockLayout = inflate.findViewById(R.id.ll_block);
        customPaciLayout = inflate.findViewById(R.id.layout_custom_peci_number);
        // The panel stays hidden until showAddressDetails makes it visible.
        customPaciLayout.setVisibility(View.GONE);
        showMapLink = inflate.findViewById(R.id.link_to_show_map);
        billingAddressText = inflate.findViewById(R.id.txt_billing_address);
        governorateText = inflate.findViewById(R.id.txt_governrate);
        areaText = inflate.findViewById(R.id.txt_area);
        blockNumberText = inflate.findViewById(R.id.txt_block_number);
        streetText = inflate.findViewById(R.id.txt_street);
        buildingNumberText = inflate.findViewById(R.id.txt_building_number);
        apartmentNumberText = inflate.findViewById(R.id.txt_apartment_number);
        floorText = inflate.findViewById(R.id.txt_floor);
        landmarkText = inflate.findViewById(R.id.txt_landmark);
        contactNumberText = inflate.findViewById(R.id.txt_contact_number);
        submitBillingButton = inflate.findViewById(R.id.submit_billing_button);
        scrollView = inflate.findViewById(R.id.scrollview);
        FontManager.getInstance().applyBold(billingAddressText);
        FontManager.getInstance().applyBold(governorateText);
        FontManager.getInstance().applyBold(areaText);
        FontManager.getInstance().applyBold(blockNumberText);
        FontManager.getInstance().applyBold(streetText);
        FontManager.getInstance().applyBold(buildingNumberText);
        FontManager.getInstance().applyBold(apartmentNumberText);
        FontManager.getInstance().applyBold(floorText);
        FontManager.getInstance().applyBold(landmarkText);
        FontManager.getInstance().applyBold(contactNumberText);

        streetEdit = inflate.findViewById(R.id.edt_street);
        buildingNumberEdit = inflate.findViewById(R.id.edt_building_number);
        floorEdit = inflate.findViewById(R.id.edt_floor);
        apartmentNumberEdit = inflate.findViewById(R.id.edt_apartment_number);
        landmarkEdit = inflate.findViewById(R.id.edt_landmark);
        contactNumberOneEdit = inflate.findViewById(R.id.edt_contact_number_one);
        contactNumberTwoEdit = inflate.findViewById(R.id.edt_contact_number_two);
        applyFont(streetEdit);
        applyFont(buildingNumberEdit);
        applyFont(floorEdit);
        applyFont(apartmentNumberEdit);
        applyFont(landmarkEdit);
        applyFont(contactNumberOneEdit);
        applyFont(contactNumberTwoEdit);
        hostActivity = getActivity();
    }

    /**
     * Returns the PACI-number message when StringUtils rejects the input's length, or null when it
     * passes. onClick puts the please-enter text in front of the message.
     */
    private String validatePaciNumber() {
        String paciNumber = ViewUtils.getEditTextString(rootView, R.id.edtPaciNumber);
        if (StringUtils.isNotValidLength(paciNumber)) {
            return hostActivity.getResources().getString(R.string.display_paci_number);

        }
        return null;
    }

    /**
     * Creates the serializer, font, session, progress dialog and empty lists that the rest of the
     * fragment reads. The empty lists keep the size checks and index lookups working before any
     * reply arrives.
     */
    private void initialize() {
        gson = new Gson();
        typeface = Typeface.createFromAsset(MainActivity.instance.getAssets(), "fonts/open-sans/OpenSans-Regular.ttf");
        hostActivity = getActivity();

        session = new AppPreferences(hostActivity);
        userId = session.getUserId();

        // One dialog is shared by every request in this fragment. Each request shows it, and each
        // reply path closes it.
        progressDialog = new ProgressDialogFactory().createProgressDialog(getActivity());

        areas = new ArrayList<>();
        governorates = new ArrayList<>();
    }


    /**
     * Passes the root view and a freshly loaded regular font to ViewUtils. It runs after
     * bindViews, which sets the font only on the input fields.
     */
    private void applyTypeface() {
        Typeface typeface = Typeface.createFromAsset(Objects.requireNonNull(getActivity()).getAssets(), "fonts/open-sans/OpenSans-Regular.ttf");
        ViewUtils.applyTypeface(rootView, typeface);
    }

    private void applyFont(EditText editText) {
        editText.setTypeface(typeface);
    }

    /**
     * Sends the PACI number, with the store, currency, customer and checkout parameters, to the
     * address service and handles the reply asynchronously on Retrofit's callback.
     */
    private void fetchAddressByPaci(String pacinumber) {
        progressDialog.show();
        // LinkedHashMap keeps the parameters in insertion order.
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("store", session.getStoreId());
        params.put("currency", "KWD");
        params.put("customer_id", session.getUserId());
        params.put("pacinumber", pacinumber);
        params.put("is_check_out", "true");

        addressServiceName = "getaddressfrompacinumber";
        // A new ApiService proxy is created from the shared Retrofit client for each request, and
        // the request URL is logged before the call is queued.
        ApiService service = RetrofitClient.getClient().create(ApiService.class);
        Call<PaciAddressResponse> call = service.fetchPaciAddress(addressServiceName, params);
        Logger.log(call.request().url().toString());
        call.enqueue(new Callback<PaciAddressResponse>() {
            @Override
            public void onResponse(Call<PaciAddressResponse> call, Response<PaciAddressResponse> response) {
                // Only a successful HTTP reply is parsed. Status "1" hides the PACI image and
                // fills the form. Status "0" hides the submit button and shows the server's
                // message. Any other status changes nothing except closing the dialog.
                if (response.isSuccessful()) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    try {
                        PaciAddressResponse paciAddressResponse = response.body();
                        assert paciAddressResponse != null;
                        if (paciAddressResponse.getStatus().equals("1")) {
                            paciImageLayout.setVisibility(View.GONE);
                            submitBillingButton.setVisibility(View.VISIBLE);
                            showAddressDetails(paciAddressResponse);
                        } else if (paciAddressResponse.getStatus().equals("0")) {
                            submitBillingButton.setVisibility(View.GONE);
                            Toast.makeText(getActivity(), paciAddressResponse.getMessage(), Toast.LENGTH_SHORT).show();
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
            public void onFailure(Call<PaciAddressResponse> call, Throwable t) {
                // On a network or conversion failure, the dialog is cancelled and the toast is
                // shown only while the fragment is attached, because getActivity returns null
                // after detaching.
                progressDialog.cancel();
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), R.string.something_went_wrong_please_try_again, Toast.LENGTH_LONG).show();
                }
            }
        });

    }

    /**
     * Copies the looked-up address into the form. Each spinner list starts with the looked-up
     * value, followed by the reply's extra entries. For example, area "X" with extra areas "A" and
     * "B" gives spinner entries X, A, B, where X is at position 0.
     */
    private void showAddressDetails(PaciAddressResponse paciAddressResponse) {
        List<String> governorateNames, areaNames, blockNames;
        governorateNames = new ArrayList<>();
        areaNames = new ArrayList<>();
        blockNames = new ArrayList<>();

        customPaciLayout.setVisibility(View.VISIBLE);
        String street = null, governorate = null, buildingNumber = null, apartmentNumber = null, area = null, block = null, floor = null;
        double latitude, longitude;
        List<String> governrate = new ArrayList<>();
        List<String> areas = new ArrayList<>();
        List<String> blockNumbers = new ArrayList<>();
        PaciAddressResponse paciAddressResponse1 = new PaciAddressResponse();
        street = paciAddressResponse.getPaciData().getStreet();
        buildingNumber = paciAddressResponse.getPaciData().getHouse();
        governorate = paciAddressResponse.getPaciData().getGovernorate();
        area = paciAddressResponse.getPaciData().getArea();
        block = paciAddressResponse.getPaciData().getBlock();
        apartmentNumber = paciAddressResponse.getPaciData().getApartment();
        floor = paciAddressResponse.getPaciData().getFloor();

        latitude = paciAddressResponse.getPaciData().getLatitude();
        longitude = paciAddressResponse.getPaciData().getLongitude();

        // The coordinates are kept in the fields so that the map link can open at this address
        // later.
        this.latitude = latitude;
        this.longitude = longitude;

        // The PACI result's own governorate, area and block are added first so they sit at
        // position 0. The governorate spinner is given only this one entry; selecting it loads
        // the areas and then the blocks, whose replies select paciArea and paciBlock again.
        paciArea = area;
        paciBlock = block;
        governrate.add(governorate);
        areas.add(area);
        blockNumbers.add(block);

        for (String area1 : paciAddressResponse.getAdditionalAddressData().getGovernorates()) {
            governorateNames.add(area1);
        }
        for (Area area1 : paciAddressResponse.getAdditionalAddressData().getAreas()) {
            areaNames.add(area1.getAreaName());
        }
        for (BlockData block1 : paciAddressResponse.getAdditionalAddressData().getBlocks()) {
            blockNames.add(block1.getBlockNumber());
        }
        areas.addAll(areaNames);
        blockNumbers.addAll(blockNames);
        // With no area records, validateAddress rejects the area and the area listener skips block
        // loading. This lasts until the governorate's area reply stores records that line up with
        // the spinner.
        this.areas = new ArrayList<>();
        fillGovernorates(governrate);
        // fillAreas and fillBlocks show the reply's lists at once. The area and block replies that
        // follow the governorate selection replace them.
        fillAreas(areas);
        fillBlocks(blockNumbers);
        setAddressFields(street, buildingNumber, apartmentNumber, floor,latitude,longitude);
    }

    /**
     * Puts the looked-up street, building, apartment and floor into the inputs and clears the
     * landmark and second contact number. It then prefills the first contact number with a
     * dialling prefix and shows the submit button.
     */
    private void setAddressFields(String street, String buildingNumber, String apartmentNumber, String floor, double latitude, double longitude) {
        streetEdit.setText(street);
        buildingNumberEdit.setText(buildingNumber);
        apartmentNumberEdit.setText(apartmentNumber);
        floorEdit.setText(floor);
        contactNumberOneEdit.setText("+965");
        landmarkEdit.setText("");
        contactNumberTwoEdit.setText("");
        submitBillingButton.setVisibility(View.VISIBLE);
    }

    /**
     * Each fill method builds a new adapter over the given list and sets it on its spinner,
     * replacing the earlier entries. The order of the list becomes the spinner's position order.
     */
    private void fillGovernorates(List<String> governrate) {
        GovernorateListAdapter governorateListAdapter = new GovernorateListAdapter(getActivity(), governrate);
        governorateSpinner.setAdapter(governorateListAdapter);
        governorateListAdapter.notifyDataSetChanged();
    }

    private void fillAreas(List<String> areas) {
        NameListAdapter areaListAdapter = new NameListAdapter(getActivity(), areas);
        areaSpinner.setAdapter(areaListAdapter);
        areaListAdapter.notifyDataSetChanged();
    }

    private void fillBlocks(List<String> blocks) {
        StringListAdapter blockListAdapter = new StringListAdapter(getActivity(), blocks);
        blockSpinner.setAdapter(blockListAdapter);
        blockListAdapter.notifyDataSetChanged();
    }

    /**
     * Checks the form in a fixed order and returns the first failing field's message, or null when
     * every check passes. For most text fields it also scrolls near the field and focuses it. The
     * text fields are read fresh from the views, while governorate, area and block come from the
     * fields that the spinner listeners set.
     */
    private String validateAddress() {
        String contactNumberTwo = ViewUtils.getTextViewString(rootView, R.id.edt_contact_number_two);
        String street = ViewUtils.getTextViewString(rootView, R.id.edt_street);
        String buildingNumber = ViewUtils.getTextViewString(rootView, R.id.edt_building_number);
        String floor = ViewUtils.getTextViewString(rootView, R.id.edt_floor);
        String apartmentNumber = ViewUtils.getTextViewString(rootView, R.id.edt_apartment_number);
        String landmark = ViewUtils.getTextViewString(rootView, R.id.edt_landmark);
        String error = null;
        if (!StringUtils.isNotBlank(street)) {
            error = hostActivity.getResources().getString(R.string.display_street);
            scrollView.smoothScrollTo(0, blockSpinner.getBottom());
            streetEdit.requestFocus();
        } else if (!StringUtils.isNotBlank(governorate)) {
            error = hostActivity.getResources().getString(R.string.display_governrate);
        } else if (!StringUtils.isNotBlank(area) || areaSpinner.getSelectedItemPosition() >= areas.size()) {
            error = hostActivity.getResources().getString(R.string.display_area);
        } else if (!StringUtils.isNotBlank(block)) {
            error = hostActivity.getResources().getString(R.string.display_block);
        } else if (!StringUtils.isNotBlank(buildingNumber)) {
            error = hostActivity.getResources().getString(R.string.display_building_number);
            scrollView.smoothScrollTo(0, streetEdit.getBottom());
            buildingNumberEdit.requestFocus();
        } else if (!StringUtils.isNotBlank(floor)) {
            error = hostActivity.getResources().getString(R.string.display_floor);
            scrollView.smoothScrollTo(0, apartmentNumberEdit.getBottom());
            floorEdit.requestFocus();
        } else if (!StringUtils.isNotBlank(apartmentNumber)) {
            error = hostActivity.getResources().getString(R.string.display_apartment);
            scrollView.smoothScrollTo(0, buildingNumberEdit.getBottom());
            apartmentNumberEdit.requestFocus();
        } else if (!StringUtils.isNotBlank(contactNumberTwo)) {
            error = hostActivity.getResources().getString(R.string.display_contact_no);
            scrollView.smoothScrollTo(0, floorEdit.getBottom());
            contactNumberTwoEdit.requestFocus();
        } else if (!(StringUtils.isNotBlank(contactNumberTwo) && contactNumberTwo.length() >= 8)) {
            if (!StringUtils.isNotBlank(contactNumberTwo)) {
                error = hostActivity.getResources().getString(R.string.phone_number_);
                scrollView.smoothScrollTo(0, floorEdit.getBottom());
                contactNumberTwoEdit.requestFocus();
            } else {
                error = hostActivity.getResources().getString(R.string.plz_enter_eight_degits);
                scrollView.smoothScrollTo(0, floorEdit.getBottom());
                contactNumberTwoEdit.requestFocus();
            }
        } else if (!StringUtils.isNotBlank(contactNumberTwo)) {
            error = hostActivity.getResources().getString(R.string.display_contact_no);
            scrollView.smoothScrollTo(0, floorEdit.getBottom());
            contactNumberTwoEdit.requestFocus();
        }
        return error;
    }

    /**
     * Requests the areas of the named governorate. On reply it replaces the area records and the
     * spinner names together, so their positions stay aligned.
     */
    private void loadAreas(String governorate) {
        progressDialog.show();
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("store", session.getStoreId());
        params.put("currency", "KWD");
        params.put("customer_id", session.getUserId());
        params.put("governorate", governorate);
        params.put("is_check_out", "true");

        areaServiceName = "getarea";
        ApiService service = RetrofitClient.getClient().create(ApiService.class);
        Call<AreaResponse> call = service.fetchAreas(areaServiceName, params);
        Logger.log(call.request().url().toString());
        call.enqueue(new Callback<AreaResponse>() {
            @Override
            public void onResponse(Call<AreaResponse> call, Response<AreaResponse> response) {
                if (response.isSuccessful()) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    List<String> area = new ArrayList<>();
                    try {
                        AreaResponse areaResponse = response.body();
                        assert areaResponse != null;
                        // areas is replaced before the spinner is refilled. The area listener
                        // fired by the new selection therefore indexes the new records and finds
                        // the matching area code.
                        areas = areaResponse.getAreas() != null ? areaResponse.getAreas() : new ArrayList<Area>();
                        for (Area area1 : areaResponse.getAreas()) {
                            area.add(area1.getAreaName());
                        }
                        fillAreas(area);
                        // Reselects the looked-up area if its name is in the new list. The area
                        // listener receives that selection and requests the matching blocks. If
                        // the name is absent, the spinner keeps its default selection.
                        if (area.indexOf(paciArea) >= 0) {
                            areaSpinner.setSelection(area.indexOf(paciArea));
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
            public void onFailure(Call<AreaResponse> call, Throwable t) {
                progressDialog.cancel();
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), R.string.something_went_wrong_please_try_again, Toast.LENGTH_LONG).show();
                }
            }
        });

    }

    /**
     * Requests the blocks of one area code within the given governorate, then refills the block
     * spinner in reply order.
     */
    private void loadBlocks(String areacode, String governorate) {
        progressDialog.show();
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("store", session.getStoreId());
        params.put("currency", "KWD");
        params.put("customer_id", session.getUserId());
        params.put("governorate", governorate);
        params.put("area", areacode);
        params.put("is_check_out", "true");
        blockServiceName = "getblock";
        ApiService service = RetrofitClient.getClient().create(ApiService.class);
        Call<BlockResponse> call = service.fetchBlocks(blockServiceName, params);
        Logger.log(call.request().url().toString());
        call.enqueue(new Callback<BlockResponse>() {
            @Override
            public void onResponse(Call<BlockResponse> call, Response<BlockResponse> response) {
                if (response.isSuccessful()) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    List<String> blockNumbers = new ArrayList<>();
                    try {
                        BlockResponse blockListResponse = response.body();
                        assert blockListResponse != null;
                        for (BlockItem block : blockListResponse.getBlocks()) {
                            blockNumbers.add(block.getBlocknumber());
                        }
                        fillBlocks(blockNumbers);
                        // Reselects the looked-up block when the new list contains it. For
                        // example, if paciBlock "4" is at index 2, position 2 is selected.
                        // Otherwise the spinner keeps its default selection.
                        if (blockNumbers.indexOf(paciBlock) >= 0) {
                            blockSpinner.setSelection(blockNumbers.indexOf(paciBlock));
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
            public void onFailure(Call<BlockResponse> call, Throwable t) {
                progressDialog.cancel();
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), R.string.something_went_wrong_please_try_again, Toast.LENGTH_LONG).show();
                }
            }
        });

    }


    @Override
    public void onClick(View view) {
        // Dispatches by view id to the map link, the address submit button and the PACI submit
        // button.
        switch (view.getId()) {
            case R.id.link_to_show_map:
                // Opens the map with the stored coordinates, passing longitude first and latitude
                // second.
                addFragment(new LocationMapFragment(longitude, latitude));
                break;
            case R.id.submit_billing_button:
                KeyboardUtils.hideKeyboard(MainActivity.instance, view);
                String error = validateAddress();
                // A failed check shows an untitled dialog whose text is the please-enter string, a
                // space, and the message returned by validateAddress.
                if (error != null) {
                    AppNames.getAppName(Objects.requireNonNull(getActivity()));
                    DialogHelper dialogHelper = new DialogHelper();
                    dialogHelper.showDialogWithoutTitle(getActivity(), getActivity().getResources().getString(R.string.please_enter) + " " + error);
                } else {
                    // Only the billing JSON is Base64-encoded before sending. The profile JSON
                    // stays plain and reaches the coupon screen only after the update succeeds.
                    String billData = buildBillingJson();
                    String base64Json = Base64Helper.encodeBase64(billData);
                    String profileDetails = buildProfileJson();
                    submitBillingAddress(base64Json, profileDetails);
                }
                break;
            case R.id.paci_submit_button:
                String paciError = validatePaciNumber();
                if (paciError != null) {
                    AppNames.getAppName(Objects.requireNonNull(getActivity()));
                    DialogHelper dialogHelper = new DialogHelper();
                    dialogHelper.showDialogWithoutTitle(getActivity(), getActivity().getResources().getString(R.string.please_enter) + " " + paciError);
                } else {
                    KeyboardUtils.hideKeyboard(hostActivity);
                    // The number sent is read from the input again after validation has passed.
                    String paciNumber = ViewUtils.getEditTextString(rootView, R.id.edtPaciNumber);
                    fetchAddressByPaci(paciNumber);
                }
                break;

        }

    }

    /**
     * Sends the encoded billing address, the Base64-encoded user email and the session's delivery
     * method to the profile update service. It picks the billing address as the choice and sends
     * the shipping address as an empty string.
     */
    private void submitBillingAddress(String base64Json, String profileDetails) {
        String userEmail = Base64Helper.encodeBase64(session.getUserEmail());
        progressDialog.show();
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("store", session.getStoreId());
        params.put("currency", "KWD");
        params.put("customer_id", session.getUserId());
        params.put("shippaddress", "");
        params.put("shipbillchoice", "billingaddress");
        params.put("service", "customerprofileupdate");
        params.put("billaddress", base64Json);
        params.put("profile", userEmail);
        params.put("delivery_method", session.getDeliveryMethod());
        String serviceName = "customerprofileupdate";
        ApiService service = RetrofitClient.getClient().create(ApiService.class);
        Call<ApiStatus> call = service.fetchApiStatus(serviceName, params);
        Logger.log(call.request().url().toString());
        call.enqueue(new Callback<ApiStatus>() {
            @Override
            public void onResponse(Call<ApiStatus> call, Response<ApiStatus> response) {
                if (response.isSuccessful()) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    // The keyboard is hidden on every successful HTTP reply, before the status is
                    // checked.
                    KeyboardUtils.hideKeyboard(getActivity(),rootView);
                    try {
                        ApiStatus response1 = response.body();
                        assert response1 != null;
                        // Status "1" replaces this screen with CouponFragment and hands it the
                        // plain profile JSON. Status "0" shows the server's message. Any other
                        // status only closes the dialog.
                        if (response1.getStatus().equals("1")) {
                            CouponFragment couponFragment = new CouponFragment(profileDetails);
                            replaceFragment(couponFragment);
                        }else if (response1.getStatus().equals("0")){
                            Toast.makeText(getActivity(), response1.getMessage(), Toast.LENGTH_LONG).show();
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
            public void onFailure(Call<ApiStatus> call, Throwable t) {
                progressDialog.dismiss();
                // As in the other requests, the toast is shown only while the fragment is still
                // attached to an activity.
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), R.string.something_went_wrong_please_try_again, Toast.LENGTH_LONG).show();
                }
            }
        });

    }

    /**
     * Builds the billing JSON from the inputs, the saved login's first and last names, and the
     * three spinner selections. It adds fixed values for the id, country, loyalty, city and
     * comment.
     */
    private String buildBillingJson() {
        LoginSubStoreResponse user = session.getLoginDetail();
        BillingAddress billingAddress = new BillingAddress();
        String contactNumberTwo = ViewUtils.getTextViewString(rootView, R.id.edt_contact_number_two);
        String street = ViewUtils.getTextViewString(rootView, R.id.edt_street);
        String buildingNumber = ViewUtils.getTextViewString(rootView, R.id.edt_building_number);
        String floor = ViewUtils.getTextViewString(rootView, R.id.edt_floor);
        String apartmentNumber = ViewUtils.getTextViewString(rootView, R.id.edt_apartment_number);
        String landmark = ViewUtils.getTextViewString(rootView, R.id.edt_landmark);

        // The second contact number is prefixed with "965", so "12345678" becomes "96512345678".
        // validateAddress runs first and requires at least 8 characters.
        String mobile = "965" + contactNumberTwo;
        String loyaltyNumber = session.getUserId();
        String firstname = user.getFirstname();
        String lastName = user.getLastname();
        String paci;
        // An empty PACI input is sent as a single space instead of an empty string.
        if (!TextUtils.isEmpty(paciNumberEdit.getText().toString())) {
            paci = paciNumberEdit.getText().toString();
        } else {
            paci = " ";
        }
        // The governorate and block are sent as the text of their selected spinner entries.
        String govern = governorateSpinner.getSelectedItem().toString();
        // The area is sent as a code, not a name. The code is found by using the area spinner's
        // position as an index into areas, and validateAddress has already checked that this
        // position is within the list.
        Area area = areas.get(areaSpinner.getSelectedItemPosition());
        String areaCode = area.getAreaCode();
        String blockNumber = blockSpinner.getSelectedItem().toString();


        billingAddress.setBillFirstName(firstname);
        billingAddress.setBillLastName(lastName);
        billingAddress.setBillId("");
        billingAddress.setBillCountry("KW");
        billingAddress.setBillGovernorate(govern);
        billingAddress.setBillArea(areaCode);
        billingAddress.setBillBlockNumber(blockNumber);
        billingAddress.setBillBuilding(buildingNumber);
        billingAddress.setBillPhone(mobile);
        billingAddress.setBillFlat(apartmentNumber);
        billingAddress.setBillFloor(floor);
        billingAddress.setBillLandmark(landmark);
        billingAddress.setBillPaci(paci);
        billingAddress.setBillLoyalty("");
        billingAddress.setBillStreet(street);
        billingAddress.setBillCity("");
        billingAddress.setComment("1");

        return gson.toJson(billingAddress);
    }

    /**
     * Each time the fragment resumes, sets the shared toolbar title to the edit-PACI header, but
     * only while the fragment is attached to an activity.
     */
    @Override
    public void onResume() {
        FragmentActivity activity = getActivity();
        if (isAdded() && activity != null) {
            String title = getActivity().getResources().getString(R.string.edit_paci_header);
            headerTitle = title;
            MainActivity.showSearchTitle(headerTitle);
        }
        super.onResume();
    }

    /**
     * Builds the profile JSON from the same inputs and rules as buildBillingJson, mapped onto
     * Address's setters. The only value that differs is loyalty, which is a single space here
     * instead of an empty string. The result is not encoded and goes only to CouponFragment.
     */
    private String buildProfileJson() {
        LoginSubStoreResponse user = session.getLoginDetail();
        Address billingAddress = new Address();
        String contactNumberTwo = ViewUtils.getTextViewString(rootView, R.id.edt_contact_number_two);
        String street = ViewUtils.getTextViewString(rootView, R.id.edt_street);
        String buildingNumber = ViewUtils.getTextViewString(rootView, R.id.edt_building_number);
        String floor = ViewUtils.getTextViewString(rootView, R.id.edt_floor);
        String apartmentNumber = ViewUtils.getTextViewString(rootView, R.id.edt_apartment_number);
        String landmark = ViewUtils.getTextViewString(rootView, R.id.edt_landmark);

        String mobile = "965" + contactNumberTwo;
        String loyaltyNumber = session.getUserId();
        String firstname = user.getFirstname();
        String lastName = user.getLastname();
        String paci;
        if (!TextUtils.isEmpty(paciNumberEdit.getText().toString())) {
            paci = paciNumberEdit.getText().toString();
        } else {
            paci = " ";
        }
        String govern = governorateSpinner.getSelectedItem().toString();
        // The same position-to-record lookup as in buildBillingJson, guarded by the same
        // validateAddress check.
        Area area = areas.get(areaSpinner.getSelectedItemPosition());
        String areaCode = area.getAreaCode();
        String blockNumber = blockSpinner.getSelectedItem().toString();


        billingAddress.setFirstname(firstname);
        billingAddress.setLastname(lastName);
        billingAddress.setId("");
        billingAddress.setCountryId("KW");
        billingAddress.setGovernorate(govern);
        billingAddress.setArea(areaCode);
        billingAddress.setBlockNumber(blockNumber);
        billingAddress.setBuilding(buildingNumber);
        billingAddress.setContactNo(mobile);
        billingAddress.setFlat(apartmentNumber);
        billingAddress.setFloor(floor);
        billingAddress.setLandmark(landmark);
        billingAddress.setPaci(paci);
        billingAddress.setLoyalty(" ");
        billingAddress.setStreet(street);
        billingAddress.setCity("");
        billingAddress.setComment("1");

        return gson.toJson(billingAddress);
    }
}
