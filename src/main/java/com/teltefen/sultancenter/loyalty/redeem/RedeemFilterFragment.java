/*
 * Shows a filter screen for loyalty redemptions, with store, type and date range choices. It
 * fetches the store and type options from the loyalty service, fills the spinners, and restores
 * earlier choices from the static filterModel that newInstance sets. Search validates the inputs
 * and writes them into that same model. Search and reset each send the model to the target
 * fragment's onActivityResult under the extra "filterData" and then pop the back stack. The
 * restore step runs once right after the views are bound, and again when the server response
 * arrives, because the spinners have no items until then.
 */
package com.teltefen.sultancenter.loyalty.redeem;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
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
import com.teltefen.sultancenter.application_controller.AppController;
import com.teltefen.sultancenter.data_model.loyalty_model.loyalty_redeem_model.LoyaltyFilterDetailModel;
import com.teltefen.sultancenter.data_model.loyalty_model.loyalty_redeem_model.LoyaltyRedeemFilterAppliedModel;
import com.teltefen.sultancenter.data_model.loyalty_model.loyalty_transaction_model.LoyaltyStoreDetailModel;
import com.teltefen.sultancenter.loyalty.transaction_fragment.MultiSelectionStoreSpinner;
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

import retrofit2.Response;

/**
 * Takes no arguments bundle, so all input comes through the static filterModel. A caller must set
 * a target fragment, because both result paths pass getTargetFragment() to requireNonNull and it
 * throws without one.
 */
public class RedeemFilterFragment extends Fragment {

    private Button searchButton;
    private Button resetButton;
    private EditText fromDateField;

    private EditText toDateField;


    private TextView errorMessageView;
    private AppController appController;
    private Tracker tracker;
    private MultiSelectionStoreSpinner storeSpinner;
    private Dialog progressDialog;
    private DatePickerDialog datePickerDialog;
    private int year;
    private int month;
    private int day;
    private String fromDateText;
    private String toDateText;
    private String todayText;
    private SimpleDateFormat dateFormat;
    private Date fromDate;
    private Date toDate;
    private Date todayDate;

    private AppPreferences preferences;
    private JSONArray storeArray;
    private JSONArray typeArray;
    private List<LoyaltyStoreDetailModel> storeList;
    private List<LoyaltyFilterDetailModel> typeList;
    /**
     * Stay false until the matching spinner has items, so the prefill steps do not select entries
     * in an empty spinner.
     */
    private boolean storesLoaded = false;
    private boolean typesLoaded = false;
    private Spinner filterTypeSpinner;
    private ArrayAdapter typeAdapter;
    /**
     * Index 0 always holds the placeholder string R.string.type, so spinner position 0 means no
     * type is chosen. Real titles start at index 1.
     */
    private List<CharSequence> typeLabels;

    /**
     * Kept so onDestroy can cancel a request that is still running.
     */
    private retrofit2.Call<JsonObject> filterCall;
    /**
     * Static, so it is shared by every instance and outlives this fragment. newInstance replaces
     * it with the caller's object, so a search writes directly into the object the caller passed
     * in.
     */
    private static LoyaltyRedeemFilterAppliedModel filterModel = new LoyaltyRedeemFilterAppliedModel();

    /**
     * Only stores the reference, without copying, before building a new fragment. A null argument
     * is allowed, and the prefill steps check for it.
     */
    public static RedeemFilterFragment newInstance(LoyaltyRedeemFilterAppliedModel appliedModel) {

        filterModel = appliedModel;
        return new RedeemFilterFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate( R.layout.fragment_loyalty_filter_redeem, container, false );
        appController = (AppController) Objects.requireNonNull( getActivity() ).getApplication();
        tracker = appController.getTracker();
        tracker.setAppName( getResources().getString( R.string.app_name ) );
        tracker.setScreenName( "LoyaltyRedeemFilters" );
        tracker.send( new HitBuilders.ScreenViewBuilder().build() );
        // Must run before fetchFilterOptions, which reads preferences and progressDialog, and both
        // are created here.
        bindViews( rootView );
        fetchFilterOptions();

        // The fetch is asynchronous, so both loaded flags are still false at this point and only
        // the date fields are restored. Stores and type are restored later from the response
        // callback.
        prefillFields();
        return rootView;
    }

    private void prefillFields() {

        try {
            if (filterModel != null) {
                if(storesLoaded) {
                    prefillStores();
                }
                // An empty string counts as unset, so a reset model leaves the fields blank.
                if(filterModel.getFromDate()!=null && !filterModel.getFromDate().equals( "" )) {
                    fromDateField.setText( filterModel.getFromDate());
                }
                if(filterModel.getToDate() != null && !filterModel.getToDate().equals( "" ))
                {
                    toDateField.setText( filterModel.getToDate());
                }
                if (typesLoaded) {
                    selectFilterType();
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void prefillStores() {
        try {
            // The cast works when the stored list is an ArrayList, which is what onSearchClicked
            // stores. A ClassCastException from any other list type is caught below and only
            // printed.
            if (filterModel.getTscStoreCodes() != null && filterModel.getTscStoreCodes().size() > 0 && storesLoaded) {
                storeSpinner.setSelection( (ArrayList<LoyaltyStoreDetailModel>) filterModel.getTscStoreCodes() );
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void bindViews(final View rootView) {
        preferences = new AppPreferences( getActivity() );
        // Builds the progress dialog once here, and fetchFilterOptions shows and dismisses that
        // same instance.
        progressDialog = new ProgressDialogFactory().createProgressDialog( getActivity() );
        storeSpinner = rootView.findViewById( R.id.storeSpinner );
        filterTypeSpinner = rootView.findViewById( R.id.typeSpinner );
        fromDateField = rootView.findViewById( R.id.fromDateEditText );
        toDateField = rootView.findViewById( R.id.toDateEditText );
        errorMessageView = rootView.findViewById( R.id.errorMessageTextView );
        searchButton = rootView.findViewById( R.id.searchButton );
        resetButton = rootView.findViewById( R.id.resetButton );
        // The date fields open pickers on tap instead of taking typed text, so their text normally
        // follows the d-M-yyyy pattern that validateInputs parses.
        fromDateField.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showFromDatePicker( view );
            }
        } );
        toDateField.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showToDatePicker( view );
            }
        } );

        searchButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onSearchClicked( view );
            }
        } );
        resetButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onResetClicked( v );
            }
        } );
    }

    private void showFromDatePicker(View rootView) {
        // The picker always opens on today's date, not on the date already in the field. The year,
        // month and day fields are overwritten on every open.
        final Calendar calendar = Calendar.getInstance();
        year = calendar.get( Calendar.YEAR );
        month = calendar.get( Calendar.MONTH );
        day = calendar.get( Calendar.DAY_OF_MONTH );
        // A one-element array lets the anonymous dismiss listener assign a new Locale to a
        // variable that Java requires to be effectively final.
        final Locale[] language = {null};
        String mLanguageCode = "en";

        // The picker is shown in English; the saved app language is restored on dismiss.
        language[0] = new Locale( mLanguageCode );
        // Switches both the JVM default locale and the resources configuration to English before
        // the dialog is built, so the picker is created with the English settings.
        Locale.setDefault( language[0] );

        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.setLocale( language[0] );
        res.updateConfiguration( conf, dm );
        DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                // DatePicker months run from 0 to 11, hence month + 1, and no zero padding is
                // added. Day 5 with month index 2 gives "5-3-" followed by the four-digit year,
                // which matches the d-M-yyyy pattern in validateInputs.
                fromDateField.setText( (day) + "-" + (month + 1) + "-" + year );
                fromDateText = fromDateField.getText().toString();
            }
        };
        DatePickerDialog.OnDismissListener dateDismissListener = new DatePickerDialog.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // If no language is saved, nothing is restored and the app stays in English after
                // the picker closes.
                if (!TextUtils.isEmpty( preferences.getLanguage() )) {
                    language[0] = new Locale( preferences.getLanguage() );
                    Locale.setDefault( language[0] );

                    Resources res = getResources();
                    DisplayMetrics dm = res.getDisplayMetrics();
                    Configuration conf = res.getConfiguration();
                    conf.setLocale( language[0] );
                    res.updateConfiguration( conf, dm );
                }

            }
        };
        datePickerDialog = new DatePickerDialog( getActivity(), R.style.CalenderStyle, dateSetListener, year, month, day );
        datePickerDialog.setOnDismissListener( dateDismissListener );
        // Dates after the current moment cannot be picked.
        datePickerDialog.getDatePicker().setMaxDate( System.currentTimeMillis() );
        datePickerDialog.show();
    }

    /**
     * Works like showFromDatePicker, except that the chosen date goes into toDateField and
     * toDateText. Both pickers share the datePickerDialog field, so it holds whichever dialog was
     * opened last.
     */
    private void showToDatePicker(View rootView) {
        final Calendar calendar = Calendar.getInstance();
        year = calendar.get( Calendar.YEAR );
        month = calendar.get( Calendar.MONTH );
        day = calendar.get( Calendar.DAY_OF_MONTH );
        final Locale[] language = {null};
        String mLanguageCode = "en";

        // The picker is shown in English; the saved app language is restored on dismiss.
        language[0] = new Locale( mLanguageCode );
        Locale.setDefault( language[0] );

        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.setLocale( language[0] );
        res.updateConfiguration( conf, dm );
        DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                toDateField.setText( (day) + "-" + (month + 1) + "-" + year );
                toDateText = toDateField.getText().toString();
            }
        };
        DatePickerDialog.OnDismissListener dateDismissListener = new DatePickerDialog.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (!TextUtils.isEmpty( preferences.getLanguage() )) {
                    language[0] = new Locale( preferences.getLanguage() );
                    Locale.setDefault( language[0] );

                    Resources res = getResources();
                    DisplayMetrics dm = res.getDisplayMetrics();
                    Configuration conf = res.getConfiguration();
                    conf.setLocale( language[0] );
                    res.updateConfiguration( conf, dm );
                }

            }
        };
        datePickerDialog = new DatePickerDialog( getActivity(), R.style.CalenderStyle, dateSetListener, year, month, day );
        datePickerDialog.setOnDismissListener( dateDismissListener );
        datePickerDialog.getDatePicker().setMaxDate( System.currentTimeMillis() );
        datePickerDialog.show();

    }

    private void onSearchClicked(View rootView) {

        // Nothing changes and the screen stays open when validation fails. validateInputs has
        // already shown the reason in errorMessageView.
        if (validateInputs()) {
            try {
                // Writes into the shared static model, so the caller's object changes even before
                // the result is delivered.
                filterModel.setFromDate( fromDateField.getText().toString().trim() );
                filterModel.setToDate( toDateField.getText().toString().trim() );
                // The selection is copied into a new ArrayList, so the model owns its own list.
                // That list type is also what the cast in prefillStores expects.
                List<LoyaltyStoreDetailModel> storeLists=new ArrayList<>(  );
                if(storeSpinner.getSelectedItems()!=null)
                {
                     storeLists.addAll( storeSpinner.getSelectedItems());
                    }
                filterModel.setTscStoreCodes( storeLists );
                String typeTitle = filterTypeSpinner.getSelectedItem() != null ? filterTypeSpinner.getSelectedItem().toString() : "";
                // Position 0 is the placeholder label, so only a position above 0 stores a type.
                // Both title and label get the displayed title text, and selectFilterType later
                // matches on that label.
                if (filterTypeSpinner.getSelectedItemPosition() > 0) {
                    filterModel.setTypeTitle( filterTypeSpinner.getSelectedItem().toString() );
                    filterModel.setTypeTitleLabel( filterTypeSpinner.getSelectedItem().toString() );
                } else {
                    filterModel.setTypeTitle( "" );
                    filterModel.setTypeTitleLabel( "" );
                }
                errorMessageView.setText( null );
                errorMessageView.setVisibility( View.GONE );
                Intent intent = new Intent();
                intent.putExtra( "filterData", filterModel );
                // Calls the target fragment directly with RESULT_OK instead of going through the
                // activity. The catch below only handles NumberFormatException, so any other
                // exception from this path propagates.
                Objects.requireNonNull( getTargetFragment() ).onActivityResult( getTargetRequestCode(), Activity.RESULT_OK, intent );
                // Pops whatever is on top of the activity's back stack, which is this screen when
                // it was added with addToBackStack.
                getActivity().getSupportFragmentManager().popBackStack();
            }
            catch (NumberFormatException ex)
            {
                ex.printStackTrace();
            }
        }
    }

    private void onResetClicked(View view) {
        fromDateField.setText( null );
        toDateField.setText( null );
        errorMessageView.setText( null );
        errorMessageView.setVisibility( View.GONE );
        // Clears the selected flag on each store model, so the store objects themselves carry no
        // stale selection.
        if (storeList != null) {
            for (int i = 0; i < storeList.size(); i++) {
                (storeList.get( i )).setSelected( false );
            }
        }
        // Replaces the static model with a new empty one instead of clearing the old one. The
        // object the caller passed to newInstance keeps its old values, and the caller gets the
        // new empty model.
        filterModel = new LoyaltyRedeemFilterAppliedModel();
        storeSpinner.clearSelection();
        Intent intent = new Intent();
        intent.putExtra( "filterData", filterModel );
        // Reset also reports RESULT_OK with the empty model, so the caller sees it as a filter
        // with no criteria.
        Objects.requireNonNull( getTargetFragment() ).onActivityResult( getTargetRequestCode(), Activity.RESULT_OK, intent );
        getActivity().getSupportFragmentManager().popBackStack();
    }

    private void fetchFilterOptions() {
        try {
            // A LinkedHashMap keeps the order token then key when the map is sent as request
            // parameters.
            LinkedHashMap<String, String> param_map = new LinkedHashMap<>();
            param_map.put( "token", preferences.getLoyaltyToken() );
            param_map.put( "key", preferences.getLoyaltyKey() );
            // The base URL comes from preferences on each call, so the service address depends on
            // what is stored at the time of the call.
            ApiService apiService = RetrofitClient.getClientForBaseUrl( preferences.getLmsBaseUrl() ).create(ApiService.class);
            filterCall = apiService.getLoyaltyFilters( param_map );
            Logger.log( filterCall.request().url().toString() );
            // Shown before enqueue, and every branch of the callback and the outer catch dismisses
            // it.
            progressDialog.show();
            filterCall.enqueue( new retrofit2.Callback<JsonObject>() {
                @Override
                public void onResponse(retrofit2.Call<JsonObject> call, Response<JsonObject> response) {

                    if (response.isSuccessful()) {
                        try {
                            // Dismissed as soon as the response is parsed, so the branches below
                            // do not need to dismiss it again. The status "0" branch still does.
                            progressDialog.dismiss();
                            // The Gson JsonObject is turned back into text and parsed with
                            // org.json, so the code below uses org.json's getters. Those getters
                            // throw on a missing key.
                            String vlLogJson=new Gson().toJson(response.body());
                            JSONObject object = new JSONObject( vlLogJson );
                            String status = object.getString( "status" );
                            // Only the strings "1" and "0" are handled. Any other status closes
                            // the dialog and shows nothing.
                            if (status != null && !status.equals( "" ) && status.equals( "1" )) {
                                // If either array key is missing, getJSONArray throws and the
                                // generic error toast appears, even when the other array is
                                // present.
                                storeArray = object.getJSONArray( "loyalty_store_detail" );
                                typeArray = object.getJSONArray( "loyalty_filter_type" );
                                if (storeArray != null && storeArray.length() > 0) {

                                    storeList = new ArrayList<>();
                                    // Each store starts unselected. The selection is applied later
                                    // through storeSpinner.setSelection in prefillStores.
                                    for (int i = 0; i < storeArray.length(); i++) {

                                        JSONObject object1 = storeArray.getJSONObject( i );
                                        String storeName = object1.getString( "store_name" );
                                        String storeCode = object1.getString( "store_code" );
                                        LoyaltyStoreDetailModel storeDetailModel = new LoyaltyStoreDetailModel();
                                        storeDetailModel.setStoreName( storeName );
                                        storeDetailModel.setStoreCode( storeCode );
                                        storeDetailModel.setSelected( false );
                                        storeList.add( storeDetailModel );
                                    }
                                }

                                if (typeArray != null && typeArray.length() > 0) {
                                    typeList = new ArrayList<>();
                                    for (int i = 0; i < typeArray.length(); i++) {
                                        JSONObject object1 = typeArray.getJSONObject( i );
                                        // All three keys are required for each entry. One missing
                                        // key aborts the whole parse through the catch block.
                                        String typeCode = object1.getString( "type_code" );
                                        String typeTitle = object1.getString( "type_title" );
                                        String typeName = object1.getString( "type_name" );
                                        LoyaltyFilterDetailModel detailModel = new LoyaltyFilterDetailModel();
                                        detailModel.setTypeCode( typeCode );
                                        detailModel.setTypeTitle( typeTitle );
                                        detailModel.setTypeName( typeName );
                                        detailModel.setSelected( false );
                                        typeList.add( detailModel );
                                    }
                                }
                                // If the store list is empty, the spinner gets no items,
                                // storesLoaded stays false, and saved stores are never restored.
                                if (storeList != null && storeList.size() > 0) {
                                    storesLoaded = true;

                                    storeSpinner.setItems( (ArrayList<LoyaltyStoreDetailModel>) storeList, getResources().getString( R.string.select_multiple_stores ));
                                    // Runs the full prefill again, so the dates are set from the
                                    // model a second time. The type spinner has no adapter yet
                                    // here, so its selection is left to selectFilterType below.
                                    prefillFields();

                                }
                                if (typeList != null && typeList.size() > 0) {
                                    typeLabels = new ArrayList<>();
                                    typeLabels.add( 0, getResources().getString( R.string.type ) );
                                    for (LoyaltyFilterDetailModel model : typeList
                                    ) {
                                        // Titles are deduplicated in order of first appearance.
                                        // For titles A, B, A the labels are the placeholder, then
                                        // A, then B.
                                        if (!typeLabels.contains( model.getTypeTitle() )) {
                                            typeLabels.add( model.getTypeTitle() );
                                        }
                                    }
                                    typeAdapter = new ArrayAdapter<CharSequence>( Objects.requireNonNull( getActivity() ), android.R.layout.simple_spinner_item, typeLabels );
                                    typeAdapter.setDropDownViewResource( android.R.layout.simple_spinner_dropdown_item );
                                    filterTypeSpinner.setAdapter( typeAdapter );
                                    // Set before selectFilterType, which returns without doing
                                    // anything while this flag is false.
                                    typesLoaded = true;
                                    selectFilterType();
                                }
                            } else if (status != null && !status.equals( "" ) && status.equals( "0" )) {
                                progressDialog.dismiss();
                                Toast.makeText( getActivity(), object.getString( "message" ), Toast.LENGTH_SHORT ).show();
                            }

                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                            progressDialog.dismiss();
                            // isAdded guards getString, which needs an attached context if the
                            // fragment has left its activity before the callback runs.
                            if (isAdded()) {
                                Toast.makeText( getActivity(), getString( R.string.something_went_wrong_please_try_again ), Toast.LENGTH_SHORT ).show();
                            }
                        }
                    } else {
                        progressDialog.dismiss();
                        if (isAdded()) {
                            Toast.makeText( getActivity(), getString( R.string.something_went_wrong_please_try_again ), Toast.LENGTH_SHORT ).show();
                        }
                    }
                }

                @Override
                public void onFailure(retrofit2.Call<JsonObject> call, Throwable t) {
                    progressDialog.dismiss();
                    // onDestroy cancels the call, and Retrofit reports a cancel through onFailure
                    // with isCanceled true. That case and a detached fragment both skip the toast.
                    if (!call.isCanceled() && isAdded()) {
                        Toast.makeText( getActivity(), getString( R.string.something_went_wrong_check_internet ), Toast.LENGTH_SHORT ).show();
                    }
                }
            } );
        }
        catch (Exception e)
        {
            e.printStackTrace();
            progressDialog.dismiss();
            if(isAdded()) {
                Toast.makeText(getActivity(), R.string.something_went_wrong_please_try_again, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Selects the spinner row whose label equals the saved typeTitleLabel. A blank label, or no
     * labels, leaves the current selection unchanged.
     */
    private void selectFilterType() {
        try {
            if (filterModel != null && typesLoaded) {
                String titleLabel=filterModel.getTypeTitleLabel();
                if (titleLabel != null && !titleLabel.equals( "" ) && typeLabels != null && typeLabels.size() > 0) {

                    int counter = 0;
                    for (CharSequence sequence : typeLabels
                         ) {

                        // Matching is exact and case-sensitive. With labels [placeholder, A, B]
                        // and saved label B, counter becomes 2.
                        if (sequence.toString().equals( titleLabel )) {
                             counter = typeLabels.indexOf( sequence );
                            break;
                        }
                    }
                    // If no label matches, counter stays 0, which selects the placeholder.
                    filterTypeSpinner.setSelection( counter );
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }

    }

    private boolean validateInputs() {

        String fromDateString = fromDateField.getText().toString();
        String toDateString = toDateField.getText().toString();
        // The error view is made visible before any check. When validation passes, onSearchClicked
        // hides it again.
        errorMessageView.setVisibility( View.VISIBLE );

        if (!fromDateString.equalsIgnoreCase( "" ) && !toDateString.equalsIgnoreCase( "" )) {

            // The pattern accepts single-digit days and months, as the pickers produce. Parsing
            // only happens when both fields have text.
            dateFormat = new SimpleDateFormat( "d-M-yyyy", Locale.US );
            try {
                fromDate = dateFormat.parse( fromDateString );
                toDate = dateFormat.parse( toDateString );
                Calendar calendar = Calendar.getInstance();
                Date date = calendar.getTime();
                todayText = dateFormat.format( date );
                todayDate = dateFormat.parse( todayText );
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The at-least-one-field rule is checked only when getSelectedItems returns a non-null
        // list. Type position 0 counts as no type.
        if (storeSpinner.getSelectedItems() != null && storeSpinner.getSelectedItems().size() <= 0 && (filterTypeSpinner.getSelectedItemPosition() <= 0) && (fromDateString.equalsIgnoreCase( "" ) && toDateString.equalsIgnoreCase( "" ))) {

            errorMessageView.setText( getResources().getString( R.string.please_enter_atleast_one_field ) );
            return false;
        } else if (!fromDateString.equalsIgnoreCase( "" ) && toDateString.equalsIgnoreCase( "" )) {
            errorMessageView.setText( getResources().getString( R.string.please_select_the_end_date ) );
            return false;
        } else if (fromDateString.equalsIgnoreCase( "" ) && !toDateString.equalsIgnoreCase( "" )) {
            errorMessageView.setText( getResources().getString( R.string.please_select_the_start_date ) );
            return false;
        } else if (!fromDateString.equalsIgnoreCase( "" ) && !toDateString.equalsIgnoreCase( "" )) {
            // Only a start date strictly after the end date fails, so a range of a single day
            // passes.
            if (fromDate.compareTo( toDate ) > 0) {
                errorMessageView.setText( getResources().getString( R.string.from_date_should_not_be_greater_than_to_date ) );
                return false;
            }
        }
        return true;
    }

    @Override
    public void onDestroy() {
        // Cancelling a request that is still running leads to onFailure with isCanceled true, so
        // no toast appears after the fragment is gone.
        if (filterCall != null) {
            filterCall.cancel();
        }
        super.onDestroy();
    }

}
