/*
 * Drives a checkout step that asks the server for a quote on the current cart and saved address,
 * then shows the items, shipping charge and totals and lets the user apply or cancel a coupon. The
 * view is built once: initServices and bindViews run first, then loadQuote is sent if the device
 * is online. The quote response reaches showQuote, which fills the labels and sets the fields that
 * onClick later reads: the error flags, lastItemId, shippingMethod and orderTotal. applyCoupon and
 * removeCoupon post to the same "setcoupon" action and overwrite orderTotal and the charge labels.
 * Static state (currencyLabel, addressPayload) and OrderCache carry values beyond this instance.
 */
package com.teltefen.sultancenter.fragment.address2;

import android.app.Dialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.teltefen.sultancenter.MainActivity;
import com.teltefen.sultancenter.R;
import com.teltefen.sultancenter.a.api.ApiService;
import com.teltefen.sultancenter.a.api.Logger;
import com.teltefen.sultancenter.a.api.RetrofitClient;
import com.teltefen.sultancenter.adapter.order.OrderAdapter;
import com.teltefen.sultancenter.base_class.BaseFragment;
import com.teltefen.sultancenter.data_model.address.Address;
import com.teltefen.sultancenter.data_model.cart.Order;
import com.teltefen.sultancenter.data_model.cart.OrderItem;
import com.teltefen.sultancenter.data_model.cart.ShippingMethod;
import com.teltefen.sultancenter.data_model.coupon.CouponResponse;
import com.teltefen.sultancenter.fragment.cart.CartFragment;
import com.teltefen.sultancenter.fragment.cart.OrderCache;
import com.teltefen.sultancenter.fragment.timeslot.TimeSlotFragment;
import com.teltefen.sultancenter.utilities.NetworkChecker;
import com.teltefen.sultancenter.utilities.custom_lib_model.Base64Helper;
import com.teltefen.sultancenter.utilities.custom_lib_model.DialogHelper;
import com.teltefen.sultancenter.utilities.custom_lib_model.FontManager;
import com.teltefen.sultancenter.utilities.custom_lib_model.KeyboardUtils;
import com.teltefen.sultancenter.utilities.dialog.ProgressDialogFactory;
import com.teltefen.sultancenter.utilities.helper.Constants;
import com.teltefen.sultancenter.utilities.session.AppPreferences;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Keeps the quote and coupon state between asynchronous callbacks. The inflated view is kept in
 * rootView, so returning to this fragment reuses it and does not send the quote request again.
 */
public class CouponFragment extends BaseFragment implements View.OnClickListener{
    private View rootView;
    /**
     * Static so the static formatPrice can read it. It is filled in initServices, so prices are
     * formatted only after that has run.
     */
    private static  String  currencyLabel;
    /**
     * JSON text of an Address, parsed with Gson in toJsonAddress. It stays null when the
     * no-argument constructor is used.
     */
    private String savedAddress;
    private LinearLayout couponParentLayout;
    private ScrollView  scrollView;
    /**
     * Set in loadQuote to the address JSON before Base64 encoding. Being static, it outlives this
     * fragment and is shared by every instance.
     */
    public static  String addressPayload="";

    private Button  proceedButton,applyCouponButton,cancelCouponButton;
    private TextView totalPriceText, shipChargeText, grandTotalText,appliedCouponText,shippingTypeText,totalLabelText,couponLabelText,discountLabelText,totalDiscountText;
    private   EditText couponInput;

    //Variables
    private String  headerTitle,quoteAction,applyCouponAction,cancelCouponAction,orderTotal,shippingMethod;
    /**
     * Code of the last shipping method in the quote's list, handed to TimeSlotFragment.
     */
    private String lastItemId;
    /**
     * Set by showQuote when any product is out of stock or has an error status. While true,
     * onClick sends the user back to the cart.
     */
    private boolean hasItemErrors = false;
    /**
     * Set by showQuote when the quote status is "error" with a message. It also routes onClick
     * back to the cart.
     */
    private boolean hasCouponError = false;
    RecyclerView productsRecycler;
    private AppPreferences userSession = null;
    private Dialog progressDialog = null;
    private NetworkChecker networkChecker;
    /**
     * Latest quote returned by the server. It is replaced on each showQuote call.
     */
    private Order cartResponse;
    LinearLayout orderItemsLayout,shippingSpinnerLayout;
    /**
     * Created empty in initServices and passed to TimeSlotFragment as it stands.
     */
    private JSONArray productsArray;
    LinearLayout itemDetailsLayout;
    private LayoutInflater layoutInflater;
    Spinner shippingSpinner;
    private Typeface regularTypeface, semiboldTypeface;
    private RelativeLayout discountLayout;


    public CouponFragment(String savedAddress) {
        this.savedAddress = savedAddress;
    }

    /**
     * Leaves savedAddress null. buildAddressJson then yields an empty JSON object, and that object
     * is what gets encoded and sent as the address.
     */
    public CouponFragment() { }
    @Override
    public  View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState){
        // Toolbar changes run on every onCreateView, including when the kept rootView is reused.
        MainActivity.appLogo.setVisibility(View.GONE);
        MainActivity.titleText.setVisibility(View.VISIBLE);
        MainActivity.backIcon.setVisibility(View.VISIBLE);
        MainActivity.cartLayout.setVisibility(View.VISIBLE);
        MainActivity.searchButton.setVisibility(View.INVISIBLE);
        MainActivity.lockDrawer();
        MainActivity.refreshCartCount();

        // Only the first call inflates and requests the quote. Later calls return the same view
        // with its earlier data.
        if(rootView==null){
            rootView=inflater.inflate(R.layout.fragment_cupon_product_page,container,false);
            // Must come before bindViews, because bindViews applies the typefaces created here.
            initServices();
            bindViews(rootView);

            if (networkChecker.isConnected()) {
                loadQuote();
            } else {
                new DialogHelper().showMessageDialog(getActivity(), getString(R.string.internet_connection), getResources().getString(R.string.internet_not_available));
            }

            // On item selected handler, show details in view
            shippingSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                    // Choosing a shipping method reveals the item details and the proceed button.
                    itemDetailsLayout.setVisibility(View.VISIBLE);
                    proceedButton.setVisibility(View.VISIBLE);
                }
                @Override
                public void onNothingSelected(AdapterView<?> parent) { }
            });




            proceedButton.setOnClickListener(this);
            cancelCouponButton.setOnClickListener(this);
            applyCouponButton.setOnClickListener(this);
        }
        // Tracked on every call, whether or not the view was just created.
        trackScreen("BillingAndShippingAddress");
        return rootView;
    }

    /**
     * Creates the session, progress dialog, network checker, typefaces and currency label.
     * requireNonNull throws if the fragment is not attached to an activity.
     */
    private void initServices() {
        userSession = new AppPreferences(getActivity());
        progressDialog = new ProgressDialogFactory().createProgressDialog(getActivity());
        networkChecker = new NetworkChecker(getActivity());
        layoutInflater = Objects.requireNonNull(getActivity()).getLayoutInflater();
        regularTypeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/open-sans/OpenSans-Regular.ttf");
        semiboldTypeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/open-sans/OpenSans-Semibold.ttf");
        productsArray = new JSONArray();
        currencyLabel = getActivity().getResources().getString(R.string.kwd);
    }

    private void bindViews(View view) {
        couponParentLayout = view.findViewById(R.id.ll_coupon_parent_layout);
        // Stays hidden until showQuote makes it visible.
        couponParentLayout.setVisibility(View.GONE);

        productsRecycler = view.findViewById(R.id.recycler_products);
        productsRecycler.setHasFixedSize(true);
        productsRecycler.setLayoutManager(new LinearLayoutManager(getActivity().getApplicationContext()));
        scrollView = view.findViewById(R.id.scrollViewId);
        shippingSpinner = view.findViewById(R.id.spinner_shipping_method);
        shippingSpinnerLayout = view.findViewById(R.id.ll_spinner_shipping_method);
        // The shipping spinner row starts hidden, and nothing in this class shows it again.
        shippingSpinnerLayout.setVisibility(View.GONE);
        itemDetailsLayout = view.findViewById(R.id.ll_show_item_details);
        orderItemsLayout = view.findViewById(R.id.ll_list_of_order_item);

        discountLayout=view.findViewById(R.id.RLDiscount);

        applyCouponButton = view.findViewById(R.id.btn_apply_coupan);
        cancelCouponButton = view.findViewById(R.id.btn_cancel_coupan);
        proceedButton = view.findViewById(R.id.txt_proceed);
        couponInput = view.findViewById(R.id.edt_coupan_code);
        totalPriceText = view.findViewById(R.id.txtV_total_price);
        shipChargeText = view.findViewById(R.id.txtV_ship_charge);
        totalLabelText=view.findViewById(R.id.txtVTotalLabel);
        grandTotalText = view.findViewById(R.id.txtV_grnd_total);
        appliedCouponText = view.findViewById(R.id.txt_applied_coupan_code);
        appliedCouponText = view.findViewById(R.id.txt_applied_coupan_code);
        shippingTypeText = view.findViewById(R.id.txtV_shipping_type);
        couponLabelText=view.findViewById(R.id.txtVDiscountCouponLeble);

        discountLabelText = view.findViewById(R.id.txtV_discount_label);
        totalDiscountText = view.findViewById(R.id.txtV_total_discount);
        discountLabelText.setTypeface(semiboldTypeface);
        totalDiscountText.setTypeface(semiboldTypeface);
        shipChargeText.setTypeface(semiboldTypeface);
        totalPriceText.setTypeface(semiboldTypeface);
        totalLabelText.setTypeface(semiboldTypeface);
        shipChargeText.setTypeface(semiboldTypeface);
        appliedCouponText.setTypeface(semiboldTypeface);
        appliedCouponText.setTypeface(semiboldTypeface);
        shippingTypeText.setTypeface(semiboldTypeface);
        couponLabelText.setTypeface(semiboldTypeface);
        couponInput.setTypeface(regularTypeface);


        FontManager.getInstance().applyBold(proceedButton);
        FontManager.getInstance().applyBold(applyCouponButton);
        FontManager.getInstance().applyBold(cancelCouponButton);
        couponInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }


    @Override
    public void onResume() {
        FragmentActivity activity = getActivity();
        if (isAdded() && activity != null) {
            headerTitle = getActivity().getResources().getString(R.string.shipping_same_address_header);

        }
        MainActivity.showSearchTitle(headerTitle);
        super.onResume();
    }

    /**
     * Each buildAddressJson call parses savedAddress again. The plain JSON goes to addressPayload,
     * and the Base64 form goes both to OrderCache and to the "address" entry of the request.
     */
    private void loadQuote() {

        String address = "";
        if (buildAddressJson()!=null	&&!TextUtils.isEmpty(buildAddressJson())	) {

            addressPayload =buildAddressJson();
            address = Base64Helper.encodeBase64(buildAddressJson());
            OrderCache.setSelectedLocation(address);
        }

        // LinkedHashMap keeps the entries in the order they are put.
        LinkedHashMap<String, String> map = new LinkedHashMap<>();

        // A null or empty store id in the session falls back to store "1". applyCoupon and
        // removeCoupon use the same rule.
        if (userSession.getStoreId() != null && !TextUtils.isEmpty(userSession.getStoreId())) {
            map.put("store", userSession.getStoreId());
        } else {
            map.put("store", "1");
        }
        map.put("customer_id", userSession.getUserId());

        map.put("currency", "KWD");
        map.put("is_create_quote", "0");
        map.put("address", address );
        map.put("find_shipping", "1");
        map.put("products", "");
        quoteAction = "quote";
        // Shown before the call is queued. Each callback branch dismisses or cancels it.
        progressDialog.show();
        Call<Order> call = RetrofitClient.getClient().create(ApiService.class).getQuote(quoteAction,map);
            Logger.log(call.request().url().toString());
        call.enqueue(new Callback<Order>() {

            @Override
            public void onResponse(Call<Order> call, Response<Order> response) {
                // Both "success" and "error" statuses are rendered, because showQuote reports the
                // error message itself. Any other status renders nothing and leaves the section
                // hidden. A null body or status throws inside the try and is only printed.
                if (response.isSuccessful()) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    try {
                        Order order = response.body();
                        assert order != null;
                        if (order.getStatus().equals("success")) {
                            showQuote(order);
                        } else if (order.getStatus().equals("error")) {
                            showQuote(order);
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
            public void onFailure(Call<Order> call, Throwable throwable) {
                progressDialog.cancel();
                Toast.makeText(getActivity(), R.string.something_went_wrong_please_try_again, Toast.LENGTH_LONG).show();

            }
        });

    }


    /**
     * The section is made visible first. An exception anywhere in the try skips every later step,
     * so a null delivery type, for example, leaves the totals and adapter unset.
     */
    private void showQuote(Order result) {
        couponParentLayout.setVisibility(View.VISIBLE);


        try {
            //Get shipping method
            if(result.getDeliveryType().equalsIgnoreCase("home delivery")){
                shippingMethod = "home delivery";
            } else if (  result.getDeliveryType().equalsIgnoreCase("click to collect")){

                shippingMethod = "click to collect";
            }
            // The server message is shown only when status is "error" and the message is
            // non-empty, and only then is hasCouponError raised.
            if (result.getStatus().equals("error") && result.getMessage()!=null && !TextUtils.isEmpty(result.getMessage()) ){

                Toast.makeText(getActivity(),result.getMessage(),Toast.LENGTH_SHORT).show();
                hasCouponError = true;

            }


            // Get Cart Object and then get the required values
            cartResponse =  result;
            List<OrderItem> products = cartResponse.getProducts();
            List<ShippingMethod> shippingMethods = cartResponse.getShippingMethods();
            // Publishes the product count through Constants.defaultCode.
            Constants.defaultCode = products.size();


            // A single product with stock option "0" or status "error" flags the whole page. Flags
            // from earlier quotes are not cleared here.
            for (OrderItem product : products) {
                if(product.getInStockOption().equals("0")){
                    hasItemErrors = true;
                }

                if(product.getStatus().equalsIgnoreCase("error")){
                    hasItemErrors = true;
                }

            }

            // Products are cached for later steps only when no item is flagged.
            if (!hasItemErrors){
                OrderCache.setItems(cartResponse.getProducts());
            }

            // Only the last code survives. For methods with codes A then B, lastItemId becomes B.
            // An empty list leaves the previous value.
            for (ShippingMethod shipping:shippingMethods){
                lastItemId =  shipping.getCode();
            }


            OrderAdapter adapter = new OrderAdapter(getActivity(), result.getProducts());
            productsRecycler.setAdapter(adapter);


            // The shipping amount arrives as a double, while the total is a string that must
            // parse. If the total is "12.5", the labels read "<currency> 12.500".
            String shipCharge = formatPrice(cartResponse.getShippingAmount());
            String totalPrice = formatPrice(Double.parseDouble(cartResponse.getTotalAmount()));

            shipChargeText.setText(shipCharge);
            // Grand total and subtotal both start as the quote total. Only the grand total changes
            // when a coupon is applied or removed.
            grandTotalText.setText(totalPrice);
            totalPriceText.setText(totalPrice);
            // Kept unformatted because it is passed to TimeSlotFragment as a number string.
            orderTotal = cartResponse.getTotalAmount();



        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Billing and shipping get identical but separately built objects. With a null savedAddress
     * nothing is added and "{}" is returned. A JSONException is printed, and whatever was built so
     * far is returned.
     */
    private String buildAddressJson() {
        JSONObject json = new JSONObject();
        try {
            if (savedAddress!=null	) {

                json.put("billing", toJsonAddress());
                json.put("shipping", toJsonAddress());

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json.toString();
    }


    /**
     * Sends the code to the "setcoupon" action with is_check_out "true". On status 1 it updates
     * the totals, locks the input, swaps apply for cancel and stores the code through
     * OrderCache.setOrderNote. On status 0 it shows the server message, and the input stays
     * editable.
     */
    private void applyCoupon(String code) {

        LinkedHashMap<String, String> map = new LinkedHashMap<>();

        if (userSession.getStoreId() != null && !TextUtils.isEmpty(userSession.getStoreId())) {
            map.put("store", userSession.getStoreId());
        } else {
            map.put("store", "1");
        }
        map.put("currency", "KWD");
        map.put("customer_id", userSession.getUserId());
        map.put("is_check_out", "true");
        map.put("version", "1");
        map.put("couponCode", code);
        applyCouponAction = "setcoupon";

        progressDialog.show();
        Call<CouponResponse> call = RetrofitClient.getClient().create(ApiService.class).fetchCoupons(applyCouponAction,map);
        Logger.log(call.request().url().toString());

        call.enqueue(new Callback<CouponResponse>() {

            @Override
            public void onResponse(Call<CouponResponse> call, Response<CouponResponse> response) {
                if (response.isSuccessful()) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    try {
                        CouponResponse result = response.body();

                        assert result != null;
                        if (result.getStatus() == 1) {


                            // Both strings are parsed before any label changes. A null or
                            // non-numeric value throws into the catch and leaves the screen as it
                            // was.
                            String shipCharge = formatPrice(Double.parseDouble(result.getShippingCharge()));
                            String grandTotal = formatPrice(Double.parseDouble(result.getGrandTotal()));

                            grandTotalText.setText(result.getGrandTotal());

                            shipChargeText.setText(shipCharge);
                            grandTotalText.setText(grandTotal);
                            // The server's raw grand total replaces orderTotal, so the next screen
                            // receives the total after the coupon.
                            orderTotal = result.getGrandTotal();
                            // The button swap happens only here on success. onClick keeps the
                            // apply button showing while the request is pending.
                            couponInput.setText(code);
                            couponInput.setEnabled(false);
                            applyCouponButton.setVisibility(View.GONE);
                            cancelCouponButton.setVisibility(View.VISIBLE);
                            OrderCache.setOrderNote(code);
                            Toast.makeText(getActivity(), result.getMessage(), Toast.LENGTH_SHORT).show();
                        } else if (result.getStatus() == 0) {

                            new DialogHelper().showDialogWithoutTitle(getActivity(), result.getMessage());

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
            public void onFailure(Call<CouponResponse> call, Throwable throwable) {
                progressDialog.cancel();
                Toast.makeText(getActivity(), R.string.something_went_wrong_please_try_again, Toast.LENGTH_SHORT).show();

            }
        });

    }

    /**
     * Uses the same "setcoupon" action, with cancel_coupon "true" and an empty couponCode. The
     * button swap happens in onClick before this request completes, so the buttons revert even if
     * the request fails.
     */
    private void removeCoupon() {

        LinkedHashMap<String, String> map = new LinkedHashMap<>();

        if (userSession.getStoreId() != null && !TextUtils.isEmpty(userSession.getStoreId())) {
            map.put("store", userSession.getStoreId());
        } else {
            map.put("store", "1");
        }
        map.put("currency", "KWD");
        map.put("customer_id", userSession.getUserId());
        map.put("cancel_coupon", "true");
        map.put("is_check_out", "true");
        map.put("version", "1");
        map.put("couponCode", "");
        cancelCouponAction = "setcoupon";

        progressDialog.show();
        Call<CouponResponse> call = RetrofitClient.getClient().create(ApiService.class).fetchCoupons(cancelCouponAction,map);
        Logger.log(call.request().url().toString());

        call.enqueue(new Callback<CouponResponse>() {

            @Override
            public void onResponse(Call<CouponResponse> call, Response<CouponResponse> response) {
                if (response.isSuccessful()) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    try {
                        CouponResponse result = response.body();

                        assert result != null;
                        // On success the totals come from the server again, the input is unlocked
                        // and cleared, and the stored order note is reset.
                        if (result.getStatus() == 1) {
                            String shipCharge = formatPrice(Double.parseDouble(result.getShippingCharge()));
                            String grandTotal = formatPrice(Double.parseDouble(result.getGrandTotal()));
                            grandTotalText.setText(result.getGrandTotal());

                            shipChargeText.setText(shipCharge);
                            grandTotalText.setText(grandTotal);
                            orderTotal = result.getGrandTotal();
                            couponInput.setEnabled(true);
                            couponInput.setText("");
                            OrderCache.setOrderNote("");
                            Toast.makeText(getActivity(), result.getMessage(), Toast.LENGTH_SHORT).show();
                        } else if (result.getStatus() == 0) {
                            new DialogHelper().showDialogWithoutTitle(getActivity(), result.getMessage());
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
            public void onFailure(Call<CouponResponse> call, Throwable throwable) {
                progressDialog.cancel();
                Toast.makeText(getActivity(), R.string.something_went_wrong_please_try_again, Toast.LENGTH_SHORT).show();
            }
        });

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.txt_proceed:


                KeyboardUtils.hideKeyboard(getActivity(), view);

                // If any error on this page, dont proceed
                if (hasItemErrors || hasCouponError) {
                    if (hasItemErrors){
                        Toast.makeText(getActivity(), Objects.requireNonNull(getActivity()).getResources().getString(R.string.please_update_your_cart),Toast.LENGTH_SHORT).show();
                    }
                    CartFragment pcf = new CartFragment();
                    replaceFragment(pcf);
                }else{

                    //Pass value on next page
                    TimeSlotFragment pcf = new TimeSlotFragment(lastItemId,productsArray,shippingMethod);
                    pcf.setTotalPrice(orderTotal);
                    replaceFragment(pcf);

                }

                break;


            case R.id.btn_apply_coupan:

                // Trimmed, so a code made only of spaces counts as empty and triggers the prompt.
                String code = couponInput.getText().toString().trim();
                KeyboardUtils.hideKeyboard(getActivity(), view);
                if (code.isEmpty()) {

                    FragmentActivity activity = getActivity();
                    // The prompt is shown only while the fragment is attached.
                    if (isAdded() && activity != null) {
                        new DialogHelper().showDialogWithoutTitle(getActivity(), getActivity().getResources().getString(R.string.please_enter_coupon));
                    }

                } else {

                    applyCouponButton.setVisibility(View.VISIBLE);
                    cancelCouponButton.setVisibility(View.GONE);
                    applyCoupon(code);
                }
                break;

              case R.id.btn_cancel_coupan:
                // The request is sent, and the UI is reset at once without waiting for the
                // response.
                removeCoupon();
                applyCouponButton.setVisibility(View.VISIBLE);
                cancelCouponButton.setVisibility(View.GONE);
                appliedCouponText.setVisibility(View.GONE);
                couponInput.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Parses savedAddress with Gson on every call and copies its fields into a flat map under the
     * exact key spellings used here. postcode is always "N/A".
     */
    private JSONObject toJsonAddress() {
        Address address = new Gson().fromJson(savedAddress, Address.class);
        HashMap<String, String> params = new HashMap<>();
        params.put("firstname", address.getFirstname());
        params.put("lastName", address.getLastname());
        params.put("street", address.getStreet());
        params.put("city", address.getCity());
        params.put("postcode", "N/A");
        params.put("phone", address.getContactNo());
        params.put("region", address.getGovernorate());
        params.put("country", address.getCountryId());
        params.put("area", address.getArea());
        params.put("block_number", String.valueOf(address.getBlockNumber()));
        params.put("building", String.valueOf(address.getBuilding()));
        params.put("floor", String.valueOf(address.getFloor()));
        params.put("flat", String.valueOf(address.getFlat()));
        params.put("landmark", String.valueOf(address.getLandmark()));
        params.put("addressid", address.getId());
        params.put("paci", address.getPaci());

            // default_address is "0" when the session delivery method is "ctc", ignoring case, and
            // "1" otherwise. A null delivery method throws here.
            if  (userSession.getDeliveryMethod().equalsIgnoreCase("ctc")) {
                params.put("default_address", "0");
            }else{

                params.put("default_address", "1");
            }

        return new JSONObject(params);
    }
    /**
     * The "#0.000" pattern always gives three decimals and at least one integer digit, with no
     * grouping. English symbols keep '.' as the decimal point on any device locale. For example,
     * 0.5 becomes "<currency> 0.500" and 1234.5 becomes "<currency> 1234.500".
     */
    private static String formatPrice(double price) {
        String pricePattern="#0.000";
        DecimalFormat decimalFormat = new DecimalFormat(pricePattern, new DecimalFormatSymbols(Locale.ENGLISH));
        return (currencyLabel + " " +(decimalFormat.format(price)));
    }

}
