/*
 * Shows the signed-in customer's saved addresses and lets them edit one, add one, or make one of
 * the extra addresses their preferred address. loadAddresses fetches the profile and parses it
 * into addressData. It then shows the default billing address, fills the RecyclerView from
 * addressList, and opens PaciTabFragment when no address at all was found. Choosing an address in
 * the list sets selectedAddress and opens a confirmation dialog. Yes builds JSON for it, encodes
 * it and sends it through updateProfile. On success the addresses reload and, for home delivery,
 * loadDeliveryInfo refreshes the store and the area labels in MainActivity. Both API calls share
 * the one progressDialog.
 */
package com.teltefen.sultancenter.fragment.address;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.teltefen.sultancenter.MainActivity;
import com.teltefen.sultancenter.R;
import com.teltefen.sultancenter.a.api.ApiService;
import com.teltefen.sultancenter.a.api.Logger;
import com.teltefen.sultancenter.a.api.RetrofitClient;
import com.teltefen.sultancenter.adapter.address.AddressAdapter;
import com.teltefen.sultancenter.base_class.BaseFragment;
import com.teltefen.sultancenter.data_model.address2.AddressResponse;
import com.teltefen.sultancenter.data_model.address2.BillingAddress;
import com.teltefen.sultancenter.data_model.address2.CustomerAddress;
import com.teltefen.sultancenter.data_model.address2.CustomerInfo;
import com.teltefen.sultancenter.data_model.address2.DefaultAddress;
import com.teltefen.sultancenter.data_model.address2.ShippingAddress;
import com.teltefen.sultancenter.data_model.store2.StoreInfo;
import com.teltefen.sultancenter.fragment.home.AppVersionInfo;
import com.teltefen.sultancenter.utilities.NetworkChecker;
import com.teltefen.sultancenter.utilities.custom_lib_model.Base64Helper;
import com.teltefen.sultancenter.utilities.custom_lib_model.DialogHelper;
import com.teltefen.sultancenter.utilities.dialog.ProgressDialogFactory;
import com.teltefen.sultancenter.utilities.session.AppPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

/**
 * Fragment responsible for displaying and managing customer addresses.
 * <p>
 * Responsibilities:
 * - Fetches customer addresses from the API
 * - Displays default address and additional saved addresses
 * - Allows user to edit an address
 * - Allows user to select a preferred address
 * - Updates customer profile with selected address
 * - Refreshes delivery method/store info when default address changes
 */
public class AddAddressFragment extends BaseFragment {

    // ----------- UI Components -----------
    private TextView defaultAddressTxt, noAddrTxt, addAddrTxt, txtDefaultAddrTitle, txtOtherAddrTitle, txtMessage;
    private LinearLayout defaultLayout, otherLayout, addAddressLayout;
    private LinearLayout messageLayout;
    private RecyclerView addressRecyclerView;

    // ----------- Data -----------
    private AddressAdapter addressAdapter;
    /**
     * Rebuilt on every successful profile load; onEditClick reads the default billing address from
     * it, so that click expects at least one load to have finished.
     */
    private AddressResponse addressData;
    /**
     * Same list instance handed to the adapter, so the positions passed to the edit and apply
     * callbacks index straight into it.
     */
    private ArrayList<CustomerAddress> addressList;
    /**
     * Set by onApplyClick before the confirmation dialog opens, and read later by
     * buildSelectedAddressJson when the user presses Yes.
     */
    private CustomerAddress selectedAddress;

    // ----------- Utilities / Services -----------
    private AppPreferences appPreferences;
    /**
     * A single dialog shared by the load and update calls: shown before each enqueue and dismissed
     * in every callback branch.
     */
    private Dialog progressDialog;
    private NetworkChecker networkChecker;
    private AddressAdapter.OnAddressActionListener addressListener;
    private Typeface openSansFont = null;
    /**
     * Filled from the chosen address as a side effect of buildSelectedAddressJson.
     */
    private String selectedArea = "", selectedGov = "";

    // Call reference
    private retrofit2.Call<StoreInfo> storeCall;

    // Reload flag
    public boolean reloadRequired = false;

    /**
     * Inflates the fragment layout, initializes UI and loads addresses.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Adjust toolbar/footer visibility
        MainActivity.headerLayout.setVisibility(View.VISIBLE);
        // The shared toolbar, cart and search views in MainActivity are reset on every view
        // creation, because other screens may have hidden them.
        MainActivity.toolAreaLayout.setVisibility(View.VISIBLE);
        MainActivity.cartLayout.setVisibility(View.VISIBLE);
        MainActivity.searchLayout.setVisibility(View.VISIBLE);
        MainActivity.backIcon.setVisibility(View.INVISIBLE);
        MainActivity.updateToolbar();
        MainActivity.refreshBottomNavigation();
        View view = inflater.inflate(R.layout.fragment_account_address, container, false);

        // Initialize services and bind UI elements
        initServices();
        // initServices must run first: bindViews applies openSansFont to txtMessage, and
        // applyTypeface needs the views that bindViews looks up.
        bindViews(view);
        applyTypeface();

        // Load addresses if network is available
        if (networkChecker.isConnected()) {
            // Only loads when connected; otherwise a dialog is shown and the layout is returned
            // without any address data.
            loadAddresses(reloadRequired);
        } else {
            new DialogHelper().showMessageDialog(getActivity(), getString(R.string.internet_connection), getResources().getString(R.string.internet_not_available));
        }
        return view;
    }

    // ---------------------- Initialization ----------------------

    /**
     * Binds all UI components and sets up listeners.
     *
     * @param view Root view of the fragment
     */
    private void bindViews(View view) {
        defaultAddressTxt = view.findViewById(R.id.txtdefaultaddress);
        defaultLayout = view.findViewById(R.id.defaultlayout);
        otherLayout = view.findViewById(R.id.otherlayout);
        addressRecyclerView = view.findViewById(R.id.addresslist);

        // Setup RecyclerView
        addressRecyclerView.setHasFixedSize(true);
        // A span count of 1 makes the grid a single-column list.
        addressRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 1));
        addressRecyclerView.setNestedScrollingEnabled(false);

        // Adapter listener for edit & apply actions
        addressListener = new AddressAdapter.OnAddressActionListener() {
            @Override
            public void onEditClick(View v, int position) {
                // Open update fragment for selected address
                CustomerAddress address = addressList.get(position);
                UpdateAddressFragment fragment = new UpdateAddressFragment(address);
                replaceFragment(fragment);
            }

            @Override
            public void onApplyClick(View v, int position) {
                // Show confirmation before setting preferred address
                selectedAddress = addressList.get(position);
                showConfirmDialog(getActivity(), getString(R.string.change_preferred_addr));
            }
        };

        // Static buttons
        ImageView imgEdit = view.findViewById(R.id.imgedit);
        noAddrTxt = view.findViewById(R.id.txtnoaddress);
        addAddrTxt = view.findViewById(R.id.txtaddnew);
        // OR-ing the underline flag into the current flags keeps the paint flags already set.
        addAddrTxt.setPaintFlags(addAddrTxt.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        txtDefaultAddrTitle = view.findViewById(R.id.txtDefaulAddrTitle);
        txtOtherAddrTitle = view.findViewById(R.id.txtOtherAddrTitle);
        addAddressLayout = view.findViewById(R.id.lladdnew);
        txtMessage = view.findViewById(R.id.txtMessage);
        // Gets its font here rather than in applyTypeface, which relies on openSansFont already
        // being created by initServices.
        txtMessage.setTypeface(openSansFont);
        messageLayout = view.findViewById(R.id.messagelayout);

        imgEdit.setOnClickListener(this::onEditClick);
        addAddrTxt.setOnClickListener(this::onAddNewClick);
        // Both the whole row and its underlined text open the same new-address screen.
        addAddressLayout.setOnClickListener(v -> {
            PaciTabFragment fragment = new PaciTabFragment();
            replaceFragment(fragment);
        });
    }

    /**
     * Handles click listener for editing the default address.
     */
    private void onEditClick(View v) {
        // Uses the default billing address from the last completed load; addressData is null until
        // a load succeeds.
        BillingAddress billingAddress = addressData.getDefaultAddress().getBillingAddress();
        UpdateAddressFragment fragment = new UpdateAddressFragment(billingAddress);
        replaceFragment(fragment);
    }

    /**
     * Handles click listener for adding a new address.
     */
    private void onAddNewClick(View v) {
        PaciTabFragment fragment = new PaciTabFragment();
        replaceFragment(fragment);
    }

    /**
     * Initializes helper services and session.
     */
    private void initServices() {
        appPreferences = new AppPreferences(getActivity());
        progressDialog = new ProgressDialogFactory().createProgressDialog(getActivity());
        networkChecker = new NetworkChecker(getActivity());
        // requireNonNull throws if the fragment is not attached to an activity when the services
        // are created.
        openSansFont = Typeface.createFromAsset(Objects.requireNonNull(getActivity()).getAssets(), "fonts/open-sans/OpenSans-Semibold.ttf");
    }

    /**
     * Applies the custom font to all relevant TextViews.
     */
    private void applyTypeface() {
        addAddrTxt.setTypeface(openSansFont);
        noAddrTxt.setTypeface(openSansFont);
        txtDefaultAddrTitle.setTypeface(openSansFont);
        txtOtherAddrTitle.setTypeface(openSansFont);
    }

    // ---------------------- Load Addresses ----------------------

    /**
     * Loads all customer addresses from API.
     */
    private void loadAddresses(boolean isReloadRequired) {
        // Query parameters for the profile fetch; "service" selects the customerprofile operation,
        // and the store and customer id come from saved preferences.
        LinkedHashMap<String, String> param = new LinkedHashMap<>();
        param.put("store", appPreferences.getStoreId());
        param.put("currency", "KWD");
        param.put("service", "customerprofile");
        param.put("customer_id", appPreferences.getUserId());

        // Shown before the call is queued; the success, error and failure branches each dismiss
        // it.
        progressDialog.show();
        retrofit2.Call<JsonObject> call = RetrofitClient.getClient().create(ApiService.class).getCustomerProfile(param);
        Logger.log(call.request().url().toString());

        call.enqueue(new retrofit2.Callback<JsonObject>() {
            @Override
            public void onResponse(retrofit2.Call<JsonObject> call, Response<JsonObject> response) {
                // The Gson body is turned back into a string and re-parsed with org.json, so that
                // optional keys can be tested with has() before reading them.
                if (response.isSuccessful()) {
                    if (progressDialog.isShowing()) progressDialog.dismiss();
                    com.google.gson.Gson gson = new com.google.gson.Gson();
                    String apiRes = gson.toJson(response.body());

                    // If re-parsing fails, responseObj stays null and the views are left as they
                    // were, with the dialog already dismissed.
                    JSONObject responseObj = null;
                    try {
                        responseObj = new JSONObject(apiRes);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    if (responseObj != null) {
                        try {
                            // Parse customer info
                            CustomerInfo customerInfo1 = new CustomerInfo();
                            // Without a CustomerInfo key the empty CustomerInfo created above is
                            // kept.
                            JSONObject customerInfo = responseObj.has("CustomerInfo") ? responseObj.getJSONObject("CustomerInfo") : null;
                            if (customerInfo != null) customerInfo1 = gson.fromJson(customerInfo.toString(), CustomerInfo.class);

                            // Parse additional addresses
                            ArrayList<CustomerAddress> customerAddresses = new ArrayList<>();
                            // Each array element is deserialized on its own into a
                            // CustomerAddress; a missing or empty array gives an empty list, never
                            // null.
                            JSONArray additionalAddress = responseObj.has("additionalAddress") ? responseObj.getJSONArray("additionalAddress") : null;
                            if (additionalAddress != null && additionalAddress.length() > 0) {
                                for (int i = 0; i < additionalAddress.length(); i++) {
                                    CustomerAddress customerAddress = gson.fromJson(additionalAddress.getJSONObject(i).toString(), CustomerAddress.class);
                                    customerAddresses.add(customerAddress);
                                }
                            }

                            // Parse default address
                            DefaultAddress defaultAddress1 = new DefaultAddress();
                            if (responseObj.has("defaultAddress")) {
                                JSONObject defaultAddress = responseObj.getJSONObject("defaultAddress");
                                if (defaultAddress.length() > 0) {
                                    BillingAddress billingAddress = new BillingAddress();
                                    ShippingAddress shippingAddress = new ShippingAddress();

                                    // Billing
                                    if (defaultAddress.has("BillingAddress")) {
                                        Object obj = defaultAddress.get("BillingAddress");
                                        if (obj instanceof JSONArray) {
                                            JSONArray jsonArray = (JSONArray) obj;
                                        } else {
                                            JSONObject jsonObject = (JSONObject) obj;
                                            JSONObject jsonObject1 = defaultAddress.getJSONObject("BillingAddress");
                                            if (jsonObject1.length() > 0) {
                                                billingAddress = gson.fromJson(jsonObject1.toString(), BillingAddress.class);
                                                defaultAddress1.setBillingAddress(billingAddress);
                                            }
                                        }
                                    }

                                    // Shipping
                                    if (defaultAddress.has("ShippingAddress")) {
                                        Object obj = defaultAddress.get("ShippingAddress");
                                        if (obj instanceof JSONArray) {
                                            JSONArray jsonArray = (JSONArray) obj;
                                        } else {
                                            JSONObject jsonObject = (JSONObject) obj;
                                            JSONObject jsonObject1 = defaultAddress.getJSONObject("ShippingAddress");
                                            if (jsonObject1.length() > 0) {
                                                shippingAddress = gson.fromJson(jsonObject1.toString(), ShippingAddress.class);
                                                defaultAddress1.setShippingAddress(shippingAddress);
                                            }
                                        }
                                    }
                                }
                            }

                            // A missing message becomes an empty string, which hides the message
                            // layout further down.
                            String message = responseObj.has("message") ? responseObj.getString("message") : "";

                            // Build AddressResponse object
                            addressData = new AddressResponse();
                            addressData.setAdditionalAddresses(customerAddresses);
                            addressData.setCustomerInfo(customerInfo1);
                            addressData.setDefaultAddress(defaultAddress1);
                            addressData.setMessage(message);

                            // Update UI
                            if (addressData != null) {
                                if (addressData.getDefaultAddress() != null) {
                                    // The default section is shown only when a billing address was
                                    // parsed; a default address without billing is treated as
                                    // having none.
                                    if (addressData.getDefaultAddress().getBillingAddress() != null) {
                                        addAddressLayout.setVisibility(View.VISIBLE);
                                        defaultLayout.setVisibility(View.VISIBLE);
                                        BillingAddress billingAddress = addressData.getDefaultAddress().getBillingAddress();
                                        // Built as three lines: country, governorate, area, block;
                                        // then street, building, floor; then flat, landmark. For
                                        // example governorate G, area A, block 3 gives
                                        // "Kuwait,G,A,3" on the first line.
                                        String address = "Kuwait," + billingAddress.getGovernorate() + "," + billingAddress.getArea() + "," + billingAddress.getBlockNumber() + "\n" + billingAddress.getStreet() + "," + billingAddress.getBuilding() + "," + billingAddress.getFloor() + "\n" + billingAddress.getFlat() + "," + billingAddress.getLandmark();
                                        defaultAddressTxt.setText(Html.fromHtml(address));
                                    } else {
                                        defaultLayout.setVisibility(View.GONE);
                                    }
                                } else {
                                    defaultLayout.setVisibility(View.GONE);
                                }

                                // A new adapter is made on each load and addressList is replaced
                                // with the new list, keeping callback positions in line with what
                                // is shown.
                                if (addressData.getAdditionalAddresses() != null && addressData.getAdditionalAddresses().size() > 0) {
                                    // The add-address row is made visible when either a default
                                    // address or extra addresses exist.
                                    addAddressLayout.setVisibility(View.VISIBLE);
                                    addressList = (ArrayList<CustomerAddress>) addressData.getAdditionalAddresses();
                                    addressAdapter = new AddressAdapter(addressList, getActivity(), addressListener);
                                    addressRecyclerView.setAdapter(addressAdapter);
                                    otherLayout.setVisibility(View.VISIBLE);
                                } else {
                                    otherLayout.setVisibility(View.GONE);
                                }

                                // Shows any server message above the list; an empty message hides
                                // the layout.
                                if (addressData.getMessage() != null && !TextUtils.isEmpty(addressData.getMessage())) {
                                    messageLayout.setVisibility(View.VISIBLE);
                                    txtMessage.setText(addressData.getMessage());
                                } else {
                                    messageLayout.setVisibility(View.GONE);
                                }
                            }

                            // No saved address at all: open the new address screen
                            if (addressData != null) {
                                // Because the default address object always exists, the redirect
                                // happens when no billing address was parsed and there are no
                                // extra addresses; this screen is then replaced by the new-address
                                // screen.
                                if (addressData.getDefaultAddress() == null && addressData.getAdditionalAddresses().size() <= 0) {
                                    PaciTabFragment fragment = new PaciTabFragment();
                                    replaceFragment(fragment);
                                } else if (addressData.getDefaultAddress().getBillingAddress() == null && addressData.getAdditionalAddresses().size() <= 0) {
                                    PaciTabFragment fragment = new PaciTabFragment();
                                    replaceFragment(fragment);
                                }
                            }

                        } catch (JSONException e) {
                            // A JSONException is only printed; views already updated before it
                            // keep their new state.
                            e.printStackTrace();
                        }
                    }
                } else {
                    // Non-2xx responses only show a short toast; the views are not changed.
                    if (progressDialog.isShowing()) progressDialog.dismiss();
                    Toast.makeText(getActivity(), R.string.something_went_wrong_please_try_again, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(retrofit2.Call<JsonObject> call, Throwable t) {
                // Network or conversion failures dismiss the dialog without checking whether it is
                // showing.
                progressDialog.dismiss();
                Toast.makeText(getActivity(), R.string.something_went_wrong_please_try_again, Toast.LENGTH_LONG).show();
            }
        });
    }

    // ---------------------- Lifecycle ----------------------

    @Override
    public void onResume() {
        // Runs each time the fragment returns to the foreground, so the header and title are
        // restored after other screens.
        FragmentActivity context = getActivity();
        MainActivity.headerLayout.setVisibility(View.VISIBLE);
        // getString needs an attached fragment, so the title is only set while it is added and has
        // an activity.
        if (isAdded() && context != null) {
            MainActivity.showSearchTitle(getString(R.string.my_addresses));
        }
        super.onResume();
    }

    // ---------------------- JSON Builder ----------------------

    /**
     * Builds JSON string for selected address to update profile API.
     */
    private String buildSelectedAddressJson() {

        // Copies the field into a local that the anonymous map initializer can test; with no
        // selection or no address id the map stays empty and "{}" is returned.
        CustomerAddress address = selectedAddress;
        // Double-brace initialization: an anonymous raw HashMap subclass whose instance
        // initializer runs the puts, then wrapped in a JSONObject.
        JSONObject object = new JSONObject(new HashMap() {{
            if (address != null && address.getAddressId() != null) {
                CustomerAddress selectedAddress = AddAddressFragment.this.selectedAddress;
                if (selectedAddress != null) {
                    put("billid", selectedAddress.getAddressId());
                    put("billfname", selectedAddress.getFirstName());
                    put("billlname", selectedAddress.getLastName());
                    put("billstreet1", selectedAddress.getStreet());
                    put("billphone", selectedAddress.getContactNo());
                    put("billcity", selectedAddress.getCity());
                    // Postcode and country are fixed values, not taken from the address.
                    put("billpostcode", "NA");
                    put("billcountry", "KW");
                    put("billgovernorate", selectedAddress.getGovernorate());
                    put("billarea", selectedAddress.getArea());
                    put("billblock_number", selectedAddress.getBlockNumber());
                    put("billbuilding", selectedAddress.getBuilding());
                    put("billfloor", selectedAddress.getFloor());
                    put("billflat", selectedAddress.getFlat());
                    put("billlandmark", selectedAddress.getLandmark());
                    put("billloyalty", selectedAddress.getLoyalty());
                    // Marks this address as the default in the profile update.
                    put("default_address", "1");
                    // Records the chosen area and governorate in the fields while the JSON is
                    // being built.
                    selectedArea = selectedAddress.getArea();
                    selectedGov = selectedAddress.getGovernorate();
                }
            }
        }});
        // HashMap has no defined order, so key order in the string is not fixed; for example an id
        // of "12" yields a string containing "billid":"12" along with the other fields.
        return object.toString();
    }

    // ---------------------- Update Profile ----------------------

    /**
     * Updates customer profile with selected address.
     */
    private void updateProfile(String billingAddress, String profile) {
        // Parameters for the update call. The billing address JSON and the profile (user email)
        // arrive Base64-encoded from showConfirmDialog; the shipping address is sent empty, with
        // shipbillchoice set to billing.
        LinkedHashMap<String, String> param = new LinkedHashMap<>();
        param.put("store", appPreferences.getStoreId());
        param.put("currency", "KWD");
        param.put("service", "customerprofileupdate");
        param.put("customer_id", appPreferences.getUserId());
        param.put("shippaddress", "");
        param.put("shipbillchoice", "billingaddress");
        param.put("billaddress", billingAddress);
        param.put("profile", profile);
        // Sends the delivery method currently stored, which loadDeliveryInfo may change after a
        // successful update.
        param.put("delivery_method", appPreferences.getDeliveryMethod());

        progressDialog.show();
        retrofit2.Call<JsonObject> call = RetrofitClient.getClient().create(ApiService.class).updateCustomerProfile(param);
        Logger.log(call.request().url().toString());

        call.enqueue(new retrofit2.Callback<JsonObject>() {
            @Override
            public void onResponse(retrofit2.Call<JsonObject> call, Response<JsonObject> response) {
                if (response.isSuccessful()) {
                    if (progressDialog.isShowing()) progressDialog.dismiss();
                    com.google.gson.Gson gson = new com.google.gson.Gson();
                    try {
                        String apiRes = gson.toJson(response.body());
                        JSONObject responseObj = new JSONObject(apiRes);

                        // A status of "1" counts as success; in both cases the server message is
                        // shown. A missing status or message key throws and is caught below.
                        if (responseObj.getString("status").equals("1")) {
                            Toast.makeText(getActivity(), responseObj.getString("message"), Toast.LENGTH_SHORT).show();
                            if (networkChecker.isConnected()) {
                                // Reloads the list so the default section shows the newly
                                // preferred address; loadAddresses shows the shared progress
                                // dialog again straight away.
                                reloadRequired = true;
                                loadAddresses(reloadRequired);
                                // Delivery and store info are refreshed only for home delivery,
                                // since the new default address can change the serving area.
                                if (appPreferences.getDeliveryMethod().equalsIgnoreCase("home_delivery")) {
                                    loadDeliveryInfo();
                                }
                            } else {
                                new DialogHelper().showMessageDialog(getActivity(), getString(R.string.internet_connection), getResources().getString(R.string.internet_not_available));
                            }
                        } else {
                            Toast.makeText(getActivity(), responseObj.getString("message"), Toast.LENGTH_SHORT).show();
                        }

                    } catch (Exception e) {
                        // Catches every exception from parsing or reading keys; it is only
                        // printed, so the user sees no error.
                        e.printStackTrace();
                    }
                } else {
                    if (progressDialog.isShowing()) progressDialog.dismiss();
                    Toast.makeText(getActivity(), R.string.something_went_wrong_please_try_again, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(retrofit2.Call<JsonObject> call, Throwable t) {
                progressDialog.dismiss();
                Toast.makeText(getActivity(), R.string.something_went_wrong_please_try_again, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Shows confirmation dialog before setting preferred address.
     */
    private void showConfirmDialog(Context context, String message) {
        // Reuses the cart-removal dialog layout with a custom message; layout direction follows
        // the language, "en" giving LTR and "ar" RTL, with any other value keeping the default.
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Objects.requireNonNull(dialog.getWindow()).getAttributes().gravity = Gravity.CENTER;
        dialog.setContentView(R.layout.dialog_remove_cart_item);
        if (appPreferences.getLanguage().equals("en")) {
            dialog.getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        } else if (appPreferences.getLanguage().equals("ar")) {
            dialog.getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

        Button main__btnYes = dialog.findViewById(R.id.btnYes);
        Button main__btnNo = dialog.findViewById(R.id.btnNo);
        TextView tvMessage = dialog.findViewById(R.id.tvMessage);

        tvMessage.setText(message);

        // Cancelling via back or outside touch dismisses without updating; selectedAddress stays
        // set until the next apply click.
        dialog.setCancelable(true);

        main__btnYes.setOnClickListener(v -> {
            // The encoded email goes in as the profile, and the encoded address JSON is passed as
            // the first argument, which updateProfile sends as billaddress.
            String profileEncoded = Base64Helper.encodeBase64(appPreferences.getUserEmail());
            String shippingAddressEncoded = Base64Helper.encodeBase64(buildSelectedAddressJson());

            if (networkChecker.isConnected()) {
                updateProfile(shippingAddressEncoded, profileEncoded);
            } else {
                new DialogHelper().showMessageDialog(getActivity(), getString(R.string.internet_connection), getResources().getString(R.string.internet_not_available));
            }
            // The dialog closes whether or not the update was sent.
            dialog.cancel();
        });

        main__btnNo.setOnClickListener(v -> dialog.cancel());
        dialog.show();
    }

    /**
     * Loads delivery info after changing default address.
     */
    private void loadDeliveryInfo() {
        // The app version string is built from the activity and then encoded before being sent as
        // "version".
        String storeCode = AppVersionInfo.buildVersionInfo(Objects.requireNonNull(getActivity()));
        storeCode = Base64Helper.encodeBase64(storeCode);

        LinkedHashMap<String, String> storeMap = new LinkedHashMap<>();
        // When no store id is saved, store "1" is sent.
        if (appPreferences.getStoreId() != null && !TextUtils.isEmpty(appPreferences.getStoreId())) {
            storeMap.put("store", appPreferences.getStoreId());
        } else {
            storeMap.put("store", "1");
        }

        if (appPreferences.getUserId() != null && !TextUtils.isEmpty(appPreferences.getUserId())) {
            storeMap.put("customer_id", appPreferences.getUserId());
        } else {
            storeMap.put("customer_id", "");
        }

        storeMap.put("flag", "0");

        // Substore and quote ids are sent only for guest sessions; logged-in users send empty
        // values.
        if (!appPreferences.isLoggedIn() && appPreferences.getSubstoreId() != null && !TextUtils.isEmpty(appPreferences.getSubstoreId())) {
            storeMap.put("substore_id", appPreferences.getSubstoreId());
        } else {
            storeMap.put("substore_id", "");
        }

        if (!appPreferences.isLoggedIn() && appPreferences.getQuoteId() != null && !TextUtils.isEmpty(appPreferences.getQuoteId())) {
            storeMap.put("quote_id", appPreferences.getQuoteId());
        } else {
            storeMap.put("quote_id", "");
        }

        storeMap.put("version", storeCode);


        if (appPreferences.getCacheVersion() != null && !TextUtils.isEmpty(appPreferences.getCacheVersion())) {
            storeMap.put("cacheVersion", appPreferences.getCacheVersion());
        } else {
            storeMap.put("cacheVersion", "");
        }

        // Kept in a field so that the store call is held by the fragment.
        storeCall = RetrofitClient.getClient().create(ApiService.class).getNewHomeStore(storeMap);
        Logger.log(storeCall.request().url().toString());
        storeCall.enqueue(new retrofit2.Callback<StoreInfo>() {

            @Override
            public void onResponse(retrofit2.Call<StoreInfo> call, Response<StoreInfo> response) {

                if (response.isSuccessful()) {

                    StoreInfo storeInfo = response.body();

                    // A non-empty store name is read as the ctc method: that method is saved and
                    // both area labels show the store name.
                    if (storeInfo.getStoreName() != null && !TextUtils.isEmpty(storeInfo.getStoreName())) {
                        MainActivity.areaLabel.setText(storeInfo.getStoreName());
                        appPreferences.setDeliveryMethod("ctc");
                        MainActivity.ctcAreaLabel.setText(storeInfo.getStoreName());
                    } else {

                        // Otherwise a substore with both governorate and area selects home
                        // delivery, and the area label shows "area,governorate". For example area
                        // X and governorate Y give "X,Y".
                        if (storeInfo.getStoreDetails().getSubStoreDetails() != null && !TextUtils.isEmpty(storeInfo.getStoreDetails().getSubStoreDetails().getGovernorate()) && !TextUtils.isEmpty(storeInfo.getStoreDetails().getSubStoreDetails().getArea())) {
                            if (TextUtils.isEmpty(storeInfo.getStoreName())) {
                                MainActivity.areaLabel.setText(String.format("%s,%s", storeInfo.getStoreDetails().getSubStoreDetails().getArea(), storeInfo.getStoreDetails().getSubStoreDetails().getGovernorate()));
                                appPreferences.setDeliveryMethod("home_delivery");
                                // For Arabic the home-delivery label uses the Arabic names, but
                                // only if both are non-empty; otherwise that label keeps its
                                // previous text.
                                if (appPreferences.getLanguage().equalsIgnoreCase("ar")) {
                                    if (!TextUtils.isEmpty(storeInfo.getStoreDetails().getSubStoreDetails().getGovernorateAr()) && !TextUtils.isEmpty(storeInfo.getStoreDetails().getSubStoreDetails().getAreaAr()))
                                        MainActivity.homeDeliveryAreaLabel.setText(String.format("%s,%s", storeInfo.getStoreDetails().getSubStoreDetails().getAreaAr(), storeInfo.getStoreDetails().getSubStoreDetails().getGovernorateAr()));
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
            }

            @Override
            public void onFailure(retrofit2.Call<StoreInfo> call, Throwable t) {
                call.isCanceled();
            }
        });
    }
}
