/*
 * Shows one CMS page, a title plus an HTML body, fetched by page id, after switching the app
 * locale to the language passed in the launching intent. onCreate reads the "language" extra and
 * defaults to "en". It applies the locale before inflating the layout, shows a progress dialog,
 * then asks CmsPageApi for the "pageId" extra, or "12" when that extra is absent. The pageListener
 * callback closes the dialog and either fills the title and WebView or shows a toast with the
 * errors. onDestroy dismisses the dialog if it is still showing when the screen goes away.
 */
package com.teltefen.sultancenter.loyalty.terms_and_condition_cmspage;

import android.app.Dialog;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.teltefen.sultancenter.R;
import com.teltefen.sultancenter.api.CmsPageApi;
import com.teltefen.sultancenter.utilities.custom_lib_model.Constants;
import com.teltefen.sultancenter.utilities.dialog.ProgressDialogFactory;
import com.teltefen.sultancenter.utilities.helper.AppConfig;
import com.teltefen.sultancenter.utilities.session.AppPreferences;

import java.util.Locale;

import org.json.JSONObject;

public class TermsAndConditionCMSPageActivity extends AppCompatActivity {
    /**
     * Starts empty, so if parsing fails on the first response the WebView still loads a valid but
     * empty HTML body.
     */
    private String content="";
    private ImageView closeButton;
    private TextView titleView;
    private WebView contentWebView;
    private String language;
    private AppPreferences localePrefs;
    private String pageId;

    private Dialog progressDialog=null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().getStringExtra("language")!=null) {
             language = getIntent().getStringExtra("language");
        } else {
            language = "en";
        }
        //set same language for app
        applyLocale();
        setContentView(R.layout.activity_terms_and_condition_cmspage);
        progressDialog = new ProgressDialogFactory().createProgressDialog(TermsAndConditionCMSPageActivity.this);

        // pageListener is a field initializer, which runs before onCreate, so it is already
        // non-null when handed to the API here.
        CmsPageApi cmsPageApi = new CmsPageApi(TermsAndConditionCMSPageActivity.this, pageListener);
        localePrefs = new AppPreferences(TermsAndConditionCMSPageActivity.this);
        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/open-sans/OpenSans-Regular.ttf");

        titleView=findViewById(R.id.content_view);
        contentWebView=findViewById(R.id.webView);
        closeButton=findViewById(R.id.imgclose);
        titleView.setTypeface(tf);
        progressDialog.show();

        // Both branches fetch; without a "pageId" extra the page with id "12" is requested.
        if (getIntent()!=null) {
            if (getIntent().getStringExtra("pageId") != null) {
                pageId = getIntent().getStringExtra("pageId");
            } else {
                pageId = "12";
            }

            cmsPageApi.fetchPage(pageId);
        } else if (getIntent()==null) {
            pageId = "12";

            cmsPageApi.fetchPage(pageId);
        }

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }
    /**
     * Only "en" and "ar" update AppConfig; any other value leaves the previously stored app
     * language in place. The Locale is then built from AppConfig in every case, set as the JVM
     * default and pushed into this activity's resource configuration.
     */
    private void applyLocale() {
        if (language != null && !TextUtils.isEmpty(language)) {

            // Set app locale as selected language
            if (language.equals("en")) {

                AppConfig.getInstance().setAppLanguage(language);
                // Constants.emptyValue mirrors the chosen language code for other code that reads
                // that shared static.
                Constants.emptyValue = "en";


            } else if (language.equals("ar")) {
                AppConfig.getInstance().setAppLanguage(language);
                Constants.emptyValue = "ar";

            }

        }
        String lang = AppConfig.getInstance().getAppLanguage();
        Locale locale = new Locale(lang);
        Locale.setDefault(locale);
        Resources resources = getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, metrics);
    }

    // Receives the CMS page and shows its title and content
    private final CmsPageApi.CmsPageCallback pageListener = new CmsPageApi.CmsPageCallback() {
        @Override
        public void onSuccess(JsonObject result) {
            progressDialog.dismiss();

            Gson gson = new Gson();
            try {


                // Gson turns the Gson JsonObject into a JSON string so that org.json can read it;
                // a missing "title" or "content" key throws into the catch.
                String strr  = gson.toJson(result);
                JSONObject jsonObj = new JSONObject(strr);


                String titles=jsonObj.getString("title");
                titleView.setText(titles);


                // Assigned only after the title succeeds, so a failure on "content" leaves the
                // title set and content at its previous value.
                content=jsonObj.getString("content");
            } catch (Exception e) {
                e.printStackTrace();
                progressDialog.dismiss();
            }

            String webviewTitle = String.format("<html><body style=\"text-align:justify\"> %s " +
                    "</body></Html>", content);


            contentWebView.getSettings().setDefaultFontSize(14);
            contentWebView.getSettings().setJavaScriptEnabled(true);
            // A null base URL with text/html and utf-8 loads the content as markup, wrapped in a
            // body whose text is justified.
            contentWebView.loadDataWithBaseURL(null,
                    String.format("<html><body style=\"text-align:justify\"> %s " +
                            "</body></Html>", content), "text/html", "utf-8", null);
        }


        @Override
        public void onFailure(String allErrors) {
            // The dialog is dismissed first so the toast is not shown behind a blocking spinner.
            progressDialog.dismiss();

            Toast.makeText(TermsAndConditionCMSPageActivity.this,
                    "Terms & Condition Page Error:- "+allErrors, Toast.LENGTH_SHORT).show();
        }

    };
}
