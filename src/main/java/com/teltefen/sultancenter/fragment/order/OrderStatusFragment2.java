/*
 * Shows one customer order on a details screen and lets the user pull down to reload it from the
 * server. On its first run, onCreateView loads fonts, finds every widget, applies typefaces and
 * passes the order given to the constructor to bindOrder. bindOrder copies the order's text fields
 * into the views, builds one row per product through addOrderItem, and sets the five-step progress
 * bar through updateStatusSteps and highlightStatus. A swipe calls fetchOrder, which requests the
 * customer's order list, picks the entry whose id equals the stored orderId and runs bindOrder
 * again with it. The request in flight is kept in orderCall so that onDestroy can cancel it.
 */
package com.teltefen.sultancenter.fragment.order;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.teltefen.sultancenter.MainActivity;
import com.teltefen.sultancenter.R;
import com.teltefen.sultancenter.base_class.BaseFragment;
import com.teltefen.sultancenter.data_model.order2.OrderItem;
import com.teltefen.sultancenter.data_model.order2.OrderListResponse;
import com.teltefen.sultancenter.a.api.ApiService;
import com.teltefen.sultancenter.a.api.Logger;
import com.teltefen.sultancenter.a.api.RetrofitClient;
import com.teltefen.sultancenter.utilities.session.AppPreferences;

import cz.msebera.android.httpclient.util.TextUtils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * This Class displays the details of the selected order.
 */

public class OrderStatusFragment2 extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * itemsLayout stays null until the first product row is added, and bindOrder uses that null to
     * tell the first bind from a later one.
     */
    private LinearLayout                                  deliveryCommentsLayout, itemsLayout;
    private AppPreferences                                appSettings;
    private AppPreferences                                userSession;
    private Typeface                                      regularFont, semiboldFont;
    /**
     * The order being shown. The second constructor sets it, and fetchOrder replaces it when a
     * refresh finds the same id. It must be non-null before onCreateView runs, because bindOrder
     * reads it without a check.
     */
    private com.teltefen.sultancenter.data_model.order2.OrderDetails order;
    /**
     * Inflater taken from the activity's system service in initServices and used for the product
     * rows, not the one passed to onCreateView.
     */
    private LayoutInflater                                inflater;
    /**
     * Cached root view. Once it is set, onCreateView returns it unchanged, so binding and listener
     * setup happen only once per fragment instance.
     */
    private View                                          rootView;
    private TextView                                      titleText, shippingAddressText, orderIdText, shippingAddressLabel, firstNameText, lastNameText, contactNumberText, streetText, stateText, countryText, grandTotalLabel, grandTotalText, deliveryCommentsLabel, commentText, paymentMethodLabel, paymentMethodText, shippingMethodLabel, shippingMethodText, timeSlotLabel, timeSlotText, orderDateLabel, orderDateText, statusLabel, statusText, orderIdLabel, totalLabel, totalText, subTotalLabel, subTotalText, shippingHandlingLabel, shippingDetailsText, taxLabel, taxText, itemsInOrderLabel, deliveryChargesLabel, deliveryChargesText, discountLabel, discountText;
    private Button                                        viewAllButton;
    /**
     * Sum of every item total passed through computeItemTotal. It is only ever added to, on the
     * first bind and on every refresh.
     */
    private float                                         runningTotal = 0;
    /**
     * The five step icons, four connector bars and five labels make up the progress bar, and
     * connector N sits between step N and step N+1.
     */
    private AppCompatImageView                            statusOneImage, statusTwoImage, statusThreeImage, statusFourImage, statusFiveImage;
    private View                                          statusOneView, statusTwoView, statusThreeView, statusFourView;
    private TextView                                      statusOneLabel, statusTwoLabel, statusThreeLabel, statusFourLabel, statusFiveLabel;
    private SwipeRefreshLayout                            refreshLayout;
    /**
     * Id of the bound order, copied in bindOrder. fetchOrder uses it to find the same order again
     * in the refreshed list.
     */
    private String                                        orderId;
    /**
     * The latest refresh request, kept so that onDestroy can cancel it while it is still pending.
     */
    private Call<JsonObject>                                       orderCall;

    /**
     * No-argument constructor for when the system recreates the fragment. It leaves order null.
     */
    public OrderStatusFragment2() {
    }

    /**
     * Takes the order to display. The lint suppression allows a fragment constructor that takes
     * arguments.
     */
    @SuppressLint ("ValidFragment")
    public OrderStatusFragment2(com.teltefen.sultancenter.data_model.order2.OrderDetails order) {
        this.order = order;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The header widgets are static on MainActivity and shared by every screen. They are reset
        // on each view creation, including a return from the back stack where the cached rootView
        // is reused.
        MainActivity.headerLayout.setVisibility(View.VISIBLE);
        MainActivity.appLogo.setVisibility(View.GONE);
        MainActivity.titleText.setVisibility(View.VISIBLE);
        MainActivity.cartLayout.setVisibility(View.VISIBLE);
        MainActivity.searchLayout.setVisibility(View.VISIBLE);
        MainActivity.updateToolbar();
        MainActivity.titleText.setText(getString(R.string.order_review_header));
        // Inflation, lookup and binding run only on the first call. Later calls return the
        // existing view with whatever data was last bound.
        if (rootView == null) {
            MainActivity.isHomeScreen = false;
            rootView = inflater.inflate(R.layout.fragment_view_order_status, container, false);
            initServices();
            bindViews(rootView);
            applyTypefaces();
            bindOrder(order);
            // The button leaves this screen by running the activity's back handling.
            viewAllButton.setOnClickListener(view -> onBackClicked(view));
        }
        return rootView;
    }

    private void onBackClicked(View view) {
        // requireNonNull throws if the fragment is no longer attached when the button is pressed.
        Objects.requireNonNull(getActivity()).onBackPressed();
    }

    private void initServices() {
        // Both preference fields wrap the same activity. userSession supplies the store and user
        // ids in fetchOrder.
        appSettings = new AppPreferences(getActivity());
        userSession = new AppPreferences(getActivity());
        // Fonts come from the app's assets, and createFromAsset throws if a path does not match a
        // bundled file.
        regularFont = Typeface.createFromAsset(Objects.requireNonNull(getActivity()).getAssets(), "fonts/open-sans/OpenSans-Regular.ttf");
        semiboldFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/open-sans/OpenSans-Semibold.ttf");
        inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Finds every widget once. applyTypefaces and bindOrder assume these fields are set, so this
     * must run before them.
     */
    private void bindViews(View rootView) {
        refreshLayout = rootView.findViewById(R.id.swipeRefreshLayout);
        // The fragment itself handles the pull gesture through onRefresh.
        refreshLayout.setOnRefreshListener(this);
        // These colours cycle in the spinner while a refresh is running.
        refreshLayout.setColorSchemeResources(R.color.color_paci_button, android.R.color.holo_green_dark, android.R.color.holo_orange_dark, android.R.color.holo_red_dark);

        titleText = rootView.findViewById(R.id.txtVTitle);

        statusOneImage = rootView.findViewById(R.id.appCompactImageViewOrderStatusOne);
        statusOneView = rootView.findViewById(R.id.viewStatusOne);
        statusOneLabel = rootView.findViewById(R.id.textViewStatusNameOne);

        statusTwoImage = rootView.findViewById(R.id.appCompactImageViewOrderStatusTwo);
        statusTwoView = rootView.findViewById(R.id.viewStatusTwo);
        statusTwoLabel = rootView.findViewById(R.id.textViewStatusNameTwo);

        statusThreeImage = rootView.findViewById(R.id.appCompactImageViewOrderStatusThree);
        statusThreeView = rootView.findViewById(R.id.viewStatusThree);
        statusThreeLabel = rootView.findViewById(R.id.textViewStatusNameThree);

        statusFourImage = rootView.findViewById(R.id.appCompactImageViewOrderStatusFour);
        statusFourView = rootView.findViewById(R.id.viewStatusFour);
        statusFourLabel = rootView.findViewById(R.id.textViewStatusNameFour);

        statusFiveImage = rootView.findViewById(R.id.appCompactImageViewOrderStatusFive);
        statusFiveLabel = rootView.findViewById(R.id.textViewStatusNameFive);

        shippingAddressText = rootView.findViewById(R.id.txtVShippingAddress);
        shippingAddressLabel = rootView.findViewById(R.id.txtVShippingAddr);

        firstNameText = rootView.findViewById(R.id.txtVFirstName);
        lastNameText = rootView.findViewById(R.id.txtVLastName);
        contactNumberText = rootView. findViewById(R.id.txtVContactNo);
        streetText = rootView. findViewById(R.id.txtVStreet);
        stateText = rootView. findViewById(R.id.txtVState);
        countryText = rootView. findViewById(R.id.txtVCountry);

        totalLabel = rootView. findViewById(R.id.txt_grand_Total);
        totalText = rootView. findViewById(R.id.txt_grand_Total_details);
        statusLabel = rootView. findViewById(R.id.txt_status);
        statusText = rootView. findViewById(R.id.txt_status_details);
        orderIdLabel = rootView. findViewById(R.id.textViewOrderIdText);
        orderIdText = rootView. findViewById(R.id.textViewOrderId);
        paymentMethodLabel = rootView. findViewById(R.id.txt_payment_method);
        paymentMethodText = rootView. findViewById(R.id.txt_payment_method_details);
        shippingMethodLabel = rootView. findViewById(R.id.txt_shipping_method);
        shippingMethodText = rootView. findViewById(R.id.txt_shipping_method_details);
        timeSlotLabel = rootView. findViewById(R.id.txttime_slot);
        timeSlotText = rootView. findViewById(R.id.txt_time_slot_value);
        orderDateLabel = rootView. findViewById(R.id.txt_order_date);
        orderDateText = rootView. findViewById(R.id.txt_order_date_details);
        deliveryCommentsLabel = rootView. findViewById(R.id.txt_delivery_comments);
        commentText = rootView. findViewById(R.id.txt_comment);
        deliveryCommentsLayout = rootView. findViewById(R.id.ll_delivery_comments);
        itemsInOrderLabel = rootView. findViewById(R.id.txt_items_in_your_order);
        subTotalLabel = rootView. findViewById(R.id.txt_sub_Total);
        subTotalText = rootView. findViewById(R.id.txt_sub_Total_details);
        shippingHandlingLabel = rootView. findViewById(R.id.txt_ship_handling);
        shippingDetailsText = rootView. findViewById(R.id.txt_shipping_details);
        deliveryChargesLabel = rootView. findViewById(R.id.txt_delivery_charges_label);
        deliveryChargesText = rootView. findViewById(R.id.txt_delivery_charges);
        discountLabel = rootView. findViewById(R.id.txt_discount_label);
        discountText = rootView. findViewById(R.id.txt_discount_charges);
        taxLabel = rootView. findViewById(R.id.txt_tax);
        taxText = rootView. findViewById(R.id.txt_tax_details);
        grandTotalLabel = rootView. findViewById(R.id.txt_grd_Total);
        grandTotalText = rootView. findViewById(R.id.txt_grd_Total_details);
        viewAllButton = rootView. findViewById(R.id.btnViewAll);
    }

    /**
     * Semibold goes to the title, step labels, shipping address, order id, items heading, grand
     * total and button. Regular goes to the remaining labels and values.
     */
    private void applyTypefaces() {
        titleText.setTypeface(semiboldFont);

        statusOneLabel.setTypeface(semiboldFont);
        statusTwoLabel.setTypeface(semiboldFont);
        statusThreeLabel.setTypeface(semiboldFont);
        statusFourLabel.setTypeface(semiboldFont);
        statusFiveLabel.setTypeface(semiboldFont);

        shippingAddressText.setTypeface(semiboldFont);

        shippingAddressLabel.setTypeface(regularFont);
        firstNameText.setTypeface(regularFont);
        lastNameText.setTypeface(regularFont);
        contactNumberText.setTypeface(regularFont);
        streetText.setTypeface(regularFont);
        stateText.setTypeface(regularFont);
        countryText.setTypeface(regularFont);
        totalLabel.setTypeface(regularFont);
        totalText.setTypeface(regularFont);
        statusLabel.setTypeface(regularFont);
        statusText.setTypeface(regularFont);
        orderIdLabel.setTypeface(semiboldFont);
        orderIdText.setTypeface(semiboldFont);
        paymentMethodLabel.setTypeface(regularFont);
        paymentMethodText.setTypeface(regularFont);
        shippingMethodLabel.setTypeface(regularFont);
        shippingMethodText.setTypeface(regularFont);
        timeSlotLabel.setTypeface(regularFont);
        timeSlotText.setTypeface(regularFont);
        orderDateLabel.setTypeface(regularFont);
        orderDateText.setTypeface(regularFont);
        deliveryCommentsLabel.setTypeface(regularFont);
        commentText.setTypeface(regularFont);
        itemsInOrderLabel.setTypeface(semiboldFont);
        subTotalLabel.setTypeface(regularFont);
        subTotalText.setTypeface(regularFont);
        shippingHandlingLabel.setTypeface(regularFont);
        shippingDetailsText.setTypeface(regularFont);
        deliveryChargesLabel.setTypeface(regularFont);
        deliveryChargesText.setTypeface(regularFont);
        discountLabel.setTypeface(regularFont);
        discountText.setTypeface(regularFont);
        taxLabel.setTypeface(regularFont);
        taxText.setTypeface(regularFont);
        grandTotalLabel.setTypeface(semiboldFont);
        grandTotalText.setTypeface(semiboldFont);
        viewAllButton.setTypeface(semiboldFont);
    }

    /**
     * Copies the order into the views. Each text is set only when its value is non-null and
     * non-empty, so a missing field keeps what the view already shows: the layout's text on the
     * first bind, or the earlier value after a refresh. fetchOrder calls this again on the same
     * views.
     */
    private void bindOrder(com.teltefen.sultancenter.data_model.order2.OrderDetails order) {
        // orderId is stored before any field checks, so a refresh can still find this order even
        // when other fields are blank.
        orderId = order.getOrderId();

        // When there is no shipping address, all six address views are skipped as a group.
        if (order.getShippingAddress() != null) {
            if (order.getShippingAddress().getFirstname() != null && !TextUtils.isEmpty(order.getShippingAddress().getFirstname())) {
                firstNameText.setText(order.getShippingAddress().getFirstname());
            }
            if (order.getShippingAddress().getLastname() != null && !TextUtils.isEmpty(order.getShippingAddress().getLastname())) {
                lastNameText.setText(order.getShippingAddress().getLastname());
            }
            if (order.getShippingAddress().getContactNo() != null && !TextUtils.isEmpty(order.getShippingAddress().getContactNo())) {
                contactNumberText.setText(order.getShippingAddress().getContactNo());
            }
            if (order.getShippingAddress().getStreet() != null && !TextUtils.isEmpty(order.getShippingAddress().getStreet())) {
                streetText.setText(order.getShippingAddress().getStreet());
            }
            if (order.getShippingAddress().getGovernorate() != null && !TextUtils.isEmpty(order.getShippingAddress().getGovernorate())) {
                stateText.setText(order.getShippingAddress().getGovernorate());
            }
            if (order.getShippingAddress().getCountryId() != null && !TextUtils.isEmpty(order.getShippingAddress().getCountryId())) {
                // The country id value is shown as it comes, with no lookup.
                countryText.setText(order.getShippingAddress().getCountryId());
            }
        }
        // The grand total is written twice: here to totalText, and again below to grandTotalText.
        if (order.getGrandTotal() != null && !TextUtils.isEmpty(order.getGrandTotal())) {
            totalText.setText(order.getGrandTotal());
        }
        if (order.getStatus() != null && !TextUtils.isEmpty(order.getStatus())) {
            statusText.setText(order.getStatus());
        }
        if (order.getOrderId() != null && !TextUtils.isEmpty(order.getOrderId())) {
            orderIdText.setText(order.getOrderId());
        }
        // The payment method is an object, and only its title is shown. The null check on the
        // object guards the getTitle call.
        if (order.getPaymentMethod() != null && !TextUtils.isEmpty(order.getPaymentMethod().getTitle())) {
            paymentMethodText.setText(order.getPaymentMethod().getTitle());
        }
        if (order.getShippingMethod() != null && !TextUtils.isEmpty(order.getShippingMethod())) {
            shippingMethodText.setText(order.getShippingMethod());
        }
        // Date and slot must both be present. For example, date "Sunday" and slot "10-12" give
        // "Sunday(10-12)" with no space. If either is missing, the time slot view is left as it
        // was.
        if (order.getShippingArrivalDate() != null && !TextUtils.isEmpty(order.getShippingArrivalDate()) &&
                order.getShippingArrivalSlot() != null && !TextUtils.isEmpty(order.getShippingArrivalSlot())) {
            timeSlotText.setText(String.format("%s(%s)", order.getShippingArrivalDate(), order.getShippingArrivalSlot()));
        }
        if (order.getOrderDate() != null && !TextUtils.isEmpty(order.getOrderDate())) {
            orderDateText.setText(order.getOrderDate());
        }
        // Unlike the other fields, the comments section is shown or hidden on every bind, so a
        // refresh that returns no comment hides it again.
        if (order.getDeliveryComments() != null && !TextUtils.isEmpty(order.getDeliveryComments())) {
            deliveryCommentsLayout.setVisibility(View.VISIBLE);
            commentText.setText(order.getDeliveryComments());
        } else {
            deliveryCommentsLayout.setVisibility(View.GONE);
        }
        if (order.getSubTotal() != null && !TextUtils.isEmpty(order.getSubTotal())) {
            subTotalText.setText(order.getSubTotal());
        }
        if (order.getShippingAmount() != null && !TextUtils.isEmpty(order.getShippingAmount())) {
            shippingDetailsText.setText(order.getShippingAmount());
        }
        if (order.getDeliveryCharge() != null && !TextUtils.isEmpty(order.getDeliveryCharge())) {
            deliveryChargesText.setText(order.getDeliveryCharge());
        }
        if (order.getDiscountAmount() != null && !TextUtils.isEmpty(order.getDiscountAmount())) {
            discountText.setText(order.getDiscountAmount());
        }
        if (order.getTaxAmount() != null && !TextUtils.isEmpty(order.getTaxAmount())) {
            taxText.setText(order.getTaxAmount());
        }
        if (order.getGrandTotal() != null && !TextUtils.isEmpty(order.getGrandTotal())) {
            grandTotalText.setText(order.getGrandTotal());
        }
        // On the first bind itemsLayout is still null, so nothing is cleared, and addOrderItem
        // then sets it. On a refresh the old rows are removed before the new ones are added, so
        // rows do not double. A null or empty product list skips both steps.
        if (order.getProducts() != null && order.getProducts().size() > 0) {
            if (itemsLayout != null) {
                itemsLayout.removeAllViews();
            }
            for (int i = 0; i < order.getProducts().size(); i++) {
                addOrderItem(order.getProducts().get(i), rootView);
            }
        }
        // The progress bar is updated last, after the text fields and product rows.
        updateStatusSteps(order);
    }

    /**
     * Maps the order state, ignoring case, to how many of the five steps are lit. processing,
     * order_placed and pending light step one, and canceled lights none. delivered or complete
     * light all five. Any other state, or none, leaves the steps as they were, which on the first
     * bind is the layout's own look.
     */
    private void updateStatusSteps(com.teltefen.sultancenter.data_model.order2.OrderDetails order) {
        if (order.getOrderState() == null) {
            return;
        }
        if (order.getOrderState().equalsIgnoreCase("processing")) {
            highlightStatus(1);
        } else if (order.getOrderState().equalsIgnoreCase("canceled")) {
            highlightStatus(0);
        } else if (order.getOrderState().equalsIgnoreCase("order_placed")) {
            highlightStatus(1);
        } else if (order.getOrderState().equalsIgnoreCase("preparing_order")) {
            highlightStatus(2);
        } else if (order.getOrderState().equalsIgnoreCase("ready_to_deliver")) {
            highlightStatus(3);
        } else if (order.getOrderState().equalsIgnoreCase("on_our_way")) {
            highlightStatus(4);
        } else if (order.getOrderState().equalsIgnoreCase("delivered") || order.getOrderState().equalsIgnoreCase("complete")) {
            highlightStatus(5);
        } else if (order.getOrderState().equalsIgnoreCase("pending")) {
            highlightStatus(1);
        }
    }

    /**
     * Stage n lights steps one to n, each with the connector before it, and greys the rest. For
     * example, stage 3 lights placed, preparing and ready plus connectors one and two, and greys
     * on-our-way, delivered and connectors three and four. A value outside 0 to 5 matches no case
     * and changes nothing. All ten drawables are loaded on every call, although each case uses
     * five.
     */
    private void highlightStatus(int stage) {
        Drawable orderPlacedActive = getResources().getDrawable(R.drawable.ic_order_placed);
        Drawable prepareOrderActive = getResources().getDrawable(R.drawable.ic_prepare_order);
        Drawable readyToDeliverActive = getResources().getDrawable(R.drawable.ic_ready_to_deliver);
        Drawable onOurWayActive = getResources().getDrawable(R.drawable.ic_on_our_way);
        Drawable deliveredActive = getResources().getDrawable(R.drawable.ic_delivered);

        Drawable orderPlacedDeactive = getResources().getDrawable(R.drawable.ic_order_placed_grey);
        Drawable prepareOrderDeactive = getResources().getDrawable(R.drawable.ic_prepare_order_grey);
        Drawable readyToDeliverDeactive = getResources().getDrawable(R.drawable.ic_ready_to_deliver_grey);
        Drawable onOurWayDeactive = getResources().getDrawable(R.drawable.ic_on_our_way_grey);
        Drawable deliveredDeactive = getResources().getDrawable(R.drawable.ic_delivered_grey);

        switch (stage) {
            case 5:
                // Step one has no connector before it, so null is passed as its bar.
                activateStatus(statusOneImage, statusOneLabel, null, orderPlacedActive);
                activateStatus(statusTwoImage, statusTwoLabel, statusOneView, prepareOrderActive);
                activateStatus(statusThreeImage, statusThreeLabel, statusTwoView, readyToDeliverActive);
                activateStatus(statusFourImage, statusFourLabel, statusThreeView, onOurWayActive);
                activateStatus(statusFiveImage, statusFiveLabel, statusFourView, deliveredActive);
                break;
            case 4:
                activateStatus(statusOneImage, statusOneLabel, null, orderPlacedActive);
                activateStatus(statusTwoImage, statusTwoLabel, statusOneView, prepareOrderActive);
                activateStatus(statusThreeImage, statusThreeLabel, statusTwoView, readyToDeliverActive);
                activateStatus(statusFourImage, statusFourLabel, statusThreeView, onOurWayActive);
                deactivateStatus(statusFiveImage, statusFiveLabel, statusFourView, deliveredDeactive);
                break;
            case 3:
                activateStatus(statusOneImage, statusOneLabel, null, orderPlacedActive);
                activateStatus(statusTwoImage, statusTwoLabel, statusOneView, prepareOrderActive);
                activateStatus(statusThreeImage, statusThreeLabel, statusTwoView, readyToDeliverActive);
                deactivateStatus(statusFourImage, statusFourLabel, statusThreeView, onOurWayDeactive);
                deactivateStatus(statusFiveImage, statusFiveLabel, statusFourView, deliveredDeactive);
                break;
            case 2:
                activateStatus(statusOneImage, statusOneLabel, null, orderPlacedActive);
                activateStatus(statusTwoImage, statusTwoLabel, statusOneView, prepareOrderActive);
                deactivateStatus(statusThreeImage, statusThreeLabel, statusTwoView, readyToDeliverDeactive);
                deactivateStatus(statusFourImage, statusFourLabel, statusThreeView, onOurWayDeactive);
                deactivateStatus(statusFiveImage, statusFiveLabel, statusFourView, deliveredDeactive);
                break;
            case 1:
                activateStatus(statusOneImage, statusOneLabel, null, orderPlacedActive);
                deactivateStatus(statusTwoImage, statusTwoLabel, statusOneView, prepareOrderDeactive);
                deactivateStatus(statusThreeImage, statusThreeLabel, statusTwoView, readyToDeliverDeactive);
                deactivateStatus(statusFourImage, statusFourLabel, statusThreeView, onOurWayDeactive);
                deactivateStatus(statusFiveImage, statusFiveLabel, statusFourView, deliveredDeactive);
                break;
            case 0:
                deactivateStatus(statusOneImage, statusOneLabel, null, orderPlacedDeactive);
                deactivateStatus(statusTwoImage, statusTwoLabel, statusOneView, prepareOrderDeactive);
                deactivateStatus(statusThreeImage, statusThreeLabel, statusTwoView, readyToDeliverDeactive);
                deactivateStatus(statusFourImage, statusFourLabel, statusThreeView, onOurWayDeactive);
                deactivateStatus(statusFiveImage, statusFiveLabel, statusFourView, deliveredDeactive);
                break;
        }
    }

    /**
     * Sets the coloured icon and gives the label and the preceding connector the active colour.
     * Any exception is printed and swallowed, so the remaining steps in the switch still update.
     */
    private void activateStatus(AppCompatImageView image, TextView label, View view, Drawable drawable) {
        try {
            image.setImageDrawable(drawable);
            label.setTextColor(getResources().getColor(R.color.add_to_cart_btn_color));
            if (view != null) {
                view.setBackgroundColor(getResources().getColor(R.color.add_to_cart_btn_color));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the grey icon and gives the label and the preceding connector the grey border colour.
     * Only a missing resource is caught here; any other exception goes to highlightStatus and
     * skips the steps after it.
     */
    private void deactivateStatus(AppCompatImageView image, TextView label, View view, Drawable drawable) {
        try {
            image.setImageDrawable(drawable);
            label.setTextColor(getResources().getColor(R.color.grey_border_color));
            if (view != null) {
                view.setBackgroundColor(getResources().getColor(R.color.grey_border_color));
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds one product row and appends it to the items container. The container is looked up on
     * every call, and that lookup is what sets itemsLayout for bindOrder to clear on a later
     * refresh.
     */
    private void addOrderItem(OrderItem product, View view) {
        itemsLayout = view.findViewById(R.id.view_items);
        LayoutInflater linf = inflater;
        // The row is inflated with no parent, so its root's layout_ attributes are not applied.
        // addView then gives it the container's default layout parameters.
        View inflatedLayout = linf.inflate(R.layout.row_view_order, null);

        ImageView productImage = inflatedLayout.findViewById(R.id.vieworder_imageview);
        // Glide shows the default drawable while the image loads, and again if the load fails.
        Glide.with(Objects.requireNonNull(getActivity())).load(product.getImage()).apply(new RequestOptions().placeholder(R.drawable.default_teltefen1)).error(R.drawable.default_teltefen1).into(productImage);

        TextView name = inflatedLayout.findViewById(R.id.vieworder_productname);
        name.setTypeface(semiboldFont);
        name.setTextColor(getResources().getColor(R.color.txt_dark_grey_one));
        // The name is rendered as HTML, so entities such as &amp; show as their characters.
        name.setText(Html.fromHtml(product.getName()));

        TextView price = inflatedLayout.findViewById(R.id.vieworder_unitprice);
        price.setTypeface(regularFont);
        // The unit price is shown as the raw string after the kwd resource, while the row total
        // below is formatted to three decimals.
        price.setText(String.format("%s %s", Objects.requireNonNull(getActivity()).getResources().getString(R.string.kwd), product.getUnitPrice()));

        TextView quantity = inflatedLayout.findViewById(R.id.vieworder_quantity);
        quantity.setTypeface(regularFont);
        quantity.setText(product.getQuantity());

        // Quantity and unit price must both be numeric strings; otherwise parseFloat throws and
        // this bind stops at this row.
        float itemTotal = computeItemTotal(product.getQuantity(), product.getUnitPrice());
        TextView totalPrice = inflatedLayout.findViewById(R.id.View_order_total_price_value);
        totalPrice.setTypeface(regularFont);
        totalPrice.setText(String.format("%s %s", getActivity().getResources().getString(R.string.kwd), formatPrice(itemTotal)));

        TextView itemNotes = inflatedLayout.findViewById(R.id.txtnote);
        itemNotes.setTypeface(regularFont);
        // The literal text "null" counts as no note, the same as a missing or empty one. A note of
        // "no onions" is shown as the note resource, then " : no onions".
        if (product.getItemNotes() != null && !TextUtils.isEmpty(product.getItemNotes()) && !product.getItemNotes().equals("null")) {
            itemNotes.setVisibility(View.VISIBLE);
            itemNotes.setText(String.format("%s : %s", getActivity().getResources().getString(R.string.note), product.getItemNotes()));
        } else if ("null".equals(product.getItemNotes())) {
            itemNotes.setVisibility(View.GONE);
        } else {
            itemNotes.setVisibility(View.GONE);
        }

        TextView productOptions = inflatedLayout.findViewById(R.id.txtVProductOption);
        productOptions.setTypeface(regularFont);
        productOptions.setTypeface(regularFont);
        // The option line needs both a label and a value. For example, label "Size:" and value
        // "Large" give "Size: Large". Otherwise the line is hidden.
        if (product.getChildLabel() != null && !android.text.TextUtils.isEmpty(product.getChildLabel()) && product.getChildValue() != null && !android.text.TextUtils.isEmpty(product.getChildValue())) {
            productOptions.setText(String.format("%s %s", product.getChildLabel(), product.getChildValue()));
            productOptions.setVisibility(View.VISIBLE);
        } else {
            productOptions.setVisibility(View.GONE);
        }
        // Rows are appended in the order bindOrder passes the products.
        itemsLayout.addView(inflatedLayout);
    }

    /**
     * Multiplies the parsed price by the parsed quantity and adds the product to runningTotal. For
     * example, unitPrice "1.250" and quantity "2" return 2.5, and runningTotal grows by 2.5.
     */
    private float computeItemTotal(String quantity, String unitPrice) {
        float itemPrice = (Float.parseFloat(unitPrice) * Float.parseFloat(quantity));
        runningTotal = runningTotal + itemPrice;
        return itemPrice;
    }

    /**
     * The pattern always prints at least one integer digit and exactly three decimals.
     * Locale.ENGLISH keeps '.' as the separator and Latin digits whatever the device locale. For
     * example, 2.5 becomes "2.500" and 0.25 becomes "0.250".
     */
    private static String formatPrice(float price) {
        DecimalFormat formatter = new DecimalFormat("#0.000", new DecimalFormatSymbols(Locale.ENGLISH));
        return formatter.format(price);
    }

    @Override
    public void onRefresh() {
        // The spinner stays on until one of the callbacks in fetchOrder turns it off.
        refreshLayout.setRefreshing(true);
        fetchOrder();
    }

    /**
     * Requests the customer's whole order list rather than this one order. The callback finds this
     * order in the list by id.
     */
    private void fetchOrder() {
        LinkedHashMap<String, String> requestParams = new LinkedHashMap<>();
        // The store and customer ids come from the saved session.
        requestParams.put("store", this.userSession.getStoreId());
        requestParams.put("service", "customerorders");
        requestParams.put("customer_id", this.userSession.getUserId());
        ApiService apiService = RetrofitClient.getClient().create(ApiService.class);

        // The call is stored before it is enqueued so that onDestroy can cancel it.
        orderCall = apiService.getCustomerOrders(requestParams);
        Logger.log(orderCall.request().url().toString());
        orderCall.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.isSuccessful()) {
                    Gson gson = new Gson();
                    try {
                        // The body goes through Gson to a string and then into org.json only to
                        // read "total". If total is missing or not an integer, the exception falls
                        // into the catch below and the screen stays unchanged.
                        String jsonString = gson.toJson(response.body());
                        JSONObject jsonObject = new JSONObject(jsonString);
                        if (jsonObject.getInt("total") > 0) {
                            // The same body is then parsed into the typed list response.
                            OrderListResponse orderListResponse = gson.fromJson(response.body(), OrderListResponse.class);
                            if (orderListResponse.getOrders() != null && orderListResponse.getOrders().size() > 0) {
                                // Refresh the screen with the matching order from the updated list
                                for (com.teltefen.sultancenter.data_model.order2.OrderDetails oDetails : orderListResponse.getOrders()) {
                                    // The first order whose id equals the stored orderId replaces
                                    // the field and is bound again. If nothing matches, the screen
                                    // stays as it was. An order with a null id throws here into
                                    // the catch.
                                    if (oDetails.getOrderId().equals(orderId)) {
                                        order = oDetails;
                                        bindOrder(oDetails);
                                        break;
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The spinner is stopped after parsing, whether or not an order matched or an
                    // exception occurred.
                    refreshLayout.setRefreshing(false);
                } else {
                    // A non-success status stops the spinner and shows a short error toast.
                    refreshLayout.setRefreshing(false);
                    Toast.makeText(getActivity(), R.string.something_went_wrong_please_try_again, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // UI updates are skipped once the fragment is detached. A call cancelled by
                // onDestroy stops the spinner but shows no toast.
                if (isAdded()) {
                    refreshLayout.setRefreshing(false);
                    if (!call.isCanceled()) {
                        Toast.makeText(getActivity(), R.string.something_went_wrong_please_try_again, Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        // isExecuted becomes true once the call is enqueued. Cancelling it makes Retrofit deliver
        // onFailure with a cancelled call, which the check in onFailure keeps quiet.
        if (orderCall != null && orderCall.isExecuted()) {
            orderCall.cancel();
        }
        super.onDestroy();
    }
}
