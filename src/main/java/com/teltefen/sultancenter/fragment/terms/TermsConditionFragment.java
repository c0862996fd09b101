/*
 * A CMS page is shown in a full fragment, with its title in a text view and its HTML body in a
 * WebView. On the first view creation the fragment inflates the layout, applies the stored
 * language to the resources, shows a progress dialog and asks CmsPageApi for the page. The result
 * arrives in the callback field. On success, title and content are read from the JSON, and the
 * content is loaded wrapped in justified HTML. On failure the error text is shown in a toast. The
 * close button pops the back stack.
 */
package com.teltefen.sultancenter.fragment.terms;

import android.app.Dialog;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.teltefen.sultancenter.R;
import com.teltefen.sultancenter.api.CmsPageApi;
import com.teltefen.sultancenter.base_class.BaseFragment;
import com.teltefen.sultancenter.utilities.custom_lib_model.Constants;
import com.teltefen.sultancenter.utilities.dialog.ProgressDialogFactory;
import com.teltefen.sultancenter.utilities.helper.AppConfig;
import com.teltefen.sultancenter.utilities.session.AppPreferences;

import java.util.Locale;
import java.util.Objects;

import org.json.JSONObject;

public class TermsConditionFragment extends BaseFragment {
    private View rootView;
    private String content = "";
    private WebView contentWebView;
    private ImageView closeButton;
    private TextView titleView;
    private AppPreferences preferences;
    private Dialog progressDialog = null;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The progress dialog is made and shown only when the view is first built.
        ProgressDialogFactory progressDialogFactory = new ProgressDialogFactory();
        if (rootView == null) {
            progressDialog = progressDialogFactory.createProgressDialog(getActivity());
        }

        // A new CmsPageApi is made on every call, but fetchPage is only reached the first time the
        // view is built.
        CmsPageApi cmsPageApi = new CmsPageApi(getActivity(), contentCallback);
        if (rootView == null) {
            try {
                rootView = inflater.inflate(R.layout.fragment_terms_condition, container, false);
                preferences = new AppPreferences(getActivity());
                bindViews(rootView);
                progressDialog.show();
                // The page id comes from the "pageId" argument; "12" is used only when there is no
                // arguments bundle at all.
                String pageId = getArguments() != null ? getArguments().getString("pageId") : "12";
                cmsPageApi.fetchPage(pageId);
                closeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Objects.requireNonNull(getActivity()).getSupportFragmentManager().popBackStack();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return rootView;
    }


    /**
     * Initialised when the fragment is constructed, so it already exists when onCreateView passes
     * it to CmsPageApi.
     */
    private final CmsPageApi.CmsPageCallback contentCallback = new CmsPageApi.CmsPageCallback() {

        @Override
        public void onSuccess(JsonObject jsonElement) {
            progressDialog.dismiss();
            Gson gson = new Gson();
            try {
                // The Gson object is turned back into a string and reparsed with org.json.
                // getString throws if "title" or "content" is missing; the exception is caught,
                // and content then keeps its previous value, which starts empty.
                String str = gson.toJson(jsonElement);
                JSONObject jsonRootObject = new JSONObject(str);
                String title = jsonRootObject.getString("title");
                titleView.setText(title);
                content = jsonRootObject.getString("content");
            } catch (Exception e) {
                e.printStackTrace();
                progressDialog.dismiss();
            }
            String.format("<html><body style=\"text-align:justify\"> %s </body></Html>", content);
            contentWebView.getSettings().setDefaultFontSize(14);
            contentWebView.getSettings().setJavaScriptEnabled(true);
            // The content is loaded with a null base URL, and the encoding is given as utf-8.
            contentWebView.loadDataWithBaseURL(null, String.format("<html><body style=\"text-align:justify\"> %s </body></Html>", content), "text/html", "utf-8",null);
        }

        @Override
        public void onFailure(String error) {
            progressDialog.dismiss();
            // getActivity() is null once the fragment is detached, so no toast is shown then.
            if (getActivity() != null) {
                Toast.makeText(getActivity(), "Terms & Condition Page Error:- " + error, Toast.LENGTH_SHORT).show();
            }
        }
    };

    private void bindViews(View view) {
        Typeface roboto_regular = Typeface.createFromAsset(Objects.requireNonNull(getActivity()).getAssets(), "fonts/open-sans/OpenSans-Regular.ttf");
        titleView = view.findViewById(R.id.content_view);
        contentWebView = view.findViewById(R.id.webView);
        closeButton = view.findViewById(R.id.imgclose);
        titleView.setTypeface(roboto_regular);
        // Relies on preferences having been set in onCreateView before bindViews is called.
        applyLocale();
    }

    /*
      Apply the stored app language to the resources.
     */
    private void applyLocale() {
        // Only "en" and "ar" update AppConfig and Constants.emptyValue. Any other value leaves
        // whatever language AppConfig already holds.
        String getLanguage = preferences.getLanguage();
        if (getLanguage != null && !TextUtils.isEmpty(getLanguage)) {
            if (getLanguage.equals("en")) {
                AppConfig.getInstance().setAppLanguage(getLanguage);
                Constants.emptyValue = "en";
            } else if (getLanguage.equals("ar")) {
                AppConfig.getInstance().setAppLanguage(getLanguage);
                Constants.emptyValue = "ar";
            }
        }
        String getLocal = AppConfig.getInstance().getAppLanguage();
        Locale locale = new Locale(getLocal);
        // These calls change the JVM-wide default locale and the shared Resources configuration,
        // so later string lookups outside this fragment use the same language.
        Locale.setDefault(locale);
        Resources resources = getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        Configuration conf = resources.getConfiguration();
        conf.setLocale(locale);
        resources.updateConfiguration(conf, dm);
    }
}
