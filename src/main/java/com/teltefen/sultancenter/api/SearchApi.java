package com.teltefen.sultancenter.api;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.teltefen.sultancenter.R;
import com.teltefen.sultancenter.a.api.ApiService;
import com.teltefen.sultancenter.a.api.Logger;
import com.teltefen.sultancenter.a.api.RetrofitClient;
import com.teltefen.sultancenter.data_model.search.SearchTermsResponse;
import com.teltefen.sultancenter.fragment.home.AppVersionInfo;
import com.teltefen.sultancenter.utilities.custom_lib_model.Base64Helper;
import com.teltefen.sultancenter.utilities.session.AppPreferences;

import java.util.LinkedHashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Fetches autocomplete suggestions for a search term from the "autocomplete" service.
 */
public class SearchApi {

    private final SearchCallback callback;
    private final Context context;
    private AppPreferences prefs;

    public interface SearchCallback {
        /**
         * The SearchTermsResponse overload is used on success. The String overload, with "", is
         * used on network failure. Neither boolean result is read here.
         */
        boolean onResult(boolean isSuccess, SearchTermsResponse data);
        boolean onResult(boolean isSuccess, String data);
    }

    public SearchApi(Context context, SearchCallback callback) {
        this.context = context;
        this.callback = callback;
        this.prefs = new AppPreferences(context);
        prefs.getStoreId();
        prefs = new AppPreferences(context);
    }

    public void search(String searchText) {
        String version = Base64Helper.encodeBase64(AppVersionInfo.buildVersionInfo(context));
        String storeId = prefs.getStoreId();
        //Create hash map
        LinkedHashMap<String, String> req = new LinkedHashMap<>();

        // A null or empty store id falls back to store "1".
        if(storeId != null && !TextUtils.isEmpty(storeId)) {
            req.put("store", storeId);
        } else {
            req.put("store", "1");
        }

        // Guests send an empty customer_id; the key is never left out.
        if(prefs.getUserId() != null && !TextUtils.isEmpty(prefs.getUserId())) {
            req.put("customer_id", prefs.getUserId());
        } else {
            req.put("customer_id", "");
        }

        req.put("currency", "KWD");
        req.put("searchtext", searchText);
        // The version is the Base64 of the app build info.
        req.put("version", version);

        Call<SearchTermsResponse> call = RetrofitClient.getClient()
                .create(ApiService.class)
                .fetchSearchTerms("autocomplete", req);

        Logger.log(call.request().url().toString());
        call.enqueue(new Callback<SearchTermsResponse>() {
            @Override
            public void onResponse(Call<SearchTermsResponse> call, Response<SearchTermsResponse> response) {
                if (response.isSuccessful()) {
                    callback.onResult(true, response.body());
                } else {
                    // A non-2xx reply only shows a toast and never reaches the callback. Retrofit
                    // on Android delivers this on the main thread, so the toast can be shown
                    // directly.
                    Toast.makeText(context, R.string.something_went_wrong_please_try_again, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<SearchTermsResponse> call, Throwable t) {
                callback.onResult(false, "");
            }
        });
    }
}
