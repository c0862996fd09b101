/*
 * Builds a filter screen for loyalty transactions. It fetches the store list from the loyalty web
 * service and lets the user pick stores, an invoice number, a date range and a minimum/maximum
 * amount, then returns them to the calling fragment. Filters live in a static model set by
 * newInstance, and restoreFilters refills the fields from it both at view creation and once the
 * store list arrives. Search runs validateFilters, copies the fields into the model and hands it
 * in an Intent to the target fragment's onActivityResult before popping the back stack. Reset
 * sends an empty model the same way.
 */
package com.teltefen.sultancenter.loyalty.transaction_fragment;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.teltefen.sultancenter.R;
import com.teltefen.sultancenter.a.api.ApiService;
import com.teltefen.sultancenter.a.api.Logger;
import com.teltefen.sultancenter.a.api.RetrofitClient;
import com.teltefen.sultancenter.adapter.loyalty.StoreFilterAdapter;
import com.teltefen.sultancenter.application_controller.AppController;
import com.teltefen.sultancenter.data_model.loyalty_model.loyalty_transaction_model.LoyaltyStoreDetailModel;
import com.teltefen.sultancenter.data_model.loyalty_model.loyalty_transaction_model.LoyaltyTransactionFilterAppliedModel;
import com.teltefen.sultancenter.utilities.dialog.ProgressDialogFactory;
import com.teltefen.sultancenter.utilities.session.AppPreferences;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/*
*this class is used for create  LoyaltyTransactionFilterFragment layout */
public class LoyaltyTransactionFilterFragment extends Fragment {

    private MultiSelectionStoreSpinner storeSpinner;
    private EditText invoiceEditText;
    private EditText fromDateEditText;
    private EditText toDateEditText;
    private EditText fromKdEditText;
    private EditText toKdEditText;
    private TextView errorMessageView;

    /**
     * Hold today's date as the initial position of a date picker; both pickers overwrite them each
     * time one is opened, and onDateSet uses its own parameters instead.
     */
    private int day, year, month;
    private Button searchButton;
    private Button resetButton;
    private AppPreferences sessionManager;
    private Dialog progressDialog;
    private Call<JsonObject> storeCall;
    /**
     * Raw "loyalty_store_detail" array from the last successful response; stores is built from it
     * and stays null until a response with status "1" and at least one entry arrives.
     */
    private JSONArray storeDetails;
    private List<LoyaltyStoreDetailModel> stores;
    private SimpleDateFormat dateFormat;
    /**
     * Set only inside validateFilters, and only when both date fields have text; fromDateValue and
     * toDateValue are then compared to order the range.
     */
    private Date fromDateValue, toDateValue, today;
    private String fromDate, toDate;
    private String todayText;
    private DatePickerDialog datePickerDialog;
    /**
     * Static, so it outlives the fragment instance. onSearchClicked calls setters on whatever
     * object newInstance stored, so the caller's model is changed in place, while onResetClicked
     * swaps in a fresh object.
     */
    private static LoyaltyTransactionFilterAppliedModel appliedFilters = new LoyaltyTransactionFilterAppliedModel();

    private Tracker tracker;
    private AppController appController;

    /**
     * Becomes true only after at least one store was parsed; restoreFilters skips restoring the
     * store selection until then, because the spinner has no items to select.
     */
    private boolean storesLoaded = false;

    /**
     * The filters travel through the static field rather than fragment arguments, so they must be
     * passed here before the fragment is shown.
     */
    public static LoyaltyTransactionFilterFragment newInstance(LoyaltyTransactionFilterAppliedModel appliedFilters){
        LoyaltyTransactionFilterFragment.appliedFilters = appliedFilters;
        return new LoyaltyTransactionFilterFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // bindViews must run before loadStores, since loadStores uses sessionManager and
        // progressDialog, which bindViews creates. The text fields are restored right away, while
        // the store selection waits for the network response.
        View view = inflater.inflate(R.layout.fragment_loyalty_filter_transaction, container, false);

        /*
         * Google Analytics
         * */
        appController = (AppController) Objects.requireNonNull(getActivity()).getApplication();
        tracker = appController.getTracker();

        tracker.setAppName(getResources().getString(R.string.app_name));
        tracker.setScreenName("LoyaltyTransactionFilters");
        // A screen-view hit is sent each time the view is created, including when the user returns
        // to this screen.
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
        /*
         * End Google Analytics
         * */

        bindViews(view);
        loadStores();
        restoreFilters();

        return view;
    }

    /**
     * Copies only non-empty values into the fields, so a null or empty value in the model leaves
     * the field as it is. This runs a second time from onResponse, which also re-applies the text
     * fields, so text typed before the response arrives is replaced wherever the model holds a
     * value.
     */
    private void restoreFilters() {
        if(appliedFilters != null){
            if(appliedFilters.getTscStoreCodeList()!=null && appliedFilters.getTscStoreCodeList().size()>0 && storesLoaded){
                storeSpinner.setSelection((ArrayList) appliedFilters.getTscStoreCodeList());
            }
            if(appliedFilters.getInvoiceNumber()!=null && !appliedFilters.getInvoiceNumber().equals("")){
                // The model holds the invoice without its leading "#", because onSearchClicked
                // strips it; the focus listener puts the prefix back.
                invoiceEditText.setText(appliedFilters.getInvoiceNumber());
            }
            if(appliedFilters.getFromDate()!=null && !appliedFilters.getFromDate().equals("")){
                fromDateEditText.setText(appliedFilters.getFromDate());
            }
            if(appliedFilters.getToDate()!=null && !appliedFilters.getToDate().equals("")){
                toDateEditText.setText(appliedFilters.getToDate());
            }
            if(appliedFilters.getMinTotalAmt()!=null && !appliedFilters.getMinTotalAmt().equals("")){
                fromKdEditText.setText(appliedFilters.getMinTotalAmt());
            }
            if(appliedFilters.getMaxTotalAmt()!=null && !appliedFilters.getMaxTotalAmt().equals("")){
                toKdEditText.setText(appliedFilters.getMaxTotalAmt());
            }
        }
    }

    /*
     *  In this method we are getting all the store details from the webservice,
     *  sending the stored loyalty 'token' and 'key'.*/
    private void loadStores() {
        // The request body carries the saved loyalty token and key, and the base URL also comes
        // from preferences. The progress dialog is shown before enqueueing and is dismissed on
        // every callback path.
        try {
            LinkedHashMap<String, String> body = new LinkedHashMap<>();
            body.put("token", sessionManager.getLoyaltyToken());
            body.put("key", sessionManager.getLoyaltyKey());


            ApiService service = RetrofitClient.getClientForBaseUrl(sessionManager.getLmsBaseUrl()).create(ApiService.class);
            storeCall = service.getLoyaltyFilters(body);

            Logger.log(storeCall.request().url().toString());


            progressDialog.show();
            storeCall.enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    if (response.isSuccessful()) {
                        try {
                            /*
                             *  status "1" carries the store list in "loyalty_store_detail",
                             *  status "0" carries an error text in "message".
                             */
                            progressDialog.dismiss();
                            Gson gson = new Gson();
                            // The Gson body is serialized again and parsed with org.json so
                            // getString and getJSONArray can be used; a missing key makes them
                            // throw, which ends in the catch below with the generic toast.
                            String jsonString = gson.toJson(response.body());

                            JSONObject jsonObject = new JSONObject(jsonString);
                            String statusFlag = jsonObject.getString("status");
                            // Only status "1" leads to parsing stores; "0" shows the server
                            // message, and any other value only dismisses the dialog.
                            if (statusFlag != null && !statusFlag.equals("") && statusFlag.equals("1")) {

                                storeDetails = jsonObject.getJSONArray("loyalty_store_detail");

                                if (storeDetails != null && storeDetails.length() > 0) {
                                    stores = new ArrayList<>();
                                    // Each entry must contain both "store_name" and "store_code";
                                    // one missing key aborts the loop, so the spinner is not
                                    // filled and storesLoaded stays false.
                                    for (int i = 0; i < storeDetails.length(); i++) {
                                        JSONObject object = storeDetails.getJSONObject(i);
                                        String storeName = object.getString("store_name");
                                        String storeCode = object.getString("store_code");

                                        LoyaltyStoreDetailModel model = new LoyaltyStoreDetailModel();
                                        model.setStoreName(storeName);
                                        model.setStoreCode(storeCode);
                                        // All stores start unselected; the saved selection is
                                        // applied afterwards by restoreFilters through the
                                        // spinner.
                                        model.setSelected(false);
                                        stores.add(model);
                                    }
                                }


                                if(stores != null && stores.size()>0){
                                    storesLoaded = true;
                                    // The spinner gets the whole list plus the hint text.
                                    // restoreFilters runs again now that storesLoaded is true, so
                                    // saved store codes can be matched.
                                    storeSpinner.setItems((ArrayList)stores, getResources().getString(R.string.select_multiple_stores));
                                    restoreFilters();
                                }

                            } else if (statusFlag != null && !statusFlag.equals("") && statusFlag.equals("0")) {
                                Toast.makeText(getActivity(), jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            progressDialog.dismiss();
                            // getString and Toast need an attached fragment, so messages are
                            // skipped once the fragment has been removed.
                            if (isAdded()) {
                                Toast.makeText(getActivity(), getString(R.string.something_went_wrong_please_try_again), Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else {
                        progressDialog.dismiss();
                        if (isAdded()) {
                            Toast.makeText(getActivity(), getString(R.string.something_went_wrong_please_try_again), Toast.LENGTH_SHORT).show();
                        }
                    }
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    progressDialog.dismiss();
                    // Cancelling the call in onDestroy also arrives here; the isCanceled check
                    // keeps that from showing a network error toast.
                    if (!call.isCanceled() && isAdded()) {
                        Toast.makeText(getActivity(), getString(R.string.something_went_wrong_check_internet), Toast.LENGTH_SHORT).show();
                    }

                }
            });

        } catch (Exception e) {
            // Catches errors raised while building or enqueueing the request, before any callback
            // can run.
            e.printStackTrace();
            progressDialog.dismiss();
            if (isAdded()) {
                Toast.makeText(getActivity(), R.string.something_went_wrong_please_try_again, Toast.LENGTH_SHORT).show();
            }
        }

    }

    private void bindViews(View view) {
        // Both objects created here are needed by loadStores, which runs right after this method.
        sessionManager = new AppPreferences(getActivity());
        progressDialog = new ProgressDialogFactory().createProgressDialog(getActivity());
        storeSpinner = view.findViewById(R.id.storeSpinner);
        invoiceEditText = view.findViewById(R.id.invoiceEditText);
        fromDateEditText = view.findViewById(R.id.fromDateEditText);
        toDateEditText = view.findViewById(R.id.toDateEditText);
        fromKdEditText = view.findViewById(R.id.fromKdEditText);
        toKdEditText = view.findViewById(R.id.toKdEditText);
        errorMessageView = view.findViewById(R.id.errorMessageTextView);

        searchButton = view.findViewById(R.id.searchButton);
        resetButton = view.findViewById(R.id.resetButton);

        invoiceEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // Each time the field gains focus, "#" is put in front of its text if missing,
                // and a watcher keeps that prefix in place from then on.
                if (b) {
                    if (!invoiceEditText.getText().toString().startsWith("#")) {
                        invoiceEditText.setText("#" + invoiceEditText.getText().toString());
                        // Moves the cursor to the end so that typing continues after the prefix
                        // and any existing digits.
                        Selection.setSelection(invoiceEditText.getText(), invoiceEditText.getText().length());
                    }
                    addInvoiceTextWatcher();
                }
            }
        });

        fromDateEditText.setOnClickListener(view1 -> onFromDateClicked(view1));

        toDateEditText.setOnClickListener(view1 -> onToDateClicked(view1));

        searchButton.setOnClickListener(view1 -> onSearchClicked(view1));

        resetButton.setOnClickListener(view1 -> onResetClicked(view1));
    }

    /**
     * Opens a picker that starts at today and cannot go past the current time. The app locale is
     * switched to English while the dialog is open and switched back on dismiss. The chosen date
     * is written as day-month-year without zero padding; for example, day 5 with month index 2
     * gives "5-3-" followed by the year.
     */
    private void onFromDateClicked(View view) {
        final Calendar c = Calendar.getInstance();

        year = c.get(Calendar.YEAR);
        month = c.get(Calendar.MONTH);
        day = c.get(Calendar.DAY_OF_MONTH);

        /*
         * Language Change
         * */
        Locale locale;
        Resources resources;
        locale = new Locale("en");
        // Locale.setDefault and updateConfiguration change the process default and the shared
        // Resources, not only this dialog, which is why the dismiss listener must set the language
        // back.
        Locale.setDefault(locale);
        resources = getResources();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        Configuration config = resources.getConfiguration();
        config.setLocale(locale);
        resources.updateConfiguration(config, displayMetrics);
        /*
         * End Language Change
         * */
        DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                // The picker's month is zero-based, hence month + 1; this text format matches the
                // "d-M-yyyy" pattern that validateFilters parses.
                fromDateEditText.setText(day + "-" + (month + 1) + "-" + year);
                fromDate = fromDateEditText.getText().toString();
            }
        };

        DialogInterface.OnDismissListener onDismissListener = new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // When no language is saved, the English locale set before opening the dialog
                // stays in effect.
                if (!TextUtils.isEmpty(sessionManager.getLanguage())) {
                    Locale locale;
                    Resources resources;
                    locale = new Locale(sessionManager.getLanguage());
                    Locale.setDefault(locale);
                    resources = getResources();
                    DisplayMetrics displayMetrics = resources.getDisplayMetrics();
                    Configuration config = resources.getConfiguration();
                    config.setLocale(locale);
                    resources.updateConfiguration(config, displayMetrics);
                }
            }
        };

        datePickerDialog = new DatePickerDialog(getActivity(), R.style.CalenderStyle, listener, year, month, day);
        datePickerDialog.setOnDismissListener(onDismissListener);
        datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
        datePickerDialog.show();
    }

    /**
     * Same flow as onFromDateClicked, but it writes toDateEditText. The picker does not limit the
     * end date by the start date; that order is checked in validateFilters.
     */
    private void onToDateClicked(View view) {
        final Calendar c = Calendar.getInstance();

        year = c.get(Calendar.YEAR);
        month = c.get(Calendar.MONTH);
        day = c.get(Calendar.DAY_OF_MONTH);

        /*
         * Language Change
         * */
        Locale locale;
        Resources resources;
        locale = new Locale("en");
        Locale.setDefault(locale);
        resources = getResources();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        Configuration config = resources.getConfiguration();
        config.setLocale(locale);
        resources.updateConfiguration(config, displayMetrics);
        /*
         * End Language Change
         * */
        DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                toDateEditText.setText(day + "-" + (month + 1) + "-" + year);
                toDate = toDateEditText.getText().toString();
            }
        };

        DialogInterface.OnDismissListener onDismissListener = new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (!TextUtils.isEmpty(sessionManager.getLanguage())) {
                    Locale locale;
                    Resources resources;
                    locale = new Locale(sessionManager.getLanguage());
                    Locale.setDefault(locale);
                    resources = getResources();
                    DisplayMetrics displayMetrics = resources.getDisplayMetrics();
                    Configuration config = resources.getConfiguration();
                    config.setLocale(locale);
                    resources.updateConfiguration(config, displayMetrics);
                }
            }
        };

        datePickerDialog = new DatePickerDialog(getActivity(), R.style.CalenderStyle, listener, year, month, day);
        datePickerDialog.setOnDismissListener(onDismissListener);
        datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
        datePickerDialog.show();
    }

    /**
     * Runs only when validateFilters passes. It writes the trimmed field values and a new list of
     * the selected stores into the shared model.
     */
    private void onSearchClicked(View view) {
        if (validateFilters()) {
            try {

                appliedFilters.setFromDate(fromDateEditText.getText().toString().trim());
                appliedFilters.setToDate(toDateEditText.getText().toString().trim());
                appliedFilters.setMinTotalAmt(fromKdEditText.getText().toString().trim());
                appliedFilters.setMaxTotalAmt(toKdEditText.getText().toString().trim());
                List<LoyaltyStoreDetailModel> selectedStores = new ArrayList<>();
                if(storeSpinner.getSelectedItems()!=null)
                    selectedStores.addAll(storeSpinner.getSelectedItems());
                appliedFilters.setTscStoreCodeList(selectedStores);
                String invoice = invoiceEditText.getText().toString();
                // Removes one leading "#". For example, "#123" becomes "123", and a lone "#" left
                // by the focus listener becomes "".
                invoice = invoice.length()>0 && invoice.startsWith("#") ? invoice.replaceFirst("#","") : invoice;
                appliedFilters.setInvoiceNumber(invoice);

                // validateFilters always makes the error view visible, so it is hidden again on
                // success.
                errorMessageView.setText(null);
                errorMessageView.setVisibility(View.GONE);

                Intent intent = new Intent();
                intent.putExtra("filterData", appliedFilters);
                // The result goes straight to the target fragment's onActivityResult under the key
                // "filterData"; requireNonNull throws if no target fragment was set.
                Objects.requireNonNull(getTargetFragment()).onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
                getActivity().getSupportFragmentManager().popBackStack();

            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Clears every field and unmarks the loaded stores. It then sends an empty model back through
     * the same path as search, without any validation, so the caller drops all filters.
     */
    private void onResetClicked(View view) {
        invoiceEditText.setText(null);
        fromDateEditText.setText(null);
        toDateEditText.setText(null);
        errorMessageView.setText(null);
        errorMessageView.setVisibility(View.GONE);
        if(stores!=null) {
            for (int i = 0; i < stores.size(); i++)
                stores.get(i).setSelected(false);
        }
        fromKdEditText.setText(null);
        toKdEditText.setText(null);
        // A new object replaces the static model, so the model the caller passed to newInstance is
        // left unchanged by the reset.
        appliedFilters = new LoyaltyTransactionFilterAppliedModel();
        storeSpinner.clearSelection();

        Intent intent = new Intent();
        intent.putExtra("filterData", appliedFilters);
        Objects.requireNonNull(getTargetFragment()).onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
        getActivity().getSupportFragmentManager().popBackStack();
    }

    /**
     * Any edit that leaves the text without a leading "#" replaces the whole text with "#". For
     * example, deleting the "#" from "#12" leaves "12", which turns into "#". The setText call
     * triggers the watcher again, but "#" passes the check, so it does not repeat.
     */
    private void addInvoiceTextWatcher() {
        invoiceEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!s.toString().startsWith("#")) {
                    invoiceEditText.setText("#");
                    Selection.setSelection(invoiceEditText.getText(), invoiceEditText.getText().length());
                }
            }
        });
    }


    /**
     * Shows the error view first, then returns false at the first failing rule, in this order:
     * nothing entered, end date missing, start date missing, start after end, maximum missing,
     * minimum missing, minimum above maximum.
     */
    private boolean validateFilters() {

        String invoiceNumber = invoiceEditText.getText().toString();
        String fromDateStr = fromDateEditText.getText().toString();
        String toDateStr = toDateEditText.getText().toString();
        String minimumTotalAmt = fromKdEditText.getText().toString();
        String maximumTotalAmt = toKdEditText.getText().toString();
        int fromTotalAmt = 0;

        errorMessageView.setVisibility(View.VISIBLE);

        // Amounts are parsed only when both fields have text; text that is not a number returns
        // the matching "please enter" message at once.
        if (!minimumTotalAmt.equalsIgnoreCase("") && !maximumTotalAmt.equalsIgnoreCase("")) {
            double fromVal;
            double toVal;
            try {
                fromVal = Double.parseDouble(fromKdEditText.getText().toString().trim());
            } catch (NumberFormatException e) {
                errorMessageView.setText(getResources().getString(R.string.please_enter_minimum_total_amount));
                return false;
            }
            try {
                toVal = Double.parseDouble(toKdEditText.getText().toString().trim());
            } catch (NumberFormatException e) {
                errorMessageView.setText(getResources().getString(R.string.please_enter_maximum_total_amount));
                return false;
            }
            // compareTo gives a positive result only when the minimum is greater; for example, 10
            // and 5 give 1 and are rejected later, while equal amounts give 0 and pass.
            fromTotalAmt = Double.valueOf(fromVal).compareTo(Double.valueOf(toVal));
        }

        if (!fromDateStr.equalsIgnoreCase("") && !toDateStr.equalsIgnoreCase("")) {

            // "d-M-yyyy" in Locale.US accepts the picker output and restored text alike; parse
            // errors are only printed, which leaves the date fields as they were.
            dateFormat = new SimpleDateFormat("d-M-yyyy", Locale.US);

            try {
                fromDateValue = dateFormat.parse(fromDateStr);
                toDateValue = dateFormat.parse(toDateStr);

                Date date = Calendar.getInstance().getTime();
                todayText = dateFormat.format(date);
                today = dateFormat.parse(todayText);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // A lone "#" counts as an empty invoice, because focusing the field adds that prefix even
        // if nothing is typed.
        if(storeSpinner.getSelectedItems()!=null && storeSpinner.getSelectedItems().size() <= 0 &&
                (invoiceNumber.equalsIgnoreCase("") || invoiceNumber.equalsIgnoreCase("#")) &&
                fromDateStr.equalsIgnoreCase("") && toDateStr.equalsIgnoreCase("") &&
                minimumTotalAmt.equalsIgnoreCase("") && maximumTotalAmt.equalsIgnoreCase("")
        ) {
            errorMessageView.setText(getResources().getString(R.string.please_enter_atleast_one_field));
            return false;
        }

        else if (!fromDateStr.equalsIgnoreCase("") && toDateStr.equalsIgnoreCase("")) {
            errorMessageView.setText(getResources().getString(R.string.please_select_the_end_date));
            return false;
        }

        else if (fromDateStr.equalsIgnoreCase("") && !toDateStr.equalsIgnoreCase("")) {
            errorMessageView.setText(getResources().getString(R.string.please_select_the_start_date));
            return false;
        }

        else if (!fromDateStr.equalsIgnoreCase("") && !toDateStr.equalsIgnoreCase("")
                && fromDateValue.compareTo(toDateValue) > 0) {
            errorMessageView.setText(getResources().getString(R.string.from_date_should_not_be_greater_than_to_date));

            return false;
        }

        else if (!minimumTotalAmt.equalsIgnoreCase("") && maximumTotalAmt.equalsIgnoreCase("")) {
            errorMessageView.setText(getResources().getString(R.string.please_enter_maximum_total_amount));
            return false;
        } else if (minimumTotalAmt.equalsIgnoreCase("") && !maximumTotalAmt.equalsIgnoreCase("")) {
            errorMessageView.setText(getResources().getString(R.string.please_enter_minimum_total_amount));
            return false;
        } else if (fromTotalAmt > 0) {
            errorMessageView.setText(getResources().getString(R.string.minimum_total_amount_should_be_less_than_maximum_total_amount));
            return false;
        }

        return true;
    }

    @Override
    public void onDestroy() {
        // Cancelling the pending store request makes onFailure see a cancelled call, so no toast
        // is shown after the fragment is gone.
        if (storeCall != null)
            storeCall.cancel();
        super.onDestroy();
    }

    /**
     * Sets the selected flag of the store at the given adapter position, so positions must follow
     * the order of the stores list; stores must already be loaded when this is called.
     */
    private StoreFilterAdapter.OnStoreCheckedListener storeSelectionListener = new StoreFilterAdapter.OnStoreCheckedListener() {
        @Override
        public void onStoreChecked(int position, boolean isChecked) {
            stores.get(position).setSelected(isChecked);
        }
    };

}
