/*
 * Shows a content page fetched by key. The first view creation inflates the layout, applies the
 * stored app language, shows a progress dialog and asks CmsPageApi for the page. The API answers
 * through the callback field, which dismisses the dialog, puts the page title in the main toolbar
 * and loads the HTML content into the WebView. The inflated view is kept, so later view creations
 * return it without fetching again.
 */
package com.teltefen.sultancenter.fragment.cms;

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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.teltefen.sultancenter.MainActivity;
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

/**
 * A simple {@link Fragment} subclass.
 */

public class CmsFragment extends BaseFragment {

    private View rootView;

    private LinearLayout contentLayout;

    private TextView contentView;

    private Typeface typeface;

    private String title = "";

    private String content = "";

    private Dialog loadingDialog = null;

    private AppPreferences appPreferences = null;

    private CmsPageApi cmsLoader = null;

    private WebView webView;

    /**
     * Read back from the arguments on first view creation, which replaces any value the
     * constructor set directly.
     */
    private String pageKey;

    public CmsFragment() {
        // Required empty public constructor
    }

    /**
     * pageKey is also kept in the arguments, so a fragment the system re-creates through the empty
     * constructor fetches the same page.
     */
    public CmsFragment(String pageKey) {
        this.pageKey = pageKey;
        Bundle arguments = new Bundle();
        arguments.putString("pageKey", pageKey);
        setArguments(arguments);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            loadingDialog = new ProgressDialogFactory().createProgressDialog(getActivity());
        }
        // Must be assigned before initViews runs, because applyLocale reads the language from it.
        appPreferences = new AppPreferences(getActivity());
        // callback is a field initializer, so it already exists when the loader is built here.
        cmsLoader = new CmsPageApi(getActivity(), callback);

        MainActivity.updateToolbar();

        MainActivity.headerLayout.setVisibility(View.VISIBLE);

        // The inflated view is kept across view recreation, so views are set up and the page is
        // fetched only on first creation. The dialog too is made only then; the preferences and
        // loader above are still rebuilt on every call.
        if (rootView == null) {
            // Inflated with no parent, so layout parameters from the layout's root element are not
            // applied.
            rootView = inflater.inflate(R.layout.fragment_cms, null);
            MainActivity.headerLayout.setVisibility(View.VISIBLE);
            initViews(rootView);
            loadingDialog.show();
            if (getArguments() != null) {
                pageKey = getArguments().getString("pageKey");
            }
            // The dialog shown above stays up until one of the two callback methods dismisses it.
            cmsLoader.fetchPage(pageKey);
        }
        return rootView;
    }

    private void initViews(View view) {

        typeface = Typeface.createFromAsset(Objects.requireNonNull(getActivity()).getAssets(), "fonts/open-sans/OpenSans-Regular.ttf");
        contentLayout = view.findViewById(R.id.content2);
        contentView = view.findViewById(R.id.content_view);
        webView = view.findViewById(R.id.webView);

        contentView.setTypeface(typeface);
        applyLocale();
    }

    @Override
    public void onResume() {
        // title stays empty until onSuccess stores it, so a resume before the response arrives
        // shows an empty title; onSuccess then shows the real one.
        MainActivity.showSearchTitle(title);
        MainActivity.backIcon.setVisibility(View.VISIBLE);
        MainActivity.updateToolbar();
        super.onResume();
    }

    /**
     * Only "en" and "ar" from preferences are copied into AppConfig and Constants.emptyValue; a
     * missing or other value leaves AppConfig's current language in place. Whatever AppConfig then
     * holds becomes the JVM default locale and the locale of this fragment's resources.
     */
    private void applyLocale() {
        String appLang = appPreferences.getLanguage();
        if (appLang != null && !TextUtils.isEmpty(appLang)) {
            if (appLang.equals("en")) {
                AppConfig.getInstance().setAppLanguage(appLang);
                Constants.emptyValue = "en";
            } else if (appLang.equals("ar")) {
                AppConfig.getInstance().setAppLanguage(appLang);
                Constants.emptyValue = "ar";
            }
        }

        String appLanguage = AppConfig.getInstance().getAppLanguage();
        Locale locale = new Locale(appLanguage);
        Locale.setDefault(locale);
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.setLocale(locale);
        res.updateConfiguration(conf, dm);
    }

    private final CmsPageApi.CmsPageCallback callback = new CmsPageApi.CmsPageCallback() {
        @Override
        public void onSuccess(JsonObject jsonObject) {
            loadingDialog.dismiss();
            Gson gson = new Gson();
            String object = null;
            try {
                // The Gson tree is written to a string and parsed again as org.json so getString
                // can be used. getString throws on a missing key, which skips every assignment
                // after it.
                object = gson.toJson(jsonObject);
                JSONObject jsonObj = new JSONObject(object);

                title = jsonObj.getString("title");
                MainActivity.showSearchTitle(title);

                content = jsonObj.getString("content");
            } catch (Exception e1) {
                e1.printStackTrace();
            }

            // If parsing failed, content keeps its earlier value, which is the empty string on a
            // first load, so the WebView shows a blank page.
            webView.getSettings().setJavaScriptEnabled(true);
            webView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
        }

        @Override
        public void onFailure(String error) {
            loadingDialog.dismiss();
            Toast.makeText(getActivity(), "CMS Page Error:- " + error, Toast.LENGTH_SHORT).show();
        }
    };
}
