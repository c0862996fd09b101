/*
 * Shows the delivery step of checkout for the address data given to the constructor. For home
 * delivery it lists the customer's saved addresses in a spinner, with a link to add one. For click
 * to collect it shows the store address and a contact number field. On submit the chosen address
 * is serialized by Gson and handed to a new CouponFragment; in click-to-collect mode a new or
 * changed contact number is first validated and posted by saveAddress, and the coupon step follows
 * only when the server answers status "1". onCreateView must run initState, then bindViews, then
 * populateAddresses, since each reads what the one before set up.
 */
package com.teltefen.sultancenter.fragment.address2;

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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.teltefen.sultancenter.MainActivity;
import com.teltefen.sultancenter.R;
import com.teltefen.sultancenter.a.api.ApiService;
import com.teltefen.sultancenter.a.api.Logger;
import com.teltefen.sultancenter.a.api.RetrofitClient;
import com.teltefen.sultancenter.adapter.address3.AddressListAdapter;
import com.teltefen.sultancenter.base_class.BaseFragment;
import com.teltefen.sultancenter.data_model.address.Address;
import com.teltefen.sultancenter.data_model.address.AddressResponse;
import com.teltefen.sultancenter.fragment.address.AddAddressFragment;
import com.teltefen.sultancenter.utilities.NetworkChecker;
import com.teltefen.sultancenter.utilities.custom_lib_model.DialogHelper;
import com.teltefen.sultancenter.utilities.custom_lib_model.FontManager;
import com.teltefen.sultancenter.utilities.custom_lib_model.KeyboardUtils;
import com.teltefen.sultancenter.utilities.dialog.ProgressDialogFactory;
import com.teltefen.sultancenter.utilities.helper.StringUtils;
import com.teltefen.sultancenter.utilities.session.AppPreferences;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Objects;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AddressListFragment extends BaseFragment {

	private Dialog progressDialog;
	private String store;
	private String countryCode;
	private String title;
	private TextView defaultAddressText;
	private ImageView trackingImage;
	private TextView addNewAddressText;
	private Spinner addressSpinner;
	private Button submitButton;
	private AppPreferences prefs;
	private View rootView;
	private String customerId;
	/**
	 * Starts as an empty list so the size checks in the click handlers work without a populate;
	 * populateAddresses replaces it with getAddressList(), which only the click-to-collect branch
	 * checks for null.
	 */
	private List<Address> addresses;
	private String currency;
	private Typeface typeface;
	/**
	 * The address handed on by submitSelectedAddress: a blank Address at first, then the spinner's
	 * selection, or the first address in click-to-collect mode.
	 */
	private Address selectedAddress;
	private NetworkChecker addressHelper;
	private AddressResponse addressData;
	private Activity activity;
	private LinearLayout contactLayout;
	private TextView contactText;
	private EditText contactInput;
	/**
	 * Contact number stored on the first click-to-collect address; it stays empty in home
	 * delivery, and the getter's result may be null, which the submit handler checks for.
	 */
	private String contactNumber = "";
	/**
	 * Id of the first click-to-collect address, passed to saveAddress.
	 */
	private String storeCode = "";
	/**
	 * getContactNo() of the first click-to-collect address, given to AddressListAdapter as its
	 * third argument; home delivery passes an empty string there instead.
	 */
	private String storeLabel = "";
	/**
	 * Set by populateAddresses, true only for "click to collect"; it sends the submit button
	 * through the contact number checks.
	 */
	private boolean collectMode;

	public AddressListFragment() {
	}

	/**
	 * Only this constructor supplies data; with the no-argument one addressData stays null,
	 * onCreateView skips populateAddresses, and bindViews leaves every address view hidden.
	 */
	public AddressListFragment(AddressResponse addressResponse) {
		this.addressData = addressResponse;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		MainActivity.headerLayout.setVisibility(View.VISIBLE);
		MainActivity.appLogo.setVisibility(View.GONE);
		MainActivity.backIcon.setVisibility(View.VISIBLE);
		MainActivity.titleText.setVisibility(View.VISIBLE);
		MainActivity.searchButton.setVisibility(View.INVISIBLE);
		MainActivity.updateToolbar();
		MainActivity.updateToolbar();
		rootView = inflater.inflate(R.layout.fragment_address_list, container, false);
		// initState must come first because bindViews reads prefs, and populateAddresses below
		// needs the views bindViews found.
		initState();
		bindViews(rootView);

		if (addressData != null)
			populateAddresses(addressData);

		addressSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				selectedAddress = (Address) addressSpinner.getAdapter().getItem(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				KeyboardUtils.hideKeyboard(Objects.requireNonNull(getActivity()));
				// Click to collect has three cases. If the typed number equals the stored one,
				// e.g. both 55512345, nothing is saved. If no number is stored but one is typed,
				// it is validated and then posted. Otherwise the typed number differs from the
				// stored one, or both are empty, and it is also validated and posted.
				if (collectMode) {
					String contactValidation;
					if (contactNumber != null && !TextUtils.isEmpty(contactNumber)
							&& contactNumber.equals(contactInput.getText().toString())) {
						// Nothing needs saving, so the first address is used directly.
						if (addresses != null && addresses.size() > 0)
							selectedAddress = addresses.get(0);
						submitSelectedAddress();
					} else if (TextUtils.isEmpty(contactNumber) && !TextUtils.isEmpty(contactInput.getText().toString())) {
						if ((contactValidation = validateContact()) == null) {
							saveAddress(contactInput.getText().toString(), storeCode);
						} else {
							new DialogHelper().showDialogWithoutTitle(getActivity(), getActivity().getResources().getString(R.string.please_enter) + " " + contactValidation);
						}
					} else {
						// An empty field reaches this branch too, so validateContact returns the
						// display_contact_no prompt.
						if ((contactValidation = validateContact()) != null) {
							new DialogHelper().showDialogWithoutTitle(getActivity(), getActivity().getResources().getString(R.string.please_enter) + " " + contactValidation);
						} else {
							saveAddress(contactInput.getText().toString(), storeCode);
						}
					}
				}else
					submitSelectedAddress();
			}
		});

		// If user wants to add new address
		addNewAddressText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Opens the add-address screen through BaseFragment's loadFragment.
				AddAddressFragment addAddressFragment = new AddAddressFragment();
				loadFragment(addAddressFragment);
			}

		});

		return rootView;
	}

	/**
	 * Hides the default-address text, the spinner and the add-new link until populateAddresses
	 * shows what the delivery type needs. For language "ar" the spinner is laid out right to left
	 * and the RTL tracking image is used.
	 */
	private void bindViews(View rootView) {
		activity = getActivity();
		defaultAddressText = rootView.findViewById(R.id.txt_your_default_address);
		defaultAddressText.setVisibility(View.GONE);
		addressSpinner = rootView.findViewById(R.id.spinner_address_list);
		addressSpinner.setVisibility(View.GONE);
		submitButton = rootView.findViewById(R.id.submit_address);
		addNewAddressText = rootView.findViewById(R.id.txt_add_new_address);
		addNewAddressText.setVisibility(View.GONE);
		if (prefs.getLanguage().equals("ar")) {
			addressSpinner.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
		}
		FontManager.getInstance().applyBold(defaultAddressText);
		FontManager.getInstance().applyBold((TextView) submitButton);
		trackingImage = rootView.findViewById(R.id.address_tracking_image);
		if (prefs.getLanguage().equals("ar")) {
			trackingImage.setImageResource(R.drawable.address_tracking_rtl);
		} else {
			trackingImage.setImageResource(R.drawable.address_tracking);
		}
		//Click to collect views
		contactLayout = rootView.findViewById(R.id.llcontact);
		contactText = rootView.findViewById(R.id.txt_contact);
		FontManager.getInstance().applyBold(contactText);
		contactInput = rootView.findViewById(R.id.edt_contact_number);
		FontManager.getInstance().applyRegular(contactInput);
	}

	private void initState() {
		// requireNonNull throws if the fragment has no activity yet.
		typeface = Typeface.createFromAsset(Objects.requireNonNull(getActivity()).getAssets(), "fonts/open-sans/OpenSans-Regular.ttf");
		prefs = new AppPreferences(getActivity());
		// The single progress dialog that saveAddress shows and its callbacks dismiss.
		progressDialog = new ProgressDialogFactory().createProgressDialog(getActivity());
		store = prefs.getStoreId();
		countryCode = prefs.getSubstoreId();
		customerId = prefs.getUserId();
		currency = "KWD";
		activity = getActivity();
		addresses = new ArrayList<>();
		selectedAddress = new Address();
		addressHelper = new NetworkChecker(getActivity());
	}

	@Override
	public void onResume() {
		FragmentActivity activity = getActivity();
		// The title needs an attached activity for getResources, so it is set only then.
		if (isAdded() && activity != null) {
			title = "";
			title = getActivity().getResources().getString(R.string.title_addr);
			MainActivity.showSearchTitle(title);
		}
		super.onResume();
	}

	/**
	 * Picks the layout from the customer's delivery type string. Any value other than "home
	 * delivery" or "click to collect" leaves the views as bindViews hid them, and collectMode
	 * stays false.
	 */
	private void populateAddresses(AddressResponse addressData) {
		if (addressData.getCustomerInfo().getDeliveryType().equals("home delivery")) {
			collectMode = false;
			contactLayout.setVisibility(View.GONE);
			addresses = addressData.getAddressList();
			defaultAddressText.setVisibility(View.VISIBLE);
			defaultAddressText.setText(R.string.your_default_addresses);
			// A single address sits in a disabled spinner so it can't be changed. This test comes
			// before size > 0, so the next branch handles two or more.
			if (addresses.size() == 1) {
				AddressListAdapter addressListAdapter = new AddressListAdapter(activity, addresses, "");
				addNewAddressText.setVisibility(View.VISIBLE);
				addressSpinner.setVisibility(View.VISIBLE);
				addressSpinner.setEnabled(false);
				addressSpinner.setClickable(false);
				addressSpinner.setAdapter(addressListAdapter);
			} else if (addresses.size() > 0) {
				addNewAddressText.setVisibility(View.VISIBLE);
				addressSpinner.setVisibility(View.VISIBLE);
				addressSpinner.setEnabled(true);
				addressSpinner.setClickable(true);
				AddressListAdapter addressListAdapter = new AddressListAdapter(activity, addresses, "");
				addressSpinner.setAdapter(addressListAdapter);
			} else if (addresses.size() == 0) {
				defaultAddressText.setVisibility(View.GONE);
				addressSpinner.setVisibility(View.GONE);
				addNewAddressText.setVisibility(View.VISIBLE);
			}
		} else if (addressData.getCustomerInfo().getDeliveryType().equals("click to collect")) {
			collectMode = true;
			contactLayout.setVisibility(View.VISIBLE);
			addNewAddressText.setVisibility(View.GONE);
			defaultAddressText.setVisibility(View.VISIBLE);
			defaultAddressText.setText(R.string.store_addr);
			addresses = addressData.getAddressList();
			if (addresses != null && addresses.size() > 0) {
				// The contact number, store code and label all come from the first address in the
				// list.
				contactNumber = addresses.get(0).getCustomerContactNumber();
				storeCode = addresses.get(0).getId();
				storeLabel = addresses.get(0).getContactNo();
				if (contactNumber != null && !TextUtils.isEmpty(contactNumber)) {
					contactInput.setText(contactNumber);
					contactInput.setFocusable(true);
				} else
					contactInput.setFocusable(true);
				// Only a single store address is shown, in a disabled spinner without background.
				// With two or more addresses the spinner stays hidden, as bindViews left it.
				if (addresses.size() == 1) {
					AddressListAdapter addressListAdapter = new AddressListAdapter(activity, addresses, storeLabel);
					addressSpinner.setVisibility(View.VISIBLE);
					addressSpinner.setEnabled(false);
					addressSpinner.setClickable(false);
					addressSpinner.setAdapter(addressListAdapter);
					addressSpinner.setBackground(null);
				}
			}
		}
	}

	// Returns the error text for the entered contact number, or null when it is valid
	private String validateContact() {
		// A blank field gives display_contact_no. Input that is not blank but shorter than 8
		// characters, or exactly 12345678, gives plz_enter_eight_degits. For example, 5551234 (7
		// characters) fails and 55512345 passes. Each failure moves focus back to the field.
		String message;
		if (!StringUtils.isNotBlank(contactInput.getText().toString())) {
			message = activity.getResources().getString(
					R.string.display_contact_no);
			contactInput.requestFocus();
		} else if (StringUtils.isNotBlank(contactInput.getText().toString()) && !(contactInput.getText().toString().length() >= 8) || contactInput.getText().toString().equals("12345678")) {

			if (!StringUtils.isNotBlank(contactInput.getText().toString())) {
				message = activity.getResources().getString(
						R.string.phone_number_);
				contactInput.requestFocus();
			} else {
				message = activity.getResources().getString(
						R.string.plz_enter_eight_degits);
				contactInput.requestFocus();
			}

		} else {
			message = null;
		}
		return message;
	}

	/**
	 * Posts store id, customer id and the typed number as form fields via
	 * setCtcCustomerContactNumber. The progress dialog shows until the callback runs.
	 */
	private void saveAddress(String contact, String code) {

		final LinkedHashMap<String, String> options = new LinkedHashMap<>();
		options.put("store", prefs.getStoreId());
		options.put("customer_id", prefs.getUserId());
		options.put("number", contact);

		progressDialog.show();
		Call<JsonObject> call;
		call = RetrofitClient.getClient().create(ApiService.class)
				.setCtcCustomerContactNumber(options);
		Logger.log(call.request().url().toString());
		call.enqueue(new Callback<JsonObject>() {
			@Override
			public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {

				if (response.isSuccessful()) {

					if (progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					JsonObject my = response.body();
					Gson gson = new Gson();
					String json;
					try {
						// The Gson body is written back to a string and parsed with org.json to
						// read "status" and "message". A missing key throws, is caught below, and
						// leaves the screen as it is with the dialog already closed.
						json = gson.toJson(my);
						JSONObject jsonObject = new JSONObject(json);
						// On status "1" the number is saved, so the first address goes on to the
						// coupon step, the same as when the numbers match.
						if (jsonObject.getString("status").equals("1")) {
							Toast.makeText(getActivity(), jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
							if (addresses.size() > 0)
								selectedAddress = addresses.get(0);
							submitSelectedAddress();
						} else {
							// Any other status shows the server message and pops the back stack,
							// leaving this screen.
							Toast.makeText(getActivity(), jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
							FragmentManager fragmentManager = Objects.requireNonNull(getActivity()).getSupportFragmentManager();
							if (fragmentManager != null) {
								fragmentManager.popBackStack();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				} else {

					// An HTTP error shows only a generic message, and the user stays here to
					// retry.
					if (progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					Toast.makeText(getActivity(),
							R.string.something_went_wrong_please_try_again,
							Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(Call<JsonObject> call, Throwable t) {

				// Network or conversion failure: a generic message is shown for longer.
				progressDialog.dismiss();
				Toast.makeText(getActivity(),
						R.string.something_went_wrong_please_try_again,
						Toast.LENGTH_LONG).show();
			}
		});

	}

	private void submitSelectedAddress() {
		// The address needs a non-null area to pass. It is serialized to JSON, and that string
		// becomes CouponFragment's constructor argument.
		if (selectedAddress != null && selectedAddress.getArea() != null) {
			Gson gson = new Gson();
			String addressString = gson.toJson(selectedAddress);
			CouponFragment couponFragment = new CouponFragment(addressString);
			loadFragment(couponFragment);
		} else {
			Toast
					.makeText(
							getActivity(),
							Objects.requireNonNull(getActivity()).getResources().getString(
									R.string.please_select_address),
							Toast.LENGTH_SHORT).show();
		}
	}
}
