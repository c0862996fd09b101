/*
 * Lets the user pick how and when an order is delivered before the order summary, offering
 * scheduled delivery (timeslot entries of order type 0) and express delivery (type 4).
 * onCreateView inflates the layout once, runs initComponents and then initViews, and, when online,
 * fetchDeliveryDates posts store, customer and totalPrice to "getdeliverydate". The callback
 * parses a TimeSlotResponse, shows or hides each panel and preselects the first available time.
 * Taps flow through dateListener, slotListener and the two select methods, which all write the
 * shared selectedDate, selectedSlot and expressOption fields. Submit calls trackSelection to copy
 * that choice into the FilterParams singleton and then opens OrderSummaryFragment.
 */
package com.teltefen.sultancenter.fragment.timeslot;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.teltefen.sultancenter.DeliveryActivity;
import com.teltefen.sultancenter.MainActivity;
import com.teltefen.sultancenter.R;
import com.teltefen.sultancenter.adapter.timeslot.TimeslotAdapter;
import com.teltefen.sultancenter.base_class.BaseFragment;
import com.teltefen.sultancenter.data_model.timeslot.DataItem;
import com.teltefen.sultancenter.data_model.timeslot.TimeItem;
import com.teltefen.sultancenter.data_model.timeslot.TimeSlotResponse;
import com.teltefen.sultancenter.data_model.timeslot.TimeslotItem;
import com.teltefen.sultancenter.fragment.address2.OrderSummaryFragment;
import com.teltefen.sultancenter.fragment.home.AppVersionInfo;
import com.teltefen.sultancenter.a.api.ApiService;
import com.teltefen.sultancenter.a.api.Logger;
import com.teltefen.sultancenter.a.api.RetrofitClient;
import com.teltefen.sultancenter.utilities.NetworkChecker;
import com.teltefen.sultancenter.utilities.custom_lib_model.Base64Helper;
import com.teltefen.sultancenter.utilities.custom_lib_model.DialogHelper;
import com.teltefen.sultancenter.utilities.dialog.ProgressDialogFactory;
import com.teltefen.sultancenter.utilities.filter.FilterParams;
import com.teltefen.sultancenter.utilities.session.AppPreferences;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The view is built once and kept in rootView, so the fields below keep their selection state for
 * as long as this instance lives instead of being reset on each onCreateView.
 */
public class TimeSlotFragment extends BaseFragment {

    /**
     * Being static, the value is shared by every instance and outlives any one of them.
     * fetchDeliveryDates sends it as the "totalPrice" param, so setTotalPrice has to be called
     * before the view is first created for the request to carry the current total.
     */
    private static String totalPrice;
    private Activity activity;
    private String storeName, deliveryNote;
    private AppPreferences session;
    private Typeface boldTypeface, regularTypeface;
    private View rootView;
    private RelativeLayout titleLayout;
    private LinearLayout deliveryLayout, scheduleLayout, expressLayout, ctcLayout;
    private LinearLayout scheduleTimeSlotLayout, expressTimeSlotLayout;
    private LinearLayout noTimeslotLayout, ctcSwitchLayout;
    private TextView titleText, scheduleText, expressText, messageText, selectedDetailsText;
    private TextView hoursText, expressMessageText, priceText;
    private TextView vendorOrderDescText, vendorMessageText, switchText;
    private RadioButton scheduleRadio, expressRadio, ctcRadio;
    private RecyclerView scheduleDeliveryRecycler, deliveryDateRecycler;
    private AppCompatImageView leftArrow, rightArrow, expressImage;
    private Button submitButton, orderNowButton;
    private NetworkChecker networkChecker;

    private List<DataItem> dateList, slotList;
    /**
     * Starts as an empty TimeSlotResponse from initComponents and is replaced by the parsed server
     * response. The select methods read its timeslots list and check both it and the list for null
     * first.
     */
    private TimeSlotResponse deliveryData;
    private TimeslotAdapter slotAdapter;
    /**
     * Holds the date adapter. It and slotAdapter are replaced with new instances whenever the date
     * list or the times change, instead of being updated in place.
     */
    private com.teltefen.sultancenter.fragment.timeslot2.TimeslotAdapter dateAdapter;
    /**
     * An empty errorMessage lets submit go ahead. It is filled only when the scheduled entry is
     * inactive and the first timeslot entry carries a message but no dates. Submit then shows it
     * as a toast unless express is available. dateString is passed unchanged as the first argument
     * of OrderSummaryFragment.
     */
    private String errorMessage = "", dateString;
    private Dialog progressDialog;
    /**
     * The date whose times are listed. It is set on load, by selectScheduleDelivery and by
     * dateListener, and cleared by selectExpressDelivery.
     */
    private DataItem selectedDate = null;
    /**
     * The chosen time on selectedDate. Only times with getLimitStatus() == 1 are ever stored here,
     * and it is cleared when another date is tapped or express is chosen.
     */
    private TimeItem selectedSlot = null;
    /**
     * The active type 4 entry, whose first time on its first date is what trackSelection submits.
     * It is set on load and by selectExpressDelivery, and cleared by selectScheduleDelivery.
     */
    private TimeslotItem expressOption = null;
    /**
     * Passed unchanged to OrderSummaryFragment on submit.
     */
    private JSONArray cartItems;
    /**
     * deliveryStatus comes from getVendorProductFlag. A value of 1 shows the vendor description and,
     * when there are no timeslots, lets submit proceed without a slot.
     */
    private int deliveryStatus = 0;
    /**
     * noSlotsAvailable is true only when the response had no timeslots at all; together with
     * deliveryStatus 1 it lets trackSelection accept an empty selection. expressAvailable becomes
     * true when any type 4 entry has status 1, and nothing in this class sets it back to false, so
     * it also bypasses errorMessage on submit.
     */
    private boolean noSlotsAvailable=false,expressAvailable=false;

    /**
     * Stores the note, cart and store name. No view is touched here because nothing is inflated
     * until onCreateView.
     */
    public TimeSlotFragment(String deliveryNote, JSONArray cartListArray, String storeName) {
        this.deliveryNote = deliveryNote;
        this.cartItems = cartListArray;
        this.storeName = storeName;
    }

    /**
     * The no-argument form that Android uses when it re-creates a fragment. With it, deliveryNote,
     * cartItems and storeName stay null.
     */
    public TimeSlotFragment() {

    }

    /**
     * Writes the shared static total that fetchDeliveryDates reads.
     */
    public void setTotalPrice(String price) {
        totalPrice = price;
    }

    /**
     * The toolbar setup on the shared MainActivity views runs on every call, so the toolbar is
     * reset each time this fragment is shown. Everything inside the rootView check runs once per
     * instance.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        MainActivity.searchLayout.setVisibility(View.GONE);
        MainActivity.backIcon.setVisibility(View.VISIBLE);
        MainActivity.titleText.setVisibility(View.VISIBLE);
        MainActivity.cartLayout.setVisibility(View.VISIBLE);
        MainActivity.menuButton.setVisibility(View.INVISIBLE);
        MainActivity.updateToolbar();
        MainActivity.refreshBottomNavigation();

        // Later calls skip inflation and the request, and return the cached view with its
        // selections intact.
        if (rootView == null) {
            // Inflate the layout for this fragment
            rootView = inflater.inflate(R.layout.fragment_time_slot, container, false);
            // initComponents must run first because initViews reads the activity, the session and
            // both typefaces that it creates.
            initComponents();
            initViews(rootView);

            if (networkChecker.isConnected()) {
                fetchDeliveryDates();
            } else {
                // Offline, only a dialog is shown and no retry is scheduled. Since rootView is now
                // set, later onCreateView calls on this instance do not attempt the request again.
                new DialogHelper().showMessageDialog(getActivity(), getString(R.string.internet_connection),
                        getResources().getString(R.string.internet_not_available));
            }
        }
        return rootView;
    }

    /**
     * Looks up every view, applies the fonts and wires all click handlers. The whole body sits in
     * one try, so an exception stops setup at that view and leaves every later field unset; the
     * exception is only printed.
     */
    private void initViews(View view) {
        try {
            titleLayout = view.findViewById(R.id.rlTitle);
            titleText = view.findViewById(R.id.titleTextView);
            scheduleText = view.findViewById(R.id.scheduleTextView);
            expressText = view.findViewById(R.id.expressTextView);
            messageText = view.findViewById(R.id.messageTextView);
            selectedDetailsText = view.findViewById(R.id.selectedDetailsTextView);
            hoursText = view.findViewById(R.id.hoursTextView);
            expressMessageText = view.findViewById(R.id.expressMessageTextView);
            priceText = view.findViewById(R.id.priceTextView);
            vendorOrderDescText = view.findViewById(R.id.textViewVendorOrderDesc);
            vendorMessageText = view.findViewById(R.id.txtVMsg);
            switchText = view.findViewById(R.id.txtVSwitch);
            titleText.setTypeface(regularTypeface);
            scheduleText.setTypeface(regularTypeface);
            expressText.setTypeface(regularTypeface);
            messageText.setTypeface(regularTypeface);
            selectedDetailsText.setTypeface(regularTypeface);
            hoursText.setTypeface(boldTypeface);
            expressMessageText.setTypeface(regularTypeface);
            priceText.setTypeface(regularTypeface);
            vendorOrderDescText.setTypeface(boldTypeface);
            vendorMessageText.setTypeface(regularTypeface);

            vendorOrderDescText.setText(activity.getResources().getString(R.string.vendor_desc_timeslote_date_time));
            switchText.setTypeface(regularTypeface);


            deliveryLayout = view.findViewById(R.id.deliveryLinearLayout);
            scheduleLayout = view.findViewById(R.id.scheduleLinearLayout);
            expressLayout = view.findViewById(R.id.expressLinearLayout);
            ctcLayout = view.findViewById(R.id.ctcLinearLayout);
            scheduleTimeSlotLayout = view.findViewById(R.id.scheduleTimeSlotLinearLayout);
            expressTimeSlotLayout = view.findViewById(R.id.ExpressTimeSlotLinearLayout);
            noTimeslotLayout = view.findViewById(R.id.llNoTimeslot);
            ctcSwitchLayout = view.findViewById(R.id.llCtcSwitch);
            scheduleRadio = view.findViewById(R.id.scheduleDeliveryRadioButton);
            expressRadio = view.findViewById(R.id.expressDeliveryRadioButton);
            ctcRadio = view.findViewById(R.id.ctcRadioButton);
            scheduleRadio.setTypeface(regularTypeface);
            expressRadio.setTypeface(regularTypeface);
            ctcRadio.setTypeface(regularTypeface);


            leftArrow = view.findViewById(R.id.leftArrowImageView);
            rightArrow = view.findViewById(R.id.rightImageView);
            expressImage = view.findViewById(R.id.expressImageView);
            submitButton = view.findViewById(R.id.submitButton);
            orderNowButton = view.findViewById(R.id.btnOrderNow);
            orderNowButton.setTypeface(boldTypeface);
            // Leaves this screen for DeliveryActivity and passes the "homePage" extra.
            orderNowButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getActivity(), DeliveryActivity.class).putExtra("homePage", "homePage"));
                }
            });

            // A tap first checks for a blocking server message and then asks trackSelection
            // whether the current choice is complete. For example, an inactive scheduled entry
            // with an error message still reaches trackSelection when express is available.
            // Without express, the message is shown instead.
            submitButton.setOnClickListener(view1 -> {
                if (TextUtils.isEmpty(errorMessage) || expressAvailable) {
                    if (trackSelection()) {
                        // trackSelection has already written the choice into FilterParams, so the
                        // summary fragment is loaded only after that write.
                        loadFragment(new OrderSummaryFragment(dateString, cartItems));
                    } else {
                        Toast.makeText(activity, activity.getResources().getString(R.string.please_above_option), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_SHORT).show();
                }
            });

            scheduleDeliveryRecycler = view.findViewById(R.id.scheduleDeliveryRecyclerView);
            deliveryDateRecycler = view.findViewById(R.id.deliveryDateRecyclerView);

            // Despite their names, scheduleDeliveryRecycler holds the horizontal date list
            // (the timeslot2 TimeslotAdapter), and deliveryDateRecycler holds the vertical list of times for the
            // chosen date (TimeslotAdapter).
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
            // setHasFixedSize tells RecyclerView that changes to adapter content do not change the
            // list's own size.
            scheduleDeliveryRecycler.setLayoutManager(layoutManager);
            scheduleDeliveryRecycler.setHasFixedSize(true);

            LinearLayoutManager LayoutManager1 = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
            deliveryDateRecycler.setLayoutManager(LayoutManager1);
            deliveryDateRecycler.setHasFixedSize(true);

            // For Arabic, the two arrow drawables are swapped to match right-to-left reading.
            if (session.getLanguage().equals("ar")) {
                leftArrow.setImageResource(R.drawable.arrow_right_black);
                rightArrow.setImageResource(R.drawable.arrow_left_black);
            }

            // Tapping the radio button only switches the mode. The label font, colour and
            // background are restyled only when the surrounding layout is tapped.
            scheduleRadio.setOnClickListener(view1 -> selectScheduleDelivery());

            // Restyles schedule as the active option, with a bold blue label and a plain
            // background. Express gets grey text and the rounded background used for the
            // unselected option.
            scheduleLayout.setOnClickListener(view1 -> {
                selectScheduleDelivery();
                scheduleText.setTypeface(boldTypeface);
                expressText.setTypeface(regularTypeface);
                scheduleText.setTextColor(getResources().getColor(R.color.blue_color));
                scheduleLayout.setBackground(null);
                expressText.setTextColor(getResources().getColor(R.color.txt_dark_grey_one));
                expressLayout.setBackground(getResources().getDrawable(R.drawable.rounded_timeslot));
            });

            expressRadio.setOnClickListener(view1 -> selectExpressDelivery());

            // Mirrors the schedule handler with the roles swapped.
            expressLayout.setOnClickListener(view1 -> {
                selectExpressDelivery();
                expressText.setTypeface(boldTypeface);
                scheduleText.setTypeface(regularTypeface);
                expressText.setTextColor(getResources().getColor(R.color.blue_color));
                expressLayout.setBackground(null);
                scheduleText.setTextColor(getResources().getColor(R.color.txt_dark_grey_one));
                scheduleLayout.setBackground(getResources().getDrawable(R.drawable.rounded_timeslot));
            });

            // Passes the name "MyTimeSlotScreen" to trackScreen once per view creation.
            trackScreen("MyTimeSlotScreen");

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }


    /**
     * Switches to express. It clears every scheduled choice first and then scans the timeslots. An
     * active type 4 entry fills the express panel and sets expressOption, while an inactive one
     * only supplies the text for the no-timeslot message. For example, a single type 4 entry with
     * status 0 and error message "Closed" ends with the no-timeslot panel visible and showing
     * "Closed".
     */
    private void selectExpressDelivery() {
        try {
            int hasExpressDelivery = 0;
            String message = "";
            // Both selections are dropped, so switching back to schedule later starts with no time
            // chosen.
            selectedSlot = null;
            selectedDate = null;
            if (dateAdapter != null) {
                dateAdapter.clearSelection();
            }
            if (slotAdapter != null) {
                slotAdapter.clearSelection();
            }
            selectedDetailsText.setText("");

            scheduleRadio.setChecked(false);
            // requireNonNull throws when the fragment is detached, and the exception ends the
            // method in the catch below.
            scheduleRadio.setBackground(Objects.requireNonNull(getActivity()).getResources().getDrawable(R.drawable.radio_normal));

            expressRadio.setChecked(true);
            expressRadio.setBackground(getActivity().getResources().getDrawable(R.drawable.radio_selected));

            if (deliveryData != null) {

                if (deliveryData.getTimeslots() != null && deliveryData.getTimeslots().size() > 0) {
                    for (int i = 0; i < deliveryData.getTimeslots().size(); i++) {
                        TimeslotItem timeSlot = deliveryData.getTimeslots().get(i);
                        // Type 4 is express delivery
                        if (timeSlot.getOrderType() == 4) {
                            // Only status 1 counts as available; for any other status this entry
                            // fills nothing and only contributes its error message.
                            if (timeSlot.getStatus() == 1) {
                                hasExpressDelivery = 1;
                                expressAvailable = true;
                                expressLayout.setVisibility(View.VISIBLE);
                                expressOption = timeSlot;
                                hoursText.setText(timeSlot.getHours());
                                // The message and price come from the first time of the first
                                // date, the same time that trackSelection later submits for
                                // express.
                                if (timeSlot.getData().size() > 0) {
                                    expressMessageText.setText(timeSlot.getData().get(0).getTimes().get(0).getMessage());

                                    // For example, "1.5" parses to 1.5 and shows as "(1.5 " plus
                                    // the currency string plus ")". "2" shows as "(2.0 ...)"
                                    // because the double is printed with Java's default
                                    // conversion. A value that is not a number throws
                                    // NumberFormatException, which is caught at the end of the
                                    // method.
                                    if (timeSlot.getData().get(0).getTimes().get(0).getOrderPrice() != null && !timeSlot.getData().get(0).getTimes().get(0).getOrderPrice().equals("")) {
                                        double price = Double.parseDouble(timeSlot.getData().get(0).getTimes().get(0).getOrderPrice());
                                        String txtPrice = "(" + price + " " + Objects.requireNonNull(getActivity()).getResources().getString(R.string.kwd) + ")";
                                        priceText.setText(txtPrice);
                                    } else {
                                        // A null or empty price is shown as a fixed "0.000".
                                        String txtPrice = "(0.000 " + Objects.requireNonNull(getActivity()).getResources().getString(R.string.kwd) + ")";
                                        priceText.setText(txtPrice);
                                    }
                                }

                            } else {
                                // When several inactive type 4 entries exist, the message of the
                                // last one wins.
                                message = timeSlot.getErrorMessage();
                            }
                        }
                    }
                }

                scheduleTimeSlotLayout.setVisibility(View.GONE);
                if (hasExpressDelivery == 1) {
                    expressTimeSlotLayout.setVisibility(View.VISIBLE);
                }
            }
            // These steps repeat after the null check, so the panels end in the same state even
            // when deliveryData is null.
            scheduleTimeSlotLayout.setVisibility(View.GONE);
            titleLayout.setVisibility(View.GONE);
            if (hasExpressDelivery == 1) {
                noTimeslotLayout.setVisibility(View.GONE);
                expressTimeSlotLayout.setVisibility(View.VISIBLE);
            } else {
                // With no active express entry, the message is empty unless an inactive type 4
                // entry supplied one.
                noTimeslotLayout.setVisibility(View.VISIBLE);
                vendorMessageText.setText(message);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * This rebuilds the date list with the first date marked selected, not the first available
     * time that was chosen on load. selectedSlot is kept only while the selected date is the first
     * date; a time picked on another date is cleared so it cannot be submitted with the first
     * date. After a switch from express it is null, so a time must be tapped before submit
     * succeeds.
     */
    private void selectScheduleDelivery() {
        // Only Resources.NotFoundException is caught below. Any other runtime exception, such as
        // the NullPointerException from requireNonNull when detached, leaves this method and
        // reaches the click handler.
        try {
            // noSlots turns true when an active type 0 entry is found, and a true value is what
            // hides the no-timeslot panel below.
            boolean noSlots = false;
            // With expressOption dropped, trackSelection cannot take the express branch until
            // express is chosen again.
            expressOption = null;

            expressRadio.setChecked(false);
            expressRadio.setBackground(Objects.requireNonNull(getActivity()).getResources().getDrawable(R.drawable.radio_normal));

            scheduleRadio.setChecked(true);
            scheduleRadio.setBackground(getActivity().getResources().getDrawable(R.drawable.radio_selected));


            if (deliveryData != null && deliveryData.getTimeslots() != null && deliveryData.getTimeslots().size() > 0) {
                for (int i = 0; i < deliveryData.getTimeslots().size(); i++) {
                    TimeslotItem timeSlot = deliveryData.getTimeslots().get(i);

                    // Type 0 is scheduled delivery
                    if (timeSlot.getOrderType() == 0 && timeSlot.getStatus() == 1) {
                        noSlots = true;

                        titleLayout.setVisibility(View.VISIBLE);

                        if (timeSlot.getData() != null && timeSlot.getData().size() > 0) {
                            scheduleTimeSlotLayout.setVisibility(View.VISIBLE);
                            expressTimeSlotLayout.setVisibility(View.GONE);
                            // The comparison is by reference. Both sides come from the same
                            // deliveryData lists, so they match only when the first date object is
                            // the one already selected.
                            if (selectedDate != timeSlot.getData().get(0)) {
                                if (dateAdapter != null) {
                                    dateAdapter.clearSelection();
                                }
                                if (slotAdapter != null) {
                                    slotAdapter.clearSelection();
                                }
                                selectedSlot = null;
                            }
                            // A new date adapter is built each time instead of reusing the one
                            // made on load.
                            dateAdapter = new com.teltefen.sultancenter.fragment.timeslot2.TimeslotAdapter(getActivity(), dateListener);
                            // Marking the first date before replaceItems makes the rebuilt list
                            // show it as chosen.
                            timeSlot.getData().get(0).setSelected(true);
                            dateAdapter.replaceItems(timeSlot.getData());
                            scheduleDeliveryRecycler.setAdapter(dateAdapter);
                            // selectedDate is set only when the first date has a times list;
                            // otherwise it keeps its earlier value.
                            if (timeSlot.getData().get(0).getTimes() != null) {
                                selectedDate = timeSlot.getData().get(0);
                                slotAdapter = new TimeslotAdapter(timeSlot.getData().get(0).getNote(), getActivity(), timeSlot.getData().get(0).getTimes(), slotListener, "", timeSlot.getData().get(0).getDate());
                                deliveryDateRecycler.setAdapter(slotAdapter);
                            }
                        }
                    }
                }
            }
            if (noSlots) {
                noTimeslotLayout.setVisibility(View.GONE);
                scheduleTimeSlotLayout.setVisibility(View.VISIBLE);
            } else {
                titleLayout.setVisibility(View.GONE);
                noTimeslotLayout.setVisibility(View.VISIBLE);
            }
            // The express panel is hidden whichever way the scan turned out.
            expressTimeSlotLayout.setVisibility(View.GONE);
        } catch (Resources.NotFoundException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The checks run in a fixed order. First comes the vendor case with no timeslots, which sends
     * empty params, so the summary proceeds without a time. Next, scheduled delivery needs both a
     * date and a slot. Last, express uses the first time of its first date, so an express entry
     * with no dates is not accepted, and passes the entry type as the delivery type. Params are,
     * in order: start time, end time, date, price, delivery type.
     */
    private boolean trackSelection() {
        // This is checked before the radio buttons, so in the vendor case submit succeeds even
        // when neither radio button is checked.
        if (noSlotsAvailable && deliveryStatus == 1) {
            FilterParams.getInstance().setParams("", "", "", "", "");
            return true;
        }
        // For example, with a date of order type 0 the fifth param is "0", and start, end and
        // price come from the tapped time.
        if (scheduleRadio.isChecked() && selectedDate != null && selectedSlot != null) {
            FilterParams.getInstance().setParams(selectedSlot.getStartTime(), selectedSlot.getEndTime(), selectedDate.getDate(), selectedSlot.getOrderPrice(), String.valueOf(selectedDate.getOrderType()));
            return true;
        } else if (expressRadio.isChecked() && expressOption != null && expressOption.getData().size() > 0) {
            // For example, the fifth param for the express entry is "4", taken from the entry
            // rather than from its date.
            FilterParams.getInstance().setParams(expressOption.getData().get(0).getTimes().get(0).getStartTime(), expressOption.getData().get(0).getTimes().get(0).getEndTime(), expressOption.getData().get(0).getDate(), expressOption.getData().get(0).getTimes().get(0).getOrderPrice(), String.valueOf(expressOption.getOrderType()));
            return true;
        }
        // A false result makes the submit handler show the please_above_option toast.
        return false;
    }


    /**
     * Creates the shared helpers and state. The fonts and the dialog need a live activity, so this
     * runs from onCreateView once the fragment is attached.
     */
    private void initComponents() {
        activity = getActivity();
        progressDialog = new ProgressDialogFactory().createProgressDialog(getActivity());
        session = new AppPreferences(getActivity());
        // Both fonts are loaded from the app's assets; a missing file makes createFromAsset throw
        // here, before initViews runs.
        boldTypeface = Typeface.createFromAsset(activity.getAssets(), "fonts/open-sans/OpenSans-Semibold.ttf");
        regularTypeface = Typeface.createFromAsset(activity.getAssets(), "fonts/open-sans/OpenSans-Regular.ttf");
        networkChecker = new NetworkChecker(getActivity());
        dateList = new ArrayList<>();
        slotList = new ArrayList<>();
        // The empty response object keeps the null checks in the select methods passing until the
        // server response replaces it.
        deliveryData = new TimeSlotResponse();
    }

    /**
     * Builds the request, shows the progress dialog and enqueues the call. All UI setup that
     * depends on the response happens in the callback.
     */
    private void fetchDeliveryDates() {
        // The version field is the app's build info encoded as Base64.
        String finalVersionInfo = Base64Helper.encodeBase64(AppVersionInfo.buildVersionInfo(Objects.requireNonNull(getActivity())));
        // LinkedHashMap keeps the params in insertion order.
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("store", session.getStoreId());
        params.put("customer_id", session.getUserId());
        // The currency is always sent as "KWD".
        params.put("currency", "KWD");
        params.put("totalPrice", totalPrice);
        params.put("is_check_out", "true");
        params.put("version", finalVersionInfo);

        // The dialog is closed in every callback branch: it is dismissed on any response and
        // cancelled on failure.
        progressDialog.show();

        // The endpoint name is passed as a string to the generic fetchServiceVoid call, and the
        // request URL is logged before the call is sent.
        Call<JsonObject> call = RetrofitClient.getClient().create(ApiService.class).fetchServiceVoid("getdeliverydate", params);
        Logger.log(call.request().url().toString());

        // Retrofit on Android runs these callbacks on the main thread, which lets them change
        // views directly.
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {

                // For a 2xx status the dialog closes first. Everything after it sits in a try, so
                // a parse or view error is only printed.
                if (response.isSuccessful()) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    // The value from response.body() is written back to JSON and read as
                    // TimeSlotResponse. Fields absent from the JSON keep their defaults.
                    Gson gson = new Gson();
                    try {
                        String jsonResponse = gson.toJson(response.body());

                        // For example, a body without timeslots parses to an object whose
                        // getTimeslots() is null, which leads to the no-timeslots branch below.
                        deliveryData = gson.fromJson(jsonResponse, TimeSlotResponse.class);

                        if (deliveryData != null) {

                            // The vendor flag has its own try, so a failure while reading it
                            // leaves deliveryStatus as it was and the timeslots are still
                            // processed.
                            try {
                                deliveryStatus = deliveryData.getVendorProductFlag();
                                if (deliveryStatus == 1) {
                                    vendorOrderDescText.setVisibility(View.VISIBLE);
                                } else {
                                    vendorOrderDescText.setVisibility(View.GONE);
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                            if (deliveryData.getTimeslots() != null && deliveryData.getTimeslots().size() > 0) {
                                // Entries are handled in list order, and later entries can
                                // overwrite what earlier ones set, so the server's order decides
                                // things such as how the express label is styled.
                                noSlotsAvailable = false;
                                for (int i = 0; i < deliveryData.getTimeslots().size(); i++) {
                                    TimeslotItem timeSlot = deliveryData.getTimeslots().get(i);

                                    {
                                        // deliveryLayout ends up hidden for every stored delivery
                                        // method, whichever branch runs.
                                        String deliveryMethod = session.getDeliveryMethod();
                                        if (!deliveryMethod.equalsIgnoreCase("ctc")){
                                            deliveryLayout.setVisibility(View.GONE);
                                        }
                                        else {
                                            deliveryLayout.setVisibility(View.GONE);
                                        }

                                        // Type 0 is scheduled delivery, type 4 is express delivery
                                        if (timeSlot.getOrderType() == 0) {
                                            // An active scheduled entry reveals the schedule panel
                                            // and the submit button.
                                            if (timeSlot.getStatus() == 1) {
                                                submitButton.setVisibility(View.VISIBLE);
                                                titleLayout.setVisibility(View.VISIBLE);
                                                scheduleLayout.setVisibility(View.VISIBLE);
                                                scheduleTimeSlotLayout.setVisibility(View.VISIBLE);
                                                noTimeslotLayout.setVisibility(View.GONE);

                                                // A null or empty name falls back to the
                                                // scheduled_delivery string.
                                                if (timeSlot.getOrderTypeName() != null && !timeSlot.getOrderTypeName().equals("")) {
                                                    scheduleText.setText(timeSlot.getOrderTypeName());
                                                } else {
                                                    scheduleText.setText(getResources().getString(R.string.scheduled_delivery));
                                                }

                                                scheduleText.setTypeface(boldTypeface);
                                                scheduleText.setTextColor(getResources().getColor(R.color.blue_color));

                                                // With no dates, the schedule panel is shown but
                                                // both lists keep their earlier adapters, which
                                                // means none on the first load.
                                                if (timeSlot.getData() != null && timeSlot.getData().size() > 0) {
                                                    dateAdapter = new com.teltefen.sultancenter.fragment.timeslot2.TimeslotAdapter(getActivity(), dateListener);
                                                    dateAdapter.replaceItems(timeSlot.getData());
                                                    scheduleDeliveryRecycler.setAdapter(dateAdapter);

                                                    // Preselect the first available slot; fall back to the first date
                                                    boolean allowsDeselectAll = false;
                                                    // Dates are scanned in order, and the first time
                                                    // with getLimitStatus() == 1 on any date is
                                                    // preselected. The labelled break leaves both loops
                                                    // at once. For example, if every time on date 0 is
                                                    // unavailable and time 2 on date 1 is available,
                                                    // date 1 and its time 2 are selected and the date
                                                    // list scrolls to position 1.
                                                    mainloop:
                                                    for (int slotIndex = 0; slotIndex < timeSlot.getData().size(); slotIndex++) {
                                                        // Dates with a null or empty times list are skipped.
                                                        if (timeSlot.getData().get(slotIndex).getTimes() != null && timeSlot.getData().get(slotIndex).getTimes().size() > 0) {
                                                            for (int j = 0; j < timeSlot.getData().get(slotIndex).getTimes().size(); j++) {
                                                                if (timeSlot.getData().get(slotIndex).getTimes().get(j).getLimitStatus() == 1) {
                                                                    allowsDeselectAll = true;
                                                                    timeSlot.getData().get(slotIndex).setSelected(true);
                                                                    selectedDate = timeSlot.getData().get(slotIndex);
                                                                    timeSlot.getData().get(slotIndex).getTimes().get(j).setSelected(true);
                                                                    selectedSlot = timeSlot.getData().get(slotIndex).getTimes().get(j);

                                                                    // The loop index is copied into a local so that the
                                                                    // Runnable can capture it. The scroll is posted to
                                                                    // run 200 ms later through a Handler on the current
                                                                    // thread's looper, after the new adapter has been
                                                                    // set.
                                                                    int position = slotIndex;
                                                                    new Handler().postDelayed(new Runnable() {
                                                                        @Override
                                                                        public void run() {
                                                                            scheduleDeliveryRecycler.scrollToPosition(position);
                                                                        }
                                                                    }, 200);

                                                                    // For the ctc method the details text is hidden and
                                                                    // the title uses the ctc_choose_time string; other
                                                                    // methods use choose_date_amp_time.
                                                                    if (session.getDeliveryMethod().equalsIgnoreCase("ctc")){
                                                                        selectedDetailsText.setVisibility(View.GONE);
                                                                        titleText.setText(R.string.ctc_choose_time);
                                                                    }else{
                                                                        titleText.setText(R.string.choose_date_amp_time);
                                                                        if (timeSlot.getData().get(slotIndex).getNote() != null) {
                                                                            TextUtils.isEmpty(timeSlot.getData().get(slotIndex).getNote());
                                                                        }
                                                                    }

                                                                    if (timeSlot.getData().get(slotIndex).getTimes() != null) {
                                                                        // The time list shows only the selected date's
                                                                        // times, together with that date's note and date
                                                                        // string.
                                                                        slotAdapter = new TimeslotAdapter(timeSlot.getData().get(slotIndex).getNote(), getActivity(), timeSlot.getData().get(slotIndex).getTimes(), slotListener, "", timeSlot.getData().get(slotIndex).getDate());
                                                                        deliveryDateRecycler.setAdapter(slotAdapter);
                                                                    }
                                                                    // Breaking out of both loops leaves the first
                                                                    // available time as the only one marked selected.
                                                                    break mainloop;
                                                                }
                                                            }
                                                        }
                                                    }
                                                    // When no date has an available time, the first date
                                                    // is shown as selected but selectedSlot is left
                                                    // unset, so submitting under schedule needs a time
                                                    // to be tapped first.
                                                    if (!allowsDeselectAll) {
                                                        timeSlot.getData().get(0).setSelected(true);
                                                        selectedDate = timeSlot.getData().get(0);
                                                        if (timeSlot.getData().get(0).getTimes() != null) {
                                                            slotAdapter = new TimeslotAdapter(timeSlot.getData().get(0).getNote(), getActivity(), timeSlot.getData().get(0).getTimes(), slotListener, "", timeSlot.getData().get(0).getDate());
                                                            deliveryDateRecycler.setAdapter(slotAdapter);
                                                        }
                                                    }
                                                }
                                            } else {
                                                // This reads the first entry of the list, whatever
                                                // its type. For example, timeslots holding one
                                                // inactive type 0 entry with no dates and message
                                                // "M" sets errorMessage to "M". That message then
                                                // blocks submit unless express is available.
                                                if (deliveryData.getTimeslots() != null && deliveryData.getTimeslots().get(0) != null) {
                                                    TimeslotItem timeslotItem = deliveryData.getTimeslots().get(0);
                                                    if (timeslotItem.getData().size() == 0 && !TextUtils.isEmpty(timeslotItem.getErrorMessage())) {
                                                        errorMessage = timeslotItem.getErrorMessage();
                                                        vendorMessageText.setText(deliveryData.getTimeslots().get(0).getErrorMessage());
                                                    }
                                                }
                                                // The schedule option stays visible, but its list
                                                // and title are hidden and the no-timeslot panel is
                                                // shown instead.
                                                scheduleLayout.setVisibility(View.VISIBLE);
                                                scheduleTimeSlotLayout.setVisibility(View.GONE);
                                                titleLayout.setVisibility(View.GONE);
                                                noTimeslotLayout.setVisibility(View.VISIBLE);

                                                // For ctc, the switch panel is shown and the submit
                                                // button is hidden.
                                                if (session.getDeliveryMethod().equalsIgnoreCase("ctc")) {
                                                    ctcSwitchLayout.setVisibility(View.VISIBLE);
                                                    submitButton.setVisibility(View.GONE);
                                                }

                                            }
                                        } else if (timeSlot.getOrderType() == 4) {
                                            // An active express entry enables submit, but
                                            // expressRadio is not checked here, so trackSelection
                                            // accepts express only after the user picks it.
                                            if (timeSlot.getStatus() == 1) {
                                                submitButton.setVisibility(View.VISIBLE);
                                                expressAvailable = true;
                                                // If a scheduled entry was already processed and
                                                // shown, express is styled as the unselected option;
                                                // otherwise it gets the selected styling. The result
                                                // depends on whether type 0 comes before type 4 in
                                                // the list.
                                                if (scheduleLayout.getVisibility() == View.VISIBLE) {
                                                    expressText.setTextColor(getResources().getColor(R.color.txt_dark_grey_one));
                                                    expressLayout.setBackground(getResources().getDrawable(R.drawable.rounded_timeslot));

                                                } else {
                                                    expressText.setTextColor(getResources().getColor(R.color.blue_color));
                                                    expressLayout.setBackground(null);
                                                }

                                                expressLayout.setVisibility(View.VISIBLE);
                                                // The panel is filled the same way as in
                                                // selectExpressDelivery, with the first time of the
                                                // first date supplying the message and the price.
                                                expressOption = timeSlot;
                                                hoursText.setText(timeSlot.getHours());
                                                if (timeSlot.getData().size() > 0) {
                                                    expressMessageText.setText(timeSlot.getData().get(0).getTimes().get(0).getMessage());
                                                    if (timeSlot.getData().get(0).getTimes().get(0).getOrderPrice() != null && !timeSlot.getData().get(0).getTimes().get(0).getOrderPrice().equals("")) {
                                                        double price = Double.parseDouble(timeSlot.getData().get(0).getTimes().get(0).getOrderPrice());
                                                        String txtPrice = "(" + price + " " + Objects.requireNonNull(getActivity()).getResources().getString(R.string.kwd) + ")";
                                                        priceText.setText(txtPrice);
                                                    } else {
                                                        String txtPrice = "(0.000 " + Objects.requireNonNull(getActivity()).getResources().getString(R.string.kwd) + ")";
                                                        priceText.setText(txtPrice);
                                                    }
                                                }

                                            } else {
                                                // An inactive express entry keeps its option visible
                                                // but hides its panel. The title and the no-timeslot
                                                // panel change only when schedule is not shown.
                                                expressLayout.setVisibility(View.VISIBLE);
                                                if (scheduleLayout.getVisibility() == View.GONE) {
                                                    titleLayout.setVisibility(View.GONE);
                                                }
                                                expressTimeSlotLayout.setVisibility(View.GONE);
                                                if (scheduleLayout.getVisibility() == View.GONE) {
                                                    noTimeslotLayout.setVisibility(View.VISIBLE);
                                                    if (session.getDeliveryMethod().equalsIgnoreCase("ctc")) {
                                                        ctcSwitchLayout.setVisibility(View.VISIBLE);
                                                        submitButton.setVisibility(View.GONE);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            } else {
                                // An absent or empty timeslots list lands here. With vendor flag
                                // 1, submit is shown and trackSelection accepts the empty choice.
                                // Otherwise every selection panel is hidden and the no-timeslot
                                // panel shows, with the switch panel replacing submit for ctc.
                                noSlotsAvailable = true;

                                if (deliveryStatus == 1) {
                                    submitButton.setVisibility(View.VISIBLE);
                                    vendorOrderDescText.setVisibility(View.VISIBLE);
                                } else {
                                    if (deliveryStatus != 1) {
                                        titleLayout.setVisibility(View.GONE);
                                        deliveryLayout.setVisibility(View.GONE);
                                        scheduleTimeSlotLayout.setVisibility(View.GONE);
                                        expressTimeSlotLayout.setVisibility(View.GONE);
                                        noTimeslotLayout.setVisibility(View.VISIBLE);
                                        if (session.getDeliveryMethod().equalsIgnoreCase("ctc")) {
                                            ctcSwitchLayout.setVisibility(View.VISIBLE);
                                            submitButton.setVisibility(View.GONE);
                                        }
                                    }
                                }


                            }
                        }
                    } catch (Exception ex) {
                        // A parse or view error leaves the screen in whatever state it had
                        // reached, with the dialog already closed.
                        ex.printStackTrace();
                    }
                } else {
                    // For a non-2xx status the dialog closes and a generic toast appears, and the
                    // screen keeps its initial layout.
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    Toast.makeText(getActivity(), R.string.something_went_wrong_please_try_again, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // cancel closes the dialog on a network or conversion failure. isCanceled
                // separates a cancelled call from a failed one and chooses the toast text.
                progressDialog.cancel();
                if (!call.isCanceled()) {
                    Toast.makeText(getActivity(), R.string.something_went_wrong_check_internet, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getActivity(), Objects.requireNonNull(getActivity()).getResources().getString(R.string.something_went_wrong_please_try_again), Toast.LENGTH_LONG).show();

                }
            }
        });
    }

    /**
     * Runs when a date is tapped. The time choice is dropped and a new time adapter is built for
     * that date's times, so a time from another date does not stay selected.
     */
    private final com.teltefen.sultancenter.fragment.timeslot2.TimeslotAdapter.OnSlotSelectedListener dateListener = new com.teltefen.sultancenter.fragment.timeslot2.TimeslotAdapter.OnSlotSelectedListener() {
        @Override
        public void onSlotSelected(DataItem dataItem, String slot) {
            try {
                selectedDate = dataItem;
                // The old adapter's marks are cleared before it is replaced. If no time adapter
                // exists yet, the exception is caught; the date is still recorded, but its times
                // are not shown.
                slotAdapter.clearSelection();
                selectedSlot = null;
                selectedDetailsText.setText("");
                slotAdapter = new TimeslotAdapter(dataItem.getNote(), getActivity(), dataItem.getTimes(), slotListener, "", dataItem.getDate());
                deliveryDateRecycler.setAdapter(slotAdapter);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    /**
     * Only taps on times with getLimitStatus() == 1 change selectedSlot. Tapping an unavailable time
     * keeps the previous choice.
     */
    private final TimeslotAdapter.OnSlotClickListener slotListener = new TimeslotAdapter.OnSlotClickListener() {
        @Override
        public void onSlotClick(String deliveryDate, TimeItem slot, String slots) {
            parseFirstNumber(slots);
            // A null slot is ignored as well.
            if (slot != null && slot.getLimitStatus() == 1) {
                try {
                    selectedSlot = slot;

                    // For ctc the details text is hidden; for other methods it is left as it is.
                    if (session.getDeliveryMethod().equalsIgnoreCase("ctc")) {
                        selectedDetailsText.setVisibility(View.GONE);
                    } else {

                        if (deliveryDate != null) {
                            TextUtils.isEmpty(deliveryDate);
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    };

    // Returns the number before the first "/", or 1 if it cannot be parsed
    private int parseFirstNumber(String slots) {
        int firstNumber = 1;
        // For example, "3/5" splits to "3" and "5" and returns 3, while "abc" throws
        // NumberFormatException, which is caught, and returns 1. A null argument throws from
        // split, before the try.
        String[] parts = slots.split("/");
        try {
            firstNumber = Integer.parseInt(parts[0]);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return firstNumber;
    }
}
