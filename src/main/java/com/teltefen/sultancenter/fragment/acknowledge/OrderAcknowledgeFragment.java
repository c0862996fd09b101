/*
 * Shows the order confirmation screen after checkout, or an error panel when the order failed. One
 * constructor takes the home-delivery or online-payment result (transaction id, error message);
 * the other takes the collect-from-store result (store location, pickup notes, messages in two
 * languages). onCreateView sets up the shared toolbar in MainActivity and inflates the layout. It
 * then chooses the success or error panel from orderStatus and calls populateOrderDetails, which
 * fills either the store-pickup block or the shipping address parsed from the static
 * CouponFragment.addressPayload string. The continue button empties the back stack and replaces
 * the content with a fresh HomeFragment.
 */
package com.teltefen.sultancenter.fragment.acknowledge;

import android.app.Dialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.teltefen.sultancenter.MainActivity;
import com.teltefen.sultancenter.R;
import com.teltefen.sultancenter.api.QuoteApi;
import com.teltefen.sultancenter.data_model.store2.StoreInfo;
import com.teltefen.sultancenter.fragment.address2.CouponFragment;
import com.teltefen.sultancenter.fragment.home.HomeFragment;
import com.teltefen.sultancenter.base_class.BaseFragment;
import com.teltefen.sultancenter.utilities.NetworkChecker;
import com.teltefen.sultancenter.utilities.custom_lib_model.DialogHelper;
import com.teltefen.sultancenter.utilities.custom_lib_model.FontManager;
import com.teltefen.sultancenter.utilities.dialog.ProgressDialogFactory;
import com.teltefen.sultancenter.utilities.helper.Constants;
import com.teltefen.sultancenter.utilities.session.AppPreferences;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderAcknowledgeFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Kept so setUpContinueButton and populateOrderDetails can look up views after onCreateView
     * has inflated the layout.
     */
    private View rootView;
    private TextView addressTitleView;
    private TextView areaView;
    private TextView stateCountryView;
    private TextView streetView;
    private TextView orderIdView;
    private TextView nameView;
    private TextView phoneView;
    private TextView transactionIdView;
    private TextView paymentTypeView;
    /**
     * Order values come only from the constructors. With the no-argument constructor they all stay
     * null, so neither branch of the status check in onCreateView runs.
     */
    private String orderId;
    private String paymentMethod;
    private String orderStatus;
    private String paymentInfo;
    private String storeLocation;
    private String pickupNote;
    private String pickupNoteAr;
    private String messageEn;
    private String messageAr;
    private String transactionId;
    private String errorMessage;
    private String extraInfo;
    private TextView errorMessageView;
    private LinearLayout errorLayout;
    private LinearLayout transactionLayout;
    private ScrollView scrollView;
    private NetworkChecker networkChecker;
    private Dialog progressDialog;
    private String headerTitle;

    private TextView orderIdCtcView;
    private TextView paymentTypeCtcView;
    private TextView storeLocationView;
    private TextView pickupNoteView;
    private TextView messageView;
    private LinearLayout ctcLayout;
    private LinearLayout homeDeliveryLayout;
    private LinearLayout pickupLayout;
    private ImageView messageImage;

    private Typeface boldTypeface;
    private Typeface regularTypeface;

    /**
     * Android needs a public no-argument constructor to re-create a fragment. An instance built
     * this way has every order field null.
     */
    public OrderAcknowledgeFragment(){

    }

    /**
     * Used for a delivered order: storeLocation stays null, so onCreateView and
     * populateOrderDetails take the home-delivery path, which uses the shipping address from
     * CouponFragment.
     */
    public OrderAcknowledgeFragment(String orderId, String paymentMethod, String transactionId, String errorMessage, String extraInfo, String orderStatus) {
        this.orderId = orderId;
        this.paymentMethod = paymentMethod;
        this.transactionId = transactionId;
        this.errorMessage = errorMessage;
        this.extraInfo = extraInfo;
        this.orderStatus = orderStatus;

    }

    /**
     * Used for a store pickup order: a non-empty storeLocation selects the collect-from-store
     * layout and the pickup branch of populateOrderDetails. transactionId and errorMessage stay
     * null.
     */
    public OrderAcknowledgeFragment(String orderId, String paymentMethod,String paymentInfo,String storeLocation,String pickupNote,String pickupNoteAr,  String orderStatus, String messageEn, String messageAr) {
        this.orderId = orderId;
        this.paymentMethod = paymentMethod;
        this.orderStatus = orderStatus;
        this.paymentInfo = paymentInfo;
        this.storeLocation = storeLocation;
        this.pickupNote = pickupNote;
        this.pickupNoteAr = pickupNoteAr;
        this.messageEn = messageEn;
        this.messageAr = messageAr;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // These toolbar views are static fields shared by every screen, so each fragment sets
        // their visibility for itself before inflating.
        MainActivity.menuButton.setVisibility(View.VISIBLE);
        MainActivity.cartLayout.setVisibility(View.VISIBLE);

        MainActivity.appLogo.setVisibility(View.VISIBLE);
        MainActivity.headerLayout.setVisibility(View.VISIBLE);
        MainActivity.titleText.setVisibility(View.INVISIBLE);
        MainActivity.updateToolbar();
        MainActivity.updateToolbar();
        rootView = inflater.inflate(R.layout.fragment_order_acknowledge, container, false);

        // Must run before bindViews, which applies boldTypeface and regularTypeface; otherwise
        // those fields would still be null when the views are styled.
        initResources();

        bindViews(rootView);

        scrollView.setVisibility(View.VISIBLE);
        setUpContinueButton();

        // Status "1" is a placed order, "0" a failed one; any other value, or null, shows neither
        // panel.
        if (orderStatus != null && !orderStatus.equals("") && orderStatus.equals("1")) {

            errorLayout.setVisibility(View.GONE);
            scrollView.setVisibility(View.VISIBLE);
            TextView productNumberTextView = rootView.findViewById(R.id.txtvNOfProduct);
            String itemString = Objects.requireNonNull(getActivity()).getResources().getString(R.string.item_will_be_shipped);
            String itemsString = getActivity().getResources().getString(R.string.items_will_be_shipped);
            // The plural text is chosen when Constants.defaultCode is above 1. For example, 3
            // formats the plural string with "3", while 1 or 0 uses the singular string.
            productNumberTextView.setText(String.format((Constants.defaultCode > 1) ? itemsString : itemString, String.valueOf(Constants.defaultCode)));

            // The match is exact and case-sensitive. Cash on delivery has no transaction id, so
            // that row is hidden and a localized label replaces the raw method name.
            if (paymentMethod != null && !paymentMethod.equals("") && paymentMethod.equals("cashondelivery")) {
                transactionLayout.setVisibility(View.GONE);
                paymentTypeView.setText(getResources().getString(R.string.pay_on_delevery));

                // A non-empty storeLocation means the order is collected from the store, so the
                // pickup panel replaces the home-delivery panel. These two panels are toggled only
                // under cash on delivery.
                if(storeLocation !=null && !TextUtils.isEmpty(storeLocation)){
                    ctcLayout.setVisibility(View.VISIBLE);
                    homeDeliveryLayout.setVisibility(View.GONE);
                }else{
                    ctcLayout.setVisibility(View.GONE);
                    homeDeliveryLayout.setVisibility(View.VISIBLE);
                }
            } else {
                // For any other payment method the raw paymentMethod string and the transaction id
                // are shown as given.
                transactionIdView.setText(transactionId);
                transactionLayout.setVisibility(View.VISIBLE);
                paymentTypeView.setText(paymentMethod);
            }
            // Runs after the panels are chosen, so it only fills text; the one visibility it
            // changes is hiding the pickup note row.
            populateOrderDetails();
        } else if (orderStatus != null && !orderStatus.equals("") && orderStatus.equals("0")) {
            scrollView.setVisibility(View.VISIBLE);
            errorLayout.setVisibility(View.VISIBLE);
            errorMessageView.setText(errorMessage);
        }

        // Checked after the view is built. When offline, a dialog is only shown on top; the screen
        // is still returned and displayed.
        if (!networkChecker.isConnected()) {
            DialogHelper dialogHelper = new DialogHelper();
            dialogHelper.showMessageDialog(getActivity(),
                    getString(R.string.internet_connection),
                    getResources().getString(R.string.internet_not_available)
            );
        }
        return rootView;
    }

    /**
     * Loads both fonts from the app's assets and creates the network checker and progress dialog.
     * requireNonNull throws if the fragment is not attached to an activity.
     */
    private void initResources() {
        boldTypeface = Typeface.createFromAsset(Objects.requireNonNull(getActivity()).getAssets(), "fonts/open-sans/OpenSans-Semibold.ttf");
        regularTypeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/open-sans/OpenSans-Regular.ttf");

        networkChecker = new NetworkChecker(getActivity());
        progressDialog = new ProgressDialogFactory().createProgressDialog(getActivity());
    }

    /**
     * Looks up every view the other methods write to and styles them: order ids, titles and the
     * error text in bold, everything else in regular.
     */
    private void bindViews(View rootView) {
        orderIdView = rootView.findViewById(R.id.txtV_order_id_value);
        streetView = rootView.findViewById(R.id.txtStreet);
        areaView = rootView.findViewById(R.id.txtVArea);
        stateCountryView = rootView.findViewById(R.id.txtVStateCountry);

        orderIdView.setTypeface(boldTypeface);

        streetView.setTypeface(regularTypeface);
        areaView.setTypeface(regularTypeface);
        stateCountryView.setTypeface(regularTypeface);

        nameView = rootView.findViewById(R.id.txtName);
        nameView.setTypeface(regularTypeface);
        phoneView = rootView.findViewById(R.id.txtPhone);
        phoneView.setTypeface(regularTypeface);

        addressTitleView = rootView.findViewById(R.id.txtVTitleAddr);
        transactionIdView = rootView.findViewById(R.id.transactionIdTextView);
        paymentTypeView = rootView.findViewById(R.id.paymentTypeTextView);
        addressTitleView.setTypeface(boldTypeface);
        scrollView = rootView.findViewById(R.id.scrollView);
        errorMessageView = rootView.findViewById(R.id.errorMessageTextView);
        errorMessageView.setTypeface(boldTypeface);
        errorLayout = rootView.findViewById(R.id.errorLinearLayout);
        transactionLayout = rootView.findViewById(R.id.transactionLinearLayout);

        orderIdCtcView = rootView.findViewById(R.id.txtV_order_id_value_ctc);
        paymentTypeCtcView = rootView.findViewById(R.id.paymentTypeTextViewCtc);
        storeLocationView = rootView.findViewById(R.id.txtVStoreLocation);
        pickupNoteView = rootView.findViewById(R.id.txtVPickupNote);
        messageView = rootView.findViewById(R.id.txtVMsg);
        messageView.setTypeface(regularTypeface);
        orderIdCtcView.setTypeface(boldTypeface);
        paymentTypeCtcView.setTypeface(regularTypeface);
        storeLocationView.setTypeface(regularTypeface);
        pickupNoteView.setTypeface(regularTypeface);
        ctcLayout = rootView.findViewById(R.id.llCtc);
        homeDeliveryLayout = rootView.findViewById(R.id.llHd);
        pickupLayout = rootView.findViewById(R.id.llPick);
        messageImage = rootView.findViewById(R.id.img1);
    }

    /**
     * The fragment itself is the click listener, so onClick serves this button only.
     */
    private void setUpContinueButton() {

        Button button = rootView.findViewById(R.id.txt_continue_to_shopp);
        button.setOnClickListener(this);
        FontManager.getInstance().applyBold(button);


    }

    @Override
    public void onClick(View view) {

        //Clearing backstack
        Objects.requireNonNull(getActivity()).getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

        AppPreferences sessionManager = new AppPreferences(getActivity());
        // The stored home data is set to null before the new HomeFragment is created.
        sessionManager.setHomeData((StoreInfo) null);

        // Replaced without addToBackStack, so home becomes the root of the now-empty stack.
        HomeFragment fragment = new HomeFragment();
        Objects.requireNonNull(getActivity()).getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.content_frame, fragment)
                .commit();
    }

    @Override
    public void onResume() {
        FragmentActivity activity = getActivity();
        // The header is set only while attached, because getActivity() is null otherwise. Screen
        // naming and super.onResume() still run either way.
        if (isAdded() && activity != null) {
            headerTitle = getActivity().getResources().getString(R.string.order_review_header);
            MainActivity.showSearchTitle(headerTitle);
        }
        setScreenName("OrderAcknowledgeFragment");
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Fills one of two blocks. The store-pickup block shows the order id, location, note, message
     * and payment info. The home-delivery block shows the order id and the shipping address.
     */
    private void populateOrderDetails() {
        if(storeLocation !=null && !TextUtils.isEmpty(storeLocation)){

            orderIdCtcView.setText(orderId);
            storeLocationView.setText(storeLocation);

            AppPreferences sessionManager = new AppPreferences(getActivity());
            String language = sessionManager.getLanguage();
            // Any case of "ar" selects the Arabic note and message; every other language value
            // uses the English ones.
            if(language.equalsIgnoreCase("ar")){

                // A missing note hides the whole pickup row rather than leaving an empty label.
                if(pickupNoteAr !=null && !TextUtils.isEmpty(pickupNoteAr)) {
                    pickupNoteView.setText(pickupNoteAr);
                }else{
                    pickupLayout.setVisibility(View.GONE);
                }
                if(messageAr !=null && !TextUtils.isEmpty(messageAr)) {
                    // The message is rendered from HTML markup into styled text, and its image is
                    // shown only with it; if the message is empty, both keep their layout
                    // defaults.
                    messageView.setText(Html.fromHtml(messageAr));
                    messageImage.setVisibility(View.VISIBLE);
                }
            }else{
                if(pickupNote !=null && !TextUtils.isEmpty(pickupNote)) {
                    pickupNoteView.setText(pickupNote);
                }else{
                    pickupLayout.setVisibility(View.GONE);
                }
                if(messageEn !=null && !TextUtils.isEmpty(messageEn)) {
                    messageView.setText(Html.fromHtml(messageEn));
                    messageImage.setVisibility(View.VISIBLE);
                }
            }
            // The payment text is replaced only when paymentInfo is non-empty; otherwise the
            // layout's own text stays.
            if(paymentInfo !=null && !TextUtils.isEmpty(paymentInfo)) paymentTypeCtcView.setText(paymentInfo);

        }else{

            // The address comes from a static string set by CouponFragment. It is expected to be a
            // JSON object with a "shipping" object holding firstname, lastName, street, area,
            // country and phone.
            orderIdView.setText(orderId);
            String addressPayload = CouponFragment.addressPayload;
            JSONObject jsonObject = null;
            // With no payload, only the order id is filled and the address views keep their layout
            // text.
            if (addressPayload != null) {
                try {
                    // getJSONObject and getString throw JSONException when a key is absent, and
                    // the catch below stops the remaining steps. For example, if "area" is
                    // missing, the name and street are set but area, country and phone stay unset.
                    jsonObject = new JSONObject(addressPayload);
                    jsonObject = jsonObject.getJSONObject("shipping");
                    if (jsonObject != null) {
                        addressTitleView.setVisibility(View.VISIBLE);
                        if(jsonObject.getString("firstname") !=null && jsonObject.getString("lastName") !=null )
                            nameView.setText(String.format("%s %s", jsonObject.getString("firstname"), jsonObject.getString("lastName")));
                        if(jsonObject.getString("street") !=null )
                            streetView.setText(jsonObject.getString("street"));
                        if(jsonObject.getString("area") !=null )
                            areaView.setText(jsonObject.getString("area"));
                        if(jsonObject.getString("country") !=null )
                            stateCountryView.setText(jsonObject.getString("country"));
                        if(jsonObject.getString("phone") !=null )
                            phoneView.setText(jsonObject.getString("phone"));

                    } else {
                        addressTitleView.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Turns a quote response into the cart badge. The Gson tree is serialised and re-parsed as an
     * org.json object so getString can read "status", "message" and "cart_item_count".
     */
    QuoteApi.QuoteCallback checkoutCallback = new QuoteApi.QuoteCallback() {
        @Override
        public void onSuccess(JsonObject response) {

            Gson gson = new Gson();
            progressDialog.dismiss();
            try {
                String jjresponse = gson.toJson(response);
                JSONObject jsonObject = new JSONObject(jjresponse);
                // A status other than "1" shows the server message, but the cart count below is
                // still applied.
                if( ! jsonObject.getString("status").equals("1") ){
                    Toast.makeText(getActivity(), jsonObject.getString("message"),Toast.LENGTH_SHORT).show();
                }
                // For example, "3" shows the badge with text "3" and passes it to
                // MainActivity.updateCartCount; "0" or a negative value hides the badge. A missing
                // or non-numeric count throws, the catch prints it, and the badge is left as it
                // was.
                if(Integer.parseInt(jsonObject.getString("cart_item_count"))>0){

                    MainActivity.cartCountBadge.setVisibility(View.VISIBLE);
                    MainActivity.cartCountBadge.setText(String.valueOf(Integer.parseInt(jsonObject.getString("cart_item_count"))));
                    MainActivity.updateCartCount(MainActivity.cartCountBadge.getText().toString());
                }else{
                    MainActivity.cartCountBadge.setVisibility(View.INVISIBLE);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }


        }

        @Override
        public void onFailure(String error) {

            // Shows the raw error text with a fixed prefix, then closes the progress dialog.
            Toast.makeText(getActivity(), "Checkout Error:- "+error, Toast.LENGTH_SHORT).show();
            progressDialog.dismiss();
        }
    };
}
