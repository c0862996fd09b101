/*
 * Drives the checkout step that lists payment methods, places the order and, for card payment,
 * reports the payment outcome back to the server. On view creation it fetches the available
 * methods into a RecyclerView. The submit button then sends the cart, address, time slot and
 * chosen method to the placeorder action. A cashondelivery reply opens OrderAcknowledgeFragment at
 * once, while a tap reply starts a card payment SDKSession whose SessionDelegate callbacks build a
 * JSON result and post it to transactionstatus. The fields orderId, paymentCharge and
 * paymentResult carry state between these steps, so placeOrder must set orderId before a payment
 * callback reads it.
 */
package com.teltefen.sultancenter.fragment.address2;

import android.app.Dialog;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.teltefen.sultancenter.MainActivity;
import com.teltefen.sultancenter.R;
import com.teltefen.sultancenter.a.api.Logger;
import com.teltefen.sultancenter.a.api.ApiService;
import com.teltefen.sultancenter.a.api.RetrofitClient;
import com.teltefen.sultancenter.adapter.paymentmethod.PaymentMethodAdapter;
import com.teltefen.sultancenter.application_controller.AppController;
import com.teltefen.sultancenter.base_class.BaseFragment;
import com.teltefen.sultancenter.data_model.payment.PaymentMethodResponse;
import com.teltefen.sultancenter.data_model.payment.TapPaymentDetailsModel;
import com.teltefen.sultancenter.fragment.acknowledge.OrderAcknowledgeFragment;
import com.teltefen.sultancenter.fragment.cart.CartFragment;
import com.teltefen.sultancenter.fragment.cart.OrderCache;
import com.teltefen.sultancenter.utilities.NetworkChecker;
import com.teltefen.sultancenter.utilities.dialog.ProgressDialogFactory;
import com.teltefen.sultancenter.utilities.custom_lib_model.DialogHelper;
import com.teltefen.sultancenter.utilities.custom_lib_model.KeyboardUtils;
import com.teltefen.sultancenter.utilities.filter.Base64Encoder;
import com.teltefen.sultancenter.utilities.filter.FilterParams;
import com.teltefen.sultancenter.utilities.session.AppPreferences;

import company.tap.gosellapi.internal.api.callbacks.GoSellError;
import company.tap.gosellapi.internal.api.models.Authorize;
import company.tap.gosellapi.internal.api.models.Charge;
import company.tap.gosellapi.internal.api.models.SaveCard;
import company.tap.gosellapi.internal.api.models.Token;
import company.tap.gosellapi.open.controllers.SDKSession;
import company.tap.gosellapi.open.delegate.SessionDelegate;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements SessionDelegate so the card payment session started in placeOrder can call back into
 * this fragment. Seven of the callbacks post a result through submitPaymentStatus; the others post
 * nothing.
 */
public class OrderSummaryFragment extends BaseFragment implements SessionDelegate {


    /**
     * Created in initServices. The store id, user id and delivery method are read from it again at
     * each request, so they reflect the preferences at call time.
     */
    private AppPreferences prefs;
    private String customerId;
    private String storeId;
    /**
     * Shown only while the payment-method list loads. onDestroy dismisses it if the fragment goes
     * away before the reply.
     */
    private Dialog progressDialog = null;
    private EditText commentEdit;
    private Button submitButton;
    /**
     * Copied from commentEdit on each submit tap and sent as the messages parameter of placeorder.
     */
    private String comment = "";
    /**
     * Set from the placeorder reply. buildPaymentResult and paymentFailed read it later, so it is
     * null until an order has been accepted.
     */
    private String orderId;
    private TextView paymentTypeLabel;
    private RadioButton methodTitleButton;
    private TextView acceptedLabel;
    private Typeface semiboldTypeface, regularTypeface;
    private TextView commentLabel;
    private RecyclerView paymentMethodList;
    /**
     * Order code of the chosen method. It is set by the adapter listener, or automatically when
     * exactly one method is offered. A null or empty value blocks submit.
     */
    private String selectedPaymentMethod;
    private PaymentMethodAdapter paymentMethodAdapter;
    private LinearLayout headerProgressLayout;
    private ProgressBar headerProgressBar;
    private String action, paymentTitle;
    private NetworkChecker networkChecker;
    private boolean isProcessing = false;
    private RelativeLayout paymentMethodLayout;
    /**
     * Last JSON built by buildPaymentResult. It is kept so the retry button can resend the same
     * payload after a failed transactionstatus call.
     */
    private String paymentResult;
    /**
     * Charge from the latest SDK success or failure callback. buildPaymentResult serialises it
     * into charges when hasError is false.
     */
    private Charge paymentCharge;
    private LinearLayout errorLayout;
    private TextView errorMessageView;
    private Button retryButton;
    private String paymentGateway = "migsvpc_server";
    private ScrollView scrollView;
    /**
     * Passed to PaymentMethodAdapter. It only records the code, so a choice takes effect on the
     * next submit tap.
     */
    private final PaymentMethodAdapter.PaymentMethodListener paymentMethodListener = new PaymentMethodAdapter.PaymentMethodListener() {
        @Override
        public void onMethodSelected(String methodCode) {
            selectedPaymentMethod = methodCode;
        }

    };
    private final JSONArray orderItems;
    private final String storeDetails;

    /**
     * Delegates with nulls, so both final fields are null when the fragment is built this way.
     */
    public OrderSummaryFragment() {
        this(null, null);
    }

    /**
     * Keeps references to the given store details and item array in the final fields.
     */
    public OrderSummaryFragment(String details, JSONArray items) {
        this.orderItems = items;
        this.storeDetails = details;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Adjusts the shared toolbar views, held as static fields on MainActivity, before
        // inflating. It hides the tool area and logo and shows the header, back icon and title.
        MainActivity.toolAreaLayout.setVisibility(View.GONE);
        MainActivity.headerLayout.setVisibility(View.VISIBLE);
        MainActivity.backIcon.setVisibility(View.VISIBLE);
        MainActivity.titleText.setVisibility(View.VISIBLE);
        MainActivity.appLogo.setVisibility(View.INVISIBLE);
        MainActivity.updateToolbar();
        MainActivity.updateToolbar();
        View rootView = inflater.inflate(R.layout.fragment_payment_type, container,
                false);
        // initServices must run before bindViews, because bindViews applies the typefaces that
        // initServices loads.
        initServices();
        bindViews(rootView);
        // Payment methods load only when online. When offline, a dialog is shown and the list
        // stays empty, so a later submit tap asks again for a method or for a connection.
        if (networkChecker.isConnected()) {
            fetchPaymentMethods();
        } else {
            DialogHelper dialogHelper = new DialogHelper();
            dialogHelper.showMessageDialog(this.getActivity(), getString(R.string.internet_connection), getResources().getString(R.string.internet_not_available));
        }
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // requireNonNull makes the tap throw if the fragment is no longer attached to an
                // activity.
                KeyboardUtils.hideKeyboard(Objects.requireNonNull(getActivity()));
                comment = commentEdit.getText().toString();
                if (networkChecker.isConnected()) {
                    // TextUtils.isEmpty treats null and an empty string alike, so a tap before any
                    // method is chosen only shows a toast.
                    if (TextUtils.isEmpty(selectedPaymentMethod)) {
                        Toast.makeText(getActivity(), getString(R.string.select_payment_method), Toast.LENGTH_SHORT).show();
                    } else {
                        // The button is disabled before the request so repeated taps cannot send
                        // placeorder again while it runs. The non-successful, failure and
                        // unknown-method outcomes of placeorder enable it again.
                        submitButton.setEnabled(false);
                        submitButton.setClickable(false);
                        submitButton.setFocusable(false);
                        submitButton.setBackgroundColor(getActivity().getResources().getColor(R.color.add_to_cart_btn_color_pressed));
                        placeOrder(comment);
                    }

                } else {
                    DialogHelper dialogHelper = new DialogHelper();
                    dialogHelper.showMessageDialog(getActivity(), getString(R.string.internet_connection), getResources().getString(R.string.internet_not_available));
                }


            }
        });
        trackScreen("PaymentScreen");
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resends the last built payment result. paymentResult is empty until a payment
                // callback has run, and in that case only a toast appears.
                if (!TextUtils.isEmpty(paymentResult))
                    submitPaymentStatus(paymentResult);
                else
                    Toast.makeText(getActivity(), getString(R.string.something_went_wrong_please_try_again), Toast.LENGTH_SHORT).show();

            }
        });
        return rootView;
    }

    /**
     * Loads preferences, the progress dialog, the connectivity checker and two font assets from
     * the hosting activity. requireNonNull makes it throw if the fragment is not attached.
     */
    private void initServices() {
        prefs = new AppPreferences(getActivity());
        customerId = prefs.getUserId();
        storeId = prefs.getStoreId();
        progressDialog = new ProgressDialogFactory().createProgressDialog(getActivity());
        networkChecker = new NetworkChecker(getActivity());
        semiboldTypeface = Typeface.createFromAsset(Objects.requireNonNull(getActivity()).getAssets(), "fonts/open-sans/OpenSans-Semibold.ttf");
        regularTypeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/open-sans/OpenSans-Regular.ttf");
    }

    /**
     * Looks up the views in the inflated layout and applies the semibold or regular typeface to
     * each labelled control.
     */
    private void bindViews(View layout) {
        scrollView = layout.findViewById(R.id.scrollView);
        errorLayout = layout.findViewById(R.id.errorLinearLayout);
        retryButton = layout.findViewById(R.id.retryButton);
        retryButton.setTypeface(semiboldTypeface);
        errorMessageView = layout.findViewById(R.id.errorMessageTextView);
        errorMessageView.setTypeface(semiboldTypeface);
        commentEdit = layout.findViewById(R.id.edt_comment);
        submitButton = layout.findViewById(R.id.txt_submit);
        paymentTypeLabel = layout.findViewById(R.id.text_payment_type);
        methodTitleButton = layout.findViewById(R.id.txtV_method_title);
        acceptedLabel = layout.findViewById(R.id.txtVCartAccepted);
        paymentMethodLayout = layout.findViewById(R.id.rlShowPaymentMethod);
        commentLabel = layout.findViewById(R.id.txtV_comment);
        commentEdit.setTypeface(regularTypeface);
        commentLabel.setTypeface(semiboldTypeface);
        paymentTypeLabel.setTypeface(semiboldTypeface);
        acceptedLabel.setTypeface(regularTypeface);
        submitButton.setTypeface(semiboldTypeface);
        paymentMethodList = layout.findViewById(R.id.rvPaymentMethod);
        // A vertical, non-reversed list with a fixed size, so adapter changes do not resize the
        // RecyclerView itself.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        paymentMethodList.setLayoutManager(layoutManager);
        paymentMethodList.setHasFixedSize(true);
        headerProgressLayout = layout.findViewById(R.id.linlaHeaderProgress);
        headerProgressBar = layout.findViewById(R.id.pbHeaderProgress);
        // Tints the header spinner's indeterminate drawable with the button colour using a
        // MULTIPLY filter.
        headerProgressBar.getIndeterminateDrawable()
                .setColorFilter(ContextCompat.getColor(Objects.requireNonNull(getActivity()), R.color.color_paci_button), PorterDuff.Mode.MULTIPLY);
    }


    /**
     * Posts the order to the placeorder action and routes on the status and payment_method fields
     * of the reply. Success continues to acknowledgement or card payment, and error returns to the
     * cart.
     */
    private void placeOrder(String comment) {

        // The cached order JSON is Base64 encoded before sending. The address and time slot come
        // from the shared OrderCache and FilterParams state.
        String encodedOrderItemList = Base64Encoder.encode(OrderCache.getJson());
        String address = OrderCache.getSelectedLocation();
        String timeSlot = FilterParams.getInstance().encodeFilterParams();


        // LinkedHashMap keeps the parameters in insertion order for the request.
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("store", prefs.getStoreId());
        params.put("currency", "KWD");
        params.put("customer_id", prefs.getUserId());
        params.put("is_create_quote", "1");
        params.put("shipmethod", " ");
        params.put("paymentmethod", selectedPaymentMethod);
        params.put("messages", comment);
        params.put("is_check_out", "true");
        params.put("version", "1");
        params.put("couponCode", OrderCache.getOrderNote());
        params.put("products", encodedOrderItemList);
        params.put("address", address);
        params.put("time_slot", timeSlot);



        action = "placeorder";
        // The header spinner stays visible until one branch of the callback hides it.
        headerProgressLayout.setVisibility(View.VISIBLE);
        Call<JsonObject> userCall = RetrofitClient.getClient().create(ApiService.class).fetchServiceMsg(action, params);
        Logger.log(userCall.request().url().toString());
        userCall.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (!response.isSuccessful()) {
                    headerProgressLayout.setVisibility(View.GONE);
                    submitButton.setClickable(true);
                    submitButton.setFocusable(true);
                    submitButton.setEnabled(true);
                    // isAdded guards getString and the toast, because the callback can arrive
                    // after the fragment has been detached.
                    if (isAdded())
                        Toast.makeText(getActivity(), getString(R.string.something_went_wrong_please_try_again), Toast.LENGTH_SHORT).show();
                } else {
                    try {
                        Gson gson = new Gson();
                        // The Gson body is written back to text and parsed with org.json so the
                        // reply can be read with getString and has.
                        String jsonValue = gson.toJson(response.body());
                        JSONObject jsonObject = new JSONObject(jsonValue);

                        // A JSONException here, such as a missing status, orderid or
                        // payment_method key, shows a generic toast. The outer catch handles other
                        // failures, including a null body, which serialises to "null" and cannot
                        // be parsed as an object.
                        try {
                            String status = jsonObject.getString("status");
                            String paymentMethod;
                            // Both the word and the numeric form are accepted: "1" counts as
                            // success and "0" as error. Any other status matches neither branch,
                            // and nothing further happens.
                            if (status.equals("success") || status.equals("1")) {
                                orderId = jsonObject.getString("orderid");
                                // The cart badge is hidden as soon as the server reports the order
                                // as placed, whichever payment method follows.
                                MainActivity.cartCountBadge.setVisibility(View.INVISIBLE);
                                paymentMethod = jsonObject.getString("payment_method");
                                // Cash on delivery needs no payment step, so the acknowledgement
                                // screen opens directly.
                                if (!jsonObject.getString("payment_method").equals("") && jsonObject.getString("payment_method").equals("cashondelivery")) {
                                    headerProgressLayout.setVisibility(View.GONE);
                                    trackEvent("Oder Id :" + orderId, "ButtonPressed", "Order success");
                                    paymentMethod = jsonObject.getString("payment_method");
                                    String storeDetails = "";
                                    // Each optional key falls back to an empty string when absent,
                                    // so a reply without it does not throw.
                                    if (jsonObject.has("store_details")) {
                                        storeDetails = jsonObject.getString("store_details");
                                    }
                                    String store_details_ar = "";
                                    if (jsonObject.has("payment_method_title")) {
                                        // store_details_ar receives the value of
                                        // payment_method_title.
                                        store_details_ar = jsonObject.getString("payment_method_title");
                                    }
                                    String pickUpNotesAr = "";
                                    if (jsonObject.has("pickup_noteAr")) {
                                        pickUpNotesAr = jsonObject.getString("pickup_noteAr");
                                    }
                                    String pickUpNotesEn = "";
                                    if (jsonObject.has("pickup_noteEn")) {
                                        pickUpNotesEn = jsonObject.getString("pickup_noteEn");
                                    }
                                    String ctc_success_msg = "";
                                    if (jsonObject.has("ctc_success_msg")) {
                                        ctc_success_msg = jsonObject.getString("ctc_success_msg");
                                    }
                                    String ctc_success_msg_ar = "";
                                    if (jsonObject.has("ctc_success_msg_ar")) {
                                        ctc_success_msg_ar = jsonObject.getString("ctc_success_msg_ar");
                                    }
                                    // With store details present, the nine-argument
                                    // acknowledgement is used. Otherwise the six-argument form is
                                    // used with empty strings.
                                    if (!TextUtils.isEmpty(storeDetails)) {
                                        OrderAcknowledgeFragment mMarketHomeFragment = new OrderAcknowledgeFragment(orderId, paymentMethod, store_details_ar, storeDetails, pickUpNotesEn, pickUpNotesAr, status, ctc_success_msg, ctc_success_msg_ar);
                                        replaceFragment(mMarketHomeFragment);
                                    } else {
                                        OrderAcknowledgeFragment mMarketHomeFragment = new OrderAcknowledgeFragment(orderId, paymentMethod, "", "", "", status);
                                        replaceFragment(mMarketHomeFragment);
                                    }

                                } else if (jsonObject.getString("payment_method") != null && !jsonObject.getString("payment_method").equals("") && jsonObject.getString("payment_method").equals("tap")) {
                                    JSONObject onlinePaymentObject = jsonObject.getJSONObject("online_payment_details");
                                    if (onlinePaymentObject != null) {
                                        String tapJson = onlinePaymentObject.toString();
                                        TapPaymentDetailsModel tapPaymentDetails = gson.fromJson(tapJson, TapPaymentDetailsModel.class);
                                        // The card payment session reports back through this
                                        // fragment's SessionDelegate callbacks.
                                        SDKSession paymentSession = new SDKSession();
                                        paymentSession.addSessionDelegate(OrderSummaryFragment.this);
                                        paymentSession.start(getActivity());
                                    }
                                } else {
                                    // Any other payment method enables submit again without
                                    // opening a new screen.
                                    headerProgressLayout.setVisibility(View.GONE);
                                    submitButton.setClickable(true);
                                    submitButton.setFocusable(true);
                                    submitButton.setEnabled(true);
                                }
                            } else if (status.equals("error") || status.equals("0")) {
                                if (jsonObject.has("message") && !jsonObject.getString("message").isEmpty()) {
                                    // The user is sent back to the cart before the toast. The
                                    // toast shows the server message when it is non-empty, and a
                                    // generic update-cart prompt otherwise.
                                    returnToCart();
                                    Toast.makeText(getActivity(), jsonObject.getString("message"), Toast.LENGTH_SHORT).show();

                                } else {
                                    returnToCart();
                                    Toast.makeText(getActivity(), Objects.requireNonNull(getActivity()).getResources().getString(R.string.please_update_your_cart), Toast.LENGTH_SHORT).show();

                                }

                                headerProgressLayout.setVisibility(View.GONE);
                            }

                        } catch (JSONException e) {
                            // The spinner is hidden here because the branch that would have hidden
                            // it did not complete.
                            headerProgressLayout.setVisibility(View.GONE);
                            Toast.makeText(getActivity(), getString(R.string.something_went_wrong_please_try_again), Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }

                    } catch (Exception e) {
                        headerProgressLayout.setVisibility(View.GONE);
                        if (isAdded()) {
                            Toast.makeText(getActivity(), getString(R.string.something_went_wrong_please_try_again), Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                    }
                }


            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                headerProgressLayout.setVisibility(View.GONE);
                submitButton.setClickable(true);
                submitButton.setFocusable(true);
                submitButton.setEnabled(true);
                if (isAdded())
                    Toast.makeText(getActivity(), t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });

    }


    /**
     * Requests the payment methods for the current store and delivery method, drops any whose
     * order code is "free", and fills the list.
     */
    private void fetchPaymentMethods() {
        progressDialog.show();
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("store", prefs.getStoreId());
        params.put("currency", "KWD");
        params.put("service", "getpaymentmethod");
        params.put("delivery_method", prefs.getDeliveryMethod());
        Call<JsonArray> userCall = RetrofitClient.getClient().create(ApiService.class).fetchServiceJsonObject("getpaymentmethod", params);
        Logger.log(userCall.request().url().toString());
        userCall.enqueue(new Callback<JsonArray>() {
            @Override
            public void onResponse(Call<JsonArray> call, Response<JsonArray> response) {
                if (!response.isSuccessful()) {
                    if (progressDialog.isShowing())
                        progressDialog.dismiss();
                    if (isAdded())
                        Toast.makeText(getActivity(), R.string.something_went_wrong_please_try_again, Toast.LENGTH_SHORT).show();
                } else {
                    // The dialog is dismissed before parsing, so a parse error below still closes
                    // it.
                    if(progressDialog.isShowing())
                    progressDialog.dismiss();
                    Gson gson = new Gson();
                    try {
                        // Converts the Gson array back to text for org.json, so each element can
                        // be parsed into PaymentMethodResponse one at a time.
                        String jsonValue = gson.toJson(response.body());
                        JSONArray jsonArray = new JSONArray(jsonValue);

                        List<PaymentMethodResponse> postList = new ArrayList<>();


                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject postObject = jsonArray.getJSONObject(i);
                            PaymentMethodResponse postResponse = gson.fromJson(postObject.toString(), PaymentMethodResponse.class);
                            if (!postResponse.getPaymentMethodOrderCode().equals("free")) {
                                postList.add(postResponse);
                            }
                        }
                        // When no methods remain, no adapter is set and the list stays empty.
                        if (postList.size() > 0) {
                            paymentMethodAdapter = new PaymentMethodAdapter(getActivity(), paymentMethodListener);
                            // A single remaining method is preselected both in the model and in
                            // selectedPaymentMethod, so the user can submit without tapping it.
                            // For example, a reply of [free, cashondelivery] leaves one item and
                            // selects cashondelivery.
                            if (postList.size() == 1) {
                                selectedPaymentMethod = postList.get(0).getPaymentMethodOrderCode();
                                postList.get(0).setSelected(true);
                            }
                            paymentMethodAdapter.setItems(postList);
                            paymentMethodList.setAdapter((paymentMethodAdapter));
                        }

                    } catch (Exception e) {
                        // Any parse error is only logged. The dialog is already dismissed and the
                        // list keeps its previous adapter, if any.
                        e.printStackTrace();
                    }
                }


            }

            @Override
            public void onFailure(Call<JsonArray> call, Throwable t) {
                if (progressDialog.isShowing())
                    progressDialog.dismiss();
                if (!isAdded())
                    return;

                // The toast text depends on call.isCanceled(): the internet message when it is false,
                // otherwise the throwable's own message.
                if (!call.isCanceled()) {
                    Toast.makeText(getActivity(), R.string.something_went_wrong_check_internet, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getActivity(), t.getMessage(), Toast.LENGTH_SHORT).show();
                }

            }
        });

    }


    /**
     * Pops back-stack entries until the fragment in content_frame is a CartFragment, or until the
     * count read at the start is used up. It then replaces the content with a new CartFragment in
     * either case.
     */
    private void returnToCart() {
        int backStackCount = 0;
        FragmentManager manager = Objects.requireNonNull(getActivity()).getSupportFragmentManager();
        // The count is read once before popping, so the loop runs at most that many times.
        backStackCount = manager.getBackStackEntryCount();
        for (int i = 0; i < backStackCount; i++) {
            Fragment frag = getActivity().getSupportFragmentManager().findFragmentById(R.id.content_frame);
            String name = frag != null ? frag.getClass().getSimpleName() : null;
            if (frag instanceof CartFragment) {
                break;
            }
            manager.popBackStack();
        }
        CartFragment cartFragment = new CartFragment();
        replaceFragment(cartFragment);
    }


    /**
     * Sets the shared title to the payment title each time the fragment resumes. The isAdded and
     * null checks avoid reading resources while it is detached.
     */
    @Override
    public void onResume() {
        FragmentActivity activity = getActivity();
        if (isAdded() && activity != null) {
            paymentTitle = getActivity().getResources().getString(R.string.payment_title);
            MainActivity.showSearchTitle(paymentTitle);
        }
        super.onResume();


    }

    /**
     * Sends an analytics event through the application's tracker. The action argument becomes the
     * category, label becomes the action, and value becomes the label.
     */
    @Override
    public void trackEvent(String action, String label, String value) {
        ((AppController) Objects.requireNonNull(getActivity()).getApplication()).getTracker()
                .send(new com.google.android.gms.analytics.HitBuilders.EventBuilder()
                .setCategory(action)
                .setAction(label)
                .setLabel(value)
                .build());
    }


    /**
     * Posts a success result whose payment_error is empty and whose charges field holds this
     * charge.
     */
    @Override
    public void paymentSucceed(Charge charge) {

        Toast.makeText(getActivity(), "Payment Successful.....", Toast.LENGTH_SHORT).show();
        paymentCharge = new Charge();
        // The charge must be stored before buildPaymentResult runs, because that method serialises
        // paymentCharge into charges.
        paymentCharge = charge;
        // Payment succeeded
        Gson gson = new Gson();
        String sdkResult = gson.toJson(charge);
        submitPaymentStatus(buildPaymentResult("", "", false));

    }

    /**
     * Serialises the authorization but posts nothing, so an authorize-only result makes no
     * transactionstatus call.
     */
    @Override
    public void authorizationSucceed(Authorize authorize) {

        Gson gson = new Gson();
        String sdkResult = gson.toJson(authorize);


    }

    /**
     * Records the failed charge and posts it with hasError false. The server therefore receives
     * is_payment_error 0 together with the charge, and any exception is only logged.
     */
    @Override
    public void paymentFailed(Charge charge) {
        try {
            Toast.makeText(getActivity(), "Payment Failed.....", Toast.LENGTH_SHORT).show();
            paymentCharge = new Charge();
            paymentCharge = charge;
            Gson gson = new Gson();
            String sdkResult = gson.toJson(charge);
            submitPaymentStatus(buildPaymentResult(orderId, "", false));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Serialises the authorization but posts nothing to the server.
     */
    @Override
    public void authorizationFailed(Authorize authorize) {

        Gson gson = new Gson();
        String sdkResult = gson.toJson(authorize);

    }

    /**
     * The instanceof check is followed by an empty statement, so a saved card has no effect here.
     */
    @Override
    public void cardSaved(Charge charge) {

        if (charge instanceof SaveCard)
            ;

    }

    /**
     * A null error is ignored. Otherwise the SDK's message and numeric code become error_message
     * and error_code in an error result.
     */
    @Override
    public void sdkError(GoSellError goSellError) {

        if (goSellError != null) {

            Toast.makeText(getActivity(), "Sdk Error.....", Toast.LENGTH_SHORT).show();
            Gson gson = new Gson();
            String sdkResult = gson.toJson(goSellError);
            submitPaymentStatus(buildPaymentResult(goSellError.getErrorMessage(), String.valueOf(goSellError.getErrorCode()), true));

        }


    }

    /**
     * Hides the header spinner that placeOrder showed before starting the session.
     */
    @Override
    public void sessionHasStarted() {

        headerProgressLayout.setVisibility(View.GONE);

    }

    /**
     * Posts an error result with the message "Session Cancelled" and an empty code.
     */
    @Override
    public void sessionCancelled() {

        submitPaymentStatus(buildPaymentResult("Session Cancelled", "", true));
    }

    /**
     * Empty; a tokenised card needs no action in this fragment.
     */
    @Override
    public void cardTokenizedSuccessfully(Token token) {

    }

    /**
     * Shows a toast and posts an error result for invalid card details.
     */
    @Override
    public void invalidCardDetails() {
        Toast.makeText(getActivity(), "Invalid card details....", Toast.LENGTH_SHORT).show();
        submitPaymentStatus(buildPaymentResult("Invalid card details", "", true));

    }

    /**
     * Empty; the save-card choice is not recorded.
     */
    @Override
    public void userEnabledSaveCardOption(boolean enabled) {

    }

    @Override
    public void sessionIsStarting() {

    }

    /**
     * Empty; no result is posted when the session fails to start.
     */
    @Override
    public void sessionFailedToStart() {

    }

    /**
     * The backend text in s is not forwarded. The posted error_message is always "Backend Error".
     */
    @Override
    public void backendUnknownError(String s) {

        submitPaymentStatus(buildPaymentResult("Backend Error", "", true));

    }


    /**
     * Posts an error result for an invalid transaction mode.
     */
    @Override
    public void invalidTransactionMode() {

        submitPaymentStatus(buildPaymentResult("Invalid transaction mode", "", true));
    }

    @Override
    public void cardSaveFailed(Charge charge) {
    }

    /**
     * Builds the reqData JSON for transactionstatus and also stores it in paymentResult for retry.
     * For example, sessionCancelled yields payment_error holding orderid, error_message "Session
     * Cancelled" and error_code "", followed by store, customer_id, is_payment_error 1 and charges
     * "".
     */
    private String buildPaymentResult(String message, String code, boolean hasError) {

        JSONObject innerObject = new JSONObject();
        // outerObject wraps the data under "data", but only innerObject is stored and returned.
        JSONObject outerObject = new JSONObject();
        JSONObject paymentErrorObject = new JSONObject();
        // A JSONException is only logged. Whatever keys were added before it are still returned.
        try {
            if (hasError) {
                paymentErrorObject.put("orderid", orderId);
                paymentErrorObject.put("error_message", message);
                paymentErrorObject.put("error_code", code);
                innerObject.put("payment_error", paymentErrorObject);
            } else {
                innerObject.put("payment_error", "");
            }
            innerObject.put("store", prefs.getStoreId());
            innerObject.put("customer_id", prefs.getUserId());
            if (hasError) {
                innerObject.put("is_payment_error", 1);
                innerObject.put("charges", "");
            } else {
                innerObject.put("is_payment_error", 0);
                Gson gson = new Gson();
                // If no charge callback has run, paymentCharge is null. Gson then writes "null",
                // new JSONObject throws, and the catch leaves charges out.
                String json = gson.toJson(paymentCharge);
                JSONObject chargeObject = new JSONObject(json);
                innerObject.put("charges", chargeObject);
            }
            outerObject.put("data", innerObject);


        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Saved before returning so the retry button can resend it even if the coming request
        // fails.
        paymentResult = innerObject.toString();
        return innerObject.toString();

    }

    /**
     * Posts the payload as reqData to the transactionstatus action. Both success and error
     * statuses open the acknowledgement screen, while a bad reply or a failed request swaps the
     * form for the error layout with the retry button.
     */
    private void submitPaymentStatus(String payload) {

        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("reqData", payload);
        headerProgressLayout.setVisibility(View.VISIBLE);

        Call<JsonObject> payCall = RetrofitClient.getClient().create(ApiService.class).fetchServiceMsg("transactionstatus", params);
        Logger.log(payCall.request().url().toString());
        payCall.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.isSuccessful()) {
                    Gson gson = new Gson();
                    try {
                        // The form is restored first, so a successful retry after an earlier
                        // failure clears the error layout.
                        scrollView.setVisibility(View.VISIBLE);
                        submitButton.setVisibility(View.VISIBLE);
                        errorLayout.setVisibility(View.GONE);
                        String jsonValue = gson.toJson(response.body());
                        JSONObject jsonObject = new JSONObject(jsonValue);
                        String status = jsonObject.getString("status");
                        if (status.equals("success") || status.equals("1")) {
                            // This local orderId is taken from the reply and hides the field of
                            // the same name.
                            String orderId = jsonObject.getString("orderid");
                            String paymentMethod = jsonObject.getString("payment_method");
                            String transId = jsonObject.getString("transid");
                            String message = jsonObject.getString("message");
                            String orderStatus = jsonObject.getString("order_status");
                            OrderAcknowledgeFragment successFragment = new OrderAcknowledgeFragment(orderId, paymentMethod, transId, message, orderStatus, status);
                            replaceFragment(successFragment);
                        } else if (status.equals("error") || status.equals("0")) {
                            // An error status still opens the acknowledgement screen, passing the
                            // server message and status with empty payment details.
                            String orderId = jsonObject.getString("orderid");
                            String message = jsonObject.getString("message");
                            OrderAcknowledgeFragment successFragment = new OrderAcknowledgeFragment(orderId, "", "", message, "", status);
                            replaceFragment(successFragment);
                        }
                    } catch (Exception e) {
                        // A missing key or unreadable body shows the error layout. Unlike the
                        // other failure paths, submitButton stays visible here.
                        scrollView.setVisibility(View.GONE);
                        errorLayout.setVisibility(View.VISIBLE);
                        if (isAdded())
                            errorMessageView.setText(getResources().getString(R.string.something_went_wrong_please_try_again));
                        e.printStackTrace();
                    }
                    // Runs after both the parsed and the exception paths, so the spinner is hidden
                    // either way.
                    headerProgressLayout.setVisibility(View.GONE);
                } else {
                    // A non-successful HTTP reply hides the form and the submit button, leaving
                    // retry as the way forward.
                    headerProgressLayout.setVisibility(View.GONE);
                    if (isAdded()) {
                        scrollView.setVisibility(View.GONE);
                        submitButton.setVisibility(View.GONE);
                        errorLayout.setVisibility(View.VISIBLE);
                        errorMessageView.setText(getResources().getString(R.string.something_went_wrong_please_try_again));
                        Toast.makeText(getActivity(), R.string.something_went_wrong_please_try_again, Toast.LENGTH_SHORT).show();
                    }
                }


            }


            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // The spinner is hidden even when detached, but the view changes and toasts need
                // the fragment to be added.
                headerProgressLayout.setVisibility(View.GONE);
                if (isAdded()) {
                    scrollView.setVisibility(View.GONE);
                    submitButton.setVisibility(View.GONE);
                    errorLayout.setVisibility(View.VISIBLE);
                    // A timeout shows the generic message. Other failures set the internet message
                    // only when call.isCanceled() is false; otherwise errorMessageView keeps its earlier
                    // text.
                    if (t instanceof SocketTimeoutException) {
                        errorMessageView.setText(getResources().getString(R.string.something_went_wrong_please_try_again));
                        Toast.makeText(getActivity(), getString(R.string.something_went_wrong_please_try_again), Toast.LENGTH_SHORT).show();
                    } else if (!call.isCanceled()) {
                        errorMessageView.setText(getResources().getString(R.string.something_went_wrong_check_internet));
                        Toast.makeText(getActivity(), getString(R.string.something_went_wrong_check_internet), Toast.LENGTH_SHORT).show();
                    }
                }

            }


        });

    }


    @Override
    public void onDestroy() {
        // Dismisses the progress dialog so it is not left showing after the fragment is destroyed.
        if (progressDialog != null)
            progressDialog.dismiss();
        super.onDestroy();
    }


}
