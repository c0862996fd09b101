/*
 * A dialog lets the user type several product search terms, one per line, and sends them all in
 * one request. As the text changes, a watcher rewrites it so that each line ends in a single
 * comma. The last text is restored from preferences when the view is first built and saved back on
 * each search. Pressing search hides the keyboard, collapses doubled commas, stores the text, then
 * either calls the server or shows a no-connection message, and closes the dialog. A non-empty
 * parsed category list replaces the main content frame with a results fragment; an empty one shows
 * a toast.
 */
package com.teltefen.sultancenter.fragment.multisearch_fragment;

import android.app.Dialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.teltefen.sultancenter.MainActivity;
import com.teltefen.sultancenter.R;
import com.teltefen.sultancenter.a.api.ApiService;
import com.teltefen.sultancenter.a.api.Logger;
import com.teltefen.sultancenter.a.api.RetrofitClient;
import com.teltefen.sultancenter.data_model.category2.CategoryListResponse;
import com.teltefen.sultancenter.fragment.home.AppVersionInfo;
import com.teltefen.sultancenter.utilities.NetworkChecker;
import com.teltefen.sultancenter.utilities.custom_lib_model.Base64Helper;
import com.teltefen.sultancenter.utilities.custom_lib_model.DialogHelper;
import com.teltefen.sultancenter.utilities.custom_lib_model.KeyboardUtils;
import com.teltefen.sultancenter.utilities.dialog.ProgressDialogFactory;
import com.teltefen.sultancenter.utilities.session.AppPreferences;

import java.util.LinkedHashMap;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MultiSearchFragment2 extends DialogFragment {
    private Button searchButton;
    private AppPreferences preferences;
    private NetworkChecker networkUtils;
    private ImageView closeButton, clearButton;
    private AppCompatActivity mainActivity;
    private Edittextdemo searchEditText;
    private View rootView;
    private String searchQuery;
    private Dialog progressDialog;
    private TextView headerText;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is built once and kept in rootView, so later calls return the same view without
        // repeating setup, listeners or the text restore.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_multiserach, container, false);
            initHelpers();
            initViews(rootView);
            // Removes the dialog window's title area; requireNonNull throws if the dialog or its
            // window is absent at this point.
            Objects.requireNonNull(Objects.requireNonNull(getDialog()).getWindow()).requestFeature(Window.FEATURE_NO_TITLE);
            String getLanguage = preferences.getLanguage();
            // Only "en" and "ar" set a direction; any other stored value leaves the window's
            // default layout direction.
            if (getLanguage != null && !TextUtils.isEmpty(getLanguage)) {
                if (getLanguage.equals("en")) {
                    getDialog().getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
                } else if (getLanguage.equals("ar")) {
                    getDialog().getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                }
            }
            // Runs after initViews has attached the watcher, so restoring saved text also passes
            // through afterTextChanged and enables the search button. The cursor is then moved to
            // the end.
            if (preferences.getMultiSearchItems() != null &&preferences.getMultiSearchItems().length()>0){
                searchEditText.setText(preferences.getMultiSearchItems());
                searchEditText.setSelection(Objects.requireNonNull(searchEditText.getText()).length());
            }
            setFonts();
        }
        return rootView;
    }

    private void setFonts() {
        Typeface roboto_regular = Typeface.createFromAsset(Objects.requireNonNull(getActivity()).getAssets(), "fonts/open-sans/OpenSans-Regular.ttf");
        headerText.setTypeface(roboto_regular);
        searchEditText.setTypeface(roboto_regular);
        searchButton.setTypeface(roboto_regular);
    }

    /**
     * Must run before initViews and before preferences is read in onCreateView. The cast throws if
     * the host activity is not a MainActivity.
     */
    private void initHelpers() {
        preferences = new AppPreferences(getActivity());
        networkUtils = new NetworkChecker(getActivity());
        mainActivity = (MainActivity) getActivity();
        ProgressDialogFactory progressDialogFactory = new ProgressDialogFactory();
        progressDialog = progressDialogFactory.createProgressDialog(getActivity());
    }


    private void initViews(View view) {
        closeButton = view.findViewById(R.id.img_close);
        clearButton = view.findViewById(R.id.img_remove_search_text);
        searchEditText = view.findViewById(R.id.edit_search_text);
        searchButton = view.findViewById(R.id.btnsearch);
        headerText = view.findViewById(R.id.header);
        closeButton.setOnClickListener(this::onCloseClicked);
        clearButton.setOnClickListener(this::onClearClicked);
        searchButton.setOnClickListener(this::onSearchClicked);
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                try {
                    // Detach while rewriting the text so the change does not re-trigger this watcher
                    searchEditText.removeTextChangedListener(this);
                    // Whitespace-only text is left as it is and the button state is unchanged; in
                    // the shown code only the clear action disables the button.
                    if (!searchEditText.getText().toString().trim().equals("")) {
                        searchButton.setEnabled(true);
                        // Ends every line with exactly one comma so each line is a separate search term
                        String inputStr = searchEditText.getText().toString();
                        // Any existing ",\n" is first reduced to "\n" and then every "\n" becomes
                        // ",\n", so commas never pile up. Example: "a,\nb\nc" becomes "a\nb\nc",
                        // then "a,\nb,\nc". The last line gets its comma only once a newline
                        // follows it.
                        inputStr = inputStr.replaceAll(",\n", "\n").replaceAll("\n", ",\n");
                        if (!inputStr.equals("")) {
                            searchEditText.setText(inputStr);
                        }
                        // setText puts the cursor at the start, so it is moved back to the end for
                        // further typing.
                        searchEditText.setSelection(searchEditText.getText().toString().length());

                    }
                    // Reattached on both the normal and the exception path, so the watcher keeps
                    // working after an error.
                    searchEditText.addTextChangedListener(this);
                } catch (Exception e) {
                    e.printStackTrace();
                    searchEditText.addTextChangedListener(this);
                }
            }
        });
    }

    private void onCloseClicked(View view) {
        Objects.requireNonNull(getDialog()).dismiss();
    }

    private void onClearClicked(View view) {
        searchEditText.setText("");
        // The saved copy is cleared too, so the next opening starts empty.
        preferences.clearMultiSearchItems();
        searchButton.setEnabled(false);
    }

    private void onSearchClicked(View view) {
        KeyboardUtils.hideKeyboard(getActivity(), searchButton);
        searchQuery = Objects.requireNonNull(searchEditText.getText()).toString();
        // Example: "a,,\nb" becomes "a,\nb". Matches do not overlap, so ",,," becomes ",,".
        if(searchQuery.contains(",,")){
            searchQuery = searchQuery.replaceAll(",,",",");
        }
        // Saved before the connection check, so the text is kept even when the device is offline.
        preferences.setMultiSearchItems(searchQuery);
        if (networkUtils.isConnected()) {
            performMultiSearch();
        } else {
            new DialogHelper().showMessageDialog(getActivity(), getString(R.string.internet_connection), getResources().getString(R.string.internet_not_available));
        }
        // The dialog closes whether or not a request was started. The response callback works
        // through mainActivity, not this dialog's views. The fragment's dismiss pops the dialog's
        // back-stack entry now, before a quick reply can put the results above it.
        dismiss();
    }

    private void performMultiSearch() {
        // Newlines are removed only from the text that is sent; the saved copy keeps them.
        // Example: "a,\nb,\n" is sent as "a,b,".
        if (searchQuery.contains("\n")) {
            searchQuery = searchQuery.replace("\n", "");
        }
        // The app version info is sent Base64-encoded.
        String version = Base64Helper.encodeBase64(AppVersionInfo.buildVersionInfo(Objects.requireNonNull(getActivity())));
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        // Unset values fall back to store "1" and empty customer_id and substore_id. The
        // LinkedHashMap keeps the parameters in insertion order.
        if (preferences.getStoreId() != null && !TextUtils.isEmpty(preferences.getStoreId())) {
            params.put("store", preferences.getStoreId());
        } else {
            params.put("store", "1");
        }

        params.put("currency", "KWD");

        if (preferences.getUserId() != null && !TextUtils.isEmpty(preferences.getUserId())) {
            params.put("customer_id", preferences.getUserId());
        } else {
            params.put("customer_id", "");
        }
        if (preferences.getSubstoreId() != null && !TextUtils.isEmpty(preferences.getSubstoreId())) {
            params.put("substore_id", preferences.getSubstoreId());
        } else {
            params.put("substore_id", "");
        }
        params.put("service", "multisearch");
        params.put("multi_search_data", searchQuery);
        params.put("version", version);
        // Shown before the request is queued; each callback branch below dismisses it.
        progressDialog.show();
        Call<JsonObject> call;
        call = RetrofitClient.getClient().create(ApiService.class).multiSearch(params);
        Logger.log(call.request().url().toString());
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // The dialog has already been dismissed by now, so results and toasts go through
                // mainActivity.
                if (response.isSuccessful()) {
                    Gson gson = new Gson();
                    try {
                        CategoryListResponse data1 = gson.fromJson(response.body(), CategoryListResponse.class);
                        // A null body or null data list throws here. The catch only prints it, and
                        // the progress dialog is still dismissed after the try.
                        if (data1.getData().size() > 0) {
                            MultiSearchFragment multiSearchFragment = new MultiSearchFragment(data1);
                            FragmentTransaction transaction = mainActivity.getSupportFragmentManager().beginTransaction();
                            transaction.replace(R.id.content_frame, multiSearchFragment);
                            // Adding the transaction to the back stack lets Back return from the
                            // results to the previous screen.
                            transaction.addToBackStack(null);
                            transaction.commit();
                        } else {
                            Toast.makeText(mainActivity.getApplicationContext(), mainActivity.getResources().getString(R.string.no_products_found), Toast.LENGTH_SHORT).show();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                } else {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    Toast.makeText(mainActivity, R.string.something_went_wrong_please_try_again, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // The progress dialog is always dismissed. The toast is shown only while the
                // fragment is attached and the call was not cancelled.
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // The toast needs an attached fragment for getActivity().
                if (isAdded()) {
                    if (!call.isCanceled()) {
                        Toast.makeText(getActivity(), R.string.something_went_wrong_check_internet, Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
    }
}
