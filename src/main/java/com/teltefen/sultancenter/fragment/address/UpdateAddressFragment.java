/*
 * Edits one saved delivery address of the signed-in customer and sends it back to the server as
 * the profile's billing address. The address passed to a constructor prefills the text fields and
 * the saved governorate, area and block. The spinners then fill in a chain: the governorate list
 * selects an entry, whose listener loads that governorate's areas, whose listener loads their
 * blocks, and each step preselects the saved value once its list arrives. Pressing the update
 * button validates the form, copies it into a BillingAddress or CustomerAddress, turns that into
 * bill-prefixed JSON, Base64-encodes it and posts a profile update. On success the fragment pops
 * itself off the back stack, after first starting a store-info request that refreshes the header
 * for home delivery. All requests share one progress dialog and the fields selectedGovernorate,
 * selectedArea, selectedBlock and areaItems.
 */
package com.teltefen.sultancenter.fragment.address;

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

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.teltefen.sultancenter.MainActivity;
import com.teltefen.sultancenter.R;
import com.teltefen.sultancenter.a.api.ApiService;
import com.teltefen.sultancenter.a.api.Logger;
import com.teltefen.sultancenter.a.api.RetrofitClient;
import com.teltefen.sultancenter.adapter.country.CountryAdapter;
import com.teltefen.sultancenter.adapter.governorate.GovernorateAdapter;
import com.teltefen.sultancenter.adapter.localizedgovernorate.LocalizedGovernorateAdapter;
import com.teltefen.sultancenter.base_class.BaseFragment;
import com.teltefen.sultancenter.data_model.area.Area;
import com.teltefen.sultancenter.data_model.area.AreaResponse;
import com.teltefen.sultancenter.data_model.address2.BillingAddress;
import com.teltefen.sultancenter.data_model.address2.CustomerAddress;
import com.teltefen.sultancenter.data_model.block.BlockItem;
import com.teltefen.sultancenter.data_model.block.BlockResponse;
import com.teltefen.sultancenter.data_model.governorate.Governorate;
import com.teltefen.sultancenter.data_model.governorate.GovernorateResponse;
import com.teltefen.sultancenter.data_model.store2.StoreInfo;
import com.teltefen.sultancenter.fragment.home.AppVersionInfo;
import com.teltefen.sultancenter.utilities.NetworkChecker;
import com.teltefen.sultancenter.utilities.custom_lib_model.Base64Helper;
import com.teltefen.sultancenter.utilities.custom_lib_model.DialogHelper;
import com.teltefen.sultancenter.utilities.custom_lib_model.KeyboardUtils;
import com.teltefen.sultancenter.utilities.dialog.ProgressDialogFactory;
import com.teltefen.sultancenter.utilities.helper.StringUtils;
import com.teltefen.sultancenter.utilities.session.AppPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Objects;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Listens for clicks itself, but onClick reacts only to the update button's id, so any other view
 * registered here is ignored.
 */
public class UpdateAddressFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Cascading spinners: a selection in one starts the request that fills the next.
     */
    Spinner governorateSpinner, areaSpinner, blockSpinner;
    EditText Street, Buildingno, Floor, Landlinemark, Apartmentno, PhoneNoOne, PhoneNoTwo;
    /**
     * Text of the selected spinner items. The item-selected listeners write these values.
     * Validation, the area and block requests and buildAddresses read them. selectedArea is reset
     * to null when a governorate has no areas.
     */
    String selectedGovernorate, selectedArea, selectedBlock;
    Typeface boldTypeface = null;
    private View rootView;
    Button updateaddress;
    /**
     * Values from the address being edited, matched against each list as it arrives to preselect
     * an entry. savedArea is compared with area ids, savedGovernorate with governorate names and
     * savedBlock with block numbers.
     */
    String savedArea, savedGovernorate, savedBlock;
    private Activity activity;
    /**
     * Built from the form by buildAddresses when a BillingAddress is being edited, then read by
     * buildAddressJson.
     */
    private BillingAddress billingDetails;
    /**
     * Built from the form by buildAddresses when a CustomerAddress is being edited, then read by
     * buildAddressJson.
     */
    private CustomerAddress newBillingAddress;
    /**
     * Area objects in the same order as the area spinner's entries, so a spinner position indexes
     * this list. Each area reply replaces it, and it stays empty until the first one.
     */
    private List<Area> areaItems;
    Typeface regularTypeface = null;
    TextView txtgovernrate, txtarea, txtblockno, txtstreet, txtbuildingno, txtappartmentno,
            txtfloor, txtlandlinemark, txtphoneno, billingAddressLabel;
    LinearLayout ll_governrate,ll_area,ll_block;
    /**
     * The address given to the constructor. Each constructor sets at most one of address and
     * addressDetails. With the no-argument constructor neither is set: nothing is prefilled, no
     * address object is built, and the update sends the JSON text "{}".
     */
    private CustomerAddress address;
    private BillingAddress addressDetails;
    private AppPreferences session;
    /**
     * Holds the header refresh request started by updateHeader.
     */
    private Call<StoreInfo> profileCall;
    /**
     * One dialog shared by every request. Each request shows it and its callbacks dismiss it, so a
     * reply to any request hides it even while another is still running.
     */
    private Dialog progressDialog;
    private NetworkChecker network;
    private ScrollView scrollView;

    /**
     * Edits a customer address. Its fields prefill the form in bindViews, and its non-null id
     * makes buildAddresses build a CustomerAddress.
     */
    public UpdateAddressFragment(CustomerAddress customerAddress) {
        this.address = customerAddress;
    }

    /**
     * Edits a billing address. The contact number sent for this kind gets "965" placed in front of
     * the typed digits.
     */
    public UpdateAddressFragment(BillingAddress billingAddress) {
        this.addressDetails = billingAddress;
    }

    /**
     * Leaves both source addresses null, so the form starts empty and no address object is built
     * on update.
     */
    public UpdateAddressFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // Shows the header, toolbar area, back icon and cart through MainActivity's static views,
        // and hides the logo while this screen is open.
        MainActivity.headerLayout.setVisibility(View.VISIBLE);
        MainActivity.toolAreaLayout.setVisibility(View.VISIBLE);
        MainActivity.backIcon.setVisibility(View.VISIBLE);
        MainActivity.cartLayout.setVisibility(View.VISIBLE);
        MainActivity.appLogo.setVisibility(View.INVISIBLE);
        MainActivity.updateToolbar();
        MainActivity.updateToolbar();

        rootView = inflater.inflate(R.layout.fragment_update_address, container, false);

        // Must run before bindViews and applyTypefaces: bindViews reads the session language and
        // applyTypefaces uses the typefaces created here.
        initServices();

        // Binds and prefills the views; applyTypefaces has to follow it because it dereferences
        // the bound labels and edit texts.
        bindViews(rootView);

        applyTypefaces();

        // The governorate request starts the whole spinner chain. Without a connection no list is
        // loaded, the spinners stay empty and only the dialog is shown.
        if (network.isConnected()) {
            loadGovernorates();
        } else {
            //this message has been fetched from string resource file
            new DialogHelper().showMessageDialog(getActivity(), getString(R.string.internet_connection), getResources().getString(R.string.internet_not_available));
        }

        // Each governorate selection reloads the areas for that governorate, including the
        // selection made by populateGovernorates to restore the saved value.
        governorateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @SuppressWarnings("unchecked")
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int position, long id) {

                // The selected item's text is the governorate name sent with the area request.
                selectedGovernorate =governorateSpinner.getSelectedItem().toString();
               if(network.isConnected()){
                    loadAreas(selectedGovernorate);
               }else{
                   //this message has been fetched from string resource file
                   new DialogHelper().showMessageDialog(getActivity(), getString(R.string.internet_connection),getResources().getString(R.string.internet_not_available));
               }


            }
            @Override
            public void onNothingSelected(AdapterView<?> arg0) {}
        });



        // Each area selection loads the blocks of that area.
        areaSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @SuppressWarnings("unchecked")
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int position, long id) {

                selectedArea = areaSpinner.getSelectedItem().toString();

                // With areas loaded, the area id at the spinner position is sent: selecting
                // position 2 sends areaItems.get(2).getAreaId().
                if(areaItems.size() > 0){
                    if(network.isConnected()){
                       String areaId =   areaItems.get(areaSpinner.getSelectedItemPosition()).getAreaId();
                       loadBlocks(areaId,selectedGovernorate);
                    }else{
                        //this message has been fetched from string resource file
                        new DialogHelper().showMessageDialog(getActivity(), getString(R.string.internet_connection), getResources().getString(R.string.internet_not_available));
                    }

                }else{
                    // With no area objects, the spinner's text is sent as the area value, and this
                    // path makes its request without checking connectivity.
                    loadBlocks(selectedArea,selectedGovernorate);
               }

            }
            @Override
            public void onNothingSelected(AdapterView<?> arg0) {}
        });

        blockSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @SuppressWarnings("unchecked")
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int position, long id) {

                // The block number text that validation checks and buildAddresses copies into the
                // address.
                selectedBlock = blockSpinner.getSelectedItem().toString();
            }
            @Override
            public void onNothingSelected(AdapterView<?> arg0) {}
        });
        updateaddress.setOnClickListener(this);

        return rootView;
    }

    /**
     * Creates the helpers every request uses. activity is captured here because validateForm and
     * populateBlocks use it later.
     */
    private void initServices() {
        activity = getActivity();
        session = new AppPreferences(getActivity());
        network = new NetworkChecker(getActivity());
        progressDialog = new ProgressDialogFactory()
                .createProgressDialog(getActivity());

        // requireNonNull makes a fragment with no activity fail here at once with a
        // NullPointerException.
        boldTypeface = Typeface.createFromAsset(Objects.requireNonNull(getActivity()).getAssets(),
                "fonts/open-sans/OpenSans-Semibold.ttf");
        regularTypeface = Typeface.createFromAsset(getActivity().getAssets(),
                "fonts/open-sans/OpenSans-Regular.ttf");
        // Starts empty, so the area listener and buildAddresses see size zero until the first area
        // reply.
        areaItems = new ArrayList<>();
    }
    /**
     * Binds every view and, when an address was given, fills the form from it. The saved spinner
     * values only take effect later, when their lists arrive.
     */
    private void bindViews(View view)
    {
        //spinners

        governorateSpinner = view.findViewById(R.id.spinner_governrate);
        areaSpinner = view.findViewById(R.id.spinner_area);
        blockSpinner = view.findViewById(R.id.spinner_block);

        // An Arabic session lays the three spinners out right to left.
        if(session.getLanguage().equalsIgnoreCase("ar")){
            governorateSpinner.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            areaSpinner.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            blockSpinner.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }

        ll_governrate = view.findViewById(R.id.ll_governrate);
        ll_area = view.findViewById(R.id.ll_area);
        ll_block = view.findViewById(R.id.ll_block);

        //labels

        billingAddressLabel =(TextView)view. findViewById(R.id.txt_billing_address);
        txtgovernrate = (TextView)view. findViewById(R.id.txt_governrate);
        txtarea = (TextView)view. findViewById(R.id.txt_area);
        txtblockno = (TextView)view. findViewById(R.id.txt_block_number);
        txtstreet = (TextView)view. findViewById(R.id.txt_street);
        txtbuildingno = (TextView)view. findViewById(R.id.txt_building_number);
        txtappartmentno = (TextView)view. findViewById(R.id.txt_apartment_number);
        txtfloor = (TextView)view. findViewById(R.id.txt_floor);
        txtlandlinemark = (TextView)view. findViewById(R.id.txt_landmark);
        txtphoneno = (TextView)view. findViewById(R.id.txt_contact_number);
        updateaddress = view.findViewById(R.id.btn_update_address);

        //edit text

        Street = (EditText)view. findViewById(R.id.edt_street);
        Buildingno = (EditText)view. findViewById(R.id.edt_building_number);
        Floor = (EditText)view. findViewById(R.id.edt_floor);
        Apartmentno = (EditText)view. findViewById(R.id.edt_apartment_number);
        Landlinemark = (EditText)view. findViewById(R.id.edt_landmark);
        PhoneNoOne = (EditText)view. findViewById(R.id.edt_contact_number_one);
        PhoneNoTwo = (EditText)view. findViewById(R.id.edt_contact_number_two);

        scrollView = view.findViewById(R.id.scrollview);

        activity = getActivity();

        // Prefills from a customer address. PhoneNoOne is never filled; the contact number goes
        // into the second phone field, which is the one validated and sent.
        if(address!=null && address.getAddressId() !=null){

            Street.setText(address.getStreet());
            Buildingno.setText(address.getBuilding());
            Floor.setText(address.getFloor());
            Apartmentno.setText(address.getFlat());
            Landlinemark.setText(address.getLandmark());
            PhoneNoTwo.setText(address.getContactNo());
            savedGovernorate = address.getGovernorate();
            savedArea = address.getArea();
            savedBlock = address.getBlockNumber();

        }

        // Prefills from a billing address in the same way, using the same second phone field.
        if(addressDetails!=null && addressDetails.getAddressId() !=null){

            Street.setText(addressDetails.getStreet());
            Buildingno.setText(addressDetails.getBuilding());
            Floor.setText(addressDetails.getFloor());
            Apartmentno.setText(addressDetails.getFlat());
            Landlinemark.setText(addressDetails.getLandmark());
            PhoneNoTwo.setText(addressDetails.getContactNo());
            savedGovernorate = addressDetails.getGovernorate();
            savedArea = addressDetails.getArea();
            savedBlock = addressDetails.getBlockNumber();

        }

    }

    /**
     * Labels get the semibold face and input fields the regular one.
     */
    private void applyTypefaces() {
        this.billingAddressLabel.setTypeface(boldTypeface);
        this.txtgovernrate.setTypeface(boldTypeface);
        this.txtarea.setTypeface(boldTypeface);
        this.txtblockno.setTypeface(boldTypeface);
        this.txtstreet.setTypeface(boldTypeface);
        this.txtbuildingno.setTypeface(boldTypeface);
        this.txtappartmentno.setTypeface(boldTypeface);
        this.txtfloor.setTypeface(boldTypeface);
        this.txtlandlinemark.setTypeface(boldTypeface);
        this.txtphoneno.setTypeface(boldTypeface);

        this.Street.setTypeface(regularTypeface);
        this.Buildingno.setTypeface(regularTypeface);
        this.Floor.setTypeface(regularTypeface);
        this.Apartmentno.setTypeface(regularTypeface);
        this.Landlinemark.setTypeface(regularTypeface);
        this.PhoneNoOne.setTypeface(regularTypeface);
        this.PhoneNoTwo.setTypeface(regularTypeface);
    }
    // Returns the label of the first missing or invalid field, or null when the form is valid.
    private String validateForm() {
        // Holds the label of the first failing field, despite its name, and stays null when every
        // check passes.
        String areaId = null;
        String contactNoTwo = getTextById(rootView, R.id.edt_contact_number_two);
        String street = getTextById(rootView, R.id.edt_street);
        String buildingNo = getTextById(rootView, R.id.edt_building_number);
        String floor = getTextById(rootView, R.id.edt_floor);
        String apartmentNo = getTextById(rootView, R.id.edt_apartment_number);
        getTextById(rootView, R.id.edt_landmark);

        // Checks run in a fixed order and only the first failure is reported. A failing text field
        // also scrolls the form to the bottom of a neighbouring view and takes focus. Spinner
        // fields do neither.
        if (!StringUtils.isNotBlank(street)) {
            areaId = activity.getResources().getString(R.string.display_street);
            scrollView.smoothScrollTo(0,blockSpinner.getBottom());
            Street.requestFocus();
        } else if (!StringUtils.isNotBlank(selectedGovernorate)) {
            areaId = activity.getResources().getString(R.string.display_governrate);
        } else if (!StringUtils.isNotBlank(selectedArea)) {
            areaId = activity.getResources().getString(R.string.display_area);
        } else if (!StringUtils.isNotBlank(selectedBlock)) {
            areaId = activity.getResources().getString(R.string.display_block);
        } else if (!StringUtils.isNotBlank(buildingNo)) {
            areaId = activity.getResources().getString(R.string.display_building_number);
            scrollView.smoothScrollTo(0,Street.getBottom());
            Buildingno.requestFocus();
        } else if (!StringUtils.isNotBlank(floor)) {
            areaId = activity.getResources().getString(R.string.display_floor);
            scrollView.smoothScrollTo(0,Apartmentno.getBottom());
            Floor.requestFocus();

        } else if (!StringUtils.isNotBlank(apartmentNo)) {
            areaId = activity.getResources().getString(R.string.display_apartment);
            scrollView.smoothScrollTo(0,Buildingno.getBottom());
            Apartmentno.requestFocus();
        } else if (!StringUtils.isNotBlank(contactNoTwo)) {
            areaId = activity.getResources().getString(R.string.display_contact_no);
            scrollView.smoothScrollTo(0,Floor.getBottom());
            PhoneNoTwo.requestFocus();
        } else if (StringUtils.isNotBlank(contactNoTwo) && contactNoTwo.length() >= 8
                && TextUtils.isDigitsOnly(contactNoTwo)) {
            areaId = null;
        } else if (!StringUtils.isNotBlank(contactNoTwo)) {
            areaId = activity.getResources().getString(R.string.phone_number_);
            scrollView.smoothScrollTo(0,Floor.getBottom());
            PhoneNoTwo.requestFocus();
        } else  {
            // Reached for a non-empty contact number that is shorter than 8 characters or contains
            // a non-digit.
            areaId = activity.getResources().getString(R.string.plz_enter_eight_degits);
            scrollView.smoothScrollTo(0,Floor.getBottom());
            PhoneNoTwo.requestFocus();
        }

        return areaId;
    }
    /**
     * Returns "" when the id is not found in the given view, so callers never receive null.
     */
    private static String getTextById(View rootView, int textViewId) {
        TextView textView = rootView.findViewById(textViewId);
        if (textView != null)
            return textView.getText().toString();
        return "";
    }
    /**
     * Asks for the governorates of country KW in KWD for this store and customer; the reply fills
     * the governorate spinner.
     */
    private void loadGovernorates() {
        LinkedHashMap<String,String> requestParams =new LinkedHashMap<String,String>();

        requestParams.put("store",session.getStoreId());
        requestParams.put("currency","KWD");
        requestParams.put("service","getgovernorate");
        requestParams.put("country","KW");
        requestParams.put("customer_id",session.getUserId());
        requestParams.put("is_check_out","false");


        // Retrofit delivers these callbacks on the Android main thread, so they can touch views
        // and the dialog directly.
        progressDialog.show();
        Call<JsonObject> call = RetrofitClient.getClient()
                .create(ApiService.class).getGovernorate(requestParams);
        Logger.log(call.request().url().toString());
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.isSuccessful()) {
                    if(progressDialog.isShowing()){
                        progressDialog.dismiss();
                    } Gson gson = new Gson();

                    try {
                        // Gson maps the body into GovernorateResponse. A parse failure, or a
                        // missing body that leaves the response null, ends in the catch below and
                        // is only printed, leaving the spinner empty.
                        GovernorateResponse governorateResponse = gson.fromJson((response.body()), GovernorateResponse.class);
                        // An empty governorate list leaves the spinner untouched, so no area
                        // request follows.
                        if(governorateResponse.getGovernorates() != null && governorateResponse.getGovernorates().size()>0){
                            populateGovernorates((ArrayList<Governorate>) governorateResponse.getGovernorates());
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }else {
                    if(progressDialog.isShowing()){
                        progressDialog.dismiss();
                    }
                    if(getActivity() != null){
                        Toast.makeText(getActivity(), R.string.something_went_wrong_please_try_again, Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // Unlike onResponse, this dismisses the dialog without checking whether it is
                // showing.
                progressDialog.dismiss();
                if(getActivity() != null){
                    Toast.makeText(getActivity(), R.string.something_went_wrong_please_try_again, Toast.LENGTH_LONG).show();
                }
            }

        });
    }
    /**
     * Builds the spinner from the governorate names in reply order, then restores the saved
     * governorate. The spinner selects an entry once its adapter is set, so its listener loads
     * areas even when there is no saved value.
     */
    private void populateGovernorates(ArrayList<Governorate> governorates){

        ArrayList<String> elements = new ArrayList<>();

        for (Governorate gov : governorates){
            elements.add(gov.getGovernorateName());
        }

        LocalizedGovernorateAdapter adapter = new LocalizedGovernorateAdapter(getActivity(), elements);
        this.governorateSpinner.setAdapter(adapter);

        // The loop does not stop at a match, so if several names equal savedGovernorate the last
        // one is selected.
        for (int i =0 ; i < governorates.size(); i++){
            if(savedGovernorate!=null && savedGovernorate.equals(governorates.get(i).getGovernorateName())){
                this.governorateSpinner.setSelection(i);
            }
        }
    }
    /**
     * Asks for the areas of one governorate by name. The spinner names and areaItems come from the
     * same reply list, so a position in one matches the same index in the other.
     */
    private void loadAreas(String governorateName) {
        // Final so the callback can fill it; it holds the area names in reply order.
        final ArrayList<String> spinnerArray =  new ArrayList<String>();
        LinkedHashMap<String,String> requestParams =new LinkedHashMap<String,String>();
        requestParams.put("store",session.getStoreId());
                 requestParams.put("currency","KWD");
        requestParams.put("service","getarea");
        requestParams.put("governorate",governorateName);
        requestParams.put("customer_id",session.getUserId());
        requestParams.put("is_check_out","false");


        progressDialog.show();
        Call<JsonObject> call = RetrofitClient.getClient()
                .create(ApiService.class).getArea(requestParams);
        Logger.log(call.request().url().toString());
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.isSuccessful()) {
                    if(progressDialog.isShowing()){
                        progressDialog.dismiss();
                    } Gson gs1 = new Gson();

                    try {
                        AreaResponse  areaResponse= gs1.fromJson((response.body()), AreaResponse.class);
                        // areaItems is replaced before populateAreas sets the new adapter, so when
                        // the area listener fires for the new list it indexes the matching
                        // objects.
                        areaItems = areaResponse.getAreas() != null ? areaResponse.getAreas() : new ArrayList<Area>();
                        // An empty or null area list empties the area spinner too, so no area of
                        // the previous governorate stays selected or is sent.
                        if(areaResponse.getAreas() != null && areaResponse.getAreas().size()>0){

                            for(int i = 0 ; i < areaResponse.getAreas().size() ; i++){

                                spinnerArray.add(areaResponse.getAreas().get(i).getName());

                            }
                            populateAreas( spinnerArray,areaItems);
                        }else{
                            selectedArea = null;
                            populateAreas( spinnerArray,areaItems);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }  else {
                    if(progressDialog.isShowing()){
                        progressDialog.dismiss();
                    }
                    if(getActivity() != null){
                        Toast.makeText(getActivity(), R.string.something_went_wrong_please_try_again, Toast.LENGTH_SHORT).show();
                    }
                }
            }


            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                progressDialog.dismiss();
                if(getActivity() != null){
                    Toast.makeText(getActivity(), R.string.something_went_wrong_please_try_again, Toast.LENGTH_LONG).show();
                }
            }

        });
    }
    /**
     * Shows the area row, swaps in the new names and selects the entry whose id equals savedArea.
     * For example, if savedArea matches the id of the third area object, position 2 is selected.
     */
    private void populateAreas(ArrayList<String> areaItems,List<Area> areaObjectsLi){

        GovernorateAdapter govAdapter = new GovernorateAdapter(getActivity(), areaItems);
        // The area row becomes visible once an area reply has been applied.
        ll_area.setVisibility(View.VISIBLE);
        areaSpinner.setAdapter(govAdapter);
        govAdapter.notifyDataSetChanged();

        if(areaObjectsLi.size() >0){

            for (int i =0 ; i < areaObjectsLi.size(); i++){
                if(savedArea!=null && savedArea.equals(areaObjectsLi.get(i).getAreaId())){
                    this.areaSpinner.setSelection(i);
                }

            }


        }

    }
    /**
     * Asks for the blocks of one area; the second parameter carries the governorate name.
     */
    private void loadBlocks(String area, String monad) {
        // Final so the callback can fill it with the block objects of the reply.
        final ArrayList<BlockItem> spinnerArray =  new ArrayList<BlockItem>();
        LinkedHashMap<String,String> requestParams =new LinkedHashMap<String,String>();
        requestParams.put("store",session.getStoreId());
        requestParams.put("currency","KWD");
        requestParams.put("service","getblock");
        requestParams.put("governorate",monad);
        requestParams.put("area",area);
        progressDialog.show();
        Call<JsonObject> call = RetrofitClient.getClient()
                .create(ApiService.class).getBlock(requestParams);
        Logger.log(call.request().url().toString());
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.isSuccessful()) {
                    if(progressDialog.isShowing()){
                        progressDialog.dismiss();
                    } Gson gson = new Gson();

                    try {
                        BlockResponse blockResponse = gson.fromJson((response.body()), BlockResponse.class);
                        // An empty or missing block list leaves the block spinner and
                        // selectedBlock as they were for the previous area.
                        if(blockResponse.getBlocks() != null && blockResponse.getBlocks().size()>0){
                            spinnerArray.addAll(blockResponse.getBlocks());
                            populateBlocks(spinnerArray);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }else {
                    if(progressDialog.isShowing()){
                        progressDialog.dismiss();
                    }
                    if(getActivity() != null){
                        Toast.makeText(getActivity(), R.string.something_went_wrong_please_try_again, Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                progressDialog.dismiss();
                if(getActivity() != null){
                    Toast.makeText(getActivity(), R.string.something_went_wrong_please_try_again, Toast.LENGTH_LONG).show();
                }
            }

        });
    }
    /**
     * Builds the spinner from block numbers, shows the block row and preselects savedBlock by
     * block number; when several match, the last one wins.
     */
    private void populateBlocks(ArrayList<BlockItem> blockItems){

        ArrayList<String> elements = new ArrayList<>();

        for (BlockItem block : blockItems){
            elements.add(block.getBlockNumber());
        }

        CountryAdapter adapter = new CountryAdapter(activity, elements);
        adapter.notifyDataSetChanged();
        ll_block.setVisibility(View.VISIBLE);
        this.blockSpinner.setAdapter(adapter);
        for (int i =0 ; i < blockItems.size(); i++){
            if(savedBlock!=null && savedBlock.equals(blockItems.get(i).getBlockNumber())){
                this.blockSpinner.setSelection(i);
            }
        }
    }


    /**
     * Posts the Base64 address JSON as billaddress and the Base64 email as profile. shipbillchoice
     * is set to billingaddress and shippaddress is left empty.
     */
    private void updateProfile(String address, String email) {
        LinkedHashMap<String,String> requestParams =new LinkedHashMap<String,String>();
        requestParams.put("store",session.getStoreId());
        requestParams.put("currency","KWD");
        requestParams.put("service","customerprofileupdate");
        requestParams.put("customer_id",session.getUserId());
        requestParams.put("shippaddress","");
        requestParams.put("shipbillchoice","billingaddress");

        requestParams.put("billaddress",address);
        requestParams.put("profile",email);
        // The current delivery method is sent here and also decides, in the reply, whether the
        // header is refreshed.
        requestParams.put("delivery_method",session.getDeliveryMethod());

        progressDialog.show();
        Call<JsonObject> call = RetrofitClient.getClient()
                .create(ApiService.class).updateCustomerProfile(requestParams);
        Logger.log(call.request().url().toString());
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.isSuccessful()) {
                    if(progressDialog.isShowing()){
                        progressDialog.dismiss();
                    }
                    Gson gson = new Gson();

                    try {
                        // The Gson body is turned back into text and reparsed with org.json so
                        // that status and message can be read as strings. A missing key throws a
                        // JSONException, which is caught and only printed.
                        String gs= gson.toJson(response.body());
                        JSONObject aryJson = new JSONObject(gs);
                        // On status "1", updateHeader starts before the back stack is popped, so
                        // its reply updates MainActivity's static labels after this fragment is
                        // gone.
                        if( aryJson.getString("status").equals("1")){
                            if(session.getDeliveryMethod().equalsIgnoreCase("home_delivery")){
                                updateHeader();
                            }
                            // If the fragment has no activity when the reply arrives,
                            // requireNonNull throws; the catch below prints the exception and the
                            // screen stays.
                            Objects.requireNonNull(getActivity()).getSupportFragmentManager().popBackStack();
                        }else{
                            // Any other status shows the server's own message text.
                            Toast.makeText(getActivity(),aryJson.getString("message"),Toast.LENGTH_SHORT).show();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }else {
                    if(progressDialog.isShowing()){
                        progressDialog.dismiss();
                    }
                    if(getActivity() != null){
                        Toast.makeText(getActivity(), R.string.something_went_wrong_please_try_again, Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                progressDialog.dismiss();
                if(getActivity() != null){
                    Toast.makeText(getActivity(), R.string.something_went_wrong_please_try_again, Toast.LENGTH_LONG).show();
                }
            }

        });
    }


    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_update_address) {
            KeyboardUtils.hideKeyboard(getActivity(), view);
            // Null means the form is valid; otherwise the value is the label of the first missing
            // field.
            String isValid = validateForm();

            if (isValid != null) {
                // The address objects are built from the form in both branches. On a failed check
                // nothing is sent, and the dialog shows the please_enter string, a space and the
                // label.
                buildAddresses();
                new DialogHelper().showDialogWithoutTitle(getActivity(),
                        getActivity().getResources().getString(R.string.please_enter) + " " +isValid
                        );
            } else {
                buildAddresses();
                // The email and the address JSON are both Base64-encoded here, because
                // updateProfile puts them into the request as given.
                String customerEmail = Base64Helper.encodeBase64(session.getUserEmail());
                String updateAddress = buildAddressJson();

                updateAddress = Base64Helper.encodeBase64(updateAddress);
                // Without a connection nothing is sent. The next click rebuilds the address
                // objects from the form anyway.
                if(network.isConnected()){
                    updateProfile(updateAddress,customerEmail);
                }else{
                    //this message has been fetched from string resource file
                    new DialogHelper().showMessageDialog(getActivity(), getString(R.string.internet_connection), getResources().getString(R.string.internet_not_available));
                }
            }
        }

    }



    /**
     * Copies the current form into a new object of the same kind as the address being edited. The
     * new object keeps that address's id and names, sets country KW, and has empty city and
     * company. Each branch runs only when its source address has an id, and it overwrites the
     * object built by an earlier click.
     */
    private void buildAddresses() {



        if(addressDetails!=null && addressDetails.getAddressId() !=null){
            String phoneNo = getTextById(rootView, R.id.edt_contact_number_two);
            String Str = getTextById(rootView, R.id.edt_street);
            String Buidlno = getTextById(rootView, R.id.edt_building_number);
            String flr = getTextById(rootView, R.id.edt_floor);
            String Aptno = getTextById(rootView, R.id.edt_apartment_number);
            String landmark= getTextById(rootView, R.id.edt_landmark);

            // The billing contact gets the prefix 965, so a typed "12345678" becomes
            // "96512345678".
            String contactNo = "965" +phoneNo;
            String gover = selectedGovernorate;
            // The area id comes from areaItems at the spinner's current position, which relies on
            // the index alignment set up in loadAreas; an empty list gives no area.
            String area = areaItems.isEmpty() ? null : areaItems.get( areaSpinner.getSelectedItemPosition()).getAreaId();
            String block = selectedBlock;
            billingDetails = new BillingAddress();
            billingDetails.setArea(area);
            billingDetails.setBlockNumber(block);
            billingDetails.setBuilding(Buidlno);
            billingDetails.setCity("");
            billingDetails.setCompany("");
            billingDetails.setContactNo(contactNo);
            billingDetails.setStreet(Str);
            billingDetails.setFloor(flr);
            billingDetails.setFlat(Aptno);
            billingDetails.setLandmark(landmark);
            billingDetails.setGovernorate(gover);
            billingDetails.setFirstName(addressDetails.getFirstName());
            billingDetails.setLastName(addressDetails.getLastName());
            billingDetails.setAddressId(addressDetails.getAddressId());
            billingDetails.setCountryId("KW");

        }

        if(address!=null && address.getAddressId() !=null){
            // This path stores the typed number without a prefix and uses the spinner's text as
            // the area instead of an area id.
            String phoneNoTwo = getTextById(rootView, R.id.edt_contact_number_two);
            String Strt = getTextById(rootView, R.id.edt_street);
            String Buldno = getTextById(rootView, R.id.edt_building_number);
            String flrr = getTextById(rootView, R.id.edt_floor);
            String Aptpno = getTextById(rootView, R.id.edt_apartment_number);
            String landmarkTwo= getTextById(rootView, R.id.edt_landmark);

            String govver = selectedGovernorate;
            String areaTwo = selectedArea;
            String blockTwo = selectedBlock;
            newBillingAddress = new CustomerAddress();
            newBillingAddress.setArea(areaTwo);
            newBillingAddress.setBlockNumber(blockTwo);
            newBillingAddress.setBuilding(Buldno);
            newBillingAddress.setCity("");
            newBillingAddress.setCompany("");
            newBillingAddress.setContactNo(phoneNoTwo);
            newBillingAddress.setStreet(Strt);
            newBillingAddress.setFloor(flrr);
            newBillingAddress.setFlat(Aptpno);
            newBillingAddress.setLandmark(landmarkTwo);
            newBillingAddress.setGovernorate(govver);
            newBillingAddress.setFirstName(address.getFirstName());
            newBillingAddress.setLastName(address.getLastName());
            newBillingAddress.setAddressId(address.getAddressId());

            newBillingAddress.setCountryId("KW");

        }
    }

    /**
     * Maps the built address onto the bill-prefixed keys, with postcode fixed to "NA", country to
     * "KW" and default_address to "1". Both blocks write the same keys, so if both objects were
     * set, the customer address would overwrite the billing one. With neither set, the result is
     * "{}".
     */
    private String buildAddressJson() {
        HashMap m = new HashMap();

        if(billingDetails!= null && billingDetails.getAddressId() !=null){

            if (billingDetails != null) {
                m.put("billid", billingDetails.getAddressId());
                m.put("billfname", billingDetails.getFirstName());
                m.put("billlname", billingDetails.getLastName());
                m.put("billstreet1", billingDetails.getStreet());
                m.put("billphone", billingDetails.getContactNo());
                m.put("billcity", billingDetails.getCity());
                m.put("billpostcode", "NA");
                m.put("billcountry", "KW");
                m.put("billgovernorate", billingDetails.getGovernorate());
                m.put("billarea", billingDetails.getArea());
                m.put("billblock_number", billingDetails.getBlockNumber());
                m.put("billbuilding", billingDetails.getBuilding());
                m.put("billfloor", billingDetails.getFloor());
                m.put("billflat", billingDetails.getFlat());
                m.put("billlandmark", billingDetails.getLandmark());
                // buildAddresses never sets loyalty, so this holds whatever a newly constructed
                // address object starts with.
                m.put("billloyalty", billingDetails.getLoyalty());
                m.put("default_address", "1");


            }
        }
        if(newBillingAddress!= null && newBillingAddress.getAddressId() !=null){
            if (newBillingAddress != null) {
                m.put("billid", newBillingAddress.getAddressId());
                m.put("billfname", newBillingAddress.getFirstName());
                m.put("billlname", newBillingAddress.getLastName());
                m.put("billstreet1", newBillingAddress.getStreet());
                m.put("billphone", newBillingAddress.getContactNo());
                m.put("billcity", newBillingAddress.getCity());
                m.put("billpostcode", "NA");
                m.put("billcountry", "KW");
                m.put("billgovernorate", newBillingAddress.getGovernorate());
                m.put("billarea", newBillingAddress.getArea());
                m.put("billblock_number", newBillingAddress.getBlockNumber());
                m.put("billbuilding", newBillingAddress.getBuilding());
                m.put("billfloor", newBillingAddress.getFloor());
                m.put("billflat", newBillingAddress.getFlat());
                m.put("billlandmark", newBillingAddress.getLandmark());
                m.put("billloyalty", newBillingAddress.getLoyalty());
                m.put("default_address", "1");


            }
        }

        JSONObject jobj = new JSONObject(m);
        return jobj.toString();
    }
    /**
     * Requests the store info again so that MainActivity's header reflects the updated address.
     * When the session lacks a value, the parameters fall back to store "1" or to empty strings.
     */
    private void updateHeader() {
        // The app version info is sent Base64-encoded; requireNonNull fails at once if the
        // fragment no longer has an activity.
        String version = Base64Helper.encodeBase64(AppVersionInfo.buildVersionInfo(Objects.requireNonNull(getActivity())));
        LinkedHashMap<String,String> requestParams =new LinkedHashMap<String,String>();

        if(session.getStoreId()!=null&& !TextUtils.isEmpty(session.getStoreId())){

            requestParams.put("store",session.getStoreId());
        }else{
            requestParams.put("store","1");
        }

        if(session.getUserId()!=null&&!TextUtils.isEmpty(session.getUserId())){

            requestParams.put("customer_id",session.getUserId());
        }else{
            requestParams.put("customer_id","");
        }
        requestParams.put("flag","0");
        // The substore and quote ids are sent only for a guest; a logged-in customer sends empty
        // strings for both.
        if(!session.isLoggedIn()&&session.getSubstoreId()!=null&& !TextUtils.isEmpty(session.getSubstoreId())){

            requestParams.put("substore_id",session.getSubstoreId());
        }else{
            requestParams.put("substore_id","");
        }
        if(!session.isLoggedIn()&&session.getQuoteId()!=null&& !TextUtils.isEmpty(session.getQuoteId())){

            requestParams.put("quote_id",session.getQuoteId());
        }else{
            requestParams.put("quote_id","");
        }
        requestParams.put("version",version);
        if(session.getCacheVersion()!=null&& !TextUtils.isEmpty(session.getCacheVersion())){
            requestParams.put("cacheVersion",session.getCacheVersion());
        }else{
            requestParams.put("cacheVersion","");
        }

        // Kept in a field. Its callback writes MainActivity's static labels and the session's
        // delivery method, independent of this fragment's views.
        profileCall =  RetrofitClient.getClient().create(ApiService.class).getNewHomeStore(requestParams);
        Logger.log(profileCall.request().url().toString());
        profileCall.enqueue(new Callback<StoreInfo>() {
            @Override
            public void onResponse(Call<StoreInfo> call, Response<StoreInfo> response) {
                if (response.isSuccessful()) {

                    StoreInfo storeInfo = response.body();

                    // A non-empty store name is shown in both the area label and the ctc area
                    // label, and the delivery method becomes "ctc".
                    if(storeInfo.getStoreName() != null && !TextUtils.isEmpty(storeInfo.getStoreName())){

                        MainActivity.areaLabel.setText(storeInfo.getStoreName());
                        session.setDeliveryMethod("ctc");
                        MainActivity.ctcAreaLabel.setText(storeInfo.getStoreName());

                    }
                    else{
                     // Without a store name, the header shows the delivery address only when both
                     // its area and governorate are non-empty, and the delivery method becomes
                     // "home_delivery".
                     if(storeInfo.getStoreDetails().getSubStoreDetails()!= null && !TextUtils.isEmpty(storeInfo.getStoreDetails().getSubStoreDetails().getGovernorate())
                             && !TextUtils.isEmpty(storeInfo.getStoreDetails().getSubStoreDetails().getArea())){
                         if(TextUtils.isEmpty(storeInfo.getStoreName())){

                         // The area comes first and there is no space after the comma: area "A1"
                         // in governorate "G1" shows as "A1,G1".
                         MainActivity.areaLabel.setText(String.format("%s,%s",storeInfo.getStoreDetails().getSubStoreDetails().getArea(),storeInfo.getStoreDetails().getSubStoreDetails().getGovernorate()));
                         session.setDeliveryMethod("home_delivery");
                             if(session.getLanguage().equalsIgnoreCase("ar")){
                                 // The Arabic address is shown only when both Arabic names are
                                 // non-empty. Otherwise the address text keeps its previous value.
                                 if(!TextUtils.isEmpty(storeInfo.getStoreDetails().getSubStoreDetails().getGovernorateAr()) && !TextUtils.isEmpty(storeInfo.getStoreDetails().getSubStoreDetails().getAreaAr())){
                                     MainActivity.homeDeliveryAreaLabel.setText(String.format("%s,%s",storeInfo.getStoreDetails().getSubStoreDetails().getAreaAr(),storeInfo.getStoreDetails().getSubStoreDetails().getGovernorateAr()));
                                 }
                           }else{
                                 // Any language other than Arabic shows the English names in the
                                 // same "area,governorate" form.
                                 MainActivity.homeDeliveryAreaLabel.setText(String.format("%s,%s",storeInfo.getStoreDetails().getSubStoreDetails().getArea(),storeInfo.getStoreDetails().getSubStoreDetails().getGovernorate()));
                             }
                         }else{
                             MainActivity.areaLabel.setText(storeInfo.getStoreName());
                             MainActivity.ctcAreaLabel.setText(storeInfo.getStoreName());
                         }
                     }

                    }
                }
            }

            @Override
            public void onFailure(Call<StoreInfo> call, Throwable t) {

                // A failed refresh is dropped without a message, and the header keeps its previous
                // text.
                call.cancel();

            }

        });
    }


}
